/*
 * Builds and shows a custom image notification. doInBackground downloads the bitmap from imageUrl.
 * onPostExecute then either fetches the title and body from jsonUrl through the Downloader or uses
 * the title and text passed in, and hands the result to postImageNotification. That method fills a
 * big and a small RemoteViews layout, adds a STOP action wired to DismissReceiver for live
 * notifications, picks a sound or silent channel on Android O and later, and posts the
 * notification under the given id. Errors are absorbed at each step: a failed download gives a
 * null bitmap, and a failed fetch gives empty texts.
 */
package io.valralor.android.dev.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import io.valralor.android.dev.App;
import io.valralor.android.dev.utils.FirebaseAnalytics;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.mwDev.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageNotificationTask extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = "ImageNotificationTask";

    private Context context;
    private Intent intent;
    private int id;
    private String title;
    private String text;
    private String imageUrl;
    private String jsonUrl;
    /**
     * When true, the _live layouts are used, the STOP action is added, and the jsonUrl fetch
     * happens whenever a URL is present.
     */
    private boolean live;

    public ImageNotificationTask(Context context, Intent notificationIntent, int notificationId, String notificationTitle, String notificationText, String bigPictureUrl, String dataUrl, boolean liveNotification) {
        this.context = context;
        this.intent = notificationIntent;
        this.title = notificationTitle;
        this.text = notificationText;
        this.imageUrl = bigPictureUrl;
        this.id = notificationId;
        this.live = liveNotification;
        this.jsonUrl = dataUrl;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        try {
            // This runs on a worker thread; any failure, including a null or malformed imageUrl,
            // is caught and gives a null bitmap, which is still passed on.
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, which has the
            // same outcome as a failed download.
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            Log.e(TAG, "Error downloading notification image: " + e.getMessage());
        }
        return null;
    }

    /**
     * Runs on the main thread after the download, and the bitmap, which may be null, is captured
     * for the asynchronous callbacks below.
     */
    protected void onPostExecute(final Bitmap bitmap) {

        // The JSON is fetched only when jsonUrl is non-empty and the notification is live or the
        // push_notifications_load_data_from_url resource is true; for example, a non-live push
        // with a URL but the flag false uses the title and text passed in.
        if (!TextUtils.isEmpty(jsonUrl) && (live || context.getResources().getBoolean(R.bool.push_notifications_load_data_from_url))) {
            Downloader downloader = Downloader.getInstance(context);
            downloader.add(new StringRequest(jsonUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String notificationJson) {
                    try {
                        Gson gson = new Gson();
                        // A parse failure falls into the catch and posts empty strings, while JSON
                        // that lacks a field leaves that value null.
                        ImageNotificationResponse response = gson.fromJson(notificationJson, ImageNotificationResponse.class);
                        postImageNotification(new ImageNotificationResult(bitmap, response.title, response.body));
                    } catch (Exception e) {
                        postImageNotification(new ImageNotificationResult(bitmap, "", ""));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed fetch still posts the image, but with empty title and text instead
                    // of the ones passed in.
                    postImageNotification(new ImageNotificationResult(bitmap, "", ""));
                }
            }));
        } else {
            postImageNotification(new ImageNotificationResult(bitmap, title, text));
        }
    }

    private void postImageNotification(ImageNotificationResult result) {

        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Using the notification id as the request code keeps the PendingIntents of different
            // notifications apart, and FLAG_ONE_SHOT lets this one fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT);

            Log.e(TAG, "create dismiss receiver | notification id: " + id);
            Intent broadcastIntent  = new Intent(context, DismissReceiver.class);
            broadcastIntent.putExtra(DismissReceiver.PARAM_ID, id);
            // DismissReceiver reads this id back under PARAM_ID to record the stop and cancel the
            // same notification.
            PendingIntent actionIntent = PendingIntent.getBroadcast(context, id /* Request code */, broadcastIntent, 0);



            int layoutBig = R.layout.image_notification_big;
            if (live) {
                layoutBig = R.layout.image_notification_big_live;
            }

            RemoteViews remoteViewBig = new RemoteViews(App.getContext().getPackageName(), layoutBig);
            remoteViewBig.setImageViewBitmap(R.id.image_notification_image, result.image);
            remoteViewBig.setTextViewText(R.id.image_notification_title, result.title);
            // A description that is empty or just a dot hides the text view in the big layout; the
            // small layout never sets a text.
            if (TextUtils.isEmpty(result.description) || result.description.equalsIgnoreCase(".")) {
                remoteViewBig.setViewVisibility(R.id.image_notification_text, View.GONE);
            } else {
                remoteViewBig.setTextViewText(R.id.image_notification_text, result.description);
                remoteViewBig.setViewVisibility(R.id.image_notification_text, View.VISIBLE);
            }

            int layoutSmall = R.layout.image_notification_small;
            if (live) {
                layoutSmall = R.layout.image_notification_small_live;
            }

            RemoteViews remoteViewSmall = new RemoteViews(App.getContext().getPackageName(), layoutSmall);
            remoteViewSmall.setImageViewBitmap(R.id.image_notification_image, result.image);
            remoteViewSmall.setTextViewText(R.id.image_notification_title, result.title);

            Uri soundUri = null;
            // Sound is used only when the intent's SOUND extra equals on, ignoring case; otherwise
            // soundUri stays null and the silent channel is chosen below.
            if (!TextUtils.isEmpty(intent.getStringExtra(ReceivingService.SOUND)) && intent.getStringExtra(ReceivingService.SOUND).equalsIgnoreCase("on")) {
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }

            // The builder starts on the live channel id, which the O-and-later branch replaces
            // with a suffixed id; setLights blinks 100 ms on and 900 ms off, and the vibrate
            // pattern waits 0 ms and then vibrates for 200 ms.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NotificationChannels.getLiveChannelId())
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomBigContentView(remoteViewBig)
                    .setCustomContentView(remoteViewSmall)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(result.title)
                    .setContentText(result.description)
                    .setLights(context.getResources().getColor(R.color.notification_light_color), 100, 900)
                    .setVibrate(new long[]{0, 200})
                    .setSound(soundUri)
                    .setAutoCancel(true);

            if (live) {
                // Only live notifications get the STOP action, and tapping it broadcasts to
                // DismissReceiver instead of opening the content intent.
                notificationBuilder.addAction(R.drawable.ic_stop_24dp, "STOP", actionIntent);
            }
            notificationBuilder.setContentIntent(pendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Both channels are created on every post, and recreating an existing id does not
                // change its sound or importance.
                String channelId = NotificationChannels.getLiveChannelId() + "_on";

                NotificationChannel channel_on =  new NotificationChannel(channelId, "Channel sound on", NotificationManager.IMPORTANCE_HIGH);
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);


                channel_on.setSound(soundUri, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());
                notificationManager.createNotificationChannel(channel_on);


                NotificationChannel channel_silent = new NotificationChannel(NotificationChannels.getLiveChannelId() +"_off", "Channel sound off", NotificationManager.IMPORTANCE_HIGH);
                channel_silent.setSound(null, null);
                notificationManager.createNotificationChannel(channel_silent);

                // Example: SOUND=on selects live_on, while any other value or a missing extra
                // selects live_off.
                if (soundUri == null) {
                    channelId = NotificationChannels.getLiveChannelId() +"_off";
                }

                notificationBuilder.setChannelId(channelId);
            }

            // Posting again with the same id replaces the earlier notification that has that id.
            notificationManager.notify(id, notificationBuilder.build());
            FirebaseAnalytics.logEvent(context, "notification_receive");
        } catch (Exception e) {
            // A failure is reported only as an analytics event whose name carries the exception
            // message, and no notification is shown.
            FirebaseAnalytics.logEvent(this.context, "Notification post error: " + e.getMessage());
        }
    }

    private class ImageNotificationResult {

        private Bitmap image;
        private String title;
        private String description;

        public ImageNotificationResult(Bitmap image, String title, String description) {
            this.image = image;
            this.title = title;
            this.description = description;
        }
    }

    /**
     * Gson target for the jsonUrl payload, from which only the title and body fields are read.
     */
    private class ImageNotificationResponse {
        public String title;
        public String body;
    }
}
