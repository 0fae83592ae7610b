/*
 * Builds an auto-scrolling image carousel from a full-size ViewPager and a row of dot indicators
 * pinned to the bottom. setBannerData or setAdapter installs a BannerAdapter and rebuilds one dot
 * per image. With two or more images it jumps near the middle of the adapter's huge virtual page
 * range, so the user can swipe either way, and then starts auto-play. Auto-play is a Handler loop:
 * each delayed message advances one page and posts the next, dragging pauses it, and attach and
 * detach start and stop it. Page events are reduced modulo the dot count before they reach
 * listeners.
 */
package com.bokecc.dance.views.banner;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.Recommend;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    protected Context context;
    LinearLayout indicatorLayout;
    ViewPager viewPager;
    /**
     * Indicator position code: 0 hides the dots, 1 is left, 2 is center, 3 is right. Set it before
     * supplying data, because initIndicators reads it only when it rebuilds the dots.
     */
    private int indicatorGravity = 0;
    private BannerAdapter.OnItemClickListener itemClickListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean autoPlaying;
    /**
     * Delay in milliseconds between automatic advances; a new value from setInterval applies to
     * the next message posted.
     */
    private int intervalMillis = 5000;
    /**
     * Real image index (0 to count-1) of the selected page, derived modulo the dot count.
     */
    private int currentPosition;
    /**
     * True only when the current data has more than one image; startAutoPlay does nothing
     * otherwise.
     */
    private boolean loopable;
    /**
     * Posts the delayed advance messages; it holds this view only weakly (see BannerHandler).
     */
    private Handler handler;
    private List<ViewPager.OnPageChangeListener> pageChangeListeners;

    public Banner(@NonNull Context context) {
        super(context);
        init(context, null);
        bindPageListener();
    }

    public Banner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        bindPageListener();
    }

    public Banner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
        bindPageListener();
    }

    protected void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Created before anything else, so startAutoPlay and stopAutoPlay always find a handler.
        handler = new BannerHandler(this);

        //创建ViewPager
        viewPager = new ViewPager(context);
        // Keeps up to four pages on each side of the current one instantiated, so nearby images
        // stay loaded while auto-play moves forward.
        viewPager.setOffscreenPageLimit(4);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(viewPager, lp);

        //创建指示器
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);

        int height = CommonUtils.spToPx(context,20);
        int margin = CommonUtils.spToPx(context,15);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        lp.gravity = Gravity.BOTTOM;
        lp.setMargins(margin,0,margin,0);
        addView(indicatorLayout, lp);

        // With the default gravity 0 no case matches, so the row keeps LinearLayout's default
        // gravity until setIndicatorGrivaty is called.
        updateIndicatorGravity();
    }

    private void bindPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The dot count is the modulus here. It is zero when the dots are hidden (fewer
                // than two images, or gravity 0), and then no scroll or selection events reach
                // listeners.
                int count = indicatorLayout.getChildCount();
                if (count == 0) {
                    return;
                }

                // Example: with 3 dots, virtual page 2097151 maps to 2097151 % 3 = 1.
                int realPosition = position % count;
                dispatchPageScrolled(realPosition, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                int count = indicatorLayout.getChildCount();
                if (count == 0) {
                    return;
                }

                // Example: with 4 images the pager starts at 2097148, and 2097148 % 4 = 0 selects
                // the first dot.
                currentPosition = position % count;

                //遍历改变指示器的选中状态
                for (int i = 0; i < count; i++) {
                    if (i == currentPosition) {
                        indicatorLayout.getChildAt(i).setSelected(true);
                    } else {
                        indicatorLayout.getChildAt(i).setSelected(false);
                    }
                }

                dispatchPageSelected(currentPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                dispatchPageScrollStateChanged(state);

                // A finger drag pauses the loop so the page does not jump under the user. Any
                // other state (settling or idle) restarts it, and startAutoPlay still checks
                // loopable.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (autoPlaying) {
                        stopAutoPlay();
                    }
                } else {
                    if (!autoPlaying) {
                        startAutoPlay();
                    }
                }
            }
        });
    }

    /**
     * Values outside 1 to 3 leave the row's current gravity unchanged.
     */
    private void updateIndicatorGravity() {
        switch (indicatorGravity) {
            case 1:     //左
                indicatorLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                break;
            case 2:     //中
                indicatorLayout.setGravity(Gravity.CENTER);
                break;
            case 3:     //右
                indicatorLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                break;
        }
    }

    public void setInterval(int interval) {
        this.intervalMillis = interval;
    }

    public void setOnPageChangeListener(@NonNull ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnItemClickListener(BannerAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置指示器位置，默认为0（关闭），1（左），2（中），3（右）
     */
    public void setIndicatorGrivaty(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
        updateIndicatorGravity();
    }

    public void setIndicatorMarginBottom(int margin) {
        LayoutParams lp;
        // Cast to FrameLayout.LayoutParams, the type given to the indicator row in init.
        // requestLayout applies the new margin.
        lp = (LayoutParams) indicatorLayout.getLayoutParams();
        lp.gravity=Gravity.BOTTOM;
        lp.bottomMargin = margin;;
        indicatorLayout.requestLayout();
    }

    /**
     * Only each Recommend's pic is used. A null or empty list leaves the current adapter, dots and
     * play state untouched. Set the item click listener before this call, because it is copied
     * into the new adapter here.
     */
    public void setBannerData(List<Recommend> bannerList) {
        if (bannerList == null || bannerList.isEmpty()) {
            return;
        }

        initIndicators(bannerList.size());

        ArrayList<String> images = new ArrayList<>(bannerList.size());
        for (Recommend b : bannerList) {
            images.add(b.pic);
        }
        BannerAdapter adapter = new BannerAdapter();
        adapter.setItemClickListener(itemClickListener);
        adapter.setImages(images);
        viewPager.setAdapter(adapter);

        if (bannerList.size() > 1) {
            loopable = true;
            // The start index is the largest multiple of the image count not above 2097151, so it
            // shows the first image with about two million pages of room on either side. Example:
            // 3 images give 2097151 - 1 = 2097150, and 2097150 % 3 = 0.
            int pos = 2097151 - 2097151 % bannerList.size();
            viewPager.setCurrentItem(pos, false);
            startAutoPlay();
        } else {
            loopable = false;
        }
    }

    /**
     * Same setup as setBannerData but for an adapter the caller builds; the banner's current item
     * listener replaces any the adapter had, even when it is null.
     */
    public void setAdapter(BannerAdapter adapter) {
        if (adapter == null) {
            return;
        }

        initIndicators(adapter.getImageCount());
        viewPager.setAdapter(adapter);
        adapter.setItemClickListener(itemClickListener);

        if (adapter.getImageCount() > 1) {
            loopable = true;
            int pos = 2097151 - 2097151 % adapter.getImageCount();
            viewPager.setCurrentItem(pos, false);
            startAutoPlay();
        } else {
            loopable = false;
        }
    }

    private void initIndicators(int size) {
        // Old dots are always cleared first, so repeated data loads do not stack them.
        indicatorLayout.removeAllViews();
        // One image or gravity 0 hides the row and leaves it empty, and that empty row is what
        // makes the page listener skip dispatch.
        if (size < 2 || indicatorGravity == 0) {
            indicatorLayout.setVisibility(View.GONE);
            return;
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
        }

        // Each dot is 6 x 6 with 5 on each side, all converted with spToPx.
        int indicatorSize = CommonUtils.spToPx(context,6);
        int margin = CommonUtils.spToPx(context,5);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
        lp.setMargins(margin, 0, margin, 0);

        for (int i=0; i<size; i++) {
            //创建指示器点
            View view = new View(context);

            //创建选中与未选中的样式
            StateListDrawable drawable = new StateListDrawable();

            // The two drawables share one OvalShape; each ShapeDrawable keeps its own Paint, so
            // their colours stay separate.
            OvalShape shape = new OvalShape();
            ShapeDrawable selected = new ShapeDrawable(shape);
            selected.getPaint().setColor(ContextCompat.getColor(context, R.color.white));
            selected.getPaint().setAntiAlias(true);
            selected.getPaint().setStyle(Paint.Style.FILL);

            ShapeDrawable unSelect = new ShapeDrawable(shape);
            unSelect.getPaint().setColor(ContextCompat.getColor(context, R.color.white_50));
            unSelect.getPaint().setAntiAlias(true);
            unSelect.getPaint().setStyle(Paint.Style.FILL);

            // StateListDrawable uses the first matching entry, so the selected state must be added
            // before the empty catch-all set.
            drawable.addState(new int[]{android.R.attr.state_selected}, selected);
            drawable.addState(new int[]{}, unSelect);

            view.setBackground(drawable);

            indicatorLayout.addView(view, lp);
        }

        // size is at least 2 at this point, so child 0 exists. Starting pages are chosen to map to
        // index 0.
        indicatorLayout.getChildAt(0).setSelected(true);
    }

    /**
     * autoPlaying makes repeat calls do nothing. When not loopable it returns without setting
     * autoPlaying, so a later data load can still start play.
     */
    public void startAutoPlay() {
        if (autoPlaying) {
            return;
        }

        if (loopable) {
            // Clears any pending message before posting, so only one advance chain runs.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(0x0065, intervalMillis);
            autoPlaying = true;
        }
    }

    public void stopAutoPlay() {
        if (!autoPlaying) {
            return;
        }

        autoPlaying = false;
        if (handler != null) {
            // Removing the pending message ends the chain, because scrollToNext posts the next one
            // only when it runs.
            handler.removeMessages(0x0065);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (loopable) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the loop, so no messages keep advancing a view that is off screen.
        stopAutoPlay();
    }

    /**
     * Static, with a WeakReference, so queued messages do not keep a Banner alive; if the Banner
     * has been collected, the message is dropped.
     */
    private final static class BannerHandler extends Handler {
        WeakReference<Banner> bannerRef;

        public BannerHandler(Banner banner) {
            bannerRef = new WeakReference<>(banner);
        }

        @Override
        public void handleMessage(Message msg) {
            Banner banner = bannerRef.get();
            if (banner == null) {
                return;
            }

            switch (msg.what) {
                case 0x0065:
                    banner.scrollToNext();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Smooth-scrolls one virtual page forward and schedules the next advance. The chain continues
     * until stopAutoPlay removes the pending message.
     */
    private void scrollToNext() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        if (handler != null) {
            handler.sendEmptyMessageDelayed(0x0065, intervalMillis);
        }
    }

    /**
     * Calls the single listener from setOnPageChangeListener first, then each non-null entry of
     * pageChangeListeners when that list exists. Positions are already real image indices.
     */
    private void dispatchPageScrolled(int position, float offset, int offsetPixels) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrolled(position, offset, offsetPixels);
        }

        if (this.pageChangeListeners != null) {
            for(int i = 0; i < this.pageChangeListeners.size(); ++i) {
                ViewPager.OnPageChangeListener listener = this.pageChangeListeners.get(i);
                if (listener != null) {
                    listener.onPageScrolled(position, offset, offsetPixels);
                }
            }
        }

    }

    private void dispatchPageSelected(int position) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageSelected(position);
        }

        if (this.pageChangeListeners != null) {
            for(int i = 0; i < this.pageChangeListeners.size(); ++i) {
                ViewPager.OnPageChangeListener listener = this.pageChangeListeners.get(i);
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }
        }

    }

    private void dispatchPageScrollStateChanged(int state) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrollStateChanged(state);
        }

        if (this.pageChangeListeners != null) {
            for(int i = 0; i < this.pageChangeListeners.size(); ++i) {
                ViewPager.OnPageChangeListener listener = this.pageChangeListeners.get(i);
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        }

    }
}
