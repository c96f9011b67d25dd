/*
 * Turns one page marker into a div whose click calls a method on the page's WAI bridge. The div is
 * placed and sized from the marker box. The switch picks the action, icon, background, thumbnail
 * and play overlay for each type. The assembly step then writes the div, optional thumbnail image,
 * raw HTML and icon image.
 */
package io.valralor.android.dev.reader;

import android.util.Log;

import io.valralor.android.dev.models.reader.EntityIssuePageMarker;

public class GeneratorReplicaMarker {

    private static final String TAG = "GenRepMarker";

    public static String getHTMLmarker(int pageNumber, int markerNumber, EntityIssuePageMarker marker) {

        String type = marker.type;

        // Every coordinate is halved. For example, top 300, left 120 and width 200 become 150, 60
        // and 100 px.
        float top = marker.top / 2.0F;
        float left = marker.left / 2.0F;
        float width = marker.width / 2.0F;
        float height = marker.height / 2.0F;

        float hiddenIconTop = marker.hiddenIconTop / 2.0F;
        float hiddenIconLeft = marker.hiddenIconLeft / 2.0F;
        float hiddenIconWidth = marker.hiddenIconWidth / 2.0F;
        float hiddenIconHeight = marker.hiddenIconHeight / 2.0F;

        // A null action means nothing is drawn. An empty action (html_box) draws the div without
        // an onClick.
        String markAction = null;
        String markHtml = "";
        String markIconUrl = null;
        boolean markDisplayBG = false;

        String html = "";

        String eventThumbUrl = null;
        boolean eventDisplayOverlay = false;

        switch (type) {
            case "link":
                markAction = "url('" + marker.href + "')";
                // A visible value of 0 marks a hidden marker shown only by its type icon. Any
                // other value gets a visible background instead.
                if (marker.visible == 0) {
                    markIconUrl = "file:///android_asset/mark_i_link.png";
                } else {
                    markDisplayBG = true;
                }
                break;
            case "e_mail":
                markAction = "email('" + marker.emailAddress + "')";
                markDisplayBG = true;
                break;
            case "video":
                markAction = "video('" + marker.service + "','" + marker.embed + "')";
                if (marker.visible == 0) {
                    markIconUrl = "file:///android_asset/mark_i_video.png";
                } else {
                    eventThumbUrl = marker.thumbnail;
                    eventDisplayOverlay = true;
                }
                break;
            case "audio":
                markAction = "url('" + marker.fileUrl + "')";
                if (marker.visible == 0) {
                    markIconUrl = "file:///android_asset/mark_i_audio.png";
                }
                break;
            case "gallery":
                markAction = "gallery(" + pageNumber + "," + markerNumber + ")";
                if (marker.visible == 0) {
                    markIconUrl = "file:///android_asset/mark_i_photo.png";
                } else {
                    markDisplayBG = true;
                    eventThumbUrl = marker.thumbUrl;
                }
                break;
            case "jump_to_page":
                markAction = "jumpToPage(" + marker.pageNumber + ")";
                markDisplayBG = true;
                break;
            case "banner":
                markAction = "url('" + marker.link + "')";
                eventThumbUrl = marker.imageUrl;
                break;
            case "html_box":
                markHtml = marker.html;
                markAction = "";
                break;
            // live_ads leaves markAction null, so it produces an empty string, as does an unknown
            // type after logging.
            case "live_ads":
                break;
            default:
                Log.e(TAG, "Unknown marker type: " + marker.type);
        }

        if (markAction != null) {
            // A gallery marker 1 on page 3, for example, gives onClick="WAI.gallery(3,1);".
            html += "<div " + (!markAction.equals("") ? "onClick=\"WAI." + markAction + ";\" " : "");
            String styleClassName = "marker";
            if (marker.visible == 1) {
                styleClassName += " marker-visible";
            }
            if (markDisplayBG) {
                styleClassName += " marker-background-visible";
            }
            html += "class=\"" + styleClassName + "\" ";
            html += "style=\"left:" + left + "px;top:" + top + "px;width:" + width + "px;height:" + height + "px;\" />";

            // marker thumbnail
            if (eventThumbUrl != null) {
                html += "<img src=\"" + eventThumbUrl + "\" style=\"top:0;left:0;width:100%;height:100%;\" />";
            }

            html += markHtml;

            // The hidden icon is placed relative to the marker box. A halved icon left of 80
            // inside a marker at left 60 is drawn at 20px.
            if (marker.visible == 0 && markIconUrl != null) {
                html += "<img class=\"markerImg\" src=\"" + markIconUrl + "\" style=\"left:" + (hiddenIconLeft - left) + "px;top:" + (hiddenIconTop - top) + "px;width:" + hiddenIconWidth + "px;height:" + hiddenIconHeight + "px;\" />";
            } else {
                if (markIconUrl != null) {
                    html += "<img class=\"markerImg\" src=\"" + markIconUrl + "\" style=\"left:" + hiddenIconLeft + "px;top:" + hiddenIconTop + "px;width:" + hiddenIconWidth + "px;height:" + hiddenIconHeight + "px;\" />";
                }

                // video play thumb in the middle
                if (eventDisplayOverlay) {
                    // The play image is a square of twice a fifth of the height, centred in the
                    // box. For height 100 and width 160, the size is 20, so the image is drawn at
                    // left 60 and top 30, 40×40 px.
                    int overlayImgControlSize = Math.round(height / 5);
                    html += "<img class=\"markerOverlay\" src=\"" + "file:///android_asset/play.png" + "\" style=\"left:" + (Math.round(width / 2) - overlayImgControlSize) + "px;top:" + (Math.round(height / 2) - overlayImgControlSize) + "px;width:" + (overlayImgControlSize * 2) + "px;height:" + (overlayImgControlSize * 2) + "px;\" />";
                }
            }

            html += "</div>";
        }
        return html;
    }
}
