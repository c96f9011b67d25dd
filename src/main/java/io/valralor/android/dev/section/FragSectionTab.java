/*
 * Shows one section tab inside a WebView and fills it in one of three ways, chosen by the type
 * argument. "content-list" and "webview" tabs first ask the backend for section JSON through a
 * ProtectedRequest. Content-list tabs render the returned HTML directly, while webview tabs fetch
 * a second page URL and inject CSS into it before rendering. "browser" tabs load the stored URL
 * straight away with an auth header. The shared timeLoaded stamp drives a 30-minute reload on
 * resume and is cleared when the view is destroyed, while the selected flag makes ads load once
 * per tab selection or per return from a screen opened by the page.
 */
package io.valralor.android.dev.section;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONObject;

import io.valralor.android.dev.ActMain;
import io.valralor.android.dev.App;
import io.valralor.android.dev.ad_ocean.AdOceanConfig;
import io.valralor.android.dev.ad_ocean.AdOceanLoader;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.tab.EntitySection;
import io.valralor.android.dev.models.tab.EntitySectionURL;
import io.valralor.android.dev.readerWebPage.ActReaderWebPage;
import io.valralor.android.dev.storefront.JSInterfaceStorefront;
import io.valralor.android.dev.ui.MobileAdView;
import io.valralor.android.dev.ui.SwipeRefreshForWebview;
import io.valralor.android.dev.user.UserAuth;
import io.valralor.android.dev.utils.BaseWebChromeClient;
import io.valralor.android.dev.utils.FirebaseAnalytics;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.util.HashMap;
import java.util.Map;

public class FragSectionTab extends Fragment {
    private static final String TAG = "FragSectionTab";

    public static final String ARG_TITLE = "title";
    public static final String ARG_ID = "id";
    public static final String ARG_TYPE = "type";
    public static final String ARG_URL = "url";
    public static final String ARG_CSS = "css";

    /**
     * These copy the newInstance arguments, read back in onCreate, where url is also passed
     * through App.appendUrlParams.
     */
    private String title;
    private String id;
    private String tabType;
    private String url;
    private String css;

    /**
     * Holds epoch millis of the last load and is zero when nothing is loaded. With 0,
     * currentTimeMillis minus 0 exceeds 1800000, so onResume downloads.
     */
    private long timeLoaded;

    private Downloader downloader;
    private EntitySection section;
    private EntitySectionURL sectionURL;

    private WebView webView;
    private ProgressBar progress;

    private OnWebFragmentInteractionListener mListener;
    private OnSelectCategoryListener onSelectCategoryListener;

    private SwipeRefreshForWebview swipeContainer;
    /**
     * Raised by onSelected and by the handlers that open another screen. loadAds resets it, so
     * each raise yields at most one ad load.
     */
    private boolean selected = false;

    public FragSectionTab() {
        // Required empty public constructor
    }

    /**
     * The values go into the arguments Bundle so the framework can recreate the fragment with
     * them; onCreate reads them back.
     */
    public static FragSectionTab newInstance(String title, String id, String type, String url, String css) {
        FragSectionTab fragment = new FragSectionTab();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_ID, id);
        args.putString(ARG_TYPE, type);
        args.putString(ARG_URL, url);
        args.putString(ARG_CSS, css);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires creation through newInstance, since otherwise getArguments() returns null here.
        title = getArguments().getString(ARG_TITLE);
        id = getArguments().getString(ARG_ID);
        tabType = getArguments().getString(ARG_TYPE);
        url = getArguments().getString(ARG_URL);
        css = getArguments().getString(ARG_CSS);

        downloader = Downloader.getInstance(getActivity());


