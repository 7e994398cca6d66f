/*
 * Stores team records in the team_info table of a Room database and reads them back. Reads either
 * run once on the calling thread or come back as LiveData that runs the query again whenever
 * team_info changes. Writes go through one insertion adapter or three reusable compiled
 * statements, each inside a transaction on the shared database. Reads copy every selected column
 * into a TeamInfo, finding each column's index by its name. A dtime of -1 marks a team as active:
 * getActiveTeams and getTeamIds filter on it, and markDisbanded moves a team out of that set by
 * setting dtime to 1.
 */
package com.cynolio.service.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker.Observer;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cynolio.service.entity.TeamInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The unchecked warnings come from the raw EntityInsertionAdapter field and the raw Iterable cast
 * in insertAll.
 */
@SuppressWarnings("unchecked")
public final class TeamInfoDaoImpl implements TeamInfoDao {
  /**
   * Every statement, transaction and invalidation observer below is tied to this one database
   * instance.
   */
  private final androidx.room.RoomDatabase database;

  /**
   * Writes one or many TeamInfo rows with INSERT OR REPLACE, so a row that hits a conflict
   * replaces the stored row instead of raising an error.
   */
  private final androidx.room.EntityInsertionAdapter insertAdapter;

  /**
   * Compiled once and reused, so each acquire must be paired with a release in finally, or later
   * callers cannot take the same statement.
   */
  private final SharedSQLiteStatement deleteStatement;

  /**
   * Sets dtime to 1 for one tid, which takes the team out of the dtime=-1 filters used by the
   * active-team reads.
   */
  private final SharedSQLiteStatement markDeletedStatement;

  /**
   * Takes two parameters, owner first and tid second, in the same order as the placeholders in its
   * SQL.
   */
  private final SharedSQLiteStatement updateOwnerStatement;

