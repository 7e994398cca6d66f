/*
 * Serves chat-session screens. The constructor pulls five repositories from appEnv, and most
 * methods forward to them, wrapping the repository LiveData in Transformations.map where the
 * result needs reshaping. Session titles turn friend or team details into a StringPair of name and
 * picture, which is also stored in titleCache. The session list is mapped so entries with status 1
 * are shown as 2 in memory only. Team notice text comes from gathering the acting user id and
 * affected member ids, loading those users, then formatting a Chinese sentence by sub-type into a
 * MediatorLiveData.
 */
package com.cynolio.service.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.base.AppContextHolder;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.model.MemberSection;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.RecentContact;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.entity.UserContact;
import com.cynolio.service.entity.attach.MessageAttachment;
import com.cynolio.service.entity.attach.TeamInfoAttachment;
import com.cynolio.service.entity.attach.TeamMemberAttachment;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.entity.msg.SubMsgType;
import com.cynolio.service.model.StringPair;
import com.cynolio.service.repo.AuthRepo;
import com.cynolio.service.repo.FriendRepo;
import com.cynolio.service.repo.MessageRepo;
import com.cynolio.service.repo.TeamRepo;
import com.cynolio.service.repo.UserRepo;
import com.cynolio.service.response.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionViewModel extends BaseViewModel {
    private MutableLiveData<Boolean> busy = new MutableLiveData<>();
    private MutableLiveData<Boolean> busyState = new MutableLiveData<>();
    /**
     * Relay for message updates. Whatever is posted through postMessageChange is delivered to
     * observers of getMessageChanges.
     */
    private MutableLiveData<Message2> messageChanges = new MutableLiveData<>();
    /**
     * Relay for deleted messages, fed by postMessageRemoval and read through getMessageRemovals.
     */
    private MutableLiveData<Message2> messageRemovals = new MutableLiveData<>();
    /**
     * Keys are the session id followed by the type string, so session 42 of type "T" is stored
     * under "42T". Each value is the same StringPair object that loadTitle emits. Later emissions
     * change it in place, so the cached entry always shows the most recent title.
     */
    public Map<String, StringPair> titleCache = new HashMap<>();
    private AuthRepo authRepo;
    private MessageRepo messageRepo;
    private UserRepo userRepo;
    private TeamRepo teamRepo;
    private FriendRepo friendRepo;

    public SessionViewModel(@NonNull Application application) {
        super(application);
        authRepo = appEnv.getAuthRepo();
        messageRepo = appEnv.getMessageRepo();
        userRepo = appEnv.getUserRepo();
        teamRepo = appEnv.getTeamRepo();
        friendRepo = appEnv.getFriendRepo();
    }

    public AuthRepo getAuthRepo() {
        return authRepo;
    }

    public MessageRepo getMessageRepo() {
        return messageRepo;
    }

    public FriendRepo getFriendRepo() {
        return friendRepo;
    }

    public UserRepo getUserRepo() {
        return userRepo;
    }

    public TeamRepo getTeamRepo() {
        return teamRepo;
    }

    public MutableLiveData<Message2> getMessageChanges() {
        return messageChanges;
    }

    public MutableLiveData<Message2> getMessageRemovals() {
        return messageRemovals;
    }

    public MutableLiveData<Message2> getPendingMessage() {
        return messageRepo.getPendingMessage();
    }

    public MutableLiveData<MessageRepo.SnapTask> getSnapEvents() {
        return messageRepo.getSnapEvents();
    }

    public void postMessageChange(Message2 message) {
        // postValue allows calls from any thread. Two changes posted before the main thread runs
        // collapse into the last one.
        messageChanges.postValue(message);
    }

    public void postMessageRemoval(Message2 removedMsg) {
        messageRemovals.postValue(removedMsg);
    }

    public void sendMessage(String msg, long to, String text, Long aLong) {
        messageRepo.scheduleSnap(msg, to, text, aLong);
    }

    public LiveData<StringPair> loadSessionTitle(RecentContact recent) {
        return loadTitle(recent.getSessionId(), recent.getSessionType());
    }

    /**
     * Friend-like types C and SC map friend details, and T maps team info. Any other type returns
     * a LiveData that already holds key = id as text and value = "", so session 7 gives ("7", "").
     * One StringPair is shared by every emission of the returned LiveData.
     */
    public LiveData<StringPair> loadTitle(long sessionId, String to) {
        StringPair stringPair = new StringPair();
        switch (SessionType.find(to)) {
            case C:
            case SC: {
                // The mapping runs again each time the friend source emits, and the shared pair
                // and the cache are rewritten each time.
                return Transformations.map(friendRepo.getFriendDetailLive(sessionId), (input) -> applyFriendTitle(stringPair, sessionId, to, input));
            }
            case T: {
                return Transformations.map(teamRepo.getTeam(sessionId), (input) -> applyTeamTitle(stringPair, sessionId, to, input));
            }
        }
        MutableLiveData<StringPair> data = new MutableLiveData<>();
        stringPair.setKey(String.valueOf(sessionId));
        stringPair.setValue("");
        data.setValue(stringPair);
        return data;
    }

    private StringPair applyFriendTitle(StringPair stringPair, long sessionId, String to, FriendContact friend) {
        // When the friend is missing, both fields become empty strings rather than null.
        stringPair.setKey(friend != null ? friend.getDisplayName() : "");
        stringPair.setValue(friend != null ? friend.getAvatar() : "");
        titleCache.put(sessionId + to, stringPair);
        return stringPair;
    }

    private StringPair applyTeamTitle(StringPair stringPair, long sessionId, String to, TeamInfo input) {
        stringPair.setKey(input != null ? input.getName() : "");
        // Unlike the friend branch, a missing team or a team with no icon leaves the value null,
        // not "".
        stringPair.setValue(input != null ? input.getIcon() : null);
        titleCache.put(sessionId + to, stringPair);
        return stringPair;
    }

    public LiveData<Result<Message2>> sendMessage(Message2 message) {
        return messageRepo.sendMessage(message);
    }

    public LiveData<Result<Message2>> sendMessageResult(Message2 message) {
        return messageRepo.sendMessageResult(message);
    }

    public LiveData<List<RecentContact>> getSessions() {
        // Without a repository the caller still gets a LiveData, built by LiveDataHelper from
        // null, instead of a mapped source.
        if (messageRepo == null) return LiveDataHelper.postedValue(null);
        return Transformations.map(messageRepo.getSessionList(), SessionViewModel::markUnreadRead);
    }

    /**
     * Raw-typed map function. Every element is cast to RecentContact and changed in place, so the
     * objects the repository emitted are altered. Statuses other than 1 are left as they are, and
     * a null list is passed through.
     */
    private static List markUnreadRead(List input) {
        //状态为1的会话改为2,只修改内存中的数据
        if (input != null) {
            RecentContact contact = null;
            for (Object obj : input) {
                contact = (RecentContact) obj;
                if (contact.getMsgStatus() == 1) {
                    contact.setMsgStatus(2);
                }
            }
        }
        return input;
    }

    public LiveData<List<Message2>> loadMessages(long sessionId, SessionType type, long anchor, int offset) {
        return messageRepo.loadMessages(sessionId, type, anchor, offset);
    }

    public void removeMessages(long sessionId, SessionType type, List<String> idList) {
        messageRepo.deleteMessages(sessionId, type, idList);
    }

    //1##########读取基础信息

    /**
     * 读取群信息
     *
     * @param teamUid
     */
    public LiveData<TeamInfo> loadTeamInfo(long teamUid) {
        return teamRepo.getTeam(teamUid);
    }

    public int getTeamMemberCount(long sessionId) {
        return teamRepo.getMemberCount(sessionId);
    }

    /**
     * 选择要 @ 的群成员：首项是"所有人"，自己不在其中
     */
    public LiveData<MemberSection> getMembers(Long teamId) {
        // The current user id is read once here. A later change of user does not affect a LiveData
        // that was already returned.
        long userId = getUserId();
        return Transformations.map(teamRepo.loadSessionTeam(teamId),
                members -> MemberSection.fromIds(userId, members, userId));
    }

    public LiveData<MemberSection> search(long teamId, String text) {
        // Each call builds a new members mapping through getMembers and then filters it by the
        // query text. The cast relies on filterBy returning a MemberSection.
        return Transformations.map(getMembers(teamId),
                members -> (MemberSection) members.filterBy(new SearchQuery(text)));
    }

    public LiveData<Boolean> getBusy() {
        return busy;
    }

    public LiveData<Boolean> getBusyState() {
        return busyState;
    }

    public void setBusyState(boolean b) {
        // setValue must be called on the main thread. Off-thread callers would need postValue
        // instead.
        busyState.setValue(b);
    }

    public LiveData<RecentContact> loadSession(long sessionId, SessionType to) {
        // Each emission of the stored session goes through applySession, so a missing row is
        // created before the UI sees it.
        return Transformations.map(messageRepo.getSession(sessionId, to), (input) -> applySession(sessionId, to, input));
    }

    private RecentContact applySession(long sessionId, final SessionType to, RecentContact input) {
        //会话列表还没有记录时新建
        if (input == null) {
            // The placeholder has no content and takes its type from the enum name. It is written
            // through the recent-contact DAO and returned in the same call, so the UI never gets
            // null here.
            input = new RecentContact();
            input.setSessionId(sessionId);
            input.setSessionType(to.name());
            input.setContent(null);
            messageRepo.getDatabase().getRecentContactDao().insertRecentContact(input);
        }
        return input;
    }

    public void leaveSession(long sessionId, SessionType to) {
        messageRepo.deleteSession(sessionId, to);
    }

    public void clearSession(long sessionId, SessionType to) {
        messageRepo.resetSession(sessionId, to);
    }

    public void saveSession(RecentContact contact) {
        messageRepo.updateSession(contact);
    }

    public void removeTeamMember(long sessionId, String userId) {
        // The id text is parsed with Long.valueOf, which throws NumberFormatException for text
        // that is not a number.
        teamRepo.removeTeamMember(sessionId, Long.valueOf(userId));
    }

    //####生成通知信息
    public LiveData<CharSequence> buildNoticeText(long sessionId, long other, MessageAttachment attachment, SubMsgType subType) {
        // sessionId acts here as the id of the user who performed the action: it goes first in the
        // id list and is later compared with AppContextHolder.getSessionId(). Each emission of the
        // member load rebuilds and posts the notice. The mediator only listens to that source
        // while it has active observers.
        List<Long> idList = collectIds(sessionId, attachment, subType);
        MediatorLiveData<CharSequence> liveData = new MediatorLiveData<>();
        liveData.addSource(getTeamRepo().loadTeamMembers(other, idList), (input) -> {
            postNotice(liveData, subType, attachment, sessionId, input);
        });
        return liveData;
    }

    private void postNotice(MutableLiveData<CharSequence> liveData, SubMsgType subType, MessageAttachment attachment, long sessionId, List input) {
        // The raw list from the repository is passed on and used as UserContact elements.
        buildNotice(liveData, subType, attachment, sessionId, input);
    }

    private void buildNotice(MutableLiveData<CharSequence> liveData, SubMsgType subType, MessageAttachment attachment, long sessionId, List<UserContact> userList) {
        // Any sub-type not listed here posts nothing, so the returned LiveData keeps no value for
        // it.
        switch (subType) {
            case TEAM_CREATE: {
                // Self check: the acting user is compared with the current user, which gives the
                // "you created" wording. Otherwise the name found by displayNameOf is used.
                if (sessionId == AppContextHolder.getSessionId()) {
                    liveData.postValue("你创建了群聊");
                } else {
                    liveData.postValue(displayNameOf(sessionId, userList) + "创建了群聊");
                }
            }
            break;
            case TEAM_INFO_UPDATE: {
                infoUpdateNotice(liveData, attachment, sessionId, userList);
            }
            break;
            case TEAM_MEMBER_ADD: {
                memberAddNotice(liveData, attachment, sessionId, userList);
            }
            break;
            case TEAM_MEMBER_KICK: {
                memberKickNotice(liveData, attachment, sessionId, userList);
            }
            break;
            case TEAM_ADD_MANAGER: {
                managerNotice(liveData, attachment, sessionId, userList, true);
            }
            break;
            case TEAM_DEL_MANAGER: {
                managerNotice(liveData, attachment, sessionId, userList, false);
            }
            break;
            case TEAM_MEMBER_NICK: {
                nickNotice(liveData, attachment, userList);
            }
            break;
            case TEAM_MEMBER_LEAVE: {
                leaveNotice(liveData, attachment, userList);
            }
            break;
            case TEAM_OWNER_CHANGE: {
                ownerChangeNotice(liveData, attachment, userList);
            }
            break;
            case TEAM_MEMBER_MUTE: {
                muteNotice(liveData, attachment, sessionId, userList);
            }
            break;
            default:
                break;
        }
    }

    private void muteNotice(MutableLiveData<CharSequence> liveData, MessageAttachment attachment, long sessionId, List<UserContact> userList) {
        // Wrong attachment type, a null member list or a null user list all post null instead of
        // text.
        if (!(attachment instanceof TeamMemberAttachment)) {
            liveData.postValue(null);
            return;
        }
        TeamMemberAttachment extra = (TeamMemberAttachment) attachment;
        List<TeamMember> memberList = extra.getMembers();
        if (memberList == null || userList == null) {
            liveData.postValue(null);
            return;
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        boolean hasMute = false;
        // Branch for a mute done by someone else. The first loop stops as soon as it meets the
        // current user, so hasMute there covers only the members up to that point.
        if (sessionId != AppContextHolder.getSessionId()) {
            boolean isSelf = false;
            for (TeamMember member : memberList) {
                if (member.getMuteTime() > 0) hasMute = true;
                //是否针对自己
                if (member.getUid() == AppContextHolder.getSessionId()) {
                    isSelf = true;
                    break;
                }
            }
            // When the current user is among the targets, the whole notice is about them, for
            // example "你已被Cy禁言". Other targets are not listed.
            if (isSelf) {
                liveData.postValue(sb.append("你已被").append(displayNameOf(sessionId, userList)).append(hasMute ? "禁言" : "取消禁言"));
                return;
            }
            // Builds a comma-joined list of target names. Members with no matching contact or an
            // empty name are skipped. For example, Ann with muteTime 60 and Bo with 0 give
            // "Ann,Bo已被禁言".
            for (TeamMember member : memberList) {
                String displayName = "";
                for (UserContact contact : userList) {
                    if (member.getUid() == contact.getUserId().longValue()) {
                        displayName = contact.getDisplayName();
                        if (!TextUtils.isEmpty(displayName)) {
                            if (!first) {
                                sb.append(",");
                            }
                            first = false;
                            sb.append(displayName);
                        }
                        break;
                    }
                }
            }
            // If no target name was found, null is posted instead of a sentence with no subject.
            if (sb.length() > 0) {
                liveData.postValue(sb.append("已被").append(hasMute ? "禁言" : "取消禁言"));
            } else {
                liveData.postValue(null);
            }
        }
        //由你操作的禁言/取消禁言
        else {
            // Same name join as above, but hasMute is checked on every member. The text reads
            // "…已被你…".
            for (TeamMember member : memberList) {
                if (member.getMuteTime() > 0) hasMute = true;
                String displayName = "";
                for (UserContact contact : userList) {
                    if (member.getUid() == contact.getUserId().longValue()) {
                        displayName = contact.getDisplayName();
                        if (!TextUtils.isEmpty(displayName)) {
                            if (!first) {
                                sb.append(",");
                            }
                            first = false;
                            sb.append(displayName);
                        }
                        break;
                    }
                }
            }
            if (sb.length() > 0) {
                liveData.postValue(sb.append("已被你").append(hasMute ? "禁言" : "取消禁言"));
            } else {
                liveData.postValue(null);
            }
        }
    }

    private void ownerChangeNotice(MutableLiveData<CharSequence> liveData, MessageAttachment attachment, List<UserContact> userList) {
        StringBuilder sb = new StringBuilder();
        sb.append("群主移交给了");
        boolean ok = false;
        if (attachment instanceof TeamMemberAttachment) {
            TeamMemberAttachment extra = (TeamMemberAttachment) attachment;
            List<TeamMember> memberList = extra.getMembers();
            if (memberList != null) {
                // Only the first member counts as the new owner. Any further entries are ignored.
                TeamMember member = memberList.get(0);//新群主
                if (member != null) {
                    String displayName = "";
                    for (UserContact contact : userList) {
                        if (member.getUid() == contact.getUserId().longValue()) {
                            displayName = contact.getDisplayName();
                            if (!TextUtils.isEmpty(displayName)) {
                                sb.append(displayName);
                                ok = true;
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Fallback wording when the owner cannot be named: wrong attachment, no list, null first
        // entry, or no contact with a non-empty name.
        if (!ok) sb.append("其他人");
        liveData.postValue(sb);
    }

    private void nickNotice(MutableLiveData<CharSequence> liveData, MessageAttachment attachment, List<UserContact> userList) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        if (attachment instanceof TeamMemberAttachment) {
            TeamMemberAttachment extra = (TeamMemberAttachment) attachment;
            List<TeamMember> memberList = extra.getMembers();
            if (memberList != null) {
                for (TeamMember member : memberList) {
                    String displayName = "";
                    for (UserContact contact : userList) {
                        if (member.getUid() == contact.getUserId().longValue()) {
                            displayName = contact.getDisplayName();
                            if (!TextUtils.isEmpty(displayName)) {
                                if (!first) {
                                    sb.append(",");
                                }
                                first = false;
                                sb.append(displayName);
                            }
                            break;
                        }
                    }
                }
            }
        }
        // The suffix is always added, so with no names found the posted text is only the suffix.
        liveData.postValue(sb.append("更新了群昵称"));
    }

    private void leaveNotice(MutableLiveData<CharSequence> liveData, MessageAttachment attachment, List<UserContact> userList) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        if (attachment instanceof TeamMemberAttachment) {
            TeamMemberAttachment extra = (TeamMemberAttachment) attachment;
            List<TeamMember> memberList = extra.getMembers();
            if (memberList != null) {
                for (TeamMember member : memberList) {
                    String displayName = "";
                    for (UserContact contact : userList) {
                        if (member.getUid() == contact.getUserId().longValue()) {
                            displayName = contact.getDisplayName();
                            if (!TextUtils.isEmpty(displayName)) {
                                if (!first) {
                                    sb.append(",");
                                }
                                first = false;
                                sb.append(displayName);
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Same join as nickNotice. With no matched names the notice is just the leave suffix.
        liveData.postValue(sb.append("退出了群聊"));
    }

    private void managerNotice(MutableLiveData<CharSequence> liveData, MessageAttachment attachment, long sessionId, List<UserContact> userList, boolean add) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        if (attachment instanceof TeamMemberAttachment) {
            TeamMemberAttachment extra = (TeamMemberAttachment) attachment;
            List<TeamMember> memberList = extra.getMembers();
            if (memberList != null) {
                for (TeamMember member : memberList) {
                    String displayName = "";
                    for (UserContact contact : userList) {
                        if (member.getUid() == contact.getUserId().longValue()) {
                            displayName = contact.getDisplayName();
                            if (!TextUtils.isEmpty(displayName)) {
                                if (!first) {
                                    sb.append(",");
                                }
                                first = false;
                                sb.append(displayName);
                            }
                            break;
                        }
                    }
                }
            }
        }
        // The target names come first, then "被", then the acting user, where the current user is
        // shown as 你. Ann and Bo made managers by Cy gives "Ann,Bo被Cy设置为管理员".
        sb.append("被");
        sb.append(displayNameOf(sessionId, userList));
        if (add) sb.append("设置为管理员");
        else sb.append("取消了管理员");
        liveData.postValue(sb);
    }

    private void memberAddNotice(MutableLiveData<CharSequence> liveData, MessageAttachment attachment, long sessionId, List<UserContact> userList) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        if (attachment instanceof TeamMemberAttachment) {
            TeamMemberAttachment extra = (TeamMemberAttachment) attachment;
            List<TeamMember> memberList = extra.getMembers();
            if (memberList != null) {
                for (TeamMember member : memberList) {
                    String displayName = "";
                    for (UserContact contact : userList) {
                        if (member.getUid() == contact.getUserId().longValue()) {
                            displayName = contact.getDisplayName();
                            if (!TextUtils.isEmpty(displayName)) {
                                if (!first) {
                                    sb.append(",");
                                }
                                first = false;
                                // The current user is written as 你 in place of their name. This
                                // only happens when a contact with a non-empty name for them is in
                                // userList.
                                if (member.getUid() == AppContextHolder.getSessionId()) {
                                    sb.append("你");
                                } else {
                                    sb.append(displayName);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        liveData.postValue(sb.append("加入了群聊"));
    }

    private void memberKickNotice(MutableLiveData<CharSequence> liveData, MessageAttachment attachment, long sessionId, List<UserContact> userList) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        if (attachment instanceof TeamMemberAttachment) {
            TeamMemberAttachment extra = (TeamMemberAttachment) attachment;
            List<TeamMember> memberList = extra.getMembers();
            if (memberList != null) {
                for (TeamMember member : memberList) {
                    String displayName = "";
                    for (UserContact contact : userList) {
                        if (member.getUid() == contact.getUserId().longValue()) {
                            displayName = contact.getDisplayName();
                            if (!TextUtils.isEmpty(displayName)) {
                                if (!first) {
                                    sb.append(",");
                                }
                                first = false;
                                // Same substitution as in memberAddNotice, so a kicked current
                                // user reads as 你.
                                if (member.getUid() == AppContextHolder.getSessionId()) {
                                    sb.append("你");
                                } else {
                                    sb.append(displayName);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        sb.append("已被");
        //操作者是自己时显示你,否则显示管理员
        if (sessionId == AppContextHolder.getSessionId()) {
            sb.append("你");
        } else {
            sb.append("管理员");
        }
        liveData.postValue(sb.append("移出群聊"));
    }

    private void infoUpdateNotice(MutableLiveData<CharSequence> liveData, MessageAttachment attachment, long sessionId, List<UserContact> userList) {
        StringBuilder sb = new StringBuilder();
        // The acting user's name comes first, and each branch below adds what changed.
        sb.append(displayNameOf(sessionId, userList));
        if (attachment instanceof TeamInfoAttachment) {
            TeamInfoAttachment extra = (TeamInfoAttachment) attachment;
            // Only the first non-empty field is reported, in this order: name, icon, intro,
            // announcement. With all of them empty the notice is just the actor's name.
            if (!TextUtils.isEmpty(extra.getName())) {
                sb.append("更改了群名称为:");
                sb.append(extra.getName());
            } else if (!TextUtils.isEmpty(extra.getIcon())) {
                //修改群头像不显示
                liveData.postValue("");
                return;
            } else if (!TextUtils.isEmpty(extra.getIntro())) {
                sb.append("更新了群介绍:" + extra.getIntro());
            } else if (!TextUtils.isEmpty(extra.getAnnouncement())) {
                sb.append("更新了群公告");
            }
        } else {
            // Any attachment that is not team info produces generic "updated group info" wording.
            sb.append("更新了群信息");
        }
        liveData.postValue(sb);
    }

    private String displayNameOf(long sessionId, List<UserContact> userList) {
        // The current user is always 你. Otherwise the first contact with the same id gives the
        // name, and "" is returned when none matches.
        if (sessionId == AppContextHolder.getSessionId()) return "你";
        String displayName = "";
        for (UserContact contact : userList) {
            if (sessionId == contact.getUserId().longValue()) {
                displayName = contact.getDisplayName();
                break;
            }
        }
        return displayName;
    }

    private List<Long> collectIds(long sessionId, MessageAttachment attachment, SubMsgType subType) {
        // The acting user's id is always first, so create and info-update notices load only that
        // user.
        List<Long> idList = new ArrayList<>();
        idList.add(sessionId);
        switch (subType) {
            case TEAM_MEMBER_ADD:
            case TEAM_MEMBER_KICK:
            case TEAM_ADD_MANAGER:
            case TEAM_DEL_MANAGER:
            case TEAM_MEMBER_NICK:
            case TEAM_MEMBER_LEAVE:
            case TEAM_OWNER_CHANGE:
            case TEAM_MEMBER_MUTE:
                // Member-related sub-types add every member uid after the actor. Duplicates are
                // kept, so actor 5 acting on member 5 gives [5, 5].
                if (attachment instanceof TeamMemberAttachment) {
                    TeamMemberAttachment extra = (TeamMemberAttachment) attachment;
                    List<TeamMember> memberList = extra.getMembers();
                    if (memberList != null) {
                        for (TeamMember member : memberList) {
                            idList.add(member.getUid());
                        }
                    }
                }
                break;
            default:
                break;
        }
        return idList;
    }

    public void deleteMessage(Message2 message) {
        // Passes the message to messageRepo.downloadAttachment and returns nothing.
        messageRepo.downloadAttachment(message);
    }

    public void setReadIndex(long to, SessionType type, long index) {
        messageRepo.setReadIndex(to, type, index);
    }

    //群会话不在这里同步
    public void syncMessages(long sessionId, SessionType to) {
        // Type S is skipped here as well as T.
        if (to != SessionType.T && to != SessionType.S) {
            messageRepo.syncMessages(sessionId, to);
        }
    }

    public long getUnreadCount(long sessionId, String to) {
        return messageRepo.getUnreadCount(sessionId, to);
    }

    public Message2 findUserInfo(long sessionId, String to, String msgId) {
        // Looks up one message by session id, type string and message id through
        // messageRepo.findMessage.
        return messageRepo.findMessage(sessionId, to, msgId);
    }
}
