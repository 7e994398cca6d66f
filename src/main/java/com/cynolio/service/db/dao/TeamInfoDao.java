/*
 * Declares the Room reads and writes on team_info, keyed by tid. A dtime of -1 marks the rows that
 * getActiveTeams and getTeamIds return. markDisbanded sets dtime to 1, which drops a row from
 * those two reads while getTeam, getTeamSync and the tid-list reads still return it. Inserts
 * replace a conflicting row.
 */
package com.cynolio.service.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cynolio.service.entity.TeamInfo;

import java.util.List;

@Dao
public interface TeamInfoDao {
  @Query("select * from team_info where dtime=-1 order by ctime desc")
  LiveData<List<TeamInfo>> getActiveTeams();

  @Query("select * from team_info where tid=:id")
  LiveData<TeamInfo> getTeam(long id);

  @Query("select * from team_info where tid=:tid")
  TeamInfo getTeamSync(long tid);

  @Query("select tid from team_info where dtime=-1")
  List<Long> getTeamIds();

  @Query("select * from team_info where tid in(:tids)")
  LiveData<List<TeamInfo>> getTeams(List<Long> tids);

  @Query("select * from team_info where tid in(:tids)")
  List<TeamInfo> getTeamsSync(List<Long> tids);

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insert(TeamInfo team);

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insertAll(List<TeamInfo> teams);

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void replace(TeamInfo team);

  /**
   * uid comes first and tid second; swapping the two arguments writes the owner value onto the
   * wrong row.
   */
  @Query("update team_info set owner=:uid where tid=:tid")
  void setOwner(long uid, long tid);

  @Query("delete from team_info where tid = :tid")
  void deleteTeam(long tid);

  @Query("delete from team_info where tid in (:tids)")
  void deleteTeams(List<Long> tids);

  @Query("update team_info set dtime=1 where tid=:tid")
  void markDisbanded(long tid);
}
