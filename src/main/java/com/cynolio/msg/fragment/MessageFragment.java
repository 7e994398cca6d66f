package com.cynolio.msg.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.cynolio.R;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.base.livedata.CollectionUtils;
import com.cynolio.base.livedata.LiveDataCombiner;
import com.cynolio.common.ui.InterceptorHost;
import com.cynolio.msg.MessageListListener;
import com.cynolio.msg.MessageListPanel;
import com.cynolio.msg.MessageSession;
import com.cynolio.msg.action.InputAction;
import com.cynolio.msg.secret.SecretChatSession;
import com.cynolio.msg.secret.SecretMessageInfo;
import com.cynolio.msg.input.InputPanel;
import com.cynolio.msg.input.InputStates;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.QuoteList;
import com.cynolio.service.entity.msg.MsgType;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.entity.msg.TextRange;
import com.cynolio.service.model.IntervalCodec;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen for one peer and session type: shows the message list and input panel, intercepts
 * back presses and sends what the input panel submits.
 */
public class MessageFragment extends BaseMessageFragment
    implements InterceptorHost.Interceptor, MessageListListener, InputStates {
  protected static final String TAG = "MessageFragment";
  /**
   * How long an earphone or loudspeaker tip stays visible before hideTipsTask hides it, in
   * milliseconds.
   */
  public static final int EARPHONE_TIPS_DELAY_MS = 3000;

  // 权限请求码
  private static final int REQUEST_RECORD_AUDIO = 100;
  private static final int REQUEST_VOICE_CALL = 101;
  private static final int REQUEST_VIDEO_CALL = 102;
  private static final int REQUEST_LOCATION = 103;

  protected long peerAccount;
  protected SessionType sessionType;

  // view
  private View rootView; // 总布局
  private TextView earphoneTipsView;
  protected InputPanel inputPanel; // 输入面板
  protected MessageListPanel messageList; // 消息列表
  protected SecretChatSession secretChat;
  protected List<InputAction> extraActions; // 底部工具栏可以扩展的动作

  /**
   * Kept in one field so the same Runnable is both posted and removed; a fresh method reference
   * each time would not be matched by removeCallbacks.
   */
  Runnable hideTipsTask = this::onHideTipsTask;

  @Override
  public LiveData<Boolean> isAudioEnabled() {
    return requestPermission(REQUEST_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO);
  }

  @Override
  public LiveData<Boolean> isEmojiEnabled() {
    // In C sessions the result waits for both the friend lookup and the permission request; other
    // session types depend on the permission alone.
    if (sessionType == SessionType.C) {
      return LiveDataCombiner.combineTwo(
          getSessionViewModel().getFriendRepo().getFriendLive(peerAccount),
          requestPermission(REQUEST_VOICE_CALL, Manifest.permission.RECORD_AUDIO),
          (friend, granted) -> checkVoiceCallFriend(friend, granted));
    }
    return requestPermission(REQUEST_VOICE_CALL, Manifest.permission.RECORD_AUDIO);
  }

  private Boolean checkVoiceCallFriend(FriendInfo friend, Boolean granted) {
    if (!Boolean.TRUE.equals(granted)) {
      return false;
    }
    if (friend == null) {
      showFriendTip(friend, getString(R.string.your_must_add_friend_before_voice_call));
      return false;
    }
    return true;
  }

  @Override
  public LiveData<Boolean> isMoreEnabled() {
    // Same pattern for T sessions, asking for RECORD_AUDIO and CAMERA together.
    if (sessionType == SessionType.T) {
      return LiveDataCombiner.combineTwo(
          getSessionViewModel().getFriendRepo().getFriendLive(peerAccount),
          requestPermissions(
              REQUEST_VIDEO_CALL,
              new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}),
          (friend, granted) -> checkVideoCallFriend(friend, granted));
    }
    return requestPermissions(
        REQUEST_VIDEO_CALL,
        new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA});
  }

  private Boolean checkVideoCallFriend(FriendInfo friend, Boolean granted) {
    if (!Boolean.TRUE.equals(granted)) {
      return false;
    }
    if (friend == null) {
      showFriendTip(friend, getString(R.string.your_must_add_friend_before_face_time));
      return false;
    }
    return true;
  }

  private void showFriendTip(FriendInfo friend, String text) {
    ToastUtils.showTip(getActivity(), text);
  }

  @Override
  public LiveData<Boolean> isSendEnabled() {
    return requestPermissions(
        REQUEST_LOCATION, new String[] {Manifest.permission.ACCESS_FINE_LOCATION});
  }

  /**
   * Order matters: readArguments builds the panels from rootView, which onCreateView set earlier.
   * The observers compare against peerAccount and sessionType, so they come after it.
   * observeEarphoneMode uses earphoneTipsView, so it follows initViews. initSecretChat needs
   * inputPanel.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    addActivityListener(this);

    readArguments();
    observeData();
    initViews();
    initSecretChat();
    observeEarphoneMode();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.im_message_fragment, container, false);
    return rootView;
  }

  /**
   * getArguments() must be non-null and "type" present, since sessionType.name() is later called
   * without a null check.
   */
  private void readArguments() {
    peerAccount = getArguments().getLong("account");
    sessionType = (SessionType) getArguments().getSerializable("type");
    extraActions =
        (List<InputAction>) getArguments().getSerializable("extra_action");

    initPresenters((Message2) getArguments().getSerializable("anchor"));
  }

  private void initPresenters(Message2 anchor) {
    MessageSession messageSession =
        new MessageSession(this, peerAccount, sessionType, this, this);

    // 初始化消息列表展示模块
    messageList =
        new MessageListPanel(messageSession, rootView, anchor) {
          @Override
          protected int getHeaderOffset() {
            return MessageFragment.this.messageListOffset();
          }
        };

    // 初始化输入面板
    inputPanel = new InputPanel(messageSession, rootView, sessionType, extraActions);
  }

  private void initViews() {
    earphoneTipsView = (TextView) getView().findViewById(R.id.earphone_mode_tips);
    earphoneTipsView.setOnClickListener(this::onEarphoneTipsClicked);
  }

  private void onEarphoneTipsClicked(View view) {
    hideEarphoneTips();
  }

  private void observeEarphoneMode() { // 监听是否是听筒模式
    getSessionViewModel().getBusy().observe(this, this::onEarphoneModeChanged);
    getSessionViewModel().getBusyState().observe(this, this::onLoudspeakerModeChanged);
  }

  /**
   * Only true shows a tip, and only if the repo reports earphone mode; false and null do nothing.
   */
  private void onEarphoneModeChanged(Boolean enabled) {
    if (enabled == null || !enabled) {
      return;
    }
    if (getSessionViewModel().getMessageRepo().isEarphoneMode()) {
      showEarphoneTips(R.drawable.earphone_mode_dark_icon, getString(R.string.current_earphone_mode));
    }
  }

  /**
   * Only false shows the loudspeaker tip; true and null leave the view as it is.
   */
  private void onLoudspeakerModeChanged(Boolean enabled) {
    if (enabled == null) {
      return;
    }
    if (!enabled) {
      showEarphoneTips(R.drawable.loudspeaker_mode_icon, getString(R.string.loudspeaker_mode_tips));
    }
  }

  private void onHideTipsTask() {
    hideEarphoneTips();
  }

  /**
   * A pending hide is not removed first, so a tip shown twice within 3000 ms hides 3000 ms after
   * the first show.
   */
  private void showEarphoneTips(int drawable, String content) {
    earphoneTipsView.setVisibility(View.VISIBLE);
    earphoneTipsView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, R.drawable.earphone_mode_close_icon, 0);
    earphoneTipsView.setText(content);
    earphoneTipsView.postDelayed(hideTipsTask, EARPHONE_TIPS_DELAY_MS);
  }

  /**
   * Also cancels any pending auto-hide, so hiding on click or in onDestroy leaves no task posted
   * on the view.
   */
  private void hideEarphoneTips() {
    earphoneTipsView.setVisibility(View.GONE);
    earphoneTipsView.removeCallbacks(hideTipsTask);
  }

  @Override
  public void onResume() {
    super.onResume();

    messageList.loadMessages();
    getSessionViewModel().getMessageRepo().clearUnreadCount(peerAccount, sessionType.name());
  }

  @Override
  public void onPause() {
    super.onPause();

    getSessionViewModel().getMessageRepo().clearUnreadCount(0L, sessionType.name());
    inputPanel.stopRecording();
    messageList.stopAudio();
  }

  @Override
  public void onDestroy() {
    // These two were registered with observeForever and are not tied to the lifecycle. They must
    // be removed here, or they keep calling into this fragment after it is destroyed.
    getSessionViewModel().getMessageRepo().getMessageList().removeObserver(sessionsObserver);
    getSessionViewModel().getPendingMessage().removeObserver(messageObserver);

    removeActivityListener(this);
    hideEarphoneTips();
    messageList.onDestroy();
    if (inputPanel != null) {
      inputPanel.cancelRecording();
    }
    if (secretChat != null) {
      secretChat.reset();
    }
    super.onDestroy();
  }

  // 当Fragment拦截Activity的back事件
  @Override
  public boolean shouldIntercept() {
    // 1, 隐藏输入面板
    if (inputPanel.hidePanels(true)) {
      return true;
    }
    // 2，恢复到消息的底部
    if (messageList.onBackPressed()) {
      return true;
    }
    // An empty input saves nothing, leaving any earlier stored draft as it was.
    String draft = inputPanel.getInputText();
    if (!TextUtils.isEmpty(draft)) {
      getSessionViewModel().getMessageRepo().saveDraft(peerAccount, draft);
    }
    // 3，保存输入状态
    getSessionViewModel().getMessageRepo().setInputMode(peerAccount, inputPanel.isAudioMode());
    // false lets the back press go on to the Activity.
    return false;
  }

  /**
   * Does nothing until initPresenters has created messageList, so OffsetMessageFragment can call
   * it before onActivityCreated.
   */
  public void reloadMessages() {
    if (messageList != null) {
      messageList.refresh();
    }
  }

  /**
   * Secret chat exists only for T sessions; every other use of secretChat checks for null.
   */
  private void initSecretChat() {
    if (sessionType == SessionType.T) {
      secretChat = new SecretChatSession(this, peerAccount);
      inputPanel.setTextWatcher(secretChat);
      secretChat.bindInputPanel(inputPanel);
    }
  }

  /**
   * One stored instance, so removeObserver in onDestroy detaches exactly the object that was
   * registered.
   */
  Observer<List<Message2>> sessionsObserver = this::onSessionsChanged;

  // 消息列表监听
  private void onSessionsChanged(List<Message2> input) {
    if (input == null || input.size() == 0) {
      return;
    }
    // filterMessage maps messages from other peers or session types to null.
    List<Message2> messageList = CollectionUtils.transformNotNull(input, this::filterMessage);
    this.messageList.addMessages(messageList);
  }

  private Message2 filterMessage(Message2 message) {
    // The id is checked together with the session type name, so the same id under another type is
    // rejected.
    if (message.getSessionId() == peerAccount
        && message.getSessionType().equals(sessionType.name())) {
      return message;
    }
    return null;
  }

  // 监听LiveData数据源
  private void observeData() {
    getSessionViewModel().getMessageRepo().getMessageList().observeForever(sessionsObserver);
    getChatViewModel().getTeamRepo().getTeamIdLiveData().observe(this, this::onPeerChanged);
    getSessionViewModel().getMessageRepo().getUpdatedMessage().observe(this, this::updateMessage);
    getSessionViewModel().getPendingMessage().observeForever(messageObserver);
  }

  /**
   * peer is unboxed for the comparison, so updates must carry a non-null id.
   */
  private void onPeerChanged(Long peer) {
    if (peer == peerAccount) {
      reloadMessages();
    }
  }

  private void updateMessage(Message2 message) {
    messageList.updateMessage(message);
  }

  // 接收新的Message2
  Observer<Message2> messageObserver = new Observer<Message2>() {
    @Override
    public void onChanged(Message2 message2) {
      onMessageChanged(message2);
    }

    public void onMessageChanged(Message2 message) {
      if (message == null) {
        return;
      }
      if (message.getSessionId() != peerAccount ||
          !message.getSessionType().equals(sessionType.name())) {
        return;
      }
      messageList.addMessage(message);
    }
  };

  // 用户输入完成，消息上屏
  @Override
  public boolean shouldHandle(Message2 message) {
    // Both steps run before the message is shown or sent, so the local row and the sent message
    // carry the same bits and attachment.
    attachUnreadCount(message);
    attachQuotes(message);
    // 立即上屏
    if (message.getSessionId() == peerAccount
        && TextUtils.equals(message.getSessionType(), sessionType.name())) {
      messageList.addMessage(message);
    }
    // 发送消息
    getSessionViewModel()
        .sendMessage(message)
        .observe(this, result -> onSendResult(message, result));
    // The quote selection is cleared after each send, so quotes go out with one message only.
    if (secretChat != null) {
      secretChat.reset();
    }
    return true;
  }

  /**
   * The row is refreshed on every result, success or failure, so its send state is shown.
   */
  private void onSendResult(Message2 message, Result result) {
    messageList.updateMessage(message);
    if (!result.isSuccess()) {
      onSendError(result.getCode(), result.getMessage());
    }
  }

  // 引用消息
  private void attachQuotes(Message2 message) {
    // Quotes apply only to T sessions with secret chat, to text messages, and only when something
    // is selected.
    if (secretChat == null) {
      return;
    }
    if (sessionType != SessionType.T) {
      return;
    }
    if (!TextUtils.equals(message.getMsgType(), MsgType.TEXT.name())) {
      return;
    }

    List<Long> ids = secretChat.getMessageIds();
    if (ids == null || ids.size() == 0) {
      return;
    }

    QuoteList quoted = new QuoteList();
    quoted.setIds(ids); // 消息的引用列表
    List<TextRange> quotes = new ArrayList<>(ids.size());
    for (long refer : ids) {
      SecretMessageInfo info = secretChat.getMessageInfo(refer);
      TextRange range = new TextRange();
      range.setUid(refer);
      range.setContent(info.content);
      // Only the first range of each quoted message is used. Every selected id needs info with at
      // least one range.
      range.setStart(info.ranges.get(0).start);
      range.setEnd(info.ranges.get(0).end);
      quotes.add(range);
    }
    quoted.setRanges(quotes);
    // attachUnreadCount runs first, so the bits passed here may already hold the encoded unread
    // count.
    message.setBits(IntervalCodec.withFlag(message.getBits()));  // 写入引用标志
    message.setAttachment(quoted);
  }

  // 消息发送失败
  private void onSendError(int errorCode, String message) {
    // Precedence: the two not-friend codes insert a local tip message and NO_RESPONSE shows a
    // fixed toast. Otherwise the server text is used, then the code's own message, then the
    // generic failure text.
    if (errorCode == ErrorCode.MSG_C2C_PRIVACY_PROTECT.getCode()) {
      getMessageRepo().insertNotFriendMessage(peerAccount, sessionType, getString(R.string.not_friend_tips));
      return;
    }
    if (errorCode == ErrorCode.MSG_NOT_YOUR_FRIEND.getCode()) {
      getMessageRepo().insertNotFriendMessage(peerAccount, sessionType, getString(R.string.not_friend_tips1));
      return;
    }
    if (errorCode == ErrorCode.NO_RESPONSE.getCode()) {
      ToastUtils.showToast(getActivity(), getString(R.string.your_already_mute));
      return;
    }
    if (TextUtils.isEmpty(message)) {
      message = ErrorCode.fromCode(errorCode).getMessage();
    }
    if (TextUtils.isEmpty(message)) {
      message = getString(R.string.message_send_fail);
    }
    ToastUtils.showToast(getActivity(), message);
  }

  private void attachUnreadCount(Message2 message) {
    // Only C and SC sessions and only non-HONGBAO messages; a zero unread count leaves the bits
    // unchanged.
    if (sessionType != SessionType.C && sessionType != SessionType.SC) {
      return;
    }
    if (TextUtils.equals(message.getMsgType(), MsgType.HONGBAO.name())) {
      return;
    }
    int unreadCount = getSessionViewModel().getMessageRepo()
        .getUnreadCount(peerAccount, sessionType.name());
    if (unreadCount == 0) {
      return;
    }
    message.setBits(IntervalCodec.encodeInterval(message.getBits(), unreadCount));
  }

  // 消息列表回调
  @Override
  public void onLoadMore() {
    messageList.loadMore();
  }

  @Override
  public void onInputPanelExpand() {
    messageList.scheduleScrollToBottom();
  }

  @Override
  public void onScrolling() {
    inputPanel.hidePanels(false);
  }

  @Override
  public boolean onBackPressed() {
    // Returns false while a recording is in progress.
    return !inputPanel.isRecording();
  }

  @Override
  public void onMessageSelected(Message2 message) {
    if (secretChat == null) {
      return;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result goes to secretChat (if any), then to the input panel, then to the message list.
    if (secretChat != null) {
      secretChat.onActivityResult(requestCode, resultCode, data);
    }
    inputPanel.dispatchActionResult(requestCode, resultCode, data);
    messageList.onActivityResult(requestCode, resultCode, data);
  }

  protected boolean canShowHeader(Message2 message) {
    return true;
  }

  protected int messageListOffset() {
    // No offset by default; OffsetMessageFragment overrides this.
    return 0;
  }
}