        // Applied once here, so every later loadUrl uses the extended URL.
        url = App.appendUrlParams(url);
    }

    @Override
    public void onResume() {
        super.onResume();

        // reload content older than 30 minutes
        if (System.currentTimeMillis() - timeLoaded > 1800000L) {
            // Safe to touch views here because onCreateView always runs before onResume. Since
            // onDestroyView zeroes timeLoaded, a freshly inflated view always reloads.
            progress.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            downloadSection();
        }

        // Does nothing unless selected was raised since the last ad load.
        loadAds();
    }

    @Override
    public void onDestroyView() {
        // A new view has an empty WebView, so zeroing the stamp forces onResume to download again.
        timeLoaded = 0;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_webview, container, false);

        webView = view.findViewById(R.id.webView);
        progress = view.findViewById(R.id.progressBar);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new BaseWebChromeClient(webView));

        // Registered to page JavaScript as "WAI". The reader override passes the section's related
        // articles once section data has been parsed, and category picks go to the listener.
        webView.addJavascriptInterface(new JSInterfaceStorefront(getActivity()) {

            @Override
            protected void onOpenReaderWebPage(String url) {
                if (section != null) ActReaderWebPage.createInstance(getActivity(), url, section.relatedArticles);
                else super.onOpenReaderWebPage(url);

                // Raised so that returning from the reader screen reloads ads when onResume calls
                // loadAds.
                selected = true;
            }

            @Override
            @JavascriptInterface
            public void selectCategory(String id) {

                // Set only through setOnSelectCategoryListener; while it is null the pick is
                // dropped.
                if (onSelectCategoryListener != null) {
                    onSelectCategoryListener.onSelectCategory(id);
                }
            }
        }, "WAI");


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Navigation reaching this overload opens in ActWebBrowser instead of the tab, and
                // returning true keeps the WebView on its current page.
                ActWebBrowser.start(getActivity(), url);
                selected = true;

                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Content is revealed only when loading ends, so the progress bar covers the load.
                webView.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(css)) {
                    // set style for webview
                    try {
                        // JSONObject.quote turns the CSS into an escaped JavaScript string
                        // literal, so quotes or newlines in it stay inside the string. The style
                        // element is appended to head after the page has loaded.
                        webView.loadUrl("javascript:{" +
                                "var parent = document.getElementsByTagName('head').item(0); " +
                                "var style = document.createElement('style'); " +
                                "style.type = 'text/css'; " +
                                "style.innerHTML = " + JSONObject.quote(css.trim()) + "; " +
                                "parent.appendChild(style)}");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                super.onPageFinished(view, url);
            }
        });

        // cookies for mobile ad
        if(getResources().getBoolean(R.bool.mobile_ad_active)) {
            // Accepting third-party cookies is set per WebView and exists only from Lollipop,
            // hence the version check.
            CookieManager.getInstance().setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
        }

        // enable WebView debugging in debuggable builds
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int appFlags = getActivity().getApplicationInfo().flags;
            if (0 != (appFlags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                // This is a static switch, so it affects every WebView in the process, not just
                // this one.
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        swipeContainer = view.findViewById(R.id.swipeContainer);
        // Pull-to-refresh reruns the normal dispatch. Each load path later calls
        // setRefreshing(false) to stop the spinner.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                downloadSection();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers onSelected running before the view existed. loadAds then returned early with
        // selected still true, so the load happens here.
        loadAds();
    }


    /**
     * Called by the host when this tab becomes current. Analytics is logged only when hosted by
     * ActMain.
     */
    public void onSelected(){
        selected = true;
        loadAds();

        if(getActivity() instanceof ActMain){
            FirebaseAnalytics.logHomePageCategory(getActivity(), title);
        }
    }

    private void loadAds(){

        // Checking and clearing the flag together means repeated calls before the next selection
        // do nothing.
        if(getView() == null || !selected) return;
        else selected = false;

        // Both ad holders are optional in the layout, and each is loaded only if found.
        if (getView().findViewById(R.id.gemiusAdHolder) != null)
            ((AdOceanLoader) getView().findViewById(R.id.gemiusAdHolder))
                    .load(getAdOceanConfig());

        View mobile = getView().findViewById(R.id.adMobileHolder);
        if(mobile != null) ((MobileAdView)mobile).load();

    }

    /**
     * Picks one ad key from the tab's category id. "home", a group of two ids and a group of four
     * ids each get their own key, and any other id uses the default. id must be non-null, because
     * switching on a null String throws NullPointerException.
     */
    private AdOceanConfig[] getAdOceanConfig(){

        String default_id = "keFVik_pnaYKrZ.IQ49FGnOC.JyqN..6brMMqhJjTlD.R7";
        String home_id    = "hkEFYcNj7WjlUfAFguYVp95_roAR7huAMJKrtol891j.W7";
        String local_id   = "dN4xey2EXKP3dNxUlsqPNt6EU9gRU3HzMCff8IjaQyH.A7";
        String sport_id   = "6_5Qpec750..QavUhb5qKuYuUQLldibeTW6KKK4_69n.t7";

        String key;

        switch (id){
            case "home":
                key =  home_id;
                break;
            case "27":
            case "66":
                key =  local_id;
                break;
            case "28":
            case "349":
            case "80":
            case "350":
                key =  sport_id;
                break;
            default:
                key =  default_id;
                break;
        }

        // Returns a single-element array with a fixed host.
        return new AdOceanConfig[]{new AdOceanConfig("rs.adocean.pl", key)};
    }

    /**
     * Forwards to the host, and does nothing after onDetach has cleared mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onWebFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach guarantees mListener is non-null between onAttach and onDetach.
        if (context instanceof OnWebFragmentInteractionListener) {
            mListener = (OnWebFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnWebFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public String getTitle() {
        return title;
    }

    public String getID() {
        return id;
    }

    public void downloadSection() {
        // Content is hidden before dispatch. For a tabType other than the three handled, no
        // request is made and the progress bar stays shown.
        webView.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        if("content-list".equals(tabType) || "webview".equals(tabType)) {
            downloadSectionAPI();
        } else if ("browser".equals(tabType)) {
            loadUrl();
        }
    }

    public void loadUrl() {
        Map<String, String> headers = new HashMap<>();
        // The token header accompanies this one load request; links clicked afterwards go through
        // shouldOverrideUrlLoading instead.
        headers.put("X-AUTHORIZED", UserAuth.getToken(getActivity()));
        webView.loadUrl(url, headers);
        // The stamp is taken when loading starts, not when onPageFinished fires.
        timeLoaded = System.currentTimeMillis();

        swipeContainer.setRefreshing(false);
    }

    public void downloadSectionAPI() {

        String url = getResources().getString(R.string.url_backend) + getString(R.string.tab_section_method);
        // For example, id "27" gives url_backend + tab_section_method + "?categoryId=27&" + screen
        // params + "&lang=" + locale.
        String get_params = "categoryId=" + id;
        String uris = url + "?" + get_params;
        uris += "&" + App.screenURLparams;
        uris += "&lang=" + App.getLocale();

        ProtectedRequest request = new ProtectedRequest<>(uris,
            Request.Method.GET, null, null,
            new Response.Listener<EntityJsonRpcResponse>() {

                @Override
                public void onResponse(EntityJsonRpcResponse response) {
                    swipeContainer.setRefreshing(false);
                    // A null result stops the spinner but leaves the progress bar shown and the
                    // WebView hidden.
                    if (response.result != null) {
                        // Only content-list or webview reach here, so the else branch handles
                        // content-list.
                        if (tabType != null && tabType.equals("webview")) {
                            parseSectionURLTabData(response.result);
                        } else {
                            parseSectionTabData(response.result);
                        }
                    }
                }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                Log.e(TAG, "response error: " + error.toString());
            }
        });

        // Uses the shared Downloader obtained in onCreate, and the callbacks above run when the
        // request completes.
        downloader.add(request);
    }

    private void parseSectionTabData(JsonElement result) {
        try {
            Gson gson = new Gson();
            // Gson maps the result JSON onto EntitySection. timeLoaded is stamped only for a
            // non-null result.
            section = gson.fromJson(result, EntitySection.class);

            if (section != null) {
                timeLoaded = System.currentTimeMillis();

                // The app's base_url serves as the base, so relative links in the section HTML
                // resolve against it.
                webView.loadDataWithBaseURL(getString(R.string.base_url),
                        this.section.html, "text/html", "UTF-8", null);
            } else {
                Log.e(TAG, "section data IS NULL !");
            }
        } catch (Exception e) {
            // After a parse failure the progress bar hides but the WebView stays hidden until a
            // refresh succeeds.
            progress.setVisibility(View.GONE);
            Log.e(TAG, "parse error: " + e.toString());
        }
    }

    private void parseSectionURLTabData(JsonElement result) {
        try {
            Gson gson = new Gson();
            sectionURL = gson.fromJson(result, EntitySectionURL.class);

            if (sectionURL != null) {
                timeLoaded = System.currentTimeMillis();

                // A second request fetches the actual page named by the section URL data.
                downloadUrlTabContent();
            } else {
                Log.e(TAG, "section data IS NULL !");
            }
        } catch (Exception e) {
            progress.setVisibility(View.GONE);
            Log.e(TAG, "parse error: " + e.toString());
        }
    }

    /**
     * Requires sectionURL, which parseSectionURLTabData sets just before calling this.
     */
    public void downloadUrlTabContent() {
        progress.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        swipeContainer.setRefreshing(false);

        StringRequest request = new StringRequest(Request.Method.GET, sectionURL.url,
                new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                swipeContainer.setRefreshing(false);

                // String.replace inserts the style before every "</head>" in the page, and a page
                // without that tag is shown unstyled.
                response = response.replace("</head>", "<style type=\"text/css\">" + sectionURL.css + "</style></head>");
                // Using the page's own URL as base lets its relative resources resolve as if it
                // had loaded directly.
                webView.loadDataWithBaseURL(sectionURL.url, response, "text/html", "UTF-8", null);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                Log.e(TAG, "response error: " + error.toString());
            }
        });

        // Volley grows the timeout by timeout times 1.2 on each retry, so the two retries wait
        // 22000 ms and 48400 ms after the first 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.2f));
        downloader.add(request);
    }

    /**
     * The host activity must implement this, as onAttach enforces.
     */
    public interface OnWebFragmentInteractionListener {
        void onWebFragmentInteraction(Uri uri);
    }
    /**
     * This request code is matched in onActivityResult.
     */
    public static final int BUY_REQUEST_ID = 6015;

    public void setOnSelectCategoryListener(OnSelectCategoryListener onSelectCategoryListener) {
        this.onSelectCategoryListener = onSelectCategoryListener;
    }

    /**
     * Receives the id that page JavaScript passes to selectCategory on the WAI interface.
     */
    public interface OnSelectCategoryListener {
        void onSelectCategory(String id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for BUY_REQUEST_ID is handled. It is passed on to the target
        // fragment, which must be set, together with the activity's own intent instead of data,
        // and then the section reloads.
        if (requestCode == BUY_REQUEST_ID && resultCode == Activity.RESULT_OK) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
            downloadSection();
        }
    }
}
