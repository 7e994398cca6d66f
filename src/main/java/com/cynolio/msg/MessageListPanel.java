/*
 * Shows one conversation's messages in a RecyclerView and loads history from the team repo one
 * page at a time. The first page is fetched from cursor Long.MAX_VALUE, and each later page is
 * inserted ahead of the messages already listed. Three repo LiveData streams feed in message
 * changes, removals and expiry events. The owner pushes new and updated messages through
 * addMessages, addMessage and updateMessage. An action sheet offers copy, forward and delete.
 * Forwarding keeps the chosen message in pendingForward until a confirm dialog, the picker result
 * in onActivityResult, or a newly created team supplies the target.
 */
package com.cynolio.msg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.adpter.EmptyItemListener;
import com.cynolio.common.dialog.ActionSheetDialog;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.common.inputfilter.ClipboardUtil;
import com.cynolio.media.audio.AudioPlayer;
import com.cynolio.msg.adapter.MessageAdapter;
import com.cynolio.msg.adapter.MessageItemCallback;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.msg.MsgType;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.message.MessageFactory;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.service.model.IntervalCodec;
import com.cynolio.service.picker.PickerIntents;
import com.cynolio.service.repo.MessageRepo;
import com.cynolio.service.response.Result;
import com.cynolio.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;

public class MessageListPanel {

    /**
     * Page size requested from loadMessages; a page with fewer rows sets loadCursor to 0, which
     * ends paging.
     */
    public static final int PAGE_SIZE = 50;

    private View rootView;

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private MessageAdapter adapter;

    /**
     * Displayed messages in list order, handed to MessageAdapter in initView; edits here show on
     * screen after adapter.notifyDataChanged().
     */
    private List<Message2> messages;

    private MessageSession session;

    /**
     * Create time passed to loadMessages for the next page; starts at Long.MAX_VALUE, is updated
     * by filterLoaded, and 0 means no more history.
     */
    private long loadCursor = Long.MAX_VALUE;

    /**
     * Created in init and used for delayed scrolls; onBackPressed clears its queue.
     */
    private Handler handler;

    /**
     * Set by forwardMessage and read by forwardTo once a destination is known, possibly after a
     * dialog, picker or team creation.
     */
    private Message2 pendingForward;

    /**
     * True while a page request is in flight, so scroll-triggered fetches and loadMore do not
     * overlap until onMessagesLoaded clears it.
     */
    private boolean loading;

    public MessageListPanel(MessageSession messageSession, View view, Message2 anchor) {
        this.session = messageSession;
        this.rootView = view;

        init(anchor);
    }

    /**
     * Reads the earphone-mode flag from the message repo and applies it to AudioPlayer without
     * persisting it, because persist is false; no messages are loaded here.
     */
    public void loadMessages() {
        applyAudioState(hasMoreMessages(), false);
    }

    public void stopAudio() {
        AudioPlayer.getInstance().stop();
    }

    /**
     * Cancels queued delayed scrolls and stops playback; returns false in every case.
     */
    public boolean onBackPressed() {
        handler.removeCallbacksAndMessages(null);
        AudioPlayer.getInstance().stop();
        return false;
    }

    /**
     * Order matters: initView creates recyclerView, messages and adapter, then the handler is
     * created, and the observers come after both because their callbacks use them; the first page
     * fetch and the repo sync come last.
     */
    private void init(Message2 anchorMessage) {
        initView(anchorMessage);

        handler = new Handler();

        observeLiveData();

        fetchHistory(true);

        session.getTeamRepo().syncMessages(session.sessionId, session.sessionType);
    }

    /**
     * Skips the fetch when paging has ended (cursor 0) or a page is pending. resetCursor leaves
     * the cursor alone; it tells onMessagesLoaded to clear the list, scroll to bottom and mark
     * read. observeOnce delivers a single mapped result.
     */
    private void fetchHistory(boolean resetCursor) {
        if (loadCursor == 0 || loading) {
            return;
        }
        loading = true;

        LiveData<List<Message2>> source = Transformations.map(
            session.getTeamRepo().loadMessages(session.sessionId,
                session.sessionType, loadCursor, PAGE_SIZE), this::filterLoaded);

        LiveDataHelper.observeOnce(session.fragment, source, loaded -> onMessagesLoaded(resetCursor, loaded));
    }

