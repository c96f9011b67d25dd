/*
 * Subscribes and unsubscribes the device to FCM topics, and every topic name gets the android-
 * prefix, so news becomes android-news. The calls return immediately and completion is reported
 * asynchronously. A failure is only logged: callers get no result and nothing is retried. The four
 * named helpers only fix the topic argument for news and breaking news.
 */
package io.valralor.android.dev.push;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class FcmTopicSubscriber {

    private static final String TAG = "FcmTopicSubscriber";

    /**
     * Prepended to every topic, so breaking-news is sent as android-breaking-news.
     */
    private static final String TOPIC_PREFIX = "android-";

    private static final String TOPIC_NEWS = "news";
    private static final String TOPIC_BREAKING_NEWS = "breaking-news";


    public static void subscribe(String topic) {
        Log.e(TAG, "subscribe topic: " + topic);
        // The prefixed name must match the topic the server sends to, or no messages arrive on it.
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_PREFIX + topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // A failure is logged without the task's exception, and by this time the
                        // caller has already returned.
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "topic subscribe error");
                        }
                    }
                });
    }

    public static void unsubscribe(String topic) {
        Log.e(TAG, "unsubscribe topic: " + topic);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_PREFIX + topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "topic unsubscribe error");
                        }
                    }
                });
    }


    // TOPIC - news
    public static void subscribeToNews() {
        subscribe(TOPIC_NEWS);
    }

    public static void unsubscribeFromNews() {
        unsubscribe(TOPIC_NEWS);
    }

    // TOPIC - breaking-news
    public static void subscribeToBreakingNews() {
        subscribe(TOPIC_BREAKING_NEWS);
    }

    public static void unsubscribeFromBreakingNews() {
        unsubscribe(TOPIC_BREAKING_NEWS);
    }
}
