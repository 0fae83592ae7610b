/*
 * Shows a video's detail header above a single-column, paged list of recommended videos, and
 * reports which rows the user sees. onViewCreated reads the video from the arguments and the host
 * intent, then builds the adapter and layout manager and wires the list. It then starts the first
 * recommendation request, sets up exposure tracking and may fetch a rank. Each request uses the
 * list view's page counter. A first-page response clears the adapter, every non-empty response
 * appends rows and advances the page, and reaching the bottom asks for the next page.
 * onDestroyView runs initViews, which tears down the adapter, any web sub-header, the view
 * bindings and the event bus subscription, at most once per view.
 */
package com.bokecc.dance.media.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.MiscUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.log.ActionLogger;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.third.FeedAdLoader;
import com.bokecc.dance.media.adapter.MediaRecommendSingleAdapter;
import com.bokecc.dance.media.adapter.MediaRecommendSingleAdapterNewDownload;
import com.bokecc.dance.media.interfaces.VideoPageView;
import com.bokecc.dance.models.ItemTypeInfoModel;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.event.EventClickShare;
import com.bokecc.dance.models.event.EventSendMuchFlower;
import com.bokecc.dance.views.recyclerview.FeedItemDecoration;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.dance.views.recyclerview.TDRecyclerView;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.model.VideoRankModel;
import com.ixdatia.datasdk.model.VideoTagModel;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.video.ExposureData;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.exposure.ExposureManager;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaInfoSingleFragment extends MediaInfoBaseFragment implements ExposureInfoProvider{

    private static final String TAG = "MediaInfoSingleFragment";

    /**
     * Built in initData as the new-download subclass; it is also the exposure manager's data
     * source, and its item list is what feed ads load into.
     */
    private MediaRecommendSingleAdapter adapter;
    @BindView(R.id.recycler_media_info)
    TDRecyclerView mRecyclerMediaInfo;
    /**
     * Built in initData, which must run before initRecyclerView attaches it.
     */
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Read from the host intent's "clientmoudle" extra in initData and put into the exposure
     * params.
     */
    private String clientModule;

    private String source;
    /**
     * Set false on each onCreateView and true once teardown starts in initViews, so a second
     * teardown call returns early.
     */
    private boolean destroyed;
    /**
     * True while a recommendation request is in flight; loadRecommendVideos returns at once while
     * it is set, so at most one request runs.
     */
    private boolean loading;
    /**
     * Per-response buffer: cleared at each response, filled by appendVideos, then handed to the
     * adapter.
     */
    private ArrayList<TDVideoModel> videoList = new ArrayList<>();
    /**
     * Comes from newInstance, or from the host activity in initData when that implements
     * VideoPageView; exposure setup and the flower event dereference it.
     */
    private VideoPageView callback;
    /**
     * Starts at 1 and rises each time reaching the bottom triggers a page load; exposure params
     * and track events read the current value when built.
     */
    private int refreshNo = 1;
    /**
     * Running 1-based position stamped on every appended video across pages; for example, page 1
     * with 10 rows uses 1 to 10 and page 2 starts at 11.
     */
    private int position = 1;
    private Unbinder unbinder;
    /**
     * Its vid keys both requests; set from the arguments in initData and replaced by the bind
     * methods.
     */
    private TDVideoModel videoModel;

    /**
     * Empty: loading starts in onViewCreated instead.
     */
    @Override
    protected void lazyLoad() {
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        StatUtils.countEvent(getHostActivity(), "event_video_intro");
    }

    /**
     * Only while attached: scrolls to the top and resets the list's paging state, which is what
     * the next request reads for its page number.
     */
    @Override
    public void reload() {
        if(isAdded()){
            mRecyclerMediaInfo.scrollToPosition(0);
            mRecyclerMediaInfo.reset();
            loadRecommendVideos();
        }
    }

    /**
     * Not kept in the arguments, so a fragment built without newInstance relies on initData's
     * host-activity fallback.
     */
    private void setCallback(VideoPageView callback) {
        this.callback = callback;
    }

    /**
     * The video goes in under "videoinfo" as a Serializable; initData reads it back from there.
     */
    public static MediaInfoSingleFragment newInstance(TDVideoModel tdVideoModel, VideoPageView callback) {
        MediaInfoSingleFragment fragment = new MediaInfoSingleFragment();
        Bundle args = new Bundle();
        args.putSerializable("videoinfo", tdVideoModel);
        fragment.setArguments(args);
        fragment.setCallback(callback);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLogger.info(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_media_info, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Re-armed for the new view so initViews can tear it down later.
        destroyed = false;
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters: initData creates the adapter and layout manager that initRecyclerView
        // attaches, and initExposure registers with both.
        super.onViewCreated(view, savedInstanceState);
        AppLogger.info(TAG, "onViewCreated");
        initData();
        initRecyclerView();
        loadRecommendVideos();
        initExposure();

        // The rank is fetched only when MiscUtils.isBodyBuildTopOn reports true for the host.
        if (MiscUtils.isBodyBuildTopOn(getHostActivity())) {
            loadVideoRank();
        }
    }

    /**
     * Only replaces the field; unlike bindVideoInfoAndRefresh it leaves the adapter and header
     * untouched.
     */
    @Override
    public void bindVideoInfo(TDVideoModel tdVideoModel) {
        videoModel = tdVideoModel;
    }

    private void initData() {
        source = getHostActivity().getIntent().getStringExtra("source");
        clientModule = getHostActivity().getIntent().getStringExtra("clientmoudle");
        // Overwrites any model set through bindVideoInfo before the view existed.
        videoModel = (TDVideoModel) getArguments().getSerializable("videoinfo");
        if (callback == null && getHostActivity() instanceof VideoPageView) {
            callback = (VideoPageView) getHostActivity();
        }
        adapter = new MediaRecommendSingleAdapterNewDownload(getHostActivity(), videoModel, callback);
        // Paired with unbindPresenter in initViews.
        adapter.bindPresenter();
        adapter.setPageParams("播放页", "相关推荐");
        adapter.setLogProvider(this);
        // A tag tap builds an ItemTypeInfoModel from the tag's type, value and name, and lets
        // itemOnclick act on the callback's activity.
        adapter.setTagClickListener(new MediaRecommendSingleAdapter.TagClickListener() {
            @Override
            public void onTagClick(VideoTagModel videoTagModel, int tagPosition) {
                ItemTypeInfoModel itemTypeInfoModel = new ItemTypeInfoModel();
                itemTypeInfoModel.setType("" + videoTagModel.type);
                itemTypeInfoModel.setActivitype(ItemTypeInfoModel.ActivityType.PLAY_TAG);
                itemTypeInfoModel.setId(videoTagModel.value);
                itemTypeInfoModel.setName(videoTagModel.name);
                itemTypeInfoModel.setActivity(CommonUtils.getActivity((Context) callback.getActivity()));
                itemTypeInfoModel.itemOnclick();
            }
        });
        // One span makes the staggered grid a plain vertical list; GAP_HANDLING_NONE stops it from
        // moving items between spans.
        layoutManager = new StaggeredGridLayoutManager(1, RecyclerView.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
    }

    private void initRecyclerView() {
        mRecyclerMediaInfo.reset();
        mRecyclerMediaInfo.setLayoutManager(layoutManager);
        mRecyclerMediaInfo.addItemDecoration(new FeedItemDecoration(true, CommonUtils.spToPx(getHostActivity(), 0.0f)));
        mRecyclerMediaInfo.setPadding(0, 0, 0, 0);
        mRecyclerMediaInfo.setAdapter(adapter);
        // With no animator, notifyItemChanged(0) on the header redraws without a change animation.
        mRecyclerMediaInfo.setItemAnimator(null);
        adapter.addHeaderView();
        mRecyclerMediaInfo.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                if (!isAdded()) {
                    return;
                }
                // Needs no request in flight and more pages; hasMore is cleared once a page comes
                // back empty.
                if (mRecyclerMediaInfo != null && !mRecyclerMediaInfo.isLoading() && mRecyclerMediaInfo.hasMore()) {
                    loadRecommendVideos();
                    refreshNo++;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!isAdded()) {
                    return;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger.info(TAG, "onDestroyView:");
        // Teardown lives in initViews, which the destroyed flag keeps to one run.
        initViews();
    }

    @Override
    public void initViews() {
        if (destroyed) return;
        AppLogger.info(TAG, "destroyView" + getHostActivity());
        // The try lets a failure in the adapter or web view cleanup still reach unbind and the
        // EventBus unregister below.
        try {
            adapter.unbindPresenter();
            adapter.cancelShareAnimation();
            destroyed = true;
            View subHeaderView = adapter.getSubHeaderView();
            // The sub-header holds a web view as the first child of a RelativeLayout; it is
            // stopped, detached from its client and destroyed before the container is emptied.
            if (subHeaderView != null && subHeaderView instanceof RelativeLayout) {
                View childAt = ((RelativeLayout) subHeaderView).getChildAt(0);
                if (childAt instanceof WebView) {
                    ((WebView) childAt).stopLoading();
                    ((WebView) childAt).removeAllViewsInLayout();
                    ((WebView) childAt).removeAllViews();
                    ((WebView) childAt).setWebViewClient(null);
                    ((WebView) childAt).resumeTimers();
                    ((WebView) childAt).destroy();
                    childAt.setVisibility(View.GONE);
                }
                ((RelativeLayout) subHeaderView).removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nulls mRecyclerMediaInfo through the generated binding; a second unbind would throw,
        // which the early return above prevents.
        unbinder.unbind();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initExposure() {
        // Visibility is measured against the full screen height as the lowest visible edge.
        exposureHelper = new ExposureManager();
        exposureHelper.setMaxVisibleBottom(ScreenUtils.getScreenHeight(getHostActivity()));
        // callback must be non-null here, since fModule is read once at setup.
        exposureHelper.putParam("source", source)
                .putParam("client_module", clientModule)
                .putParam("c_module", "M001")
                .putParam("cid", "70000")
                .putParam("source", "播放页")
                .putParam("client_module", "相关推荐")
                .putParam("f_module", callback.getLogNewParam().fModule)
                .putParam("c_page", "P001");
        exposureHelper.setParamsListener(new ExposureManager.ParamsListener() {
            @Override
            public void applyParams(HashMap<String, Object> params) {
                // Applied when exposure params are built, so each report carries the refreshNo of
                // that moment.
                params.put("refreshno", Integer.toString(refreshNo));
            }
        });

        exposureHelper.setVideoSendListener(new ExposureManager.VideoSendListener() {
            @Override
            public void onVideoSend(ExposureItem model) {
                // Only VideoModel items produce a track event; other exposed items are ignored.
                if (model instanceof VideoModel) {
                    VideoModel item = (VideoModel) model;
                    ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder()
                            .cid("70000")
                            .cModule("M001")
                            .cPage("P001")
                            .fModule(callback.getLogNewParam().fModule)
                            .refreshNo(Integer.toString(refreshNo))
                            .vid(item.getVid())
                            .recInfo(item.getRecinfo())
                            .rToken(item.getRtoken())
                            .showRank(item.getShowRank())
                            .posRank(item.getPosrank())
                            .position(item.getPosition())
                            .page(item.getPage())
                            .vidType(Integer.toString(item.getVid_type()))
                            .uid(item.getUid())
                            .itemType(Integer.toString(item.getItem_type()));
                    ActionLogger.Companion.send(builder);
                }
            }
        });
        exposureHelper.register(mRecyclerMediaInfo, adapter);
    }

    private void loadRecommendVideos() {
        if (loading) {
            return;
        }
        loading = true;
        mRecyclerMediaInfo.setLoading(true);
        // The page number comes from the list view, which nextPage advances after each non-empty
        // response.
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                ApiRequestHelper.getBasicService2().getBigVideoRecommend(videoModel.getVid(), mRecyclerMediaInfo.getPage(), "1"),
                new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object o, ResponseCallback.ResponseInfo info) throws Exception {
                        handleVideoList((List<VideoModel>) o, info);
                    }

                    public void handleVideoList(List<VideoModel> result, ResponseCallback.ResponseInfo info) throws Exception {
                        // If the host activity is no longer valid, the response is dropped.
                        if (isActivityInvalid(getHostActivity())) return;
                        mRecyclerMediaInfo.setLoading(false);
                        videoList.clear();
                        // An empty or null page ends paging and shows the footer; the page counter
                        // is not advanced.
                        if (result == null || result.size() == 0) {
                            mRecyclerMediaInfo.setHasMore(false);
                            adapter.addFooterView();
                            loading = false;
                            return;
                        }
                        if (mRecyclerMediaInfo.getPage() == 1) {
                            if (exposureHelper != null && mRecyclerMediaInfo != null) {
                                // refreshDisplay runs 500 ms later, once the new rows have had
                                // time to lay out, and re-checks both references because the view
                                // may have been torn down.
                                mRecyclerMediaInfo.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (exposureHelper != null && mRecyclerMediaInfo != null) {
                                            exposureHelper.refreshDisplay();
                                        }
                                    }
                                }, 500);
                                // A first result with a webkit URL adds a web sub-header, and if
                                // that result's item_type is 7 it is removed before any rows are
                                // built.
                                if (!TextUtils.isEmpty(result.get(0).getWebkit_url())) {
                                    adapter.addSubHeaderView();
                                    if (result.get(0).getItem_type() == 7) {
                                        result.remove(0);
                                    }
                                }
                            }
                            // Page 1 replaces the list, so a reload() call does not append
                            // to old rows.
                            adapter.clearItems();
                        }
                        appendVideos(result);
                        adapter.addItems(videoList);
                        // Advanced only on a non-empty success, so a failed page is asked for
                        // again on the next bottom scroll.
                        mRecyclerMediaInfo.nextPage();
                        loading = false;
                    }

                    @Override
                    public void onFailure(String message, int code) throws Exception {
                        // On failure the flags are cleared and the message shown; the page is not
                        // advanced.
                        if (isActivityInvalid(getHostActivity())) return;
                        mRecyclerMediaInfo.setLoading(false);
                        loading = false;
                        ToastUtil.getInstance().showToast5(message);
                    }
                });
    }

    private void appendVideos(List<VideoModel> result) {
        for (int i = 0; i < result.size(); i++) {
            TDVideoModel tdVideo = TDVideoModel.convertFromNet(result.get(i));
            AppLogger.debug(TAG, "name:" + tdVideo.getName() + " - title:" + tdVideo.getTitle());
            // Page and position are stamped as strings from the list's current page, before
            // nextPage runs.
            tdVideo.setPage("" + mRecyclerMediaInfo.getPage());
            tdVideo.setPosition("" + position++);
// 类型兼容
            if (tdVideo.getVideo_type() == 0) {
                tdVideo.setVideo_type(1);
            }
            videoList.add(tdVideo);
            // Only ads with banner style 0 are loaded into the adapter's live item list for this
            // row.
            if (tdVideo.getAd() != null && tdVideo.getAd().ad_banner_style == 0) {
                FeedAdLoader.loadFeedAd(mRecyclerMediaInfo, adapter.getItems(), tdVideo, adapter.refreshHeader());
            }
        }
    }

    /**
     * Replaces the video, pushes it to the adapter and redraws only row 0, the header.
     */
    @Override
    public void bindVideoInfoAndRefresh(TDVideoModel v, boolean playedCount) {
        videoModel = v;
        adapter.updateVideo(videoModel, playedCount);
        adapter.notifyItemChanged(0);
    }

    /**
     * Only scrolls to the first row with no offset; nothing is fetched.
     */
    @Override
    public void loadData() {
        if (layoutManager != null) layoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * Only forwarded when the adapter exists, since this can be called before initData.
     */
    @Override
    public void setCurrentPosition(int position) {
        if (adapter != null) adapter.setDownloadTextColor(position);
    }

    /**
     * 视频排名
     */
    private void loadVideoRank() {
        // A failure or null result leaves the rank unbound.
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getBasicService2().getVideoRank(videoModel.getVid()), new SimpleResponseCallback() {
            @Override
            public void onSuccess(@Nullable Object o, ResponseCallback.ResponseInfo info) throws Exception {
                handleVideoRank((VideoRankModel) o, info);
            }

            public void handleVideoRank(@Nullable VideoRankModel data, ResponseCallback.ResponseInfo info) throws Exception {
                if (data != null) {
                    adapter.bindVideoRank(data);
                }
            }

            @Override
            public void onFailure(@Nullable String msg, int errorCode) throws Exception {
            }
        });
    }

    /**
     * Copies the event's count into the header video, redraws row 0, and forwards the vid and num
     * to the callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void refreshFlowerRankCount(EventSendMuchFlower eventSendMuchFlower) {
        String count = eventSendMuchFlower.getCount();
        String vid = eventSendMuchFlower.getVid();
        videoModel.setFlower_num(count);
        adapter.notifyItemChanged(0);
        callback.sendFlowerVideo(vid, eventSendMuchFlower.getNum());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shareClick(EventClickShare event) {
        // Adds one to the parsed share total, e.g. "12" becomes "13", then redraws the header row.
        videoModel.setShare_total("" + (TextFormatUtils.parseIntSafe(videoModel.getShare_total()) + 1));
        adapter.notifyItemChanged(0);
    }

    /**
     * Uses the same module, page and cid constants as the exposure setup, with the refreshNo
     * current at call time.
     */
    @Override
    public ExposureData onGet() {
        ExposureData exposureData = new ExposureData.ExposureDataBuilder()
                .setCModule("M001")
                .setCPage("P001")
                .setFModule(callback.getLogNewParam().fModule)
                .setRefreshNo(Integer.toString(refreshNo))
                .setCid("70000")
                .build();
        return exposureData;
    }
}
