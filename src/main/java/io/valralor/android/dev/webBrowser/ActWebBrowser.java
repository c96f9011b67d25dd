/*
 * Hosts a WebView that loads one URL and routes every link the page follows. start chooses between
 * an external viewer, the dialer and this activity. onCreate resolves the URL and CSS from the
 * intent or from saved state, then initWebView configures the view, installs the clients and the
 * "WAI" JavaScript bridge, and loads the page. Each link is either loaded in place or passed to a
 * deeplink check that opens an article reader or a new browser screen. Reaching the login page of
 * the talk host sets shouldReInit, and onResume uses that flag to rebuild the view.
 */
package io.valralor.android.dev.webBrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.squareup.otto.Subscribe;

import org.json.JSONObject;

import io.valralor.android.dev.App;
import io.valralor.android.dev.events.EventLeftMenuOpen;
import io.valralor.android.dev.models.search.EntityDeeplinkItem;
import io.valralor.android.dev.readerWebPage.ActReaderWebPage;
import io.valralor.android.dev.ui.CustomActivity;
import io.valralor.android.dev.ui.MobileAdView;
import io.valralor.android.dev.user.UserAuth;
import io.valralor.android.dev.utils.AudienceAnalytics;
import io.valralor.android.dev.utils.BaseWebChromeClient;
import io.valralor.android.dev.utils.DotMetricsAnalytics;
import io.valralor.android.dev.utils.FirebaseAnalytics;
import io.valralor.android.dev.utils.IntentUtil;
import io.valralor.android.dev.utils.URLUtils;
import io.valralor.android.mwDev.R;

public class ActWebBrowser extends CustomActivity {

    private static final String TAG = ActWebBrowser.class.getSimpleName();

    private WebView webView;
    private View progressView;
    /**
     * Starts as an empty string so the startsWith checks have a value before onCreate fills it.
     */
    private String url = "";
    /**
     * Style sheet injected after each page load. Null or empty means nothing is injected.
     */
    private String css;
    /**
     * Set by shouldOverrideUrlLoading and cleared in onResume after the view is rebuilt.
     */
    private boolean shouldReInit = false;

    public static final String ARG_URL = "url";
    public static final String ARG_CSS = "CSS";

