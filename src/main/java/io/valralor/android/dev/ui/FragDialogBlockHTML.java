/*
 * Shows an HTML fragment in a dialog. newInstance stores the markup in the fragment arguments, and
 * onCreateView wraps it in a minimal HTML document and loads it into the layout's WebView with
 * JavaScript enabled, using the app's base URL as the page origin for relative links and
 * resources.
 */
package io.valralor.android.dev.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import io.valralor.android.mwDev.R;

/*
    DialogFragment with WebView
 */

public class FragDialogBlockHTML extends DialogFragment {

    public static final String ARG_HTML = "html";
    private static final String TAG = "FragDialogBlockHTML";

    public static FragDialogBlockHTML newInstance(String html){
        FragDialogBlockHTML df = new FragDialogBlockHTML();
        Bundle args = new Bundle();
        // Keeping the markup in the arguments bundle lets it survive the framework recreating the
        // fragment.
        args.putString(ARG_HTML, html);
        df.setArguments(args);
        return df;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview, container, false);
        // Without arguments the WebView is returned empty.
        if (getArguments() != null) {
            String html = getArguments().getString(ARG_HTML);
            // If the argument is absent, StringBuilder.append writes the text null into the body;
            // 4096 is only an initial capacity hint.
            StringBuilder sb = new StringBuilder(4096).
                    append("<!DOCTYPE html><html><head></head><body>").
                    append(html).
                    append("</body></html>");

            WebView webView = view.findViewById(R.id.webView);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);

            // The empty last argument sets no history URL for this loaded page.
            webView.loadDataWithBaseURL(getString(R.string.base_url), sb.toString(), "text/html", "UTF-8", "");
        }

        return view;
    }

}
