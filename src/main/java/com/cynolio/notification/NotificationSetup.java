package com.cynolio.notification;

import androidx.annotation.RequiresApi;

import com.cynolio.notification.system.SystemMessagePayload;
import com.cynolio.notification.system.SystemNotifier;

public class NotificationSetup {
  public static NotificationSetup instance;

  /**
   * Created lazily without synchronization; the first call also clears system notifications
   * through the constructor.
   */
  public static NotificationSetup getInstance() {
    if (instance == null) {
      NotificationSetup.createInstance();
    }
    return instance;
  }

  public static void createInstance() {
    // Replaces any existing instance and clears system notifications again.
    instance = new NotificationSetup();
  }

  private NotificationSetup() {
    // 默认清空通知
    SystemNotifier.clearSystemNotification();
  }

  @RequiresApi(api = 26)
  public void initChannels() {
    SystemMessagePayload payload = new SystemMessagePayload();
    SystemNotifier.notifySystemMessage(payload);
  }
}
