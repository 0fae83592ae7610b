/*
 * Drives a player-page ListView whose rows are a player header, an optional web page header, a
 * block of related-video and ad items, and then paged comments. Three holders report teach info,
 * related videos or a web view, and comment pages through listeners. The controller turns related
 * videos into Comment items at the front of the shared commentList and appends comment pages after
 * them, so one CommentAdapter renders both. Scroll events hide the keyboard, page comments through
 * the footer, report exposures and send the web page its visible range by JavaScript. The adapter
 * exists only after setPlayId, so calls that use it need that call first.
 */
package com.bokecc.dance.player.comment2;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.bokecc.log.ActionLogger;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.adapter.CommentAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.player.callbacks.CommentView;
import com.bokecc.dance.player.callbacks.PlayerView;
import com.bokecc.dance.player.callbacks.VideoInfoView;
import com.bokecc.dance.player.holders.CommentPresenter;
import com.bokecc.dance.player.holders.PlayerInfoHolder;
import com.bokecc.dance.player.holders.SimilarVideoPresenter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.TeachInfoModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.fitness.R;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.exposure.ExposureManager;
import com.ixdatia.liblog.request.ReportParams;
import com.ixdatia.liblog.video.ExposureData;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制列表
 */
public class CommentListController {
    private final String logTag = getClass().getSimpleName();
    private AppCompatActivity activity;

    private ListView listView;
    /**
     * Backing list handed to every CommentAdapter built in setupAdapter. Related-video items sit
     * at indices 0 to videoComments.size()-1, and real comments follow them.
     */
    private ArrayList<Comment> commentList = new ArrayList<>();
    /**
     * Related videos converted to Comment items, in the same order and with the same ad filter as
     * the front of commentList. reportVisibleItems relies on that when it copies showrank by
     * index.
     */
    private List<Comment> videoComments = new ArrayList<>();
    private List<TDVideoModel> videoList;
    /**
     * Written by onScroll with the number of visible rows, not a position; reportVisibleItems uses
     * it as a guard.
     */
    private int firstVisibleIndex;
    private CommentAdapter adapter;
    /**
     * When false, markLoaded returns at once and the list never jumps to the comments by itself.
     */
    private final boolean autoScrollEnabled;

    private TeachInfoModel teachInfo;
    /**
     * Numeric form of teachInfo.userid, parsed by parseIntSafe; 0 until teach info arrives, and
     * bindTeachInfo skips the adapter while it is 0.
     */
    private int uid = 0;
    private String userId;
    /**
     * Set from each comment page; decides whether reaching the list end loads another page or
     * hides the footer.
     */
    private boolean hasMoreComments = false;
    private View loadMoreView;
    private TextView loadMoreText;
    private ProgressBar loadMoreProgress;

    private boolean isFollowing = false;
    private PlayerView headerHolder;
    private VideoInfoView videoHolder;
    private CommentView commentHolder;
    private TDVideoModel currentVideo;
    private String playId;
    /**
     * Non-null once onHeaderLoaded receives a web view; it then switches scrollToComments to
     * position 2 and enables updateWebViewRange.
     */
    private WebView webView;


    /**
     * While true, rotateAds returns at once, so ad timers stop counting.
     */
    private boolean paused = false;
    private boolean isFullscreen = false;
    private TeachInfoListener teachInfoListener;
    private boolean isShowAd = false;
    private ExposureData pageParams;
    private ExposureManager exposureTracker;
    private FrameLayout headerWrapper;
    private View sendLayout;
    /**
     * Bit set: 1 when a comment page arrived, 2 when related videos arrived; set to -1 after the
     * one auto-scroll.
     */
    private int loadedFlags = 0;
    private String pageTag;
    /**
     * Read only when setupAdapter builds the adapter, so it must be set before setPlayId to take
     * effect.
     */
    public void setShowAd(boolean showAd){
        this.isShowAd = showAd;
    }

    /**
     * Builds the holders and header/footer views, then wires their listeners; no adapter exists
     * until setPlayId.
     */
    public CommentListController(AppCompatActivity activity, ListView listView, boolean autoScrollEnabled) {
        this.activity = activity;
        this.listView = listView;
        this.autoScrollEnabled = autoScrollEnabled;
        initHolders();
        bindListeners();
    }

