/*
 * Shows one URL in a WebView fragment. newInstance stores the URL and an analytics screen name in
 * the arguments, onCreate reads them and runs the URL through App.appendUrlParams, and
 * onCreateView inflates the layout and loads the page. When a stored user token is non-empty, the
 * page is requested by POST with the token as body, otherwise by GET. Each onStart sends a screen
 * view to four analytics helpers. The host activity must implement OnFragmentInteractionListener,
 * or onAttach throws.
 */
package io.valralor.android.dev.fragWeb;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import io.valralor.android.dev.App;
import io.valralor.android.dev.user.UserAuth;
import io.valralor.android.dev.utils.AudienceAnalytics;
import io.valralor.android.dev.utils.DotMetricsAnalytics;
import io.valralor.android.dev.utils.FacebookAnalytics;
import io.valralor.android.dev.utils.FirebaseAnalytics;
import io.valralor.android.mwDev.R;

/**
 * Fragment Web
 */

public class FragWeb extends Fragment
{
    private static final String TAG = "FragWeb";

    /**
     * This key and ARG_SCREEN_NAME must match between newInstance and onCreate.
     */
    private static final String ARG_URL = "url";
    private String mUrl;
    private OnFragmentInteractionListener mListener;
    private WebView webView;

    /**
     * Finální jméno obrazovky pro analytiky
     */
    private static final String ARG_SCREEN_NAME = "screen_name";
    private String mScreenName;

    public static FragWeb newInstance(final String url, final String screenName)
    {
        FragWeb fragment = new FragWeb();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_SCREEN_NAME, screenName);
        fragment.setArguments(args);
        return fragment;
    }

    public FragWeb()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mUrl = getArguments().getString(ARG_URL);
            mScreenName = getArguments().getString(ARG_SCREEN_NAME);
        }
        else {
            Log.e(TAG, "no arguments");
        }

        // Runs even when arguments are missing, so appendUrlParams then receives null.
        mUrl = App.appendUrlParams(mUrl);
    }

    private void initWebView() {
        // CustomWebViewClient takes the activity, so this must run while the fragment is attached.
        webView.setWebViewClient(new CustomWebViewClient(getActivity()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);

        String token = UserAuth.getToken(getContext());

        if (!TextUtils.isEmpty(token)) {
            // The POST body is the raw token bytes in the platform default charset, with no form
            // encoding or parameter name.
            webView.postUrl(mUrl, token.getBytes());
        } else {
            webView.loadUrl(mUrl);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.webview, container, false);
        webView = rootView.findViewById(R.id.webView);
        // Relies on webView being found just above and on mUrl from onCreate, which runs before
        // onCreateView.
        initWebView();

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onWebInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails early with a clear message if the activity lacks the interface, rather than
            // later when onButtonPressed is used.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so onButtonPressed becomes a no-op instead of calling a gone activity.
        mListener = null;
    }

    /**
     * Analytiky - poslání event o otevření obrazovky při startu fragmentu
     */
    private void sendScreenView()
    {
        FacebookAnalytics.sendEvent(getActivity(), "Webview");

        FirebaseAnalytics.sendScreen(getActivity(), mScreenName);

        DotMetricsAnalytics.send(getActivity(), mScreenName);

        AudienceAnalytics.send(getActivity(), mScreenName);
    }

    /**
     * Analytiky - poslání event o otevření obrazovky
     * tentokrát při starty fragmentu
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // onStart runs each time the fragment becomes visible again, so a screen view is sent on
        // every return and not only once.
        sendScreenView();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onWebInteraction(Uri uri);
    }
}
