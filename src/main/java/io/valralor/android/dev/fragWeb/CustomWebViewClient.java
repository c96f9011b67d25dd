package io.valralor.android.dev.fragWeb;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.valralor.android.dev.models.search.EntityDeeplinkItem;
import io.valralor.android.dev.readerWebPage.ActReaderWebPage;
import io.valralor.android.dev.utils.IntentUtil;
import io.valralor.android.dev.utils.URLUtils;
import io.valralor.android.dev.webBrowser.ActWebBrowser;

/**
 * A link of a page opens as an article when the backend knows it, else in the browser; payment
 * pages stay in place.
 */
public class CustomWebViewClient extends WebViewClient {
    private final Activity activity;

    public CustomWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        if (URLUtils.isRedirectionSite(url)) {
            view.loadUrl(url);
            return true;
        }
        IntentUtil.checkNewUrl(activity, url, new IntentUtil.ResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(EntityDeeplinkItem deeplinkItem) {
                if (deeplinkItem != null && deeplinkItem.isFound()) {
                    ActReaderWebPage.createInstance(activity, deeplinkItem.articleId);
                } else {
                    ActWebBrowser.start(activity, url);
                }
            }
        });
        return true;
    }
}
