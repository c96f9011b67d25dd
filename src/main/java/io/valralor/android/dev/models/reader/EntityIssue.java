/*
 * Full description of one issue for the reader: screen sizes, HTML head and body wrappers, pages,
 * articles, footnotes and galleries. Flags such as isBook, isReflow and isTest are held as ints,
 * not booleans, so callers compare them with numbers.
 */
package io.valralor.android.dev.models.reader;

import java.util.ArrayList;

public class EntityIssue {
    public int navByPage;
    public int screenWidth;
    public int screenHeight;
    public String head;
    public String bodyStart;
    public String bodyEnd;
    public ArrayList<EntityIssuePage> pages;
    public int isBook;
    public int numberOfPages;
    public int isReflow;
    public long magazineIssueUDID;
    public String prospectName;
    public String prospectLabel;
    public String frontPageURL;
    public int isTest;
    public ArrayList<EntityIssueContent> articles;
    public ArrayList<EntityIssueFootnotes> footnotes;
    public String releaseDate;
    public ArrayList<EntityIssueGalleries> galleries;
}
