/*
 * Carries a single comment count as a public int, with no logic.
 */
package io.valralor.android.dev.models.comments;

public class EntityCommentCount {
    public int count;
}
