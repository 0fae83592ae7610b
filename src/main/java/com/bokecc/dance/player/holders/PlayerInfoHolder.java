/*
 * Builds and runs the info panel under a dance video player. It inflates one layout and keeps its
 * like, collect, follow, share, download, add-to-list, same-song, rank and avatar views in step
 * with server state. setVideo fills the fields from the video model at once, then asks the network
 * for teach info; when that returns, applyTeachInfo stores it and redraws most of the panel. Click
 * handlers send their work to a VideoDownloadHelper that is created on first use, and its results
 * come back through ControllerCallback into the update methods. The constructor registers the
 * holder on the default EventBus, and hideCover releases the helper, the gift view and that
 * registration, so hideCover should be the last call.
 */
package com.bokecc.dance.player.holders;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.MiscUtils;
import com.bokecc.basic.utils.NotificationUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.videocrop.DensityUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.view.AdImageWrapper;
import com.bokecc.dance.ads.view.AdVideoHangWrapper;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.interfacepack.DoubleClickListener;
import com.bokecc.dance.models.ItemTypeInfoModel;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.event.EventShareSuccess;
import com.bokecc.dance.player.PlayerShareHelper;
import com.bokecc.dance.player.callbacks.PlayerView;
import com.bokecc.dance.player.comment2.VideoDownloadHelper;
import com.bokecc.dance.player.model.Range2;
import com.bokecc.dance.player.views.FlowerGiftView;
import com.bokecc.dance.player.views.SendFlowerGiftViewDelegate;
import com.bokecc.dance.sdk.SdkConfig;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.live.helper.TimerHelper;
import com.bokecc.live.view.AvatarLiveView;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.TeachInfoModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.liblog.video.ExposureData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements PlayerView, but several interface methods do other work here: setIndex shares in a
 * given mode, pause shows a liked heart, showCover pulses the share button, setMuted applies
 * follow state, start shows a tip once, stop sends a like, and hideCover releases resources.
 */
public class PlayerInfoHolder implements PlayerView {

    private final String tag = PlayerInfoHolder.class.getSimpleName();

    private AppCompatActivity activity;
    /**
     * Set by setVideo. onFollowClick and onSameDanceClick read it without a null check, so
     * setVideo has to run before those views are clicked.
     */
    private TDVideoModel videoModel;
    /**
     * Null until the teach-info request succeeds. Its is_good and isfollow fields are rewritten
     * locally after like and follow results, so later icon redraws and stop() see the newest state
     * rather than the state from the first response.
     */
    private TeachInfoModel teachInfo;
    /**
     * Optional. It is passed into share calls and copied into action-log builders only when
     * non-null.
     */
    private ExposureData logInfo;
    /**
     * Gates downloads, since onDownloadClick returns at once while it is null. It also feeds the
     * toast and clipboard in doubleClickListener.
     */
    private PlayUrl playUrl;

    // Views
    private View rootView;

    private ImageView reportIcon;                     // 举报图标

    /**
     * Anchor for the buy-tip popup. It is made visible just before the popup shows and hidden
     * again on either dismiss path.
     */
    private ImageView tipArrow;

    private TextView watchCount;                      // 观看次数
    private TextView favCount;                        // 喜欢次数
    private TextView addDance;                        // 加入到舞单
    private TextView degreeText;                      // 难度文本
    private ImageView ovalIcon;                       // 难度圆点背景
    private TextView songTitle;                       // 标题
    private ImageView activeIcon;                     // 标题活动图标
    private ImageView titleSwitchIcon;                // 标题开关图标
    private FrameLayout titleSwitchLayout;            // 标题开关图标布局

    private ImageView loveIcon;                       // 喜欢图标
    private ImageView collectIcon;                    // 收藏图标
    private ImageView shareIcon;                      // 分享图标
    private TextView followText;                      // 加关注
    private ImageView teamAvatar;                     // 作者头像
    private ImageView avatarBorder;                   // 作者头像边框
    private AvatarLiveView avatarLiveView;
    private RelativeLayout rankLayout;
    private TextView rankText;

    private LinearLayout loveLayout;
    private LinearLayout collectLayout;
    private LinearLayout downLayout;
    private LinearLayout shareLayout;
    private LinearLayout sameDanceLayout;

    private View lineView;

    /**
     * Looked up with activity.findViewById rather than rootView, so it belongs to the activity's
     * own layout, not to the inflated panel.
     */
    private ImageView activeVideoIcon; // 活动图标（点击跳转活动）

    /**
     * Built in initViews, which the constructor runs before any setVideo call, so it receives
     * videoModel while the field is still unset.
     */
    private FlowerGiftView infoView;

    private ViewGroup hangAdContainer;  // 视频跟播悬挂广告

    /**
     * Created lazily by ensurePresenter. It carries out share, follow, collect, like, download,
     * menu and add-to-list actions, and reports results through ControllerCallback.
     */
    private VideoDownloadHelper presenter;
    /**
     * Created on the first teach-info result and reused after that. Until then setLoading and
     * setControlsVisible do nothing.
     */
    private SendFlowerGiftViewDelegate flowerGiftDelegate;

    // Data
    private String userId;

    // Share Animation
    private AnimatorSet shareAnimator;

    private RelativeLayout headerLayout;

    // Popup
    private View buyTipView;
    private PopupWindow buyTipPopup;

    /**
     * Receives each teach-info result from applyTeachInfo, before the panel is redrawn.
     */
    private PlayerView.TeachInfoListener infoListener;

    /**
     * Set from the server's isfollow and from setMuted. onFollowClick reads it to decide whether
     * to pulse, count the stat and which follow state to log.
     */
    private boolean isFollowed = false;
    /**
     * Set from is_newfav and from onCollectChanged. onCollectClick reads it to choose between the
     * set and cancel events.
     */
    private boolean isFavorite = false;
    /**
     * Replaced on every teach-info result by loadHangAd. Stays null while ads are cleared, and
     * showControls and hideControls skip it in that case.
     */
    private AdVideoHangWrapper adWrapper;

