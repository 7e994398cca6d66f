/*
 * Gives screens one ViewModel for team lists, membership, join applications and per-team settings,
 * built on the TeamRepo, MessageRepo and SettingsRepo that the constructor reads from appEnv. Only
 * three methods do work of their own. promptTeamName turns an EditDialog callback into a new
 * LiveData. searchTeams filters the all-teams LiveData each time it changes. loadAllData joins two
 * repo sources into one mediator. getTeams and searchTeams read the same all-teams source, so a
 * search result stays in step with the full list, while the boolean and plain-list getters answer
 * synchronously on the caller's thread.
 */
package com.cynolio.service.viewmodel;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.common.dialog.EditDialog;
import com.cynolio.service.R;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.entity.SuspendedTeamClub;
import com.cynolio.service.entity.TeamApply;
import com.cynolio.service.entity.TeamClub;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.entity.UserContact;
import com.cynolio.service.repo.MessageRepo;
import com.cynolio.service.repo.SettingsRepo;
import com.cynolio.service.repo.TeamRepo;
import com.cynolio.service.response.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds three repos taken from appEnv. Most methods pass their arguments unchanged to a
 * single TeamRepo call, so results, threading and error reporting are the repo's.
 */
public class ContactViewModel extends BaseViewModel {

    /**
     * Assigned once in the constructor and never reassigned; every public method except the three
     * repo getters goes through it.
     */
    private final TeamRepo teamRepo;
    private final MessageRepo messageRepo;
    private final SettingsRepo settingsRepo;

    /**
     * appEnv is inherited from BaseViewModel and is read only after super(application) has
     * returned, so all three repos come from the same environment object.
     */
    public ContactViewModel(@NonNull Application application) {
        super(application);
        teamRepo = appEnv.getTeamRepo();
        messageRepo = appEnv.getMessageRepo();
        settingsRepo = appEnv.getSettingsRepo();
    }

    public TeamRepo getTeamRepo() {
        return teamRepo;
    }

    public SettingsRepo getSettingsRepo() {
        return settingsRepo;
    }

    public MessageRepo getMessageRepo() {
        return messageRepo;
    }

    /**
     * The same repo source that searchTeams maps, so the full list and a filtered list stay in
     * step.
     */
    public final LiveData<List<TeamInfo>> getTeams() {
        return teamRepo.getAllTeams();
    }

    /**
     * Each call makes its own LiveData, which stays empty until EditDialog invokes the callback
     * with the entered text. Observers of an earlier prompt are not fed by later ones.
     */
    public MutableLiveData<String> promptTeamName(Context context) {
        final MutableLiveData<String> result = new MutableLiveData<>();
        EditDialog.show(context, null, context.getString(R.string.set_team_name), "请输入群名称，1~15个字符",
                true,
                true,
                content -> postName(result, content));
        return result;
    }

    /**
     * postValue may be called off the main thread. Observers receive the text on the main thread,
     * and if several posts arrive before delivery only the last one is seen.
     */
    private static void postName(MutableLiveData<String> result,String content) {
        result.postValue(content);
    }

    public LiveData<Result<TeamInfo>> createTeam(List<Long> teamIds, String icon, String name) {
        return teamRepo.fetchTeams(teamIds, icon, name);
    }

    /**
     * Built by LiveDataHelper.newMediator. While the mediator is observed, it observes both the
     * current-team and the teams sources, and what it emits for them is decided by
     * LiveDataHelper.forwardSignal.
     */
    public final LiveData<Void> loadAllData() {
        MediatorLiveData<Void> liveData = LiveDataHelper.newMediator();
        LiveDataHelper.forwardSignal(liveData, teamRepo.getCurrentTeam());
        LiveDataHelper.forwardSignal(liveData, teamRepo.getTeams());
        return liveData;
    }

    /**
     * searchTerm is captured at call time. Each change of the all-teams list reruns matchTeams
     * with that same term, so a new term needs a new call and a new observer.
     */
    public final LiveData<List<TeamInfo>> searchTeams(String searchTerm) {
        return Transformations.map(teamRepo.getAllTeams(), teams-> matchTeams(teams, searchTerm));
    }

    /**
     * Never returns null. A null list or an empty term gives an empty list, so a blank search
     * shows no teams rather than all of them. Otherwise teams whose matches(query) is true are
     * kept in source order: with 5 teams of which 2 match, the result holds those 2.
     */
    private static List<TeamInfo> matchTeams(List<TeamInfo> teams, String searchTerm) {
        final List<TeamInfo> result = new ArrayList<>();
        if (teams != null && !TextUtils.isEmpty(searchTerm)) {
            // One SearchQuery is built per call and shared by every team in the loop.
            final SearchQuery query = new SearchQuery(searchTerm);
            for (TeamInfo team : teams) {
                if (team.matches(query)) {
                    result.add(team);
                }
            }
        }
        return result;
    }

    public LiveData<Result<List<TeamMember>>> addTeamMembers(long teamId, ArrayList<Long> teamIds) {
        return teamRepo.fetchTeamMembers(teamId, teamIds);
    }

    /**
     * Takes any List, where addTeamMembers requires an ArrayList; both pass the team id first and
     * the id list second.
     */
    public LiveData<Result<List<TeamMember>>> removeTeamMembers(long teamId, List<Long> teamIds) {
        return teamRepo.fetchTeamMembersByList(teamId, teamIds);
    }

