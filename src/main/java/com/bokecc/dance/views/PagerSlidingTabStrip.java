package com.bokecc.dance.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bokecc.basic.utils.GlideUtils;

/**
 * The row of tabs over a ViewPager: one tab per page (the page title, or what a TabCustomizer
 * builds), an indicator line under the current tab that follows the paging, an optional underline
 * and dividers, and scrolling that keeps the current tab in view at the scroll offset.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Builds the tab views instead of the default text tabs, and restyles them on selection. */
    public interface TabCustomizer {
        void addTab(ViewGroup tabsContainer, int position);

        void onTabSelectChanged(View tab, boolean selected);
    }

    /** A pager adapter whose tabs show a picture: one for the normal and one for the checked state. */
    public interface PicTabProvider {
        String getDefaultPic(int position);

        String getCheckedPic(int position);
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    /** Where each tab lies in the strip once laid out. */
    public interface OnTabPositionListener {
        void onTabPosition(int tabIndex, float left, float right);
    }

    private final LinearLayout tabsContainer;
    private final LinearLayout.LayoutParams defaultTabLayoutParams;
    private final LinearLayout.LayoutParams expandedTabLayoutParams;
    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PageListener pageListener = new PageListener();

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private TabCustomizer customizer;
    private OnTabClickListener tabClickListener;
    private OnTabPositionListener tabPositionListener;
    private int customTabLayout;

    private int tabCount;
    private int currentPosition;
    private int selectedPosition;
    private float currentPositionOffset;
    private int lastScrollX;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private boolean shouldExpand;
    private boolean textIsBold;
    private int scrollOffset;
    private int indicatorHeight;
    /** When above 0, the indicator is this wide and centred under the tab instead of spanning it. */
    private int indicatorWidth;
    private int underlineHeight;
    private int indicatorLinePadding;
    private int dividerPadding;
    private int dividerPaddingTop = -1;
    private int dividerPaddingBottom = -1;
    private int dividerWidth;
    private int tabPadding;
    private int tabTextSize;
    private int tabTextColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    private int tabBackgroundResId;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        float density = getResources().getDisplayMetrics().density;
        scrollOffset = (int) (52 * density);
        indicatorHeight = (int) (8 * density);
        underlineHeight = (int) (2 * density);
        dividerPadding = (int) (12 * density);
        tabPadding = (int) (24 * density);
        dividerWidth = (int) (1 * density);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setStrokeWidth(dividerWidth);
        defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setCustomer(TabCustomizer customizer) {
        this.customizer = customizer;
    }

    public void setCustomTabView(int layoutResId) {
        customTabLayout = layoutResId;
    }

    public void setTabOnClick(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    public void setTabCurPosition(OnTabPositionListener listener) {
        tabPositionListener = listener;
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            if (customizer != null) {
                customizer.addTab(tabsContainer, i);
            } else if (customTabLayout != 0 && adapter instanceof PicTabProvider) {
                addPicTab(i, adapter.getPageTitle(i));
            } else {
                addTextTab(i, adapter.getPageTitle(i));
            }
        }
        selectedPosition = pager.getCurrentItem();
        updateTabStyles();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                currentPosition = pager.getCurrentItem();
                scrollToChild(currentPosition, 0);
                reportTabPositions();
            }
        });
    }

    private void addTextTab(int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        addTab(position, tab);
    }

    private void addPicTab(int position, CharSequence title) {
        View tab = LayoutInflater.from(getContext()).inflate(customTabLayout, tabsContainer, false);
        TextView text = findFirst(tab, TextView.class);
        if (text != null) {
            text.setText(title);
        }
        addTab(position, tab);
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(position);
                }
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tabsContainer.addView(tab, position, shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V findFirst(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return (V) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void updateTabStyles() {
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            boolean selected = i == selectedPosition;
            tab.setSelected(selected);
            if (tabBackgroundResId != 0) {
                tab.setBackgroundResource(tabBackgroundResId);
            }
            if (customizer != null) {
                customizer.onTabSelectChanged(tab, selected);
                continue;
            }
            TextView text = findFirst(tab, TextView.class);
            if (text != null) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                text.setTextColor(selected ? selectedTextColor : tabTextColor);
                text.setTypeface(null, textIsBold && selected ? Typeface.BOLD : Typeface.NORMAL);
            }
            if (adapter instanceof PicTabProvider) {
                ImageView image = findFirst(tab, ImageView.class);
                if (image != null) {
                    PicTabProvider provider = (PicTabProvider) adapter;
                    GlideUtils.displayUrl(selected ? provider.getCheckedPic(i) : provider.getDefaultPic(i), image);
                }
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    private void reportTabPositions() {
        if (tabPositionListener == null) {
            return;
        }
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tabPositionListener.onTabPosition(i, tab.getLeft() - getScrollX(), tab.getRight() - getScrollX());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        int height = getHeight();
        rectPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        float left = lineLeft + indicatorLinePadding;
        float right = lineRight - indicatorLinePadding;
        if (indicatorWidth > 0) {
            float center = (lineLeft + lineRight) / 2f;
            left = center - indicatorWidth / 2f;
            right = center + indicatorWidth / 2f;
        }
        canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);
        rectPaint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
        dividerPaint.setColor(dividerColor);
        int top = dividerPaddingTop >= 0 ? dividerPaddingTop : dividerPadding;
        int bottom = dividerPaddingBottom >= 0 ? dividerPaddingBottom : dividerPadding;
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), top, tab.getRight(), height - bottom, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    public View getTabAt(int position) {
        return tabsContainer.getChildAt(position);
    }

    public LinearLayout.LayoutParams getDefaultTabLayoutParams() {
        return defaultTabLayoutParams;
    }

    public LinearLayout.LayoutParams getExpandedTabLayoutParams() {
        return expandedTabLayoutParams;
    }

    public int getTabPaddingLeftRight() {
        return tabPadding;
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setIndicatorWidth(int width) {
        indicatorWidth = width;
        invalidate();
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setindicatorLinePadding(int padding) {
        indicatorLinePadding = padding;
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        underlineHeight = height;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerPadding(int padding) {
        dividerPadding = padding;
        invalidate();
    }

    public void setDividerPaddingTop(int padding) {
        dividerPaddingTop = padding;
        invalidate();
    }

    public void setDividerPaddingBottom(int padding) {
        dividerPaddingBottom = padding;
        invalidate();
    }

    public void setScrollOffset(int scrollOffsetPx) {
        scrollOffset = scrollOffsetPx;
        invalidate();
    }

    public void setTextSize(int textSizePx) {
        tabTextSize = textSizePx;
        updateTabStyles();
    }

    public int getTextColor() {
        return tabTextColor;
    }

    public void setTextColor(int color) {
        tabTextColor = color;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        setTextColor(ContextCompat.getColor(getContext(), resId));
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabStyles();
    }

    /** The current tab's text is bold. */
    public void setTextIsBold(boolean bold) {
        textIsBold = bold;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        tabBackgroundResId = resId;
        updateTabStyles();
    }
}
