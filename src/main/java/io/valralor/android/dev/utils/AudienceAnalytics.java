/*
 * Sends a named app event as a full page view to the audience SDK, tagged with the script
 * identifier from resources. An empty identifier switches sending off, and any exception from the
 * SDK is swallowed, so send never fails for the caller.
 */
package io.valralor.android.dev.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.audience.BaseEvent;

import io.valralor.android.mwDev.R;

public class AudienceAnalytics {

    public static void send(Context context, String event) {
        String identifier = context.getResources().getString(R.string.gemius_audience_script_identifier);
        if (!TextUtils.isEmpty(identifier)) {
            try {
                Log.d("AudienceAnalytics", "event: " + event);
                // A new AudienceEvent is built for each call, and the event name travels as the
                // extra parameter "event".
                AudienceEvent e = new AudienceEvent(context);
                e.setScriptIdentifier(identifier);
                e.setEventType(BaseEvent.EventType.FULL_PAGEVIEW);
                e.addExtraParameter("event", event);
                e.sendEvent();
            } catch (Exception e) {
                //filtered exception
            }
        }
    }
}
