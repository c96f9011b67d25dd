/*
 * Registers the app's notification channels on Android O and later and exposes their ids.
 * createNotificationChannels requests the main channel unconditionally. It adds the offline
 * channel only when the save_support resource is true and the live channel only when
 * push_notifications_custom_live_enabled is true. Each request goes through
 * createNotificationChannel, which does nothing below O. The live id is also the base for the
 * suffixed _on and _off channels that ImageNotificationTask creates.
 */
package io.valralor.android.dev.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import io.valralor.android.dev.App;
import io.valralor.android.mwDev.R;

public class NotificationChannels {

    /**
     * The system stores channels by id, so changing an id here creates a new channel instead of
     * renaming the old one.
     */
    private static final String DEFAULT_CHANNEL_ID = "main";
    private static final String LIVE_CHANNEL_ID = "live";
    private static final String OFFLINE_CHANNEL_ID = "offline";

    public static void createNotificationChannels(Context context) {

        // channel - default ------------------------------------------
        createNotificationChannel(context,
                getDefaultChannelId(),
                getDefaultChannelName(context),
                "",
                false);

        // channel - offline ------------------------------------------
        if (App.getContext().getResources().getBoolean(R.bool.save_support)) {
            // The resource flags are read through App.getContext(), while the channels are created
            // with the context passed in.
            createNotificationChannel(context,
                    getOfflineChannelId(),
                    getOfflineChannelName(context),
                    "",
                    false);
        }

        // channel - live ------------------------------------------
        if (App.getContext().getResources().getBoolean(R.bool.push_notifications_custom_live_enabled)) {
            // Passing true makes the live channel silent and without vibration; the _on and _off
            // channels used by image notifications have separate ids and their own settings.
            createNotificationChannel(context,
                    getLiveChannelId(),
                    getLiveChannelName(context),
                    "",
                    true);
        }
    }

    private static String getDefaultChannelName(Context context) {
        return context.getString(R.string.app_name);
    }

    private static String getOfflineChannelName(Context context) {
        return context.getString(R.string.download);
    }

    private static void createNotificationChannel(Context context, String id, String name, String description, boolean silent) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Every channel made here gets default importance, while the image notification
            // channels set high importance themselves.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            if (silent) {
                channel.enableVibration(false);
                channel.setSound(null, null);
            }
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static String getDefaultChannelId() {
        return DEFAULT_CHANNEL_ID;
    }

    public static String getLiveChannelId() {
        return LIVE_CHANNEL_ID;
    }

    private static String getLiveChannelName(Context context) {
        // A fixed English name, unlike the other channel names, which come from string resources;
        // the context is not read.
        return "Live";
    }

    public static String getOfflineChannelId() {
        return OFFLINE_CHANNEL_ID;
    }
}
