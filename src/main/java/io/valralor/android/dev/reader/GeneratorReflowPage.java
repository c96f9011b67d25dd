/*
 * Builds a complete HTML document for a reflowable page by plain string concatenation. The shared
 * head comes first, then the page head. The body gets the color as its class and holds the page
 * body between the shared start and end fragments.
 */
package io.valralor.android.dev.reader;

import io.valralor.android.dev.models.reader.EntityIssuePage;
import io.valralor.android.dev.models.reader.EntityIssuePageMarker;

import java.util.ArrayList;

public class GeneratorReflowPage {

    private static final String TAG = "GenReflowPage";

    public static String getHTML(int pageNumber, String head, String bodyStart, String bodyEnd, EntityIssuePage page, String color) {
        // Only the two body fragments fall back to empty. A null head, page.head, page.body or
        // color would be printed as the text "null".
        if (bodyStart == null) bodyStart = "";
        if (bodyEnd == null) bodyEnd = "";
        return "<!DOCTYPE html>" +
                "<head>" +
                    head +
                    page.head +
                    "</head>" +
                    "<body class=\"" + color + "\">" +
                        bodyStart +
                        page.body +
                        bodyEnd +
                    "</body>" +
                "</html>";
    }

    /**
     * Concatenates the HTML of every marker, numbering each by its list index. A null list yields
     * an empty string.
     */
    private static String getAllMarkersHtml(int pageNumber, ArrayList<EntityIssuePageMarker> markerList) {
        String markersHtml = "";
        if (markerList != null) {
            for (int i = 0; i < markerList.size(); i++) {
                markersHtml += GeneratorReplicaMarker.getHTMLmarker(pageNumber, i, markerList.get(i));
            }
        }
        return markersHtml;
    }
}
