package com.bokecc.dance.ads.feed;

/**
 * Lets callers ask whether the page is paused and the video is portrait.
 */
public interface PageStateChecker {
    public boolean isPagePause();

    public boolean isPortraitVideo();
}
