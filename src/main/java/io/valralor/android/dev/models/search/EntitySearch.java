/*
 * Holds the list of search result items returned by a search.
 */
package io.valralor.android.dev.models.search;

import java.util.ArrayList;

public class EntitySearch {

    public ArrayList<EntitySearchItem> result;
}
