/*
 * Holds the storefront header's type, issue UDID, source and link.
 */
package io.valralor.android.dev.models.strorefront;

public class EntityStorefrontHeader {
	public String headerType;
	public int magazineIssueUDID;
	public String src;
	public String href;
}
