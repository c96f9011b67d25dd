/*
 * Collection of saved-list rows; the factory starts it with an empty list.
 */
package io.valralor.android.dev.models.mySaved;

import java.util.ArrayList;

public class EntityMySavedList {
    public ArrayList<EntityMySavedListItem> items;

    /**
     * Use this rather than new so items starts as an empty list instead of null.
     */
    public static EntityMySavedList createInstance(){
        EntityMySavedList retval = new EntityMySavedList();
        retval.items = new ArrayList<>();
        return retval;
    }
}
