/*
 * Shows the storefront as an HTML page inside a WebView. Each load posts the host's current filter
 * to the backend. A result is cached and its html field is loaded against base_url. A network
 * error falls back to the cached copy. Links on the same scheme, host and port as base_url stay in
 * the WebView, and other links go to an outside activity. The page reaches app features through
 * JSInterfaceStorefront, which is registered as "WAI". onCreate must run before onCreateView,
 * because the view setup starts a request on the downloader.
 */
package io.valralor.android.dev.storefront;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import io.valralor.android.dev.ActMain;
import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.strorefront.EntityWebStorefront;
import io.valralor.android.dev.offline.OfflineWorker;
import io.valralor.android.dev.utils.BaseWebChromeClient;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

public class FragStorefrontWebview extends Fragment {

    private static final String TAG = "FragStorefrontWeb";
    private static final String CACHE_FOLDER = "SFW";
    private static final String STOREFRONT_WEB_METHOD = "getWebStorefront";
    /**
     * Assigned in onCreateView before initWebView runs; parseStorefrontData loads into it.
     */
    private WebView webView;

    /**
     * Obtained in onCreate from the application context; loadWebStorefrontData queues its request
     * here.
     */
    private Downloader downloader;

    public FragStorefrontWebview() {
        // Required empty public constructor
    }

    public static FragStorefrontWebview newInstance() {
        return new FragStorefrontWebview();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloader = Downloader.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.storefront_webview, container, false);
        webView = view.findViewById(R.id.storefront_webview);
        // webView has to be set before initWebView, which also starts the first load.
        initWebView();
        return view;
    }

    private void initWebView() {
        // Parsed once and captured by the client below; the same string is the base URL in
        // parseStorefrontData, so relative links on the page resolve to the host that counts as
        // in-app.
        final Uri baseUri = Uri.parse(getString(R.string.base_url));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isStorefrontUrl(baseUri, url)) {
                    // Returning false lets the WebView load the storefront URL itself.
                    return false;
                }
                try {
                    // A link to any other host, scheme or port is handed to whatever app handles
                    // ACTION_VIEW, and returning true keeps the WebView on the current page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "can't open url: " + url);
                }
                return true;
            }
        });
        // The page script calls the "WAI" interface, so JavaScript has to be on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new BaseWebChromeClient(webView));
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);

        // The interface gets the activity as its context; several of its methods cast it to
        // Activity or ActMain.
        webView.addJavascriptInterface(new JSInterfaceStorefront(getActivity()), "WAI");

        // Remote debugging is enabled only on debuggable builds running API 19 or later, where the
        // static method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (getResources().getBoolean(R.bool.mobile_ad_active)) {
            // Cookies are accepted only when the mobile_ad_active flag is set; third-party cookies
            // are a per-WebView setting on API 21 and later.
            CookieManager.getInstance().setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
        }

        // Runs on every onCreateView, so each recreated view issues a fresh request.
        loadWebStorefrontData();
    }

    /**
     * Builds getWebStorefront?<screen params>&lang=<locale>, with the active filter in the POST
     * body; a response with a null result is ignored, neither cached nor shown.
     */
    public void loadWebStorefrontData() {
        String url = getResources().getString(R.string.url_backend) + STOREFRONT_WEB_METHOD;
        // The full URL is url_backend + "getWebStorefront" + "?" + App.screenURLparams + "&lang="
        // + the locale.
        String params = "?" + App.screenURLparams + "&lang=" + App.getLocale();
        url = url + params;
        Map<String, String> filter = new HashMap<>();
        // The filter goes in the POST body only when the host is ActMain and has a filterJSON;
        // otherwise the map stays empty.
        if (getActivity() instanceof ActMain && ((ActMain) getActivity()).filterJSON != null) {
            filter.put("filter", ((ActMain) getActivity()).filterJSON);
        }

        ProtectedRequest<EntityJsonRpcResponse> request = new ProtectedRequest<EntityJsonRpcResponse>(
                url,
                Request.Method.POST,
                null,
                filter,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        if (response.result != null) {
                            // The raw result is cached before it is mapped, so a result that later
                            // fails to map still replaces the cached copy.
                            saveToCache(response.result.toString());
                            parseStorefrontData(response.result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "response error: " + error.toString());
                        // On any request error, the last cached result is shown instead; if saving
                        // is off or nothing is cached, the page is left unchanged.
                        readFromCache();
                    }
                });
        downloader.add(request);
    }

    private boolean saveToCache(String data) {
        // With saveSupport off, nothing is written; callers ignore the return value.
        if (!App.saveSupport) {
            return false;
        }
        OfflineWorker.saveStringToCache(CACHE_FOLDER, getKey(), data);
        return true;
    }

    private boolean readFromCache() {
        if (!App.saveSupport) {
            return false;
        }
        String result = OfflineWorker.readStringFromCache(CACHE_FOLDER, getKey());
        // A null result means no entry is stored under this key.
        if (result == null) {
            return false;
        }

        // The cached string goes back through Gson into a JsonElement, so cached and live data
        // take the same mapping path.
        parseStorefrontData(new Gson().fromJson(result, JsonElement.class));
        return true;
    }

    private void parseStorefrontData(JsonElement json) {
        try {
            // Any exception while mapping or loading is caught and logged, and the WebView keeps
            // what it showed before.
            EntityWebStorefront entityWebStorefront = new Gson().fromJson(json, EntityWebStorefront.class);
            if (entityWebStorefront != null) {
                // The html is loaded with base_url as its origin, so its links are checked by
                // isStorefrontUrl against that host.
                webView.loadDataWithBaseURL(getString(R.string.base_url), entityWebStorefront.html, "text/html", "UTF-8", null);
            } else {
                Log.e(TAG, "webstorefront data IS NULL !");
            }
        } catch (Exception e) {
            Log.e(TAG, "parse error: " + e.toString());
        }
    }

    private String getKey() {
        // The key equals the folder name, so one entry holds the storefront for every filter and
        // locale, and each save overwrites it.
        return CACHE_FOLDER;
    }

    /**
     * Scheme and host are compared without regard to case, and ports must be equal; Uri.getPort
     * gives -1 when no port is written, so a base with no port and a link with an explicit 443 do
     * not match. A base without a scheme or host matches nothing.
     */
    private static boolean isStorefrontUrl(Uri baseUri, String url) {
        Uri target = Uri.parse(url);
        return baseUri.getScheme() != null && baseUri.getHost() != null
                && baseUri.getScheme().equalsIgnoreCase(target.getScheme())
                && baseUri.getHost().equalsIgnoreCase(target.getHost())
                && baseUri.getPort() == target.getPort();
    }


}