    public LiveData<TeamInfo> getTeam(long tid) {
        return teamRepo.getTeam(tid);
    }

    /**
     * Synchronous: returns whatever teamRepo.isNickShown gives for this id, on the caller's
     * thread.
     */
    public boolean isContact(long tid) {
        return teamRepo.isNickShown(tid);
    }
    public boolean isBlocked(long tid) {

        return teamRepo.isTeamFlagSet(tid);
    }

    public LiveData<List<UserContact>> getFriendTags(long tid) {
        return teamRepo.loadSessionTeam(tid);
    }

    public LiveData<Result<Boolean>> setFriendAlias(long tid, Long target) {
        return teamRepo.removeTeamMember(tid, target);
    }

    public LiveData<Result<Boolean>> deleteFriend(long tid) {
        return teamRepo.quitTeam(tid);
    }

    /**
     * Of the four slots after tid, this fills only the second one and leaves the other three null;
     * updateFriendInfo fills the first three and updateRemark only the fourth.
     */
    public LiveData<Result<Boolean>> updateNickname(long tid, String nickname) {
        return teamRepo.updateTeamInfo(tid, null, nickname, null, null);
    }

    public LiveData<Result<Boolean>> updateFriendInfo(long tid, String name, String notice, String speaker) {
        return teamRepo.updateTeamInfo(tid, name, notice, speaker, null);
    }

    public LiveData<Result<Boolean>> updateRemark(long tid, String remark) {
        return teamRepo.updateTeamInfo(tid, null, null, null, remark);
    }

    public LiveData<Boolean> setTopFriend(long tid, boolean isTop) {
        return teamRepo.setTeamFlag(tid, isTop);
    }

    public LiveData<Result<Pair<TeamInfo, List<TeamMember>>>> queryTeamInfo(String code) {
        return teamRepo.fetchTeamWithMembersByName(code);
    }

    public LiveData<Result<Pair<TeamInfo, List<TeamMember>>>> queryTeamDetail(long tid, long inviterId, FriendSource source) {
        return teamRepo.fetchTeamWithMembersBySource(tid, inviterId, source);
    }

    public LiveData<Result<Boolean>> applyJoinTeam(long tid, String message, FriendSource source, String extra) {
        return teamRepo.applyJoinTeam(tid, message, source, extra);
    }

    public final LiveData<List<TeamApply>> getPendingRequests() {
        return teamRepo.getRecentApplies();
    }

    public void saveFriend(TeamApply apply) {
        teamRepo.addApply(apply);
    }

    public void clearHistory() {
        teamRepo.markAppliesRead();
    }

    public void syncContacts() {
        teamRepo.clearApplies();
    }

    public void clearCache() {
        teamRepo.deleteOldApplies();
    }

    /**
     * Forwards the flag to setTeamTopFlag; setBlockedState below forwards its flag to setTeamMute.
     */
    public LiveData<Boolean> setMuted(long tid, boolean isMuted) {
        return teamRepo.setTeamTopFlag(tid, isMuted);
    }
    public LiveData<Boolean> setBlockedState(long tid, boolean value) {
        return teamRepo.setTeamMute(tid, value);
    }

    public LiveData<Result<List<TeamMember>>> updateTeamMute(long tid, boolean muted,  List<Long> ids) {
        return teamRepo.fetchTeamMembersWithFlag(tid, muted, ids);
    }

    /**
     * Returns a plain list synchronously rather than LiveData, so the repo does the lookup on the
     * calling thread.
     */
    public List<Long> getMemberIds(long tid) {
        return teamRepo.getTeamIdsSince(tid);
    }

    public LiveData<List<TeamClub>> getFriendRequests(long tid) {
        return teamRepo.getTeamSettings(tid);
    }

    /**
     * Returns null only if appEnv supplied no TeamRepo, because the final field is otherwise
     * always set.
     */
    public List<SuspendedTeamClub> getAllContacts() {
        return null == teamRepo ? null : teamRepo.getAllSettings();
    }

    public LiveData<Result<TeamClub>> addFriend(long tid, String myUserId, String friendUserId, String nickname, String remark) {
        return teamRepo.updateTeamSetting(tid, myUserId, friendUserId, nickname, remark);
    }

    /**
     * socialHash goes first and the friend id comes before the user's own id, the reverse of
     * addFriend's order.
     */
    public LiveData<Result<TeamClub>> addTeamEntry(long socialHash, long tid, String friendUserId, String myUserId, String nickname, String remark) {
        return teamRepo.updateMemberSetting(socialHash, tid, friendUserId, myUserId, nickname, remark);
    }

    public LiveData<Result<Boolean>> checkFriendship(long tid, long target) {
        return teamRepo.setMemberFlag(tid, target);
    }

    public void saveRequest(TeamClub setting) {
        teamRepo.saveSetting(setting);
    }

    public void saveContact(SuspendedTeamClub suspended) {
        teamRepo.applySetting(suspended);
    }

    /**
     * Synchronous lookup that is true whenever getSetting returns a non-null object for this id.
     */
    public boolean hasFriend(long tid) {
        return teamRepo.getSetting(tid) != null;
    }
}
