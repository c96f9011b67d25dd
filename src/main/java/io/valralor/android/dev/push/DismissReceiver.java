/*
 * Handles the broadcast from a live notification's STOP action: it records the notification id in
 * FcmStopFilter so the id counts as stopped, and then cancels that notification.
 */
package io.valralor.android.dev.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DismissReceiver extends BroadcastReceiver {

    public static final String PARAM_ID = "id";

    private static final String TAG = "DismissReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields -1, and that value is still saved and cancelled as an id.
        stopNotification(context, intent.getIntExtra(PARAM_ID, -1));
    }

    private void stopNotification(Context context, int notificationId) {
        FcmStopFilter stopFilter = new FcmStopFilter(context);
        stopFilter.saveStop(notificationId);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }
}
