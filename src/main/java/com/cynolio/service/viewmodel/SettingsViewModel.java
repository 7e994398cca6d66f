/*
 * Reads and writes app preferences through SettingsRepo by string keys. Booleans are written as
 * "true" or "false" with String.valueOf and read back with getBooleanSettingOrDefault. The
 * notification flags default to true and the lock flag to false. Timestamps are stored as decimal
 * epoch milliseconds and read with getLongSetting. updateUserFlag and queryByRequest hand off to
 * repo calls that return LiveData.
 */
package com.cynolio.service.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.cynolio.service.net.request.ProfileQuery;
import com.cynolio.service.update.core.BaseUpdate;
import com.cynolio.service.repo.AuthRepo;
import com.cynolio.service.repo.SettingsRepo;
import com.cynolio.service.repo.UserRepo;
import com.cynolio.service.response.Result;

public class SettingsViewModel extends BaseViewModel {

    private AuthRepo authRepo;
    private UserRepo userRepo;
    /**
     * The field initializer runs after super(application) returns and before the constructor body,
     * so appEnv is already available here.
     */
    private SettingsRepo settingsRepo = appEnv.getSettingsRepo();

    public SettingsViewModel(@NonNull Application application) {
        super(application);
        authRepo = appEnv.getAuthRepo();
        userRepo = appEnv.getUserRepo();
    }

    public AuthRepo getAuthRepo() {
        return authRepo;
    }

    public UserRepo getUserRepo() {
        return userRepo;
    }

    public SettingsRepo getSettingsRepo() {
        return settingsRepo;
    }

    /**
     * Used only by isOpenLock. If the repo is missing, it fetches it again and returns false for
     * this call without reading, and later calls read normally. A key never written reads as
     * false.
     */
    private boolean _setting(String type) {
        if (settingsRepo == null) {
            settingsRepo = appEnv.getSettingsRepo();
            return false;
        }
        return settingsRepo.getBooleanSettingOrDefault(type, false);
    }

    /**
     * No null check, so settingsRepo must be set; a key never written reads as true.
     */
    private boolean _setting_default(String type) {
        return settingsRepo.getBooleanSettingOrDefault(type, true);
    }

    /**
     * Defaults to true, so notifications count as on until setNotifyOpen(false) stores "false".
     */
    public boolean isNotifyOpen() {
        return _setting_default("NOTIFY_OPEN");
    }

    public boolean isNotifyRing() {
        return _setting_default("NOTIFY_RING");
    }
    public boolean isNotifyShowDetails() {
        return _setting_default("NOTIFY_SHOW_DETAILS");
    }

    public boolean isNotifyVibrate() {
        return _setting_default("NOTIFY_VIBRATE");
    }

    /**
     * Writes "true" or "false"; turning that string back into a boolean is left to the repo's
     * getBooleanSettingOrDefault on the same key.
     */
    public void setNotifyOpen(boolean open) {
        settingsRepo.putStringSetting("NOTIFY_OPEN", String.valueOf(open));
    }

    public void setNotifyRing(boolean ring) {
        settingsRepo.putStringSetting("NOTIFY_RING", String.valueOf(ring));
    }

    public void setNotifyVibrate(boolean vibrate) {
        settingsRepo.putStringSetting("NOTIFY_VIBRATE", String.valueOf(vibrate));
    }

    public void setNotifyShowDetails(boolean show) {
        settingsRepo.putStringSetting("NOTIFY_SHOW_DETAILS", String.valueOf(show));
    }

    public void setOpenLock(boolean open) {
        settingsRepo.putStringSetting("OPEN_LOCK", String.valueOf(open));
    }

    /**
     * Defaults to false, unlike the notification flags, so the lock stays off until
     * setOpenLock(true).
     */
    public boolean isOpenLock() {
        return _setting("OPEN_LOCK");
    }

    /**
     * Reads the value recordUpgradeCheck stores as epoch milliseconds; what a key never written
     * returns is up to the repo.
     */
    public long getLastCheckUpgradeTime() {
        return settingsRepo.getLongSetting("LAST_CHECK_UPGRADE_TIME");
    }

    public void recordUpgradeCheck() {
        settingsRepo.putStringSetting("LAST_CHECK_UPGRADE_TIME", String.valueOf(System.currentTimeMillis()));
    }

    public long getLastLockTime() {
        return settingsRepo.getLongSetting("LAST_LOCK_TIME");
    }

    /**
     * Overwrites LAST_LOCK_TIME with the current epoch milliseconds; getLastLockTime reads it
     * back.
     */
    public void recordLockTime() {
        settingsRepo.putStringSetting("LAST_LOCK_TIME", String.valueOf(System.currentTimeMillis()));
    }

    public LiveData<Result<BaseUpdate>> queryByRequest(ProfileQuery request) {
        return settingsRepo.queryProfileLive(request);
    }

    public void setLockPassword(String password) {
        // Stored exactly as passed, with no change in this class, under the same string store as
        // the flags.
        settingsRepo.putStringSetting("SET_LOCK_PWD", password);
    }

    public String getLockPassword() {
        return settingsRepo.getStringSetting("SET_LOCK_PWD");
    }

    public LiveData<Result<Boolean>> checkAccount(String password, Boolean hasDevice, Boolean hasGesture) {
        // The three arguments reach getBooleanSettingLive unchanged and in the same order.
        return settingsRepo.getBooleanSettingLive(password, hasDevice, hasGesture);
    }

    public LiveData<Boolean> updateUserFlag(long flag, boolean newValue) {
        // Goes to UserRepo, not SettingsRepo, so nothing is written to the local settings keys.
        return userRepo.setUserFlagRemote(flag, newValue);
    }
}
