package io.valralor.android.dev;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import io.valralor.android.dev.video.YouTubePlayerActivity;
import io.valralor.android.dev.webBrowser.ActWebBrowser;

/**
 * What every page's "WAI" bridge offers. Its methods run on the WebView's bridge thread.
 */
public class JSInterfaceBase {
    protected Context context;

    public JSInterfaceBase(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void email(String address) {
        try {
            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Error opening e-mail!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A YouTube video plays in the YouTube player; any other embed opens in the browser.
     */
    @JavascriptInterface
    public void video(String service, String embed) {
        if ("youtube".equalsIgnoreCase(service)) {
            YouTubePlayerActivity.start(context, embed);
        } else {
            ActWebBrowser.start(context, embed);
        }
    }
}
