/*
 * Shows a full-screen prompt for one red packet message and routes the user to the opened-detail
 * page. onCreate reads the packet id, sender uid, title, type and originating message from the
 * intent, picks a team or private view holder, and asks WalletViewModel for the packet's state.
 * Each LiveData result either switches the holder between loading, openable, expired and
 * grabbed-out layouts, or passes a RedpacketDetail to RedpacketOpenedActivity and finishes.
 * Several result paths call markOpened, which rewrites the message's HongbaoAttachment so the chat
 * bubble redraws as opened.
 */
package com.cynolio.biz.redpacket.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cynolio.R;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.biz.wallet.activity.WalletInfoActivity;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.dialog.DialogMaker;
import com.cynolio.common.inputfilter.StatusBarUtil;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.entity.attach.HongbaoAttachment;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.model.RedpacketDetail;
import com.cynolio.service.model.RedpacketStatusHolder;
import com.cynolio.service.model.RedpacketType;
import com.cynolio.service.model.RedpacketViewState;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.SessionViewModel;
import com.cynolio.viewmodel.WalletViewModel;
import com.cynolio.widget.CharacterImageView;

/**
 * Apart from backgroundView the activity keeps no fields; the extras read in onCreate reach the
 * callbacks as values captured by the lambdas.
 */
public class RedpacketOpenActivity extends TitleActivity {

    /**
     * 拆红包的原始消息
     */
    private static final String EXTRA_MESSAGE = "message";
    /**
     * Looked up in onCreate and hidden by the finish() override, which checks it for null first.
     */
    private View backgroundView;

