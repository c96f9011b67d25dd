/*
 * Groups a list of Section entries with a modification stamp and web view CSS.
 */
package io.valralor.android.dev.models.moments;

import java.util.ArrayList;

public class Sections {
    public String lastModified;
    public String webViewCss;
    public ArrayList<Section> items;
}
