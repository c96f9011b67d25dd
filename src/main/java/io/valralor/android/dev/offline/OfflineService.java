package io.valralor.android.dev.offline;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import io.valralor.android.dev.App;
import io.valralor.android.dev.events.EventMySavedChanged;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.reader.EntityIssue;
import io.valralor.android.dev.models.reader.EntityIssueContent;
import io.valralor.android.dev.models.reader.EntityIssuePage;
import io.valralor.android.dev.reader.ActReader;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;

/**
 * Downloads the issue with the long extra "id" into files/i_<id>: its cover, page and contents
 * images, named by the hash of their URL, and last the issue's JSON, whose presence marks the
 * issue as downloaded.
 */
public class OfflineService extends Service {
    private static final String TAG = "OfflineService";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final long id = intent.getLongExtra("id", 0);
        String variation = getSharedPreferences(ActReader.PREFERENCES_READER, MODE_PRIVATE).getString("variation", "medium");
        final RequestFuture<EntityJsonRpcResponse> future = RequestFuture.newFuture();
        Downloader.getInstance(this).add(new ProtectedRequest<>(ActReader.getIssueDownloadUrl(String.valueOf(id), false, variation),
                Request.Method.GET, null, null, future, future));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(id, future.get());
                } catch (Exception e) {
                    Log.e(TAG, "download of issue " + id + " failed: " + e);
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void download(long id, EntityJsonRpcResponse response) throws Exception {
        if (response.result == null) {
            return;
        }
        String folder = "i_" + id;
        EntityIssue issue = new Gson().fromJson(response.result, EntityIssue.class);
        List<String> images = new ArrayList<>();
        images.add(issue.frontPageURL);
        for (EntityIssuePage page : issue.pages) {
            images.add(page.fileUrl);
        }
        for (EntityIssueContent article : issue.articles) {
            images.add(article.articleImage);
        }
        for (String image : images) {
            if (image != null && !image.isEmpty()) {
                try (InputStream in = new URL(image).openStream()) {
                    OfflineWorker.saveToCache(folder, OfflineWorker.stringToHash(image), in);
                }
            }
        }
        OfflineWorker.saveStringToCache(folder, ActReader.OFFLINE_FILENAME_JSON_ISSUE, response.result.toString());
        App.bus.post(new EventMySavedChanged());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
