/*
 * Turns touch events on a view into focus and pinch-zoom callbacks, then forwards every event to
 * the same listener's onTouch, whose result decides whether the event is consumed (false when no
 * listener is set). The first finger down reports focus at its coordinates. mode counts the
 * pointers that are down, and during a move with two or more pointers the distance between the
 * first two is compared with the last recorded distance.
 */
package com.ixdatia.recorder.entry;

import android.view.MotionEvent;
import android.view.View;

/**
 * @Description: 屏幕触摸事件接口
 */

public class OnTDRecorderTouchListenter implements View.OnTouchListener {

    private static final String TAG = "OnTDRecorderTouchListenter";

    // 触点模式
    private int mode = 0;
    //距离
    private float oldDist = 0f;
    //回调接口
    private TDTouchEventListener mListener = null;


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //第一个点的触摸事件
            case MotionEvent.ACTION_DOWN:
                if (null != mListener) {
                    mListener.focus(event.getX(), event.getY());
                }
                mode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                mode++;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode--;
                break;
            case MotionEvent.ACTION_UP:
                mode = 0;
                oldDist = 0f;
                break;
            case MotionEvent.ACTION_MOVE:
                //如果当前触摸点大于一个
                if (mode > 1) {
                    float newDistance = spacing(event);
                    // The scale is relative to the last reported spacing; for example, 200 to 230
                    // gives 1.15, and oldDist then becomes 230.
                    float scale = newDistance / oldDist;
                    // Zoom fires only for changes of more than 10 pixels, so small jitter is
                    // ignored.
                    if (newDistance > oldDist + 10f) {
                        if (null != mListener) {
                            mListener.zoom(scale);
                        }
                        oldDist = newDistance;
                    }
                    // The shrinking case; for example, 200 to 180 gives 0.9.
                    if (newDistance < oldDist - 10f) {
                        if (null != mListener) {
                            mListener.zoom(scale);
                        }
                        oldDist = newDistance;
                    }
                }
                break;
            default:
                break;
        }
        if (null != mListener) {
            return mListener.onTouch(v, event);
        }
        return false;
    }


    /**
     * Euclidean distance between pointers 0 and 1. It is called only on pointer-down or when mode
     * is above 1, when two pointers exist.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    public void setEventListener(TDTouchEventListener listener) {
        this.mListener = listener;
    }

    public interface TDTouchEventListener {
        void zoom(float factor);

        void focus(float x, float y);

        boolean onTouch(View v, MotionEvent event);
    }

}
