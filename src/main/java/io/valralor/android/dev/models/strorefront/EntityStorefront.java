/*
 * Groups the storefront's issue list, its header and an integer multiIssue value.
 */
package io.valralor.android.dev.models.strorefront;

import java.util.ArrayList;

public class EntityStorefront {
	public ArrayList<EntityStorefrontIssue> issues;
	public EntityStorefrontHeader storefrontHeader;
	public int multiIssue;
}
