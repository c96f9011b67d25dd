/*
 * Pairs a section URL with a CSS string.
 */
package io.valralor.android.dev.models.tab;

public class EntitySectionURL {
	public String url;
	public String css;
}
