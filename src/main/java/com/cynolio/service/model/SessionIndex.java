/*
 * Gson-mapped record pairing a session id and its type with an index value, with public fields and
 * a TypeToken for reading JSON lists.
 */
package com.cynolio.service.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SessionIndex {
    @SerializedName("sessionId")
    public long sessionId;
    @SerializedName("sessionType")
    public String sessionType;
    @SerializedName("index")
    public long index;
    public static final TypeToken<List<SessionIndex>> LIST_TYPE = new TypeToken<List<SessionIndex>>() {
    };
}