  /**
   * Only builds the statement objects; no SQL runs here, and each query string is compiled when it
   * is first acquired.
   */
  public TeamInfoDaoImpl(androidx.room.RoomDatabase _database) {
    this.database = _database;
    this.insertAdapter = new androidx.room.EntityInsertionAdapter<TeamInfo>(_database) {
      @Override
      public String createQuery() {
        // The fourteen placeholders follow the column list, and bind fills them by the same
        // positions, so adding a column here also needs a matching bind index.
        return "INSERT OR REPLACE INTO `team_info`(`tid`,`name`,`type`,`icon`,`owner`,`creator`,`maxMembers`,`intro`,`bits`,`ctime`,`utime`,`dtime`,`memberValid`,`announce`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TeamInfo value) {
        // Numeric fields are bound directly; only the String fields need the null branches below.
        stmt.bindLong(1, value.getTid());
        // A null name is written as SQL NULL through bindNull instead of being passed to
        // bindString.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIcon());
        }
        stmt.bindLong(5, value.getOwner());
        stmt.bindLong(6, value.getCreator());
        stmt.bindLong(7, value.getMaxMembers());
        if (value.getIntro() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getIntro());
        }
        stmt.bindLong(9, value.getBits());
        stmt.bindLong(10, value.getCtime());
        stmt.bindLong(11, value.getUtime());
        stmt.bindLong(12, value.getDtime());
        stmt.bindLong(13, value.getMemberValid());
        if (value.getAnnounce() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAnnounce());
        }
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(_database) {
      @Override
      public String createQuery() {
        return "delete from team_info where tid = ?";
      }
    };
    this.markDeletedStatement = new SharedSQLiteStatement(_database) {
      @Override
      public String createQuery() {
        return "update team_info set dtime=1 where tid=?";
      }
    };
    this.updateOwnerStatement = new SharedSQLiteStatement(_database) {
      @Override
      public String createQuery() {
        return "update team_info set owner=? where tid=?";
      }
    };
  }

  @Override
  public void insert(final TeamInfo teamInfo) {
    // The write is committed only if setTransactionSuccessful runs; if the adapter throws,
    // endTransaction in finally rolls it back.
    database.beginTransaction();
    try {
      insertAdapter.insert(teamInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<TeamInfo> teamInfo) {
    database.beginTransaction();
    try {
      // All rows go in one transaction, so if any element fails, none of the list is written.
      insertAdapter.insert((Iterable) teamInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void replace(final TeamInfo teamInfo) {
    database.beginTransaction();
    try {
      insertAdapter.insert(teamInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteTeam(long tid) {
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, tid);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public void markDisbanded(long tid) {
    final SupportSQLiteStatement _stmt = markDeletedStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, tid);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      markDeletedStatement.release(_stmt);
    }
  }

  @Override
  public void setOwner(long tid, long owner) {
    final SupportSQLiteStatement _stmt = updateOwnerStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      // owner goes to index 1 and tid to index 2, following "set owner=? where tid=?"; swapping
      // them would write the tid into the owner column.
      _stmt.bindLong(_argIndex, owner);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, tid);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateOwnerStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<TeamInfo> getTeam(long tid) {
    // The query is bound once here and reused for every recompute of the LiveData, so it is
    // released only in finalize, not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from team_info where tid=?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tid);
    // compute runs on the database query executor, first when the LiveData needs a value and again
    // after each invalidate.
    return new ComputableLiveData<TeamInfo>(database.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected TeamInfo compute() {
        // The observer is registered only on the first compute; later runs reuse it.
        if(_observer == null) {
          _observer = new Observer("team_info") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change to team_info, not just to this tid, marks the value stale and schedules
              // another compute.
              invalidate();
            }
          };
          // The tracker holds only a weak reference, so the observer stays registered for as long
          // as this object keeps it in _observer.
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          // Finding indexes by name keeps the mapping right whatever column order select *
          // returns; a missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
          final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
          final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
          final int _cursorIndexOfCreator = _cursor.getColumnIndexOrThrow("creator");
          final int _cursorIndexOfMaxMembers = _cursor.getColumnIndexOrThrow("maxMembers");
          final int _cursorIndexOfIntro = _cursor.getColumnIndexOrThrow("intro");
          final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
          final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
          final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
          final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
          final int _cursorIndexOfMemberValid = _cursor.getColumnIndexOrThrow("memberValid");
          final int _cursorIndexOfAnnounce = _cursor.getColumnIndexOrThrow("announce");
          final TeamInfo _result;
          // Only the first row is read; when no row has this tid, the LiveData emits null.
          if(_cursor.moveToFirst()) {
            _result = new TeamInfo();
            _result.setTid(_cursor.getLong(_cursorIndexOfTid));
            _result.setName(_cursor.getString(_cursorIndexOfName));
            _result.setType(_cursor.getString(_cursorIndexOfType));
            _result.setIcon(_cursor.getString(_cursorIndexOfIcon));
            _result.setOwner(_cursor.getLong(_cursorIndexOfOwner));
            _result.setCreator(_cursor.getLong(_cursorIndexOfCreator));
            _result.setMaxMembers(_cursor.getInt(_cursorIndexOfMaxMembers));
            _result.setIntro(_cursor.getString(_cursorIndexOfIntro));
            _result.setBits(_cursor.getLong(_cursorIndexOfBits));
            _result.setCtime(_cursor.getLong(_cursorIndexOfCtime));
            _result.setUtime(_cursor.getLong(_cursorIndexOfUtime));
            _result.setDtime(_cursor.getLong(_cursorIndexOfDtime));
            _result.setMemberValid(_cursor.getInt(_cursorIndexOfMemberValid));
            _result.setAnnounce(_cursor.getString(_cursorIndexOfAnnounce));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every path, but the statement is not released because the next
          // compute reuses it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query once this LiveData source is garbage-collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public TeamInfo getTeamSync(long tid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from team_info where tid=?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tid);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
      final int _cursorIndexOfCreator = _cursor.getColumnIndexOrThrow("creator");
      final int _cursorIndexOfMaxMembers = _cursor.getColumnIndexOrThrow("maxMembers");
      final int _cursorIndexOfIntro = _cursor.getColumnIndexOrThrow("intro");
      final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
      final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
      final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
      final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
      final int _cursorIndexOfMemberValid = _cursor.getColumnIndexOrThrow("memberValid");
      final int _cursorIndexOfAnnounce = _cursor.getColumnIndexOrThrow("announce");
      final TeamInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new TeamInfo();
        _result.setTid(_cursor.getLong(_cursorIndexOfTid));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setType(_cursor.getString(_cursorIndexOfType));
        _result.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _result.setOwner(_cursor.getLong(_cursorIndexOfOwner));
        _result.setCreator(_cursor.getLong(_cursorIndexOfCreator));
        _result.setMaxMembers(_cursor.getInt(_cursorIndexOfMaxMembers));
        _result.setIntro(_cursor.getString(_cursorIndexOfIntro));
        _result.setBits(_cursor.getLong(_cursorIndexOfBits));
        _result.setCtime(_cursor.getLong(_cursorIndexOfCtime));
        _result.setUtime(_cursor.getLong(_cursorIndexOfUtime));
        _result.setDtime(_cursor.getLong(_cursorIndexOfDtime));
        _result.setMemberValid(_cursor.getInt(_cursorIndexOfMemberValid));
        _result.setAnnounce(_cursor.getString(_cursorIndexOfAnnounce));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right away because this statement is used only once, unlike in the LiveData
      // methods.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<TeamInfo>> getActiveTeams() {
    // There are no arguments to bind; ordering by ctime descending puts the most recently created
    // active team first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from team_info where dtime=-1 order by ctime desc", 0);
    return new ComputableLiveData<List<TeamInfo>>(database.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<TeamInfo> compute() {
        if(_observer == null) {
          _observer = new Observer("team_info") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
          final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
          final int _cursorIndexOfCreator = _cursor.getColumnIndexOrThrow("creator");
          final int _cursorIndexOfMaxMembers = _cursor.getColumnIndexOrThrow("maxMembers");
          final int _cursorIndexOfIntro = _cursor.getColumnIndexOrThrow("intro");
          final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
          final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
          final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
          final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
          final int _cursorIndexOfMemberValid = _cursor.getColumnIndexOrThrow("memberValid");
          final int _cursorIndexOfAnnounce = _cursor.getColumnIndexOrThrow("announce");
          // getCount sizes the list up front, and the loop adds one TeamInfo per row in cursor
          // order.
          final List<TeamInfo> _result = new ArrayList<TeamInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TeamInfo _item;
            _item = new TeamInfo();
            _item.setTid(_cursor.getLong(_cursorIndexOfTid));
            _item.setName(_cursor.getString(_cursorIndexOfName));
            _item.setType(_cursor.getString(_cursorIndexOfType));
            _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
            _item.setOwner(_cursor.getLong(_cursorIndexOfOwner));
            _item.setCreator(_cursor.getLong(_cursorIndexOfCreator));
            _item.setMaxMembers(_cursor.getInt(_cursorIndexOfMaxMembers));
            _item.setIntro(_cursor.getString(_cursorIndexOfIntro));
            _item.setBits(_cursor.getLong(_cursorIndexOfBits));
            _item.setCtime(_cursor.getLong(_cursorIndexOfCtime));
            _item.setUtime(_cursor.getLong(_cursorIndexOfUtime));
            _item.setDtime(_cursor.getLong(_cursorIndexOfDtime));
            _item.setMemberValid(_cursor.getInt(_cursorIndexOfMemberValid));
            _item.setAnnounce(_cursor.getString(_cursorIndexOfAnnounce));
            _result.add(_item);
          }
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

  @Override
  public LiveData<List<TeamInfo>> getTeams( List<Long> tids) {
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    // The IN list gets one placeholder per element. For tids [5, 7, 9] the SQL becomes "select *
    // from team_info where tid in(?,?,?)", with 5, 7 and 9 bound to indexes 1 to 3.
    _stringBuilder.append("select * from team_info where tid in(");
    final int _inputSize = tids.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    // The argument count equals the list size because the query has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _argCount);
    int _argIndex = 1;
    for ( Long _item : tids) {
      // A null element is bound as NULL, which matches no row because tid IN (NULL) is never true.
      if(_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    return new ComputableLiveData<List<TeamInfo>>(database.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<TeamInfo> compute() {
        if(_observer == null) {
          _observer = new Observer("team_info") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
          final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
          final int _cursorIndexOfCreator = _cursor.getColumnIndexOrThrow("creator");
          final int _cursorIndexOfMaxMembers = _cursor.getColumnIndexOrThrow("maxMembers");
          final int _cursorIndexOfIntro = _cursor.getColumnIndexOrThrow("intro");
          final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
          final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
          final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
          final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
          final int _cursorIndexOfMemberValid = _cursor.getColumnIndexOrThrow("memberValid");
          final int _cursorIndexOfAnnounce = _cursor.getColumnIndexOrThrow("announce");
          // Duplicate ids in tids return the matching row only once, and the query sets no order
          // for the rows.
          final List<TeamInfo> _result = new ArrayList<TeamInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TeamInfo _item_1;
            _item_1 = new TeamInfo();
            _item_1.setTid(_cursor.getLong(_cursorIndexOfTid));
            _item_1.setName(_cursor.getString(_cursorIndexOfName));
            _item_1.setType(_cursor.getString(_cursorIndexOfType));
            _item_1.setIcon(_cursor.getString(_cursorIndexOfIcon));
            _item_1.setOwner(_cursor.getLong(_cursorIndexOfOwner));
            _item_1.setCreator(_cursor.getLong(_cursorIndexOfCreator));
            _item_1.setMaxMembers(_cursor.getInt(_cursorIndexOfMaxMembers));
            _item_1.setIntro(_cursor.getString(_cursorIndexOfIntro));
            _item_1.setBits(_cursor.getLong(_cursorIndexOfBits));
            _item_1.setCtime(_cursor.getLong(_cursorIndexOfCtime));
            _item_1.setUtime(_cursor.getLong(_cursorIndexOfUtime));
            _item_1.setDtime(_cursor.getLong(_cursorIndexOfDtime));
            _item_1.setMemberValid(_cursor.getInt(_cursorIndexOfMemberValid));
            _item_1.setAnnounce(_cursor.getString(_cursorIndexOfAnnounce));
            _result.add(_item_1);
          }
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

  @Override
  public List<TeamInfo> getTeamsSync( List<Long> tids) {
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("select * from team_info where tid in(");
    final int _inputSize = tids.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _argCount);
    int _argIndex = 1;
    for ( Long _item : tids) {
      if(_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
      final int _cursorIndexOfCreator = _cursor.getColumnIndexOrThrow("creator");
      final int _cursorIndexOfMaxMembers = _cursor.getColumnIndexOrThrow("maxMembers");
      final int _cursorIndexOfIntro = _cursor.getColumnIndexOrThrow("intro");
      final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
      final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
      final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
      final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
      final int _cursorIndexOfMemberValid = _cursor.getColumnIndexOrThrow("memberValid");
      final int _cursorIndexOfAnnounce = _cursor.getColumnIndexOrThrow("announce");
      final List<TeamInfo> _result = new ArrayList<TeamInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TeamInfo _item_1;
        _item_1 = new TeamInfo();
        _item_1.setTid(_cursor.getLong(_cursorIndexOfTid));
        _item_1.setName(_cursor.getString(_cursorIndexOfName));
        _item_1.setType(_cursor.getString(_cursorIndexOfType));
        _item_1.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _item_1.setOwner(_cursor.getLong(_cursorIndexOfOwner));
        _item_1.setCreator(_cursor.getLong(_cursorIndexOfCreator));
        _item_1.setMaxMembers(_cursor.getInt(_cursorIndexOfMaxMembers));
        _item_1.setIntro(_cursor.getString(_cursorIndexOfIntro));
        _item_1.setBits(_cursor.getLong(_cursorIndexOfBits));
        _item_1.setCtime(_cursor.getLong(_cursorIndexOfCtime));
        _item_1.setUtime(_cursor.getLong(_cursorIndexOfUtime));
        _item_1.setDtime(_cursor.getLong(_cursorIndexOfDtime));
        _item_1.setMemberValid(_cursor.getInt(_cursorIndexOfMemberValid));
        _item_1.setAnnounce(_cursor.getString(_cursorIndexOfAnnounce));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> getTeamIds() {
    // Selects only tid, so column 0 of the cursor is that column, and only active teams (dtime=-1)
    // are included.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select tid from team_info where dtime=-1", 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // A NULL tid becomes a null element instead of 0.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteTeams( List<Long> tids) {
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("delete from team_info where tid in (");
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, tids.size());
    _stringBuilder.append(")");
    final String _query = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_query);
    int _argIndex = 1;
    for ( Long _item : tids) {
      if(_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
