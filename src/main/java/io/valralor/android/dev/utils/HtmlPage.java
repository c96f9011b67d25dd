package io.valralor.android.dev.utils;

/**
 * A whole HTML document, built from the app's CSS assets and pieces of body.
 */
public class HtmlPage {
    private final StringBuilder head = new StringBuilder();
    private final StringBuilder body = new StringBuilder();

    public void addResourceCSS(String fileName) {
        head.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/").append(fileName).append("\" />");
    }

    public void addToBody(String html) {
        body.append(html);
    }

    public String getHtml() {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\" />" + head + "</head><body>" + body + "</body></html>";
    }
}
