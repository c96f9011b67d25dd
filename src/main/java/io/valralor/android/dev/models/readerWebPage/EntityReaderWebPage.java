/*
 * Web page shown in the reader: HTML, title, intro image, comment settings and galleries. showAds
 * starts true when an instance is built, so ads stay on unless set false.
 */
package io.valralor.android.dev.models.readerWebPage;

import io.valralor.android.dev.models.reader.EntityIssueGalleries;

import java.util.ArrayList;

public class EntityReaderWebPage {
    public String html;
    public String title;
    public String introImage;
    public boolean showAds = true;
    public boolean canComment;
    public String commentUrl;
    /**
     * Integer, so an absent id stays null rather than 0.
     */
    public Integer externalArticleId;
    public String webUrl;
    public ArrayList<EntityIssueGalleries> galleries;
}
