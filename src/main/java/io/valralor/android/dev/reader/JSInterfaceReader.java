/*
 * Exposes reader actions to JavaScript running in the reader's WebView: page script can call every
 * @JavascriptInterface method, and each one acts on the ActReader that created this object. Links
 * open in another app through ACTION_VIEW. Marker and issue galleries open ActGallery with images
 * taken from the activity's issue, while page jumps and footnotes are handed straight to the
 * activity. WebView calls these methods on its own background thread, not the UI thread.
 */
package io.valralor.android.dev.reader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import io.valralor.android.dev.JSInterfaceBase;
import io.valralor.android.dev.gallery.ActGallery;
import io.valralor.android.dev.models.reader.EntityIssueGalleries;
import io.valralor.android.dev.models.reader.EntityIssuePageMarkersGalleryImage;

import java.util.ArrayList;

class JSInterfaceReader extends JSInterfaceBase {
    private static final String TAG = "JSInterfaceReader";
    private final ActReader activity;

    /**
     * The context must be an ActReader; any other context makes the cast throw.
     */
    JSInterfaceReader(Context context) {
        super(context);
        activity = (ActReader) context;
    }

    @JavascriptInterface
    public void url(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the URI, the user gets a short toast instead of a
            // crash.
            Toast.makeText(context, "Error opening URL!", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void gallery(String page, String marker) {
        // page and marker are string indexes into issue.pages and into that page's markers.
        // Parsing and lookup run before the try, so only the gallery launch is guarded. A null or
        // empty image list opens nothing.
        ArrayList<EntityIssuePageMarkersGalleryImage> images = activity.issue.pages.get(Integer.parseInt(page)).markers.get(Integer.parseInt(marker)).images;
        if (images != null) {
            try {
                if (!images.isEmpty()) {
                    context.startActivity(ActGallery.newIntent(context, 0, images));
                }
            } catch (Exception e) {
                Log.e(TAG, "exception", e);
            }
        }
    }

    @JavascriptInterface
    public void gallery2(int galleryId, int position) {
        for (EntityIssueGalleries item : activity.issue.galleries) {
            if (galleryId == item.id) {
                if (item.images != null) {
                    if (!item.images.isEmpty()) {
                        try {
                            context.startActivity(ActGallery.newIntent(context, position, item.images));
                        } catch (Exception e) {
                            Log.e(TAG, "exception", e);
                        }
                        break;
                    }
                }
            }
        }
    }

    @JavascriptInterface
    public void jumpToPage(int page) {
        activity.jumpToPage(page);
    }

    @JavascriptInterface
    public void footnote(String id) {
        activity.openFootnote(id);
    }

}
