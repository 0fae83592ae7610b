/*
 * Shows a paged list of videos in a two-column grid, loads more when the list is scrolled to the
 * bottom, reloads on pull-down, and reports which items are seen for exposure tracking.
 * refreshData resets the paging fields and calls requestData(true). requestData sets loading and
 * calls the service with page and lastVideoId. Its callback converts each VideoModel to a
 * TDVideoModel, appends it to videoList, hands the list to the adapter and advances page. The
 * loading and noMore flags are shared by the scroll listener, the pull listener and the callback,
 * and refreshNo is read both by the exposure params listener and by onGet.
 */
package com.bokecc.tinyvideo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.tinyvideo.adapter.TinyNewDanceAdapter;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.fitness.R;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.exposure.ExposureManager;
import com.ixdatia.liblog.video.ExposureData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新舞尝鲜列表页
 *
 */
public class TinyNewDanceActivity extends BaseActivity implements ExposureInfoProvider {
    private static final String TAG = "TinyNewDanceActivity";
    /**
     * Set when a request starts and cleared in both the success and failure callbacks; while set,
     * bottom-scroll and pull-down events are ignored.
     */
    private boolean loading = false;
    /**
     * Set when a response comes back empty, which stops further bottom-scroll loads until
     * refreshData clears it.
     */
    private boolean noMore = false;
    private TinyNewDanceAdapter adapter;
    private ExposureManager exposureHelper;
    /**
     * Holds every item loaded so far; it is cleared on a refresh, appended to by each response,
     * and passed to the adapter with setItems after each change.
     */
    private List<TDVideoModel> videoList = new ArrayList<>();
    /**
     * Page number sent to the service, starting at 1; it goes up by one after each non-empty
     * response and is also stamped onto each item from that response.
     */
    private int page = 1;
    /**
     * Id of the last item of the previous response, sent with the next request; refreshData sets
     * it to "0".
     */
    private String lastVideoId;
    /**
     * Running position stamped on each item across pages, e.g. a first page of 10 items gets 1 to
     * 10 and the next page starts at 11.
     */
    private int nextPosition = 1;
    /**
     * Counter added to exposure data; each bottom load adds one and each pull-down refresh
     * subtracts one.
     */
    private int refreshNo = 1;
    // 页面ID
    private String pageCode = "P023";
    // 模块ID
    private String moduleCode = "M030";
    // 来源模块值
    private String fModule = "M028";

    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.ivfinish)
    ImageView mIvfinish;
    @BindView(com.bokecc.dance.R.id.rcv_attention)
    RecyclerView mRecyclerView;
    @BindView(R.id.srl_container)
    SmartPullableLayout mSrlContainer;
    @BindView(R.id.title)
    TextView mTitle;

    StaggeredGridLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bokecc.dance.R.layout.activity_tiny_new_dance);
        ButterKnife.bind(this);
        // Order matters: initRecyclerView creates the adapter and sets up the RecyclerView, which
        // initExposure then registers for exposure tracking; the first load comes
        // last.
        initRecyclerView();
        initExposure();
        refreshData(false);
    }

    private void initRecyclerView() {
        mIvfinish.setVisibility(View.GONE);
        mTitle.setText("专辑精选");
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);  //设置 recyclerView 为两列纵向瀑布流布局
        //设置适配器
        adapter = new TinyNewDanceAdapter(currentActivity);
        adapter.setItems(videoList);
        mRecyclerView.setAdapter(adapter);
        // With no item animator, ranged inserts and full rebinds show up without animation.
        mRecyclerView.setItemAnimator(null);
        //监听滚到底部
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(mSrlContainer) {
            @Override
            public void onBottom() {
                super.onBottom();
                // A bottom event while a request is in flight, or after an empty page, starts
                // nothing, so scroll events cannot stack requests.
                if (loading || noMore) {
                    return;
                }
                requestData(false);
                refreshNo++;
            }
        });
        //下拉刷新监听
        mSrlContainer.setOnPullListener(new SmartPullableLayout.OnPullListener() {
            @Override
            public void onPullDown() {
                // A pull while loading does nothing; otherwise paging restarts from page 1.
                if (loading) {
                    return;
                }
                refreshData(false);
                refreshNo--;
            }

            @Override
            public void onPullUp() {

            }
        });

        // Notifies only when the list already holds items; a fresh, empty list needs no insert
        // notice.
        if (!videoList.isEmpty()) {
            adapter.setItems(videoList);
            adapter.notifyItemRangeInserted(0, videoList.size());
        }
    }

    private void initExposure() {
        exposureHelper = new ExposureManager();
        exposureHelper.putParam("source", "新舞尝鲜").putParam("client_module", "新舞尝鲜页面").putParam("f_module", fModule)
                .putParam("c_page", pageCode).putParam("c_module", moduleCode);
        exposureHelper.setParamsListener(new ExposureManager.ParamsListener() {
            @Override
            public void applyParams(HashMap<String, Object> p) {
                // Runs each time the manager applies params, so the refreshNo value sent is the
                // current one, not the value from registration time.
                p.put("refreshno", Integer.toString(refreshNo));
            }
        });
        // The adapter must exist before it is registered, so this runs after initRecyclerView.
        exposureHelper.register(mRecyclerView, adapter);
        // Lets the adapter reach this activity as an ExposureInfoProvider, whose onGet supplies
        // the exposure data.
        adapter.setTracker(this);
    }

    /**
     * Bound by the generated view binding to the ivback view's click listener.
     */
    @OnClick({R.id.ivback})
    public void onViewClicked() {
        Log.e(TAG, "onViewClicked: ");
        finish();
    }

    private void requestData(final boolean refresh) {
        loading = true;
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                ApiRequestHelper.getBasicService2().newDanceList(page, lastVideoId),
                new SimpleResponseCallback<List<VideoModel>>() {

                    @Override
                    public void onSuccess(List<VideoModel> result, ResponseCallback.ResponseInfo info) throws Exception {
                        handleVideoList(result, info);
                    }

                    // Runs on success: it first stops the pull animation and clears loading, so
                    // the next scroll or pull can start a request even if the code below throws.
                    public void handleVideoList(List<VideoModel> result, ResponseCallback.ResponseInfo info) throws Exception {
                        if (mSrlContainer != null) {
                            mSrlContainer.stopPullBehavior();
                        }
                        loading = false;
                        // A refresh scrolls to the top and drops the old items before the new ones
                        // are appended.
                        if (refresh) {
                            if (mRecyclerView != null) {
                                mRecyclerView.scrollToPosition(0);
                            }
                            videoList.clear();
                        }
                        if (result != null && result.size() > 0) {
                            // Adapter size before appending, used as the insert start; e.g. 20
                            // items held and 10 received gives notifyItemRangeInserted(20, 10).
                            int count = adapter.getItemCount();
                            for (int i = 0; i < result.size(); i++) {
                                VideoModel item = result.get(i);
                                TDVideoModel tdVideoModel = TDVideoModel.convertFromNet(item);
                                tdVideoModel.setPosition(Integer.toString(nextPosition++));
                                tdVideoModel.setPage(Integer.toString(page));
                                videoList.add(tdVideoModel);

                                // The last item's id is kept and sent with the next page request.
                                if (i == result.size() - 1) {
                                    lastVideoId = item.getId();
                                }
                            }
                            if (adapter != null) {
                                adapter.setItems(videoList);
                                notifyInserted(refresh, count);
                            }
                            adapter.setLoading(true);
                            // Non-empty response data is stored in app prefs.
                            String max_identity_id = info.getData();
                            if (!TextUtils.isEmpty(max_identity_id)) {
                                AppPrefs.setCountTinyVideoMessage(TinyNewDanceActivity.this, max_identity_id);
                            }
                            page++;
                            // After the first page succeeds, page becomes 2 and the second page is
                            // requested at once, so one refresh loads two pages back to back.
                            if (page == 2) {
                                requestData(false);
                            }
                        } else {
                            // When page 1 comes back empty while items are still held, the
                            // adapter's items are cleared and a notify follows.
                            if (page == 1 && videoList != null && videoList.size() > 0 && adapter != null) {
                                adapter.clearItems();
                                notifyInserted(refresh, 0);
                            }
                            // Any empty response ends paging and shows the "no more" footer text.
                            noMore = true;
                            adapter.setLoadingState(false, "暂时没有更多了");
                        }
                    }

                    private void notifyInserted(boolean refresh, int count) {
                        // A refresh replaces the whole list, so every item is rebound.
                        if (refresh) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        // Announces only the newly appended range, from the old size up to the new
                        // adapter size.
                        adapter.notifyItemRangeInserted(count, adapter.getItemCount() - count);
                    }

                    @Override
                    public void onFailure(String message, int responseCode) throws Exception {
                        if (mSrlContainer != null) {
                            mSrlContainer.stopPullBehavior();
                        }
                        loading = false;
                    }
                }
        );
    }

    public void refreshData(boolean scrollToTop) {
        noMore = false;
        // The paging fields are reset before the network check, so even when offline the next
        // bottom load starts again from page 1.
        lastVideoId = "0";
        page = 1;
        nextPosition = 1;
        if (scrollToTop) {
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(0);
            }
        }
        // When offline, the pull animation is stopped and a toast is shown instead of sending a
        // request.
        if (!NetWorkHelper.isNetworkConnected(GlobalApplication.getAppContext())) {
            if (mSrlContainer != null) {
                mSrlContainer.stopPullBehavior();
            }
            ToastUtil.getInstance().showToast5("请检查网络是否连接");
            return;
        }
        requestData(true);
    }

    @Override
    public ExposureData onGet() {
        // Uses the same page, module and source codes as the exposure params, plus the current
        // refreshNo.
        return new ExposureData.ExposureDataBuilder().setCModule(moduleCode).setCPage(pageCode).setFModule(fModule).setRefreshNo(Integer.toString(refreshNo)).build();
    }

    @Override
    public void onBackPressed() {
        // When the app was opened through a scheme, the main page is opened before this
        // activity finishes.
        if(isSchemeOpenApp()){
            IntentUtils.openMainWithScheme(currentActivity,hasScheme);
        }
        super.onBackPressed();
    }

}
