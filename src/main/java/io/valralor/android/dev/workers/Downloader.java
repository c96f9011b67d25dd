/*
 * getInstance creates the queue lazily under a lock, and add passes requests to it.
 */
package io.valralor.android.dev.workers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue.
 */
public class Downloader {
    private static Downloader instance;
    private final RequestQueue queue;

    private Downloader(Context context) {
        // The application context keeps the queue from holding on to whichever activity asked
        // first.
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Later calls ignore their context.
     */
    public static synchronized Downloader getInstance(Context context) {
        if (instance == null) {
            instance = new Downloader(context);
        }
        return instance;
    }

    public <T> Request<T> add(Request<T> request) {
        return queue.add(request);
    }
}
