package com.bokecc.dance.views.scrollLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is a header that scrolls away before the page below it
 * scrolls: dragging up first moves the whole layout until the header is gone (only while
 * setCanScrollUp(true)); dragging down moves it back once the current page's list is at its top.
 * The children after the header get the full height of the layout.
 */
public class ScrollLayout extends LinearLayout {

    public interface OnScrollListener {
        /** progress from 0 (header shown) to 1 (header gone); offset in pixels. */
        void onScrollProgress(float progress, float offset);

        void onScrollChanged(int y, int oldY);
    }

    private final ScrollableHelper helper = new ScrollableHelper();
    private final int touchSlop;
    private boolean canScrollUp = true;
    private OnScrollListener onScrollListener;
    private float lastY;
    private float downY;
    private boolean dragging;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    public void setCanScrollUp(boolean canScrollUp) {
        this.canScrollUp = canScrollUp;
        if (!canScrollUp && getScrollY() != 0) {
            scrollTo(0, 0);
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    private int getMaxScrollY() {
        return getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (getChildCount() < 2 || height == 0) {
            return;
        }
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        int total = getChildAt(0).getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredHeight();
        }
        setMeasuredDimension(getMeasuredWidth(), total);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    boolean up = dy < 0;
                    if ((up && canScrollUp && getScrollY() < getMaxScrollY())
                            || (!up && getScrollY() > 0 && helper.isTop())) {
                        dragging = true;
                        lastY = ev.getY();
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (lastY - ev.getY());
                lastY = ev.getY();
                if (delta > 0 && !canScrollUp) {
                    return true;
                }
                scrollBy(0, delta);
                return true;
            default:
                dragging = false;
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int max = getMaxScrollY();
        super.scrollTo(x, Math.max(0, Math.min(y, max)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            int max = getMaxScrollY();
            onScrollListener.onScrollProgress(max == 0 ? 0f : (float) t / max, t);
            onScrollListener.onScrollChanged(t, oldt);
        }
    }
}
