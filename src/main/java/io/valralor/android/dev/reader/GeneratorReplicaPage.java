/*
 * Builds the HTML document that a WebView shows for one replica page: the page scan, its
 * thumbnail, two click cells and the page's markers, laid out in CSS pixels at half the node size.
 * getHTML first works out a horizontal or vertical centering offset from the node and viewport
 * aspect ratios. It then swaps the remote image URLs for a saved local file when one exists.
 * Finally it concatenates the styles, the images, the cells, the marker HTML from
 * getAllMarkersHtml and a small script. The script keeps markers hidden until the thumbnail loads
 * and hides the thumbnail once the full image has loaded.
 */
package io.valralor.android.dev.reader;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.reader.EntityIssuePage;
import io.valralor.android.dev.models.reader.EntityIssuePageMarker;
import io.valralor.android.dev.offline.OfflineWorker;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class GeneratorReplicaPage {

    private static final String TAG = "GenRepPage";

    /**
     * Returns the page HTML, where node_w and node_h are the page size in pixels and w and h the
     * area it is shown in; a zero w or h skips centering. The page argument is changed in place
     * when a saved copy of its image is found.
     */
    public static String getHTML(long issueId, int pageId, EntityIssuePage page, int node_w, int node_h, int w, int h) {

        // generate html page
        int page_l = 0, page_t = 0;
        // The ratio branches only run when both w and h are non-zero, which also keeps the
        // division by h safe; otherwise both offsets stay 0.
        if (w != 0 && h != 0) {
            float pageRatio = (float) node_w / (float) node_h;
            float areaRatio = (float) w / (float) h;
            // The area is wider than the page, so the page is padded left and right. Example: node
            // 1000x1400 and area 1200x800 give pageRatio 0.714 and areaRatio 1.5; computed is
            // 2100, which is capped at 1800, so page_l is round(400 + 0.5) = 401.
            if (pageRatio < areaRatio) {
                float computed = areaRatio / pageRatio * node_w;
                float max = 1.8f * node_w;
                page_l = Math.round(((computed > max ? max : computed) - node_w) / 2f + 0.5f);
            }

            // The area is taller than the page, so the page is pushed down. Example: node
            // 1000x1000 and area 600x1000 give pageRatio 1 and areaRatio 0.6; 0.6 times 1000 is
            // 600, so page_t is round(200 + 0.5) = 201. Equal ratios leave both offsets at 0.
            if (pageRatio > areaRatio) {
                page_t = Math.round(-(areaRatio / pageRatio * node_h - node_h) / 2f + 0.5f);
            }
        }

        // A saved image lives under files/i_<issueId> and is named by the hash of its remote URL;
        // when that file exists, both the full image and the thumbnail point to it.
        if (App.saveSupport) {
            File dir = new File(App.getContext().getFilesDir(), "i_" + issueId);
            File file = new File(dir, OfflineWorker.stringToHash(page.fileUrl));
            if (file.exists()) {
                page.fileUrl = "file://" + file.getAbsolutePath();
                page.thumbUrl = page.fileUrl;
            }
        }

        // Each value is halved by integer division before rounding, so odd sizes drop their
        // remainder: page_l 401 gives l 200, and node_w 1000 gives vp_w 500, a body width of 900
        // and cells 250 wide.
        int vp_w = Math.round(node_w / 2), vp_h = Math.round(node_h / 2), l = Math.round(page_l / 2), t = Math.round(page_t / 2);
        int width = vp_w + l + l;
        int cell_w = Math.round(vp_w / 2);
        // The thumbnail and the full image sit at the same spot; the onload handlers in the
        // closing script switch between them.
        String html =
                "<html><head>" +
                        "<meta name=\"viewport\" content=\"width=" + width + "\" />" +
                        "<style>" +
                        "body{" +
                        "width:" + width + "px;" +
                        "margin:0;" +
                        "padding:0;" +
                        "background-color:#666666;" +
                        "}" +
                        "#page{" +
                        "position:absolute;" +
                        "left:" + l + "px" +
                        "}" +
                        "@media screen and (orientation : portrait){ #page{top:" + t + "px} }" +
                        ".pageImg{" +
                        "position:absolute;" +
                        "left:0;" +
                        "top:0;" +
                        "width:" + vp_w + "px;" +
                        "height:" + vp_h + "px;" +
                        "}" +
                        ".marker{" +
                        "position:absolute;" +
                        "visibility:hidden;" +
                        "}" +
                        ".marker-background-visible{" +
                        "background:rgba(226,226,226,0.3);" +
                        "}" +
                        ".markerImg {" +
                        "position:absolute;" +
                        "}" +

                        ".markerOverlay {" +
                        "position:absolute;" +
                        "}" +

                        "#c1{" +
                        "position:absolute;" +
                        "top:0px;" +
                        "left:0;" +
                        "width:" + cell_w + "px;" +
                        "height:" + vp_h + "px;" +
                        "}" +

                        "#c2{" +
                        "position:absolute;" +
                        "top:0px;" +
                        "left:" + cell_w + ";" +
                        "width:" + cell_w + "px;" +
                        "height:" + vp_h + "px;" +
                        "} " +
                        "</style>" +
                        "</head>" +
                        "<body>" +
                        "<div id='page'>" +
                        "<img src=\"" + TextUtils.htmlEncode(String.valueOf(page.thumbUrl)) + "\" class=\"pageImg\" id=\"pageThumb\" onload=\"thumbLoaded();\"/>" +
                        "<img src=\"" + TextUtils.htmlEncode(String.valueOf(page.fileUrl)) + "\" class=\"pageImg\" onload=\"imageLoaded();\"/>";
        String midHTML = "";
        // On ad pages both half-page cells call WAI.url with the ad link. The link is
        // JavaScript-escaped first and the whole command is then HTML-encoded, because the browser
        // decodes the attribute before it runs the script. A null link becomes the text null.
        if (page.isAd == 1) {
            String command = TextUtils.htmlEncode("WAI.url('" + escapeJsString(String.valueOf(page.adLink)) + "')");
            midHTML += "<div id='c1' onClick=\"" + command + "\"></div><div id='c2' onClick=\"" + command + "\"></div>";
        } else {
            midHTML += "<div id='c1'></div><div id='c2'></div>";
        }
        midHTML += getAllMarkersHtml(pageId, page.markers);
        html += midHTML;
        // thumbLoaded sets the .marker rule itself to visible, so all markers appear together once
        // the thumbnail is there; imageLoaded hides only the thumbnail.
        html +=
                "</div>" +
                        "<script>" +
                        "function imageLoaded() {" +
                        "   document.getElementById('pageThumb').style.visibility = 'hidden';" +
                        "};" +
                        "function thumbLoaded() {" +
                        "   var ss = document.styleSheets;" +
                        "   for (var i=0; i<ss.length; i++) {" +
                        "       var rules = ss[i].cssRules || ss[i].rules;" +
                        "       for (var j=0; j<rules.length; j++) {" +
                        "           if (rules[j].selectorText === \".marker\") {" +
                        "               rules[j].style.visibility = \"visible\";" +
                        "           }" +
                        "       }" +
                        "   }" +
                        "};" +
                        "</script>" +
                        "</body>" +
                        "</html>";
        return html;
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Concatenates the HTML of each marker in list order, passing each marker's index in the list;
     * a null list yields an empty string.
     */
    private static String getAllMarkersHtml(int pageId, ArrayList<EntityIssuePageMarker> markers) {
        String html = "";

        if (markers != null) {
            for (int i = 0; i < markers.size(); i++) {
                html += GeneratorReplicaMarker.getHTMLmarker(pageId, i, markers.get(i));
            }
        }

        return html;
    }

}
