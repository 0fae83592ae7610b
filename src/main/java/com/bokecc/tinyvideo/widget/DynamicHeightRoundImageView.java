package com.bokecc.tinyvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A DynamicHeightImageView drawn with rounded corners (4dp).
 */
public class DynamicHeightRoundImageView extends DynamicHeightImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float radius = 4 * getResources().getDisplayMetrics().density;

    public DynamicHeightRoundImageView(Context context) {
        super(context);
    }

    public DynamicHeightRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicHeightRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
