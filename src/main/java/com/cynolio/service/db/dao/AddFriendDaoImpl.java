/*
 * Implements AddFriendDao directly on Room's runtime classes. One insertion adapter and four
 * reusable SQL statements are built once in the constructor and share the database passed in. Each
 * write runs inside its own transaction. The two reads return LiveData that reruns its query on
 * Room's query executor whenever add_friend_info changes.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cynolio.service.entity.AddFriendInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class AddFriendDaoImpl implements AddFriendDao {
    private final RoomDatabase database;

    /**
     * Holds the INSERT OR REPLACE statement and the binder that maps AddFriendInfo getters onto
     * the nine columns.
     */
    private final EntityInsertionAdapter insertionAdapter;

    /**
     * A SharedSQLiteStatement compiles its query once and lends the same statement out through
     * acquire and release, so each write method must release what it acquired.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    private final SharedSQLiteStatement markAllReadStatement;

    private final SharedSQLiteStatement deleteByFidStatement;

    private final SharedSQLiteStatement markHandledStatement;

    public AddFriendDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<AddFriendInfo>(database) {
            @Override
            public String createQuery() {
                // Column order here must match the bind indexes below: position 1 is fid and
                // position 9 is unread.
                return "INSERT OR REPLACE INTO `add_friend_info`(`fid`,`uid`,`msg`,`alias`,`source`,`expireTime`,`utime`,`dtime`,`unread`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AddFriendInfo value) {
                statement.bindLong(1, value.getFriendId());
                statement.bindLong(2, value.getUserId());
                // The three text columns are bound as SQL NULL when absent, because bindString
                // does not accept null.
                if (value.getMessage() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getMessage());
                }
                if (value.getAlias() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getAlias());
                }
                if (value.getSource() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getSource());
                }
                // Times and unread are bound as numbers with no null path, so insert() never
                // writes NULL into these columns.
                statement.bindLong(6, value.getExpireTime());
                statement.bindLong(7, value.getUpdateTime());
                statement.bindLong(8, value.getDeleteTime());
                statement.bindLong(9, value.getUnreadCount());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "delete from add_friend_info";
                return _query;
            }
        };
        this.markAllReadStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "update add_friend_info set unread=1 where unread=0";
                return _query;
            }
        };
        this.deleteByFidStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "delete from add_friend_info where fid=?";
                return _query;
            }
        };
        // Only this statement writes unread=2, and only for the row whose fid matches.
        this.markHandledStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "update add_friend_info set unread=2 where fid=?";
                return _query;
            }
        };
    }

    @Override
    public void insert(AddFriendInfo user) {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(user);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before beginTransaction and released in finally after
        // endTransaction. This returns the shared statement even when the update throws.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // The changed-row count returned by executeUpdateDelete is discarded; deleting from an
            // empty table is not an error.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public void markAllRead() {
        final SupportSQLiteStatement _stmt = markAllReadStatement.acquire();
        database.beginTransaction();
        try {
            // Only rows still at 0 change, so rows at 2 keep their handled state; afterwards
            // countUnread() reports 0.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            markAllReadStatement.release(_stmt);
        }
    }

    @Override
    public void deleteByFid(long uid) {
        final SupportSQLiteStatement _stmt = deleteByFidStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.bindLong(1, uid);
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByFidStatement.release(_stmt);
        }
    }

    @Override
    public void markHandled(long fid) {
        final SupportSQLiteStatement _stmt = markHandledStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.bindLong(1, fid);
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            markHandledStatement.release(_stmt);
        }
    }

    @Override
    public LiveData<Integer> countUnread() {
        // count(*) always yields exactly one row, so the null branches below only guard against a
        // cursor that returned nothing.
        final String _sql = "select count(*) from add_friend_info where unread=0";
        // The query is acquired with zero arguments. It lives as long as the LiveData wrapper and
        // is released only in finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // ComputableLiveData runs compute() on the query executor when the LiveData becomes
        // active, and again after each invalidate().
        return new ComputableLiveData(database.getQueryExecutor()) {
            private InvalidationTracker.Observer observer;

            protected Integer queryCount() {
                // The observer is registered lazily on the first computation. addWeakObserver
                // holds it weakly, so this field is what keeps it alive as long as the LiveData.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("add_friend_info") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Any write to add_friend_info, including inserts and deletes, marks
                            // the value stale and triggers a fresh count.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                final Cursor _cursor = database.query(_statement);
                try {
                    final Integer _result;
                    // For an empty table count(*) returns 0, not null. For example, a table whose
                    // rows all have unread=1 yields 0.
                    if (_cursor.moveToFirst()) {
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
                    // Closing in finally frees the cursor even when reading throws; the query
                    // object stays for the next recomputation.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            protected Object compute() {
                return queryCount();
            }
        }.getLiveData();
    }

    @Override
    public LiveData<List<AddFriendInfo>> getAll() {
        // utime desc puts the most recently updated rows first; rows with equal utime come in no
        // defined order.
        final String _sql = "select * from add_friend_info order by utime desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData(database.getQueryExecutor()) {
            private InvalidationTracker.Observer observer;

            protected List<AddFriendInfo> queryAll() {
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("add_friend_info") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                final Cursor _cursor = database.query(_statement);
                try {
                    // Indexes are looked up by name once per query, and getColumnIndexOrThrow
                    // fails fast if the table lacks a column.
                    final int _cursorIndexOfFriendId = _cursor.getColumnIndexOrThrow("fid");
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("uid");
                    final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("msg");
                    final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
                    final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
                    final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
                    final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("utime");
                    final int _cursorIndexOfDeleteTime = _cursor.getColumnIndexOrThrow("dtime");
                    final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unread");
                    // The list is presized from getCount and is empty, not null, when the table
                    // has no rows.
                    final List<AddFriendInfo> _result = new ArrayList<AddFriendInfo>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final AddFriendInfo _item;
                        _item = new AddFriendInfo();
                        final long _tmpFriendId;
                        _tmpFriendId = _cursor.getLong(_cursorIndexOfFriendId);
                        _item.setFriendId(_tmpFriendId);
                        final long _tmpUserId;
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                        _item.setUserId(_tmpUserId);
                        final String _tmpMessage;
                        // getString returns null for NULL text columns, matching the nulls that
                        // insert writes.
                        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                        _item.setMessage(_tmpMessage);
                        final String _tmpAlias;
                        _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
                        _item.setAlias(_tmpAlias);
                        final String _tmpSource;
                        _tmpSource = _cursor.getString(_cursorIndexOfSource);
                        _item.setSource(_tmpSource);
                        final long _tmpExpireTime;
                        // Numeric columns read with getLong or getInt come back as 0 for NULL, so
                        // these fields need no null checks.
                        _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime);
                        _item.setExpireTime(_tmpExpireTime);
                        final long _tmpUpdateTime;
                        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        _item.setUpdateTime(_tmpUpdateTime);
                        final long _tmpDeleteTime;
                        _tmpDeleteTime = _cursor.getLong(_cursorIndexOfDeleteTime);
                        _item.setDeleteTime(_tmpDeleteTime);
                        final int _tmpUnreadCount;
                        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
                        _item.setUnreadCount(_tmpUnreadCount);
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

            @Override
            protected Object compute() {
                // Each recomputation returns a new list, so observers receive a fresh object after
                // every change.
                return queryAll();
            }
        }.getLiveData();
    }
}
