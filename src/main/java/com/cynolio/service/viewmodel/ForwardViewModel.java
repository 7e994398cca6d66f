/*
 * Holds the action a selection screen was opened for, and turns the user's pick into a matching
 * ActionRequest. setPendingAction must come first, because every dispatch method reads the pending
 * action's type and posts only when it matches one the method handles. A null pending action
 * therefore posts nothing. Matching picks go to forwardLiveData; postResult and
 * submitPendingAction feed the separate resultLiveData. currentTarget and content are plain
 * holders that no method here reads.
 */
package com.cynolio.service.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.service.model.SelectionModel;
import com.cynolio.service.model.SelectionModel.SelectionExtra;
import com.cynolio.service.model.SelectionModel.SelectionKey;

import java.util.List;

public class ForwardViewModel extends BaseViewModel {
    /**
     * The title is the first name candidate (the extra's options), or the second when the first is
     * null or empty; a null extra or options array yields "". Example: ["", "Lee"] gives "Lee", and
     * ["Ann", "Lee"] gives "Ann".
     */
    private static final Function<SelectionExtra, String> titleMapper = content -> firstNonEmptyString(content!=null ? content.getOptions(): null);
    /**
     * Always the second entry of the extra's values, with no fallback to the first. A null extra,
     * a null array or fewer than two entries give "": ["a", "b"] gives "b", and ["a"] gives "".
     */
    private static final Function<SelectionExtra, String> subtitleMapper = content -> secondString(content!=null ? content.getValues() : null);

    private ActionRequest currentTarget;
    /**
     * Its type selects the branch in every dispatch method. It is never cleared here, so it keeps
     * steering later picks until replaced.
     */
    private ActionRequest pendingAction;
    /**
     * Fed only through postResult and exposed read-only by getResultLiveData.
     */
    private final MutableLiveData<ActionRequest> resultLiveData = new MutableLiveData<>();
    /**
     * Receives every request the dispatch methods build. It is returned as MutableLiveData, so
     * callers can also post into it.
     */
    private final MutableLiveData<ActionRequest> forwardLiveData = new MutableLiveData<>();
    private SelectionModel content;

    public ForwardViewModel(Application application) {
        super(application);
    }

    public final ActionRequest getCurrentTarget() {
        return currentTarget;
    }

    public final ActionRequest getPendingAction() {
        return pendingAction;
    }

    public final void setCurrentTarget(ActionRequest currentTarget) {
        this.currentTarget = currentTarget;
    }

    public final void setPendingAction(ActionRequest pendingAction) {
        this.pendingAction = pendingAction;
    }

    public final LiveData<ActionRequest> getResultLiveData() {
        return resultLiveData;
    }

    public final MutableLiveData<ActionRequest> getForwardLiveData() {
        return forwardLiveData;
    }

    public final void setContent(SelectionModel content) {
        this.content = content;
    }

    public final SelectionModel getContent() {
        return this.content;
    }

    /**
     * Posts the pending request object itself, not a copy. Because the field is left set, a second
     * call posts it again and returns true again.
     */
    public final boolean submitPendingAction() {
        if (pendingAction == null) {
            return false;
        }
        this.postResult(pendingAction);
        return true;
    }

    /**
     * Only the first two elements are ever looked at: ["", "", "x"] gives "". TextUtils.isEmpty
     * counts null as empty, so a null first element falls through to the second.
     */
    private static String firstNonEmptyString(String[] values) {
        String first = values != null && values.length > 0 ? values[0] : "";
        String second = values != null && values.length > 1 ? values[1] : "";
        if (!TextUtils.isEmpty(first)) {
            return first;
        }
        return second;
    }

    /**
     * No emptiness check here, so a null at index 1 is returned as null rather than "".
     */
    private static String secondString(String[] values) {
        String second = values != null && values.length > 1 ? values[1] : "";
        return second;
    }

    /**
     * Applies the array rule above to the extra's values. The extra itself must be non-null, since
     * getValues is called on it directly.
     */
    private static String secondString(SelectionExtra entryName) {
        return secondString(entryName.getValues());
    }