    /**
     * A null page sets the cursor to 0 and returns null, so onMessagesLoaded adds nothing and no
     * further pages are requested.
     */
    private List<Message2> filterLoaded(List<Message2> loaded) {
        if (loaded == null) {
            loadCursor = 0;
            return null;
        }

        // Reversed in place before the cursor is read, so the cursor becomes the create time of
        // the item that will sit first in the list.
        Collections.reverse(loaded);

        // Example: 50 rows sets the cursor to loaded.get(0).getCreateTime(); 30 rows sets 0. If
        // the last page holds exactly 50 rows, one more fetch returns 0 rows, 0 < 50, and paging
        // stops.
        loadCursor = loaded.size() < PAGE_SIZE ? 0 : loaded.get(0).getCreateTime();

        long now = System.currentTimeMillis();

        List<Message2> filtered = new ArrayList<>();

        List<String> deleteList = new ArrayList<>();

        // Messages with the interval bit are kept when expireTime is 0. A future expiry re-sends
        // the remaining time, e.g. expiry at now+5000 gives interval 5000, and the message is
        // kept. A past expiry queues the uuid for deletion and the message is not shown.
        for (Message2 message : loaded) {
            if (IntervalCodec.isEnabled(message.getBits())) {
                long expireTime = message.getExpireTime();

                if (expireTime == 0) {
                    normalizeStatus(message);
                    filtered.add(message);
                } else {
                    if (now < expireTime) {
                        long interval = expireTime - now;

                        session.getTeamRepo()
                            .sendMessage(message.getUuid(), message.getSessionId(), message.getSessionType(), interval);

                        normalizeStatus(message);

                        filtered.add(message);
                    } else {
                        deleteList.add(message.getUuid());
                    }
                }
            } else {
                normalizeStatus(message);
                filtered.add(message);
            }
        }

        // Expired messages are removed in one batch call after the loop, and only when at least
        // one was found.
        if (deleteList.size() > 0) {
            session.getTeamRepo().removeMessages(session.sessionId, session.sessionType, deleteList);
        }

        return filtered;
    }

    /**
     * Clears loading first, so a later fetch is allowed even when the page was null. The page is
     * inserted at index 0, above the current items. Only the initial (reset) load scrolls to the
     * bottom and marks read, so paging older history does not jump to the end.
     */
    private void onMessagesLoaded(boolean resetCursor, List loaded) {
        loading = false;
        if (resetCursor) {
            messages.clear();
        }
        if (loaded != null) {
            messages.addAll(0, loaded);
        }
        adapter.notifyDataChanged();

        if (resetCursor) {
            scrollToBottom();
            markLastRead();
        }
    }

    /**
     * Turns status 1 into 2 and leaves every other status unchanged; applied to each kept loaded
     * message.
     */
    private void normalizeStatus(Message2 message) {
        if (message == null) {
            return;
        }

        if (message.getMsgStatus() == 1) {
            message.setMsgStatus(2);
        }
    }

