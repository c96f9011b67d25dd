/*
 * Reply shape with an int flag and the notification payload it may carry.
 */
package io.valralor.android.dev.models.pullNotification;

public class EntityPullNotification {
    public int hasNotification;
    public EntityPullNotificationData notification;
}
