/*
 * Notification category read from JSON keys teamId and teamNameInternational, with a live topic
 * and an image.
 */
package io.valralor.android.dev.models.notificationCategories;

import com.google.gson.annotations.SerializedName;

public class EntityNotificationCategory extends EntityNotificationBase {
    @SerializedName("teamId")
    public String id;

    @SerializedName("teamNameInternational")
    public String name;

    public String topicLive;

    public String image;

    /**
     * Returns this class's own name field, which hides the private base name, so the Gson-filled
     * value is used.
     */
    @Override
    public String getName() {
        return name;
    }
}
