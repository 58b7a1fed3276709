/*
 * Stand-in target app (com.reddit.frontpage): a class outside the feed and ad packages that also
 * uses the promoted-post string, which the blocker leaves alone.
 */
package com.reddit.analytics;

public class EventLogger {
    public String track() {
        return String.join(" ", "tracked", "promoted_post_unit");
    }
}
