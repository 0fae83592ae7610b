/*
 * Shows a screen with three song charts: a ViewPager whose pages come from an inner
 * FragmentStatePagerAdapter, and a PagerSlidingTabStrip whose tabs are custom views built by that
 * same adapter. onCreateView inflates the layout, binds the two views with ButterKnife and then
 * runs initPager, which sets up the adapter, the tab customizer, the strip styling and the first
 * page, in that order. When the strip reports a change in tab selection, it calls updateTabStyle,
 * which recolors the tab text and sets its weight. onCreateView keeps the Unbinder it gets from
 * binding, and onDestroyView uses it to release the views.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.fitness.R;

public class SongFragmentNew extends BaseFragment {

    /**
     * Built again on every onCreateView, so a recreated view gets a new adapter over the child
     * fragment manager.
     */
    private SongPagerAdapter pagerAdapter;

    @BindView(R.id.tabs)
    PagerSlidingTabStrip mTabs;
    @BindView(R.id.viewpager)
    ViewPager mViewpager;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Set in onCreateView and used in onDestroyView; one unbind per bind, since a second unbind
     * throws.
     */
    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info("MainActivity,HomeFragment", "SongFragmentNew:onCreateView");
        View rootView = inflater.inflate(com.bokecc.dance.R.layout.fragment_songnew, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initPager();
        // lazyLoad is empty here, so this call has no effect; each child page loads its own data.
        lazyLoad();
        return rootView;
    }

    private void initPager() {
        // The child fragment manager keeps the page fragments owned by this fragment, so they are
        // destroyed with it and not with the activity.
        pagerAdapter = new SongPagerAdapter(this.getChildFragmentManager());
        mViewpager.setAdapter(pagerAdapter);
        // With a limit of 3 and only three pages, every page stays alive once it has been created,
        // so switching tabs never rebuilds a list.
        mViewpager.setOffscreenPageLimit(3);
        // The customizer must be installed before setViewPager, which is what makes the strip
        // build its tabs through addTab.
        mTabs.setCustomer(new PagerSlidingTabStrip.TabCustomizer() {

            @Override
            public void addTab(ViewGroup tabsContainer, int position) {
                // Copied into a final local so the click listener can capture it.
                final int tabPosition = position;
                View tabView = pagerAdapter.createTabView(position);
                tabView.setFocusable(true);
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        // false jumps straight to the page without a scroll animation.
                        mViewpager.setCurrentItem(tabPosition, false);
                    }
                });
                tabView.setPadding(mTabs.getTabPaddingLeftRight(), 0, mTabs.getTabPaddingLeftRight(), 0);
                // Tabs share the width equally when shouldExpand is on, which styleTabs turns on.
                tabsContainer.addView(tabView, mTabs.getShouldExpand() ? mTabs.getExpandedTabLayoutParams() : mTabs.getDefaultTabLayoutParams());
            }

            @Override
            public void onTabSelectChanged(View tab, boolean selected) {
                updateTabStyle(tab, selected);
            }
        });

        // Attaching the pager makes the strip build one tab per adapter page and follow page
        // changes.
        mTabs.setViewPager(mViewpager);
        styleTabs();
        // Shows the first chart from the start.
        mViewpager.setCurrentItem(0, false);
    }


    /**
     * Sizes are given in dp and converted to pixels for this screen; for example, 18 dp at density
     * 2.0 becomes 36 px.
     */
    private void styleTabs() {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        mTabs.setShouldExpand(true);
        mTabs.setDividerColor(getResources().getColor(com.bokecc.dance.R.color.transparent));
        mTabs.setUnderlineHeight(0);
        mTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        mTabs.setindicatorLinePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, dm));
        mTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, dm));
        mTabs.setTextIsBold(true);
        mTabs.setIndicatorColor(getResources().getColor(com.bokecc.dance.R.color.c_ff9800));
        mTabs.setSelectedTextColor(getResources().getColor(com.bokecc.dance.R.color.c_ff9800));
        mTabs.setTextColorResource(com.bokecc.dance.R.color.c_666666);
        mTabs.setTabBackground(0);
        // Half the screen width as scroll offset keeps the selected tab near the middle when the
        // strip scrolls.
        mTabs.setScrollOffset((int) (CommonUtils.getScreenWidth(GlobalApplication.getAppContext()) * 0.5f));
    }


    /**
     * Each tab is first reset to the normal color and a plain typeface, then the selected one is
     * changed to the selected color and bold. This way a tab that loses selection never keeps the
     * highlighted style.
     */
    private void updateTabStyle(final View tab, boolean selected) {
        TextView textView = (TextView) tab.findViewById(com.bokecc.dance.R.id.tv_tab_text);
        if (textView != null) {
            textView.setTextColor(mTabs.getTextColor());
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            if (selected) {
                textView.setTextColor(mTabs.getSelectedTextColor());
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields, so nothing may use mTabs or mViewpager after this.
        unbinder.unbind();
    }

    @Override
    protected void lazyLoad() {
    }

    /**
     * Supplies the three chart pages and their titles; the titles are used both for the pager and
     * for the custom tab views.
     */
    class SongPagerAdapter extends FragmentStatePagerAdapter {

        public SongPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return SongFragmentSub.newInstance(SongFragmentSub.TYPE_POPULAR);
                case 1:
                    return SongFragmentSub.newInstance(SongFragmentSub.TYPE_RISING);
                case 2:
                    return NewSongListFragment.newInstance();
                // Not reached while getCount returns 3; any other index falls back to the popular
                // chart.
                default:
                    return SongFragmentSub.newInstance(SongFragmentSub.TYPE_POPULAR);
            }
        }

        @Override
        public int getCount() {
            // Must agree with the cases in getItem and getPageTitle.
            return 3;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // The first title is also used when the position is unknown.
            String title = "流行榜";
            switch (position) {
                case 0:
                    title = "流行榜";
                    break;
                case 1:
                    title = "飙升榜";
                    break;
                case 2:
                    title = "新曲榜";
                    break;
            }
            return title;
        }

        public View createTabView(int page) {
            // Inflated with no parent; addTab attaches it later with the strip's layout params.
            View view = LayoutInflater.from(getHostActivity()).inflate(com.bokecc.dance.R.layout.home_top_tab_view, null);
            TextView textView = ((TextView) view.findViewById(com.bokecc.dance.R.id.tv_tab_text));
            textView.setText(getPageTitle(page));
            return view;
        }

    }


}