    /**
     * Stores the extras under the keys onCreate reads back. type must be non-null because its int
     * code is taken here, and RedpacketType.find maps that code back. message is read back with
     * getSerializableExtra.
     */
    public static void start(
            Context context,
            Message2 message,
            long uid,
            String redpacketId,
            String title,
            RedpacketType type) {
        Intent intent = new Intent(context, RedpacketOpenActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("id", redpacketId);
        intent.putExtra("name", title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra("type", type.getType());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_open);
        StatusBarUtil.setFullscreenLayout(this);
        backgroundView = findViewById(R.id.background);

        // get extras
        String redpacketId = getIntent().getStringExtra("id");
        // A missing uid becomes 0, which is then used both for the user lookup and for the
        // comparison with the wallet's user id.
        final long from = getIntent().getLongExtra("uid", 0);
        final String title = getIntent().getStringExtra("name");
        RedpacketType redpacketType = RedpacketType.find(getIntent()
                .getIntExtra("type", RedpacketType.NULL.getType()));
        Message2 message = (Message2) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        // A null message gives sessionId 0 and an empty session type, and markOpened later does
        // nothing for it.
        final long sessionId = message != null ? message.getSessionId() : 0;
        final String sessionType = message != null ? message.getSessionType() : "";
        final boolean isTeam = SessionType.find(sessionType) == SessionType.T;
        // The id check runs before any view model call, so a missing id ends the screen with a
        // toast and sends no request.
        if (TextUtils.isEmpty(redpacketId)) {
            ToastUtils.show(this, "missing params");
            finish();
            return;
        }
        // The two holders differ only in showExpired: the team one keeps the detail button visible
        // and the private one hides both buttons.
        final GrabViewHolder holder;
        if (isTeam) {
            holder = new TeamGrabHolder(findViewById(R.id.grab_layout), findViewById(R.id.progress));
        } else {
            holder = new PrivateGrabHolder(findViewById(R.id.grab_layout), findViewById(R.id.progress));
        }
        // The uid text and a null cover act as the first nick and avatar until the user lookup
        // below rebinds them; showLoading then hides the layout behind the spinner.
        holder.bind(String.valueOf(from), null, title);
        holder.showLoading();

        // init data
        final WalletViewModel walletVM = this.getViewModel(WalletViewModel.class);
        final SessionViewModel sessionVM = getViewModel(SessionViewModel.class);

        // draw avatar/name first
        sessionVM.getUserRepo().getUser(from).observe(this, p ->
                bindSender(holder, title, p));

        // Team packets always go through the status check in loadRedpacket. A private packet whose
        // sender is the current wallet user skips that check: sendRedpacket fetches its state and
        // onOpenResultDetail shows it directly.
        if (isTeam) {
            loadRedpacket(
                    this, walletVM, sessionVM, redpacketId, title, redpacketType,
                    message, holder, isTeam);
        } else {
            if (from == walletVM.getUserId()) {
                // is my private redpacket
                walletVM.sendRedpacket(redpacketId, title, redpacketType).observe(this, p ->
                        onOpenResultDetail(sessionVM, message, p));
            } else {
                // check redpacket status first
                loadRedpacket(
                        this, walletVM, sessionVM, redpacketId, title, redpacketType,
                        message, holder, isTeam);
            }
        }


        // grab button
        holder.openButton.setOnClickListener(p -> onGrabClick(
                holder, walletVM, redpacketId, title,
                sessionId, sessionType, redpacketType, isTeam,
                sessionVM, message, p));

        //
        // 已经领完和已经过期的状态，点击拆开，看详情
        //
        holder.detailButton.setOnClickListener(p -> onOpenClick(
                holder, walletVM, redpacketId, title, redpacketType,
                isTeam, sessionVM, message, p));

        // close page
        holder.closeButton.setOnClickListener(this::onCloseClick);
    }

    /**
     * Runs on each emission of the user LiveData and replaces the placeholder bound in onCreate.
     * user must be non-null because its nick is read directly.
     */
    private static void bindSender(GrabViewHolder holder, String title, UserInfo user) {
        holder.bind(user.getNick(), user.icon, title);
    }

    /**
     * Result path for the sender's own private packet. showOpenedDetail either navigates and
     * finishes or shows the error. The message is marked opened only when the state loaded and
     * reports claims, so an unclaimed own packet keeps its unopened bubble.
     */
    private void onOpenResultDetail(
            final SessionViewModel sessionVM,
            final Message2 message,
            Result<RedpacketViewState> result) {
        showOpenedDetail(result); // show detail
        if (result.isSuccess() && result.getData() != null
                && result.getData().hasClaims()) {
            markOpened(sessionVM, message);
        }
    }

    /**
     * The open button is disabled before the request so further taps cannot start a second
     * sendTransfer. onGrabResult re-enables it only on failure, because on success
     * handleOpenDetail finishes the activity.
     */
    private void onGrabClick(final GrabViewHolder holder,
                             final WalletViewModel walletVM,
                             String redpacketId, String title,
                             long sessionId, String sessionType, RedpacketType redpacketType,
                             final boolean isTeam,
                             final SessionViewModel sessionVM,
                             final Message2 message,
                             View v) {
        holder.openButton.setEnabled(false);
        holder.showProgress();
        walletVM.sendTransfer(
                redpacketId, title, sessionId,
                sessionType, redpacketType)
                .observe(this, p -> this.onGrabResult(holder, isTeam, sessionVM, message, p));
    }

    /**
     * markOpened runs whatever the outcome, so the bubble shows as opened after any grab response,
     * including a failed one.
     */
    private void onGrabResult(
            final GrabViewHolder holder,
            final boolean isTeam,
            final SessionViewModel sessionVM,
            final Message2 message,
            Result<RedpacketStatusHolder> result) {
        if (!result.isSuccess()) {
            holder.openButton.setEnabled(true);
        }
        handleOpenDetail(result, isTeam);
        markOpened(sessionVM, message);
    }

    /**
     * Reached from the detail button that grabbed-out packets and team expired packets show. It
     * fetches the RedpacketDetail with grabRedpacket and keeps the button disabled until a failed
     * result re-enables it.
     */
    private void onOpenClick(final GrabViewHolder holder,
                             final WalletViewModel walletVM,
                             String redpacketId,
                             String title,
                             RedpacketType redpacketType,
                             final boolean isTeam,
                             final SessionViewModel sessionVM,
                             final Message2 message,
                             View v) {
        holder.detailButton.setEnabled(false);
        holder.showProgress();
        walletVM.grabRedpacket(redpacketId, title, redpacketType)
                .observe(this, p -> onOpenResult(holder, isTeam, sessionVM, message, p));
    }

    /**
     * Same flow as onGrabResult, but for the detail button and a RedpacketDetail result.
     */
    private void onOpenResult(
            final GrabViewHolder holder,
            final boolean isTeam,
            final SessionViewModel sessionVM,
            final Message2 message,
            Result<RedpacketDetail> result) {
        if (!result.isSuccess()) {
            holder.detailButton.setEnabled(true);
        }
        showOpenedPage(result, isTeam);
        markOpened(sessionVM, message);
    }

    private void onCloseClick(View v) {
        finish();
    }

    /**
     * 加载需要拆开的红包，查验红包状态，是否可以领取，是否已经领完
     *
     * @param context     context
     * @param walletVM    vm
     * @param redpacketId red packet id
     * @param title       red packet title
     * @param redpacket   red packet type
     */
    private void loadRedpacket(
            Context context,
            WalletViewModel walletVM,
            SessionViewModel sessionVM,
            String redpacketId, String title, RedpacketType redpacket,
            final Message2 message,
            final GrabViewHolder holder,
            final boolean isTeam) {
        // load redpacket status
        walletVM.sendGroupRedpacket(redpacketId, title, redpacket).observe(this, p ->
                        onRedpacketLoaded(holder, sessionVM, message, isTeam, context, p)
        );
    }

    /**
     * Branches are tested in order, so a state that is both finished and openable shows the open
     * button. A finished state leaves the message unmarked. Every other successful state marks it
     * opened, and canOpen jumps straight to the detail page with data.getInfo() wrapped in
     * Result.success.
     */
    private void onRedpacketLoaded(
            final GrabViewHolder holder,
            final SessionViewModel sessionVM,
            final Message2 message,
            final boolean isTeam,
            final Context context,
            Result<RedpacketViewState> result) {
        if (result.isSuccess() && result.getData() != null) {
            RedpacketViewState data = result.getData();
            if (data.isFinished()) {
                holder.showOpenable();
            } else if (data.canOpen()) {
                markOpened(sessionVM, message);
                showOpenedPage(Result.success(data.getInfo()), isTeam);
            } else if (data.isMine()) {
                holder.showGrabbedOut();
                markOpened(sessionVM, message);
            } else if (data.canShowOpenButton()) {
                holder.showExpired();
                markOpened(sessionVM, message);
            } else {
                // 已经领取完，改状态，并显示完成信息
                holder.showGrabbedOut(); // already grabbed
                markOpened(sessionVM, message); // sync red packet open status
            }
        } else if (result.getCode() == ErrorCode.WALLET_NO_ACCOUNT.getCode()) {
            // 提示用户先开户
            holder.hideAll();
            // Every way out of this dialog finishes the activity: dismissing it, Cancel, and OK,
            // which first starts the wallet bind screen.
            DialogMaker.createBuilder(this).setTitle3("提示")
                    .setMessage("你还未开户，请先开户").setCancelable(true).setOnDismissListener(this::onDialogDismiss)
                    .setOkButton("去开户", this::onOpenWalletClick)
                    .setCancelButton("取消", this::onCancelClick).show3();
        } else {
            // Any other failure hides the holder, shows the server's message and closes the
            // screen.
            holder.hideAll();
            ToastUtils.show(context, result.getMessage());
            finish();
        }
    }

    private void onDialogDismiss(DialogInterface dialog) {
        finish();
    }

    /**
     * The bind screen is started before this one finishes, so the user lands on it when this
     * screen closes.
     */
    private void onOpenWalletClick(DialogInterface dialog, int which) {
        WalletInfoActivity.startForBind(this);
        finish();
    }

    private void onCancelClick(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * The exit paths in this class all go through finish, so this is the one place that hides the
     * background once super.finish() has run.
     */
    @Override
    public void finish() {
        super.finish();
        if (backgroundView != null) {
            backgroundView.setVisibility(View.GONE);
        }
    }

    /**
     * 标记消息为已经打开
     *
     * @param sessionVM vm
     * @param message   message
     */
    private void markOpened(final SessionViewModel sessionVM, final Message2 message) {
        // Does nothing unless the message carries a HongbaoAttachment. Otherwise it sets that
        // attachment to OPENED, writes its JSON back into the message with resetAttach, and
        // notifies the message repository so observers redraw the message. Repeated calls just
        // write the same state again.
        if (message != null && message.getAttachment() != null &&
                message.getAttachment() instanceof HongbaoAttachment) {
            HongbaoAttachment attachment = (HongbaoAttachment) message.getAttachment();
            attachment.setOpenState(HongbaoAttachment.OpenState.OPENED);
            message.resetAttach(attachment.toJson(false));
            sessionVM.getMessageRepo().notifyMessageUpdated(message);
        }
    }

    /**
     * show opened details
     */
    private void showOpenedDetail(Result<RedpacketViewState> result) {
        // On success getData() is dereferenced directly, so a successful result must carry data.
        // team is always false here, and isLuckiest goes in the fourth argument, which the opened
        // page uses to toggle its expired view.
        if (result.isSuccess()) {
            RedpacketOpenedActivity
                    .start(this, result.getData().getInfo(), false, result.getData().isLuckiest());
            finish();
        } else {
            ToastUtils.show(this, result.getMessage());
        }
    }

    /**
     * @param result result
     * @param isTeam is team
     */
    private void handleOpenDetail(Result<RedpacketStatusHolder> result, boolean isTeam) {
        // On success it may show a toast chosen from isAvailable and then isMine, then always
        // opens the detail page with the holder's info and finishes. On failure it only shows a
        // toast and keeps this screen, so the re-enabled open button can be tapped again.
        if (result.isSuccess()) {
            if (result.getData().isAvailable()) {
                ToastUtils.show(this, "红包已被领完");
            } else if (result.getData().isMine()) {
                ToastUtils.show(this, "红包已过期");
            }
            // show detail page
            RedpacketOpenedActivity
                    .start(this, result.getData().getInfo(), isTeam, false);
            finish();
        } else {
            ToastUtils.show(this, result.getMessage());
        }
    }

    /**
     * show opened
     *
     * @param result result
     * @param isTeam is team
     */
    private void showOpenedPage(Result<RedpacketDetail> result, boolean isTeam) {
        // Shared by the detail-button result and the canOpen branch of the status check. Success
        // navigates and finishes; failure only shows a toast and keeps this screen.
        if (result.isSuccess()) {
            RedpacketOpenedActivity
                    .start(this, result.getData(), isTeam, false);
            finish();
        } else {
            ToastUtils.show(this, result.getMessage());
        }
    }

    /**
     * abstract view holder for private / team red packet
     */
    abstract static class GrabViewHolder {
        /**
         * Shows either the packet title, in the openable state, or a fixed status text.
         */
        final TextView subtitleView;
        private final TextView nickView;
        final CharacterImageView avatarView;
        final View detailButton;
        final View progress;
        final View openButton;
        View closeButton;
        /**
         * container
         */
        View grabLayout;
        /**
         * Title stored by bind, so that showOpenable can restore it after a status text has
         * replaced it.
         */
        String subtitle;

        /**
         * All child views are looked up inside grabLayout. progress is passed in separately so the
         * spinner can be toggled on its own, even while grabLayout is hidden.
         */
        GrabViewHolder(View grabLayout, View progress) {
            this.grabLayout = grabLayout;
            this.progress = progress;
            this.subtitleView = grabLayout.findViewById(R.id.redpacket_subtitle);
            this.nickView = grabLayout.findViewById(R.id.nick);
            this.avatarView = grabLayout.findViewById(R.id.avatar);
            this.openButton = grabLayout.findViewById(R.id.redpacket_open);
            this.detailButton = grabLayout.findViewById(R.id.redpacket_detail);
            this.closeButton = grabLayout.findViewById(R.id.redpacket_close);
        }

        /**
         * Called from onCreate with the uid text and a null cover, and again from bindSender on
         * each user emission. The nick is shown with a fixed suffix appended.
         */
        void bind(String nick, String cover, String title) {
            subtitle = title;
            avatarView.setAvatar(nick, cover);
            nickView.setText(nick + "的红包");
        }

        abstract void showExpired();

        abstract void showOpenable();

        abstract void showGrabbedOut();

        abstract void showLoading();

        /**
         * Unlike showLoading it leaves grabLayout as it is, so the holder's buttons stay on screen
         * while a request runs.
         */
        abstract void showProgress();

        abstract void hideAll();
    }

    /**
     * private view holder
     */
    private static class PrivateGrabHolder extends GrabViewHolder {

        PrivateGrabHolder(View grabLayout, View progress) {
            super(grabLayout, progress);
        }

        /**
         * Hides the open and detail buttons, so a private expired packet offers no way to reach
         * the detail page from here.
         */
        @Override
        void showExpired() {
            progress.setVisibility(View.GONE);
            grabLayout.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.GONE);
            detailButton.setVisibility(View.GONE);
            subtitleView.setText("红包已经过期");
        }

        @Override
        void showOpenable() {
            progress.setVisibility(View.GONE);
            grabLayout.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.VISIBLE);
            detailButton.setVisibility(View.GONE);
            subtitleView.setText(subtitle);
        }

        @Override
        void showGrabbedOut() {
            progress.setVisibility(View.GONE);
            grabLayout.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.GONE);
            detailButton.setVisibility(View.VISIBLE);
            subtitleView.setText("红包已经被领取完");
        }

