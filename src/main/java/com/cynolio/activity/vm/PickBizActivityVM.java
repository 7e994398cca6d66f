/*
 * Base for picker screens. onCreate reads a pending action and an initial action from the intent;
 * if there is no initial action, the pending one is used. It restores the SelectionModel from
 * saved state, or builds a new one, and hands all three to ForwardViewModel. When that model
 * reports a pick, handlePick may finish at once, or after a network check and an optional forward
 * confirmation, returning RESULT_OK with the action packed by PickerIntents.bizIntent. Selection
 * changes are pushed back to the model through dispatchMemberAction. dispatch maps an action type
 * to a picker fragment: search types are added with addFragmentWithBackStack, the others with
 * replaceFragment. The selection is saved to the state bundle as a Serializable.
 */
package com.cynolio.activity.vm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.cynolio.R;
import com.cynolio.base.util.NetworkUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.service.model.ActionRequest.ActionParams;
import com.cynolio.service.model.ActionRequest.ActionType;
import com.cynolio.service.model.ActionRequest.BaseAction;
import com.cynolio.service.model.ActionRequest.MultiUidAction;
import com.cynolio.service.model.ActionRequest.PeerAction;
import com.cynolio.service.model.ActionRequest.PersonAction;
import com.cynolio.service.model.ActionRequest.SingleTargetAction;
import com.cynolio.service.model.SelectionModel;
import com.cynolio.service.picker.PickerIntents;
import com.cynolio.service.viewmodel.ForwardViewModel;
import com.cynolio.pick.PickContactFragment;
import com.cynolio.pick.PickFriendFragment;
import com.cynolio.pick.PickMultiRecentFragment;
import com.cynolio.pick.PickRecentFragment;
import com.cynolio.pick.PickSearchBaseFragment;
import com.cynolio.pick.PickSessionFragment;
import com.cynolio.pick.PickTeamFragment;
import com.cynolio.pick.PickTeamMemberFragment;
import com.cynolio.pick.PickTeamMemberFragment2;

import java.util.List;
import java.util.Map;

public abstract class PickBizActivityVM extends TitleActivity {

    /**
     * Bundle key for the saved selection.
     */
    private static final String PICK_STATE_KEY = "EXTRA_PICK_STATE";
    protected ForwardViewModel pickRepository;
    protected SelectionModel pickState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionRequest actionRequest = getIntentPick();
        ActionRequest initRequest = getIntentPickAlt();
        if (initRequest == null) {
            initRequest = actionRequest;
        }

        // Restoring first keeps the selection across recreation; a new model is built from the
        // pending action's params, which are null unless it is a BaseAction.
        pickState = restoreState(savedInstanceState);
        if (pickState == null) {
            pickState = new SelectionModel(getPickType(actionRequest));
        }

        // Every single change pushes the whole selection to the view model; the emitted value is
        // ignored and the field is used instead.
        pickState.getSingleChanges().observe(this, this::onPickStateChanged);

