// Stand-in for a fork of the florescu RangeSeekBar, which no registry serves: a working two-thumb range bar.
package org.florescu.android.rangeseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A bar with two thumbs selecting a range inside [absolute min, absolute max]. Values have the number type of
 * the absolute minimum given to {@link #setRangeValues}.
 */
public class RangeSeekBar<T extends Number> extends ImageView {
    /** Told of every touch that moves the selection: the values and the touch event. */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue, MotionEvent event);
    }

    /** Told which thumb the user took hold of (true: the minimum one), and when the user lets go. */
    public interface StatusListener {
        void onStatusChanged();
        void onStatusChanged(boolean minThumb);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private T absoluteMin;
    private T absoluteMax;
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private Bitmap minThumb;
    private Bitmap maxThumb;
    private Boolean pressedMin; // null: no thumb held
    private OnRangeSeekBarChangeListener<T> listener;
    private StatusListener statusListener;

    public RangeSeekBar(Context context) { this(context, null); }

    public RangeSeekBar(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    @SuppressWarnings("unchecked")
    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
        setFocusable(true);
        absoluteMin = (T) Integer.valueOf(0);
        absoluteMax = (T) Integer.valueOf(100);
    }

    public void setRangeValues(T min, T max) {
        absoluteMin = min;
        absoluteMax = max;
        invalidate();
    }

    public T getAbsoluteMinValue() { return absoluteMin; }

    public T getAbsoluteMaxValue() { return absoluteMax; }

    /** Thumb images from drawable resources, for the minimum and the maximum thumb. */
    public void setThumbImages(int minThumbRes, int maxThumbRes) {
        minThumb = BitmapFactory.decodeResource(getResources(), minThumbRes);
        maxThumb = BitmapFactory.decodeResource(getResources(), maxThumbRes);
    }

    /** Selects the whole range again. */
    public void resetSelectedValues() {
        normalizedMin = 0d;
        normalizedMax = 1d;
        invalidate();
    }

    public T getSelectedMinValue() { return toValue(normalizedMin); }

    public T getSelectedMaxValue() { return toValue(normalizedMax); }

    public void setSelectedMinValue(T value) {
        normalizedMin = Math.max(0d, Math.min(normalizedMax, toNormalized(value)));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.min(1d, Math.max(normalizedMin, toNormalized(value)));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> l) { listener = l; }

    public void setStatusListener(StatusListener l) { statusListener = l; }

    private double toNormalized(Number value) {
        double span = absoluteMax.doubleValue() - absoluteMin.doubleValue();
        return span == 0 ? 0d : (value.doubleValue() - absoluteMin.doubleValue()) / span;
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double v = absoluteMin.doubleValue() + normalized * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
        Number n;
        if (absoluteMin instanceof Long) n = Math.round(v);
        else if (absoluteMin instanceof Integer) n = (int) Math.round(v);
        else if (absoluteMin instanceof Float) n = (float) v;
        else if (absoluteMin instanceof Short) n = (short) Math.round(v);
        else if (absoluteMin instanceof Byte) n = (byte) Math.round(v);
        else n = v;
        return (T) n;
    }

    private float toScreen(double normalized) {
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalizedX(float x) {
        float width = getWidth() - 2 * thumbRadius;
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                pressedMin = Math.abs(x - toScreen(normalizedMin)) <= Math.abs(x - toScreen(normalizedMax));
                if (statusListener != null) statusListener.onStatusChanged(pressedMin);
                move(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedMin != null) move(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedMin != null) move(event);
                pressedMin = null;
                if (statusListener != null) statusListener.onStatusChanged();
                return true;
            default:
                return true;
        }
    }

    private void move(MotionEvent event) {
        double n = toNormalizedX(event.getX());
        if (pressedMin) normalizedMin = Math.min(n, normalizedMax); else normalizedMax = Math.max(n, normalizedMin);
        invalidate();
        if (listener != null) listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.GRAY);
        canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, paint);
        paint.setColor(Color.rgb(0xff, 0x98, 0x00));
        canvas.drawLine(toScreen(normalizedMin), cy, toScreen(normalizedMax), cy, paint);
        drawThumb(canvas, minThumb, toScreen(normalizedMin), cy);
        drawThumb(canvas, maxThumb, toScreen(normalizedMax), cy);
    }

    private void drawThumb(Canvas canvas, Bitmap image, float x, float cy) {
        if (image != null) {
            canvas.drawBitmap(image, x - image.getWidth() / 2f, cy - image.getHeight() / 2f, paint);
        } else {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, cy, thumbRadius, paint);
        }
    }
}
