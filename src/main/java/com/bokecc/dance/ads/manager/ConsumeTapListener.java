/*
 * A gesture listener that claims confirmed single taps and double taps as handled by returning
 * true, without doing any other work.
 */
package com.bokecc.dance.ads.manager;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class ConsumeTapListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }
}
