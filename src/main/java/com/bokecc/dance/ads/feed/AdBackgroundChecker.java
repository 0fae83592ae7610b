/*
 * Single query reporting whether the ad is in the background.
 */
package com.bokecc.dance.ads.feed;

public interface AdBackgroundChecker {
    boolean isAdBackGround();
}
