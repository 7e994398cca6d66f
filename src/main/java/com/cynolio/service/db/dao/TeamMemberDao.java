/*
 * Declares Room queries on the team_member table: reads by team and user, either observed as
 * LiveData or returned directly, a bulk insert that replaces conflicting rows, deletes, and
 * updates of the bits value. As with teams, dtime=-1 selects active members.
 */
package com.cynolio.service.db.dao;

import androidx.lifecycle.LiveData;

import com.cynolio.service.entity.TeamMember;

import java.util.List;

@androidx.room.Dao
public interface TeamMemberDao {

    @androidx.room.Query("select * from team_member where tid=:tid and uid=:uid")
    LiveData<TeamMember> observeMember(long tid, Long uid);

    /**
     * :uids expands to one placeholder per list element, so only members of team tid whose uid is
     * in the list are returned.
     */
    @androidx.room.Query("select * from team_member where tid=:tid and uid in(:uids)")
    LiveData<List<TeamMember>> observeMembersByUids(long tid, List<Long> uids);

    @androidx.room.Query("select * from team_member where tid=:tid and dtime=-1")
    LiveData<List<TeamMember>> observeActiveMembers(Long tid);

    @androidx.room.Insert(onConflict = androidx.room.OnConflictStrategy.REPLACE)
    void insertAll(List<TeamMember> members);

    @androidx.room.Query("select bits from team_member where tid=:tid and uid=:uid")
    long findMemberBits(long tid, long uid);

    /**
     * The sessionId argument is compared with the tid column.
     */
    @androidx.room.Query("select count(*) from team_member where tid=:sessionId and dtime=-1")
    int countActiveMembers(long sessionId);

    @androidx.room.Query("delete from team_member where tid=:tid and uid in(:uids)")
    void deleteMembers(long tid, List<Long> uids);

    @androidx.room.Query("delete from team_member where tid=:tid")
    void deleteByTid(long tid);

    @androidx.room.Query("delete from team_member where tid in (:tids)")
    void deleteByTids(List<Long> tids);

    /**
     * Returns uids whose muteTime is later than time; a member whose muteTime equals time is left
     * out.
     */
    @androidx.room.Query("select uid from team_member where tid=:teamId and muteTime>:time")
    List<Long> findMutedUids(long teamId, long time);

    @androidx.room.Query("update team_member set bits=:bits where tid=:tid and uid=:uid")
    void updateBits(long tid, long uid, long bits);

    /**
     * Runs the same query as findMemberBits.
     */
    @androidx.room.Query("select bits from team_member where tid=:tid and uid=:uid")
    long findBits(long tid, long uid);
}
