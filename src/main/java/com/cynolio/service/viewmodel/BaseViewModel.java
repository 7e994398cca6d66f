/*
 * Base for the view models. It takes the ServiceManager singleton at construction and offers final
 * getters for the current session's identity details.
 */
package com.cynolio.service.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.cynolio.service.session.ServiceManager;

public abstract class BaseViewModel extends AndroidViewModel {

    /**
     * Subclasses reach their repos through this shared instance.
     */
    protected ServiceManager appEnv;

    public BaseViewModel(@NonNull Application application) {
        super(application);

        appEnv = ServiceManager.getInstance();
    }

    /**
     * Each getter reads appEnv on every call, so values follow the current session rather than a
     * copy taken at construction.
     */
    public final long getUserId() {
        return appEnv.getCurrentUserId();
    }

    public final String getAccountId() {
        return appEnv.getCurrentAccount();
    }

    public final String getNickname() {
        return appEnv.getCurrentNick();
    }

    public final String getUserName() {
        return appEnv.getCurrentUserName();
    }

    public final String getLoginToken() {
        return appEnv.getCurrentLoginToken();
    }

    public final String getAvatar() {
        return appEnv.getCurrentAvatarAlias();
    }
}
