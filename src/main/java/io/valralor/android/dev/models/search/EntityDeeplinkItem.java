/*
 * Holds the answer to a deeplink lookup; isFound is true only when found is exactly the string
 * "true", so null, empty or "TRUE" give false.
 */
package io.valralor.android.dev.models.search;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class EntityDeeplinkItem {
    public String found;
    public String articleId;

    @SerializedName("clean_url")
    public String clearUrl;

    public boolean isFound(){
        return !TextUtils.isEmpty(found) && found.equals("true");
    }
}
