/*
 * Stores and reads UserInfo rows in the user_info table of a RoomDatabase: it writes them with
 * INSERT OR REPLACE, changes single columns by uid, and fetches one row, several rows or all rows
 * either once or as LiveData that refreshes itself. The constructor builds one insertion adapter
 * and four update statements that every later call shares through the same database. Each write
 * runs inside its own database transaction, so a failure midway leaves the table untouched. Each
 * read maps every cursor row into a new UserInfo by looking up the nine column indexes by name
 * first.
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

import com.cynolio.service.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class UserInfoDaoImpl implements UserDao {
    /**
     * Shared by every method and by the LiveData subclasses, which call its query and invalidation
     * tracker from the query executor thread.
     */
    private final RoomDatabase database;

    /**
     * Turns one UserInfo or a list of them into bound INSERT OR REPLACE executions; used by both
     * insert methods.
     */
    private final EntityInsertionAdapter __insertionAdapterOfUserInfo;

    /**
     * Sets nick, icon and utime together for one uid; used only by updateNickAndIcon.
     */
    private final SharedSQLiteStatement updateProfileStatement;

    /**
     * Sets nick and utime for one uid; used only by updateNickAndTime.
     */
    private final SharedSQLiteStatement updateNickStatement;

    /**
     * Sets icon and utime for one uid; used only by updateIcon.
     */
    private final SharedSQLiteStatement updateIconStatement;

    /**
     * Sets mobile and utime for one uid; used only by updateMobile.
     */
    private final SharedSQLiteStatement updateMobileStatement;

    /**
     * Builds all write statements up front but compiles none of them here; each createQuery text
     * is used when the adapter or statement first acquires one.
     */
    public UserInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfUserInfo = new EntityInsertionAdapter<UserInfo>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row that clashes on a unique or primary key column is deleted
                // and the new one written, so inserting the same user twice keeps one row holding
                // the latest values. The nine placeholders must stay in the same order as the
                // column list, because bind fills them by position.
                return "INSERT OR REPLACE INTO `user_info`(`uid`,`userId`,`nick`,`mobile`,`icon`,`bits`,`ctime`,`utime`,`dtime`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserInfo value) {
                // Indexes start at 1 and follow the column list: 1 uid, 2 userId, 3 nick, 4
                // mobile, 5 icon, 6 bits, 7 ctime, 8 utime, 9 dtime.
                stmt.bindLong(1, value.uid);
                // The four text columns are checked for null because bindString needs a value; a
                // null field is stored as SQL NULL instead.
                if (value.userId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.userId);
                }
                if (value.nick == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.nick);
                }
                if (value.mobile == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.mobile);
                }
                if (value.icon == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.icon);
                }
                // The numeric fields go through bindLong with no null check, so each always writes
                // a number.
                stmt.bindLong(6, value.bits);
                stmt.bindLong(7, value.ctime);
                stmt.bindLong(8, value.utime);
                stmt.bindLong(9, value.dtime);
            }
        };
        this.updateProfileStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Binding order for this text is nick 1, icon 2, utime 3, uid 4; updateNickAndIcon
                // must follow it exactly.
                return "update user_info set nick=?, icon =?, utime=? where uid=?";
            }
        };
        this.updateNickStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "update user_info set nick=?,utime=? where uid=?";
            }
        };
        this.updateIconStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "update user_info set icon=?, utime=? where uid=?";
            }
        };
        this.updateMobileStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "update user_info set mobile=?,utime=? where uid=?";
            }
        };
    }

    /**
     * Wraps the whole list in one transaction, so either every user is written or, if any insert
     * throws, none are; an empty list commits an empty transaction.
     */
    @Override
    public void insertAllUsers(List<UserInfo> users) {
        this.database.beginTransaction();
        try {
            // The adapter binds and executes its shared statement once per element, in list order,
            // so a later element with the same key replaces an earlier one.
            this.__insertionAdapterOfUserInfo.insert(users);
            this.database.setTransactionSuccessful();
        } finally {
            // Runs on success and on failure; without setTransactionSuccessful having run,
            // endTransaction rolls the transaction back.
            this.database.endTransaction();
        }
    }

    /**
     * Same transaction pattern as insertAllUsers for a single row.
     */
    @Override
    public void insert(UserInfo userInfo) {
        this.database.beginTransaction();
        try {
            this.__insertionAdapterOfUserInfo.insert(userInfo);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Changes nick, icon and utime of the row whose uid matches; if no row has that uid nothing
     * changes and no error is raised. The other single-column updates below follow the same
     * acquire, bind, execute, release order.
     */
    @Override
    public void updateNickAndIcon(long uid, String nick, String icon, long updateTime) {
        // Acquire hands out the statement compiled once for this SharedSQLiteStatement, or a new
        // one if that one is in use, so it must be given back with release.
        final SupportSQLiteStatement _stmt = this.updateProfileStatement.acquire();
        this.database.beginTransaction();
        try {
            // Null strings are written as SQL NULL, so passing null clears the stored nick or icon
            // rather than leaving it unchanged.
            if (nick == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, nick);
            }
            if (icon == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, icon);
            }
            _stmt.bindLong(3, updateTime);
            _stmt.bindLong(4, uid);
            // The count of changed rows that executeUpdateDelete returns is not used, so callers
            // cannot tell whether the uid existed.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            // The transaction ends before the statement is released, so the statement is handed
            // back only once it is no longer in use.
            this.database.endTransaction();
            this.updateProfileStatement.release(_stmt);
        }
    }

    /**
     * Writes only nick and utime, leaving icon untouched; binding order is nick 1, utime 2, uid 3.
     */
    @Override
    public void updateNickAndTime(long uid, String nick, long updateTime) {
        final SupportSQLiteStatement _stmt = this.updateNickStatement.acquire();
        this.database.beginTransaction();
        try {
            if (nick == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, nick);
            }
            _stmt.bindLong(2, updateTime);
            _stmt.bindLong(3, uid);
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateNickStatement.release(_stmt);
        }
    }

    /**
     * Writes only icon and utime for the given uid; binding order is icon 1, utime 2, uid 3.
     */
    @Override
    public void updateIcon(long uid, String icon, long updateTime) {
        final SupportSQLiteStatement _stmt = this.updateIconStatement.acquire();
        this.database.beginTransaction();
        try {
            if (icon == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, icon);
            }
            _stmt.bindLong(2, updateTime);
            _stmt.bindLong(3, uid);
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateIconStatement.release(_stmt);
        }
    }

    /**
     * Writes only mobile and utime for the given uid; null clears the stored mobile.
     */
    @Override
    public void updateMobile(long uid, String mobile, long updateTime) {
        final SupportSQLiteStatement _stmt = this.updateMobileStatement.acquire();
        this.database.beginTransaction();
        try {
            if (mobile == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, mobile);
            }
            _stmt.bindLong(2, updateTime);
            _stmt.bindLong(3, uid);
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateMobileStatement.release(_stmt);
        }
    }

    /**
     * Returns LiveData that holds the user with this uid, or null while no such row exists, and
     * recomputes after any change to user_info.
     */
    @Override
    public LiveData<UserInfo> observeByUid(long uid) {
        // The query is bound once here and reused by every recompute, so it is released only in
        // finalize and not after each read.
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("select * from user_info where uid=?", 1);
        int _argIndex = 1;
        _sql.bindLong(_argIndex, uid);
        // ComputableLiveData runs compute on the database query executor once it is active and
        // again after each invalidate, then publishes the result to the LiveData.
        return new ComputableLiveData<UserInfo>(this.database.getQueryExecutor()) {
            // Created on the first compute and kept in this field so the weakly held observer
            // stays reachable as long as this object does.
            private InvalidationTracker.Observer observer;

            // Gives the query back when this object is collected, since the query has to outlive
            // every compute call.
            @Override
            protected void finalize() {
                _sql.release();
            }

            @Override
            protected UserInfo compute() {
                // Recompute whenever the user_info table changes.
                if (observer == null) {
                    // Watches the whole user_info table, so a write to any row, not only this uid,
                    // triggers a fresh query.
                    observer = new InvalidationTracker.Observer("user_info") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    // Registered weakly, so the tracker holds no strong reference that would keep
                    // this object from being collected.
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                // The cursor is closed in finally on every path, including when
                // getColumnIndexOrThrow throws for a missing column.
                final Cursor _cursor = database.query(_sql);
                try {
                    final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    final int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
                    final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
                    final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
                    final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
                    final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
                    final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
                    final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
                    final UserInfo _result;
                    // Only the first row is read; for example, uid 5 with no matching row makes
                    // moveToFirst false and the LiveData value null.
                    if (_cursor.moveToFirst()) {
                        _result = new UserInfo();
                        _result.uid = _cursor.getLong(_cursorIndexOfUid);
                        _result.userId = _cursor.getString(_cursorIndexOfUserId);
                        _result.nick = _cursor.getString(_cursorIndexOfNick);
                        _result.mobile = _cursor.getString(_cursorIndexOfMobile);
                        _result.icon = _cursor.getString(_cursorIndexOfIcon);
                        _result.bits = _cursor.getLong(_cursorIndexOfBits);
                        _result.ctime = _cursor.getLong(_cursorIndexOfCtime);
                        _result.utime = _cursor.getLong(_cursorIndexOfUtime);
                        _result.dtime = _cursor.getLong(_cursorIndexOfDtime);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        }.getLiveData();
    }

    /**
     * One-shot read on the calling thread; returns the matching user or null, and releases both
     * cursor and query before returning.
     */
    @Override
    public UserInfo getByUid(long uid) {
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("select * from user_info where uid=?", 1);
        int _argIndex = 1;
        _sql.bindLong(_argIndex, uid);
        final Cursor _cursor = this.database.query(_sql);
        try {
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
            final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
            final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
            final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
            final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
            final UserInfo _result;
            // If several rows matched, only the first would be mapped and the rest ignored.
            if (_cursor.moveToFirst()) {
                _result = new UserInfo();
                _result.uid = _cursor.getLong(_cursorIndexOfUid);
                _result.userId = _cursor.getString(_cursorIndexOfUserId);
                _result.nick = _cursor.getString(_cursorIndexOfNick);
                _result.mobile = _cursor.getString(_cursorIndexOfMobile);
                _result.icon = _cursor.getString(_cursorIndexOfIcon);
                _result.bits = _cursor.getLong(_cursorIndexOfBits);
                _result.ctime = _cursor.getLong(_cursorIndexOfCtime);
                _result.utime = _cursor.getLong(_cursorIndexOfUtime);
                _result.dtime = _cursor.getLong(_cursorIndexOfDtime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, and both happen even if reading a
            // column throws.
            _cursor.close();
            _sql.release();
        }
    }

    /**
     * Builds the IN list at run time with one placeholder per element, then runs it once on the
     * calling thread.
     */
    @Override
    public List<UserInfo> getByUids(List<Long> uids) {
        // For example, uids [3, null, 7] produce "select * from user_info where uid in(?,?,?)"
        // with three arguments to bind.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select * from user_info where uid in(");
        final int _inputSize = uids.size();
        // An empty list appends no placeholders, so the text ends in "in()" and no argument is
        // bound.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count equals the list size, since the IN list holds the only placeholders.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Placeholders are filled by position in list order; for [3, null, 7], index 1 gets 3,
        // index 2 gets NULL and index 3 gets 7.
        for (Long _item : uids) {
            // A null element is bound as SQL NULL, and uid = NULL is never true, so it matches no
            // row rather than failing.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = this.database.query(_stmt);
        try {
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
            final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
            final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
            final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
            final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
            // Sized to the cursor's row count so the list does not grow while rows are added.
            final List<UserInfo> _result = new ArrayList<>(_cursor.getCount());
            // One UserInfo per row, in the order the database returns them, which need not match
            // the order of uids; an uid listed twice still yields its row once, and an uid with no
            // row yields nothing.
            while (_cursor.moveToNext()) {
                final UserInfo _item;
                _item = new UserInfo();
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.userId = _cursor.getString(_cursorIndexOfUserId);
                _item.nick = _cursor.getString(_cursorIndexOfNick);
                _item.mobile = _cursor.getString(_cursorIndexOfMobile);
                _item.icon = _cursor.getString(_cursorIndexOfIcon);
                _item.bits = _cursor.getLong(_cursorIndexOfBits);
                _item.ctime = _cursor.getLong(_cursorIndexOfCtime);
                _item.utime = _cursor.getLong(_cursorIndexOfUtime);
                _item.dtime = _cursor.getLong(_cursorIndexOfDtime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _stmt.release();
        }
    }

    /**
     * LiveData form of getByUids: the IN list and arguments are fixed at this call, and the list
     * is queried again after every change to user_info.
     */
    @Override
    public LiveData<List<UserInfo>> observeByUids(List<Long> uids) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select * from user_info where uid in(");
        final int _inputSize = uids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        // Bound once for the life of the LiveData; later changes to the uids list do not change
        // which rows are fetched.
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Long _item : uids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // The subclass below follows the same lazy-observer, compute and finalize pattern as
        // observeByUid.
        return new ComputableLiveData<List<UserInfo>>(this.database.getQueryExecutor()) {
            private InvalidationTracker.Observer observer;

            // The statement is released only when this object is collected, because every
            // recompute reuses it.
            @Override
            protected void finalize() {
                _stmt.release();
            }

            @Override
            protected List<UserInfo> compute() {
                // Recompute whenever the user_info table changes.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("user_info") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                // Runs on the query executor thread; an empty result gives an empty list, never
                // null.
                final Cursor _cursor = database.query(_stmt);
                try {
                    final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    final int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
                    final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
                    final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
                    final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
                    final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
                    final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
                    final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
                    final List<UserInfo> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final UserInfo _item;
                        _item = new UserInfo();
                        _item.uid = _cursor.getLong(_cursorIndexOfUid);
                        _item.userId = _cursor.getString(_cursorIndexOfUserId);
                        _item.nick = _cursor.getString(_cursorIndexOfNick);
                        _item.mobile = _cursor.getString(_cursorIndexOfMobile);
                        _item.icon = _cursor.getString(_cursorIndexOfIcon);
                        _item.bits = _cursor.getLong(_cursorIndexOfBits);
                        _item.ctime = _cursor.getLong(_cursorIndexOfCtime);
                        _item.utime = _cursor.getLong(_cursorIndexOfUtime);
                        _item.dtime = _cursor.getLong(_cursorIndexOfDtime);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        }.getLiveData();
    }

    /**
     * LiveData of every row in user_info, recomputed after any change to the table; an empty table
     * gives an empty list.
     */
    @Override
    public LiveData<List<UserInfo>> observeAll() {
        // No placeholders, so the argument count is 0 and nothing needs binding.
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("select * from user_info", 0);
        return new ComputableLiveData<List<UserInfo>>(this.database.getQueryExecutor()) {
            private InvalidationTracker.Observer observer;

            @Override
            protected void finalize() {
                // Held until collection for the same reason as in the other observe methods.
                _sql.release();
            }

            @Override
            protected List<UserInfo> compute() {
                // Recompute whenever the user_info table changes.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("user_info") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                final Cursor _cursor = database.query(_sql);
                try {
                    final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    final int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
                    final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
                    final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
                    final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
                    final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
                    final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
                    final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
                    final List<UserInfo> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final UserInfo _item;
                        _item = new UserInfo();
                        _item.uid = _cursor.getLong(_cursorIndexOfUid);
                        _item.userId = _cursor.getString(_cursorIndexOfUserId);
                        _item.nick = _cursor.getString(_cursorIndexOfNick);
                        _item.mobile = _cursor.getString(_cursorIndexOfMobile);
                        _item.icon = _cursor.getString(_cursorIndexOfIcon);
                        _item.bits = _cursor.getLong(_cursorIndexOfBits);
                        _item.ctime = _cursor.getLong(_cursorIndexOfCtime);
                        _item.utime = _cursor.getLong(_cursorIndexOfUtime);
                        _item.dtime = _cursor.getLong(_cursorIndexOfDtime);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        }.getLiveData();
    }

    /**
     * Returns the same rows as getByUids for the same input; only the spacing in the query text
     * differs.
     */
    @Override
    public List<UserInfo> findByUids(List<Long> uids) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // For example, uids [1, 2] give "select * from user_info where uid in (?,?)" with two
        // arguments.
        _stringBuilder.append("select * from user_info where uid in (");
        final int _inputSize = uids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Long _item : uids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = this.database.query(_stmt);
        try {
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
            final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
            final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
            final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
            final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
            final List<UserInfo> _result = new ArrayList<>(_cursor.getCount());
            // Rows missing from the table produce no entry, so the result can be shorter than
            // uids.
            while (_cursor.moveToNext()) {
                final UserInfo _item_1;
                _item_1 = new UserInfo();
                _item_1.uid = _cursor.getLong(_cursorIndexOfUid);
                _item_1.userId = _cursor.getString(_cursorIndexOfUserId);
                _item_1.nick = _cursor.getString(_cursorIndexOfNick);
                _item_1.mobile = _cursor.getString(_cursorIndexOfMobile);
                _item_1.icon = _cursor.getString(_cursorIndexOfIcon);
                _item_1.bits = _cursor.getLong(_cursorIndexOfBits);
                _item_1.ctime = _cursor.getLong(_cursorIndexOfCtime);
                _item_1.utime = _cursor.getLong(_cursorIndexOfUtime);
                _item_1.dtime = _cursor.getLong(_cursorIndexOfDtime);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released whether mapping succeeds or throws.
            _cursor.close();
            _stmt.release();
        }
    }
}
