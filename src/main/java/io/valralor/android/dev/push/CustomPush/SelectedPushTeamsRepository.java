/*
 * Adapts the shared push repository to teams by supplying the model class, the preferences key and
 * the web path "getTeams". When teams arrive, each one is marked enabled if its topic is in the
 * stored set. Each team also has a second live topic. It is subscribed only while the
 * live-notifications setting is on and is unsubscribed unconditionally. The live-topic loops walk
 * the inherited itemsFromWeb and itemsFromStorage.
 */
package io.valralor.android.dev.push.CustomPush;

import android.content.Context;

import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.dev.push.FcmTopicSubscriber;
import io.valralor.android.dev.settings.FragSettings;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class SelectedPushTeamsRepository extends SelectedPushBaseRepository<EntityNotificationCategory> {

    public SelectedPushTeamsRepository(Context context) {
        super(context);
    }

    @Override
    protected String getPreferencesKey() {
        return context.getString(R.string.pref_notification_teams_selected_web);
    }

    @Override
    protected void syncTopicsWithStorage(ArrayList<EntityNotificationCategory> receivedTopics, HashSet<String> preferences) {
        for (EntityNotificationCategory category : receivedTopics) {
            // The check uses exact, case-sensitive contains, while the live-topic loops below
            // compare with equalsIgnoreCase. A stored "abc" therefore does not enable topic "ABC"
            // here, but does match it there.
            category.setEnabled(preferences.contains(category.getTopic()));
        }
    }

    @Override
    protected Class<EntityNotificationCategory> getModelClass() {
        return EntityNotificationCategory.class;
    }

    /**
     * This walks every team from the web, not only the selected ones. Each live subscription is
     * still gated by the setting, and the state is saved afterwards.
     */
    public void subscribeAllLiveTopics() {
        for (EntityNotificationCategory category : itemsFromWeb) {
            subscribeLiveTopic(category);
        }
        save();
    }

    public void unsubscribeAllLiveTopics() {
        // The setting is not checked here, so every team's live topic is dropped.
        for (EntityNotificationCategory category : itemsFromWeb) {
            FcmTopicSubscriber.unsubscribe(category.topicLive);
        }
        save();
    }

    @Override
    protected void subscribeWithoutSave(EntityNotificationCategory entity) {
        // The base subscription runs first, then the live topic is added when the setting allows.
        super.subscribeWithoutSave(entity);
        subscribeLiveTopic(entity);
    }

    private void subscribeLiveTopic(EntityNotificationCategory entity) {
        if (shouldSubscribeLive()) {
            FcmTopicSubscriber.subscribe(entity.topicLive);
        }
    }

    private boolean shouldSubscribeLive() {
        return FragSettings.isLiveNotificationsSelected(context);
    }

    @Override
    protected void unsubscribeWithoutSave(EntityNotificationCategory entity) {
        super.unsubscribeWithoutSave(entity);
        FcmTopicSubscriber.unsubscribe(entity.topicLive);
    }

    @Override
    public void subscribeAllSelectedTopics() {
        // The live topics of selected teams follow only when the live setting is on. Called
        // directly, subscribeAllSelectedLiveTopics itself does not check the setting.
        super.subscribeAllSelectedTopics();
        if (shouldSubscribeLive()) {
            subscribeAllSelectedLiveTopics();
        }
    }

    public void subscribeAllSelectedLiveTopics() {
        if (itemsFromWeb != null) {
            for (EntityNotificationCategory category : itemsFromWeb) {
                // The nested loop costs web items × stored items. Two stored entries that differ
                // only in case would subscribe the same live topic twice.
                for (String storageItem : itemsFromStorage) {
                    if (category.getTopic().equalsIgnoreCase(storageItem)) {
                        FcmTopicSubscriber.subscribe(category.topicLive);
                    }
                }
            }
        }
    }

    @Override
    public void unsubscribeAllSelectedTopics() {
        super.unsubscribeAllSelectedTopics();
        unsubscribeAllSelectedLiveTopics();
    }

    public void unsubscribeAllSelectedLiveTopics() {
        if (itemsFromWeb != null) {
            for (EntityNotificationCategory category : itemsFromWeb) {
                for (String storageItem : itemsFromStorage) {
                    if (category.getTopic().equalsIgnoreCase(storageItem)) {
                        FcmTopicSubscriber.unsubscribe(category.topicLive);
                    }
                }
            }
        }
    }

    @Override
    protected String getWebUrlPath() {
        return "getTeams";
    }
}
