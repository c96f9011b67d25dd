/*
 * Holds the data for one storefront issue. This covers its boxed long UDID and titles, its price
 * and currency, its release, expiry and update strings, and its download and teaser flags. Several
 * further flags are kept as int rather than boolean.
 */
package io.valralor.android.dev.models.strorefront;

import java.util.ArrayList;

public class EntityStorefrontIssue {
	public Long magazineIssueUDID;
	public String magazineIssueNumber;
	public String magazineTitle;
	public String magazineSubtitle;
	public String magazineHighLights;
	public String icon;
	public String frontPageURL;
	public String price;
	public String releaseDate;
	public int appVersion;
	public ArrayList<String> variations;
	public String expireDate;
	public boolean canDownload;
	public String currency;
	public String retailer;
	public int isTest;
	public int isBook;
	public int featured;
	public boolean hasTeaser;
	public String lastUpdate;
}
