/*
 * Hosts a video playback page: a MediaContainerHolder drives the player, and a ViewPager under a
 * custom tab strip shows an info page, a comment page and, when the video carries a goods URL, a
 * third web page. The video model starts from the intent or a bare vid and is shown at once
 * through applyVideoInfo. It is then replaced by the server copy fetched in getVideoInfo, whose
 * callback runs applyVideoInfo again. Fragments call back through the VideoPageView methods, many
 * of which forward to the holder or store logging state. EventBus events and the back key drive
 * finishing, and a favourite guide dialog can appear before the page leaves.
 */
package com.bokecc.dance.media.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.log.ActionLogger;
import com.bokecc.badger.BadgeManager;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.RxBus;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.StorageUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.feed.AdBackgroundChecker;
import com.bokecc.dance.ads.feed.PageStateChecker;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.fragment.WebViewFragment;
import com.bokecc.dance.media.fragment.MediaCommentFragment;
import com.bokecc.dance.media.fragment.MediaInfoBaseFragment;
import com.bokecc.dance.media.fragment.MediaInfoSingleFragment;
import com.bokecc.dance.media.holders.MediaContainerHolder;
import com.bokecc.dance.media.interfaces.VideoPageView;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.event.EventDancePlayFinish;
import com.bokecc.dance.models.event.EventLunchDancePlay;
import com.bokecc.dance.models.event.EventPlayCollectChange;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.serverlog.SearchLog;
import com.bokecc.dance.views.CustomViewPager;
import com.bokecc.dance.views.FillAndStrokeSpan;
import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.bokecc.dance.views.favorite.FavGuideHelper;
import com.bokecc.dance.views.favorite.FavSuccessDialog;
import com.bokecc.live.model2.LiveStub;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.liblog.video.ExposureData;

import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the ad background checker, the page state checker and the video page view for the
 * player; the fields below are shared between the lifecycle callbacks, the network callbacks and
 * the pager adapter.
 */
public class MediaPlayerActivity extends BaseActivity implements AdBackgroundChecker, PageStateChecker, VideoPageView {

    /**
     * Set once releaseResources has run, so its body runs only once even though onPause (when
     * finishing) and onDestroy both call it.
     */
    private boolean released;
    private String vid;
    private TDVideoModel videoInfo;
    private ExposureData logNewParam;
    private SearchLog searchLog;
    private PlayUrl playUrl;
    private MediaContainerHolder containerHolder;
    private MediaPageAdapter pageAdapter;
    private MediaInfoBaseFragment infoFragment;
    private MediaCommentFragment commentFragment;
    private WebViewFragment webFragment;
    private TextView commentNumView;
    /**
     * Recommendation tracking values that getVideoInfo's success callback copies onto the model;
     * while null nothing is copied.
     */
    private HashMapReplaceNull<String, String> videoParams;
    /**
     * Set when getVideoInfo fails; changeNetType clears it and retries the request.
     */
    private boolean loadFailed;
    /**
     * Becomes true on the first changeNetType call that finds a network; later calls then skip the
     * reloads.
     */
    private boolean netChanged;
    /**
     * Mirrors the preference read in readIntentExtras; while false the goods tab shows its guide
     * dot.
     */
    private boolean goodsGuideShown = false;
    private boolean commentLabelVisible = false;
    /**
     * Page count the adapter reports: 2 for info and comments, 3 once applyVideoInfo finds a goods
     * URL after the adapter exists.
     */
    private int pageCount = 2;
    /**
     * The tab view built for index 2, kept so onPageSelected can hide its guide dot.
     */
    private View goodsTabView;

    @BindView(R.id.vp_media)
    CustomViewPager vpMedia;
    @BindView(R.id.pst_media_tab)
    PagerSlidingTabStrip pstMediaTab;
    @BindView(R.id.tv_media_same)
    TextView tvMediaSame;
    @BindView(R.id.ll_media_tab)
    LinearLayout llMediaTab;

