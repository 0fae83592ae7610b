/*
 * A slide-in panel for the video editor that shows filter categories as tabs over a ViewPager of
 * filter pages and tracks the selected filter. create places it in a parent as an invisible square
 * sized to the screen, and show and hide animate it in and out while keeping the shown flag in
 * step with visibility. During construction it builds the pager adapter, whose callback writes and
 * reads selectedFilter. It then fetches category tabs from the server, or falls back to a single
 * local "-1" tab when offline or on failure. Clearing the filter and hiding are announced through
 * EventBus.
 */
package com.bokecc.record.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.bokecc.record.model.RecordSegment;
import com.bokecc.record.model.RecordPlaceholder;
import com.bokecc.record.adapter.VideoFilterPagerAdapter;
import com.bokecc.record.fragment.VideoFilterPagerFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.FilterListModel;
import com.ixdatia.datasdk.model.FilterModel;
import com.ixdatia.datasdk.model.FilterTabModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoFilterView extends RelativeLayout {

    private Context context;
    private Activity activity;
    private FragmentManager fragmentManager;
    private List<FilterTabModel> models = new ArrayList<>();
    private FilterListModel filterListModel;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ImageView filterDelView;
    private VideoFilterPagerAdapter pagerAdapter;
    /**
     * Static, so the orientation from the latest create call applies to every instance. A value of
     * 1 selects the bottom-aligned, height-sized layout; any other value selects the
     * right-aligned, width-sized one.
     */
    private static int orientation = 1;
    private boolean shown = false;
    private FilterModel selectedFilter;
    /**
     * Static and written by initViews during construction; create reads it right afterwards to
     * size the panel as a square.
     */
    private static int layoutSize = 0;
    /**
     * In orientation 1, a value of 0 selects the left-side animations and the 90-degree rotation
     * in show and hide; any other value selects the default ones.
     */
    private int side = 1;
    /**
     * The number of show calls, counted across app runs through AppPrefs, that play the automatic
     * tab-scroll hint.
     */
    private int maxGuideCount = 1;
    private final int scrollInMsg = 1;
    private final int scrollOutMsg = 2;
    private int filterType = 0;

    /**
     * Sets the static orientation before the constructor runs because init reads it to compute
     * layoutSize. Example: orientation 1 on a screen 1920 px high gives 1920 x 1920 params aligned
     * to the parent's bottom. The panel starts invisible, so nothing appears until show.
     */
    public static VideoFilterView create(Activity activity, ViewGroup layout, int orientation, int filterType) {
        VideoFilterView.orientation = orientation;
        VideoFilterView videoFilterView = new VideoFilterView(activity, filterType);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutSize, layoutSize);
        if (1 == VideoFilterView.orientation) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }
        layout.addView(videoFilterView, layoutParams);
        videoFilterView.setVisibility(INVISIBLE);
        return videoFilterView;
    }

    /**
     * Only create uses this constructor; the two public constructors leave filterType at 0.
     */
    private VideoFilterView(Context context, int filterType) {
        super(context);
        this.filterType = filterType;
        init(context);
    }

    public VideoFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoFilterView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * initViews calls findViewById, so the layout must be inflated into this view first. Field
     * initializers such as pageListener and scrollHandler have already run by this point, so
     * initViews can use them.
     */
    private void init(Context context) {
        this.context = context;
        activity = CommonUtils.getActivity(context);
        inflate(context, R.layout.activity_video_filter, this);
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        initViews();
    }

    /**
     * 对外显示方法
     */
    public void show(FilterModel selectedFilter, int side) {
        // Stores the filter that the pages will mark as selected, and the side used later by hide.
        this.selectedFilter = selectedFilter;
        this.side = side;
        Animation anim = null;
        // In orientation 1, side 0 rotates the panel 90 degrees and slides it in from the left,
        // while any other side resets the rotation to 0. Other orientations leave the rotation
        // unchanged.
        if (1 == orientation) {
            if (side == 0) {
                setRotation(90);
                anim = AnimationUtils.loadAnimation(context, R.anim.anim_left_in);
            } else {
                setRotation(0);
                anim = AnimationUtils.loadAnimation(context, R.anim.anim_scenic_in);
            }
        } else {
            anim = AnimationUtils.loadAnimation(context, R.anim.anim_scenic_in);
        }
        // The hint runs only while the stored count is below maxGuideCount. With maxGuideCount 1,
        // a stored 0 schedules the scroll 800 ms later and saves 1, so every later show skips it.
        int times = AppPrefs.getRecordFilterViewScroll(context);
        if (times < maxGuideCount){
            // auto滑动
            scrollHandler.sendEmptyMessageDelayed(scrollInMsg, 800);
            AppPrefs.setRecordFilterViewScroll(context, ++times);
        }
        setVisibility(VISIBLE);
        startAnimation(anim);
        shown = true;
    }

    private void initViews() {
        tabStrip = (PagerSlidingTabStrip) this.findViewById(com.ixdatia.fitness.R.id.tabs);
        viewPager = (ViewPager) this.findViewById(R.id.vp_container);
        filterDelView = (ImageView) this.findViewById(R.id.iv_filter_del);
        RelativeLayout rl_root = (RelativeLayout) this.findViewById(com.ixdatia.fitness.R.id.rl_root);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_root.getLayoutParams();
        // Uses the static orientation set by create, then makes the inner root the same square as
        // the panel.
        if (1 == orientation) {
            layoutSize = ScreenUtils.getHeight(context);
        } else {
            layoutSize = ScreenUtils.getWidth(context);
        }
        layoutParams.height = layoutParams.width = layoutSize;
        rl_root.setLayoutParams(layoutParams);

        // Without an Activity behind the context, nothing below runs: no adapter, no tabs, no
        // click listeners and no posted INVISIBLE.
        if (activity == null) {
            return;
        }
        // The cast requires the host activity to be a FragmentActivity; the adapter's pages are
        // managed by its support FragmentManager.
        fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        pagerAdapter = new VideoFilterPagerAdapter(activity, fragmentManager,
                models, filterType, new VideoFilterPagerFragment.FilterCallback() {
            @Override
            public void onFilterSelected(FilterModel filter) {
                selectedFilter = filter;
            }

            @Override
            public boolean isFilterSelected(FilterModel filter) {
                return selectedFilter != null &&
                        !TextUtils.isEmpty(selectedFilter.getProps_id()) &&
                        selectedFilter.getProps_id().equals(filter.getProps_id());
            }
        });
        // Keeps up to two pages on each side of the current page alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageListener);
        tabStrip.setCustomer(new PagerSlidingTabStrip.TabCustomizer() {
            @Override
            public void addTab(ViewGroup viewGroup, final int index) {
                View tabView = pagerAdapter.createTabView(index);
                tabView.setFocusable(true);
                tabView.setOnClickListener(new OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        viewPager.setCurrentItem(index, false);
                    }
                });
                tabView.setPadding(tabStrip.getTabPaddingLeftRight(), 0, tabStrip.getTabPaddingLeftRight(), 0);
                viewGroup.addView(tabView, tabStrip.getShouldExpand() ? tabStrip.getExpandedTabLayoutParams() : tabStrip.getDefaultTabLayoutParams());
            }

            @Override
            public void onTabSelectChanged(View view, boolean selected){
                updateTabText(view, selected);
            }
        });

        // Both branches leave the local "-1" tab at index 0 of models; only the online path can
        // add server categories after it.
        if (NetWorkHelper.isNetworkAvailable(activity)) {
            loadFilterTabs();
        } else {
            ToastUtil.getInstance().showToast5("当前网络不可用，请检查网络状态");
            models.clear();
            FilterTabModel defModel = new FilterTabModel("-1", "\u5df2\u4e0b\u8f7d");
            models.add(defModel);
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
                setupPager();
            }
        }

        // Giving the panel its own click listener makes it clickable, so taps on its empty area
        // are consumed here instead of reaching views behind it.
        this.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        filterDelView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The FilterModel goes to EventBus.getDefault().post first, then the RecordSegment with "0".
                selectedFilter = null;
                EventBus.getDefault().post(new FilterModel());
                EventBus.getDefault().post(new RecordSegment("0", filterType));
            }
        });

        // Posted so it runs after the current work on the UI thread, forcing the panel invisible
        // once construction completes.
        this.post(new Runnable() {
            @Override
            public void run() {
                VideoFilterView.this.setVisibility(INVISIBLE);
            }
        });
    }

    /**
     * 获取滤镜tab
     */
    private void loadFilterTabs() {
        // On failure only the local "-1" tab is shown, as when offline.
        ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) activity, ApiRequestHelper.getBasicService2().getFilterTabList(filterType),
                new SimpleResponseCallback<FilterListModel>() {

                    @Override
                    public void onSuccess(FilterListModel data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        handleFilterList(data, responseInfo);
                    }

                    @Override
                    public void onFailure(String errorMsg, int httpCode) throws Exception {
                        // A toast appears only when the failure carries a non-empty message.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtil.getInstance().showToast5(errorMsg);
                        }
                        models.clear();
                        models.add(new FilterTabModel("-1", "\u5df2\u4e0b\u8f7d"));
                        if (pagerAdapter != null) {
                            pagerAdapter.notifyDataSetChanged();
                            setupPager();
                        }
                    }
                });
    }

    /**
     * 处理tab接口数据
     */
    private void handleFilterList(FilterListModel filterListModel, ResponseCallback.ResponseInfo responseInfo) throws Exception {
        // Keeps the response so setupPager can find the default category, then rebuilds models as
        // the local "-1" tab followed by the server categories, making page 0 that tab.
        this.filterListModel = filterListModel;
        models.clear();
        models.addAll(filterListModel.getCategory_list());
        FilterTabModel defCategoryModel = new FilterTabModel("-1", "\u5df2\u4e0b\u8f7d");
        models.add(0, defCategoryModel);
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            setupPager();
        }
    }

    /**
     * 设置viewPager适配器
     */
    private void setupPager() {
        try {
            // Posted to the pager's queue, so the adapter, the tab strip, the styling and the
            // default page are applied after the current work on the UI thread.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        viewPager.setAdapter(pagerAdapter);
                        tabStrip.setViewPager(viewPager);
                        styleTabStrip();
                        // filterListModel stays null until a fetch succeeds, so the offline and
                        // failure paths keep the pager's default page.
                        if (filterListModel != null) {
                            // Picks the first models entry whose category id equals the server
                            // default, or 0 if none matches. Example: categories A and B with
                            // default B give models [-1, A, B] and page 2.
                            int firstIndex = 0;
                            for (int i = 0; i < models.size(); i++) {
                                if (filterListModel.getDefault_category_id().equals(models.get(i).getCategory_id())) {
                                    firstIndex = i;
                                    break;
                                }
                            }
                            viewPager.setCurrentItem(firstIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置tab样式
     */
    private void styleTabStrip() {

        // Sizes are given in dp and converted with the display density; at density 3, the 2 dp
        // indicator becomes 6 px.
        final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        tabStrip.setDividerColor(activity.getResources().getColor(R.color.transparent));
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabStrip.setindicatorLinePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm));
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm));
        tabStrip.setTextIsBold(true);
        tabStrip.setIndicatorColor(activity.getResources().getColor(R.color.c_f00f00));
        tabStrip.setSelectedTextColor(activity.getResources().getColor(R.color.c_f00f00));
        tabStrip.setTextColorResource(R.color.c_ffffff);
        tabStrip.setTabBackground(0);
        // The offset is half the screen width when orientation is 1, and half the height
        // otherwise. On a screen 1080 px wide in orientation 1, that gives 540.
        int offset_height = (int) ( (1 == orientation ?
                CommonUtils.getScreenWidth(GlobalApplication.getAppContext()) :
                CommonUtils.getScreenHeight(GlobalApplication.getAppContext()))
                *0.5f );
        tabStrip.setScrollOffset(offset_height);
    }

    /**
     * 更新tab字体
     */
    private void updateTabText(View root, boolean selected) {
        // Resets the colour and weight to normal first, then overrides them for the selected tab,
        // so a tab that loses selection also loses its bold style.
        final TextView titleView = (TextView) root.findViewById(R.id.tv_tab_text);
        if (titleView != null) {
            titleView.setTextColor(tabStrip.getTextColor());
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            if (selected) {
                titleView.setTextColor(tabStrip.getSelectedTextColor());
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }
    }

    public boolean isShowing(){
        return shown;
    }

    /**
     * ViewPager滑动监听器
     */
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Every visibility change updates shown, so isShowing also turns false when create, initViews'
     * posted runnable or hide's animation end sets INVISIBLE.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        shown = visibility == VISIBLE;
    }

    /**
     * 对外隐藏方法
     */
    public void hide() {
        Animation anim = null;
        // Picks the exit animation to mirror show: left-out for side 0 in orientation 1, and the
        // default exit otherwise.
        if (1 == orientation){
            if (side == 0) {
                anim = AnimationUtils.loadAnimation(context, R.anim.anim_left_out);
            } else {
                anim = AnimationUtils.loadAnimation(context, R.anim.anim_exit_out);
            }
        } else {
            anim = AnimationUtils.loadAnimation(context, R.anim.anim_exit_out);
        }
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                VideoFilterView.this.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // shown turns false at once, while the view stays visible until onAnimationEnd sets
        // INVISIBLE, so isShowing is false during the exit animation.
        shown = false;
        startAnimation(anim);
        // Drops any pending hint messages, so a hide within the hint's timing stops the tab strip
        // from scrolling afterwards.
        scrollHandler.removeCallbacksAndMessages(null);
        // Posted on every hide call, whether or not the panel was showing.
        EventBus.getDefault().post(new RecordPlaceholder());
    }

    /**
     * Runs the two-step hint. The scroll-in message moves tabStrip to x = 200 and queues the
     * scroll-out message 1000 ms later, which scrolls to x = -200. With show's 800 ms delay, the
     * two moves start at 0.8 s and 1.8 s after show.
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ( msg.what == scrollInMsg){
                tabStrip.smoothScrollTo(200, 0);
                sendEmptyMessageDelayed(scrollOutMsg, 1000);
            } else if ( msg.what == scrollOutMsg ){
                tabStrip.smoothScrollTo(-200, 0);
            }
        }
    };
}
