package com.bokecc.dance.views.viewpager;

/** Which horizontal swipes CanotSlidingViewpager lets through. */
public enum SwipeDirection {
    all, left, right, none
}
