/*
 * Builds a foreground-service notification on the application context. On Android 8 and later it
 * first registers the config's channel with the notification manager. It then makes a compat
 * builder on the config's id, with the app's icon as the small icon, lets the caller's setter fill
 * in the rest, and builds it. ChannelConfig pairs the channel id with a channel object that exists
 * only on Android 8 and later.
 */
package com.common.code.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Notification;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.util.Consumer;

/**
 * Builds the notification a foreground service shows (MessengerUtils' relay service).
 */
public final class NotificationUtils {

    private NotificationUtils() {
    }

    public static Notification getNotification(ChannelConfig config, Consumer<NotificationCompat.Builder> setter) {
        Context context = AppInitUtil.getContext();
        // The channel is non-null exactly when this same version check holds, because
        // ChannelConfig builds it under the same test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannel(config.channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, config.id)
                .setSmallIcon(context.getApplicationInfo().icon);
        // With a null setter, the result carries only the small icon and the channel id.
        if (setter != null) {
            setter.accept(builder);
        }
        return builder.build();
    }

    public static class ChannelConfig {

        public static final ChannelConfig DEFAULT_CONFIG = new ChannelConfig(
                "messenger_utils", "Messenger", NotificationManager.IMPORTANCE_LOW);

        /**
         * Null below Android 8, where channels don't exist; getNotification never reads it there.
         */
        private final NotificationChannel channel;
        private final String id;

        public ChannelConfig(String id, CharSequence name, int importance) {
            this.id = id;
            channel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new NotificationChannel(id, name, importance) : null;
        }
    }
}
