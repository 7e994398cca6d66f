/*
 * Stores and reads rows of a SQLite table named message through Room, mapping each row to a
 * Message2 with seventeen columns. Writes go through one insert-or-replace adapter and two
 * reusable delete statements, and each runs inside a database transaction that commits only if the
 * statement completes without throwing. Every read filters by session id and session type. Three
 * reads return LiveData lists whose query reruns on the database's query executor whenever the
 * message table is invalidated, and two return a single row or null on the caller's thread. Each
 * read copies cursor columns into a new Message2 by looking up column indexes by name, so the
 * column names written here must match the table. The deletes that take lists build their SQL at
 * call time, with one placeholder per element.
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

import com.cynolio.service.entity.Message2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements MessageDao against one RoomDatabase. Apart from that database and the statement
 * holders created in the constructor, it keeps no state, so every method works only on its
 * arguments and the table.
 */
public final class MessageDaoImpl implements MessageDao {
  /**
   * Shared by every method for transactions, cursor queries, compiling statements and the
   * invalidation tracker that drives the LiveData reads.
   */
  private final RoomDatabase __db;
  /**
   * Turns one Message2 into a bound INSERT OR REPLACE. It is reused by insert, insertAll and
   * delete, so changing it changes all three.
   */
  private final EntityInsertionAdapter<Message2> __insertionAdapterOfMessage2;
  /**
   * Holds one compiled delete-by-session statement that is reused across calls. Each use must
   * acquire it and release it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBySession;
  /**
   * Works like the delete-by-session holder, with an extra uuid condition.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBySessionAndUuid;

  /**
   * Builds the adapter and the two statement holders only. Their SQL is compiled the first time
   * each is acquired or used, not here.
   */
  public MessageDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessage2 = new EntityInsertionAdapter<Message2>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a row clashing with an existing row on the table's primary or
        // unique key replaces that row instead of failing. The column order here fixes the
        // placeholder positions 1 to 17 that bind must follow.
        return "INSERT OR REPLACE INTO `message`(`uuid`,`seq`,`fromType`,`from`,`fromNick`,`sessionType`,`sessionId`,`content`,`ctime`,`msgType`,`subMsgType`,`attach`,`msgStatus`,`attachStatus`,`bits`,`expireTime`,`fromUut`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Message2 value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        stmt.bindLong(2, value.getSeq());
        if (value.getFromType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFromType());
        }
        // The column is written as `from` in backticks in the INSERT because FROM is a reserved
        // SQL word. The reads use select * and fetch the column by name, so they need no quoting.
        stmt.bindLong(4, value.getFrom());
        if (value.getFromNick() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFromNick());
        }
        if (value.getSessionType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSessionType());
        }
        stmt.bindLong(7, value.getSessionId());
        if (value.getContent() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getContent());
        }
        // The Java property is createTime, but the column is ctime. Every ordering and the ctime
        // filter in the reads refer to this value.
        stmt.bindLong(9, value.getCreateTime());
        if (value.getMsgType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMsgType());
        }
        if (value.getSubMsgType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSubMsgType());
        }
        if (value.getAttach() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAttach());
        }
        stmt.bindLong(13, value.getMsgStatus());
        stmt.bindLong(14, value.getAttachStatus());
        stmt.bindLong(15, value.getBits());
        stmt.bindLong(16, value.getExpireTime());
        // This is the last of the 17 placeholders. Adding a column means changing createQuery,
        // this method and every cursor-reading block below together.
        stmt.bindLong(17, value.getFromUut());
      }
    };
    this.__preparedStmtOfDeleteBySession = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // sessionType=? compared with a bound NULL is never true in SQL, so a null sessionType
        // deletes no rows. The same holds for every query in this class that filters on
        // sessionType or uuid.
        return "delete from message where sessionId=? and sessionType=?";
      }
    };
    this.__preparedStmtOfDeleteBySessionAndUuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only rows that match all three values. A null uuid, like a null sessionType,
        // matches nothing.
        return "delete from message where sessionId=? and sessionType=? and uuid=?";
      }
    };
  }

  @Override
  public void insert(final Message2 message) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back, so nothing partial is left.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessage2.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<Message2> messages) {
    __db.beginTransaction();
    try {
      // The raw Iterable cast lets the list reach the adapter's Iterable overload. The whole list
      // is written in one transaction, so one failing row rolls back every row of the call. An
      // empty list writes nothing and commits.
      __insertionAdapterOfMessage2.insert((Iterable) messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Goes through the insert-or-replace adapter, so the row is written rather than removed.
  @Override
  public void delete(final Message2 message) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessage2.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBySession(final long sid, final String sessionType) {
    // The shared statement is taken before the transaction starts. It is released in the finally
    // block after endTransaction, so it can be reused even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySession.acquire();
    __db.beginTransaction();
    try {
      // Positions follow the SQL: 1 is sessionId and 2 is sessionType. Rebinding each time
      // replaces any values left from the previous use of the shared statement.
      _stmt.bindLong(1, sid);
      if (sessionType == null) {
        _stmt.bindNull(2);
      } else {
        _stmt.bindString(2, sessionType);
      }
      // The count of deleted rows that executeUpdateDelete returns is not used. Deleting zero rows
      // still commits normally.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Leaving out this release would keep the cached statement marked as in use, and later calls
      // would then compile a fresh statement each time.
      __preparedStmtOfDeleteBySession.release(_stmt);
    }
  }

  @Override
  public void deleteByUuid(final long sid, final String sessionType, final String uuid) {
    // Follows the same acquire, bind, execute and release sequence as deleteBySession, with uuid
    // bound at position 3.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySessionAndUuid.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, sid);
      if (sessionType == null) {
        _stmt.bindNull(2);
      } else {
        _stmt.bindString(2, sessionType);
      }
      if (uuid == null) {
        _stmt.bindNull(3);
      } else {
        _stmt.bindString(3, uuid);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBySessionAndUuid.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Message2>> getMessages(final long sid, final String sessionType) {
    // Rows come back newest first by ctime. Rows with an equal ctime have no defined order between
    // them.
    final String _sql = "select * from message where sessionId=? and sessionType=? order by ctime desc";
    // Takes a pooled query object sized for two arguments. It stays bound and held for the whole
    // life of the returned LiveData, not just one run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    _argIndex = 2;
    if (sessionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionType);
    }
    // ComputableLiveData runs compute on the query executor when the LiveData becomes active and
    // again after each invalidate, then posts the new list to observers.
    return new ComputableLiveData<List<Message2>>(__db.getQueryExecutor()) {
      // The invalidation tracker keeps only a weak reference to this observer. This field holds
      // the strong reference, so notifications last as long as this LiveData object is reachable.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Message2> compute() {
        // Registers the observer only on the first compute, so later recomputes do not add
        // duplicate observers and registration happens on the executor thread.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("message") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any committed write to the message table, including inserts and deletes from this
              // class, triggers a full requery. The change does not need to touch the same
              // session.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same bound _statement is run on every recompute, which is why it cannot be released
        // at the end of compute.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up once per run instead of once per row.
          // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a named
          // column.
          final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
          final int _cursorIndexOfSeq = _cursor.getColumnIndexOrThrow("seq");
          final int _cursorIndexOfFromType = _cursor.getColumnIndexOrThrow("fromType");
          final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
          final int _cursorIndexOfFromNick = _cursor.getColumnIndexOrThrow("fromNick");
          final int _cursorIndexOfSessionType = _cursor.getColumnIndexOrThrow("sessionType");
          final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("ctime");
          final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msgType");
          final int _cursorIndexOfSubMsgType = _cursor.getColumnIndexOrThrow("subMsgType");
          final int _cursorIndexOfAttach = _cursor.getColumnIndexOrThrow("attach");
          final int _cursorIndexOfMsgStatus = _cursor.getColumnIndexOrThrow("msgStatus");
          final int _cursorIndexOfAttachStatus = _cursor.getColumnIndexOrThrow("attachStatus");
          final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
          final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
          final int _cursorIndexOfFromUut = _cursor.getColumnIndexOrThrow("fromUut");
          // The row count sets the initial capacity, so adding rows does not regrow the list.
          final List<Message2> _result = new ArrayList<Message2>(_cursor.getCount());
          // An empty result skips the loop and posts an empty list, not null.
          while(_cursor.moveToNext()) {
            final Message2 _item;
            _item = new Message2();
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            _item.setUuid(_tmpUuid);
            final long _tmpSeq;
            _tmpSeq = _cursor.getLong(_cursorIndexOfSeq);
            _item.setSeq(_tmpSeq);
            final String _tmpFromType;
            _tmpFromType = _cursor.getString(_cursorIndexOfFromType);
            _item.setFromType(_tmpFromType);
            final long _tmpFrom;
            _tmpFrom = _cursor.getLong(_cursorIndexOfFrom);
            _item.setFrom(_tmpFrom);
            final String _tmpFromNick;
            _tmpFromNick = _cursor.getString(_cursorIndexOfFromNick);
            _item.setFromNick(_tmpFromNick);
            final String _tmpSessionType;
            _tmpSessionType = _cursor.getString(_cursorIndexOfSessionType);
            _item.setSessionType(_tmpSessionType);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            _item.setSessionId(_tmpSessionId);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item.setContent(_tmpContent);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmpCreateTime);
            final String _tmpMsgType;
            _tmpMsgType = _cursor.getString(_cursorIndexOfMsgType);
            _item.setMsgType(_tmpMsgType);
            final String _tmpSubMsgType;
            _tmpSubMsgType = _cursor.getString(_cursorIndexOfSubMsgType);
            _item.setSubMsgType(_tmpSubMsgType);
            final String _tmpAttach;
            _tmpAttach = _cursor.getString(_cursorIndexOfAttach);
            _item.setAttach(_tmpAttach);
            final int _tmpMsgStatus;
            _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
            _item.setMsgStatus(_tmpMsgStatus);
            final int _tmpAttachStatus;
            _tmpAttachStatus = _cursor.getInt(_cursorIndexOfAttachStatus);
            _item.setAttachStatus(_tmpAttachStatus);
            final long _tmpBits;
            _tmpBits = _cursor.getLong(_cursorIndexOfBits);
            _item.setBits(_tmpBits);
            final long _tmpExpireTime;
            _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime);
            _item.setExpireTime(_tmpExpireTime);
            final long _tmpFromUut;
            _tmpFromUut = _cursor.getLong(_cursorIndexOfFromUut);
            _item.setFromUut(_tmpFromUut);
            _result.add(_item);
          }
          // Each run builds a new list and new Message2 objects, so observers never see earlier
          // results change in place.
          return _result;
        } finally {
          // Closes the cursor even when mapping throws, so a failed run does not leak it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query only when this ComputableLiveData is garbage collected, because
        // compute keeps rerunning it until then.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<Message2>> getMessagesBefore(final long sid, final String sessionType,
      final long timestamp, final int limit) {
    // Pages backwards: ctime must be strictly below timestamp. For example, with timestamp 1000
    // and limit 20, up to 20 rows with ctime 999 or less come back newest first. A row whose ctime
    // equals 1000 is excluded.
    final String _sql = "select * from message where sessionId=? and sessionType=? and ctime<? order by ctime desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    _argIndex = 2;
    if (sessionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionType);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, timestamp);
    _argIndex = 4;
    // limit is bound as an integer argument of LIMIT. A value of 0 yields an empty list, and
    // SQLite treats a negative LIMIT as no upper bound.
    _statement.bindLong(_argIndex, limit);
    // Uses the same recompute-on-invalidation machinery as getMessages. The four bound values stay
    // fixed for the life of this LiveData, so a new page needs a new call.
    return new ComputableLiveData<List<Message2>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Message2> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("message") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Reruns the four-argument query as it was bound at call time.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
          final int _cursorIndexOfSeq = _cursor.getColumnIndexOrThrow("seq");
          final int _cursorIndexOfFromType = _cursor.getColumnIndexOrThrow("fromType");
          final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
          final int _cursorIndexOfFromNick = _cursor.getColumnIndexOrThrow("fromNick");
          final int _cursorIndexOfSessionType = _cursor.getColumnIndexOrThrow("sessionType");
          final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("ctime");
          final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msgType");
          final int _cursorIndexOfSubMsgType = _cursor.getColumnIndexOrThrow("subMsgType");
          final int _cursorIndexOfAttach = _cursor.getColumnIndexOrThrow("attach");
          final int _cursorIndexOfMsgStatus = _cursor.getColumnIndexOrThrow("msgStatus");
          final int _cursorIndexOfAttachStatus = _cursor.getColumnIndexOrThrow("attachStatus");
          final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
          final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
          final int _cursorIndexOfFromUut = _cursor.getColumnIndexOrThrow("fromUut");
          final List<Message2> _result = new ArrayList<Message2>(_cursor.getCount());
          // The loop copies rows in the query's order, newest first, with at most limit rows.
          while(_cursor.moveToNext()) {
            final Message2 _item;
            _item = new Message2();
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            _item.setUuid(_tmpUuid);
            final long _tmpSeq;
            _tmpSeq = _cursor.getLong(_cursorIndexOfSeq);
            _item.setSeq(_tmpSeq);
            final String _tmpFromType;
            _tmpFromType = _cursor.getString(_cursorIndexOfFromType);
            _item.setFromType(_tmpFromType);
            final long _tmpFrom;
            _tmpFrom = _cursor.getLong(_cursorIndexOfFrom);
            _item.setFrom(_tmpFrom);
            final String _tmpFromNick;
            _tmpFromNick = _cursor.getString(_cursorIndexOfFromNick);
            _item.setFromNick(_tmpFromNick);
            final String _tmpSessionType;
            _tmpSessionType = _cursor.getString(_cursorIndexOfSessionType);
            _item.setSessionType(_tmpSessionType);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            _item.setSessionId(_tmpSessionId);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item.setContent(_tmpContent);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmpCreateTime);
            final String _tmpMsgType;
            _tmpMsgType = _cursor.getString(_cursorIndexOfMsgType);
            _item.setMsgType(_tmpMsgType);
            final String _tmpSubMsgType;
            _tmpSubMsgType = _cursor.getString(_cursorIndexOfSubMsgType);
            _item.setSubMsgType(_tmpSubMsgType);
            final String _tmpAttach;
            _tmpAttach = _cursor.getString(_cursorIndexOfAttach);
            _item.setAttach(_tmpAttach);
            final int _tmpMsgStatus;
            _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
            _item.setMsgStatus(_tmpMsgStatus);
            final int _tmpAttachStatus;
            _tmpAttachStatus = _cursor.getInt(_cursorIndexOfAttachStatus);
            _item.setAttachStatus(_tmpAttachStatus);
            final long _tmpBits;
            _tmpBits = _cursor.getLong(_cursorIndexOfBits);
            _item.setBits(_tmpBits);
            final long _tmpExpireTime;
            _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime);
            _item.setExpireTime(_tmpExpireTime);
            final long _tmpFromUut;
            _tmpFromUut = _cursor.getLong(_cursorIndexOfFromUut);
            _item.setFromUut(_tmpFromUut);
            _result.add(_item);
          }
          // Like getMessages, each run returns a newly built list.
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
  public LiveData<List<Message2>> getMessagesByType(final long sid, final String sessionType,
      final String msgType) {
    // No direction is given after order by ctime, so it defaults to ascending and rows come back
    // oldest first. This is the reverse of getMessages and getMessagesBefore.
    final String _sql = "select * from message where sessionId=? and sessionType=? and msgType=? order by ctime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    _argIndex = 2;
    if (sessionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionType);
    }
    _argIndex = 3;
    // Matching uses SQL equality, so msgType values must match exactly. A null msgType matches no
    // rows.
    if (msgType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, msgType);
    }
    // Recomputes on every write to the message table, as the other LiveData reads do.
    return new ComputableLiveData<List<Message2>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Message2> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("message") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
          final int _cursorIndexOfSeq = _cursor.getColumnIndexOrThrow("seq");
          final int _cursorIndexOfFromType = _cursor.getColumnIndexOrThrow("fromType");
          final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
          final int _cursorIndexOfFromNick = _cursor.getColumnIndexOrThrow("fromNick");
          final int _cursorIndexOfSessionType = _cursor.getColumnIndexOrThrow("sessionType");
          final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("ctime");
          final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msgType");
          final int _cursorIndexOfSubMsgType = _cursor.getColumnIndexOrThrow("subMsgType");
          final int _cursorIndexOfAttach = _cursor.getColumnIndexOrThrow("attach");
          final int _cursorIndexOfMsgStatus = _cursor.getColumnIndexOrThrow("msgStatus");
          final int _cursorIndexOfAttachStatus = _cursor.getColumnIndexOrThrow("attachStatus");
          final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
          final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
          final int _cursorIndexOfFromUut = _cursor.getColumnIndexOrThrow("fromUut");
          final List<Message2> _result = new ArrayList<Message2>(_cursor.getCount());
          // The rows are mapped in the same column order as the insert adapter binds them.
          while(_cursor.moveToNext()) {
            final Message2 _item;
            _item = new Message2();
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            _item.setUuid(_tmpUuid);
            final long _tmpSeq;
            _tmpSeq = _cursor.getLong(_cursorIndexOfSeq);
            _item.setSeq(_tmpSeq);
            final String _tmpFromType;
            _tmpFromType = _cursor.getString(_cursorIndexOfFromType);
            _item.setFromType(_tmpFromType);
            final long _tmpFrom;
            _tmpFrom = _cursor.getLong(_cursorIndexOfFrom);
            _item.setFrom(_tmpFrom);
            final String _tmpFromNick;
            _tmpFromNick = _cursor.getString(_cursorIndexOfFromNick);
            _item.setFromNick(_tmpFromNick);
            final String _tmpSessionType;
            _tmpSessionType = _cursor.getString(_cursorIndexOfSessionType);
            _item.setSessionType(_tmpSessionType);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            _item.setSessionId(_tmpSessionId);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item.setContent(_tmpContent);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmpCreateTime);
            final String _tmpMsgType;
            _tmpMsgType = _cursor.getString(_cursorIndexOfMsgType);
            _item.setMsgType(_tmpMsgType);
            final String _tmpSubMsgType;
            _tmpSubMsgType = _cursor.getString(_cursorIndexOfSubMsgType);
            _item.setSubMsgType(_tmpSubMsgType);
            final String _tmpAttach;
            _tmpAttach = _cursor.getString(_cursorIndexOfAttach);
            _item.setAttach(_tmpAttach);
            final int _tmpMsgStatus;
            _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
            _item.setMsgStatus(_tmpMsgStatus);
            final int _tmpAttachStatus;
            _tmpAttachStatus = _cursor.getInt(_cursorIndexOfAttachStatus);
            _item.setAttachStatus(_tmpAttachStatus);
            final long _tmpBits;
            _tmpBits = _cursor.getLong(_cursorIndexOfBits);
            _item.setBits(_tmpBits);
            final long _tmpExpireTime;
            _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime);
            _item.setExpireTime(_tmpExpireTime);
            final long _tmpFromUut;
            _tmpFromUut = _cursor.getLong(_cursorIndexOfFromUut);
            _item.setFromUut(_tmpFromUut);
            _result.add(_item);
          }
          // A session with no rows of the given type yields an empty list.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled three-argument query is released only when this object is collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public Message2 getMessageByUuid(final long sid, final String sessionType, final String uuid) {
    // Runs at once on the calling thread and returns a plain object. Nothing is observed, so later
    // changes to the row are not reported.
    final String _sql = "select * from message where sessionId=? and sessionType=? and uuid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    _argIndex = 2;
    if (sessionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionType);
    }
    _argIndex = 3;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    // Stays null when no row matches, and that null is what the caller receives.
    Message2 _result = null;
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfSeq = _cursor.getColumnIndexOrThrow("seq");
      final int _cursorIndexOfFromType = _cursor.getColumnIndexOrThrow("fromType");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfFromNick = _cursor.getColumnIndexOrThrow("fromNick");
      final int _cursorIndexOfSessionType = _cursor.getColumnIndexOrThrow("sessionType");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("ctime");
      final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msgType");
      final int _cursorIndexOfSubMsgType = _cursor.getColumnIndexOrThrow("subMsgType");
      final int _cursorIndexOfAttach = _cursor.getColumnIndexOrThrow("attach");
      final int _cursorIndexOfMsgStatus = _cursor.getColumnIndexOrThrow("msgStatus");
      final int _cursorIndexOfAttachStatus = _cursor.getColumnIndexOrThrow("attachStatus");
      final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
      final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
      final int _cursorIndexOfFromUut = _cursor.getColumnIndexOrThrow("fromUut");
      // Only the first row of the cursor is read. If more than one row matched, the rest are
      // ignored.
      if(_cursor.moveToFirst()) {
        _result = new Message2();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _result.setUuid(_tmpUuid);
        final long _tmpSeq;
        _tmpSeq = _cursor.getLong(_cursorIndexOfSeq);
        _result.setSeq(_tmpSeq);
        final String _tmpFromType;
        _tmpFromType = _cursor.getString(_cursorIndexOfFromType);
        _result.setFromType(_tmpFromType);
        final long _tmpFrom;
        _tmpFrom = _cursor.getLong(_cursorIndexOfFrom);
        _result.setFrom(_tmpFrom);
        final String _tmpFromNick;
        _tmpFromNick = _cursor.getString(_cursorIndexOfFromNick);
        _result.setFromNick(_tmpFromNick);
        final String _tmpSessionType;
        _tmpSessionType = _cursor.getString(_cursorIndexOfSessionType);
        _result.setSessionType(_tmpSessionType);
        final long _tmpSessionId;
        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        _result.setSessionId(_tmpSessionId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final String _tmpMsgType;
        _tmpMsgType = _cursor.getString(_cursorIndexOfMsgType);
        _result.setMsgType(_tmpMsgType);
        final String _tmpSubMsgType;
        _tmpSubMsgType = _cursor.getString(_cursorIndexOfSubMsgType);
        _result.setSubMsgType(_tmpSubMsgType);
        final String _tmpAttach;
        _tmpAttach = _cursor.getString(_cursorIndexOfAttach);
        _result.setAttach(_tmpAttach);
        final int _tmpMsgStatus;
        _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
        _result.setMsgStatus(_tmpMsgStatus);
        final int _tmpAttachStatus;
        _tmpAttachStatus = _cursor.getInt(_cursorIndexOfAttachStatus);
        _result.setAttachStatus(_tmpAttachStatus);
        final long _tmpBits;
        _tmpBits = _cursor.getLong(_cursorIndexOfBits);
        _result.setBits(_tmpBits);
        final long _tmpExpireTime;
        _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime);
        _result.setExpireTime(_tmpExpireTime);
        final long _tmpFromUut;
        _tmpFromUut = _cursor.getLong(_cursorIndexOfFromUut);
        _result.setFromUut(_tmpFromUut);
      }
      // The return inside try still runs the finally block, so the cursor and the pooled query are
      // freed before the caller gets the result.
      return _result;
    } finally {
      _cursor.close();
      // Unlike the LiveData reads, the query is released right after its single use, which returns
      // it to the pool.
      _statement.release();
    }
  }

  @Override
  public Message2 getLatestMessage(final long sid, final String sessionType) {
    // With descending order and limit 1, the result is the row with the largest ctime, or null
    // when the session has none. When several rows share that ctime, the query does not fix which
    // one is chosen.
    final String _sql = "select * from message where sessionId=? and sessionType=? order by ctime desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    _argIndex = 2;
    if (sessionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionType);
    }
    Message2 _result = null;
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfSeq = _cursor.getColumnIndexOrThrow("seq");
      final int _cursorIndexOfFromType = _cursor.getColumnIndexOrThrow("fromType");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfFromNick = _cursor.getColumnIndexOrThrow("fromNick");
      final int _cursorIndexOfSessionType = _cursor.getColumnIndexOrThrow("sessionType");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("ctime");
      final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msgType");
      final int _cursorIndexOfSubMsgType = _cursor.getColumnIndexOrThrow("subMsgType");
      final int _cursorIndexOfAttach = _cursor.getColumnIndexOrThrow("attach");
      final int _cursorIndexOfMsgStatus = _cursor.getColumnIndexOrThrow("msgStatus");
      final int _cursorIndexOfAttachStatus = _cursor.getColumnIndexOrThrow("attachStatus");
      final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
      final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
      final int _cursorIndexOfFromUut = _cursor.getColumnIndexOrThrow("fromUut");
      // An empty cursor makes moveToFirst return false, so _result stays null.
      if(_cursor.moveToFirst()) {
        _result = new Message2();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _result.setUuid(_tmpUuid);
        final long _tmpSeq;
        _tmpSeq = _cursor.getLong(_cursorIndexOfSeq);
        _result.setSeq(_tmpSeq);
        final String _tmpFromType;
        _tmpFromType = _cursor.getString(_cursorIndexOfFromType);
        _result.setFromType(_tmpFromType);
        final long _tmpFrom;
        _tmpFrom = _cursor.getLong(_cursorIndexOfFrom);
        _result.setFrom(_tmpFrom);
        final String _tmpFromNick;
        _tmpFromNick = _cursor.getString(_cursorIndexOfFromNick);
        _result.setFromNick(_tmpFromNick);
        final String _tmpSessionType;
        _tmpSessionType = _cursor.getString(_cursorIndexOfSessionType);
        _result.setSessionType(_tmpSessionType);
        final long _tmpSessionId;
        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        _result.setSessionId(_tmpSessionId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final String _tmpMsgType;
        _tmpMsgType = _cursor.getString(_cursorIndexOfMsgType);
        _result.setMsgType(_tmpMsgType);
        final String _tmpSubMsgType;
        _tmpSubMsgType = _cursor.getString(_cursorIndexOfSubMsgType);
        _result.setSubMsgType(_tmpSubMsgType);
        final String _tmpAttach;
        _tmpAttach = _cursor.getString(_cursorIndexOfAttach);
        _result.setAttach(_tmpAttach);
        final int _tmpMsgStatus;
        _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
        _result.setMsgStatus(_tmpMsgStatus);
        final int _tmpAttachStatus;
        _tmpAttachStatus = _cursor.getInt(_cursorIndexOfAttachStatus);
        _result.setAttachStatus(_tmpAttachStatus);
        final long _tmpBits;
        _tmpBits = _cursor.getLong(_cursorIndexOfBits);
        _result.setBits(_tmpBits);
        final long _tmpExpireTime;
        _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime);
        _result.setExpireTime(_tmpExpireTime);
        final long _tmpFromUut;
        _tmpFromUut = _cursor.getLong(_cursorIndexOfFromUut);
        _result.setFromUut(_tmpFromUut);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the pooled query is released, and both steps run on success
      // and on failure.
      _statement.release();
    }
  }

  @Override
  public void deleteBySessions(final List<Long> sids, final String sessionType) {
    // The SQL is built per call because the IN list needs one placeholder for each element of
    // sids. A null sids list throws at size() before any SQL runs.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from message where sessionId in (");
    final int _inputSize = sids.size();
    // For three ids the text becomes "delete from message where sessionId in (?,?,?) and
    // sessionType=?", so there are four placeholders in total.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and sessionType=");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // A new statement is compiled on every call because its text changes with the list length. It
    // is not one of the shared statements created in the constructor.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : sids) {
      // A null element is bound as NULL. Under IN, a NULL never equals a sessionId, so that
      // element matches nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // sessionType follows the ids, at position size + 1. With three ids it is bound at position 4.
    _argIndex = 1 + _inputSize;
    if (sessionType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sessionType);
    }
    // Only the execution is inside the transaction. Building the SQL and binding happen before it,
    // so if either throws, no transaction is opened.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByUuids(final long sid, final String sessionType, final List<String> uuids) {
    // Here the fixed parameters come first, and the variable-length uuid list comes last.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from message where sessionId=");
    _stringBuilder.append("?");
    _stringBuilder.append(" and sessionType=");
    _stringBuilder.append("?");
    _stringBuilder.append(" and uuid in(");
    final int _inputSize = uuids.size();
    // For two uuids the text ends with "uuid in(?,?)", which gives four placeholders in total.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled per call, for the same reason as in deleteBySessions.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, sid);
    _argIndex = 2;
    if (sessionType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sessionType);
    }
    // Uuids are bound starting at position 3, after sid at 1 and sessionType at 2. With two uuids
    // they fill positions 3 and 4.
    _argIndex = 3;
    for (String _item : uuids) {
      // A null uuid in the list is bound as NULL and matches no row, while the other uuids are
      // still deleted.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // All matching rows are removed in one statement within one transaction, so either every
    // matching row is deleted or none is.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
