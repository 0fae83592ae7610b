/*
 * Shows a two-column staggered grid of videos fetched from a merge-data endpoint, using two string
 * parameters taken from the fragment arguments. Views are bound in onCreateView; onViewCreated
 * then configures them and starts the first load. Each returned item is converted to TDVideoModel
 * and appended both to the adapter's list and to a second list used for display reporting. The
 * visible position range is sent to VideoDisplayReporter2 whenever scrolling stops, and once 500
 * ms after the first non-empty load. Callbacks that arrive after onDestroyView find mRecyclerView
 * nulled by the unbinder and return early.
 */
package com.bokecc.tinyvideo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bokecc.active.adapter.ActiveTinyVideoAdapter;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.serverlog.VideoDisplayReporter2;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class VideoCollectionFragment extends BaseFragment {

    @BindView(butterknife.R.id.title)
    TextView title;
    @BindView(R.id.rcv_attention)
    RecyclerView mRecyclerView;
    @BindView(com.ixdatia.fitness.R.id.srl_container)
    SmartPullableLayout mSwipeRefreshLayout;
    @BindView(com.ixdatia.fitness.R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.ll_empty_view)
    LinearLayout mllEmptyView;

    private StaggeredGridLayoutManager layoutManager;

    private String tag = getClass().getSimpleName();

    /**
     * videoList backs the adapter, while cachedVideos gets its own converted copy of each item and
     * is what display reporting reads. A refresh clears both together.
     */
    private List<TDVideoModel> videoList = new ArrayList<>();
    private ArrayList<TDVideoModel> cachedVideos = new ArrayList<>();
    private ActiveTinyVideoAdapter<TDVideoModel> adapter;
    /**
     * Source labels handed to the adapter and to every display report.
     */
    private String sourceTitle = "发现推荐";
    private String sourcePage = "合集页";
    /**
     * loading is true while a request is in flight. noMoreData becomes true when a page comes back
     * shorter than the page size. firstLoad allows the delayed report to run only once.
     */
    private boolean loading = false;
    private boolean noMoreData = false;
    private boolean firstLoad = true;

    /**
     * Request parameters, which stay empty strings unless onCreate finds arguments.
     */
    private String param1Value = "";
    private String param2Value = "";

    private Unbinder unbinder;

    /**
     * Both values are stored under the keys that onCreate reads back.
     */
    public static Fragment newInstance(String param1, String param2) {
        Bundle bundle = new Bundle();
        bundle.putString("param1", param1);
        bundle.putString("param2", param2);
        Fragment fragment = new VideoCollectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the empty-string defaults are what the request sends.
        if (getArguments() != null) {
            param1Value = getArguments().getString("param1");
            param2Value = getArguments().getString("param2");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_collection, container, false);
        unbinder = ButterKnife.bind(this,  view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        // setupViews must run first because the success callback uses adapter.
        loadData(false);
    }

    private void setupViews() {
        title.setText("我们为你精心挑选的视频");
        mSwipeRefreshLayout.setEnabled(false);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ActiveTinyVideoAdapter<>(getHostActivity());
        adapter.setShowAvatar(true);
        adapter.setSource(sourceTitle, sourcePage);
        mRecyclerView.setAdapter(adapter);
        // With no item animator, appended pages appear without animating.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reports only once the list settles, not on every scroll frame.
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    reportVisibleItems(recyclerView);
                }
            }
        });
    }

    /**
     * With refresh true, both lists are cleared and the grid scrolls to the top before the new
     * items go in; with false, the new page is appended after the existing items.
     */
    private void loadData(final boolean refresh) {
        loading = true;
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getVideoMergeData(param1Value, param2Value).enqueue(new CommonCallBack<List<VideoModel>>() {
            @Override
            public void deliverSuccess(Call<BaseModel<List<VideoModel>>> call, BaseModel<List<VideoModel>> model) {
                // After onDestroyView the unbinder has nulled the bound views, so a late response
                // is dropped here.
                if (mRecyclerView == null){
                    return;
                }
                loading = false;
                if (refresh) {
                    if (mRecyclerView != null){
                        mRecyclerView.scrollToPosition(0);
                    }
                    videoList.clear();
                    cachedVideos.clear();
                }
                if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                    // The count is taken before appending, so the insert notification covers only
                    // the new items.
                    int startcount = adapter.getItemCount();
                    for (int i = 0; i < model.getDatas().size(); i++) {
                        VideoModel itemModel = model.getDatas().get(i);
                        videoList.add( TDVideoModel.convertFromNet(itemModel));
                        // Each item is converted twice, once for each list.
                        cachedVideos.add(TDVideoModel.convertFromNet(itemModel));
                    }
                    if(adapter != null){
                        adapter.setItems(videoList);
                        notifyItemsInserted(refresh, startcount);
                    }
                    // For example, 8 items with a page size of 10 sets this to true; 10 of 10
                    // leaves it false.
                    noMoreData = model.getDatas().size() < model.getPagesize();
                    if (firstLoad) {
                        firstLoad = false;
                        // The delay lets the grid lay out the first page before visible positions
                        // are read. The null check covers the view being destroyed during those
                        // 500 ms.
                        mRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mRecyclerView == null) {
                                    return;
                                }
                                reportVisibleItems(mRecyclerView);
                            }
                        }, 500);
                    }
                }else {
                    // An empty or missing payload shows the empty view, and items already in the
                    // adapter stay.
                    mllEmptyView.setVisibility(View.VISIBLE);
                }
            }

            // A refresh replaces the whole list, so every item is rebound.
            private void notifyItemsInserted(boolean refresh, int startcount){
                if (refresh){
                    adapter.notifyDataSetChanged();
                    return;
                }
                final int finalStartcount = startcount;
                AppLogger.info(tag, "run: startcount--" + finalStartcount
                        + "--list.size--" + videoList.size());
                // If the adapter held 10 items before and holds 16 now, this sends
                // notifyItemRangeInserted(10, 6).
                adapter.notifyItemRangeInserted(startcount, adapter.getItemCount() - startcount);
            }

            @Override
            public void onErrorMessage(String s) {
                super.onErrorMessage(s);
                // Only the in-flight flag is cleared; the list is left unchanged.
                loading = false;
            }

            @Override
            public void deliverFailure(Call<BaseModel<List<VideoModel>>> call, Throwable t) {
                // getString needs an attached fragment, so the toast is skipped once the fragment
                // is detached.
                if (isAdded()) {
                    ToastUtil.getInstance()
                            .showToast4(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                }
                loading = false;
            }
        });
    }


    @Override
    protected  void lazyLoad(){

    }

    public void reportVisibleItems(RecyclerView recyclerView) {
        // The cast relies on the staggered manager installed in setupViews.
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        int[] firstVisibleItemPosition = layoutManager.findFirstVisibleItemPositions(null);
        int[] lastVisibleItemPosition = layoutManager.findLastVisibleItemPositions(null);

        // Each array holds one entry per span. With the two spans used here, the lower first and
        // the higher last give the range across both columns; for example, first {3,2} and last
        // {7,8} give 2 to 8. An array with a single entry leaves the value at 0.
        int firstPos = 0;
        if (firstVisibleItemPosition.length > 1) {
            firstPos = firstVisibleItemPosition[0] > firstVisibleItemPosition[1] ?
                    firstVisibleItemPosition[1] : firstVisibleItemPosition[0];
        }
        int lastPos = 0;
        if (lastVisibleItemPosition.length > 1) {
            lastPos = lastVisibleItemPosition[0] > lastVisibleItemPosition[1] ?
                    lastVisibleItemPosition[0] : lastVisibleItemPosition[1];
        }
        VideoDisplayReporter2 reporter = new VideoDisplayReporter2();
        reporter.sendVideoDisplay(this, mRecyclerView, sourceTitle, sourcePage,
                cachedVideos, firstPos, lastPos, 0);
    }

    @OnClick(com.ixdatia.fitness.R.id.tv_back)
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The click is recorded for analytics before it is handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Only the back view finishes the host activity, and only while one is attached.
        if (view.getId() == com.ixdatia.fitness.R.id.tv_back && getHostActivity() != null){
            getHostActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, and the network callbacks test for that to detect a
        // destroyed view.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
