/*
 * Shows AdOcean ads inside a layout that holds an ad frame and a close button, trying placement
 * configs in order until one yields an ad. The public load walks the configs through one shared
 * listener whose counter picks the next config each time an attempt fails. The private load either
 * opens a fullscreen ad once it reports an ad, or fills a billboard view in the frame and keeps
 * this layout hidden until content is ready. Attempts run only when the ad_ocean_active resource
 * flag is true.
 */
package io.valralor.android.dev.ad_ocean;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gemius.sdk.adocean.AdStateListener;
import com.gemius.sdk.adocean.BillboardAd;
import com.gemius.sdk.adocean.FullScreenAd;

import io.valralor.android.mwDev.R;

public class AdOceanLoader extends RelativeLayout {
	
 private final static String TAG="AdOceanLoader";

	public AdOceanLoader(Context context, AttributeSet attrs){
		super(context,attrs);
	}

     /**
      * Callback the private load uses to report a failed attempt; onFail simply moves on through
      * onNext.
      */
     interface Listener {
        void onFail();
        void onNext();
    }


	/**
	 * Load the ads of the given configs one after another, moving to the next one on failure
	 * @param configs ad ocean configs, list the ones with priority first
	 */
	public void load(final AdOceanConfig... configs){
        if (configs==null || configs.length==0) /** nothing to do*/
            return;
        load(configs[0], new Listener() {
            // Index of the next config to try, shared across attempts because the same listener
            // instance is passed to every load. With three configs, configs[0] loads first,
            // failures then load configs[1] and configs[2], and a third failure finds index 3 past
            // the last slot and stops.
            int index=1;
            @Override
            public void onFail() {
                onNext();
            }

            @Override
            public void onNext() {
                if (configs.length-1 >= index)
                    load(configs[index++], this);
            }
        });
    }

	private void load(AdOceanConfig config, final Listener listener){
       // if the ad ocean is not active do nothing
        if (!getResources().getBoolean(R.bool.ad_ocean_active)) return;
        // A null or empty config stops here without calling the listener, so no later config in
        // the chain is tried.
        if (config == null || config.isEmpty()){
            Log.d(TAG,"Ad Ocean config not valid!!!");
            return;
        }
        if (config.isFullscreen()) {
            final FullScreenAd fullScreenAd = new FullScreenAd(getContext(), config.getPlacementId());
            fullScreenAd.setAdStateListener(new AdStateListener() {
                @Override
                public void onContentReady() {

                }

                @Override
                public void onAdReady(boolean hasAd) {
                    Log.d(TAG, "onAdReady: FullScreenAd:  "+(hasAd?"hasAd":"no ad"));
                    if (!hasAd){
                        if (listener != null)
                            listener.onFail();
                    }else
                       fullScreenAd.open();
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onFail(Throwable throwable) {
                    Log.d(TAG, "onFail: " + throwable.getLocalizedMessage());
                    if (listener != null)
                        listener.onFail();
                }
            });
            fullScreenAd.load();
            return;
        }

        // reuse the ad view already placed in the frame, if any
		final ViewGroup container=findViewById(R.id.gemiusAdFrame);
        final BillboardAd billboardAd;
        if (container.getChildCount()==0) {
            billboardAd=new BillboardAd(getContext());
            container.addView(billboardAd);
        }
        else
            billboardAd=(BillboardAd)container.getChildAt(0);

		billboardAd.setReloadInterval(10);
		billboardAd.setHardwareAcceleration(true);
		// Emitter host and base URL are set through static calls on the SDK's config class before
		// the placement is set and loaded.
		com.gemius.sdk.adocean.AdOceanConfig.setEmitterHost(config.getEmitterID());
		com.gemius.sdk.adocean.AdOceanConfig.setBaseUrl(getResources().getString(R.string.base_url));
		billboardAd.setPlacementId(config.getPlacementId());



		final ImageView closeButton=findViewById(R.id.btnAdClose);
		// The whole layout and close button stay hidden until the ad reports content, so an empty
		// or failed placement takes no space.
		setVisibility(GONE);
		closeButton.setVisibility(GONE);
        billboardAd.setAdStateListener(new AdStateListener() {
            @Override
            public void onContentReady() {
                setVisibility(VISIBLE);
                closeButton.setVisibility(VISIBLE);
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setVisibility(GONE);
                    }
                });
            }

            @Override
            public void onAdReady(boolean hasAd) {
                Log.d(TAG, "onAdReady: " + (hasAd ? "hasAd" : "no ad"));
                if (!hasAd) {
                    setVisibility(GONE);
                    closeButton.setVisibility(GONE);
                    if (listener != null)
                        listener.onFail();
                }
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onFail(Throwable throwable) {
                setVisibility(GONE);
                closeButton.setVisibility(GONE);
                Log.d(TAG, "onFail: " + throwable.getLocalizedMessage());
                if (listener != null)
                    listener.onFail();
            }
        });
		billboardAd.load();

	}

	

}
