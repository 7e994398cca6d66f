/*
 * Gson-mapped update entry that feeds a JSON version record into the BaseUpdate accessors. The
 * single version field serves as both the plain version and the version code, change-log text
 * delegates to getChangeLog, and the title is a fixed literal rather than data.
 */
package com.cynolio.service.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.cynolio.service.update.core.BaseUpdate;

import java.util.List;

public class AppVersion extends BaseUpdate {
    @SerializedName("version")
    private int version;
    @SerializedName("changeLog")
    private String changeLog;
    @SerializedName("md5")
    private String md5;
    @SerializedName("url")
    private String url;

    /**
     * Anonymous TypeToken subclass keeps the List<AppVersion> element type, which erasure would
     * drop, so Gson can read a JSON array of versions.
     */
    public static final TypeToken<List<AppVersion>> LIST_TYPE = new TypeToken<List<AppVersion>>() {
    };

    public int getVersion() {
        return version;
    }

    public String getChangeLog() {
        return changeLog;
    }

    @Override
    public String getMd5() {
        return md5;
    }

    @Override
    public int getVersionCode() {
        return version;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getChangeLogText() {
        return getChangeLog();
    }

    @Override
    public String getTitle() {
        return "【新版本】";
    }
}
