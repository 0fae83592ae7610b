/*
 * Turns the horizontal AbsSeekBar into a vertical one. It measures with swapped dimensions,
 * rotates the canvas when drawing, and does its own touch and key handling. Touches map the
 * finger's height to progress, from zero at the bottom to max at the top. The start and end of a
 * drag are reported through its own listener interface. D-pad keys are remapped so that up and
 * down adjust progress.
 */
package com.bokecc.dance.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

public class VerticalSeekBar extends AbsSeekBar {

    /**
     * Own listener type, separate from SeekBar's. It reports only the start and stop of tracking,
     * not progress changes.
     */
    private OnSeekBarChangeListener seekListener;
    private int viewWidth;
    private int viewHeight;
    private Drawable thumbDrawable;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Converts the touch y into a fraction measured up from the bottom padding, clamped to 0 below
     * it and to 1 above the top padding. Example: height 200 with paddings of 10 leaves 180
     * usable; y 100 gives (200 - 10 - 100) / 180 = 0.5, so with max 100 progress becomes 50. The
     * cast truncates toward zero.
     */
    private void updateProgress(MotionEvent event) {
        int progress;
        final int height = this.getHeight();
        final int availableHeight = height - this.getPaddingBottom() - this.getPaddingTop();
        int y = (int) event.getY();
        float scale;

        if (y > height - this.getPaddingBottom()) {
            scale = 0.0f;
        } else if (y < this.getPaddingTop()) {
            scale = 1.0f;
        } else {
            scale = (float) (height - this.getPaddingBottom() - y) / (float) availableHeight;
        }

        final int max = this.getMax();
        progress = (int) (scale * max);
        this.setProgress(progress);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        // Only key-down events are handled; every other action returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            KeyEvent temp;
            switch (event.getKeyCode()) { // map arrow keys to the rotated orientation
            // Up becomes right, which a horizontal seek bar treats as an increase, and down
            // becomes left. Left and right are passed on as down and up.
            case KeyEvent.KEYCODE_DPAD_UP:
                temp = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                temp = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                temp = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                temp = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
                break;
            default:
                temp = new KeyEvent(KeyEvent.ACTION_DOWN, event.getKeyCode());
                break;
            }
            // A new event carrying only the action and key code goes through KeyEvent.dispatch to
            // this view's own key callbacks. Repeat count and meta state of the original event are
            // not carried over.
            result = temp.dispatch(this);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating by -90 degrees turns the horizontal drawing upward. Translating by the vertical
        // extent moves it back inside the view's bounds.
        canvas.rotate(-90);
        canvas.translate(-viewHeight, 0);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures through super with the specs swapped, then swaps the result back. The height
        // is kept here for the translation in onDraw.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        viewHeight = getMeasuredWidth();
        viewWidth = getMeasuredHeight();
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the size swapped so the superclass lays out the track and thumb along the long
        // side.
        super.onSizeChanged(h, w, oldw, oldh);
    }

    // Notifies the listener that touch tracking has started
    void startTrackingTouch() {
        if (seekListener != null)
            seekListener.onStartTrackingTouch(this);
    }

    // Notifies the listener that touch tracking has stopped
    void stopTrackingTouch() {
        if (seekListener != null)
            seekListener.onStopTrackingTouch(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar ignores touches; otherwise every touch event is consumed.
        if (!this.isEnabled())
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                startTrackingTouch();
                updateProgress(event);
                break;

            case MotionEvent.ACTION_MOVE:
                updateProgress(event);
                // The parent is told not to intercept only once the finger moves, so a scrolling
                // container cannot take over an ongoing drag.
                disallowParentIntercept();
                break;

            case MotionEvent.ACTION_UP:
                updateProgress(event);
                stopTrackingTouch();
                setPressed(false);
                break;

            // Cancel ends tracking without a final progress update.
            case MotionEvent.ACTION_CANCEL:
                stopTrackingTouch();
                this.setPressed(false);
                break;
        }

        return true;
    }

    public interface OnSeekBarChangeListener {
        void onStopTrackingTouch(VerticalSeekBar seekBar);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.seekListener = l;
    }

    @Override
    public void setThumb(Drawable thumb) {
        this.thumbDrawable = thumb;
        super.setThumb(thumb);
    }

}
