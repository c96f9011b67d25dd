/*
 * Keeps the user's chosen notification categories as one JSON array under a single
 * SharedPreferences key, and keeps topic subscriptions in step with that list. The constructor
 * loads the list once. addItem and removeItem change subscriptions first, then the in-memory list,
 * then write the whole list back. subscribeTopics and unsubscribeTopics replay the stored topics
 * against FcmTopicSubscriber without touching the list, so a selection can be switched off and
 * restored later.
 */
package io.valralor.android.dev.push.CustomPush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.dev.models.notificationCategories.EntitySelectedNotificationCategory;
import io.valralor.android.dev.push.FcmTopicSubscriber;
import io.valralor.android.dev.settings.FragSettings;
import io.valralor.android.mwDev.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SelectedPushCategoriesRepository {

    public static final String TAG = "SelectedPushRepo";

    private Context context;
    private SharedPreferences sharedPreferences;
    private ArrayList<EntitySelectedNotificationCategory> items;

    public SelectedPushCategoriesRepository(Context context) {
        this.context = context;
        // The file name comes from a string resource, and save() opens the same file again by that
        // name, so reads and writes meet in one place.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(context.getString(R.string.pref), Context.MODE_PRIVATE);
        // Loading here means getAll() reflects storage as soon as the object exists.
        loadFromStorage();
    }

    /**
     * Returns the live list, not a copy, so callers' changes are persisted only by the next
     * save().
     */
    public ArrayList<EntitySelectedNotificationCategory> getAll() {
        return items;
    }

    private void loadFromStorage() {
        // Starting from an empty list means a missing key or a Gson exception leaves an empty
        // selection, because the assignment inside the try never completes.
        items = new ArrayList<>();
        String stringData = sharedPreferences.getString(context.getString(R.string.pref_notification_topics_selected), "");
        if (!stringData.equals("")) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // EntitySelectedNotificationCategory objects rather than maps.
            Type listType = new TypeToken<ArrayList<EntitySelectedNotificationCategory>>() {
            }.getType();
            try {
                items = new Gson().fromJson(stringData, listType);
            } catch (Exception e) {
                Log.e(TAG, "error loading data");
            }
        }
    }

    public void save() {
        // The whole list is serialised on every save, so a single add costs a full rewrite of the
        // key.
        String stringData = new Gson().toJson(items);
        SharedPreferences.Editor sharedPreferencesEditor = context.getApplicationContext().getSharedPreferences(context.getString(R.string.pref), Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putString(context.getString(R.string.pref_notification_topics_selected), stringData);
        // commit() writes synchronously on the calling thread, and its boolean result is ignored.
        sharedPreferencesEditor.commit();
    }

    /**
     * There is no duplicate check, so adding the same category twice stores two entries, and
     * removeItem then drops only the first.
     */
    public void addItem(EntityNotificationCategory entityNotificationCategory) {
        subscribeToNotifications(entityNotificationCategory);

        EntitySelectedNotificationCategory newItem = new EntitySelectedNotificationCategory();
        newItem.id = entityNotificationCategory.id;
        newItem.topic = entityNotificationCategory.getTopic();
        newItem.topicLive = entityNotificationCategory.topicLive;
        items.add(newItem);

        save();
    }

    public void removeItem(EntityNotificationCategory entityNotificationCategory) {
        unsubscribeFromNotifications(entityNotificationCategory);

        for (int i = 0; i < items.size(); i++) {
            // Entries are matched by id through equals, so every stored item needs a non-null id.
            if (items.get(i).id.equals(entityNotificationCategory.id)) {
                items.remove(i);
                break;
            }
        }

        save();
    }

    private void subscribeToNotifications(EntityNotificationCategory entityNotificationCategory) {
        if (FragSettings.isCustomNotificationsSelected(context))
            FcmTopicSubscriber.subscribe(entityNotificationCategory.getTopic());

        if (FragSettings.isLiveNotificationsSelected(context))
            FcmTopicSubscriber.subscribe(entityNotificationCategory.topicLive);
    }

    private void unsubscribeFromNotifications(EntityNotificationCategory entityNotificationCategory) {
        // Both topics are unsubscribed whatever the settings say, unlike subscribeToNotifications,
        // which checks each flag.
        FcmTopicSubscriber.unsubscribe(entityNotificationCategory.getTopic());
        FcmTopicSubscriber.unsubscribe(entityNotificationCategory.topicLive);
    }

    public void unsubscribeTopics() {
        for (int i = 0; i < items.size(); i++) {
            FcmTopicSubscriber.unsubscribe(items.get(i).topic);
            FcmTopicSubscriber.unsubscribe(items.get(i).topicLive);
        }
    }

    public void subscribeTopics() {
        // Both flags are read once, before the loop, so every item sees the same settings.
        boolean notificationsAreNeeded = FragSettings.isCustomNotificationsSelected(context);
        boolean liveNotificationsAreNeeded = FragSettings.isLiveNotificationsSelected(context);

        for (int i = 0; i < items.size(); i++) {
            if (notificationsAreNeeded)
                FcmTopicSubscriber.subscribe(items.get(i).topic);
            if (liveNotificationsAreNeeded)
                FcmTopicSubscriber.subscribe(items.get(i).topicLive);
        }
    }
}
