/*
 * Drives the header rows of a single-video recommendation list. One row shows the current video's
 * title, uploader, counts, tags, difficulty, rank and action buttons, and a second row holds a web
 * ad page. onBindHeaderViewHolder rebuilds the first row from the shared TDVideoModel on each bind
 * and wires its buttons to one VideoMenuHolder, whose callbacks write results back into both the
 * model and the views. Some state outlives a bind: avatarLoaded and webAdLoaded stop repeated
 * image and page loads, the title fold state lives on the model, and the last bound holder lets
 * bindVideoRank and setDownloadTextColor reach the views from outside. updateVideo changes only
 * fields, so the new video appears on the next bind.
 */
package com.bokecc.dance.media.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.ClipboardUtil;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.webview.WebViewInterfaceImpl;
import com.bokecc.dance.activity.webview.WebViewUtil;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.DoubleClickListener;
import com.bokecc.dance.media.interfaces.VideoPageView;
import com.bokecc.dance.media.holders.EmptyMediaInfoCallback;
import com.bokecc.dance.media.holders.VideoMenuHolder;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.player.PlayerShareHelper;
import com.bokecc.dance.sdk.SdkConfig;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.views.tagcloudlayout.TagCloudLayout;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.VideoRankModel;
import com.ixdatia.datasdk.model.VideoTagModel;
import com.ixdatia.liblog.exposure.ExposureAdapter;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.request.ReportParams;
import com.ixdatia.liblog.video.ExposureData;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

/**
 * Adds header and ad rows on top of MediaRecommendFeedAdapter. The items, context, tag and
 * logProvider used below come from that base class.
 */
public class MediaRecommendSingleAdapter extends MediaRecommendFeedAdapter implements ExposureAdapter {

    /**
     * Last header holder that was bound. It lets bindVideoRank and setDownloadTextColor reach the
     * views between binds, and it stays null until the first onBindHeaderViewHolder.
     */
    private HeaderViewHolder headerHolder2;
    /**
     * Video shown in the header. updateVideo replaces it, and click callbacks change it in place
     * (like, collect, follow, download count, dance-list membership, title fold state).
     */
    private TDVideoModel video;
    private BaseActivity activity;
    private VideoPageView videoCallback;
    /**
     * Carries out every action for the header buttons. Its video must match this.video, which
     * updateVideo keeps in step.
     */
    private VideoMenuHolder actionHelper;
    /**
     * Outer set of the current share-icon pulse, kept so a rebind or cancelShareAnimation can stop
     * it.
     */
    private AnimatorSet shareAnimator;
    private TagClickListener tagClickListener;
    /**
     * Reset only by updateVideo with needAvatarReLoad true, so ordinary rebinds do not reload the
     * avatar images.
     */
    private boolean avatarLoaded; // 头像已经被加载过
    /**
     * Set once the ad page has started loading. Nothing in this class resets it, so the ad loads
     * at most once per adapter.
     */
    private boolean webAdLoaded;
    /**
     * After the share button is tapped, later binds show the plain share icon instead of the red
     * one.
     */
    private boolean shareClicked;
    /**
     * True when the logged-in user uploaded the video; in that case the follow button is hidden.
     */
    private boolean isOwnVideo;
    /**
     * Set by updateVideo and cleared by the title pre-draw listener.
     */
    private boolean titleLayoutPending; // 标题布局等待
    private MediaTagAdapter tagAdapter;
    /**
     * Last non-null rank passed to bindVideoRank; a later null rank does not clear it.
     */
    private VideoRankModel videoRank;

    /**
     * Takes the activity from the VideoPageView, so that callback must already have one. Because
     * of short-circuiting, getUserId is read only when logged in. Example: logged in as uid "42"
     * on a video whose uid is "42" gives isOwnVideo true; logged out gives false.
     */
    public MediaRecommendSingleAdapter(Context context, TDVideoModel video,
                                       VideoPageView mediaListFragment) {
        super(context);
        this.video = video;
        this.videoCallback = mediaListFragment;
        this.activity = videoCallback.getActivity();
        actionHelper = new VideoMenuHolder(activity, video, videoCallback);
        if (AccountUtils.isLoggedIn() && AccountUtils.getUserId().equals(video.getUid())) {
            isOwnVideo = true;
        } else {
            isOwnVideo = false;
        }
    }

    public void setTagClickListener(TagClickListener logProvider) {
        this.tagClickListener = logProvider;
    }

    /**
     * Swaps in a new video without touching the views; the next onBindHeaderViewHolder shows it.
     * Pass needAvatarReLoad true when the uploader changed, or the old avatar stays because
     * avatarLoaded is still true. isOwnVideo is recomputed with the same rule as in the
     * constructor.
     */
    public void updateVideo(TDVideoModel video, boolean needAvatarReLoad) {
        this.video = video;
        actionHelper.setVideoModel(video);
        titleLayoutPending = true;
        if (needAvatarReLoad) {
            avatarLoaded = false;
        }
        if (AccountUtils.isLoggedIn() && AccountUtils.getUserId().equals(video.getUid())) {
            isOwnVideo = true;
        } else {
            isOwnVideo = false;
        }
    }