        @Override
        void showLoading() {
            progress.setVisibility(View.VISIBLE);
            grabLayout.setVisibility(View.GONE);
        }

        @Override
        void showProgress() {
            progress.setVisibility(View.VISIBLE);
        }

        /**
         * Used before the account dialog or the toast-and-finish path, so no stale layout shows
         * behind them.
         */
        @Override
        void hideAll() {
            progress.setVisibility(View.GONE);
            grabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * team view holder
     */
    private static class TeamGrabHolder extends GrabViewHolder {

        TeamGrabHolder(View grabLayout, View progress) {
            super(grabLayout, progress);
        }

        /**
         * Keeps the detail button visible; tapping it goes through onOpenClick to the detail page.
         */
        @Override
        void showExpired() {
            progress.setVisibility(View.GONE);
            grabLayout.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.GONE);
            detailButton.setVisibility(View.VISIBLE);
            subtitleView.setText("红包已经过期");
        }

        @Override
        void showOpenable() {
            progress.setVisibility(View.GONE);
            grabLayout.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.VISIBLE);
            detailButton.setVisibility(View.GONE);
            subtitleView.setText(subtitle);
        }

        @Override
        void showGrabbedOut() {
            progress.setVisibility(View.GONE);
            grabLayout.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.GONE);
            detailButton.setVisibility(View.VISIBLE);
            subtitleView.setText("红包已经被领取完");
        }

        @Override
        void showLoading() {
            progress.setVisibility(View.VISIBLE);
            grabLayout.setVisibility(View.GONE);
        }

        @Override
        void showProgress() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        void hideAll() {
            progress.setVisibility(View.GONE);
            grabLayout.setVisibility(View.GONE);
        }
    }

}
