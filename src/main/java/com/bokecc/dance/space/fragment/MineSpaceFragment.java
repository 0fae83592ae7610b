/*
 * Shows a user's space page as a pull-to-zoom list: the header carries the profile (avatar,
 * counts, level, follow button, medals) and the body pages through four tabs (published videos,
 * likes, talent info, tutorials). Each tab keeps its own page number, cursor, end flag, loading
 * flag and cached list. onCreateView builds the list, starts the profile and first-tab requests,
 * binds the upload service, registers two upload broadcast receivers and schedules a one-second
 * timer. That timer posts to handlers that draw edit and upload progress and insert a placeholder
 * card for the video being uploaded. setLevel switches tabs, and fetched lists normally reach the
 * adapter through refreshVideoList, while an exposure manager reads currentTab and per-tab
 * counters to tag impression logs.
 */
package com.bokecc.dance.space.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.ButterKnife;

import com.bokecc.badger.BadgeManager;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.SingleChooseDialog;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.ImageUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.NotificationUtils2;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.VideoUploader;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.videocrop.DensityUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.PhotoActivity;
import com.bokecc.dance.adapter.SCommonItemDecoration;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.interfacepack.LevelController;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.sdk.TransferInfoStore;
import com.bokecc.dance.sdk.UploadInfo;
import com.bokecc.dance.sdk.UploadService;
import com.bokecc.dance.services.VideoEditService;
import com.bokecc.dance.space.adapter.UserProfileAdapter;
import com.bokecc.dance.task.FollowHelper;
import com.bokecc.dance.views.BigLevelHelper;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.LevelIconBinder;
import com.bokecc.dance.views.pulltozoomview.PullToZoomBase;
import com.bokecc.dance.views.pulltozoomview.PullToZoomRecyclerViewEx;
import com.bokecc.dance.views.pulltozoomview.RecyclerViewHeaderAdapter;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.live.view.AvatarLiveView;
import com.bokecc.live.view.LiveFloatWindow;
import com.bokecc.log.ActionLogger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.DaRenSpaceInfoModel;
import com.ixdatia.datasdk.model.Medal;
import com.ixdatia.datasdk.model.PolicyModel;
import com.ixdatia.datasdk.model.Profileinfo;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.datasdk.model.SpaceShareInfoModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.liblog.video.ExposureData;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.exposure.ExposureManager;
import com.ixdatia.liblog.provider.ExposureInfoProvider;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

/**
 * Fragment that is both the tab controller (setLevel/getLevel through LevelController) and the
 * exposure data source handed to the adapter. Most methods read the shared field currentTab to
 * decide which tab's paging state they touch, so a change to tab numbering has to be made in
 * setLevel, the onBottom listener, refreshData, assignPageInfo, refreshVideoList, showEmptyState
 * and the exposure listener together.
 */
public class MineSpaceFragment extends BaseFragment implements LevelController, ExposureInfoProvider {

    private static final String TAG = "MineSpaceFragment";
    /**
     * Id given to the local upload card built by addLocalUpload. refreshVideoList does not insert
     * the card again when the item it checks already has this id or LOCAL_ID_DONE, and
     * removeLocalUpload rewrites this id to LOCAL_ID_DONE instead of deleting the card.
     */
    public static String LOCAL_ID_PLACEHOLDER = "-1";
    public static String LOCAL_ID_DONE = "-2";
    public static String FAILED_ID = "-3";

    /**
     * Titles passed to profileAdapter.setSourceAndModule in refreshVideoList, one per value of
     * currentTab: 0 videos, 1 likes, 2 talent info, 3 tutorials.
     */
    public static String TAB_VIDEO_TITLE = "视频";
    public static String TAB_TUTORIAL_TITLE = "教程";
    public static String TAB_LIKE_TITLE = "喜欢";
    public static String TAB_TALENT_TITLE = "达人信息";

    private View rootView;
    ViewStub liveWindowStub;

    private View headerView;
    private View zoomView;
    private PullToZoomRecyclerViewEx videoListView;
    private ImageView zoomImage;
    private ImageView changeCoverButton;
    private TextView shoppingText;
    private ImageView levelImage;
    private View bigLevelLayout;
    private BigLevelHelper bigLevelHelper;
    private LinearLayout followLayout;
    private RelativeLayout followContainer;
    private RelativeLayout avatarLayout;
    private CircleImageView avatarImage;
    private AvatarLiveView avatarLiveView;
    private ImageView avatarMaskImage;
    private ImageView shareButton;
    private ImageView shareButton1;
    private ImageView returnButton;
    private ImageView returnButton1;
    private TextView userNameText;
    private TextView userNameText1;
    private TextView followCountText;
    private TextView fansCountText;
    private RelativeLayout medalLayout;
    private RecyclerView medalList;
    private ImageView charterArrow;
    private MedalAdapter medalAdapter;
    private List<Medal> medals = new ArrayList<>();
    private TextView likeCountText;
    private TextView followButtonText;
    private LinearLayout followButtonLayout;
    private ImageView followToggleImage;
    private LinearLayout followCountLayout;
    private LinearLayout fansCountLayout;
    private RelativeLayout profileHeaderTitle;
    private RelativeLayout profileHeaderTitle1;

    /**
     * One adapter instance serves all four tabs; setVideos swaps in the current tab's list, and
     * the adapter also carries the header, footers, hint text, the upload card's visibility and
     * progress, and the recommend panel.
     */
    private UserProfileAdapter<TDVideoModel> profileAdapter;
    /**
     * Two-column grid for tabs 0, 1 and 3. setLevel swaps between this and
     * singleColumnLayoutManager only when the tab crosses to or from tab 2.
     */
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private StaggeredGridLayoutManager singleColumnLayoutManager;
    private FollowHelper followHelper;
    private Activity activity;
    /**
     * Space owner id. initListView reads it first as an int extra "uid", then lets a deep-link URI
     * override it, then falls back to a string "uid" extra while it is still 0.
     */
    private int userId;
    /**
     * Fan count shown in the header. bindProfile parses it from the profile, and
     * refreshFollowState moves it by one after a follow or unfollow so the counter changes without
     * another profile request.
     */
    private int fansCount;

    /**
     * True when the logged-in account id equals userId as a string. It gates the upload card, the
     * owner's empty-state hint, the share icons and the follow button.
     */
    private boolean isSelf;
    private boolean isFollowing;
    /**
     * Set when changing the cover had to ask for storage permission; onRequestPermissionsResult
     * opens the cover dialog only while it is set.
     */
    private boolean awaitingStoragePermission;
    /**
     * Starts from the intent's "isupdate" extra, is set by UploadProgressHandler while an upload
     * runs, and is cleared by clearEmptyState and by the timer task when no upload matches.
     * showEmptyState reads it to decide whether to show the owner's hint.
     */
    private boolean isUpdate;
    private boolean needsRefresh;
    private boolean fromSplash;
    /**
     * Guards addItemDecoration so that running initListView again does not stack a second spacing
     * decoration on the same RecyclerView.
     */
    private boolean headerDecorationAdded;
    /**
     * Set by showUploadHeader and cleared by cancelUpload. Both progress handlers call
     * showUploadHeader only while it is false.
     */
    private boolean uploadHeaderShown;
    /**
     * Share data loaded by loadShareInfo; when it stays null, shareSpace builds the share from the
     * profile fields instead.
     */
    private SpaceShareInfoModel shareInfo;


    //刷新次数标志位
    private int videoRequestIndex = 1;
    /**
     * Like videoRequestIndex, these counters go up by one with each load-more from onBottom and
     * down by one on pull-to-refresh, and the exposure code reports them as "refreshno".
     */
    private int tutorialRequestIndex = 1;
    private int likeRequestIndex = 1;
    /**
     * Copy of the current tab's request counter that is sent with exposure and track events. Tab 2
     * has no counter and always reports 1.
     */
    private int exposureRefreshNo = videoRequestIndex;
    /**
     * Fixed page code for exposure logs. setLevel and loadProfile change moduleCode per tab:
     * "M007" videos, "M008" likes, "" talent, "M044" tutorials.
     */
    private String pageCode = "P007";
    private String moduleCode = "M007";
    private String fromModule;
    
    /**
     * Set by EditProgressHandler when the edit progress reaches 100. After that the timer task
     * stops posting edit messages.
     */
    private boolean editFinished = false;
    /**
     * From the intent's "bgeditor" extra. While it is true and the edit is not finished, the timer
     * task keeps sending edit-progress messages.
     */
    private boolean bgEditor = false;
    /**
     * Drops a second profile request while one is in flight. Both response callbacks clear it, but
     * the no-network branch never sets it.
     */
    private boolean isRequestingProfile = false;
    /**
     * Set when a search result comes back, so setLevel reloads tab 0 even if videos are cached.
     * loadVideos clears it after a successful response.
     */
    private boolean searchRefreshPending = false;
    /**
     * java.util.Timer throws IllegalStateException if the same TimerTask is scheduled twice, so
     * initUpload schedules refreshTimerTask only once per fragment.
     */
    private boolean refreshTimerScheduled = false;

    /**
     * Automatic retries done since the last reset. addLocalUploadRetry increments it, and
     * UploadRetryReceiver compares it with RETRY_MAX_COUNT.
     */
    private int uploadRetryCount = 0;
    private final int RETRY_MAX_COUNT = 10;


    //=============================================================================
    // Upload-related state
    //=============================================================================
    private UploadService.UploadBinder uploadBinder;
    /**
     * uploadBinder stays null until onServiceConnected runs, so the timer task, the receivers and
     * the handlers test it before use.
     */
    private Intent uploadServiceIntent;
    private ServiceConnection uploadServiceConnection;
    private UploadStatusReceiver uploadStatusReceiver;
    private UploadRetryReceiver uploadRetryReceiver;
    /**
     * Snapshot of the stored upload list, taken at registration and again on every status
     * broadcast. UploadProgressHandler matches the entry whose id equals currentUploadId.
     */
    private List<UploadInfo> uploadingTasks;
    private boolean uploadServiceBound;
    /**
     * Runs refreshTimerTask every second on the Timer's own background thread. onDestroy cancels
     * both the timer and the task.
     */
    private Timer refreshTimer = new Timer();
    /**
     * Id of the upload whose progress is drawn. It comes from a status broadcast, or from the
     * binder when the timer finds none, and is cleared after the upload ends.
     */
    private String currentUploadId;
    /**
     * These upload parameters are filled from the failed upload's intent extras in
     * addLocalUploadRetry and passed unchanged to a new VideoUploader.
     */
    private String imgId = "null";
    private String backgroundNum = "0";
    private String title;
    private String tag;
    private String desc;
    private String fromTemplate = "-1";
    private String cameraIndex = "0";
    private long uploadTime;
    private PolicyModel uploadPolicy;
    private String uploadId;
    private String videoId;
    private boolean tinyVideo;
    private String coverPath;
    private String selectActiveId;
    private String filePath;
    /**
     * Placeholder card for the video being uploaded. UploadProgressHandler builds it once through
     * addLocalUpload, and removeLocalUpload nulls it.
     */
    private TDVideoModel localUploadModel;

    //=============================================================================
    // Pull-to-refresh scroll tracking (header title fade)
    //=============================================================================
    private int scrollOffset = 0;

    /**
     * Starts from the intent's "pid" extra; loadProfile replaces it with the profile's pid when
     * that is not 0.
     */
    private String pid = "0";
    /**
     * Selected tab: 0 videos, 1 likes, 2 talent info, 3 tutorials. onActivityResult sets it to -1
     * just before calling setLevel(0, true) after a search.
     */
    private int currentTab = 0;
    private int fromKey = -1;


    /**
     * Both handlers and the timer task refer to the fragment through weak references, so a task
     * still pending on the timer thread does not keep a destroyed fragment reachable.
     */
    private TimerTask refreshTimerTask = new ProgressTimerTask(this);
    private Handler uiHandler = new UploadProgressHandler(this);
    private Handler editHandler = new EditProgressHandler(this);

    /**
     * parseSchemeParams sets these from a deep link, and finishPage reads them to decide whether
     * to reopen the main screen.
     */
    private boolean fromScheme = false;
    private String schemeType = "0";
    /**
     * Time of the last video or tutorial load attempt. It is set even when the request is dropped
     * because one is already loading.
     */
    long lastRequestTime;
    LiveFloatWindow liveFloatWindow;

    /**
     * Timer task that runs every second off the main thread. It reads upload state and hands view
     * work to the two handlers as empty messages, but it writes currentUploadId and isUpdate
     * directly from the timer thread.
     */
    private static class ProgressTimerTask extends TimerTask {
        WeakReference<MineSpaceFragment> fragmentRef;
        public ProgressTimerTask(MineSpaceFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void run() {
            MineSpaceFragment fragment = fragmentRef.get();
            if (fragment == null) {return;}
            // Edit progress is polled only for a background edit and only until
            // EditProgressHandler marks it finished at 100.
            if (!fragment.isEditFinished() && fragment.bgEditor) {
                fragment.editHandler.sendEmptyMessage(0);
            }

            // With no binder yet, or once the binder reports the upload finished, nothing more is
            // done on this tick.
            if (fragment.uploadBinder == null || fragment.uploadBinder.isUploadFinished()) {
                return;
            }

            // When no status broadcast has supplied an id yet, the binder's current upload id is
            // adopted so the handler can look up the stored UploadInfo.
            if (fragment.currentUploadId == null) {
                fragment.currentUploadId = fragment.uploadBinder.getUploadId();
            }

            // An empty task list, or no id at all, means there is nothing to draw, so the flag
            // that keeps the owner's empty hint hidden is cleared. Otherwise UploadProgressHandler
            // redraws the progress.
            if (fragment.uploadingTasks.isEmpty() || fragment.currentUploadId == null) {
                fragment.isUpdate = false;
            } else {
                fragment.uiHandler.sendEmptyMessage(0);
            }
        }
    }


