// Stand-in for the in-house pull-to-refresh library (a modified handmark PullToRefresh), which no registry
// serves: small working pull-to-refresh views over the framework.
package com.handmark.pulltorefresh.library.smartpull;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A layout around one scrolling child: pulled down at the child's top (or up at its end, when enabled)
 * past a threshold and let go, it tells the OnPullListener, and keeps the header shown until
 * {@link #stopPullBehavior()}.
 */
public class SmartPullableLayout extends FrameLayout {
    public interface OnPullListener {
        void onPullDown();
        void onPullUp();
    }

    public interface OnPullStopListener {
        void onPullStop();
    }

    private final TextView header;
    private final int touchSlop;
    private final int threshold;
    private OnPullListener pullListener;
    private OnPullStopListener stopListener;
    private boolean pullDownEnabled = true;
    private boolean pullUpEnabled = true;
    private boolean pulling;
    private int direction; // 1 down, -1 up
    private float downY;

    public SmartPullableLayout(Context context) { this(context, null); }

    public SmartPullableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.DKGRAY);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, Gravity.TOP));
    }

    public void setOnPullListener(OnPullListener listener) { pullListener = listener; }

    public void setOnPullStopListener(OnPullStopListener listener) { stopListener = listener; }

    public void setPullUpEnabled(boolean enabled) { pullUpEnabled = enabled; }

    /** Whether pulling down starts a refresh. */
    public void setDownpullAction(boolean enabled) { pullDownEnabled = enabled; }

    /** Header text for a coloured background. */
    public void useLightHeader() { header.setTextColor(Color.WHITE); }

    /** Header text for the default light background. */
    public void useDarkHeader() { header.setTextColor(Color.DKGRAY); }

    /** Starts a pull-down refresh as if the user had pulled. */
    public void autoRefresh() {
        pulling = true;
        direction = 1;
        showHeader();
        if (pullListener != null) pullListener.onPullDown();
    }

    /** Ends the refresh or load: the content settles back and the stop listener is told. */
    public void stopPullBehavior() {
        pulling = false;
        direction = 0;
        header.setVisibility(GONE);
        View content = content();
        if (content != null) content.setTranslationY(0);
        if (stopListener != null) stopListener.onPullStop();
    }

    private View content() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != header) return getChildAt(i);
        }
        return null;
    }

    private void showHeader() {
        header.setVisibility(VISIBLE);
        header.bringToFront();
        View content = content();
        if (content != null) content.setTranslationY(threshold);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (pulling || content == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                direction = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && pullDownEnabled && !content.canScrollVertically(-1)) direction = 1;
                else if (dy < -touchSlop && pullUpEnabled && !content.canScrollVertically(1)) direction = -1;
                return direction != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (direction == 0 || content == null) return super.onTouchEvent(ev);
        float pulled = (ev.getY() - downY) / 2f;
        pulled = direction == 1 ? Math.max(0, pulled) : Math.min(0, pulled);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(pulled);
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(pulled) < threshold) {
                    stopPullBehavior();
                } else if (direction == 1) {
                    autoRefresh();
                } else {
                    pulling = true;
                    content.setTranslationY(0);
                    if (pullListener != null) pullListener.onPullUp();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopPullBehavior();
                return true;
            default:
                return true;
        }
    }
}
