package com.cynolio.service.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.aa;
import androidx.room.y;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Maps rows of the team_member table to TeamMember objects and back. Every read looks columns up
 * by name, so the column order of `select *` does not matter, but a missing column makes the read
 * throw.
 */
@SuppressWarnings("unchecked")
public final class TeamMemberDaoImpl implements TeamMemberDao {
    private final androidx.room.v database;

    private final androidx.room.i insertionAdapter;

    private final aa deleteByTidStatement;

    private final aa updateBitsStatement;

    public TeamMemberDaoImpl(androidx.room.v database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.i<com.cynolio.service.entity.TeamMember>(database) {
            @Override
            public String a() {
                // Column order here fixes the bind indexes below (uid=1 through muteTime=10). Any
                // column added or moved needs both lists changed together. A row that clashes on a
                // unique key is replaced, not rejected.
                return "INSERT OR REPLACE INTO `team_member`(`uid`,`tid`,`type`,`nick`,`bits`,`ctime`,`utime`,`dtime`,`inviter`,`muteTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void a(androidx.g.a.h statement, com.cynolio.service.entity.TeamMember value) {
                statement.a(1, value.a());
                statement.a(2, value.b());
                statement.a(3, value.c());
                // nick is the only field with a null branch; every other value is bound as it
                // comes.
                if (value.d() == null) {
                    statement.a(4);
                } else {
                    statement.a(4, value.d());
                }
                statement.a(5, value.e());
                statement.a(6, value.f());
                statement.a(7, value.g());
                statement.a(8, value.i());
                statement.a(9, value.j());
                statement.a(10, value.k());
            }
        };
        this.deleteByTidStatement = new aa(database) {
            @Override
            public String a() {
                return "delete from team_member where tid=?";
            }
        };
        this.updateBitsStatement = new aa(database) {
            @Override
            public String a() {
                return "update team_member set bits=? where tid=? and uid=?";
            }
        };
    }

    @Override
    public void insertAll(List<com.cynolio.service.entity.TeamMember> list) {
        // k() runs only if every insert succeeded; i() runs in all cases through finally.
        database.h();
        try {
            insertionAdapter.a((Iterable) list);
            database.k();
        } finally {
            database.i();
        }
    }

    @Override
    public void deleteByTid(long tid) {
        // The statement is taken before h() and handed back in finally after i(), so it is
        // returned even when the delete throws.
        final androidx.g.a.h stmt = deleteByTidStatement.c();
        database.h();
        try {
            stmt.a(1, tid);
            stmt.b();
            database.k();
        } finally {
            database.i();
            deleteByTidStatement.a(stmt);
        }
    }

    @Override
    public void updateBits(long tid, long uid, long bits) {
        final androidx.g.a.h stmt = updateBitsStatement.c();
        database.h();
        try {
            // Bind order follows the placeholders (bits, tid, uid), not the method's parameter
            // order (tid, uid, bits).
            stmt.a(1, bits);
            stmt.a(2, tid);
            stmt.a(3, uid);
            stmt.b();
            database.k();
        } finally {
            database.i();
            updateBitsStatement.a(stmt);
        }
    }

