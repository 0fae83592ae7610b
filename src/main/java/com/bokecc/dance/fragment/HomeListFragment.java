/*
 * Shows one home-feed tab as a paged vertical video list, fetching pages from loadTabDetail with
 * tab and sub-tab ids split out of the "param_action" argument. A first page replaces the list and
 * later pages are appended. Data is requested only once lazyLoad has been called and the view
 * exists, and whichever of the two comes second starts loadTabData through the pendingLoad and
 * viewCreated flags. Reaching the bottom fetches the next page, while pull-down resets the cursor
 * fields and fetches page 1 again; both handlers skip the request while isLoading is set. The page
 * and module codes chosen in onCreate, together with refreshNo, are attached to every exposure
 * event and returned from onGet.
 */
package com.bokecc.dance.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.AHomeDanceAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.serverlog.VideoDisplayReporter2;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.model.TabDetailModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.exposure.ExposureManager;
import com.ixdatia.liblog.video.ExposureData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeListFragment extends BaseFragment implements ExposureInfoProvider {

    /**
     * Expected in the form "tabId/subTabId"; splitActionPath keeps the first two segments after
     * splitting on '/'.
     */
    private String actionPath = null;
    private String sourceName = null;
    private String clientModule = null;
    private String subTabId;
    private String tabId;
    private RecyclerView recyclerView;
    private SmartPullableLayout pullLayout;
    private ProgressBar progressBar;
    private AHomeDanceAdapter adapter;
    /**
     * Set when a request starts and cleared in both callbacks, so bottom and pull-down handlers do
     * not overlap requests.
     */
    private boolean isLoading = false;
    private boolean hasMore = true;
    private boolean viewCreated = false;
    /**
     * Records that lazyLoad asked for data; if the view did not exist yet, markVisible replays the
     * load.
     */
    private boolean pendingLoad = false;
    /**
     * Next page to request: starts at 1 and is incremented after each response that carries data.
     */
    private int pageNo = 1;
    /**
     * Running 1-based position across pages, e.g. a first page of 10 videos gets positions 1 to 10
     * and the next page starts at 11.
     */
    private int positionCounter = 1;
    /**
     * Cursor sent with each request, taken from the response tag, or from the last loaded video's
     * id when the tag is empty.
     */
    private String endId = "";
    private ArrayList<TDVideoModel> videoList = new ArrayList<>();
    /**
     * Sent with exposure events; onBottom increments it and onPullDown decrements it.
     */
    private int refreshNo = 1;
    private String pageCode = "P021";
    private String moduleCode = "M032";
    private int cid = 0;

    /**
     * The first matching branch picks the event, checking clientModule text before cid; the
     * ActionLogger send below runs whether or not any branch matched.
     */
    public void reportShow() {
        if(TextUtils.equals("生活",clientModule)) {
            StatUtils.countEvent(getHostActivity(), "EVENT_LIFE_SHOW");
        } else if(TextUtils.equals("搞笑",clientModule)) {
            StatUtils.countEvent(getHostActivity(), "EVENT_JOKE_SHOW");
        } else if(TextUtils.equals("娱乐",clientModule)) {
            StatUtils.countEvent(getHostActivity(), "Event_AMUSE_SHOW");
        } else if (cid == 80100) {
            StatUtils.countEvent(getHostActivity(), "EVENT_HOME_YANGSHENG_CLICK");
        } else if (cid == 80300) {
            StatUtils.countEvent(getHostActivity(), "EVENT_HOME_MEISHI_CLICK");
        } else if (cid == 80200) {
            StatUtils.countEvent(getHostActivity(), "EVENT_HOME_JIANSHEN_CLICK");
        }
        ActionLogger.LogSender.send("首页-" + clientModule, "1");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt yields 0 for a missing key, so without the argument cid stays 0 and the
        // default codes remain.
        if (getArguments() != null) {
            Bundle args = getArguments();
            actionPath = args.getString("param_action");
            sourceName = args.getString("param_source");
            clientModule = args.getString("client_modlue");
            cid = args.getInt("param_cid");
            // These three cids replace the default P021/M032 codes. reportShow checks the same cids.
            if (cid == 80100) {
                pageCode = "P025";
                moduleCode = "M047";
            } else if (cid == 80300) {
                pageCode = "P027";
                moduleCode = "M049";
            } else if (cid == 80200) {
                pageCode = "P026";
                moduleCode = "M048";
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLogger.info("MainActivity,HomeFragment","HomeListFragment:onCreateView");
        View view = inflater.inflate(R.layout.fragment_dance_home, container, false);
        initView(view);
        // Must follow initView, because the tracker registers the recyclerView and adapter that
        // initView creates.
        initExposureTracker();
        // Runs last so that a deferred load starts only once the adapter and tracker exist.
        markVisible();
        return view;
    }

    /**
     * Example: lazyLoad before the view exists sets pendingLoad and returns; here pendingLoad is
     * cleared and lazyLoad runs again, now reaching loadTabData.
     */
    private void markVisible() {
        viewCreated = true;
        if (pendingLoad) {
            pendingLoad = false;
            lazyLoad();
        }
    }

    @Override
    protected void lazyLoad() {
        reportShow();
        if (pendingLoad) {
            return;
        }
        pendingLoad = true;
        if (!viewCreated) {
            return;
        }
        loadTabData();
    }

    private void initView(View view) {
        pullLayout = view.findViewById(com.ixdatia.fitness.R.id.pull_layout);
        recyclerView = view.findViewById(com.ixdatia.fitness.R.id.recycler_view);
        progressBar = view.findViewById(com.ixdatia.fitness.R.id.progress_bar);
        setListeners();
        adapter = new AHomeDanceAdapter(getHostActivity());
        adapter.setPageFrom(sourceName);
        adapter.setRecomTitle(clientModule);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        // Adds a top padding of 4sp converted to pixels.
        int padding = CommonUtils.spToPx(getHostActivity(), 4.0f);
        recyclerView.setPadding(0, padding, 0, 0);
    }

    private void setListeners() {
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // When offline, a network-error toast is posted 500 ms later instead of a request.
                if (NetWorkHelper.isNetworkConnected(getActivity().getApplicationContext())) {
                    if (!isLoading && hasMore) {
                        requestVideoList();
                        refreshNo++;
                    }
                } else {
                    new Handler().postDelayed(new NetworkErrorTask(), 500);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

        });
        pullLayout.setOnPullListener(new SmartPullableLayout.OnPullListener() {
            @Override
            public void onPullDown() {
                // Resetting page, position and cursor makes the response take the page-1 branch of
                // onVideoListLoaded, replacing the list.
                if (!isLoading) {
                    pageNo = 1;
                    positionCounter = 1;
                    endId = "";
                    requestVideoList();
                    refreshNo--;
                }
            }

            @Override
            public void onPullUp() {
            }
        });
        // Only pull-down refresh is used; further pages come from onBottom.
        pullLayout.setPullUpEnabled(false);
    }

    /**
     * After 200 ms scrolls to the first item and starts a refresh; run re-checks the views since
     * they may be gone by then.
     */
    public void backToTop() {
        try {
            if (recyclerView != null) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView != null && pullLayout != null) {
                            recyclerView.scrollToPosition(0);
                            pullLayout.autoRefresh();
                        }
                    }
                }, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns silently, leaving pendingLoad set, when actionPath is empty or does not yield both
     * ids.
     */
    private void loadTabData() {
        if (TextUtils.isEmpty(actionPath)) {
            return;
        }
        splitActionPath();
        if (TextUtils.isEmpty(subTabId) || TextUtils.isEmpty(tabId)) {
            return;
        }
        if (NetWorkHelper.isNetworkConnected(getActivity().getApplicationContext())) {
            requestVideoList();
        } else {
            pendingLoad = false;
            new Handler().postDelayed(new NetworkErrorTask(), 500);
        }
    }

    private void initExposureTracker() {
        exposureHelper = new ExposureManager();
        // Static parameters attached to every exposure; refreshNo is added per send by the
        // listener below because it changes over time.
        exposureHelper.putParam("source", sourceName)
                .putParam("client_module", clientModule)
                .putParam("c_page", pageCode)
                .putParam("c_module", moduleCode);

        exposureHelper.setParamsListener(new ExposureManager.ParamsListener() {
            @Override
            public void applyParams(HashMap<String, Object> map) {
                map.put("refreshno", Integer.toString(refreshNo));
            }
        });

        exposureHelper.setVideoSendListener(new ExposureManager.VideoSendListener() {
            @Override
            public void onVideoSend(ExposureItem item) {
                // Only VideoModel items produce a tracking event; other exposure items are
                // ignored.
                if (item instanceof VideoModel) {
                    VideoModel videoModel = (VideoModel) item;
                    ActionLogger.TrackEventBuilder event = new ActionLogger.TrackEventBuilder()
                            .setFModule("")
                            .setCPage(pageCode)
                            .setCModule(moduleCode)
                            .setRefreshNo(Integer.toString(refreshNo))
                            .setVid(videoModel.getVid())
                            .setRecinfo(videoModel.getRecinfo())
                            .setRtoken(videoModel.getRtoken())
                            .setShowRank(videoModel.getShowRank())
                            .setPosRank(videoModel.getPosrank())
                            .setPosition(videoModel.getPosition())
                            .setPage(videoModel.getPage())
                            .setVidType(Integer.toString(videoModel.getVid_type()))
                            .setUid(videoModel.getUid())
                            .setItemType(Integer.toString(videoModel.getItem_type()));
                    ActionLogger.LogSender.sendExposure(event);
                }
            }
        });

        // The adapter gets this fragment as provider, so onGet supplies the current codes and
        // refreshNo.
        exposureHelper.register(recyclerView, adapter);
        adapter.setExposureProvider(this);
    }

    private void requestVideoList() {
        isLoading = true;
        // Uses pageNo and endId as they are at call time; cid is sent as a string.
        ApiRequestHelper.getInstance().requestWithCallback(this,ApiRequestHelper.getBasicService2().loadTabDetail(tabId, subTabId, pageNo+"",endId, cid+""), new SimpleResponseCallback<TabDetailModel>() {
            @Override
            public void onSuccess(@Nullable TabDetailModel data, ResponseCallback.ResponseInfo extraInfo) throws Exception {
                if (pullLayout != null) {
                    pullLayout.stopPullBehavior();
                }
                // A null body is passed on as null, which onVideoListLoaded treats as the end of
                // the list.
                if (data != null) {
                    TDVideoModel.VideoinfoRequestData convertData = buildRequestData(data.videos, extraInfo);
                    onVideoListLoaded(convertData);
                } else {
                    onVideoListLoaded(null);
                }
                isLoading = false;
            }

            @Override
            public void onFailure(@Nullable String message, int resultCode) throws Exception {
                ToastUtil.getInstance().showToast5(message);
                isLoading = false;
                pullLayout.stopPullBehavior();
            }
        });
    }

    /**
     * "a/b/c" gives tabId "a" and subTabId "b". A path without '/' throws
     * ArrayIndexOutOfBoundsException, which is caught, leaving both ids as they were, so
     * loadTabData then returns.
     */
    private void splitActionPath() {
        try {
            String[] params = actionPath.split("/");
            tabId = params[0];
            subTabId = params[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when videos is null or empty or extraInfo is null; otherwise copies code, tag
     * and message into pagesize, endid and msg and converts each video.
     */
    private TDVideoModel.VideoinfoRequestData buildRequestData(@Nullable List<VideoModel> videos, ResponseCallback.ResponseInfo extraInfo) {
        if (videos != null && !videos.isEmpty() && extraInfo != null) {
            TDVideoModel.VideoinfoRequestData modelRequestData = new TDVideoModel.VideoinfoRequestData();
            modelRequestData.datas = new ArrayList<>();
            modelRequestData.pagesize = extraInfo.getCode();
            modelRequestData.endid = extraInfo.getTag();
            modelRequestData.msg = extraInfo.getMessage();
            for (VideoModel videoModel: videos) {
                modelRequestData.datas.add(TDVideoModel.convertFromNet(videoModel));
            }
            return modelRequestData;
        }
        return null;
    }

    /**
     * Page 1 replaces videoList and hands it to the adapter; later pages go only to the adapter,
     * so videoList holds the first page alone.
     */
    protected void onVideoListLoaded(@Nullable TDVideoModel.VideoinfoRequestData requestData) {
        if (requestData != null && requestData.datas != null) {
            endId = requestData.endid;
            if (pageNo == 1) {
                videoList.clear();
                videoList.addAll(assignPageInfo(requestData.datas));
                if (adapter != null) {
                    adapter.setData(videoList);
                }
            } else {
                if (adapter != null) {
                    adapter.appendData(assignPageInfo(requestData.datas));
                }
            }
            pageNo++;
            // buildRequestData returns null rather than an empty list, so an end of list usually
            // arrives through the else branch below.
            hasMore = !requestData.datas.isEmpty();
        } else {
            hasMore = false;
        }

        // pageNo is still 1 only if the first response brought nothing, which shows the empty-data
        // text; otherwise the footer reflects hasMore.
        if (pageNo == 1 && !hasMore) {
            adapter.setLoadingState(hasMore, "暂无数据");
        } else {
            adapter.setLoading(hasMore);
        }

        // Fallback cursor: with an empty endId, the id of the last entry in videoList is used.
        if (TextUtils.isEmpty(endId) && videoList != null && videoList.size() > 0) {
            endId = videoList.get(videoList.size() - 1).getId();
        }
    }

    /**
     * Mutates the items in place, stamping the current pageNo, a running position and clientModule
     * as keyword; null or empty input is returned unchanged.
     */
    private ArrayList<TDVideoModel> assignPageInfo(ArrayList<TDVideoModel> datas) {
        if (datas == null || datas.size() <= 0) {
            return datas;
        }
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).page = "" + pageNo;
            datas.get(i).position = "" + positionCounter++;
            datas.get(i).setKeyword(clientModule);
        }
        return datas;
    }

    /**
     * Static, so it holds no reference to the fragment, and it shows the toast through the
     * application context.
     */
    private static class NetworkErrorTask implements Runnable {
        @Override
        public void run() {
            ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext().getApplicationContext(), "网络连接失败!请检查网络是否打开");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cache keyed by the class's simple name followed by clientModule.
        VideoDisplayReporter2.clearCache(getClass().getSimpleName() + clientModule);
    }

    @Override
    public ExposureData onGet() {
        return new ExposureData.ExposureDataBuilder()
                .setCModule(moduleCode)
                .setCPage(pageCode)
                .setRefreshNo(Integer.toString(refreshNo))
                .build();
    }
}
