/*
 * Chrome client that keeps a reference to its WebView and supplies the launcher icon as the video
 * poster when the default client has none.
 */
package io.valralor.android.dev.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import io.valralor.android.mwDev.R;

public class BaseWebChromeClient extends WebChromeClient {
    protected WebView webView;

    public BaseWebChromeClient(WebView webView) {
        this.webView = webView;
    }

    @Nullable
    @Override
    public Bitmap getDefaultVideoPoster() {
        // The default may be null, which leaves video elements without a poster; the launcher icon
        // is then decoded from the WebView's resources.
        if (super.getDefaultVideoPoster() == null) {
            return BitmapFactory
                    .decodeResource(webView.getResources(), R.mipmap.ic_launcher);
        }

        return super.getDefaultVideoPoster();
    }
}
