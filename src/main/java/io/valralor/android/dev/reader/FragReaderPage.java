/*
 * Shows one issue page in a WebView. onCreate reads the page number and surface size from the
 * arguments. onActivityCreated configures the WebView and loads HTML from the replica or reflow
 * generator, chosen by the issue's isReflow flag. Links to the base host are reloaded in place
 * with extra URL params, and are POSTed with the user token when one exists. Other hosts open in
 * the browser screen. The host activity must be an ActReader and must implement
 * OnFragmentInteractionListener.
 */
package io.valralor.android.dev.reader;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.reader.EntityIssue;
import io.valralor.android.dev.models.reader.EntityIssuePage;
import io.valralor.android.dev.user.UserAuth;
import io.valralor.android.dev.utils.URLUtils;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.mwDev.R;

public class FragReaderPage extends Fragment {

    private static final String TAG = "FragReaderPage";

    private ActReader activity;
    private WebView webView;
    private int pageNumber;
    private int surfaceWidth, surfaceHeight;

    private OnFragmentInteractionListener mListener;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only pageNumber is saved here. onCreate reads every value from the arguments, which the
        // fragment keeps across recreation.
        outState.putInt("pageNumber", pageNumber);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast throws if the fragment is hosted by any activity other than ActReader.
        activity = (ActReader) getActivity();

        if (getArguments() != null) {
            Bundle args = getArguments();
            pageNumber = args.getInt("pageNumber");
            surfaceWidth = args.getInt("surfaceWidth");
            surfaceHeight = args.getInt("surfaceHeight");
        }
    }

    private void initWebview() {
        // getView() is non-null only after onCreateView, so initWebview must run from
        // onActivityCreated or later.
        webView = getView().findViewById(R.id.webView);
        webView.setWebViewClient(new MyBrowser());
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Page scripts reach JSInterfaceReader through the global object WAI. The marker onClick
        // handlers call WAI methods this way.
        webView.addJavascriptInterface(new JSInterfaceReader(getActivity()), "WAI");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is turned on only for debuggable builds.
            if ((0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initWebview();

        EntityIssue issue = activity.issue;
        if (issue != null) {
            // pageNumber must be a valid index into issue.pages.
            EntityIssuePage page = issue.pages.get(pageNumber);
            // An isReflow value of 0 selects the replica layout, which receives the issue's screen
            // size and this page's surface size. Any other value selects the reflow layout with
            // the issue's shared head and body fragments and the activity's color.
            String html = issue.isReflow == 0
                    ? GeneratorReplicaPage.getHTML(activity.catalogID, pageNumber, page, issue.screenWidth, issue.screenHeight, surfaceWidth, surfaceHeight)
                    : GeneratorReflowPage.getHTML(pageNumber, activity.issue.head, issue.bodyStart, issue.bodyEnd, page, activity.color);

            // The base URL from resources lets relative links and assets in the generated HTML
            // resolve against that site.
            webView.loadDataWithBaseURL(getString(R.string.base_url), html, "text/html", "UTF-8", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview, container, false);
    }

    /**
     * This does nothing once the fragment is detached, because onDetach clears the listener.
     */
    public void onButtonPressed() {
        if (mListener != null) {
            mListener.onWebviewInteraction();
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        try {
            // Attaching fails immediately with a clear message when the activity lacks the
            // listener interface.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Other sites open in the browser screen, away from this page's bridge.
            if (!URLUtils.isBaseHost(getContext(), url)) {
                ActWebBrowser.start(getContext(), url);
                return true;
            }
            // Params are appended before the token check, so both the POST and the plain load
            // carry them.
            url = App.appendUrlParams(url);
            String token = UserAuth.getToken(getContext());
            if (!TextUtils.isEmpty(token)) {
                // The token becomes the raw POST body, encoded with the platform's default charset
                // by getBytes().
                view.postUrl(url, token.getBytes());
            } else {
                view.loadUrl(url);
            }
            // Returning true stops the WebView's own navigation, since this method has already
            // started the load itself.
            return true;
        }
    }

    public interface OnFragmentInteractionListener {
        void onWebviewInteraction();
    }
}
