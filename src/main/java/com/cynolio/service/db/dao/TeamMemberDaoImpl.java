/*
 * Stores and reads the members of a team in the `team_member` table through Room on a shared
 * `RoomDatabase`. Writes run inside a transaction: a batch insert-or-replace, deletes by team, by
 * several teams or by listed users, and a bits update. The `observe` methods return LiveData that
 * re-runs its query on the database's query executor whenever the `team_member` table is
 * invalidated. The `find` and `count` methods query synchronously on the caller's thread and
 * return plain values. Rows with `dtime=-1` are the only ones treated as active by the
 * active-member queries.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Covers the raw `EntityInsertionAdapter` field and the raw `Iterable` cast in `insertAll`.
 */
@SuppressWarnings("unchecked")
public final class TeamMemberDaoImpl implements TeamMemberDao {
    /**
     * Every method goes through this database, and the LiveData queries also take their executor
     * and invalidation tracker from it.
     */
    private final RoomDatabase database;

    /**
     * Built once and reused by every `insertAll` call; its statement is `INSERT OR REPLACE`, so a
     * row that breaks a primary-key or unique constraint replaces the stored row instead of
     * failing.
     */
    private final EntityInsertionAdapter insertionAdapter;

    /**
     * Shared between calls; each `acquire` in `deleteByTid` is paired with a `release` in its
     * `finally` block so the statement goes back for reuse.
     */
    private final SharedSQLiteStatement deleteByTidStatement;

    /**
     * Same acquire/release pairing as the delete statement, used only by `updateBits`.
     */
    private final SharedSQLiteStatement updateBitsStatement;

