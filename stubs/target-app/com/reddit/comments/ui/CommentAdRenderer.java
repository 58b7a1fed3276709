/*
 * Stand-in target app (com.reddit.frontpage): a comment section class that renders comment ads.
 */
package com.reddit.comments.ui;

public class CommentAdRenderer {
    public String b() {
        return String.join(" ", "shown", "comment_ad");
    }
}
