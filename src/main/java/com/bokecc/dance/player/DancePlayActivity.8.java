package com.bokecc.dance.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.basic.utils.image.ImageRequestBuilder;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.view.AdVideoPauseWrapper;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.media.tinyvideo.VideoTextureView;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.event.EventPlayCollectChange;
import com.bokecc.dance.player.comment2.CommentListController;
import com.bokecc.dance.player.delegate.MediaPlayerDelegate;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.serverlog.TdLogTracker;
import com.bokecc.dance.views.ItemTabsView;
import com.bokecc.dance.views.favorite.FavGuideHelper;
import com.bokecc.dance.views.favorite.FavSuccessDialog;
import com.bokecc.projection.ProjectionCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.TeachInfoModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.liblog.video.ExposureData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DancePlayActivity extends BaseActivity implements Animation.AnimationListener, ProjectionCallback {

    @BindView(com.ixdatia.fitness.R.id.video_texture_view)
    VideoTextureView mVideoView;
    @BindView(R.id.iv_min_define_1)
    ImageView iv_min_define_1;
    @BindView(R.id.iv_min_define_2)
    ImageView iv_min_define_2;
    @BindView(R.id.rl_min_define)
    RelativeLayout rl_min_define;

    private CommentListController playerController;

    /**
     * 播放器
     */
    MediaPlayerDelegate playerCore = new MediaPlayerDelegate();

    int retryCount2 = 0;

    int loopIndex = 0;

    int loopCount = 0;

    /**
     * 打点上报的p_time
     */
    private long mSeekTicks = 0L;

    private AdHandler adHandler = new AdHandler(this);

    private ArrayList<PlayUrl> playUrls = new ArrayList<>();
    private ArrayList<PlayUrl> sdUrls = new ArrayList<>();
    private ArrayList<PlayUrl> hdUrls = new ArrayList<>();
    private String currentPlayUrl = null;
    private int currentUrlIndex = 0;
    private boolean isPlayStarted = false;
    private Integer fitnessStatus = 0;
    private String videoId = "0";
    private String entrySource = "";
    private String clientModule = "";
    private String mCoverUrl = "";
    private String cover = "";
    private String albumId = "";
    private String fromPage = "";
    private boolean isAdShield = false;
    private boolean forceCollectRefresh = false;
    private boolean isPortraitVideo = false;
    private boolean hasSchemeVid = false;
    private String mOrientation = "0";
    private boolean isCollectRequested = false;
    private ItemTabsView mTabsView;
    private View adButtonContainer;
    private ImageView adButton;
    private ImageView adButtonClose;
    private AdVideoPauseWrapper adController;
    private boolean isBackHandled;

    private static class UploadFinishRunnable implements Runnable {
        WeakReference<DancePlayActivity> activityRef = null;

        UploadFinishRunnable(DancePlayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                activityRef.get().onUploadFinish();
            }
        }
    }

    private class BufferCheckRunnable implements Runnable {
        public BufferCheckRunnable() {}

        @Override
        public void run() {
            // 缓冲超过30分钟按错误处理，否则每秒检查一次
            if (isBuffering) {
                if (System.currentTimeMillis() - bufferStartTime > 1800000L) {
                    handlePlayError("buffer");
                } else {
                    uiHandler.postDelayed(bufferCheckRunnable, 1000L);
                }
            } else {
                uiHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    private void switchDefinition() {
    	hideDefinitionButton();
    	playUrls.clear();
    	if (currentDefinition == 2) {
    		showOverlay("\u6807\u6e05", 1000);
    		currentDefinition = 1;
    		playUrls.addAll(sdUrls);
    		iv_min_define_1.setImageResource(R.drawable.icon_sd);
    		iv_min_define_2.setImageResource(R.drawable.icon_hd);
    	} else {
    		StatUtils.countEvent(currentActivity, "EVENT_PLAY_SDtoHD");
    		showOverlay("\u9ad8\u6e05", 1000);
    		currentDefinition = 2;
    		playUrls.addAll(hdUrls);
    		iv_min_define_1.setImageResource(R.drawable.icon_hd);
    		iv_min_define_2.setImageResource(R.drawable.icon_sd);
    	}
    	currentUrlIndex = 0;
    	AppLogger.info("DancePlayActivity", "\u5f53\u524d\u64ad\u653e\u65f6\u95f4\uff1a" + playerCore.getCurrentPosition());
        mVideoView.setTag((int) (playerCore.getCurrentPosition()));
        playUrl(playUrls.get(currentUrlIndex).url);
    }

    private void hideDefinitionButton() {
        rl_min_define.setBackground(null);
        iv_min_define_2.setVisibility(View.GONE);
    }

    private void showDefinitionButton() {
        rl_min_define.setBackgroundColor(getResources().getColor(R.color.c_000000_33));
        iv_min_define_2.setVisibility(View.VISIBLE);
        if (currentDefinition == 1) {
            iv_min_define_1.setImageResource(R.drawable.icon_sd);
            iv_min_define_2.setImageResource(R.drawable.icon_hd);
        } else {
            iv_min_define_1.setImageResource(R.drawable.icon_hd);
            iv_min_define_2.setImageResource(R.drawable.icon_sd);
        }
        if(adController != null){
        	adController.hideAd();
		}
    }

	private boolean isFromAd = false;

	private boolean isReceiverRegistered = false;

    private Runnable fitnessSlideRunnable = null;

	private TDVideoModel currentVideo;
	private TeachInfoModel teachInfo;
	private boolean hasMultipleDefinitions;
    private boolean mIsAppBarExpanded;
	// 2 高清 1 标清
	private int currentDefinition = 1;

	String mTag;

	private boolean isPaused;

	private int clickCount = 0;

    private void scaleAdImage(boolean isFullScreen, boolean animate){
    	if(!animate)return;
		if(isFullScreen){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adButton.getLayoutParams();
			layoutParams.width = (int) (layoutParams.width / 0.7f);
			layoutParams.height = (int) (layoutParams.height / 0.7f);
			adButton.setLayoutParams(layoutParams);
		}else{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adButton.getLayoutParams();
			layoutParams.width = (int) (layoutParams.width * 0.7f);
			layoutParams.height = (int) (layoutParams.height * 0.7f);
			adButton.setLayoutParams(layoutParams);
		}
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adButtonContainer.getLayoutParams();
		layoutParams.setMargins(0, 0, CommonUtils.dpToPx(this, 10.0f), CommonUtils.dpToPx(this, 45.0f));
		adButtonContainer.setLayoutParams(layoutParams);
    }

    private void setAdMargin(boolean isFullScreen){
		if(isFullScreen){
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adButtonContainer.getLayoutParams();
			layoutParams.setMargins(0, 0, CommonUtils.dpToPx(this, 10.0f), CommonUtils.dpToPx(this, 45.0f));
			adButtonContainer.setLayoutParams(layoutParams);
		}else{
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adButtonContainer.getLayoutParams();
			layoutParams.setMargins(0, 0, CommonUtils.dpToPx(this, 10.0f), CommonUtils.dpToPx(this, 10.0f));
			adButtonContainer.setLayoutParams(layoutParams);
		}
    }

	/**
	 * 解析scheme中的视频参数
	 */
	private void parseSchemeIntent() {
		try {
			String intentscheme = getIntent().getScheme();
			String schemeConst = getResources().getString(R.string.tangdouscheme);
			if (!TextUtils.isEmpty(intentscheme) && intentscheme.equals(schemeConst)) {
				Uri data = getIntent().getData();
				if (data != null) {
					String source = data.getQueryParameter("source");
					if(!TextUtils.isEmpty(source) && TextUtils.equals("oppobrowser", source)){
						isFromOppoBrowser = true;
						backUrl = data.getQueryParameter("backurl");
						customTitle = data.getQueryParameter("customtitle");
						tvBackOPPO.setVisibility(View.VISIBLE);
						tvBackOPPO.setText(customTitle);
					}
					if(!TextUtils.isEmpty(source)){
						StatUtils.countEventWithLabel(currentActivity, "EVENT_SCHEME_PLAY",source);
					}
					String vid = data.getQueryParameter("vid");
					mOrientation = data.getQueryParameter("type");
					mCoverUrl = data.getQueryParameter("page");
					cover = data.getQueryParameter("position");
					String strategyId = data.getQueryParameter("strategyid");
					String rUuid = data.getQueryParameter("ruuid");
					String recsId = data.getQueryParameter("recsid");
					String rSource = data.getQueryParameter("rsource");
					String fModule  = data.getQueryParameter("f_module");
					String activityId = data.getQueryParameter("activityid");
					data.getQueryParameter("jmp_comment");
					isAdShield = "1".equals(data.getQueryParameter("jmp_comment"));

					if (!TextUtils.isEmpty(fModule)){
						fromPage = fModule;
						if (logInfo != null) {
                            logInfo.fModule = fromPage;
                        }
					}
					if (!TextUtils.isEmpty(activityId)){
                        this.activityId = activityId;
                    }
					final String albumId =  data.getQueryParameter("albumId");
					if( !TextUtils.isEmpty(albumId))
						this.albumId = albumId;
					HashMapReplaceNull<String, String> strategyMap = new HashMapReplaceNull<>();
					strategyMap.put("strategyid", strategyId);
					strategyMap.put("ruuid", rUuid);
					strategyMap.put("recsid", recsId);
					strategyMap.put("rsource", rSource);

					if (!TextUtils.isEmpty(vid)) {
						videoId = vid;
						hasSchemeVid = true;
						if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
							entrySource = "H5\u8df3\u8f6c";
                            clientModule = "H5\u8df3\u8f6c";
                            if (!TextUtils.isEmpty(fModule)&&fModule.equals("M074")) {
                                clientModule = data.getQueryParameter("client_module");
                            }
                            if (!TextUtils.isEmpty(fModule)&&fModule.equals("M104")) {
                                String tdlogPSource = data.getQueryParameter("tdlog_p_source");
                                if (!TextUtils.isEmpty(tdlogPSource)&&tdlogPSource.equals("1")) {
                                    clientModule = "home";
                                }else{
                                    clientModule = "";
                                }
                            }

						}
						startUploadTask(vid, strategyMap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private String customTitle;
    private String backUrl;
    private boolean isFromOppoBrowser = false;
    @BindView(R.id.tvBackOPPO)
    TextView tvBackOPPO;
    private boolean isBackPressed;
    @BindView(R.id.ll_fit_immersive_container)
    LinearLayout mLlFitImmerseContainer;
    @BindView(R.id.tv_go_fit_immersive)
    TextView mTvGoFitImmerse;
    private ExposureData logInfo;
    private String activityId;

    public void onFinish() {
	    if (mIsAppBarExpanded) {
            if (currentVideo != null) {
                EventLog.reportEvent2("e_playpage_fav_guide_view ");
                ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().favGuideReport(currentVideo.getVid()), null);
            }
            DialogFactory.createGeneral2DialogFull(this,
                    (dialog, which) -> onFavGuideClick(dialog, which),
                    new DialogInterface.OnClickListener() {@SensorsDataInstrumented @Override public void onClick(final DialogInterface dialog, final int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        onFinish();
                    }},
                    "",
                    "\u6536\u85cf\u540e\u4e0b\u6b21\u66f4\u597d\u627e\uff0c\u4e0d\u5360\u7528\u624b\u673a\u7a7a\u95f4\u54e6",
                    "", "\u597d\u7684", "\u4e0d\u4e86",
                    true, true
            );
            mIsAppBarExpanded = false;
            return;
        }
		if (!isBackHandled && isFromOppoBrowser) {
			Uri uri = Uri.parse(backUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				IntentUtils.openMainWithScheme(this, hasSchemeVid);
			}
		} else if (hasSchemeVid && !TextUtils.isEmpty(mOrientation) && mOrientation.equals("0")) {
			IntentUtils.openMainWithScheme(this, hasSchemeVid);
		}
		isBackPressed = true;
		finish();
    }

    @SensorsDataInstrumented
    private void onFavGuideClick(DialogInterface dialog, int which) {
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        View ll = findViewById(R.id.ll_collect);
        isCollectRequested = true;
        if (ll != null) {
            ll.callOnClick();
        } else {
            // 收藏按钮未显示时，先滚动到顶部再点击
            ListView listView = (ListView) findViewById(R.id.listView);
            if (listView != null) {
                listView.setSelection(0);
                ll = findViewById(R.id.ll_collect);
                if (ll != null) {
                    ll.callOnClick();
                }
            }
        }
    }

    @Override
	public void onBackPressed() {
		onFinish();
	}

	private void initRelatedList() {
        if (playerController == null) {
            playerController = new CommentListController(this, (ListView) findView(R.id.listView), isAdShield);
            playerController.setShowAd(hasSchemeVid);
            playerController.setPageTag(fromPage);
        }
        playerController.setPlayId(videoId);
        playerController.setPageParams(logInfo);
        if (currentVideo != null) {
        	playerController.setCurrentVideo(currentVideo);
        }
        playerController.setFullscreen(isPortraitVideo);
        playerController.setTeachInfoListener(new CommentListController.TeachInfoListener() {
            @Override
            public void onTeachInfo(final TeachInfoModel info) {
            	teachInfo = info;
            	if (currentVideo != null && TextUtils.isEmpty(currentVideo.getUid())) {
                    currentVideo.setUid(info.userid);
            	}
            	if (currentVideo != null && TextUtils.isEmpty(currentVideo.getHits_total())) {
            		currentVideo.setHits_total("" + info.hits_total);
            	}
            	updateTeachTabs();
            	Map<String, String> map = new HashMap<>();
            	map.put("p_vid", currentVideo.getVid());
            	TdLogTracker.reportView(info.ad_url, map);
            	if (!TextUtils.isEmpty(info.ad_img)) {
                    adButtonContainer.setVisibility(View.GONE);
                    GlideUtils.loadUrlBitmap(TextFormatUtils.addApiHost(info.ad_img),
                            new ImageRequestBuilder.ImageLoadCallback() {
                                @Override
                                public void onResourceReady(Bitmap resource) {
                                    if (adButton == null || resource == null)
                                        return;
                                    adButton.setImageBitmap(resource);
                                    AppLogger.info("DancePlayActivity", " resource.width " + resource.getWidth() + " resource.height " + resource.getHeight());
                                    getDensityDpi();
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adButton
                                            .getLayoutParams();
                                    layoutParams.width = (int) (resource.getWidth() * 0.7f);
                                    layoutParams.height = (int) (resource.getHeight() * 0.7f);
                                    adButton.setLayoutParams(layoutParams);
                                    adButton.setOnClickListener(new View.OnClickListener() {
                                        @SensorsDataInstrumented
                                        @Override
                                        public void onClick(View v) {
                                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                            if (info.ad_url != null) {
                                                StatUtils.countEvent(DancePlayActivity.this, "EVENT_AD_INSERTSCREEN_CLICK");
                                                IntentUtils.openWebView(DancePlayActivity.this, info.ad_url,
                                                        new HashMap<String, Object>() {
                                                            {
                                                                put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                                                            }
                                                        });
                                                Map<String, String> map = new HashMap<>();
                                                map.put("p_vid", currentVideo.getVid());
                                                TdLogTracker.reportClick(info.ad_url, map);
                                            }
                                        }
                                    });
                                    adButtonClose
                                            .setOnClickListener(
                                                    new View.OnClickListener() {@SensorsDataInstrumented @Override
                                                public void onClick(View v) {
                                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                                        adHandler.markAdShown();
                                                        adButtonContainer.setVisibility(View.GONE);
                                                    }
                                                });
                                }
                            });
                } else {
                    adButtonContainer.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(info.goods_url) && playerController != null) {
                    playerController.onHeaderRelease();
                }
                // 加载引导收藏
                loadCollectGuide();

                if (isFitnessEnabled() && !TextUtils.isEmpty(teachInfo.fitness_title)) {
                    mLlFitImmerseContainer.setVisibility(View.VISIBLE);
                    mTvGoFitImmerse.setText(teachInfo.fitness_title);
                    mLlFitImmerseContainer.setOnClickListener(new View.OnClickListener() {
                        @SensorsDataInstrumented
                        @Override
                        public void onClick(View v) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            IntentUtils.openFitnessImmersive(currentActivity,
                                    currentVideo,
                                    false,
                                    "\u79c0\u821e\u64ad\u653e\u9875",
                                    "\u79c0\u821e\u64ad\u653e\u9875",
                                    fromPage,
                                    playerCore.getCurrentPosition(),
                                    "1",
                                    teachInfo.fitness_title
                            );
                            clickCount++;
                            HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
                            params.put("p_source", 1);
                            params.put("event_id", "e_main_link_full_screen_click");
                            params.put("p_time", mSeekTicks);
                            params.put("p_nth", clickCount);
                            params.put("p_type", 1);
                            if (currentVideo != null) {
                                params.put("p_vid", currentVideo.getVid());
                            }
                            params.put("p_content", teachInfo.fitness_title);
                            params.put("p_module", fromPage);
                            EventLog.sendEvent(params);
                        }
                    });
                    fitnessSlideRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (currentActivity != null && currentActivity.isFinishing()) {
                                return;
                            }
                            mLlFitImmerseContainer.animate().translationX(mTvGoFitImmerse.getWidth()).setDuration(500L).start();
                            fitnessSlideRunnable = null;
                        }
                    };
                    mLlFitImmerseContainer.postDelayed(fitnessSlideRunnable, teachInfo.fitness_button_time * 1000);
                } else {
                    mLlFitImmerseContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    private void updateTeachTabs() {
        if (shouldShowExercise()) {
            mTabsView.setVisibility(View.VISIBLE);
            findViewById(R.id.fl_container_practice).setVisibility(View.VISIBLE);
            ListView listView = (ListView) findViewById(R.id.listView);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) listView.getLayoutParams();
            if (layoutParams.topMargin == 0) {
                layoutParams.topMargin = ScreenUtils2.dpToPxRounded(50.0f);
                listView.requestLayout();
            }
            if (mTabsView.getSelectPosition() == 0) {
                mTabsView.setSelect(fitnessStatus);
            }
        } else {
            mTabsView.setVisibility(View.GONE);
            findViewById(R.id.fl_container_practice).setVisibility(View.GONE);
        }
    }

    private boolean shouldShowExercise() {
        if (isPortraitVideo) return false;
        if (teachInfo == null) return false;
        if (teachInfo.video_exercise == null) return false;
        return TextUtils.equals("1", teachInfo.video_exercise.is_exercise());
    }

    private boolean isFitnessEnabled() {
        return teachInfo != null
                && teachInfo.is_fitness == 1
                && (ABParamManager.isMainlinkNewUserAlias() || ABParamManager.isNonMainlinkUserFlagged());
    }
	private String mSourceTag = "";

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void collectChange(EventPlayCollectChange change) {
        if (isPaused && !forceCollectRefresh) {
            return;
        }
        if (isCollectRequested) {
            if (change.status == 1) {
                // 如果是通过引导发起的收藏，收藏成功后显示提示弹窗
                new FavSuccessDialog(this).show();
            }
            isCollectRequested = false;
        }
        if (change.status == 1) {
            mIsAppBarExpanded = false;
        }
    }

    private void loadCollectGuide() {
        if (currentVideo != null && teachInfo != null) {
            FavGuideHelper.showGuideForTeach(this, teachInfo, currentVideo.getVid(), new FavGuideHelper.GuideShowCallback() {
                @Override
                public void show() {
                    mIsAppBarExpanded = true;
                }
            });
        }
    }

}
