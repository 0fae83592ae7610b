/*
 * Shows a horizontal strip of text tabs held in an inner LinearLayout and keeps the selected tab
 * centered by scrolling that layout. Each layout pass places the tabs side by side with the first
 * one centered at zero scroll, records every tab's center and scrolls to the current index.
 * onTouch records where a press lands and, on release, either snaps to the nearest tab after a
 * swipe or recenters. It then passes each event to a GestureDetector that drags the strip on
 * scroll and selects the tapped tab. Index changes restyle the old and new tab and notify an
 * OnIndexChangedListener.
 */
package com.bokecc.record.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.dance.R;

import java.util.ArrayList;
import java.util.List;

public class TabHost extends FrameLayout implements View.OnTouchListener {
    private LinearLayout rootLayout;
    /**
     * Center x of each tab in the inner layout's coordinates, rebuilt on every layout; it is empty
     * before the first layout, so setIndex ignores every index until then.
     */
    private List<Integer> childCenters;
    private Context context;
    /**
     * Starts at -1, so the first selection always counts as a change and is reported with oldIndex
     * -1.
     */
    private int currentIndex;
    private int childWidth;
    private OnIndexChangedListener onIndexChangedListener;
    private int normalColor;
    private int selectedColor;
    private float downX, downY, upX, upY;
    private int targetScrollX;
    /**
     * Tab hit by the last press; selectedView becomes the inner layout itself when the press
     * landed beside every tab.
     */
    private int touchedIndex;
    private View selectedView;
    private GestureDetector gestureDetector;
    private boolean scrollEnabled;
    private String TAG = "TabHost";
    private int touchSlop;

