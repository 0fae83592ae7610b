/*
 * Lets the user slide the child container rl_live_component_parent horizontally. Each touch first
 * goes to a GestureDetector. A rightward fling animates the container one screen width to the
 * right and records it as slid away. A leftward fling is acted on only when it is slid away, and
 * it brings the container back. Other moves drag translationX by the finger's delta, clamped at 0,
 * and the container animates back to 0 on release. Double taps go to an optional
 * DoubleTapListener. When the container is not found after inflation, all touches are ignored.
 */
package com.bokecc.live.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;

public class SlideGoneRelativeLayout extends RelativeLayout {
    /**
     * Marks that no pointer is being tracked; it is set when a drag is released.
     */
    public static final int INVALID_POINTER_ID = -1;

    private int mActivePointerId = INVALID_POINTER_ID;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Distance in pixels a finger must travel from its last recorded point before movement counts
     * as a drag.
     */
    private int mTouchSlop;
    /**
     * Latched true once a move passes the touch slop. It is cleared on release, or by a fling that
     * starts an animation.
     */
    private boolean mDragging;
    /**
     * The view that is dragged and flung; it is looked up by id once inflation has finished.
     */
    private View mVContainer;
    /**
     * Minimum horizontal travel in pixels between the fling's down and up events for it to count
     * as a left or right fling.
     */
    private int verticalMinDistance = 20;
    /**
     * Minimum absolute horizontal fling velocity, in pixels per second as reported by
     * GestureDetector.
     */
    private int minVelocity = 10;
    private GestureDetector mGestureDetector;
    /**
     * 0 while the container rests in place, 1 after a right fling has moved it off. It is updated
     * only when a fling animation ends.
     */
    private int mLastPosition = 0;
    /**
     * Target translation for a right fling, so the container moves a full screen width to the
     * right.
     */
    private int mScreenWidth;

    public SlideGoneRelativeLayout(Context context) {
        super(context);
        init();
    }

    public SlideGoneRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideGoneRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private DoubleTapListener mDoubleTapListener;

    public void setDoubleTapListener(DoubleTapListener doubleTapListener) {
        this.mDoubleTapListener = doubleTapListener;
    }

    /**
     * Reads the platform touch slop and the screen width once, and creates the detector whose
     * callbacks drive flings and double taps.
     */
    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mScreenWidth = CommonUtils.getScreenWidth(getContext());
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If no descendant has this id, mVContainer stays null and onTouchEvent ignores every
        // event.
        mVContainer = findViewById(R.id.rl_live_component_parent);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float vx = mVContainer.getX();
            Log.d("slide_gone_fling", "Fling with " + velocityX + ", " + velocityY + " lastX " + mLastTouchX + " viewX =" + vx);
            if (mVContainer != null) {
                mVContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            int tempPosition = 0;
            ObjectAnimator objectAnimator = null;
            // Leftward fling: the up point lies more than 20 px left of the down point and the
            // speed passes the minimum.
            if (e1.getX() - e2.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
                // Returning false when the container is not slid away leaves the event to the
                // manual drag handling in onTouchEvent.
                if (mLastPosition != 1) {
                    return false;
                }
                objectAnimator = ObjectAnimator.ofFloat(mVContainer, "translationX", new float[]{vx, 0});
                Log.d("slide_gone_fling", "Fling with left");
            } else if (e2.getX() - e1.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
                Log.d("slide_gone_fling", "Fling with right");
                // Rightward fling: animates the container one screen width to the right and marks
                // the target position as 1.
                objectAnimator = ObjectAnimator.ofFloat(mVContainer, "translationX", new float[]{vx, mScreenWidth});
                tempPosition = 1;
            }
            if (objectAnimator != null) {
                // A consumed fling skips the ACTION_UP branch of onTouchEvent, so the drag flag
                // must be cleared here.
                mDragging = false;
                objectAnimator.setDuration(300);
                objectAnimator.start();
                final int finalTempPosition = tempPosition;
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Recording the position only at the end means a fling made during the
                        // animation still sees the previous position.
                        mLastPosition = finalTempPosition;
                        postInvalidate();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
            // True only when an animation was started, which tells onTouchEvent to stop handling
            // this event.
            return objectAnimator != null;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d("onDoubleTap", "double click");
            if (mDoubleTapListener != null) {
                mDoubleTapListener.onDoubleTap(e);
            }
            return super.onDoubleTap(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVContainer == null) {
            return false;
        }

        // Flings are detected on the up event, so a consumed fling returns here and skips the
        // snap-back on release.
        if (mGestureDetector.onTouchEvent(ev)) {
            return true;
        }

        final int action = ev.getActionMasked();
        switch (action) {
            // Records the start point and pointer id; later move deltas are measured from here.
            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = ev.getActionIndex();
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                // Remember where we started
                mLastTouchX = x;
                mLastTouchY = y;
                mActivePointerId = ev.getPointerId(pointerIndex);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Find the index of the active pointer and fetch its position

                final int pointerIndex =
                        ev.findPointerIndex(mActivePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;

                // With a slop of 16 px, a move 20 px from the last recorded point sets the latch,
                // and it stays set for the rest of the gesture.
                if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }

                // Before the latch, the last point is not updated, so dx keeps growing from the
                // down point until the slop is passed.
                if (!mDragging) {
                    return true;
                }

                // Adds the finger delta to the current translation and clamps at 0: from 5 with dx
                // -12 the result is -7, so 0 is set.
                float currentWidth = mVContainer.getTranslationX();
                currentWidth += dx;
                if (currentWidth < 0) {
                    mVContainer.setTranslationX(0);
                } else {
                    mVContainer.setTranslationX(currentWidth);
                }

                // Moving the reference point makes each move apply only the delta since the
                // previous event.
                mLastTouchX = x;
                mLastTouchY = y;
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A release without a drag, such as a tap, starts no animation.
                if (!mDragging) {
                    return true;
                }
                mDragging = false;
                mActivePointerId = INVALID_POINTER_ID;
                // Animates the dragged container back to translation 0 over 200 ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mVContainer, "translationX", new float[]{mVContainer.getX(), 0});
                animator.setDuration(200);
                animator.start();
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        postInvalidate();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                break;
            }

            // When the tracked finger lifts in a multi-touch gesture, tracking switches to another
            // pointer and its position becomes the new reference.
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = ev.getActionIndex();
                final int pointerId = ev.getPointerId(pointerIndex);

                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        // Always claims the event so that this layout keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Notified with the event of each double tap that the gesture detector recognises.
     */
    public interface DoubleTapListener {
        void onDoubleTap(MotionEvent e);
    }
}
