/*
 * HorizontalScrollView that forwards every scroll-position change to an optional listener. Once a
 * finger lifts, it polls its horizontal offset through a Handler until two reads match, then
 * reports a scroll stop. Every constructor installs the same touch listener, which returns false
 * so the view's own drag and fling handling still runs.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class ScrollViewInRecyclerView extends HorizontalScrollView {
    private OnScrollChangedListener scrollChangedListener = null;
    private OnScrollStopListener scrollStopListener = null;
    public ScrollViewInRecyclerView(Context context) {
        super(context);
        initTouchListener();
    }

    public ScrollViewInRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }

    public ScrollViewInRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchListener();
    }

    private void initTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            // Holds the last getScrollX reading and persists across gestures. If the offset has
            // not moved since the previous stop, the first poll reports a stop at once.
            private int lastScrollY = 0;
            private int messageWhat = -9983761;//代表滑动及监听滑动停止事件

            // A Handler built without a Looper argument binds to the looper of the thread creating
            // the view, so polling runs on that thread.
            Handler scrollHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View callingView = (View) msg.obj;
                    if (msg.what == messageWhat) {
                        // A stop is reported once two polls in a row read the same getScrollX().
                        // Otherwise the handler polls again 1 ms later and records the new value.
                        if (lastScrollY == callingView.getScrollX()) {
                            if (scrollStopListener != null) {
                                scrollStopListener.onScrollStop();
                            }
                        } else {
                            scrollHandler.sendMessageDelayed(
                                    scrollHandler.obtainMessage(messageWhat,
                                            callingView), 1);
                            lastScrollY = callingView.getScrollX();
                        }
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP starts polling; a cancelled gesture never leads to a stop report.
                int eventAction = event.getAction();
                float y = event.getRawY();
                // 抬起
                if (eventAction == MotionEvent.ACTION_UP) {

                    // The first poll comes 5 ms after the lift. With lastScrollY at 0 and the
                    // offset at 100, it stores 100 and retries after 1 ms; a next read of 100 ends
                    // polling with a stop.
                    scrollHandler.sendMessageDelayed(
                            scrollHandler.obtainMessage(messageWhat, v), 5);
                }
                return false;
            }
        });
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrolled(l, t, oldl, oldt);
        }
    }

    public interface OnScrollStopListener {
        void onScrollStop();
    }
    public interface OnScrollChangedListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
