/*
 * Keeps the set of selected push topics, stored as a string set in the default SharedPreferences,
 * alongside topic models fetched from the backend. The constructor loads the saved set and then
 * starts an asynchronous request; when it succeeds, the subclass syncs the models with the saved
 * set and is notified. Subscribe and unsubscribe calls change the FCM topic subscription, the
 * in-memory set and the model's enabled flag, and the public variants also write the set back.
 * Methods that read itemsFromWeb rely on that load having succeeded, since the field stays null
 * until then.
 */
package io.valralor.android.dev.push.CustomPush;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.notificationCategories.EntityNotificationBase;
import io.valralor.android.dev.push.FcmTopicSubscriber;
import io.valralor.android.dev.settings.FragSettings;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * WebModel is the topic model type; subclasses supply its Class through getModelClass so Gson can
 * build the list at runtime.
 */
public abstract class SelectedPushBaseRepository<WebModel extends EntityNotificationBase> {

    private static final String TAG = "SelectedPushBaseRepo";
    protected Context context;
    protected SharedPreferences sharedPreferences;
    /**
     * Holds topic strings rather than ids; this is what save writes and what the subscribe-all
     * loops iterate.
     */
    protected HashSet<String> itemsFromStorage;
    protected ArrayList<WebModel> itemsFromWeb;

    public SelectedPushBaseRepository(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The saved set is loaded before the request starts, so it is in place when the sync step
        // runs.
        loadFromStorage();
        loadFromWeb();
    }

    /**
     * A missing preference key yields an empty set.
     */
    private void loadFromStorage() {
        // copy, as the set returned by SharedPreferences must not be modified
        itemsFromStorage = new HashSet<String>(sharedPreferences.getStringSet(getPreferencesKey(), new HashSet<String>()));
    }

    private void loadFromWeb() {
        // URL is the backend base string plus the subclass's path, "?lang=" and the app locale.
        String url = context.getResources().getString(R.string.url_backend) + getWebUrlPath() + "?lang=" + App.getLocale();

        ProtectedRequest<EntityJsonRpcResponse> request =
                new ProtectedRequest<>(url,
                        Request.Method.GET,
                        null,
                        null,

                        //success
                        new Response.Listener<EntityJsonRpcResponse>() {
                            @Override
                            public void onResponse(EntityJsonRpcResponse response) {
                                if (response.result != null) {
                                    // The result may be an object wrapping the list under "items"
                                    // or the list itself; both forms reach the same parser.
                                    if (response.result instanceof JsonObject && ((JsonObject) response.result).has("items")) {
                                        JsonElement items = ((JsonObject) response.result).get("items");
                                        parseTopicsFromAPI(items);
                                    } else {
                                        parseTopicsFromAPI(response.result);
                                    }
                                }
                            }
                        },

                        //failure
                        new Response.ErrorListener() {
                            // Failures are ignored, so itemsFromWeb stays null and no callback
                            // runs.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }
                );
        Downloader.getInstance(context).add(request);
    }

    private void parseTopicsFromAPI(JsonElement items) {
        try {
            Gson gson = new Gson();
            // getParameterized builds List of the concrete model class at runtime, because erasure
            // hides WebModel.
            final Type type = TypeToken.getParameterized(List.class, getModelClass()).getType();

            itemsFromWeb = gson.fromJson(items.toString(), type);

            // The sync step runs before onTopicsLoaded, so subclasses receive the list after their
            // own reconciliation.
            syncTopicsWithStorage(itemsFromWeb, itemsFromStorage);
            onTopicsLoaded(itemsFromWeb);
        } catch (Exception e) {
            // Exceptions from parsing, the sync step and onTopicsLoaded all end up here and are
            // only logged.
            Log.e(TAG, "json error: " + e.toString() + " " + e.getLocalizedMessage() + " " + Arrays.toString(e.getStackTrace()));
        }
    }

    public void subscribe(WebModel item) {
        subscribeWithoutSave(item);
        save();
    }

    protected void subscribeWithoutSave(WebModel item) {
        // The FCM subscription is made only when custom notifications are selected in settings,
        // but the topic is recorded regardless, so subscribeAllSelectedTopics can subscribe it
        // later. Unsubscribing, by contrast, always calls FCM.
        if (shouldSubscribe()) {
            FcmTopicSubscriber.subscribe(item.getTopic());
        }

        itemsFromStorage.add(item.getTopic());
        item.setEnabled(true);
    }

    private boolean shouldSubscribe() {
        return FragSettings.isCustomNotificationsSelected(context);
    }

    public void unsubscribe(WebModel item) {
        unsubscribeWithoutSave(item);
        save();
    }

    protected void unsubscribeWithoutSave(WebModel item) {
        FcmTopicSubscriber.unsubscribe(item.getTopic());

        itemsFromStorage.remove(item.getTopic());
        item.setEnabled(false);
    }

    public void subscribeToAllTopics() {
        // Clearing first and then adding every fetched item's topic leaves the stored set equal to
        // the web topics, so stale topics are dropped.
        itemsFromStorage.clear();
        subscribeToAllTopics(itemsFromWeb);
        save();
    }

    public void subscribeAllSelectedTopics() {
        // Subscribes every stored topic without checking settings and without changing storage.
        for (String topic : itemsFromStorage) {
            FcmTopicSubscriber.subscribe(topic);
        }
    }

    public void unsubscribeAllSelectedTopics() {
        for (String topic : itemsFromStorage) {
            FcmTopicSubscriber.unsubscribe(topic);
        }
    }


    protected void save() {
        // apply writes asynchronously; the in-memory set is the current state in the meantime.
        sharedPreferences.edit().putStringSet(getPreferencesKey(), itemsFromStorage).apply();
    }

    protected void subscribeToAllTopics(ArrayList<WebModel> items) {
        for (WebModel item : items) {
            subscribeWithoutSave(item);
        }
    }

    public void unsubscribeFromAllTopics() {
        unsubscribeFromAllTopics(itemsFromWeb);
        itemsFromStorage.clear();
        save();
    }

    protected void unsubscribeFromAllTopics(ArrayList<WebModel> items) {
        for (WebModel item : items) {
            unsubscribeWithoutSave(item);
        }
    }

    public boolean areAllTopicsSelected() {
        // Compares sizes only. For example, three fetched items with one empty topic count as 2,
        // so a stored set of two topics returns true; an empty set always returns false.
        return (!itemsFromStorage.isEmpty() && itemsFromStorage.size() == countTopics(itemsFromWeb));
    }

    protected int countTopics(ArrayList<WebModel> items) {
        int count = 0;
        for (WebModel item : items) {
            count += countTopic(item);
        }

        return count;
    }

    protected int countTopic(WebModel item) {
        // A null or empty topic counts as 0, so such items are excluded from countTopics.
        if (!TextUtils.isEmpty(item.getTopic())) {
            return 1;
        } else return 0;
    }

    public boolean hasValidTopic() {
        return countTopics(itemsFromWeb) > 0;
    }

    protected abstract String getPreferencesKey();

    protected abstract String getWebUrlPath();

    protected abstract Class<WebModel> getModelClass();

    protected abstract void syncTopicsWithStorage(ArrayList<WebModel> items, HashSet<String> itemsFromStorage);

    protected abstract void onTopicsLoaded(ArrayList<WebModel> items);
}
