package com.cynolio.notification;

import androidx.annotation.Nullable;

import com.cynolio.service.repo.SettingsRepo;
import com.cynolio.service.session.ServiceManager;

public class NotificationSettings {
  private static SettingsRepo settingsRepo;

  /**
   * Cached after the first non-null lookup; reset() forces a new lookup.
   */
  @Nullable
  private static SettingsRepo getSettingsRepo(){
    if (settingsRepo == null) {
      settingsRepo = ServiceManager.getInstance().getSettingsRepo();
    }
    return settingsRepo;
  }

  public static void init() {
    getSettingsRepo();
  }

  public static void reset(){
    settingsRepo = null;
  }

  private static boolean getFlag(String name) {
    SettingsRepo repo = getSettingsRepo();
    // With no repo, and for a missing setting, the flag counts as enabled.
    return repo != null ? repo.getBooleanSettingOrDefault(name, true) : true;
  }

  // 是否可以响铃
  public static boolean isRingEnabled() {
    return getFlag("NOTIFY_RING");
  }

  // 设备是否可以震动
  public static boolean isVibrateEnabled() {
    return getFlag("NOTIFY_VIBRATE");
  }
}