    /**
     * Handles "video.upload.error" broadcasts. A missing "needRetry" extra counts as retryable.
     * With the count starting at 0, automatic retries run while it is 0 through 10, which makes 11
     * retries spaced 2 seconds apart. The next error, with the count at 11, shows a dialog
     * instead.
     */
    private class UploadRetryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // needRetry false ends the retry chain: the progress card is hidden and the count is
            // reset, so a later upload starts with the full retry allowance.
            if (!intent.getBooleanExtra("needRetry", true)) {
                ToastUtil.getInstance().showToastSafe(activity,"上传失败，请重试！");
                // stop upload retry
                cancelUpload();
                uploadRetryCount = 0;
                return;
            }

            Log.d(TAG, "上传出错--重试:" +uploadRetryCount);
            // Over the limit, the user chooses. "Retry" resets the count to 0 and retries at once,
            // giving the upload a fresh run of automatic retries; "Cancel" only hides the progress
            // card.
            if (uploadRetryCount > RETRY_MAX_COUNT) {
                ToastUtil.getInstance().showToastSafe(activity,"上传失败，请重试");
                DialogFactory.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        uploadRetryCount = 0;
                        if(intent == null){return;}

                        addLocalUploadRetry(intent);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        cancelUpload();
                    }
                }, "", "上传失败，是否重试","重试","取消");
            } else {
                // The retry is posted on uiHandler with a 2 second delay; addLocalUploadRetry
                // rebuilds the upload from this same intent's extras.
                if(intent == null){return;}
                uiHandler.postDelayed(new Runnable() {
                    public void run() {
                        addLocalUploadRetry(intent);
                    }                }, 2000);
            }
        }
    }

    /**
     * Handles "video.upload" status broadcasts. It binds the service if that has not happened,
     * refreshes the task snapshot, records the upload id and branches on the "status" extra. A
     * missing status (-1) only updates the id.
     */
    private class UploadStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!uploadServiceBound) {
                bindUploadService();
            }

            // While the binder reports a non-empty video tag the broadcast is ignored;
            // UploadProgressHandler skips its work under the same test.
            if (uploadBinder != null && !TextUtils.isEmpty(uploadBinder.getVideoTag())) {
                return;
            }

            refreshUploadingTasks();
            String uploadId = intent.getStringExtra("uploadId");
            if (uploadId != null) {
                currentUploadId = uploadId;
            }

            int uploadStatus = intent.getIntExtra("status", -1);
            AppLogger.debug("upload_tag","uploadStatus :" + uploadStatus);
            switch (uploadStatus) {
                // Status 200 only forgets the current id; the timer keeps drawing until the binder
                // reports the upload finished.
                case 200:
                    currentUploadId = null;
                    break;
                // Status 400: the progress is pushed to 100 and the card hidden. On the video tab
                // the local card is marked done, and after 5 seconds retryUpload reloads the video
                // tab from the server.
                case 400:
                    UploadInfo uploadInfo = TransferInfoStore.getInstance().getUploadInfo(currentUploadId);
                    hideUploadProgress();
                    cancelUpload();
                    if (currentTab == 0 && uploadInfo != null && uploadInfo.getVideoInfo() != null) {
                        removeLocalUpload();
                    }
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            retryUpload();
                        }
                    }, 5000);
                    break;
                // Status 500: the video tab is reloaded at once, the profile is reloaded so counts
                // refresh, and the stored upload info for this id is removed.
                case 500:
                    retryUpload();
                    reloadProfile();
                    if (!TextUtils.isEmpty(currentUploadId)) {
                        TransferInfoStore.getInstance().removeUploadInfo(currentUploadId);
                        currentUploadId = null;
                    }
                    break;
            }
        }
    }

    /**
     * The activity is kept for the whole fragment and used without null checks, so every method
     * assumes the fragment is still attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Order matters. initRetainState builds the list view and adapter, and initExposure registers
     * on both, so it has to come after. The upload binding, receivers and timer do not depend on
     * the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        ButterKnife.bind(this, rootView);
        // The cached video list starts empty, so on a first view this always runs initListView; a
        // recreated view whose cached videos survived skips it.
        initRetainState();
        initUpload();
        loadShareInfo();
        initExposure();
        return rootView;
    }

    /**
     * Reads the launch parameters, builds the list view with its header, scroll, bottom and
     * pull-to-zoom listeners, creates the shared adapter, and starts the profile, recommend and
     * first video requests. It runs from initRetainState only when no videos are cached.
     */
    private void initListView() {
        try {
            userId = activity.getIntent().getIntExtra("uid", 0);
        }catch (Exception e){}

        // A deep link can replace the uid read above; fromScheme is reset first so finishPage
        // reacts only to this launch's URI.
        fromScheme = false;
        parseSchemeParams();
        pid = activity.getIntent().getStringExtra("pid");
        fromKey = activity.getIntent().getIntExtra("fromkey", -1);
        fromModule = activity.getIntent().getStringExtra("f_module");

        // check uid either by Bundle or own
        if (userId == 0) {
            try {
                // Fallback for callers that put uid as a String: "123" becomes 123. A missing or
                // non-numeric value leaves userId at 0.
                userId = Integer.valueOf((String) activity.getIntent().getExtras().get("uid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Compared as strings, so userId 123 matches account id "123". A logged-out viewer is
        // never the owner.
        isSelf = (AccountUtils.isLoggedIn() && (userId + "").equals(AccountUtils.getUserId()));
        // A launch with "isupdate" marks the tab as needing a refresh and keeps the owner's
        // empty-video hint hidden until clearEmptyState runs.
        isUpdate = activity.getIntent().getBooleanExtra("isupdate", false);
        if(isUpdate){
            needsRefresh = true;
        }

        StatUtils.countEventWithLabel(activity.getApplicationContext(), "EVENT_PROFILE_SPACE_NUM_NEW", "2");
        StatUtils.countEvent(activity.getApplicationContext(), "EVENT_PROFILE_SPACE_NUM_FOUR_FIVE_NEW");

        Log.e(TAG, "mSuid : " + userId + "mPid  : " + pid);
        fromSplash = activity.getIntent().getBooleanExtra("KEY_PARAM_IS_FROM_SPLASH", false);
        bgEditor = activity.getIntent().getBooleanExtra("bgeditor", false);
        bindTitleViews();
        // The top title bar starts invisible; the scroll listener below fades it in as the list
        // moves up.
        profileHeaderTitle.setAlpha(0f);
        videoListView = (PullToZoomRecyclerViewEx) rootView.findViewById(R.id.user_space_video_listview);
        videoListView.getPullRootView().setItemAnimator(null);
        videoListView.setVisibility(View.VISIBLE);
        // The profile header is wrapped in a header holder with type 1; bindAdapterListeners later
        // adds it to the adapter.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.layout_header_user_profile, null);
        headerHolder = new RecyclerViewHeaderAdapter.HeaderHolder(1, new RecyclerView.ViewHolder(headerView) {
            @Override
            public String toString() {
                return super.toString();
            }
        });
        videoListView.getPullRootView().addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                // Load-more per tab, skipped once that tab's end flag is set. The request counter
                // used for exposure is advanced after each call; the talent tab has no counter.
                super.onBottom();
                Log.d(TAG, "loading old data");
                // load older
                if (currentTab == 0) {
                    if (!videosEnd) {
                        loadVideos(false);
                        videoRequestIndex++;
                    }
                } else if (currentTab == 1) {
                    if (!likesEnd) {
                        loadLikes(false);
                        likeRequestIndex++;
                    }
                } else if (currentTab == 2) {
                    if (!talentsEnd) {
                        loadTalents(false);
                    }
                } else if (currentTab == 3) {
                    if (!tutorialsEnd) {
                        loadTutorials(false);
                        tutorialRequestIndex++;
                    }
                }
            }

        });

        videoListView.getPullRootView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The offset accumulates raw dy values, and scrollToTop resets it to 0 after
                // jumping back.
                scrollOffset += dy;
                // Cross-fade over the first 300 px: at 150 px alpha is 0.5, so both title bars are
                // half visible; at 300 px the top bar is fully shown and the cover bar, mask and
                // line are hidden.
                float alpha = scrollOffset / 300f;
                profileHeaderTitle1.setAlpha(1 - alpha);
                profileMaskImage.setAlpha(1 - alpha);
                profileHeaderTitle.setAlpha(alpha);
                lineImage.setAlpha(alpha);
            }
        });
        videoListView.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            @Override
            public void onPullZoomRefresh() {
                // loadProfile(true) only rebinds the header; refreshData reloads the current tab
                // from page 1.
                loadProfile(true);
                refreshData();
                // Pull-to-refresh lowers the tab's counter, e.g. from 3 after two load-mores back
                // to 2.
                if (currentTab == 0) {
                    videoRequestIndex--;
                } else if (currentTab == 1) {
                    likeRequestIndex--;
                } else if (currentTab == 3) {
                    tutorialRequestIndex--;
                }
            }

            @Override
            public void onPullZoomScroll(int offset) {

            }
        });
        // Two columns for the staggered grid; the talent tab uses the one-column manager.
        final int col = 2;
        staggeredLayoutManager = new StaggeredGridLayoutManager(col, StaggeredGridLayoutManager.VERTICAL);
        singleColumnLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        videoListView.setHideHeader(false);
        videoListView.setZoomEnabled(true);
        videoListView.setParallax(false);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        //屏幕宽度
        int mScreenWidth = dm.widthPixels;
        // Header height is 15/16 of the screen width: a 1080 px wide screen gives 1080 / 16 * 15 =
        // 1012 px. bindProfile sets the same ratio again after layout.
        videoListView.setHeaderLayoutParams(new AbsListView.LayoutParams(mScreenWidth, (int) (mScreenWidth / 16.0f * 15)));

        // The adapter needs the space uid, this fragment and this exposure source before any list
        // is set on it.
        profileAdapter = new UserProfileAdapter<>(activity);
        profileAdapter.setSpaceUid(userId);
        profileAdapter.setSpaceFragment(this);
        profileAdapter.setShowAvatar(false);
        profileAdapter.setExposureSource(this);
        bindHeaderViews();
        bindZoomView();
        // The profile request runs in the background; bindProfile fills the header views bound
        // just above when the response arrives.
        reloadProfile();
        bindClickListeners();
        loadRecommend();
        videoListView.setAdapterWithLayout(profileAdapter, staggeredLayoutManager);
        int defaultSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        SparseArray<SCommonItemDecoration.SpacingConfig> spacingConfig = new SparseArray<>();
        // A 4 dp spacing entry is registered under key 3 of the decoration's config.
        spacingConfig.put(3,
                new SCommonItemDecoration.SpacingConfig(defaultSpacing,
                        defaultSpacing, true, true));
        if (!headerDecorationAdded) {
            videoListView.getPullRootView().addItemDecoration(new SCommonItemDecoration(spacingConfig, true));
            headerDecorationAdded = true;
        }

        // The first video page is requested only when the network is up; otherwise the profile
        // request shows the network toast.
        if (NetWorkHelper.isNetworkAvailable(activity.getApplicationContext())) {
            ActionLogger.LogSender.logTabEvent("空间页-视频");
            loadVideos(true);
        }
        // The header holder is added after the adapter is set on the list view.
        bindAdapterListeners();
        initReturnButtons();
    }

    /**
     * Creates the exposure manager with page code P007. Its params listener picks the refresh
     * number from the current tab's counter, so a tab change between exposure batches changes the
     * number reported.
     */
    private void initExposure() {
        exposureHelper = new ExposureManager();
        exposureHelper.putParam("c_page", pageCode);
        exposureHelper.setParamsListener(new ExposureManager.ParamsListener() {

            @Override
            public void applyParams(HashMap<String, Object> params) {
                if (currentTab == 0) {
                    exposureRefreshNo = videoRequestIndex;
                } else if (currentTab == 1) {
                    exposureRefreshNo = likeRequestIndex;
                } else if (currentTab == 3){
                    exposureRefreshNo = tutorialRequestIndex;
                } else if (currentTab == 2) {
                    exposureRefreshNo = 1;
                }
                params.put("refreshno", Integer.toString(exposureRefreshNo));
                params.put("c_module", moduleCode);
                params.put("f_module", fromModule);
            }
        });
        // Video exposure items are turned into track events through logVideoSend.
        exposureHelper.setVideoSendListener(item -> logVideoSend(item));
        // Registration needs the RecyclerView and adapter that initListView created.
        exposureHelper.register(videoListView.getPullRootView(), profileAdapter);
    }

    private void logVideoSend(ExposureItem item) {
        // Only items that are VideoModel instances produce a track event; any other item type is
        // ignored.
        if (item instanceof VideoModel) {
            VideoModel model = (VideoModel) item;
            ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder()
                    .fromModule(fromModule)
                    .pageCode(pageCode)
                    .moduleCode(moduleCode)
                    .refreshNo(Integer.toString(exposureRefreshNo))
                    .vid(model.getVid())
                    .recInfo(model.getRecinfo())
                    .rToken(model.getRtoken())
                    .showRank(model.getShowRank())
                    .posRank(model.getPosrank())
                    .position(model.getPosition())
                    .page(model.getPage())
                    .vidType(Integer.toString(model.getVid_type()))
                    .uid(model.getUid())
                    .itemType(Integer.toString(model.getItem_type()));
            ActionLogger.LogSender.logTrackEvent(builder);
        }
    }

    @Override
    public ExposureData onGet() {
        // Exposure data the adapter reads through setExposureSource(this); it reflects moduleCode
        // and exposureRefreshNo at the moment of the call.
        return new ExposureData.ExposureDataBuilder()
                .setCModule(moduleCode)
                .setCPage(pageCode)
                .setFModule(fromModule)
                .setRefreshNo(Integer.toString(exposureRefreshNo))
                .build();
    }

    /**
     * Profile header holder created in initListView and added to the adapter in
     * bindAdapterListeners.
     */
    RecyclerViewHeaderAdapter.HeaderHolder headerHolder;
    private void initReturnButtons() {
        returnButton1.setImageResource(R.drawable.icon_space_return1);
        returnButton.setImageResource(R.drawable.icon_space_return2);
        returnButton.setVisibility(View.VISIBLE);
        returnButton1.setVisibility(View.VISIBLE);
    }


    private ImageView searchButton;
    private ImageView searchButton1;
    /**
     * Each title control exists twice: one copy in the top bar that fades in on scroll and one on
     * the cover that fades out. Both share buttons start hidden here.
     */
    private void bindTitleViews() {
        profileHeaderTitle = (RelativeLayout) rootView.findViewById(R.id.profile_header_title);
        profileHeaderTitle1 = (RelativeLayout) rootView.findViewById(R.id.profile_header_title1);
        returnButton = (ImageView) rootView.findViewById(R.id.iv_return);
        returnButton1 = (ImageView) rootView.findViewById(R.id.iv_return1);
        shareButton = (ImageView) rootView.findViewById(com.ixdatia.fitness.R.id.iv_share);
        shareButton.setVisibility(View.GONE);
        shareButton1 = (ImageView) rootView.findViewById(R.id.iv_share1);
        shareButton1.setVisibility(View.GONE);
        searchButton = (ImageView) rootView.findViewById(R.id.iv_search);
        searchButton1 = (ImageView) rootView.findViewById(R.id.iv_search1);
        userNameText = (TextView) rootView.findViewById(com.ixdatia.fitness.R.id.tv_user_name);
        userNameText1 = (TextView) rootView.findViewById(R.id.tv_user_name1);
        lineImage = (ImageView) rootView.findViewById(R.id.iv_line);
        profileMaskImage = (ImageView) rootView.findViewById(R.id.iv_profile_mask);

        // Owner-only share icons; isSelf is already set because initListView computes it before
        // this call.
        if (isSelf) {
            shareButton.setImageResource(R.drawable.icon_space_share2);
            shareButton1.setImageResource(R.drawable.icon_space_share1);
        }
    }


    private void bindZoomView() {
        // The zoom view is owned by the pull-to-zoom list; its image is handed back so the list
        // can scale it on pull.
        zoomView = videoListView.getZoomView();
        zoomImage = (ImageView) zoomView.findViewById(R.id.iv_zoom);
        videoListView.setIv_zoom(zoomImage);
    }

    private void bindHeaderViews() {
        // Header child views come from the list's header view, so this must run after the list
        // view and header holder exist.
        headerView = videoListView.getHeaderView();
        avatarMaskImage = (ImageView) headerView.findViewById(R.id.iv_avatar_mask);
        followCountLayout = (LinearLayout) headerView.findViewById(R.id.ll_space_follow);
        fansCountLayout = (LinearLayout) headerView.findViewById(R.id.ll_space_fans);
        avatarLayout = (RelativeLayout) headerView.findViewById(R.id.rl_profile_avatar);
        avatarImage = (CircleImageView) headerView.findViewById(com.ixdatia.fitness.R.id.avatar);
        avatarLiveView = (AvatarLiveView) headerView.findViewById(com.ixdatia.fitness.R.id.view_avatar_live);
        levelImage = (ImageView) headerView.findViewById(R.id.iv_profile_level);
        followCountText = (TextView) headerView.findViewById(com.ixdatia.fitness.R.id.tv_follow);
        fansCountText = (TextView) headerView.findViewById(R.id.tv_fans);
        likeCountText = (TextView) headerView.findViewById(R.id.tv_profile_zan);
        followButtonLayout = (LinearLayout) headerView.findViewById(R.id.ll_follow);
        followContainer = (RelativeLayout) headerView.findViewById(R.id.rl_follow_container);
        followButtonText = (TextView) headerView.findViewById(R.id.tv_profile_follow);
        followToggleImage = (ImageView) headerView.findViewById(R.id.iv_toggle);
        shoppingText = (TextView) headerView.findViewById(R.id.tv_shopping);
        followLayout = (LinearLayout) headerView.findViewById(R.id.follow_layout);
        bigLevelLayout = headerView.findViewById(com.ixdatia.fitness.R.id.layout_big_level);
        bigLevelHelper = new BigLevelHelper(activity, bigLevelLayout);
        changeCoverButton = (ImageView) headerView.findViewById(R.id.iv_change_cover);
        medalLayout = (RelativeLayout) headerView.findViewById(R.id.layout_medal);
        medalList = (RecyclerView) headerView.findViewById(R.id.rv_medals);
        charterArrow = (ImageView) headerView.findViewById(com.ixdatia.fitness.R.id.iv_arrow);
        ((BaseActivity) getHostActivity()).addChildSlideView(medalList);
    }

    public void refreshData() {
        // Resets the search key and the like, video and talent positions, and only the current
        // tab's cursor and page, then reloads that tab with needRefresh true, which keeps the
        // scroll position. The other tabs keep their paging state.
        Log.d(TAG, "开始刷新-->" + currentTab);
        searchKey = "";
        likePosition = 1;
        videoPosition = 1;
        talentPosition = 1;

        if (currentTab == 0) {
            videoCursor = "0";
            videoPage = 1;
        } else if (currentTab == 1) {
            likeCursor = "0";
            likePage = 1;
        } else if (currentTab == 2) {
            talentPage = 1;
        } else if (currentTab == 3) {
            tutorialCursor = "0";
            tutorialPage = 1;
        }

        setLevel(currentTab, true);
    }




    private void bindProfile() {
        // Fills the header from profileInfo. Every block that reads a field is guarded by a null
        // check except the adapter calls, and bindCharters runs last in both cases.
        profileAdapter.setDakaEnabled(isSelf);

        // 更新头像
        profileAdapter.setProfileInfo(profileInfo);
        // Avatar URLs are prefixed with the API host and loaded at 200x200; an empty URL falls
        // back to the default round head.
        if (profileInfo != null && !TextUtils.isEmpty(profileInfo.avatar_big)) {
            GlideUtils.displayUrlBitmapCallback(TextFormatUtils.addApiHost(profileInfo.avatar_big), avatarImage,
                    R.drawable.default_round_head, R.drawable.default_round_head, 200, 200);
        } else {
            avatarImage.setImageResource(R.drawable.default_round_head);
        }
        // The cover image is replaced only when space_pic is set, so an empty value leaves the
        // previous cover showing.
        if (profileInfo != null && !TextUtils.isEmpty(profileInfo.space_pic)) {
            GlideUtils.displayUrlSizedCrop(TextFormatUtils.addApiHost(profileInfo.space_pic), zoomImage, 640, 640);
        }
        if(profileInfo != null) {
            followCountText.setText(TextFormatUtils.formatCountLegacy(profileInfo.follow_num));
            fansCountText.setText(TextFormatUtils.formatCountLegacy(profileInfo.fans_num));
            // goods_receive is numeric, so it is turned into a String before the shared count
            // formatter.
            likeCountText.setText(TextFormatUtils.formatCountLegacy(profileInfo.goods_receive + ""));
        }
        // The shop link shows only when shop_url is set, and each bind with a shop link sends a
        // display log through openRetailerDisplay.
        if(profileInfo != null && !TextUtils.isEmpty(profileInfo.shop_url)){
            shoppingText.setVisibility(View.VISIBLE);
            openRetailerDisplay(profileInfo);
        } else {
            shoppingText.setVisibility(View.GONE);
        }

        try {
            if (profileInfo != null) {
                // Integer.valueOf throws NumberFormatException on null or non-numeric text, which
                // leaves fansCount at 0.
                fansCount = Integer.valueOf(profileInfo.fans_num);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            fansCount = 0;
        }

        if(profileInfo != null) {
            // Teaching level above 3. The owner keeps the follow layout; other viewers get it
            // hidden and the follow container re-margined around the measured follow button.
            if(profileInfo.level_teach != 0 && profileInfo.level_teach > 3){
                int uid = 0;
                try {
                    uid = Integer.parseInt(AccountUtils.getUserId());
                } catch (Exception e){ }
                if(AccountUtils.isLoggedIn() && profileInfo.id == uid){
                    followLayout.setVisibility(View.VISIBLE);
                } else {
                    // The button is measured with UNSPECIFIED specs so its natural height is known
                    // before layout.
                    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    followButtonLayout.measure(w, h);
                    int height = followButtonLayout.getMeasuredHeight();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) followContainer.getLayoutParams();
                    // Bottom margin centres the button in a 78 dp band: at density 3 the band is
                    // 234 px, so a 90 px button gives 117 - 45 = 72 px.
                    params.setMargins(CommonUtils.dpToPx(activity, 20f), CommonUtils.dpToPx(activity, 35f), 0, CommonUtils.dpToPx(activity, 78f) / 2 - height / 2);
                    followContainer.setLayoutParams(params);
                    followLayout.setVisibility(View.GONE);
                }
                LevelIconBinder.setLevelIcon(profileInfo.level_teach, levelImage);
                bigLevelLayout.setVisibility(View.GONE);
                levelImage.setVisibility(View.VISIBLE);
            } else {
                // Levels 1 to 3 show the small icon; level 0 shows the big level layout instead.
                if(profileInfo.level_teach != 0) {
                    bigLevelLayout.setVisibility(View.GONE);
                    levelImage.setVisibility(View.VISIBLE);
                    LevelIconBinder.setLevelIcon(profileInfo.level_teach, levelImage);
                } else {
                    bigLevelLayout.setVisibility(View.VISIBLE);
                    levelImage.setVisibility(View.GONE);
                }
                followLayout.setVisibility(View.VISIBLE);
            }
            followContainer.setVisibility(View.VISIBLE);

            // updateAvatarLayout reads profileInfo without a null check, so it is called only
            // inside this non-null block.
            updateAvatarLayout();


            // A level that does not parse as an integer is shown as level 0.
            if (!TextUtils.isEmpty(profileInfo.level)) {
                try {
                    bigLevelHelper.setLevel(Integer.valueOf(profileInfo.level));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    bigLevelHelper.setLevel(0);
                }
            }

            // The keyword wins over the name; when both are empty the name views keep their
            // earlier text.
            if (!TextUtils.isEmpty(profileInfo.keyword)) {
                userNameText.setText(profileInfo.keyword);
                userNameText1.setText(profileInfo.keyword);
            } else if (!TextUtils.isEmpty(profileInfo.name)) {
                userNameText.setText(profileInfo.name);
                userNameText1.setText(profileInfo.name);
            }

            // The owner gets no follow button or toggle. Other viewers get the button state from
            // is_follow, where only "1" counts as followed, and isFollowing is set to match.
            if (isSelf) {
                followButtonLayout.setVisibility(View.GONE);
                followToggleImage.setVisibility(View.GONE);
            } else {
                followButtonLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(profileInfo.is_follow) && profileInfo.is_follow.equals("1")) { // 该用户已经关注
                    followButtonText.setText(getResources().getString(R.string.unfollow));
                    followButtonLayout.setBackgroundResource(R.drawable.shape_solid_fff5f5f5_r3);
                    followButtonText.setTextColor(Color.LTGRAY);
                    CommonUtils.setLeftDrawable(followButtonText, R.drawable.btn_follow_pre, activity.getApplicationContext());
                    isFollowing = true;
                    updateFollowToggle();
                } else { // 用户没有关注，显示关注按钮
                    followButtonText.setText(getResources().getString(R.string.follow));
                    followButtonLayout.setBackgroundResource(R.drawable.shape_gradient_r100);
                    followButtonText.setTextColor(Color.WHITE);
                    CommonUtils.setLeftDrawable(followButtonText, R.drawable.btn_follow, activity.getApplicationContext());
                    isFollowing = false;
                    updateFollowToggle();
                }
                followToggleImage.setVisibility(View.VISIBLE);
            }


            // The cover's bottom margin starts at 80 dp and drops 22 dp without a team name and 44
            // dp without province and city, e.g. both missing gives 80 - 22 - 44 = 14 dp.
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoomImage.getLayoutParams();
            final int[] bottomMargin = new int[]{CommonUtils.dpToPx(activity, 80f)};
            int dis = CommonUtils.dpToPx(activity, 22f);
            if (TextUtils.isEmpty(profileInfo.team_name)) {
                bottomMargin[0] -= dis;
            }
            if (TextUtils.isEmpty(profileInfo.province) && TextUtils.isEmpty(profileInfo.city)) {
                bottomMargin[0] -= dis * 2;
            }
            params.bottomMargin = bottomMargin[0];
            zoomImage.setLayoutParams(params);
            // The margin and the 16:15 header size are applied again after the header's next
            // layout pass.
            videoListView.getHeaderView().post(new Runnable() {
                @Override
                public void run() {
                    params.bottomMargin = bottomMargin[0];
                    zoomImage.setLayoutParams(params);
                    // 空间页背景宽高比例16/15
                    videoListView.setHeaderSize(CommonUtils.getScreenWidth((Context) activity), CommonUtils.getScreenWidth((Context) activity) * 15 / 16);
                }
            });
            // These listeners are replaced on each bind, so repeated profile loads do not stack
            // handlers.
            followToggleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    toggleRecommend();
                    updateFollowToggle();
                }
            });
            shoppingText.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    if(profileInfo != null && !TextUtils.isEmpty(profileInfo.shop_url)) {
                        // shop_url_type "1" opens the web view and "2" uses a second opener; any
                        // other type opens nothing but still logs the click and refreshes the
                        // badge.
                        if (TextUtils.equals("1", profileInfo.shop_url_type)) {
                            IntentUtils.openWebView(activity, profileInfo.shop_url);
                        } else if (TextUtils.equals("2", profileInfo.shop_url_type)) {
                            IntentUtils.openYouzan(activity, profileInfo.shop_url);
                        }
                        StatUtils.countEvent(activity, "EVENT_SHOP_CLICK");
                        openRetailerClick(profileInfo);
                        BadgeManager.with(activity).refresh();
                    }
                }
            });
        }

        // With no charters, or no profile, bindCharters hides the medal row.
        bindCharters();
    }

    private void updateAvatarLayout() {
        // Two avatar layouts. The plain one (no head_url and not live) is 88x100 dp with the level
        // badge at 65 dp; the decorated one is 128x130 dp with the avatar pushed down 30 dp for
        // the frame and the badge at 90 dp.
        if(TextUtils.isEmpty(profileInfo.head_url) && profileInfo.live_status != 1){
            avatarMaskImage.setVisibility(View.GONE);

            avatarImage.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarLayout.getLayoutParams();
            params.width = DensityUtil.dpToPx(activity, 88);
            params.height = DensityUtil.dpToPx(activity, 100);
            params.leftMargin = DensityUtil.dpToPx(activity, 10);
            avatarLayout.setLayoutParams(params);
            RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) avatarImage.getLayoutParams();
            avatarParams.topMargin = DensityUtil.dpToPx(activity, 0);
            avatarImage.setLayoutParams(avatarParams);
            RelativeLayout.LayoutParams levelParams = (RelativeLayout.LayoutParams) bigLevelLayout.getLayoutParams();
            levelParams.topMargin = DensityUtil.dpToPx(activity, 65);
            bigLevelLayout.setLayoutParams(levelParams);

            if(avatarLiveView.getVisibility() == View.VISIBLE) {
                avatarLiveView.setVisibility(View.GONE);
                avatarLiveView.cancelAnim();
            }
        } else {
            // head_url values ending in ".gif" are loaded with displayUrlOriginal; others with
            // displayUrl.
            if(!TextUtils.isEmpty(profileInfo.head_url) && profileInfo.head_url.endsWith(".gif")){
                GlideUtils.displayUrlOriginal(TextFormatUtils.addApiHost(profileInfo.head_url), avatarMaskImage);
            } else if (!TextUtils.isEmpty(profileInfo.head_url)) {
                GlideUtils.displayUrl(TextFormatUtils.addApiHost(profileInfo.head_url), avatarMaskImage);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarLayout.getLayoutParams();
            params.width = DensityUtil.dpToPx(activity, 128);
            params.height = DensityUtil.dpToPx(activity, 130);
            params.leftMargin = 0;
            avatarLayout.setLayoutParams(params);
            RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) avatarImage.getLayoutParams();
            avatarParams.topMargin = DensityUtil.dpToPx(activity, 30);
            avatarImage.setLayoutParams(avatarParams);
            RelativeLayout.LayoutParams levelParams = (RelativeLayout.LayoutParams) bigLevelLayout.getLayoutParams();
            levelParams.topMargin = DensityUtil.dpToPx(activity, 90);
            bigLevelLayout.setLayoutParams(levelParams);
            // A live user with a non-zero id gets the 108 dp live view in place of the avatar. The
            // avatar is made INVISIBLE rather than GONE, so it keeps its space in the layout.
            if(profileInfo.live_status == 1 && profileInfo.id != 0){
                RelativeLayout.LayoutParams avatarLiveParams = (RelativeLayout.LayoutParams) avatarLiveView.getLayoutParams();
                avatarLiveParams.topMargin = DensityUtil.dpToPx(activity, 20);
                avatarLiveParams.width = ScreenUtils2.dpToPx(108f);
                avatarLiveParams.height = ScreenUtils2.dpToPx(108f);
                avatarLiveView.setLayoutParams(avatarLiveParams);
                avatarLiveView.setVisibility(View.VISIBLE);
                avatarImage.setVisibility(View.INVISIBLE);
                avatarLiveView.startAnim(profileInfo.avatar_big, profileInfo.id + "", "2");
                avatarMaskImage.setVisibility(View.GONE);
            } else {
                avatarLiveView.setVisibility(View.GONE);
                avatarLiveView.cancelAnim();
                avatarImage.setVisibility(View.VISIBLE);
                avatarMaskImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private void toggleRecommend() {
        // The panel state is kept in the toggle view's tag. A null tag counts as closed, so the
        // first toggle opens the panel and logs the show event.
        if ("open".equals(followToggleImage.getTag())) {
            profileAdapter.setShowRecommend(false);
            followToggleImage.setTag("close");
        } else {
            profileAdapter.setShowRecommend(true);
            followToggleImage.setTag("open");

            StatUtils.countEvent(activity, "EVENT_PROFILE_SPACE_RECOMMEND_PANEL_SHOW");
        }
        profileAdapter.notifyDataSetChanged();
    }

    private void updateFollowToggle() {
        // Four icons: grey for an already-followed user, coloured otherwise, each pointing up when
        // the panel is open and down when it is closed.
        if (isFollowing) {
            if ("open".equals(followToggleImage.getTag())) {
                followToggleImage.setImageResource(R.drawable.icon_upward_grey);
            } else {
                followToggleImage.setImageResource(R.drawable.icon_downward_grey);
            }
        } else {
            if ("open".equals(followToggleImage.getTag())) {
                followToggleImage.setImageResource(R.drawable.icon_upward);
            } else {
                followToggleImage.setImageResource(R.drawable.icon_downward);
            }
        }
    }

    private ImageView lineImage;
    private ImageView profileMaskImage;

    /**
     * Click handlers for the title bars, counters, follow, share, search, cover and avatar.
     */
    private void bindClickListeners() {
        profileHeaderTitle.setOnClickListener(v -> onHeaderClick(v));
        profileHeaderTitle1.setOnClickListener(v -> onHeaderClick1(v));
        returnButton.setOnClickListener(v -> onReturnClick(v));
        returnButton1.setOnClickListener(v -> onReturnClick1(v));
        followButtonLayout.setOnClickListener(v -> onFollowClick(v));
        followCountLayout.setOnClickListener(v -> onFollowCountClick(v));
        fansCountLayout.setOnClickListener(v -> onFansClick(v));
        shareButton1.setOnClickListener(v -> onShareClick1(v));
        shareButton.setOnClickListener(v -> onShareClick(v));
        searchButton.setOnClickListener(v -> onSearchButtonClick(v));
        searchButton1.setOnClickListener(v -> onSearchButton1Click(v));
        // The change-cover click is bound only on the viewer's own space, compared by string id.
        if(String.valueOf(userId).equals(AccountUtils.getUserId()))
            changeCoverButton.setOnClickListener(v -> onChangeCoverClick(v));
        avatarImage.setOnClickListener(v -> onAvatarClick(v));
    }

    @SensorsDataInstrumented
    private static void onHeaderClick1(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private static void onHeaderClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onReturnClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        goBack();
    }

    @SensorsDataInstrumented
    private void onReturnClick1(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        goBack();
    }

    @SensorsDataInstrumented
    private void onFollowClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        if (TextUtils.isEmpty(userId + "")) {
            return;
        }

        if (profileInfo == null) {
            return;
        }

        // The button is disabled for one second to absorb double taps while the dialog or request
        // starts.
        v.setEnabled(false);
        v.postDelayed(() -> restoreClickable(v), 1000);
        // Unfollowing needs confirmation. Following goes straight to checkLoginAndFollow; the
        // counters and button update later in refreshFollowState.
        if (isFollowing) {
            DialogFactory.createGeneralDialog(activity, (di, which) -> onUnfollowConfirmed(di, which), null, "",
                    "要取消关注 " + profileInfo.name + " 吗？", "取消关注", "放弃");
        } else {
            StatUtils.countEvent(activity.getApplicationContext(), "EVENT_PROFILE_SPACE_FOLLOW_FOUR_FIVE");
            checkLoginAndFollow("follow_user");
            // Tag "close" followed by toggleRecommend flips the tag to "open", so following always
            // leaves the recommend panel open and logs the panel-show event.
            profileAdapter.setShowRecommend(true);
            profileAdapter.notifyDataSetChanged();
            followToggleImage.setTag("close");
            toggleRecommend();
            updateFollowToggle();
        }
    }

    private static void restoreClickable(View v) {
        v.setEnabled(true);
    }

    @SensorsDataInstrumented
    private void onUnfollowConfirmed(DialogInterface di, int which) {
        SensorsDataAutoTrackHelper.trackDialog(di, which);
        StatUtils.countEvent(activity.getApplicationContext(), "EVENT_PROFILE_SPACE_UNFOLLOW_FOUR_FIVE");
        checkLoginAndFollow("unfollow_user");
    }

    @SensorsDataInstrumented
    private void onFollowCountClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // The follow count is checked as the string "0", while the fan check below uses the
        // locally adjusted fansCount.
        if (profileInfo != null && "0".equals(profileInfo.follow_num)) {
            ToastUtil.getInstance().showToastSafe(activity.getApplicationContext(), "暂无关注人");
            return;
        }
        if (profileInfo != null && profileInfo.id != 0) {
            IntentUtils.openFans(activity, false, profileInfo.id + "");
        }
    }

    @SensorsDataInstrumented
    private void onFansClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        if (profileInfo != null && fansCount == 0) {
            ToastUtil.getInstance().showToastSafe(activity.getApplicationContext(), "暂无粉丝");
            return;
        }
        if (profileInfo != null && profileInfo.id != 0) {
            IntentUtils.openFans(activity, true, profileInfo.id + "");
        }
    }

    @SensorsDataInstrumented
    private void onShareClick1(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        showShareDialog();
    }

    @SensorsDataInstrumented
    private void onShareClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        showShareDialog();
    }

    @SensorsDataInstrumented
    private void onSearchButtonClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        openSearch();
        // Both search buttons are briefly disabled to stop a second search page opening.
        ScreenUtils2.disableViewTemporarily(v);
    }

    @SensorsDataInstrumented
    private void onSearchButton1Click(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        openSearch();
        ScreenUtils2.disableViewTemporarily(v);
    }

    @SensorsDataInstrumented
    private void onChangeCoverClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Changing the cover requires being logged in, having a bound phone number (otherwise a
        // toast and the bind-phone page) and being the space owner.
        if (!AccountUtils.isLoggedIn()) {
            return;
        }
        try {
            if (TextUtils.isEmpty(AppPrefs.getMobileNo(activity.getApplicationContext()))) {
                ToastUtil.getInstance().showToastSafe(activity, getResources().getString(R.string.txt_bandphone1, "修改背景"));
                IntentUtils.openBindPhoneNew(activity, false, -1);
                return;
            } else {
                // A non-numeric account id throws into the catch below, and execution continues to
                // the permission step.
                int uid = Integer.valueOf(AccountUtils.getUserId());
                if (this.userId != uid) {
                    return;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // On Android 6.0 and later without storage permission, the request is made and the dialog
        // waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.hasStoragePermission(activity.getApplicationContext())) {
            this.awaitingStoragePermission = true;
            PermissionHelper.requestStoragePermission(activity);
        } else {
            showSdcardDialog(R.string.prof_modify_bg);
        }
    }

    @SensorsDataInstrumented
    private void onAvatarClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // A null profileInfo throws here and is swallowed by the catch, so a tap before the
        // profile loads does nothing.
        try {
            if (!TextUtils.isEmpty(profileInfo.avatar_big)) {
                PhotoActivity.launch((BaseActivity) activity, avatarImage, TextFormatUtils.addApiHost(profileInfo.avatar_big));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goBack() {
        finishPage();
    }



    private void openSearch() {
        // Search needs a loaded profile and a known uid; the keyword passed is the profile
        // keyword, or the name when that is empty.
        if (profileInfo == null || userId == 0) return;
        AppLogger.debug(TAG, "点击了搜索按钮");
        StatUtils.countEvent(getHostActivity(), "EVENT_SPACE_SEARCH");
        String kw = "";

        if (!TextUtils.isEmpty(profileInfo.keyword)) {
            kw = profileInfo.keyword;
        } else {
            kw = profileInfo.name;
        }

        IntentUtils.openSpaceSearch(activity, userId + "", kw);
    }

    /**
     * %s is filled with the profile name in the fallback share text.
     */
    private final String shareTextTemplate = "好友[%s]的空间视频太精彩，千万不能错过！";

    /**
     * The owner shares directly. Other viewers pick from two rows: index 0 shares and index 1
     * reports, and reporting requires login.
     */
    private void showShareDialog() {
        if (isSelf) {
            shareSpace();
        } else {
            int[] backgources = new int[2];
            String[] titles = new String[]{"分享", "举报"};
            Boolean[] showArrow = new Boolean[2];
            SingleChooseDialog dialog = new SingleChooseDialog(getHostActivity(), backgources, titles, showArrow);
            dialog.setSingleChooseListener(new DialogFactory.SingleChooseListener() {
                @Override
                public void onChoose(Dialog dialog, int which) {
                    if (which == 0) {
                        shareSpace();
                    } else if (which == 1) {
                        if (!AccountUtils.isLoggedIn()) {
                            IntentUtils.showLogin((Context) activity);
                            return;
                        }
                        IntentUtils.openReport(getHostActivity(), userId + "", 6);
                    }
                }
            });
            // The dialog is not shown while the host activity is finishing.
            try {
                if (getHostActivity() == null || getHostActivity().isFinishing())
                    return;
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sharing needs login and a loaded profile. The server's share data from loadShareInfo is
     * preferred; otherwise the avatar, space URL and template text are used.
     */
    private void shareSpace() {
        if (!AccountUtils.isLoggedIn()) {
            IntentUtils.showLogin((Context) activity);
            return;
        }
        if (profileInfo == null) {
            ToastUtil.getInstance().showToast4("不能分享", Toast.LENGTH_SHORT);
            return;
        }
        if(this.shareInfo != null){
            SpaceShareInfoModel shareInfo = this.shareInfo;
            IntentUtils.shareVideoWithLite(activity, TextFormatUtils.addApiHost(shareInfo.getShare_pic()), shareInfo.getShare_h5_url(), "糖豆,咱百姓的舞台", "", shareInfo.getShare_title(), "分享", 2, "2",
                    shareInfo.getPlay_share().getMeta_name(), shareInfo.getPlay_share().getPage());
        }else {
            IntentUtils.shareVideo(activity, TextFormatUtils.addApiHost(profileInfo.avatar_big),
                    TextFormatUtils.buildSpaceUrl(profileInfo.id + ""), "糖豆,咱百姓的舞台",
                    "", String.format(shareTextTemplate, profileInfo.name), "分享", 2, "2");
        }
    }

    /**
     * Follows or unfollows userId: "follow_user" follows and any other non-empty action unfollows.
     * Without network a toast appears after 500 ms and nothing is sent.
     */
    private void checkLoginAndFollow(final String action) {
        if (profileInfo == null || TextUtils.isEmpty(action)) {
            return;
        }

        boolean isNetAvailable = NetWorkHelper.isNetworkAvailable(activity.getApplicationContext());
        if (!isNetAvailable) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ToastUtil.getInstance().showToastSafe(activity.getApplicationContext(), "网络连接失败!请检查网络是否打开");
                }
            }, 500);
            return;
        }

        // The callback given to LoginUtil.checkLogin builds a new FollowHelper for userId and
        // starts the request.
        LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {
            @Override
            public void onLogin() {
                followHelper = new FollowHelper(new FollowHelper.FollowCallback() {
                    @Override
                    public void onSuccess() {
                        // UI updates run only while the fragment is still added; a failure leaves
                        // the button as it was.
                        if (isAdded()) {
                            refreshFollowState();
                            if (action.equals("follow_user") && NotificationUtils2.shouldShowNotificationGuide()) {
                                NotificationUtils2.showFollowPushDialog(activity);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                },activity,""+userId,"");

                if (action.equals("follow_user")) {
                    followHelper.follow();
                } else {
                    followHelper.unfollow();
                }
            }
        });
    }

    /**
     * Flips the follow state from the current isFollowing: it updates the fan count, button,
     * result intent and broadcasts, then sends a home-refresh broadcast. It has to be called once
     * per successful request, or the local count drifts.
     */
    public void refreshFollowState() {
        if (!isFollowing) {
            try {
                // The count moves by one locally, e.g. 41 fans shows 42.
                fansCount++;
                fansCountText.setText(TextFormatUtils.formatCountLegacy(fansCount + ""));
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    fansCountText.setText("1");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            ToastUtil.getInstance().showToastSafe(activity.getApplicationContext(), "关注成功");
            followButtonText.setText(getResources().getString(R.string.unfollow));
            followButtonLayout.setBackgroundResource(R.drawable.shape_solid_fff5f5f5_r3);
            followButtonText.setTextColor(Color.LTGRAY);
            CommonUtils.setLeftDrawable(followButtonText, R.drawable.btn_follow_pre, activity.getApplicationContext());
            isFollowing = true;
            GlobalApplication.isfollow=true;
            Intent data = new Intent();
            data.putExtra("uid", userId + "");
            // Result 1830 with the uid lets the opener see the follow; onActivityResult in this
            // class also reacts to 1830 from a space opened from here.
            activity.setResult(1830, data);
            Intent intent = new Intent("com.bokecc.dance.profile.follow");
            intent.putExtra("suid", userId + "");
            activity.sendBroadcast(intent);
            updateFollowToggle();
        } else {
            try {
                // Floored at 0, so unfollowing with 0 fans shows 0, not -1.
                fansCount--;
                if (fansCount < 0) {
                    fansCount = 0;
                }
                fansCountText.setText(TextFormatUtils.formatCountLegacy(fansCount + ""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                fansCountText.setText("0");
            }

            ToastUtil.getInstance().showToastSafe(activity.getApplicationContext(), "取消关注成功");
            isFollowing = false;
            GlobalApplication.isfollow=false;
            followButtonText.setText(getResources().getString(R.string.follow));
            followButtonLayout.setBackgroundResource(R.drawable.shape_gradient_r100);
            followButtonText.setTextColor(Color.WHITE);
            CommonUtils.setLeftDrawable(followButtonText, R.drawable.btn_follow, activity.getApplicationContext());
            Intent data = new Intent();
            data.putExtra("uid", userId + "");
            activity.setResult(1831, data);
            Intent intent = new Intent("com.bokecc.dance.profile.unfollow");
            intent.putExtra("suid", userId + "");
            activity.sendBroadcast(intent);
            updateFollowToggle();
        }
        try {
            Intent intent = new Intent("com.bokecc.dance.refreshhome");
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mounted external storage and a temp image file to receive the new cover; if the file
     * cannot be created no dialog opens.
     */
    public void showSdcardDialog(int index) {
        if (!FileUtils2.isExternalStorageMounted()) {
            ToastUtil.getInstance().showToastRes(activity.getApplicationContext(), R.string.sdcard_not_available_image);
            return;
        }

        File tempFile = FileUtils2.createTempImageFile();
        if (tempFile != null) {
            DialogFactory.showCoverUpdateDialog(activity, tempFile, index);
        }
    }

    /**
     * Switches to tab level and loads or reuses its list. The layout manager is swapped before
     * currentTab changes, because the test compares the old tab with the new level.
     */
    @Override
    public void setLevel(int level, boolean needRefresh) {
        if(!isAdded()) {
            return;
        }
        if(profileAdapter == null) {
            return;
        }
        if(level == 2)     // talents
        {
            if(currentTab != 2)
                videoListView.setAdapterWithLayout(profileAdapter, singleColumnLayoutManager);
        }
        else
        {
            if(currentTab == 2)
                videoListView.setAdapterWithLayout(profileAdapter, staggeredLayoutManager);
        }
        // From here on, currentTab is the new tab that every loader and assignPageInfo will read.
        currentTab = level;
        if (currentTab == 0) {
            profileAdapter.setShowAvatar(false);
            // A tab reloads when its cache is empty or needRefresh is set; tab 0 also reloads for
            // a pending search. Otherwise the cached list is shown again with no request.
            if (videos == null || videos.size() == 0 || needRefresh || searchRefreshPending) {
                loadVideosOrToast(true);
            } else {
                profileAdapter.setVideos(videos);
                refreshVideoList(videos, 1);
            }
            // The exposure counter and module code follow the tab, e.g. likes report
            // likeRequestIndex with "M008".
            exposureRefreshNo = videoRequestIndex;
            moduleCode = "M007";
        } else if (currentTab == 1) {
            profileAdapter.setShowAvatar(true);
            if (likes == null || likes.size() == 0 || needRefresh) {
                loadLikesOrToast(true);
            } else {
                profileAdapter.setVideos(likes);
                refreshVideoList(likes, 1);
            }
            exposureRefreshNo = likeRequestIndex;
            moduleCode = "M008";
        } else if (currentTab == 2) {
            profileAdapter.setShowAvatar(true);
            if (talents == null || talents.size() == 0 || needRefresh) {
                loadTalentsOrToast(true);
            } else {
                profileAdapter.setVideos(talents);
                refreshVideoList(talents, 1);
            }
            exposureRefreshNo = 1;
            moduleCode = "";

        } else if (currentTab == 3) {
            profileAdapter.setShowAvatar(false);
            if(tutorials == null || tutorials.size() == 0 || needRefresh){
                loadTutorialsOrToast(true);
            } else {
                profileAdapter.setVideos(tutorials);
                refreshVideoList(tutorials, 1);
            }

            exposureRefreshNo = tutorialRequestIndex;
            moduleCode = "M044";
        }
        // The likes footer is removed on every tab switch, so it shows only after a later likes
        // load adds it again.
        if (loadingHolder != null) {
            profileAdapter.removeFooter(loadingHolder);
        }
        // Only a tab switch jumps to the top; refreshes keep the scroll position.
        if(!needRefresh)
            scrollToTop();
    }

    public void scrollToTop() {
        try {
            if (videoListView != null) {
                videoListView.postDelayed(new Runnable() {
                    public void run() {
                        // After 200 ms the list is reset to the top, then on the next frame the
                        // title fades are reset and scrollOffset is set to 0, so the scroll math
                        // starts again at the top.
                        videoListView.reset();
                        videoListView.post(new Runnable() {
                            public void run() {
                                profileHeaderTitle1.setAlpha(1f);
                                profileMaskImage.setAlpha(1);
                                profileHeaderTitle.setAlpha(0f);
                                lineImage.setAlpha(1);
                                scrollOffset = 0;
                            }
                        });
                    }
                }, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLevel() {
        return currentTab;
    }

    /**
     * Latest profile from loadProfile; it is null until the first successful response, which is
     * why click handlers and bindProfile check it.
     */
    private Profileinfo profileInfo;

    /**
     * Fetches the profile and binds the header. With needRefresh true it stops there; otherwise it
     * may also start loading the current tab and open the live window.
     */
    private void loadProfile(final boolean needRefresh) {
        if (isRequestingProfile) {
            return;
        }
        boolean isNetAvailable = NetWorkHelper.isNetworkAvailable(activity.getApplicationContext());
        if (isNetAvailable) {
            isRequestingProfile = true;
            // The callback is registered with this fragment as its owner through
            // requestWithCallback.
            ApiRequestHelper.getInstance().requestWithCallback(
                    this, ApiRequestHelper.getBasicService2().getSpaceUserByUid(userId + ""),
                    new SimpleResponseCallback<Profileinfo>() {
                        @Override
                        public void onSuccess(Profileinfo bean, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                            isRequestingProfile = false;
                            if (bean == null || activity.isFinishing()) {
                                return;
                            }
                            try {
                                profileInfo = bean;
                                bindProfile();
                                // Pull-to-refresh passes true here because refreshData already
                                // reloads the tab.
                                if(needRefresh) {
                                    return;
                                }

                                if (currentTab == 0) {
                                    // A non-numeric video_num throws into the catch below, which
                                    // skips the live window setup too.
                                    if (Integer.parseInt(profileInfo.video_num) == 0) {
                                        if (isSelf) {
                                            showEmptyState(0);
                                        }
                                    } else if (profileInfo.pid != 0) {
                                        // A non-zero pid resets the exposure state to the video
                                        // tab and loads videos only if none are cached.
                                        Log.d(TAG, "pid " + profileInfo.pid);
                                        pid = profileInfo.pid + "";
                                        currentTab = 0;
                                        exposureRefreshNo = videoRequestIndex;
                                        moduleCode = "M007";
                                        ActionLogger.LogSender.logTabEvent("空间页-视频");
                                        if (videos == null || videos.size() == 0) {
                                            loadVideosOrToast(true);
                                        }
                                    }
                                } else if (currentTab == 1) {
                                    // The likes and tutorials tabs reload their lists whenever the
                                    // profile loads with needRefresh false.
                                    ActionLogger.LogSender.logTabEvent("空间页-喜欢");
                                    loadLikesOrToast(true);
                                } else if (currentTab == 3) {
                                    loadTutorialsOrToast(true);
                                }
                                // The live window stub is inflated once from the activity's
                                // layout; swipe-back is disabled for a live user.
                                if (profileInfo.live_status == 1) {
                                    if (liveWindowStub == null) {
                                        liveWindowStub = (ViewStub) activity.findViewById(R.id.layout_live_window);
                                        ViewStub stub = liveWindowStub;
                                        View inflatedView = stub.inflate();
                                        liveFloatWindow = (LiveFloatWindow) inflatedView.findViewById(R.id.live_window);
                                        liveFloatWindow.initData(profileInfo.id + "", "space");
                                    }
                                    ((BaseActivity) activity).setSwipeEnable(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailure(String message, int errorCode) throws Exception {
                            // The guard is cleared on failure too, so the next pull can try again.
                            isRequestingProfile = false;
                            ToastUtil.getInstance().showToastSafe(activity.getApplicationContext(), message);
                        }
                    });
        } else {
            // Without network no request is made and the guard is left untouched.
            uiHandler.postDelayed(new Runnable() {
                public void run() {
                    ToastUtil.getInstance().showToastSafe(activity.getApplicationContext(), "网络连接失败!请检查网络是否打开");
                }
            }, 500);
        }
    }

    private void loadShareInfo() {
        boolean isNetAvailable = NetWorkHelper.isNetworkAvailable(activity.getApplicationContext());
        if (isNetAvailable) {
            ApiRequestHelper.getInstance().requestWithCallback(
                    this, ApiRequestHelper.getBasicService2().getSpaceShareInfo(userId + ""),
                    new SimpleResponseCallback<SpaceShareInfoModel>() {
                        @Override
                        public void onSuccess(SpaceShareInfoModel bean, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                            // A null response or a failure leaves shareInfo null, so shareSpace
                            // falls back to the profile fields.
                            if(bean != null){
                                shareInfo = bean;
                            }
                        }
                        @Override
                        public void onFailure(String message, int errorCode) throws Exception {
                        }
                    });
        } else {
            uiHandler.postDelayed(new Runnable() {
                public void run() {
                    ToastUtil.getInstance().showToastSafe(activity.getApplicationContext(), "网络连接失败!请检查网络是否打开");
                }
            }, 500);
        }
    }

    private void reloadProfile() {
        loadProfile(false);
    }

    /**
     * Per-tab paging: pages start at 1 and a cursor of "0" means the start. After a page, the
     * cursor becomes the id of the last cached item. End flags stop onBottom, loading flags drop
     * overlapping requests, and positions number items across pages.
     */
    private int videoPage = 1;
    private int tutorialPage = 1;
    private int likePage = 1;
    private int talentPage = 1;
    private String videoCursor = "0";
    private String tutorialCursor = "0";
    private String likeCursor = "0";
    private String searchKey;
    private boolean videosEnd = false;
    private boolean tutorialsEnd = false;
    private boolean likesEnd = false;
    private boolean talentsEnd = false;
    private boolean videosLoading = false;
    private boolean tutorialsLoading = false;
    private boolean likesLoading = false;
    private boolean talentsLoading = false;
    private int likePosition = 1;
    private int videoPosition = 1;
    private int talentPosition = 1;
    private int tutorialPosition = 1;
    /**
     * One cached list per tab, kept while other tabs are shown so setLevel can show them again
     * without a request.
     */
    private List<TDVideoModel> videos = new ArrayList<TDVideoModel>();
    private List<TDVideoModel> tutorials = new ArrayList<>();
    private List<TDVideoModel> likes = new ArrayList<TDVideoModel>();
    private List<TDVideoModel> talents = new ArrayList<TDVideoModel>();

    /**
     * These four wrappers load a tab only with network; otherwise they show a toast after 500 ms
     * on a Handler bound to the calling thread's Looper.
     */
    private void loadVideosOrToast(boolean needRefresh) {
        boolean isNetAvailable = NetWorkHelper.isNetworkAvailable(activity.getApplicationContext());
        if (isNetAvailable) {
            loadVideos(needRefresh);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ToastUtil.getInstance().showToastSafe(activity.getApplicationContext(), "网络连接失败!请检查网络是否打开");
                }
            }, 500);
        }
    }

    private void loadTutorialsOrToast(boolean needRefresh) {
        boolean isNetAvailable = NetWorkHelper.isNetworkAvailable(activity.getApplicationContext());
        if (isNetAvailable) {
            loadTutorials(needRefresh);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ToastUtil.getInstance().showToastSafe(activity.getApplicationContext(), "网络连接失败!请检查网络是否打开");
                }
            }, 500);
        }
    }

    private void loadLikesOrToast(boolean needRefresh) {
        boolean isNetAvailable = NetWorkHelper.isNetworkAvailable(activity.getApplicationContext());

        if (isNetAvailable) {
            loadLikes(needRefresh);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ToastUtil.getInstance().showToastSafe(activity.getApplicationContext(), "网络连接失败!请检查网络是否打开");
                }
            }, 500);
        }
    }

    private void loadTalentsOrToast(boolean needRefresh) {
        boolean isNetAvailable = NetWorkHelper.isNetworkAvailable(activity.getApplicationContext());

        if (isNetAvailable) {
            loadTalents(needRefresh);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ToastUtil.getInstance().showToastSafe(activity.getApplicationContext(), "网络连接失败!请检查网络是否打开");
                }
            }, 500);
        }
    }

    /**
     * Loads one page of the owner's videos. needRefresh restarts from page 1 and cursor "0" and
     * replaces the cache; otherwise the page is appended.
     */
    public void loadVideos(final boolean needRefresh) {
        lastRequestTime = System.currentTimeMillis();
        if (videosLoading) {
            return;
        }
        // The reset happens before the request, so a load-more already in flight is dropped by the
        // guard above rather than mixed in.
        if (needRefresh) {
            videosEnd = false;
            videoPage = 1;
            videoCursor = "0";
        }
        videosLoading = true;
        // The arguments are uid, cursor, page, the current search key and "0"; loadTutorials calls
        // the same method with an empty key and "1".
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getUserSpaceVideos(userId, videoCursor, videoPage, searchKey,"0")
                .enqueue(new CommonCallBack<List<VideoModel>>() {
                    @Override
                    public void deliverSuccess(Call<BaseModel<List<VideoModel>>> call, BaseModel<List<VideoModel>> baseModel) {
                        if (profileAdapter == null) {
                            return;
                        }
                        int startCount;
                        // startCount is 1 on refresh and otherwise the adapter's item count;
                        // refreshVideoList only logs it.
                        if (needRefresh) {
                            videos.clear();
                            startCount = 1;
                        } else {
                            startCount = profileAdapter.getItemCount();
                        }
                        if (baseModel.getDatas() != null) {
                            List<TDVideoModel> list = new ArrayList<>();
                            for (VideoModel model : baseModel.getDatas()) {
                                list.add(TDVideoModel.convertFromNet(model));
                            }
                            videos.addAll(assignPageInfo(list));
                            if (videos.size() > 0) {
                                // The cursor advances to the last item's id, and the page advances
                                // whenever the cache is non-empty.
                                if (!TextUtils.isEmpty(videos.get(videos.size() - 1).getId())) {
                                    try {
                                        videoCursor = videos.get(videos.size() - 1).getId();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                videoPage++;
                            }
                            // An empty page or a null payload marks the tab finished, so onBottom
                            // stops loading.
                            videosEnd = baseModel.getDatas().size() == 0;
                        } else {
                            videosEnd = true;
                        }
                        // The search key applies to one request only: the next load-more after a
                        // search sends an empty key.
                        searchKey = "";
                        searchRefreshPending = false;
                        refreshVideoList(videos, startCount);
                        videosLoading = false;
                    }

                    @Override
                    public void deliverFailure(Call<BaseModel<List<VideoModel>>> call, Throwable e) {
                        if (isAdded()) {
                            ToastUtil.getInstance().showToast4(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                        }
                        videosLoading = false;
                    }

                    @Override
                    public void onErrorMessage(String errorMessage) {
                        super.onErrorMessage(errorMessage);
                        if (isAdded()) {
                            ToastUtil.getInstance().showToastSafe(activity, errorMessage);
                        }
                    }
                });
    }

    /**
     * Loads one page of tutorials the same way loadVideos loads videos, except the search key is
     * always empty and an empty response returns early.
     */
    public void loadTutorials(final boolean needRefresh) {
        lastRequestTime = System.currentTimeMillis();
        if (tutorialsLoading) {
            return;
        }
        if (needRefresh) {
            tutorialsEnd = false;
            tutorialPage = 1;
            tutorialCursor = "0";
        }
        tutorialsLoading = true;

        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getUserSpaceVideos(userId, tutorialCursor, tutorialPage, "", "1")
                .enqueue(new CommonCallBack<List<VideoModel>>() {
                    @Override
                    public void deliverSuccess(Call<BaseModel<List<VideoModel>>> call, BaseModel<List<VideoModel>> baseModel) {
                        if (profileAdapter == null) {
                            return;
                        }
                        int startCount;
                        if (needRefresh) {
                            tutorials.clear();
                            startCount = 1;
                        } else {
                            startCount = profileAdapter.getItemCount();
                        }
                        // An empty or missing payload ends paging. While the page is still 1, the
                        // cleared list and the empty hint are shown; refreshVideoList is not
                        // called.
                        if (baseModel == null || baseModel.getDatas() == null || baseModel.getDatas().size() == 0) {
                            tutorialsEnd = true;
                            tutorialsLoading = false;
                            // Because tutorialPage advances only after a non-empty page, page 1
                            // here means no tutorials came back on the first request.
                            if (tutorialPage == 1) {
                                profileAdapter.setVideos(tutorials);
                                showEmptyState(currentTab);
                            }
                            return;
                        }
                        if (baseModel.getDatas() != null) {
                            List<TDVideoModel> list = new ArrayList<>();
                            for (VideoModel model : baseModel.getDatas()) {
                                list.add(TDVideoModel.convertFromNet(model));
                            }
                            tutorials.addAll(assignPageInfo(list));
                            if (tutorials.size() > 0) {
                                if (!TextUtils.isEmpty(tutorials.get(tutorials.size() - 1).getId())) {
                                    try {
                                        tutorialCursor = tutorials.get(tutorials.size() - 1).getId();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                tutorialPage++;
                            }
                            tutorialsEnd = baseModel.getDatas().size() == 0;
                        } else {
                            tutorialsEnd = true;
                        }
                        refreshVideoList(tutorials, startCount);
                        tutorialsLoading = false;
                    }

                    @Override
                    public void deliverFailure(Call<BaseModel<List<VideoModel>>> call, Throwable e) {
                        if (isAdded()) {
                            ToastUtil.getInstance().showToast4(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                        }
                        tutorialsLoading = false;
                    }

                    @Override
                    public void onErrorMessage(String errorMessage) {
                        super.onErrorMessage(errorMessage);
                        if (isAdded()) {
                            ToastUtil.getInstance().showToastSafe(activity, errorMessage);
                        }
                    }
                });
    }

    /**
     * Loads one page of liked videos. The request sends only the uid and cursor, so likePage
     * serves only position stamping and the first-page test.
     */
    private void loadLikes(final boolean needRefresh) {
        if (likesLoading) {
            return;
        }
        if (needRefresh) {
            likesEnd = false;
            likePage = 1;
            likeCursor = "0";
        }
        likesLoading = true;

        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getUserLikeVideos(userId, likeCursor)
                .enqueue(new CommonCallBack<List<VideoModel>>() {
                    @Override
                    public void deliverSuccess(Call<BaseModel<List<VideoModel>>> call, BaseModel<List<VideoModel>> baseModel) {
                        if (profileAdapter == null) {
                            return;
                        }
                        int startCount;
                        if (needRefresh) {
                            likes.clear();
                            startCount = 1;
                        } else {
                            startCount = profileAdapter.getItemCount();
                        }
                        // An empty first page shows the empty hint. An empty later page shows the
                        // server's param text in a loading footer when there is one.
                        if (baseModel == null || baseModel.getDatas() == null || baseModel.getDatas().size() == 0) {
                            likesEnd = true;
                            likesLoading = false;
                            if (likePage == 1) {
                                profileAdapter.setVideos(likes);
                                showEmptyState(currentTab);
                            } else if (baseModel != null && baseModel.getParam() != null && !TextUtils.isEmpty(baseModel.getParam().toString()))
                                showLoadingFooter(baseModel.getParam().toString());
                            return;
                        }
                        List<TDVideoModel> list = new ArrayList<>();
                        for (VideoModel model : baseModel.getDatas()) {
                            list.add(TDVideoModel.convertFromNet(model));
                        }
                        likes.addAll(assignPageInfo(list));
                        // Cursor and page advance only when the last item has an id.
                        if (likes.size() > 0 && !TextUtils.isEmpty(likes.get(likes.size() - 1).getId())) {
                            likeCursor = likes.get(likes.size() - 1).getId();
                            likePage++;
                        }
                        likesEnd = baseModel.getDatas().size() == 0;
                        refreshVideoList(likes, startCount);
                        likesLoading = false;
                        // A non-empty page also shows the footer with the server's param text when
                        // present.
                        if (baseModel != null && baseModel.getParam() != null && !TextUtils.isEmpty(baseModel.getParam().toString())){
                            showLoadingFooter(baseModel.getParam().toString());
                        }
                    }

                    @Override
                    public void deliverFailure(Call<BaseModel<List<VideoModel>>> call, Throwable e) {
                        if (isAdded()) {
                            ToastUtil.getInstance().showToast4(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                        }
                        likesLoading = false;
                    }

                    @Override
                    public void onErrorMessage(String errorMessage) {
                        super.onErrorMessage(errorMessage);
                        if (isAdded()) {
                            ToastUtil.getInstance().showToastSafe(activity, errorMessage);
                        }
                    }
                });
    }

    /**
     * Loads one page of talent info by page number, with no cursor.
     */
    private void loadTalents(final boolean needRefresh) {
        if (talentsLoading) {
            return;
        }
        if (needRefresh) {
            talentsEnd = false;
            talentPage = 1;
        }
        talentsLoading = true;
        ApiRequestHelper.getInstance().requestWithCallback(
                this, ApiRequestHelper.getBasicService2().getSpaceExportInfo(userId, talentPage),
                new SimpleResponseCallback<DaRenSpaceInfoModel>() {
                    @Override
                    public void onSuccess(DaRenSpaceInfoModel baseModel, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        if (profileAdapter == null) {
                            return;
                        }
                        int startCount;
                        if (needRefresh) {
                            talents.clear();
                            startCount = 1;
                        } else {
                            startCount = profileAdapter.getItemCount();
                        }

                        List<TDVideoModel> list = new ArrayList<>();
                        // A page with an info title gets an extra header item (type 101) first, so
                        // each such page adds its own header to the list.
                        if (!TextUtils.isEmpty(baseModel.getInfo_title())) {
                            TDVideoModel headerModel = new TDVideoModel();
                            headerModel.setInfo(baseModel.getInfo());
                            headerModel.setInfo_title(baseModel.getInfo_title());
                            headerModel.setList_title(baseModel.getList_title());
                            headerModel.setItem_type(101);
                            list.add(headerModel);
                        }
                        for (DaRenSpaceInfoModel.ListBean item: baseModel.getList()) {
                            list.add(convertSpaceItem(item));
                        }

                        talents.addAll(assignPageInfo(list));
                        // Paging ends when a page has no list items, even if it had a header item.
                        talentsEnd = baseModel.getList().size() == 0;
                        talentPage++;
                        refreshVideoList(talents, startCount);
                        talentsLoading = false;
                    }

                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                        if (isAdded()) {
                            ToastUtil.getInstance().showToast4(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                        }
                        talentsLoading = false;
                    }
                });
    }

    /**
     * Builds a talent card with item type 101 from a list entry, unescaping HTML in the title.
     */
    public static TDVideoModel convertSpaceItem(DaRenSpaceInfoModel.ListBean item) {
        TDVideoModel itemModel = new TDVideoModel();
        itemModel.setTitle(TextFormatUtils.unescapeHtml(item.getTitle()));
        itemModel.setPic(item.getPic());
        itemModel.setPv(item.getPv());
        itemModel.setUrl(item.getUrl());
        itemModel.setCreatetime(item.getCreated_at());
        itemModel.setIs_share(item.getIs_share());
        itemModel.setItem_type(101);
        return itemModel;
    }

    // Keeps the pending local upload item at position 1 of the video tab, then updates the adapter
    private void refreshVideoList(final List<TDVideoModel> list, final int startCount) {
        // Only for the video tab with a non-empty list. The item checked is index 1, or index 0
        // for a one-item list; if it is not a local card, the current upload card is inserted at
        // index 1.
        if (list != null && list.size() > 0 && currentTab == 0) {
            TDVideoModel model = list.get(0);
            if (list.size() > 1) {
                model = list.get(1);
            }
            // Example: [A, B] with an upload card gives [A, card, B]; on the next call index 1
            // holds the placeholder id, so no second card is inserted.
            if (!LOCAL_ID_PLACEHOLDER.equals(model.getId()) && !LOCAL_ID_DONE.equals(model.getId())) {
                if (localUploadModel != null && isSelf) {
                    list.add(1, localUploadModel);
                }
            }
        }
        // The adapter update runs 100 ms later on the list view. An empty list shows the tab's
        // empty hint; any other list clears it. The whole adapter is redrawn, since a refresh
        // replaces the old items and a load-more appends to them.
        videoListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (list != null && list.size() == 0) {
                    showEmptyState(currentTab);
                } else {
                    clearEmptyState();
                }
                // The source and module labels follow currentTab when the runnable runs, which may
                // differ from the tab that loaded the list.
                if (currentTab == 0) {
                    profileAdapter.setSourceAndModule("空间页", TAB_VIDEO_TITLE);
                } else if (currentTab == 1) {
                    profileAdapter.setSourceAndModule("空间页", TAB_LIKE_TITLE);
                } else if (currentTab == 2) {
                    profileAdapter.setSourceAndModule("空间页", TAB_TALENT_TITLE);
                } else if (currentTab == 3) {
                    profileAdapter.setSourceAndModule("空间页", TAB_TUTORIAL_TITLE);
                }
                profileAdapter.setVideos(list);
                AppLogger.info(TAG, "run: startcount--" + startCount + "--list.size--" + list.size());
                profileAdapter.notifyDataSetChanged();
            }
        }, 100);
    }

    /**
     * Stamps page and position strings on new items using the counters of the tab current when the
     * response arrives. For example, after refreshData a 20-item first page gets positions 1 to 20
     * on page "1", and the next page continues at 21.
     */
    private List<TDVideoModel> assignPageInfo(List<TDVideoModel> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (currentTab == 1) {
                    list.get(i).page = likePage + "";
                    list.get(i).position = likePosition + "";
                    // Likes with item type 0 are changed to type 1.
                    if (list.get(i).getItem_type() == 0) {
                        list.get(i).setItem_type(1);
                    }
                    likePosition++;
                } else if (currentTab == 0) {
                    // Video and tutorial items are also stamped with the space uid.
                    list.get(i).page = videoPage + "";
                    list.get(i).position = videoPosition + "";
                    list.get(i).setUid(Integer.toString(userId));
                    videoPosition++;
                } else if (currentTab == 2) {
                    list.get(i).page = talentPage + "";
                    list.get(i).position = talentPosition + "";
                    talentPosition++;
                } else if (currentTab == 3) {
                    list.get(i).page = tutorialPage + "";
                    list.get(i).position = tutorialPosition + "";
                    list.get(i).setUid(Integer.toString(userId));
                    tutorialPosition++;
                }
            }
        }
        return list;
    }

    private RecyclerViewHeaderAdapter.HeaderHolder loadingHolder;

    /**
     * Builds a new loading footer carrying the hint. removeFooter is called with the new holder
     * before addFooter.
     */
    private void showLoadingFooter(String hint) {
        // Any previous footer holder is removed before a new one is built, so only one loading
        // footer is attached.
        if (loadingHolder != null) {
            profileAdapter.removeFooter(loadingHolder);
        }
        View loadingView = LayoutInflater.from(activity).inflate(R.layout.com_rv_loading, null);
        loadingHolder = new RecyclerViewHeaderAdapter.HeaderHolder(2, new RecyclerView.ViewHolder(loadingView) {
            @Override
            public String toString() {
                return super.toString();
            }
        });
        profileAdapter.removeFooter(loadingHolder);
        profileAdapter.addFooter(loadingHolder);
        profileAdapter.setHint(true, hint);
    }

    /**
     * Shows the tab's empty hint: own videos, likes or tutorials get their own text and tab 2
     * keeps the default.
     */
    private void showEmptyState(int level) {
        String hint = "没有视频哦";
        if (level == 0) {
            hint = "没有发布作品哦";
        } else if (level == 1) {
            hint = "没有喜欢的作品哦";
        } else if (level == 3){
            hint = "没有发布教程哦";
        }
        // The owner's empty video tab gets the hint only when no upload is pending.
        if (isSelf && level == 0 && !isUpdate) {
            profileAdapter.setHint(true, hint);
            profileAdapter.notifyDataSetChanged();
        } else {
            // While isUpdate is set, the hint is hidden if there are cached likes, whatever the
            // tab; otherwise the hint is shown.
            if(isUpdate && likes.size() > 0){
                profileAdapter.setHint(false,"");
            }else{
                profileAdapter.setHint(true, hint);
            }
            profileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Any non-empty list clears the hint and the isUpdate flag, so a later empty result can show
     * the owner's hint again.
     */
    private void clearEmptyState() {
        isUpdate = false;
        if (profileAdapter != null) {
            profileAdapter.setHint(false, "");
            profileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the profile header to the adapter and binds it; called once from initListView.
     */
    private void bindAdapterListeners() {
        profileAdapter.addHeader(headerHolder);
        profileAdapter.bindHeader(headerHolder);
    }

    /**
     * Fetches recommended users for the follow panel; an empty or failed response leaves the panel
     * list as it was and is only logged.
     */
    private void loadRecommend() {
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getUserProfileRecommend(0, userId + "")
                .enqueue(new CommonCallBack<List<RecommendFollowModel>>() {
                    @Override
                    public void deliverSuccess(Call<BaseModel<List<RecommendFollowModel>>> call, BaseModel<List<RecommendFollowModel>> baseModel) {
                        if (baseModel == null) {
                            return;
                        }
                        List<RecommendFollowModel> datas = baseModel.getDatas();
                        if (datas == null) {
                            return;
                        }
                        profileAdapter.setRecommendList(datas);
                        profileAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void deliverFailure(Call<BaseModel<List<RecommendFollowModel>>> call, Throwable e) {
                        Log.d("concurrent_thread_fail", "fail ");
                    }

                    @Override
                    public void onErrorMessage(String errorMessage) {
                        super.onErrorMessage(errorMessage);
                        Log.d("concurrent_thread", "error " + errorMessage);
                    }
                });
    }

    /**
     * Nothing is loaded lazily; the data loads in onCreateView.
     */
    @Override
    public void lazyLoad() {
        AppLogger.debug(TAG, "lazyLoad");
    }

    /**
     * The list is built only when nothing is cached, so a recreated view with retained videos
     * keeps its old list objects.
     */
    private void initRetainState() {
        if (videos == null || videos.size() == 0) {
            initListView();
        }
    }

    /**
     * Shows the profile's charters as a horizontal medal row. Tapping a medal or the arrow opens
     * charters_h5_url with the query separator added, then suid=userId&, then the device query.
     */
    private void bindCharters() {
        if (profileInfo != null && profileInfo.charters != null && profileInfo.charters.size() > 0) {
            medals.clear();
            medals.addAll(profileInfo.charters);
            // A new layout manager and adapter are created on each bind.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            medalList.setLayoutManager(linearLayoutManager);
            medalAdapter = new MedalAdapter(medals);
            medalList.setAdapter(medalAdapter);
            medalAdapter.setMedals(medals);

            medalAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    IntentUtils.openWebViewNoCommon(getHostActivity(), true, null, TextFormatUtils.appendQuerySeparator(profileInfo.charters_h5_url) + "suid=" + userId + "&" + RpcHelper.getDeviceQuery(), null);
                }
            });
            charterArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    IntentUtils.openWebViewNoCommon(getHostActivity(), true, null, TextFormatUtils.appendQuerySeparator(profileInfo.charters_h5_url) + "suid=" + userId + "&" + RpcHelper.getDeviceQuery(), null);
                }
            });
        } else {
            // The medal row is only hidden here, never shown again, so a later profile that has
            // charters keeps it hidden.
            medalLayout.setVisibility(View.GONE);
        }

    }

    public static MineSpaceFragment newInstance() {
        return new MineSpaceFragment();
    }

    /**
     * Sends a shop display log with daren_uid and type "1"; it passes no callback and no
     * disposable manager, so the result is ignored.
     */
    public void openRetailerDisplay(Profileinfo profileinfo) {
        if (profileinfo != null && !TextUtils.isEmpty(profileinfo.shop_url)) {
            HashMapReplaceNull<String, Object> hmrn = new HashMapReplaceNull<>();
            hmrn.put("daren_uid", userId);
            hmrn.put("type", "1");
            ApiRequestHelper.getInstance().requestWithCallback((DisposableManager) null,
                    ApiRequestHelper.getTDLogService().retailersDisplay(hmrn),
                    (SimpleResponseCallback) null);
        }
    }

    /**
     * Same request body as openRetailerDisplay, sent to the click log endpoint.
     */
    public void openRetailerClick(Profileinfo profileinfo) {
        if (profileinfo != null && !TextUtils.isEmpty(profileinfo.shop_url)) {
            HashMapReplaceNull<String, Object> hmrn = new HashMapReplaceNull<>();
            hmrn.put("daren_uid", userId);
            hmrn.put("type", "1");
            ApiRequestHelper.getInstance().requestWithCallback((DisposableManager) null,
                    ApiRequestHelper.getTDLogService().retailersClick(hmrn),
                    (SimpleResponseCallback) null);
        }
    }

    public boolean isEditFinished() {
        return editFinished;
    }

    /**
     * Adapter for the medal row. Its items are square image views with no layout file.
     */
    class MedalAdapter extends RecyclerView.Adapter {

        private List<Medal> medalItems;

        public MedalAdapter(List<Medal> medalItems) {
            this.medalItems = medalItems;
        }

        public void setMedals(List<Medal> medalItems) {
            this.medalItems = medalItems;
            notifyDataSetChanged();
        }

        /**
         * Cells are 60 sp square with 2.5 sp margins on each side; a parent that is not a
         * RecyclerView gets null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = null;
            if (viewGroup instanceof RecyclerView) {
                int size = CommonUtils.spToPx(activity, 60f);
                int margin = CommonUtils.spToPx(activity, 2.5f);
                view = new ImageView(viewGroup.getContext());
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
                lp.leftMargin = margin;
                lp.rightMargin = margin;
                view.setLayoutParams(lp);
                return new MedalViewHolder(view);
            }
            return null;
        }

        /**
         * The position is captured at bind time, and the click handler is replaced on each bind.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            MedalViewHolder holder = (MedalViewHolder) viewHolder;
            GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(medalItems.get(position).getIcon()), holder.iconView,
                    com.bokecc.dance.R.drawable.default_round_head, com.bokecc.dance.R.drawable.default_round_head);
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows no medals.
            return medalItems == null ? 0 : medalItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }


        private ItemClickListener itemClickListener;

        public void setItemClickListener(ItemClickListener listener) {
            this.itemClickListener = listener;
        }

    }

    interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The item view itself is the ImageView, so the holder only casts it.
     */
    class MedalViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;

        public MedalViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView;
        }
    }

    /**
     * Draws upload progress when the timer task asks. Upload progress fills the second half of the
     * bar: p becomes p / 2 + 50, so 40 shows as 70. It also builds the local card on the first
     * match.
     */
    private class UploadProgressHandler extends WeakHandler<MineSpaceFragment> {

        public UploadProgressHandler(MineSpaceFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            MineSpaceFragment fragment = get2();
            if (fragment == null) {return;}

            // A missing binder or a non-empty video tag skips the tick, the same test
            // UploadStatusReceiver applies.
            if (fragment.uploadBinder == null)
                return;
            if (!TextUtils.isEmpty(fragment.uploadBinder.getVideoTag())) {
                return;
            }
            // Set before drawing so showEmptyState keeps the owner's empty hint hidden while an
            // upload runs.
            fragment.isUpdate = true;
            if(!uploadHeaderShown) {
                fragment.showUploadHeader();
            }
            int progress = fragment.uploadBinder.getProgress();
            AppLogger.debug("upload_tag", "handleMessage progress ：" + progress + "  userProfileActivity.currentUploadId : " + fragment.currentUploadId);
            // No stored info for the current id means nothing is drawn on this tick.
            UploadInfo info = TransferInfoStore.getInstance().getUploadInfo(fragment.currentUploadId);
            if (info == null) {
                return;
            }

            // The stored task with the same upload id gets the binder's progress and text written
            // back to the store before the bar is redrawn.
            for (UploadInfo item : fragment.uploadingTasks) {
                if (item.getUploadId().equals(info.getUploadId())) {
                    AppLogger.debug("upload_tag", "handleMessage 23333 ：");
                    item.setProgress(progress);
                    item.setProgressText(fragment.uploadBinder.getProgressText());
                    TransferInfoStore.getInstance().updateUploadInfo(item);
                    fragment.updateUploadProgress(progress / 2 + 50);
                    // The local card is built only once; removeLocalUpload clears it.
                    if (null == localUploadModel) {
                        addLocalUpload(info);
                    }
                }
            }
        }
    }
    /**
     * Draws edit progress in the first half of the bar, as progress / 2, so 60 shows as 30.
     * Reaching 100 sets editFinished, which stops the timer's edit messages.
     */
    private class EditProgressHandler extends WeakHandler<MineSpaceFragment> {

        public EditProgressHandler(MineSpaceFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MineSpaceFragment fragment = get2();
            if (fragment == null) {return;}
            if (!uploadHeaderShown) { fragment.showUploadHeader();}
            int progress = VideoEditService.getProgress();
            AppLogger.info(TAG, " VideoEditService.getEditProgress progress - " + progress);
            fragment.updateUploadProgress(progress / 2);

            // 发布之前编辑完成
            if(progress == 100)
            {
                editFinished = true;
            }
        }
    }

    /**
     * Pushes the combined edit and upload value (0 to 100) to the adapter and redraws the whole
     * list.
     */
    public void updateUploadProgress(int progress) {

        AppLogger.debug("upload_tag", "updateProgress : " + progress);

        if (profileAdapter != null) {
            profileAdapter.setUploadProgress(progress);
            profileAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Restarts a failed upload from the error broadcast's extras. When the broadcast has no
     * uploadId, the current one is used.
     */
    private void addLocalUploadRetry(final Intent intent) {
        imgId = intent.getStringExtra("EXTRA_IMG_ID");
        backgroundNum = intent.getStringExtra("EXTRA_BACKGROUND_NUM");
        fromTemplate = intent.getStringExtra("EXTRA_FROM_TEMPLATE");
        cameraIndex = intent.getStringExtra("EXTRA_CAMERA_INDEX");
        uploadTime = intent.getLongExtra("time", 0L);
        uploadPolicy = (PolicyModel) intent.getSerializableExtra("EXTRA_UPLOAD_POLICY");
        uploadId = intent.getStringExtra("uploadId");
        videoId = intent.getStringExtra("videoId");
        tinyVideo = intent.getBooleanExtra("EXTRA_UPLOAD_TINY_VIDEO", false);
        coverPath = intent.getStringExtra("coverpath");
        String uploadMp3 = intent.getStringExtra("mp3id");

        if (TextUtils.isEmpty(uploadId)) {
            uploadId = currentUploadId;
        }
        try {
            title = intent.getStringExtra("title");
            tag = intent.getStringExtra("tag");
            desc = intent.getStringExtra("desc");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            selectActiveId = intent.getStringExtra("selectActiveid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        filePath = intent.getStringExtra("filePath");

        try {
            // A missing or "null" background number becomes "0" before Integer.valueOf.
            if (TextUtils.isEmpty(backgroundNum) || "null".equals(backgroundNum)) {
                backgroundNum = "0";
            }
            VideoUploader instance = new VideoUploader(
                    activity, selectActiveId, uploadBinder, uploadMp3,
                    imgId, Integer.valueOf(backgroundNum), title, fromTemplate, cameraIndex,
                    uploadTime, tag, desc, true, uploadPolicy, uploadId, videoId, tinyVideo, coverPath);
            instance.uploadVideo(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The retry count goes up even when building or starting the uploader threw.
        uploadRetryCount++;
    }

    /**
     * Hides the upload card, then reloads the video tab from page 1 so the server's list replaces
     * the local one.
     */
    private void retryUpload() {
        cancelUpload();
        setLevel(0, true);
    }

    /**
     * Hides the card, allows showUploadHeader to run again, and zeroes the binder's progress and
     * text.
     */
    public void cancelUpload() {
        if (profileAdapter != null) {
            profileAdapter.setUploadVisible(false);
        }
        uploadHeaderShown = false;
        if (uploadBinder != null) {
            uploadBinder.setProgress(0);
            uploadBinder.setProgressText("");
        }
    }

    /**
     * The flag is set for every viewer, but the card becomes visible only on the owner's space.
     */
    public void showUploadHeader() {
        AppLogger.debug("upload_tag", "showProgressHeader ");
        if (profileAdapter != null) {
            uploadHeaderShown = true;
            profileAdapter.setUploadVisible(isSelf);
        }
    }


    /**
     * Marks the bar complete at 100; callers then hide it with cancelUpload.
     */
    private void hideUploadProgress() {
        updateUploadProgress(100);
    }

    /**
     * Builds the local card, for the owner's space only. It goes at index 1 of the video list,
     * after the first video, or at index 0 when the list is empty. While the video tab is shown,
     * the list is then redrawn in full (startCount 0).
     */
    private void addLocalUpload(UploadInfo info) {
        if (!isSelf) return;
        localUploadModel = new TDVideoModel();
        localUploadModel.setId(LOCAL_ID_PLACEHOLDER);
        localUploadModel.setTitle(info.getVideoInfo().getTitle());
        localUploadModel.setStatus("1");
        int[] size = ImageUtils.getImageSize(localUploadModel.getPic());
        localUploadModel.setWidth(size[0]);
        localUploadModel.setHeight(size[1]);
        // Item type 3 marks the local upload card for the adapter.
        localUploadModel.setItem_type(3);
        if (videos != null) {
            if (videos.size() > 0) {
                videos.add(1, localUploadModel);
            } else {
                videos.add(0, localUploadModel);
            }
        }
        // Only the visible video tab is redrawn; otherwise the card stays in the cached list until
        // the tab is shown.
        if (currentTab == 0) {
            refreshVideoList(videos, 0);
        }
    }

    /**
     * Owner only. The card is not removed: its id becomes LOCAL_ID_DONE, and the list is redrawn.
     */
    private void removeLocalUpload() {
        if (!isSelf) return;
        localUploadModel = null;
        for (TDVideoModel v : videos) {
            if (LOCAL_ID_PLACEHOLDER.equals(v.getId())) {
                v.setId(LOCAL_ID_DONE);
            }
        }
        refreshVideoList(videos, 1);
    }

    /**
     * The live window's data is initialised again on each resume when both the window and the
     * profile exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (liveFloatWindow != null && profileInfo != null) {
            liveFloatWindow.initData(profileInfo.id + "", "space");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (liveFloatWindow != null) {
            liveFloatWindow.onPause();
        }
    }

    /**
     * Releases what onCreateView and loadProfile set up: the service binding, both receivers, the
     * progress timer and task, the adapter's player and the live window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.debug(TAG, "onDestroy");
        // The service is unbound whenever a connection object exists.
        if (uploadServiceConnection != null) {
            getHostActivity().unbindService(uploadServiceConnection);
        }
        try {
            if (uploadStatusReceiver != null) {
                getHostActivity().unregisterReceiver(uploadStatusReceiver);
            }
            if (uploadRetryReceiver != null) {
                getHostActivity().unregisterReceiver(uploadRetryReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cancelling both the Timer and the TimerTask stops further ticks, so no handler messages
        // are posted after destroy.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (refreshTimerTask != null) {
            refreshTimerTask.cancel();
        }

        if (profileAdapter != null && profileAdapter.getPlayerView() != null) {
            profileAdapter.getPlayerView().destroy();
        }

        if (liveFloatWindow != null) {
            liveFloatWindow.onDestroy();
        }
        needsRefresh = false;
    }

    /**
     * Leaving through a notification, a deep link of type "0" or the splash screen reopens the
     * main screen first. The cursors are reset before the activity finishes.
     */
    public void finishPage() {
        if (activity.getIntent().getBooleanExtra("notification", false)) {
            IntentUtils.openMainWithScheme(activity, false);
        } else if (fromScheme && !TextUtils.isEmpty(schemeType) && schemeType.equals("0")) {
            IntentUtils.openMainWithScheme(activity, fromScheme);
        } else if (fromSplash) {
            IntentUtils.openMainWithScheme(activity, true);
        }
        likeCursor = "0";
        videoCursor = "0";
        tutorialCursor = "0";
        activity.finish();
    }

    /**
     * Request and result codes are checked in order, and each handled case returns before super;
     * only the last branch falls through to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A search result stores the key, marks a pending search and reloads tab 0 from page 1
        // with that key.
        if (requestCode == 204 && data != null) {
            searchKey = data.getStringExtra("searchkey");
            currentTab = -1;
            searchRefreshPending = true;
            setLevel(0, true);
            return;
        }
        // Request 207 with data reloads the profile only.
        if(requestCode == 207 && data != null){
            reloadProfile();
            return;
        }
        // Result 1832 reloads the current tab from page 1.
        if (resultCode == 1832) {
            refreshData();
            return;
        }
        // Results 1830 and 1831 come back with a uid. When it is this space's uid, the profile is
        // reloaded and the same result is passed up to this activity's caller.
        if (resultCode == 1830) {
            if (data != null) {
                String followuid = data.getStringExtra("uid");
                if (!TextUtils.isEmpty(followuid)) {
                    if (followuid.equals(userId + "")) {
                        reloadProfile();
                        Intent intent = new Intent();
                        intent.putExtra("uid", userId + "");
                        activity.setResult(1830, intent);
                    }
                }
            }
            return;
        }
        if (resultCode == 1831) {
            if (data != null) {
                String followuid = data.getStringExtra("uid");
                if (!TextUtils.isEmpty(followuid)) {
                    if (followuid.equals(userId + "")) {
                        reloadProfile();
                        Intent intent = new Intent();
                        intent.putExtra("uid", userId + "");
                        activity.setResult(1831, intent);
                    }
                }
            }
            return;
        }
        // Requests 226 and 237 reload the profile whatever the result.
        if (requestCode == 226 || requestCode == 237) {
            reloadProfile();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the first grant result is checked. The cover dialog opens only when the change-cover
     * click asked for the permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (awaitingStoragePermission) {
                showSdcardDialog(R.string.prof_modify_bg);
            }
        }
    }

    /**
     * Binds UploadService with BIND_AUTO_CREATE. uploadServiceBound is set at once, but
     * uploadBinder stays null until onServiceConnected.
     */
    private void bindUploadService() {
        uploadServiceIntent = new Intent(activity.getApplicationContext(), UploadService.class);
        uploadServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, "service disconnected " + name);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, "service connected " + name);
                uploadBinder = (UploadService.UploadBinder) service;
            }
        };
        activity.bindService(uploadServiceIntent, uploadServiceConnection, Context.BIND_AUTO_CREATE);
        uploadServiceBound = true;
    }

    /**
     * Each guard lets this run again on a recreated view without a second binding, second
     * receivers or a second schedule of the same task.
     */
    private void initUpload() {
        if (!uploadServiceBound) {
            bindUploadService();
        }
        if (uploadStatusReceiver == null) {
            registerUploadReceivers();
        }
        // First tick at once, then one every 1000 ms.
        if (!refreshTimerScheduled) {
            refreshTimer.schedule(refreshTimerTask, 0, 1000);
            refreshTimerScheduled = true;
        }
    }

    /**
     * Takes the stored upload list and registers the status and error receivers as not exported,
     * so other apps cannot send them these broadcasts.
     */
    private void registerUploadReceivers() {
        try {
            uploadingTasks = TransferInfoStore.getInstance().getUploadInfoList();
            uploadStatusReceiver = new UploadStatusReceiver();
            activity.registerReceiver(uploadStatusReceiver, new IntentFilter("video.upload"),
                    Context.RECEIVER_NOT_EXPORTED);
            uploadRetryReceiver = new UploadRetryReceiver();
            activity.registerReceiver(uploadRetryReceiver, new IntentFilter("video.upload.error"),
                    Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
            // If registration throws, the task list is still non-null so the timer task can read
            // it.
            if (uploadingTasks == null) {
                uploadingTasks = new ArrayList<>();
            }
        }
    }

    /**
     * Takes a fresh copy of the stored upload list for the next progress tick.
     */
    private void refreshUploadingTasks() {
        uploadingTasks = TransferInfoStore.getInstance().getUploadInfoList();
    }

    /**
     * Reads uid and type from a deep-link URI whose scheme matches the app's scheme string. A
     * valid uid replaces userId and marks the launch as from a scheme.
     */
    private void parseSchemeParams() {
        String action = activity.getIntent().getScheme();
        String tdSchemeString = getResources().getString(R.string.tangdouscheme);
        if (!TextUtils.isEmpty(action) && action.equals(tdSchemeString)) {
            Uri data = activity.getIntent().getData();
            if (data != null) {
                String uid = data.getQueryParameter("uid");
                // type is stored even when uid is missing, and may be null; finishPage checks it
                // for emptiness.
                schemeType = data.getQueryParameter("type");
                if (!TextUtils.isEmpty(uid)) {
                    fromScheme = true;
                    try {
                        // A non-numeric uid keeps the earlier userId, but fromScheme is already
                        // true.
                        userId = Integer.valueOf(uid);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


}