    @Override
    public LiveData<List<com.cynolio.service.entity.TeamMember>> observeActiveMembers(Long tid) {
        // Only rows whose dtime is -1 count as active members here.
        final String _sql = "select * from team_member where tid=? and dtime=-1";
        final y _statement = y.a(_sql, 1);
        int _argIndex = 1;
        // A null tid is bound as SQL NULL. `tid=NULL` never matches, so the list is then always
        // empty.
        if (tid == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, tid);
        }
        return new androidx.lifecycle.ComputableLiveData<List<com.cynolio.service.entity.TeamMember>>(database.j()) {
            private androidx.room.n.b_2 observer;

            @Override
            protected List<com.cynolio.service.entity.TeamMember> c() {
                // The observer is registered on the first computation only, so the table is not
                // watched until the LiveData is first computed. After that, any change to
                // team_member calls b().
                if(observer == null) {
                    observer = new androidx.room.n.b_2("team_member") {
                        @Override
                        public void a(@NonNull Set<String> tables) {
                            b();
                        }
                    };
                    database.l().b(observer);
                }
                // The same bound query is rerun on every computation. That is why it is released
                // only in finalize and not after each read.
                final Cursor _cursor = database.a(_statement);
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
                    // An empty result gives an empty list, never null.
                    final List<com.cynolio.service.entity.TeamMember> _result = new ArrayList<com.cynolio.service.entity.TeamMember>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final com.cynolio.service.entity.TeamMember _item;
                        _item = new com.cynolio.service.entity.TeamMember();
                        final long _tmpUid;
                        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                        _item.a(_tmpUid);
                        final long _tmpTid;
                        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
                        _item.b(_tmpTid);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        _item.a(_tmpType);
                        final String _tmpNick;
                        _tmpNick = _cursor.getString(_cursorIndexOfNick);
                        _item.a(_tmpNick);
                        final long _tmpBits;
                        _tmpBits = _cursor.getLong(_cursorIndexOfBits);
                        _item.c(_tmpBits);
                        final long _tmpCtime;
                        _tmpCtime = _cursor.getLong(_cursorIndexOfCtime);
                        _item.d(_tmpCtime);
                        final long _tmpUtime;
                        _tmpUtime = _cursor.getLong(_cursorIndexOfUtime);
                        _item.e(_tmpUtime);
                        final long _tmpDtime;
                        _tmpDtime = _cursor.getLong(_cursorIndexOfDtime);
                        _item.f(_tmpDtime);
                        final long _tmpInviter;
                        _tmpInviter = _cursor.getLong(_cursorIndexOfInviter);
                        _item.g(_tmpInviter);
                        final long _tmpMuteTime;
                        _tmpMuteTime = _cursor.getLong(_cursorIndexOfMuteTime);
                        _item.h(_tmpMuteTime);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Releases the query held for the life of this LiveData.
                _statement.a();
            }
        }.a();
    }

    @Override
    public LiveData<List<com.cynolio.service.entity.TeamMember>> observeMembersByUids(long tid, List<Long> uids) {
        StringBuilder _stringBuilder = androidx.room.c.a_2.a();
        _stringBuilder.append("select * from team_member where tid=");
        _stringBuilder.append("?");
        _stringBuilder.append(" and uid in(");
        // One placeholder per uid. For example, 3 uids give 1 + 3 = 4 arguments: tid at index 1
        // and the uids at 2 to 4.
        final int _inputSize = uids.size();
        androidx.room.c.a_2.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 1 + _inputSize;
        final y _statement = y.a(_sql, _argCount);
        int _argIndex = 1;
        _statement.a(_argIndex, tid);
        _argIndex = 2;
        for (Long _item : uids) {
            // A null uid is bound as NULL and never matches `in(...)`, so it adds no row.
            if (_item == null) {
                _statement.a(_argIndex);
            } else {
                _statement.a(_argIndex, _item);
            }
            _argIndex ++;
        }
        // Same observe-and-rerun pattern as observeActiveMembers. The SQL and its bindings are
        // fixed when this method is called, so a later change to uids is not seen.
        return new androidx.lifecycle.ComputableLiveData<List<com.cynolio.service.entity.TeamMember>>(database.j()) {
            private androidx.room.n.b_2 observer;

            @Override
            protected List<com.cynolio.service.entity.TeamMember> c() {
                if(observer == null) {
                    observer = new androidx.room.n.b_2("team_member") {
                        @Override
                        public void a(@NonNull Set<String> tables) {
                            b();
                        }
                    };
                    database.l().b(observer);
                }
                final Cursor _cursor = database.a(_statement);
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
                        _item.a(_tmpUid);
                        final long _tmpTid;
                        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
                        _item.b(_tmpTid);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        _item.a(_tmpType);
                        final String _tmpNick;
                        _tmpNick = _cursor.getString(_cursorIndexOfNick);
                        _item.a(_tmpNick);
                        final long _tmpBits;
                        _tmpBits = _cursor.getLong(_cursorIndexOfBits);
                        _item.c(_tmpBits);
                        final long _tmpCtime;
                        _tmpCtime = _cursor.getLong(_cursorIndexOfCtime);
                        _item.d(_tmpCtime);
                        final long _tmpUtime;
                        _tmpUtime = _cursor.getLong(_cursorIndexOfUtime);
                        _item.e(_tmpUtime);
                        final long _tmpDtime;
                        _tmpDtime = _cursor.getLong(_cursorIndexOfDtime);
                        _item.f(_tmpDtime);
                        final long _tmpInviter;
                        _tmpInviter = _cursor.getLong(_cursorIndexOfInviter);
                        _item.g(_tmpInviter);
                        final long _tmpMuteTime;
                        _tmpMuteTime = _cursor.getLong(_cursorIndexOfMuteTime);
                        _item.h(_tmpMuteTime);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.a();
            }
        }.a();
    }

    @Override
    public LiveData<com.cynolio.service.entity.TeamMember> observeMember(long tid, Long uid) {
        final String _sql = "select * from team_member where tid=? and uid=?";
        final y _statement = y.a(_sql, 2);
        int _argIndex = 1;
        _statement.a(_argIndex, tid);
        _argIndex = 2;
        // A null uid never matches, so the LiveData then yields null.
        if (uid == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, uid);
        }
        return new androidx.lifecycle.ComputableLiveData<com.cynolio.service.entity.TeamMember>(database.j()) {
            private androidx.room.n.b_2 observer;

            @Override
            protected com.cynolio.service.entity.TeamMember c() {
                if(observer == null) {
                    observer = new androidx.room.n.b_2("team_member") {
                        @Override
                        public void a(@NonNull Set<String> tables) {
                            b();
                        }
                    };
                    database.l().b(observer);
                }
                final Cursor _cursor = database.a(_statement);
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
                    // Only the first row is read. When no row matches, the result is null, not an
                    // empty object.
                    if(_cursor.moveToFirst()) {
                        _result = new com.cynolio.service.entity.TeamMember();
                        final long _tmpUid;
                        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                        _result.a(_tmpUid);
                        final long _tmpTid;
                        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
                        _result.b(_tmpTid);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        _result.a(_tmpType);
                        final String _tmpNick;
                        _tmpNick = _cursor.getString(_cursorIndexOfNick);
                        _result.a(_tmpNick);
                        final long _tmpBits;
                        _tmpBits = _cursor.getLong(_cursorIndexOfBits);
                        _result.c(_tmpBits);
                        final long _tmpCtime;
                        _tmpCtime = _cursor.getLong(_cursorIndexOfCtime);
                        _result.d(_tmpCtime);
                        final long _tmpUtime;
                        _tmpUtime = _cursor.getLong(_cursorIndexOfUtime);
                        _result.e(_tmpUtime);
                        final long _tmpDtime;
                        _tmpDtime = _cursor.getLong(_cursorIndexOfDtime);
                        _result.f(_tmpDtime);
                        final long _tmpInviter;
                        _tmpInviter = _cursor.getLong(_cursorIndexOfInviter);
                        _result.g(_tmpInviter);
                        final long _tmpMuteTime;
                        _tmpMuteTime = _cursor.getLong(_cursorIndexOfMuteTime);
                        _result.h(_tmpMuteTime);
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
                _statement.a();
            }
        }.a();
    }

    @Override
    public long findBits(long tid, long uid) {
        // Returns 0 when no row matches, so a missing member and a member whose bits are 0 look
        // the same.
        final String _sql = "select bits from team_member where tid=? and uid=?";
        final y _statement = y.a(_sql, 2);
        int _argIndex = 1;
        _statement.a(_argIndex, tid);
        _argIndex = 2;
        _statement.a(_argIndex, uid);
        final Cursor _cursor = database.a(_statement);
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
            _statement.a();
        }
    }

    @Override
    public long findMemberBits(long tid, long uid) {
        // Same query and same 0-on-missing rule as findBits.
        final String _sql = "select bits from team_member where tid=? and uid=?";
        final y _statement = y.a(_sql, 2);
        int _argIndex = 1;
        _statement.a(_argIndex, tid);
        _argIndex = 2;
        _statement.a(_argIndex, uid);
        final Cursor _cursor = database.a(_statement);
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
            _statement.a();
        }
    }

    @Override
    public int countActiveMembers(long tid) {
        // count(*) always yields one row. The else branch only guards an empty cursor.
        final String _sql = "select count(*) from team_member where tid=? and dtime=-1";
        final y _statement = y.a(_sql, 1);
        int _argIndex = 1;
        _statement.a(_argIndex, tid);
        final Cursor _cursor = database.a(_statement);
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
            _statement.a();
        }
    }

    @Override
    public List<Long> findMutedUids(long tid, long time) {
        // The comparison is strict: a member whose muteTime equals time is not returned.
        final String _sql = "select uid from team_member where tid=? and muteTime>?";
        final y _statement = y.a(_sql, 2);
        int _argIndex = 1;
        _statement.a(_argIndex, tid);
        _argIndex = 2;
        _statement.a(_argIndex, time);
        final Cursor _cursor = database.a(_statement);
        try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Long _item;
                // A NULL uid is kept as a null list entry, not skipped.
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
            _statement.a();
        }
    }

    @Override
    public void deleteMembers(long tid, List<Long> uids) {
        StringBuilder _stringBuilder = androidx.room.c.a_2.a();
        _stringBuilder.append("delete from team_member where tid=");
        _stringBuilder.append("?");
        _stringBuilder.append(" and uid in(");
        final int _inputSize = uids.size();
        androidx.room.c.a_2.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // A new statement is compiled on each call because the placeholder count varies with
        // uids.size(). It is bound fully before h() is called.
        final androidx.g.a.h _stmt = database.a(_sql);
        int _argIndex = 1;
        _stmt.a(_argIndex, tid);
        // uids bind from index 2 because index 1 holds tid.
        _argIndex = 2;
        for (Long _item : uids) {
            if (_item == null) {
                _stmt.a(_argIndex);
            } else {
                _stmt.a(_argIndex, _item);
            }
            _argIndex ++;
        }
        database.h();
        try {
            _stmt.b();
            database.k();
        } finally {
            database.i();
        }
    }

    @Override
    public void deleteByTids(List<Long> tids) {
        final StringBuilder _stringBuilder = androidx.room.c.a_2.a();
        _stringBuilder.append("delete from team_member where tid in (");
        final int _inputSize = tids.size();
        androidx.room.c.a_2.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final androidx.g.a.h _stmt = database.a(_sql);
        // There is no leading tid argument here, so list items bind from index 1. For example, 2
        // tids bind at indexes 1 and 2.
        int _argIndex = 1;
        for (Long _item : tids) {
            // A null tid deletes nothing, since NULL never matches `in (...)`.
            if (_item == null) {
                _stmt.a(_argIndex);
            } else {
                _stmt.a(_argIndex, _item);
            }
            _argIndex ++;
        }
        database.h();
        try {
            _stmt.b();
            database.k();
        } finally {
            database.i();
        }
    }
}
