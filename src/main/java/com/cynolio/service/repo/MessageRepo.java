package com.cynolio.service.repo;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.ExLiveData;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.util.Logger;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.RecentContact;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.entity.attach.AccountContent;
import com.cynolio.service.entity.attach.AttachmentContent;
import com.cynolio.service.entity.attach.AudioAttachment;
import com.cynolio.service.entity.attach.HongbaoContent;
import com.cynolio.service.entity.attach.MessageAttachment;
import com.cynolio.service.entity.attach.QuoteList;
import com.cynolio.service.entity.attach.TransferMessage;
import com.cynolio.service.entity.attach.VideoMessage;
import com.cynolio.service.entity.msg.MsgType;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.entity.msg.SubMsgType;
import com.cynolio.service.message.MessageFactory;
import com.cynolio.service.model.IntervalCodec;
import com.cynolio.service.model.SessionIndex;
import com.cynolio.service.oss.OssManager;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.response.StatusInfo;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.util.EntityFlags;
import com.cynolio.service.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * Keeps messages, session previews, drafts, read indexes and timed deletion in step with the local
 * database, and posts changes through observable holders.
 */
public class MessageRepo extends IRepo {

    public static final String draftPrefix = "MSG_DRAFT_PREFIX_";
    public static final String inputModePrefix = "INPUT_MODE_PREFIX_";
    public static final String keyboardHeightKey = "KEY_BOARD_HEIGHT_VALUE";
    public static final String earphoneModeKey = "EARPHONE_MODE";
    private static final String logTag = "MessageRepo";

    private Thread snapTimer;
    private MutableLiveData<Boolean> draftChanged = new MutableLiveData<>();
    private MutableLiveData<Pair<Long, String>> sessionIndexes = new ExLiveData<>();
    private MutableLiveData<Pair<Long, String>> sessionResets = new ExLiveData<>();
    private MutableLiveData<RecentContact> currentSession = new ExLiveData<>();
    private MutableLiveData<List<Message2>> messageList = new ExLiveData<>();
    private MutableLiveData<Message2> pendingMessage = new MutableLiveData<>();
    private MutableLiveData<Long> unreadChanged = new ExLiveData<>();
    private MutableLiveData<Message2> updatedMessage = new ExLiveData<>();
    private Map<Long, String> drafts = new HashMap<>();
    private Map<String, Long> messageIndexes = new HashMap<>();
    private MutableLiveData<SnapTask> snapEvents = new MutableLiveData<>();
    private MutableLiveData<SessionType> sessionTypeChanged = new ExLiveData<>();
    private DelayQueue<SnapTask> snapQueue = new DelayQueue<>();

    private volatile boolean stopped = false;
    private SettingsRepo settingsRepo;
    private HashMap<String, Integer> unreadCounts = new HashMap<>();
    private FriendRepo friendRepo;
    private TeamRepo teamRepo;
    private Handler mainHandler  = new Handler(Looper.getMainLooper());

    public MessageRepo(androidx.lifecycle.LifecycleOwner lifecycleOwner, ServiceManager sessionHolder) {
        super(lifecycleOwner, sessionHolder);
        settingsRepo = sessionHolder.getSettingsRepo();
        friendRepo = sessionHolder.getFriendRepo();
        teamRepo = sessionHolder.getTeamRepo();
        startSnapTimer();

        // Observed for the repository's lifetime. A null id is ignored in clearSession.
        friendRepo.getDeletedFriendIdLive().observeForever(this::clearSession);
    }

    public LiveData<Boolean> getDraftChanged() {
        return draftChanged;
    }

    public LiveData<Pair<Long, String>> getSessionIndexes() {
        return sessionIndexes;
    }

    public MutableLiveData<Pair<Long, String>> getSessionResets() {
        return sessionResets;
    }

    public MutableLiveData<Long> getUnreadChanged() {
        return unreadChanged;
    }

    public MutableLiveData<SessionType> getSessionTypeChanged() {
        return sessionTypeChanged;
    }

    public MutableLiveData<SnapTask> getSnapEvents() {
        return snapEvents;
    }

    /**
     * Runs when a friend is deleted and clears both the C and SC sessions. The reset is posted
     * once, with a null type, since two types were cleared.
     */
    private void clearSession(Long id) {
        if (id == null) return;
        getDatabase().getMessageDao().deleteBySession(id, SessionType.C.name());
        removeSession(id, SessionType.C.name());

        getDatabase().getMessageDao().deleteBySession(id, SessionType.SC.name());
        removeSession(id, SessionType.SC.name());

        sessionResets.postValue(new Pair<>(id, null));
    }

    public void startSnapTimer() {
        Runnable runnable = this::runSnapTimer;
        snapTimer = new Thread(runnable);
        snapTimer.setName("SNAP_TIMER");
        // A daemon thread, so it does not keep the process alive on its own.
        snapTimer.setDaemon(true);
        snapTimer.start();
    }

