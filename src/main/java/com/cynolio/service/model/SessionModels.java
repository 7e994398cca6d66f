/*
 * Assembles session rows from several LiveData sources. Sources come from the protected get*Source
 * methods, which return null unless a subclass overrides them; the static liveSessions hands the
 * builder and its bind steps to LiveDataHelper.chainValues, each step maps one source onto the
 * builder, and a final map joins the lists the builder holds into rows. A builder's lists stay
 * null until their source first emits. IdFilter separately trims a copied id list by the uids of
 * members added to it.
 */
package com.cynolio.service.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.cynolio.base.livedata.CollectionUtils;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.service.entity.AddressBook;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.RecentContact;
import com.cynolio.service.entity.SessionItem;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.entity.msg.SessionType;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天相关模块业务
 */
public class SessionModels {


    /**
     * 最近会话列表装配器
     */
    public static class SessionEntryBuilder {

        /**
         * Latest lists delivered by the sources; written only by the apply* steps and read
         * together by buildSessions.
         */
        private List<RecentContact> sessionTypes;
        private List<FriendContact> friends;
        private List<TeamInfo> channels;


        private SessionEntryBuilder setTypes(List<RecentContact> sessionTypes) {
            this.sessionTypes = sessionTypes;
            return this;
        }

        private SessionEntryBuilder setFriends(List<FriendContact> friends) {
            this.friends = friends;
            return this;
        }

        private SessionEntryBuilder setChannels(List<TeamInfo> channels) {
            this.channels = channels;
            return this;
        }


        protected LiveData<List<RecentContact>> getTypeSource() {
            return null;
        }

        protected LiveData<List<FriendContact>> getFriendSource() {
            return null;
        }

        protected LiveData<List<TeamInfo>> getChannelSource() {
            return null;
        }

        /**
         * Joins the three lists with CollectionUtils.joinThree, passing the entry's session id,
         * the friend id and the team tid as keys, and builds each row with composeSession.
         */
        private List<SessionItem> buildSessions() {
            return CollectionUtils.joinThree(sessionTypes,
                    entry -> entry.getSessionId(), friends, SessionEntryBuilder::friendKey, channels, SessionEntryBuilder::channelKey,
                    SessionEntryBuilder::composeSession
            );
        }

        private static Long channelKey(TeamInfo channel) {
            return channel.getTid();
        }

        private static Long friendKey(FriendContact friend) {
            return friend.getFriendId();
        }

        // 构建最近会话
        private static SessionItem composeSession(RecentContact entry, FriendContact friend, TeamInfo channel) {
            // The session type picks what the row keeps: T keeps only the team, C and SC keep only
            // the friend, and any other type keeps both.
            SessionType sessionType = SessionType.find(entry.getSessionType());
            if (sessionType == SessionType.T) {
                return new SessionItem(entry, null, channel);
            }
            if (sessionType == SessionType.C || sessionType == SessionType.SC) {
                return new SessionItem(entry, friend, null);
            }
            return new SessionItem(entry, friend, channel);
        }

        /**
         * chainValues receives the builder and the bind steps in the order types, friends,
         * channels; the mapped result calls buildSessions, so each row list reflects whatever
         * lists the builder holds at that moment.
         */
        public static LiveData<List<SessionItem>> liveSessions(SessionEntryBuilder builder) {
            return Transformations.map(
                    LiveDataHelper.chainValues(builder,
                            SessionEntryBuilder::bindTypes,
                            SessionEntryBuilder::bindFriends,
                            SessionEntryBuilder::bindChannels
                    ), SessionEntryBuilder::listSessions);
        }

        /**
         * Unlike the friend and channel steps, returns null instead of a posted builder when there
         * is no type source.
         */
        private static LiveData bindTypes(SessionEntryBuilder builder) {
            LiveData<List<RecentContact>> liveData = builder.getTypeSource();
            if (liveData == null) {
                return null;
            }
            // The mapping stores the list on the builder and returns that same builder, not a
            // copy, so all steps share one mutable object.
            return Transformations.map(
                    liveData,
                    it -> applyTypes(builder, it)
            );
        }

