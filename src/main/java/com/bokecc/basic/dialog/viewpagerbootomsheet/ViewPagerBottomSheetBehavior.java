package com.bokecc.basic.dialog.viewpagerbootomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * A BottomSheetBehavior for sheets holding a ViewPager. The plain behavior only follows the
 * scrolling view it found at layout (in the first page); this one follows whichever view starts a
 * nested scroll, so lists on every page drag the sheet.
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    private static Field scrollingChildField;

    public ViewPagerBottomSheetBehavior() {
        super();
    }

    public ViewPagerBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        setScrollingChild(target);
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    private void setScrollingChild(View target) {
        try {
            if (scrollingChildField == null) {
                Field f = BottomSheetBehavior.class.getDeclaredField("nestedScrollingChildRef");
                f.setAccessible(true);
                scrollingChildField = f;
            }
            scrollingChildField.set(this, new WeakReference<>(target));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
