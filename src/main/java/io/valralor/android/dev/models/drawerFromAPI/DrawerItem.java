/*
 * Describes one drawer entry with display and link fields; nested entries make it a tree.
 */
package io.valralor.android.dev.models.drawerFromAPI;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DrawerItem {
    public String title;
    public String type;
    public String icon;
    public String url;
    public String css;
    public String categoryId;

    /**
     * Gson fills this list from the JSON key subCategories, not items.
     */
    @SerializedName("subCategories")
    public ArrayList<DrawerItem> items;
}
