/*
 * Gallery with an int id and its list of parcelable images.
 */
package io.valralor.android.dev.models.reader;

import java.util.ArrayList;

public class EntityIssueGalleries {
    public int id;
    public ArrayList<EntityIssuePageMarkersGalleryImage> images;
}
