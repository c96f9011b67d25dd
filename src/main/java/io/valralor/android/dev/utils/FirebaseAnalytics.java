/*
 * Wraps Firebase Analytics calls in short static helpers, each of which fetches the shared
 * analytics instance for the given context. Screens are reported with setCurrentScreen. Shares,
 * article views, home page categories and swipes are logged as named events that carry one string
 * parameter. logEvent sends a bare event name with no parameters. Nothing is kept between calls.
 */
package io.valralor.android.dev.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {

    //Set current screen
    public static void sendScreen(Activity activity, String screenName) {
        com.google.firebase.analytics.FirebaseAnalytics analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(activity);
        // With a null class override, the SDK records the activity's class name as the screen
        // class.
        analytics.setCurrentScreen(activity, screenName, null /* class override */);
    }

    //Log an event:
    public static void logShare(Context context, String url) {
        com.google.firebase.analytics.FirebaseAnalytics analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("share_text", url);
        // The shared text, either a deep link or a title with a link, is stored under share_text.
        analytics.logEvent("share", bundle);
    }

    public static void logArticle(Context context, String title)
    {
        com.google.firebase.analytics.FirebaseAnalytics analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        analytics.logEvent("Article", bundle);
    }

    public static void logHomePageCategory(Context context, String category)
    {
        com.google.firebase.analytics.FirebaseAnalytics analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        // The category is upper-cased in the default locale before logging, unlike logSwipe, which
        // logs it as given; a null category throws here.
        bundle.putString("title", category.toUpperCase());
        analytics.logEvent("HomePageCategory", bundle);
    }

    public static void logSwipe(Context context, String category)
    {
        com.google.firebase.analytics.FirebaseAnalytics analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("title", category);
        analytics.logEvent("Swipe", bundle);
    }


    public static void logEvent(Context context, String event) {
        com.google.firebase.analytics.FirebaseAnalytics analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
        // A null bundle sends the event with no parameters attached.
        analytics.logEvent(event, null);
    }

}
