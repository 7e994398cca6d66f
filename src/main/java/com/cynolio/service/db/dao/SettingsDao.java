/*
 * Declares the Room insert and lookup for the settings table, keyed by a string id.
 */
package com.cynolio.service.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cynolio.service.entity.Setting;

@Dao
public interface SettingsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSetting(Setting setting);

    @Query("select * from settings where id=:id")
    Setting findSettings(String id);
}
