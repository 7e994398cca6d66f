/*
 * Implements RecentContactDao on a RoomDatabase by binding SQL statements and mapping cursor rows
 * to RecentContact objects field by field. Writes go through one insertion adapter and one
 * reusable delete statement, both built in the constructor, and each runs inside its own
 * transaction. Reads come in two kinds: findRecentContact queries once on the calling thread,
 * while the LiveData methods wrap the query in a ComputableLiveData that reruns it on the
 * database's query executor. They also register an invalidation observer on recent_contact, so any
 * insert, replace or delete done here pushes a fresh result to active observers.
 */
package com.cynolio.service.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker.Observer;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cynolio.service.entity.RecentContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class RecentContactDaoImpl implements RecentContactDao {
  /**
   * Database every method runs against; supplies transactions, cursors, the query executor and the
   * invalidation tracker.
   */
  private final RoomDatabase __db;

  /**
   * Created once and reused by both insertRecentContact and replaceRecentContact, which differ
   * only in name.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRecentContact;

  /**
   * Reusable compiled delete used by deleteRecentContact; it is acquired and released around each
   * call rather than compiled each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRecentContact;

  public RecentContactDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Insert-or-replace means a row that clashes on a unique or primary key is removed and the new
    // one written in its place, so the same method serves both insert and update.
    this.__insertionAdapterOfRecentContact = new EntityInsertionAdapter<RecentContact>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `recent_contact`(`sessionId`,`sessionType`,`from`,`utime`,`tag`,`stickyTime`,`msgType`,`subMsgType`,`content`,`unread`,`attach`,`recentUuid`,`seq`,`msgStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentContact value) {
        stmt.bindLong(1, value.getSessionId());
        if (value.getSessionType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSessionType());
        }
        stmt.bindLong(3, value.getFrom());
        stmt.bindLong(4, value.getUpdateTime());
        stmt.bindLong(5, value.getTag());
        stmt.bindLong(6, value.getStickyTime());
        if (value.getMsgType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMsgType());
        }
        if (value.getSubMsgType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSubMsgType());
        }
        if (value.getContent() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContent());
        }
        stmt.bindLong(10, value.getUnreadCount());
        if (value.getAttach() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAttach());
        }
        if (value.getRecentUuid() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRecentUuid());
        }
        stmt.bindLong(13, value.getSeq());
        stmt.bindLong(14, value.getMsgStatus());
      }
    };
    // The SQL text is fixed, so one compiled statement can be shared across calls.
    this.__preparedStmtOfDeleteRecentContact = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from recent_contact where sessionId=? and sessionType=?";
        return _query;
      }
    };
  }

  @Override
  public void insertRecentContact(final RecentContact recentContact) {
    // The transaction makes the write atomic and lets the invalidation tracker notice the change
    // to recent_contact once it commits.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecentContact.insert(recentContact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceRecentContact(final RecentContact recentContact) {
    __db.beginTransaction();
    try {
      // Same adapter and same insert-or-replace statement as insertRecentContact.
      __insertionAdapterOfRecentContact.insert(recentContact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecentContact(final long sessionId, final String sessionType) {
    // Acquired before the transaction and released in the finally block, so the shared statement
    // goes back for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecentContact.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, sessionId);
      _argIndex = 2;
      // A null session type binds NULL, and sessionType=NULL is never true in SQL, so such a call
      // deletes nothing.
      if (sessionType == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, sessionType);
      }
      // Runs the delete; the count of removed rows it returns is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRecentContact.release(_stmt);
    }
  }

  @Override
  public LiveData<List<RecentContact>> loadRecentContacts() {
    // Rows with a null msgType are left out; there is no order by, so list order is whatever
    // SQLite returns.
    final String _sql = "select * from recent_contact where msgType is not null";
    // The query object lives as long as the LiveData, because every recompute reuses it; it is
    // only handed back to the pool in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute runs on the query executor when the LiveData becomes active and again after each
    // invalidate, so the whole query reruns on every change.
    return new ComputableLiveData<List<RecentContact>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<RecentContact> compute() {
        // The observer is created and registered on the first compute only; later recomputes reuse
        // it.
        if (_observer == null) {
          _observer = new Observer("recent_contact") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Fired after a committed write to recent_contact; marks the data stale so compute
              // runs again and posts the new list.
              invalidate();
            }
          };
          // The tracker holds this observer weakly, so it stays registered only while the
          // _observer field of this LiveData keeps it reachable.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are looked up by name once per compute, and a missing column throws;
          // utime and unread are the stored names of updateTime and unreadCount.
          final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
          final int _cursorIndexOfSessionType = _cursor.getColumnIndexOrThrow("sessionType");
          final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("utime");
          final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
          final int _cursorIndexOfStickyTime = _cursor.getColumnIndexOrThrow("stickyTime");
          final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msgType");
          final int _cursorIndexOfSubMsgType = _cursor.getColumnIndexOrThrow("subMsgType");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unread");
          final int _cursorIndexOfAttach = _cursor.getColumnIndexOrThrow("attach");
          final int _cursorIndexOfRecentUuid = _cursor.getColumnIndexOrThrow("recentUuid");
          final int _cursorIndexOfSeq = _cursor.getColumnIndexOrThrow("seq");
          final int _cursorIndexOfMsgStatus = _cursor.getColumnIndexOrThrow("msgStatus");
          // Presized to the row count; an empty table yields an empty list, not null.
          final List<RecentContact> _result = new ArrayList<RecentContact>(_cursor.getCount());
          // Each row becomes a new RecentContact; SQL NULL strings come back as null, while
          // integer columns read by getLong or getInt give 0 for NULL.
          while(_cursor.moveToNext()) {
            final RecentContact _item;
            _item = new RecentContact();
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            _item.setSessionId(_tmpSessionId);
            final String _tmpSessionType;
            _tmpSessionType = _cursor.getString(_cursorIndexOfSessionType);
            _item.setSessionType(_tmpSessionType);
            final long _tmpFrom;
            _tmpFrom = _cursor.getLong(_cursorIndexOfFrom);
            _item.setFrom(_tmpFrom);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            final long _tmpTag;
            _tmpTag = _cursor.getLong(_cursorIndexOfTag);
            _item.setTag(_tmpTag);
            final long _tmpStickyTime;
            _tmpStickyTime = _cursor.getLong(_cursorIndexOfStickyTime);
            _item.setStickyTime(_tmpStickyTime);
            final String _tmpMsgType;
            _tmpMsgType = _cursor.getString(_cursorIndexOfMsgType);
            _item.setMsgType(_tmpMsgType);
            final String _tmpSubMsgType;
            _tmpSubMsgType = _cursor.getString(_cursorIndexOfSubMsgType);
            _item.setSubMsgType(_tmpSubMsgType);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item.setContent(_tmpContent);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            _item.setUnreadCount(_tmpUnreadCount);
            final String _tmpAttach;
            _tmpAttach = _cursor.getString(_cursorIndexOfAttach);
            _item.setAttach(_tmpAttach);
            final String _tmpRecentUuid;
            _tmpRecentUuid = _cursor.getString(_cursorIndexOfRecentUuid);
            _item.setRecentUuid(_tmpRecentUuid);
            final long _tmpSeq;
            _tmpSeq = _cursor.getLong(_cursorIndexOfSeq);
            _item.setSeq(_tmpSeq);
            final int _tmpMsgStatus;
            _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
            _item.setMsgStatus(_tmpMsgStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement is kept for the next recompute.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query once this LiveData is garbage collected, since no earlier point
        // knows the last compute has run.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<RecentContact>> loadRecentContactsWithLimit(final int limit) {
    // SQLite reads a negative limit as no limit and limit 0 as no rows; for example limit 20 over
    // 5 matching rows gives all 5.
    final String _sql = "select * from recent_contact where msgType is not null limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once here, so every later recompute uses the same limit; a different cap needs a new
    // call.
    _statement.bindLong(_argIndex, limit);
    return new ComputableLiveData<List<RecentContact>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<RecentContact> compute() {
        // Same lazy, single registration as in loadRecentContacts, tied to this LiveData instance.
        if (_observer == null) {
          _observer = new Observer("recent_contact") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Reruns the limited query in full after each invalidation.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
          final int _cursorIndexOfSessionType = _cursor.getColumnIndexOrThrow("sessionType");
          final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("utime");
          final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
          final int _cursorIndexOfStickyTime = _cursor.getColumnIndexOrThrow("stickyTime");
          final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msgType");
          final int _cursorIndexOfSubMsgType = _cursor.getColumnIndexOrThrow("subMsgType");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unread");
          final int _cursorIndexOfAttach = _cursor.getColumnIndexOrThrow("attach");
          final int _cursorIndexOfRecentUuid = _cursor.getColumnIndexOrThrow("recentUuid");
          final int _cursorIndexOfSeq = _cursor.getColumnIndexOrThrow("seq");
          final int _cursorIndexOfMsgStatus = _cursor.getColumnIndexOrThrow("msgStatus");
          final List<RecentContact> _result = new ArrayList<RecentContact>(_cursor.getCount());
          // Builds one RecentContact per row, at most limit of them when limit is zero or more.
          while(_cursor.moveToNext()) {
            final RecentContact _item;
            _item = new RecentContact();
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            _item.setSessionId(_tmpSessionId);
            final String _tmpSessionType;
            _tmpSessionType = _cursor.getString(_cursorIndexOfSessionType);
            _item.setSessionType(_tmpSessionType);
            final long _tmpFrom;
            _tmpFrom = _cursor.getLong(_cursorIndexOfFrom);
            _item.setFrom(_tmpFrom);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            final long _tmpTag;
            _tmpTag = _cursor.getLong(_cursorIndexOfTag);
            _item.setTag(_tmpTag);
            final long _tmpStickyTime;
            _tmpStickyTime = _cursor.getLong(_cursorIndexOfStickyTime);
            _item.setStickyTime(_tmpStickyTime);
            final String _tmpMsgType;
            _tmpMsgType = _cursor.getString(_cursorIndexOfMsgType);
            _item.setMsgType(_tmpMsgType);
            final String _tmpSubMsgType;
            _tmpSubMsgType = _cursor.getString(_cursorIndexOfSubMsgType);
            _item.setSubMsgType(_tmpSubMsgType);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item.setContent(_tmpContent);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            _item.setUnreadCount(_tmpUnreadCount);
            final String _tmpAttach;
            _tmpAttach = _cursor.getString(_cursorIndexOfAttach);
            _item.setAttach(_tmpAttach);
            final String _tmpRecentUuid;
            _tmpRecentUuid = _cursor.getString(_cursorIndexOfRecentUuid);
            _item.setRecentUuid(_tmpRecentUuid);
            final long _tmpSeq;
            _tmpSeq = _cursor.getLong(_cursorIndexOfSeq);
            _item.setSeq(_tmpSeq);
            final int _tmpMsgStatus;
            _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
            _item.setMsgStatus(_tmpMsgStatus);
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
  public RecentContact findRecentContact(final long sessionId, final String sessionType) {
    // One-shot lookup that runs synchronously on the calling thread, unlike the LiveData reads.
    final String _sql = "select * from recent_contact where sessionId=? and sessionType=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    _argIndex = 2;
    // A null session type binds NULL, which sessionType= never matches, so the result is then
    // null.
    if (sessionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionType);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfSessionType = _cursor.getColumnIndexOrThrow("sessionType");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("utime");
      final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
      final int _cursorIndexOfStickyTime = _cursor.getColumnIndexOrThrow("stickyTime");
      final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msgType");
      final int _cursorIndexOfSubMsgType = _cursor.getColumnIndexOrThrow("subMsgType");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unread");
      final int _cursorIndexOfAttach = _cursor.getColumnIndexOrThrow("attach");
      final int _cursorIndexOfRecentUuid = _cursor.getColumnIndexOrThrow("recentUuid");
      final int _cursorIndexOfSeq = _cursor.getColumnIndexOrThrow("seq");
      final int _cursorIndexOfMsgStatus = _cursor.getColumnIndexOrThrow("msgStatus");
      final RecentContact _result;
      // Only the first row is mapped; if several rows match, the rest are ignored.
      if(_cursor.moveToFirst()) {
        _result = new RecentContact();
        final long _tmpSessionId;
        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        _result.setSessionId(_tmpSessionId);
        final String _tmpSessionType;
        _tmpSessionType = _cursor.getString(_cursorIndexOfSessionType);
        _result.setSessionType(_tmpSessionType);
        final long _tmpFrom;
        _tmpFrom = _cursor.getLong(_cursorIndexOfFrom);
        _result.setFrom(_tmpFrom);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
        final long _tmpTag;
        _tmpTag = _cursor.getLong(_cursorIndexOfTag);
        _result.setTag(_tmpTag);
        final long _tmpStickyTime;
        _tmpStickyTime = _cursor.getLong(_cursorIndexOfStickyTime);
        _result.setStickyTime(_tmpStickyTime);
        final String _tmpMsgType;
        _tmpMsgType = _cursor.getString(_cursorIndexOfMsgType);
        _result.setMsgType(_tmpMsgType);
        final String _tmpSubMsgType;
        _tmpSubMsgType = _cursor.getString(_cursorIndexOfSubMsgType);
        _result.setSubMsgType(_tmpSubMsgType);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
        final int _tmpUnreadCount;
        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _result.setUnreadCount(_tmpUnreadCount);
        final String _tmpAttach;
        _tmpAttach = _cursor.getString(_cursorIndexOfAttach);
        _result.setAttach(_tmpAttach);
        final String _tmpRecentUuid;
        _tmpRecentUuid = _cursor.getString(_cursorIndexOfRecentUuid);
        _result.setRecentUuid(_tmpRecentUuid);
        final long _tmpSeq;
        _tmpSeq = _cursor.getLong(_cursorIndexOfSeq);
        _result.setSeq(_tmpSeq);
        final int _tmpMsgStatus;
        _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
        _result.setMsgStatus(_tmpMsgStatus);
      } else {
        // No matching row gives null, so callers must check before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released here because this query runs exactly once.
      _statement.release();
    }
  }

  @Override
  public LiveData<RecentContact> observeRecentContact(final long sessionId,
      final String sessionType) {
    // Same query as findRecentContact, wrapped in LiveData that follows later changes to the row.
    final String _sql = "select * from recent_contact where sessionId=? and sessionType=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    _argIndex = 2;
    if (sessionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionType);
    }
    // Any write to recent_contact, even to another session, triggers a recompute of this
    // single-row query.
    return new ComputableLiveData<RecentContact>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected RecentContact compute() {
        if (_observer == null) {
          _observer = new Observer("recent_contact") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // Registration happens once, on the first compute, with the same weak-observer rule as
          // the list queries.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
          final int _cursorIndexOfSessionType = _cursor.getColumnIndexOrThrow("sessionType");
          final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("utime");
          final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
          final int _cursorIndexOfStickyTime = _cursor.getColumnIndexOrThrow("stickyTime");
          final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msgType");
          final int _cursorIndexOfSubMsgType = _cursor.getColumnIndexOrThrow("subMsgType");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unread");
          final int _cursorIndexOfAttach = _cursor.getColumnIndexOrThrow("attach");
          final int _cursorIndexOfRecentUuid = _cursor.getColumnIndexOrThrow("recentUuid");
          final int _cursorIndexOfSeq = _cursor.getColumnIndexOrThrow("seq");
          final int _cursorIndexOfMsgStatus = _cursor.getColumnIndexOrThrow("msgStatus");
          final RecentContact _result;
          // Emits null while no matching row exists, for example after deleteRecentContact removes
          // it, and a full object again once it is reinserted.
          if(_cursor.moveToFirst()) {
            _result = new RecentContact();
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            _result.setSessionId(_tmpSessionId);
            final String _tmpSessionType;
            _tmpSessionType = _cursor.getString(_cursorIndexOfSessionType);
            _result.setSessionType(_tmpSessionType);
            final long _tmpFrom;
            _tmpFrom = _cursor.getLong(_cursorIndexOfFrom);
            _result.setFrom(_tmpFrom);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _result.setUpdateTime(_tmpUpdateTime);
            final long _tmpTag;
            _tmpTag = _cursor.getLong(_cursorIndexOfTag);
            _result.setTag(_tmpTag);
            final long _tmpStickyTime;
            _tmpStickyTime = _cursor.getLong(_cursorIndexOfStickyTime);
            _result.setStickyTime(_tmpStickyTime);
            final String _tmpMsgType;
            _tmpMsgType = _cursor.getString(_cursorIndexOfMsgType);
            _result.setMsgType(_tmpMsgType);
            final String _tmpSubMsgType;
            _tmpSubMsgType = _cursor.getString(_cursorIndexOfSubMsgType);
            _result.setSubMsgType(_tmpSubMsgType);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _result.setContent(_tmpContent);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            _result.setUnreadCount(_tmpUnreadCount);
            final String _tmpAttach;
            _tmpAttach = _cursor.getString(_cursorIndexOfAttach);
            _result.setAttach(_tmpAttach);
            final String _tmpRecentUuid;
            _tmpRecentUuid = _cursor.getString(_cursorIndexOfRecentUuid);
            _result.setRecentUuid(_tmpRecentUuid);
            final long _tmpSeq;
            _tmpSeq = _cursor.getLong(_cursorIndexOfSeq);
            _result.setSeq(_tmpSeq);
            final int _tmpMsgStatus;
            _tmpMsgStatus = _cursor.getInt(_cursorIndexOfMsgStatus);
            _result.setMsgStatus(_tmpMsgStatus);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query is kept for recomputes and returned to the pool only when this LiveData
        // is collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public void deleteRecentContacts(final List<Long> deleteTid, final String sessionType) {
    // The SQL text depends on the list size, so it is built per call instead of using a shared
    // statement.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from recent_contact where sessionId in(");
    // A null list throws NullPointerException here, before anything is compiled.
    final int _inputSize = deleteTid.size();
    // one placeholder per id in the list
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and sessionType=");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // A fresh statement is compiled every call, because the placeholder count changes with the
    // list.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Ids take positions 1 to size in list order; a null element binds NULL, which an in list
    // never matches.
    for (Long _item : deleteTid) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // With three ids the SQL is in(?,?,?) and sessionType=?, so the ids take positions 1 to 3 and
    // the session type position 4.
    _argIndex = 1 + _inputSize;
    if (sessionType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sessionType);
    }
    // The delete alone runs inside the transaction; building and binding the statement happen
    // before it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
