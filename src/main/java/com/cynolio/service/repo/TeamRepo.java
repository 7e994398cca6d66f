/*
 * Keeps the local team store (teams, members, per-team club settings, suspended clubs and join
 * applications) in step with the server and exposes it as LiveData. Sync methods parse server
 * JSON, write rows through the database DAOs and post the parsed lists. Request methods hand a
 * fresh MutableLiveData to remoteApi and wrap it with Transformations.map, so the database write
 * runs when a Result arrives. Transformations.map only calls its function while the returned
 * LiveData is observed, so those local writes happen only for callers that observe the result.
 * In-memory LiveData fields are shared across methods and carry the latest team, member, success
 * and unread-count signals.
 */
package com.cynolio.service.repo;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import androidx.lifecycle.ExLiveData;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.livedata.CollectionUtils;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.base.util.DateUtils;
import com.cynolio.base.util.Logger;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.SuspendedTeamClub;
import com.cynolio.service.entity.TeamApply;
import com.cynolio.service.entity.TeamClub;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.entity.UserContact;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.entity.msg.SubMsgType;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TeamRepo extends IRepo {
    /**
     * Key prefix for the per-team nickname toggle; the team id is appended, so team 42 uses
     * SHOW_TEAM_NICK_42 both in nickShownCache and in SettingsRepo.
     */
    public static final String SHOW_TEAM_NICK_PREFIX = "SHOW_TEAM_NICK_";


    private static final String TAG = "TeamRepo";


    /**
     * Both collaborating repos come from the same ServiceManager; the loaders below read userRepo
     * only when they run, so they see this assignment.
     */
    public TeamRepo(LifecycleOwner owner, ServiceManager provider) {
        super(owner, provider);
        userRepo = provider.getUserRepo();
        settingsRepo = provider.getSettingsRepo();
    }

    private UserRepo userRepo;
    private SettingsRepo settingsRepo;


    /**
     * @return 所有组织信息
     */
    public LiveData<List<TeamInfo>> getTeams() {
        return teamsLiveData;
    }


    /**
     * Carries team lists to observers: syncTeams posts the full parsed batch, while single-team
     * updates post a one-element list, so observers must handle either shape.
     */
    private MutableLiveData<List<TeamInfo>> teamsLiveData = new ExLiveData<>();
    /**
     * Besides postCurrentTeam, quitting or removing a team posts a TeamInfo that holds only the
     * team id, which tells observers which team is gone.
     */
    private MutableLiveData<TeamInfo> currentTeamLiveData = new ExLiveData<>();
    private MutableLiveData<List<TeamMember>> teamMembersLiveData = new ExLiveData<>();
    private MutableLiveData<Integer> unreadCountLiveData = new ExLiveData<>();
    /**
     * Only true is ever posted in this class, after a club setting is stored or deleted; it
     * signals a change, not an outcome.
     */
    private MutableLiveData<Boolean> successLiveData = new ExLiveData<>();

    /**
     * Each team's dtime decides its fate: zero or more means dismissed, a negative value means
     * active. Example: utimes 100 (dtime -1) and 250 (dtime 40) give timestamp 250, keep the first
     * and mark the second for removal. Empty data returns before anything is touched.
     */
    public void syncTeams(String data) {
        if (TextUtils.isEmpty(data)) return;
        final JsonObject result = JsonUtils.parseObject(data);
        final JsonArray teamJson = result.get("teamList").getAsJsonArray();
        final List<TeamInfo> teams = JsonUtils.fromJsonArray(teamJson, TeamInfo.listType);
        if (null == teams) {
            return;
        }
        Logger.info(TAG, "insert sync team infos");
        List<Long> dismissTeamIds = new ArrayList<>();
        List<TeamInfo> insertTeams = new ArrayList<>();
        // Largest utime across the batch, saved as the next team sync timestamp; a parsed but
        // empty list saves 0.
        long timestampStamp = 0;
        for (TeamInfo team : teams) {
            timestampStamp = Math.max(timestampStamp, team.getUtime());
            if (team.getDtime() >= 0) {
                dismissTeamIds.add(team.getTid());
            } else {
                insertTeams.add(team);
            }
        }
        if (insertTeams.size() > 0) {
            // The insert runs before removeLocalTeams, so any dismissed team written here is
            // deleted again right after, together with its members, recent contacts and messages.
            getDatabase().getTeamDao().insertAll(teams);
        }
        removeLocalTeams(dismissTeamIds);
        settingsRepo.saveTeamTimestamp(timestampStamp);
        // Observers get the whole parsed list, dismissed teams included.
        teamsLiveData.postValue(teams);
    }


    /**
     * Deletes every local trace of the given teams: team rows, their members, and the
     * recent-contact entries and messages whose session type is SessionType.T. An empty list does
     * nothing.
     */
    private void removeLocalTeams(List<Long> dismissTeamIds) {
        if (dismissTeamIds.size() > 0) {
            // 解散的群，删除本地
            getDatabase().getTeamDao().deleteTeams(dismissTeamIds);
            getDatabase().getTeamMemberDao().deleteByTids(dismissTeamIds);
            getDatabase().getRecentContactDao().deleteRecentContacts(dismissTeamIds, SessionType.T.name());
            getDatabase().getMessageDao().deleteBySessions(dismissTeamIds, SessionType.T.name());
        }
    }

    /**
     * Stores the parsed members, then drops any team the signed-in user has left, and saves the
     * newest member utime per team.
     */
    public void syncTeamMembers(String data) {
        if (TextUtils.isEmpty(data)) return;
        final JsonObject result = JsonUtils.parseObject(data);
        final JsonArray teamMembersJson = result.get("teamMemberList").getAsJsonArray();
        final List<TeamMember> teamMembers = JsonUtils.fromJsonArray(teamMembersJson, TeamMember.listType);
        if (null == teamMembers) {
            return;
        }
        Logger.info(TAG, "insert sync team member infos");
        // Written before the removal below, so members of teams the user left are deleted again by
        // removeLocalTeams.
        getDatabase().getTeamMemberDao().insertAll(teamMembers);

        // 更新的群成员中是自己且已离群，则删除本地群
        final Map<Long, Long> timestampStampMap = new HashMap<>();
        List<Long> removeLocalTeamIds = new ArrayList<>();
        for (TeamMember teamMember : teamMembers) {
            // Only the signed-in user's own row with a dtime of zero or more triggers removal;
            // other members leaving keep the team.
            if (teamMember.getUid() == AppContextHolder.getSessionId() && teamMember.getDtime() >= 0) {
                removeLocalTeamIds.add(teamMember.getTid());
            }
            // 记录每个群的群成员最大更新时间
            Long exit = timestampStampMap.get(teamMember.getTid());
            if (null == exit) {
                timestampStampMap.put(teamMember.getTid(), teamMember.getUtime());
            } else {
                timestampStampMap.put(teamMember.getTid(), Math.max(exit, teamMember.getUtime()));
            }
        }
        removeLocalTeams(removeLocalTeamIds);
        // One timestamp is saved per team id. Example: members of team 5 with utime 10 and 30 plus
        // one of team 6 with utime 20 save 5 to 30 and 6 to 20.
        for (Map.Entry<Long, Long> item : timestampStampMap.entrySet()) {
            settingsRepo.saveTeamMemberTimestamp(item.getKey(), item.getValue());
        }
        teamMembersLiveData.postValue(teamMembers);
    }

    public LiveData<TeamInfo> getTeam(long tid) {
        return getDatabase().getTeamDao().getTeam(tid);
    }

    public LiveData<Boolean> getSuccessLiveData() {
        return successLiveData;
    }

    /**
     * Parses one TeamClub and stores it; a null parse leaves both the database and successLiveData
     * untouched.
     */
    public void syncTeamSetting(String data) {
        TeamClub club = JsonUtils.fromJson(data, TeamClub.class);
        if (null != club) {
            getDatabase().getTeamClubDao().insert(club);
            successLiveData.postValue(true);
        }
    }

    public LiveData<TeamInfo> getCurrentTeam() {
        return currentTeamLiveData;
    }

    public void postCurrentTeam(TeamInfo teamInfo) {
        currentTeamLiveData.postValue(teamInfo);
    }


    /**
     * 获取所有组织
     */
    public LiveData<List<TeamInfo>> getAllTeams() {
        return getDatabase().getTeamDao().getActiveTeams();
    }

    public List<Long> getTeamIds() {
        return getDatabase().getTeamDao().getTeamIds();
    }

    public LiveData<List<TeamInfo>> getTeamsByIds(List<Long> ids) {
        return getDatabase().getTeamDao().getTeams(ids);
    }


    /**
     * 获取群聊成员
     */
    public LiveData<List<UserContact>> loadSessionTeam(final Long tid) {
        return sessionTeamLoader.load(tid);
    }

    /**
     * Returns the member DAO's active-member count directly, as a synchronous query on the calling
     * thread.
     */
    public int getMemberCount(long tid) {
        return getDatabase().getTeamMemberDao().countActiveMembers(tid);
    }


    /**
     * Joins member rows for one team and a uid list with their UserInfo: fetchFirst observes the
     * members, fetchSecond loads profiles for their uids, and combine pairs each member with its
     * user by uid into a UserContact.
     */
    LiveDataHelper.TwoStepLoader<Pair<Long, List<Long>>, List<TeamMember>, List<UserInfo>, List<UserContact>>
            teamMembersLoader = new LiveDataHelper.TwoStepLoader<Pair<Long, List<Long>>, List<TeamMember>, List<UserInfo>, List<UserContact>>() {

        @Override
        protected LiveData<List<TeamMember>> fetchFirst(Pair<Long, List<Long>> ids) {
            return getDatabase().getTeamMemberDao().observeMembersByUids(ids.first, ids.second);
        }

        @Override
        protected LiveData<List<UserInfo>> fetchSecond(List<TeamMember> teamMembers) {
            final List<Long> uids = CollectionUtils.mapNotNull(teamMembers, (s) -> s.getUid());
            // With no uids there is nothing to look up, so null is returned instead of a LiveData.
            return (null == uids || uids.isEmpty()) ? null : userRepo.getUsers(uids);
        }

        @Override
        protected List<UserContact> combine(List<TeamMember> teamMembers, List<UserInfo> users) {
            return CollectionUtils.joinTwo(teamMembers, (s) -> s.getUid(),
                    users, (s) -> s.getUid(), (s, p) -> new UserContact(s, p));
        }
    };

    public LiveData<List<UserContact>> loadTeamMembers(long tid, List<Long> uids) {
        return teamMembersLoader.load(new Pair<>(tid, uids));
    }

    /**
     * Sends the add-members request with the given uids; the Result arrives in the returned
     * LiveData and nothing is stored locally here.
     */
    public LiveData<Result<List<TeamMember>>> fetchTeamMembers(long tid, ArrayList<Long> memberUids) {
        final MutableLiveData<Result<List<TeamMember>>> liveData = new MutableLiveData<>();
        remoteApi.sendAddTeamMembers(liveData, tid, memberUids);
        return liveData;
    }

    /**
     * Same shape as fetchTeamMembers but sends the remove-members request; no local rows change.
     */
    public LiveData<Result<List<TeamMember>>> fetchTeamMembersByList(long tid, List<Long> memberUids) {
        final MutableLiveData<Result<List<TeamMember>>> liveData = new MutableLiveData<>();
        remoteApi.sendRemoveTeamMembers(liveData, tid, memberUids);
        return liveData;
    }

    public LiveData<UserContact> loadTeamMember(long tid, long uid) {
        return teamMemberLoader.load(new Pair<>(tid, uid));
    }


    /**
     * Single-member counterpart keyed by (tid, uid): a missing member row yields no user lookup,
     * and combine builds one UserContact from the member and user.
     */
    LiveDataHelper.TwoStepLoader<Pair<Long, Long>, TeamMember, UserInfo, UserContact> teamMemberLoader =
            new LiveDataHelper.TwoStepLoader<Pair<Long, Long>, TeamMember, UserInfo, UserContact>() {

                @Override
                protected LiveData<TeamMember> fetchFirst(Pair<Long, Long> ids) {
                    return getDatabase().getTeamMemberDao().observeMember(ids.first, ids.second);
                }

                @Override
                protected LiveData<UserInfo> fetchSecond(TeamMember teamMember) {
                    if (null == teamMember) return null;
                    else return userRepo.getUser(teamMember.getUid());
                }

                @Override
                protected UserContact combine(TeamMember teamMember, UserInfo user) {
                    return new UserContact(teamMember, user);
                }
            };

    /**
     * Sends the create request with the ids and coordinates; on success onTeamFetched stores the
     * returned team.
     */
    public LiveData<Result<TeamInfo>> fetchTeams(List<Long> teamIds, String lng, String lat) {
        return Transformations.map(fetchTeamsRemote(teamIds, lng, lat), this::onTeamFetched);
    }

    /**
     * Forces dtime to -1 before the insert, so the stored team counts as active under the dtime
     * rule syncTeams applies, then posts it as a one-element list. A failed or empty Result passes
     * through unchanged.
     */
    private Result onTeamFetched(Result result) {
        TeamInfo data = (TeamInfo) result.getData();
        if (result.isSuccess() && null != data) {
            data.setDtime(-1);
            getDatabase().getTeamDao().insert(data);
            teamsLiveData.postValue(Collections.singletonList(data));
        }
        return result;
    }

    private LiveData<Result<TeamInfo>> fetchTeamsRemote(List<Long> teamIds, String lng, String lat) {
        final MutableLiveData<Result<TeamInfo>> ret = new MutableLiveData<>();
        remoteApi.sendCreateTeam(ret, teamIds, lng, lat);
        return ret;
    }

    /**
     * Sends the dismiss request; the tid is captured by the lambda so onQuitTeam knows which rows
     * to clear on success.
     */
    public LiveData<Result<Boolean>> quitTeam(long tid) {
        final MutableLiveData<Result<Boolean>> ret = new MutableLiveData<>();
        remoteApi.sendDismissTeam(ret, tid);
        return Transformations.map(ret, (result) -> onQuitTeam(tid, result));
    }

    /**
     * Deletes the team row and its members, but unlike removeLocalTeams leaves recent contacts and
     * messages. The posted TeamInfo carries only the id.
     */
    private Result onQuitTeam(long teamId, Result result) {
        if (result.isSuccess()) {
            getDatabase().getTeamDao().deleteTeam(teamId);
            getDatabase().getTeamMemberDao().deleteByTid(teamId);
            TeamInfo teamInfo = new TeamInfo();
            teamInfo.setTid(teamId);
            currentTeamLiveData.postValue(teamInfo);
        }
        return result;
    }

    /**
     * Sends the leave request for uid; on success onRemoveTeamMember runs the same local steps as
     * onQuitTeam, dropping the team row and its members.
     */
    public LiveData<Result<Boolean>> removeTeamMember(long teamId, Long uid){
        final MutableLiveData<Result<Boolean>> ret = new MutableLiveData<>();
        remoteApi.sendLeaveTeam(ret, teamId, uid);
        return Transformations.map(ret, (result) -> onRemoveTeamMember(teamId, result));
    }

    private Result onRemoveTeamMember(long teamId, Result result){
        if (result.isSuccess()) {
            getDatabase().getTeamDao().deleteTeam(teamId);
            getDatabase().getTeamMemberDao().deleteByTid(teamId);
            TeamInfo teamInfo = new TeamInfo();
            teamInfo.setTid(teamId);
            currentTeamLiveData.postValue(teamInfo);
        }
        return result;
    }

    /**
     * options is stored as the team announcement once the server accepts the update.
     */
    public LiveData<Result<Boolean>> updateTeamInfo(long teamId, String name, String intro, String icon, String options){
        final MutableLiveData<Result<Boolean>> ret = new MutableLiveData<>();
        remoteApi.sendUpdateTeam(ret, teamId, name, intro, icon, options);
        return Transformations.map(ret, (result -> onTeamInfoUpdated(teamId, name, intro, icon, options, result)));
    }

    /**
     * Re-reads the stored team and overwrites only fields given as non-empty strings, so null or
     * empty means unchanged, then replaces the row and posts it. Example: name "A" with empty
     * intro, icon and options changes only the name.
     */
    private Result onTeamInfoUpdated(long teamId, String name, String intro, String icon, String options, Result result){
        if (result.isSuccess()){
            // 重新获取本地database
            TeamInfo teamInfo = getDatabase().getTeamDao().getTeamSync(teamId);
            if (!TextUtils.isEmpty(name)) {
                teamInfo.setName(name);
            }
            if (!TextUtils.isEmpty(intro)){
                teamInfo.setIntro(intro);
            }
            if (!TextUtils.isEmpty(icon)){
                teamInfo.setIcon(icon);
            }
            if (!TextUtils.isEmpty(options)){
                teamInfo.setAnnounce(options);
            }
            getDatabase().getTeamDao().replace(teamInfo);
            teamsLiveData.postValue(Collections.singletonList(teamInfo));
        }
        return result;
    }

    /**
     * 获取群信息，包括群成员
     */
    public LiveData<Result<Pair<TeamInfo, List<TeamMember>>>> fetchTeamWithMembers(long teamId) {
        final MutableLiveData<Result<Pair<TeamInfo, List<TeamMember>>>> ret = new MutableLiveData<>();
        remoteApi.sendGetTeamInfo(ret, teamId);
        return observeTeamWithMembers(ret);
    }

    /**
     * Shared by the three fetch methods that return a team with its members, so each stores its
     * Result the same way.
     */
    @NotNull
    private LiveData<Result<Pair<TeamInfo, List<TeamMember>>>> observeTeamWithMembers(MutableLiveData<Result<Pair<TeamInfo, List<TeamMember>>>> ret) {
        return Transformations.map(ret, this::onTeamWithMembers);
    }

    /**
     * The raw Result data is cast to the pair type; the team is inserted when present and members
     * only when the list is non-empty. A failed Result is returned untouched.
     */
    private Result onTeamWithMembers(Result result) {
        if(result.isSuccess() && null != result.getData()) {
            Pair<TeamInfo, List<TeamMember>> data =
                    (Pair<TeamInfo, List<TeamMember>>) result.getData();
            if (null != data.first) {
                getDatabase().getTeamDao().insert(data.first);
            }
            if (null != data.second && !data.second.isEmpty()) {
                getDatabase().getTeamMemberDao().insertAll(data.second);
            }
        }
        return result;
    }

    /**
     * Same request as fetchTeamWithMembers, but the Result is returned raw with nothing written to
     * the database.
     */
    public LiveData<Result<Pair<TeamInfo, List<TeamMember>>>> loadTeamWithMembers(long teamId) {
        final MutableLiveData<Result<Pair<TeamInfo, List<TeamMember>>>> ret = new MutableLiveData<>();
        remoteApi.sendGetTeamInfo(ret, teamId);
        return ret;
    }

    public void postTeam(TeamInfo t) {
        teamsLiveData.postValue(java.util.Collections.singletonList(t));
    }

    public void postTeamMembers(List<TeamMember> teamMembers) {
        teamMembersLiveData.postValue(teamMembers);
    }

    // 远程设置群，本地缓存状态
    public LiveData<Boolean> setTeamFlag(long teamId, boolean flag){
        // Flag index 0 is sent to the server; the local copy lives in bit 0 of the signed-in
        // member's bits.
        return Transformations.map(setTeamFlagRemote(teamId, 0, flag), result -> onTeamFlagSet(teamId, flag, result));
    }

    /**
     * On success sets or clears bit 0 of the signed-in user's member bits. Example: bits 6 with
     * flag true become 7; bits 7 with flag false become 6. The return value is only whether the
     * request succeeded.
     */
    private Boolean onTeamFlagSet(long teamId, boolean flag, Result result) {
        if (result.isSuccess()) {
            // 缓存本地
            long bits = getDatabase().getTeamMemberDao().findMemberBits(teamId, AppContextHolder.getSessionId());
            if (flag) {
                bits |= 1L;
            } else {
                bits &= ~1L;
            }
            getDatabase().getTeamMemberDao().updateBits(teamId, AppContextHolder.getSessionId(), bits);
        }
        return result.isSuccess();
    }


    /**
     * Tests bit 0 of the signed-in user's member bits in the given team: bits 6 give false, bits 7
     * give true.
     */
    public boolean isTeamFlagSet(long sessionId) {
        return 0 != (getDatabase().getTeamMemberDao().findBits(sessionId, AppContextHolder.getSessionId()) & 1);
    }

    @Override
    public void release() {
    }

    /**
     * 群昵称显示开关变更时，发出对应的群id
     */
    private MutableLiveData<Long> teamIdLiveData = new MutableLiveData<>();
    /**
     * Per-instance cache of nickname toggles keyed by SHOW_TEAM_NICK_ plus team id; filled on
     * first read, updated by setNickShown and never cleared in this class.
     */
    private ArrayMap<String, Boolean> nickShownCache = new ArrayMap<>();

    public MutableLiveData<Long> getTeamIdLiveData() {
        return teamIdLiveData;
    }

    /**
     * A cache miss reads the setting once and keeps it, so later calls skip SettingsRepo.
     */
    public final boolean isNickShown(Long teamId) {
        String key = SHOW_TEAM_NICK_PREFIX + teamId;
        Boolean shown = nickShownCache.get(key);
        if (shown == null) {
            shown = settingsRepo.getBooleanSetting(key);
            nickShownCache.put(key, shown);
        }
        return shown;
    }

    /**
     * Uses setValue, so it must run on the main thread. The team id is emitted first, then the
     * cache and the stored string setting are updated.
     */
    public final void setNickShown(Long name, Boolean show) {
        String key = SHOW_TEAM_NICK_PREFIX + name;
        teamIdLiveData.setValue(name);
        nickShownCache.put(key, show);
        settingsRepo.putStringSetting(key, show.toString());
    }

    /**
     * 服务器搜索，然后插入本地
     */
    public LiveData<Result<Pair<TeamInfo, List<TeamMember>>>> fetchTeamWithMembersByName(String name) {
        final MutableLiveData<Result<Pair<TeamInfo, List<TeamMember>>>> ret = new MutableLiveData<>();
        remoteApi.sendJoinTeamByQr(ret, name);
        return observeTeamWithMembers(ret);
    }

    /**
     * 服务器查询，然后插入本地
     */
    public LiveData<Result<Pair<TeamInfo, List<TeamMember>>>> fetchTeamWithMembersBySource(long teamId, long source, FriendSource friendSource) {
        final MutableLiveData<Result<Pair<TeamInfo, List<TeamMember>>>> ret = new MutableLiveData<>();
        remoteApi.sendJoinTeam(ret, teamId, source, friendSource);
        return observeTeamWithMembers(ret);
    }

    // 加群
    public LiveData<Result<Boolean>> applyJoinTeam(long teamId, String notice, FriendSource source, String sourceData) {
        // Only submits the application; the Result comes back raw and no local row changes.
        final MutableLiveData<Result<Boolean>> ret = new MutableLiveData<>();
        remoteApi.sendJoinTeamApply(ret, teamId, notice, source, sourceData);
        return ret;
    }

    /**
     * Acts only on TEAM_JOIN_APPLY messages: the attachment becomes a TeamApply stamped with the
     * message time, with agree and unread set to 0, then stored and the unread count refreshed.
     * Other sub-types, a null message and unparsable attachments are ignored.
     */
    public void handleTeamNotification(Message2 message) {
        if (null == message) return;

        if (SubMsgType.TEAM_JOIN_APPLY.name().equals(message.getSubMsgType())) {
            TeamApply apply = JsonUtils.fromJson(message.getAttach(), TeamApply.class);
            if (null == apply) return;
            apply.setAgree(0);
            apply.setUnread(0);
            apply.setTime(message.getCreateTime());
            getDatabase().getTeamApplyDao().insertTeamApply(apply);
            updateUnreadCount();
        }
    }

    public void refreshTeamApplyCount() {
        updateUnreadCount();
    }

    /**
     * Uses setValue, which requires the main thread; it is called from the LiveData observer set
     * up in updateUnreadCount.
     */
    private void onApplyCountChanged(Integer count) {
        unreadCountLiveData.setValue(count);
    }

    /**
     * Reads the current count of recent unread applications through observeForeverOnce and
     * forwards it to unreadCountLiveData.
     */
    private void updateUnreadCount() {
        LiveDataHelper.observeForeverOnce(getRecentApplyCount(), this::onApplyCountChanged);
    }

    public MutableLiveData<Integer> getUnreadCountLiveData() {
        return unreadCountLiveData;
    }

    /**
     * 统计最近7天的本地入群申请数
     */
    public final LiveData<Integer> getRecentApplyCount() {
        // The window is 1000*60*60*24*7 = 604,800,000 ms, computed in int arithmetic; it fits
        // below Integer.MAX_VALUE, but a window of 25 days or more would overflow before the
        // subtraction. Example: now 1,000,000,000,000 gives cutoff 999,395,200,000.
        long timestamp = DateUtils.now() - (1000 * 60 * 60 * 24 * 7);//过期时间7天
        return getDatabase().getTeamApplyDao().countUnreadTeamApplies(timestamp);
    }

    /**
     * 最近7天的本地入群申请
     */
    public LiveData<List<TeamApply>> getRecentApplies() {
        // Same seven-day cutoff as getRecentApplyCount, so the list and the count cover the same
        // window.
        long timestamp = DateUtils.now() - (1000 * 60 * 60 * 24 * 7);
        return getDatabase().getTeamApplyDao().observeTeamApplies(timestamp);
    }

    public void clearApplies() {
        getDatabase().getTeamApplyDao().deleteAllTeamApplies();
        // Refreshing after the delete makes unreadCountLiveData follow the emptied table.
        updateUnreadCount();
    }

    public void markAppliesRead() {
        // Marks rows read in the database only; unreadCountLiveData is not refreshed here.
        getDatabase().getTeamApplyDao().markAllTeamAppliesRead();
    }

    public void addApply(TeamApply apply) {
        getDatabase().getTeamApplyDao().replaceTeamApply(apply);
    }

    public void deleteOldApplies() {
        // Drops applications older than the same seven-day cutoff the recent queries use.
        getDatabase().getTeamApplyDao().deleteOldTeamApplies(DateUtils.now() - 1000 * 60 * 60 * 24 * 7);
    }


    //region Setting

    /**
     * 设置/取消群免打扰
     *
     * @param tid     群id
     * @param isMuted 免打扰，true：免打扰；false：非免打扰
     */
    public LiveData<Boolean> setTeamMute(long tid, boolean isMuted) {
        // Mute maps to flag index 2 on the server.
        return updateTeamFlag(tid, 2, isMuted);
    }

    /**
     * 设置/取消置顶群
     *
     * @param tid       群
     * @param isTopFlag 置顶标识
     */
    public LiveData<Boolean> setTeamTopFlag(long tid, boolean isTopFlag) {
        // Pinning maps to flag index 1 on the server.
        return updateTeamFlag(tid, 1, isTopFlag);
    }

    /**
     * Sends the bit change for the team; the mapped value is true only on success, after
     * onTeamFlagUpdated copies the server's bits locally.
     */
    public LiveData<Boolean> updateTeamFlag(long teamId, int flag, boolean addOrRemove) {
        final MutableLiveData<Result<TeamInfo>> ret = new MutableLiveData<>();
        remoteApi.sendSetTeamBits(ret, teamId, flag, addOrRemove);
        return Transformations.map(ret, (result) -> onTeamFlagUpdated(teamId, result));
    }

    /**
     * Only the bits of the stored team are overwritten with the server's; all other local fields
     * stay. A team that is not stored here is left alone.
     */
    private Boolean onTeamFlagUpdated(long tid, Result result) {
        if (result.isSuccess()) {
            TeamInfo updated = (TeamInfo) result.getData();
            if (null != updated) {
                TeamInfo teamInfo = getDatabase().getTeamDao().getTeamSync(tid);
                if (null != teamInfo) {
                    teamInfo.setBits(updated.getBits());
                    getDatabase().getTeamDao().insert(teamInfo);
                    teamsLiveData.postValue(java.util.Collections.singletonList(teamInfo));
                }
            }
        }
        return result.isSuccess();
    }


    /**
     * 服务器上设置群
     *
     * @param teamId  群
     * @param flag    标识
     * @param isFlag  是否
     */
    public LiveData<Result<Boolean>> setTeamFlagRemote(long teamId, int flag, boolean isFlag) {
        // Member-level bits are set on the server only; callers such as setTeamFlag add the local
        // write.
        final MutableLiveData<Result<Boolean>> ret = new MutableLiveData<>();
        remoteApi.sendSetTeamMemberBits(ret, teamId, flag, isFlag);
        return ret;
    }

    /**
     * 拉取群成员，成功后发出结果
     */
    public LiveData<Result<List<TeamMember>>> fetchTeamMembersWithFlag(long tid, boolean bool, List<Long> uids) {
        // Sends the mute-members request for uids with bool; the Result goes through
        // onTeamMembers.
        MutableLiveData<Result<List<TeamMember>>> liveData = new MutableLiveData<>();
        remoteApi.sendMuteTeamMembers(liveData, tid, uids, bool);
        return Transformations.map(liveData, (result) -> onTeamMembers(result));
    }

    /**
     * Posts the returned members without writing them to the database; a failed Result or null
     * data passes through without a post.
     */
    private Result onTeamMembers(Result result) {
        if (result.isSuccess() && null != result.getData()) {
            teamMembersLiveData.postValue((List<TeamMember>) result.getData());
        }
        return result;
    }

    /**
     * Sends the delete request for the club entry keyed by tid and uids; on success the same row
     * is deleted locally and successLiveData fires.
     */
    public LiveData<Result<Boolean>> setMemberFlag(long tid, long uids) {
        MutableLiveData<Result<Boolean>> liveData = new MutableLiveData<>();
        remoteApi.sendDeleteTeamClub(liveData, tid, uids);
        return Transformations.map(liveData, (result) -> onMemberFlagSet(tid, uids, result));
    }

    private Result onMemberFlagSet(long tid, long uids, Result result) {
        if (result.isSuccess()) {
            getDatabase().getTeamClubDao().delete(tid, uids);
            successLiveData.postValue(true);
        }
        return result;
    }


    /**
     * 更新成员的群设置
     */
    public LiveData<Result<TeamClub>> updateMemberSetting(long tid, long uid, String nickname,
                                                          String intro, String icon, String link) {
        MutableLiveData<Result<TeamClub>> liveData = new MutableLiveData<>();
        remoteApi.sendUpdateTeamClub(liveData, tid, uid, nickname, intro, icon, link);
        return Transformations.map(liveData, (result) -> onMemberSettingUpdated(result));
    }

    /**
     * Stores the returned club and signals successLiveData; a failed Result or null data changes
     * nothing.
     */
    private Result onMemberSettingUpdated(Result<TeamClub> result) {
        if (result.isSuccess() && null != result.getData()) {
            getDatabase().getTeamClubDao().insert(result.getData());
            successLiveData.postValue(true);
        }
        return result;
    }

    /**
     * 更新群设置
     */
    public LiveData<Result<TeamClub>> updateTeamSetting(long tid, String nickname,
                                                        String intro, String icon, String config) {
        MutableLiveData<Result<TeamClub>> liveData = new MutableLiveData<>();
        remoteApi.sendAddTeamClub(liveData, tid, nickname, intro, icon, config);
        return Transformations.map(liveData, (result) -> onTeamSettingUpdated(result));
    }

    /**
     * Same handling as onMemberSettingUpdated, for the team-level request.
     */
    private Result onTeamSettingUpdated(Result<TeamClub> result) {
        if (result.isSuccess() && null != result.getData()) {
            getDatabase().getTeamClubDao().insert(result.getData());
            successLiveData.postValue(true);
        }
        return result;
    }

    /**
     * 拉取群设置，并替换本地
     */
    public LiveData<Result<List<TeamClub>>> fetchTeamSettings(long tid) {
        MutableLiveData<Result<List<TeamClub>>> liveData = new MutableLiveData<>();
        remoteApi.sendListTeamClubs(liveData, tid);
        return Transformations.map(liveData, (result) -> onTeamSettings(tid, result));
    }

    /**
     * Deletes every stored club of the team before inserting the server list, so entries gone from
     * the server disappear locally; a failed Result or null data keeps the old rows.
     */
    private Result onTeamSettings(long tid, Result<List<TeamClub>> result) {
        if (result.isSuccess() && null != result.getData()) {
            getDatabase().getTeamClubDao().deleteAllForTeam(tid);
            getDatabase().getTeamClubDao().insertAll(result.getData());
        }
        return result;
    }

    /**
     * 获取群设置
     */
    public LiveData<List<TeamClub>> getTeamSettings(long tid) {
        return getDatabase().getTeamClubDao().getClubs(tid);
    }

    /**
     * A suspended setting is copied field by field into a SuspendedTeamClub row; an unsuspended
     * one removes any suspended row with its id.
     */
    public void saveSetting(TeamClub setting) {
        if (setting.isSuspension()) {
            SuspendedTeamClub suspended = new SuspendedTeamClub();
            suspended.setId(setting.getId());
            suspended.setTid(setting.getTid());
            suspended.setCtime(setting.getCtime());
            suspended.setTitle(setting.getTitle());
            suspended.setIntro(setting.getIntro());
            suspended.setIcon(setting.getIcon());
            suspended.setUrl(setting.getUrl());
            suspended.setBits(setting.getBits());
            suspended.setDtime(setting.getDtime());
            suspended.setUtime(setting.getUtime());
            suspended.setSuspension(setting.isSuspension());
            getDatabase().getTeamClubDao().insertSuspend(suspended);
        } else {
            getDatabase().getTeamClubDao().deleteSuspend(setting.getId());
        }
    }

    /**
     * Same rule as saveSetting, for a value that is already a SuspendedTeamClub.
     */
    public void applySetting(SuspendedTeamClub setting) {
        if (setting.isSuspension()) {
            getDatabase().getTeamClubDao().insertSuspend(setting);
        } else {
            getDatabase().getTeamClubDao().deleteSuspend(setting.getId());
        }
    }

    public List<SuspendedTeamClub> getAllSettings() {
        return getDatabase().getTeamClubDao().getSuspendedClubs();
    }

    public SuspendedTeamClub getSetting(long tid) {
        return getDatabase().getTeamClubDao().getSuspendedClub(tid);
    }
    //endregion

    /**
     * 获取指定时间内有变动的团队列表
     */
    public List<Long> getTeamIdsSince(long startT) {
        // The window runs from startT to the current wall-clock time; the result is what
        // findMutedUids returns for that range.
        long curT = System.currentTimeMillis();

        return getDatabase().getTeamMemberDao().findMutedUids(startT, curT);
    }

    public LiveData<List<TeamMember>> getTeamMembers() {
        return teamMembersLiveData;
    }

    /**
     * Like teamMembersLoader but keyed by team id alone and fed by that team's active members, so
     * it covers the whole team.
     */
    LiveDataHelper.TwoStepLoader<Long, List<TeamMember>, List<UserInfo>, List<UserContact>> sessionTeamLoader =
            new LiveDataHelper.TwoStepLoader<Long, List<TeamMember>, List<UserInfo>, List<UserContact>>() {
                @Override
                protected LiveData<List<TeamMember>> fetchFirst(Long sessionId) {
                    return getDatabase().getTeamMemberDao().observeActiveMembers(sessionId);
                }

                @Override
                protected LiveData<List<UserInfo>> fetchSecond(List<TeamMember> teamMembers) {
                    final List<Long> uids = CollectionUtils.mapNotNull(teamMembers, (s) -> s.getUid());
                    return (null == uids || uids.isEmpty()) ? null : userRepo.getUsers(uids);
                }

                @Override
                protected List<UserContact> combine(List<TeamMember> teamMembers, List<UserInfo> users) {
                    return CollectionUtils.joinTwo(teamMembers, (s) -> s.getUid(),
                            users, (s) -> s.getUid(), (s, p) -> new UserContact(s, p));
                }
            };
}
