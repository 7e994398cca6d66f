/*
 * Room entity for one key-value pair in the settings table, with the key in column id and the text
 * value in column setting. The typed getters parse that text on each call and fall back to a
 * default when it is empty or cannot be parsed.
 */
package com.cynolio.service.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "settings")
public class Setting {

    @NonNull
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "id")
    private String key;

    @ColumnInfo(name = "setting")
    private String value;

    public Setting() {}

    @Ignore
    public Setting(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Empty text and text that is not an int both give 0: "42" gives 42, and "abc" gives 0 after
     * printing the stack trace. getLongValue follows the same rules for long values.
     */
    public int getIntValue() {
        if (TextUtils.isEmpty(getValue())) {
            return 0;
        }
        try {
            return Integer.parseInt(getValue());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public long getLongValue() {
        if (TextUtils.isEmpty(getValue())) {
            return 0;
        }
        try {
            return Long.parseLong(getValue());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The default applies only to empty text. Any other text goes through parseBoolean, so "TRUE"
     * gives true but "yes" gives false rather than the default.
     */
    public Boolean getBooleanValue(boolean defaultValue) {
        if (TextUtils.isEmpty(getValue())) {
            return defaultValue;
        }
        try {
            return Boolean.parseBoolean(getValue());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
