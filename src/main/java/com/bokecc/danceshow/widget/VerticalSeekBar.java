/*
 * A SeekBar drawn and touched vertically, with the top as maximum, whose reported progress is
 * offset by a minimum value. Measuring and sizing swap width and height so the stock horizontal
 * bar lays itself out along the view's height, and onDraw rotates the canvas to match. Every
 * constructor installs an internal listener in the stock slot. The caller's listener is stored
 * separately and gets progress shifted by minValue, marked as from-user whenever a touch set it.
 */
package com.bokecc.danceshow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VerticalSeekBar extends SeekBar {

    protected SeekBar.OnSeekBarChangeListener changeListener;
    protected int minValue=0;
    protected int maxValue;
    private boolean fromTouch;
    public VerticalSeekBar(Context context) {
        super(context);
        initListener();
    }
    public VerticalSeekBar( Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListener();
    }
    public VerticalSeekBar (Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing the height as the width lets the horizontal superclass size its track to the
        // vertical length.
        super.onSizeChanged(h, w, oldh, oldw);
    }
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures with the specs swapped, and the result is swapped back so the view
        // reports its real orientation.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
    @Override
    public void setMin(int v){
        // The stock range is maxValue - minValue, and the wrapper listener adds minValue back.
        // With min 10 and max 50 the stock bar runs 0..40 and reports 10..50. Both setters
        // recompute the range, so they can be called in either order.
        this.minValue=v;
        super.setMax(maxValue-minValue);
    }
    @Override
    public void setMax(int v){
        this.maxValue=v;
        super.setMax(maxValue-minValue);
    }
    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        // Super is not called here; the caller's listener is reached only through the wrapper
        // installed by initListener.
        this.changeListener=l;
    }
    private void initListener(){
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromTouch is true around setProgress in onTouchEvent, so progress changes from
                // touches count as user changes.
                if(changeListener!=null) changeListener.onProgressChanged(seekBar, minValue+progress, fromUser || fromTouch);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if(changeListener!=null) changeListener.onStartTrackingTouch(seekBar);
            }
            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
                if(changeListener!=null) changeListener.onStopTrackingTouch(seekBar);
            }
        });
    }
    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees and shifting by the height lays the horizontal drawing along the
        // view's height, with the start of the bar at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(),0);
        super.onDraw(c);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(changeListener!=null) changeListener.onStartTrackingTouch(this);
            // There is no break after ACTION_DOWN: it reports the start of tracking and then falls
            // through to set progress like a move.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                fromTouch=true;
                // The touch height maps to progress with the top as maximum: with max 100, height
                // 400 and y 100, progress is 100 - 25 = 75.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                fromTouch=false;
                Log.i("Progress", getProgress() + "");
                // This re-runs the size callback with the current size, which passes the size to
                // the superclass swapped again, as refreshSize does.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                // Only ACTION_UP ends tracking here; moves leave tracking open.
                if (event.getAction() == MotionEvent.ACTION_UP && changeListener!=null) changeListener.onStopTrackingTouch(this);
                break;
            // A cancel ends tracking without changing progress.
            case MotionEvent.ACTION_CANCEL:
                if(changeListener!=null) changeListener.onStopTrackingTouch(this);
                break;
            default:
                break;
        }
        return true;
    }

    public void refreshSize() {
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
