package com.bokecc.dance.views.scrollLayout;

import android.view.View;

/** Knows the scrollable view of the page shown under a ScrollLayout's header. */
public class ScrollableHelper {

    /** A page whose list ScrollLayout must respect. */
    public interface ScrollChild {
        View getScrollableView();
    }

    private ScrollChild currentScrollableContainer;

    public void setCurrentScrollableContainer(ScrollChild child) {
        currentScrollableContainer = child;
    }

    /** True when the current page's list is scrolled to its top (or there is no list). */
    public boolean isTop() {
        if (currentScrollableContainer == null) {
            return true;
        }
        View view = currentScrollableContainer.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
