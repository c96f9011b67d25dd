/*
 * Collection of saved articles; the factory starts it with an empty list.
 */
package io.valralor.android.dev.models.mySaved;

import java.util.ArrayList;

public class EntityMySavedArticles {
    public ArrayList<EntityMySavedArticle> items;

    /**
     * Use this rather than new so items starts as an empty list instead of null.
     */
    public static EntityMySavedArticles createInstance(){
        EntityMySavedArticles retVal = new EntityMySavedArticles();
        retVal.items = new ArrayList<>();
        return retVal;
    }
}