    /**
     * Views and listeners exist as soon as the holder is built, and registering on EventBus here
     * lets refreshShareIcon receive share events before any video is set.
     */
    public PlayerInfoHolder(AppCompatActivity activity) {
        initViews(activity);
        registerEventBus();
    }

    /**
     * ensurePresenter has to run before bindData, because bindData may schedule an automatic share
     * click when ui_type is 1, and onShareClick does nothing without a presenter. The teach-info
     * request then runs asynchronously.
     */
    @Override
    public void setVideo(TDVideoModel video) {
        videoModel = video;

        ensurePresenter();
        bindData();
        loadTeachInfo();
    }

    @Override
    public void setLogInfo(ExposureData logInfo) {
        this.logInfo = logInfo;
    }

    @Override
    public void setPlayUrl(PlayUrl url) {
        playUrl = url;

        // A URL can arrive before setVideo, so the presenter is created here too and receives the
        // URL either way.
        if (presenter == null) {
            ensurePresenter();
        }

        presenter.setPlayUrl(url);
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * 分享视频
     */
    @Override
    public void setIndex(int index) {
        // The stat is counted even when there is no presenter yet and nothing is shared.
        StatUtils.countEventWithLabel(activity, "EVENT_XB_PLAY_SHARE", "1");
        if (presenter == null) {
            return;
        }

        // When the share-login pref is "1" and nobody is logged in, the user sees a toast and the
        // login screen instead of a share. Otherwise index is passed as the share mode and any
        // running share pulse stops.
        if ("1".equals(AppPrefs.getShareIsLogin(activity)) && !AccountUtils.isLoggedIn()) {
            ToastUtil.getInstance().showToastRes(activity, R.string.txt_share_login);
            IntentUtils.showLogin(activity);
        } else {
            presenter.share(videoModel, index, logInfo);
            cancelShareAnimation();
        }
    }

    // 替换图标
    @Override
    public void pause() {
        // Both animators run 100 ms across seven keyframes, 1 up to 1.3, back to 1, then 1.1 and
        // back to 1, giving a quick double bounce while the drawable switches to the liked heart.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(loveIcon, View.SCALE_X, 1f, 1.3f, 1.3f, 1f, 1.1f, 1.1f, 1f).setDuration(100),
                ObjectAnimator.ofFloat(loveIcon, View.SCALE_Y, 1f, 1.3f, 1.3f, 1f, 1.1f, 1.1f, 1f).setDuration(100)
        );
        loveIcon.setImageResource(R.drawable.btn_love_2);
        animatorSet.start();
    }

