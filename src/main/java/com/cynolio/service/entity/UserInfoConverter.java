/*
 * Room type converter that stores a UserInfo as its toJson text and rebuilds it through
 * JsonUtils.fromJson.
 */
package com.cynolio.service.entity;

import androidx.room.TypeConverter;

import com.cynolio.service.util.JsonUtils;

public final class UserInfoConverter {
    @TypeConverter
    public String serialize(UserInfo user) {
        return user.toJson().toString();
    }

    @TypeConverter
    public UserInfo deserialize(String txt) {
        return JsonUtils.fromJson(txt, UserInfo.class);
    }
}
