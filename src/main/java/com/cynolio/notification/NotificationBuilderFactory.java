package com.cynolio.notification;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.cynolio.base.AppContextHolder;

/**
 * Each builder names a channel that is created on first use if missing.
 */
public class NotificationBuilderFactory {
  @RequiresApi(api = 26)
  public static NotificationCompat.Builder createMessageBuilder() {
    return createBuilder(ChannelType.MESSAGE);
  }

  @RequiresApi(api = 26)
  public static NotificationCompat.Builder createSystemBuilder() {
    return createBuilder(ChannelType.DEFAULT);
  }

  @RequiresApi(api = 26)
  private static NotificationCompat.Builder createBuilder(ChannelType channelType) {
    return new NotificationCompat.Builder(AppContextHolder.getAppContext(), channelIdFor(channelType));
  }

  @RequiresApi(api = 26)
  private static String channelIdFor(ChannelType channelType) {
    // ensureChannel returns null when channels are unsupported, and the builder then gets a null
    // channel id.
    return NotificationChannelHelper.ensureChannel(channelType);
  }
}