    /**
     * The order matters. ButterKnife must bind before applyVideoInfo touches tvMediaSame.
     * The holder is created in applyVideoInfo, before initPager builds the adapter. On this
     * first pass pageAdapter is still null, so the goods tab can only be added later, when the
     * getVideoInfo callback runs applyVideoInfo again.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        matchNotchScreen();
        ButterKnife.bind(this);
        setSwipeEnable(false);

        // Must run before vid is chosen, because a serialized model in the intent takes priority
        // over the plain id extra.
        readIntentExtras();

        // Registered here and unregistered in releaseResources; the subscribers below can finish
        // the page or react to collect changes.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        if (videoInfo != null) {
            vid = videoInfo.getVid();
        } else {
            vid = getIntent().getStringExtra("id");
        }

        applyVideoInfo();

        initPager();

        // Returns at once if no vid came from the model, the extra or the scheme URL that
        // applyVideoInfo just parsed.
        getVideoInfo();

        bindImitateClick();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        RxBus.getInstance().post(new LiveStub());

    }

    /**
     * Public entry that lets callers holding this activity feed it a new intent through the same
     * path the system uses.
     */
    public void setOnNewIntent(Intent intent) {
        onNewIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent has to come first because readIntentExtras and the id fallback both read
        // getIntent().
        setIntent(intent);
        readIntentExtras();

        if (videoInfo != null) {
            vid = videoInfo.getVid();
        } else {
            vid = getIntent().getStringExtra("id");
        }

        applyVideoInfo();

        // containerHolder is non-null here because applyVideoInfo, just above, creates it when
        // missing.
        containerHolder.reset();
        getVideoInfo();

        refreshFragments();
    }


