/*
 * Plain saved-article record with id, title and image, built through a static factory.
 */
package io.valralor.android.dev.models.mySaved;

public class EntityMySavedArticle {
    public String id;
    public String title;
    public String image;

    /**
     * Stores the three arguments as given; nulls are kept unchanged.
     */
    public static EntityMySavedArticle createInstance(String id, String title, String image){
        EntityMySavedArticle retVal = new EntityMySavedArticle();
        retVal.id = id;
        retVal.title = title;
        retVal.image = image;
        return retVal;
    }
}
