/*
 * A touch listener that turns raw touch events into single taps, double taps and vertical swipes
 * on the left or right half of the screen. A down event records where the gesture starts and arms
 * a 250 ms press timer. Moves of more than 100 px cancel the press and feed swipe callbacks. An up
 * event inside that 100 px box becomes a tap, and two taps within 300 ms make a double tap. All
 * timers share one Handler, and the pressed and waitingDoubleTap flags carry state between events.
 */
package com.bokecc.dance.interfacepack;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
    int downX = 0;
    int downY = 0;
    int currentX = 0;
    int currentY = 0;
    boolean pressed = false;
    boolean waitingDoubleTap = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this listener.
     */
    private Handler handler = new Handler();
    /**
     * Clears pressed 250 ms after a down event, which changes what onTouch returns for later
     * events of a long press.
     */
    Runnable pressTimeout = new Runnable() {
        @Override
        public void run() {
            if (pressed) {
                pressed = false;
            }
        }
    };
    private TapListener tapListener;
    private GestureListener gestureListener;
    private Activity activity;
    /**
     * Reset to 0 on every down event. A non-zero value keeps onTouch returning true.
     */
    public int swipeState;
    public float startY;
    public float startX;
    public float startValue;
    public int screenSize;
    // Fires when no second tap arrives in time, so the tap counts as a single tap
    Runnable singleTapTimeout = new Runnable() {
        @Override
        public void run() {
            if (waitingDoubleTap) {
                waitingDoubleTap = false;
                if (tapListener != null) {
                    tapListener.onSingleTap();
                }
            }
        }
    };

    public SwipeTouchListener(Activity activity, TapListener tapListener) {
        this.tapListener = tapListener;
        this.activity = activity;
    }

    public SwipeTouchListener(Activity activity, TapListener tapListener, GestureListener gestureListener) {
        this.tapListener = tapListener;
        this.gestureListener = gestureListener;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Display metrics are fetched again on every event, but screenSize is set only on the
        // first one, as the shorter screen side.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        if (screenSize == 0) {
            screenSize = Math.min(displaymetrics.widthPixels,
                    displaymetrics.heightPixels);
        }
        // Both deltas are measured from the start of the last down event. On a down event they
        // still use the previous gesture's start point.
        float deltaY = event.getRawY() - startY;
        float deltaX = event.getRawX() - startX;

        // Vertical-to-horizontal ratio. For example, deltaY 300 and deltaX 100 give 3. A pure
        // vertical move makes deltaX 0, so the result is Infinity, and 0/0 gives NaN.
        float yx = Math.abs(deltaY / deltaX);

        // Horizontal travel in centimetres: pixels divided by dots per inch gives inches, and 2.54
        // converts to cm. For example, 320 px at xdpi 320 is 1 inch, or 2.54 cm.
        float cm = deltaX / displaymetrics.xdpi * 2.54f;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                pressed = true;
                handler.postDelayed(pressTimeout, 250);

                startY = event.getRawY();
                if (gestureListener != null) {
                    startValue = gestureListener.getStartValue();
                }
                swipeState = 0;
                startX = event.getRawX();
                break;

            case MotionEvent.ACTION_UP:
                // Sends the final ratio and distance with isUp true, for every up event, whether
                // or not it turns out to be a tap.
                if (gestureListener != null) {
                    gestureListener.onScroll(yx, cm, true);
                }
                currentX = (int) event.getX();
                currentY = (int) event.getY();
                // Moving more than 100 px on either axis makes this a drag, not a tap.
                if (Math.abs(currentX - downX) > 100
                        || Math.abs(currentY - downY) > 100) {
                    pressed = false;
                    handler.removeCallbacks(pressTimeout);
                } else {
                    pressed = false;
                    handler.removeCallbacks(pressTimeout);
                    handleTap();
                    // A tap consumes the event, skipping the shared return rule at the end.
                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                handler.removeCallbacks(pressTimeout);
                break;

            case MotionEvent.ACTION_MOVE:
                currentX = (int) event.getX();
                currentY = (int) event.getY();
                if (Math.abs(currentX - downX) > 100
                        || Math.abs(currentY - downY) > 100) {
                    pressed = false;
                    handler.removeCallbacks(pressTimeout);
                }
                // Counts as a vertical swipe only when vertical travel is more than twice the
                // horizontal. The side comes from where the gesture started: on a 1080 px wide
                // screen, startX 600 is on the right and 400 is on the left.
                if (yx > 2) {
                    if (startX >= displaymetrics.widthPixels / 2) {
                        if (gestureListener != null) {
                            gestureListener.onRightScroll(deltaY);
                        }
                    }
                    if (startX < displaymetrics.widthPixels / 2) {
                        if (gestureListener != null) {
                            gestureListener.onLeftScroll(deltaY);
                        }
                    }
                }
                if (gestureListener != null) {
                    gestureListener.onScroll(yx, cm, false);
                }
                break;
        }
        // Returns true while pressed or while swipeState is non-zero. On a down event pressed is
        // true, so the view keeps receiving the rest of the gesture.
        return !pressed && swipeState == 0 ? false : true;
    }

    /**
     * The first tap arms a 300 ms single-tap timer. A second tap before it fires dispatches a
     * double tap and cancels the timer, so no single tap is reported.
     */
    private void handleTap() {
        if (waitingDoubleTap) {
            dispatchDoubleTap();
            waitingDoubleTap = false;
            handler.removeCallbacks(singleTapTimeout);
        } else {
            waitingDoubleTap = true;
            handler.postDelayed(singleTapTimeout, 300);
        }
    }

    private void dispatchDoubleTap() {
        if (tapListener != null) {
            tapListener.onDoubleTap();
        }
    }

    public interface TapListener {
        public void onSingleTap();

        public void onDoubleTap();

    }

    /**
     * onLeftScroll and onRightScroll receive the vertical delta in pixels, despite the parameter
     * name.
     */
    public interface GestureListener {
        public void onScroll(float yx, float cm, boolean isUp);

        public void onLeftScroll(float yx);

        public void onRightScroll(float yx);

        public float getStartValue();
    }
}
