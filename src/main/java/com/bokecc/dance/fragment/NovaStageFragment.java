/*
 * Shows a two-column staggered grid of videos fetched page by page from the `novastage` endpoint.
 * Pulling down reloads the list, reaching the bottom loads the next page, and scrolling fades
 * between a transparent and an opaque title bar. `onCreateView` binds the views, sets up the
 * header, the list and exposure tracking, then starts the first `refresh`. `refresh` resets the
 * paging counters and calls `requestVideos`, whose callback converts each result, stamps it with
 * its page and running position, appends it to `videoList` and notifies the adapter. The `loading`
 * and `noMoreData` flags gate further requests, and `refreshNo` is read by the exposure params,
 * `reportExposure` and `onGet`, so every record carries its current value.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.NovaStageAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.ads.view.callback.AdVideoCallback;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.exposure.ExposureManager;
import com.ixdatia.liblog.video.ExposureData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Supplies page and module codes to the exposure library through `onGet`, and takes ad callbacks
 * so a closed ad item can be dropped from the list.
 */
public class NovaStageFragment extends BaseFragment implements ExposureInfoProvider, AdVideoCallback {

    private static final String TAG = "NovaStageFragment";
    @BindView(R.id.srl_novastage)
    SmartPullableLayout mSwipeRefreshLayout;
    @BindView(R.id.rcv_novastage)
    RecyclerView mRecyclerView;
    @BindView(R.id.rl_header_title_notransparent)
    RelativeLayout rlHeaderTitleNotransparent;
    @BindView(R.id.iv_return_notransparent)
    ImageView ivReturnNotransparent;
    @BindView(R.id.rl_header_title_transparent)
    RelativeLayout rlHeaderTitleTransparent;
    @BindView(R.id.iv_return_transparent)
    ImageView ivReturnTransparent;

    private Activity activity;
    private NovaStageAdapter<TDVideoModel> adapter;
    private StaggeredGridLayoutManager layoutManager;
    private ExposureManager exposureManager;

    /**
     * True from the start of a request until its success or failure callback runs; while set, both
     * load-more and pull-down are ignored.
     */
    private boolean loading = false;
    /**
     * Set when a page comes back null or empty, which stops load-more until `refresh` clears it.
     */
    private boolean noMoreData = false;
    /**
     * Next page to request, starting at 1; it only advances after a non-empty response, so a
     * failed request retries the same page.
     */
    private int page = 1;
    /**
     * One-based running index across all loaded pages, written into each item's `position`.
     */
    private int position = 1;
    /**
     * Increased on each load-more and decreased on each pull-down; its value at send time is
     * attached to every exposure record.
     */
    private int refreshNo = 1;
    private String pageCode = "P020";
    private String moduleCode = "M031";
    private String fModuleCode = "M035";

    /**
     * Backing list handed to the adapter: cleared on a refresh response, appended on load-more,
     * and shrunk when an ad is closed.
     */
    private ArrayList<TDVideoModel> videoList = new ArrayList<>();

