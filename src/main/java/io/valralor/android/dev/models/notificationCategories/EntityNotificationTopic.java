/*
 * Notification topic that can nest further topics, forming a tree through subTopics.
 */
package io.valralor.android.dev.models.notificationCategories;

import java.util.ArrayList;

public class EntityNotificationTopic extends EntityNotificationBase{
    public ArrayList<EntityNotificationTopic> subTopics;
}
