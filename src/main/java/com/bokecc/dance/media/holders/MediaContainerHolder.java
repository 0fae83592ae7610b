/*
 * Runs the video header of a play page. It binds the header views, fetches play URLs by
 * definition, feeds one URL at a time to a MediaPlayerDelegate, and updates the controls from the
 * player's state and event streams. Start-up follows constructor → loadPlayUrl → applyDefinitions
 * → startPlayUrl. applyDefinitions may be put off until the texture surface exists
 * (pendingDefinition) or until a front patch ad finishes (deferredDefinition). Once onResume has
 * run, a 500 ms timer posts stall and progress checks to a weak message handler. That handler
 * moves to the next CDN URL in playUrlList after long stalls or errors and shows or hides the
 * inline ad. Many flags, such as pausedByUser, offlineMode, playEndPending and playAllowed, are
 * shared by the click handlers, the network and phone listeners, and the host's lifecycle calls
 * (onResume, onStop, onDetachView), so their order matters.
 */
package com.bokecc.dance.media.holders;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.DownVideoDialog;
import com.bokecc.basic.dialog.General2Dialog;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.AesCrypto;
import com.bokecc.basic.utils.AnimationUtils2;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.DurationFormatter;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.basic.utils.WeakPhoneStateListener;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.basic.utils.image.ImageRequestBuilder.ImageLoadCallback;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.ads.manager2.AdPatchController;
import com.bokecc.dance.ads.view.AdVideoPlayEndView;
import com.bokecc.dance.analytics.AppLogData;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.broadcastReceiver.NetworkChangedReceiver;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.media.activity.MediaPlayerActivity;
import com.bokecc.dance.media.interfaces.VideoPageView;
import com.bokecc.dance.media.controller.PlayStateController;
import com.bokecc.dance.media.tinyvideo.TinyVideoPlayHelper;
import com.bokecc.dance.media.tinyvideo.VideoTextureView;
import com.bokecc.dance.media.tinyvideo.player.CodedResult;
import com.bokecc.dance.media.tinyvideo.player.SinglePlayer;
import com.bokecc.dance.media.tinyvideo.player.VideoSizeInfo;
import com.bokecc.dance.models.ItemTypeInfoModel;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.player.PlayerShareHelper;
import com.bokecc.dance.player.delegate.MediaPlayerDelegate;
import com.bokecc.dance.sdk.DisplayUtils;
import com.bokecc.dance.serverlog.ClickReporter;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.serverlog.SearchLog;
import com.bokecc.dance.serverlog.VideoHitReporter;
import com.bokecc.dance.views.favorite.FavoriteVideoIds;
import com.bokecc.projection.ProjectionCallback;
import com.bokecc.projection.callback.ProjectionListener;
import com.bokecc.projection.ui.ChooseDeviceFragment;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.bokecc.log.ActionLogger;
import com.google.android.material.appbar.AppBarLayout;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.datasdk.model.DefinitionModel;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.VideoHitsModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.liblog.video.ExposureData;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

/**
 * Implements ProjectionCallback so the device-choosing fragment created in openProjection can call
 * back into this holder to hide or remove itself, to register a back listener and to toggle
 * orientation. Every view access, handler message and Rx subscriber here is observed on the
 * Android main thread, so the mutable fields are not synchronized.
 */
@Deprecated
public class MediaContainerHolder implements ProjectionCallback {

    private static final String TAG = "MediaContainerHolder";

    /**
     * Message codes for PlayerMessageHandler. Each what value selects one branch in handleMessage:
     * hide the overlay text, fade out the controls, run the periodic progress and stall check,
     * move to the next play URL, or show the final error state.
     */
    private static final int MSG_WHAT_HIDE_ToastInfo = 65537;
    private static final int MSG_WHAT_HIDE_CONTROL = 65538;
    private static final int MSG_WHAT_SWITCH_CHECK = 65539;
    private static final int MSG_WHAT_SWITCH_URL = 65540;
    private static final int MSG_WHDT_PLAY_ERROR = 65541;

