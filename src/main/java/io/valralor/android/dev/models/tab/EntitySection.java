/*
 * Holds a tab section's title, HTML body, optional swipe setting and related article ids.
 */
package io.valralor.android.dev.models.tab;

public class EntitySection {
	public String title;
	public Boolean articleSwipe;
	public String html;
	public int[] relatedArticles;
}
