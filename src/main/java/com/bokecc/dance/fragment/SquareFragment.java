/*
 * Shows a three-page square screen (follow, hot, mine) in a ViewPager with a styled tab strip, a
 * publish button and analytics events. The "source" string comes from the arguments in onCreate.
 * It is copied into each child page when the adapter hands it out, and it tags every page-display
 * and stay-time event. When source is "1" a back arrow is shown and the hot page is told to load
 * once the view is posted. Stay time is measured between an external markStartTime call and the
 * next onStop.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.fitness.R;

public class SquareFragment extends BaseFragment {

    /**
     * Feeds pages to the ViewPager and also builds the tab views inside the tab customizer, so it
     * must exist before the strip is attached.
     */
    private SquarePagerAdapter pagerAdapter;

    // 容器
    @BindView(R.id.tabs)
    PagerSlidingTabStrip mTabs;
    @BindView(R.id.viewpager)
    ViewPager mViewpager;

    // Fragment
    private SquareFragmentSubFollow followFragment;
    /**
     * The child pages are cached here on first request in getItem so that lazyLoad,
     * onUserInvisible and onActivityResult can reach them later.
     */
    private SquareFragmentSubHot hotFragment;
    private SquareFragmentSubMine mineFragment;
    @BindView(R.id.tv_commit)
    TextView mIvCommit;

    @BindView(R.id.ivback)
    ImageView ivback;

    Unbinder unbinder;

    boolean loaded = false;


    /**
     * Stays "-1" unless the arguments carry a "source" value; readSource replaces it in onCreate.
     */
    private String source = "-1";//记录页面来源

    /**
     * A startTime of 0 means no measurement is running, so reportStayTime sends nothing.
     */
    private long startTime = 0, endTime = 0;

    /**
     * Stores "from" under the "source" key that readSource reads back.
     */
    public static SquareFragment newInstance(String from) {
        SquareFragment fragment = new SquareFragment();
        Bundle bundle = new Bundle();
        bundle.putString("source", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so source is set before getItem and the page listeners read
        // it.
        readSource();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLogger.info("MainActivity", "SquareFragment:onCreateView");
        View view = inflater.inflate(com.bokecc.dance.R.layout.fragment_square, container, false);
        // Binding has to come before initViewPager, which uses mViewpager, mTabs and mIvCommit.
        unbinder = ButterKnife.bind(this, view);
        initViewPager();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only source "1" gets the back arrow and the eager load. The post defers lazyLoad to
        // after this call returns; if hotFragment has not been created by then, lazyLoad does
        // nothing.
        if (getArguments() != null && "1".equals(source)) {
            view.post(() -> loadHotData());
            ivback.setVisibility(View.VISIBLE);
            ivback.setOnClickListener(v -> {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The arrow closes the whole host activity, not just this fragment.
                getHostActivity().finish();
            });
        }
    }

    private void loadHotData() {
        lazyLoad();
    }

    private void readSource() {
        source = getArguments().getString("source", "-1");
    }

    // 初始化ViewPager
    private void initViewPager() {
        pagerAdapter = new SquarePagerAdapter(getChildFragmentManager());
        mViewpager.setAdapter(pagerAdapter);
        // With only three pages, a limit of 3 keeps every page alive, so swiping never destroys a
        // neighbour.
        mViewpager.setOffscreenPageLimit(3);
        // Each tab comes from the adapter's layout. A click jumps to its page without animation.
        mTabs.setCustomer(new PagerSlidingTabStrip.TabCustomizer() {
            @Override
            public void addTab(ViewGroup container, int position) {
                View view = pagerAdapter.createTabView(position);
                view.setFocusable(true);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        mViewpager.setCurrentItem(position, false);
                    }
                });
                // Horizontal padding and layout params both come from the strip's own settings, so
                // its expand flag decides whether tabs share the width.
                view.setPadding(mTabs.getTabPaddingLeftRight(), 0, mTabs.getTabPaddingLeftRight(), 0);
                container.addView(view, mTabs.getShouldExpand() ? mTabs.getExpandedTabLayoutParams() : mTabs.getDefaultTabLayoutParams());
            }

            @Override
            public void onTabSelectChanged(View view, boolean isSelect) {
                updateTabStyle(view, isSelect);
            }
        });
        // The strip is attached first and styled afterwards in initTabs.
        mTabs.setViewPager(mViewpager);
        initTabs();

        // Opens on the hot page (index 1) with no scroll animation. The page listener is added
        // below this call, so this first selection is not reported.
        mViewpager.setCurrentItem(1, false);

        // 发布
        mIvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_SQUARE_SEND_CLICK");
                // Logged-out users get the login screen instead of the publish screen.
                if (AccountUtils.isLoggedIn()) {
                    IntentUtils.openTopicPublish(getHostActivity(), "", "");
                } else {
                    IntentUtils.showLogin(getHostActivity());
                }
            }
        });

        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Positions follow the same order as getPageTitle. Each selection sends a local
                // counter and a server event tagged with source.
                switch (position) {
                    case 0:
                        StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_SQUARE_FOLLOW_SHOW");
                        EventLog.reportEventWithSource("e_square_follow_page_display", source);
                        break;
                    case 1:
                        StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_SQUARE_RECOMMEND_SHOW");
                        EventLog.reportEventWithSource("e_square_hot_page_display", source);
                        break;
                    case 2:
                        StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_SQUARE_MY_SHOW");
                        EventLog.reportEventWithSource("e_square_my_page_display", source);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
    }

    // 初始化Tab
    private void initTabs() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mTabs.setShouldExpand(true);
        mTabs.setDividerColor(getResources().getColor(com.bokecc.dance.R.color.transparent));
        mTabs.setUnderlineHeight(0);
        // Converts dp to pixels for the current density, e.g. 2dp at density 3 gives 6px.
        mTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        mTabs.setindicatorLinePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm));
        mTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, dm));
        mTabs.setTextIsBold(true);
        mTabs.setIndicatorColor(getResources().getColor(com.bokecc.dance.R.color.c_ff9800));
        mTabs.setSelectedTextColor(getResources().getColor(com.bokecc.dance.R.color.c_333333));
        mTabs.setTextColorResource(com.bokecc.dance.R.color.c_333333);
        mTabs.setTabBackground(0);
        // Half the screen width, e.g. 540 for a 1080-pixel-wide screen.
        mTabs.setScrollOffset((int) (CommonUtils.getScreenWidth(GlobalApplication.getAppContext()) * .5f));
    }

    // 设置Tab的样式
    private void updateTabStyle(View tabView, boolean isSelect) {
        // Resets the tab to normal colour and weight first, then overrides it when selected, so a
        // deselected tab never keeps bold text. Tab views without this text view are left
        // unchanged.
        TextView textview = (TextView) tabView.findViewById(com.bokecc.dance.R.id.tv_tab_text);
        if (null != textview) {
            textview.setTextColor(mTabs.getTextColor());
            textview.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            if (isSelect) {
                textview.setTextColor(mTabs.getSelectedTextColor());
                textview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }
    }

    /**
     * Has a fixed count of three pages. Titles and fragments are chosen by the same position
     * switch.
     */
    class SquarePagerAdapter extends FragmentStatePagerAdapter {

        public SquarePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // The default matches position 1, so an unexpected position shows the hot title.
            String PageTitle = "热门";
            switch (position) {
                case 0:
                    PageTitle = "关注";
                    break;
                case 1:
                    PageTitle = "热门";
                    break;
                case 2:
                    PageTitle = "我的";
                    break;
            }
            return PageTitle;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses the cached instance when it exists and rewrites source on every call. The
            // follow page receives it as sourceId, the other two as categoryId.
            if (position == 0) {
                if (followFragment != null) {
                    followFragment.sourceId = source;
                } else {
                    followFragment = SquareFragmentSubFollow.newInstance();
                    followFragment.sourceId = source;
                }
                return followFragment;
            } else if (position == 1) {
                if (hotFragment != null) {
                    hotFragment.categoryId = source;
                } else {
                    hotFragment = SquareFragmentSubHot.newInstance();
                    hotFragment.categoryId = source;
                }
                return hotFragment;
            } else if (position == 2) {
                if (mineFragment != null) {
                    mineFragment.categoryId = source;
                } else {
                    mineFragment = SquareFragmentSubMine.newInstance();
                    mineFragment.categoryId = source;
                }
                return mineFragment;
            }
            // Any position outside 0–2 falls back to the hot page.
            if (hotFragment != null) {
                hotFragment.categoryId = source;
            } else {
                hotFragment = SquareFragmentSubHot.newInstance();
                hotFragment.categoryId = source;
            }
            return hotFragment;
        }

        public View createTabView(int i) {
            // Inflated without a parent; its layout params are supplied later by container.addView
            // in the tab customizer.
            View tabView = LayoutInflater.from(getHostActivity()).inflate(com.bokecc.dance.R.layout.home_top_tab_view, null);
            TextView tv_tab_text = (TextView) tabView.findViewById(com.bokecc.dance.R.id.tv_tab_text);
            tv_tab_text.setText(getPageTitle(i));
            return tabView;
        }
    }

    @Override
    protected void lazyLoad() {
        // Only the hot page is forwarded the load, and its visible flag is set before its own
        // lazyLoad runs.
        if (hotFragment != null) {
            hotFragment.visible = true;
            hotFragment.lazyLoad();
        }
    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        // Marks the hot page hidden so it knows this container is no longer shown.
        if (hotFragment != null) {
            hotFragment.visible = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings; the bound view fields must not be used after this.
        unbinder.unbind();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Every stop tries to report, but only the first stop after a markStartTime actually sends
        // anything.
        reportStayTime();
    }

    /**
     * Starts a measurement that the next onStop closes and reports.
     */
    public void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Reports only after markStartTime has set startTime. Resetting startTime to 0 means a second
     * onStop without a new markStartTime reports nothing. For example, start 1000 and stop 4500 sends
     * "3500".
     */
    public void reportStayTime() {
        endTime = System.currentTimeMillis();
        if (startTime > 0) {
            long time = endTime - startTime;
            EventLog.reportEventWithSourceTime("e_square_page_time", source, "" + time);
            startTime = 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 246 while the mine page (index 2) is showing
        // triggers its refresh.
        if (requestCode == 246 && resultCode == Activity.RESULT_OK) {
            if (mViewpager.getCurrentItem() == 2) {
                mineFragment.refresh();
            }
        }
    }
}
