package com.bokecc.tinyvideo.widget.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * The record timeline with round ends.
 */
public class RecordTimelineCornerView extends RecordTimelineView {
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RecordTimelineCornerView(Context context) {
        super(context);
    }

    public RecordTimelineCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, getHeight() / 2f, getHeight() / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