        private static SessionEntryBuilder applyTypes(SessionEntryBuilder builder, List<RecentContact> it) {
            return builder.setTypes(it);
        }

        private static LiveData bindFriends(SessionEntryBuilder builder) {
            LiveData<List<FriendContact>> liveData = builder.getFriendSource();
            if (liveData == null) {
                // Without a friend source, hands the builder to LiveDataHelper.postedValue
                // instead, leaving friends null.
                return LiveDataHelper.postedValue(builder);
            }
            return Transformations.map(
                    liveData,
                    it -> applyFriends(builder, it)
            );
        }

        private static SessionEntryBuilder applyFriends(SessionEntryBuilder builder, List<FriendContact> it) {
            return builder.setFriends(it);
        }

        private static LiveData bindChannels(SessionEntryBuilder builder) {
            LiveData<List<TeamInfo>> liveData = builder.getChannelSource();
            if (liveData == null) {
                // Same fallback as for friends; channels stays null.
                return LiveDataHelper.postedValue(builder);
            }
            return Transformations.map(
                    liveData,
                    it -> applyChannels(builder, it)
            );
        }

        private static SessionEntryBuilder applyChannels(SessionEntryBuilder builder, List<TeamInfo> it) {
            return builder.setChannels(it);
        }

        private static List listSessions(SessionEntryBuilder it) {
            return it.buildSessions();
        }
    }

    /**
     * 移除ID过滤器
     */
    public static final class IdFilter {
        private List<UserInfo> members;
        private final List<Long> ids;

        /**
         * Copies the ids so later removals never touch the caller's list; a null argument throws
         * from the ArrayList constructor.
         */
        public IdFilter(List<Long> teamMemberIds) {
            this.ids = new ArrayList<>(teamMemberIds);
        }


        /**
         * Removes in place, so removals persist across calls and the returned list is the filter's
         * own; e.g. ids [1, 2, 3] with members of uid 2 and 3 leaves [1]. removeAll matches
         * through Long.equals.
         */
        public List<Long> getIds(boolean guestMode) {
            if (!guestMode) {
                // 访客模式下则无须移除
                if (members != null && !members.isEmpty()) {
                    ids.removeAll(CollectionUtils.mapNotNull(members, it -> it.getUid()));
                }
            }
            return ids;
        }

        /**
         * Null or empty input changes nothing. The first non-empty list is kept by reference, so
         * later addAll calls append into the caller's list.
         */
        public IdFilter addMembers(boolean guestMode, List<UserInfo> members) {
            if (members == null || members.isEmpty()) {
                return this;
            }
            if (this.members == null) {
                this.members = members;
            } else {
                this.members.addAll(members);
            }
            return this;
        }

        /**
         * Returns a new empty list when nothing was added, so adding to it does not reach the
         * filter.
         */
        public List<UserInfo> getMembers() {
            return members != null ? members : new ArrayList<>();
        }
    }

    /**
     * 会话列表组装器
     */
    public static class SessionListBuilder {

        /**
         * Fixed at construction: true joins sessions with groups, false joins them with members,
         * and only the matching source is ever bound.
         */
        private final boolean groupMode;
        private List<AddressBook> sessions;
        private List<UserInfo> members;
        private List<FriendInfo> groups;

        public SessionListBuilder(boolean groupMode) {
            this.groupMode = groupMode;
        }


        private SessionListBuilder setSessions(List<AddressBook> entries) {
            this.sessions = entries;
            return this;
        }

        private SessionListBuilder setMembers(List<UserInfo> members) {
            this.members = members;
            return this;
        }

        private SessionListBuilder setGroups(List<FriendInfo> groups) {
            this.groups = groups;
            return this;
        }