    public static void start(Context context, String url) {
        if (context == null) {
            return;
        }

        Intent intent;

        // Routing example: a youtube.com link goes to an external ACTION_VIEW, "tel:" numbers open
        // the dialer, and any other URL opens this activity.
        if (url.contains("youtube.com")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (url.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL).setData(Uri.parse(url));
        } else {
            intent = new Intent(context, ActWebBrowser.class);
            intent.putExtra(ARG_URL, url);
            // The CSS is read from the default shared preferences key "article_css" and is null
            // when unset.
            intent.putExtra(ARG_CSS, PreferenceManager.getDefaultSharedPreferences(context).getString("article_css", null));
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupLogo();
        if (!getResources().getBoolean(R.bool.header_app_name)) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        webView = findViewById(R.id.webview_web_browser);
        progressView = findViewById(R.id.progressBar);

        setTitle(App.getAppName());

        // If rotated then don't get the data again
        if (savedInstanceState == null) {
            if (getIntent().getExtras() == null) {
                url = "";
            } else {
                url = this.getIntent().getExtras().getString(ARG_URL);
                css = this.getIntent().getExtras().getString(ARG_CSS);
            }
            // Parameters are appended only on first creation. A restored URL already contains
            // them, so they are not added twice.
            url = App.appendUrlParams(url);
        } else {
            url = savedInstanceState.getString(ARG_URL);
            css = savedInstanceState.getString(ARG_CSS);
        }

        initWebView();

        // Comment-stream pages are reported under the same screen name to three analytics helpers.
        if (url.startsWith("https://talk.newsportal.example/embed/stream")) {
            FirebaseAnalytics.sendScreen(this, "TalkNewsComments");
            DotMetricsAnalytics.send(this, "TalkNewsComments");
            AudienceAnalytics.send(this, "TalkNewsComments");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts only while the screen is resumed because onPause unregisters it, so
        // drawer events reach only the visible screen.
        App.bus.register(this);

        // Reinit webview for login/out if needed
        if (shouldReInit) {
            // Cookies are accepted before the reload so that the cookies set during login are kept
            // and sent with the new request.
            CookieManager.getInstance().setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            initWebView();
            shouldReInit = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These values feed the else branch of onCreate after rotation or process restore.
        outState.putString(ARG_URL, url);
        outState.putString(ARG_CSS, css);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The page stays hidden behind the progress view until onPageFinished swaps them.
        progressView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final String newUrl) {
                // Only a flag is set here; the rebuild itself waits for the next onResume.
                if (newUrl.startsWith("https://talk.newsportal.example/login")) {
                    shouldReInit = true;
                }
                // Redirection sites are loaded in this same view, and returning true stops the
                // WebView from also loading the URL itself.
                if (URLUtils.isRedirectionSite(newUrl)) {
                    webView.loadUrl(newUrl);
                    return true;
                }
                // Any other link is checked asynchronously. The return true below keeps this view
                // on its current page while the check decides where the link opens.
                IntentUtil.checkNewUrl(ActWebBrowser.this, newUrl, new IntentUtil.ResponseListener() {
                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onEnd(EntityDeeplinkItem deeplinkItem) {
                        progressView.setVisibility(View.GONE);
                        // A found deeplink opens the reader with its article id. Otherwise start
                        // routes the URL again, to YouTube, the dialer or a new browser screen.
                        if (deeplinkItem != null && deeplinkItem.isFound()) {
                            ActReaderWebPage.createInstance(ActWebBrowser.this, deeplinkItem.articleId);
                        } else {
                            ActWebBrowser.start(ActWebBrowser.this, newUrl);
                        }
                    }
                });
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                webView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);

                if (!url.startsWith("https://talk.newsportal.example") && !TextUtils.isEmpty(css)) {
                    try {
                        // JSONObject.quote turns the CSS into a JS string literal, so
                        // a{content:"x"} becomes "a{content:\"x\"}" and quotes or newlines cannot
                        // break the script.
                        String app_css = "javascript:{var parent = document.getElementsByTagName('head').item(0); var style = document.createElement('style'); style.type = 'text/css'; style.innerHTML = " + JSONObject.quote(css.trim()) + "; parent.appendChild(style)}";
                        webView.loadUrl(app_css);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (url.startsWith("https://talk.newsportal.example/login")) {
                    // When the login page unloads, the script calls WAI.beforeUnloadPage, which
                    // closes this activity.
                    webView.loadUrl("javascript:{window.addEventListener(\"beforeunload\", function(){ WAI.beforeUnloadPage()});}");
                }

                super.onPageFinished(view, url);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Hardware layers are used from KitKat on, and software rendering on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setWebChromeClient(new BaseWebChromeClient(webView));
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // Page scripts reach the JSInterfaceWebBrowser methods, plus beforeUnloadPage, through the
        // name "WAI".
        webView.addJavascriptInterface(new JSInterfaceWebBrowser(this) {
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void beforeUnloadPage() {
                ActWebBrowser.this.finish();
            }
        }, "WAI");

        // When mobile ads are on, first- and third-party cookies are accepted (the third-party
        // call exists only from Lollipop).
        if (getResources().getBoolean(R.bool.mobile_ad_active)) {
            CookieManager.getInstance().setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
        }

        String token = UserAuth.getToken(ActWebBrowser.this);

        // Only a non-talk URL on the base host with a stored token is loaded by POST, with the
        // token bytes as the body. Every other case is a plain GET.
        if (!url.startsWith("https://talk.newsportal.example") && !TextUtils.isEmpty(token) && URLUtils.isBaseHost(this, url)) {
            webView.postUrl(url, token.getBytes());
        } else {
            webView.loadUrl(url);
        }

        // Ads load again each time initWebView runs, including after the login rebuild.
        loadAds();
    }

    private void loadAds() {
        View container = findViewById(R.id.adMobileHolder);
        // Layouts may lack the ad holder. When it is present, it must be a MobileAdView for the
        // cast to succeed.
        if (container != null) {
            ((MobileAdView) container).load();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The result intent carries no extras. buttonOK and buttonCancel call this method when the
     * page triggers ok() or cancel() on the bridge.
     */
    private void finishWithResult(int result) {
        Intent data = new Intent();

        setResult(result, data);
        finish();
    }

    public void buttonOK() {
        finishWithResult(Activity.RESULT_OK);
    }

    public void buttonCancel() {
        finishWithResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.bus.unregister(this);
    }

    /**
     * Otto delivers this only between onResume and onPause. It forwards the tapped drawer position
     * to onNavigationDrawerItemSelected.
     */
    @Subscribe
    public void handleSideMenuLinkEvent(EventLeftMenuOpen event) {
        onNavigationDrawerItemSelected(event.getDrawerItemPosition());
    }
}
