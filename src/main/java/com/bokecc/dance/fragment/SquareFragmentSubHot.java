/*
 * Shows a pull-to-refresh list of square topics, loaded page by page from getSquareHot, with a
 * banner carousel as the list header. onCreateView inflates the banner header, sets up the
 * RecyclerView with its scroll and pull listeners, and registers with EventBus. lazyLoad starts
 * the first load once, a pull-down restarts from page one, and reaching the bottom asks for the
 * next page. loadData and its callback share the loading, pageIndex, hasMore and cursor fields:
 * the first page replaces topicList and the banners, and later pages append. BannerPagerAdapter
 * builds one clickable image page for each entry in banners.
 */
package com.bokecc.dance.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.models.ItemTypeInfoModel;
import com.bokecc.dance.models.event.EventSquareHotBanner;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.views.AutoScrollViewPager;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.topic.adapter.TopicPartakeAdapter;
import com.bokecc.topic.view.TopicItemView;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.Recommend;
import com.ixdatia.datasdk.model.SquareHotModel;
import com.ixdatia.datasdk.model.TopicModel;
import com.ixdatia.fitness.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SquareFragmentSubHot extends BaseFragment {
    String TAG = SquareFragmentSubHot.class.getSimpleName();

    @BindView(R.id.srl_container)
    SmartPullableLayout mSrlContainer;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * True from the moment a request is sent until its success or failure callback runs. loadData,
     * onBottom and onPullDown all check it, so only one request is in flight at a time.
     */
    private boolean loading;
    /**
     * Page number sent to getSquareHot, starting at 1. Page 1 means the result replaces the list
     * and the banners. It grows by one after each non-null response.
     */
    private int pageIndex = 1;
    /**
     * Set false when a page comes back with zero topics. loadData then returns at once until a
     * pull-down sets it true again.
     */
    private boolean hasMore = true;
    /**
     * Paging token sent with each request. It is empty for the first page, then holds the tag of
     * the last non-empty response.
     */
    private String cursor = "";

    TopicPartakeAdapter adapter;
    ArrayList<TopicModel> topicList = new ArrayList<>();
    Unbinder unbinder;

    private boolean paused = false;
    public boolean visible = false;

    public static SquareFragmentSubHot newInstance() {
        return new SquareFragmentSubHot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.bokecc.dance.R.layout.fragment_square_sub, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The banner view has to exist before setupRecyclerView runs, because that method installs
        // it as the adapter's header.
        initBannerView(inflater);
        setupRecyclerView();
        // Registered together with the view and unregistered in onDestroyView, so
        // sendDisplayBanner is delivered only while the view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    private void setupRecyclerView() {
        adapter = new TopicPartakeAdapter(getHostActivity(), topicList, "4",
                new TopicItemView.OnDeleteListener() {
                    @Override
                    public void onDelete(TopicModel topic) {
                        ToastUtil.getInstance().showLongToast("删除成功");
                        adapter.removeTopic(topic);
                    }
                });
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getHostActivity(),
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // Requires at least one listed topic, so an empty list at the bottom does not keep
                // firing requests. loadData repeats the loading and hasMore checks itself.
                if (!loading && topicList.size() > 0) {
                    loadData();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onCScrollStateChanged(int firstVisibleitem, int lastVisibleitem) {
                super.onCScrollStateChanged(firstVisibleitem, lastVisibleitem);
                // 滑动
                EventLog.reportEventWithSourceTab("e_square_page_slide", categoryId, "0");
            }
        });
        adapter.setHeaderView(bannerView);
        // Pull-up is off; further pages come only from onBottom.
        mSrlContainer.setPullUpEnabled(false);
        mSrlContainer.setOnPullListener(new SmartPullableLayout.OnPullListener() {

            @Override
            public void onPullDown() {
                if (!loading) {
                    // Resetting the page, hasMore and cursor makes the next response count as the
                    // first page. That response clears the old topics and rebuilds the banners.
                    pageIndex = 1;
                    hasMore = true;
                    cursor = "";
                    loadData();
                }
            }

            @Override
            public void onPullUp() {

            }
        });
    }

    private BannerPagerAdapter bannerAdapter;
    FrameLayout bannerContainer;
    AutoScrollViewPager bannerPager;
    CirclePageIndicator indicator;
    private int bannerHeight = 0;
    private float bannerRatio = 1 / (float) 3;
    private View bannerView;
    private ArrayList<Recommend> banners = new ArrayList<>();

    private void initBannerView(LayoutInflater inflater) {

        bannerView = inflater.inflate(com.bokecc.dance.R.layout.item_square_hot_banner, null);

        bannerPager = (AutoScrollViewPager) bannerView.findViewById(com.bokecc.dance.R.id.scroll_pager);
        indicator = (CirclePageIndicator) bannerView.findViewById(com.bokecc.dance.R.id.indicator);
        bannerContainer = (FrameLayout) bannerView.findViewById(com.bokecc.dance.R.id.radio_scroll_pager);

        // For example, a screenWidth of 1080 with the one-third ratio gives a container of 1080 by
        // 360 pixels.
        bannerHeight = (int) (screenWidth * bannerRatio);
        bannerContainer.getLayoutParams().width = screenWidth;
        bannerContainer.getLayoutParams().height = bannerHeight;
        // Shifts the banner left by 2 sp, converted to pixels for the host activity.
        bannerContainer.setTranslationX(-CommonUtils.spToPx(getHostActivity(), 2f));

    }

    /**
     * Reads the fragment's banners list directly, so its count and pages follow that list. Each
     * page is a new ImageView that is added to and removed from the container.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = new ImageView(container.getContext());
            img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final Recommend recommend = banners.get(position);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            // The local drawable is shown first and is also the placeholder and error image while
            // the banner's pic, passed through addApiHost, loads.
            img.setImageResource(com.bokecc.dance.R.drawable.pic_banner_r1);
            GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(recommend.pic), img, com.bokecc.dance.R.drawable.pic_banner_r1, com.bokecc.dance.R.drawable.pic_banner_r1);

            img.setOnClickListener(new DebouncedClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    super.onClick(v);

                    // A click counts the event, then builds an ItemTypeInfoModel from the banner's
                    // type, url, title and scheme url and hands it to itemOnclick with the host
                    // activity. The click is reported with "17", sourceName and "banner".
                    StatUtils.countEvent(getActivity(), "Event_Discovery_Banner_Click");

                    ItemTypeInfoModel itemTypeInfo = new ItemTypeInfoModel();
                    itemTypeInfo.setType(recommend.type);
                    itemTypeInfo.setActivitype(ItemTypeInfoModel.ActivityType.BANNER);
                    itemTypeInfo.setId(recommend.url);
                    itemTypeInfo.setName(recommend.title);
                    itemTypeInfo.setSchemeUrl(recommend.schemeurl);
                    itemTypeInfo.setActivity(getHostActivity());
                    itemTypeInfo.itemOnclick();
                    itemTypeInfo.pushSongClick(recommend.id, "17", sourceName, "banner", recommend.type);

                }
            });

            container.addView(img);
            return img;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the ViewPager that every page is stale after a data change, so
            // all pages are destroyed and rebuilt from banners.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }// end bannerapdter

    private void onBannerPageSelected(int pos) {
        // No action on banner page selection.
    }

    private String sourceName = "广场";

    @Override
    protected void lazyLoad() {
        // Runs onBannerPageSelected(0) whenever exactly one banner is present, then loads only on
        // the first call for this fragment. isLoaded stays true afterwards, so later loads come
        // from pull-down or scrolling.
        if (banners != null
                && banners.size() == 1) {
            onBannerPageSelected(0);
        }
        if (!isAdded()) {
            return;
        }
        if (!isLoaded) {
            isLoaded = true;
        } else {
            return;
        }
        loadData();
    }

    public String categoryId = "-1";

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
    }

    @Subscribe
    public void sendDisplayBanner(EventSquareHotBanner message) {
        // The banner count is checked 500 ms after the event arrives, not at arrival.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (banners != null
                        && banners.size() == 1) {
                    onBannerPageSelected(0);
                }
            }
        }, 500);
    }

    /**
     * Requests the current page unless the host is gone, a request is already running, or the last
     * page was empty. Without a network connection it shows a toast and ends the pull animation,
     * leaving all paging state unchanged.
     */
    private void loadData() {
        if (getHostActivity() == null) {
            return;
        }
        if (loading || !hasMore) {
            return;
        }

        if (!NetWorkHelper.isConnected(GlobalApplication.getAppContext())) {
            ToastUtil.getInstance().showToast5("网络连接失败!请检查网络是否打开");
            mSrlContainer.stopPullBehavior();
            return;
        }

        // Set before the request is queued, so a second scroll or pull cannot start another
        // request while this one is pending.
        loading = true;
        StatUtils.countEventWithLabel(GlobalApplication.getAppContext(), "EVENT_SQUARE_LOAD_DATA", "0");
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getSquareHot(pageIndex, cursor, categoryId), new SimpleResponseCallback<SquareHotModel>() {

                    @Override
                    public void onSuccess(SquareHotModel square, ResponseCallback.ResponseInfo info) throws Exception {
                        handleResult(square, info);
                    }

                    // Only a non-null result changes the list, the banners or pageIndex. loading
                    // is cleared and the pull animation stopped in either case.
                    public void handleResult(SquareHotModel square, ResponseCallback.ResponseInfo info) throws Exception {
                        if (square != null) {
                            List<TopicModel> topics = square.getList();
                            List<Recommend> bannerList = square.getBanner();
                            if (topics != null) {
                                // pageIndex still holds the requested page here, because it is
                                // incremented only at the end.
                                if (pageIndex == 1) {
                                    topicList.clear();
                                }
                                // An empty page ends paging and leaves cursor unchanged; on the
                                // first page it also shows the no-data state. Example: page 1 has
                                // 10 topics, so cursor takes the response tag and pageIndex
                                // becomes 2. Page 2 has none, so hasMore becomes false and later
                                // loads return until a pull-down.
                                if (topics.size() == 0) {
                                    hasMore = false;
                                    if (pageIndex == 1) {
                                        adapter.setLoadingState(hasMore, "暂无数据");
                                    }
                                } else {
                                    //更新下一页的cursor
                                    cursor = info.getTag();
                                }
                                topicList.addAll(topics);
                                adapter.setTopicList(topicList);
                            }
                            // Banners are replaced only with the first page. If that page has
                            // none, the whole banner container is hidden.
                            if (pageIndex == 1) {
                                banners.clear();
                                if (bannerList != null && bannerList.size() > 0) {
                                    banners.addAll(bannerList);
                                    bannerContainer.setVisibility(View.VISIBLE);
                                    // A new adapter is created for each first-page result, and
                                    // auto scrolling starts with an interval argument of 4000.
                                    bannerAdapter = new BannerPagerAdapter();
                                    bannerPager.setAdapter(bannerAdapter);
                                    bannerPager.startAutoScroll(4000);
                                    // With one banner no indicator is attached. With more, the
                                    // indicator follows the pager and each selected page is passed
                                    // to onBannerPageSelected.
                                    if(banners.size() == 1) {
                                        onBannerPageSelected(0);
                                    } else {
                                        indicator.setViewPager(bannerPager);
                                        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                            @Override
                                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                            }

                                            @Override
                                            public void onPageSelected(int position) {
                                                onBannerPageSelected(position);
                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int state) {

                                            }
                                        });
                                    }
                                } else {
                                    bannerContainer.setVisibility(View.GONE);
                                }
                            }
                            pageIndex++;
                        }
                        loading = false;
                        mSrlContainer.stopPullBehavior();
                    }

                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                        // On failure pageIndex and cursor stay as they were, so the next attempt
                        // requests the same page again.
                        ToastUtil.getInstance().showToast5(message);
                        loading = false;
                        mSrlContainer.stopPullBehavior();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }
}
