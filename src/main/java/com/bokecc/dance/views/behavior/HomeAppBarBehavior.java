/*
 * Adjusts an AppBarLayout behavior so that a non-touch nested scroll ending with the bar partly
 * collapsed reaches the base stop handling as a touch-type stop.
 */
package com.bokecc.dance.views.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class HomeAppBarBehavior extends AppBarLayout.Behavior {

    public HomeAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int type) {
        // a non-touch scroll that stops while the bar is partly collapsed is handled as a touch stop
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            // Partly collapsed means an offset strictly between 0 and minus the first child's
            // height. With a 200px child, -80 qualifies, while 0 and -200 keep the non-touch type.
            // The 0 written below is the value of ViewCompat.TYPE_TOUCH.
            if (getTopAndBottomOffset() < 0 && getTopAndBottomOffset() > -child.getChildAt(0).getHeight()) {
                type = 0;
            }
        }
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
    }
}
