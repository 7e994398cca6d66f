/*
 * Implements SettingsDao on a RoomDatabase: insertSetting writes one row through an
 * insert-or-replace adapter inside a transaction, and findSettings reads one row by id on the
 * calling thread. The Setting key property is stored in column id and its value in column setting.
 */
package com.cynolio.service.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cynolio.service.entity.Setting;

@SuppressWarnings("unchecked")
public final class SettingsDaoImpl implements SettingsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSetting;

  public SettingsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Insert-or-replace means writing a setting whose id already exists overwrites the old row
    // rather than failing.
    this.__insertionAdapterOfSetting = new EntityInsertionAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `settings`(`id`,`setting`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        // Positions 1 and 2 follow the column order id, setting; null fields bind SQL NULL.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }
    };
  }

  @Override
  public void insertSetting(final Setting setting) {
    // The transaction wraps the single insert so it commits as one unit.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSetting.insert(setting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Setting findSettings(final String id) {
    final String _sql = "select * from settings where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and id=NULL matches no row in SQL, so the result is then null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("setting");
      final Setting _result;
      // Only the first matching row is read; with no match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new Setting();
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        _result.setKey(_tmpKey);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _result.setValue(_tmpValue);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released right after use, since this lookup runs once.
      _statement.release();
    }
  }
}
