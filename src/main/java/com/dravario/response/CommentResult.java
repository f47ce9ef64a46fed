/*
 * Adds one comment's text, its id and its created_at value.
 */
package com.dravario.response;

public class CommentResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    public String comment;
    public long comment_id;
    public long created_at;
}