    /**
     * A null pending action yields a null type, which matches no branch. Branches that take one
     * key use the first selected key, so the selected list must hold at least one key there.
     */
    public final void dispatchMemberAction(SelectionModel action) {
        ActionRequest actionRequest = getPendingAction();
        ActionRequest.ActionType type = actionRequest != null ? actionRequest.type : null;
        // The six types from here to MuteTeamMember, plus AddBlack, pass the whole selected list
        // with its extras to the factory of the same name.
        if (type == ActionRequest.ActionType.StartTeamTalk) {
            this.postForward(ActionRequest.startTeamTalk(action.getSelectedList(), action.getExtras()));
        } else if (type == ActionRequest.ActionType.CreateNewTalk) {
            this.postForward(ActionRequest.createNewTalk(action.getSelectedList(), action.getExtras()));
        } else if (type == ActionRequest.ActionType.SendTeamCard) {
            this.postForward(ActionRequest.sendTeamCard(action.getSelectedList(), action.getExtras()));
        } else if (type == ActionRequest.ActionType.AddTeamMember) {
            this.postForward(ActionRequest.addTeamMember(action.getSelectedList(), action.getExtras()));
        } else if (type == ActionRequest.ActionType.RemoveTeamMember) {
            this.postForward(ActionRequest.removeTeamMember(action.getSelectedList(), action.getExtras()));
        } else if (type == ActionRequest.ActionType.MuteTeamMember) {
            this.postForward(ActionRequest.muteTeamMember(action.getSelectedList(), action.getExtras()));
        } else if (type == ActionRequest.ActionType.AtTeamMember) {
            // Multi-select passes every key. Single-select passes only the first key with its own
            // extra. Both modes build the title through titleMapper.
            if (action.isMulti()) {
                this.postForward(ActionRequest.atTeamMember(action.getSelectedList(), action.getExtras(), titleMapper));
            } else {
                SelectionKey memberId;
                List<SelectionKey> keys = action.getSelectedList();
                memberId = keys.get(0);
                this.postForward(ActionRequest.atTeamMember(memberId, action.getExtra(memberId), titleMapper));
            }
        } else if (type == ActionRequest.ActionType.TransferTeam) {
            // Uses the first key whatever isMulti says: a selection of [7, 9] transfers to 7, and
            // 9 is ignored.
            SelectionKey memberId;
            List<SelectionKey> keys = action.getSelectedList();
            memberId = keys.get(0);
            this.postForward(ActionRequest.transferTeam(memberId, action.getExtra(memberId)));
        } else if (type == ActionRequest.ActionType.AddBlack) {
            this.postForward(ActionRequest.addBlack(action.getSelectedList(), action.getExtras()));
        } else if (type == ActionRequest.ActionType.SendCard) {
            SelectionKey memberId;
            List<SelectionKey> keys = action.getSelectedList();
            memberId = keys.get(0);
            this.postForward(ActionRequest.sendCard(memberId, action.getExtra(memberId)));
        } else if (type == ActionRequest.ActionType.PickFriend) {
            // In multi-select mode this branch posts nothing; the AtFriend branch below does the
            // same.
            if (!action.isMulti()) {
                SelectionKey memberId;
                List<SelectionKey> keys = action.getSelectedList();
                memberId = keys.get(0);
                this.postForward(ActionRequest.pickFriend(memberId, action.getExtra(memberId)));
            }
        } else if (type == ActionRequest.ActionType.AtFriend) {
            if (!action.isMulti()) {
                SelectionKey memberId;
                List<SelectionKey> keys = action.getSelectedList();
                memberId = keys.get(0);
                // Uses subtitleMapper, so the text comes from the second value, where AtTeamMember
                // uses titleMapper.
                this.postForward(ActionRequest.atFriend(memberId, action.getExtra(memberId), subtitleMapper));
            }
        }
    }

    public final void onPickTeam(TeamInfo team) {
        ActionRequest actionRequest = getPendingAction();
        ActionRequest.ActionType type = actionRequest != null ? actionRequest.type : null;
        if (type == ActionRequest.ActionType.PickTeam) {
            // The extra is built from the team's icon and name by toTeamContent.
            this.postForward(ActionRequest.pickTeam(team.getTid(), toTeamContent(team)));
        }
    }

