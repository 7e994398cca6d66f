/*
 * Room converter that stores FriendSource as its enum name. Null or empty text reads back as null,
 * and an unknown name makes valueOf throw IllegalArgumentException.
 */
package com.cynolio.service.entity;

import android.text.TextUtils;

import androidx.room.TypeConverter;

public final class FriendSourceConverter {

    @TypeConverter
    public String toDbString(FriendSource type) {
        return type.name();
    }

    @TypeConverter
    public FriendSource fromDbString(String value) {
        return TextUtils.isEmpty(value) ? null : FriendSource.valueOf(value);
    }
}
