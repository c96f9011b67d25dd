/*
 * Turns FCM data messages into system notifications. onMessageReceived copies the data map into a
 * Bundle and passes it to the public static sendToApp, which needs only a Context. sendToApp drops
 * unknown types, a repeat of the last message (detected by a stored hash) and ids the stop filter
 * reports as stopped. It then picks the activity to open and either posts a plain notification or
 * hands the work to ImageNotificationTask for image and live score messages. Any exception along
 * that path is logged and the message is dropped.
 */
package io.valralor.android.dev.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.valralor.android.dev.ActMain;
import io.valralor.android.dev.App;
import io.valralor.android.dev.readerWebPage.ActReaderWebPage;
import io.valralor.android.dev.utils.FirebaseAnalytics;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.mwDev.R;

import java.util.Map;

public class ReceivingService extends FirebaseMessagingService {

    private static final String TAG = "ReceivingService";
    /**
     * Serves both as the payload key and as the intent extra that postNotification reads back.
     */
    public static final String SOUND = "sound";
    private static final String TEXT = "text";
    private static final String TITLE = "title";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e(TAG, "Notification from: " + remoteMessage.getFrom());

        // Messages without a data payload are ignored, and data messages lacking "text" are
        // dropped before sendToApp.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> remoteData = remoteMessage.getData();
            if (!remoteData.containsKey(TEXT)) return;
            Bundle data = new Bundle();
            for (Map.Entry<String, String> element : remoteData.entrySet()) {
                data.putString(element.getKey(), element.getValue());
            }
            sendToApp(data, this);
        }
    }

    public static void sendToApp(Bundle extras, Context context) {
        new Fcm(context);
        try {
            //check extras
            if (extras.isEmpty() || !extras.containsKey("notificationType")) {
                //no extras
                Log.e(TAG, "extras empty or no notification type");
                return;
            }

            String notificationType = extras.getString("notificationType");

            // Only these eight types are handled; any other type returns silently.
            if (!(notificationType.equals("storefront")
                    || notificationType.equals("issue")
                    || notificationType.equals("teaser_issue")
                    || notificationType.equals("article")
                    || notificationType.equals("article_live_score")
                    || notificationType.equals("storefront_live_score")
                    || notificationType.equals("url_live_score")
                    || notificationType.equals("url"))) {
                return;
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String lastHashKey = App.getContext().getString(R.string.pref_last_notification_hash);
            // Defaults to 0 when no hash has been stored yet.
            int lastHash = prefs.getInt(lastHashKey, 0);

            //get data from the extra bundle which android FCM saves
            String title = extras.getString(TITLE);
            String text = extras.getString(TEXT);

            String udid = extras.getString("udid");
            String url = extras.getString("url");

            String imageUrl = extras.getString("imageUrl");

            // Type, title, text and udid are joined with "|", and null parts become "null". Only
            // the last hash is kept, so only back-to-back repeats are caught: A, B, A posts all
            // three. url and imageUrl are not part of the hash.
            int hash = (notificationType + "|" + title + "|" + text + "|" + udid).hashCode();

            //abort if notification just sent
            if (hash == lastHash) {
                Log.e(TAG, "same notification received!");
                return;
            }
            // Stored before posting, so a message that fails later still counts as seen.
            prefs.edit().putInt(lastHashKey, hash).apply();

            final Intent notificationIntent = new Intent();
            String time = Long.toString(System.currentTimeMillis());
            // A unique action per message makes each intent distinct, so PendingIntents created
            // with the same request code do not share or override each other's extras.
            notificationIntent.setAction(time);

            String sound = extras.getString(SOUND);
            notificationIntent.putExtra(SOUND, sound);

            int notificationId = -1;
            String notificationIdString = extras.getString("notificationId");

            // An empty or missing id keeps -1 and skips the stop filter.
            if (!TextUtils.isEmpty(notificationIdString)) {
                // A non-numeric id throws NumberFormatException here, which is caught below and
                // drops the message.
                notificationId = Integer.valueOf(notificationIdString);

                FcmStopFilter fcmStopFilter = new FcmStopFilter(context);
                if (fcmStopFilter.isStopped(notificationId)) return;
            }

            // Article types open the reader with udid, url types open the browser with url,
            // storefront_live_score always uses the image task, and every other type opens the
            // main activity.
            if (notificationType.equals("article") || notificationType.equals("article_live_score")) {
                notificationIntent.setClass(context, ActReaderWebPage.class);
                notificationIntent.putExtra("udid", udid);

                // A non-empty image URL goes to the image task, and the last argument marks the
                // live score variant.
                if (imageUrl != null && !imageUrl.equals(""))
                    new ImageNotificationTask(context, notificationIntent, notificationId, title, text, imageUrl, extras.getString("jsonUrl"), notificationType.equals("article_live_score")).execute();
                else postNotification(notificationIntent, context, title, text);
            } else if (notificationType.equals("url") || notificationType.equals("url_live_score")) {
                notificationIntent.setClass(context, ActWebBrowser.class);
                notificationIntent.putExtra("url", url);

                if (imageUrl != null && !imageUrl.equals(""))
                    new ImageNotificationTask(context, notificationIntent, notificationId, title, text, imageUrl, extras.getString("jsonUrl"), notificationType.equals("url_live_score")).execute();
                else postNotification(notificationIntent, context, title, text);
            } else if (notificationType.equals("storefront_live_score")) {
                notificationIntent.setClass(context, ActMain.class);
                // Goes to the image task even when imageUrl is null or empty.
                new ImageNotificationTask(context, notificationIntent, notificationId, title, text, imageUrl, extras.getString("jsonUrl"), true).execute();
            } else {
                // Reached by storefront, issue and teaser_issue, which never use an image.
                notificationIntent.setClass(context, ActMain.class);
                postNotification(notificationIntent, context, title, text);
            }
        } catch (Exception e) {
            Log.e(TAG, "error decoding notification: " + e.toString());
        }
    }

    private static void postNotification(Intent notificationIntent, Context context, String title, String text) {

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_ONE_SHOT lets the PendingIntent fire only once; the distinct action set in
        // sendToApp keeps it separate from others with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = null;
        // Sound plays only when the extra equals "on", ignoring case; any other value leaves
        // soundUri null.
        if (!TextUtils.isEmpty(notificationIntent.getStringExtra(SOUND)) && notificationIntent.getStringExtra(SOUND).equalsIgnoreCase("on"))
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, NotificationChannels.getDefaultChannelId())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setLights(context.getResources().getColor(R.color.notification_light_color), 100, 900)
                        .setVibrate(new long[]{0, 200})
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent);

        // The random id, from 0 to 987654321, usually gives each notification its own slot instead
        // of replacing the previous one; the payload's notificationId is not used here.
        manager.notify((int) Math.round(Math.random() * 987654321), builder.build());
        FirebaseAnalytics.logEvent(context, "notification_receive");
    }
}
