// Stand-in for Gemius AdOcean (an ad service that can't be reached here).
package com.gemius.sdk.adocean;

public interface AdStateListener {
    void onContentReady();

    void onAdReady(boolean hasAd);

    void onAdClosed();

    void onFail(Throwable throwable);
}
