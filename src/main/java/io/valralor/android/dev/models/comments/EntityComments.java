/*
 * Pairs a list of comments with a flag for whether writing is allowed.
 */
package io.valralor.android.dev.models.comments;

import java.util.ArrayList;

public class EntityComments {
    public boolean can_write;
    public ArrayList<EntityComment> comments;
}