    /**
     * Does nothing until a header has been bound. A non-null rank is stored and shows the rank row
     * with text built from the region, fixed text, the rank number and more fixed text, and it
     * hides the divider. A null rank hides the row and shows the divider.
     */
    public void bindVideoRank(VideoRankModel rank) {
        if (headerHolder2 == null || headerHolder2.rlVideoRank == null) {
            return;
        }
        if (rank != null) {
            videoRank = rank;
            headerHolder2.rlVideoRank.setVisibility(View.VISIBLE);
            headerHolder2.v_header_line.setVisibility(View.GONE);
            headerHolder2.tvRankInfo.setText(rank.getRegion() + "秀舞热播第" + rank.getRank() + "名");
            // A tap logs the enter event to both EventLog and StatUtils, then opens the rank page
            // at the rank's url.
            headerHolder2.rlVideoRank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //统计
                    EventLog.reportEventWithSource("e_showdance_bangdan_enter_click", "1");
                    StatUtils.countEventWithLabel(activity, "EVENT_XIUWU_BANGDAN", "1");
                    IntentUtils.openXiuwuRankWebView(activity, rank.getUrl(), 1);
                }
            });
        } else {
            headerHolder2.rlVideoRank.setVisibility(View.GONE);
            headerHolder2.v_header_line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty url hides the WebView and leaves webAdLoaded false, so a later attach that
     * has a url can still load the ad.
     */
    private void loadWebAd(SubHeaderViewHolder subHolder, String mUrl) {
        if (TextUtils.isEmpty(mUrl)) {
            subHolder.webViewMediaAd.setVisibility(View.GONE);
            return;
        }

        // After one load, later attaches return here and keep the page and layout from the first
        // load.
        if (webAdLoaded && !TextUtils.isEmpty(mUrl)) {
            return;
        }

        webAdLoaded = true;
        AppLogger.info(tag, "mUrl:" + mUrl);
        subHolder.webViewMediaAd.setVisibility(View.VISIBLE);
        // This cast requires the WebView's parent in layout_media_webkit to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) subHolder.webViewMediaAd.getLayoutParams();
        // The width is the screen width less 20dp, and the height is a fixed fraction of that
        // width. Example: on a 1080px screen where 20dp is 60px, the width is 1020 and the height
        // is (int)(1020 * 0.28169015) = 287.
        layoutParams.width = CommonUtils.getScreenWidth((Context) activity) - CommonUtils.dpToPx(activity, 20.0f);
        layoutParams.height = (int) ((layoutParams.width) * 0.28169015f);
        layoutParams.leftMargin = CommonUtils.dpToPx(activity, 2.5f);
        layoutParams.rightMargin = CommonUtils.dpToPx(activity, 10.0f);
        subHolder.webViewMediaAd.setLayoutParams(layoutParams);
        subHolder.webViewMediaAd.setDrawingCacheEnabled(false);
        subHolder.webViewMediaAd.getSettings().setLoadWithOverviewMode(true);
        // Third-party cookies and software rendering are set only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(subHolder.webViewMediaAd, true);
            subHolder.webViewMediaAd.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        // Of the WebViewUtil callbacks, only onPageFinished (which calls super) and
        // shouldOverrideUrlLoading do anything.
        new WebViewUtil(activity, subHolder.webViewMediaAd, mUrl,
                new WebViewInterfaceImpl() {
                    @Override
                    public void viewAction(int actionId, String feedId) {

                    }

                    @Override
                    public void onProgressChanged(int newProgress) {

                    }

                    @Override
                    public void onPageStarted(String url) {

                    }

                    @Override
                    public void onPageFinished(String url) {
                        super.onPageFinished(url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(String url) {
                        // Every navigation from the ad opens in a separate web view screen.
                        // Returning true keeps the ad view itself on its page.
                        IntentUtils.openWebView(activity, url);
                        return true;
                    }

                    @Override
                    public void onReceivedError(int errorCode, String description,
                                                String failingUrl) {

                    }
                });
    }

    /**
     * Runs on each header bind and rebuilds all text, visibility and listeners from this.video.
     * The listeners capture headerHolder but read the video field when clicked, so they act on
     * whichever video is current at that moment.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        // Kept so calls from outside a bind can update this header.
        headerHolder2 = headerHolder;
        headerHolder.tvMediaLoveTxt.setText("喜欢");
        headerHolder.tvMediaFlowerTxt.setText("送花");
        headerHolder.tvMediaDownTxt.setText("下载");
        headerHolder.tvMediaCollectTxt.setText("收藏");
        headerHolder.tvMediaShareTxt.setText("分享");

        headerHolder.llHeaderTitle.setVisibility(View.GONE);

        // The divider is hidden when bindVideoRank stored a rank that has a region.
        if (videoRank != null && !TextUtils.isEmpty(videoRank.getRegion())) {
            headerHolder.v_header_line.setVisibility(View.GONE);
        } else {
            headerHolder.v_header_line.setVisibility(View.VISIBLE);
        }

        // Title fold state kept on the model: -1 means not yet measured, 1 means the title fits
        // one line and needs no toggle, 2 means folded to one line, and 3 means fully expanded.
        Integer textState = video.getTextState();
        if (!TextUtils.isEmpty(video.getTitle())) {
            // Starts folded with the down icon before any measuring; the pre-draw check or the
            // stored state then keeps or changes this.
            headerHolder.tvMediaTitle.setMaxLines(1);
            headerHolder.ivMediaTitle.setVisibility(View.VISIBLE);
            setTitleToggleIcon(headerHolder, 3);
            // An unmeasured title's line count is known only after layout, so it is checked once
            // in a pre-draw listener and the result is stored on the model.
            if (textState == -1) {
                headerHolder.tvMediaTitle.getViewTreeObserver()
                        .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // The listener removes itself after this one check, so a later
                                // tap on the arrow is not undone on the next pre-draw.
                                headerHolder.tvMediaTitle.getViewTreeObserver().removeOnPreDrawListener(this);
                                titleLayoutPending = false;
                                // More than one line gives state 2, folded with the toggle
                                // visible. Otherwise state 1 hides the toggle but keeps its space,
                                // since it is INVISIBLE rather than GONE.
                                if (headerHolder.tvMediaTitle.getLineCount() > 1) {
                                    headerHolder.ivMediaTitle.setVisibility(View.VISIBLE);
                                    headerHolder.tvMediaTitle.setMaxLines(1);
                                    setTitleToggleIcon(headerHolder, 3);
                                    video.setTextState(2);
                                } else {
                                    headerHolder.ivMediaTitle.setVisibility(View.INVISIBLE);
                                    video.setTextState(1);
                                }
                                // Returning true lets this frame draw.
                                return true;
                            }
                        });

                // The text is set after the listener is added, so the measuring pass sees this
                // title.
                headerHolder.tvMediaTitle.setText(video.getTitle());
            } else {
                // Already measured states are restored without measuring: 1 hides the toggle, 2
                // folds with the down icon, and 3 expands with the up icon. Any other value keeps
                // the folded setup applied above.
                switch (textState) {
                    case 1:
                        headerHolder.ivMediaTitle.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        headerHolder.tvMediaTitle.setMaxLines(1);
                        headerHolder.ivMediaTitle.setVisibility(View.VISIBLE);
                        setTitleToggleIcon(headerHolder, 3);
                        break;
                    case 3:
                        headerHolder.tvMediaTitle.setMaxLines(Integer.MAX_VALUE);
                        headerHolder.ivMediaTitle.setVisibility(View.VISIBLE);
                        setTitleToggleIcon(headerHolder, 2);
                        break;
                }
                headerHolder.tvMediaTitle.setText(video.getTitle());
            }
        }
        // When DoubleClickListener reports its gesture, the play source and download address of
        // the current PlayUrl are copied to the clipboard and a toast is shown. Any exception,
        // such as one from a null PlayUrl, is printed and swallowed.
        headerHolder.tvMediaTitle.setOnClickListener(new DoubleClickListener(4,
                new DoubleClickListener.OnDoubleClickListener() {
                    @Override
                    public void onDoubleClick() {
                        //复制地址
                        try {
                            PlayUrl videoModel = videoCallback.getPlayUrl();
                            StringBuilder sb = new StringBuilder();
                            sb.append("播放源：").append(videoModel.cdn_source).append("\n");
                            sb.append("播放地址：").append(videoModel.download).append("\n");
                            sb.append("下载地址：").append(videoModel.download);
                            ClipboardUtil.INSTANCE.copyText(sb.toString());
                            ToastUtil.getInstance().showToast5("视频地址已复制到粘贴板");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
        // The arrow switches only between states 2 and 3 and flips the icon to match. Taps in
        // state 1 or -1 do nothing.
        headerHolder.ivMediaTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer textState = video.getTextState();
                if (textState == 2) {
                    headerHolder.tvMediaTitle.setMaxLines(Integer.MAX_VALUE);
                    setTitleToggleIcon(headerHolder, 2);
                    video.setTextState(3);
                } else if (textState == 3) {
                    headerHolder.tvMediaTitle.setMaxLines(1);
                    setTitleToggleIcon(headerHolder, 3);
                    video.setTextState(2);
                }
            }
        });

        // The keyword takes precedence over the name when it is non-empty. If both are empty, the
        // view keeps whatever text it had.
        String name = TextUtils.isEmpty(video.getKeyword()) ? video.getName()
                : video.getKeyword();
        if (!TextUtils.isEmpty(name)) {
            headerHolder.tvMediaName.setText(name);
        }

        // The fans text is hidden when the level is above 3 or the count parses to 0. Example:
        // level 2 with "1500" shows the formatted count followed by the fans label.
        String sFansCount = video.getFans_num();
        int fansCount = TextFormatUtils.parseIntSafe(sFansCount);
        if (video.getLevel() > 3 || fansCount == 0) {
            headerHolder.tvMediaFans.setVisibility(View.GONE);
        } else {
            headerHolder.tvMediaFans.setVisibility(View.VISIBLE);
            headerHolder.tvMediaFans.setText(TextFormatUtils.formatCount(sFansCount) + " 粉丝");

        }

        headerHolder.tvMediaLove.setText(
                TextFormatUtils.formatCount(video.getGood_total()));
        headerHolder.tvMediaFlower.setText(
                TextFormatUtils.formatCount(video.getFlower_num()));
        headerHolder.tvMediaCollect.setText(
                TextFormatUtils.formatCount(video.getFav_num()));
        headerHolder.tvMediaShare.setText(
                TextFormatUtils.formatCount(video.getShare_total()));
        headerHolder.tvMediaWatchNum.setText(
                TextFormatUtils.formatCount(video.getHits_total()));
        headerHolder.tvMediaDown.setText(
                TextFormatUtils.formatCount(video.getDownload_total()));

        // A new MediaTagAdapter is built on every bind, and clearTags removes the old tag views
        // before it is set. The click handler reads video.getTag() when tapped, so the position
        // indexes the current video's tag list.
        if (video.getTag() != null && video.getTag().size() > 0) {
            headerHolder.llMediaTag.setVisibility(View.VISIBLE);
            headerHolder.tagMediaActive.setVisibility(View.VISIBLE);
            headerHolder.tagMediaActive.setItemClickListener(new TagCloudLayout.TagClickListener() {
                @Override
                public void onItemClick(int position) {
                    AppLogger.info("", "itemClick: " + position);
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(video.getTag().get(position), position);
                    }
                }
            });
            headerHolder.tagMediaActive.setMaxLinesCount(Integer.MAX_VALUE);
            this.tagAdapter = new MediaTagAdapter(context, video.getTag(),
                    0);
            headerHolder.tagMediaActive.clearTags();
            headerHolder.tagMediaActive.setAdapter(this.tagAdapter);
        } else {
            headerHolder.llMediaTag.setVisibility(View.GONE);
            headerHolder.tagMediaActive.setVisibility(View.GONE);
        }

        // The avatar and its optional border image load only once until updateVideo asks for a
        // reload. The border is shown only when head_url is set.
        if (!avatarLoaded) {
            if (!TextUtils.isEmpty(video.getHead_url())) {
                headerHolder.ivMediaAvatarBorder.setVisibility(View.VISIBLE);
                GlideUtils.displayUrlSizedCircle(TextFormatUtils.addApiHost(video.getHead_url()),
                        headerHolder.ivMediaAvatarBorder,
                        R.drawable.default_round_head, R.drawable.default_round_head);
            } else {
                headerHolder.ivMediaAvatarBorder.setVisibility(View.GONE);
            }
            GlideUtils.displayUrlSizedCircle(TextFormatUtils.addApiHost(video.getAvatar()),
                    headerHolder.ivMediaAvatar,
                    R.drawable.default_round_head,
                    R.drawable.default_round_head);
            avatarLoaded = true;
        }
        // When showShareAnim is set, the share icon pulses: both scales run from 1.1 to 1.2 in 500
        // ms and then reverse, forever, so one full pulse takes 1000 ms. The icon stays red until
        // the user has tapped share.
        if (video.showShareAnim) {
            if (shareClicked) {
                headerHolder.ivMediaShare.
                        setImageResource(R.drawable.icon_media_share);
            } else {
                headerHolder.ivMediaShare.
                        setImageResource(R.drawable.icon_media_share_red);
            }
            // A pulse still running from the previous bind is cancelled first, so two animators
            // never drive the same icon.
            if (shareAnimator != null && shareAnimator.isRunning()) {
                shareAnimator.cancel();
                shareAnimator = null;
            }
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator
                    .ofFloat(headerHolder.ivMediaShare, View.SCALE_X, 1.1f, 1.2f);
            ObjectAnimator scaleY = ObjectAnimator
                    .ofFloat(headerHolder.ivMediaShare, View.SCALE_Y, 1.1f, 1.2f);
            scaleY.setRepeatCount(-1);
            scaleY.setRepeatMode(ValueAnimator.REVERSE);
            scaleX.setRepeatCount(-1);
            scaleX.setRepeatMode(ValueAnimator.REVERSE);
            scaleX.setDuration(500);
            scaleY.setDuration(500);
            animatorSet.playTogether(scaleX, scaleY);
            // This outer set is the one stored and later cancelled.
            shareAnimator = new AnimatorSet();
            shareAnimator.playSequentially(animatorSet);
            shareAnimator.start();
        } else {
            if (shareAnimator != null && shareAnimator.isRunning()) {
                shareAnimator.cancel();
                shareAnimator = null;
            }
        }

        headerHolder.tvMediaDownTxt.setText("下载");
        headerHolder.tvMediaCollectTxt.setText("收藏");

        // Model flags are strings; only "1" counts as set, so null or any other value shows the
        // unset icon.
        if ("1".equals(video.getIs_newfav())) {
            headerHolder.ivMediaCollect
                    .setImageResource(R.drawable.icon_media_collect_s1);
        } else {
            headerHolder.ivMediaCollect
                    .setImageResource(R.drawable.icon_media_collect_n1);
        }

        headerHolder.ivMediaDown
                .setImageResource(R.drawable.icon_media_download1);
        // The follow button is hidden on the user's own video or when the uploader uid is empty.
        if (isOwnVideo || TextUtils.isEmpty(video.getUid())) {
            headerHolder.tvMediaFollow.setVisibility(View.GONE);
        } else {
            headerHolder.tvMediaFollow.setVisibility(View.VISIBLE);
            setFollowState(headerHolder, "1".equals(video.getIsfollow()));
        }

        if ("1".equals(video.getIs_good())) {
            headerHolder.ivMediaLove.setImageResource(R.drawable.icon_media_like_s);
        } else {
            headerHolder.ivMediaLove.setImageResource(R.drawable.icon_media_like_n);
        }

        // The dance-list button and its dot oval1 appear only for a team admin whose team has at
        // least 5 users. Example: total_user "4" hides both, while "5" shows "joined" or "join"
        // text depending on in_dance.
        if (video.getTeam() != null && "1".equals(video.getTeam().is_admin) && TextFormatUtils.parseIntSafe(video.getTeam().total_user) >= 5) {
            headerHolder.tvAdddance.setVisibility(View.VISIBLE);
            headerHolder.oval1.setVisibility(View.VISIBLE);
            if ("1".equals(video.getTeam().in_dance)) {
                headerHolder.tvAdddance.setText("已加入");
            } else {
                headerHolder.tvAdddance.setText("加入舞单");
            }
        } else {
            headerHolder.tvAdddance.setVisibility(View.GONE);
            headerHolder.oval1.setVisibility(View.GONE);
        }

        // This visibility holds only until the next block, which decides the difficulty view
        // again.
        if (TextUtils.isEmpty(video.getDegree())) {
            headerHolder.tvdgree.setVisibility(View.GONE);
            headerHolder.oval.setVisibility(View.GONE);
        } else {
            headerHolder.tvdgree.setText(video.getDegree());
            headerHolder.tvdgree.setVisibility(View.VISIBLE);
            headerHolder.oval.setVisibility(View.VISIBLE);
        }

        // Final rule for the difficulty view: it shows only when degree is a key of
        // SdkConfig.difficultyLabels with a non-empty label, and then it shows that label rather
        // than the raw degree.
        if (!TextUtils.isEmpty(video.getDegree()) && SdkConfig.difficultyLabels.containsKey(video.getDegree())) {
            String label = SdkConfig.difficultyLabels.get(video.getDegree()).toString();
            if (!TextUtils.isEmpty(label)) {
                headerHolder.tvdgree.setText(label);
                headerHolder.tvdgree.setVisibility(View.VISIBLE);
                headerHolder.oval.setVisibility(View.VISIBLE);
            } else {
                headerHolder.tvdgree.setVisibility(View.GONE);
                headerHolder.oval.setVisibility(View.GONE);
            }
        } else {
            headerHolder.tvdgree.setVisibility(View.GONE);
            headerHolder.oval.setVisibility(View.GONE);
        }

        // The avatar area and the border both open the uploader's profile with the same source
        // code; an empty uid makes the tap do nothing.
        headerHolder.rlMediaAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(video.getUid())) {
                    IntentUtils.openUserProfile(activity, video.getUid(), "M033");
                }
            }
        });
        headerHolder.ivMediaAvatarBorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(video.getUid())) {
                    IntentUtils.openUserProfile(activity, video.getUid(), "M033");
                }
            }
        });
        // Like toggles on the current flag. If already liked, it requests 0 and acts only on
        // success with isChecked false; otherwise it requests 1 and acts only on isChecked true.
        // The model and views change only in the callback, and the count shown is the one the
        // callback returns, not a local plus or minus one.
        headerHolder.llMediaLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(video.getIs_good())) {
                    actionHelper.updateGoodState(0, new EmptyMediaInfoCallback() {
                        @Override
                        public void showResult(boolean success, boolean isChecked, String count) {
                            super.showResult(success, isChecked, count);
                            if (success && !isChecked) {
                                video.setIs_good("0");
                                videoCallback.loveVideo(1);
                                video.setGood_total(count);
                                headerHolder.ivMediaLove.setImageResource(R.drawable.icon_media_like_n);
                                headerHolder.tvMediaLove
                                        .setText(TextFormatUtils.formatCount(count));
                            }
                        }
                    });
                } else {
                    actionHelper.updateGoodState(1, new EmptyMediaInfoCallback() {
                        @Override
                        public void showResult(boolean success, boolean isChecked, String count) {
                            super.showResult(success, isChecked, count);
                            if (success && isChecked) {
                                video.setIs_good("1");
                                videoCallback.loveVideo(0);
                                video.setGood_total(count);
                                headerHolder.ivMediaLove.setImageResource(R.drawable.icon_media_like_s);
                                headerHolder.tvMediaLove
                                        .setText(TextFormatUtils.formatCount(count));
                            }
                        }
                    });
                }
                ScreenUtils2.disableViewTemporarily(v);
            }
        });

        headerHolder.llMediaFlower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHelper.sendFlower(
                        new EmptyMediaInfoCallback() {

                        }, 0);
                ScreenUtils2.disableViewTemporarily(v);
            }
        });

        headerHolder.tvMediaFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback's boolean is taken as the new follow state: true stores isfollow
                // "1" and counts the follow event, and false shows the unfollowed style.
                actionHelper.toggleFollow(new EmptyMediaInfoCallback() {
                    @Override
                    public void setPlaying(boolean success) {
                        super.setPlaying(success);
                        if (success) {
                            StatUtils.countEvent(activity, "event_video_follow");
                        }
                        setFollowState(headerHolder, success);
                    }
                });

                ScreenUtils2.disableViewTemporarily(v);
            }
        });
        headerHolder.llMediaDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download count rises locally by one when the callback's play fires. Example:
                // "12" becomes "13".
                actionHelper.startDownload(0, new EmptyMediaInfoCallback() {
                    @Override
                    public void play() {
                        super.play();
                        video.setDownload_total(
                                TextFormatUtils.parseIntSafe(video.getDownload_total()) + 1 + "");
                        headerHolder.tvMediaDown
                                .setText(
                                        TextFormatUtils.formatCount(video.getDownload_total()));
                    }
                });

                ScreenUtils2.disableViewTemporarily(v);
            }
        });
        headerHolder.llMediaCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collect also picks its request from the current flag. On removal, a false
                // callback value triggers the local update and the count is floored at 0 (for
                // example "0" minus 1 is kept at 0). On adding, a true value triggers it and the
                // count goes up by one.
                if ("1".equals(video.getIs_newfav())) {
                    actionHelper.toggleCollect(0, new EmptyMediaInfoCallback() {
                        @Override
                        public void setMuted(boolean success) {
                            super.setMuted(success);
                            if (!success) {
                                videoCallback.collectVideo(1);
                                video.setIs_newfav("0");
                                int collectCount =
                                        TextFormatUtils.parseIntSafe(video
                                                .getFav_num()) - 1;
                                if (collectCount < 0) {
                                    collectCount = 0;
                                }
                                video.setFav_num(collectCount + "");
                                headerHolder.ivMediaCollect
                                        .setImageResource(R.drawable.icon_media_collect_n1);
                                headerHolder.tvMediaCollectTxt.setText("收藏");
                                headerHolder.tvMediaCollect
                                        .setText(
                                                TextFormatUtils.formatCount(video.getFav_num()));
                            }
                        }
                    });
                } else {
                    actionHelper.toggleCollect(1, new EmptyMediaInfoCallback() {
                        @Override
                        public void setMuted(boolean success) {
                            super.setMuted(success);
                            if (success) {
                                videoCallback.collectVideo(0);
                                video.setIs_newfav("1");
                                headerHolder.ivMediaCollect
                                        .setImageResource(R.drawable.icon_media_collect_s1);
                                headerHolder.tvMediaCollectTxt.setText("收藏");
                                video.setFav_num(
                                        TextFormatUtils.parseIntSafe(video.getFav_num()) + 1 + "");
                                headerHolder.tvMediaCollect
                                        .setText(TextFormatUtils
                                                .formatCount(video.getFav_num()));
                            }
                        }
                    });
                }
                ScreenUtils2.disableViewTemporarily(v);
            }
        });

        headerHolder.llMediaShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks share as used so later binds show the plain icon. The tap itself does not
                // stop a running pulse.
                shareClicked = true;
                headerHolder.ivMediaShare.
                        setImageResource(R.drawable.icon_media_share);
                actionHelper.shareVideo("0", PlayerShareHelper.INSTANCE.getModeDefault(), new EmptyMediaInfoCallback() {
                    @Override
                    public void pause() {
                        super.pause();
                    }
                });
            }
        });

        headerHolder.tvAdddance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback flag is the new dance-list membership and is written to the team's
                // in_dance. The button is shown only when getTeam() is non-null.
                actionHelper.onFollowStateChanged(new EmptyMediaInfoCallback() {
                    @Override
                    public void setLoading(boolean isAttended) {
                        super.setLoading(isAttended);
                        if (isAttended) {
                            video.getTeam().in_dance = "1";
                            headerHolder.tvAdddance.setText("已加入");
                        } else {
                            video.getTeam().in_dance = "0";
                            headerHolder.tvAdddance.setText("加入舞单");
                        }
                    }
                });
            }
        });

        headerHolder.ivPlayerReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHelper.bindControl(new EmptyMediaInfoCallback() {

                });

            }
        });
    }

    /**
     * Writes the follow flag back into the model as well as styling the button, so later binds and
     * the next toggle see it. Both states use the same background and differ only in text colour
     * and label.
     */
    private void setFollowState(HeaderViewHolder headerHolder, boolean success) {
        if (success) {
            video.setIsfollow("1");
            headerHolder.tvMediaFollow.setBackgroundResource(R.drawable.shape_979797_r100);
            headerHolder.tvMediaFollow
                    .setTextColor(activity.getResources().getColor(R.color.c_999999));
            headerHolder.tvMediaFollow.setText("已关注");
        } else {
            video.setIsfollow("0");
            headerHolder.tvMediaFollow.setBackgroundResource(R.drawable.shape_979797_r100);
            headerHolder.tvMediaFollow
                    .setTextColor(activity.getResources().getColor(R.color.c_666666));
            headerHolder.tvMediaFollow.setText("+关注");
        }
    }

    /**
     * 收起和展开的按钮状态
     */
    private void setTitleToggleIcon(HeaderViewHolder headerHolder, int state) {
        // State 2 sets the up icon, used while expanded, and 3 sets the down icon, used while
        // folded. Value 1 and any other value leave the image unchanged.
        switch (state) {
            case 1:
                break;
            case 2:
                headerHolder.ivMediaTitle.setImageResource(R.drawable.icon_media_up);
                break;
            case 3:
                headerHolder.ivMediaTitle.setImageResource(R.drawable.icon_media_down);
                break;
        }
    }

    @Override
    public void onHolderAttached(RecyclerView.ViewHolder holder, int position) {
        // Casts to SubHeaderViewHolder, so it must receive only the ad sub-header holder. It reads
        // the ad url from the current video on each attach.
        SubHeaderViewHolder subHolder = (SubHeaderViewHolder) holder;
        String webkit_url = video.getWebkit_url();
        loadWebAd(subHolder, webkit_url);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder createSubHeaderHolder(View view) {
        return new SubHeaderViewHolder(view);
    }

    /**
     * The header row inflates layout_media_info, whose views HeaderViewHolder binds.
     */
    @Override
    protected int getHeaderLayoutId() {
        return R.layout.layout_media_info;
    }

    /**
     * The ad row inflates layout_media_webkit, whose views SubHeaderViewHolder binds.
     */
    @Override
    protected int getSubHeaderLayoutId() {
        return R.layout.layout_media_webkit;
    }

    /**
     * Holds the ad WebView and its container. ButterKnife.bind fills both fields through the
     * matching _ViewBinding class.
     */
    static class SubHeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.webView_media_ad)
        WebView webViewMediaAd;
        @BindView(R.id.rl_media_ad)
        RelativeLayout rlMediaAd;

        public SubHeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_media_avatar)
        ImageView ivMediaAvatar;
        @BindView(R.id.iv_media_avatar_border)
        ImageView ivMediaAvatarBorder;
        @BindView(R.id.rl_media_avatar)
        RelativeLayout rlMediaAvatar;
        @BindView(R.id.tv_media_name)
        TextView tvMediaName;
        @BindView(R.id.tv_media_fans)
        TextView tvMediaFans;
        @BindView(R.id.tv_media_follow)
        TextView tvMediaFollow;
        @BindView(R.id.iv_media_title)
        ImageView ivMediaTitle;
        @BindView(R.id.ll_media_title)
        LinearLayout llMediaTitle;
        @BindView(R.id.tv_media_watch_num)
        TextView tvMediaWatchNum;
        @BindView(R.id.tvdgree)
        TextView tvdgree;
        @BindView(R.id.tv_adddance)
        TextView tvAdddance;
        @BindView(R.id.tv_media_title)
        TextView tvMediaTitle;
        @BindView(R.id.iv_media_love)
        ImageView ivMediaLove;
        @BindView(R.id.tv_media_love)
        TextView tvMediaLove;
        @BindView(R.id.ll_media_love)
        LinearLayout llMediaLove;

        @BindView(R.id.iv_media_flower)
        ImageView ivMediaFlower;
        @BindView(R.id.tv_media_flower)
        TextView tvMediaFlower;
        @BindView(R.id.ll_media_flower)
        LinearLayout llMediaFlower;

        @BindView(R.id.ll_media_collect)
        LinearLayout llMediaCollect;
        @BindView(R.id.iv_media_collect)
        ImageView ivMediaCollect;
        @BindView(R.id.tv_media_collect)
        TextView tvMediaCollect;

        @BindView(R.id.iv_media_down)
        ImageView ivMediaDown;
        @BindView(R.id.tv_media_down)
        TextView tvMediaDown;
        @BindView(R.id.ll_media_down)
        LinearLayout llMediaDown;

        @BindView(R.id.iv_media_share)
        ImageView ivMediaShare;
        @BindView(R.id.tv_media_share)
        TextView tvMediaShare;
        @BindView(R.id.ll_media_share)
        LinearLayout llMediaShare;

        @BindView(R.id.ll_header_public)
        LinearLayout llHeaderPublic;
        @BindView(R.id.tag_media_active)
        TagCloudLayout tagMediaActive;
        @BindView(R.id.ll_media_tag)
        LinearLayout llMediaTag;
        @BindView(R.id.rl_media_info)
        RelativeLayout rlMediaInfo;
        @BindView(R.id.rl_media_watch)
        RelativeLayout rlMediaWatch;
        @BindView(R.id.iv_player_report)
        ImageView ivPlayerReport;
        @BindView(R.id.oval1)
        View oval1;
        @BindView(R.id.oval)
        View oval;
        @BindView(R.id.tv_media_love_txt)
        TextView tvMediaLoveTxt;
        @BindView(R.id.tv_media_flower_txt)
        TextView tvMediaFlowerTxt;
        @BindView(R.id.tv_media_down_txt)
        TextView tvMediaDownTxt;
        @BindView(R.id.tv_media_collect_txt)
        TextView tvMediaCollectTxt;
        @BindView(R.id.tv_media_share_txt)
        TextView tvMediaShareTxt;
        @BindView(R.id.ll_header_title)
        LinearLayout llHeaderTitle;

        @BindView(R.id.rl_video_rank)
        RelativeLayout rlVideoRank;
        @BindView(R.id.tv_rank_info)
        TextView tvRankInfo;
        @BindView(R.id.v_header_line)
        View v_header_line;

        public HeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Returns the base adapter's items list itself for exposure logging.
     */
    @Override
    public List<? extends ExposureItem> getDataList() {
        return items;
    }

    /**
     * Sum of the header and sub-header counts; for example, one of each gives 2.
     */
    @Override
    public int refreshHeader() {
        return getHeaderCount() + getSubHeaderCount();
    }

    /**
     * Skips logging when there is no logProvider or it returns no data. onGet is called again
     * after the check, so it must keep returning non-null data. The click is reported twice: once
     * through ReportParams with page info plus the clicked video, and once as an ActionLogger
     * event with the page's A/B and gpos fields and the video's ranking, position and type fields.
     */
    @Override
    public void logItemClick(TDVideoModel video) {
        if (logProvider == null || logProvider.onGet() == null) {
            return;
        }

        ExposureData model = logProvider.onGet();

        new ReportParams.Builder()
                .applyVideoInfo(model)
                .applyExposure(video)
                .build()
                .reportVideo();

        ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder()
                .setAbTest(model.abTest)
                .setAbTestGroup(model.abTestGroup)
                .setRcmdPage(model.rcmdPage)
                .setAbTestVersion(model.abTestVersion)
                .setGpos(model.gpos)
                .setVid(video.getVid())
                .setRecinfo(video.getRecinfo())
                .setRtoken(video.getRtoken())
                .setShowRank(video.getShowRank())
                .setPosrank(video.getPosrank())
                .setPosition(video.getPosition())
                .setPage(video.getPage())
                .setVidType(Integer.toString(video.getVid_type()))
                .setUid(video.getUid())
                .setItemType(Integer.toString(video.getItem_type()));
        ActionLogger.LogSender.sendEvent(builder);
    }

    @Override
    public String getDefaultSourceId() {
        return String.valueOf(8);
    }

    /**
     * Set by the owner to react to a tag tap. It receives the tag model and its index in
     * video.getTag().
     */
    public interface TagClickListener {

        void onTagClick(VideoTagModel tag, int position);
    }

    /**
     * bindPresenter and unbindPresenter only forward to actionHelper, binding and unbinding its
     * download service.
     */
    public void bindPresenter() {
        AppLogger.debug(tag, "bindService");
        if (actionHelper != null) {
            actionHelper.bindDownloadService();
        }
    }

    public void unbindPresenter() {
        if (actionHelper != null) {
            actionHelper.unbindDownloadService();
        }
        AppLogger.debug(tag, "unbindService");
    }

    /**
     * Takes a colour resource id, not a colour value. It does nothing before the first header
     * bind.
     */
    public void setDownloadTextColor(int colorRed) {
        if (headerHolder2 == null || headerHolder2.tvMediaDownTxt == null) {
            return;
        }
        headerHolder2.tvMediaDownTxt.setTextColor(activity.getResources().getColor(colorRed));
    }

    /**
     * Unlike the bind path, this cancels the pulse even when it is not running. It also clears the
     * reference so a later bind starts fresh.
     */
    public void cancelShareAnimation() {
        if (shareAnimator != null) {
            shareAnimator.cancel();
            shareAnimator = null;
        }
    }
}
