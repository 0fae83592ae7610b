package com.bokecc.tinyvideo.widget.rclayout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Rounded-corner clip and stroke shared by the RC layouts.
 */
class RCHelper {
    int radius;
    int strokeWidth;
    int strokeColor = Color.WHITE;
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    int beginClip(Canvas canvas, int width, int height) {
        int save = canvas.save();
        if (radius > 0) {
            rect.set(0, 0, width, height);
            path.reset();
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        return save;
    }

    void endClip(Canvas canvas, int save, int width, int height) {
        canvas.restoreToCount(save);
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            float half = strokeWidth / 2f;
            rect.set(half, half, width - half, height - half);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
