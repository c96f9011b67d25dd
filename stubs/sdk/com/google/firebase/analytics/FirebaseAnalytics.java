// Stand-in for Firebase Analytics (an analytics service that can't be reached here): it keeps
// each screen and event that the app reports, so that a run can see what was sent.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    public static final List<String> sent = new ArrayList<>();
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String classOverride) {
        sent.add("screen:" + screenName);
    }

    public void logEvent(String name, Bundle params) {
        sent.add(params == null ? name : name + ":" + params);
    }
}
