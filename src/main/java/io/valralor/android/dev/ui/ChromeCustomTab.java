/*
 * Opens a URL in a Custom Tab whose toolbar uses the primary color; any exception is logged and
 * swallowed, so the caller gets no failure signal.
 */
package io.valralor.android.dev.ui;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

import io.valralor.android.dev.App;
import io.valralor.android.mwDev.R;

public class ChromeCustomTab {
    private static final String TAG = "ChromeCustomTab";

    public static void openTab(Context context, String url){
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // The color is read through App's context, not the context passed in.
            builder.setToolbarColor(App.getContext().getResources().getColor(R.color.primary));
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(context, Uri.parse(url));
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }
}
