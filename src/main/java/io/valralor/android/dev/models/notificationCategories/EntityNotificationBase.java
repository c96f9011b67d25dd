package io.valralor.android.dev.models.notificationCategories;

/**
 * Common base for notification choices: a display name, a messaging topic and an on/off flag.
 */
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

    /**
     * Returns a boxed Boolean from a primitive field, so the value is never null.
     */
    public Boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }
}
