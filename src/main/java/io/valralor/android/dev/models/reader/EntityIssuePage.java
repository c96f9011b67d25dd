/*
 * One page of an issue, tied to an article by articleID, with thumbnail and file URLs, HTML head
 * and body, an int ad flag with its link, and a list of markers.
 */
package io.valralor.android.dev.models.reader;

import java.util.ArrayList;

public class EntityIssuePage {
    public int pageID;
    public int pageNumber;
    public int articleID;
    public int articlePage;
    public int articlePosition;
    public String thumbUrl;
    public String fileUrl;
    public long ordWordStart;
    public long ordWordEnd;
    public String head;
    public String body;
    public int isAd;
    public String adLink;
    public ArrayList<EntityIssuePageMarker> markers;
}
