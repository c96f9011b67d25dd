/*
 * Hosts a banner ad and also requests an interstitial when load() is called, with a boolean
 * resource as the on/off switch. The banner goes into the adFrame child, and the whole view stays
 * hidden until the banner reports it has loaded. A failed load hides it again, and the close
 * button hides the view. The interstitial is requested in the same call and shown as soon as it
 * loads.
 */
package io.valralor.android.dev.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import io.valralor.android.mwDev.R;

public class MobileAdView extends RelativeLayout {

    private static final String TAG = "MobileAdLoader";

    public MobileAdView(Context context) {
        super(context);
    }

    public MobileAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MobileAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call adds another banner to the frame and requests fresh ads, so it is meant to run
     * once per view.
     */
    public void load(){
        // When the resource flag is false nothing is requested and the view stays gone.
        if (!getResources().getBoolean(R.bool.mobile_ad_active)){
            setVisibility(GONE);
            return;
        }
        final PublisherAdView adView = new PublisherAdView(getContext());
        ViewGroup mobileAds = findViewById(R.id.adFrame);
        mobileAds.addView(adView);

        adView.setAdSizes(AdSize.SMART_BANNER);
        adView.setAdUnitId("/YOUR_NETWORK_CODE/app_300_50");
        final ImageView closeButton = findViewById(R.id.btnAdClose);
        // The view is hidden before the request so that no empty frame shows while the banner is
        // loading.
        setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                setVisibility(VISIBLE);
                closeButton.setVisibility(VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides this layout; the banner view stays in the frame.
                setVisibility(View.GONE);
            }
        });
        adView.loadAd(new PublisherAdRequest.Builder().build());

        final PublisherInterstitialAd interstitialAd = new PublisherInterstitialAd(getContext());
        interstitialAd.setAdUnitId("/YOUR_NETWORK_CODE/App_takeover_1x1");
        interstitialAd.loadAd(new PublisherAdRequest.Builder().build());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "Interstitial Ad Failed To Load: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "Interstitial Ad Loaded.");
                // The interstitial is shown over the current screen the moment it finishes
                // loading.
                interstitialAd.show();
            }
        });
    }
}
