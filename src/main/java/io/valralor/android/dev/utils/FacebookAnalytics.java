package io.valralor.android.dev.utils;

import android.content.Context;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import io.valralor.android.mwDev.R;

public class FacebookAnalytics {

    public static final String TAG = "FacebookAnalytics";

    /**
     * @param context activity
     * @param event event that will show up in the reports backend
     */
    public static void sendEvent(Context context, String event)
    {
        // An empty facebook_app_id resource turns off Facebook event logging.
        if (context.getString(R.string.facebook_app_id).equals("")) {

            Log.d(TAG, "skip event - no app ID");

        } else {

            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(event);
        }

    }


}