    public static NovaStageFragment newInstance() {
        return new NovaStageFragment();
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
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
    protected void lazyLoad() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_novastage, container, false);
        ButterKnife.bind(this, root);
        initHeader();
        initList();
        initExposure();
        // Runs after the views are bound and the exposure manager is registered, so the first page
        // can be shown and tracked.
        refresh(false);
        return root;
    }

    private void initHeader() {
        ivReturnTransparent.setImageResource(R.drawable.icon_space_return1);
        ivReturnNotransparent.setImageResource(R.drawable.icon_space_return1);

        // The opaque bar starts hidden; the scroll listener fades it in as the list moves down.
        rlHeaderTitleNotransparent.setAlpha(0);
        ivReturnTransparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().onBackPressed();
            }
        });

        ivReturnNotransparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().onBackPressed();
            }
        });
    }


    private void initList() {
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new NovaStageAdapter<>(activity);
        adapter.setShowAvatar(true);
        adapter.addHeaderView();
        adapter.setSource("新星舞台页", "新星舞台");
        mRecyclerView.setAdapter(adapter);
        // With no item animator, the full and range notifies redraw items without change
        // animations.
        mRecyclerView.setItemAnimator(null);

        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(mSwipeRefreshLayout) {

            // Sum of every vertical scroll delta this listener has received, used as the scroll
            // offset for the header fade.
            private int totalDy = 0;

            @Override
            public void onBottom() {
                super.onBottom();
                // No load-more while a request is running or after the last page came back empty.
                if (!loading && !noMoreData) {
                    requestVideos(false);
                    refreshNo = refreshNo + 1;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalDy += dy;
                // Example: a `totalDy` of 200 gives 0.5, so the transparent bar is at 0.5 and the
                // opaque bar stays at 0; a `totalDy` of 300 gives 0.75, putting them at 0.25 and
                // 0.75.
                float expectAlpha = ((float) totalDy) / 400f;
                AppLogger.info(TAG, "expectAlpha:" + expectAlpha + ",totalDy:" + totalDy + ",dy:" + dy);

                rlHeaderTitleTransparent.setAlpha(1 - expectAlpha);
                // The opaque bar stays hidden until the fade value passes 0.5, then follows it
                // directly.
                rlHeaderTitleNotransparent.setAlpha(expectAlpha <= 0.5 ? 0 : expectAlpha);
            }
        });

        mSwipeRefreshLayout.setOnPullListener(new SmartPullableLayout.OnPullListener() {
            @Override
            public void onPullDown() {
                // A pull during a running request starts nothing.
                if (!loading) {
                    refresh(false);
                    refreshNo--;
                }
            }

            @Override
            public void onPullUp() {

            }
        });
    }


    private void initExposure() {
        exposureManager = new ExposureManager();
        // Fixed parameters sent with every exposure record of this list.
        exposureManager.putParam("source", "新星舞台")
                .putParam("client_module", "新星舞台列表")
                .putParam("f_module", fModuleCode)
                .putParam("c_page", pageCode)
                .putParam("c_module", moduleCode);
        exposureManager.setParamsListener(new ExposureManager.ParamsListener() {
            @Override
            public void applyParams(HashMap<String, Object> params) {
                // Read when params are applied, so each record gets the `refreshNo` value current
                // at that moment.
                params.put("refreshno", Integer.toString(refreshNo));
            }
        });
        exposureManager.setVideoSendListener(this::reportExposure);
        // Ties exposure tracking to this list's visible items; items are passed to
        // `reportExposure` through the send listener.
        exposureManager.register(mRecyclerView, adapter);
        adapter.setAdListener(this);
    }

    private void reportExposure(ExposureItem video) {
        // Only `VideoModel` items are reported; any other exposure item is ignored.
        if (video instanceof VideoModel) {
            VideoModel videoModel = (VideoModel) video;
            ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder().fModule(fModuleCode).cPage(pageCode).cModule(moduleCode).refreshNo(Integer.toString(refreshNo)).vid(videoModel.getVid())
                    .recinfo(videoModel.getRecinfo()).rtoken(videoModel.getRtoken()).showRank(videoModel.getShowRank()).posrank(videoModel.getPosrank()).position(videoModel.getPosition())
                    .page(videoModel.getPage()).vidType(Integer.toString(videoModel.getVid_type())).uid(videoModel.getUid()).itemType(Integer.toString(videoModel.getItem_type()));
            ActionLogger.LogSender.sendExposure(builder);
        }
    }

    public void refresh(boolean tiggerByScrollToLastIndex) {
        // Resetting these makes the next response count as page 1, with positions starting again
        // at 1.
        noMoreData = false;
        page = 1;
        position = 1;
        // Scrolls to the top at once, before the response arrives; the response handler scrolls to
        // the top again.
        if (tiggerByScrollToLastIndex && mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
        // Offline: shows a toast, ends the pull animation and returns without a request, although
        // the paging counters are already reset.
        if (!NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            ToastUtil.getInstance().showToast5("请检查网络是否连接");
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.stopPullBehavior();
            }
            return;
        }
        requestVideos(true);
    }

    private void requestVideos(boolean isRefresh) {
        // Set before the call; both the success path and the failure path clear it.
        loading = true;
        DisposableManager disposableManager = null;
        ApiRequestHelper.getInstance().requestWithLoader(disposableManager, ApiRequestHelper.getBasicService2().novastage(page), new SimpleResponseCallback<List<VideoModel>>() {
            @Override
            public void onSuccess(List<VideoModel> data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                onVideosLoaded(data, responseInfo);
            }

            public void onVideosLoaded(List<VideoModel> list, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                if (!isAdded()) {
                    return;
                }
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.stopPullBehavior();
                }
                NovaStageFragment.this.loading = false;
                // On a refresh, the old items are dropped only once new data arrives, so the old
                // list stays on screen until then.
                if (isRefresh) {
                    if (mRecyclerView != null) {
                        mRecyclerView.scrollToPosition(0);
                    }
                    videoList.clear();
                }
                // A null or empty page marks the end of the data and leaves `page` unchanged.
                if (list != null && list.size() > 0) {
                    // Taken before `setItems`, so the range notify covers only what this response
                    // added: with 10 items before and 6 after conversion, it notifies from 10 for
                    // `getItemCount()` minus 10.
                    int insertStartIndex = adapter.getItemCount();
                    if (adapter != null) {
                        for (int i = 0; i < list.size(); i++) {
                            TDVideoModel model = TDVideoModel.convertFromNet(list.get(i));
                            model.page = Integer.toString(page);
                            // Post-increment: if page 1 returned 20 items, page 2 starts at 21.
                            model.position = Integer.toString(position++);
                            // An item type of 0 is stored as 1.
                            if (model.getItem_type() == 0) {
                                model.setItem_type(1);
                            }
                            videoList.add(model);
                        }
                        adapter.setItems(videoList);
                        insertItems(isRefresh, insertStartIndex);
                    }
                    page++;
                } else {
                    noMoreData = true;
                }
            }

            @Override
            public void onFailure(String message, int code) throws Exception {
                // Toast and pull stop only while attached; `loading` is cleared either way, so the
                // next scroll or pull can retry.
                if (isAdded()) {
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.stopPullBehavior();
                    }
                    ToastUtil.getInstance().showToast4(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                }
                loading = false;
            }

            private void insertItems(boolean refresh, int insertStartIndex) {
                // A refresh replaces the whole list, so it takes a full notify instead of a range
                // insert.
                if (refresh) {
                    // After a refresh the whole list is new, so every item is rebound.
                    adapter.notifyDataSetChanged();
                    return;
                }
                adapter.notifyItemRangeInserted(insertStartIndex, adapter.getItemCount() - insertStartIndex);
            }
        });
    }

    @Override
    public ExposureData onGet() {
        // Uses the same page and module codes as the exposure params, with the current
        // `refreshNo`.
        return new ExposureData.ExposureDataBuilder().setCModule(moduleCode).setCPage(pageCode).setFModule(fModuleCode).setRefreshNo(Integer.toString(refreshNo)).build();
    }

    @Override
    public void onAdVideoClick(TDVideoModel model) {
    }

    @Override
    public void onAdVideoClose(TDVideoModel model) {
        // Removes the closed item by equality, then redraws the whole list because its index is
        // not looked up.
        videoList.remove(model);
        adapter.notifyDataSetChanged();
    }
}
