/*
 * Stand-in target app (com.reddit.frontpage), compiled apart into target/target-app so that the
 * DexKit stand-in scans only these classes: a feed class that renders promoted posts.
 */
package com.reddit.feeds.ui;

public class FeedPostRenderer {
    private final String unit;

    public FeedPostRenderer() {
        unit = "promoted_post_unit";
    }

    public String a() {
        return String.join(" ", "shown", "promoted_post_unit");
    }
}