        pickRepository = getViewModel(ForwardViewModel.class);
        // The pending action and current target set here are read back by isForwardFlow,
        // isCardShareFlow and finishIfNotReady.
        pickRepository.setPendingAction(actionRequest);
        pickRepository.setCurrentTarget(initRequest);
        pickRepository.setContent(pickState);
        pickRepository.getForwardLiveData().observe(this, this::onSessionPicked);
    }

    private void onPickStateChanged(Object pickState) {
        pickRepository.dispatchMemberAction(this.pickState);
    }

    private void onSessionPicked(ActionRequest action) {
        handlePick(action);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState, pickState);
    }

    /**
     * True only when a selection model exists and it is multi-select.
     */
    protected boolean isPickStateValid() {
        return this.pickState != null && this.pickState.isMulti();
    }

    private void handlePick(ActionRequest action) {

        // A flagged action returns right away, with no network check and no confirmation.
        if (action.isFlagged()) {
            finishWithResult(action);
            return;
        }

        // 名片分享流程不检测网络
        if (!isCardShareFlow(action)) {
            // 检测网络
            if (!checkNetwork()) {
                return;
            }
        }

        // 转发流程，在返回主界面之前，强制提示一次
        if (isForwardFlow()) {
            LiveData<Boolean> confirmLaunch = showForwardConfirm(action);
            // Only a true answer finishes; a cancelled dialog leaves the picker open for another
            // choice.
            confirmLaunch.observe(this, (Boolean confirmed) ->
                    onConfirmResult(action, confirmed));
        } else {
            finishWithResult(action);
        }
    }

    private void onConfirmResult(ActionRequest action, Boolean confirmed) {
        if (confirmed) {
            finishWithResult(action);
        }
    }

    private void finishWithResult(ActionRequest action) {
        // Packs the chosen action into the result intent for the caller.
        setResult(Activity.RESULT_OK, PickerIntents.bizIntent(action));
        finish();
    }

    private boolean isCardShareFlow(ActionRequest action) {
        ActionRequest pre = this.pickRepository.getCurrentTarget();
        // Because && binds tighter than ||, this is true for a SendCard or SendTeamCard target, or
        // for a StartTeamTalk target only when the picked action is PickTeam. For example,
        // StartTeamTalk with PickFriend gives false, so the network is checked.
        return pre != null && pre.getType() == ActionType.SendCard
                || pre != null && pre.getType() == ActionType.SendTeamCard
                || pre != null && pre.getType() == ActionType.StartTeamTalk
                && action != null && action.getType() == ActionType.PickTeam;
    }

    private boolean isForwardFlow() {

        ActionRequest current = this.pickRepository.getPendingAction();
        ActionRequest preTarget = this.pickRepository.getCurrentTarget();

        // A forward flow is either the pending action or the current target being Forward.
        return current != null && current.getType() == ActionType
                .Forward || preTarget != null &&
                preTarget.getType() == ActionType.Forward;
    }

    private LiveData<Boolean> showForwardConfirm(ActionRequest action) {
        // Action types not listed below leave the dialog text empty.
        String peerId = "";
        if (action instanceof PersonAction) {
            PersonAction action1 = (PersonAction) action;
            peerId = action1.getName();
        } else if (action instanceof PeerAction) {
            PeerAction action1 = (PeerAction) action;
            peerId = action1.getName();
        } else if (action instanceof SingleTargetAction) {
            SingleTargetAction action1 = (SingleTargetAction) action;
            peerId = action1.getName();
        } else if (action instanceof MultiUidAction) {
            MultiUidAction action1 = (MultiUidAction) action;
            List<Long> peerIds = action1.getIds();
            Map<Long, String> map = action1.getNames();
            StringBuilder sb = new StringBuilder();
            // 显示前3个内容
            for (int i = 0; i < 3 && i < peerIds.size(); i++) {
                Long uid = peerIds.get(i);
                String name = map.get(uid);
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(name);
            }
            peerId = sb.toString();
        }
        return DialogUtils.confirm(this, getString(R.string.pick_biz_ack_forward_title), peerId);
    }

    private boolean checkNetwork() {
        boolean availableNet = NetworkUtils.isNetworkAvailable(this);
        if (!availableNet) {
            ToastUtils.show(this, R.string.network_is_not_available);
            return false;
        }
        return true;
    }

    /**
     * Exposes the model's result stream to subclasses.
     */
    protected final LiveData<ActionRequest> getSelectLive() {
        return pickRepository.getResultLiveData();
    }

    private ActionRequest getIntentPick() {
        Intent intent = getIntent();
        return PickerIntents.getBiz(intent);
    }

    private ActionRequest getIntentPickAlt() {
        return PickerIntents.getInitialBiz(getIntent());
    }

    private static ActionParams getPickType(ActionRequest action) {
        // The instanceof check also yields null for a null action.
        return action != null && action instanceof BaseAction ?
                ((BaseAction) action).getParams() : null;
    }

    protected final void finishIfNotReady() {
        // 流程没有进行，当前流程finish掉
        if (!pickRepository.submitPendingAction()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    private void saveState(Bundle bundle, SelectionModel pickState) {
        // A null bundle is ignored.
        if (bundle == null) {
            return;
        }
        bundle.putSerializable(PICK_STATE_KEY, pickState);
    }

    private SelectionModel restoreState(Bundle bundle) {
        // Returns null when there is no bundle or no saved selection, and a new model is then
        // built in onCreate.
        return bundle != null ?
                (SelectionModel) bundle.getSerializable(PICK_STATE_KEY) : null;
    }

    /**
     * Reads action.type directly, so the action must not be null. The from value is passed
     * unchanged to the fragment helpers, and a type not listed here does nothing.
     */
    protected final void dispatch(ActionRequest action, int from) {

        switch (action.type) {
            /* 联系人模块 begin */
            case StartTeamTalk:
                startTeamTalkPick(from, action);
                break;
            case CreateNewTalk:
                createNewTalkPick(from, action);
                break;
            /* 群模块 begin */
            case AddTeamMember:
                addTeamMemberPick(from, action);
                break;
            case RemoveTeamMember:
                removeTeamMemberPick(from, action);
                break;
            case AtTeamMember:
                atTeamMemberPick(from, action);
                break;
            case MuteTeamMember:
                muteTeamMemberPick(from, action);
                break;
            case TransferTeam:
                transferTeamPick(from, action);
                break;
            case PickFriend:
                pickFriendPick(from, action);
                break;
            case AtFriend:
                atFriendPick(from, action);
                break;
            case PickTeam:
                pickTeamPick(from, action);
                break;
            case AddBlack:
                addBlackPick(from, action);
                break;
            case Forward:
                forwardPick(from, action);
                break;
            case SendCard:
                sendCardPick(from, action);
                break;
            case PickFriendSearch:
                pickFriendSearchPick(from, action);
                break;
            case PickSearch:
                pickSearchPick(from, action);
                break;
            case PickMultiSearch:
                pickMultiSearchPick(from, action);
                break;
            case PickTeamMemberSearch:
                pickTeamMemberSearchPick(from, action);
                break;
            case SendTeamCard:
                sendTeamCardPick(from, action);
                break;
            default:
                break;
        }
    }

    private void startTeamTalkPick(int from, ActionRequest action) {
        // StartTeamTalk, CreateNewTalk, AddTeamMember, PickFriend, AtFriend, AddBlack and SendCard
        // all open PickFriendFragment.
        replaceFragment(from, PickFriendFragment.newInstance(action));
    }

    private void sendTeamCardPick(int from, ActionRequest action) {
        replaceFragment(from, PickMultiRecentFragment.newInstance(action));
    }

    private void createNewTalkPick(int from, ActionRequest action) {
        replaceFragment(from, PickFriendFragment.newInstance(action));
    }

    private void addTeamMemberPick(int from, ActionRequest action) {
        replaceFragment(from, PickFriendFragment.newInstance(action));
    }

    private void atTeamMemberPick(int from, ActionRequest action) {
        replaceFragment(from, PickTeamMemberFragment.newInstance(action));
    }

    private void removeTeamMemberPick(int from, ActionRequest action) {
        // RemoveTeamMember, MuteTeamMember and TransferTeam share PickTeamMemberFragment2, while
        // AtTeamMember uses PickTeamMemberFragment.
        replaceFragment(from, PickTeamMemberFragment2.create(action));
    }

    private void muteTeamMemberPick(int from, ActionRequest action) {
        replaceFragment(from, PickTeamMemberFragment2.create(action));
    }

    private void transferTeamPick(int from, ActionRequest action) {
        replaceFragment(from, PickTeamMemberFragment2.create(action));
    }

    private void pickFriendPick(int from, ActionRequest action) {
        replaceFragment(from, PickFriendFragment.newInstance(action));
    }

    private void atFriendPick(int from, ActionRequest action) {
        replaceFragment(from, PickFriendFragment.newInstance(action));
    }

    private void pickTeamPick(int from, ActionRequest action) {
        replaceFragment(from, PickTeamFragment.create(action));
    }

    private void addBlackPick(int from, ActionRequest action) {
        replaceFragment(from, PickFriendFragment.newInstance(action));
    }

    private void forwardPick(int from, ActionRequest action) {
        replaceFragment(from, PickRecentFragment.newInstance(action));
    }

    private void sendCardPick(int from, ActionRequest action) {
        replaceFragment(from, PickFriendFragment.newInstance(action));
    }

    private void pickFriendSearchPick(int from, ActionRequest action) {
        // The search variant passes true as the extra argument and goes through
        // addFragmentWithBackStack instead of replaceFragment.
        addFragmentWithBackStack(from, PickFriendFragment.newInstance(action, true));
    }

    private void pickSearchPick(int from, ActionRequest action) {
        // PickSearch hands PickContactFragment to the search base, and PickMultiSearch hands it
        // PickSessionFragment.
        addFragmentWithBackStack(from, PickSearchBaseFragment.create(PickContactFragment.class, action));
    }

    private void pickMultiSearchPick(int from, ActionRequest action) {
        addFragmentWithBackStack(from, PickSearchBaseFragment.create(PickSessionFragment.class, action));
    }

    private void pickTeamMemberSearchPick(int from, ActionRequest action) {
        // Team-member search reuses PickTeamMemberFragment2 with the extra true argument.
        addFragmentWithBackStack(from, PickTeamMemberFragment2.create(action, true));
    }
}
