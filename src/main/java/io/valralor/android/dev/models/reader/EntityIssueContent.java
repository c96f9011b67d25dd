/*
 * Summary of one article in an issue: name, id, image and description.
 */
package io.valralor.android.dev.models.reader;

public class EntityIssueContent {
    public String articleName;
    public int articleID;
    public String articleImage;
    public String articleDescription;
}
