package io.valralor.android.dev.utils;

public class URLUtils {
    private static final String[] REDIRECTION_RESTRICT_SITES = new String[]{
            "paypal.com",
    };

    /**
     * Plain substring match anywhere in the URL, so any address containing "paypal.com" counts, in
     * the host or elsewhere.
     */
    public static boolean isRedirectionSite(String url) {
        boolean redirecting = false;
        for (String restrictSite: REDIRECTION_RESTRICT_SITES) {
            if (url.contains(restrictSite)) {
                redirecting = true;
                break;
            }
        }
        return redirecting;
    }
}
