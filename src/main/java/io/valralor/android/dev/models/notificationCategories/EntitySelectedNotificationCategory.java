/*
 * Records a chosen category by id with its topic and live topic strings.
 */
package io.valralor.android.dev.models.notificationCategories;

public class EntitySelectedNotificationCategory {
    public String id;
    public String topic;
    public String topicLive;
}
