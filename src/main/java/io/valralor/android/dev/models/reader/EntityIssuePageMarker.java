/*
 * Describes one element placed on a page: a box given by float left, top, width and height, a type
 * string, and fields for links, media, email, an embed and a gallery of images.
 */
package io.valralor.android.dev.models.reader;

import java.util.ArrayList;

public class EntityIssuePageMarker {
    public String html;
    public float left;
    public float top;
    public float width;
    public float height;
    public String type;
    public String fileUrl;
    public String thumbUrl;
    public String target;
    public String subject;
    public String javascript;
    public String href;
    public String thumbnail;
    public String imageUrl;
    public String altText;
    public String link;
    /**
     * Boxed so a missing value stays null instead of reading as 0.
     */
    public Integer pageNumber;
    /**
     * A second box, for a hidden icon, separate from the main left, top, width and height.
     */
    public float hiddenIconTop;
    public float hiddenIconHeight;
    public float hiddenIconLeft;
    public float hiddenIconWidth;
    public String embed;
    public ArrayList<EntityIssuePageMarkersGalleryImage> images;
    public String service;
    public int visible;
    public int playOnLoad;
    public String title;
    public String emailAddress;
}
