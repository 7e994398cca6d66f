/*
 * Gson-mapped mini-program entry whose create, update and delete times arrive under the short keys
 * ctime, utime and dtime. The constructor sets only the five descriptive fields, leaving the times
 * at 0, and toJson writes those same five back out, never the times. Every field also has a plain
 * getter and setter.
 */
package com.cynolio.service.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 小程序信息
 */
public class MiniApp {
    @SerializedName("ctime")
    private long createTime;
    @SerializedName("utime")
    private long updateTime;
    @SerializedName("dtime")
    private long deleteTime;
    @SerializedName("appId")
    private String appId;
    @SerializedName("icon")
    private String icon;
    @SerializedName("name")
    private String name;
    @SerializedName("intro")
    private String intro;
    @SerializedName("link")
    private String link;

    public MiniApp(String appId, String icon, String name, String intro, String link) {
        this.appId = appId;
        this.icon = icon;
        this.name = name;
        this.intro = intro;
        this.link = link;
    }

    /**
     * Anonymous TypeToken subclass keeps the List<MiniApp> element type, which erasure would drop,
     * so Gson can read a JSON array of entries.
     */
    public static final TypeToken<List<MiniApp>> LIST_TYPE = new TypeToken<List<MiniApp>>() {
    };

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * Raw ctime value; it stays 0 when the JSON lacks the key or the object came from the
     * constructor.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("appId", appId);
        object.addProperty("name", name);
        object.addProperty("icon", icon);
        object.addProperty("intro", intro);
        object.addProperty("link", link);
        return object;
    }
}
