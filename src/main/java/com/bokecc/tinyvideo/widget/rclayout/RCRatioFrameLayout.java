package com.bokecc.tinyvideo.widget.rclayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children are clipped to rounded corners, with an optional stroke.
 */
public class RCRatioFrameLayout extends FrameLayout {
    private final RCHelper helper = new RCHelper();

    public RCRatioFrameLayout(Context context) {
        super(context);
    }

    public RCRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RCRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(int radius) {
        helper.radius = radius;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = helper.beginClip(canvas, getWidth(), getHeight());
        super.dispatchDraw(canvas);
        helper.endClip(canvas, save, getWidth(), getHeight());
    }
}
