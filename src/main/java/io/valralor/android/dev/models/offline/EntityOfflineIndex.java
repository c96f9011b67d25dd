/*
 * Index of offline issues, held as a list of issue records.
 */
package io.valralor.android.dev.models.offline;

import java.util.ArrayList;

public class EntityOfflineIndex {
    public ArrayList<EntityOfflineIndexIssue> issues;
}
