/*
 * Room entity for one address-book entry in the addrbooks table, keyed by phone number. Only
 * mobile and name carry Gson's @Expose. A Gson instance set to exclude unannotated fields
 * therefore reads and writes just those two, while uid, reported, read, deleted and time remain
 * table-only.
 */
package com.cynolio.service.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Entity(tableName = "addrbooks")
public class AddressBook implements Serializable {

    /**
     * Primary key, so it must be non-null, and two entries with the same number share one key.
     */
    @NonNull
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "mobile")
    @Expose
    @SerializedName("mobile")
    private String mobile;

    @ColumnInfo(name = "name")
    @Expose
    @SerializedName("name")
    private String name;

    @ColumnInfo(name = "uid")
    private long userId;

    @ColumnInfo(name = "reported")
    private int reported;

    @ColumnInfo(name = "read")
    private int read;

    @ColumnInfo(name = "deleted")
    private int deleted;

    /**
     * Boxed Long, unlike the int flag columns, so the column can hold null when no time was set.
     */
    @ColumnInfo(name = "time")
    private Long time;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getReported() {
        return reported;
    }

    public void setReported(int reported) {
        this.reported = reported;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
