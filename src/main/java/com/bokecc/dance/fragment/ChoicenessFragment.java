/*
 * Shows the daily picks feed as a two-column staggered grid of videos loaded page by page from
 * gcwChoice. onCreateView binds the views, sets up the header, list and exposure reporting, and
 * starts the first load at once, so lazyLoad does nothing. refresh resets to page 1 and requests
 * it. Reaching the bottom requests the next page while no request runs and the feed has not ended.
 * Each successful page turns VideoModel items into TDVideoModel with running page and position
 * numbers and appends them to videos. Exposure events carry pageCode, moduleCode, module (which
 * the f_module argument can replace) and refreshNo, and scrolling fades between a transparent and
 * an opaque header.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.ChoicenessAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.ads.view.callback.AdVideoCallback;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.video.ExposureData;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.exposure.ExposureManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 每日精选页
 */
public class ChoicenessFragment extends BaseFragment implements ExposureInfoProvider, AdVideoCallback {

    private static final String TAG = "ChoicenessFragment";

    @BindView(R.id.srl_choiceness)
    SmartPullableLayout mSwipeRefreshLayout;
    @BindView(R.id.rcv_choiceness)
    RecyclerView mRecyclerView;

    @BindView(R.id.rl_header_title_notransparent)
    RelativeLayout rlHeaderTitleNotransparent;
    @BindView(R.id.iv_return_notransparent)
    ImageView ivReturnNotransparent;
    @BindView(R.id.rl_header_title_transparent)
    RelativeLayout rlHeaderTitleTransparent;
    @BindView(R.id.iv_return_transparent)
    ImageView ivReturnTransparent;

    private Activity mActivity;
    private ChoicenessAdapter<TDVideoModel> adapter;
    private StaggeredGridLayoutManager layoutManager;
    private boolean isRequesting = false;
    /**
     * Set when a page comes back empty or null. It blocks onBottom loads until refresh clears it.
     */
    private boolean isEnd = false;
    /**
     * Next page to request. It starts at 1 and moves on only after a non-empty page.
     */
    private int page = 1;
    /**
     * Running 1-based index across all loaded pages, reset to 1 when a first page arrives.
     */
    private int position = 1;
    /**
     * The list handed to the adapter. Pages are appended to it, and it is cleared when a first
     * page arrives.
     */
    private ArrayList<TDVideoModel> videos = new ArrayList<>();

    /**
     * Sent with every exposure. Each bottom load adds 1 and each pull-down refresh subtracts 1.
     */
    private int refreshNo = 1;

    /**
     * module keeps M035 unless newInstance was given a non-empty f_module.
     */
    private String pageCode = "P008", moduleCode = "M009", module = "M035";

    public static ChoicenessFragment newInstance(String f_module) {
        ChoicenessFragment fragment = new ChoicenessFragment();
        // For a null or empty f_module no arguments are set, so onCreate leaves the default module
        // in place.
        if (!TextUtils.isEmpty(f_module)) {
            Bundle bundle = new Bundle();
            bundle.putString("f_module", f_module);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            module = getArguments().getString("f_module");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choiceness, container, false);
        ButterKnife.bind(this, view);
        this.initHeader();
        initRecyclerView();
        initExposure();
        // Each time the view is created, a fresh first-page load starts without waiting for
        // lazyLoad.
        refresh(false);
        return view;
    }

