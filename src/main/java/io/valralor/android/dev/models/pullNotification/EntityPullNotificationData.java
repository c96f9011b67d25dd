/*
 * Notification payload: an id and an HTML body, with no logic.
 */
package io.valralor.android.dev.models.pullNotification;

public class EntityPullNotificationData {
    public String id;
    public String html;
}
