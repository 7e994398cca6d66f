/*
 * Posts a system-message notification only while the app is in the background; tapping it opens an
 * activity through a copy of the shared relay intent. notifySystemMessage drops foreground and
 * null cases, and postSystemMessage then builds a PendingIntent that nests the payload inside the
 * relay intent. It then builds a notification titled with the app name and shows it under the
 * SYSTEM notification type, which clearSystemNotification cancels again. The relay template
 * inherited from RelayIntentHolder has to be set before a message is posted.
 */
package com.cynolio.notification.system;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.cynolio.base.AppContextHolder;
import com.cynolio.base.lifecycle.AppLifecycleHelper;
import com.cynolio.notification.NotificationBuilderFactory;
import com.cynolio.notification.NotificationHelper;
import com.cynolio.notification.NotificationSettings;
import com.cynolio.notification.NotificationType;
import com.cynolio.notification.R;

public class SystemNotifier extends RelayIntentHolder {

    public static void clearSystemNotification() {
        NotificationHelper.cancelNotification(NotificationType.SYSTEM);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public static void notifySystemMessage(SystemMessagePayload message) {
        // Nothing is posted while the user is already in the app, or when there is no payload to
        // carry.
        if (AppLifecycleHelper.isForeground() || message == null) {
            return;
        }
        postSystemMessage(AppContextHolder.getAppContext(), message);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private static void postSystemMessage(Context context, SystemMessagePayload message) {
        PendingIntent pi = createPendingIntent(message);
        // The text is empty, so the notification shows only the app name as its title.
        Notification nf = buildNotification(AppContextHolder.getAppContext(), "", pi);
        NotificationHelper.showNotification(NotificationType.SYSTEM, nf);
    }

    private static PendingIntent createPendingIntent(SystemMessagePayload message) {
        // The copy keeps these extras off the shared template, so each post starts from the same
        // clean base.
        Intent relay = getIntent();
        relay.putExtra(RelayKeys.typeKey, RelayKeys.SysMsgType.systemMessageType);

        // The payload sits in an inner Intent under subDataKey, and that Intent is stored under
        // dataKey of the relay, giving two levels of extras.
        Intent source = new Intent();
        source.putExtra(RelayKeys.subDataKey, message);
        relay.putExtra(RelayKeys.dataKey, source);

        // With FLAG_UPDATE_CURRENT, a later post with the same request code reuses the existing
        // pending intent and replaces its extras with the newest payload.
        int requestCode = NotificationType.MESSAGE.getId();
        return PendingIntent.getActivity(AppContextHolder.getAppContext(), requestCode, relay,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private static Notification buildNotification(Context context, CharSequence tips,
            PendingIntent contentIntent) {
        final NotificationCompat.Builder builder = NotificationBuilderFactory.createSystemBuilder();
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(tips);
        builder.setTicker(tips);

        builder.setWhen(System.currentTimeMillis());

        builder.setAutoCancel(true);// 点击自动消失
        builder.setSmallIcon(R.drawable.ic_stat_notify_msg);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setPriority(Notification.PRIORITY_MAX);// 设置通知优先级
        // Vibration and sound flags are OR-ed in from the user settings; with both turned off,
        // defaults stays 0 and the notification neither vibrates nor rings by default.
        int defaults = 0;
        if (NotificationSettings.isVibrateEnabled()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (NotificationSettings.isRingEnabled()) {
            defaults |= Notification.DEFAULT_SOUND;// 默认铃声
        }
        builder.setDefaults(defaults);
        return builder.build();
    }

}
