// Stand-in for the in-house pull-to-refresh library (a modified handmark PullToRefresh), which no registry
// serves: small working pull-to-refresh views over the framework.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around a refreshable view: dragging down at its top (or up at its end) past a
 * threshold and letting go starts a refresh, which lasts until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView indicator;
    private final int touchSlop;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private boolean refreshing;
    private float downY;
    private int pullDirection; // 1 down from the start, -1 up from the end, 0 none

    public PullToRefreshBase(Context context) { this(context, null); }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
        indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setVisibility(GONE);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, threshold));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() { return refreshableView; }

    public final void setMode(Mode mode) { this.mode = mode; }

    public final Mode getMode() { return mode; }

    public final void setOnRefreshListener(OnRefreshListener<T> l) { listener = l; }

    public final void setOnRefreshListener(OnRefreshListener2<T> l) { listener2 = l; }

    public final boolean isRefreshing() { return refreshing; }

    /** Starts a refresh from the start as if the user had pulled. */
    public final void setRefreshing() { startRefresh(1); }

    public final void onRefreshComplete() {
        refreshing = false;
        pullDirection = 0;
        indicator.setVisibility(GONE);
        refreshableView.setTranslationY(0);
    }

    private boolean canPullFromStart() {
        return (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && !refreshableView.canScrollVertically(-1);
    }

    private boolean canPullFromEnd() {
        return (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && !refreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || mode == Mode.DISABLED) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canPullFromStart()) pullDirection = 1;
                else if (dy < -touchSlop && canPullFromEnd()) pullDirection = -1;
                return pullDirection != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullDirection == 0) return super.onTouchEvent(ev);
        float pulled = (ev.getY() - downY) / 2f;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == 1) pulled = Math.max(0, pulled); else pulled = Math.min(0, pulled);
                refreshableView.setTranslationY(pulled);
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(pulled) >= threshold) startRefresh(pullDirection); else onRefreshComplete();
                return true;
            case MotionEvent.ACTION_CANCEL:
                onRefreshComplete();
                return true;
            default:
                return true;
        }
    }

    private void startRefresh(int direction) {
        refreshing = true;
        pullDirection = direction;
        refreshableView.setTranslationY(0);
        if (direction == 1) indicator.setVisibility(VISIBLE);
        if (listener2 != null) {
            if (direction == 1) listener2.onPullDownToRefresh(this); else listener2.onPullUpToRefresh(this);
        } else if (listener != null) {
            listener.onRefresh(this);
        }
    }
}
