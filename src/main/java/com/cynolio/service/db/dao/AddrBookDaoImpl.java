/*
 * Implements AddrBookDao on Room's runtime. A REPLACE adapter serves insert and insertAll, and an
 * IGNORE adapter with the same seven-column binding serves the id-returning inserts; each insert
 * runs in its own transaction. The three finders run synchronously on the calling thread and build
 * AddressBook objects column by column. Each finder releases its cursor and query in finally.
 */
package com.cynolio.service.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cynolio.service.entity.AddressBook;

import java.util.ArrayList;
import java.util.List;

public final class AddrBookDaoImpl implements AddrBookDao {
    private final RoomDatabase database;

    /**
     * Writes through INSERT OR REPLACE, so a conflicting row is removed and the new values are
     * inserted in its place.
     */
    private final EntityInsertionAdapter insertAdapter;

    /**
     * Writes through INSERT OR IGNORE, which leaves existing rows as they are and yields -1 for
     * each skipped row.
     */
    private final EntityInsertionAdapter insertIgnoreAdapter;

    public AddrBookDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<AddressBook>(database) {
            @Override
            public String createQuery() {
                // Column order must match the bind indexes: 1 mobile, 2 name, 3 uid, 4 reported, 5
                // read, 6 deleted, 7 time.
                return "INSERT OR REPLACE INTO `addrbooks`(`mobile`,`name`,`uid`,`reported`,`read`,`deleted`,`time`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AddressBook value) {
                // mobile and name bind as SQL NULL when missing, because bindString does not
                // accept null.
                if (value.getMobile() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getMobile());
                }
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }
                statement.bindLong(3, value.getUserId());
                statement.bindLong(4, value.getReported());
                statement.bindLong(5, value.getRead());
                statement.bindLong(6, value.getDeleted());
                // time is the only nullable numeric field; a null Long is stored as NULL instead
                // of being unboxed, which would throw.
                if (value.getTime() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, value.getTime());
                }
            }
        };
        // Same binding as insertAdapter with only the conflict clause differing, so a column
        // change must be made in both binders.
        this.insertIgnoreAdapter = new EntityInsertionAdapter<AddressBook>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `addrbooks`(`mobile`,`name`,`uid`,`reported`,`read`,`deleted`,`time`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AddressBook value) {
                if (value.getMobile() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getMobile());
                }
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }
                statement.bindLong(3, value.getUserId());
                statement.bindLong(4, value.getReported());
                statement.bindLong(5, value.getRead());
                statement.bindLong(6, value.getDeleted());
                if (value.getTime() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, value.getTime());
                }
            }
        };
    }

    @Override
    public void insert(AddressBook self) {
        database.beginTransaction();
        try {
            // A single REPLACE in its own transaction; if it throws, the table is left unchanged.
            insertAdapter.insert(self);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertAll(List<AddressBook> users) {
        database.beginTransaction();
        try {
            // The whole list goes in one transaction, so if any row throws, endTransaction rolls
            // back the earlier rows too.
            insertAdapter.insert(users);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public long[] insertAllGetIds(List<AddressBook> users) {
        long[] result;
        database.beginTransaction();
        try {
            // Returns one id per element in list order. For a list [a, b] where b conflicts with
            // an existing row, the result is {new id of a, -1}.
            result = insertIgnoreAdapter.insertAndReturnIdsArray(users);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // result is assigned before the commit. If the insert throws, the exception propagates
        // past the finally and nothing is returned.
        return result;
    }

    @Override
    public long insertGetId(AddressBook user) {
        long result;
        database.beginTransaction();
        try {
            // Gives the new row id, or -1 when IGNORE skipped the row because of a conflict.
            result = insertIgnoreAdapter.insertAndReturnId(user);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    @Override
    public List<AddressBook> findByMobiles(List<String> mobiles) {
        // The IN list gets one ? per element, so the SQL text varies with list size; three mobiles
        // give mobile in (?,?,?).
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select * from addrbooks where mobile in (");
        final int _inputSize = mobiles.size();
        // An empty list adds no placeholders, giving in (), which SQLite accepts and which matches
        // no rows.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count equals the list size, because the query has no other parameters.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        // SQLite bind indexes start at 1, and binding follows the list's iteration order.
        int _argIndex = 1;
        for (String _item : mobiles) {
            // A null element binds NULL. Since a comparison with NULL is never true inside IN, it
            // matches no row.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        // The query runs synchronously on the caller's thread, without a transaction.
        final Cursor _cursor = database.query(_statement);
        try {
            // Indexes are resolved by name once, so the loop does not depend on the column order
            // of select *.
            final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfReported = _cursor.getColumnIndexOrThrow("reported");
            final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
            final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            // No matching rows gives an empty list, never null.
            final List<AddressBook> _result = new ArrayList<AddressBook>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AddressBook _item_1;
                _item_1 = new AddressBook();
                final String _tmpMobile;
                _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
                _item_1.setMobile(_tmpMobile);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item_1.setName(_tmpName);
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item_1.setUserId(_tmpUserId);
                final int _tmpReported;
                _tmpReported = _cursor.getInt(_cursorIndexOfReported);
                _item_1.setReported(_tmpReported);
                final int _tmpRead;
                _tmpRead = _cursor.getInt(_cursorIndexOfRead);
                _item_1.setRead(_tmpRead);
                final int _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
                _item_1.setDeleted(_tmpDeleted);
                final Long _tmpTime;
                // time is checked with isNull first, because getLong would turn NULL into 0 and
                // lose the difference between missing and zero.
                if (_cursor.isNull(_cursorIndexOfTime)) {
                    _tmpTime = null;
                } else {
                    _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                }
                _item_1.setTime(_tmpTime);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // Both the cursor and the pooled RoomSQLiteQuery are released here. The LiveData reads
            // in AddFriendDaoImpl, by contrast, keep their query until finalization.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AddressBook> findUnreported() {
        // Only rows whose reported column is exactly 0 are returned; a NULL reported does not
        // match.
        final String _sql = "select * from addrbooks where reported = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfReported = _cursor.getColumnIndexOrThrow("reported");
            final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
            final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final List<AddressBook> _result = new ArrayList<AddressBook>(_cursor.getCount());
            // The loop ends when moveToNext returns false, which for an empty result happens on
            // the first call.
            while (_cursor.moveToNext()) {
                final AddressBook _item;
                _item = new AddressBook();
                final String _tmpMobile;
                _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
                _item.setMobile(_tmpMobile);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final int _tmpReported;
                _tmpReported = _cursor.getInt(_cursorIndexOfReported);
                _item.setReported(_tmpReported);
                final int _tmpRead;
                _tmpRead = _cursor.getInt(_cursorIndexOfRead);
                _item.setRead(_tmpRead);
                final int _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
                _item.setDeleted(_tmpDeleted);
                final Long _tmpTime;
                if (_cursor.isNull(_cursorIndexOfTime)) {
                    _tmpTime = null;
                } else {
                    _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                }
                _item.setTime(_tmpTime);
                _result.add(_item);
            }
            // There is no order by, so rows come back in whatever order SQLite produces.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AddressBook> findRegistered() {
        // uid!=0 keeps rows with a nonzero uid; rows with NULL uid are excluded as well, since
        // NULL != 0 is not true.
        final String _sql = "select * from addrbooks where uid!=0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfReported = _cursor.getColumnIndexOrThrow("reported");
            final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
            final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final List<AddressBook> _result = new ArrayList<AddressBook>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AddressBook _item;
                _item = new AddressBook();
                final String _tmpMobile;
                _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
                _item.setMobile(_tmpMobile);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final long _tmpUserId;
                // uid is read with getLong, so NULL would show as 0, but the where clause already
                // excludes such rows.
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final int _tmpReported;
                _tmpReported = _cursor.getInt(_cursorIndexOfReported);
                _item.setReported(_tmpReported);
                final int _tmpRead;
                _tmpRead = _cursor.getInt(_cursorIndexOfRead);
                _item.setRead(_tmpRead);
                final int _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
                _item.setDeleted(_tmpDeleted);
                final Long _tmpTime;
                if (_cursor.isNull(_cursorIndexOfTime)) {
                    _tmpTime = null;
                } else {
                    _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                }
                _item.setTime(_tmpTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