    @BindView(com.bokecc.dance.R.id.ad_media_playend)
    AdVideoPlayEndView adMediaPlayend;
    @BindView(com.bokecc.dance.R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(com.bokecc.dance.R.id.fl_media_finish_new)
    FrameLayout flMediaFinishNew;
    @BindView(com.bokecc.dance.R.id.iv_center_play)
    ImageView ivCenterPlay;
    @BindView(com.bokecc.dance.R.id.iv_media_active)
    ImageView ivMediaActive;
    @BindView(com.bokecc.dance.R.id.iv_media_ad)
    ImageView ivMediaAd;
    @BindView(com.bokecc.dance.R.id.iv_media_adclose)
    ImageView ivMediaAdclose;
    @BindView(com.bokecc.dance.R.id.iv_media_back)
    ImageView ivMediaBack;
    @BindView(com.ixdatia.fitness.R.id.iv_media_define_1)
    ImageView ivMediaDefine1;
    @BindView(com.ixdatia.fitness.R.id.iv_media_define_2)
    ImageView ivMediaDefine2;
    @BindView(com.bokecc.dance.R.id.iv_media_finish)
    ImageView ivMediaFinish;
    @BindView(com.ixdatia.fitness.R.id.iv_media_mirror)
    ImageView ivMediaMirror;
    @BindView(com.bokecc.dance.R.id.iv_media_play)
    ImageView ivMediaPlay;
    @BindView(com.ixdatia.fitness.R.id.iv_media_projection)
    ImageView ivMediaProjection;
    @BindView(com.bokecc.dance.R.id.iv_media_repeat)
    ImageView ivMediaRepeat;
    @BindView(com.bokecc.dance.R.id.iv_media_screen)
    ImageView ivMediaScreen;
    @BindView(com.ixdatia.fitness.R.id.iv_media_slow)
    ImageView ivMediaSlow;
    @BindView(com.bokecc.dance.R.id.tv_media_title)
    TextView ivMediaTitle;
    @BindView(com.bokecc.dance.R.id.iv_media_wx)
    ImageView ivMediaWx;
    @BindView(com.ixdatia.fitness.R.id.iv_playScreenSizeBtn)
    ImageView ivPlayScreenSizeBtn;
    @BindView(com.bokecc.dance.R.id.iv_projection_play)
    ImageView ivProjectionPlay;
    @BindView(com.ixdatia.fitness.R.id.iv_define_1)
    ImageView iv_define_1;
    @BindView(com.ixdatia.fitness.R.id.iv_define_2)
    ImageView iv_define_2;
    @BindView(com.ixdatia.fitness.R.id.iv_mirror)
    ImageView iv_mirror;
    @BindView(com.ixdatia.fitness.R.id.iv_projection)
    ImageView iv_projection;
    @BindView(com.ixdatia.fitness.R.id.iv_slow)
    ImageView iv_slow;
    @BindView(com.bokecc.dance.R.id.ll_media_control)
    RelativeLayout llMediaControl;
    @BindView(com.bokecc.dance.R.id.ll_media_finish)
    LinearLayout llMediaFinish;
    @BindView(com.ixdatia.fitness.R.id.iv_good_from)
    ImageView mGoodsSource;
    @BindView(com.bokecc.dance.R.id.ad_play_front)
    AdVideoPlayEndView mPlayFrontAdView;
    @BindView(com.bokecc.dance.R.id.media_header_wrapper)
    FrameLayout mediaHeaderWrapper;
    @BindView(com.bokecc.dance.R.id.media_love_lottie)
    LottieAnimationView mediaLoveLottie;
    @BindView(com.ixdatia.fitness.R.id.video_texture_view)
    VideoTextureView mediaVideoView;
    @BindView(com.bokecc.dance.R.id.pb_media_load)
    ProgressBar pbMediaLoad;
    @BindView(com.bokecc.dance.R.id.pb_media_play)
    ProgressBar pbMediaPlay;
    @BindView(com.ixdatia.fitness.R.id.rl_goods_info)
    RelativeLayout rlGoodsInfo;
    @BindView(com.bokecc.dance.R.id.rl_media_ad_container)
    RelativeLayout rlMediaAdContainer;
    @BindView(com.bokecc.dance.R.id.rl_media_bottom)
    RelativeLayout rlMediaBottom;
    @BindView(com.ixdatia.fitness.R.id.rl_media_define)
    RelativeLayout rlMediaDefine;
    @BindView(com.bokecc.dance.R.id.rl_media_finish)
    RelativeLayout rlMediaFinish;
    @BindView(com.bokecc.dance.R.id.rl_media_more)
    RelativeLayout rlMediaMore;
    @BindView(com.bokecc.dance.R.id.rl_media_repeat)
    RelativeLayout rlMediaRepeat;
    @BindView(com.bokecc.dance.R.id.rl_media_repeat_new)
    RelativeLayout rlMediaRepeatNew;
    @BindView(com.bokecc.dance.R.id.rl_media_share)
    RelativeLayout rlMediaShare;
    @BindView(com.ixdatia.fitness.R.id.rl_projection_control_panel)
    RelativeLayout rlProjectionControlPanel;
    @BindView(com.ixdatia.fitness.R.id.rl_define)
    RelativeLayout rl_define;
    @BindView(com.ixdatia.fitness.R.id.rl_min_opts)
    RelativeLayout rl_min_opts;
    @BindView(com.bokecc.dance.R.id.sb_skbProgress)
    SeekBar sbSkbProgress;
    @BindView(com.bokecc.dance.R.id.skb_media_progress)
    SeekBar skbMediaProgress;
    @BindView(com.bokecc.dance.R.id.tvBackOPPO)
    TextView tvBackOPPO;
    @BindView(com.bokecc.dance.R.id.tv_currentPosition)
    TextView tvCurrentPosition;
    @BindView(com.bokecc.dance.R.id.tv_goods_buy)
    TextView tvGoodsBuy;
    @BindView(com.ixdatia.fitness.R.id.tv_goods_icon)
    ImageView tvGoodsIcon;
    @BindView(com.bokecc.dance.R.id.tv_goods_origin_price)
    TextView tvGoodsOriginPrice;
    @BindView(com.ixdatia.fitness.R.id.tv_goods_price)
    TextView tvGoodsPrice;
    @BindView(com.ixdatia.fitness.R.id.tv_goods_title)
    TextView tvGoodsTitle;
    @BindView(com.bokecc.dance.R.id.tv_media_current_duration)
    TextView tvMediaCurrentDuration;
    @BindView(com.bokecc.dance.R.id.tv_media_finish_share_friends)
    TextView tvMediaFinishShareFriends;
    @BindView(com.bokecc.dance.R.id.tv_media_finish_share_wx)
    TextView tvMediaFinishShareWx;
    @BindView(com.bokecc.dance.R.id.tv_media_finish_share_wx_new)
    TextView tvMediaFinishShareWxNew;
    @BindView(com.bokecc.dance.R.id.tv_media_share_txt)
    TextView tvMediaShareTxt;
    @BindView(com.ixdatia.fitness.R.id.player_overlay_info)
    TextView tvPlayerOverlayInfo;
    @BindView(com.ixdatia.fitness.R.id.tv_projection_device)
    TextView tvProjectionDevice;
    @BindView(com.ixdatia.fitness.R.id.tv_projection_device_name)
    TextView tvProjectionDeviceName;
    @BindView(com.ixdatia.fitness.R.id.tv_projection_exit)
    TextView tvProjectionExit;
    @BindView(com.bokecc.dance.R.id.tv_videoDuration)
    TextView tvVideoDuration;
    @BindView(com.bokecc.dance.R.id.tv_video_total_duration)
    TextView tvVideoTotalDuration;
    @BindView(com.bokecc.dance.R.id.v_appbar_child)
    View vAppbarChild;
    @BindView(com.bokecc.dance.R.id.v_divider)
    View vDivider;

    /**
     * When true, the player runs at 0.5x speed. onPrepared applies it again so a newly prepared
     * source keeps the chosen speed.
     */
    private boolean slowMotion;
    /**
     * When true, the texture view is flipped horizontally by animating scaleX to -1 in
     * applyMirror.
     */
    private boolean mirror;
    /**
     * Set when buffering starts outside a user seek and cleared when it ends. BufferingChecker
     * reads it to time long stalls, SWITCH_CHECK reads it to count toward a URL switch, and onExit
     * reads it to report an unfinished buffer.
     */
    private boolean bufferingActive;
    /**
     * Set by adjustLayoutForRatio when height/width is greater than 1. Orientation switches then
     * resize the video inside the portrait layout instead of rotating the activity, and the ad
     * views keep their aspect ratio.
     */
    private boolean tallVideo;
    /**
     * Makes adjustLayoutForRatio resize the header only once per video. It is set only on the
     * expandable path, and reset() clears it for the next video.
     */
    private boolean sizeAdjusted;
    /**
     * True while the user drags the seek bar or a gesture seek is being applied. It keeps
     * SWITCH_CHECK from overwriting the seek bar and keeps buffering caused by a seek out of the
     * buffer timing. setBuffering(false) and player event 2 clear it.
     */
    private boolean seeking;
    /**
     * Start time in ms of the current buffering interval. A nonzero value means it has not been
     * reported yet, and sendPlayBufferLog("resume") sets it back to 0.
     */
    private long bufferStartTime;
    /**
     * Set in onCompletion when playback stopped within 3 s of the end. It enables the repeat
     * buttons and makes onResume keep the player paused instead of restarting it.
     */
    private boolean playEndPending;
    private long bufferEndTime;
    /**
     * Holds the first buffered percent received (see setSecondaryProgress). Updates reach the bars
     * only while this stored value is neither 0 nor 100.
     */
    private int secondaryProgress;
    /**
     * Records that playback should restart once ready: set when a call rings before the player is
     * ready, or when onStop runs on an unready player. onResume and the call-idle handler consume
     * and clear it.
     */
    private boolean pausedForCall;
    /**
     * Seek-bar progress at the moment of a playback error. onPrepared converts it back to a time,
     * seeks there, then zeroes it.
     */
    private int lastErrorProgress;
    /**
     * Duration in ms captured in onPrepared. It is the denominator for the play-percent values in
     * the speed, play-time and download logs; 0 or less yields a percent of 0.
     */
    private int durationMs;
    /**
     * True once a non-null definition response has been applied. The stall-based URL switching in
     * tickPlayProgress and SWITCH_CHECK requires it.
     */
    private boolean hasDefinitions;
    /**
     * True only when the response held both HD and SD lists. It gates the definition menu and
     * switchDefinition, which would fail on an empty list.
     */
    private boolean hasHdAndSd;
    /**
     * Counts failed play-URL loads. The first failure retries after 800 ms, and each later failure
     * shows a toast instead of retrying.
     */
    private int loadFailCount;
    /**
     * The URL last handed to startPlayUrl. resumePlayback restarts it when the player is not
     * ready, the network listener reuses it after a change, and openProjection sends it to the
     * projection fragment.
     */
    private PlayUrl currentPlayUrl;
    private NetworkChangedReceiver networkReceiver;
    /**
     * Set once the network listener handles a type change. onWifiConfirmed then resumes the
     * existing source instead of loading the URLs again.
     */
    private boolean networkChanged;
    private General2Dialog wifiDialog;
    private General2Dialog exitDialog;
    /**
     * Time the receiver was registered. Broadcasts within 1000 ms of it are ignored, so the
     * broadcast delivered right after registration does not pause or restart playback.
     */
    private long networkChangeTime;
    private ExposureData logParam;
    private String activityId;
    private boolean fromNotification;
    /**
     * The checker posted for the current buffering interval. A new one is created at each
     * buffering start, and sendPlayBufferLog removes its pending callbacks.
     */
    private BufferingChecker bufferingChecker;
    /**
     * Makes seekToHeadTime jump past the intro only once per play. It is cleared on repeat and on
     * reset so the next play jumps again.
     */
    private boolean headSeekDone;
    private boolean fromH5Jump;
    private String backUrl;
    private boolean isOppoBrowser;
    /**
     * Set when the page opens without Wi-Fi. While true, setControlsVisible does nothing and a
     * double tap cannot like the video. enableControls clears it, as do the reload and Wi-Fi
     * confirmation paths.
     */
    private boolean offlineMode;
    /**
     * Records that the user accepted playback without Wi-Fi, or that an ad view reported the same.
     * startPlayUrl stops at the consent state while this is false and Wi-Fi is off.
     */
    private boolean playAllowed;
    /**
     * Index into playUrlList of the URL in use. It is reset to 0 when definitions are applied or
     * switched, and incremented by SWITCH_URL.
     */
    private int currentUrlIndex;
    /**
     * Keeps a second play-URL request from starting while one is in flight. Both the success and
     * the failure callbacks clear it.
     */
    private boolean isFetchingPlayUrl;
    private ProjectionListener backListener;
    /**
     * Set through updateIntercepterState. handleBack forwards a back press to backListener only
     * while this is true and the projection fragment is visible.
     */
    private boolean interceptorActive;
    private boolean isFullScreen;
    /**
     * Last visibility passed to setControlsVisible, used to skip repeated calls. It starts at 0,
     * the value of View.VISIBLE, so the controls count as shown until the first hide.
     */
    private int lastControlState;
    /**
     * Set to the second argument of each accepted setControlsVisible call. The tap runnable,
     * hideOverlayInfo and seekByGesture read it to decide which way to toggle.
     */
    private boolean controlsHidden;
    private int currentVolume;
    private int maxVolume;
    /**
     * Gesture chosen during one touch: 0 none yet, 1 volume, 2 brightness, 3 seek. Once it is
     * nonzero, the handlers for the other gestures return early until the next ACTION_DOWN resets
     * it.
     */
    private int gestureMode;
    /**
     * Shorter screen side in pixels, measured once on the first touch. Vertical drags are scaled
     * against it, so a drag of this full length changes the volume by maxVolume steps.
     */
    private int screenMinSize;
    private float touchStartRawY;
    private float touchStartRawX;
    private float startVolume;
    /**
     * Set when the user closes the inline image ad, so SWITCH_CHECK stops showing it again for
     * this video.
     */
    private boolean adClosed;
    /**
     * Ensures the share animation flag is pushed to the page only once, the first time playback
     * passes the 3 s threshold in SWITCH_CHECK.
     */
    private boolean shareAnimShown;
    private int screenWidth;
    private int headerHeight;
    private boolean hasVideoSize;
    /**
     * Set when the finish view is shown. While true, network changes are ignored so they do not
     * restart a finished video.
     */
    private boolean finishShown;
    /**
     * Behavior with dragging disabled, created in setupHeaderLayout. Landscape removes it from the
     * app bar, and portrait puts it back for tall videos.
     */
    private AppBarLayout.Behavior appBarBehavior;
    /**
     * Overlay showing load and network states. In this class 1 is set for no network and for the
     * final error, 2 while waiting for mobile-data consent, 3 while buffering, 0 when a source is
     * started, and -1 when playback is ready or resumes.
     */
    private PlayStateController playStateController;
    /**
     * Definitions that arrived before the texture surface existed. onSurfaceTextureAvailable
     * applies them, or recovers playback if a position already exists.
     */
    private DefinitionModel pendingDefinition;
    private PhoneCallListener phoneCallListener;
    /**
     * Definitions held back while the front ad is still pending. onFrontAdFinished applies them; a
     * null value there sets hasDefinitions to false.
     */
    private DefinitionModel deferredDefinition;
    private AdPatchController patchController;
    private AdDataInfo frontAdInfo;
    private AdDataInfo playEndAdInfo;
    private ChooseDeviceFragment projectionFragment;
    private AudioManager audioManager;
    private PowerManager.WakeLock wakeLock;
    private Animation fadeOutAnim;
    private Animation fadeInAnim;
    /**
     * Both are true only when the experiment value is "new". While frontAdWaiting stays true,
     * applyDefinitions stores its input instead of starting playback.
     */
    private boolean frontAdEnabled = false;
    private boolean frontAdWaiting = false;
    /**
     * Set after an error strikes on the last URL a second time. tickPlayProgress then stops
     * counting toward URL switches.
     */
    private boolean retryExhausted = false;
    /**
     * Lets onPlayerError restart the current URL once after the URL list runs out; the next such
     * error is final.
     */
    private boolean errorHandled = false;
    /**
     * True after the user pauses with the button. Network changes, projection exit and onResume
     * then leave playback paused; resumePlayback clears it.
     */
    private boolean pausedByUser = false;
    /**
     * True while the mobile-data dialog waits for an answer. onResume auto-starts playback in that
     * state only on Wi-Fi.
     */
    private boolean awaitingWifiChoice = false;
    /**
     * Delay in ms after onPrepared before the loading spinner is hidden and the controls fade out.
     */
    private long loadingHideDelay = 600L;
    /**
     * playUrlList is the active fallback chain that playback walks through. sdUrlList and
     * hdUrlList keep each definition's URLs so switchDefinition can copy one back into it.
     */
    private ArrayList<PlayUrl> playUrlList = new ArrayList<>();
    private ArrayList<PlayUrl> sdUrlList = new ArrayList<>();
    private ArrayList<PlayUrl> hdUrlList = new ArrayList<>();
    /**
     * 1 means SD and 2 means HD, matching the icons chosen in showDefinitionButtons and
     * switchDefinition.
     */
    private int currentDefinition = 1;
    /**
     * Seconds of actual playback. onProgressTick adds 1 every other 500 ms tick while the player
     * is playing.
     */
    private long playTicks = 0L;
    /**
     * Play percent computed in sendPlaySpeedLog and sendDownloadLog; playPercentLog is the same
     * figure for the play-time log.
     */
    private int playPercent = 0;
    private int playPercentLog = 0;
    /**
     * Play seconds since the last play-time log. sendPlayTimeLog zeroes it after each send, so
     * each log covers only its own interval.
     */
    private long playTicksLog = 0L;
    /**
     * Counts consecutive 500 ms stall checks. Exceeding playTimeoutTime * 2 switches URL; for
     * example, with a timeout of 10 a switch happens after the 22nd check, about 11 s of stall.
     */
    private int seekRepeatCounter = 0;
    // 1: portrait, 2: landscape
    private int screenOrientation = 1;
    /**
     * Timestamp string identifying one viewing in the speed and play-time logs. resetPlayId
     * replaces it.
     */
    private String playId = "";
    /**
     * Set when an orientation change turned mirroring off. The 800 ms runnable after the switch
     * turns it back on.
     */
    private boolean mirrorPendingRestore = false;
    /**
     * Current seek-bar position, with 99 stored as 100. The logs send it as "rate", and
     * onPlayerError keeps it to restore the position.
     */
    public int progress = 0;
    /**
     * With this true, a vertical drag on the left half changes brightness and one on the right
     * half changes volume.
     */
    private boolean isLeftSideSwipe = true;
    /**
     * True until the first brightness gesture copies the system brightness into the window, so
     * later deltas start from the real level.
     */
    private boolean isBrightnessSaved = true;
    /**
     * View-local coordinates at ACTION_DOWN and at the latest event. A touch that moves no more
     * than 100 px on each axis counts as a tap.
     */
    int touchStartX = 0;
    int touchStartY = 0;
    int touchX = 0;
    int touchY = 0;
    /**
     * True from ACTION_DOWN until 250 ms pass, the finger moves more than 100 px, or the touch
     * ends. Outside fullscreen, onTouchEvent drops non-DOWN events once it is false.
     */
    boolean isTouching = false;
    /**
     * Set by the first tap and cleared by the second tap or by hideControlsRunnable. Two taps
     * within 300 ms make a double tap.
     */
    boolean isTapPending = false;
    /**
     * 2 for Wi-Fi and 1 for any other type, set in registerNetworkReceiver and updated on each
     * broadcast. The listener compares new types against it.
     */
    private int networkType = 3;
    /**
     * Time from construction, or from showing the front ad, until the first prepare. onPrepared
     * stores the difference as bufferTimeText for the speed and play-time logs.
     */
    private long loadStartTime = 0L;
    private long loadEndTime = 0L;
    private String bufferTimeText = "";
    private String source = "";
    private String clientModule = "";
    private String sourcePage = "";
    private String sourcePosition = "";
    private String fModule = "";
    private String oid = "";
    private SearchLog searchLog = null;
    private boolean appBarExpandable = true;
    /**
     * Wrapper around the shared player. All playback calls in this class go through it.
     */
    MediaPlayerDelegate player = new MediaPlayerDelegate();
    private AppLogData appLogData = new AppLogData();

    /**
     * Runs 300 ms after a single tap unless a second tap cancels it. If controlsHidden is true it
     * fades the controls out; otherwise it shows them and sets controlsHidden, so the next tap
     * takes the other branch.
     */
    Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            if (isTapPending) {
                isTapPending = false;
                if (controlsHidden) {
                    setControlsVisible(View.GONE, false);
                } else {
                    setControlsVisible(View.VISIBLE, true);
                }
            }
        }
    };

    /**
     * Posted 250 ms after ACTION_DOWN to end the tap window. Outside fullscreen, later events of a
     * long press are then ignored.
     */
    Runnable resetTouchRunnable = new Runnable() {
        @Override
        public void run() {
            if (isTouching) {
                isTouching = false;
            }
        }
    };

    /**
     * Debounce for sendRetailerLog. It is released 500 ms after a send, so rapid repeat clicks
     * send one event.
     */
    boolean isGoodsClickLocked = false;
    private VideoPageView pageView;
    private BaseActivity activity;
    private PlayerMessageHandler handler;
    private TDVideoModel videoModel;
    /**
     * Stall timeout read from preferences. The stall counter is compared with twice this value
     * because it advances every 500 ms.
     */
    private int playTimeoutTime;
    private VideoMenuHolder menuHolder;

    /**
     * The order of these calls matters. bind must come before any view access. initPlayerControls
     * creates the state controller that setupPlayerViews and adjustLayoutForRatio use. The handler
     * must exist before any message is posted. readIntentExtras sets fModule before initLogParams
     * reads it. setupHeaderLayout sets headerHeight before adjustLayoutForRatio. The event streams
     * and the progress timer are not started here; onResume starts them.
     */
    public MediaContainerHolder(VideoPageView pageView, TDVideoModel videoModel) {
        // A new play id per holder so logs from separate viewings can be told apart.
        playId = "" + System.currentTimeMillis();
        this.pageView = pageView;
        activity = pageView.getActivity();
        ButterKnife.bind(this, activity);
        initPlayerControls();
        handler = new PlayerMessageHandler(this);
        this.videoModel = videoModel;
        playTimeoutTime = AppPrefs.getPlayTimeoutTime(activity);
        // Start of the load timing that onPrepared turns into bufferTimeText.
        loadStartTime = System.currentTimeMillis();
        menuHolder = new VideoMenuHolder(activity, this.videoModel, pageView);
        if (projectionFragment != null) {
            projectionFragment.disconnect();
        }
        readIntentExtras();
        initAdConfig();
        initLogParams();
        readNotificationExtra();
        loadAnimations();
        setupPlayerViews();
        initAdListeners();
        loadPlayendAd(this.videoModel.getVid());
        initAudio();
        loadPlayUrl();
        registerNetworkReceiver();
        listenPhoneState();
        showGoodsInfo();
        setupAdView();
        setupHeaderLayout();
        setupActivityIcon();
        adjustLayoutForRatio();
    }

    /**
     * Re-runs the per-video setup for a new videoModel while keeping the views, listeners and
     * receivers. Calling showDefinitionButtons with currentDefinition 1 and then
     * hideDefinitionButtons leaves only the first button visible, showing the SD icon.
     */
    public void reset() {
        currentDefinition = 1;
        showDefinitionButtons();
        hideDefinitionButtons();
        sizeAdjusted = false;
        readIntentExtras();
        initLogParams();
        readNotificationExtra();
        adMediaPlayend.reset();
        adMediaPlayend.setVisibility(View.GONE);
        hideFinishView();
        loadPlayendAd(videoModel.getVid());
        loadPlayUrl();
        showGoodsInfo();
        setupAdView();
        setupHeaderLayout();
        setupActivityIcon();
        adjustLayoutForRatio();
        // Back to the loading state; the flags below are cleared so the new video starts from a
        // clean state.
        playStateController.setState(0);
        headSeekDone = false;
        adClosed = false;
        playEndPending = false;
        tallVideo = false;
        slowMotion = false;
        ivMediaSlow.setImageResource(com.bokecc.dance.R.drawable.icon_man);
        iv_slow.setImageResource(com.bokecc.dance.R.drawable.icon_man);
        mirror = false;
        ivMediaMirror.setImageResource(com.bokecc.dance.R.drawable.icon_jm);
        iv_mirror.setImageResource(com.bokecc.dance.R.drawable.icon_jm);
        // mirror is false here, so this animates scaleX back to 1 in case the previous video was
        // mirrored.
        applyMirror();
    }

    /**
     * The listener is the state overlay's callback. Reload needs a live network and clears the
     * consent, offline and pause flags before fetching URLs again; continue-play behaves like
     * accepting the mobile-data dialog.
     */
    private void initPlayerControls() {
        playStateController = new PlayStateController(activity, null, new PlayStateController.PlayStateListener() {
            @Override
            public void onReload() {
                if (!NetWorkHelper.isNetworkAvailable((Context) activity)) {
                    ToastUtil.getInstance().showToast5(activity.getString(com.bokecc.dance.R.string.CommonException));
                    return;
                }
                pageView.changeNetType();
                awaitingWifiChoice = false;
                offlineMode = false;
                pausedByUser = false;
                enableControls();
                loadPlayUrl();
            }

            @Override
            public void onContinuePlay() {
                onWifiConfirmed();
            }
        });
        // The loading state is shown until the first source starts.
        playStateController.setState(0);
    }

    /**
     * Only refreshes the goods panel, the inline ad and the activity icon. It does not reload play
     * URLs; reset() does that.
     */
    public void updateVideo(TDVideoModel videoModel) {
        this.videoModel = videoModel;
        menuHolder.setVideoModel(videoModel);
        showGoodsInfo();
        setupAdView();
        setupActivityIcon();
    }

    /**
     * A non-empty icon URL shows the icon for 10 s and then hides it. The click listener is
     * attached even when the icon is hidden.
     */
    private void setupActivityIcon() {
        if (!TextUtils.isEmpty(videoModel.getActivity_video_icon())) {
            ivMediaActive.setVisibility(View.VISIBLE);
            GlideUtils.displayUrlRaw(TextFormatUtils.addApiHost(videoModel.getActivity_video_icon()), ivMediaActive);
            ivMediaActive.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ivMediaActive.setVisibility(View.GONE);
                }
            }, 10000L);
        } else {
            ivMediaActive.setVisibility(View.GONE);
        }
        ivMediaActive.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                ItemTypeInfoModel itemTypeInfoModel = new ItemTypeInfoModel();
                itemTypeInfoModel.setType(videoModel.getActivity_video_type());
                itemTypeInfoModel.setActivitype(ItemTypeInfoModel.ActivityType.PLAY);
                itemTypeInfoModel.setId(videoModel.getActivity_video_url());
                itemTypeInfoModel.setName("");
                itemTypeInfoModel.setActivity(activity);
                itemTypeInfoModel.itemOnclick();
                StatUtils.countEvent(activity, "Event_DancePlay_VideoLogo");
            }
        });
    }

    /**
     * Sizes the header to 16:9 of the screen width; for example, 1080 px gives (int)(1080 *
     * 0.5625) = 607 px. The same height goes to vAppbarChild, which reserves space in the
     * scrolling layout, and to the wrapper that holds the video.
     */
    private void setupHeaderLayout() {
        screenWidth = DisplayUtils.getScreenWidth(activity.getWindowManager());
        headerHeight = (int) (screenWidth * 0.5625F);
        CoordinatorLayout.LayoutParams mediaHeaderlayoutParams = (CoordinatorLayout.LayoutParams) mediaHeaderWrapper.getLayoutParams();
        LinearLayout.LayoutParams vAppbarchildLayoutParams = (LinearLayout.LayoutParams) vAppbarChild.getLayoutParams();
        vAppbarchildLayoutParams.height = mediaHeaderlayoutParams.height = headerHeight;
        vAppbarChild.setMinimumHeight(vAppbarchildLayoutParams.height);
        mediaHeaderWrapper.requestLayout();
        vAppbarChild.requestLayout();
        appBarBehavior = new AppBarLayout.Behavior();
        // Dragging the app bar directly is refused, so only scrolling content can collapse it.
        appBarBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return false;
            }
        });
        ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(appBarBehavior);
        // Keeps the wrapper as tall as the visible part of the app bar child. verticalOffset is 0
        // when expanded and negative when collapsed, so 607 + (-200) gives 407 px.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int height = vAppbarChild.getHeight() + verticalOffset;
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mediaHeaderWrapper.getLayoutParams();
                if (layoutParams.height != height) {
                    layoutParams.height = height;
                    mediaHeaderWrapper.requestLayout();
                }
            }
        });
        // Every touch on the header goes to onTouchEvent for taps and gestures.
        mediaHeaderWrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEvent(event);
            }
        });
    }

    /**
     * When the model has an ad image, the container stays hidden here; SWITCH_CHECK shows it
     * during the ad time window. The image is drawn at 70% of its bitmap size, so 300x200 becomes
     * 210x140.
     */
    private void setupAdView() {
        if (!TextUtils.isEmpty(videoModel.getAd_img())) {
            rlMediaAdContainer.setVisibility(View.GONE);
            GlideUtils.loadUrlBitmap(TextFormatUtils.addApiHost(videoModel.getAd_img()), new ImageLoadCallback() {
                @Override
                public void onResourceReady(Bitmap resource) {
                    if (ivMediaAd != null && resource != null) {
                        ivMediaAd.setImageBitmap(resource);
                        AppLogger.info(TAG, " resource.width " + resource.getWidth() + " resource.height " + resource.getHeight());
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivMediaAd.getLayoutParams();
                        layoutParams.width = (int) (resource.getWidth() * 0.7f);
                        layoutParams.height = (int) (resource.getHeight() * 0.7f);
                        ivMediaAd.setLayoutParams(layoutParams);
                        // The ad link opens in a web view with a flag that leaves out the common
                        // parameters.
                        ivMediaAd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (videoModel.getAd_url() != null) {
                                    StatUtils.countEvent(activity, "EVENT_AD_INSERTSCREEN_CLICK");
                                    IntentUtils.startWebViewWithParams(activity, videoModel.getAd_url(), new HashMap<String, Object>() {
                                        {
                                            put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                                        }
                                    });
                                }
                            }
                        });
                        // Closing sets adClosed, which stops SWITCH_CHECK from showing the ad
                        // again.
                        ivMediaAdclose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adClosed = true;
                                rlMediaAdContainer.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        } else {
            rlMediaAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * ControlAnimationListener passes true after the controls fade in and false after they fade
     * out. That moves the ad container's bottom margin between 45 dp, clear of the control bar,
     * and 10 dp.
     */
    private void setAdMargins(boolean isFullScreen) {
        FrameLayout.LayoutParams layoutParams;
        if (isFullScreen) {
            layoutParams = (FrameLayout.LayoutParams) rlMediaAdContainer.getLayoutParams();
            layoutParams.setMargins(0, 0, CommonUtils.dpToPx(activity, 10.0F), CommonUtils.dpToPx(activity, 45.0F));
            rlMediaAdContainer.setLayoutParams(layoutParams);
        } else {
            layoutParams = (FrameLayout.LayoutParams) rlMediaAdContainer.getLayoutParams();
            layoutParams.setMargins(0, 0, CommonUtils.dpToPx(activity, 10.0F), CommonUtils.dpToPx(activity, 10.0F));
            rlMediaAdContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Fills the goods panel from the model. A field whose value is empty leaves that view's
     * previous contents in place; only the original price is hidden when empty.
     */
    private void showGoodsInfo() {
        if (videoModel != null
                && videoModel.getGoods() != null) {
            if (!TextUtils.isEmpty(videoModel.getGoods().title)) {
                tvGoodsTitle.setText(activity.getString(com.bokecc.dance.R.string.pre_space_txt, videoModel.getGoods().title));
            }

            // Source 0 or 1 selects one source icon and any other value selects the other.
            if (videoModel.getGoods().source == 1 || videoModel.getGoods().source == 0) {
                mGoodsSource.setImageResource(com.bokecc.dance.R.drawable.icon_youpin);
            } else {
                mGoodsSource.setImageResource(com.bokecc.dance.R.drawable.icon_taobao);
            }

            if (!TextUtils.isEmpty(videoModel.getGoods().image)) {
                GlideUtils.displayUrl(videoModel.getGoods().image, tvGoodsIcon);
            }

            if (!TextUtils.isEmpty(videoModel.getGoods().price)) {
                tvGoodsPrice.setText(videoModel.getGoods().price);
            }

            // The original price is drawn struck through next to the current price.
            if (!TextUtils.isEmpty(videoModel.getGoods().origin_price)) {
                tvGoodsOriginPrice.setVisibility(View.VISIBLE);
                tvGoodsOriginPrice.setText("原价:" + videoModel.getGoods().origin_price);
                tvGoodsOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tvGoodsOriginPrice.getPaint().setAntiAlias(true);
            } else {
                tvGoodsOriginPrice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called every 500 ms. While the player is not ready, it counts stall ticks and, past the
     * limit, asks SWITCH_URL to try the next URL; arg1 = 1 becomes the switch_reason in
     * sendCdnSwitch, and errors use 2. Once ready, it hands the check to SWITCH_CHECK.
     */
    private void tickPlayProgress() {
        if (!player.isReady()) {
            // A next URL exists only when currentUrlIndex < size - 1; with 3 URLs, index 1 can
            // still move to 2 but index 2 cannot. A failed condition resets the counter.
            if (!retryExhausted && hasDefinitions && playUrlList.size() > 0 && currentUrlIndex < playUrlList.size() - 1) {
                if (seekRepeatCounter > playTimeoutTime * 2) {
                    Message message = Message.obtain();
                    message.what = MSG_WHAT_SWITCH_URL;
                    message.arg1 = 1;
                    handler.sendMessageDelayed(message, 0L);
                    seekRepeatCounter = 0;
                } else {
                    seekRepeatCounter++;
                }
            } else {
                seekRepeatCounter = 0;
            }
            return;
        }
        handler.sendEmptyMessage(MSG_WHAT_SWITCH_CHECK);
    }

    /**
     * Counts one second of playback per call, and only while the player is actually playing.
     */
    private void countPlayTime() {
        if (player.isPlaying()) {
            playTicks += 1L;
            playTicksLog += 1L;
        }
    }

    /**
     * Each holder raises the stored patch-ad count by one. The front ad is turned on only when the
     * experiment value is "new"; frontAdWaiting then makes applyDefinitions hold its input until
     * the ad ends.
     */
    private void initAdConfig() {
        patchController = new AdPatchController(activity);
        int adShowCount = AppPrefs.getPatchAdCount(activity, 0);
        AppPrefs.setPatchAdCount(activity, adShowCount + 1, 0);
        if ("new".equals(ABParamManager.getExperimentValue(ABParamManager.ExperimentKeys.KEY_PLAY_PAGE_HEAD_AD.name()))) {
            frontAdEnabled = true;
            frontAdWaiting = true;
        }
    }

    /**
     * Both ad views use the same callback shape. onMuteChanged toggles orientation in both. The
     * end ad's finish or error shows the finish view, while the front ad's finish or error
     * releases the held definitions.
     */
    private void initAdListeners() {
        adMediaPlayend.setViewListener(new AdVideoPlayEndView.ViewListener() {
            @Override
            public void onMuteChanged(boolean direction) {
                if (screenOrientation == 2) {
                    switchToPortrait();
                } else {
                    switchToLandscape();
                }
            }

            @Override
            public void onAdFinished() {
                showFinishView2();
            }

            // Both ad views can mark playback as allowed without Wi-Fi, so startPlayUrl does not
            // stop at the consent state.
            @Override
            public void onWifiConfirmed() {
                playAllowed = true;
            }

            @Override
            public void onAdError(String error) {
                AppLogger.info(TAG, "onViewError error: " + error);
                showFinishView2();
            }

            @Override
            public void onAdShown() {
            }
        });
        mPlayFrontAdView.setViewListener(new AdVideoPlayEndView.ViewListener() {
            @Override
            public void onMuteChanged(boolean direction) {
                if (screenOrientation == 2) {
                    switchToPortrait();
                } else {
                    switchToLandscape();
                }
            }

            @Override
            public void onAdFinished() {
                onFrontAdFinished();
            }

            @Override
            public void onWifiConfirmed() {
                playAllowed = true;
            }

            @Override
            public void onAdError(String error) {
                AppLogger.info(TAG, "onFrontAdViewError error: " + error);
                onFrontAdFinished();
            }

            @Override
            public void onAdShown() {
            }
        });
    }

    /**
     * Marks the finish as shown so the network listener ignores later changes, and keeps the back
     * button usable on top of it.
     */
    private void showFinishView2() {
        finishShown = true;
        showFinishView();
        ivMediaBack.setVisibility(View.VISIBLE);
    }

    /**
     * A 500 ms tick on the main thread; onBackpressureLatest drops ticks the main thread cannot
     * keep up with. The subscription is bound to the activity through AutoDisposeUtils, and
     * onResume calls this each time it runs.
     */
    private void startProgressTimer() {
        Flowable.interval(0L, 500L, TimeUnit.MILLISECONDS)
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.autoDispose(activity))
                .subscribe(tick -> onProgressTick(tick));
    }

    /**
     * Progress checks run every 500 ms; play time is counted on even ticks (0, 2, 4 …).
     */
    private void onProgressTick(Long tick) throws Exception {
        tickPlayProgress();
        // play time is counted once per second
        if (tick.longValue() % 2L == 0L) {
            countPlayTime();
        }
    }

    /**
     * Both animations share one listener, which tells them apart by identity and applies the final
     * visibility and ad margins at the end.
     */
    private void loadAnimations() {
        fadeInAnim = AnimationUtils.loadAnimation(activity, com.bokecc.dance.R.anim.slow_fade_in);
        fadeInAnim.setAnimationListener(new ControlAnimationListener(this));
        fadeOutAnim = AnimationUtils.loadAnimation(activity, com.bokecc.dance.R.anim.slow_fade_out);
        fadeOutAnim.setAnimationListener(new ControlAnimationListener(this));
    }

    /**
     * Restarts the launch timing from the intent's launch_time (-1 when absent). startPlayUrl ends
     * "to_prepare_duration" and player event 2 ends "duration". Source fields read here become
     * null when the extras are missing.
     */
    private void readIntentExtras() {
        long launchTime = activity.getIntent().getLongExtra("launch_time", -1L);
        appLogData.reset();
        appLogData.markStart("duration", launchTime);
        appLogData.markStart("to_prepare_duration", launchTime);

        searchLog = (SearchLog) activity.getIntent().getSerializableExtra("searchlog");
        source = activity.getIntent().getStringExtra("source");
        clientModule = activity.getIntent().getStringExtra("clientmoudle");
        sourcePage = activity.getIntent().getStringExtra("source_page");
        sourcePosition = activity.getIntent().getStringExtra("source_position");
        fModule = activity.getIntent().getStringExtra("f_module");
        pageView.setSearchLog(searchLog);
        if (videoModel != null) {
            oid = videoModel.getOid();
        }
    }

    /**
     * Builds the exposure parameters with fixed module and page codes and publishes them to the
     * page. A search keyword is copied onto the model.
     */
    private void initLogParams() {
        logParam = new ExposureData.ExposureDataBuilder().setCModule("M033").setCPage("P001").setFModule(fModule).setRefreshNo("1")
                .build();
        if (searchLog != null) {
            videoModel.keySearch = searchLog.getKeyword();
        }
        pageView.setLogNewParam(logParam);
    }

    /**
     * Opening from a notification replaces the source fields with fixed values for logging.
     */
    private void readNotificationExtra() {
        fromNotification = activity.getIntent().getBooleanExtra("notification", false);
        if (fromNotification) {
            source = "推送";
            clientModule = "播放页";
            fModule = "M020";
        }
    }

    /**
     * Without Wi-Fi the page starts in offline mode: the controls are visible but disabled, and
     * the overlay shows no network (1) or waits for mobile-data consent (2). A null model returns
     * before the listeners are installed.
     */
    private void setupPlayerViews() {
        rl_min_opts.setVisibility(View.VISIBLE);
        if (videoModel == null) return;

        if (!NetWorkHelper.isWifi(activity)) {
            offlineMode = true;
            llMediaControl.setVisibility(View.VISIBLE);
            disableControls();

            if (!NetWorkHelper.isNetworkAvailable((Context) activity)) {
                playStateController.setState(1);
            } else {
                playStateController.setState(2);
            }
        }

        // Seek-bar listener. The target time is recomputed on every change and applied only when
        // the finger lifts.
        skbMediaProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int seekValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaVideoView == null) return;

                // Converts bar position to ms; for example, a duration of 200000, progress 25 and
                // max 100 give 50000.
                seekValue = (int) player.getDuration() * progress / seekBar.getMax();
                MediaContainerHolder.this.progress = progress;
                AppLogger.info(TAG, "progress = " + seekValue + " " + progress + " fromeUser " + fromUser + "   " + DurationFormatter.formatDuration(seekValue));
                if (fromUser) {
                    tvMediaCurrentDuration.setText(DurationFormatter.formatDuration(seekValue));
                }
                // 99 is stored as 100 so logs sent from near the end report the video as fully
                // watched.
                if (progress == 99) {
                    MediaContainerHolder.this.progress = 100;
                }
                // Losing the network during a seek disables the controls and hides the spinner.
                if (!NetWorkHelper.isNetworkAvailable((Context) activity)) {
                    pbMediaLoad.setVisibility(View.GONE);
                    playStateController.setState(-1);
                    disableControls();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                AppLogger.debug(TAG, "滑动 onStartTrackingTouch");
                seeking = true;
            }

            // Applies the last computed time when the drag ends, so intermediate positions never
            // reach the player.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaVideoView == null) return;
                seeking = false;
                player.seekTo(seekValue);
                if (!NetWorkHelper.isNetworkAvailable((Context) activity)) {
                    pbMediaLoad.setVisibility(View.GONE);
                    playStateController.setState(-1);
                    disableControls();
                }
                AppLogger.debug(TAG, "滑动 onStopTrackingTouch");
            }
        });

        // The player needs the texture's surface before it can render. Definitions held in
        // pendingDefinition start playback here, or, if the player already has a position,
        // recoverPlayback reattaches it instead of restarting.
        mediaVideoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                player.setSurface(mediaVideoView.getSurface());
                if (pendingDefinition != null) {
                    if (player.getPosition() > 0L) {
                        player.recoverPlayback();
                    } else {
                        applyDefinitions(pendingDefinition);
                    }
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false leaves release of the SurfaceTexture to the app instead of the
                // TextureView.
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * Subscribes to the shared player's state and view streams on the main thread. onResume calls
     * it, and each subscription is bound to the activity through AutoDisposeUtils.
     */
    private void subscribeEvents() {
        SinglePlayer.getInstance().getStateStream()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.autoDispose(activity))
                .subscribe(result -> playerEvent(result));

        SinglePlayer.getInstance().getEventStream()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.autoDispose(activity))
                .subscribe(result -> videoViewEvent(result));
    }

    /**
     * Maps player state codes: 1 prepared, 2 closes the "duration" timing once and clears the seek
     * and loading state, 3 buffering on or off, 4 error with (what, extra), 6 shows pause icons, 7
     * shows play icons, 8 completion.
     */
    private void playerEvent(CodedResult result) throws Exception {
        switch (result.code) {
            case 1:
                onPrepared();
                break;
            case 2:
                // markInvalid after the first end keeps later code-2 events from ending the same
                // timing again.
                if (appLogData.getEnabled()) {
                    appLogData.endDuration("duration");
                    appLogData.markInvalid();
                }
                playStateController.setState(-1);
                seeking = false;
                break;
            case 3:
                setBuffering(((Boolean) result.data).booleanValue());
                break;
            case 4: {
                Pair<Integer, Integer> pair = (Pair<Integer, Integer>) result.data;
                onPlayerError(pair.getFirst(), pair.getSecond());
                break;
            }
            case 6:
                ivCenterPlay.setImageResource(com.bokecc.dance.R.drawable.icon_daping_pause);
                ivMediaPlay.setImageResource(com.bokecc.dance.R.drawable.icon_pause);
                break;
            case 7:
                ivCenterPlay.setImageResource(com.bokecc.dance.R.drawable.icon_daping_play);
                ivMediaPlay.setImageResource(com.bokecc.dance.R.drawable.icon_play);
                break;
            case 8:
                onCompletion();
                break;
            default:
                break;
        }
    }

    /**
     * View events: 0 carries video size info, 1 a buffered percent, 2 a rotation passed on to the
     * texture view.
     */
    private void videoViewEvent(CodedResult result) throws Exception {
        switch (result.code) {
            case 0:
                onVideoSizeChanged((VideoSizeInfo) result.data);
                break;
            case 1:
                setSecondaryProgress(((Integer) result.data).intValue());
                break;
            case 2:
                mediaVideoView.setVideoRotation((Integer) result.data);
                break;
            default:
                break;
        }
    }

    /**
     * Enlarges the header for portrait videos. The ratio is height/width in float math, so a zero
     * width gives Infinity or NaN instead of an exception. The height is capped at 4/3 of the
     * screen width: 720x1280 gives 1.78, capped to 1.333, so a 1080 px screen gets 1440 px; a
     * ratio of 1.2 gets 1296 px.
     */
    private void adjustLayoutForRatio() {
        if (videoModel.getWidth() != 0 && videoModel.getHeight() != 0) {
            hasVideoSize = true;
        }
        float ratio = 0.0F;
        try {
            float width = videoModel.getWidth();
            ratio = videoModel.getHeight() / width;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoModel != null && ratio > 1.0F && !sizeAdjusted) {
            this.tallVideo = true;
            playStateController.setState(-1);
            int height = (int) (DisplayUtils.getScreenWidth(activity.getWindowManager()) * (ratio > 1.3333334F ? 1.3333334F : ratio));
            LinearLayout.LayoutParams vAppbarchildLayoutParams = (LinearLayout.LayoutParams) vAppbarChild.getLayoutParams();
            if (vAppbarchildLayoutParams.height != height) {
                vAppbarchildLayoutParams.height = height;
                vAppbarChild.requestLayout();
            }
            // When expanding is not allowed, the app bar collapses at once and the wrapper height
            // and sizeAdjusted are left unchanged.
            if (!appBarExpandable) {
                appBarLayout.setExpanded(false, false);
                return;
            }
            CoordinatorLayout.LayoutParams mediaHeaderlayoutParams = (CoordinatorLayout.LayoutParams) mediaHeaderWrapper.getLayoutParams();
            if (mediaHeaderlayoutParams.height != height) {
                mediaHeaderlayoutParams.height = height;
                mediaHeaderWrapper.requestLayout();
            }
            sizeAdjusted = true;
        }
    }

    /**
     * Reads the music-stream volume range for the volume gesture, and after 1 s shows a hint when
     * the stream is muted.
     */
    private void initAudio() {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.getInstance().showToast5("调大音量才能听到声音哦~");
                    }
                }, 1000L);
            }
        }
    }

    /**
     * ButterKnife routes each listed id here. The portrait and landscape copies of a control share
     * one case.
     */
    @OnClick({
            com.bokecc.dance.R.id.iv_center_play,
            com.ixdatia.fitness.R.id.iv_define_1, com.ixdatia.fitness.R.id.iv_media_define_1,
            com.ixdatia.fitness.R.id.iv_define_2, com.ixdatia.fitness.R.id.iv_media_define_2,
            com.bokecc.dance.R.id.iv_media_back,
            com.ixdatia.fitness.R.id.iv_media_mirror, com.ixdatia.fitness.R.id.iv_mirror,
            com.bokecc.dance.R.id.iv_media_play,
            com.ixdatia.fitness.R.id.iv_media_projection, com.ixdatia.fitness.R.id.iv_projection,
            com.bokecc.dance.R.id.iv_media_screen,
            com.ixdatia.fitness.R.id.iv_media_slow, com.ixdatia.fitness.R.id.iv_slow,
            com.bokecc.dance.R.id.iv_media_wx, com.bokecc.dance.R.id.tv_media_finish_share_wx,
            com.bokecc.dance.R.id.tv_media_finish_share_wx_new,
            com.ixdatia.fitness.R.id.rl_define, com.ixdatia.fitness.R.id.rl_media_define,
            com.ixdatia.fitness.R.id.rl_goods_info,
            com.bokecc.dance.R.id.rl_media_repeat, com.bokecc.dance.R.id.rl_media_repeat_new,
            com.bokecc.dance.R.id.tv_media_finish_share_friends,
            com.ixdatia.fitness.R.id.tv_projection_exit
    })
    public void onViewClickListener(View view) {
        switch (view.getId()) {
            case com.bokecc.dance.R.id.iv_center_play:
                // Without Wi-Fi or earlier consent, the center play button opens the mobile-data
                // dialog instead of playing.
                if (!playAllowed && !NetWorkHelper.isWifi(activity)) {
                    showWifiDialog();
                    break;
                }
                togglePlayPause();
                break;
            case com.ixdatia.fitness.R.id.iv_define_1:
            case com.ixdatia.fitness.R.id.iv_media_define_1:
                onDefine1Click();
                break;
            case com.ixdatia.fitness.R.id.iv_define_2:
            case com.ixdatia.fitness.R.id.iv_media_define_2:
                onDefine2Click();
                break;
            case com.bokecc.dance.R.id.iv_media_back:
                activity.onBackPressed();
                break;
            case com.ixdatia.fitness.R.id.iv_media_mirror:
            case com.ixdatia.fitness.R.id.iv_mirror:
                toggleMirror(true);
                break;
            case com.bokecc.dance.R.id.iv_media_play:
                togglePlayPause();
                break;
            case com.ixdatia.fitness.R.id.iv_media_projection:
            case com.ixdatia.fitness.R.id.iv_projection:
                openProjection();
                break;
            case com.bokecc.dance.R.id.iv_media_screen:
                // Fullscreen is ignored until the model has both width and height, because the
                // tall-video landscape layout divides by the width.
                if (!hasVideoSize) {
                    return;
                }
                if (screenOrientation == 2) {
                    switchToPortrait();
                    break;
                }
                switchToLandscape();
                break;
            case com.ixdatia.fitness.R.id.iv_media_slow:
            case com.ixdatia.fitness.R.id.iv_slow:
                toggleSlowMotion();
                break;
            case com.bokecc.dance.R.id.iv_media_wx:
            case com.bokecc.dance.R.id.tv_media_finish_share_wx:
            case com.bokecc.dance.R.id.tv_media_finish_share_wx_new:
                StatUtils.countEvent(GlobalApplication.getAppContext(), "PLAYDONE_SHARE_WEIXIN_CLICK");
                shareVideo(PlayerShareHelper.INSTANCE.getModeCover());
                break;
            case com.ixdatia.fitness.R.id.rl_define:
            case com.ixdatia.fitness.R.id.rl_media_define:
                showDefinitionMenu();
                break;
            case com.ixdatia.fitness.R.id.rl_goods_info:
                StatUtils.countEvent(activity, "EVENT_LV_GOODS_NEW_CLICK");
                // Opens the goods link in a web view and reports the display event only when a URL
                // is present.
                if (!TextUtils.isEmpty(videoModel.getGoods().url)) {
                    IntentUtils.startWebViewWithParams(activity, videoModel.getGoods().url, new HashMap<String, Object>() {
                        {
                            put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                        }
                    });
                    reportGoodsDisplay();
                }
                break;
            case com.bokecc.dance.R.id.rl_media_repeat:
            case com.bokecc.dance.R.id.rl_media_repeat_new:
                if (videoModel == null) return;
                resumeFromRepeat();
                break;
            case com.bokecc.dance.R.id.tv_media_finish_share_friends:
                StatUtils.countEvent(GlobalApplication.getAppContext(), "PLAYDONE_SHARE_WEIXINFRIENDS_CLICK");
                shareVideo(PlayerShareHelper.INSTANCE.getModeVideo());
                break;
            case com.ixdatia.fitness.R.id.tv_projection_exit:
                exitProjection();
                break;
            default:
                break;
        }
    }

    /**
     * Delegates sharing to the menu holder with a fixed "0" argument and the share mode given; the
     * callback only calls its parent's pause.
     */
    public void shareVideo(int wxType) {
        menuHolder.shareVideo("0", wxType, new EmptyMediaInfoCallback() {
            @Override
            public void pause() {
                super.pause();
            }
        });
    }

    /**
     * Only acts after a real end (playEndPending). The flags are cleared before seeking so
     * seekToHeadTime can jump past the intro again. A bad head_t is caught, and playback then
     * starts from wherever the player is.
     */
    private void resumeFromRepeat() {
        if (playEndPending && mediaVideoView != null) {
            finishShown = false;
            headSeekDone = false;
            playEndPending = false;
            try {
                if (!TextUtils.isEmpty(videoModel.getHead_t()) && Integer.valueOf(videoModel.getHead_t()) != 0) {
                    seekToHeadTime();
                } else {
                    player.seekTo(0L);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.start();
            enableControls();
            ivMediaPlay.setImageResource(com.bokecc.dance.R.drawable.icon_pause);
            ivCenterPlay.setImageResource(com.bokecc.dance.R.drawable.icon_daping_pause);
            hideFinishView();
        }
    }

    /**
     * head_t is in seconds, so "15" seeks to 15000 ms. The jump happens once per play and only on
     * a ready player; onPrepared and onVideoSizeChanged both call it, and the first call with a
     * ready player wins.
     */
    private void seekToHeadTime() {
        if (videoModel != null && !TextUtils.isEmpty(videoModel.getHead_t()) && mediaVideoView != null) {
            AppLogger.info(TAG, "jumpVideoHivemVideoInfo.head_t : " + videoModel.getHead_t());
            try {
                int assignSeekTime = Integer.valueOf(videoModel.getHead_t());
                if (assignSeekTime != 0 && !headSeekDone && player.isReady()) {
                    player.seekTo(assignSeekTime * 1000);
                    headSeekDone = true;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for call-state changes so playback pauses on an incoming call; any failure to
     * register is swallowed.
     */
    private void listenPhoneState() {
        try {
            phoneCallListener = new PhoneCallListener(this);
            ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before the holder goes away, or the telephony service keeps delivering call states
     * to the listener.
     */
    private void stopListenPhoneState() {
        if (phoneCallListener != null) {
            ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Seeds networkType from the current connection, then listens for changes. A change is acted
     * on only when the play activity is on top, at least 1 s after registration, before the finish
     * view, and when the type differs from the last one seen.
     */
    private void registerNetworkReceiver() {
        networkChangeTime = System.currentTimeMillis();
        String typeName = NetWorkHelper.getNetworkTypeName(activity);
        switch (typeName) {
            case "WIFI":
                networkType = 2;
                break;
            case "4G":
            case "3G":
            case "2G":
            default:
                networkType = 1;
                break;
        }
        networkReceiver = new NetworkChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(networkReceiver, intentFilter);
        networkReceiver.setTypeListener(new NetworkChangedReceiver.NetworkTypeListener() {
            @Override
            public void onType(int type) {
                boolean topActivity = ActivityUtils.getTopActivity() instanceof MediaPlayerActivity;
                if (!topActivity) {
                    AppLogger.debug(TAG, "播放页是否在栈顶 isTopActivity:" + topActivity);
                    return;
                }
                if (System.currentTimeMillis() - networkChangeTime <= 1000L) {
                    return;
                }
                if (finishShown) {
                    return;
                }
                if (networkType != type) {
                    pageView.changeNetType();
                    networkChanged = true;
                    AppLogger.debug(TAG, "网络从：" + networkType + "变为：" + type);
                    // Type 1 (non-Wi-Fi) disables the controls and, unless the user had paused,
                    // pauses and asks for consent.
                    if (type == 1) {
                        disableControls();
                        if (!pausedByUser) {
                            pausePlayback();
                            playStateController.setState(2);
                        }
                    } else if (GlobalApplication.isAppBack != 1) {
                        offlineMode = false;
                        playStateController.setState(-1);
                        dismissWifiDialog();
                        if (isPlayerReady() && currentPlayUrl != null) {
                            resumeAfterNetChange();
                        } else if (currentPlayUrl != null) {
                            startPlayUrl(currentPlayUrl);
                        } else {
                            loadPlayUrl();
                        }
                    }
                }
                // Updated even for ignored branches so the next comparison uses the latest type.
                networkType = type;
            }
        });
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null)
            activity.unregisterReceiver(networkReceiver);
    }

    /**
     * Re-enables the controls, and resumes only when the pause did not come from the user.
     */
    private void resumeAfterNetChange() {
        enableControls();
        if (!pausedByUser) {
            resumePlayback();
        }
    }

    /**
     * Shows at most one dialog at a time. Cancel does nothing, so awaitingWifiChoice stays true
     * and onResume will not auto-start off Wi-Fi.
     */
    private void showWifiDialog() {
        if (wifiDialog != null && wifiDialog.isShowing()) {
            return;
        }
        awaitingWifiChoice = true;
        wifiDialog = DialogFactory.createGeneral2DialogFromRes(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onWifiConfirmed();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, com.bokecc.dance.R.string.only_wifi_title, com.bokecc.dance.R.string.only_wifi_body,
                com.bokecc.dance.R.string.only_wifi_ok, com.bokecc.dance.R.string.only_wifi_cancel, true);
    }

    private void dismissWifiDialog() {
        if (wifiDialog != null && wifiDialog.isShowing()) {
            wifiDialog.dismiss();
        }
    }

    /**
     * Consent path. It needs a live network. If a front ad exists and the shared playing flag is
     * false, the ad is shown first and the held definitions start when it ends. Otherwise it loads
     * fresh URLs, or, after a network change, resumes the existing source.
     */
    private void onWifiConfirmed() {
        if (!NetWorkHelper.isNetworkAvailable((Context) activity)) {
            ToastUtil.getInstance().showToast5(activity.getString(com.bokecc.dance.R.string.CommonException));
            return;
        }
        if (mPlayFrontAdView.hasAd() && !TinyVideoPlayHelper.playing) {
            TinyVideoPlayHelper.playing = true;
            playAllowed = true;
            showFrontAd();
            return;
        }
        playStateController.setState(-1);
        awaitingWifiChoice = false;
        offlineMode = false;
        playAllowed = true;
        if (!networkChanged) {
            loadPlayUrl();
            enableControls();
        } else {
            pausedByUser = false;
            resumeAfterNetChange();
        }
    }

    private boolean isPlayerReady() {
        return player.isStateValid();
    }

    /**
     * Leaves only the center play button usable; enableControls is the exact reverse and also
     * clears offlineMode.
     */
    private void disableControls() {
        ivCenterPlay.setVisibility(View.VISIBLE);
        ivMediaPlay.setClickable(false);
        ivMediaSlow.setClickable(false);
        ivMediaMirror.setClickable(false);
        skbMediaProgress.setEnabled(false);
        ivMediaProjection.setClickable(false);
        iv_slow.setClickable(false);
        iv_mirror.setClickable(false);
        iv_projection.setClickable(false);
    }

    /**
     * Buffering start outside a seek records the time and posts a checker that polls every second.
     * Buffering end outside a seek reports the elapsed time. Buffering caused by a seek is neither
     * timed nor reported, and seeking is cleared at the end.
     */
    private void setBuffering(boolean isBuffering) {
        if (isBuffering) {
            Log.d(TAG, "滑动 MEDIA_INFO_BUFFERING_START");
            if (!seeking) {
                bufferingActive = true;
                bufferStartTime = System.currentTimeMillis();
                bufferingChecker = new BufferingChecker(this);
                handler.post(bufferingChecker);
            }
            playStateController.setState(3);
            pbMediaLoad.setVisibility(View.GONE);
            Log.i("DancePlayActivity", "MediaPlayer.MEDIA_INFO_BUFFERING_START:701");
        } else {
            // Buffering ended with the player not playing: the controls fade out after 5 s and the
            // wake lock is taken.
            if (mediaVideoView != null && !player.isPlaying()) {
                handler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_CONTROL, 5000L);
                acquireWakeLock();
            }
            if (!seeking) {
                bufferingActive = false;
                bufferEndTime = System.currentTimeMillis();
                if (bufferStartTime > 0L) {
                    sendPlayBufferLog("resume");
                }
            }
            playStateController.setState(-1);
            pbMediaLoad.setVisibility(View.GONE);
            seeking = false;
            Log.i("DancePlayActivity", "MediaPlayer.MEDIA_INFO_BUFFERING_END:702");
        }
    }

    /**
     * The first value is stored rather than shown. Later values reach both bars only while the
     * stored value is neither 0 nor 100. For example, stored 0 and then 30 stores 30, and a
     * following 45 is drawn.
     */
    public void setSecondaryProgress(int percent) {
        if (secondaryProgress != 0 && secondaryProgress != 100) {
            skbMediaProgress.setSecondaryProgress(percent);
            pbMediaPlay.setSecondaryProgress(percent);
            return;
        }
        secondaryProgress = percent;
    }

    /**
     * Error recovery. The code 54321 is what SWITCH_URL passes when no URL remains; it skips both
     * the error report and the switch. Otherwise the error is reported with the current definition
     * and CDN, and the next URL is tried after 1 s. With no next URL, the current one restarts
     * once from its position; a second such error marks retries exhausted and shows the error
     * state.
     */
    public boolean onPlayerError(int errorCode, int extraCode) {
        AppLogger.debug(TAG, "OnError - Error code: " + errorCode + " Extra code: " + extraCode + "--get_cdn_sourse:" + getCdnSource());
        try {
            if (extraCode != 54321 && progress > 0) {
                lastErrorProgress = progress;
                if (playUrlList != null
                        && playUrlList.size() > 0
                        && currentUrlIndex < playUrlList.size()) {
                    sendPlayingError(videoModel.getVid(),
                            playUrlList.get(currentUrlIndex).define,
                            playUrlList.get(currentUrlIndex).cdn_source,
                            "" + progress, "" + errorCode, "" + extraCode);
                }
            }
            player.reset();
            if (extraCode != 54321 && currentUrlIndex + 1 < playUrlList.size()) {
                Message message = Message.obtain();
                message.what = MSG_WHAT_SWITCH_URL;
                message.arg1 = 2;
                handler.sendMessageDelayed(message, 1000L);
                return true;
            }
            if (!errorHandled) {
                errorHandled = true;
                // The position is saved in the view tag, where startPlayUrl reads it back as the
                // start point.
                int currentPosition = (int) player.getCurrentPosition();
                mediaVideoView.setTag(Integer.valueOf(currentPosition));
                currentPlayUrl = playUrlList.get(currentUrlIndex);
                startPlayUrl(currentPlayUrl);
            } else {
                retryExhausted = true;
                Message message = new Message();
                message.what = MSG_WHDT_PLAY_ERROR;
                handler.sendMessage(message);
            }
        } catch (IllegalStateException e) {
            Log.e("mVideoView error", "" + e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs when the source is prepared. It resets the stall counter, enables seeking, skips the
     * intro, and holds the wake lock unless a call paused playback. An error position is restored:
     * progress 40 with a 300000 ms duration and max 100 seeks to 120000. The hit report and load
     * time are sent only when progress is 0, so recoveries from an error are not counted as new
     * views.
     */
    public void onPrepared() {
        if (mediaVideoView == null) {
            return;
        }
        seekRepeatCounter = 0;
        skbMediaProgress.setEnabled(true);
        if (videoModel != null) {
            seekToHeadTime();
        }
        if (!pausedForCall) {
            acquireWakeLock();
        }
        if (lastErrorProgress > 0) {
            player.seekTo(lastErrorProgress * player.getDuration() / skbMediaProgress.getMax());
            lastErrorProgress = 0;
        }
        durationMs = (int) player.getDuration();
        // The spinner and controls are hidden after 600 ms, and the controls stay put while
        // offline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pbMediaLoad.setVisibility(View.GONE);
                if (!offlineMode) {
                    setControlsVisible(View.GONE, false);
                }
            }
        }, loadingHideDelay);
        tvVideoTotalDuration.setText(DurationFormatter.formatDuration((int) player.getDuration()));
        if (progress == 0) {
            sendVideoHits(videoModel, source, clientModule, sourcePage, sourcePosition);
            loadEndTime = System.currentTimeMillis();
            bufferTimeText = "" + (loadEndTime - loadStartTime);
        }
        // Speed is set again silently, without the overlay text.
        if (slowMotion) {
            applySlowMotion(false);
        }
        scheduleReport();
    }

    /**
     * Stores the real size in the model, which adjustLayoutForRatio and the tall-video landscape
     * scaling read. The view's size and SAR are applied only while the player is playing.
     */
    public void onVideoSizeChanged(VideoSizeInfo sizeInfo) {
        videoModel.setWidth(sizeInfo.getWidth());
        videoModel.setHeight(sizeInfo.getHeight());
        if (videoModel != null) {
            seekToHeadTime();
        }
        if (!player.isPlaying()) {
            return;
        }
        AppLogger.debug(TAG, "onVideoSizeChanged: w:" + sizeInfo.getWidth() + "，h:" + sizeInfo.getHeight());
        mediaVideoView.setVideoSize(sizeInfo.getWidth(), sizeInfo.getHeight());
        mediaVideoView.setVideoSarSize(sizeInfo.getSarNum(), sizeInfo.getSarDen());
        if (!sizeAdjusted) {
            adjustLayoutForRatio();
        }
        tvVideoTotalDuration.setText(DurationFormatter.formatDuration((int) player.getDuration()));
        try {
            enableControls();
            pbMediaLoad.setVisibility(View.GONE);
            bufferingActive = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the "complete" speed log first, even when the view is missing. It counts as the end
     * only when the player stopped within 3000 ms of a known duration; 180000 with position 178500
     * qualifies, 1500 ≤ 3000. The end ad is shown if one was loaded, otherwise the finish view,
     * and the inline ad is hidden.
     */
    public void onCompletion() {
        Log.i(TAG, "OnCompletionListener");
        sendPlaySpeedLog("complete", progress);
        if (mediaVideoView == null) {
            return;
        }
        if (!player.isPlaying()) {
            ivCenterPlay.setImageResource(com.bokecc.dance.R.drawable.icon_daping_play);
            ivMediaPlay.setImageResource(com.bokecc.dance.R.drawable.icon_play);
            if (player.getDuration() - player.getCurrentPosition() <= 3000L && player.getDuration() > 0L && player.getCurrentPosition() > 0L) {
                playEndPending = true;
            }
            if (playEndPending) {
                if (playEndAdInfo != null && adMediaPlayend != null) {
                    adMediaPlayend.restoreThirdParams();
                    adMediaPlayend.setAdShown(true);
                    ivMediaBack.setVisibility(View.INVISIBLE);
                } else {
                    showFinishView2();
                }
                if (rlMediaAdContainer.getVisibility() == View.VISIBLE) {
                    rlMediaAdContainer.setVisibility(View.GONE);
                }
            }
            return;
        }
        if (videoModel == null) {
            return;
        }
        // Still playing at completion: pause, keep the position, and hold the wake lock.
        player.pauseSavingPosition();
        acquireWakeLock();
    }

    /**
     * After 3 s of playback it writes the watch time and adds the video to the recent list on the
     * io scheduler, then records the id.
     */
    private void scheduleReport() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Completable.fromAction(() -> {
                    try {
                        videoModel.watchtime = TimeUtils.getCurrentDateTime();
                        AppPrefs.addRecentVideo(TDVideoModel.tojsonString(videoModel));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppLogger.debug(TAG, "threadName:" + Thread.currentThread().getName());
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDisposeUtils.autoDisposeCompletable(activity))
                        .subscribe(() -> AppLogger.debug(TAG, "threadName:" + Thread.currentThread().getName()));
                subscribeRecord();
            }
        }, 3000L);
    }

    /**
     * Adds the video id to FavoriteVideoIds off the main thread; the disposable is handed to the
     * activity to manage.
     */
    private void subscribeRecord() {
        Disposable disposable = Observable.<Boolean>create(emitter -> recordView(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(value -> ignoreBoolean(value));
        activity.addDisposable(disposable);
    }

    /**
     * Emits one false value only to complete the chain; the subscriber ignores it.
     */
    private void recordView(ObservableEmitter<Boolean> emitter) throws Exception {
        FavoriteVideoIds.addId(videoModel.getVid());
        emitter.onNext(Boolean.valueOf(false));
    }

    /**
     * Turns a definition response into the URL chain and starts the first URL. HD is filled first
     * and SD second, and SD clears playUrlList, so with both present playback starts on SD with
     * currentDefinition 1. Both empty retries once after 800 ms and later shows a toast.
     */
    private void applyDefinitions(DefinitionModel response) {
        if (response == null) {
            hasDefinitions = false;
            return;
        }
        // While the front ad is pending, the response is kept and applied by onFrontAdFinished.
        if (frontAdEnabled && frontAdWaiting) {
            deferredDefinition = response;
            return;
        }
        pageView.changeDownloadTvColor(com.bokecc.dance.R.color.c_333333);
        hasDefinitions = true;
        try {
            if (response.hd != null && response.hd.size() > 0) {
                hdUrlList.clear();
                playUrlList.clear();
                for (int i = 0; i < response.hd.size(); i++) {
                    PlayUrl playUrl = response.hd.get(i);
                    hdUrlList.add(playUrl);
                    playUrlList.add(playUrl);
                }
                currentDefinition = 2;
            }

            if (response.sd != null && response.sd.size() > 0) {
                sdUrlList.clear();
                playUrlList.clear();
                for (int i = 0; i < response.sd.size(); i++) {
                    PlayUrl playUrl = response.sd.get(i);
                    sdUrlList.add(playUrl);
                    playUrlList.add(playUrl);
                }
                currentDefinition = 1;
            }

            if ((response.hd == null || response.hd.isEmpty()) && (response.sd == null || response.sd.isEmpty())) {
                loadFailCount++;
                if (loadFailCount == 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPlayUrl();
                        }
                    }, 800L);
                } else {
                    ToastUtil.getInstance().showToastSafe(activity, "无法播放此视频，请检查网络状态");
                }
            }
            // The definition switch is offered only when both lists are non-empty.
            if (response.hd != null
                    && !response.hd.isEmpty()
                    && response.sd != null
                    && !response.sd.isEmpty()) {
                hasHdAndSd = true;
                rlMediaDefine.setVisibility(View.VISIBLE);
                rl_define.setVisibility(View.VISIBLE);
            } else {
                rlMediaDefine.setVisibility(View.GONE);
                rl_define.setVisibility(View.GONE);
                hasHdAndSd = false;
            }
            // Playback starts on index 0, and only when its cdn_source is non-empty.
            if (playUrlList.size() > 0) {
                String cdnSource = playUrlList.get(0).cdn_source;
                currentUrlIndex = 0;
                if (!TextUtils.isEmpty(cdnSource)) {
                    startPlayUrl(playUrlList.get(currentUrlIndex));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers definitions already in the model over a request. If the surface is not ready, they
     * wait in pendingDefinition for onSurfaceTextureAvailable. Nothing happens while the activity
     * is finishing.
     */
    private void loadPlayUrl() {
        if (activity != null && !activity.isFinishing()) {
            if (videoModel != null && videoModel.getPlayurl() != null
                    && !isDefinitionEmpty(videoModel.getPlayurl())) {
                if (mediaVideoView.isSurfaceReady()) {
                    applyDefinitions(videoModel.getPlayurl());
                } else {
                    pendingDefinition = videoModel.getPlayurl();
                }
                return;
            }
            if (videoModel != null && !TextUtils.isEmpty(videoModel.getVid())) {
                // A request already in flight makes this call a no-op; its callback will start
                // playback.
                if (isFetchingPlayUrl) {
                    return;
                }
                isFetchingPlayUrl = true;
                ApiRequestHelper.getInstance().requestWithCallback(activity,
                        ApiRequestHelper.getBasicService2().getNewPlayUrlList(videoModel.getVid()),
                        new SimpleResponseCallback<DefinitionModel>() {
                            @Override
                            public void onSuccess(DefinitionModel definitionModel, ResponseInfo responseInfo) throws Exception {
                                isFetchingPlayUrl = false;
                                // The surface is attached again before the definitions are
                                // applied.
                                if (mediaVideoView.isSurfaceReady()) {
                                    player.setSurface(mediaVideoView.getSurface());
                                    applyDefinitions(definitionModel);
                                } else {
                                    pendingDefinition = definitionModel;
                                }
                            }

                            @Override
                            public void onFailure(String errmsg, int errcode) throws Exception {
                                // The same retry rule as for an empty response: the first failure
                                // retries after 800 ms, and later failures show the server
                                // message.
                                isFetchingPlayUrl = false;
                                loadFailCount++;
                                if (loadFailCount == 1) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadPlayUrl();
                                        }
                                    }, 800L);
                                } else {
                                    ToastUtil.getInstance().showToast5(errmsg);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Starts one URL. A missing URL shows a toast. Without Wi-Fi or consent it stops at state 2
     * before touching the player. A position saved in the view tag by a switch or recovery becomes
     * the start point. Any Throwable goes to the crash reporter so a bad URL cannot crash the
     * page.
     */
    private void startPlayUrl(PlayUrl playUrl) {
        try {
            if (playUrl == null) {
                ToastUtil.getInstance().showToastSafe(activity, "没有播放地址无法播放");
                return;
            }
            String url = playUrl.url;
            if (mediaVideoView == null || TextUtils.isEmpty(url)) {
                ToastUtil.getInstance().showToastSafe(activity, "没有播放地址无法播放");
                return;
            }
            currentPlayUrl = playUrl;
            pageView.setPlayUrl(playUrl);
            int assignSeekTime;
            if (mediaVideoView.getTag() != null) {
                assignSeekTime = (Integer) mediaVideoView.getTag();
            } else {
                assignSeekTime = 0;
            }
            if (!NetWorkHelper.isWifi(activity) && !playAllowed) {
                playStateController.setState(2);
                return;
            }
            if (!TextUtils.isEmpty(url)) {
                // The position is set before the path so the new source opens at it rather than at
                // 0.
                if (assignSeekTime > 0) {
                    player.updatePosition(assignSeekTime);
                }
                appLogData.endDuration("to_prepare_duration");
                player.setVideoPath(url);
            }
            player.start();
            enableControls();
            playStateController.setState(0);
            pbMediaLoad.setVisibility(View.GONE);
            AppLogger.info(TAG, "当前播放地址：" + currentPlayUrl.url + "--跳转播放时间：" + mediaVideoView.getTag());
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    private boolean isDefinitionEmpty(DefinitionModel definition) {
        // && binds tighter than ||, so this is true for null or for both lists missing or empty;
        // one non-empty list is enough to count as present.
        return definition == null
                || ((definition.hd == null) || definition.hd.isEmpty())
                && ((definition.sd == null) || definition.sd.isEmpty());
    }

    private void hideProjectionFragmentInternal() {
        if (projectionFragment != null) {
            projectionFragment.disconnect();
        }
    }

    /**
     * Releases the texture view and disconnects any projection session.
     */
    public void release() {
        if (mediaVideoView != null) {
            mediaVideoView.release();
        }
        hideProjectionFragmentInternal();
    }

    /**
     * The first button shows the current definition and the second the other one; with
     * currentDefinition 2, the first shows HD and the second SD.
     */
    private void showDefinitionButtons() {
        rl_define.setBackgroundColor(activity.getResources().getColor(com.bokecc.dance.R.color.c_000000_33));
        iv_define_1.setVisibility(View.VISIBLE);
        iv_define_2.setVisibility(View.VISIBLE);
        rlMediaDefine.setBackgroundColor(activity.getResources().getColor(com.bokecc.dance.R.color.c_000000_33));
        ivMediaDefine1.setVisibility(View.VISIBLE);
        ivMediaDefine2.setVisibility(View.VISIBLE);
        if (currentDefinition == 1) {
            ivMediaDefine1.setImageResource(com.bokecc.dance.R.drawable.icon_play_sd);
            ivMediaDefine2.setImageResource(com.bokecc.dance.R.drawable.icon_play_hd);
            iv_define_1.setImageResource(com.bokecc.dance.R.drawable.icon_play_sd);
            iv_define_2.setImageResource(com.bokecc.dance.R.drawable.icon_play_hd);
        } else {
            ivMediaDefine1.setImageResource(com.bokecc.dance.R.drawable.icon_play_hd);
            ivMediaDefine2.setImageResource(com.bokecc.dance.R.drawable.icon_play_sd);
            iv_define_1.setImageResource(com.bokecc.dance.R.drawable.icon_play_hd);
            iv_define_2.setImageResource(com.bokecc.dance.R.drawable.icon_play_sd);
        }
    }

    /**
     * Hides only the second button and the panel background, leaving the first one as the
     * current-definition label.
     */
    private void hideDefinitionButtons() {
        rlMediaDefine.setBackground(null);
        ivMediaDefine2.setVisibility(View.GONE);
        rl_define.setBackground(null);
        iv_define_2.setVisibility(View.GONE);
    }

    /**
     * Toggles between SD and HD and rebuilds playUrlList from the stored list. The current
     * position is saved in the view tag so the new URL continues from it. The target list must be
     * non-empty; onDefine2Click checks hasHdAndSd before calling.
     */
    private void switchDefinition() {
        if (mediaVideoView == null)
            return;
        hideDefinitionButtons();
        playUrlList.clear();
        if (currentDefinition == 2) {
            showOverlayInfo("标清");
            currentDefinition = 1;
            playUrlList.addAll(sdUrlList);
            ivMediaDefine1.setImageResource(com.bokecc.dance.R.drawable.icon_play_sd);
            ivMediaDefine2.setImageResource(com.bokecc.dance.R.drawable.icon_play_hd);
            iv_define_1.setImageResource(com.bokecc.dance.R.drawable.icon_play_sd);
            iv_define_2.setImageResource(com.bokecc.dance.R.drawable.icon_play_hd);
        } else {
            StatUtils.countEvent(activity, "EVENT_PLAY_SDtoHD");
            showOverlayInfo("高清");
            currentDefinition = 2;
            playUrlList.addAll(hdUrlList);
            ivMediaDefine1.setImageResource(com.bokecc.dance.R.drawable.icon_play_hd);
            ivMediaDefine2.setImageResource(com.bokecc.dance.R.drawable.icon_play_sd);
            iv_define_1.setImageResource(com.bokecc.dance.R.drawable.icon_play_hd);
            iv_define_2.setImageResource(com.bokecc.dance.R.drawable.icon_play_sd);
        }
        currentUrlIndex = 0;
        AppLogger.info(TAG, "当前播放时间：" + player.getCurrentPosition());
        mediaVideoView.setTag(Integer.valueOf((int) player.getCurrentPosition()));
        startPlayUrl(playUrlList.get(currentUrlIndex));
    }

    /**
     * Also fades the controls out when controlsHidden says they were shown.
     */
    public void hideOverlayInfo() {
        tvPlayerOverlayInfo.setVisibility(View.INVISIBLE);
        if (controlsHidden) {
            setControlsVisible(View.GONE, false);
        }
    }

    /**
     * Only a ready player toggles. Pausing marks the pause as the user's and cancels the
     * auto-hide; resuming schedules the auto-hide for 5 s later.
     */
    private void togglePlayPause() {
        if (!player.isReady()) return;
        if (mediaVideoView == null) return;
        if (player.isPlaying()) {
            pausedByUser = true;
            pausePlayback();
            StatUtils.countEvent(activity, "Event_Playpage_Pause");
            handler.removeMessages(MSG_WHAT_HIDE_CONTROL);
        } else {
            resumePlayback();
            handler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_CONTROL, 5000L);
        }
    }

    /**
     * Ignored while offline, without a view, or while playing with no known duration.
     * controlsHidden is updated before the duplicate check. Showing restarts the 5 s auto-hide;
     * hiding only starts the fade-out, and the listener sets GONE when it ends.
     */
    private void setControlsVisible(int visibility, boolean hidden) {
        if (offlineMode) {
            return;
        }
        if (mediaVideoView == null) {
            return;
        }
        if (player.isPlaying() && player.getDuration() <= 0L) {
            return;
        }
        controlsHidden = hidden;
        if (visibility == lastControlState) {
            return;
        }
        lastControlState = visibility;
        handler.removeMessages(MSG_WHAT_HIDE_CONTROL);
        if (visibility == View.VISIBLE) {
            pbMediaPlay.setVisibility(View.GONE);
            llMediaControl.setVisibility(View.VISIBLE);
            llMediaControl.startAnimation(fadeInAnim);
            handler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_CONTROL, 5000L);
        } else {
            pbMediaPlay.setVisibility(View.VISIBLE);
            llMediaControl.startAnimation(fadeOutAnim);
        }
    }

    /**
     * Pauses a playing, ready player, keeping its position, and lets the screen turn off.
     */
    private void pausePlayback() {
        AppLogger.info(TAG, "暂停了~");
        if (!player.isReady()) {
            return;
        }
        if (mediaVideoView != null && player.isPlaying()) {
            player.pauseSavingPosition();
            releaseWakeLock();
            ivCenterPlay.setImageResource(com.bokecc.dance.R.drawable.icon_daping_play);
            ivMediaPlay.setImageResource(com.bokecc.dance.R.drawable.icon_play);
        }
    }

    /**
     * Clears the user pause. A player that is not ready restarts currentPlayUrl from the beginning
     * of the start path; a null URL there only shows the toast.
     */
    private void resumePlayback() {
        pausedByUser = false;
        if (!player.isReady()) {
            startPlayUrl(currentPlayUrl);
            return;
        }
        if (mediaVideoView != null && !player.isPlaying()) {
            player.start();
            enableControls();
            acquireWakeLock();
            ivCenterPlay.setImageResource(com.bokecc.dance.R.drawable.icon_daping_pause);
            ivMediaPlay.setImageResource(com.bokecc.dance.R.drawable.icon_pause);
        }
    }

    /**
     * Called when projection ends: removes and destroys the fragment, resumes local playback
     * unless the user had paused, and restores the projection button.
     */
    @Override
    public void removeProjectionSearchFragment() {
        try {
            if (projectionFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(projectionFragment).commitAllowingStateLoss();
                projectionFragment.destroy();
                projectionFragment = null;
            }
            if (!pausedByUser) {
                resumePlayback();
            }
            rlProjectionControlPanel.setVisibility(View.GONE);
            ivMediaProjection.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once a device is connected: hides the picker, shows the remote control panel with the
     * device name, pauses local playback and hides the controls at once.
     */
    @Override
    public void hideProjectionSearchFragment() {
        try {
            if (projectionFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().hide(projectionFragment).commitAllowingStateLoss();
                tvProjectionDeviceName.setText(projectionFragment.getConnectedDeviceName());
            }
            rlProjectionControlPanel.setVisibility(View.VISIBLE);
            ivMediaProjection.setVisibility(View.GONE);
            pausePlayback();
            handler.sendEmptyMessage(MSG_WHAT_HIDE_CONTROL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBackListener(ProjectionListener listener) {
        this.backListener = listener;
    }

    /**
     * Moves local playback to the remote position before stopping the remote player and removing
     * the fragment.
     */
    public void exitProjection() {
        try {
            if (projectionFragment != null) {
                int progress = projectionFragment.getCurrentProgress();
                player.seekTo(progress);
                projectionFragment.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeProjectionSearchFragment();
    }

    @Override
    public void updateIntercepterState(boolean isIntercept) {
        interceptorActive = isIntercept;
    }

    @Override
    public void changeOritation() {
        if (screenOrientation == 2) {
            switchToPortrait();
        } else {
            switchToLandscape();
        }
    }

    /**
     * Returns true when the back press was used here: first by the projection fragment's back
     * listener, then to leave landscape.
     */
    public boolean handleBack() {
        if (interceptorActive && projectionFragment != null && projectionFragment.isVisible() && backListener != null) {
            backListener.onBackPressed();
            return true;
        }
        if (screenOrientation == 2) {
            switchToPortrait();
            return true;
        }
        return false;
    }

    /**
     * When parseSchemeUrl recorded a back URL for the matching source, the browser is reopened
     * with it, and the main screen opens if that fails. Other scheme launches also reopen the main
     * screen. The ad views are destroyed last.
     */
    public void onDestroyView() {
        if (isOppoBrowser && !TextUtils.isEmpty(backUrl)) {
            Uri uri = Uri.parse(backUrl);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addCategory(Intent.CATEGORY_BROWSABLE);
            it.setComponent(null);
            it.setSelector(null);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
                IntentUtils.openMainWithScheme(activity, fromH5Jump);
            }
        } else if (activity.isSchemeOpenApp()) {
            IntentUtils.openMainWithScheme(activity, fromH5Jump);
        }
        if (adMediaPlayend != null) {
            adMediaPlayend.destroy2();
        }
        if (mPlayFrontAdView != null) {
            mPlayFrontAdView.destroy2();
        }
    }

    public void showDefinitionMenu() {
        if (hasHdAndSd) {
            showDefinitionButtons();
        }
    }

    /**
     * Clicking the first button toggles the menu, and only when both definitions exist.
     */
    public void onDefine1Click() {
        if (hasHdAndSd) {
            if (ivMediaDefine2.getVisibility() == View.VISIBLE) {
                hideDefinitionButtons();
            } else {
                showDefinitionButtons();
            }
        }
    }

    public void onDefine2Click() {
        if (hasHdAndSd) {
            switchDefinition();
        }
    }

    public void toggleSlowMotion() {
        if (mediaVideoView != null) {
            slowMotion ^= true;
            applySlowMotion(true);
        }
    }

    /**
     * The showTip false path is used by onPrepared to re-apply the speed without showing text.
     */
    private void applySlowMotion(boolean showTip) {
        if (slowMotion) {
            player.setSpeed(0.5F);
            if (showTip) {
                showOverlayInfo("慢速播放");
            }
            ivMediaSlow.setImageResource(com.bokecc.dance.R.drawable.icon_man_xz);
            iv_slow.setImageResource(com.bokecc.dance.R.drawable.icon_man_xz);
        } else {
            player.setSpeed(1.0F);
            if (showTip) {
                showOverlayInfo("正常播放");
            }
            ivMediaSlow.setImageResource(com.bokecc.dance.R.drawable.icon_man);
            iv_slow.setImageResource(com.bokecc.dance.R.drawable.icon_man);
        }
    }

    public void toggleMirror(boolean showTip) {
        if (mediaVideoView != null) {
            if (!mirror) {
                mirror = true;
                if (showTip) {
                    showOverlayInfo("镜面播放");
                }
                ivMediaMirror.setImageResource(com.bokecc.dance.R.drawable.icon_jm_xz);
                iv_mirror.setImageResource(com.bokecc.dance.R.drawable.icon_jm_xz);
            } else {
                mirror = false;
                if (showTip) {
                    showOverlayInfo("正常播放");
                }
                ivMediaMirror.setImageResource(com.bokecc.dance.R.drawable.icon_jm);
                iv_mirror.setImageResource(com.bokecc.dance.R.drawable.icon_jm);
            }
            applyMirror();
        }
    }

    /**
     * animate() changes scaleX over a short animation rather than at once.
     */
    private void applyMirror() {
        if (mirror) {
            mediaVideoView.animate().scaleX(-1.0F);
            mediaVideoView.invalidate();
        } else {
            mediaVideoView.animate().scaleX(1.0F);
            mediaVideoView.invalidate();
        }
    }

    /**
     * The projection fragment needs a playable URL: a non-HTTP URL is treated as encrypted and
     * decrypted first. A second call shows the existing fragment. Local playback is paused while
     * choosing a device, and a missing currentPlayUrl ends in the caught exception.
     */
    public void openProjection() {
        try {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            if (projectionFragment == null) {
                String videoUrl = currentPlayUrl.url;
                projectionFragment = ChooseDeviceFragment.newInstance(!TextFormatUtils.isHttpUrl(videoUrl) ? AesCrypto.decryptDefault(videoUrl) : videoUrl, (int) player.getDuration(), "0");
                projectionFragment.setProjectionListener(this);
                fragmentTransaction.replace(com.bokecc.dance.R.id.rl_projection_search, projectionFragment).commitAllowingStateLoss();
            } else {
                fragmentTransaction.show(projectionFragment).commitAllowingStateLoss();
            }
            projectionFragment.initPlayerViews(rlProjectionControlPanel);
            pausePlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces the pending hide, so the latest text stays for a full second.
     */
    public void showOverlayInfo(String msg) {
        tvPlayerOverlayInfo.setVisibility(View.VISIBLE);
        tvPlayerOverlayInfo.setText(msg);
        handler.removeMessages(MSG_WHAT_HIDE_ToastInfo);
        handler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_ToastInfo, 1000L);
    }

    /**
     * Mirroring is turned off during the switch and turned back on 800 ms later through
     * mirrorPendingRestore. Tall videos get the app bar behavior back and fit the video to the
     * header's height. Other videos return to the 16:9 header height and restore the ad and finish
     * layouts.
     */
    public void switchToPortrait() {
        try {
            rl_min_opts.setVisibility(View.VISIBLE);
            if (mirror) {
                mirrorPendingRestore = true;
                toggleMirror(false);
            }
            isFullScreen = false;
            ivMediaScreen.setImageResource(com.bokecc.dance.R.drawable.icon_maximize);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (ScreenUtils.isFullScreenMode(activity)) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (tallVideo) {
                ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(appBarBehavior);
                ((CoordinatorLayout.LayoutParams) mediaHeaderWrapper.getLayoutParams()).height = vAppbarChild.getHeight();
                appBarLayout.setExpanded(true, false);
                mediaHeaderWrapper.requestLayout();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mediaVideoView.getLayoutParams();
                lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                ((CoordinatorLayout.LayoutParams) mediaHeaderWrapper.getLayoutParams()).height = headerHeight;
                mediaHeaderWrapper.requestLayout();
            }
            ScreenUtils.exitImmersive(activity);
            screenOrientation = 1;
            if (!tallVideo) {
                adMediaPlayend.setAdAspectRatio(false);
                applyFinishLayout(false);
                mPlayFrontAdView.setAdAspectRatio(false);
            }
            new Handler().postDelayed(() -> {
                if (mirrorPendingRestore) {
                    mirrorPendingRestore = false;
                    toggleMirror(false);
                }
            }, 800L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Normal videos rotate the activity to sensor landscape. Tall videos stay in portrait and
     * scale to the screen width; for example, 1080 px with a 720x1280 video gives scale 1.5 and a
     * height of 1920. The header fills the parent and the app bar behavior is removed, so it
     * cannot collapse in fullscreen.
     */
    public void switchToLandscape() {
        try {
            rl_min_opts.setVisibility(View.VISIBLE);
            StatUtils.countEvent(activity, "EVENT_XB_PLAY_BIGSCREEN");
            if (mirror) {
                mirrorPendingRestore = true;
                toggleMirror(false);
            }
            isFullScreen = true;
            ivMediaScreen.setImageResource(com.bokecc.dance.R.drawable.icon_minimize);
            ScreenUtils.enterImmersive(activity);
            if (!tallVideo) {
                if (Build.VERSION.SDK_INT >= 9) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mediaVideoView.getLayoutParams();
                lp.width = ScreenUtils.getScreenWidth(activity);
                float scale = (float) ScreenUtils.getScreenWidth(activity) / videoModel.getWidth();
                lp.height = (int) (videoModel.getHeight() * scale);
                lp.gravity = Gravity.CENTER_VERTICAL;
            }
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (ScreenUtils.isFullScreenMode(activity)) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            ((CoordinatorLayout.LayoutParams) mediaHeaderWrapper.getLayoutParams()).height = CoordinatorLayout.LayoutParams.MATCH_PARENT;
            mediaHeaderWrapper.requestLayout();
            ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(null);
            screenOrientation = 2;
            if (!tallVideo) {
                adMediaPlayend.setAdAspectRatio(true);
                applyFinishLayout(true);
                mPlayFrontAdView.setAdAspectRatio(true);
            }
            new Handler().postDelayed(() -> {
                if (mirrorPendingRestore) {
                    mirrorPendingRestore = false;
                    toggleMirror(false);
                }
            }, 800L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the finish-screen sizes in dp for fullscreen (larger) or normal layout; only the two
     * sets of values differ.
     */
    private void applyFinishLayout(boolean isFullScreen) {
        if (isFullScreen) {
            RelativeLayout.LayoutParams shareLayoutParams = (RelativeLayout.LayoutParams) rlMediaShare.getLayoutParams();
            shareLayoutParams.width = ScreenUtils2.dp2px(activity, 378.0F);
            shareLayoutParams.height = ScreenUtils2.dp2px(activity, 190.0F);
            RelativeLayout.LayoutParams finishLayoutParams = (RelativeLayout.LayoutParams) ivMediaFinish.getLayoutParams();
            finishLayoutParams.width = ScreenUtils2.dp2px(activity, 226.7F);
            finishLayoutParams.height = ScreenUtils2.dp2px(activity, 146.7F);
            llMediaFinish.getLayoutParams().height = ScreenUtils2.dp2px(activity, 146.7F);
            ViewGroup.LayoutParams wxLayoutParams = ivMediaWx.getLayoutParams();
            wxLayoutParams.width = ScreenUtils2.dp2px(activity, 60.0F);
            wxLayoutParams.height = ScreenUtils2.dp2px(activity, 60.0F);
            ((RelativeLayout.LayoutParams) rlMediaRepeatNew.getLayoutParams()).topMargin = ScreenUtils2.dp2px(activity, 14.0F);
        } else {
            RelativeLayout.LayoutParams shareLayoutParams = (RelativeLayout.LayoutParams) rlMediaShare.getLayoutParams();
            shareLayoutParams.width = ScreenUtils2.dp2px(activity, 252.0F);
            shareLayoutParams.height = ScreenUtils2.dp2px(activity, 126.0F);
            RelativeLayout.LayoutParams finishLayoutParams = (RelativeLayout.LayoutParams) ivMediaFinish.getLayoutParams();
            finishLayoutParams.width = ScreenUtils2.dp2px(activity, 127.5F);
            finishLayoutParams.height = ScreenUtils2.dp2px(activity, 82.5F);
            llMediaFinish.getLayoutParams().height = ScreenUtils2.dp2px(activity, 82.5F);
            ViewGroup.LayoutParams wxLayoutParams = ivMediaWx.getLayoutParams();
            wxLayoutParams.width = ScreenUtils2.dp2px(activity, 50.0F);
            wxLayoutParams.height = ScreenUtils2.dp2px(activity, 50.0F);
            ((RelativeLayout.LayoutParams) rlMediaRepeatNew.getLayoutParams()).topMargin = ScreenUtils2.dp2px(activity, 6.0F);
        }
    }

    /**
     * Tears down what the constructor set up: the network receiver, the phone listener, dialogs,
     * the player and the wake lock.
     */
    public void onDetachView() {
        unregisterNetworkReceiver();
        stopListenPhoneState();
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        player.reset();
        releaseWakeLock();
        dismissWifiDialog();
    }

    /**
     * Pauses and keeps the position. A player that was not yet ready is marked with pausedForCall
     * so onResume starts it once it is ready.
     */
    public void onStop() {
        if (mediaVideoView == null) {
            return;
        }
        if (!player.isReady()) {
            pausedForCall = true;
        }
        player.pauseSavingPosition();
        releaseWakeLock();
        if (adMediaPlayend != null) {
            adMediaPlayend.pauseAd();
        }
        if (mPlayFrontAdView != null) {
            mPlayFrontAdView.pauseAd();
        }
    }

    /**
     * Subscribes to the streams and starts the timer again on every resume, reattaches the surface
     * if it was lost, and keeps user-paused or finished videos paused. Fullscreen is re-applied,
     * the ads resume, and local playback stays paused while projection is showing.
     */
    public void onResume() {
        if (ScreenUtils2.isActivityDestroyed(activity)) {
            return;
        }
        subscribeEvents();
        startProgressTimer();
        mediaVideoView.resume();
        try {
            if (mediaVideoView.isSurfaceReady() && !player.isSurfaceAttached()) {
                player.recoverPlayback();
            }
            if (pausedByUser || playEndPending) {
                player.pauseSavingPosition();
            }
            // A call or stop pause resumes directly. Otherwise auto-start needs every one of
            // these: Wi-Fi or no pending consent, no user pause, not already playing, ready,
            // projection panel hidden, not finished, and a live network.
            if (pausedForCall) {
                pausedForCall = false;
                if (player.isReady()) {
                    player.start();
                    enableControls();
                    acquireWakeLock();
                    hideFinishView();
                }
            } else if ((!awaitingWifiChoice || NetWorkHelper.isWifi(activity)) && !pausedByUser && !player.isPlaying() && player.isReady()
                    && rlProjectionControlPanel != null && rlProjectionControlPanel.getVisibility() != View.VISIBLE && !playEndPending) {
                if (!NetWorkHelper.isNetworkAvailable((Context) activity)) {
                    return;
                }
                ivCenterPlay.setImageResource(com.bokecc.dance.R.drawable.icon_daping_pause);
                ivMediaPlay.setImageResource(com.bokecc.dance.R.drawable.icon_pause);
                player.start();
                acquireWakeLock();
                hideFinishView();
                enableControls();
                playStateController.setState(-1);
            }
            if (isFullScreen) {
                switchToLandscape();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adMediaPlayend != null) {
            adMediaPlayend.resumeAd();
        }
        if (mPlayFrontAdView != null) {
            mPlayFrontAdView.resumeAd();
        }
        if (projectionFragment != null && projectionFragment.isVisible()) {
            pausePlayback();
        }
    }

    /**
     * Clears offlineMode first so setControlsVisible is not blocked, then makes every control
     * usable again.
     */
    private void enableControls() {
        offlineMode = false;
        setControlsVisible(View.GONE, false);
        ivMediaPlay.setClickable(true);
        ivMediaSlow.setClickable(true);
        ivMediaMirror.setClickable(true);
        skbMediaProgress.setEnabled(true);
        ivMediaProjection.setClickable(true);
        iv_slow.setClickable(true);
        iv_mirror.setClickable(true);
        iv_projection.setClickable(true);
    }

    /**
     * Creates and acquires the lock only once, until releaseWakeLock drops it, and also keeps the
     * video view's screen on.
     */
    public void acquireWakeLock() {
        try {
            if (wakeLock == null) {
                wakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(536870922, getClass().getCanonicalName());
                wakeLock.acquire();
            }
            if (mediaVideoView != null) {
                mediaVideoView.setKeepScreenOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
            if (mediaVideoView != null) {
                mediaVideoView.setKeepScreenOn(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new play id and zeroes all play counters so the next logs describe a new viewing.
     */
    public void resetPlayId() {
        if (!TextUtils.isEmpty(playId)) {
            playTicksLog = 0L;
            playPercentLog = 0;
            playTicks = 0L;
            playPercent = 0;
            playId = "" + System.currentTimeMillis();
        }
    }

    /**
     * Sends the exit speed log, plus a buffer log when leaving in the middle of buffering.
     */
    public void onExit() {
        sendPlaySpeedLog("exit", progress);
        if (bufferingActive) {
            sendPlayBufferLog("exit");
        }
    }

    /**
     * Outside fullscreen only ACTION_DOWN and events during the 250 ms tap window are handled, so
     * portrait only gets taps. x and y are offsets from the raw down position. slopeSquare is
     * |y/x| and becomes Infinity when x is 0, which counts as vertical. distance turns x into cm:
     * 320 px at 320 dpi is 2.54 cm.
     */
    public boolean onTouchEvent(MotionEvent event) {
        CommonUtils.hideKeyboard(activity);
        if (!isFullScreen && !isTouching && event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        if (screenMinSize == 0) {
            screenMinSize = Math.min(metric.widthPixels, metric.heightPixels);
        }
        float y = event.getRawY() - touchStartRawY;
        float x = event.getRawX() - touchStartRawX;
        float slopeSquare = Math.abs(y / x);
        float distance = x / metric.xdpi * 2.54F;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = (int) event.getX();
                touchStartY = (int) event.getY();
                isTouching = true;
                handler.postDelayed(resetTouchRunnable, 250L);
                touchStartRawY = event.getRawY();
                if (audioManager != null) {
                    startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                gestureMode = 0;
                touchStartRawX = event.getRawX();
                break;
            // Lifting the finger applies any gesture seek. A lift within 100 px of the start also
            // counts as a tap.
            case MotionEvent.ACTION_UP:
                seekByGesture(slopeSquare, distance, true);
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (Math.abs(touchX - touchStartX) <= 100 && Math.abs(touchY - touchStartY) <= 100) {
                    isTouching = false;
                    handler.removeCallbacks(resetTouchRunnable);
                    onSingleTap();
                    return true;
                }
                isTouching = false;
                handler.removeCallbacks(resetTouchRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                // Moving more than 100 px ends the tap window early.
                if (Math.abs(touchX - touchStartX) > 100 || Math.abs(touchY - touchStartY) > 100) {
                    isTouching = false;
                    handler.removeCallbacks(resetTouchRunnable);
                }
                // A slope above 2 is treated as vertical: brightness on the left half, volume on
                // the right half.
                if (slopeSquare > 2.0F) {
                    if (!isLeftSideSwipe || touchStartRawX > metric.widthPixels / 2) {
                        adjustVolume(y);
                    }
                    if (isLeftSideSwipe && touchStartRawX < metric.widthPixels / 2) {
                        adjustBrightness(y);
                    }
                }
                seekByGesture(slopeSquare, distance, false);
                break;
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                handler.removeCallbacks(resetTouchRunnable);
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return isTouching || gestureMode != 0;
    }

    /**
     * A second tap while the first is pending becomes a double tap and cancels the single-tap
     * toggle.
     */
    private void onSingleTap() {
        if (isTapPending) {
            onDoubleTap();
            isTapPending = false;
            handler.removeCallbacks(hideControlsRunnable);
        } else {
            isTapPending = true;
            handler.postDelayed(hideControlsRunnable, 300L);
        }
    }

    public void playLoveAnimation() {
        AnimationUtils2.INSTANCE.playAnimation(mediaLoveLottie, null);
    }

    /**
     * Double tap likes the video for a logged-in user. An already liked video only calls
     * pageView.loveVideo(0); otherwise the good state is updated first and the model and page are
     * refreshed with the new total. Logged-out users are sent to login.
     */
    private void onDoubleTap() {
        Log.d(TAG, "we can do sth for double click here");
        if (offlineMode) {
            return;
        }
        if (AccountUtils.isLoggedIn()) {
            if ("1".equals(videoModel.getIs_good())) {
                pageView.loveVideo(0);
                return;
            }
            menuHolder.updateGoodState(1, new EmptyMediaInfoCallback() {
                @Override
                public void showResult(boolean isFav, boolean isGoodClick, String goodTotal) {
                    super.showResult(isFav, isGoodClick, goodTotal);
                    pageView.loveVideo(0);
                    videoModel.setGood_total(goodTotal);
                    videoModel.setIs_good("1");
                    pageView.refreshVideoInfo(videoModel);
                }
            });
        } else {
            IntentUtils.showLogin((Context) activity);
        }
    }

    /**
     * Works only in landscape and locks the gesture to volume. Dragging up (negative y) raises the
     * volume: -540 px on a 1080 px side with max 15 gives +7 steps, so 5 becomes 12, shown as 80
     * %.
     */
    private void adjustVolume(float distance) {
        if (screenOrientation == 1) {
            return;
        }
        if (gestureMode != 0 && gestureMode != 1) {
            return;
        }
        gestureMode = 1;
        int deltaV = -(int) (distance / screenMinSize * maxVolume);
        int volume = (int) Math.min(Math.max(startVolume + deltaV, 0.0F), maxVolume);
        if (deltaV != 0) {
            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                showOverlayInfo(activity.getString(com.bokecc.dance.R.string.volume) + "\u00A0" + currentVolume * 100 / maxVolume + " %");
            }
        }
    }

    /**
     * Copies the system brightness (0–255) into the window as 0–1 so gesture deltas start from the
     * level the user sees; a failed read starts from 0.01.
     */
    private void saveBrightness() {
        float current;
        try {
            current = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0F;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            current = 0.01F;
        } catch (Exception e) {
            e.printStackTrace();
            current = 0.01F;
        }
        WindowManager.LayoutParams windowLayoutParams = activity.getWindow().getAttributes();
        windowLayoutParams.screenBrightness = current;
        activity.getWindow().setAttributes(windowLayoutParams);
        isBrightnessSaved = false;
    }

    /**
     * Landscape only, locked to brightness. Each move event adds -y / screenMinSize * 0.07 to the
     * window's current value, so deltas add up over one drag; -540 on 1080 adds 0.035 per event.
     * The value is clamped to 0.01–1 and shown on a 0–15 scale.
     */
    private void adjustBrightness(float distance) {
        if (screenOrientation == 1) {
            return;
        }
        if (gestureMode != 0 && gestureMode != 2) {
            return;
        }
        if (isBrightnessSaved) {
            saveBrightness();
        }
        gestureMode = 2;
        float delta = -distance / screenMinSize * 0.07F;
        WindowManager.LayoutParams windowLayoutParams = activity.getWindow().getAttributes();
        windowLayoutParams.screenBrightness = Math.min(Math.max(windowLayoutParams.screenBrightness + delta, 0.01F), 1.0F);
        activity.getWindow().setAttributes(windowLayoutParams);
        showOverlayInfo(activity.getString(com.bokecc.dance.R.string.brightness) + "\u00A0" + Math.round(windowLayoutParams.screenBrightness * 15.0F));
    }

    /**
     * Landscape only on a ready player. A drag counts as a seek when its slope is at most 0.5 and
     * it has moved at least 1 cm. The jump grows with the fourth power: 2 cm gives about 5343 ms
     * and 4 cm 40500 ms. It is clamped to the start and end of the video and applied only when
     * applySeek is set on ACTION_UP; move events just preview it.
     */
    private void seekByGesture(float slope, float distance, boolean applySeek) {
        AppLogger.debug(TAG, "doSeekTouch 1111");
        if (screenOrientation != 1 && player.isReady()) {
            AppLogger.debug(TAG, "doSeekTouch 2222");
            if (!(slope > 0.5) && !(Math.abs(distance) < 1.0F)) {
                AppLogger.debug(TAG, "doSeekTouch 3333");
                if (gestureMode != 0 && gestureMode != 3) {
                    return;
                }
                AppLogger.debug(TAG, "doSeekTouch 4444");
                gestureMode = 3;
                if (!controlsHidden) {
                    setControlsVisible(View.VISIBLE, true);
                }
                long duration = player.getDuration();
                long currentTime = player.getCurrentPosition();
                int delta = (int) (Math.signum(distance) * (Math.pow(distance / 8.0F, 4.0) * 600000.0 + 3000.0));
                if (delta > 0 && delta + currentTime > duration) {
                    delta = (int) (duration - currentTime);
                }
                if (delta < 0 && delta + currentTime < 0L) {
                    delta = (int) -currentTime;
                }
                if (applySeek && duration > 0L) {
                    seeking = true;
                    player.seekTo((int) (delta + currentTime));
                }
                if (duration > 0L) {
                    showOverlayInfo(String.format("%s (%s)", TextFormatUtils.formatDuration(currentTime + delta), TextFormatUtils.formatDuration(duration)));
                }
            }
        }
    }

    /**
     * Reports whether the video uses the tall layout.
     */
    public boolean isFullScreenLayout() {
        return tallVideo;
    }

    /**
     * Loads both ads for the video in one request. The front ad is shown only when the experiment
     * enabled it; otherwise the held definitions are released at once. The end ad is kept only
     * when its ad_source is nonzero. A failed request or empty response releases playback that is
     * waiting for the front ad.
     */
    private void loadPlayendAd(String vid) {
        ApiRequestHelper.getInstance().requestWithCallback(activity, ApiRequestHelper.getBasicService2().getPlayendAdInfo(vid, 0, 0), new SimpleResponseCallback<VideoModel>() {
            @Override
            public void onSuccess(VideoModel videoModel, ResponseInfo responseInfo) throws Exception {
                AppLogger.info(TAG, " getVideoPlayendAd success");
                if (videoModel != null) {
                    frontAdInfo = videoModel.getAd2();
                    playEndAdInfo = videoModel.getAd();
                    if (mPlayFrontAdView != null && frontAdInfo != null && frontAdEnabled) {
                        pageView.changeDownloadTvColor(com.bokecc.dance.R.color.gray_hint);
                        mPlayFrontAdView.setFrontPatch(true);
                        mPlayFrontAdView.setAdInfo(frontAdInfo);
                        mPlayFrontAdView.setCanCloseTime(videoModel.getShow_time());
                        mPlayFrontAdView.setTimeout(videoModel.advert_load_timeout);
                        mPlayFrontAdView.backupThirdParams();
                        patchController.saveVideoStrategy(videoModel);
                        showFrontAd();
                    } else {
                        onFrontAdFinished();
                    }
                    if (adMediaPlayend != null && playEndAdInfo != null && playEndAdInfo.ad_source != 0) {
                        adMediaPlayend.setAdInfo(playEndAdInfo);
                        adMediaPlayend.backupThirdParams();
                    }
                    AppLogger.info(TAG, " getVideoPlayendAd success set adInfo");
                } else if (frontAdWaiting) {
                    onFrontAdFinished();
                }
            }

            @Override
            public void onFailure(String errMsg, int errCode) throws Exception {
                AppLogger.info(TAG, " getPlayendAdInfo onFailure errorCode = " + errCode + " errorMsg= " + errMsg);
                if (frontAdWaiting) {
                    onFrontAdFinished();
                }
            }
        });
    }

    /**
     * The patch controller decides whether the ad shows now. Showing it restarts the load timing
     * so the ad's time is not counted as video load time.
     */
    private void showFrontAd() {
        if (patchController.shouldShowPatch()) {
            loadStartTime = System.currentTimeMillis();
            mPlayFrontAdView.setAdShown(true);
        } else {
            onFrontAdFinished();
        }
    }

    /**
     * Builds the view-hit report. A missing trace id falls back to the search log's, and an
     * activity id from the scheme overrides the model's. fillDefaultTypes sets a type of 0 to 1 on
     * the model itself before the types are read.
     */
    private void sendVideoHits(TDVideoModel model, String source, String clientModule, String page, String position) {
        try {
            String cdnSource = getCdnSource();
            VideoHitsModel videoHitsModel = new VideoHitsModel();
            videoHitsModel.id = model.getVid();
            videoHitsModel.cdn_source = cdnSource;
            videoHitsModel.source = source;
            videoHitsModel.client_module = clientModule;
            videoHitsModel.page = page;
            videoHitsModel.position = position;
            videoHitsModel.rsource = model.getRsource();
            videoHitsModel.ruuid = model.getRuuid();
            videoHitsModel.rmodelid = model.getRmodelid();
            videoHitsModel.strategyid = model.getStrategyid();
            videoHitsModel.lite = "1";
            videoHitsModel.frank = model.getFrank();
            videoHitsModel.createtime = model.getCreatetime();
            videoHitsModel.traceid = model.getTraceid();
            videoHitsModel.oid = oid;
            if (TextUtils.isEmpty(videoHitsModel.traceid) && searchLog != null) {
                videoHitsModel.traceid = searchLog.getTraceid();
                videoHitsModel.key = searchLog.getKeyword();
            }
            videoHitsModel.recsid = model.getRecsid();
            videoHitsModel.recinfo = model.getRecinfo();
            videoHitsModel.rtoken = model.getRtoken();
            videoHitsModel.posrank = model.getPosrank();
            videoHitsModel.showrank = model.getShowRank();
            videoHitsModel.template = model.getTemplate();
            if (logParam != null) {
                videoHitsModel.cid = logParam.cid;
                videoHitsModel.c_module = logParam.cModule;
                videoHitsModel.c_page = logParam.cPage;
                videoHitsModel.f_module = logParam.fModule;
                videoHitsModel.refreshno = logParam.refreshNo;
            }
            videoHitsModel.activityid = model.getActivityid();
            if (!TextUtils.isEmpty(activityId)) {
                videoHitsModel.activityid = activityId;
            }
            videoHitsModel.mp3id = model.getMp3id();
            videoHitsModel.vuid = model.getUid();
            videoHitsModel.vtype = "1";
            fillDefaultTypes(model);
            videoHitsModel.vid_type = "" + model.getVideo_type();
            videoHitsModel.item_type = "" + model.getItem_type();
            new VideoHitReporter().reportVideoHit(activity, videoHitsModel);

            ActionLogger.TrackEventBuilder paramBuilder = new ActionLogger.TrackEventBuilder()
                    .setVid(model.getVid())
                    .setRecinfo(model.getRecinfo())
                    .setRtoken(model.getRtoken())
                    .setShowRank(model.getShowRank())
                    .setPosRank(model.getPosrank())
                    .setPosition(model.getPosition())
                    .setPage(model.getPage())
                    .setVidType(Integer.toString(model.getVid_type()))
                    .setUid(model.getUid())
                    .setItemType(Integer.toString(model.getItem_type()));
            if (logParam != null) {
                paramBuilder.setCid(logParam.cid).setCPage(logParam.cPage).setCModule(logParam.cModule).setFModule(logParam.fModule).setRefreshNo(logParam.refreshNo);
            }
            if (searchLog != null) {
                paramBuilder.setKeyword(searchLog.getKeyword());
            }
            ActionLogger.Companion.sendVideoHit(paramBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CDN source of the current URL, or "UNKONW" when the list, the index or the field gives
     * nothing.
     */
    private String getCdnSource() {
        String cdnSource;
        if (playUrlList != null && playUrlList.size() > 0 && currentUrlIndex < playUrlList.size() && playUrlList.get(currentUrlIndex) != null) {
            cdnSource = playUrlList.get(currentUrlIndex).cdn_source;
        } else {
            cdnSource = "";
        }
        return TextUtils.isEmpty(cdnSource) ? "UNKONW" : cdnSource;
    }

    /**
     * ishigh values "2" and "20" are sent as "0", and any other value is sent unchanged.
     */
    private void sendPlayingError(String vid, String ishigh, String cdn_source, String rate, String error_code, String extra_code) {
        if (!TextUtils.isEmpty(ishigh)) {
            if (ishigh.equals("2")) {
                ishigh = "0";
            }
            if (ishigh.equals("20")) {
                ishigh = "0";
            }
        }
        HashMapReplaceNull<String, Object> param = new HashMapReplaceNull<>();
        param.put("vid", vid);
        param.put("ishigh", ishigh);
        param.put("cdn_source", cdn_source);
        param.put("rate", rate);
        param.put("error_code", error_code);
        param.put("extra_code", extra_code);
        ApiRequestHelper.getInstance().requestWithCallback(activity, ApiRequestHelper.getTDLogService().send_Playing_Error(param), null);
    }

    private void sendCdnSwitch(String vid, String ishigh, String old_cdn_source, String new_cdn_source, String switch_reason) {
        if (!TextUtils.isEmpty(ishigh)) {
            if (ishigh.equals("2")) {
                ishigh = "0";
            }
            if (ishigh.equals("20")) {
                ishigh = "0";
            }
        }
        HashMapReplaceNull<String, Object> param = new HashMapReplaceNull<>();
        param.put("vid", vid);
        param.put("ishigh", ishigh);
        param.put("fail_cdn_source", old_cdn_source);
        param.put("new_cdn_source", new_cdn_source);
        param.put("switch_reason", switch_reason);
        ApiRequestHelper.getInstance().requestWithCallback(activity, ApiRequestHelper.getTDLogService().send_cdn_switch(param), null);
    }

    /**
     * Buffer time depends on the action: "exit" sends -1, "buffer" sends the 30-minute cap in ms,
     * and "resume" sends the measured interval and clears it. Definition "2" is sent as ishigh "0"
     * and anything else as "1". The pending buffering checker is removed after sending.
     */
    private void sendPlayBufferLog(String action) {
        Log.d(TAG, "滑动 playBufferLog  action：" + action);
        String buffertime;
        switch (action) {
            case "exit":
                buffertime = "-1";
                break;
            case "buffer":
                buffertime = "1800000";
                break;
            case "resume":
                buffertime = "" + (bufferEndTime - bufferStartTime);
                bufferStartTime = 0L;
                bufferEndTime = 0L;
                break;
            default:
                buffertime = "";
                break;
        }
        String ishigh = "0";
        if (playUrlList != null
                && playUrlList.size() > 0
                && currentUrlIndex < playUrlList.size()) {
            String define = playUrlList.get(currentUrlIndex).define;
            if (TextUtils.isEmpty(define) || !define.equals("2")) {
                ishigh = "1";
            }
        }

        HashMapReplaceNull<String, Object> param = new HashMapReplaceNull<>();
        param.put("rate", "" + progress);
        param.put("buffertime", buffertime);
        param.put("action", action);
        if (videoModel != null) {
            param.put("vid", videoModel.getVid());
        }
        param.put("ishigh", ishigh);
        param.put("cdn_source", getCdnSource());
        ApiRequestHelper.getInstance().requestWithCallback(activity, ApiRequestHelper.getTDLogService().add_play_buffer_log(param), null);
        handler.removeCallbacks(bufferingChecker);
    }

    /**
     * Sends the viewing summary, then the play-time log. The percent uses whole-number division:
     * 45 play seconds of a 180000 ms video gives 4500000 / 180000 = 25, capped at 100. isnew_user
     * is "2" when unknown, "0" when the flag is "1", and "1" otherwise.
     */
    private void sendPlaySpeedLog(String action, int rate) {
        if (videoModel != null) {
            if (durationMs <= 0) {
                playPercent = 0;
            } else {
                playPercent = (int) Math.ceil(playTicks * 1000L * 100L / durationMs);
            }
            if (playPercent > 100) {
                playPercent = 100;
            }
            String videotype = "1".equals(videoModel.getTeach()) ? "0" : "1";
            String cdn_source = getCdnSource();
            String isNewUser = "2";
            String isHigh;
            if (playUrlList != null
                    && playUrlList.size() > 0
                    && currentUrlIndex < playUrlList.size()
                    && playUrlList.get(currentUrlIndex) != null) {
                String define = playUrlList.get(currentUrlIndex).define;
                if (TextUtils.isEmpty(define) || !define.equals("2")) {
                    isHigh = "1";
                } else {
                    isHigh = "0";
                }
            } else {
                isHigh = "0";
            }
            if (AccountUtils.isLoggedIn()) {
                String newUser = AccountUtils.getNewUserFlag();
                if (!TextUtils.isEmpty(newUser)) {
                    isNewUser = newUser.equals("1") ? "0" : "1";
                }
            }

            HashMapReplaceNull<String, String> param = new HashMapReplaceNull<>();
            param.put("rate", "" + rate);
            param.put("action", action);
            param.put("isonline", "0");
            param.put("percent", String.valueOf(playPercent));
            param.put("videotype", videotype);
            param.put("isnew_user", isNewUser);
            param.put("buffertime", bufferTimeText);
            param.put("cdn_source", cdn_source);
            param.put("ishigh", isHigh);
            param.put("playtime", "" + playTicks);
            param.put("playid", playId);
            param.put("source", source);
            param.put("client_module", clientModule);
            param.put("lite", "1");
            param.put("user_role", AccountUtils.getRoleWithFallback());
            param.put("oid", oid);
            if (videoModel != null) {
                param.put("vid", videoModel.getVid());
                param.put("rmodelid", videoModel.getRmodelid());
                param.put("rsource", videoModel.getRsource());
                param.put("ruuid", videoModel.getRuuid());
                param.put("recsid", videoModel.getRecsid());
                param.put("strategyid", videoModel.getStrategyid());
                // A trace id from the search log takes priority over the model's.
                String traceid = searchLog != null ? searchLog.getTraceid() : "";
                param.put("traceid", TextUtils.isEmpty(traceid) ? videoModel.getTraceid() : traceid);
                param.put("posrank", videoModel.getPosRank());
                param.put("showrank", videoModel.getShowRank());
                param.put("rtoken", videoModel.getRtoken());
                param.put("recinfo", videoModel.getRecinfo());
                param.put("template", videoModel.getTemplate());
                param.put("vuid", videoModel.getUid());
            }
            fillDefaultTypes(videoModel);
            param.put("vid_type", "" + videoModel.getVideo_type());
            param.put("item_type", "" + videoModel.getItem_type());
            param.put("vtype", "1");
            param.put("page", sourcePage);
            param.put("position", sourcePosition);
            param.put("key", searchLog != null ? searchLog.getKeyword() : "");
            param.put("type", searchLog != null ? searchLog.getPtype() : "");
            if (logParam != null) {
                param.put("c_module", logParam.cModule);
                param.put("c_page", logParam.cPage);
                param.put("f_module", logParam.fModule);
                param.put("refreshno", logParam.refreshNo);
                param.put("cid", logParam.cid);
            }
            ApiRequestHelper.getInstance().requestWithCallback((DisposableManager) null, ApiRequestHelper.getTDLogService().videoPlaySpeed(param), (SimpleResponseCallback) null);
            sendPlayTimeLog();
        }
    }

    /**
     * Same percent rule as the speed log, but based only on the seconds since the previous
     * play-time log; the counter is zeroed after sending.
     */
    private void sendPlayTimeLog() {
        if (durationMs <= 0) {
            playPercentLog = 0;
        } else {
            playPercentLog = (int) Math.ceil(playTicksLog * 1000L * 100L / durationMs);
        }
        if (playPercentLog > 100) {
            playPercentLog = 100;
        }
        ActionLogger.TrackEventBuilder paramBuilder = new ActionLogger.TrackEventBuilder()
                .setVid(videoModel.getVid())
                .setPlayId(playId)
                .setPlayTime(Long.valueOf(playTicksLog))
                .setBufferTime(bufferTimeText)
                .setPercent(Integer.toString(playPercentLog))
                .setRate(Integer.toString(progress))
                .setCdnSource(getCdnSource())
                .setPosition(videoModel.getPosition())
                .setPage(videoModel.getPage())
                .setShowRank(videoModel.getShowRank())
                .setPosRank(videoModel.getPosrank())
                .setRecinfo(videoModel.getRecinfo())
                .setRtoken(videoModel.getRtoken())
                .setVidType(Integer.toString(videoModel.getVid_type()))
                .setUid(videoModel.getUid())
                .setItemType(Integer.toString(videoModel.getItem_type()));
        if (logParam != null) {
            paramBuilder.setCid(logParam.cid).setCPage(logParam.cPage).setCModule(logParam.cModule).setFModule(logParam.fModule).setRefreshNo(logParam.refreshNo);
        }
        if (searchLog != null) {
            paramBuilder.setKeyword(searchLog.getKeyword());
        }
        ActionLogger.Companion.sendPlayTime(paramBuilder);
        playTicksLog = 0L;
    }

    /**
     * Reads a deep link only when the intent's scheme equals the app's own scheme. One source
     * value shows a back button with a custom title and keeps a back URL for onDestroyView.
     * Module, activity and album ids update the log fields. A vid switches this page to that
     * video, loads its URLs and is returned; otherwise "" is returned.
     */
    public String parseSchemeUrl() {
        try {
            String scheme = activity.getIntent().getScheme();
            String tangdouscheme = activity.getResources().getString(com.bokecc.dance.R.string.tangdouscheme);
            if (!TextUtils.isEmpty(scheme) && scheme.equals(tangdouscheme)) {
                Uri paramUri = activity.getIntent().getData();
                if (paramUri != null) {
                    String source = paramUri.getQueryParameter("source");
                    if (!TextUtils.isEmpty(source) && TextUtils.equals("oppobrowser", source)) {
                        isOppoBrowser = true;
                        backUrl = paramUri.getQueryParameter("backurl");
                        String customtitle = paramUri.getQueryParameter("customtitle");
                        tvBackOPPO.setVisibility(View.VISIBLE);
                        tvBackOPPO.setText(customtitle);
                    }
                    if (!TextUtils.isEmpty(source)) {
                        StatUtils.countEventWithLabel(activity, "EVENT_SCHEME_PLAY", source);
                    }
                    String vid = paramUri.getQueryParameter("vid");
                    sourcePage = paramUri.getQueryParameter("page");
                    sourcePosition = paramUri.getQueryParameter("position");
                    String strategyid = paramUri.getQueryParameter("strategyid");
                    String ruuid = paramUri.getQueryParameter("ruuid");
                    String recsid = paramUri.getQueryParameter("recsid");
                    String rsource = paramUri.getQueryParameter("rsource");
                    String f_module = paramUri.getQueryParameter("f_module");
                    String activityid = paramUri.getQueryParameter("activityid");
                    if (!TextUtils.isEmpty(f_module)) {
                        fModule = f_module;
                        if (logParam != null) {
                            logParam.fModule = fModule;
                            pageView.setLogNewParam(logParam);
                        }
                    }
                    if (!TextUtils.isEmpty(activityid)) {
                        this.activityId = activityid;
                    }
                    String albumId = paramUri.getQueryParameter("albumId");
                    if (!TextUtils.isEmpty(albumId)) {
                        oid = albumId;
                    }
                    HashMapReplaceNull<String, String> params = new HashMapReplaceNull<>();
                    params.put("strategyid", strategyid);
                    params.put("ruuid", ruuid);
                    params.put("recsid", recsid);
                    params.put("rsource", rsource);
                    if (!TextUtils.isEmpty(vid)) {
                        fromH5Jump = true;
                        this.source = "H5跳转";
                        clientModule = "H5跳转";
                        pageView.setVid(vid, params);
                        videoModel.setVid(vid);
                        loadPlayUrl();
                        return vid;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends at most one retailer event per 500 ms. Type 1 and type 2 choose the event id, and any
     * other type sends without one.
     */
    public void sendRetailerLog(int type) {
        if (videoModel != null && videoModel.getGoods() != null && !isGoodsClickLocked) {
            isGoodsClickLocked = true;
            try {
                HashMapReplaceNull<String, Object> param = new HashMapReplaceNull<>();
                param.put("vid", videoModel.getVid());
                param.put("commodity_name", URLEncoder.encode(videoModel.getGoods().title, "UTF-8"));
                param.put("type", "0");
                param.put("daren_uid", videoModel.getUid());
                param.put("p_source", videoModel.getGoods().source);
                if (type == 1) {
                    param.put("event_id", "e_retailer_newtab");
                } else if (type == 2) {
                    param.put("event_id", "e_retailer_newtab_page");
                }
                EventLog.sendEvent(param);
                mediaVideoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isGoodsClickLocked = false;
                    }
                }, 500L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reportGoodsDisplay() {
        if (videoModel != null && videoModel.getGoods() != null) {
            try {
                HashMapReplaceNull<String, Object> param = new HashMapReplaceNull<>();
                param.put("vid", videoModel.getVid());
                param.put("commodity_name", URLEncoder.encode(videoModel.getGoods().title, "UTF-8"));
                param.put("type", "0");
                param.put("icon_type", "1");
                param.put("daren_uid", videoModel.getUid());
                param.put("p_source", videoModel.getGoods().source);
                ApiRequestHelper.getInstance().requestWithCallback((DisposableManager) null, ApiRequestHelper.getTDLogService().retailersDisplay(param), (SimpleResponseCallback) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Download type maps MODE_ALL to 0, MODE_AUDIO to 2 and anything else to 1. These logs read
     * the page's copy of the log parameters and search log rather than the local fields.
     */
    public void sendDownloadLog(int type) {
        if (videoModel != null) {
            if (durationMs <= 0) {
                playPercent = 0;
            } else {
                playPercent = (int) Math.ceil(playTicks * 1000L * 100L / durationMs);
            }
            if (playPercent > 100) {
                playPercent = 100;
            }
            String newUser;
            String isNewUser;
            if (AccountUtils.isLoggedIn() && !TextUtils.isEmpty(newUser = AccountUtils.getNewUserFlag())) {
                isNewUser = newUser.equals("1") ? "0" : "1";
            } else {
                isNewUser = "2";
            }

            HashMapReplaceNull<String, Object> param = new HashMapReplaceNull<>();
            param.put("percent", playPercent);
            param.put("rate", progress);
            param.put("new_activity", "PlayerActivity");
            param.put("vid", videoModel.getVid());
            param.put("cdn_source", getCdnSource());
            param.put("isnew_user", isNewUser);
            param.put("user_role", AccountUtils.getRoleWithFallback());
            int downType;
            if (type == DownVideoDialog.MODE_ALL) {
                downType = 0;
            } else if (type == DownVideoDialog.MODE_AUDIO) {
                downType = 2;
            } else {
                downType = 1;
            }
            param.put("down_type", downType);
            param.put("source", source);
            param.put("module", clientModule);
            param.put("page", videoModel.page);
            param.put("posrank", videoModel.getPosRank());
            param.put("showrank", videoModel.getShowRank());
            param.put("rtoken", videoModel.getRtoken());
            param.put("recinfo", videoModel.getRecinfo());
            param.put("template", videoModel.getTemplate());
            param.put("oid", oid);
            if (pageView.getLogNewParam() != null) {
                param.put("c_module", pageView.getLogNewParam().cModule);
                param.put("c_page", pageView.getLogNewParam().cPage);
                param.put("f_module", pageView.getLogNewParam().fModule);
                param.put("refreshno", pageView.getLogNewParam().refreshNo);
                param.put("cid", pageView.getLogNewParam().cid);
            }
            param.put("key", pageView.getSearchLog() != null ? pageView.getSearchLog().getKeyword() : "");

            String sid;
            if (videoModel != null && videoModel.getMusic() != null) {
                sid = videoModel.getMusic().id;
            } else {
                sid = null;
            }
            param.put("sid", sid);
            fillDefaultTypes(videoModel);
            param.put("vid_type", videoModel.getVideo_type());
            param.put("item_type", videoModel.getItem_type());
            param.put("vtype", "1");
            param.put("vuid", videoModel.getUid());
            ClickReporter.reportDownload(param);

            ActionLogger.TrackEventBuilder paramBuilder = new ActionLogger.TrackEventBuilder()
                    .setVid(videoModel.getVid())
                    .setSid(sid)
                    .setPercent(Integer.toString(playPercent))
                    .setRate(Integer.toString(progress))
                    .setDownType(Integer.toString(downType))
                    .setCdnSource(getCdnSource())
                    .setRecinfo(videoModel.getRecinfo())
                    .setRtoken(videoModel.getRtoken())
                    .setVidType(Integer.toString(videoModel.getVid_type()))
                    .setUid(videoModel.getUid())
                    .setItemType(Integer.toString(videoModel.getItem_type()));
            if (logParam != null) {
                paramBuilder.setCid(logParam.cid).setCPage(logParam.cPage).setCModule(logParam.cModule).setFModule(logParam.fModule).setRefreshNo(logParam.refreshNo);
            }
            if (searchLog != null) {
                paramBuilder.setKeyword(searchLog.getKeyword());
            }
            ActionLogger.Companion.sendDownload(paramBuilder);
        }
    }

    /**
     * Reports an unlike with the page's log parameters; the model types are set to their defaults
     * first, as in the other logs.
     */
    public void sendUnlikeLog(int like) {
        HashMapReplaceNull<String, Object> param = new HashMapReplaceNull<>();
        param.put("vid", videoModel.getVid());
        param.put("unlike", Integer.toString(like));
        param.put("source", source);
        param.put("module", clientModule);
        param.put("page", videoModel.page);
        param.put("posrank", videoModel.getPosRank());
        param.put("showrank", videoModel.getShowRank());
        param.put("rtoken", videoModel.getRtoken());
        param.put("recinfo", videoModel.getRecinfo());
        param.put("template", videoModel.getTemplate());
        if (pageView.getLogNewParam() != null) {
            param.put("c_module", pageView.getLogNewParam().cModule);
            param.put("c_page", pageView.getLogNewParam().cPage);
            param.put("f_module", pageView.getLogNewParam().fModule);
            param.put("refreshno", pageView.getLogNewParam().refreshNo);
            param.put("cid", pageView.getLogNewParam().cid);
        }
        param.put("key", pageView.getSearchLog() != null ? pageView.getSearchLog().getKeyword() : "");
        fillDefaultTypes(videoModel);
        param.put("item_type", videoModel.getItem_type());
        param.put("vid_type", videoModel.getVideo_type());
        param.put("vtype", "1");
        param.put("vuid", videoModel.getUid());
        ClickReporter.reportLike(param);

        ActionLogger.TrackEventBuilder paramBuilder = new ActionLogger.TrackEventBuilder()
                .setVid(videoModel.getVid())
                .setUnlike(Integer.toString(like))
                .setRecinfo(videoModel.getRecinfo())
                .setRtoken(videoModel.getRtoken())
                .setVidType(Integer.toString(videoModel.getVid_type()))
                .setUid(videoModel.getUid())
                .setItemType(Integer.toString(videoModel.getItem_type()));
        if (pageView.getLogNewParam() != null) {
            paramBuilder.setCid(pageView.getLogNewParam().cid).setCPage(pageView.getLogNewParam().cPage).setCModule(pageView.getLogNewParam().cModule).setFModule(pageView.getLogNewParam().fModule)
                    .setRefreshNo(pageView.getLogNewParam().refreshNo);
        }
        if (searchLog != null) {
            paramBuilder.setKeyword(searchLog.getKeyword());
        }
        ActionLogger.Companion.sendUnlike(paramBuilder);
    }

    public void sendUnfavLog(int like) {
        HashMapReplaceNull<String, Object> param = new HashMapReplaceNull<>();
        param.put("vid", videoModel.getVid());
        param.put("source", source);
        param.put("module", clientModule);
        param.put("unfav", Integer.toString(like));
        param.put("page", videoModel.page);
        param.put("posrank", videoModel.getPosRank());
        param.put("showrank", videoModel.getShowRank());
        param.put("rtoken", videoModel.getRtoken());
        param.put("recinfo", videoModel.getRecinfo());
        param.put("template", videoModel.getTemplate());
        param.put("oid", oid);
        if (logParam != null) {
            param.put("c_module", logParam.cModule);
            param.put("c_page", logParam.cPage);
            param.put("f_module", logParam.fModule);
            param.put("refreshno", logParam.refreshNo);
            param.put("cid", logParam.cid);
        }
        param.put("key", searchLog != null ? searchLog.getKeyword() : "");
        fillDefaultTypes(videoModel);
        param.put("vid_type", videoModel.getVideo_type());
        param.put("item_type", videoModel.getItem_type());
        param.put("vtype", "1");
        param.put("vuid", videoModel.getUid());
        ClickReporter.reportFavorite(param);

        ActionLogger.TrackEventBuilder paramBuilder = new ActionLogger.TrackEventBuilder()
                .setVid(videoModel.getVid())
                .setUnfav(Integer.toString(like))
                .setRecinfo(videoModel.getRecinfo())
                .setRtoken(videoModel.getRtoken())
                .setVidType(Integer.toString(videoModel.getVid_type()))
                .setUid(videoModel.getUid())
                .setItemType(Integer.toString(videoModel.getItem_type()));
        if (logParam != null) {
            paramBuilder.setCid(logParam.cid).setCPage(logParam.cPage).setCModule(logParam.cModule).setFModule(logParam.fModule).setRefreshNo(logParam.refreshNo);
        }
        if (searchLog != null) {
            paramBuilder.setKeyword(searchLog.getKeyword());
        }
        ActionLogger.Companion.sendUnfav(paramBuilder);
    }

    /**
     * Skips reporting when the flower was for a different video than the one shown.
     */
    public void sendFlowerLog(String vid, String gift_num) {
        if (!vid.equals(videoModel.getVid())) {
            AppLogger.debug("send_flower", "vid 不匹配，不上报");
            return;
        }
        HashMapReplaceNull<String, Object> param = new HashMapReplaceNull<>();
        param.put("vid", videoModel.getVid());
        param.put("page", videoModel.page);
        param.put("posrank", videoModel.getPosRank());
        param.put("showrank", videoModel.getShowRank());
        param.put("rtoken", videoModel.getRtoken());
        param.put("recinfo", videoModel.getRecinfo());
        param.put("template", videoModel.getTemplate());
        if (logParam != null) {
            param.put("c_module", logParam.cModule);
            param.put("c_page", logParam.cPage);
            param.put("f_module", logParam.fModule);
            param.put("refreshno", logParam.refreshNo);
            param.put("cid", logParam.cid);
        }
        param.put("key", searchLog != null ? searchLog.getKeyword() : "");
        fillDefaultTypes(videoModel);
        param.put("vid_type", videoModel.getVideo_type());
        param.put("item_type", videoModel.getItem_type());
        param.put("vtype", "1");
        param.put("vuid", videoModel.getUid());
        ClickReporter.reportFlower(param);

        ActionLogger.TrackEventBuilder paramBuilder = new ActionLogger.TrackEventBuilder()
                .setVid(videoModel.getVid())
                .setFlowerNum(gift_num)
                .setRecinfo(videoModel.getRecinfo())
                .setRtoken(videoModel.getRtoken())
                .setVidType(Integer.toString(videoModel.getVid_type()))
                .setUid(videoModel.getUid())
                .setItemType(Integer.toString(videoModel.getItem_type()));
        if (logParam != null) {
            paramBuilder.setCid(logParam.cid).setCPage(logParam.cPage).setCModule(logParam.cModule).setFModule(logParam.fModule).setRefreshNo(logParam.refreshNo);
        }
        if (searchLog != null) {
            paramBuilder.setKeyword(searchLog.getKeyword());
        }
        ActionLogger.Companion.sendFlower(paramBuilder);
    }

    /**
     * Changes the model itself: item and video types of 0 become 1 before any log reads them.
     */
    private void fillDefaultTypes(TDVideoModel videoModel) {
        if (videoModel.getItem_type() == 0) {
            videoModel.setItem_type(1);
        }
        if (videoModel.getVideo_type() == 0) {
            videoModel.setVideo_type(1);
        }
    }

    /**
     * Ends the wait for the front ad and applies whatever definitions were held, which may be
     * null.
     */
    private void onFrontAdFinished() {
        frontAdWaiting = false;
        applyDefinitions(deferredDefinition);
    }

    private void hideFinishView() {
        rlMediaFinish.setVisibility(View.GONE);
        flMediaFinishNew.setVisibility(View.GONE);
    }

    /**
     * Only the new finish layout is used; the older one is kept hidden.
     */
    private void showFinishView() {
        rlMediaFinish.setVisibility(View.GONE);
        flMediaFinishNew.setVisibility(View.VISIBLE);
        ImageLoader.load(activity, TextFormatUtils.addApiHost(videoModel.getPic())).centerCrop().noFade().into(ivMediaFinish);
        ivMediaTitle.setText(videoModel.getTitle());
    }

    private static void ignoreBoolean(Boolean value) throws Exception {
    }

    /**
     * Polls once a second while buffering continues. After 30 minutes it sends the "buffer" log,
     * and since that removes pending callbacks the polling stops. When buffering has ended it
     * clears its own callbacks.
     */
    private static class BufferingChecker implements Runnable {
        MediaContainerHolder mediaContainerHolder;

        public BufferingChecker(MediaContainerHolder mediaContainerHolder) {
            this.mediaContainerHolder = mediaContainerHolder;
        }

        @Override
        public void run() {
            if (mediaContainerHolder.bufferingActive) {
                if (System.currentTimeMillis() - mediaContainerHolder.bufferStartTime > 1800000L) {
                    mediaContainerHolder.sendPlayBufferLog("buffer");
                } else {
                    mediaContainerHolder.handler.postDelayed(mediaContainerHolder.bufferingChecker, 1000L);
                }
            } else {
                mediaContainerHolder.handler.removeCallbacksAndMessages(mediaContainerHolder.bufferingChecker);
            }
        }
    }

    /**
     * Holds the holder weakly, so a collected holder simply ignores call states.
     */
    private static class PhoneCallListener extends WeakPhoneStateListener<MediaContainerHolder> {

        public PhoneCallListener(MediaContainerHolder mediaContainerHolder) {
            super(mediaContainerHolder);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            MediaContainerHolder mediaContainerHolder = getReference();
            if (mediaContainerHolder == null) return;
            Log.i(TAG, "[Listener]电话号码:" + incomingNumber);
            switch (state) {
                // Ringing pauses a ready player, keeping its position; if the player is not ready
                // yet, pausedForCall is set instead so it restarts later.
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i(TAG, "[Listener]等待接电话:" + incomingNumber);
                    try {
                        if (mediaContainerHolder.player.isReady() && mediaContainerHolder.mediaVideoView != null) {
                            mediaContainerHolder.player.pauseSavingPosition();
                        } else {
                            mediaContainerHolder.pausedForCall = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // When the call ends, the view is resumed and the wake lock taken again, either
                // after a call pause or whenever the ready player is not playing.
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i(TAG, "[Listener]电话挂断:" + incomingNumber);
                    try {
                        if (mediaContainerHolder.pausedForCall) {
                            mediaContainerHolder.pausedForCall = false;
                            if (mediaContainerHolder.player.isReady() && mediaContainerHolder.mediaVideoView != null) {
                                mediaContainerHolder.mediaVideoView.resume();
                                mediaContainerHolder.acquireWakeLock();
                            }
                        } else if (!mediaContainerHolder.player.isPlaying() && mediaContainerHolder.player.isReady()
                                && mediaContainerHolder.mediaVideoView != null) {
                            mediaContainerHolder.mediaVideoView.resume();
                            mediaContainerHolder.acquireWakeLock();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i(TAG, "[Listener]通话中:" + incomingNumber);
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Applies the final control visibility and ad margins only when a fade finishes, so the
     * controls stay drawn during the fade-out.
     */
    private static class ControlAnimationListener implements Animation.AnimationListener {
        MediaContainerHolder mediaContainerHolder;

        public ControlAnimationListener(MediaContainerHolder mediaContainerHolder) {
            this.mediaContainerHolder = mediaContainerHolder;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == mediaContainerHolder.fadeOutAnim) {
                mediaContainerHolder.hideDefinitionButtons();
                mediaContainerHolder.llMediaControl.setVisibility(View.GONE);
                mediaContainerHolder.setAdMargins(false);
            } else if (animation == mediaContainerHolder.fadeInAnim) {
                mediaContainerHolder.llMediaControl.setVisibility(View.VISIBLE);
                mediaContainerHolder.setAdMargins(true);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Holds the holder weakly, so messages that arrive after it is collected are dropped.
     */
    private static class PlayerMessageHandler extends WeakHandler<MediaContainerHolder> {

        public PlayerMessageHandler(MediaContainerHolder mediaContainerHolder) {
            super(mediaContainerHolder);
        }

        @Override
        public void handleMessage(Message message) {
            MediaContainerHolder mediaContainerHolder = get2();
            if (mediaContainerHolder == null) return;
            switch (message.what) {
                case MSG_WHAT_HIDE_ToastInfo:
                    mediaContainerHolder.hideOverlayInfo();
                    break;
                case MSG_WHAT_HIDE_CONTROL:
                    mediaContainerHolder.setControlsVisible(View.GONE, false);
                    break;
                // Periodic check on a ready player. While buffering with a further URL available
                // it counts toward a switch; with the player playing, it then updates the progress
                // bars (unless the user is seeking), the share animation flag and the inline ad.
                case MSG_WHAT_SWITCH_CHECK: {
                    if (mediaContainerHolder.mediaVideoView == null) {
                        return;
                    }
                    if (mediaContainerHolder.bufferingActive && mediaContainerHolder.hasDefinitions && mediaContainerHolder.playUrlList.size() > 0
                            && mediaContainerHolder.currentUrlIndex < mediaContainerHolder.playUrlList.size() - 1) {
                        if (mediaContainerHolder.seekRepeatCounter > mediaContainerHolder.playTimeoutTime * 2) {
                            Message message1 = Message.obtain();
                            message1.what = MSG_WHAT_SWITCH_URL;
                            message1.arg1 = 1;
                            mediaContainerHolder.handler.sendMessageDelayed(message1, 0L);
                            mediaContainerHolder.bufferingActive = false;
                            mediaContainerHolder.seekRepeatCounter = 0;
                        } else {
                            mediaContainerHolder.seekRepeatCounter++;
                        }
                    } else {
                        mediaContainerHolder.seekRepeatCounter = 0;
                    }
                    if (!mediaContainerHolder.player.isPlaying()) {
                        return;
                    }
                    long position = mediaContainerHolder.player.getCurrentPosition();
                    long duration = mediaContainerHolder.player.getDuration();
                    if (duration > 0L) {
                        if (!mediaContainerHolder.seeking) {
                            // Maps the time to bar units: 60000 of 240000 ms with max 100 gives
                            // 25.
                            long pos = mediaContainerHolder.skbMediaProgress.getMax() * position / duration;
                            mediaContainerHolder.tvMediaCurrentDuration.setText(DurationFormatter.formatDuration((int) position));
                            mediaContainerHolder.skbMediaProgress.setProgress((int) pos);
                            mediaContainerHolder.pbMediaPlay.setProgress((int) pos);
                        }
                        if (mediaContainerHolder.videoModel == null) {
                            return;
                        }
                        // The share flag goes up 3 s after the real start: with head_t "10"
                        // already skipped the threshold is 13000 ms, otherwise 3000.
                        if (position > (mediaContainerHolder.headSeekDone ? 3000 + Integer.valueOf(mediaContainerHolder.videoModel.getHead_t()) * 1000 : 3000)
                                && !mediaContainerHolder.shareAnimShown) {
                            mediaContainerHolder.shareAnimShown = true;
                            mediaContainerHolder.videoModel.showShareAnim = true;
                            mediaContainerHolder.pageView.refreshVideoInfo(mediaContainerHolder.videoModel);
                        }
                        if (mediaContainerHolder.videoModel != null
                                && !TextUtils.isEmpty(mediaContainerHolder.videoModel.getAd_img())
                                && !mediaContainerHolder.adClosed) {
                            // Ad times are in seconds; 30 and 45 show the ad from 30000 to 45000
                            // ms. The break skips the hide below, and the view event is counted
                            // only when the ad goes from hidden to shown.
                            if (position >= mediaContainerHolder.videoModel.getAd_start_time() * 1000
                                    && position <= mediaContainerHolder.videoModel.getAd_end_time() * 1000) {
                                if (mediaContainerHolder.rlMediaAdContainer.getVisibility() == View.GONE) {
                                    StatUtils.countEvent(mediaContainerHolder.activity, "EVENT_AD_INSERTSCREEN_VIEW");
                                }
                                mediaContainerHolder.rlMediaAdContainer.setVisibility(View.VISIBLE);
                                break;
                            }
                            mediaContainerHolder.rlMediaAdContainer.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                // Saves the position, reports the switch with the old and new CDN and the reason
                // in arg1, then starts the next URL. With none left, it passes the 54321 code to
                // onPlayerError, which then skips further switching.
                case MSG_WHAT_SWITCH_URL:
                    if (mediaContainerHolder.mediaVideoView != null) {
                        if (mediaContainerHolder.currentUrlIndex + 1 < mediaContainerHolder.playUrlList.size()) {
                            try {
                                int pos = (int) mediaContainerHolder.player.getCurrentPosition();
                                mediaContainerHolder.mediaVideoView.setTag(Integer.valueOf(pos));
                                mediaContainerHolder.sendCdnSwitch(mediaContainerHolder.videoModel.getVid(),
                                        mediaContainerHolder.playUrlList.get(mediaContainerHolder.currentUrlIndex).define,
                                        mediaContainerHolder.playUrlList.get(mediaContainerHolder.currentUrlIndex).cdn_source,
                                        mediaContainerHolder.playUrlList.get(mediaContainerHolder.currentUrlIndex + 1).cdn_source,
                                        "" + message.arg1);
                                mediaContainerHolder.currentUrlIndex++;
                                mediaContainerHolder.currentPlayUrl = mediaContainerHolder.playUrlList.get(mediaContainerHolder.currentUrlIndex);
                                mediaContainerHolder.startPlayUrl(mediaContainerHolder.currentPlayUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            mediaContainerHolder.onPlayerError(ErrorCode.INVALID_REQUEST.Value(), 54321);
                        }
                    }
                    break;
                case MSG_WHDT_PLAY_ERROR:
                    if (ErrorCode.INVALID_REQUEST.Value() == message.what || ErrorCode.NETWORK_ERROR.Value() == message.what) {
                    } else if (ErrorCode.PROCESS_FAIL.Value() == message.what) {
                    } else {
                    }
                    // Final failure: the no-network/error overlay is shown, the spinner hidden and
                    // the controls disabled until the user reloads.
                    mediaContainerHolder.playStateController.setState(1);
                    mediaContainerHolder.pbMediaLoad.setVisibility(View.GONE);
                    mediaContainerHolder.disableControls();
                    break;
                default:
                    break;
            }
        }
    }
}