    private void initView(Message2 anchorMessage) {
        recyclerView = rootView.findViewById(R.id.messageListView);

        if (session.sessionType == SessionType.SC) {
            recyclerView.setBackgroundColor(session.activity.getResources().getColor(R.color.color_DDE4EC));
        } else {
            recyclerView.setBackgroundColor(session.activity.getResources().getColor(R.color.color_F3F4F5));
        }

        layoutManager = new LinearLayoutManager(session.activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.requestDisallowInterceptTouchEvent(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Any non-idle state is reported to the page controller. Only on idle, when
                // layoutManager.findFirstVisibleItemPosition() is 0 or less, is the next older page requested.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    session.pageController.onScrolling();
                } else {
                    if (layoutManager.findFirstVisibleItemPosition() <= 0) {
                        fetchHistory(false);
                    }
                }
            }
        });

        // Platform overscroll glow is turned off; the bounce decorator attached at the end of this
        // method gives the overscroll feedback.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dpToPx(24.0F)) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Only adapter position 0 gets an extra top inset of getSpacing() plus
                // getHeaderOffset(), which is 0 unless a subclass overrides it.
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.top = getSpacing() + MessageListPanel.this.getHeaderOffset();
                }

            }
        });

        // Created before the adapter because the adapter is constructed with this list.
        messages = new ArrayList<>();

        adapter = new MessageAdapter(messages, null);
        adapter.setItemCallback(new MessageItemCallback(session.getTeamRepo()));

        recyclerView.setAdapter(adapter);

        new VerticalOverScrollBounceEffectDecorator(new RecyclerViewOverScrollDecorAdapter(recyclerView), 2f, 0.5f, -2f);
    }

    /**
     * Extra pixels above the first item; subclasses may override it to leave room for a header.
     */
    protected int getHeaderOffset() {
        return 0;
    }

    /**
     * Same path as reaching the top while scrolling; does nothing while a page is pending or after
     * paging has ended.
     */
    public void loadMore() {
        fetchHistory(false);
    }

    public void refresh() {
        adapter.notifyDataChanged();
    }

    private void scrollToBottomNow() {
        scrollToBottom();
    }

    /**
     * Runs scrollToBottom 200 ms later on the handler; each call queues another run, and
     * onBackPressed cancels all pending runs.
     */
    public void scheduleScrollToBottom() {
        handler.postDelayed(this::scrollToBottomNow, 200);
    }

    private void scrollToBottom() {
        // Targets the last index; with an empty list this is -1.
        recyclerView.scrollToPosition(messages.size() - 1);
    }

    //msg sorted by createTime
    private void sortMessages(List<Message2> messages) {
        if (messages.size() == 0) {
            return;
        }
        // Collections.sort is stable, so messages with equal create times keep their relative
        // order.
        Collections.sort(messages, TIME_COMPARATOR);
    }

    private static Comparator<Message2> TIME_COMPARATOR = (m1, m2) -> compareTime(m1, m2);

    /**
     * Uses the sign of the long difference instead of casting it to int: a difference of
     * 4294967296 ms would cast to 0, but here it gives 1.
     */
    private static int compareTime(Message2 m1, Message2 m2) {
        long delta = m1.getCreateTime() - m2.getCreateTime();
        return delta == 0 ? 0 : (delta < 0 ? -1 : 1);
    }

    public void onDestroy() {
    }

    @SuppressWarnings("unchecked")
    private void observeLiveData() {
        session.getTeamRepo().getMessageChanges().observe(session.activity, observed -> onNewMessage(observed));
        session.getTeamRepo().getMessageRemovals().observe(session.activity, observed -> onMessageResend(observed));
        session.getTeamRepo().getSnapEvents().observe(session.activity, observed -> onSnapExpired(observed));
    }

    private void onNewMessage(@Nullable Message2 message) {
        if (message == null) {
            return;
        }

        showMessageMenu(message);
    }

    /**
     * Takes the message out of the list by equals, sets status 1 and hands it to
     * pageController.shouldHandle.
     */
    private void onMessageResend(@Nullable Message2 message) {
        if (message == null) {
            return;
        }

        messages.remove(message);

        message.setMsgStatus(1);

        session.pageController.shouldHandle(message);
    }

    private void onSnapExpired(MessageRepo.SnapTask snapTask) {
        if (snapTask == null) {
            return;
        }

        // Events for another conversation are ignored; both the id and the session type name must
        // match.
        if (session.sessionId != snapTask.getSessionId() || !TextUtils.equals(session.sessionType.name(), snapTask.getSessionType())) {
            return;
        }

        boolean needUpdate = false;

        long now = System.currentTimeMillis();

        Iterator<Message2> iterator = messages.iterator();
        // Iterator.remove allows dropping items during the loop without a
        // ConcurrentModificationException. Only interval messages with a nonzero expiry that has
        // passed are removed.
        while (iterator.hasNext()) {
            Message2 tmp = iterator.next();

            if (IntervalCodec.isEnabled(tmp.getBits()) && tmp.getExpireTime() != 0 && now >= tmp.getExpireTime()) {
                needUpdate = true;
                iterator.remove();
            }
        }

        // Redraws and scrolls only if something was removed.
        if (needUpdate) {
            adapter.notifyDataChanged();
            scheduleScrollToBottom();
        }
    }

    /**
     * The listener captures sheet so it can dismiss it before running the action. Ids 2, 10 and 9
     * match those given in addDeleteItem, addCopyItem and addForwardItem, and any other id does
     * nothing.
     */
    private void showMessageMenu(Message2 message) {
        ActionSheetDialog sheet = new ActionSheetDialog(session.activity);
        buildMenu(message, sheet);

        sheet.setItemClickListener(new EmptyItemListener() {
            @Override
            public void onItemClick(View view, int position, @Nullable Object item) {
                handleItemClick(view, position, (ActionSheetDialog.ActionSheetItem) item);
            }

            public void handleItemClick(View view, int position, ActionSheetDialog.ActionSheetItem item) {
                sheet.dismiss();

                // item ids as added in addDeleteItem, addCopyItem and addForwardItem
                switch (item.type) {
                    case 2:
                        deleteMessage(message);
                        break;

                    case 10:
                        copyText(message);
                        break;

                    case 9:
                        forwardMessage(message);
                        break;

                    default:

                        break;
                }
            }
        });

        sheet.show();
    }

    private void forwardMessage(Message2 message) {
        // For HONGBAO, a confirm dialog forwards into the current conversation. Any other type
        // opens the contact picker, and its result arrives in onActivityResult.
        pendingForward = message;

        if (TextUtils.equals(message.getMsgType(), MsgType.HONGBAO.name())) {
            DialogUtils.confirm(session.activity, R.string.forward_to, R.string.sure_forward_to_current)
                .observe(session.fragment, sure -> onConfirmForward(sure));
        } else {
            Intent intent = PickerIntents.newPickIntentDefault(session.activity, R.string.forward_to);

            // request code of the forward picker, handled in onActivityResult
            session.activity.startActivityForResult(intent, 8);
        }
    }

    private void onConfirmForward(@Nullable Boolean result) {
        // A null result or false both mean no forward.
        if (result == null || !result) {
            return;
        }

        forwardTo(session.sessionId, session.sessionType);
    }

    /**
     * Removes the message from repo storage and then from the displayed list.
     */
    private void deleteMessage(Message2 message) {
        session.getTeamRepo().getMessageRepo().removeMessage(message);

        messages.remove(message);

        adapter.notifyDataChanged();
    }

    private void copyText(Message2 message) {
        ClipboardUtil.copyToClipboard(session.activity, message.getContent());
    }

    /**
     * Stops playback before the sheet opens. Items are added as copy, then forward, then delete;
     * delete is always present.
     */
    private void buildMenu(Message2 message, ActionSheetDialog sheet) {
        String msgType = message.getMsgType();

        AudioPlayer.getInstance().stop();

        addCopyItem(sheet, msgType);

        addForwardItem(sheet, msgType);

        addDeleteItem(sheet);
    }

    private void addCopyItem(ActionSheetDialog sheet, String msgType) {
        // Copy is offered only for TEXT messages.
        if (MsgType.TEXT.name().equals(msgType)) {
            sheet.addItem(10, session.activity.getString(R.string.copy_has_blank));
        }
    }

    private void addForwardItem(ActionSheetDialog sheet, String msgType) {
        //名片、红包、语音、转账消息不支持转发
        if (MsgType.CARD.name().equals(msgType) ||
            MsgType.AUDIO.name().equals(msgType) ||
            MsgType.TRANSFER.name().equals(msgType) ||
            MsgType.HONGBAO.name().equals(msgType)) {
            return;
        }
        sheet.addItem(9, session.activity.getString(R.string.forward));
    }

    private void addDeleteItem(ActionSheetDialog sheet) {
        sheet.addItem(2, session.activity.getString(R.string.delete_has_blank));
    }

    /**
     * Returns the message repo's earphone-mode flag; its only caller is loadMessages.
     */
    private boolean hasMoreMessages() {
        return session.getTeamRepo().getMessageRepo().isEarphoneMode();
    }

    /**
     * With persist true the flag is stored in the repo and passed to setBusyState; in either case
     * it is applied to AudioPlayer.
     */
    private void applyAudioState(boolean earphoneMode, boolean persist) {
        if (persist) {
            session.getTeamRepo().getMessageRepo().setEarphoneMode(earphoneMode);
            session.getTeamRepo().setBusyState(earphoneMode);
        }

        AudioPlayer.getInstance().setEarphoneMode(earphoneMode);
    }

    /**
     * Only a RESULT_OK answer to request code 8 is handled. The picked request type chooses the
     * target: a single id from a multi-selection goes to a C session, several ids lead to a new
     * team, PersonAction goes to T and PeerAction to C. Other request types are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 8) {
            ActionRequest request = PickerIntents.getBizAlt(data);
            if (request == null) {
                return;
            }

            if (request instanceof ActionRequest.MultiUidAction) {

                ActionRequest.MultiUidAction multiUidAction = (ActionRequest.MultiUidAction) request;

                List<Long> peerIds = multiUidAction.getIds();

                if (peerIds == null || peerIds.size() == 0) {
                    return;
                }

                if (peerIds.size() == 1) {
                    forwardTo(peerIds.get(0), SessionType.C);
                } else {

                    forwardToMembers(peerIds, multiUidAction.getNames());
                }

            } else if (request instanceof ActionRequest.PersonAction) {

                ActionRequest.PersonAction personAction = (ActionRequest.PersonAction) request;

                forwardTo(personAction.getId(), SessionType.T);
            } else if (request instanceof ActionRequest.PeerAction) {

                ActionRequest.PeerAction peerAction = (ActionRequest.PeerAction) request;

                forwardTo(peerAction.getId(), SessionType.C);
            }
        }
    }

    /**
     * Prompts for a team name first; team creation and the forward follow from the prompt's
     * result.
     */
    private void forwardToMembers(List<Long> peerIds, Map<Long, String> memberNotes) {

        session.getFriendRepo().promptTeamName(session.activity)
            .observe(session.activity, note -> forwardWithNote(peerIds, note));
    }

    private void forwardWithNote(List peerIds, String note) {
        // TextUtils.isEmpty is true for both null and "", so either cancels the forward.
        if (TextUtils.isEmpty(note)) {
            return;
        }

        forwardToGroup(peerIds, note);
    }

    private void forwardToGroup(List<Long> members, String teamName) {
        session.getFriendRepo().createTeam(members, teamName, null)
            .observe(session.activity, observed -> onTeamCreated(observed));
    }

    /**
     * A failed result or missing data shows a toast. On success, the forward goes to the new
     * team's tid as a T session.
     */
    private void onTeamCreated(Result<TeamInfo> result) {
        if (!result.isSuccess() || result.getData() == null) {
            ToastUtils.showToast(session.activity, R.string.create_team_failed);

            return;
        }

        forwardTo(result.getData().getTid(), SessionType.T);
    }

    private void forwardTo(long sessionId, SessionType sessionType) {
        // The factory builds a copy of pendingForward addressed to the target; null means this
        // type cannot be forwarded.
        Message2 message = MessageFactory.createForwardMessage(pendingForward, sessionId, sessionType);

        if (message == null) {
            ToastUtils.showToast(session.activity, R.string.category_not_support_forward);

            return;
        }

        // The accepted copy goes to pageController.shouldHandle, which may then show it on screen
        // through addMessage.
        session.pageController.shouldHandle(message);
    }

    public void addMessages(List<Message2> list) {
        // A null batch is ignored. Any non-null batch, even an empty one, still re-sorts, redraws
        // and marks read.
        if (list == null) {
            return;
        }

        /**
         * 在刷新Adapter之前，先判断是否在底部
         */
        boolean isBottom = isAtBottom();

        // Sorting after the append puts messages that arrive out of order at their create time.
        // A message already listed (the page loaded from the database may hold it) is replaced,
        // not listed twice.
        messages.removeAll(list);
        messages.addAll(list);
        sortMessages(messages);
        adapter.notifyDataChanged();

        if (isBottom) {
            scheduleScrollToBottom();
        }

        markLastRead();
    }

    private void markLastRead() {
        // T and S sessions are skipped. Otherwise the read index becomes the seq of the newest
        // message not sent by the current account, and nothing is written if there is none.
        if (session.sessionType == SessionType.T || session.sessionType == SessionType.S) {
            return;
        }

        Message2 last = findLastIncoming();

        if (last == null) {
            return;
        }

        session.getTeamRepo().setReadIndex(session.sessionId, session.sessionType, last.getSeq());
    }

    @Nullable
    private Message2 findLastIncoming() {
        Message2 last = null;

        for (int i = messages.size() - 1; i >= 0; --i) {
            if (messages.get(i).getFrom() != AppContextHolder.getSessionId()) {
                last = messages.get(i);
                break;
            }
        }

        return last;
    }

    private boolean isAtBottom() {
        // The cast relies on the LinearLayoutManager set in initView.
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();

        int bottomPosition = lm.findLastCompletelyVisibleItemPosition();

        // Counts as bottom when lm.findLastCompletelyVisibleItemPosition() reaches the last index; with an empty list the bound is -1.
        return bottomPosition >= (messages.size() - 1);
    }


    public void addMessage(Message2 message2) {
        // shouldHandle 已上屏的消息，发送时还会经 getPendingMessage 再到这里一次
        if (messages.contains(message2)) {
            return;
        }
        // Appended at the end without sorting; the check above uses equals. The delayed scroll to
        // bottom is scheduled on every add.
        messages.add(message2);
        adapter.notifyDataChanged();
        scheduleScrollToBottom();
    }

    /**
     * Matches by uuid and copies create time, seq, status and attachment into the listed instance,
     * so that object stays in place; it stops at the first match. The item's position is left as
     * is, and the adapter redraws even when nothing matched.
     */
    public void updateMessage(Message2 message2) {
        for (Message2 message : messages) {

            if (!message.getUuid().equals(message2.getUuid())) {
                continue;
            }

            message.setCreateTime(message2.getCreateTime());

            message.setSeq(message2.getSeq());

            message.setMsgStatus(message2.getMsgStatus());

            message.resetAttach(message2.getAttach());

            break;
        }

        adapter.notifyDataChanged();
    }

}
