/*
 * A ViewPager that can refuse swipes in one direction, in both, or in neither, as set by
 * allowedSwipeDirection. Both touch handlers first ask isSwipeAllowed. When it refuses, they
 * return false without passing the event to ViewPager. The check stores the finger's x on
 * ACTION_DOWN and compares each ACTION_MOVE with it, so startX must be set by a down event before
 * moves are judged.
 */
package com.bokecc.dance.views.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CanotSlidingViewpager extends ViewPager {
    /**
     * Defaults to right, which refuses drags whose x has grown past the down point.
     */
    private SwipeDirection allowedSwipeDirection = SwipeDirection.right;
    private float startX;
    public CanotSlidingViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isSwipeAllowed(event) ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSwipeAllowed(event) ? super.onInterceptTouchEvent(event)
                : false;
    }

    private boolean isSwipeAllowed(MotionEvent event) {
        if (allowedSwipeDirection == SwipeDirection.all) {
            return true;
        }
        if (allowedSwipeDirection == SwipeDirection.none) {
            return false;
        }

        // A down event is always let through so ViewPager sees the gesture start, and it resets
        // the reference point for later moves.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                float x = event.getX();
                float diff = x - startX;
                Log.i("CanotSlidingViewpager", "IsSwipeAllowed: "+ diff);
                // Example: down at x=100 and a move to x=130 give diff=30, which is refused under
                // right and allowed under left; diff=0 is always allowed.
                if (diff > 0 && allowedSwipeDirection == SwipeDirection.right) {
                    return false;
                } else if (diff < 0 && allowedSwipeDirection == SwipeDirection.left){
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Up, cancel, other actions and moves not refused above all pass through.
        return true;
    }

    public void setAllowedSwipeDirection(SwipeDirection direction) {
        allowedSwipeDirection = direction;
    }
}
