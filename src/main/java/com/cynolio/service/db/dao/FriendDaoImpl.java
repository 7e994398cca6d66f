/*
 * Implements FriendDao against a Room database, reading and writing rows of the friend_info table
 * and mapping each row's ten columns to and from FriendInfo. Writes go through the insertion
 * adapter, one of three reusable prepared statements, or a statement compiled per call. Each write
 * runs in its own transaction that commits only if the statement finishes without throwing. Reads
 * come in two forms. Synchronous methods query on the caller's thread and return plain values.
 * Observable methods return LiveData that is computed on the database's query executor and
 * recomputed whenever the invalidation tracker reports a change to friend_info.
 */
package com.cynolio.service.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cynolio.service.entity.FriendInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class FriendDaoImpl implements FriendDao {
  /**
   * Database shared by every method; it supplies transactions, cursors, the query executor and the
   * invalidation tracker.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by insert and insertAll, so the INSERT text is
   * prepared for the database only once.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFriendInfo;

  /**
   * Each SharedSQLiteStatement holds one prepared statement that callers borrow with acquire and
   * must hand back with release, so repeated updates and deletes avoid recompiling their SQL.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateBits;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAlias;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Builds the adapter and the three shared statements up front; they hold only SQL text and
   * binding logic, so the same objects serve every later call.
   */
  public FriendDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFriendInfo = new EntityInsertionAdapter<FriendInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that breaks a primary key or unique constraint is replaced
        // instead of the insert failing, so inserting a friend already stored overwrites all ten
        // columns. The column order here fixes the placeholder positions that bind fills in.
        return "INSERT OR REPLACE INTO `friend_info`(`fid`,`uid`,`alias`,`source`,`ctime`,`utime`,`dtime`,`flag`,`bits`,`mobile`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendInfo value) {
        // Positions 1 to 10 must match the column list in createQuery; the numeric fields are
        // bound directly as longs.
        stmt.bindLong(1, value.getFriendId());
        stmt.bindLong(2, value.getUserId());
        // The three string fields are checked for null because a null must be bound with bindNull
        // rather than bindString, which keeps the column NULL in the stored row.
        if (value.getAlias() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAlias());
        }
        if (value.getSource() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSource());
        }
        stmt.bindLong(5, value.getCreateTime());
        stmt.bindLong(6, value.getUpdateTime());
        stmt.bindLong(7, value.getDeleteTime());
        stmt.bindLong(8, value.getFlag());
        stmt.bindLong(9, value.getBits());
        if (value.getMobile() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMobile());
        }
      }
    };
    // The shared statements below each touch only the row whose fid matches, and they leave every
    // other column unchanged.
    this.__preparedStmtOfUpdateBits = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "update friend_info set bits=? where fid=?";
      }
    };
    this.__preparedStmtOfUpdateAlias = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "update friend_info set alias=? where fid=?";
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from friend_info where fid=?";
      }
    };
  }

  /**
   * Inserts or replaces one row. The finally block always ends the transaction, and it commits
   * only if setTransactionSuccessful was reached, so an exception from the adapter rolls the
   * insert back.
   */
  @Override
  public void insert(FriendInfo info) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfFriendInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts the whole list in one transaction, so either every element is written or, if any
   * insert throws, none of them are kept.
   */
  @Override
  public void insertAll(List<FriendInfo> list) {
    __db.beginTransaction();
    try {
      // The cast picks the adapter's Iterable overload, which binds and executes the same prepared
      // statement once per element.
      __insertionAdapterOfFriendInfo.insert((Iterable) list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets the bits value of the row with this fid; if no row matches, the update changes nothing
   * and no error is raised.
   */
  @Override
  public void updateBits(long fid, long bits) {
    // The statement is acquired before the transaction begins and released only after it ends, so
    // it is never handed to another caller while this update may still be in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBits.acquire();
    __db.beginTransaction();
    try {
      // Placeholder 1 is the new bits and placeholder 2 is the fid, following the order in the SQL
      // text; swapping them would write to the wrong row.
      _stmt.bindLong(1, bits);
      _stmt.bindLong(2, fid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release sits in finally so the shared statement is returned for reuse even when executing
      // or committing throws.
      __preparedStmtOfUpdateBits.release(_stmt);
    }
  }

  /**
   * Replaces the alias of one friend row, following the same acquire, transaction and release
   * order as updateBits.
   */
  @Override
  public void updateAlias(long fid, String alias) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAlias.acquire();
    __db.beginTransaction();
    try {
      // A null alias is bound as SQL NULL, which clears the stored alias rather than leaving it as
      // it was.
      if (alias == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, alias);
      }
      _stmt.bindLong(2, fid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAlias.release(_stmt);
    }
  }

  /**
   * Removes the row with this fid inside a transaction; a fid with no row deletes nothing.
   */
  @Override
  public void deleteById(long fid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, fid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Returns LiveData for the single row with this fid. Its value is null while no such row exists
   * and is refreshed after any change to friend_info.
   */
  @Override
  public LiveData<FriendInfo> findFriend(final long fid) {
    // The query and its bound argument are created once per call and reused on every
    // recomputation, so they must stay valid for the lifetime of the returned LiveData.
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("select * from friend_info where fid=?", 1);
    int _argIndex = 1;
    _sql.bindLong(_argIndex, fid);
    // compute runs on the database's query executor, off the main thread, and its result is posted
    // as the LiveData value.
    return new ComputableLiveData<FriendInfo>(__db.getQueryExecutor()) {
      // Created lazily on the first compute, so no observer is registered for a LiveData whose
      // value is never computed.
      private InvalidationTracker.Observer _observer;

      @Override
      protected FriendInfo compute() {
        // The null check registers the observer only once, even though compute runs again after
        // each invalidation.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("friend_info") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate causes compute to run again, which re-runs the query and publishes the
              // fresh row.
              invalidate();
            }
          };
          // A weak observer lets the invalidation tracker drop it once this LiveData is no longer
          // referenced, so the tracker does not keep it alive.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The query runs after the observer is registered, so a change made while the query runs
        // still triggers another compute.
        final Cursor _cursor = __db.query(_sql);
        try {
          // Column positions are looked up by name once per query rather than per row;
          // getColumnIndexOrThrow throws if the table lacks the column.
          final int _cursorIndexOfFid = _cursor.getColumnIndexOrThrow("fid");
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
          final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
          final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
          final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
          final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
          final int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow("flag");
          final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
          final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
          final FriendInfo _result;
          // Only the first row is read; fid is expected to match at most one row, and any extra
          // rows would be ignored.
          if(_cursor.moveToFirst()) {
            _result = new FriendInfo();
            final long _tmpFid;
            _tmpFid = _cursor.getLong(_cursorIndexOfFid);
            _result.setFriendId(_tmpFid);
            final long _tmpUid;
            _tmpUid = _cursor.getLong(_cursorIndexOfUid);
            _result.setUserId(_tmpUid);
            final String _tmpAlias;
            _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
            _result.setAlias(_tmpAlias);
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            _result.setSource(_tmpSource);
            final long _tmpCtime;
            _tmpCtime = _cursor.getLong(_cursorIndexOfCtime);
            _result.setCreateTime(_tmpCtime);
            final long _tmpUtime;
            _tmpUtime = _cursor.getLong(_cursorIndexOfUtime);
            _result.setUpdateTime(_tmpUtime);
            final long _tmpDtime;
            _tmpDtime = _cursor.getLong(_cursorIndexOfDtime);
            _result.setDeleteTime(_tmpDtime);
            final long _tmpFlag;
            _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
            _result.setFlag(_tmpFlag);
            final long _tmpBits;
            _tmpBits = _cursor.getLong(_cursorIndexOfBits);
            _result.setBits(_tmpBits);
            final String _tmpMobile;
            _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
            _result.setMobile(_tmpMobile);
          } else {
            // No matching row yields null rather than an empty FriendInfo, so observers can tell a
            // missing friend from a stored one.
            _result = null;
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup throws.
          _cursor.close();
        }
      }

      // The pooled query is given back to RoomSQLiteQuery only when this object is garbage
      // collected, because every recomputation still needs it.
      @Override
      protected void finalize() {
        _sql.release();
      }
    }.getLiveData();
  }

  /**
   * Returns LiveData of all rows whose flag is 1, leaving out the row whose fid equals the
   * argument; it recomputes on any friend_info change.
   */
  @Override
  public LiveData<List<FriendInfo>> getFlaggedFriends(long myUid) {
    // Example: with rows fid 5 flag 1, fid 7 flag 1 and fid 9 flag 0, calling with myUid 7 yields
    // only the row for fid 5.
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("select * from friend_info where flag=1 and fid!=?", 1);
    int _argIndex = 1;
    _sql.bindLong(_argIndex, myUid);
    return new ComputableLiveData<List<FriendInfo>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<FriendInfo> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("friend_info") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_sql);
        try {
          final int _cursorIndexOfFid = _cursor.getColumnIndexOrThrow("fid");
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
          final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
          final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
          final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
          final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
          final int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow("flag");
          final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
          final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
          // Sized from getCount so the list needs no regrowth; with no matching rows it stays
          // empty rather than becoming null.
          final List<FriendInfo> _result = new ArrayList<FriendInfo>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits each row once and adds one
          // FriendInfo per row.
          while(_cursor.moveToNext()) {
            final FriendInfo _item;
            _item = new FriendInfo();
            final long _tmpFid;
            _tmpFid = _cursor.getLong(_cursorIndexOfFid);
            _item.setFriendId(_tmpFid);
            final long _tmpUid;
            _tmpUid = _cursor.getLong(_cursorIndexOfUid);
            _item.setUserId(_tmpUid);
            final String _tmpAlias;
            _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
            _item.setAlias(_tmpAlias);
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            _item.setSource(_tmpSource);
            final long _tmpCtime;
            _tmpCtime = _cursor.getLong(_cursorIndexOfCtime);
            _item.setCreateTime(_tmpCtime);
            final long _tmpUtime;
            _tmpUtime = _cursor.getLong(_cursorIndexOfUtime);
            _item.setUpdateTime(_tmpUtime);
            final long _tmpDtime;
            _tmpDtime = _cursor.getLong(_cursorIndexOfDtime);
            _item.setDeleteTime(_tmpDtime);
            final long _tmpFlag;
            _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
            _item.setFlag(_tmpFlag);
            final long _tmpBits;
            _tmpBits = _cursor.getLong(_cursorIndexOfBits);
            _item.setBits(_tmpBits);
            final String _tmpMobile;
            _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
            _item.setMobile(_tmpMobile);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _sql.release();
      }
    }.getLiveData();
  }

  /**
   * Returns LiveData for every row whose fid is in ids, recomputed on changes to friend_info; the
   * list of ids is read once, when this method is called.
   */
  @Override
  public LiveData<List<FriendInfo>> findFriends(List<Long> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from friend_info where fid in(");
    final int _inputSize = ids.size();
    // One placeholder is appended per id, so three ids give "in(?,?,?)"; an empty list gives
    // "in()" with no arguments.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of placeholders, which the pooled query needs in order
    // to hold that many bindings.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in list order starting at position 1. A null element is bound as NULL, and the
    // database does not treat NULL as equal to any fid, so it matches no row.
    for (Long _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Works like the other observable queries: the observer is registered on the first compute,
    // and every compute re-runs the same bound query.
    return new ComputableLiveData<List<FriendInfo>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<FriendInfo> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("friend_info") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_stmt);
        try {
          final int _cursorIndexOfFid = _cursor.getColumnIndexOrThrow("fid");
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
          final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
          final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
          final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
          final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
          final int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow("flag");
          final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
          final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
          // Rows arrive in whatever order the database returns them, which need not follow the
          // order of ids; ids with no row are simply absent.
          final List<FriendInfo> _result = new ArrayList<FriendInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FriendInfo _item_1;
            _item_1 = new FriendInfo();
            final long _tmpFid;
            _tmpFid = _cursor.getLong(_cursorIndexOfFid);
            _item_1.setFriendId(_tmpFid);
            final long _tmpUid;
            _tmpUid = _cursor.getLong(_cursorIndexOfUid);
            _item_1.setUserId(_tmpUid);
            final String _tmpAlias;
            _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
            _item_1.setAlias(_tmpAlias);
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            _item_1.setSource(_tmpSource);
            final long _tmpCtime;
            _tmpCtime = _cursor.getLong(_cursorIndexOfCtime);
            _item_1.setCreateTime(_tmpCtime);
            final long _tmpUtime;
            _tmpUtime = _cursor.getLong(_cursorIndexOfUtime);
            _item_1.setUpdateTime(_tmpUtime);
            final long _tmpDtime;
            _tmpDtime = _cursor.getLong(_cursorIndexOfDtime);
            _item_1.setDeleteTime(_tmpDtime);
            final long _tmpFlag;
            _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
            _item_1.setFlag(_tmpFlag);
            final long _tmpBits;
            _tmpBits = _cursor.getLong(_cursorIndexOfBits);
            _item_1.setBits(_tmpBits);
            final String _tmpMobile;
            _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
            _item_1.setMobile(_tmpMobile);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _stmt.release();
      }
    }.getLiveData();
  }

  /**
   * Synchronous form of findFriends: it builds the same IN query and runs it on the caller's
   * thread, so it needs a thread where blocking on the database is permitted.
   */
  @Override
  public List<FriendInfo> findFriendsSync(List<Long> fIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from friend_info where fid in(");
    final int _inputSize = fIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : fIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Unlike the observable forms, no observer is registered, so the returned list is a snapshot
    // that does not follow later changes.
    final Cursor _cursor = __db.query(_stmt);
    try {
      final int _cursorIndexOfFid = _cursor.getColumnIndexOrThrow("fid");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
      final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
      final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
      final int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow("flag");
      final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      final List<FriendInfo> _result = new ArrayList<FriendInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FriendInfo _item_1;
        _item_1 = new FriendInfo();
        final long _tmpFid;
        _tmpFid = _cursor.getLong(_cursorIndexOfFid);
        _item_1.setFriendId(_tmpFid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item_1.setUserId(_tmpUid);
        final String _tmpAlias;
        _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
        _item_1.setAlias(_tmpAlias);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item_1.setSource(_tmpSource);
        final long _tmpCtime;
        _tmpCtime = _cursor.getLong(_cursorIndexOfCtime);
        _item_1.setCreateTime(_tmpCtime);
        final long _tmpUtime;
        _tmpUtime = _cursor.getLong(_cursorIndexOfUtime);
        _item_1.setUpdateTime(_tmpUtime);
        final long _tmpDtime;
        _tmpDtime = _cursor.getLong(_cursorIndexOfDtime);
        _item_1.setDeleteTime(_tmpDtime);
        final long _tmpFlag;
        _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
        _item_1.setFlag(_tmpFlag);
        final long _tmpBits;
        _tmpBits = _cursor.getLong(_cursorIndexOfBits);
        _item_1.setBits(_tmpBits);
        final String _tmpMobile;
        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        _item_1.setMobile(_tmpMobile);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is released right after the cursor closes because nothing reuses it once this
      // call returns.
      _stmt.release();
    }
  }

  /**
   * Returns the bits column of the row with this fid, or 0 when no row matches, so a missing
   * friend cannot be told apart from one stored with bits 0.
   */
  @Override
  public long getBits(long fid) {
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("select bits from friend_info where fid=?", 1);
    int _argIndex = 1;
    _sql.bindLong(_argIndex, fid);
    final Cursor _cursor = __db.query(_sql);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // Index 0 is used directly because the query selects only the bits column.
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _sql.release();
    }
  }

  /**
   * Returns LiveData of every fid in friend_info, refreshed whenever the table changes; the query
   * takes no arguments.
   */
  @Override
  public LiveData<List<Long>> getFriendIds() {
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("select fid from friend_info", 0);
    return new ComputableLiveData<List<Long>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Long> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("friend_info") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_sql);
        try {
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Long _item;
            // Each value is checked for NULL before reading so that the list holds a null Long
            // instead of 0 for a NULL fid.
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
        }
      }

      @Override
      protected void finalize() {
        _sql.release();
      }
    }.getLiveData();
  }

  /**
   * Returns LiveData of every friend_info row, mapped with the same ten-column reading as the
   * other queries and recomputed on any change to the table.
   */
  @Override
  public LiveData<List<FriendInfo>> getAllFriends() {
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("select * from friend_info", 0);
    return new ComputableLiveData<List<FriendInfo>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<FriendInfo> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("friend_info") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_sql);
        try {
          final int _cursorIndexOfFid = _cursor.getColumnIndexOrThrow("fid");
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
          final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
          final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
          final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
          final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
          final int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow("flag");
          final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
          final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
          final List<FriendInfo> _result = new ArrayList<FriendInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FriendInfo _item;
            _item = new FriendInfo();
            final long _tmpFid;
            _tmpFid = _cursor.getLong(_cursorIndexOfFid);
            _item.setFriendId(_tmpFid);
            final long _tmpUid;
            _tmpUid = _cursor.getLong(_cursorIndexOfUid);
            _item.setUserId(_tmpUid);
            final String _tmpAlias;
            _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
            _item.setAlias(_tmpAlias);
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            _item.setSource(_tmpSource);
            final long _tmpCtime;
            _tmpCtime = _cursor.getLong(_cursorIndexOfCtime);
            _item.setCreateTime(_tmpCtime);
            final long _tmpUtime;
            _tmpUtime = _cursor.getLong(_cursorIndexOfUtime);
            _item.setUpdateTime(_tmpUtime);
            final long _tmpDtime;
            _tmpDtime = _cursor.getLong(_cursorIndexOfDtime);
            _item.setDeleteTime(_tmpDtime);
            final long _tmpFlag;
            _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
            _item.setFlag(_tmpFlag);
            final long _tmpBits;
            _tmpBits = _cursor.getLong(_cursorIndexOfBits);
            _item.setBits(_tmpBits);
            final String _tmpMobile;
            _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
            _item.setMobile(_tmpMobile);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _sql.release();
      }
    }.getLiveData();
  }

  /**
   * Returns LiveData of the rows whose bits share at least one set bit with tagBit.
   */
  @Override
  public LiveData<List<FriendInfo>> findByTag(long tagBit) {
    // Example: with tagBit 4, a row with bits 6 matches because 6 & 4 is 4, while a row with bits
    // 3 is left out because 3 & 4 is 0. Passing several bits, such as 5, matches rows having
    // either bit.
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("select * from friend_info where bits&? !=0", 1);
    int _argIndex = 1;
    _sql.bindLong(_argIndex, tagBit);
    return new ComputableLiveData<List<FriendInfo>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<FriendInfo> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("friend_info") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_sql);
        try {
          final int _cursorIndexOfFid = _cursor.getColumnIndexOrThrow("fid");
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
          final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
          final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
          final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
          final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
          final int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow("flag");
          final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
          final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
          final List<FriendInfo> _result = new ArrayList<FriendInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FriendInfo _item;
            _item = new FriendInfo();
            final long _tmpFid;
            _tmpFid = _cursor.getLong(_cursorIndexOfFid);
            _item.setFriendId(_tmpFid);
            final long _tmpUid;
            _tmpUid = _cursor.getLong(_cursorIndexOfUid);
            _item.setUserId(_tmpUid);
            final String _tmpAlias;
            _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
            _item.setAlias(_tmpAlias);
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            _item.setSource(_tmpSource);
            final long _tmpCtime;
            _tmpCtime = _cursor.getLong(_cursorIndexOfCtime);
            _item.setCreateTime(_tmpCtime);
            final long _tmpUtime;
            _tmpUtime = _cursor.getLong(_cursorIndexOfUtime);
            _item.setUpdateTime(_tmpUtime);
            final long _tmpDtime;
            _tmpDtime = _cursor.getLong(_cursorIndexOfDtime);
            _item.setDeleteTime(_tmpDtime);
            final long _tmpFlag;
            _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
            _item.setFlag(_tmpFlag);
            final long _tmpBits;
            _tmpBits = _cursor.getLong(_cursorIndexOfBits);
            _item.setBits(_tmpBits);
            final String _tmpMobile;
            _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
            _item.setMobile(_tmpMobile);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _sql.release();
      }
    }.getLiveData();
  }

  /**
   * Deletes every row whose fid is in ids in one statement and one transaction; ids with no row
   * are ignored.
   */
  @Override
  public void deleteByIds(List<Long> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from friend_info where fid in(");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // A new statement is compiled for each call because the number of placeholders depends on the
    // size of the list.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Arguments are bound before the transaction starts; only the execution and the commit run
    // inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
