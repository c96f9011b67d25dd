/*
 * Tags a named event through a new DotmetricsSession created from the given context on every call.
 */
package io.valralor.android.dev.utils;

import android.content.Context;

import dotmetrics.analytics.DotmetricsSession;

public class DotMetricsAnalytics {

    public static void send(Context context, String event) {
        DotmetricsSession dotmetricsSession = new DotmetricsSession(context);
        dotmetricsSession.tagEvent(event);
    }
}
