package com.cynolio.service.update.core;

/**
 * What an update check answers: the version on offer and where to get it.
 */
public abstract class BaseUpdate {
    public abstract int getVersionCode();

    public abstract String getUrl();

    public abstract String getMd5();

    public abstract String getTitle();

    public abstract String getChangeLogText();

    public String getDownloadUrl() {
        return getUrl();
    }

    public String getContent() {
        return getChangeLogText();
    }
}