    /**
     * Each call builds a new adapter over the same commentList, which replaces the previous one in
     * the list.
     */
    public void setPlayId(String playId) {
        this.playId = playId;
        setupAdapter();
    }

    /**
     * Needs an adapter, so setPlayId must have run. Clearing videoList empties the list object the
     * video holder passed in, not a copy.
     */
    public void clearComments() {
        if(this.videoList != null){
            this.videoList.clear();
        }
        this.commentList.clear();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The player header is added first, so it is list position 0; a web view added later in
     * onHeaderLoaded becomes position 1. The footer starts hidden.
     */
    private void initHolders() {
        headerHolder = new PlayerInfoHolder(activity);
        videoHolder = new SimilarVideoPresenter(activity);
        commentHolder = new CommentPresenter(activity);
        initLoadMore();
        listView.addHeaderView(headerHolder.getView());
        listView.addFooterView(loadMoreView);
        headerWrapper = activity.findViewById(R.id.header_wrapper);
        sendLayout = activity.findViewById(com.bokecc.dance.R.id.layoutsend);
    }

    /**
     * Every data callback from the three holders ends in a method of this controller, which keeps
     * commentList, the adapter and the footer in step.
     */
    private void bindListeners() {
        headerHolder.setTeachInfoListener(new PlayerView.TeachInfoListener() {
            @Override
            public void onTeachInfo(TeachInfoModel teachInfo) {
                bindTeachInfo(teachInfo);
                if (teachInfoListener != null) {
                    teachInfoListener.onTeachInfo(teachInfo);
                }
            }
        });

        videoHolder.setWebDataListener(new VideoInfoView.WebDataListener() {
            @Override
            public void onDataLoaded(WebView webView, List<TDVideoModel> videoList) {
                onHeaderLoaded(webView, videoList);
            }

            @Override
            public void onTimeChanged(Long time) {
                rotateAds(time);
            }
        });
        videoHolder.setWebViewListener(new VideoInfoView.WebViewListener() {
            @Override
            public void onPageStarted(WebView webView) {
                removeWebHeader();
            }

            @Override
            public void onPageFinished(WebView webView) {
                scheduleWebUpdate();
            }
        });

        commentHolder.setLoadedListener(new CommentView.CommentsLoadedListener() {
            @Override
            public void onCommentsLoaded(List<Comment> list, boolean hasMore) {
                appendComments(list, hasMore);
            }
        });

        commentHolder.setCommentAddedListener(new CommentView.CommentAddedListener() {
            @Override
            public void onCommentAdded(Comment comment, boolean scrollToComments) {
                addComment(comment, scrollToComments);
            }
        });

        commentHolder.setCommentNumClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                scrollToComments();
                refreshHeaderLayout();
            }
        });

        commentHolder.setReplyClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                refreshHeaderLayout();
            }
        });

        commentHolder.setCommentCountListener(new CommentView.CommentCountListener() {
            @Override
            public void onCountChanged(int count) {
                refreshItem(count);
            }
        });

        // Idle and touch states do the real work in onScrollStateChange; a state change also hides
        // the header guide.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                onScrollStateChange(scrollState);
                refreshHeaderLayout();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Stores visibleItemCount, the count of rows on screen, not firstVisibleItem.
                firstVisibleIndex = visibleItemCount;
            }
        });
    }

    /**
     * Focus and keyboard errors are caught so that the paging check below still runs.
     */
    private void onScrollStateChange(int scrollState) {
        try {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                if (activity.getCurrentFocus() != null) {
                    activity.getCurrentFocus().clearFocus();
                }
            } else if (scrollState == 0) {
                reportVisibleItems();
                updateWebViewRange();
            }
            // Runs on every state change, including fling.
            CommonUtils.hideKeyboard(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Near the end of the list: load the next page or hide the footer
        if (listView.getLastVisiblePosition() >= listView.getCount() - 3) {
            if (hasMoreComments) {
                showLoadMore();
                commentHolder.loadNextPage();
            } else {
                hideLoadMore();
            }
        }
    }

    /**
     * Works out which vertical slice of the web view is on screen, in pixels relative to the web
     * view, and passes it in dp to the page's display function.
     */
    private void updateWebViewRange() {
        if (webView == null) {
            return;
        }
        // Only positions 0 (player header) and 1 (web view) can show the web view; past them it is
        // off screen.
        if (listView.getFirstVisiblePosition() > 1) {
            return;
        }
        try {
            int top = webView.getTop();
            // When the web view runs past the list, bottom is the list height minus top. For
            // example, top -150 and list height 1000 give bottom 1150.
            int bottom = webView.getBottom() > listView.getHeight() ? listView.getHeight() - top
                    : webView.getHeight();
            // A negative top means that many pixels are scrolled away, so it becomes the start
            // offset: -150 gives 150, and any top of 0 or more gives 0.
            if (top >= 0) {
                top = 0;
            } else {
                top = -top;
            }
            // In fullscreen, when the send bar sits between the header's end and the list's
            // bottom, the slice is cut at the send bar's top.
            if (isFullscreen) {
                int headerHeight = headerWrapper.getLayoutParams().height;
                int listHeaderHeight = headerHolder.getView().getHeight();
                int listHeight = listView.getHeight();
                int sendTop = sendLayout.getTop();
                if (headerHeight + listHeaderHeight < sendTop) {
                    if (listHeight + headerHeight > sendTop) {
                        bottom = sendLayout.getTop() - headerHeight - listHeaderHeight;
                    }
                }
            }
            // Nothing is sent for an empty or inverted range. Pixels become dp so the page gets
            // layout units.
            if (bottom - top > 0) {
                int ptop = CommonUtils.pxToDp(activity, top);
                int pbottom = CommonUtils.pxToDp(activity, bottom);
                AppLogger.info(logTag, "onScrollStateChange: top:" + ptop + ",bottom:" + pbottom);
                String urlStr = "javascript:window.nativeApi.display(" + ptop + "," + pbottom + ")";
                // evaluateJavascript exists from KitKat on; older systems run the same script as a
                // javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(urlStr, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                } else {
                    webView.loadUrl(urlStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the count to the adapter's praise refresh, with the current uid set first.
     */
    private void refreshItem(int type) {
        if (adapter != null && listView != null) {
            adapter.setUserId(uid);
            adapter.refreshPraiseView(listView, type);
        }
    }

    /**
     * 滚动到评论区的位置
     */
    private void scrollToComments() {
        // Does nothing until teach info reports a positive comment total.
        if (listView != null) {
            if (teachInfo != null && TextFormatUtils.parseIntSafe(teachInfo.comment_total) > 0) {
                if (webView != null) {
                    // Skips position 0 (player header) and position 1 (web view) to land on the
                    // first comment.
                    listView.setSelection(2);
                } else {
                    if(videoComments != null){
                        // Skips the player header plus the related-video rows. For example, 4
                        // video items give position 5.
                        listView.setSelection(videoComments.size() + 1);
                    }
                }
            }
        }
    }

    /**
     * Puts the new comment first among real comments, right after the video items. Only the new
     * comment keeps its section header flag.
     */
    private void addComment(Comment comment, boolean scrollToComments) {
        comment.isShowHeader = true;
        if (commentList != null && commentList.size() > 0) {
            for (int i = 0; i < commentList.size(); i++) {
                commentList.get(i).isShowHeader = false;
            }
        }
        // For example, with 3 video items the comment goes to index 3.
        int index = videoComments == null || videoComments.isEmpty() ? 0 : videoComments.size();
        commentList.add(index, comment);
        if (adapter != null) {
            adapter.setUserId(uid);
            // Gives the adapter a count change of one for the added comment.
            adapter.updateCommentCount(1);
        }
        if (scrollToComments) {
            // The 200 ms delay lets the list lay out the new row before scrolling; the finishing
            // check avoids touching a closing activity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ScreenUtils2.isActivityFinishing(activity)) {
                        return;
                    }
                    scrollToComments();
                }
            }, 200);
        }
    }

    /**
     * Pages are appended in arrival order after the video items and any comments already shown.
     */
    private void appendComments(List<Comment> list, boolean hasmore) {
        commentList.addAll(list);
        this.hasMoreComments = hasmore;
        if (adapter != null) {
            adapter.setUserId(uid);
            adapter.notifyDataSetChanged();
        }
        markLoaded(1);
        // A count above 1 means the adapter has rows, so the footer is hidden only when the last
        // page held data.
        if(!hasmore && adapter != null && adapter.getCount() > 1){
            hideLoadMore();
        }
    }

    /**
     * Auto-scroll fires once, after both comments (1) and related videos (2) have loaded, in
     * either order.
     */
    private void markLoaded(int comments) {
        if (!autoScrollEnabled) {
            return;
        }
        loadedFlags |= comments;
        if (loadedFlags == 3) {
            listView.post(this::scrollToLatest);
            // -1 has every bit set, so later ORs keep it at -1 and it never equals 3 again.
            loadedFlags = -1;
        }
    }

    /**
     * Position videoComments.size()+1 is the first comment after the header and video rows. If the
     * adapter has no row beyond the videos, it falls back one position.
     */
    private void scrollToLatest() {
        // 定位到评论
        int index;
        // For example, 4 video items and 10 adapter rows give position 5; with only 4 rows it
        // gives 4.
        if (adapter.getCount() > videoComments.size() + 1) {
            index = videoComments.size() + 1;
        } else {
            index = videoComments.size();
        }
        listView.setSelection(index);
    }

    /**
     * Stores the author id twice, parsed for the adapter and raw as text, and treats isfollow
     * equal to "1" as following.
     */
    private void bindTeachInfo(TeachInfoModel teachInfo) {
        this.teachInfo = teachInfo;
        this.uid = TextFormatUtils.parseIntSafe(teachInfo.userid);
        this.userId = teachInfo.userid;
        this.isFollowing = !TextUtils.isEmpty(teachInfo.isfollow) && teachInfo.isfollow.equals("1");
        if (commentHolder != null) {
            commentHolder.setCommentType(TextFormatUtils.parseIntSafe(teachInfo.userid));
            commentHolder.setCommentCount(teachInfo.comment_total);
        }
        // The adapter gets the total and user id only after a non-zero id was parsed.
        if (adapter != null && uid != 0) {
            adapter.setCommentTotal(teachInfo.comment_total);
            adapter.setUserId(uid);
        }
        // A missing or "0" total means no pages will come, so the footer stays hidden.
        if (TextUtils.isEmpty(teachInfo.comment_total) || TextUtils
                .equals("0", teachInfo.comment_total)) {
            hideLoadMore();
        }
    }

    /**
     * Runs when the web page starts loading again, so a reload can add the web view back without a
     * duplicate header.
     */
    private void removeWebHeader() {
        if (listView != null && webView != null) {
            listView.removeHeaderView(webView);
        }
    }

    /**
     * Waits 200 ms after the page finishes so the web view has its final size before the range is
     * measured.
     */
    private void scheduleWebUpdate() {
        if (listView != null && webView != null) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateWebViewRange();
                }
            }, 200);
        }
    }

    /**
     * Either a web view arrives, and it becomes a second list header, or a related-video list
     * arrives and its items are put in front of the comments.
     */
    private void onHeaderLoaded(WebView view, List<TDVideoModel> data) {
        if (view != null) {
            WebView webView = view;
            this.webView = webView;
            adapter.setHideVideoContent(true);
            // Header positions depend on this order: player header at 0, web view at 1.
            listView.addHeaderView(webView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the whole list then draws in software.
                listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } else {
            if (data != null && !data.isEmpty()) {
                adapter.setHideVideoContent(false);
                this.videoList = data;
                videoComments.clear();
                // Ads (item type 7) are left out when the app is set to clear ads;
                // reportVisibleItems applies the same filter so the indices line up.
                for (TDVideoModel model : data) {
                    if (model.getItem_type() == 7 && GlobalApplication.getGlobalApp()
                            .isClearAd()) {
                        continue;
                    }
                    Comment item = new Comment();
                    videoComments.add(item.convertVideo(model));
                }
                adapter.setNewCommentCount(videoComments.size());
                // Prepending keeps the video rows at indices 0 to size-1 of commentList.
                commentList.addAll(0, videoComments);
                markLoaded(2);
                // The 500 ms delay gives the list time to lay out the new rows before exposures
                // are measured.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportVisibleItems();
                    }
                }, 500);
            }
        }
        // Setting the adapter again makes the list pick up the new header or rows.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Called on each time tick from the video holder. Each ad item with more than one third-party
     * source counts ticks, and after wheel_time ticks it rotates its source list and redraws the
     * row if it may be on screen.
     */
    private void rotateAds(Long time) {
        try {
            if (paused) {
                return;
            }
            if (videoComments != null && !videoComments.isEmpty()) {
                for (int i = 0; i < videoComments.size(); i++) {
                    Comment comment = videoComments.get(i);
                    if (comment.item_type == 7 && comment.ad != null
                            && comment.ad.third_params_copy != null
                            && comment.ad.third_params_copy.size() > 1) {
                        comment.mWheelTimeIndex++;
                        // 20 ticks is used when wheel_time is missing or not a number.
                        int wheelTime = 20;
                        try {
                            wheelTime = Integer.parseInt(comment.wheel_time);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        if (comment.mWheelTimeIndex >= wheelTime) {
                            // Dropping the loaded ad objects makes the adapter fetch a new ad from
                            // the rotated list.
                            comment.ttFeedAd = null;
                            comment.nativeResponse = null;
                            comment.adGDTDataRef = null;
                            comment.ixdatiaAd = null;
                            comment.mOppoNativeAd = null;
                            comment.mHWNativeAd = null;
                            int len = comment.ad.third_params_copy.size();
                            // An index above the list length restarts at 1.
                            if (comment.mWheelAdIndex > len) {
                                comment.mWheelAdIndex = 1;
                            }

                            AppLogger.debug(logTag, "ad wheel loop index " + comment.mWheelAdIndex);

                            // Rotates the copy left by mWheelAdIndex. For example, sources [a,b,c]
                            // with index 1 give [b,c,a]; with index 3 the order is unchanged.
                            comment.ad.third_params = new ArrayList<>();
                            comment.ad.third_params.addAll(comment.ad.third_params_copy
                                    .subList(comment.mWheelAdIndex, len));
                            comment.ad.third_params.addAll(comment.ad.third_params_copy
                                    .subList(0, comment.mWheelAdIndex));
                            // Refreshes only when the first visible position falls inside the
                            // video block.
                            if (adapter != null && listView.getFirstVisiblePosition()
                                    < videoComments.size()) {
                                adapter.refreshAdItem(listView, i, comment.mWheelAdIndex);
                            }
                            // Next rotation shifts one further; the timer restarts from 0.
                            comment.mWheelAdIndex++;
                            comment.mWheelTimeIndex = 0;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The footer starts hidden and is shown only while a page is loading.
     */
    private void initLoadMore() {
        loadMoreView = View.inflate(activity, com.bokecc.dance.R.layout.com_loadmore, null);
        loadMoreText = loadMoreView.findViewById(R.id.tvLoadingMore);
        loadMoreProgress = loadMoreView.findViewById(R.id.progressBar1);
        loadMoreView.setVisibility(View.GONE);
    }

    private void hideLoadMore() {
        loadMoreView.setVisibility(View.GONE);
    }

    /**
     * Shows the footer with its spinner and loading text; it stays until a page reports no more
     * data or the end zone is reached without more data.
     */
    private void showLoadMore() {
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText(com.bokecc.dance.R.string.loading_text);
    }

    /**
     * With a current video the adapter gets its teach data and a praise key prefix from its vid,
     * so setCurrentVideo should run before setPlayId.
     */
    private void setupAdapter() {
        if (videoHolder != null) {
            videoHolder.setTitle(playId);
        }
        if (currentVideo != null) {
            adapter = new CommentAdapter(commentList, activity, uid, null, activity,
                    currentVideo.getTeach());
            adapter.setPraiseKeyPrefix(currentVideo.getVid());
        } else {
            adapter = new CommentAdapter(commentList, activity, uid, null, activity, null);
        }
        // Copies isShowAd once; later setShowAd calls don't reach this adapter.
        adapter.setFromPlayer(this.isShowAd);
        listView.setAdapter(adapter);
        // A tapped related video is reported first, then a new player activity starts with
        // launch_time set to the tap time.
        adapter.setItemClickListener(new CommentAdapter.ItemClickListener() {
            @Override
            public void onVideoClick(TDVideoModel item, String from) {
                try {
                    reportVideoClick(item);
                    Intent intent = IntentUtils
                            .buildDancePlayIntent(activity, item, false, item.getTitle(), "播放页",
                                    "相关推荐", "1", from, null, "M001", "", true);
                    intent.putExtra("launch_time", System.currentTimeMillis());
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Likes, count changes and replies go back to the comment holder, which owns those
        // actions.
        adapter.setCommentListener(new CommentAdapter.CommentListener() {
            @Override
            public void onZanClick(Comment comment, int position,
                    LottieAnimationView animationView) {
                if (commentHolder != null) {
                    commentHolder.praiseComment(comment, position, animationView);
                }
            }

            @Override
            public void onCommentCountChanged(int count) {
                if (commentHolder != null) {
                    commentHolder.setCommentCount(Integer.toString(count));
                }
            }

            @Override
            public void onCommentDeleted(Comment item) {
                if (commentHolder != null) {
                    commentHolder.replyTo(item);
                }
            }

            // Removes the item from videoComments and removes the video whose ad is the same
            // object, compared by reference. Errors are caught, so a null videoList only skips
            // this step.
            @Override
            public void onCommentRemoved(Comment item) {
                try {
                    videoComments.remove(item);
                    TDVideoModel tdVideoModel = null;
                    for (TDVideoModel model : videoList) {
                        if (model.getAd() != null && model.getAd() == item.ad) {
                            tdVideoModel = model;
                            break;
                        }
                    }
                    if (tdVideoModel != null) {
                        videoList.remove(tdVideoModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The tracker carries fixed module, source and channel params plus page params, and logs a
     * track event for each VideoModel it sends. It needs pageParams to be non-null, which
     * setPageParams checks.
     */
    private void setupExposure() {
        exposureTracker = new ExposureManager();
        exposureTracker.putParam("c_page", pageParams.cPage)
                .putParam("c_module", "M001")
                .putParam("f_module", pageParams.fModule)
                .putParam("source", "播放页")
                .putParam("client_module", "相关推荐")
                .putParam("cid", "70000")
                .putParam("refreshno", pageParams.refreshNo);
        exposureTracker.setVideoSendListener(new ExposureManager.VideoSendListener() {
            @Override
            public void onVideoSend(ExposureItem item) {
                if (item instanceof VideoModel) {
                    VideoModel model = (VideoModel) item;
                    ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder()
                            .cid("70000").fModule(pageParams.fModule).cPage(pageParams.cPage)
                            .cModule("M001").refreshNo(pageParams.refreshNo)
                            .vid(model.getVid()).recinfo(model.getRecinfo()).rtoken(model.getRtoken())
                            .showRank(model.getShowRank()).posRank(model.getPosrank())
                            .position(model.getPosition())
                            .page(model.getPage()).vidType(Integer.toString(model.getVid_type()))
                            .uid(model.getUid()).itemType(Integer.toString(model.getItem_type()));
                    ActionLogger.LogSender.sendTrackEvent(builder);
                }
            }
        });
    }


    /**
     * start and end are list positions. In fullscreen, with the list running under the send bar,
     * the last rows are trimmed while they fail isItemVisible.
     */
    private void reportExposure(ArrayList<TDVideoModel> list, int start, int end,
            boolean isInViewpager) {
        if (isFullscreen && isHeaderOverlapping()) {
            // Drop trailing items hidden behind the send bar
            int index = end - start;
            // Child views cover only visible rows, so child end-start is the row at position end.
            View rangeView = listView.getChildAt(index);
            while (index >= 0) {
                if (!isItemVisible(rangeView)) {
                    --end;
                    --index;
                    rangeView = listView.getChildAt(index);
                } else {
                    break;
                }
            }
        }
        if (end >= start) {
            // A range of only position 0 is the player header, so nothing is reported.
            if (start == end && end == 0) {
                return;
            }
            if (exposureTracker != null) {
                exposureTracker.exposeListViewRange(listView, list, start, end, isInViewpager, false);
            }
        }
    }

    /**
     * True when header height plus list height reaches below the send bar's top, so part of the
     * list is behind it.
     */
    private boolean isHeaderOverlapping() {
        if (headerWrapper == null || sendLayout == null || listView == null) {
            return false;
        }
        return headerWrapper.getLayoutParams().height + listView.getHeight() > sendLayout.getTop();
    }

    /**
     * A row counts as visible when more than a third of its height shows. In fullscreen, at least
     * a third must also sit above the send bar.
     */
    private boolean isItemVisible(View itemView) {
        if (itemView == null) {
            return false;
        }
        // For example, a 300 px row has a threshold of 100 px.
        float threshold = itemView.getHeight() / 3.0f;

        // With sendTop 1000, a 300 px row whose top is at 920 leaves 80 px above the bar, less
        // than 100, so it is not visible.
        if (isFullscreen && sendLayout != null) {
            int sendTop = sendLayout.getTop();
            Rect localRect = new Rect();
            if (itemView.getGlobalVisibleRect(localRect)) {
                if (localRect.top <= sendTop) {
                    if (sendTop - localRect.top >= threshold) {
                        Rect itemRect = new Rect();
                        itemView.getLocalVisibleRect(itemRect);

                        return itemRect.bottom - itemRect.top > threshold;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        // Outside fullscreen, only the row's visible height within its parents counts.
        Rect rect = new Rect();
        itemView.getLocalVisibleRect(rect);
        return rect.bottom - rect.top > threshold;
    }

    /**
     * Sends a click report and an immediate track event for the video; nothing is sent before page
     * params are set.
     */
    public void reportVideoClick(TDVideoModel tdVideoModel) {
        if (pageParams != null) {
            new ReportParams.Builder()
                    .setPageName("P001")
                    .setModuleName("M001")
                    .setRefreshNo("1")
                    .applyExposure(tdVideoModel)
                    .setFromModule(pageParams.fModule)
                    .setChannelId("70000").build().reportVideo();
            ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder()
                    .cPage("P001").cModule("M001").refreshNo("1").fModule(pageParams.fModule).cid("70000")
                    .vid(tdVideoModel.getVid()).recinfo(tdVideoModel.getRecinfo())
                    .rtoken(tdVideoModel.getRtoken()).showRank(tdVideoModel.getShowRank())
                    .posRank(tdVideoModel.getPosrank()).position(tdVideoModel.getPosition())
                    .page(tdVideoModel.getPage()).vidType(Integer.toString(tdVideoModel.getVid_type()))
                    .uid(tdVideoModel.getUid()).itemType(Integer.toString(tdVideoModel.getItem_type()));
            ActionLogger.LogSender.sendTrackEventNow(builder);
        }
    }

    /**
     * Rebuilds the video list with 1-based positions and default types, reports the visible rows
     * as exposed, then copies each video's showrank onto the matching Comment item.
     */
    private void reportVisibleItems() {
        if (videoComments == null) {
            return;
        }
        int size = videoComments.size();
        int start = listView.getFirstVisiblePosition();
        // Stops when the first visible row is past the video block, or when the stored visible-row
        // count is under 2 or is size-1 or more.
        if (start > size || firstVisibleIndex < 2 || firstVisibleIndex >= size - 1) {
            return;
        }
        try {
            // end is capped at the number of video items.
            int end = listView.getLastVisiblePosition() < size
                    ? listView.getLastVisiblePosition() : size;
            AppLogger.debug(logTag, "start:" + start + "  len:" + end);

            ArrayList<TDVideoModel> list = new ArrayList<>();
            int tempIndex = 0;
            // Uses the same ad filter as onHeaderLoaded so list index i matches commentList index
            // i.
            for (TDVideoModel item : videoList) {
                if (item.getItem_type() == 7 && GlobalApplication.getGlobalApp().isClearAd()) {
                    continue;
                }
                // Item type and video type 0 become 1 before reporting.
                item.position = "" + (tempIndex + 1);
                if (item.getItem_type() == 0) {
                    item.setItem_type(1);
                }
                if (item.getVideo_type() == 0) {
                    item.setVideo_type(1);
                }
                list.add(item);
                tempIndex++;
            }
            reportExposure(list, start, end, false);
            // Relies on the video items staying at the front of commentList in list order.
            for (int i = 0; i < list.size(); i++) {
                TDVideoModel model = list.get(i);
                Comment comment = commentList.get(i);
                comment.showrank = model.getShowRank();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the new flag and the stored isFullscreen, which changes only through setFullscreen.
     */
    public void setFullscreenVisible(boolean fullscreen) {
        headerHolder.setLoading(fullscreen, isFullscreen);
    }

    /**
     * Gives the video to all three holders. An adapter that already exists also gets the new
     * praise key prefix.
     */
    public void setCurrentVideo(TDVideoModel tdVideoModel) {
        this.currentVideo = tdVideoModel;
        if(headerHolder != null){
            headerHolder.setVideo(tdVideoModel);
        }
        if(videoHolder != null){
            videoHolder.setVideo(tdVideoModel);
        }
        if(commentHolder != null){
            commentHolder.setVideo(tdVideoModel);
        }
        if (adapter != null) {
            adapter.setPraiseKeyPrefix(currentVideo.getVid());
        }
    }

    /**
     * Passes log params to each holder; a non-null value also builds a new exposure tracker.
     */
    public void setPageParams(ExposureData pageParams) {
        this.pageParams = pageParams;
        if(headerHolder != null){
            headerHolder.setLogInfo(pageParams);
        }
        if(videoHolder != null){
            videoHolder.setLogInfo(pageParams);
        }
        if(commentHolder != null){
            commentHolder.setLogInfo(pageParams);
        }
        if (this.pageParams != null) {
            setupExposure();
        }
    }

    public void refreshHeader() {
        if(headerHolder != null){
            headerHolder.setVideo(currentVideo);
        }
    }

    public void onHeaderPause() {
        if(headerHolder != null){
            headerHolder.stop();
        }
    }

    public void setIndex(int index) {
        if(headerHolder != null){
            headerHolder.setIndex(index);
        }
    }

    /**
     * Forwards to the header's pause().
     */
    public void onHeaderStart() {
        if(headerHolder != null){
            headerHolder.pause();
        }
    }

    /**
     * Stores the flag and passes it to the header's setMuted.
     */
    public void setFollowing(boolean following) {
        this.isFollowing = following;
        if(headerHolder != null){
            headerHolder.setMuted(following);
        }
    }

    public void onHeaderStop() {
        if(headerHolder != null){
            headerHolder.showCover();
        }
    }

    public void setPlayUrl(PlayUrl playUrl) {
        if(headerHolder != null){
            headerHolder.setPlayUrl(playUrl);
        }
    }

    public void handleIntent(Intent data) {
        if(commentHolder != null){
            commentHolder.setAtUsers(data);
        }
    }

    public void setFullscreen(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
    }

    /**
     * Stops ad rotation ticks and shows the header controls.
     */
    public void onPause() {
        paused = true;
        refreshHeaderLayout();
        if(headerHolder != null){
            headerHolder.showControls();
        }
    }

    /**
     * Lets ad rotation count again and hides the header controls.
     */
    public void onResume() {
        paused = false;
        if(headerHolder != null){
            headerHolder.hideControls();
        }
    }

    /**
     * Assumes the holders exist, which the constructor ensures.
     */
    public void onDestroy() {
        headerHolder.hideCover();
        videoHolder.release();
        commentHolder.release();
    }


    public void setTeachInfoListener(TeachInfoListener teachInfoListener) {
        this.teachInfoListener = teachInfoListener;
    }

    public void setHeaderVisible(boolean visible) {
        headerHolder.setControlsVisible(visible);
    }

    /**
     * Forwards to the header's start().
     */
    public void onHeaderRelease() {
        headerHolder.start();
    }

    /**
     * Receives teach info after the controller has applied it in bindTeachInfo.
     */
    public interface TeachInfoListener {

        void onTeachInfo(TeachInfoModel teachInfoModel);
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    /** The double-tap like animation on the video ended: the video is liked. */
    public void onLikeAnimationEnd() {
        ((PlayerInfoHolder) headerHolder).like();
    }

    /** Shares the video in the given PlayerShareHelper mode. */
    public void setDisplayMode(int mode) {
        ((PlayerInfoHolder) headerHolder).share(mode);
    }

    /**
     * The cast holds because initHolders always creates a PlayerInfoHolder.
     */
    public void refreshHeaderLayout() {
        ((PlayerInfoHolder) headerHolder).hideSameSongGuide();
    }

    /**
     * Returns the live list from the video holder, which clearComments and onCommentRemoved change
     * in place.
     */
    public List<TDVideoModel> getVideoList(){
        return  videoList;
    }
}
