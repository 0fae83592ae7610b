/*
 * Hosts the search results as a two-page pager, with videos on page 0 and users on page 1, and
 * keeps it in step with tab clicks and new search keys. Pages are built once, after the view
 * exists, through the dispatchVisible and lazyLoad pair. The adapter creates each child and keeps
 * a reference to it. Tab clicks from either child arrive over RxBus, switch the page and are
 * logged, and selecting the user page asks that child to load or re-report. updateSearch passes a
 * new key down to both children.
 */
package com.bokecc.dance.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.RxBus;
import com.bokecc.dance.models.rxbusevent.ClickSearchTabE;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.views.ClearableEditText;
import com.bokecc.dance.views.CustomViewPager;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.fitness.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultNewFragment extends BaseFragment {
    private String TAG = "SearchResultFragment";
    private String searchKey;
    private String clientModule;
    private String fromModule;

    public static SearchResultNewFragment newInstance(String key, String module, String fmodule) {
        SearchResultNewFragment searchResultFragment = new SearchResultNewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search_key", key);
        bundle.putString("client_module", module);
        bundle.putString("f_module", fmodule);
        searchResultFragment.setArguments(bundle);
        return searchResultFragment;
    }

    @BindView(R.id.edt_search)
    ClearableEditText mEtSearch;
    @BindView(R.id.tv_search)
    TextView mTvSearch;
    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.viewpager)
    CustomViewPager mViewPager;
    Unbinder unbinder;

    private SearchResultAllFragment allFragment;
    private SearchMoreFragment moreFragment;

    private TabPagerAdapter pagerAdapter;

    private boolean viewCreated = false;
    /**
     * These two flags make setupViewPager run once. pendingLoad starts true. dispatchVisible
     * clears it and calls lazyLoad, which sets it back to true before building, so every later
     * lazyLoad returns at once.
     */
    private boolean pendingLoad = true;

    private List<String> tabTitles = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            searchKey = bundle.getString("search_key");
            clientModule = bundle.getString("client_module");
            fromModule = bundle.getString("f_module");
        }

        tabTitles.add("视频");
        tabTitles.add("用户");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.bokecc.dance.R.layout.fragment_search_result, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Runs after binding because it uses mViewPager; dispatchVisible comes next and builds the
        // pages.
        lockViewPagerScroll();
        dispatchVisible();
        observeTabClicks();
        return view;
    }

    private void observeTabClicks() {
        // There is no source filter here, so clicks posted by either child switch the page.
        RxBus.getInstance().toFlowable(ClickSearchTabE.class)
                .as(AutoDisposeUtils.autoDisposeOnDestroy(this))
                .subscribe(e -> onTabClicked(e));
    }

    private void onTabClicked(ClickSearchTabE e) throws Exception {
        // Position 0 selects the video page and any other value the user page; the page is set
        // only when it differs, and without animation.
        if(e.getPos() == 0){
            if(mViewPager != null && mViewPager.getCurrentItem() != 0){
                mViewPager.setCurrentItem(0,false);
            }
        }else{
            if(mViewPager != null && mViewPager.getCurrentItem() != 1) {
                mViewPager.setCurrentItem(1, false);
            }
        }
        HashMapReplaceNull<String,Object> map = new HashMapReplaceNull<>();
        map.put("event_id","e_search_result_page_tab_click");
        // The logged tab type is 1-based: a click on position 1 is sent as 2.
        map.put("p_type",e.getPos() + 1);
        map.put("p_key",searchKey);
        EventLog.sendEvent(map);
    }

    @Override
    protected void lazyLoad() {
        if (pendingLoad) {
            return;
        }
        pendingLoad = true;
        if (!viewCreated) {
            return;
        }
        setupViewPager(tabTitles);
    }

    private void dispatchVisible() {
        viewCreated = true;
        if (pendingLoad) {
            pendingLoad = false;
            lazyLoad();
        }
    }

    private void setupViewPager(List<String> tabTitles) {
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabTitles);
        mViewPager.setAdapter(pagerAdapter);
        // A limit of 2 covers both pages, so neither child is destroyed while the other is shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    // Selecting the user page either loads its first page or re-reports exposure
                    // for rows already loaded.
                    case 1:
                        if (moreFragment != null) {
                            moreFragment.reloadIfNeeded();
                        }
                        break;
                    case 0:
                        if (allFragment != null) {
                            allFragment.onHidden();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts on the video page without animation.
        mViewPager.setCurrentItem(0, false);
    }

    /**
     * Creates a new child each time the pager asks for a page and records it in allFragment or
     * moreFragment, so those fields point at the most recently created child.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        List<String> titles;
        ArrayMap<Integer, Fragment> fragmentCache;

        public TabPagerAdapter(FragmentManager fm, List<String> titles) {
            super(fm);
            this.titles = titles;
            fragmentCache = new ArrayMap<>();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = allFragment = SearchResultAllFragment.newInstance(searchKey, clientModule, fromModule);
            } else if (position == 1) {
                // Built with oldSearch false, so this child waits for reloadIfNeeded before
                // loading.
                fragment = moreFragment = SearchMoreFragment.newInstance(searchKey, clientModule, false);
            }
            // Any position other than 0 or 1 stores and returns null.
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Falls back to 2 pages when no titles were given.
            return titles != null ? titles.size() : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as changed, so a data-set change rebuilds
            // all children.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }


    private void lockViewPagerScroll() {
        mViewPager.setScroll(false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Moves back to the video page and forwards the new key to each child that exists. The user
     * child only empties its list; its rows return when page 1 is selected again and
     * reloadIfNeeded finds the list empty.
     */
    public void updateSearch(String key, String module, String fmodule) {
        searchKey = key;
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0, false);
        }
        if (allFragment != null) {
            allFragment.updateSearchParams(key, module, fmodule);
        }
        if (moreFragment != null) {
            moreFragment.updateSearch(key, module);
        }
    }
}
