package com.cynolio.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.cynolio.base.AppContextHolder;
import com.cynolio.base.util.Logger;

public class NotificationChannelHelper {
  private static final String LOG_TAG = "NotificationChannel";

  @RequiresApi(api = 26)
  public static String ensureChannel(ChannelType type) {
    if (!isChannelSupported(AppContextHolder.getAppContext())) {
      // do nothing
      return null;
    }
    // 1. create channel if needed
    return createChannelIfNeeded(type);
  }

  @RequiresApi(api = 26)
  private static String createChannelIfNeeded(ChannelType type) {
    // An existing channel is reused as is; its importance is not updated here when ring or vibrate
    // settings change later.
    NotificationChannel channel = NotificationHelper.getChannel(type.getId());
    if (channel != null) {
      return type.getId();
    }
    // Only MESSAGE and DEFAULT create a channel; any other type would return its id with no
    // channel created.
    switch (type) {
      case MESSAGE:
        createMessageChannel(type);
        break;
      case DEFAULT:
        createSystemChannel(type);
        break;
    }
    return type.getId();
  }

  @RequiresApi(api = 26)
  private static void createMessageChannel(ChannelType type) {
    NotificationChannel channel =
        new NotificationChannel(type.getId(), type.getName(), channelImportance());
    NotificationHelper.createChannel(channel);
  }

  private static int channelImportance() {
    boolean ring = NotificationSettings.isRingEnabled();
    boolean vibrate = NotificationSettings.isVibrateEnabled();
    // DEFAULT importance if ring or vibrate is on; LOW only when both are off.
    return ring || vibrate ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW;
  }

  @RequiresApi(api = 26)
  private static void createSystemChannel(ChannelType type) {
    NotificationChannel channel =
        new NotificationChannel(type.getId(), type.getName(), NotificationManager.IMPORTANCE_LOW);
    NotificationHelper.createChannel(channel);
  }

  // 运行时和目标Sdk版本都要不低于26
  public static boolean isChannelSupported(Context context) {
    int platformSdk = Build.VERSION.SDK_INT;
    int targetSdk = context.getApplicationInfo().targetSdkVersion;
    Logger.d(LOG_TAG, "A8 enabled platform " + platformSdk + " target " + targetSdk);

    // Both must be at least O (26); a new device running an app that targets a lower SDK returns
    // false.
    return platformSdk >= Build.VERSION_CODES.O && targetSdk >= Build.VERSION_CODES.O;
  }
}
