/*
 * Adapts the shared push repository to topic trees. Each EntityNotificationTopic may hold
 * subTopics, and enabling, subscribing, unsubscribing and counting all recurse into them. The
 * preferences key, model class and web path "getTopicList" are the only other specialisations.
 */
package io.valralor.android.dev.push.CustomPush;

import android.content.Context;

import io.valralor.android.dev.models.notificationCategories.EntityNotificationTopic;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class SelectedPushTopicsRepository extends SelectedPushBaseRepository<EntityNotificationTopic> {

    public static final String TAG = "SelectedPushTopicsRepo";

    public SelectedPushTopicsRepository(Context context) {
        super(context);
    }

    @Override
    protected String getPreferencesKey() {
        return context.getString(R.string.pref_notification_topics_selected_web);
    }

    @Override
    protected void syncTopicsWithStorage(ArrayList<EntityNotificationTopic> receivedTopics, HashSet<String> preferences) {
        for (EntityNotificationTopic topic : receivedTopics) {
            // Each level is marked from the same stored set, so a child can be enabled while its
            // parent is not. subTopics must be non-null, because isEmpty is called on it.
            topic.setEnabled(preferences.contains(topic.getTopic()));
            if (!topic.subTopics.isEmpty()) {
                syncTopicsWithStorage(topic.subTopics, preferences);
            }
        }
    }

    @Override
    protected Class<EntityNotificationTopic> getModelClass() {
        return EntityNotificationTopic.class;
    }

    @Override
    protected void subscribeWithoutSave(EntityNotificationTopic entity) {
        super.subscribeWithoutSave(entity);
        // The parent is subscribed before its children, and recursion continues through the
        // overridden methods down to the leaves.
        if (!entity.subTopics.isEmpty()) {
            subscribeToAllTopics(entity.subTopics);
        }
    }

    @Override
    protected void unsubscribeWithoutSave(EntityNotificationTopic entity) {
        super.unsubscribeWithoutSave(entity);
        if (!entity.subTopics.isEmpty()) {
            unsubscribeFromAllTopics(entity.subTopics);
        }
    }

    @Override
    protected int countTopic(EntityNotificationTopic topic) {
        // The parent's own count is taken first, and then the counts of its whole subtree are
        // added to it.
        int topicsCount = super.countTopic(topic);
        if (!topic.subTopics.isEmpty()) {
            topicsCount += countTopics(topic.subTopics);
        }
        return topicsCount;
    }

    @Override
    protected String getWebUrlPath() {
        return "getTopicList";
    }
}
