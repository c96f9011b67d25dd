/*
 * Plain data for one comment: ids, author, vote counts, timestamp, subject and body, all public
 * fields with no logic.
 */
package io.valralor.android.dev.models.comments;

public class EntityComment {
    public int articleId;
    public int commentId;
    public int userId;
    public String dateTime;
    public int numPlus;
    public int numMinus;
    public int parentCommentId;
    public String userName;
    public String avatar;
    public String subject;
    public String body;
}
