/*
 * Classifies URLs. isRedirectionSite flags any URL that contains a listed site name, and
 * isBaseHost tells whether a URL has the same scheme and host as the app's base_url resource.
 */
package io.valralor.android.dev.utils;

import android.content.Context;
import android.net.Uri;

import io.valralor.android.mwDev.R;

public class URLUtils {
    private static final String[] REDIRECTION_RESTRICT_SITES = new String[]{
            "paypal.com",
    };

    public static boolean isRedirectionSite(String url) {
        boolean redirecting = false;
        for (String restrictSite: REDIRECTION_RESTRICT_SITES) {
            // A plain substring test, so the name matches anywhere in the URL, including its path
            // or query; a null url throws.
            if (url.contains(restrictSite)) {
                redirecting = true;
                break;
            }
        }
        return redirecting;
    }

    /**
     * True when the URL has base_url's scheme and host, so it belongs to the app's own site.
     */
    public static boolean isBaseHost(Context context, String url) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(context.getString(R.string.base_url));
        // Host and scheme are compared ignoring case; the port and path are not compared, and a
        // relative URL without a host gives false.
        return target.getHost() != null
                && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getScheme() != null
                && target.getScheme().equalsIgnoreCase(base.getScheme());
    }
}
