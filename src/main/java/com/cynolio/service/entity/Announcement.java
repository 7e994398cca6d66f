/*
 * Holds a team announcement as plain data: author uid, body text, an attachment string and an
 * update-time string. Gson reads the fields through their @SerializedName keys, and toJson writes
 * them back as a JSON object string. TeamInfo keeps that string in its announce column and parses
 * it on first use.
 */
package com.cynolio.service.entity;

import androidx.room.ColumnInfo;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//公告
public class Announcement implements Serializable {
    @SerializedName("author")
    @ColumnInfo(name = "author")
    private long author;//公告作者uid
    @SerializedName("content")
    @ColumnInfo(name = "content")
    private String content;//公告正文
    @SerializedName("attach")
    @ColumnInfo(name = "attach")
    private String attach;
    @SerializedName("date")
    @ColumnInfo(name = "date")
    private String date;//公告更新时间

    public Announcement(long author, String content, String attach, String date) {
        this.author = author;
        this.content = content;
        this.attach = attach;
        this.date = date;
    }

    /**
     * Reachable only through empty(). It leaves author at 0 and the three strings null.
     */
    private Announcement() {
    }

    /**
     * TeamInfo.getAnnouncement uses this when the stored text parses to nothing, so callers get an
     * instance instead of null.
     */
    public static Announcement empty() {
        return new Announcement();
    }

    public long getAuthor() {
        return author;
    }

    public void setAuthor(long author) {
        this.author = author;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("author", this.author);
        obj.addProperty("content", this.content);
        obj.addProperty("date", this.date);
        obj.addProperty("attach", this.attach);
        return obj.toString();
    }
}
