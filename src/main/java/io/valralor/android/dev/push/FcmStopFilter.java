/*
 * Keeps a small persisted list of notification ids the user stopped, stored as a JSON array of
 * integers in default shared preferences. The constructor loads the list once. saveStop appends an
 * id, drops the oldest one when ten are already held, and writes the whole list back. isStopped
 * checks membership in the in-memory list of that instance.
 */
package io.valralor.android.dev.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FcmStopFilter {

    private static final String TAG = "FcmStopFilter";

    private static final String PREF = "preferences";
    private static final String PREF_STOP = "stopped_notifications";

    /**
     * With 10 ids held, saving an eleventh removes index 0, the oldest, so the list stays at 10 in
     * insertion order.
     */
    private static final int MAX_SAVED = 10;

    private SharedPreferences sharedPreferences;
    private List<Integer> list;

    public FcmStopFilter(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        loadSaved();
    }

    private void loadSaved() {
        String arr = sharedPreferences.getString(PREF_STOP, null);
        if (arr == null) {
            Log.e(TAG, "no data saved");
            list = new ArrayList<>();
        } else {
            Gson gson = new Gson();
            list = gson.fromJson(arr, new TypeToken<List<Integer>>(){}.getType());
        }
    }

    public void saveStop(int notificationId) {
        // Duplicates are ignored, so dismissing the same id again neither reorders nor evicts
        // anything.
        if (list.contains(notificationId)) {
            Log.e(TAG, "notification id already stopped: " + notificationId);
            return;
        }

        // trim size to MAX_SAVED
        if (list.size() >= MAX_SAVED) {
            list.remove(0);
        }

        // append new id
        list.add(notificationId);

        // rebuild json array
        Gson gson = new Gson();
        String json = gson.toJson(list);
        // apply writes to disk asynchronously, but it updates the in-memory preferences at once,
        // so a filter created right afterwards already sees the new list.
        sharedPreferences.edit().putString(PREF_STOP, json).apply();
    }

    public boolean isStopped(int id) {
        Log.e(TAG, "isStopped id=" + id + " : " + list.contains(id));
        return list.contains(id);
    }
}
