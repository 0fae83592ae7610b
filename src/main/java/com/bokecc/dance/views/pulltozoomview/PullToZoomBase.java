package com.bokecc.dance.views.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A list with a picture header that stretches when the list, already at its top, is pulled down.
 * On release the header springs back and, if it was pulled, the listener hears
 * onPullZoomRefresh. Subclasses supply the list (the pull root view) and how the header grows.
 */
public abstract class PullToZoomBase<T extends View> extends LinearLayout {

    public interface OnPullZoomListener {
        /** The header is stretched by offset pixels. */
        void onPullZoomScroll(int offset);

        /** The user let go after stretching the header. */
        void onPullZoomRefresh();
    }

    private static final float FRICTION = 2.0f;

    protected T rootView;
    protected View zoomView;
    protected View headerView;
    private boolean zoomEnabled = true;
    private boolean parallax = true;
    private boolean hideHeader;
    private OnPullZoomListener onPullZoomListener;
    private final int touchSlop;
    private float initialY;
    private float lastY;
    private boolean beingDragged;
    private int pulled;

    public PullToZoomBase(Context context) {
        this(context, null);
    }

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        rootView = createRootView(context, attrs);
    }

    protected abstract T createRootView(Context context, AttributeSet attrs);

    /** True when the list shows its first row at the top. */
    protected abstract boolean isReadyForPullStart();

    /** Stretches the header by the given pixels (0 restores it). */
    protected abstract void pullHeaderToZoom(int offset);

    public T getPullRootView() {
        return rootView;
    }

    public View getZoomView() {
        return zoomView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setOnPullZoomListener(OnPullZoomListener listener) {
        onPullZoomListener = listener;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public void setParallax(boolean parallax) {
        this.parallax = parallax;
    }

    public boolean isParallax() {
        return parallax;
    }

    public void setHideHeader(boolean hideHeader) {
        this.hideHeader = hideHeader;
        if (headerView != null) {
            headerView.setVisibility(hideHeader ? GONE : VISIBLE);
        }
    }

    public boolean isHideHeader() {
        return hideHeader;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!zoomEnabled || hideHeader) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialY;
                if (dy > touchSlop && isReadyForPullStart()) {
                    lastY = ev.getY();
                    beingDragged = true;
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!zoomEnabled || hideHeader) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    pulled = Math.max(0, Math.round((ev.getY() - initialY) / FRICTION));
                    pullHeaderToZoom(pulled);
                    if (onPullZoomListener != null) {
                        onPullZoomListener.onPullZoomScroll(pulled);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    boolean wasPulled = pulled > 0;
                    smoothReset();
                    if (wasPulled && onPullZoomListener != null) {
                        onPullZoomListener.onPullZoomRefresh();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void smoothReset() {
        ValueAnimator animator = ValueAnimator.ofInt(pulled, 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pullHeaderToZoom((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
        pulled = 0;
    }

    /** Puts the header back to its size at once. */
    public void reset() {
        pulled = 0;
        beingDragged = false;
        pullHeaderToZoom(0);
    }
}
