/*
 * Shows a game page in a WebView that can be reused from a per-URL cache, and it answers bridge
 * calls and menu choices for sharing, floating and closing. Sharing launches a picker with
 * REQUEST_SHARE_TARGET, and onActivityResult turns the returned ActionRequest into session keys
 * and extras. showShareDialog displays them in a UrlSendCard, and confirming sends a TeamClub
 * message to each key, with a toast per result. Floating first checks overlay permission, opening
 * system settings with REQUEST_OVERLAY_PERMISSION when it is missing, and then marks gameInfo as
 * suspended, allowing at most 10 floating entries.
 */
package com.cynolio.trust;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.cynolio.R;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.card.UrlSendCard;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.common.dialog.CommonDialog;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.helper.WebViewCache;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.SuspendedTeamClub;
import com.cynolio.service.entity.TeamClub;
import com.cynolio.service.entity.attach.TeamClubAttachment;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.message.MessageFactory;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.service.model.SelectionModel;
import com.cynolio.service.picker.PickerIntents;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.service.viewmodel.SessionViewModel;
import com.cynolio.webview.BaseWebView;
import com.cynolio.webview.JsMessage;
import com.cynolio.widget.GameActionSheetDialog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WebGameFragment extends WebVoiceFragment {

    /**
     * Request codes that tell the two activity results apart in onActivityResult.
     */
    public static final int REQUEST_SHARE_TARGET = 17;
    public static final int REQUEST_OVERLAY_PERMISSION = 18;

    private ImageView moreButton;
    private TeamClub gameInfo;
    private RelativeLayout rootView;
    private ContactViewModel floatViewModel;
    private SessionViewModel gameViewModel;
    /**
     * Set when initViews reuses a WebView from the cache; loadPage then skips reloading it.
     */
    private boolean hasCachedWebView = false;

    public static WebGameFragment newInstance() {
        return new WebGameFragment();
    }

    public static WebGameFragment newInstance(Bundle bundle) {
        WebGameFragment fragment = new WebGameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_fragment_web_view, container, false);
    }

    @Override
    protected void readArguments() {
        // The game comes from the "data" argument; with no game or an empty URL the hosting
        // activity is finished.
        gameInfo = (TeamClub) getArguments().getSerializable("data");
        pageUrl = null == gameInfo ? null : gameInfo.getUrl();
        if (TextUtils.isEmpty(pageUrl)) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        toolbar.setVisibility(View.GONE);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        this.rootView = rootView.findViewById(R.id.root_view);
        // The cache is keyed by the game URL, the same key used when storing the view on close.
        webView = WebViewCache.getInstance().get((pageUrl));
        if (webView == null) {
            webView = new BaseWebView(getActivity());
        } else {
            // A cached view may still be attached to its old parent, and Android refuses to add a
            // view that already has one.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            hasCachedWebView = true;
        }
        // Index 0 puts the WebView under the other children of the RelativeLayout, so controls
        // such as the more button draw on top.
        this.rootView.addView(webView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        gameViewModel = getViewModel(SessionViewModel.class);
        floatViewModel = getViewModel(ContactViewModel.class);

        moreButton = (ImageView) findViewById2(R.id.game_more);
        // The more button is shown only when a game was passed in.
        if (gameInfo != null) {
            moreButton.setVisibility(View.VISIBLE);
        }
        moreButton.setOnClickListener(v -> onMoreClick(v));

    }

    private void onMoreClick(View v) {
        showMoreMenu();
    }

    @Override
    protected void loadPage() {
        // A reused WebView already holds its page, so only a new one loads pageUrl.
        if (!hasCachedWebView) {
            super.loadPage();
        }
    }

    @Override
    protected boolean shouldHideProgress() {
        return true;
    }

    @Override
    protected void handleJsMessage(JsMessage message) {
        super.handleJsMessage(message);
        String method = message.getMethodName();
        JSONObject param = message.getJsonData() == null ? new JSONObject() : message.getJsonData();
        // Handles bridge methods after the superclass has seen the message; unknown names do
        // nothing here.
        if ("showMoreDialog".equals(method)) {
            showMoreMenu();
        } else if ("suspension".equals(method)) {
            ensureFloatWindow();
        } else if ("share".equals(method)) {
            pickShareTarget();
        }
    }

    private void ensureFloatWindow() {
        // Without overlay permission, the alert's button leads to requestOverlayPermission.
        if (canDrawOverlays()) {
            addFloatWindow();
        } else {
            DialogUtils.alert(getActivity(), R.string.suspension_tips, R.string.suspension_tips_desc, R.string.open_suspension)
                    .observe(this, v -> requestOverlayPermission(v));
        }
    }

    private void requestOverlayPermission(Void v) {
        // This action string opens the system overlay permission screen, and the package: URI
        // points it at this app.
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SHARE_TARGET:
                // A null request (for example, no selection was returned) ends handling.
                ActionRequest request = PickerIntents.getBizAlt(data);
                if (request == null) {
                    return;
                }
                if (request instanceof ActionRequest.MultiUidAction) {
                    ActionRequest.MultiUidAction group = (ActionRequest.MultiUidAction) request;
                    List<Long> uidList = group.getIds();
                    // For a MultiUidAction, the dialog opens only when the id list is non-empty;
                    // the other request types go straight to the dialog.
                    if (uidList != null && uidList.size() != 0) {
                        showShareDialog(group.getSessionKeys(), group.getSessionExtras());
                    } else {
                        return;
                    }
                } else if (request instanceof ActionRequest.MultiTargetAction) {
                    ActionRequest.MultiTargetAction group = (ActionRequest.MultiTargetAction) request;
                    showShareDialog(group.getKeys(), group.getExtras());
                } else if (request instanceof ActionRequest.PersonAction) {
                    ActionRequest.PersonAction personAction = (ActionRequest.PersonAction) request;
                    showShareDialog(personAction.getSessionKeys(), personAction.getSessionExtras());
                } else if (request instanceof ActionRequest.PeerAction) {
                    ActionRequest.PeerAction peerAction = (ActionRequest.PeerAction) request;
                    showShareDialog(peerAction.getSessionKeys(), peerAction.getSessionExtras());
                }

                break;
            case REQUEST_OVERLAY_PERMISSION: {
                // Permission is checked again on return, because the user may have declined in
                // settings.
                if (hasOverlayPermission()) {
                    addFloatWindow();
                } else {
                    ToastUtils.showShort(getActivity(), getString(R.string.suspension_tips_desc));
                }
                break;
            }
            default:
                break;
        }
    }

    private void showShareDialog(List<SelectionModel.SessionKey> members, Map<SelectionModel.SessionKey, SelectionModel.SelectionExtra> memberMap) {
        FragmentActivity context = getActivity();
        // A detached fragment has no activity to host the dialog, so nothing is shown.
        if (context == null) {
            return;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        // The card header uses the game's title and its icon URL, which UrlSendCard loads as an
        // image.
        builder.setCustomView(new UrlSendCard(gameInfo.getTitle(), gameInfo.getIcon(), members, memberMap));
        builder.setCancelable(true);
        builder.setCancelButton(R.string.cancel, null);
        // Confirming sends the game to every selected session.
        builder.setOkButton(R.string.sure, (d, w) -> sendShareTo(members, d, w));
        builder.show2();
    }

    private void sendShareTo(List members, DialogInterface d, int w) {
        for (Object obj : members) {
            // The list is raw, so each element is cast back to SessionKey.
            SelectionModel.SessionKey key = (SelectionModel.SessionKey) obj;
            shareToSession(key.getId(), key.getSessionType());
        }
    }

    private void shareToSession(long sessionId, SessionType sessionType) {
        TeamClubAttachment attachment = new TeamClubAttachment();
        attachment.setTeamClub(gameInfo);
        Message2 message = MessageFactory.createTeamClubMessage(sessionId, sessionType, attachment);
        // Each send is observed on its own, so every target gives its own success or error toast.
        gameViewModel.sendMessage(message).observe(this, result -> onShareResult(sessionId, sessionType, result));
    }

    private void onShareResult(long sessionId, SessionType sessionType, Result<?> result) {
        if (result.isSuccess()) {
            onShareSuccess();
        } else {
            onShareError(sessionId, sessionType, result.getCode(), result.getMessage());
        }
    }

    private void onShareError(long sessionId, SessionType sessionType, int code, String message) {
        // For both friend-related codes, a local notice is inserted into that session and a
        // failure toast follows. NO_RESPONSE shows only the mute toast, and any other code shows
        // only the failure toast.
        if (code == ErrorCode.MSG_C2C_PRIVACY_PROTECT.getCode()) {
            gameViewModel.getMessageRepo().insertNotFriendMessage(sessionId, sessionType, getString(R.string.not_friend_tips));
            onShareFailure();
        } else if (code == ErrorCode.MSG_NOT_YOUR_FRIEND.getCode()) {
            gameViewModel.getMessageRepo().insertNotFriendMessage(sessionId, sessionType, getString(R.string.not_friend_tips1));
            onShareFailure();
        } else if (code == ErrorCode.NO_RESPONSE.getCode()) {
            ToastUtils.showShort(getActivity(), getString(R.string.your_already_mute));
        } else {
            onShareFailure();
        }
    }

    /**
     * Protected so subclasses can change the feedback shown.
     */
    protected void onShareSuccess() {
        ToastUtils.showLong(getActivity(), getString(R.string.already_share));
    }

    protected void onShareFailure() {
        ToastUtils.showLong(getActivity(), getString(R.string.message_send_fail));
    }

    private boolean hasOverlayPermission() {
        // Below API 23 the app-op check is used; from API 23 the platform's
        // Settings.canDrawOverlays answers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return checkOverlayOp(getActivity());
        } else {
            return Settings.canDrawOverlays(getActivity());
        }
    }

    private void addFloatWindow() {
        List<SuspendedTeamClub> contacts = floatViewModel.getAllContacts();
        // A null list counts as zero entries; at 10 or more, the flow_full alert is shown and
        // nothing is added.
        int floatCount = contacts != null ? contacts.size() : 0;
        if (floatCount >= 10) {
            DialogUtils.alert(getActivity(), R.string.tips, R.string.flow_full, R.string.sure);
            return;
        }
        // Marks the game as floating, saves it and tells the service listener there is now a
        // floating entry.
        gameInfo.setSuspension(true);
        floatViewModel.saveRequest(gameInfo);
        ServiceManager.getInstance().getListener().onStateChanged(true);

    }

    private boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Same check as hasOverlayPermission, but with the application context, so it does not
            // depend on the fragment having an activity.
            return checkOverlayOp(AppContextHolder.getAppContext());
        } else {
            return Settings.canDrawOverlays(AppContextHolder.getAppContext());
        }
    }

    // Pre-M fallback: queries the SYSTEM_ALERT_WINDOW app op (24) through the hidden checkOp method.
    private boolean checkOverlayOp(Context context) {
        // Any failure of the reflective call leaves the result false.
        boolean ok = false;
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            Integer result = (Integer) method.invoke(manager, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
            // The boxed result is unboxed and compared with MODE_ALLOWED.
            ok = result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    private void removeFloatWindow() {
        // Reverses addFloatWindow: clears the flag, saves it and reports false to the listener.
        gameInfo.setSuspension(false);
        floatViewModel.saveRequest(gameInfo);
        ServiceManager.getInstance().getListener().onStateChanged(false);
    }

    private void pickShareTarget() {
        // The picker result comes back to onActivityResult under REQUEST_SHARE_TARGET.
        startActivityForResult(PickerIntents.newPickIntentCompact(getActivity(), R.string.choose_team,
                1, 5, getString(R.string.max_choose_limit)), REQUEST_SHARE_TARGET);
    }

    private void showMoreMenu() {
        // floatViewModel is set in initViews, and no menu is shown before that.
        if (floatViewModel == null) {
            return;
        }
        GameActionSheetDialog dialog = new GameActionSheetDialog(getActivity());
        dialog.setActionListener(new OnItemClickListener<Integer>() {
            @Override
            public boolean onItemLongClick(View view, int position, Integer data) {
                return false;
            }

            @Override
            public void onItemClick(View view, int position, Integer data) {
                // Item 2 closes the page, item 0 shares, item 1 floats the game, and item 3
                // unfloats it and drops its cached WebView; the dialog is dismissed after any
                // choice.
                if (data.intValue() == 2) {
                    // Detaching everything frees the WebView, so a later initViews can attach it
                    // again from the cache.
                    rootView.removeAllViews();
                    if (floatViewModel.hasFriend(gameInfo.getId())) {
                        // The WebView is kept only when hasFriend reports the game id, which lets
                        // a later open skip reloading the page.
                        WebViewCache.getInstance().put(gameInfo.getUrl(), webView);
                    }
                    getActivity().finish();
                } else if (data.intValue() == 0) {
                    pickShareTarget();
                } else if (data.intValue() == 1) {
                    ensureFloatWindow();
                } else if (data.intValue() == 3) {
                    removeFloatWindow();
                    WebViewCache.getInstance().remove(gameInfo.getUrl());
                }
                dialog.dismiss();
            }
        });

        // The menu's floating state follows hasFriend for this game id, the same test used when
        // caching on close.
        dialog.setSuspended(floatViewModel.hasFriend(gameInfo.getId()));
        dialog.show();
    }
}
