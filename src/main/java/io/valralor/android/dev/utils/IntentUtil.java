/*
 * Helpers for sharing an article and for asking the backend whether a URL maps to an article.
 * shareWebPage builds either a plain title-and-link message or a deep link, hands it to the system
 * share chooser and then logs the share. checkNewUrl posts the URL to the backend's getArticleId
 * endpoint through the shared Downloader queue and reports back through ResponseListener. It posts
 * onStart and then a single onEnd to the main thread, so listeners can update views.
 */
package io.valralor.android.dev.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.readerWebPage.EntityReaderWebPage;
import io.valralor.android.dev.models.search.EntityDeeplinkItem;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.util.HashMap;

public class IntentUtil {

    public static void shareWebPage(Context context, String articleId, EntityReaderWebPage articleContent) {
        String shareMessage;
        // The plain message is used only when the share-option flag is off and content is present.
        // With the flag on, or with null content, the deep link built from articleId is sent
        // instead.
        if (!context.getResources().getBoolean(R.bool.reader_share_option_active) && articleContent != null) {
            // Simple intent: title and web URL
            shareMessage = articleContent.title + " \n" + articleContent.webUrl;
        } else {
            // Optimized intent with deeplink

            Uri.Builder uriBuilder = new Uri.Builder()
                    .scheme(context.getResources().getString(R.string.deep_link_scheme))
                    .authority(context.getResources().getString(R.string.deep_link_host))
                    .appendPath("info.php")
                    .appendQueryParameter("param", articleId);

            shareMessage = uriBuilder.build().toString();
        }


        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        sendIntent.setType("text/plain");

        // A chooser is shown on every share, with its title taken from the share string resource.
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));

        // Logs the exact text that was shared, so both deep links and plain messages reach
        // analytics.
        FirebaseAnalytics.logShare(context, shareMessage);
    }



    /**
     * onStart is posted before the request is queued; onEnd follows once, with null on any
     * failure.
     */
    public interface ResponseListener {
        void onStart();
        void onEnd(EntityDeeplinkItem deeplinkItem);
    }

    public static void checkNewUrl(final Context context, String url, final ResponseListener listener) {
        // Posted rather than called directly, so onStart runs on the main thread whichever thread
        // calls checkNewUrl.
        Handler mainThread = new Handler(context.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });

        HashMap<String, String> params = new HashMap<>();
        params.put("url", url);

        String requestUrl = context.getResources().getString(R.string.url_backend) + "getArticleId";

        ProtectedRequest volleyRequest = new ProtectedRequest<EntityJsonRpcResponse>(requestUrl,
                Request.Method.POST, null, params,
                new Response.Listener<EntityJsonRpcResponse>() {
                    public void onResponse(final EntityJsonRpcResponse response) {
                        Handler mainThread = new Handler(context.getMainLooper());
                        mainThread.post(new Runnable() {
                            @Override
                            public void run() {

                                EntityDeeplinkItem deeplinkItem = null;
                                // A missing result, a result that does not map to
                                // EntityDeeplinkItem and a transport error all end in onEnd(null),
                                // so listeners only need to check for null.
                                if (response != null && response.result != null) {
                                    try {
                                        deeplinkItem = new Gson().fromJson(response.result, EntityDeeplinkItem.class);
                                    } catch (Exception ex) {
                                        // do nothing
                                    }
                                }
                                listener.onEnd(deeplinkItem);
                            }
                        });

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        Handler mainThread = new Handler(context.getMainLooper());
                        mainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                // The error itself is not passed on; the listener sees the same
                                // null as for an empty reply.
                                listener.onEnd(null);
                            }
                        });
                    }
                }
        );
        Downloader.getInstance(context).add(volleyRequest);
    }
}
