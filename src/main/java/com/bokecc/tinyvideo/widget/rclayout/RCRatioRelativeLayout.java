package com.bokecc.tinyvideo.widget.rclayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose children are clipped to rounded corners, with an optional stroke.
 */
public class RCRatioRelativeLayout extends RelativeLayout {
    private final RCHelper helper = new RCHelper();

    public RCRatioRelativeLayout(Context context) {
        super(context);
    }

    public RCRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RCRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getRadius() {
        return helper.radius;
    }

    public void setRadius(int radius) {
        helper.radius = radius;
        invalidate();
    }

    public int getStrokeWidth() {
        return helper.strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        helper.strokeWidth = strokeWidth;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = helper.beginClip(canvas, getWidth(), getHeight());
        super.dispatchDraw(canvas);
        helper.endClip(canvas, save, getWidth(), getHeight());
    }
}
