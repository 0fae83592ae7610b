/*
 * Shows a paged, vertically scrolling list of DaRenVideoModel entries next to banner-and-bubble
 * data and a floating send-gift button. Loading always starts with requestBannerAndBubble. On a
 * first load or a pull-down, whether that call succeeds or fails, it resets paging and calls
 * requestVideoList, and showVideoList then replaces the list for page 1 or appends later pages.
 * The fields loading, hasMore, page and position carry paging state between these callbacks and
 * the bottom-of-list listener, and refreshNo tags every exposure record. A Handler re-polls the
 * bubbles at the interval the server returns, until onDestroyView removes the pending poll.
 */
package com.bokecc.dance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.adapter.DaRenListAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.event.EventSendGift;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.dance.views.recyclerview.RecycleViewDivider;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.model.DaRenGiftMsgModel;
import com.ixdatia.datasdk.model.DaRenVideoModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.fitness.R;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.exposure.ExposureManager;
import com.ixdatia.liblog.exposure.ExposureUIType;
import com.ixdatia.liblog.video.ExposureData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DaRenListFragment extends BaseFragment implements ExposureInfoProvider {
    @BindView(R.id.pull_layout)
    SmartPullableLayout mPullLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_back)
    TextView mBack;
    @BindView(R.id.ivfinish)
    ImageView mSearch;
    @BindView(R.id.iv_send_gift)
    ImageView mSendGift;
    @BindView(com.bokecc.dance.R.id.tv_send_gift_hint)
    TextView mSendGiftHint;
    Unbinder unbinder;

    private DaRenListAdapter adapter;
    /**
     * True while a video-list request is in flight; it stops onBottom and the first-load path from
     * starting a second request.
     */
    private boolean loading = false;
    /**
     * Becomes false once a page comes back empty, which stops bottom loads until a page-1 reload
     * returns items.
     */
    private boolean hasMore = true;
    private ArrayList<DaRenVideoModel> videoList = new ArrayList<>();
    /**
     * The next page to request. It starts at 1, is reset to 1 on each first load or pull-down, and
     * advances only when a page returns items.
     */
    private int page = 1;
    /**
     * A running row number across pages, stamped onto videos by assignVideoPositions.
     */
    private int position = 1;
    /**
     * Sent with every exposure record. It rises by one for each bottom load and falls by one for
     * each pull-down.
     */
    private int refreshNo = 1;
    private boolean animationPaused = false;
    /**
     * Pixels scrolled in the direction that would toggle the send-gift button; reset to 0 at each
     * toggle.
     */
    private int scrollOffset = 0;
    private boolean sendGiftVisible = true;
    private boolean giftHintHidden = false;
    /**
     * Created in onCreateView on the main thread, so refreshRunnable runs on that thread.
     */
    private android.os.Handler handler;
    /**
     * Re-polls only the bubble data; this refresh path never reloads the video list.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            requestBannerAndBubble(true);
        }
    };
    /**
     * Seconds between bubble polls, as last reported by the server. It is 0 until the first
     * response and is sent back with each request.
     */
    private int bubbleRefreshSpace = 0;
    private int refreshType = 0;

    public DaRenListFragment() {
        super();
    }

    public static DaRenListFragment newInstance() {
        return new DaRenListFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.bokecc.dance.R.layout.fragment_daren_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        handler = new Handler();
        // Order matters: views must be bound before initRecycler uses them, and the adapter must
        // exist before initExposure and the request callbacks use it.
        initRecycler();
        requestData();
        initExposure();
        // Paired with the unregister in onDestroyView, so each view creation registers exactly
        // once.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // Pauses the adapter's bubbles while the fragment is paused; onResume restarts them.
            adapter.pauseBubbles();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.resumeBubbles();
        }
    }

    @Override
    protected void lazyLoad() {
    }

    private void initRecycler() {
        setupListeners();
        adapter = new DaRenListAdapter(getHostActivity());
        LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getHostActivity(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Spaces rows with a divider 7 dp thick, converted to pixels for this screen and drawn in
        // a transparent color.
        mRecyclerView.addItemDecoration(new RecycleViewDivider(getContext(), 1, CommonUtils.dpToPx(getActivity(), 7f),
                getActivity().getResources().getColor(com.bokecc.dance.R.color.transparent)));
        mRecyclerView.setAdapter(adapter);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtils.openDaRenSearch(getActivity());
            }
        });
        mSendGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hint is dismissed on the tap itself, before the login check, so it goes away
                // even if the user does not log in.
                dismissGiftHint();
                // The send-gift screen opens only from the login callback.
                LoginUtil.checkLogin(getActivity(), new LoginUtil.LoginCallback() {
                    @Override
                    public void onLogin() {
                        IntentUtils.openDaRenSendGift(getActivity());
                    }
                });
            }
        });
        // The hint shows only while the stored preference is true; dismissGiftHint stores false,
        // which hides it on later views.
        if (AppPrefs.isSendGiftBtn(getActivity())) {
            mSendGiftHint.setVisibility(View.VISIBLE);
            giftHintHidden = false;
        } else {
            giftHintHidden = true;
        }
    }

    private void initExposure() {
        // Exposure records carry fixed module and page ids, plus the refreshNo that the params
        // listener adds when the record is sent.
        exposureHelper = new ExposureManager(ExposureUIType.MULTIPLE_COLUMNS_SINGLE_PAGE);
        exposureHelper.putParam("f_module", "M035")
                .putParam("c_page", "P002")
                .putParam("c_module", "M002");
        exposureHelper.setParamsListener(new ExposureManager.ParamsListener() {
            @Override
            public void applyParams(HashMap<String, Object> hashMap) {
                // The value is read each time the params are applied rather than captured here, so
                // it reflects the latest refreshNo.
                hashMap.put("refreshno", DaRenListFragment.this.refreshNo + "");
            }
        });
        exposureHelper.setVideoSendListener((ExposureManager.VideoSendListener) item -> DaRenListFragment.this.reportVideoExposure(item));
        // Runs after initRecycler, so both the recycler and the adapter already exist.
        exposureHelper.register(mRecyclerView, adapter);
        // Lets the adapter pull the same ids from this fragment through onGet.
        adapter.setExposureHandler(this);
    }

    private void reportVideoExposure(ExposureItem item) {
        // Items that are not a VideoModel are not reported here.
        if (item instanceof VideoModel) {
            VideoModel video = (VideoModel) item;
            // Page, position, item type and uid were set by assignVideoPositions, so they record
            // where the video sat when its page arrived.
            ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder()
                    .fModule("M035")
                    .cPage("P002")
                    .cModule("M002")
                    .refreshNo(refreshNo + "")
                    .vid(video.getVid())
                    .recinfo(video.getRecinfo())
                    .rtoken(video.getRtoken())
                    .showRank(video.getShowRank())
                    .posrank(video.getPosrank())
                    .position(video.getPosition())
                    .page(video.getPage())
                    .vidType(video.getVid_type() + "")
                    .uid(video.getUid())
                    .itemType(video.getItem_type() + "");
            ActionLogger.Companion.sendExposure(builder);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (adapter != null) {
            adapter.unregisterEventBus();
        }
        // Removes the pending bubble poll so it cannot start another request, and reschedule
        // itself, after the view is gone.
        handler.removeCallbacks(refreshRunnable);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 第一步请求横幅和气泡，之后再请求视频列表
     */
    private void requestData() {
        // When offline no request is made; the error toast is delayed 500 ms, and the list stays
        // empty until a pull-down triggers a load.
        if (!NetWorkHelper.isConnected(getActivity().getApplicationContext()))
            new android.os.Handler().postDelayed(new NetErrorToast(), 500);
        else {
            requestBannerAndBubble(false);
        }
    }

    private void requestVideoList() {
        // Set before the call and cleared in both callbacks, so onBottom and the first-load path
        // skip while a page is in flight.
        loading = true;
        ApiRequestHelper.getInstance().requestWithLoader(this, ApiRequestHelper.getBasicService2().getDaRenVideoList(page), new SimpleResponseCallback<List<DaRenVideoModel>>() {

            @Override
            public void onSuccess(List<DaRenVideoModel> data, ResponseCallback.ResponseInfo info) throws Exception {
                if (getActivity().isFinishing())
                    return;
                // An empty or null result is passed on as null, which showVideoList treats as the
                // end of the list.
                if (data != null && data.size() > 0) {
                    showVideoList(data);
                } else {
                    showVideoList(null);
                }
                loading = false;
                mPullLayout.stopPullBehavior();
            }

            @Override
            public void onFailure(String code, int errorCode) throws Exception {
                if (getActivity().isFinishing())
                    return;
                ToastUtil.getInstance().showToast5(code);
                loading = false;
                // The pull indicator is stopped only for page 1, the page a pull-down reloads. A
                // failed bottom load leaves hasMore unchanged, so reaching the bottom again
                // retries it.
                if (page == 1) {
                    mPullLayout.stopPullBehavior();
                }
            }
        });
    }

    private void requestBannerAndBubble(boolean isRefresh) {
        // refreshType is 1 for the timed poll and 0 for a first load or pull-down.
        if (isRefresh) {
            refreshType = 1;
        } else {
            refreshType = 0;
        }
        ApiRequestHelper.getInstance().requestWithLoader(this, ApiRequestHelper.getBasicService2().getDaRenBannerAndBubble(bubbleRefreshSpace, refreshType), new SimpleResponseCallback<DaRenGiftMsgModel>() {
            @Override
            public void onSuccess(DaRenGiftMsgModel data, ResponseCallback.ResponseInfo info) throws Exception {
                if (getActivity().isFinishing())
                    return;
                if (data != null && adapter != null) {
                    // A first load or pull-down sets the full gift data; a timed poll refreshes
                    // only the bubbles.
                    if (!isRefresh) {
                        adapter.setGiftMsg(data);
                    } else {
                        adapter.refreshBubble(data);
                    }
                    bubbleRefreshSpace = data.getBubble_refresh_space();
                    // Removing the old callback first keeps at most one poll pending; for example,
                    // an interval of 30 schedules the next poll 30000 ms later. A zero or negative
                    // interval reposts nothing, so polling stops.
                    if (bubbleRefreshSpace > 0) {
                        handler.removeCallbacks(refreshRunnable);
                        handler.postDelayed(refreshRunnable, bubbleRefreshSpace * 1000);
                    }
                }
                // Only first loads and pull-downs reload the list, and only when no page request
                // is in flight. Page and position restart at 1, so the result replaces the list.
                if (!isRefresh) {
                    if (!loading) {
                        page = 1;
                        position = 1;
                        requestVideoList();
                    }
                }
            }

            @Override
            public void onFailure(String code, int errorCode) throws Exception {
                if (getActivity().isFinishing())
                    return;
                // After a failed timed poll nothing reposts refreshRunnable, so polling stays off
                // until a later first load or pull-down returns a positive interval.
                if (!isRefresh) {
                    if (!loading) {
                        page = 1;
                        position = 1;
                        requestVideoList();
                    }
                }
            }
        });
    }

    protected void showVideoList(@Nullable List<DaRenVideoModel> videoModels) {
        // Positions are stamped with the current page before page++ below.
        if (videoModels != null && videoModels.size() > 0) {
            assignVideoPositions(videoModels);
            // Page 1 replaces the list's contents; later pages are appended through the adapter.
            if (page == 1) {
                videoList.clear();
                videoList.addAll(videoModels);
                if (adapter != null)
                    adapter.setVideos(videoList);
            } else {
                if (adapter != null)
                    adapter.addVideos(videoModels);
            }
            // Advances only on a non-empty page, so an empty page leaves page unchanged.
            page++;
            hasMore = true;
        } else {
            hasMore = false;
        }
        // Only an empty first page shows the empty-state text. For example, page 1 returning
        // nothing leaves page at 1 and hasMore false, while an empty page 3 just calls
        // setLoading(false).
        if (page == 1 && !hasMore) {
            adapter.setLoadingState(hasMore, "暂无数据");
        } else {
            adapter.setLoading(hasMore);
        }
    }

    /**
     * Static, so the delayed toast holds no reference to the fragment, and it uses the application
     * context rather than the fragment's activity.
     */
    private static class NetErrorToast implements Runnable {

        @Override
        public void run() {
            ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext().getApplicationContext(), "网络连接失败!请检查网络是否打开");
        }

    }

    private void setupListeners() {
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(mPullLayout) {

            @Override
            public void onBottom() {
                super.onBottom();
                // Offline, only the delayed toast appears and no page is requested.
                if (!NetWorkHelper.isConnected(getActivity().getApplicationContext())) {
                    new android.os.Handler().postDelayed(new NetErrorToast(), 500);
                } else {
                    if (!loading && hasMore) {
                        requestVideoList();
                        // Each page requested from the bottom raises refreshNo by one.
                        refreshNo++;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                // This local shadows the position field; only the first visible row is read here.
                int position = manager.findFirstVisibleItemPosition();
                // Row 1 at the top means row 0 has scrolled away, so the bubbles pause. They
                // resume when row 0 is first again, but only if this listener paused them.
                if (position == 1) {
                    adapter.pauseBubbles();
                    animationPaused = true;
                } else if (position == 0 && animationPaused) {
                    adapter.resumeBubbles();
                    animationPaused = false;
                    AppLogger.debug("DaRenListFragment", "onScrolled resumeAnimation");
                }
                // While the button is visible only downward scrolling counts, and while it is
                // hidden only upward scrolling counts. The check runs before the add below, so dy
                // of 15 then 10 brings the offset to 25, and the button hides on the next
                // callback.
                if (scrollOffset > 20 && sendGiftVisible) {
                    sendGiftVisible = false;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSendGift.getLayoutParams();
                    // Slides the button down by its height plus its bottom margin.
                    mSendGift.animate().translationY(mSendGift.getHeight() + params.bottomMargin)
                            .setInterpolator(new AccelerateInterpolator(3));
                    mSendGiftHint.setVisibility(View.INVISIBLE);
                    scrollOffset = 0;
                    dismissGiftHint();
                } else if (scrollOffset < -20 && !sendGiftVisible) {
                    sendGiftVisible = true;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSendGift.getLayoutParams();
                    mSendGift.animate().translationY(0)
                            .setInterpolator(new DecelerateInterpolator(3));
                    scrollOffset = 0;
                    dismissGiftHint();
                }
                if ((sendGiftVisible && dy > 0)
                        || (!sendGiftVisible && dy < 0)) {
                    scrollOffset += dy;
                }
            }
        });
        mPullLayout.setOnPullListener(new SmartPullableLayout.OnPullListener() {
            @Override
            public void onPullDown() {
                // Bubbles pause for the pull and resume in onPullStop.
                if (adapter != null) {
                    adapter.pauseBubbles();
                }
                // Takes the first-load path, which resets to page 1 and reloads the list after the
                // bubble data.
                requestBannerAndBubble(false);
                refreshNo--;
            }

            @Override
            public void onPullUp() {
            }
        });
        mPullLayout.setOnPullStopListener(new SmartPullableLayout.OnPullStopListener() {
            @Override
            public void onPullStop() {
                if (adapter != null) {
                    adapter.resumeBubbles();
                }
            }
        });
        // Only pull-down is used; further pages load through onBottom.
        mPullLayout.setPullUpEnabled(false);
    }

    private void dismissGiftHint() {
        // Acts only once: it hides the hint and stores false, so initRecycler will not show the
        // hint on later views.
        if (!giftHintHidden) {
            mSendGiftHint.setVisibility(View.INVISIBLE);
            AppPrefs.setSendGiftBtn(getActivity(), false);
            giftHintHidden = true;
        }
    }

    public void scrollToTop() {
        try {
            // mRecyclerView is null until the view is bound, and the scroll is skipped then.
            if (mRecyclerView != null)
                mRecyclerView.scrollToPosition(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postToRecycler(Runnable runnable) {
        if (mRecyclerView != null) {
            // Queues the task on the recycler's message queue; the task is dropped if the view is
            // not bound.
            mRecyclerView.post(runnable);
        }
    }

    private void assignVideoPositions(List<DaRenVideoModel> videoModels) {
        // Each DaRenVideoModel takes one position, shared by all its videos. Starting at position
        // 1 on page 1, three models get 1, 2 and 3 and leave position at 4 for the next page.
        for (DaRenVideoModel daRenVideoModel : videoModels) {
            // A model without videos still uses up a position.
            if (daRenVideoModel.getVideo() != null) {
                for (VideoModel video : daRenVideoModel.getVideo()) {
                    video.setPage(page + "");
                    video.setPosition(position + "");
                    video.setItem_type(1);
                    // Each video takes the uid of the model that contains it.
                    video.setUid(daRenVideoModel.getUid());
                }
            }
            position++;
        }
    }

    @Override
    public ExposureData onGet() {
        return new ExposureData.ExposureDataBuilder()
                .setCModule("M002")
                .setCPage("P002")
                .setFModule("M035")
                .setRefreshNo(refreshNo + "")
                .build();
    }

    @Subscribe
    public void onSendGift(EventSendGift eventSendGift) {
    }

}