    public final void onForwardMessage(FriendContact target) {
        ActionRequest actionRequest = getPendingAction();
        ActionRequest.ActionType type = actionRequest != null ? actionRequest.type : null;
        if (type == ActionRequest.ActionType.Forward) {
            // The extra here has mobile and preferred name only. onForwardMessageTarget also adds
            // the alias. Friend targets pass 1 as the first argument, where team targets pass 2.
            this.postForward(ActionRequest.forwardTo(1, SelectionKey.of(target.getFriendId()), new SelectionExtra(target.getMobile(), target.getPreferredName())));
        }
    }

    public final void onForwardFriend(TeamInfo team) {
        ActionRequest actionRequest = getPendingAction();
        ActionRequest.ActionType type = actionRequest != null ? actionRequest.type : null;
        if (type == ActionRequest.ActionType.Forward) {
            // Builds exactly the same request as onForwardRecent for the same team.
            this.postForward(ActionRequest.forwardTo(2, SelectionKey.of(team.getTid()), toTeamContent(team)));
        }
    }

    public final void onForwardMessageTarget(FriendContact target) {
        ActionRequest actionRequest = getPendingAction();
        ActionRequest.ActionType type = actionRequest != null ? actionRequest.type : null;
        if (type == ActionRequest.ActionType.Forward) {
            this.postForward(ActionRequest.forwardTo(1, SelectionKey.of(target.getFriendId()), toMessageContent(target)));
        } else if (type == ActionRequest.ActionType.AtFriend) {
            // Unlike subtitleMapper, this mapper calls secondString on the extra without a null
            // check on the extra.
            this.postForward(ActionRequest.atFriend(SelectionKey.of(target.getFriendId()), toMessageContent(target), entryName -> secondString(entryName)));
        }
    }

    public final void onForwardRecent(TeamInfo team) {
        ActionRequest actionRequest = getPendingAction();
        ActionRequest.ActionType type = actionRequest != null ? actionRequest.type : null;
        if (type == ActionRequest.ActionType.Forward) {
            this.postForward(ActionRequest.forwardTo(2, SelectionKey.of(team.getTid()), toTeamContent(team)));
        }
    }

    /**
     * StartTeamTalk returns early. The two checks after it are separate ifs, but one type can
     * equal at most one of them, so at most one request is posted.
     */
    public final void onStartOrCreate(ActionRequest action) {
        ActionRequest actionRequest = getPendingAction();
        ActionRequest.ActionType type = actionRequest != null ? actionRequest.type : null;
        if (type == ActionRequest.ActionType.StartTeamTalk) {
            this.postForward(ActionRequest.asStartTeamTalk(action));
            return;
        }
        if (type == ActionRequest.ActionType.CreateNewTalk) {
            this.postForward(ActionRequest.asCreateNewTalk(action));
        }
        if (type == ActionRequest.ActionType.SendTeamCard) {
            this.postForward(ActionRequest.asSendTeamCard(action));
        }
    }

    /**
     * Forward posts a Forward copy and SendTeamCard a SendTeamCard copy.
     */
    public final void onForwardOrCard(ActionRequest action) {
        ActionRequest actionRequest = getPendingAction();
        ActionRequest.ActionType type = actionRequest != null ? actionRequest.type : null;
        if (type == ActionRequest.ActionType.Forward) {
            this.postForward(ActionRequest.asForward(action));
        } else if (type == ActionRequest.ActionType.SendTeamCard) {
            this.postForward(ActionRequest.asSendTeamCard(action));
        }
    }

    /**
     * postValue may run on any thread. Values posted twice before delivery collapse to the last
     * one.
     */
    public final void postResult(ActionRequest result) {
        resultLiveData.postValue(result);
    }

    /**
     * Single exit for every dispatch method, so all built requests reach forwardLiveData through
     * postValue.
     */
    private void postForward(ActionRequest action) {
        forwardLiveData.postValue(action);
    }

    private static SelectionExtra toTeamContent(TeamInfo team) {
        return new SelectionExtra(team.getIcon(), team.getName());
    }

    private static SelectionExtra toMessageContent(FriendContact target) {
        // The third argument wraps the alias in a one-element array.
        return new SelectionExtra(target.getMobile(), target.getPreferredName(), new String[]{target.getAlias()});
    }
}