    public TabHost(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        currentIndex = -1;
        scrollEnabled = true;

        normalColor = context.getResources().getColor(R.color.c_ffffff);
        selectedColor = context.getResources().getColor(R.color.c_ffffff);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        childCenters = new ArrayList<>();
        setOnTouchListener(this);
        gestureDetector = new GestureDetector(this.context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {

                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps beside every tab select nothing; a tap's release first runs onTouch's
                // ACTION_UP branch, which recenters the current tab before this switches to the
                // tapped one.
                if (selectedView != rootLayout)
                    setIndex(touchedIndex);
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // damp horizontal scrolling by the vertical distance, at least 20
                float dampDistanceY = distanceY < 20 ? 20 : distanceY;
                // Vertical motion below 20 leaves the step unchanged, while more shrinks it:
                // distanceX 30 scrolls 30 with distanceY 5, but only 15 with distanceY 40.
                rootLayout.scrollBy((int) ((distanceX) * 20 / (dampDistanceY)), 0);
                invalidate();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                return false;
            }
        });

    }

    @Override
    public final Object getTag(int n) {
        if (rootLayout == null)
            return null;
        View child = rootLayout.getChildAt(n);
        if (child == null)
            return null;
        return child.getTag();
    }

    public interface OnIndexChangedListener {
        void onIndexChanged(int oldIndex, int newIndex);
    }


    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        rootLayout = (LinearLayout) findViewById(com.ixdatia.fitness.R.id.ll_root);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutChildren(left, right);
    }

    private void layoutChildren(int left, int right) {
        int childCount = rootLayout.getChildCount();
        int index;
        if (childCenters != null && childCount > 0) {
            childCenters.clear();
            int cl = left;
            for (index = 0; index < childCount; index++) {
                View child = rootLayout.getChildAt(index);
                if (index == 0) {
                    // The first tab's left edge centers it in this view: with a width of 1080 and
                    // a 200-wide tab, it starts at 440, and tabs 200, 240 and 200 wide get centers
                    // 540, 760 and 980.
                    cl = cl + (right - left) / 2 - child.getWidth() / 2;
                    childWidth = child.getWidth();
                } else {
                    childWidth = Math.min(childWidth, child.getWidth());
                }
                childCenters.add(cl + child.getWidth() / 2);

                // layout
                int cr = cl + child.getWidth();
                child.layout(cl, child.getTop(), cr, child.getBottom());

                cl += child.getWidth();
            }

            // An index of -1 is clamped to tab 0, so before any selection the first tab shows
            // centered; index 1 above scrolls by 760 - 540 = 220.
            int scrollToId = Math.min(Math.max(currentIndex, 0), childCount - 1);
            try {
                rootLayout.scrollTo(childCenters.get(scrollToId) - childCenters.get(0), 0);
            } catch (IndexOutOfBoundsException e) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < childCount; i++) {
                    View child = rootLayout.getChildAt(i);
                    sb.append("index ").append(i).append(' ').append(child.getClass()).append(' ').append(child.getTag()).append('\n');
                }
                throw new IllegalStateException("Inconsistency detected. children are " + sb, e);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!scrollEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                float rawX = event.getX();
                boolean hasEvent = false;
                if (rootLayout != null) {
                    for (int i = 0; i < rootLayout.getChildCount(); i++) {
                        View layout = rootLayout.getChildAt(i);
                        // Child edges minus the scroll offset give on-screen positions; strict
                        // comparisons leave a press exactly on an edge matching no tab.
                        if (rawX < layout.getRight() - rootLayout.getScrollX() && rawX > (layout.getLeft() - rootLayout.getScrollX())) {
                            touchedIndex = i;
                            selectedView = layout;
                            hasEvent = true;
                            break;
                        }
                    }
                    if (!hasEvent) {
                        selectedView = rootLayout;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                // A release counts as a swipe when it moved at least two touch slops sideways and
                // at most a quarter of the screen height vertically; otherwise the current tab is
                // recentered, undoing a partial drag.
                if (Math.abs(upX - downX) >= touchSlop * 2 && Math.abs(upY - downY) <= ScreenUtils.getScreenHeight(context) / 4) {
                    scrollToNearest();
                } else {
                    setIndex(currentIndex);
                }
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    public void setIndex(int index) {
        // Negative indices and indices at or past the child count are ignored.
        if (index < 0 || childCenters.size() <= index) return;
        // Re-selecting the current index skips restyling and the listener but still animates back
        // to that tab's center.
        if (currentIndex != index) {
            setTabStyle(currentIndex, normalColor, 16);
            setTabStyle(index, selectedColor, 18);
        }
        if (currentIndex != index && onIndexChangedListener != null) {
            onIndexChangedListener.onIndexChanged(currentIndex, index);
        }
        currentIndex = index;
        targetScrollX = childCenters.get(index) - childCenters.get(0);
        // A move shorter than half the narrowest tab takes 10 ms, a longer one 150 ms; with a
        // narrowest tab of 200, a 90 px move is quick.
        final long duration = Math.abs(rootLayout.getScrollX() - targetScrollX) < childWidth / 2 ? 10 : 150;
        ValueAnimator animator = ValueAnimator.ofInt(rootLayout.getScrollX(), targetScrollX);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rootLayout.scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                 // If a layout pass moved the centers during the animation, the end position no
                 // longer matches, so a new layout scrolls to the right place.
                 if ((childCenters.get(currentIndex) - childCenters.get(0)) != targetScrollX)
                    requestLayout();
            }
        });
        animator.start();
    }

    /**
     * Restyles even when the index is unchanged, uses size 20, and has no range check; positioning
     * is left to the requested layout pass, which clamps the index.
     */
    public void setIndexWithoutAnim(int index) {
        setTabStyle(currentIndex, normalColor, 16);
        setTabStyle(index, selectedColor, 20);
        if (currentIndex != index && onIndexChangedListener != null)
            onIndexChangedListener.onIndexChanged(currentIndex, index);
        currentIndex = index;
        requestLayout();
    }

    private void setTabStyle(int index, int color, float size) {
        if (rootLayout == null)
            return;
        // Every child is cast to TextView; getChildAt returns null for an index such as -1, and
        // that case is skipped.
        TextView tabItem = (TextView) rootLayout.getChildAt(index);
        if (tabItem == null)
            return;
        tabItem.setTextColor(color);
        tabItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }


    private void scrollToNearest() {
        // This is the content x now under the strip's center. With centers 540, 760 and 980 and a
        // scroll of 300 it is 840, so tab 1, at distance 80, wins.
        float childHalfWidth = rootLayout.getScrollX() + childCenters.get(0);

        int nearestChildId = 0;
        int childCount = childCenters.size();
        int id;
        for (id = 0; id < childCount; id++) {
            int cc = childCenters.get(id);
            int cn = childCenters.get(nearestChildId);
            // The strict comparison keeps the lower index on ties.
            if (Math.abs(cc - childHalfWidth) < Math.abs(cn - childHalfWidth))
                nearestChildId = id;
        }
        setIndex(nearestChildId);
    }

    public void setOnIndexChangedListener(OnIndexChangedListener onIndexChangedListener) {
        this.onIndexChangedListener = onIndexChangedListener;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

}
