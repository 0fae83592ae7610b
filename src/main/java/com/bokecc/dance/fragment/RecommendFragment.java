/*
 * Shows a two-column staggered feed of recommended videos with pull-down refresh, bottom paging, a
 * cached first page and exposure reporting for videos and ads. onCreateView builds the views and
 * adapter, then wires the exposure manager to them and decides whether ad-like item types 5 and 6
 * are shown today. lazyLoad first restores the cached first page, then requestRecommend fetches
 * page 1; later pages follow as the list reaches its bottom, using the page and lastId cursor
 * advanced after each non-empty reply. Accepted items pass through addVideo, which numbers them
 * and appends them to videoList, the list the adapter draws. isLoading keeps bottom loads and
 * pull-downs from starting a request while one runs, and refreshNo and refreshCount are read into
 * every exposure and track event.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.ButterKnife;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.ObjectCache;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.StatusBarUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.BaseFeedAdapter;
import com.bokecc.dance.adapter.RecommendAdapter;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.view.callback.AdVideoCallback;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.event.EventListPosition;
import com.bokecc.dance.serverlog.AdStatLog;
import com.bokecc.dance.views.pulltozoomview.RecyclerViewHeaderAdapter;
import com.bokecc.dance.views.recyclerview.EmptyRecyclerView;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyVideoResponse;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.exposure.ExposureManager;
import com.ixdatia.liblog.exposure.listener.ExposureListener;
import com.ixdatia.liblog.request.ReportParams;
import com.ixdatia.liblog.video.ExposureData;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * Acts as the ExposureInfoProvider, so onGet supplies the page, module and refresh context for
 * exposures, and as an AdVideoCallback, so a closed ad card is taken out of the feed.
 */
public class RecommendFragment extends BaseFragment implements ExposureInfoProvider, AdVideoCallback {
    private static final String TAG = "RecommendFragment";
    private ImageView ivFinish;
    private TextView titleView;
    private SmartPullableLayout pullLayout;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private RecommendAdapter<TDVideoModel> adapter;
    /**
     * Set true when a request starts and cleared by each success, error and failure callback;
     * bottom loads and pull-downs do nothing while it is true.
     */
    private boolean isLoading = false;
    /**
     * Paging cursor sent with each request; loadData resets it to "0", and each reply sets it from
     * the id of one of its last entries.
     */
    private String lastId;
    /**
     * Backing list handed to the adapter through setItems; addVideo appends to it, a successful
     * refresh clears it, and closing an ad removes from it.
     */
    private List<TDVideoModel> videoList = new ArrayList<>();
    /**
     * Page number sent with the request; it is reset to 1 by loadData and raised only after a
     * non-empty reply, and page 1 is the reply that gets cached and sets the theme header.
     */
    private int page = 1;
    /**
     * Running 1-based position stamped on each accepted item; only a successful refresh resets it,
     * so numbering continues across pages, e.g. items 1 to 10 on page 1 and 11 onward on page 2.
     */
    private int positionCounter = 1;
    /**
     * Each bottom load raises this and refreshCount by one, while each pull-down lowers this and
     * raises refreshCount; both go out as strings in the exposure parameters and track events.
     */
    private int refreshNo = 1;
    private int refreshCount = 1;
    private String cPage = "";
    private String cModule = "";
    /**
     * Set once lazyLoad has started the first load; refresh does nothing until then, and later
     * lazyLoad calls only log.
     */
    private boolean isLoaded2 = false;
    /**
     * Set by checkNewDay; while false, addVideo drops items of type 5 and 6.
     */
    private boolean isNewDay;
    private TextView tvBack;//返回

    public static RecommendFragment newInstance() {
        return new RecommendFragment();
    }

