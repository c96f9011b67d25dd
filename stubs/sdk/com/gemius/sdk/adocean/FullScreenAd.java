// Stand-in for Gemius AdOcean's full-screen ad (an ad service that can't be reached here): it
// loads at once and shows nothing when opened.
package com.gemius.sdk.adocean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FullScreenAd {
    private AdStateListener listener;

    public FullScreenAd(Context context, String placementId) {
    }

    public void setAdStateListener(AdStateListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdReady(true);
            }
        });
    }

    public void open() {
    }
}
