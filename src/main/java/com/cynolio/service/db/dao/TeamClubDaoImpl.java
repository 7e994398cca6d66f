/*
 * Implements TeamClubDao against team_club and team_club_sus, two tables with identical
 * eleven-column layouts. Each table has its own insertion adapter, which binds a club field by
 * field and stores the suspension flag as 1 or 0. Every write runs inside a database transaction,
 * and deletes reuse shared prepared statements acquired before and released after that
 * transaction. getClubs returns LiveData that re-runs whenever team_club changes, while the two
 * suspended-club reads run once on the calling thread and release their pooled query as soon as
 * the cursor is closed.
 */
package com.cynolio.service.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cynolio.service.entity.SuspendedTeamClub;
import com.cynolio.service.entity.TeamClub;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class TeamClubDaoImpl implements TeamClubDao {
  private final androidx.room.RoomDatabase __db;

  /**
   * Writes TeamClub rows into team_club with INSERT OR REPLACE, for both single and list inserts.
   */
  private final androidx.room.EntityInsertionAdapter<TeamClub> __insertionAdapterOfTeamClub;

  /**
   * Uses the same column binding as the team_club adapter but targets team_club_sus, so a
   * SuspendedTeamClub is never written into team_club.
   */
  private final androidx.room.EntityInsertionAdapter<SuspendedTeamClub> __insertionAdapterOfSuspendedTeamClub;

  /**
   * Each shared statement below is handed out by acquire() and taken back by release(). The
   * finally-block release in every delete method is what returns it for the next call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForTeam;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSuspend;

  public TeamClubDaoImpl(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTeamClub = new androidx.room.EntityInsertionAdapter<TeamClub>(__db) {
      @Override
      public String createQuery() {
        // The eleven placeholders match bind indexes 1 to 11. Unlike team_apply_info, id is bound
        // as is with no nullif, so an id of 0 is stored as 0.
        return "INSERT OR REPLACE INTO `team_club`(`id`,`tid`,`title`,`icon`,`intro`,`url`,`bits`,`ctime`,`utime`,`dtime`,`suspension`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TeamClub value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTid());
        // bindString rejects null, so each nullable text column is bound as SQL NULL when its
        // getter returns null.
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIcon());
        }
        if (value.getIntro() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIntro());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUrl());
        }
        // bits, ctime, utime and dtime are stored as integers, and dtime is the column getClubs
        // filters on.
        stmt.bindLong(7, value.getBits());
        stmt.bindLong(8, value.getCtime());
        stmt.bindLong(9, value.getUtime());
        stmt.bindLong(10, value.getDtime());
        final int _tmp;
        // SQLite has no boolean type, so suspension is stored as 1 for true and 0 for false. The
        // readers below turn any non-zero value back into true.
        _tmp = value.isSuspension() ? 1 : 0;
        stmt.bindLong(11, _tmp);
      }
    };
    this.__insertionAdapterOfSuspendedTeamClub = new androidx.room.EntityInsertionAdapter<SuspendedTeamClub>(__db) {
      @Override
      public String createQuery() {
        // Uses the same column list as team_club; only the target table differs.
        return "INSERT OR REPLACE INTO `team_club_sus`(`id`,`tid`,`title`,`icon`,`intro`,`url`,`bits`,`ctime`,`utime`,`dtime`,`suspension`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SuspendedTeamClub value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTid());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIcon());
        }
        if (value.getIntro() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIntro());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUrl());
        }
        stmt.bindLong(7, value.getBits());
        stmt.bindLong(8, value.getCtime());
        stmt.bindLong(9, value.getUtime());
        stmt.bindLong(10, value.getDtime());
        final int _tmp;
        // getSuspendedClubs selects only suspension=1. A SuspendedTeamClub inserted with
        // suspension false is still stored here and still returned by getSuspendedClub, but that
        // method never lists it.
        _tmp = value.isSuspension() ? 1 : 0;
        stmt.bindLong(11, _tmp);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both tid and id must match, so the same id under a different tid is left alone.
        final String _query = "delete from team_club where tid=? and id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllForTeam = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears every team_club row for one tid; team_club_sus is not touched.
        final String _query = "delete from team_club where tid=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSuspend = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the suspended row by id alone, with no tid check.
        final String _query = "delete from team_club_sus where id=?";
        return _query;
      }
    };
  }

  /**
   * Runs one insert per transaction. A failure skips setTransactionSuccessful, so endTransaction
   * rolls it back.
   */
  @Override
  public void insert(TeamClub club) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTeamClub.insert(club);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes the whole list in one transaction. If any element's insert throws, none of the list is
   * kept; an empty list commits with no rows written.
   */
  @Override
  public void insertAll(List<TeamClub> clubs) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTeamClub.insert(clubs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertSuspend(SuspendedTeamClub club) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSuspendedTeamClub.insert(club);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Room binds by position, so cid fills the id placeholder even though the interface names the
   * parameter id. tid goes to placeholder 1 and cid to placeholder 2, in the order of the query
   * text.
   */
  @Override
  public void delete(long tid, long cid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, tid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, cid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, inside the finally block, so the shared statement comes
      // back even if the delete throws.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAllForTeam(long tid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForTeam.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, tid);
      // Removes every row of that tid in a single statement. A tid with no rows simply deletes
      // nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllForTeam.release(_stmt);
    }
  }

  @Override
  public void deleteSuspend(long id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSuspend.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSuspend.release(_stmt);
    }
  }

  /**
   * Emits the clubs of one tid whose dtime is at most 0; for example, rows with dtime -1, 0 and 5
   * yield the first two. The query has no ORDER BY, so list order is whatever SQLite returns.
   */
  @Override
  public LiveData<List<TeamClub>> getClubs(long tid) {
    final String _sql = "select * from team_club where tid=? and dtime<=0";
    // Bound once here and kept for the LiveData's life. Every recompute reuses this binding, and
    // the query returns to the pool only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tid);
    return new androidx.lifecycle.ComputableLiveData<List<TeamClub>>(__db.getQueryExecutor()) {
      private androidx.room.InvalidationTracker.Observer _observer;

      @Override
      protected List<TeamClub> compute() {
        // Registered on the first compute and held in a field because the tracker keeps it only
        // weakly. It watches team_club alone, so writes through insertSuspend or deleteSuspend do
        // not refresh this list.
        if (_observer == null) {
          _observer = new androidx.room.InvalidationTracker.Observer("team_club") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs on the database query executor. The cursor is closed each time, but the statement
        // is not.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Indexes are found by column name, so the table's column order does not matter. A
          // missing column makes getColumnIndexOrThrow throw.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
          final int _cursorIndexOfIntro = _cursor.getColumnIndexOrThrow("intro");
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
          final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
          final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
          final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
          final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
          final int _cursorIndexOfSuspension = _cursor.getColumnIndexOrThrow("suspension");
          final List<TeamClub> _result = new ArrayList<TeamClub>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TeamClub _item;
            _item = new TeamClub();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpTid;
            _tmpTid = _cursor.getLong(_cursorIndexOfTid);
            _item.setTid(_tmpTid);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            _item.setIcon(_tmpIcon);
            final String _tmpIntro;
            _tmpIntro = _cursor.getString(_cursorIndexOfIntro);
            _item.setIntro(_tmpIntro);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            _item.setUrl(_tmpUrl);
            final long _tmpBits;
            _tmpBits = _cursor.getLong(_cursorIndexOfBits);
            _item.setBits(_tmpBits);
            final long _tmpCtime;
            _tmpCtime = _cursor.getLong(_cursorIndexOfCtime);
            _item.setCtime(_tmpCtime);
            final long _tmpUtime;
            _tmpUtime = _cursor.getLong(_cursorIndexOfUtime);
            _item.setUtime(_tmpUtime);
            final long _tmpDtime;
            _tmpDtime = _cursor.getLong(_cursorIndexOfDtime);
            _item.setDtime(_tmpDtime);
            final boolean _tmpSuspension;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSuspension);
            _tmpSuspension = _tmp != 0;
            _item.setSuspension(_tmpSuspension);
            _result.add(_item);
          }
          // An empty match gives an empty list rather than null.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Synchronously reads every team_club_sus row with suspension=1, blocking the calling thread. It
   * returns an empty list when none match, and row order is not specified.
   */
  @Override
  public List<SuspendedTeamClub> getSuspendedClubs() {
    final String _sql = "select * from team_club_sus where suspension=1";
    // Zero arguments are needed because the filter value is written into the query text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfIntro = _cursor.getColumnIndexOrThrow("intro");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
      final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
      final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
      final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
      final int _cursorIndexOfSuspension = _cursor.getColumnIndexOrThrow("suspension");
      final List<SuspendedTeamClub> _result = new ArrayList<SuspendedTeamClub>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SuspendedTeamClub _item;
        _item = new SuspendedTeamClub();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpTid;
        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
        _item.setTid(_tmpTid);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpIntro;
        _tmpIntro = _cursor.getString(_cursorIndexOfIntro);
        _item.setIntro(_tmpIntro);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final long _tmpBits;
        _tmpBits = _cursor.getLong(_cursorIndexOfBits);
        _item.setBits(_tmpBits);
        final long _tmpCtime;
        _tmpCtime = _cursor.getLong(_cursorIndexOfCtime);
        _item.setCtime(_tmpCtime);
        final long _tmpUtime;
        _tmpUtime = _cursor.getLong(_cursorIndexOfUtime);
        _item.setUtime(_tmpUtime);
        final long _tmpDtime;
        _tmpDtime = _cursor.getLong(_cursorIndexOfDtime);
        _item.setDtime(_tmpDtime);
        final boolean _tmpSuspension;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSuspension);
        _tmpSuspension = _tmp != 0;
        _item.setSuspension(_tmpSuspension);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in finally, so both are returned even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose id equals cid, or null when no row has that id. Because only
   * moveToFirst is used, any further rows with the same id are ignored.
   */
  @Override
  public SuspendedTeamClub getSuspendedClub(long cid) {
    final String _sql = "select * from team_club_sus where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfIntro = _cursor.getColumnIndexOrThrow("intro");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
      final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
      final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
      final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
      final int _cursorIndexOfSuspension = _cursor.getColumnIndexOrThrow("suspension");
      final SuspendedTeamClub _result;
      if(_cursor.moveToFirst()) {
        _result = new SuspendedTeamClub();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpTid;
        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
        _result.setTid(_tmpTid);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _result.setIcon(_tmpIcon);
        final String _tmpIntro;
        _tmpIntro = _cursor.getString(_cursorIndexOfIntro);
        _result.setIntro(_tmpIntro);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.setUrl(_tmpUrl);
        final long _tmpBits;
        _tmpBits = _cursor.getLong(_cursorIndexOfBits);
        _result.setBits(_tmpBits);
        final long _tmpCtime;
        _tmpCtime = _cursor.getLong(_cursorIndexOfCtime);
        _result.setCtime(_tmpCtime);
        final long _tmpUtime;
        _tmpUtime = _cursor.getLong(_cursorIndexOfUtime);
        _result.setUtime(_tmpUtime);
        final long _tmpDtime;
        _tmpDtime = _cursor.getLong(_cursorIndexOfDtime);
        _result.setDtime(_tmpDtime);
        final boolean _tmpSuspension;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSuspension);
        _tmpSuspension = _tmp != 0;
        _result.setSuspension(_tmpSuspension);
      } else {
        // A missing row is signalled by null rather than an empty object, so callers must check
        // for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
