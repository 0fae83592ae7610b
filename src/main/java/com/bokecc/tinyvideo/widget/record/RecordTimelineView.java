package com.bokecc.tinyvideo.widget.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar under the record preview: finished clips, the clip being recorded, a divider after each
 * clip and a mark at the minimum duration, all scaled to the maximum duration.
 */
public class RecordTimelineView extends View {
    private final List<Integer> clips = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int duration;
    private int maxDuration;
    private int minDuration;
    private int durationColor;
    private int selectColor;
    private int dividerColor;
    private int backgroundColor;

    public RecordTimelineView(Context context) {
        super(context);
    }

    public RecordTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colour resources of clips, the current clip, dividers/min mark and the background. */
    public void setColors(int durationColorRes, int selectColorRes, int dividerColorRes, int backgroundColorRes) {
        durationColor = getResources().getColor(durationColorRes);
        selectColor = getResources().getColor(selectColorRes);
        dividerColor = getResources().getColor(dividerColorRes);
        backgroundColor = getResources().getColor(backgroundColorRes);
        invalidate();
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        invalidate();
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
        invalidate();
    }

    /** Length of the clip being recorded, in ms. */
    public void setDuration(int duration) {
        this.duration = duration;
        invalidate();
    }

    /** Keeps the current clip as a finished one. */
    public void finishClip() {
        clips.add(duration);
        duration = 0;
        invalidate();
    }

    public void deleteLastClip() {
        if (!clips.isEmpty()) {
            clips.remove(clips.size() - 1);
        }
        invalidate();
    }

    public void clear() {
        clips.clear();
        duration = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : (int) (4 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, width, height, paint);
        if (maxDuration <= 0) {
            return;
        }
        float divider = getResources().getDisplayMetrics().density;
        float x = 0;
        for (int clip : clips) {
            float w = (float) clip * width / maxDuration;
            paint.setColor(durationColor);
            canvas.drawRect(x, 0, x + w, height, paint);
            x += w;
            paint.setColor(dividerColor);
            canvas.drawRect(x - divider, 0, x, height, paint);
        }
        if (duration > 0) {
            paint.setColor(selectColor);
            canvas.drawRect(x, 0, Math.min(width, x + (float) duration * width / maxDuration), height, paint);
        }
        if (minDuration > 0 && minDuration < maxDuration) {
            float m = (float) minDuration * width / maxDuration;
            paint.setColor(dividerColor);
            canvas.drawRect(m, 0, m + divider, height, paint);
        }
    }
}