    /**
     * Each click on the shoot-same button is tracked by the analytics helper before imitateVideo
     * runs.
     */
    private void bindImitateClick() {
        tvMediaSame.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                imitateVideo();
            }
        });
    }

    private void readIntentExtras() {
        videoInfo = (TDVideoModel) getIntent().getSerializableExtra("videoinfo");
        // The guide flag is re-read on each call, so a new intent picks up a flag saved earlier by
        // markGoodsGuideShown.
        goodsGuideShown = AppPrefs.getPrefBoolean(currentActivity, "KEY_MEDIA_PLAYER_ACT_GOODS_GUIDE");
    }

    @Override
    public void shareVideo(int where) {
        containerHolder.shareVideo(where);
    }

    @Override
    public void loveVideo(int likeStatus) {
        // The love animation plays for every status except 1, while the log is sent for all
        // statuses.
        if (likeStatus != 1) {
            containerHolder.playLoveAnimation();
        }
        containerHolder.sendUnlikeLog(likeStatus);
    }

    @Override
    public void downloadVideo(int type) {
        containerHolder.sendDownloadLog(type);
    }

    @Override
    public void collectVideo(int collectStatus) {
        containerHolder.sendUnfavLog(collectStatus);
    }

    @Override
    public void sendFlowerVideo(String uid, String vid) {
        containerHolder.sendFlowerLog(uid, vid);
    }

    @Override
    public void refreshVideoInfo(TDVideoModel video) {
        // The model is stored even when the info fragment is not attached; it is pushed into the
        // fragment, with the refresh flag false, only if it is attached.
        this.videoInfo = video;
        if (null != infoFragment && infoFragment.isAdded()) {
            infoFragment.bindVideoInfoAndRefresh(videoInfo, false);
            infoFragment.bindVideoInfo(videoInfo);
        }
    }

    @Override
    public void setVid(String vid, HashMapReplaceNull<String, String> videoParams) {
        this.vid = vid;
        this.videoParams = videoParams;
    }

    @Override
    public void setCommentNum(int commentNum) {
        // commentNumView exists only after the tab strip has built tab 1, so earlier calls change
        // nothing. A count of 0 hides the badge; any other value, for example 25, is shown as text
        // through formatCount.
        if (commentNumView != null) {
            if (commentNum == 0) {
                commentNumView.setVisibility(View.GONE);
            } else {
                commentNumView.setVisibility(View.VISIBLE);
                commentNumView.setText(TextFormatUtils.formatCount(commentNum + ""));
            }
        }
    }

    @Override
    public void setLogNewParam(ExposureData param) {
        this.logNewParam = param;
    }

    @Override
    public void setSearchLog(SearchLog searchLog) {
        this.searchLog = searchLog;
    }

    @Override
    public void setPlayUrl(PlayUrl playUrl) {
        this.playUrl = playUrl;
    }

    @Override
    public void changeNetType() {
        // Without a network nothing happens and netChanged is left untouched, so a later call can
        // still reload.
        if (!NetWorkHelper.isNetworkAvailable(currentActivity)) {
            return;
        }

        if (!netChanged) {
            if (null != commentFragment && commentFragment.isAdded()) {
                commentFragment.reload();
            }
            if (null != infoFragment && infoFragment.isAdded()) {
                infoFragment.reload();
            }
            if (null != webFragment && webFragment.isAdded()) {
                webFragment.reload(true);
            }

            // A failed load is retried here; loadFailed is cleared before the request so that a
            // new failure sets it again.
            if (loadFailed) {
                loadFailed = false;
                getVideoInfo();
            }
        }

        netChanged = true;
    }

    /**
     * Reloads only the attached comment and info fragments; the goods web page is left as it is.
     */
    private void refreshFragments() {
        if (null != commentFragment && commentFragment.isAdded()) {
            commentFragment.reload();
        }
        if (null != infoFragment && infoFragment.isAdded()) {
            infoFragment.reload();
        }
    }


    @Override
    public PlayUrl getPlayUrl() {
        return playUrl;
    }

    @Override
    public void changeDownloadTvColor(int downloadStatus) {
        if (null != infoFragment && infoFragment.isAdded()) {
            infoFragment.setCurrentPosition(downloadStatus);
        }
    }


    @Override
    public ExposureData getLogNewParam() {
        return logNewParam;
    }

    @Override
    public SearchLog getSearchLog() {
        return searchLog;
    }

    @Override
    public BaseActivity getActivity() {
        return currentActivity;
    }

    /**
     * Skips the request when vid is empty. On success the server model is merged into the current
     * one, or used as is when there is none, and pushed to the page. On failure a toast is shown
     * and loadFailed is set.
     */
    @Override
    public void getVideoInfo() {
        if (TextUtils.isEmpty(vid)) {
            return;
        }

        ApiRequestHelper.getInstance().requestWithCallback(currentActivity,
                ApiRequestHelper.getBasicService2().getVideoInfo(vid),
                new SimpleResponseCallback<VideoModel>() {
                    @Override
                    public void onSuccess(VideoModel data, ResponseCallback.ResponseInfo info) throws Exception {
                        TDVideoModel video = TDVideoModel.convertFromNet(data);
                        if (videoInfo != null) {
                            // updateVideoInfo is called on the new model with the old one as its
                            // argument, and its return value becomes the current model.
                            videoInfo = video.updateVideoInfo(videoInfo);
                        } else {
                            videoInfo = video;
                        }

                        // Keeps the requested vid when the response carries none.
                        if (TextUtils.isEmpty(videoInfo.getVid())) {
                            videoInfo.setVid(vid);
                        }

                        // Exceptions while copying the tracking values are caught and printed, so
                        // the page update below still runs.
                        try {
                            if (videoParams != null) {
                                videoInfo.setStrategyid(videoParams.get("strategyid"));
                                videoInfo.setRuuid(videoParams.get("ruuid"));
                                videoInfo.setRsource(videoParams.get("rsource"));
                                videoInfo.setRecsid(videoParams.get("recsid"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Running applyVideoInfo again here is what can add or drop the goods tab,
                        // since pageAdapter now exists.
                        applyVideoInfo();

                        if (null != infoFragment && infoFragment.isAdded()) {
                            infoFragment.bindVideoInfoAndRefresh(videoInfo, true);
                        }
                        if (null != commentFragment && commentFragment.isAdded()) {
                            commentFragment.updateVideoInfo(videoInfo);
                        }

                        if (webFragment != null && webFragment.isAdded()) {
                            webFragment.reload(true);
                        }

                        // The guide callback sets favGuideShown, which onBackPressed reads.
                        showFavGuide();
                    }

                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                        ToastUtil.getInstance().showToast5(message);
                        loadFailed = true;
                    }
                });

    }

    /**
     * Index 1 is the comment page; nothing happens until the comment fragment is attached.
     */
    public void scrollToComment() {
        if (commentFragment != null && commentFragment.isAdded()) {
            vpMedia.setCurrentItem(1);
            commentFragment.reload();
        }
    }

    /**
     * Pushes the current model into the tab badge, the holder, the fragments and the shoot-same
     * button, and sizes the pager. It is called from onCreate, onNewIntent and the load callback,
     * so each branch handles both a first call and later calls.
     */
    private void applyVideoInfo() {
        // A placeholder model holding only vid gives the rest of this method and the adapter a
        // non-null model.
        if (videoInfo == null) {
            videoInfo = new TDVideoModel();
            videoInfo.setVid(vid);
        }

        // parseIntSafe turns the comment total string into the badge count.
        setCommentNum(TextFormatUtils.parseIntSafe(videoInfo.getComment_total()));

        // The holder is created on the first call and only updated on later calls.
        if (containerHolder != null) {
            containerHolder.updateVideo(videoInfo);
        } else {
            containerHolder = new MediaContainerHolder(this, videoInfo);
        }

        if (null != infoFragment && infoFragment.isAdded()) {
            infoFragment.bindVideoInfoAndRefresh(videoInfo, true);
        }
        if (null != commentFragment && commentFragment.isAdded()) {
            commentFragment.updateVideoInfo(videoInfo);
        }

        // When neither the model nor the intent supplied an id, the holder's scheme URL parse
        // provides one, and it is written back to the model.
        if (TextUtils.isEmpty(vid)) {
            vid = containerHolder.parseSchemeUrl();
            if (null != videoInfo) {
                videoInfo.setVid(vid);
            }
        }

        // The shoot-same button needs shoot_same equal to "1", a music object and API level 18 or
        // higher; in any other case it is hidden.
        if("1".equals(videoInfo.getShoot_same()) && videoInfo.getMusic() != null && Build.VERSION.SDK_INT >= 18){
            tvMediaSame.setVisibility(View.VISIBLE);
        }else{
            tvMediaSame.setVisibility(View.GONE);
        }

        // Example: the load callback returns a goods URL while the adapter exists, so pageCount
        // goes from 2 to 3. notifyDataSetChanged rebuilds the pages, a retailer log with 1 is
        // sent, and the strip rebuilds its tabs, adding tab 2. If a later model has no goods URL,
        // the else branch drops back to 2 pages and discards the web page.
        if (videoInfo != null && videoInfo.getGoods() != null && !TextUtils.isEmpty(videoInfo.getGoods().url)) {
            if (pageAdapter != null) {
                pageCount = 3;
                // A goods page built for another goods URL is dropped so getItem(2) builds one for
                // this URL.
                if (webFragment != null && webFragment.getArguments() != null
                        && !videoInfo.getGoods().url.equals(webFragment.getArguments().getString("EXTRA_WEBVIEW_URL"))) {
                    webFragment = null;
                }
                pageAdapter.notifyDataSetChanged();
                containerHolder.sendRetailerLog(1);
                pstMediaTab.notifyDataSetChanged();
            }
        } else if (pageAdapter != null && pageCount == 3) {
            pageCount = 2;
            webFragment = null;
            pageAdapter.notifyDataSetChanged();
            pstMediaTab.notifyDataSetChanged();
        }
    }


    /**
     * Connects the adapter to the pager and the tab strip, then installs the page listener and the
     * tab customizer that builds each tab view.
     */
    private void initPager() {
        pageAdapter = new MediaPageAdapter(getSupportFragmentManager());
        vpMedia.setAdapter(pageAdapter);
        pstMediaTab.setViewPager(vpMedia);
        // With the starting count of 2, the pager keeps up to two pages on each side alive, so all
        // three pages stay in memory once the goods page exists.
        vpMedia.setOffscreenPageLimit(pageCount);

        vpMedia.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting page 2, the goods page, sends a retailer log with 2, records the guide
                // as seen, hides the dot and refreshes the badges.
                if (position == 2) {
                    containerHolder.sendRetailerLog(2);
                    markGoodsGuideShown();
                    if (goodsTabView != null) {
                        goodsTabView.findViewById(R.id.v_guide).setVisibility(View.GONE);
                    }
                    BadgeManager.with(currentActivity).refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pstMediaTab.setCustomer(new PagerSlidingTabStrip.TabCustomizer() {
            @Override
            public void addTab(ViewGroup container, final int index) {

                // Tab views come from the adapter, which also captures the comment count view for
                // index 1.
                final View tabView = pageAdapter.createTabView(index);
                if (index == 2) {
                    goodsTabView = tabView;
                }
                tabView.setFocusable(true);
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        // Jumps to the page without smooth scrolling.
                        vpMedia.setCurrentItem(index, false);
                        if (index == 2) {
                            markGoodsGuideShown();
                            tabView.findViewById(R.id.v_guide).setVisibility(View.GONE);
                        }
                    }
                });
                tabView.setPadding(pstMediaTab.getTabPaddingLeftRight(),
                        0, pstMediaTab.getTabPaddingLeftRight(), 0);

                // Only the first tab takes the strip's default layout params; the rest wrap their
                // content width and fill the strip's height.
                if (index == 0) {
                    container.addView(tabView, pstMediaTab.getDefaultTabLayoutParams());
                } else {
                    container.addView(tabView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }

            @Override
            public void onTabSelectChanged(View tabView, boolean isCurrentTab) {
                updateTabStyle(tabView, isCurrentTab);
            }
        });

        initTabStripStyle();
    }

    /**
     * Writes the preference only on the first call, so repeated goods selections cause no extra
     * writes.
     */
    private void markGoodsGuideShown() {
        if (!goodsGuideShown) {
            goodsGuideShown = true;
            AppPrefs.setPrefBoolean(currentActivity, "KEY_MEDIA_PLAYER_ACT_GOODS_GUIDE", true);
        }
    }

    /**
     * Each call first resets both texts to the normal colour and style and then styles the current
     * tab; without the reset, a tab that lost selection would keep the selected colour.
     */
    private void updateTabStyle(View tabView, boolean isCurrentTab) {
        TextView mainTv = tabView.findViewById(R.id.tv_tab_text);
        TextView subTv = tabView.findViewById(R.id.tv_tab_sub);

        if (mainTv != null) {
            mainTv.setTextColor(pstMediaTab.getTextColor());
            mainTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            if (isCurrentTab) {
                mainTv.setText(FillAndStrokeSpan.create(mainTv.getText().toString()));
                mainTv.setTextColor(pstMediaTab.getSelectedTextColor());
            }
        }

        if (subTv != null) {
            subTv.setTextColor(pstMediaTab.getTextColor());
            subTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            if (isCurrentTab) {
                subTv.setText(FillAndStrokeSpan.create(subTv.getText().toString()));
                subTv.setTextColor(pstMediaTab.getSelectedTextColor());
            }
        }
    }

    /**
     * Sizes are converted from dp with the screen metrics; the scroll offset is half the screen
     * width, for example 540 px on a 1080 px wide screen.
     */
    private void initTabStripStyle() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        pstMediaTab.setShouldExpand(false);

        pstMediaTab.setDividerColor(getResources().getColor(R.color.c_dddddd));
        pstMediaTab.setDividerPadding(CommonUtils.dpToPx(currentActivity, 8));
        pstMediaTab.setDividerPaddingTop(CommonUtils.dpToPx(currentActivity, 16));
        pstMediaTab.setDividerPaddingBottom(CommonUtils.dpToPx(currentActivity, 11));

        pstMediaTab.setUnderlineHeight(0);
        pstMediaTab.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        pstMediaTab.setindicatorLinePadding((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 25, dm));
        pstMediaTab.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 14, dm));

        pstMediaTab.setTextIsBold(true);

        pstMediaTab.setIndicatorColor(getResources().getColor(R.color.c_f00f00));
        pstMediaTab.setSelectedTextColor(getResources().getColor(R.color.c_333333));
        pstMediaTab.setTextColorResource(R.color.c_999999);
        pstMediaTab.setTabBackground(0);
        pstMediaTab.setScrollOffset((int) (CommonUtils.getScreenWidth(GlobalApplication.getAppContext()) * 0.5f));
    }


    /**
     * Serves pages from the activity's fragment fields rather than creating new ones on each call,
     * so each fragment is built once until its field is set back to null.
     */
    class MediaPageAdapter extends FragmentStatePagerAdapter {

        ArrayMap<Integer, Fragment> fragmentCache = new ArrayMap<>();

        public MediaPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Index 0 is info, 1 is comments, and any other index is the goods web page, which reads
         * videoInfo.getGoods(). Only a pageCount of 3 makes that index exist, and applyVideoInfo
         * sets 3 only when a goods URL is present.
         */
        @Override
        public Fragment getItem(int i) {
            if (i == 0) {
                if (infoFragment == null) {
                    infoFragment = MediaInfoSingleFragment.newInstance(videoInfo, MediaPlayerActivity.this);
                }
                return infoFragment;
            } else if (i == 1) {
                if (commentFragment == null) {
                    commentFragment = MediaCommentFragment.newInstance(videoInfo, MediaPlayerActivity.this);
                }
                return commentFragment;
            } else {
                if (webFragment == null) {
                    webFragment = WebViewFragment.newInstance(videoInfo.getGoods().url, 1, "商品", false);
                }
                return webFragment;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * Inflates a fresh tab view on each call; for index 1 it also replaces commentNumView, the
         * view that setCommentNum updates.
         */
        public View createTabView(int i) {
            LayoutInflater inflater = LayoutInflater.from(currentActivity);
            View v = inflater.inflate(R.layout.media_tab_view, null);
            TextView tvText = (TextView) v.findViewById(R.id.tv_tab_text);
            TextView tvLabel = (TextView) v.findViewById(R.id.tv_tab_label);
            View vGuide = v.findViewById(R.id.v_guide);
            tvText.setText(getPageTitle(i));
            if (i == 1) {
                commentNumView = (TextView) v.findViewById(R.id.tv_tab_sub);
            }

            // The label shows only when commentLabelVisible is set. The guide dot shows until
            // markGoodsGuideShown records that the goods guide was seen.
            if (i == 2) {
                if (commentLabelVisible) {
                    tvLabel.setVisibility(View.VISIBLE);
                }
                if (!goodsGuideShown) {
                    vGuide.setVisibility(View.VISIBLE);
                }
            }

            return v;
        }


        /**
         * POSITION_NONE makes notifyDataSetChanged treat every page as changed, so the pager calls
         * getItem again and picks up a replaced or removed goods page.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * Any position above 1 gets the goods title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String ret = "";
            if (position == 0) {
                ret = "简介";
            } else if (position == 1) {
                ret = "评论";
            } else {
                ret = "商品";
            }
            return ret;
        }
    }


    /**
     * Unregisters from EventBus, detaches the holder's views and resets the info fragment's views,
     * then marks the work as done.
     */
    private void releaseResources() {
        if (released) {
            return;
        }

        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        if (null != containerHolder) {
            containerHolder.onDetachView();
        }

        if (null != infoFragment) {
            infoFragment.initViews();
        }
        released = true;
    }

    private boolean paused = false;

    @Override
    protected void onResume() {
        super.onResume();
        // paused is what isPagePause reports to the page state checker.
        paused = false;

        if (null != containerHolder) {
            containerHolder.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (null != containerHolder) {
            containerHolder.onStop();
        }

        // Releasing on a finishing pause drops the EventBus registration before onDestroy; the
        // released flag turns the later call into a no-op.
        if (isFinishing()) {
            AppLogger.info(tag, "onPause isFinishing");
            releaseResources();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The holder's onStop runs in onPause and its onExit runs here, so the holder sees two
        // separate steps as the page leaves view.
        if (null != containerHolder) {
            containerHolder.onExit();
        }
    }

    @Override
    public boolean isPagePause() {
        return paused;
    }

    @Override
    public boolean isPortraitVideo() {
        // False when there is no holder; otherwise it reports the holder's full-screen layout
        // flag.
        return containerHolder != null && containerHolder.isFullScreenLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.info(tag, "onDestroy");
        releaseResources();
        // The holder is released after releaseResources has already detached its views.
        if (null != containerHolder) {
            containerHolder.release();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (containerHolder != null) {
            containerHolder.resetPlayId();
        }
    }

    @Override
    public void onBackPressed() {
        // the player holder has consumed the back press itself
        if (containerHolder != null && containerHolder.handleBack()) {
            return;
        }

        // When the favourite guide was shown for this video, the first back press reports the
        // guide view, asks the server to record it and opens a confirm dialog instead of leaving.
        // favGuideShown is then cleared, so the next press leaves normally.
        if (favGuideShown) {
            if (videoInfo != null) {
                EventLog.reportEvent2("e_playpage_fav_guide_view ");
                ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().favGuideReport(videoInfo.getVid()), null);
            }
            DialogFactory.createGeneral2DialogFull(this, (d, w) -> {
                SensorsDataAutoTrackHelper.trackDialog(d, w);
                // collectPending lets collectChange show the success dialog only for a collect
                // that started from this dialog.
                collectPending = true;
                View view = findViewById(R.id.ll_media_collect);
                if (view != null) {
                    view.callOnClick();
                } else {
                    if (infoFragment != null) {
                        infoFragment.loadData();
                        if (vpMedia != null) {
                            vpMedia.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    View view = findViewById(R.id.ll_media_collect);
                                    if (view != null) {
                                        view.callOnClick();
                                    }
                                }
                            }, 500);
                        }
                    }

                }
            }, (d, w) -> {
                // Declining tears down the holder's view and leaves through the normal back
                // handling.
                SensorsDataAutoTrackHelper.trackDialog(d, w);
                if (null != containerHolder) {
                    containerHolder.onDestroyView();
                }
                super.onBackPressed();
            }, "", "收藏后下次更好找，" + "不占用手机空间哦", "", "好的", "不了", true, true);
            favGuideShown = false;
            return;
        }

        // Normal exit: the holder's views are torn down before the activity handles back.
        if (containerHolder != null)
            containerHolder.onDestroyView();
        super.onBackPressed();
    }

    private boolean collectPending;
    private boolean favGuideShown = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 230 is forwarded to whichever of the comment and info fragments is attached
        // and visible to the user; both receive it if both pass the checks.
        if (commentFragment != null
                && commentFragment.isAdded()
                && commentFragment.getUserVisibleHint()
                && requestCode == 230) {
            commentFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (infoFragment != null
                && infoFragment.isAdded()
                && infoFragment.getUserVisibleHint()
                && requestCode == 230) {
            infoFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Any posted EventDancePlayFinish closes this page on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishActivity(EventDancePlayFinish event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void collectChange(EventPlayCollectChange event) {
        // A success dialog appears only when status is 1 and the collect came from the guide
        // dialog, and the pending flag is cleared either way. Status 1 also cancels the guide, so
        // a back press after collecting leaves directly.
        if (collectPending) {
            if (event.status == 1) {
                new FavSuccessDialog(this).show();
            }
            collectPending = false;
        }

        if (event.status == 1) {
            favGuideShown = false;
        }
    }

    private void showFavGuide() {
        FavGuideHelper.showGuide(this, videoInfo, new FavGuideHelper.GuideShowCallback() {
            @Override
            public void show() {
                favGuideShown = true;
            }
        });
    }

    /**
     * Left empty, so transitions requested through this activity's own method do nothing;
     * onLunchDancePlay calls the superclass directly to finish with no animation.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLunchDancePlay(EventLunchDancePlay event) {
        finish();
        super.overridePendingTransition(0, 0);
    }

    /**
     * Ads count as backgrounded whenever the pager shows any page other than the info page at
     * index 0.
     */
    @Override
    public boolean isAdBackGround() {
        return vpMedia != null && vpMedia.getCurrentItem() != 0;
    }

    /**
     * Returns early when there is no music object. Otherwise it copies the music into an Mp3Rank,
     * logs the imitate events, opens the recorder when the storage check passes, and always sends
     * an action log.
     */
    private void imitateVideo() {
        if(videoInfo.getMusic() == null){
            return;
        }

        StatUtils.countEvent(currentActivity,"event_video_imitate");
        Mp3Rank mp3Rank = new Mp3Rank();
        mp3Rank.team = videoInfo.getMusic().team;
        mp3Rank.name = videoInfo.getMusic().name;
        mp3Rank.id = videoInfo.getMusic().id;
        mp3Rank.mp3url = videoInfo.getMusic().mp3url;
        mp3Rank.isDownload = false;
        mp3Rank.ument_action = "播放页拍同款";
        EventLog.reportEvent2("e_show_same_dance");


        StatUtils.countEvent(currentActivity, "EVEVT_DANCEPLAY_XIUWU");
        EventLog.reportEventWithSource("e_show_dance_button", "5");

        // The threshold is 300 * 1024 * 1024 * 2 = 629,145,600, which still fits in an int; the
        // recorder starts only when checkLowMemory returns false for it.
        if(!StorageUtils.checkLowMemory(currentActivity, 300 * 1024 * 1024 * 2)){
            HashMap map = new HashMap<String, Object>();
            map.put("mp3id", mp3Rank.id);
            map.put("type", "xiuwu");
            map.put("from", "4");
            IntentUtils.startVideoRecordXW(currentActivity, map);
        }

        // The action log carries the video's ids and recommendation fields, plus page, module,
        // source module, refresh and position from logNewParam when one was set.
        ActionLogger.TrackEventBuilder builder =  new ActionLogger.TrackEventBuilder()
                .vid(videoInfo.getVid()).recinfo(videoInfo.getRecinfo()).rtoken(videoInfo.getRtoken())
                .vidType(Integer.toString(videoInfo.getVid_type())).uid(videoInfo.getUid())
                .keySearch(videoInfo.keySearch).itemType(Integer.toString(videoInfo.getItem_type()));

        if (logNewParam != null)  {
            builder.page(logNewParam.cPage).module(logNewParam.cModule).sourceModule(logNewParam.fModule)
                    .refresh(logNewParam.refresh).position(logNewParam.position);
        }
        ActionLogger.report(builder);
    }

}