    public TeamMemberDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<com.cynolio.service.entity.TeamMember>(database) {
            @Override
            public String createQuery() {
                // Ten placeholders; `bind` must fill position n with the value for the nth listed
                // column.
                return "INSERT OR REPLACE INTO `team_member`(`uid`,`tid`,`type`,`nick`,`bits`,`ctime`,`utime`,`dtime`,`inviter`,`muteTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, com.cynolio.service.entity.TeamMember value) {
                statement.bindLong(1, value.getUid());
                statement.bindLong(2, value.getTid());
                statement.bindLong(3, value.getType());
                // `nick` is the only value that can be null, so it alone needs `bindNull`; the
                // other fields are bound as longs.
                if (value.getNick() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getNick());
                }
                statement.bindLong(5, value.getBits());
                statement.bindLong(6, value.getCtime());
                statement.bindLong(7, value.getUtime());
                statement.bindLong(8, value.getDtime());
                statement.bindLong(9, value.getInviter());
                statement.bindLong(10, value.getMuteTime());
            }
        };
        this.deleteByTidStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every row of the team, active or not.
                return "delete from team_member where tid=?";
            }
        };
        this.updateBitsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "update team_member set bits=? where tid=? and uid=?";
            }
        };
    }

    @Override
    public void insertAll(List<com.cynolio.service.entity.TeamMember> list) {
        // One transaction for the whole list: if any insert throws, `setTransactionSuccessful` is
        // skipped and `endTransaction` rolls back every row of the batch.
        database.beginTransaction();
        try {
            insertionAdapter.insert((Iterable) list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteByTid(long tid) {
        // The statement is acquired before the transaction and released after `endTransaction` in
        // `finally`, so it is returned even when the delete throws.
        final SupportSQLiteStatement stmt = deleteByTidStatement.acquire();
        database.beginTransaction();
        try {
            stmt.bindLong(1, tid);
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByTidStatement.release(stmt);
        }
    }

    @Override
    public void updateBits(long tid, long uid, long bits) {
        final SupportSQLiteStatement stmt = updateBitsStatement.acquire();
        database.beginTransaction();
        try {
            // Bind order follows the placeholders in the update: bits first, then tid, then uid; a
            // tid/uid pair with no row updates nothing.
            stmt.bindLong(1, bits);
            stmt.bindLong(2, tid);
            stmt.bindLong(3, uid);
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateBitsStatement.release(stmt);
        }
    }

    @Override
    public LiveData<List<com.cynolio.service.entity.TeamMember>> observeActiveMembers(Long tid) {
        // `dtime=-1` is the marker for an active member; `countActiveMembers` uses the same
        // filter.
        final String _sql = "select * from team_member where tid=? and dtime=-1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null tid binds SQL NULL, and `tid=NULL` is never true, so the LiveData then emits an
        // empty list.
        if (tid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, tid);
        }
        // `ComputableLiveData` calls `compute` on the query executor when the LiveData becomes
        // active and again after each `invalidate()`.
        return new ComputableLiveData<List<com.cynolio.service.entity.TeamMember>>(database.getQueryExecutor()) {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<com.cynolio.service.entity.TeamMember> compute() {
                // The observer is registered on the first compute only; the tracker keeps it
                // weakly, so this field is what holds it alive while the LiveData exists.
                if(observer == null) {
                    observer = new InvalidationTracker.Observer("team_member") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Any change to `team_member`, even one for a different team, triggers
                            // a full re-query.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                // The same bound `_statement` is reused by every recomputation, so it is only
                // released in `finalize`.
                final Cursor _cursor = database.query(_statement);
                try {
                    // Column positions are looked up by name each compute; `getColumnIndexOrThrow`
                    // throws if the table lacks a column.
                    final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
                    final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
                    final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                    final int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
                    final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
                    final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
                    final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
                    final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
                    final int _cursorIndexOfInviter = _cursor.getColumnIndexOrThrow("inviter");
                    final int _cursorIndexOfMuteTime = _cursor.getColumnIndexOrThrow("muteTime");
                    // The row count sizes the list up front so adding rows does not grow it.
                    final List<com.cynolio.service.entity.TeamMember> _result = new ArrayList<com.cynolio.service.entity.TeamMember>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final com.cynolio.service.entity.TeamMember _item;
                        _item = new com.cynolio.service.entity.TeamMember();
                        final long _tmpUid;
                        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                        _item.setUid(_tmpUid);
                        final long _tmpTid;
                        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
                        _item.setTid(_tmpTid);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        _item.setType(_tmpType);
                        final String _tmpNick;
                        // A NULL `nick` comes back as null, matching the `bindNull` used on
                        // insert.
                        _tmpNick = _cursor.getString(_cursorIndexOfNick);
                        _item.setNick(_tmpNick);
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
                        final long _tmpInviter;
                        _tmpInviter = _cursor.getLong(_cursorIndexOfInviter);
                        _item.setInviter(_tmpInviter);
                        final long _tmpMuteTime;
                        _tmpMuteTime = _cursor.getLong(_cursorIndexOfMuteTime);
                        _item.setMuteTime(_tmpMuteTime);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Returns the pooled query only when this object is garbage-collected, because compute
            // may run again up to then.
            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public LiveData<List<com.cynolio.service.entity.TeamMember>> observeMembersByUids(long tid, List<Long> uids) {
        // For three uids the SQL becomes `select * from team_member where tid=? and uid in(?,?,?)`
        // with four arguments: tid at index 1 and the uids at 2 to 4.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select * from team_member where tid=");
        _stringBuilder.append("?");
        _stringBuilder.append(" and uid in(");
        // The placeholder count and the bound values are fixed here, so changing `uids` afterwards
        // does not change what the LiveData queries.
        final int _inputSize = uids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, tid);
        _argIndex = 2;
        // A null element binds SQL NULL, which equals no uid, so that slot matches no row.
        for (Long _item : uids) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        return new ComputableLiveData<List<com.cynolio.service.entity.TeamMember>>(database.getQueryExecutor()) {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<com.cynolio.service.entity.TeamMember> compute() {
                if(observer == null) {
                    // Registered once, like in `observeActiveMembers`, and re-runs the query on
                    // any `team_member` change.
                    observer = new InvalidationTracker.Observer("team_member") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
                    final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
                    final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                    final int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
                    final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
                    final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
                    final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
                    final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
                    final int _cursorIndexOfInviter = _cursor.getColumnIndexOrThrow("inviter");
                    final int _cursorIndexOfMuteTime = _cursor.getColumnIndexOrThrow("muteTime");
                    final List<com.cynolio.service.entity.TeamMember> _result = new ArrayList<com.cynolio.service.entity.TeamMember>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final com.cynolio.service.entity.TeamMember _item;
                        _item = new com.cynolio.service.entity.TeamMember();
                        final long _tmpUid;
                        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                        _item.setUid(_tmpUid);
                        final long _tmpTid;
                        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
                        _item.setTid(_tmpTid);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        _item.setType(_tmpType);
                        final String _tmpNick;
                        _tmpNick = _cursor.getString(_cursorIndexOfNick);
                        _item.setNick(_tmpNick);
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
                        final long _tmpInviter;
                        _tmpInviter = _cursor.getLong(_cursorIndexOfInviter);
                        _item.setInviter(_tmpInviter);
                        final long _tmpMuteTime;
                        _tmpMuteTime = _cursor.getLong(_cursorIndexOfMuteTime);
                        _item.setMuteTime(_tmpMuteTime);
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
    public LiveData<com.cynolio.service.entity.TeamMember> observeMember(long tid, Long uid) {
        // The LiveData emits one member or null; a null uid binds SQL NULL and so always yields
        // null.
        final String _sql = "select * from team_member where tid=? and uid=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, tid);
        _argIndex = 2;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, uid);
        }
        return new ComputableLiveData<com.cynolio.service.entity.TeamMember>(database.getQueryExecutor()) {
            private InvalidationTracker.Observer observer;

            @Override
            protected com.cynolio.service.entity.TeamMember compute() {
                if(observer == null) {
                    observer = new InvalidationTracker.Observer("team_member") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
                    final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
                    final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                    final int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
                    final int _cursorIndexOfBits = _cursor.getColumnIndexOrThrow("bits");
                    final int _cursorIndexOfCtime = _cursor.getColumnIndexOrThrow("ctime");
                    final int _cursorIndexOfUtime = _cursor.getColumnIndexOrThrow("utime");
                    final int _cursorIndexOfDtime = _cursor.getColumnIndexOrThrow("dtime");
                    final int _cursorIndexOfInviter = _cursor.getColumnIndexOrThrow("inviter");
                    final int _cursorIndexOfMuteTime = _cursor.getColumnIndexOrThrow("muteTime");
                    final com.cynolio.service.entity.TeamMember _result;
                    // Only the first row is read if several match; no row gives a null result.
                    if(_cursor.moveToFirst()) {
                        _result = new com.cynolio.service.entity.TeamMember();
                        final long _tmpUid;
                        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                        _result.setUid(_tmpUid);
                        final long _tmpTid;
                        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
                        _result.setTid(_tmpTid);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        _result.setType(_tmpType);
                        final String _tmpNick;
                        _tmpNick = _cursor.getString(_cursorIndexOfNick);
                        _result.setNick(_tmpNick);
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
                        final long _tmpInviter;
                        _tmpInviter = _cursor.getLong(_cursorIndexOfInviter);
                        _result.setInviter(_tmpInviter);
                        final long _tmpMuteTime;
                        _tmpMuteTime = _cursor.getLong(_cursorIndexOfMuteTime);
                        _result.setMuteTime(_tmpMuteTime);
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
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public long findBits(long tid, long uid) {
        // Returns 0 when the tid/uid pair has no row, which reads the same as a stored bits value
        // of 0.
        final String _sql = "select bits from team_member where tid=? and uid=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, tid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, uid);
        final Cursor _cursor = database.query(_statement);
        try {
            final long _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            }else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long findMemberBits(long tid, long uid) {
        // Runs the same query as `findBits` and returns the same value, 0 included when no row
        // matches.
        final String _sql = "select bits from team_member where tid=? and uid=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, tid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, uid);
        final Cursor _cursor = database.query(_statement);
        try {
            final long _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            }else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countActiveMembers(long tid) {
        // Counts only rows with `dtime=-1`; `count(*)` yields one row even when nothing matches,
        // giving 0.
        final String _sql = "select count(*) from team_member where tid=? and dtime=-1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, tid);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Long> findMutedUids(long tid, long time) {
        // The comparison is strict: with `time` 1000, a member with `muteTime` 1500 is returned
        // and one with 1000 is not.
        final String _sql = "select uid from team_member where tid=? and muteTime>?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, tid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, time);
        final Cursor _cursor = database.query(_statement);
        try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Long _item;
                // A NULL uid is kept as a null entry rather than being read as 0.
                if(_cursor.isNull(0)) {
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
    public void deleteMembers(long tid, List<Long> uids) {
        // For two uids the SQL becomes `delete from team_member where tid=? and uid in(?,?)`; the
        // statement is compiled anew for each call, not taken from a shared pool.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("delete from team_member where tid=");
        _stringBuilder.append("?");
        _stringBuilder.append(" and uid in(");
        final int _inputSize = uids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, tid);
        _argIndex = 2;
        for (Long _item : uids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        // Only the execution sits in the transaction; the binding above has already happened
        // outside it.
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteByTids(List<Long> tids) {
        // For n tids the SQL has n placeholders, bound from index 1 in list order; null entries
        // delete nothing.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("delete from team_member where tid in (");
        final int _inputSize = tids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : tids) {
            if (_item == null) {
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
