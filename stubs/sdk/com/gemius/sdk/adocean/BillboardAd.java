// Stand-in for Gemius AdOcean's banner (an ad service that can't be reached here): a loaded
// banner is a plain coloured box that names its placement.
package com.gemius.sdk.adocean;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class BillboardAd extends TextView {
    private AdStateListener listener;
    private String placementId;

    public BillboardAd(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(179, 229, 252));
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
    }

    public void setReloadInterval(int seconds) {
    }

    public void setHardwareAcceleration(boolean on) {
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setAdStateListener(AdStateListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setText("AdOcean " + placementId);
                listener.onAdReady(true);
                listener.onContentReady();
            }
        });
    }
}