    /**
     * Blocks in take() until the earliest task has expired, deletes its message, then posts the
     * task. The stopped flag is read only between tasks, so after release() the loop ends once
     * take() next returns. An interrupt is printed and the loop goes on.
     */
    private void runSnapTimer() {
        while (!stopped) {
            try {
                SnapTask snapTask = snapQueue.take();
                if (snapTask != null) {
                    deleteMessageById(snapTask.sessionId, snapTask.sessionType, snapTask.messageId);
                    snapEvents.postValue(snapTask);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * timeInMs is a delay from now, not an absolute time. A null value fails on unboxing.
     */
    public void scheduleSnap(String messageId, long sessionId, String sessionType, Long timeInMs) {
        snapQueue.offer(new SnapTask(messageId, sessionId, sessionType, timeInMs));
    }

    @Override
    public void release() {
        stopped = true;
    }

    /**
     * Cached under sessionId followed by the type name, for example "42C", and loaded from
     * settings on the first read.
     */
    public int getUnreadCount(long sessionId, String sessionType) {
        Integer integer = unreadCounts.get(sessionId + sessionType);
        if (integer == null) {
            integer = settingsRepo.getSnapChatPrefix(sessionId, sessionType);
            unreadCounts.put(sessionId + sessionType, integer);
        }
        return integer;
    }

    /**
     * Write-through: the count is persisted, then cached, then the session id is posted.
     */
    public void setUnreadCount(long sessionId, String sessionType, int count) {
        settingsRepo.saveSnapChatPrefix(sessionId, sessionType, count);
        unreadCounts.put(sessionId + sessionType, count);
        unreadChanged.postValue(sessionId);
    }

    public void insertSnapMessage(long sessionId, SessionType sessionType, String title, String message) {
        Message2 message2 = MessageFactory.createTipMessage(sessionId, sessionType, title);
        message2.setSubMsgType(SubMsgType.SNAP.name());
        // The seq is the largest long rather than a server value, so any seq comparison sees this
        // tip as the newest.
        message2.setSeq(Long.MAX_VALUE);
        AccountContent accountContent = new AccountContent();
        accountContent.setContent(message);
        message2.setAttach(accountContent.toJson(false));
        saveLocalMessage(message2);
        messageList.postValue(Collections.singletonList(message2));
    }

    public void insertNotFriendMessage(long sessionId, SessionType sessionType, String title) {
        Message2 message2 = MessageFactory.createTipMessage(sessionId, sessionType, title);
        message2.setSubMsgType(SubMsgType.NOT_FRIEND.name());
        message2.setSeq(Long.MAX_VALUE);
        saveLocalMessage(message2);
        messageList.postValue(Collections.singletonList(message2));
    }

    /**
     * Records the session as the open one before anything else, so later incoming messages keep
     * its unread at 0 instead of adding to it. Session id 0 only records. A session with no stored
     * row is otherwise left alone.
     */
    public void clearUnreadCount(long sessionId, String sessionType) {
        serviceContainer.setUserId(sessionId);
        if (sessionId != 0L) {
            RecentContact session = findSession(sessionId, sessionType);
            if (session == null)
                return;
            session.setUnreadCount(0);
            EntityFlags.removeFlag2(session);
            persistSessionNotify(session, false);
        }
    }

    /**
     * Always writes the session. Only when notify is false is currentSession updated, and that
     * goes through the main looper because setCurrentSession uses setValue. Callers pass isSync
     * here, so sync batches leave currentSession as it was.
     */
    private void persistSessionNotify(RecentContact session, boolean notify) {
        getDatabase().getRecentContactDao().replaceRecentContact(session);
        if (!notify) {
            this.mainHandler.post(() -> {
                this.setCurrentSession(session);
            });
        }
    }

    /**
     * Must run on the main thread, as it uses setValue.
     */
    private void setCurrentSession(RecentContact session) {
        currentSession.setValue(session);
    }

    public MutableLiveData<List<Message2>> getMessageList() {
        return messageList;
    }

    public MutableLiveData<Message2> getUpdatedMessage() {
        return updatedMessage;
    }

    public MutableLiveData<Message2> getPendingMessage() {
        return pendingMessage;
    }

    /**
     * An empty string is ignored. A non-empty one must contain a "teamMsgList" array.
     */
    public void insertSyncTeamMsgs(String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }

        JsonObject jsonObject = JsonUtils.parseObject(param);
        List<Message2> list = JsonUtils.fromJsonArray(jsonObject.get("teamMsgList").getAsJsonArray(),
                Message2.LIST_TYPE);

        if (list == null) {
            return;
        }

        Logger.info(logTag, "insert sync team msg infos");
        saveMessages(list, SessionType.T);
    }

    public void insertSyncC2cMsgs(String par) {
        if (TextUtils.isEmpty(par)) {
            return;
        }

        JsonObject jsonObject = JsonUtils.parseObject(par);
        List<Message2> list = JsonUtils.fromJsonArray(jsonObject.get("c2cMsgList").getAsJsonArray(),
                Message2.LIST_TYPE);

        if (list == null) {
            return;
        }

        Logger.info(logTag, "insert sync c2c msg infos");
        saveMessages(list, SessionType.C);
    }

    public void insertSyncSecretC2cMsgs(String par) {
        if (TextUtils.isEmpty(par)) {
            return;
        }

        JsonObject jsonObject = JsonUtils.parseObject(par);
        List<Message2> list = JsonUtils.fromJsonArray(jsonObject.get("secretC2cMsgList").getAsJsonArray(),
                Message2.LIST_TYPE);

        if (list == null) {
            return;
        }

        Logger.info(logTag, "insert sync c2c msg infos");
        saveMessages(list, SessionType.SC);
    }

    /**
     * Builds one entry per session holding its highest-seq message and the number of kept
     * messages from other users. For example, seqs 10, 12 and 11 in session 7, none of them the
     * user's own, give (message 12, 3). Skipped messages still advance the stored seq but are
     * neither inserted nor counted.
     */
    private void saveMessages(List<Message2> list, SessionType sessionType) {
        List<Message2> messageList = new ArrayList<>(list.size());
        Map<Long, Pair<Message2, Integer>> pairMap = new HashMap<>();
        for (Message2 message2 : list) {
            if (shouldSkipMessage(message2, true)) {
                updateSessionIndex(message2);
                continue;
            }

            fixSelfSessionId(message2);
            messageList.add(message2);
            Pair<Message2, Integer> pair = pairMap.get(message2.getSessionId());
            int unread = message2.getFrom() == serviceContainer.getCurrentUserId() ? 0 : 1;
            // When the stored entry's seq is greater than or equal to the new one, the stored
            // message stays the session's newest, so ties keep the first one seen. Either way the
            // count grows by one for a message of another user.
            if (pair == null || pair.first.getSeq() >= message2.getSeq()) {
                pairMap.put(message2.getSessionId(), new Pair<>(pair != null ? pair.first : message2,
                        pair != null ? pair.second + unread : unread));
            } else {
                pairMap.put(message2.getSessionId(), new Pair<>(message2, pair.second + unread));
            }
        }

        getDatabase().getMessageDao().insertAll(messageList);
        // For C and SC one global seq is kept: the highest seq across all sessions in the batch.
        // Team seqs are saved per team instead. If nothing was kept, time stays 0 and 0 is what
        // gets saved.
        long time = 0L;
        for (Map.Entry<Long, Pair<Message2, Integer>> entry : pairMap.entrySet()) {
            Pair<Message2, Integer> pair = entry.getValue();
            if (sessionType == SessionType.T) {
                settingsRepo.saveTeamSeq(pair.first.getSessionId(), pair.first.getSeq());
            } else {
                time = Math.max(time, pair.first.getSeq());
            }

            // Each session is updated once, from its newest message, with that count as the
            // unread delta. isSync true means currentSession is not touched.
            updateSessionFromMessage(pair.first, false, pair.second, true);
        }

        if (sessionType == SessionType.C) {
            settingsRepo.saveC2cSeq(time);
        } else if (sessionType == SessionType.SC) {
            settingsRepo.saveSecretC2cSeq(time);
        }

        this.messageList.postValue(messageList);
        sessionTypeChanged.postValue(sessionType);
    }

    /**
     * Returns true when the message must not be stored as a chat message. It also has side
     * effects: a missing uuid is filled with a random one, and notifications are handed to the
     * team or friend repo. isSync is true for bulk sync and false for live receipt. Most team
     * handlers do nothing on sync.
     */
    private boolean shouldSkipMessage(Message2 message2, boolean isSync) {
        if (message2 == null) {
            return true;
        }

        if (TextUtils.isEmpty(message2.getUuid())) {
            message2.setUuid(UUID.randomUUID().toString());
        }

        // TEAM_JOIN and FRIEND_NOTIFY advance the c2c seq whatever their session type, and are
        // never stored.
        if (MsgType.TEAM_JOIN.name().equals(message2.getMsgType())) {
            settingsRepo.saveC2cSeq(message2.getSeq());
            teamRepo.handleTeamNotification(message2);
            return true;
        }

        if (MsgType.FRIEND_NOTIFY.name().equals(message2.getMsgType())) {
            settingsRepo.saveC2cSeq(message2.getSeq());
            friendRepo.handleFriendMessage(message2);
            return true;
        }

        boolean isTeamNotifyMsg = MsgType.TEAM_NOTIFY.name().equals(message2.getMsgType());
        boolean isFriendNotifyMsg = MsgType.FRIEND_NOTIFY.name().equals(message2.getMsgType());

        if (isTeamNotifyMsg) {
            if (TextUtils.isEmpty(message2.getSubMsgType()))
                return true;

            SubMsgType subMsgType = SubMsgType.find(message2.getSubMsgType());
            switch (subMsgType) {
                case TEAM_CREATE:
                    handleTeamCreate(message2.getSessionId(), message2.getAttach(), isSync);
                    return false;
                // Stored only when the update carries no "bits" field. It is skipped when bits are
                // present, on sync, or when no usable teamInfo or tid is found.
                case TEAM_INFO_UPDATE:
                    return handleTeamInfoUpdate(message2.getAttach(), isSync);
                case TEAM_ADD_MANAGER:
                case TEAM_DEL_MANAGER:
                case TEAM_MEMBER_NICK:
                    handleTeamJoin(message2.getSessionId(), message2.getAttach(), isSync);
                    return false;
                case TEAM_MEMBER_ADD:
                    handleTeamMemberChange(message2.getSessionId(), message2.getAttach(), subMsgType, isSync);
                    return false;
                // During sync these are always kept. Live, they are skipped when the member list
                // includes the current user, because that team's session was just removed.
                case TEAM_MEMBER_KICK:
                case TEAM_MEMBER_LEAVE:
                    return handleTeamMemberChange(message2.getSessionId(), message2.getAttach(), subMsgType, isSync);
                // Dismissal is never stored. handleTeamInfo clears the team's local data.
                case TEAM_DISMISS:
                    handleTeamInfo(message2.getAttach(), isSync);
                    return true;
                case TEAM_OWNER_CHANGE:
                    handleTeamOwnerChange(message2.getAttach(), isSync);
                    return false;
                case TEAM_MEMBER_MUTE:
                    handleTeamMembers(message2.getAttach(), isSync);
                    return false;
                case TEAM_CLUB_CHANGE:
                    saveTeam(message2.getAttach());
                    return true;
            }

            // Subtypes not listed above are stored without further handling.
            return false;
        }

        if (isFriendNotifyMsg)
            return true;

        // Hong Bao
        if (MsgType.HONGBAO.name().equals(message2.getMsgType())) {
            SubMsgType subMsgType = SubMsgType.find(message2.getSubMsgType());
            // A grab notice is kept only when the current user sent the hongbao or is the
            // message's sender. Other users' grabs are skipped. The attachment is expected to be a
            // HongbaoContent.
            if (subMsgType == SubMsgType.HONGBAO_GET) {
                HongbaoContent hongbaoContent = (HongbaoContent) message2.getAttachment();
                return !(hongbaoContent.getSenderId() == getCurrentUserId() || message2.getFrom() == getCurrentUserId());
            }
        }

        // Transfer
        if (MsgType.TRANSFER.name().equals(message2.getMsgType())) {
            SubMsgType subMsgType = SubMsgType.find(message2.getSubMsgType());
            if (subMsgType == SubMsgType.TRANSFER_RECEIVE ||
                    subMsgType == SubMsgType.TRANSFER_TIMEOUT ||
                    subMsgType == SubMsgType.TRANSFER_REJECT) {
                TransferMessage transferMessage = (TransferMessage) message2.getAttachment();
                // A session filed under the current user's own id is moved to the other party:
                // fromUid, unless that is the current user, in which case toUid.
                if (message2.getSessionId() == getCurrentUserId())
                    message2.setSessionId(getCurrentUserId() != transferMessage.getFromUid() ? transferMessage.getFromUid() : transferMessage.getToUid());

                // The attachment's uuid names the original transfer message. That message gets the
                // new receive time and status, so its card reflects the outcome.
                String uuid = transferMessage.getUuid();
                if (!TextUtils.isEmpty(uuid)) {
                    Message2 message3 = findMessage(message2.getSessionId(), message2.getSessionType(), uuid);
                    if (message3 != null) {
                        TransferMessage transferMessage1 = (TransferMessage) message3.getAttachment();
                        transferMessage1.setReceiveTime(transferMessage.getReceiveTime());
                        transferMessage1.setTransferStatus(transferMessage.getTransferStatus());
                        message3.resetAttach(transferMessage1.toJson(false));
                        notifyMessageUpdated(message3);
                    }
                }

                // A receive notice is stored as its own message. Timeout and reject notices are
                // shown only through the updated original.
                return subMsgType == SubMsgType.TRANSFER_TIMEOUT || subMsgType == SubMsgType.TRANSFER_REJECT;
            }
        }

        return false;
    }

    private void saveTeam(String team) {
        teamRepo.syncTeamSetting(team);
    }

    private void handleTeamMembers(String object, boolean isSync) {
        if (isSync) {
            return;
        }

        JsonObject jsonObject = JsonUtils.parseObject(object);
        List<TeamMember> memberList = JsonUtils.fromJsonArray(jsonObject.getAsJsonArray("teamMemberList"), TeamMember.listType);
        if (memberList == null) {
            return;
        }

        getDatabase().getTeamMemberDao().insertAll(memberList);
    }

    /**
     * The first entry of the member list is taken as the new owner, so the list must hold at least
     * one member.
     */
    private void handleTeamOwnerChange(String object, boolean isSync) {
        if (isSync) {
            return;
        }

        JsonObject jsonObject = JsonUtils.parseObject(object);
        List<TeamMember> memberList = JsonUtils.fromJsonArray(jsonObject.getAsJsonArray("teamMemberList"), TeamMember.listType);
        if (memberList == null) {
            return;
        }
        TeamMember teamMember = memberList.get(0);
        if (teamMember == null) {
            return;
        }
        getDatabase().getTeamDao().setOwner(teamMember.getTid(), teamMember.getUid());

        TeamInfo team = getDatabase().getTeamDao().getTeamSync(teamMember.getTid());
        if (team != null)
            this.teamRepo.postTeam(team);
    }

    /**
     * Live: removes the team, its members and its session, which posts a reset, then posts the
     * team. Sync: keeps the team row and removes members, messages and the session row without a
     * reset. Notices are removed in both cases.
     */
    private void handleTeamInfo(String object, boolean isSync) {
        JsonObject jsonObject = JsonUtils.parseObject(object);
        TeamInfo teamInfo = JsonUtils.fromJsonElement(jsonObject.get("teamInfo"), TeamInfo.class);
        if (teamInfo == null) {
            return;
        }

        if (!isSync) {
            getDatabase().getTeamDao().markDisbanded(teamInfo.getTid());
            getDatabase().getTeamMemberDao().deleteByTid(teamInfo.getTid());
            deleteSession(teamInfo.getTid(), SessionType.T);
            teamRepo.postCurrentTeam(teamInfo);
        } else {
            getDatabase().getTeamMemberDao().deleteByTid(teamInfo.getTid());
            getDatabase().getMessageDao().deleteBySession(teamInfo.getTid(), SessionType.T.name());
            removeSession(teamInfo.getTid(), SessionType.T.name());
        }
        getDatabase().getTeamClubDao().deleteAllForTeam(teamInfo.getTid());
    }

    /**
     * Returns whether the caller should skip the message. On sync, add is ignored; a kick or leave
     * that includes the current user wipes the team locally. Both sync branches then record the
     * member timestamp.
     */
    private boolean handleTeamMemberChange(long teamId, String object, SubMsgType subMsgType, boolean isSync) {
        if (isSync) {
            if (subMsgType == SubMsgType.TEAM_MEMBER_ADD) {
                return false;
            }

            JsonObject jsonObject = JsonUtils.parseObject(object);
            List<TeamMember> memberList = JsonUtils.fromJsonArray(jsonObject.getAsJsonArray("teamMemberList"), TeamMember.listType);
            if (containsSelf(memberList)) {
                getDatabase().getTeamDao().markDisbanded(teamId);
                getDatabase().getTeamMemberDao().deleteByTid(teamId);
                getDatabase().getMessageDao().deleteBySession(teamId, SessionType.T.name());
                removeSession(teamId, SessionType.T.name());
            }

            updateTeamIndex(teamId, memberList);
        } else {
            JsonObject jsonObject = JsonUtils.parseObject(object);
            List<TeamMember> memberList = JsonUtils.fromJsonArray(jsonObject.getAsJsonArray("teamMemberList"), TeamMember.listType);
            boolean containsSelf = containsSelf(memberList);

            if (subMsgType == SubMsgType.TEAM_MEMBER_ADD) {
                TeamInfo teamInfo = JsonUtils.fromJsonElement(jsonObject.get("teamInfo"), TeamInfo.class);
                if (teamInfo != null) {
                    teamInfo.setDtime(-1L);
                    getDatabase().getTeamDao().insert(teamInfo);
                }
                getDatabase().getTeamMemberDao().insertAll(memberList);
                if (containsSelf) {
                    // The fetch result is discarded. Only the fetch itself matters here.
                    LiveDataHelper.observeForeverOnce(teamRepo.fetchTeamWithMembers(teamId), result -> ignoreResult(result));
                }
                List<UserInfo> userInfoList = JsonUtils.fromJsonArray(jsonObject.getAsJsonArray("userInfoList"), UserInfo.listType);
                if (userInfoList != null) {
                    getDatabase().getUserDao().insertAllUsers(userInfoList);
                }
                teamRepo.postTeamMembers(memberList);
                return false;
            } else {
                if (containsSelf) {
                    getDatabase().getTeamDao().markDisbanded(teamId);
                    getDatabase().getTeamMemberDao().deleteByTid(teamId);
                    deleteSession(teamId, SessionType.T);
                    TeamInfo teamInfo = new TeamInfo();
                    teamInfo.setTid(teamId);
                    // Only the tid is set on the posted TeamInfo.
                    teamRepo.postCurrentTeam(teamInfo);
                } else {
                    getDatabase().getTeamMemberDao().insertAll(memberList);
                    teamRepo.postTeamMembers(memberList);
                }
            }

            return containsSelf;
        }

        return false;
    }

    /**
     * A null list counts as not containing the current user.
     */
    private boolean containsSelf(List<TeamMember> members) {
        if (members != null) {
            for (TeamMember teamMember : members) {
                if (teamMember.getUid() == AppContextHolder.getSessionId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles manager changes and member nicknames, and only on live receipt.
     */
    private void handleTeamJoin(long teamId, String object, boolean isSync) {
        if (isSync) {
            return;
        }

        JsonObject jsonObject = JsonUtils.parseObject(object);
        TeamInfo teamInfo = JsonUtils.fromJsonElement(jsonObject.get("teamInfo"), TeamInfo.class);
        if (teamInfo != null && !isSync) {
            serviceContainer.getSettingsRepo().saveTeamTimestamp(teamInfo.getUtime());
            getDatabase().getTeamDao().insert(teamInfo);
        }

        List<UserInfo> userInfoList = JsonUtils.fromJsonArray(jsonObject.getAsJsonArray("userInfoList"), UserInfo.listType);
        if (userInfoList != null)
            getDatabase().getUserDao().insertAllUsers(userInfoList);

        List<TeamMember> memberList = JsonUtils.fromJsonArray(jsonObject.getAsJsonArray("teamMemberList"), TeamMember.listType);
        if (memberList != null) {
            getDatabase().getTeamMemberDao().insertAll(memberList);
            updateTeamIndex(teamId, memberList);
            teamRepo.postTeamMembers(memberList);
        }
    }

    /**
     * Partial update. Only non-empty name, intro, icon and announce values overwrite stored ones.
     * A present "bits" value always overwrites, even 0. Returns true when the message should be
     * skipped.
     */
    private boolean handleTeamInfoUpdate(String object, boolean isSync) {
        if (TextUtils.isEmpty(object) || isSync) {
            return true;
        }

        JsonObject jsonObject = JsonUtils.parseObject(object);
        if (!jsonObject.has("teamInfo")) {
            return true;
        }

        JsonObject team = jsonObject.getAsJsonObject("teamInfo");
        // utime is saved before the tid is checked, so it is stored even when the update is then
        // dropped.
        if (team.has("utime")) {
            long utime = team.get("utime").getAsLong();
            serviceContainer.getSettingsRepo().saveTeamTimestamp(utime);
        }

        long tid = 0;
        JsonElement jsonElement = team.get("tid");
        if (jsonElement != null) {
            tid = jsonElement.getAsLong();
        }

        if (tid == 0) {
            return true;
        }

        TeamInfo oldTeam = getDatabase().getTeamDao().getTeamSync(tid);
        TeamInfo newTeam = oldTeam;
        if (newTeam == null) {
            newTeam = new TeamInfo();
        }

        String name = null;
        jsonElement = team.get("name");
        if (jsonElement != null) {
            name = jsonElement.getAsString();
        }
        if (!TextUtils.isEmpty(name)) {
            newTeam.setName(name);
        }

        String intro = null;
        jsonElement = team.get("intro");
        if (jsonElement != null) {
            intro = jsonElement.getAsString();
        }
        if (!TextUtils.isEmpty(intro)) {
            newTeam.setIntro(intro);
        }

        String icon = null;
        jsonElement = team.get("icon");
        if (jsonElement != null) {
            icon = jsonElement.getAsString();
        }
        if (!TextUtils.isEmpty(icon)) {
            newTeam.setIcon(icon);
        }

        String announce = null;
        jsonElement = team.get("announce");
        if (jsonElement != null) {
            announce = jsonElement.getAsString();
        }
        if (!TextUtils.isEmpty(announce)) {
            newTeam.setAnnounce(announce);
        }

        boolean updateMember = false;
        long bits = 0;
        jsonElement = team.get("bits");
        if (jsonElement != null) {
            bits = jsonElement.getAsLong();
            updateMember = true;
            newTeam.setBits(bits);
        }

        getDatabase().getTeamDao().replace(newTeam);
        teamRepo.postTeam(newTeam);

        return updateMember;
    }

    /**
     * Live only. The team gets dtime -1 before insert, the same as a live member add.
     */
    private void handleTeamCreate(long teamId, String object, boolean isSync) {
        if (TextUtils.isEmpty(object) || isSync) {
            return;
        }

        JsonObject jsonObject = JsonUtils.parseObject(object);
        TeamInfo teamInfo = JsonUtils.fromJsonElement(jsonObject.get("teamInfo"), TeamInfo.class);
        if (teamInfo != null) {
            teamInfo.setDtime(-1L);
            serviceContainer.getSettingsRepo().saveTeamTimestamp(teamInfo.getUtime());
            getDatabase().getTeamDao().insert(teamInfo);
        }

        List<TeamMember> memberList = JsonUtils.fromJsonArray(jsonObject.getAsJsonArray("teamMemberList"), TeamMember.listType);
        if (memberList != null) {
            getDatabase().getTeamMemberDao().insertAll(memberList);
            updateTeamIndex(teamId, memberList);
        }

        List<UserInfo> userInfoList = JsonUtils.fromJsonArray(jsonObject.getAsJsonArray("userInfoList"), UserInfo.listType);
        if (userInfoList != null)
            getDatabase().getUserDao().insertAllUsers(userInfoList);

        teamRepo.postTeam(teamInfo);
    }

    /**
     * Saves the highest member utime for the team. For example, 5, 9 and 7 save 9, and an empty
     * list saves 0.
     */
    private void updateTeamIndex(long sessionId, List<TeamMember> memberList) {
        if (memberList == null) {
            return;
        }

        long time = 0L;
        for (TeamMember member : memberList) {
            if (member.getUtime() > time) {
                time = member.getUtime();
            }
        }

        settingsRepo.saveTeamMemberTimestamp(sessionId, time);
    }

    /**
     * Live path. Unlike sync, skipped messages do not advance the stored seq here. The seq is
     * saved only after the message has been inserted.
     */
    public void receiveMessage(Message2 message) {
        if (message == null) {
            return;
        }

        if (shouldSkipMessage(message, false)) {
            return;
        }

        insertMessage(message);
        updateSessionIndex(message);
    }

    private void updateSessionIndex(Message2 message2) {
        if (message2 == null) {
            return;
        }

        if (SessionType.S.name().equals(message2.getSessionType())) {
            settingsRepo.saveSystemSeq(message2.getSeq());
        } else if (SessionType.C.name().equals(message2.getSessionType())) {
            settingsRepo.saveC2cSeq(message2.getSeq());
        } else if (SessionType.T.name().equals(message2.getSessionType())) {
            settingsRepo.saveTeamSeq(message2.getSessionId(), message2.getSeq());
        } else if (SessionType.SC.name().equals(message2.getSessionType())) {
            settingsRepo.saveSecretC2cSeq(message2.getSeq());
        }
    }

    /**
     * The session id is fixed before the insert so the row and the session agree. The unread delta
     * is 1, and the single-message list is posted through the main handler.
     */
    private void insertMessage(Message2 message2) {
        fixSelfSessionId(message2);
        getDatabase().getMessageDao().insert(message2);
        updateSessionFromMessage(message2, false, 1, false);
        this.mainHandler.post(() -> {
            this.postMessage(message2);
        });
    }

    private void postMessage(Message2 message2) {
        messageList.postValue(Collections.singletonList(message2));
    }

    /**
     * Local or outgoing path: no session id fix and no unread change, and the preview status is
     * set to 1.
     */
    public void saveLocalMessage(Message2 message2) {
        getDatabase().getMessageDao().insert(message2);
        updateSessionFromMessage(message2, true, 0, false);
    }

    /**
     * A C or SC message whose sessionId equals the current user's id is filed under its sender.
     * For example, own id 100 with a message from 200 is filed under session 200.
     */
    private void fixSelfSessionId(Message2 message2) {
        if ((SessionType.C.name().equals(message2.getSessionType())
                || SessionType.SC.name().equals(message2.getSessionType()))
                && message2.getSessionId() == AppContextHolder.getSessionId()) {
            message2.setSessionId(message2.getFrom());
        }
    }

    /**
     * Creates the session entry if it is missing and makes this message its preview. Status is 1
     * for sent messages and 3 otherwise.
     */
    private void updateSessionFromMessage(Message2 message2, boolean isSendMessage, int deltaUnreadCount, boolean isSync) {
        if (message2 == null) {
            return;
        }

        RecentContact session = findSession(message2.getSessionId(), message2.getSessionType());
        if (session == null) {
            session = new RecentContact();
            session.setSessionId(message2.getSessionId());
            session.setSessionType(message2.getSessionType());
            // Runs only for newly created sessions, and only sets the muted flag. The row itself
            // is written by persistSessionNotify below.
            persistSession(message2, session, isSendMessage, isSync);
        }

        session.setFrom(message2.getFrom());
        session.setAttach(message2.getAttach());
        session.setMsgStatus(isSendMessage ? 1 : 3);
        session.setContent(message2.getContent());
        session.setUpdateTime(message2.getCreateTime());
        session.setMsgType(message2.getMsgType());
        session.setSubMsgType(message2.getSubMsgType());
        // The session whose id was recorded by clearUnreadCount gets 0 unread. Only the id is
        // compared, not the type. Elsewhere, a synced batch adds its count of other users'
        // messages, and a single message from the current user never raises the count.
        if (serviceContainer.getUserId() == message2.getSessionId())
            session.setUnreadCount(0);
        else {
            if(isSync || serviceContainer.getCurrentUserId() != message2.getFrom()) {
                session.setUnreadCount(session.getUnreadCount() + deltaUnreadCount);
            }
        }

        session.setRecentUuid(message2.getUuid());
        session.setSeq(message2.getSeq());

        // The at-me flag is touched only for received TEXT messages in team sessions that carry
        // the mention bit. A uid list containing the current user, or -1, marks the session. Any
        // other list, or no list, clears the mark.
        if(TextUtils.equals(message2.getSessionType(), SessionType.T.name())
                && !isSendMessage
                && TextUtils.equals(MsgType.TEXT.name(), message2.getMsgType())){

            if(IntervalCodec.hasFlag(message2.getBits())) {
                QuoteList quoteList = (QuoteList) message2.getAttachment();
                if(quoteList != null && quoteList.getUids() != null) {
                    if(quoteList.getUids().contains(AppContextHolder.getSessionId()) || quoteList.getUids().contains(-1L)) {
                        EntityFlags.addFlag2(session);
                    } else {
                        EntityFlags.removeFlag2(session);
                    }
                }else {
                    EntityFlags.removeFlag2(session);
                }
            }
        }

        persistSessionNotify(session, isSync);
    }

    /**
     * The muted flag is set only for received messages during sync. The flag comes from a
     * different check per type: team flag for T, blocked for C, starred for SC.
     */
    private void persistSession(Message2 message2, RecentContact session, boolean isSendMessage, boolean isSync) {
        if (isSendMessage || !isSync) {
            return;
        }

        boolean flag = false;
        if (TextUtils.equals(message2.getSessionType(), SessionType.T.name())) {
            flag = teamRepo.isTeamFlagSet(message2.getSessionId());
        } else if (TextUtils.equals(message2.getSessionType(), SessionType.C.name())) {
            flag = friendRepo.isFriendBlocked(message2.getSessionId());
        } else if (TextUtils.equals(message2.getSessionType(), SessionType.SC.name())) {
            flag = friendRepo.isFriendStarred(message2.getSessionId());
        }

        if (flag) {
            EntityFlags.addFlag4(session);
        }else {
            EntityFlags.removeFlag4(session);
        }
    }

    public MutableLiveData<RecentContact> getCurrentSession() {
        return currentSession;
    }

    /**
     * The draft is kept in memory and in settings, and then a change is posted.
     */
    public final void saveDraft(long sessionId, String content) {
        drafts.put(sessionId, content);
        settingsRepo.putStringSetting(draftPrefix + sessionId, content);
        draftChanged.postValue(true);
    }

    /**
     * Memory is checked first, then settings. When neither has a draft, "" is cached but this call
     * returns null; later calls return "".
     */
    public final String getDraft(long sessionId) {
        String content = drafts.get(sessionId);
        if (content == null) {
            content = settingsRepo.getStringSetting(draftPrefix + sessionId);
            if (content == null) {
                drafts.put(sessionId, "");
            }
        }

        return content;
    }

    public LiveData<List<RecentContact>> getSessionList() {
        return getDatabase().getRecentContactDao().loadRecentContacts();
    }

    public LiveData<List<RecentContact>> getSessionListByType(int type) {
        return getDatabase().getRecentContactDao().loadRecentContactsWithLimit(type);
    }

    /**
     * These settings are written as strings through String.valueOf and read back through the typed
     * getters.
     */
    public final boolean isInputMode(long sessionId) {
        return settingsRepo.getBooleanSetting(inputModePrefix + sessionId);
    }

    public final void setInputMode(long sessionId, boolean inputMode) {
        settingsRepo.putStringSetting(inputModePrefix + sessionId, String.valueOf(inputMode));
    }

    public final void setKeyboardHeight(int height) {
        settingsRepo.putStringSetting(keyboardHeightKey, String.valueOf(height));
    }

    public int getKeyboardHeight() {
        return settingsRepo.getIntSetting(keyboardHeightKey);
    }

    public final boolean isEarphoneMode() {
        return settingsRepo.getBooleanSetting(earphoneModeKey);
    }

    public final void setEarphoneMode(boolean earphoneMode) {
        settingsRepo.putStringSetting(earphoneModeKey, String.valueOf(earphoneMode));
    }

    public LiveData<List<Message2>> loadMessages(long sessionId, SessionType sessionType, long seq, int limit) {
        return getDatabase().getMessageDao().getMessagesBefore(sessionId, sessionType.name(), seq, limit);
    }

    /**
     * Order matters: interval bits are added first, the pending message is posted for the UI, then
     * it is stored and sent.
     */
    public LiveData<Result<Message2>> sendMessage(Message2 message2) {
        applyNotifyCount(message2);
        // notify
        pendingMessage.postValue(message2);
        return sendMessageResult(message2);
    }

    private void applyNotifyCount(Message2 message2) {
        if(!TextUtils.equals(message2.getSessionType(), SessionType.C.name())
                && TextUtils.equals(message2.getSessionType(), SessionType.SC.name())){
            return;
        }

        if(TextUtils.equals(message2.getMsgType(), MsgType.HONGBAO.name())){
            return;
        }

        int seconds = getUnreadCount(message2.getSessionId(), message2.getSessionType());
        if(seconds == 0){
            return;
        }

        // A nonzero per-session count is encoded into the bits as seconds. A count of 0 leaves the
        // bits unchanged, and hongbao messages never get it.
        message2.setBits(IntervalCodec.encodeInterval(message2.getBits(), seconds));
    }

    /**
     * The message is saved locally, with status 1, before any upload or send, so it shows at once.
     * The final result is the send result after handleSendResult has run.
     */
    public LiveData<Result<Message2>> sendMessageResult(Message2 message2) {
        saveLocalMessage(message2);
        return Transformations.map(loadAttachment(message2),
                attachmentResult -> handleSendResult(message2, attachmentResult));
    }

    /**
     * On success, the server's copy replaces the local one. When that copy has the interval bit
     * set, the expiry is measured from when the result arrives: a delay of 10000 ms expires 10 s
     * after this point. On failure, the local message gets status 2.
     */
    private Result handleSendResult(Message2 message2, Result<Message2> attachmentResult) {
        if (attachmentResult.isSuccess()
                && attachmentResult.getData() != null) {
            Message2 data = attachmentResult.getData();
            if(IntervalCodec.isEnabled(data.getBits())) {
                long delay = IntervalCodec.getIntervalMillis(data.getBits());
                data.setExpireTime(System.currentTimeMillis() + delay);
                scheduleSnap(data.getUuid(), data.getSessionId(), data.getSessionType(), delay);
            }

            if (SessionType.T.name().equals(data.getSessionType())) {
                settingsRepo.saveTeamSeq(data.getSessionId(), data.getSeq());
            }
            updateMessageStatus(data);
        } else {
            message2.setMsgStatus(2);
            updateMessageStatus(message2);
        }

        return attachmentResult;
    }

    /**
     * Writes the message, then updates the session preview only if this message is still the
     * session's most recent one. This keeps a late result for an older message from overwriting a
     * newer preview.
     */
    public void updateMessageStatus(Message2 message2) {
        getDatabase().getMessageDao().insert(message2);
        RecentContact session = findSession(message2.getSessionId(), message2.getSessionType());
        if (session == null) {
            return;
        }

        if (!session.getRecentUuid().equals(message2.getUuid())) {
            return;
        }

        session.setSeq(message2.getSeq());
        session.setMsgStatus(message2.getMsgStatus());
        session.setUpdateTime(message2.getCreateTime());
        persistSessionNotify(session, false);
    }

    /**
     * Attachments without a url are uploaded first, using the uuid for both identifiers, and sent
     * once the url is known. Everything else is sent right away.
     */
    private LiveData<Result<Message2>> loadAttachment(Message2 message2) {
        MutableLiveData<Result<Message2>> data = new MutableLiveData<>();
        MessageAttachment messageAttachment = message2.getAttachment();
        if (messageAttachment instanceof AttachmentContent) {
            AttachmentContent attachmentContent = (AttachmentContent) messageAttachment;

            if (TextUtils.isEmpty(attachmentContent.getUrl())) {
                LiveDataHelper.observeForeverOnce(uploadFileAsync(message2.getUuid(), message2.getUuid(), attachmentContent.getPath()), url -> {
                    resolveAttachmentUrl(message2, data, url);
                });
            } else {
                remoteApi.sendMessage(data, message2);
            }
        } else {
            remoteApi.sendMessage(data, message2);
        }

        return data;
    }

    private void resolveAttachmentUrl(Message2 message2, MutableLiveData<Result<Message2>> data, String url) {
        if (!TextUtils.isEmpty(url)) {
            AttachmentContent attachmentContent = (AttachmentContent) message2.getAttachment();
            attachmentContent.setUrl(url);
            remoteApi.sendMessage(data, message2);
        } else {
            // An empty upload result ends the send with NET_UNAVAILABLE, and the message is never
            // sent.
            data.postValue(new Result<>(new StatusInfo(ErrorCode.NET_UNAVAILABLE.getCode())));
        }
    }

    /**
     * Downloads only audio and video, and only when no local path exists yet. On success the local
     * path is written into the attach JSON and the message update is posted. An empty result
     * leaves the message unchanged.
     */
    public void downloadAttachment(Message2 message2) {
        MessageAttachment messageAttachment = message2.getAttachment();
        if (messageAttachment instanceof AudioAttachment || messageAttachment instanceof VideoMessage) {
            AttachmentContent attachmentContent = (AttachmentContent) messageAttachment;
            if (TextUtils.isEmpty(attachmentContent.getPath())) {
                LiveDataHelper.observeForeverOnce(OssManager.getInstance().downloadFile(getExecutor(),
                        message2.getUuid(), attachmentContent),
                        url -> onDownloaded(attachmentContent, message2, url));
            }
        }
    }

    private void onDownloaded(AttachmentContent attachmentContent, Message2 message2, String url) {
        if (!TextUtils.isEmpty(url)) {
            if (attachmentContent instanceof AudioAttachment) {
                AudioAttachment audioAttachment = (AudioAttachment) attachmentContent;
                audioAttachment.setLocalPath(url);
                message2.setAttach(audioAttachment.toJson(false));
            } else if (attachmentContent instanceof VideoMessage) {
                VideoMessage videoMessage = (VideoMessage) attachmentContent;
                videoMessage.setLocalPath(url);
                message2.setAttach(videoMessage.toJson(false));
            }

            notifyMessageUpdated(message2);
        }
    }

    public LiveData<RecentContact> getSession(long sessionId, SessionType sessionType) {
        return getDatabase().getRecentContactDao().observeRecentContact(sessionId, sessionType.name());
    }

    public RecentContact findSession(long sessionId, String sessionType) {
        return getDatabase().getRecentContactDao().findRecentContact(sessionId, sessionType);
    }

    public void updateSession(RecentContact session) {
        getDatabase().getRecentContactDao().replaceRecentContact(session);
        currentSession.postValue(session);
    }

    public void notifyMessageUpdated(Message2 message2) {
        getDatabase().getMessageDao().delete(message2);
        updatedMessage.postValue(message2);
    }

    public void saveMessage(Message2 message2) {
        getDatabase().getMessageDao().delete(message2);
    }

    public LiveData<List<Message2>> getImageMessages(long sessionId, String sessionType) {
        return getDatabase().getMessageDao().getMessagesByType(sessionId, sessionType, MsgType.IMAGE.name());
    }

    public void removeMessage(Message2 message2) {
        deleteMessageById(message2.getSessionId(), message2.getSessionType(), message2.getUuid());
    }

    /**
     * Read indexes are cached under sessionId followed by the type name, for example "42C", and
     * loaded from settings on first use.
     */
    public long getSessionIndex(long sessionId, String sessionType) {
        String id = sessionId + sessionType;
        Long index = messageIndexes.get(id);
        if (index == null) {
            index = settingsRepo.getMsgMarkTimestamp(id);
            messageIndexes.put(id, index);
        }
        return index;
    }

    /**
     * When the deleted message was the session's preview, the preview is rebuilt from the last
     * remaining message.
     */
    public void deleteMessageById(long sessionId, String sessionType, String uuid) {
        getDatabase().getMessageDao().deleteByUuid(sessionId, sessionType, uuid);
        RecentContact session = findSession(sessionId, sessionType);
        if (session != null) {
            if (TextUtils.equals(session.getRecentUuid(), uuid)) {
                refreshSession(sessionId, sessionType, session);
            }
        }
    }

    public void deleteMessages(long sessionId, SessionType sessionType, List<String> uuids) {
        getDatabase().getMessageDao().deleteByUuids(sessionId, sessionType.name(), uuids);
        RecentContact session = findSession(sessionId, sessionType.name());
        if (session != null) {
            if (uuids.contains(session.getRecentUuid())) {
                refreshSession(sessionId, sessionType.name(), session);
            }
        }
    }

    /**
     * With no messages left, the preview is cleared to empty values with status 3 and seq 0.
     * Unread is reset to 0 either way, and updateSession posts currentSession.
     */
    private void refreshSession(long sessionId, String sessionType, RecentContact session) {
        Message2 message2 = getDatabase().getMessageDao().getLatestMessage(sessionId, sessionType);
        if (message2 == null) {
            session.setContent("");
            session.setMsgType(null);
            session.setSubMsgType("");
            session.setMsgStatus(3);
            session.setAttach("");
            session.setRecentUuid("");
            session.setSeq(0L);
        } else {
            session.setFrom(message2.getFrom());
            session.setContent(message2.getContent());
            session.setSubMsgType(message2.getSubMsgType());
            session.setMsgStatus(message2.getMsgStatus());
            session.setMsgType(message2.getMsgType());
            session.setAttach(message2.getAttach());
            session.setRecentUuid(message2.getUuid());
            session.setSeq(message2.getSeq());
            session.setUpdateTime(message2.getCreateTime());
        }
        session.setUnreadCount(0);
        updateSession(session);
    }

    /**
     * Removes messages and the session row, then posts a reset. resetSession keeps the row with a
     * cleared preview; removeSession drops only the row and posts nothing.
     */
    public void deleteSession(long sessionId, SessionType sessionType) {
        getDatabase().getMessageDao().deleteBySession(sessionId, sessionType.name());
        removeSession(sessionId, sessionType.name());
        sessionResets.postValue(new Pair<>(sessionId, sessionType.name()));
    }

    public void removeSession(long sessionId, String sessionType) {
        getDatabase().getRecentContactDao().deleteRecentContact(sessionId, sessionType);
    }

    public void resetSession(long sessionId, SessionType sessionType) {
        getDatabase().getMessageDao().deleteBySession(sessionId, sessionType.name());
        RecentContact session = findSession(sessionId, sessionType.name());
        if (session == null) {
            sessionResets.postValue(new Pair<>(sessionId, sessionType.name()));
            return;
        }

        session.setContent("");
        session.setSubMsgType("");
        session.setMsgType(null);
        session.setMsgStatus(3);
        session.setAttach("");
        session.setUnreadCount(0);
        session.setRecentUuid("");
        session.setSeq(0L);
        EntityFlags.removeFlag2(session);

        getDatabase().getRecentContactDao().replaceRecentContact(session);
        sessionResets.postValue(new Pair<>(session.getSessionId(), session.getSessionType()));
    }

    public void setReadIndex(long sessionId, SessionType sessionType, long index) {
        remoteApi.sendMarkRead(sessionId, sessionType, index);
    }

    public void syncMessages(long sessionId, SessionType sessionType) {
        MutableLiveData<Result<List<SessionIndex>>> data = new MutableLiveData<>();
        remoteApi.sendGetRecent(data, sessionId, sessionType);
        LiveDataHelper.observeForeverOnce(data, indexes -> handleSyncResult(sessionId, indexes));
    }

    /**
     * Indexes are stored under the requested sessionId, not the one in each entry. Entries are
     * only checked for a nonzero id. A stored index only ever moves forward.
     */
    private void handleSyncResult(long sessionId, Result<List<SessionIndex>> result) {
        List<SessionIndex> data = result.getData();
        if (data != null) {
            for (SessionIndex sessionIndex : data) {
                if (sessionIndex == null || sessionIndex.sessionId == 0L) {
                    continue;
                }

                long index = getSessionIndex(sessionId, sessionIndex.sessionType);
                if (sessionIndex.index > index) {
                    String sessionTypeId = sessionId + sessionIndex.sessionType;
                    messageIndexes.put(sessionTypeId, sessionIndex.index);
                    settingsRepo.saveMsgMarkTimestamp(sessionTypeId, sessionIndex.index);
                    sessionIndexes.postValue(new Pair<>(sessionId, sessionIndex.sessionType));
                }
            }
        }
    }

    /**
     * Needs a nonzero sessionId and a non-empty type. A missing index reads as 0. Like sync, it
     * applies only when larger than the stored index.
     */
    public void handleIndexUpdate(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JsonObject jsonObject = JsonUtils.parseObject(json);
        long sessionId = 0;
        JsonElement jsonElement = jsonObject.get("sessionId");
        if (jsonElement != null) {
            sessionId = jsonElement.getAsLong();
        }
        if (sessionId == 0) {
            return;
        }
        String sessionType = "";
        jsonElement = jsonObject.get("sessionType");
        if (jsonElement != null) {
            sessionType = jsonElement.getAsString();
        }
        if (TextUtils.isEmpty(sessionType))
            return;
        long index = 0;
        jsonElement = jsonObject.get("index");
        if (jsonElement != null) {
            index = jsonElement.getAsLong();
        }

        if (index > getSessionIndex(sessionId, sessionType)) {
            String sessionId1 = sessionId + sessionType;
            messageIndexes.put(sessionId1, index);
            settingsRepo.saveMsgMarkTimestamp(sessionId1, index);
            sessionIndexes.postValue(new Pair<>(sessionId, sessionType));
        }
    }

    public Message2 findMessage(long sessionId, String sessionType, String uuid) {
        return getDatabase().getMessageDao().getMessageByUuid(sessionId, sessionType, uuid);
    }

    // No-op observer for a fetch whose result is not used.
    private static void ignoreResult(Result result) {
    }

    public class SnapTask implements Delayed {
        private String messageId;
        private long sessionId;
        private String sessionType;
        private long expireTime;

        public SnapTask(String messageId, long sessionId, String sessionType, long timeInMs) {
            this.messageId = messageId;
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            // The deadline is fixed when the task is built, on the monotonic nanoTime clock, so
            // wall-clock changes do not move it. For example, timeInMs 5000 becomes 5,000,000,000
            // ns added to the current nanoTime.
            this.expireTime = TimeUnit.NANOSECONDS.convert(timeInMs, TimeUnit.MILLISECONDS) + System.nanoTime();
        }

        public String getMessageId() {
            return messageId;
        }

        public long getSessionId() {
            return sessionId;
        }

        public String getSessionType(){
            return sessionType;
        }

        @Override
        public long getDelay(TimeUnit unit) {
            return expireTime - System.nanoTime();
        }

        @Override
        public int compareTo(Delayed other) {
            return compareDelay(other);
        }

        /**
         * Orders entries by remaining delay so the head of the DelayQueue is always the one that
         * expires first. Only the sign of the long difference is returned. Casting a gap such as
         * 3,000,000,000 ns straight to int would overflow and flip the order.
         */
        public int compareDelay(Delayed other) {
            if (other == this) {
                return 0;
            }

            long diff = getDelay(TimeUnit.NANOSECONDS) - other.getDelay(TimeUnit.NANOSECONDS);
            return diff != 0 ? (diff < 0 ? -1 : 1) : 0;
        }
    }
}
