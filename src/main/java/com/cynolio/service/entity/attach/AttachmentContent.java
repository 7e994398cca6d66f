/*
 * Base for attachments that point at a file: keeps its remote url, local path, size, extension and
 * display name, and converts them to and from one JSON object. parse reads the shared keys, then
 * hands the same object to the subclass through parseJson. toJson writes the shared keys, then
 * calls writeJson, so subclasses only add their own keys. getRemotePath and getLocalPath are
 * aliases of url and path.
 */
package com.cynolio.service.entity.attach;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.util.JsonUtils;

/**
 * 带文件的附件（图片、语音、视频）：url 是上传后的地址，path 是本机文件（发送方的原文件，
 * 或接收方下载后的文件，localPath 是它的另一个名字），只存本地，不发给服务器。
 */
public abstract class AttachmentContent extends MessageAttachment {

    private String url;
    private String path;
    private long size;
    private String extension;
    private String displayName;

    public AttachmentContent(String content) {
        super(content);
    }

    public AttachmentContent() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 下载用的远程地址
     */
    public String getRemotePath() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLocalPath() {
        return path;
    }

    public void setLocalPath(String localPath) {
        this.path = localPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * 下载文件的后缀，如 ".aac"；没有扩展名时为空
     */
    public String getSuffix() {
        // For example, extension "aac" gives ".aac", while null or "" gives "" rather than a lone
        // dot.
        return TextUtils.isEmpty(extension) ? "" : "." + extension;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    protected void parse(String content) {
        // An exception stops parsing at that key; fields already assigned keep their values and
        // the method returns without rethrowing.
        try {
            JsonObject json = JsonUtils.parseObject(content);
            url = getString(json, "url");
            path = getString(json, "path");
            extension = getString(json, "ext");
            displayName = getString(json, "displayName");
            JsonElement ele = json.get("size");
            // A missing or JSON-null size reads as 0.
            size = ele != null && !ele.isJsonNull() ? ele.getAsLong() : 0;
            // Runs after the shared fields are set, so subclasses can rely on them.
            parseJson(json);
        } catch (Exception e) {

        }
    }

    /**
     * Returns null for an absent key or a JSON null, so optional keys never throw here.
     */
    private static String getString(JsonObject json, String key) {
        JsonElement ele = json.get(key);
        return ele != null && !ele.isJsonNull() ? ele.getAsString() : null;
    }

    @Override
    public String toJson(boolean send) {
        JsonObject json = new JsonObject();
        json.addProperty("url", url);
        // The local path is written only when send is false, which keeps device paths out of what
        // goes to the server.
        if (!send) {
            json.addProperty("path", path);
        }
        json.addProperty("size", size);
        json.addProperty("ext", extension);
        json.addProperty("displayName", displayName);
        writeJson(json);
        return json.toString();
    }

    protected abstract void parseJson(JsonObject json);

    protected abstract void writeJson(JsonObject json);
}
