/*
 * Stores team applications in the team_apply_info table and exposes them either as direct writes
 * or as LiveData that re-runs its query. Inserts go through one insertion adapter that binds a
 * TeamApply field by field, passing applierUserInfo and sourceType through converters. Updates and
 * deletes use shared prepared statements that are acquired, bound, run inside a database
 * transaction and then released. The two observing methods bind their argument once into a pooled
 * query and re-run it on the database query executor whenever the invalidation tracker reports a
 * change to team_apply_info.
 */
package com.cynolio.service.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.cynolio.service.entity.FriendSourceConverter;
import com.cynolio.service.entity.TeamApply;
import com.cynolio.service.entity.UserInfoConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class TeamApplyDaoImpl implements TeamApplyDao {
  private final androidx.room.RoomDatabase __db;

  /**
   * Builds and binds the insert statement for a TeamApply. Both insertTeamApply and
   * replaceTeamApply write through it, so either one overwrites a conflicting row.
   */
  private final androidx.room.EntityInsertionAdapter __insertionAdapterOfTeamApply;

  /**
   * Serializes the applier user info into the applierUserInfo text column on insert, and
   * deserializes it when observeTeamApplies reads rows back.
   */
  private final UserInfoConverter __userInfoConverter = new UserInfoConverter();

  /**
   * Maps sourceType to and from its stored string form. The sourceData column does not use this
   * converter and is bound as a plain string.
   */
  private final FriendSourceConverter __sourceDataConverter = new FriendSourceConverter();

  /**
   * Each shared statement below hands out a compiled statement on acquire() and takes it back on
   * release(). Every write method pairs the two in a finally block, so an update that fails still
   * returns its statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTeamApplies;

  private final SharedSQLiteStatement __preparedStmtOfMarkAllTeamAppliesRead;

  private final SharedSQLiteStatement __preparedStmtOfAgreeTeamApply;

  private final SharedSQLiteStatement __preparedStmtOfRejectTeamApply;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOldTeamApplies;

  public TeamApplyDaoImpl(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTeamApply = new androidx.room.EntityInsertionAdapter<TeamApply>(__db) {
      @Override
      public String createQuery() {
        // The eleven columns match bind indexes 1 to 11. nullif turns a bound id of 0 into NULL,
        // so an entity whose getId() is 0 is written with a NULL id, while any other id is stored
        // as given. OR REPLACE replaces a row that collides on a unique key instead of rejecting
        // the insert.
        return "INSERT OR REPLACE INTO `team_apply_info`(`type`,`id`,`tid`,`name`,`applierUserInfo`,`msg`,`sourceType`,`sourceData`,`agree`,`unread`,`time`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, TeamApply value) {
        stmt.bindLong(1, value.type);
        // Index 2 feeds the nullif placeholder, so the value bound here decides whether the id is
        // kept or written as NULL.
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getTid());
        // bindString does not accept null, so a null name is bound as SQL NULL instead. Every
        // nullable text column below follows the same pattern.
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        // The converter's output, not the original object, decides the null case: if serialize
        // returns null, the column is left NULL.
        final String _tmp = __userInfoConverter.serialize(value.getApplierUserInfo());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        if (value.getMsg() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMsg());
        }
        // sourceType is written as the string that toDbString returns, and observeTeamApplies maps
        // it back with fromDbString.
        final String _tmp_1 = __sourceDataConverter.toDbString(value.getSourceType());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        if (value.getSourceData() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSourceData());
        }
        // agree, unread and time are bound as integers. agree is later overwritten with 1 or 2 by
        // agreeTeamApply and rejectTeamApply, and unread with 1 by markAllTeamAppliesRead.
        stmt.bindLong(9, value.getAgree());
        stmt.bindLong(10, value.getUnread());
        stmt.bindLong(11, value.getTime());
      }
    };
    this.__preparedStmtOfDeleteAllTeamApplies = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row, with no filter.
        final String _query = "delete from team_apply_info";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAllTeamAppliesRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets unread to 1 on every row. countUnreadTeamApplies counts only rows with unread=0, so
        // after this runs that count is 0 for any time argument until rows with unread 0 are
        // inserted again.
        final String _query = "update team_apply_info set unread=1";
        return _query;
      }
    };
    this.__preparedStmtOfAgreeTeamApply = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on tid alone, so every row sharing that tid gets agree=1, not just one
        // application.
        final String _query = "update team_apply_info set agree=1 where tid=?";
        return _query;
      }
    };
    this.__preparedStmtOfRejectTeamApply = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Uses the same match as the agree statement but writes 2. Whichever of agree or reject
        // runs last for a tid decides the stored value.
        final String _query = "update team_apply_info set agree=2 where tid=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldTeamApplies = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The cutoff is inclusive: with older=100, a row at time 100 is deleted and a row at time
        // 101 is kept.
        final String _query = "delete from team_apply_info where time<=?";
        return _query;
      }
    };
  }

  /**
   * Runs the single insert in its own transaction. If the insert throws, setTransactionSuccessful
   * is skipped and endTransaction rolls the write back.
   */
  @Override
  public void insertTeamApply(TeamApply apply) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTeamApply.insert(apply);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Follows the same path as insertTeamApply. The shared adapter's INSERT OR REPLACE means a row
   * with the same key is overwritten either way.
   */
  @Override
  public void replaceTeamApply(TeamApply apply) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTeamApply.insert(apply);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllTeamApplies() {
    // The statement is acquired before the transaction opens and released in the finally block
    // after it ends, so it goes back to the shared statement even when the delete throws.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTeamApplies.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTeamApplies.release(_stmt);
    }
  }

  @Override
  public void markAllTeamAppliesRead() {
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllTeamAppliesRead.acquire();
    __db.beginTransaction();
    try {
      // No arguments are bound, so the update reaches all rows whatever their time.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAllTeamAppliesRead.release(_stmt);
    }
  }

  @Override
  public void agreeTeamApply(long tid) {
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfAgreeTeamApply.acquire();
    __db.beginTransaction();
    try {
      // The statement is reused across calls, so tid is bound again on each call before it
      // executes.
      _stmt.bindLong(1, tid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfAgreeTeamApply.release(_stmt);
    }
  }

  @Override
  public void rejectTeamApply(long tid) {
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfRejectTeamApply.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, tid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRejectTeamApply.release(_stmt);
    }
  }

  /**
   * Deletes in one transaction every row whose time is at or before older. The number of removed
   * rows reported by executeUpdateDelete is discarded.
   */
  @Override
  public void deleteOldTeamApplies(long older) {
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldTeamApplies.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, older);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldTeamApplies.release(_stmt);
    }
  }

  /**
   * The emitted value counts rows with unread=0 and time strictly after the argument. For example,
   * with rows (time 100, unread 0), (200, 0) and (300, 1) and time=150, the result is 1: the row
   * at 100 fails the time test and the row at 300 has unread 1.
   */
  @Override
  public LiveData<Integer> countUnreadTeamApplies(long time) {
    final String _sql = "select count(*) from team_apply_info where unread=0 and time>?";
    // The pooled query is bound once here and reused by every recompute. It returns to the pool
    // only in finalize, so the binding stays in place for the LiveData's whole life.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, time);
    // ComputableLiveData runs compute() on the query executor, off the caller's thread, when the
    // LiveData becomes active and again after each invalidate().
    return new androidx.lifecycle.ComputableLiveData<Integer>(__db.getQueryExecutor()) {
      private androidx.room.InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        // The observer is registered on the first compute only. It is kept in a field because
        // addWeakObserver holds only a weak reference; without the field the observer could be
        // collected and updates would stop.
        if (_observer == null) {
          _observer = new androidx.room.InvalidationTracker.Observer("team_apply_info") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any write to team_apply_info triggers a recompute, even one that leaves this count
              // unchanged.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          // count(*) yields one row, so the null branches are taken only if the cursor is empty or
          // the cell is NULL.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed after every compute, but the query stays acquired for the next
          // recompute.
          _cursor.close();
        }
      }

      // Releasing in finalize ties the pooled query's return to garbage collection of this object,
      // not to its observers going away.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Emits rows with time strictly greater than after, newest first, and emits the whole list again
   * after any change to team_apply_info.
   */
  @Override
  public LiveData<List<TeamApply>> observeTeamApplies(long after) {
    final String _sql = "select * from team_apply_info where time>? order by time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, after);
    return new androidx.lifecycle.ComputableLiveData<List<TeamApply>>(__db.getQueryExecutor()) {
      private androidx.room.InvalidationTracker.Observer _observer;

      @Override
      protected List<TeamApply> compute() {
        if (_observer == null) {
          _observer = new androidx.room.InvalidationTracker.Observer("team_apply_info") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per compute. getColumnIndexOrThrow throws
          // IllegalArgumentException if one of these columns is absent from the result.
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfApplierUserInfo = _cursor.getColumnIndexOrThrow("applierUserInfo");
          final int _cursorIndexOfMsg = _cursor.getColumnIndexOrThrow("msg");
          final int _cursorIndexOfSourceType = _cursor.getColumnIndexOrThrow("sourceType");
          final int _cursorIndexOfSourceData = _cursor.getColumnIndexOrThrow("sourceData");
          final int _cursorIndexOfAgree = _cursor.getColumnIndexOrThrow("agree");
          final int _cursorIndexOfUnread = _cursor.getColumnIndexOrThrow("unread");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          // The list is presized to the row count so adding every row needs no growth.
          final List<TeamApply> _result = new ArrayList<TeamApply>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TeamApply _item;
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            // type is passed through the constructor; every other column is set through a setter
            // afterwards.
            _item = new TeamApply(_tmpType);
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            final long _tmpTid;
            _tmpTid = _cursor.getLong(_cursorIndexOfTid);
            _item.setTid(_tmpTid);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfApplierUserInfo);
            // applierUserInfo and sourceType go back through the same converters used in bind(),
            // so the values read out depend on those converters round-tripping their own strings.
            _item.setApplierUserInfo(__userInfoConverter.deserialize(_tmp));
            final String _tmpMsg;
            _tmpMsg = _cursor.getString(_cursorIndexOfMsg);
            _item.setMsg(_tmpMsg);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSourceType);
            _item.setSourceType(__sourceDataConverter.fromDbString(_tmp_1));
            final String _tmpSourceData;
            _tmpSourceData = _cursor.getString(_cursorIndexOfSourceData);
            _item.setSourceData(_tmpSourceData);
            final int _tmpAgree;
            _tmpAgree = _cursor.getInt(_cursorIndexOfAgree);
            _item.setAgree(_tmpAgree);
            final int _tmpUnread;
            _tmpUnread = _cursor.getInt(_cursorIndexOfUnread);
            _item.setUnread(_tmpUnread);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            _result.add(_item);
          }
          // When no row matches, the result is an empty list, never null.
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
}
