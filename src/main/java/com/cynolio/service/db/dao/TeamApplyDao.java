/*
 * Declares Room operations on team_apply_info: insert-or-replace writes, a time-bounded list and
 * unread count exposed as LiveData, bulk flag updates, and deletes by age or of all rows.
 */
package com.cynolio.service.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cynolio.service.entity.TeamApply;

import java.util.List;

@Dao
public interface TeamApplyDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTeamApply(TeamApply teamApply);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void replaceTeamApply(TeamApply teamApply);

    /**
     * Only rows strictly newer than time, newest first.
     */
    @Query("select * from team_apply_info where time>:time order by time desc")
    LiveData<List<TeamApply>> observeTeamApplies(long time);

    /**
     * Counts rows whose unread column is 0; after markAllTeamAppliesRead sets every row to 1, this
     * count drops to 0.
     */
    @Query("select count(*) from team_apply_info where unread=0 and time>:time")
    LiveData<Integer> countUnreadTeamApplies(long time);

    @Query("update team_apply_info set unread=1")
    void markAllTeamAppliesRead();

    /**
     * Sets agree to 1 on every row with this tid, not just the newest one.
     */
    @Query("update team_apply_info set agree=1 where tid=:tid")
    void agreeTeamApply(long tid);

    @Query("update team_apply_info set agree=2 where tid=:tid")
    void rejectTeamApply(long tid);

    /**
     * Uses time<=, the exact complement of the observe query's time>: a row whose time equals the
     * cutoff is deleted and was never listed.
     */
    @Query("delete from team_apply_info where time<=:sevenDayBefore")
    void deleteOldTeamApplies(long sevenDayBefore);

    @Query("delete from team_apply_info")
    void deleteAllTeamApplies();
}
