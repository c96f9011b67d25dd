package io.valralor.android.dev;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Locale;

import io.valralor.android.dev.push.Fcm;
import io.valralor.android.dev.push.NotificationChannels;
import io.valralor.android.mwDev.R;

public class App extends Application {
    private static final String PREFERENCES_KEY_LOCALE = "locale";

    /**
     * The WebView bridges post from their own thread; such posts are handed to the main thread,
     * where the subscribers live.
     */
    public static final Bus bus = new Bus(ThreadEnforcer.ANY) {
        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        post(event);
                    }
                });
            }
        }
    };

    public static boolean saveSupport;
    public static String screenURLparams = "";
    private static App context;
    private static String locale;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        saveSupport = getResources().getBoolean(R.bool.save_support);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenURLparams = "width=" + metrics.widthPixels + "&height=" + metrics.heightPixels + "&density=" + metrics.densityDpi;
        NotificationChannels.createNotificationChannels(this);
        new Fcm(this).appStart();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The chosen language, else the first of R.string.language.
     */
    public static String getLocale() {
        if (locale == null) {
            locale = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(PREFERENCES_KEY_LOCALE, context.getString(R.string.language).split(",")[0]);
        }
        return locale;
    }

    public static void setLocale(String code) {
        locale = code;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREFERENCES_KEY_LOCALE, code).apply();
    }

    public static String getLocaleName(Context context, String code) {
        Locale language = new Locale(code);
        String name = language.getDisplayLanguage(language);
        return name.substring(0, 1).toUpperCase(language) + name.substring(1);
    }

    /**
     * Starts the main screen anew, so that every screen takes the new language.
     */
    public void restartApp() {
        startActivity(new Intent(this, ActMain.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public static String appendUrlParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + screenURLparams + "&lang=" + getLocale();
    }

    public static String getAppName() {
        return context.getString(R.string.app_name);
    }

    /**
     * Called from the WebView bridge's thread, so the ad is made on the main thread.
     */
    public static void showDfpInterstitial(final Activity activity) {
        if (!activity.getResources().getBoolean(R.bool.mobile_ad_active)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final PublisherInterstitialAd interstitialAd = new PublisherInterstitialAd(activity);
                interstitialAd.setAdUnitId("/YOUR_NETWORK_CODE/App_takeover_1x1");
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        interstitialAd.show();
                    }
                });
                interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
            }
        });
    }
}
