/*
 * Carries a storefront delivered as a single HTML string.
 */
package io.valralor.android.dev.models.strorefront;

public class EntityWebStorefront {
	public String html;
}
