/*
 * Declares the Room operations on team_club and team_club_sus, two tables with the same column
 * set. Inserts replace on conflict, and deletes and reads are keyed by tid and id. getClubs alone
 * returns LiveData; the two suspended-club reads run on the caller's thread and return their
 * result directly.
 */
package com.cynolio.service.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cynolio.service.entity.SuspendedTeamClub;
import com.cynolio.service.entity.TeamClub;

import java.util.List;

@Dao
public interface TeamClubDao {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insert(TeamClub club);
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insertAll(List<TeamClub> clubs);
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insertSuspend(SuspendedTeamClub club);
  @Query("delete from team_club where tid=:tid and id=:id")
  void delete(long tid, long id);
  @Query("delete from team_club where tid=:tid")
  void deleteAllForTeam(long tid);
  @Query("delete from team_club_sus where id=:id")
  void deleteSuspend(long id);
  /**
   * dtime<=0 keeps rows whose dtime is zero or negative.
   */
  @Query("select * from team_club where tid=:tid and dtime<=0")
  LiveData<List<TeamClub>> getClubs(long tid);
  @Query("select * from team_club_sus where suspension=1")
  List<SuspendedTeamClub> getSuspendedClubs();
  @Query("select * from team_club_sus where id=:id")
  SuspendedTeamClub getSuspendedClub(long id);
}
