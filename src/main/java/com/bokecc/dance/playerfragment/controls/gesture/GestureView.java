package com.bokecc.dance.playerfragment.controls.gesture;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Reads swipes on a player view: a vertical swipe changes the volume, a horizontal one seeks, a
 * touch that does not move is a tap. Offsets and ratios are fractions of the view's height or
 * width (upward and rightward positive).
 */
public class GestureView {

    public interface GestureListener {
        /** The volume swipe ended with this offset. */
        void onVolumeChanged(float offset);

        /** The volume swipe moved to this offset. */
        void onVolumePreview(float offset);

        void onTap();

        /** The seek swipe ended: ratio of the width swiped, the distance in pixels. */
        void onSeek(float ratio, float offset, boolean tap);

        void onGestureStart();

        void onGestureEnd();
    }

    private static final int NONE = 0;
    private static final int VOLUME = 1;
    private static final int SEEK = 2;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int mode = NONE;

    public GestureView(Activity activity) {
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public void bindView(View view, final GestureListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float dx = event.getX() - downX;
                float dy = downY - event.getY();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        mode = NONE;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == NONE && Math.max(Math.abs(dx), Math.abs(dy)) > touchSlop) {
                            mode = Math.abs(dy) > Math.abs(dx) ? VOLUME : SEEK;
                            listener.onGestureStart();
                        }
                        if (mode == VOLUME && v.getHeight() > 0) {
                            listener.onVolumePreview(dy / v.getHeight());
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (mode == VOLUME && v.getHeight() > 0) {
                            listener.onVolumeChanged(dy / v.getHeight());
                        } else if (mode == SEEK && v.getWidth() > 0) {
                            listener.onSeek(dx / v.getWidth(), dx, false);
                        } else if (mode == NONE) {
                            listener.onTap();
                        }
                        // fall through: every gesture ends here
                    case MotionEvent.ACTION_CANCEL:
                        if (mode != NONE) {
                            listener.onGestureEnd();
                        }
                        mode = NONE;
                        return true;
                    default:
                        return true;
                }
            }
        });
    }
}