    private void initHeader() {
        ivReturnTransparent.setImageResource(R.drawable.icon_space_return1);
        ivReturnNotransparent.setImageResource(R.drawable.icon_space_return1);
        // The opaque header starts fully transparent, and onScrolled fades it in.
        rlHeaderTitleNotransparent.setAlpha(0);
        ivReturnTransparent.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                getHostActivity().onBackPressed();
            }
        });
        ivReturnNotransparent.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                getHostActivity().onBackPressed();
            }
        });
    }

    private void initRecyclerView() {
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ChoicenessAdapter<>(mActivity);
        adapter.setShowAvatar(true);
        adapter.addHeaderView();
        adapter.setSource("每日精选页", "每日精选");
        adapter.setAdListener(this);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(mSwipeRefreshLayout) {
            private int scrolled = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onBottom() {
                super.onBottom();
                // Loads the next page only when no request is in flight and the last page was not
                // empty, then counts the load in refreshNo.
                if (!isRequesting && !isEnd) {
                    requestVideos(false);
                    refreshNo++;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // scrolled holds the total vertical offset, and alpha is scrolled/400. At scrolled
                // 300, alpha is 0.75, so the opaque header gets 0.75 and the transparent one 0.25.
                // At 100, alpha is 0.25, so the opaque header stays 0 while the transparent one
                // gets 0.75.
                scrolled += dy;
                float alpha = scrolled / 400f;
                if (alpha > 0.5f) {
                    rlHeaderTitleNotransparent.setAlpha(alpha);
                } else {
                    rlHeaderTitleNotransparent.setAlpha(0);
                }
                rlHeaderTitleTransparent.setAlpha(1 - alpha);
            }
        });
        mSwipeRefreshLayout.setOnPullListener(new SmartPullableLayout.OnPullListener() {
            @Override
            public void onPullDown() {
                // Ignored while a request runs; otherwise it reloads from page 1 and lowers
                // refreshNo by 1.
                if (!isRequesting) {
                    refresh(false);
                    refreshNo--;
                }
            }

            @Override
            public void onPullUp() {
            }
        });
    }

    public void refresh(final boolean isClickTab) {
        // Resets paging before the network check, so even with no network the next load starts
        // again from page 1.
        isEnd = false;
        page = 1;
        if (isClickTab) {
            if (null != mRecyclerView) {
                mRecyclerView.scrollToPosition(0);
            }
        }
        // With no network it only toasts and stops the pull animation. No request is made and the
        // list is left as it is.
        if (!NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            ToastUtil.getInstance().showToast4("请检查网络是否连接", Toast.LENGTH_SHORT);
            if (null != mSwipeRefreshLayout) {
                mSwipeRefreshLayout.stopPullBehavior();
            }
        } else {
            requestVideos(true);
        }
    }

    private void requestVideos(final boolean isFirst) {
        // There is no guard here; onBottom and onPullDown check isRequesting before calling.
        isRequesting = true;
        // The request is not tied to this fragment's disposables, since the DisposableManager
        // passed is null. The callbacks can therefore run after the fragment is detached, which is
        // why they check isAdded.
        ApiRequestHelper.getInstance().requestWithCallback((DisposableManager) null, ApiRequestHelper.getBasicService2().gcwChoice(page), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                handleVideos((List<VideoModel>) data, responseInfo);
            }

            public void handleVideos(List<VideoModel> vms, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                // When detached it returns at once, leaving isRequesting, page and the list
                // untouched.
                if (!isAdded()) return;
                if (null != mSwipeRefreshLayout) {
                    mSwipeRefreshLayout.stopPullBehavior();
                }
                isRequesting = false;
                // A first-page response scrolls to the top and restarts positions and the list, so
                // its items replace rather than extend the feed.
                if (isFirst) {
                    if (null != mRecyclerView) {
                        mRecyclerView.scrollToPosition(0);
                    }
                    position = 1;
                    videos.clear();
                }
                if (vms != null && vms.size() > 0) {
                    // scrollEnd is the adapter's item count before this page is added, and it is
                    // used as the insertion start for later pages.
                    int scrollEnd = adapter.getItemCount();
                    if (adapter != null) {
                        for (int i = 0; i < vms.size(); i++) {
                            TDVideoModel video = TDVideoModel.convertFromNet(vms.get(i));
                            // For example, after a first page of 10 items, page 2 with 10 items
                            // gets page "2" and positions "11" to "20".
                            video.page = Integer.toString(page);
                            video.position = Integer.toString(position++);
                            video.setItem_type(1);
                            videos.add(video);
                        }
                        adapter.setItems(videos);
                        notifyInsertedRange(isFirst, scrollEnd);
                    }
                    // Advanced only when items came back; an empty or null page marks the end
                    // instead.
                    page++;
                } else {
                    isEnd = true;
                }
            }

            private void notifyInsertedRange(boolean isFirst, int scrollEnd) {
                // The first page replaces the whole list; later pages insert from the earlier item count.
                if (isFirst) {
                    adapter.notifyDataSetChanged();
                } else {
                    // With the count at 11 before and 21 after, this inserts 10 items starting at
                    // index 11.
                    adapter.notifyItemRangeInserted(scrollEnd, adapter.getItemCount() - scrollEnd);
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                // The toast and the pull stop happen only while the fragment is attached, but
                // isRequesting is always cleared. page is unchanged, so the next bottom load asks
                // for the same page again.
                if (isAdded()) {
                    if (null != mSwipeRefreshLayout) {
                        mSwipeRefreshLayout.stopPullBehavior();
                    }
                    ToastUtil.getInstance().showToast4(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                }
                isRequesting = false;
            }
        });
    }

    @Override
    protected void lazyLoad() {
    }

    /**
     * The fixed source, module and page params are set once. The listener adds the current
     * refreshNo to each send, so the value is read at send time rather than at setup.
     */
    private void initExposure() {
        exposureHelper = new ExposureManager();
        exposureHelper.putParam("source", "发现广场舞").putParam("client_module", "每日精选")
                .putParam("c_page", pageCode).putParam("c_module", moduleCode).putParam("f_module", module);
        exposureHelper.setParamsListener(new ExposureManager.ParamsListener() {
            @Override
            public void applyParams(HashMap<String, Object> params) {
                params.put("refreshno", Integer.toString(refreshNo));
            }
        });
        // Each video exposure the manager reports goes to reportExposure.
        exposureHelper.setVideoSendListener(item -> {
            reportExposure(item);
        });
        // Registered against the list and adapter, which must both exist before this runs;
        // onCreateView calls initRecyclerView first.
        exposureHelper.register(mRecyclerView, adapter);
    }

    private void reportExposure(ExposureItem item) {
        // Only VideoModel items are logged, and any other ExposureItem is ignored.
        if (item instanceof VideoModel) {
            VideoModel vm = ((VideoModel) item);
            ActionLogger.LogSender.sendExposure(new ActionLogger.TrackEventBuilder()
                    .fModule(module).cPage(pageCode).cModule(moduleCode).refreshNo(Integer.toString(refreshNo))
                    .vid(vm.getVid()).recinfo(vm.getRecinfo()).rtoken(vm.getRtoken()).showRank(vm.getShowRank())
                    .posRank(vm.getPosrank()).position(vm.getPosition()).page(vm.getPage())
                    .vidType(Integer.toString(vm.getVid_type())).uid(vm.getUid())
                    .itemType(Integer.toString(vm.getItem_type())));
        }
    }

    @Override
    public ExposureData onGet() {
        return new ExposureData.ExposureDataBuilder().setCModule(moduleCode).setCPage(pageCode).setRefreshNo(Integer.toString(refreshNo)).setFModule(module).build();
    }

    @Override
    public void onAdVideoClick(TDVideoModel model) {
    }

    /**
     * Removes a closed ad from the shared list and redraws the whole list. The position strings of
     * the other items stay as they were assigned.
     */
    @Override
    public void onAdVideoClose(TDVideoModel model) {
        videos.remove(model);
        adapter.notifyDataSetChanged();
    }
}
