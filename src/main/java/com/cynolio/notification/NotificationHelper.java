package com.cynolio.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.RequiresApi;

import com.cynolio.base.AppContextHolder;

public class NotificationHelper {

  /**
   * Looked up once at class load, so AppContextHolder must already hold a context.
   */
  private static final NotificationManager notificationManager = (NotificationManager) AppContextHolder.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

  public static final void showNotification(NotificationType type, Notification notification) {
    // The type's name and id form the tag/id pair, so a new notification of the same type replaces
    // the previous one.
    notificationManager.notify(type.getName(), type.getId(), notification);
  }

  @RequiresApi(api = 26)
  public static final void createChannel(NotificationChannel channel) {
    notificationManager.createNotificationChannel(channel);
  }

  @RequiresApi(api = 26)
  public static final NotificationChannel getChannel(String channelId) {
    return notificationManager.getNotificationChannel(channelId);
  }

  public static void cancelNotification(NotificationType type) {
    // Must use the same tag/id pair as showNotification to remove it.
    notificationManager.cancel(type.getName(), type.getId());
  }
}
