// Stand-in for Facebook App Events (an analytics service that can't be reached here): it keeps
// each logged event.
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> sent = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String event) {
        sent.add(event);
    }
}