        private static Long memberId(UserInfo userInfo) {
            return userInfo.getUid();
        }

        private static Long groupKey(FriendInfo group) {
            return group.getFriendId();
        }

        /**
         * Returns the session's user id, the same key as sessionKey; buildList uses it in group
         * mode.
         */
        private static Long listSessions(AddressBook session) {
            return session.getUserId();
        }

        protected LiveData<List<AddressBook>> getSessionSource() {
            return null;
        }

        protected LiveData<List<UserInfo>> getMemberSource() {
            return null;
        }

        protected LiveData<List<FriendInfo>> getGroupSource() {
            return null;
        }

        private static SessionListBuilder applySessions(SessionListBuilder builder, List<AddressBook> entries) {
            return builder.setSessions(entries);
        }

        private static SessionListBuilder applyMembers(SessionListBuilder builder, List<UserInfo> members) {
            return builder.setMembers(members);
        }

        private static SessionListBuilder applyGroups(SessionListBuilder builder, List<FriendInfo> groups) {
            return builder.setGroups(groups);
        }


        /**
         * 构建会话列表
         */
        private List<SearchCandidate> buildList() {
            // Both branches key sessions by user id; group mode matches it against the friend id,
            // member mode against the uid. The unused side of each SearchCandidate is null.
            List<SearchCandidate> list;
            if (groupMode) {
                list = CollectionUtils.joinTwo(
                        sessions, SessionListBuilder::listSessions,
                        groups, SessionListBuilder::groupKey, SessionListBuilder::pairWithFriend
                );
            } else {
                list = CollectionUtils.joinTwo(sessions, SessionListBuilder::sessionKey, members, SessionListBuilder::memberId,
                        SessionListBuilder::pairWithUser);
            }
            return list;
        }

        private static Long sessionKey(AddressBook session) {
            return session.getUserId();
        }

        // 构建会话对象
        private static SearchCandidate pairWithUser(AddressBook contact, UserInfo user) {
            // Group side left null; pairWithFriend mirrors this with a null user.
            return new SearchCandidate(contact, user, null);
        }

        private static SearchCandidate pairWithFriend(AddressBook contact, FriendInfo friend) {
            return new SearchCandidate(contact, null, friend);
        }

        /**
         * 活会话数据
         */
        public static LiveData<List<SearchCandidate>> liveSessions(SessionListBuilder builder) {
            // Two chained steps, the session source and then either the group or the member source
            // as groupMode decides; the final map builds the list from the builder.
            return Transformations.map(
                    LiveDataHelper.chainValues(builder,
                            // 会话数据
                            SessionListBuilder::bindSessions,
                            // 会话相关人员数据
                            SessionListBuilder::resolveMemberSource
                    ), SessionListBuilder::buildSessionList);
        }

        private static LiveData bindSessions(SessionListBuilder builder) {
            LiveData<List<AddressBook>> liveData = builder.getSessionSource();
            if (liveData == null) {
                return null;
            }
            return Transformations.map(
                    liveData,
                    it -> applySessions(builder, it)
            );
        }

        /**
         * Both branches return null when their source is missing, without the posted-builder
         * fallback SessionEntryBuilder uses. In group mode members stays null, otherwise groups
         * does.
         */
        private static LiveData resolveMemberSource(SessionListBuilder builder) {
            if (builder.groupMode) {
                LiveData<List<FriendInfo>> liveData = builder.getGroupSource();
                if (liveData == null) {
                    return null;
                }
                return Transformations.map(
                        liveData,
                        it -> applyGroups(builder, it)
                );
            } else {
                LiveData<List<UserInfo>> liveData = builder.getMemberSource();
                if (liveData == null) {
                    return null;
                }
                return Transformations.map(
                        liveData,
                        it -> applyMembers(builder, it)
                );
            }
        }

        private static List buildSessionList(SessionListBuilder it) {
            return it.buildList();
        }
    }
}