    // 分享按钮缩放动画
    @Override
    public void showCover() {
        // Called from the like, collect, follow and download handlers, so the share button can
        // pulse after any of those actions.
        if (shareLayout == null) {
            return;
        }
        // Stops a pulse that is still running so that two pulses never drive the same view at
        // once.
        cancelShareAnimation();
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animX = ObjectAnimator.ofFloat(shareLayout, View.SCALE_X, 1f, 1.1f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(shareLayout, View.SCALE_Y, 1f, 1.1f);
        // Repeat count 9 with REVERSE gives 10 passes of 500 ms, 5 seconds in all. With an even
        // number of passes the last one runs backward, so the button ends at scale 1.0.
        animY.setRepeatCount(9);
        animY.setRepeatMode(ValueAnimator.REVERSE);
        animX.setRepeatCount(9);
        animX.setRepeatMode(ValueAnimator.REVERSE);
        animX.setDuration(500);
        animY.setDuration(500);
        set.playTogether(animX, animY);
        // Keeping the pulse in shareAnimator lets cancelShareAnimation stop it from share clicks.
        shareAnimator = new AnimatorSet();
        shareAnimator.playSequentially(set);
        shareAnimator.start();
    }

    @Override
    public void setTeachInfoListener(PlayerView.TeachInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public void setLoading(boolean isLoading, boolean isComplete) {
        if (flowerGiftDelegate != null) {
            flowerGiftDelegate.setScaleMode(isLoading, isComplete);
        }
    }

    @Override
    public void setControlsVisible(boolean visible) {
        if (flowerGiftDelegate != null)
            flowerGiftDelegate.setGiftVisible(visible);
    }

    /**
     * 关注后
     */
    @Override
    public void setMuted(boolean isFollowed) {
        // Applies follow state everywhere: the holder flag, the GlobalApplication flag, activity
        // result 1830 carrying the author uid, and a refresh broadcast.
        this.isFollowed = isFollowed;
        GlobalApplication.isfollow = isFollowed;
        Intent myIntent = new Intent();
        myIntent.putExtra("uid", userId);
        activity.setResult(1830, myIntent);
        // A failing broadcast is only printed, so the follow button and teachInfo still update
        // below.
        try {
            Intent homeIntent = new Intent("com.bokecc.dance.refreshhome");
            activity.sendBroadcast(homeIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (isFollowed) {
            // Writing isfollow back keeps teachInfo matching the button, since later code reads
            // this field rather than the flag.
            if (teachInfo != null) {
                teachInfo.isfollow = "1";
            }
            showFollowedButton();
            // The push-guide dialog appears only when NotificationUtils2 asks for it, and only on
            // a change to followed.
            if (NotificationUtils2.shouldShowNotificationGuide()) {
                NotificationUtils2.showFollowPushDialog(activity);
            }
        } else {
            if (teachInfo != null) {
                teachInfo.isfollow = "0";
            }
            showFollowButton();
        }

    }

    // 释放资源并注销事件
    @Override
    public void hideCover() {
        // Releases the helper and the gift view, then drops the EventBus registration so
        // share-success events stop reaching this holder.
        if (presenter != null)
            presenter.release();
        if (infoView != null) {
            infoView.destroy();
        }
        unregisterEventBus();
    }

    /**
     * Every action view gets its own ActionClickListener. The listener keeps no state and
     * dispatches on the view id, so adding a button needs both a setOnClickListener here and a
     * case in the switch.
     */
    private void initViews(AppCompatActivity activity) {
        this.activity = activity;

        rootView = View.inflate(activity, R.layout.layout_dance_player_info, null);

        reportIcon = rootView.findViewById(R.id.iv_player_report);
        tipArrow = rootView.findViewById(R.id.iv_tip_arrow);
        watchCount = rootView.findViewById(R.id.tvwatch);
        favCount = rootView.findViewById(R.id.tvfavnum);
        addDance = rootView.findViewById(R.id.tvAddDance);
        degreeText = rootView.findViewById(R.id.tvdgree);
        ovalIcon = rootView.findViewById(R.id.oval);
        songTitle = rootView.findViewById(R.id.tv_song_title);
        activeIcon = rootView.findViewById(R.id.iv_title_active);
        titleSwitchIcon = rootView.findViewById(R.id.iv_title_switch);
        titleSwitchLayout = rootView.findViewById(R.id.fl_title_switch);
        songTitle.setVisibility(View.VISIBLE);

        loveIcon = rootView.findViewById(R.id.iv_player_love);
        collectIcon = rootView.findViewById(R.id.iv_player_collect);
        shareIcon = rootView.findViewById(R.id.iv_player_share_new);
        // These ids come from com.ixdatia.fitness.R. The click switch matches them with the same
        // class, so both must change together.
        followText = rootView.findViewById(com.ixdatia.fitness.R.id.tv_follow);
        teamAvatar = rootView.findViewById(R.id.tvteam_avatar);
        avatarLiveView = rootView.findViewById(com.ixdatia.fitness.R.id.view_avatar_live);

        headerLayout = rootView.findViewById(R.id.rl_header_public);

        loveLayout = rootView.findViewById(R.id.ll_love);
        collectLayout = rootView.findViewById(R.id.ll_collect);
        downLayout = rootView.findViewById(R.id.ll_down);
        shareLayout = rootView.findViewById(com.ixdatia.fitness.R.id.ll_share);
        sameDanceLayout = rootView.findViewById(R.id.ll_PaiTongKuan);

        lineView = rootView.findViewById(com.ixdatia.fitness.R.id.v_line);

        // This view comes from the activity window, not from rootView.
        activeVideoIcon = this.activity.findViewById(R.id.iv_active);

        // The gift view is given rootView so it can work inside the inflated panel.
        infoView = new FlowerGiftView(this.activity, videoModel, rootView);

        avatarBorder = rootView.findViewById(com.ixdatia.fitness.R.id.avatar_border);
        hangAdContainer = rootView.findViewById(R.id.ll_hang_ad_container);

        reportIcon.setOnClickListener(new ActionClickListener());
        addDance.setOnClickListener(new ActionClickListener());
        loveLayout.setOnClickListener(new ActionClickListener());
        collectLayout.setOnClickListener(new ActionClickListener());
        downLayout.setOnClickListener(new ActionClickListener());
        shareLayout.setOnClickListener(new ActionClickListener());
        followText.setOnClickListener(new ActionClickListener());
        sameDanceLayout.setOnClickListener(new ActionClickListener());
        teamAvatar.setOnClickListener(new ActionClickListener());
        titleSwitchLayout.setOnClickListener(new ActionClickListener());

        // doubleClickListener is a field initializer, and Java runs those before the constructor
        // body, so it is already set when initViews runs.
        songTitle.setOnClickListener(doubleClickListener);

        rankLayout = rootView.findViewById(R.id.rl_video_rank);
        rankText = rootView.findViewById(R.id.tv_rank_info);

    }

    /**
     * Turns presenter results into UI updates. Follow changes go through setMuted, so each one
     * also sets the activity result and sends the broadcast.
     */
    private class ControllerCallback implements VideoDownloadHelper.DownloadActionListener {

        @Override
        public void onTeamChanged(boolean isInTeam) {
            updateAddDanceText(isInTeam);
        }

        @Override
        public void onFollowChanged(boolean isFollowed) {
            setMuted(isFollowed);
        }

        @Override
        public void onCollectChanged(boolean isCollected) {
            updateCollectState(isCollected);
        }

        @Override
        public void onGoodChanged(boolean success, boolean isGood, String goodTotal) {
            // Three outcomes: success and liked shows the new total and a delayed heart refresh;
            // success and not liked resets the heart at once; failure redraws the heart from the
            // unchanged teachInfo after a delay.
            if (success) {
                if (isGood) {
                    onLoveSuccess(goodTotal);
                } else {
                    onLoveCancelled(goodTotal);
                }
            } else {
                onLoveFailed(goodTotal);
            }
        }
    }

    /**
     * 更新视频信息
     */
    private void bindData() {
        // Fills the panel from the video model alone, before any teach info arrives.
        // applyTeachInfo later overwrites the like count and may overwrite the watch count.
        if (videoModel == null) {
            return;
        }

        // 观看量
        String hitsTotalText = "" + videoModel.getHits_total();
        if (!TextUtils.isEmpty(hitsTotalText)) {
            // Counts pass through formatCountLegacy for display.
            watchCount.setText("" + TextFormatUtils.formatCountLegacy(videoModel.getHits_total()));
        } else {
            watchCount.setText("0");
        }

        // 喜欢
        if (!TextUtils.isEmpty(videoModel.getGood_total())) {
            favCount.setText(TextFormatUtils.formatCountLegacy(videoModel.getGood_total()));
            favCount.setTag(videoModel.getGood_total());
        } else {
            favCount.setText("0");
            favCount.setTag("0");
        }

        // 视频标题
        if (!TextUtils.isEmpty(videoModel.getTitle())) {
            songTitle.setText(TextFormatUtils.unescapeHtml(videoModel.getTitle()));
        }

        // 难度（若有数据）
        if (videoModel != null && !TextUtils.isEmpty(videoModel.getDegree()) && SdkConfig.difficultyLabels.containsKey(videoModel.getDegree())
                && SdkConfig.difficultyLabels.get(videoModel.getDegree()) != null) {
            String degreeStr = null;
            // A label whose toString throws is printed and treated as empty, which falls into the
            // hidden branch.
            try {
                degreeStr = SdkConfig.difficultyLabels.get(videoModel.getDegree()).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(degreeStr)) {
                rootView.findViewById(R.id.oval).setVisibility(View.VISIBLE);
                degreeText.setVisibility(View.VISIBLE);
                degreeText.setText(degreeStr);
                ovalIcon.setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.oval).setVisibility(View.INVISIBLE);
                degreeText.setVisibility(View.INVISIBLE);
                degreeText.setText("");
                ovalIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            rootView.findViewById(R.id.oval).setVisibility(View.INVISIBLE);
            degreeText.setVisibility(View.INVISIBLE);
            degreeText.setText("");
            ovalIcon.setVisibility(View.INVISIBLE);
        }
        // When ui_type is 1, the share sheet opens automatically 800 ms after binding, through the
        // same onShareClick path as a tap.
        if (videoModel.ui_type == 1) {
            shareLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareLayout.callOnClick();
                }
            }, 800);
        }
    }

    /**
     * 切换标题显示状态
     */
    private void onTitleSwitchClick(View v) {
        // The tag holds the expand state. 2 means collapsed to one line; any other value means
        // expanded. A tag that is not yet an Integer counts as collapsed.
        int currentTag = v.getTag() instanceof Integer ? (int) v.getTag() : 2;
        // Trace: the first tap reads a null tag as 2, stores 3, shows the close icon and lifts the
        // line limit. The second tap reads 3, stores 2, shows the open icon and cuts the title
        // back to one line.
        if (currentTag == 2) {
            titleSwitchLayout.setTag(3);
            titleSwitchIcon.setBackgroundResource(R.drawable.icon_close_title);
            songTitle.setMaxLines(Integer.MAX_VALUE);
        } else {
            titleSwitchLayout.setTag(2);
            titleSwitchIcon.setBackgroundResource(R.drawable.icon_open_title);
            songTitle.setMaxLines(1);
        }
    }

    @Override
    public void start() {
        // The pref is set to true before the delayed popup is scheduled, so the tip is attempted
        // only once even if it never manages to show.
        boolean isGoodsBuyTipDanceplay = AppPrefs.isGoodsBuyTipDanceplay(activity);
        if (degreeText != null && !isGoodsBuyTipDanceplay) {
            AppPrefs.setGoodsBuyTipDanceplay(activity, true);
            degreeText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showBuyTip();
                }
            }, 500);
        }
    }

    private void showBuyTip() {
        try {
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                    params.alpha = 0.5f;
                    activity.getWindow().setAttributes(params);
                    buyTipView = activity.getLayoutInflater().inflate(R.layout.layout_danceplay_buy_tip, null);
                    buyTipPopup = new PopupWindow(buyTipView,
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    buyTipPopup.setFocusable(true);
                    buyTipPopup.setOutsideTouchable(true);
                    // A background drawable together with outside-touchable lets taps outside the
                    // popup dismiss it.
                    buyTipPopup.setBackgroundDrawable(new BitmapDrawable());
                    buyTipPopup.update();
                    buyTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            params.alpha = 1f;
                            activity.getWindow().setAttributes(params);
                            tipArrow.setVisibility(View.GONE);
                        }
                    });
                    buyTipView.findViewById(R.id.tv_i_know).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            params.alpha = 1f;
                            activity.getWindow().setAttributes(params);
                            buyTipPopup.dismiss();
                            tipArrow.setVisibility(View.GONE);
                        }
                    });
                    tipArrow.setVisibility(View.VISIBLE);
                    // The popup's left edge sits 99 dp left of the arrow's window x, at the
                    // arrow's y.
                    int unit = CommonUtils.dpToPx(activity, 99f);
                    int[] location = new int[2];
                    tipArrow.getLocationInWindow(location);
                    buyTipPopup.showAtLocation(tipArrow, Gravity.NO_GRAVITY, location[0] - unit, location[1]);
                    // The timer is started with 5000 ms, and its callback dismisses the popup only
                    // while the activity is still alive.
                    TimerHelper.startTimer(activity, 5000L, new TimerHelper.TickListener() {
                        @Override
                        public void doNext(long number) {
                            if (ActivityUtils.isActivityAlive(activity)) {
                                buyTipPopup.dismiss();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否自身 true-是
     */
    private boolean isSelf(TeachInfoModel model) {
        // userid is joined to an empty string, so a null id becomes the text "null". It counts as
        // self only when that text equals the logged-in user id.
        boolean result = false;
        if (model != null) {
            String userid = model.userid + "";
            String myUserId = AccountUtils.getUserId();
            if (userid.equals(myUserId)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 创建操作处理器
     */
    private void ensurePresenter() {
        // Safe to call repeatedly: the helper and its ControllerCallback are attached once per
        // holder.
        if (presenter != null) {
            return;
        }
        presenter = new VideoDownloadHelper(activity);
        presenter.setActionListener(new ControllerCallback());
    }


    /**
     * 喜欢后：成功状态
     */
    private void onLoveSuccess(String goodTotal) {
        // The server total is shown as given. The heart is redrawn from teachInfo 1700 ms later,
        // leaving the liked icon and bounce from onLoveClick in place until then. The activity
        // result is set to 1832.
        favCount.setText(goodTotal);
        teachInfo.is_good = "1";
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLoveIcon();
            }
        }, 1700);
        activity.setResult(1832);
    }

    /**
     * 喜欢后：取消状态
     */
    private void onLoveCancelled(String goodTotal) {
        favCount.setText(goodTotal);
        // A cancelled like resets the heart at once, with no delay.
        teachInfo.is_good = "0";
        loveIcon.setImageResource(R.drawable.btn_love_1);
        activity.setResult(1832);
    }

    /**
     * 喜欢后：失败状态
     */
    private void onLoveFailed(String goodTotal) {
        // is_good was not changed, so the redraw after 1800 ms reverts the liked icon that
        // onLoveClick showed in advance.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLoveIcon();
            }
        }, 1800);
    }

    /**
     * 打开用户空间主页
     */
    private void openUserSpace() {
        // userId comes from teach info, so this opens a profile only once the response has
        // arrived.
        IntentUtils.openUserProfile(activity, userId, "M033");
    }

    /**
     * 更新收藏状态
     */
    private void updateCollectState(boolean isCollected) {
        isFavorite = isCollected;
        if (isCollected) {
            collectIcon.setImageResource(R.drawable.btn_collect_2);
        } else {
            collectIcon.setImageResource(R.drawable.btn_collect_1);
        }
    }


    /**
     * 更新加入舞单文字
     */
    private void updateAddDanceText(boolean isInTeam) {
        if (isInTeam) {
            addDance.setText("已加入舞单");
        } else {
            addDance.setText("加入到舞单");
        }
    }

    // 收藏
    private void onCollectClick() {
        // Logged-in users trigger a collect event: Range2(3, 0) when collecting, with a share
        // pulse, and Range2(3, 1) when cancelling. The toggle is requested whether or not anyone
        // is logged in.
        if (AccountUtils.isLoggedIn()) {
            if (!isFavorite) {
                showCover();
                postPlayEventWithState(3, 0);
            } else {
                postPlayEventWithState(3, 1); // 取消收藏
            }
        }
        if (presenter != null)
            presenter.toggleCollect(videoModel, teachInfo);
    }

    // 加关注
    private void onFollowClick() {
        // The pulse needs both a not-yet-followed author and a login, but the follow stat counts
        // any tap while the author is not followed.
        if (!isFollowed && AccountUtils.isLoggedIn()) {
            showCover();
        }
        if (!isFollowed) {
            StatUtils.countEventWithLabel(activity, "EVENT_XB_PLAY_FOLLOW", "1");
        }
        if (presenter != null) {
            // The result returns through onFollowChanged and setMuted. The log below records
            // isFollowed as it stands at the moment it is built.
            presenter.toggleFollow(teachInfo, true);
        }

        ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder();
        builder.setVid(videoModel.getVid())
                .setFollowState(isFollowed ? "1" : "0")
                .setRecinfo(videoModel.getRecinfo())
                .setRtoken(videoModel.getRtoken())
                .setVidType(Integer.toString(videoModel.getVid_type()))
                .setUid(videoModel.getUid())
                .setKeySearch(videoModel.keySearch)
                .setItemType(Integer.toString(videoModel.getItem_type()));
        if (logInfo != null)
            builder.setClientModule(logInfo.clientModule).setClientPage(logInfo.cPage)
                    .setRefreshNo(logInfo.refreshNo).setPosition(logInfo.position).setSource(logInfo.source);
        ActionLogger.LogSender.sendFollow(builder);
    }

    // 分享
    private void onShareClick() {
        if (presenter != null) {
            StatUtils.countEvent(activity, "VIDEO_PLAYER_SHARE_CLICK");
            // Shares in the helper's default mode, stops the pulse, and disables the share layout
            // for 800 ms so repeated taps do not open several sheets.
            presenter.share(videoModel, PlayerShareHelper.INSTANCE.getModeDefault(), logInfo);
            cancelShareAnimation();
            MiscUtils.disableViewTemporarily(shareLayout, 800);
        }
    }

    // 下载
    private void onDownloadClick() {
        AppLogger.debug("点击下载视频");
        // Without a play URL the tap does nothing, not even a login prompt.
        if (playUrl == null) {
            return;
        }

        // The download request and the share pulse both run inside LoginUtil's onLogin callback.
        LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {
            @Override
            public void onLogin() {
                if (presenter != null)
                    presenter.downloadVideo(videoModel, teachInfo);
                showCover();
            }
        });
    }

    // 拍同款舞曲
    private void onSameDanceClick() {
        // Returns at once when the teach info has no music entry, so no events are sent.
        if (teachInfo.music == null) {
            return;
        }
        Mp3Rank receiveobj = new Mp3Rank();
        receiveobj.team = teachInfo.music.team;
        receiveobj.name = teachInfo.music.name;
        receiveobj.id = teachInfo.music.id;
        receiveobj.mp3url = teachInfo.music.mp3url;
        receiveobj.isDownload = false;
        receiveobj.ument_action = "播放页拍同款";
        EventLog.reportEvent2("e_show_same_dance");
        StatUtils.countEvent(activity, "EVEVT_DANCEPLAY_XIUWU");
        EventLog.reportEventWithSource("e_show_dance_button", "5");
        // The example-dance screen opens only when dance_same has an id. The analytics events
        // above and the log below are sent either way.
        if (teachInfo != null && teachInfo.dance_same != null && teachInfo.dance_same.id != null) {
            TinyMp3ItemModel entity = new TinyMp3ItemModel();
            entity.setName(teachInfo.dance_same.name);
            entity.setId(teachInfo.dance_same.id);
            IntentUtils.openExampleDanceVideo(activity, entity, "播放页拍同款", "播放页");
        }

        ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder();
        builder.setVid(videoModel.getVid())
                .setRecinfo(videoModel.getRecinfo())
                .setRtoken(videoModel.getRtoken())
                .setVidType(Integer.toString(videoModel.getVid_type()))
                .setUid(videoModel.getUid())
                .setKeySearch(videoModel.keySearch)
                .setItemType(Integer.toString(videoModel.getItem_type()));
        if (logInfo != null)
            builder.setClientModule(logInfo.clientModule).setClientPage(logInfo.cPage)
                    .setRefreshNo(logInfo.refreshNo).setPosition(logInfo.position).setSource(logInfo.source);
        ActionLogger.LogSender.sendSameDance(builder);
    }

    @Override
    public void stop() {
        // Sends a like only when teach info says "0", so this path can add a like but never
        // removes one. It needs both the video and its teach info.
        if (videoModel != null && teachInfo != null) {
            if ("0".equals(teachInfo.is_good)) {
                StatUtils.countEventWithLabel(activity, "EVENT_XB_DOUBLE_PLAY_LOVE", "1");
                if (presenter != null)
                    presenter.toggleGood(videoModel.getVid(), teachInfo.is_good);
            }
        }
    }

    /** A like from outside the header (the double-tap on the video): likes only a video not liked yet. */
    public void like() {
        // Goes through onLoveClick, so the icon, Range2 event, share pulse and presenter call are
        // the same as tapping the heart.
        if (teachInfo != null && "0".equals(teachInfo.is_good)) {
            onLoveClick();
        }
    }

    /** Opens the share sheet in the given PlayerShareHelper mode. */
    public void share(int mode) {
        // Unlike setIndex, this checks no login pref, counts no stat and leaves the share pulse
        // running.
        if (presenter != null) {
            presenter.share(videoModel, mode, logInfo);
        }
    }

    // 喜欢
    private void onLoveClick() {
        // Does nothing until teach info has arrived. A logged-in like switches the heart at once
        // and posts Range2(1, 0); a logged-in unlike posts Range2(1, 1). The presenter receives
        // the pre-toggle is_good, and its outcome returns through onGoodChanged.
        String vid;
        String isGood;
        if (videoModel != null && teachInfo != null) {
            vid = videoModel.getVid();
            isGood = teachInfo.is_good;

            if (AccountUtils.isLoggedIn()) {
                if ("0".equals(isGood)) {
                    loveIcon.setImageResource(R.drawable.btn_love_2);
                    postPlayEventWithState(1, 0);
                    showCover();
                    StatUtils.countEventWithLabel(activity, "EVENT_XB_PLAY_LOVE_1", "1");
                } else {
                    postPlayEventWithState(1, 1);
                }
            }
            if (presenter != null)
                presenter.toggleGood(vid, isGood);
        }
    }

    // 举报
    private void onReportClick() {
        // Opens the helper's more-menu, which holds the report action, with both the video and its
        // teach info.
        if (presenter != null) {
            presenter.showMoreMenu(videoModel, teachInfo);
        }
    }

    // 加入到舞单
    private void onAddDanceClick() {
        if (presenter != null) {
            presenter.toggleInDance(videoModel, teachInfo);
        }
    }

    /**
     * 发送播放页事件
     */
    private void postPlayEvent(int info) {
        // The only caller posts 2, when the author id parses to 0.
        EventBus.getDefault().post(new Range2(info));
    }

    /**
     * 功能操作结果 类型的状态
     */
    private void postPlayEventWithState(int eventType, int state) {
        // Callers use event type 1 for like and 3 for collect, with state 0 when setting and 1
        // when cancelling.
        EventBus.getDefault().post(new Range2(eventType, state));
    }

    private class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Ids from both R classes are matched here. A view whose id has no case still reaches
            // the guide-hiding call below.
            switch (v.getId()) {
                case R.id.iv_player_report:
                    onReportClick();
                    break;
                case R.id.ll_love:
                    onLoveClick();
                    break;
                case R.id.ll_collect:
                    onCollectClick();
                    break;
                case R.id.ll_down:
                    onDownloadClick();
                    break;
                case com.ixdatia.fitness.R.id.ll_share:
                    onShareClick();
                    break;
                case R.id.tvAddDance:
                    onAddDanceClick();
                    break;
                case com.ixdatia.fitness.R.id.tv_follow:
                    onFollowClick();
                    break;
                case R.id.ll_PaiTongKuan:
                    onSameDanceClick();
                    break;
                case R.id.tvteam_avatar:
                    openUserSpace();
                    break;
                case R.id.fl_title_switch:
                    onTitleSwitchClick(v);
                    break;
                default:
                    break;
            }
            // Any action tap hides the same-song guide, including taps on the guide's own layout.
            hideSameSongGuide();
        }
    }

    private void loadTeachInfo() {
        // With no network, teach info is never requested, so teachInfo stays null and the like,
        // stop and same-song paths do nothing.
        if (videoModel == null || !NetWorkHelper.isConnected(activity)) {
            return;
        }

        // The failure callback is empty, so a failed request leaves the panel as bindData drew it.
        ApiRequestHelper.getInstance().requestWithLoader(null,
                ApiRequestHelper.getBasicService2().getTeachInfo(videoModel.getVid(), videoModel.getPc_uid(), ABParamManager.getVideoRankMode()),
                new SimpleResponseCallback<TeachInfoModel>() {
                    @Override
                    public void onSuccess(TeachInfoModel info, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        if (info != null) {
                            try {
                                applyTeachInfo(info);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String e, int code) throws Exception {
                    }
                });

    }

    private void applyTeachInfo(TeachInfoModel result) {
        // Order matters: teachInfo and userId have to be set first, because the icon, follow and
        // profile code below and later clicks read them.
        teachInfo = result;

        userId = teachInfo.userid;
        videoModel.setUid(userId);
        // The author id is parsed once here and reused. A result of 0 posts Range2 event 2 and
        // hides the follow button below.
        int parseIntSafe = TextFormatUtils.parseIntSafe(teachInfo.userid);
        if (parseIntSafe == 0) {
            postPlayEvent(2);
        }
        if (infoListener != null) {
            infoListener.onTeachInfo(result);
        }

        updateActivityIcons();

        updateLoveIcon();

        int totalUser = TextFormatUtils.parseIntSafe(teachInfo.total_user);

        //普号不显示加入舞单
        if ("1".equals(teachInfo.is_admin) && totalUser >= 5) {
            addDance.setVisibility(View.VISIBLE);
            addDance.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            addDance.getPaint().setAntiAlias(true);

            //1,已加入,0,否
            int inDance = TextFormatUtils.parseIntSafe(teachInfo.in_dance);
            // in_dance is parsed, and any value other than 0 shows the already-added text.
            if (inDance == 0) {
                addDance.setText("加入到舞单");
            } else {
                addDance.setText("已加入舞单");
            }
        } else {
            addDance.setVisibility(View.GONE);
        }

        /**
         *  观看量取较大值
         */
        if (result.hits_total >= TextFormatUtils.parseIntSafe(videoModel.getHits_total())) {
            watchCount.setText(""
                    + TextFormatUtils.formatCountLegacy("" + result.hits_total));
        }

        /**
         *  喜欢量赋值 但喜欢状态不修改
         */
        AppLogger.debug(tag, "result.good_total  " + result.good_total);
        // The like count is always replaced, but the heart icon comes only from updateLoveIcon
        // above.
        favCount.setText(TextFormatUtils.formatCountLegacy(result.good_total));
        favCount.setTag(result.good_total);
        if (videoModel != null && !TextUtils.isEmpty(teachInfo.keyword)) {
            videoModel.setName(teachInfo.keyword);
        }
        // 关注处理
        if (parseIntSafe == 0) {
            // An author id of 0 hides the button. An empty isfollow leaves it as it was. "1" shows
            // followed. Any other value shows follow, except on the viewer's own video, where the
            // button is hidden again after showFollowButton made it visible.
            followText.setVisibility(View.INVISIBLE);
        } else {
            if (TextUtils.isEmpty(result.isfollow)) {
                // do nothing
            } else if (result.isfollow.equals("1")) {
                isFollowed = true;
                showFollowedButton();
            } else {
                isFollowed = false;
                showFollowButton();
                if (isSelf(result)) {
                    followText.setVisibility(View.INVISIBLE);
                } else {
                    followText.setVisibility(View.VISIBLE);
                }
            }
        }
        // 显示关注按钮 如果是未登录状态
        if (!AccountUtils.isLoggedIn() && parseIntSafe != 0) {
            showFollowButton();
        }
        // 收藏
        isFavorite = "1".equals(result.is_newfav) ? true : false;
        if (isFavorite) {
            collectIcon.setImageResource(R.drawable.btn_collect_2);
        } else {
            collectIcon.setImageResource(R.drawable.btn_collect_1);
        }

        // 送花
        if (flowerGiftDelegate == null) {
            // Built once and reused for later results, attached to the rl_player_info view.
            flowerGiftDelegate = new SendFlowerGiftViewDelegate(activity,
                    rootView.findViewById(R.id.rl_player_info), true);
        }
        // With a vid, the delegate takes over gift sending, so the gift view's own send button and
        // the in-layout gift section are hidden.
        if (!TextUtils.isEmpty(videoModel.getVid())) {
            flowerGiftDelegate.bindVideo(videoModel);
            infoView.setSendVisibility(View.GONE);
            rootView.findViewById(com.ixdatia.fitness.R.id.layout_send_flower_gift)
                    .setVisibility(View.GONE);
            flowerGiftDelegate.bindTeachInfo(result);
        }

        // A live_status of 1 counts as live, which hides the decorative border and uses the plain
        // avatar size.
        updateHeadAvatar(result.head_url, result.live_status == 1);

        if (!TextUtils.isEmpty(result.pic)) {
            GlideUtils.displayUrlSizedRound(TextFormatUtils.addApiHost(result.pic),
                    teamAvatar, R.drawable.default_round_head, R.drawable.default_round_head);
        }

        // The animated live avatar replaces the static one only when the author is live and has a
        // user id; otherwise the static avatar is shown.
        if (result.live_status == 1 && !TextUtils.isEmpty(result.userid)) {
            teamAvatar.setVisibility(View.INVISIBLE);
            avatarLiveView.setVisibility(View.VISIBLE);
            avatarLiveView.startAnim(result.pic, result.userid, "1");
        } else {
            teamAvatar.setVisibility(View.VISIBLE);
            avatarLiveView.setVisibility(View.GONE);
        }

        // 舞曲同款
        updateSameSong(result);
        // 榜单入口
        updateRankTab(result);
        loadHangAd();

    }

    /**
     * The title is reset to one ellipsized line each time teach info arrives.
     */
    private void updateSameSong(TeachInfoModel result) {
        if (rootView != null) {
            TextView sameText = (TextView) rootView.findViewById(R.id.tv_samesong);
            sameText.setText("舞曲同款");
        }
        songTitle.setMaxLines(1);
        songTitle.setEllipsize(TextUtils.TruncateAt.END);

        if (result.dance_same == null || result.dance_same.id == null) {
            sameDanceLayout.setVisibility(View.GONE);
        } else {
            sameDanceLayout.setVisibility(View.VISIBLE);

            // The guide shows once per install: the pref is set only after the guide view was
            // found and made visible, inside a post so the layout exists.
            if (!AppPrefs.isSameSongGuide(activity)) {
                sameDanceLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (rootView != null && rootView.findViewById(R.id.iv_samesong_guide) != null) {
                                rootView.findViewById(R.id.iv_samesong_guide).setVisibility(View.VISIBLE);
                                AppPrefs.setSameSongGuide(activity, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * 播放页榜单入口
     */
    private void updateRankTab(final TeachInfoModel result) {
        // The suggested tab wins when isVideoRank is on. The result tab is used only otherwise,
        // and its clicks also log an event. A tap with an empty URL does nothing.
        if (ABParamManager.isVideoRank() && result != null && !TextUtils.isEmpty(result.rank_suggest_tab)) {
            rankLayout.setVisibility(View.VISIBLE);
            rankText.setText(result.rank_suggest_tab);
            // The listener captures this result, and each new result replaces it.
            rankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(result.rank_suggest_tab_url)) {
                        IntentUtils.openWebView(activity, result.rank_suggest_tab_url);
                    }
                }
            });
        } else if (ABParamManager.isVideoResultRank() && result != null && !TextUtils.isEmpty(result.rank_tab)) {
            rankLayout.setVisibility(View.VISIBLE);
            rankText.setText(result.rank_tab);
            rankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLog.reportEventWithSource("e_bangdan_button_click", "2");
                    if (!TextUtils.isEmpty(result.rank_tab_url)) {
                        IntentUtils.openWebView(activity, result.rank_tab_url);
                    }
                }
            });
        } else {
            rankLayout.setVisibility(View.GONE);
        }
    }


    private void updateActivityIcons() {
        // Icon URLs get the API host added before loading.
        if (!TextUtils.isEmpty(teachInfo.activity_icon)) {
            activeIcon.setVisibility(View.VISIBLE);
            GlideUtils.displayUrlRaw(TextFormatUtils.addApiHost(teachInfo.activity_icon), activeIcon);
        } else {
            activeIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(teachInfo.activity_video_icon)) {
            activeVideoIcon.setVisibility(View.VISIBLE);
            GlideUtils.displayUrlRaw(TextFormatUtils.addApiHost(teachInfo.activity_video_icon), activeVideoIcon);
            // The video activity icon hides itself 10 seconds after it is shown.
            activeVideoIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activeVideoIcon.setVisibility(View.GONE);
                }
            }, 10000);
        } else {
            activeVideoIcon.setVisibility(View.GONE);
        }

        // The listener is set even when the icon is hidden. It reads teachInfo when tapped, so it
        // uses the latest response.
        activeVideoIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                ItemTypeInfoModel model = new ItemTypeInfoModel();
                model.setType(teachInfo.activity_video_type);
                model.setActivitype(ItemTypeInfoModel.ActivityType.PLAY);
                model.setId(teachInfo.activity_video_url);
                model.setName("");
                model.setActivity(activity);
                model.itemOnclick();
                StatUtils.countEvent(activity, "Event_DancePlay_VideoLogo");
            }

        });
    }

    /**
     * 读取视频喜爱状态 并设置图标
     */
    private void updateLoveIcon() {
        // Only "1" means liked; null, "0" or any other value shows the empty heart.
        if (loveIcon == null || teachInfo == null) {
            return;
        }
        if ("1".equals(teachInfo.is_good)) {
            loveIcon.setImageResource(R.drawable.btn_love_2);
        } else {
            loveIcon.setImageResource(R.drawable.btn_love_1);
        }
    }

    /**
     * 取消分享动画
     */
    private void cancelShareAnimation() {
        // Only a running pulse is cancelled and cleared. A finished animator stays in the field
        // until showCover replaces it.
        if (shareAnimator != null && shareAnimator.isRunning()) {
            shareAnimator.cancel();
            shareAnimator = null;
        }
    }

    /**
     * 显示 加关注
     */
    private void showFollowButton() {
        // Both follow-button styles force the view visible. Callers that want it hidden have to
        // set visibility afterward, as applyTeachInfo does for the viewer's own video.
        if (followText != null) {
            followText.setText("关注");
            followText.setBackgroundResource(R.drawable.shape_33ff9800_r100);
            followText.setTextColor(0xFFFF9800);
            followText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示 已关注
     */
    private void showFollowedButton() {
        if (followText != null) {
            followText.setText("已关注");
            followText.setBackgroundResource(R.drawable.shape_solid_fff5f5f5_r3);
            followText.setTextColor(0xFFCCCCCC);
            followText.setVisibility(View.VISIBLE);
        }
    }

    public void updateHeadAvatar(String head_url, boolean isLive) {
        // With a border image and no live stream, the avatar shrinks to 38 dp with margins 15, 19
        // and 13, and the header moves down 10 dp. Otherwise the avatar is 40 dp with margins 5,
        // 12 and 3, and the header top margin is 0.
        if (!TextUtils.isEmpty(head_url) && !isLive) {
            avatarBorder.setVisibility(View.VISIBLE);
            // A URL ending in ".gif" is loaded through displayUrlOriginal, and any other URL
            // through displayUrl.
            if (head_url.endsWith(".gif")) {
                //gif动图
                GlideUtils.displayUrlOriginal(TextFormatUtils.addApiHost(head_url), avatarBorder);
            } else {
                //普通图片
                GlideUtils.displayUrl(TextFormatUtils.addApiHost(head_url), avatarBorder);
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) teamAvatar.getLayoutParams();
            layoutParams.width = DensityUtil.dpToPx(activity, 38);
            layoutParams.height = DensityUtil.dpToPx(activity, 38);
            layoutParams.rightMargin = DensityUtil.dpToPx(activity, 15);
            layoutParams.topMargin = DensityUtil.dpToPx(activity, 19);
            layoutParams.bottomMargin = DensityUtil.dpToPx(activity, 13);
            teamAvatar.setLayoutParams(layoutParams);

            if (headerLayout != null) {
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                layoutParams1.topMargin = DensityUtil.dpToPx(activity, 10);
                headerLayout.setLayoutParams(layoutParams1);
            }
        } else {
            avatarBorder.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) teamAvatar.getLayoutParams();
            layoutParams.width = DensityUtil.dpToPx(activity, 40);
            layoutParams.height = DensityUtil.dpToPx(activity, 40);
            layoutParams.rightMargin = DensityUtil.dpToPx(activity, 5);
            layoutParams.topMargin = DensityUtil.dpToPx(activity, 12);
            layoutParams.bottomMargin = DensityUtil.dpToPx(activity, 3);
            teamAvatar.setLayoutParams(layoutParams);

            if (headerLayout != null) {
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                layoutParams1.topMargin = DensityUtil.dpToPx(activity, 0);
                headerLayout.setLayoutParams(layoutParams1);
            }
        }
    }


    private void registerEventBus() {
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Subscribe
    public void refreshShareIcon(EventShareSuccess event) {
        AppLogger.info(tag, "分享成功-分享图片更新");

        if (shareIcon != null) {
            shareIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏同款引导
     */
    public void hideSameSongGuide() {
        if (rootView != null && rootView.findViewById(R.id.iv_samesong_guide) != null)
            rootView.findViewById(R.id.iv_samesong_guide).setVisibility(View.GONE);
    }


    @Override
    public void showControls() {
        // Showing the player controls pauses the hanging ad, and hiding them resumes it.
        if (adWrapper != null) adWrapper.pause();
    }

    @Override
    public void hideControls() {
        if (adWrapper != null) adWrapper.resume();
    }

    private void loadHangAd() {
        // When ads are cleared, no wrapper is built and adWrapper keeps its previous value.
        if (GlobalApplication.getGlobalApp().isClearAd()) {
            return;
        }
        AdImageWrapper.AdViewConfig adViewConfig = new AdImageWrapper.AdViewConfig();
        // The placeholder is "44", and the label is the video id when a video is set.
        adViewConfig.setPlaceholder("44");
        if (videoModel != null) {
            adViewConfig.setLabel(videoModel.getVid());
        }
        adWrapper = new AdVideoHangWrapper(activity, hangAdContainer, adViewConfig);
    }

    /**
     * Built as a field, so it exists before the constructor calls initViews. When a play URL is
     * set, it toasts the CDN source and copies the URL to the clipboard through the application
     * context.
     */
    private DoubleClickListener doubleClickListener = new DoubleClickListener(3, new DoubleClickListener.OnDoubleClickListener() {

        @Override
        public void onDoubleClick() {
            if (playUrl != null) {
                ToastUtil.getInstance().showToastSafe(activity.getApplicationContext(), playUrl.cdn_source);
                CommonUtils.copyToClipboard(activity.getApplicationContext(), playUrl.url);
            }
        }
    });
}
