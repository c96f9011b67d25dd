/*
 * One row of a saved list, tagged by one of four int type constants, with an id, an image and a
 * title kept as raw HTML. The title is private, set only through createInstance and read through
 * getTitle, which parses it into styled text.
 */
package io.valralor.android.dev.models.mySaved;

import android.os.Build;
import android.text.Html;

public class EntityMySavedListItem {
    public static final int TYPE_HEADING = 1;
    public static final int TYPE_REPLICA_ISSUE = 2;
    public static final int TYPE_REPLICA_ARTICLE = 3;
    public static final int TYPE_MOMENTS_ARTICLE = 4;

    public int type;
    public String id;
    private String title;
    public String image;

    public CharSequence getTitle(){
        // Android N and later take a mode argument; older releases only have the one-argument
        // fromHtml, so the branch picks by SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(this.title, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(this.title);
        }
    }

    public static EntityMySavedListItem createInstance(int type, String id, String title, String image){
        EntityMySavedListItem retVal = new EntityMySavedListItem();
        retVal.type = type;
        retVal.id = id;
        retVal.title = title;
        retVal.image = image;
        return retVal;
    }
}
