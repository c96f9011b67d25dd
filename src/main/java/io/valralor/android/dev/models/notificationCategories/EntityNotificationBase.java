/*
 * Base for notification entries with a name, a topic and an on/off flag that starts false and is
 * the only field with a setter.
 */
package io.valralor.android.dev.models.notificationCategories;

public class EntityNotificationBase {
    private String name;
    private String topic;

    private boolean isEnabled = false;

    public String getName() {
        return name;
    }

    public String getTopic() {
        return topic;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }
}
