/*
 * Checks push messaging end to end: registering the messaging token with the backend and resending
 * it when old, default topic subscriptions, turning received data messages into notifications with
 * the right targets, and live notifications that read their text from a URL and can be stopped.
 * receive() hands a data map straight to a freshly created ReceivingService, and results are read
 * from Robolectric's notification manager shadow and the intents saved in the notifications'
 * pending intents. A new Fcm is made for each call, so what must persist between calls, such as
 * the send time, lives in default shared preferences.
 */
package io.valralor.android.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;

import io.valralor.android.dev.push.DismissReceiver;
import io.valralor.android.dev.push.Fcm;
import io.valralor.android.dev.push.ReceivingService;
import io.valralor.android.dev.readerWebPage.ActReaderWebPage;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.mwDev.R;

public class PushTest extends Backed {
    /**
     * Used as the key in the backend's pushTokens map, whose value is the registered language.
     */
    private static final String TOKEN = FirebaseInstanceId.getInstance().getToken();

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void theFirstStartRegistersTheTokenAndTheDefaultTopics() {
        // Registration happens on app start, so the test waits until it reports enabled before
        // checking the language, the two default topics and that at least one channel exists.
        waitFor(() -> new Fcm(app()).checkStatus() == Fcm.STATUS_ENABLED);
        assertEquals("en", backend.pushTokens.get(TOKEN));
        assertTrue(FirebaseMessaging.topics.contains("android-news"));
        assertTrue(FirebaseMessaging.topics.contains("android-breaking-news"));
        assertTrue(app().getSystemService(NotificationManager.class).getNotificationChannels().size() > 0);

        backend.pushTokens.remove(TOKEN);
        java.util.List<Runnable> sends = new java.util.ArrayList<>();
        // Capturing the AsyncTask instead of running it shows whether appStart sent at all; the
        // captured tasks are never run.
        ShadowPausedAsyncTask.overrideExecutor(sends::add); // the token goes out from an AsyncTask
        new Fcm(app()).appStart();
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertTrue("sent less than a week ago", sends.isEmpty());
        // The stored send time is in seconds; moving it 8 days back, 691200 seconds, makes the
        // next appStart send again, and the wait checks that the token is back and the time was
        // renewed within the last minute.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putLong(app().getString(R.string.pref_gcm_timestamp), System.currentTimeMillis() / 1000L - 8 * 24 * 3600).commit();
        new Fcm(app()).appStart();
        waitFor(() -> backend.pushTokens.containsKey(TOKEN) && PreferenceManager.getDefaultSharedPreferences(app())
                .getLong(app().getString(R.string.pref_gcm_timestamp), 0) > System.currentTimeMillis() / 1000L - 60);

        // Unregistering removes the token at the backend, and a new Fcm then reports disabled.
        new Fcm(app()).unregister();
        waitFor(() -> !backend.pushTokens.containsKey(TOKEN));
        assertEquals(Fcm.STATUS_DISABLED, new Fcm(app()).checkStatus());
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class));
    }

    /**
     * Arguments alternate key and value, so an odd count throws on the last key; the map arrives
     * as if sent to the android-news topic.
     */
    private static void receive(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(ReceivingService.class).create().get().onMessageReceived(new RemoteMessage("/topics/android-news", data));
    }

    private static Notification titled(String title) {
        // Returns the first notification whose title extra matches and fails the test if none
        // does.
        for (Notification notification : notifications().getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    private static Intent target(Notification notification) {
        // The intent that tapping the notification would start, read back from its content pending
        // intent.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void eachTypeBecomesANotificationWithItsTarget() {
        waitFor(() -> new Fcm(app()).checkStatus() == Fcm.STATUS_ENABLED);
        // An article message with udid 503 targets the web page reader with that udid; an empty
        // notificationId still yields a notification.
        receive("notificationType", "article", "title", "Derby", "text", "A late goal", "udid", "503", "notificationId", "", "sound", "on");
        assertEquals(1, notifications().size());
        Intent article = target(notifications().getAllNotifications().get(0));
        assertEquals(ActReaderWebPage.class.getName(), article.getComponent().getClassName());
        assertEquals("503", article.getStringExtra("udid"));

        // The repeat differs from the first message only by lacking the sound key.
        receive("notificationType", "article", "title", "Derby", "text", "A late goal", "udid", "503", "notificationId", "");
        assertEquals("a repeat is dropped", 1, notifications().size());
        receive("notificationType", "poll", "title", "Vote", "text", "Who wins?", "notificationId", "");
        receive("notificationType", "url", "title", "Vote", "notificationId", "");
        assertEquals("unknown types and messages without text are dropped", 1, notifications().size());

        // A url message targets the browser screen with its url extra, and an issue message
        // targets the home activity, making three in all.
        receive("notificationType", "url", "title", "Weather", "text", "Snow", "url", "http://localhost:8765/site/weather", "notificationId", "");
        receive("notificationType", "issue", "title", "New issue", "text", "December", "notificationId", "");
        assertEquals(3, notifications().size());
        Notification url = titled("Weather");
        assertEquals("http://localhost:8765/site/weather", target(url).getStringExtra("url"));
        assertEquals(ActWebBrowser.class.getName(), target(url).getComponent().getClassName());
        assertEquals(ActMain.class.getName(), target(titled("New issue")).getComponent().getClassName());
    }

    @Test
    public void liveNotificationsReadTheirTextAndStop() {
        // The posted title shows 2:1 rather than the message's 0:0, so the shown score comes from
        // the backend through jsonUrl and the test waits for id 77 to appear.
        receive("notificationType", "storefront_live_score", "title", "Derby", "text", "0:0", "notificationId", "77",
                "imageUrl", "http://localhost:8765/img/derby.png", "jsonUrl", "http://localhost:8765/push/derby.json");
        waitFor(() -> notifications().getNotification(77) != null);
        Notification live = notifications().getNotification(77);
        assertEquals("Derby: 2:1", live.extras.getString(Notification.EXTRA_TITLE));
        // The first action is STOP; its saved intent goes straight to DismissReceiver, which
        // cancels notification 77.
        assertEquals("STOP", live.actions[0].title.toString());

        new DismissReceiver().onReceive(app(), shadowOf(live.actions[0].actionIntent).getSavedIntent());
        assertNull(notifications().getNotification(77));
        // This later update for the stopped id 77 carries no jsonUrl; 78 is a separate live
        // notification.
        receive("notificationType", "storefront_live_score", "title", "Derby", "text", "1:0", "notificationId", "77");
        receive("notificationType", "storefront_live_score", "title", "Cup", "text", "0:0", "notificationId", "78");
        waitFor(() -> notifications().getNotification(78) != null); // built after a 77 would have been
        assertNull("a stopped live notification stays away", notifications().getNotification(77));
    }
}
