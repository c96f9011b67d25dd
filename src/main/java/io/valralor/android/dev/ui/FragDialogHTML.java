/*
 * Displays a complete HTML document, passed in the arguments under ARG_HTML, in a dialog WebView
 * with JavaScript enabled, and tells one optional subscriber when the dialog is dismissed. There
 * is no factory here, so callers set the arguments themselves, and the string is loaded as-is with
 * no document wrapper.
 */
package io.valralor.android.dev.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import io.valralor.android.mwDev.R;

public class FragDialogHTML extends DialogFragment {

    public static final String ARG_HTML = "html";
    private static final String TAG = "FragDialogHTML";
    /**
     * Only one subscriber is held, and a new call replaces it; it is not kept in the arguments, so
     * a fragment the framework recreates starts with none.
     */
    private FragDialogHtmlDismissInterface subscriber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview, container, false);
        if (getArguments() != null) {
            String html = getArguments().getString(ARG_HTML);

            WebView webView = view.findViewById(R.id.webView);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);

            webView.loadDataWithBaseURL(getString(R.string.base_url), html, "text/html", "UTF-8", "");
        }

        return view;
    }

    public void setDismissListener(FragDialogHtmlDismissInterface subscriber){
        this.subscriber = subscriber;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        Log.e(TAG, "on dismiss");
        // The subscriber is told after the superclass has handled the dismissal, and only if one
        // was set.
        if (this.subscriber != null){
            this.subscriber.onDismiss(this);
        }
    }
}