    /**
     * Captured in onAttach; used to build the adapter and to read preferences in onResume.
     */
    private Activity activity;
    private LayoutInflater layoutInflater;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);
        activity = activity1;
        layoutInflater = activity.getLayoutInflater();
    }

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
        AppLogger.info("MainActivity", "RecommendFragment:onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
        // initViews must run before initTitle and initExposure, because it finds titleView and
        // creates the recyclerView and adapter that those two use.
        ButterKnife.bind(rootView);
        initViews(rootView);
        initTitle();
        initExposure();
        checkNewDay();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Pads the header by the status bar height so the title is not drawn under it.
        StatusBarUtils.applyStatusBarPadding(rootView.findViewById(com.ixdatia.fitness.R.id.layout_header));
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        titleView.setText(getString(R.string.home_tiny_video));
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the feed-ad flag and the time the feed ad was closed. If the flag is 1 and that time
     * is today (daysBetween gives 0), isNewDay is false; if the flag is 1 on another day, both
     * preferences are reset and isNewDay is true; any other flag also gives true. If the stored
     * time does not parse, dif keeps -1 and counts as another day.
     */
    private void checkNewDay() {
        int status = AppPrefs.getShowFeedAd(GlobalApplication.getAppContext());
        String showTime = AppPrefs.getCloseFeedAdTime(GlobalApplication.getAppContext());
        int dif = -1;
        try {
            dif = TimeUtils.daysBetween(new Date(), TimeUtils.parseDateTime(showTime));
        } catch (ParseException e) {
        }
        if (status == 1) {
            if (dif == 0) {
                isNewDay = false;
            } else {
                isNewDay = true;
                AppPrefs.setCloseFeedAdTime(GlobalApplication.getAppContext(), "");
                AppPrefs.setShowFeedAd(GlobalApplication.getAppContext(), 0);
            }
        } else {
            isNewDay = true;
        }
    }

    @Override
    protected void lazyLoad() {
        // These events are counted on every call; only the data load below is guarded by
        // isLoaded2.
        StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_XB_HOME_RECOMMEND");
        ActionLogger.LogSender.logEvent("", "0");
        if (isLoaded2) {
            return;
        }
        // Cached data is read in the background while the network request also starts, so the
        // cache can fill an empty list before the reply arrives.
        loadCachedData();
        isLoaded2 = true;
        loadData(false);
        reportPageView("auto");
    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
    }

    /**
     * 初始化曝光
     */
    private void initExposure() {
        //曝光参数定义
        exposureHelper = new ExposureManager();
        // Passes whether a cached recommend page exists, which is the same key that loadCachedData
        // reads.
        exposureHelper.setSkipNextAttach(ObjectCache.exists2("CACHE_KEY_RECOMMEND2"));
        exposureHelper.putParam("source", "")
                .putParam("client_module", "")
                .putParam("", "90000")
                .putParam("c_page", cPage)
                .putParam("c_module", cModule);
        exposureHelper.addPosition(7);
        exposureHelper.addPosition(4);
        exposureHelper.addPosition(11);
        exposureHelper.setListener(new ExposureListener() {
            @Override
            public void onExposed(int position, List<ExposureItem> items) {
                // Only exposures reported for position 7 are acted on. Each TDVideoModel carrying
                // an ad with ad_source 1 goes to both AdReporter and AdStatLog.reportAd; an ad
                // from any other source is only logged through reportAdShowOnce, and items without
                // an ad are ignored.
                if (position == 7) {
                    for (ExposureItem exposureItem : items) {
                        if (exposureItem instanceof TDVideoModel) {
                            final TDVideoModel item = (TDVideoModel) exposureItem;
                            if (item.getAd() != null && item.getAd().ad_source == 1) {
                                AdReporter.reportExposure(item.getAd());
                                AdStatLog.reportAd("", "", item.getAd(), item.position);
                            } else {
                                if (item.getAd() != null) {
                                    AdStatLog.reportAdShowOnce("", item.getAd(), item.position);
                                }
                            }
                        }
                    }
                }
            }
        });
        exposureHelper.setParamsListener(new ExposureManager.ParamsListener() {
            @Override
            public void applyParams(HashMap<String, Object> params) {
                // The counters are read when the parameters are applied, not when the listener is
                // set, so each batch carries the latest refresh values.
                params.put("refreshno", Integer.toString(refreshNo));
                params.put("refresh", Integer.toString(refreshCount));
            }
        });
        exposureHelper.setVideoSendListener(new ExposureManager.VideoSendListener() {
            @Override
            public void onVideoSend(ExposureItem item) {
                // Only VideoModel items produce a track event; it combines the item's own ids,
                // rank, position and page with this fragment's page, module and counters.
                if (item instanceof VideoModel) {
                    VideoModel model = (VideoModel) item;
                    ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder()
                            .setChannelId("90000")
                            .setFromSource("")
                            .setPageName(cPage)
                            .setModuleName(cModule)
                            .setRefreshNo(Integer.toString(refreshNo))
                            .setRefresh(Integer.toString(refreshCount))
                            .setVideoId(model.getVid())
                            .setRecInfo(model.getRecinfo())
                            .setRequestToken(model.getRtoken())
                            .setShowRank(model.getShowRank())
                            .setPosRank(model.getPosrank())
                            .setPosition(model.getPosition())
                            .setPage(model.getPage())
                            .setVidType(Integer.toString(model.getVid_type()))
                            .setVideoUid(model.getUid())
                            .setItemType(Integer.toString(model.getItem_type()));
                    ActionLogger.LogSender.logTrackEvent(builder);
                }
            }
        });
        // Needs both recyclerView and adapter already created, which is why onCreateView calls
        // initViews first.
        exposureHelper.register(recyclerView, adapter);
    }

    @Override
    public ExposureData onGet() {
        // Carries the same channel, page, module and counter values that the exposure manager
        // sends.
        return new ExposureData.ExposureDataBuilder().setCModule(cModule).setCPage(cPage).setRefreshNo(Integer.toString(refreshNo))
                .setRefresh(Integer.toString(refreshCount)).setCid("90000").build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register call in initViews.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Filled by addVideo alongside videoList and cleared with it on refresh; ad-close removals
     * change only videoList.
     */
    private ArrayList<TDVideoModel> allVideos = new ArrayList<>();

    private void loadCachedData() {
        // Restores the cache only while the list is empty, so it cannot overwrite items already
        // shown. The read runs on an IO thread and the parsing in handleResponse runs on the main
        // thread.
        if (videoList != null && videoList.size() == 0) {
            Single.fromCallable(() -> readCache())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(json -> handleResponse(json));
        }
    }

    private static String readCache() throws Exception {
        return ObjectCache.readObject("CACHE_KEY_RECOMMEND2");
    }

    /**
     * Parses cached JSON in the same shape saveCache writes. Themes, when present, set the adapter
     * header, and recommend entries pass through addVideo except those of item type 7. If the list
     * then holds items, the adapter gets them and is told they were inserted from index 0, e.g. 12
     * accepted items give notifyItemRangeInserted(0, 12).
     */
    private void handleResponse(String responseJson) throws Exception {
        AppLogger.debug(TAG, "responseJson : " + responseJson);
        if (!TextUtils.isEmpty(responseJson)) {

            Gson gson = new Gson();
            TinyVideoResponse model = gson.fromJson(responseJson, new TypeToken<TinyVideoResponse>() {
            }.getType());
            if (model == null) {
                return;
            }
            if (model.small_video_theme != null && model.small_video_theme.size() > 0) {
                if (adapter != null) {
                    List<TDVideoModel> themeData = new ArrayList<>();
                    for (int i = 0; i < model.small_video_theme.size(); i++) {
                        themeData.add(TDVideoModel.convertFromNet(model.small_video_theme.get(i)));
                    }
                    adapter.setThemes(themeData);
                    adapter.addHeaderView();
                }
            }
            // Item type 7 entries are never restored from the cache, while the network path drops
            // them only when the app's clear-ad flag is on.
            for (int i = 0; i < model.recommend.size(); i++) {
                TDVideoModel item = TDVideoModel.convertFromNet(model.recommend.get(i));
                if (item != null && item.getItem_type() != 7) {
                    addVideo(item);
                }
            }
        }
        if (adapter != null && !videoList.isEmpty()) {
            adapter.setItems(videoList);
            adapter.notifyItemRangeInserted(0, videoList.size());
            AppLogger.debug(TAG, "");
        }
    }

    /**
     * When isNewDay is false, items of type 5 and 6 are skipped and use no position number; every
     * other item gets the next position and the current page as strings. Example: with
     * positionCounter at 3, page 2 and a type 5 item on a day that is not new, the item is dropped
     * and the next normal item gets position "3" and page "2".
     */
    private void addVideo(TDVideoModel e) {
        try {
            if (!isNewDay) {
                if (e.getItem_type() != 5 && e.getItem_type() != 6) {
                    e.position = Integer.toString(positionCounter++);
                    e.page = Integer.toString(page);
                    videoList.add(e);
                    allVideos.add(e);
                }
            } else {
                e.position = Integer.toString(positionCounter++);
                e.page = Integer.toString(page);
                videoList.add(e);
                allVideos.add(e);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initViews(View rootView) {
        titleView = rootView.findViewById(butterknife.R.id.title);
        tvBack = rootView.findViewById(com.ixdatia.fitness.R.id.tv_back);
        tvBack.setVisibility(View.GONE);
        ivFinish = rootView.findViewById(com.ixdatia.fitness.R.id.ivfinish);
        ivFinish.setVisibility(View.GONE);
        // The icon is set even though the view stays hidden.
        ivFinish.setImageResource(R.drawable.icon_tindy_video);
        ivFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Guarded so a recreated view does not register this fragment twice; onDestroy unregisters
        // it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        pullLayout = rootView.findViewById(com.ixdatia.fitness.R.id.srl_container);

        recyclerView = rootView.findViewById(R.id.rcv_attention);
        // The loading view is shown while the list has no items, and the request callbacks switch
        // it to the empty or error state.
        if (recyclerView instanceof EmptyRecyclerView) {
            ((EmptyRecyclerView) recyclerView).setEmptyView(rootView.findViewById(R.id.rcv_loading));
        }
        // Two columns stacked vertically, letting cards of different heights interleave.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecommendAdapter<>(activity);
        adapter.setShowAvatar(true);
        adapter.setSource("", "");
        adapter.setAdListener(this);
        // Closing an ad card removes that item from videoList and rebinds the whole list; any
        // exception is printed and the list is left as it is.
        adapter.setAdListener(new AdVideoCallback() {
            @Override
            public void onAdVideoClose(TDVideoModel data) {
                try {
                    videoList.remove(data);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdVideoClick(TDVideoModel data) {
            }
        });
        adapter.setItemActionListener(new BaseFeedAdapter.ItemActionListener() {
        });

        recyclerView.setAdapter(adapter);
        // With no animator, inserts, removals and full rebinds take effect without item
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new OnRcvScrollListener(pullLayout) {
            @Override
            public void onBottom() {
                super.onBottom();
                // A next page is requested only when no request is running and the last reply was
                // not empty; the counters change right after the request starts, before its reply
                // arrives.
                if (!isLoading && !noMoreData) {
                    requestRecommend(false);
                    reportPageView("pull_up");
                    refreshNo++;
                    refreshCount++;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is the idle scroll state, and canScrollVertically(-1) is false only at
                // the very top, so this fires when scrolling stops at the top.
                if (newState == 0 && !recyclerView.canScrollVertically(-1)) {
                    List<TDVideoModel> all = adapter.items;
                    onListScrolled(all, 0, 2);
                }
            }
        });
        pullLayout.setOnPullListener(new SmartPullableLayout.OnPullListener() {
            @Override
            public void onPullDown() {
                // Restarts paging from page 1; the reply replaces the list because
                // requestRecommend is called with true.
                if (!isLoading) {
                    loadData(false);
                    reportPageView("pull_down");
                    refreshNo--;
                    refreshCount++;
                }
            }

            @Override
            public void onPullUp() {

            }
        });

        // A recreated view shows any items the fragment already holds, without waiting for a
        // request.
        if (!videoList.isEmpty()) {
            adapter.setItems(videoList);
            adapter.notifyItemRangeInserted(0, videoList.size());
        }
    }

    public void scrollToTop() {
        if (null != recyclerView) {
            // Delayed by 200 ms, and the view is checked again when the task runs.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != recyclerView) {
                        recyclerView.scrollToPosition(0);
                    }
                }
            }, 200);
        }
    }

    /**
     * Sends the same source, page, module and channel values to both the report API and the action
     * logger.
     */
    private void reportPageView(String fromSource) {
        new ReportParams.Builder()
                .setFromSource(fromSource)
                .setPageName(cPage)
                .setModuleName(cModule)
                .setChannelId("90000").build().reportSource();
        ActionLogger.LogSender.logPageEvent(fromSource, "90000", cPage, cModule);
    }

    @Override
    protected String getPageCode() {
        return "";
    }

    public void refresh() {
        if (!isLoaded2) {
            return;
        }
        // Passing true scrolls to the top before the request as well as after the reply.
        loadData(true);
        reportPageView("auto");
    }

    private boolean noMoreData = false;

    /**
     * 加载数据
     *
     * @param isRefresh 是否刷新操作
     */
    public void loadData(boolean isRefresh) {
        // Resets the cursor and the end-of-data flag before any network check, so a later bottom
        // load starts from page 1.
        noMoreData = false;
        lastId = "0";
        page = 1;
        if (isRefresh && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        // Without a network connection, the pull spinner stops, a toast is shown and no request is
        // sent; isLoading is left unchanged.
        if (!NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            if (null != pullLayout) {
                pullLayout.stopPullBehavior();
            }
            ToastUtil.getInstance().showToast5("");
            return;
        }
        // Always passes true, so a successful reply replaces the current list.
        requestRecommend(true);
    }

    private void requestRecommend(boolean isRefresh) {
        isLoading = true;
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getRecommend("recommend_channel", page, lastId).enqueue(new CommonCallBack<TinyVideoResponse>() {
            @Override
            public void deliverSuccess(Call<BaseModel<TinyVideoResponse>> call, BaseModel<TinyVideoResponse> responseBaseModel) {
                // A reply that arrives after the fragment is detached is dropped before any view
                // is touched.
                if (!isAdded()) {
                    return;
                }
                isLoading = false;
                // The lists are cleared only once a reply arrives, so old items stay visible while
                // the request runs.
                if (isRefresh) {
                    videoList.clear();
                    allVideos.clear();
                    positionCounter = 1;
                }
                // A missing body, missing data or empty recommend list ends paging through
                // noMoreData and shows the empty view; page is not advanced.
                if (responseBaseModel == null || responseBaseModel.getDatas() == null || responseBaseModel.getDatas().recommend == null || responseBaseModel.getDatas().recommend.size() <= 0) {
                    noMoreData = true;
                    if (recyclerView instanceof EmptyRecyclerView) {
                        ((EmptyRecyclerView) recyclerView).showEmptyView();
                    }
                } else {
                    if (page == 1) {
                        // The first page is saved in the background, and the save is disposed when
                        // the activity is destroyed.
                        Completable.fromAction(() -> {
                            saveCache(responseBaseModel);
                        }).subscribeOn(Schedulers.io()).as(AutoDisposeUtils.autoDisposeOnDestroy(getActivity())).subscribe();

                        List<TDVideoModel> themeData = new ArrayList<>();
                        if (responseBaseModel.getDatas().small_video_theme != null) {
                            for (int i = 0; i < responseBaseModel.getDatas().small_video_theme.size(); i++) {
                                themeData.add(TDVideoModel.convertFromNet(responseBaseModel.getDatas().small_video_theme.get(i)));
                            }
                        }
                        if (themeData.size() > 0) {
                            adapter.setThemes(themeData);
                            adapter.addHeaderView();
                            adapter.setNewTotal(responseBaseModel.getDatas().count);
                        } else {
                            // When no themes are sent, any existing header at index 0 is removed
                            // so an old theme row does not stay.
                            RecyclerViewHeaderAdapter.HeaderHolder holder = adapter.getHeader(0);
                            if (holder != null) {
                                adapter.removeHeader(holder);
                            }
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                List<TDVideoModel> all = adapter.items;
                                onListScrolled(all, 0, 2);
                            }
                        }, 500);
                    }
                    // Counted before the new items are added, so the inserted range starts here.
                    int startCount = adapter.getItemCount();
                    for (int i = 0; i < responseBaseModel.getDatas().recommend.size(); i++) {
                        VideoModel video = responseBaseModel.getDatas().recommend.get(i);
                        TDVideoModel item = TDVideoModel.convertFromNet(video);
                        int itemType = video.getItem_type();
                        // Item type 7 entries are skipped only when the app's clear-ad flag is
                        // set.
                        if (!GlobalApplication.getGlobalApp().isClearAd() || itemType != 7) {
                            addVideo(item);
                            // The cursor comes from the last entry, or from the one before it when
                            // the last is type 5 or 6. Example: for 10 entries where entry 9 is
                            // type 6, lastId becomes the id of entry 8. This runs only when the
                            // last entry passes the type 7 filter.
                            if (i == responseBaseModel.getDatas().recommend.size() - 1) {
                                if (itemType != 5 && itemType != 6) {
                                    lastId = video.getId();
                                } else {
                                    lastId = responseBaseModel.getDatas().recommend.get(responseBaseModel.getDatas().recommend.size() - 2).getId();
                                }
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.setPageSize(responseBaseModel.getPagesize());
                        adapter.setItems(videoList);
                        notifyInserted(isRefresh, startCount);
                    }
                    // The page advances only after a non-empty reply.
                    page++;
                }
                if (pullLayout != null) {
                    pullLayout.stopPullBehavior();
                }
                // Scrolls to the top again after the refresh, so the new first items are visible.
                if (isRefresh && recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            }

            private void notifyInserted(boolean isRefresh, int startCount) {
                if (isRefresh) {
                    // A refresh replaces the whole list, so every item is rebound.
                    adapter.notifyDataSetChanged();
                    return;
                }
                AppLogger.info(TAG, "run: startcount--" + startCount + "--list.size--" + videoList.size());
                // Only the new tail is announced; e.g. 20 items before and 30 after gives
                // notifyItemRangeInserted(20, 10).
                adapter.notifyItemRangeInserted(startCount, adapter.getItemCount() - startCount);
            }

            // Stores only the data part of the reply as JSON, which is the TinyVideoResponse shape
            // that handleResponse parses.
            private void saveCache(BaseModel responseBaseModel) throws Exception {
                Gson gson = new Gson();
                String json = gson.toJson(responseBaseModel.getDatas());
                String key = "CACHE_KEY_RECOMMEND2";
                ObjectCache.saveObject(json, key);
            }

            @Override
            public void onErrorMessage(String message) {
                super.onErrorMessage(message);
                // Clears the loading flag, shows the error view and stops the pull spinner; the
                // list shown so far is left in place.
                isLoading = false;
                if (recyclerView instanceof EmptyRecyclerView) {
                    ((EmptyRecyclerView) recyclerView).showErrorView();
                }
                if (null != pullLayout) {
                    pullLayout.stopPullBehavior();
                }
            }

            @Override
            public void deliverFailure(Call<BaseModel<TinyVideoResponse>> call, Throwable t) {
                if (null != pullLayout) {
                    pullLayout.stopPullBehavior();
                }
                try {
                    // The failure is counted with the throwable's message; an exception from
                    // counting is caught so the state reset below still runs.
                    StatUtils.countEventWithLabel(GlobalApplication.getAppContext(), "EVENT_RECOMMEND_DATA_FAIL", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isLoading = false;
                if (recyclerView instanceof EmptyRecyclerView) {
                    ((EmptyRecyclerView) recyclerView).showErrorView();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPagerSlidePosition(EventListPosition event) {
        // Delivered on the main thread, so the list can be scrolled directly to the posted
        // position.
        recyclerView.scrollToPosition(event.getPosition());
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the header was clicked, the new-message count is reloaded from preferences, the
        // list is rebound and the flag is cleared so this runs once per click.
        if (adapter != null && adapter.headerClicked) {
            String count = AppPrefs.getCountTinyVideoMessage(activity);
            adapter.setNewTotal(count);
            adapter.notifyDataSetChanged();
            adapter.headerClicked = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void onListScrolled(List<TDVideoModel> all, int num, int pageSize) {
    }

    @Override
    public void onAdVideoClick(TDVideoModel model) {
    }

    @Override
    public void onAdVideoClose(TDVideoModel model) {
        // Removes the closed ad from videoList only, then rebinds the whole list.
        videoList.remove(model);
        adapter.notifyDataSetChanged();
    }
}
