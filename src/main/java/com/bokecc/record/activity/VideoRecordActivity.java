/*
 * Hosts a tabbed shooting screen in which each tab type (live, upload, xiuwu, tinyvideo,
 * photovideo) has one fragment, and switching tabs hides the old fragment, shows or adds the new
 * one, and pauses the media of the others. onCreate trims the tab list and the tab row together,
 * dropping live by permission and upload by pref and login. startPreview then reads intent extras
 * and scheme query values, builds the fragments and installs the tab listeners. tabTypeList and
 * the children of mLlRoot are removed and inserted at matching positions, so a TabHost index maps
 * straight to a tab type. EventBus events can switch the tab or close the screen, and a background
 * thread hands media files found in several folders to the media scanner.
 */
package com.bokecc.record.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AudioFocusUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.RxBus;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.dance.app.BaseRecordActivity;
import com.bokecc.dance.models.event.EventSaveDraft;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.task.PermissionLoader;
import com.bokecc.live.LiveConfig;
import com.bokecc.live.fragment.LiveFragment;
import com.bokecc.live.model2.LiveStub;
import com.bokecc.photovideo.fragment.PhotoVideoTemplateFragment;
import com.bokecc.record.model.RecordStatus;
import com.bokecc.record.fragment.VideoMusicListFragment;
import com.bokecc.record.fragment.VideoRecordFragment;
import com.bokecc.record.widget.TabHost;
import com.bokecc.tinyvideo.fragment.AlbumFragment;
import com.ixdatia.datasdk.model.PermissionModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.fitness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoRecordActivity extends BaseRecordActivity {
    /**
     * Tab type keys, used in tabTypeList, as fragmentMap keys, and as accepted values of the
     * "type" and "limits" launch parameters.
     */
    public static final String TYPE_UPLOAD = "upload";
    public static final String TYPE_XIUWU = "xiuwu";
    public static final String TYPE_TINYVIDEO = "tinyvideo";
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_PHOTOVIDEO = "photovideo";
    /**
     * Set to this in onCreate and reset to null in onDestroy.
     */
    public static VideoRecordActivity mVideoRecordActivty;
    String TAG = VideoRecordActivity.class.getSimpleName();
    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;
    @BindView(com.bokecc.dance.R.id.tabhost)
    TabHost mTabhost;
    /**
     * TabHost 5个tab（上传，秀舞，小视频，影集，直播）的类型
     */
    private String[] tabTypes = new String[]{TYPE_LIVE,TYPE_UPLOAD, TYPE_XIUWU, TYPE_TINYVIDEO, TYPE_PHOTOVIDEO};
    /**
     * Mutable copy of tabTypes whose order must match the tab views in mLlRoot. Every removal or
     * insert touches both at the same position, so a TabHost index can be used directly as a list
     * index.
     */
    private ArrayList<String> tabTypeList = new ArrayList<>(Arrays.asList(tabTypes));
    /**
     * 当前显示的tab类型，默认是xiuwu
     */
    private String currentType = tabTypeList.get(2),
            previousType = currentType;

    /**
     * 最近一次查找到的tab下标，默认是2
     */
    private int selectedIndex = 2;

    /**
     * Launch parameters. Each is set from a non-empty intent extra, may then be overwritten by a
     * scheme query value, and ends up in the fragment argument bundles built by createFragments.
     */
    private String templateId, mp3Id, mp3Path, filterId, from, activeId, activeName,startActivityName,extras;

    private FragmentManager fragmentManager;
    /**
     * 视频录制Fragment
     */
    private VideoRecordFragment recordFragment;

    /**
     * 相册Fragment
     */
    private AlbumFragment albumFragment;

    /**
     * 影集模板选择Fragment
     */
    private PhotoVideoTemplateFragment templateFragment;

    /**
     * 音乐列表Fragment
     */
    private VideoMusicListFragment musicListFragment;

    /**
     * 直播Fragment
     */
    private LiveFragment liveFragment;

    /**
     * Maps each tab type to its fragment and is filled by createFragments. The upload key
     * is present only when isUploadTabEnabled() returns true.
     */
    private HashMap<String, Fragment> fragmentMap = new HashMap<>();
    /**
     * Placeholder so that the first hide() in showCurrentFragment has a non-null target.
     */
    private Fragment currentFragment = new Fragment();
    /**
     * Mirrors RecordStatus.isPaused() from the last event handled by refreshUIBackfromSong.
     */
    public boolean isShowCameraSong = true;
    /**
     * Holds the live tab view taken out by removeLiveTab so addLiveTab can put it back; it stays
     * null until a removal happens.
     */
    private View liveTabView;
    /**
     * Set in createFragments to the same Bundle that the music list fragment receives as
     * arguments.
     */
    public  Bundle mBundle = null;
    @BindView(com.bokecc.dance.R.id.tv_upload)
    TextView mTvUpload;
    @BindView(R.id.tv_xiuwu)
    TextView mTvXiuwu;
    @BindView(com.bokecc.dance.R.id.tv_tiny_video)
    TextView mTvTinyVideo;
    @BindView(com.bokecc.dance.R.id.tv_photo_video)
    TextView mTvPhotoVideo;
    @BindView(com.bokecc.dance.R.id.tv_live)
    TextView mTvLive;
    /**
     * Set in initTabHost: true when activeName or activeId was supplied.
     */
    public boolean mIsHideTabHost = false;
    /**
     * Cleared at the end of the first reportTabEvent call, so only the first tab report skips the
     * click log.
     */
    public boolean mIsFirst = true;

    /**
     * 是否通过scheme协议启动
     */
    private boolean isSchemeLaunch = false;
    /**
     * The first onResume skips showCurrentFragment, because the one-shot layout listener does the initial
     * fragment switch.
     */
    public boolean mFirstStart = true;

    /**
     * Registered with AudioFocusUtils in onResume and released in onStop; its callback takes no
     * action on focus changes.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate so the window keeps the screen on for the whole time this
        // activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        matchNotchScreen();
        setContentView(com.bokecc.dance.R.layout.activity_video_record2);
        mVideoRecordActivty = this;
        //全局禁止上滑
        setSwipeEnable(false);
        // Binds mLlRoot, mTabhost and the tab text views; initLiveTab and the upload removal below
        // both edit mLlRoot, so binding must happen first.
        ButterKnife.bind(this);
        fragmentManager = getSupportFragmentManager();

        // Runs before the upload check, so that check looks up the upload index after live may
        // already be gone.
        initLiveTab();

        // Removes the upload tab at the same index from both the list and the layout. This runs
        // after initLiveTab, which may already have removed the live tab, so the index is looked
        // up now rather than assumed.
        if (!isUploadTabEnabled()) {
            int i = tabTypeList.indexOf(TYPE_UPLOAD);
            tabTypeList.remove(i);
            mLlRoot.removeViewAt(i);//移除上传tab(tab代码还在)
        }

        // Default selection is xiuwu, which neither removal above takes out; readIntentExtras and
        // readSchemeParams may replace it later.
        currentType = tabTypeList.get(tabTypeList.indexOf(TYPE_XIUWU));
        previousType = currentType;

        checkPerMissions();

        // Paired with the unregister in onDestroy; it enables refreshUIBackfromSong and
        // refreshAfterSaveDraft.
        EventBus.getDefault().register(this);

        RxBus.getInstance().post(new LiveStub());
    }

    /**
     * 开始预览录制
     */
    @Override
    public void startPreview() {
        // Order matters. Intent extras are read first, then readSchemeParams lets scheme query values
        // override them. Fragments are then built from the final values, and only after that is
        // the tab listener installed. The listener's layout callback calls showCurrentFragment, which needs
        // fragmentMap filled.
        readIntentExtras();
        readSchemeParams();
        createFragments();
        initTabHost();
        scanLocalMedia();
    }

    /**
     * 读取Intent中传入的参数
     */
    private void readIntentExtras() {
        // A non-empty type extra preselects that tab; it is checked again below when limits is
        // present.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
            currentType = getIntent().getStringExtra("type");
            previousType = currentType;
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("limits"))) {
            // limits is a comma-separated whitelist of tab types. For example, "tinyvideo,xiuwu"
            // keeps xiuwu and tinyvideo in tabTypeList order, removes every other tab view, and
            // selects the type extra if it is kept, else the first kept tab.
            String[] strLimits = getIntent().getStringExtra("limits").split(",");
            ArrayList<String> list = new ArrayList<>();
            // A string made only of commas, such as ",", splits into zero entries, so the whole
            // limits block is skipped and the tabs stay as they were.
            if (strLimits.length > 0) {
                // Filters in tabTypeList order, not limits order, so the kept list stays aligned
                // with the views that remain in mLlRoot.
                for (int i = 0; i < tabTypeList.size(); i++) {
                    if (Arrays.asList(strLimits).contains(tabTypeList.get(i))) {
                        list.add(tabTypeList.get(i));
                    }
                }

                for (int i = 0; i < tabTypeList.size(); i++) {
                    if (!list.contains(tabTypeList.get(i))) {
                        // Views are found by id rather than by index because each removal in this
                        // loop shifts the positions of later children.
                        View tabView = findTabView(tabTypeList.get(i));

                        // indexOfChild skips views no longer in the row, such as a live or upload
                        // tab already removed in onCreate.
                        if (tabView != null && mLlRoot.indexOfChild(tabView) != -1) {
                            mLlRoot.removeView(tabView);
                        }
                    }
                }

                // With a single tab left the bottom bar is hidden, posted 500 ms later on mLlRoot.
                if (mLlRoot.getChildCount() == 1) {
                    mLlRoot.postDelayed(this::hideBottomTab, 500);
                }

                // tabTypeList is replaced only after the view loop, because that loop walks the
                // old list to find the views to drop.
                tabTypeList.clear();
                tabTypeList.addAll(list);
                if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
                    String value = getIntent().getStringExtra("type");
                    if (tabTypeList.contains(value)) {
                        currentType = value;
                    } else {
                        currentType = tabTypeList.get(0);
                    }
                } else {
                    currentType = tabTypeList.get(0);
                }
                previousType = currentType;
            }
        }

        // Each remaining extra is copied only when non-empty, so an empty extra leaves the field
        // unchanged (null on first launch).
        if (!TextUtils.isEmpty(getIntent().getStringExtra("templateid"))) {
            templateId = getIntent().getStringExtra("templateid");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("mp3id"))) {
            mp3Id = getIntent().getStringExtra("mp3id");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("mp3path"))) {
            mp3Path = getIntent().getStringExtra("mp3path");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("filterid"))) {
            filterId = getIntent().getStringExtra("filterid");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("activeid"))) {
            activeId = getIntent().getStringExtra("activeid");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("activeName"))) {
            activeName = getIntent().getStringExtra("activeName");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("startActivityName"))) {
            startActivityName = getIntent().getStringExtra("startActivityName");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("extras"))) {
            extras = getIntent().getStringExtra("extras");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
            from = getIntent().getStringExtra("from");
        }
    }

    /**
     * Target of the delayed post in readIntentExtras when only one tab remains.
     */
    private void hideBottomTab() {
        setBottomTabVisibility(View.GONE);
    }

    /**
     * 解析openApp协议的参数，赋值给currentType
     */
    protected void readSchemeParams() {
        try {
            // Only intents whose scheme equals the tangdouscheme string resource are parsed. An
            // exception is printed and keeps the values assigned before it was thrown.
            String scheme = getIntent().getScheme();
            String tangdouscheme = getResources().getString(com.bokecc.dance.R.string.tangdouscheme);
            if (!TextUtils.isEmpty(scheme) && scheme.equals(tangdouscheme)) {
                Uri uri = getIntent().getData();
                // isSchemeLaunch is set only when the scheme matches and the intent carries data;
                // onBackPressed later passes it to IntentUtils.openMainWithScheme.
                if (uri != null) {
                    //参数
                    isSchemeLaunch = true;
                    // Because this runs after readIntentExtras, query values here win over
                    // intent extras with the same meaning.
                    if (!TextUtils.isEmpty(uri.getQueryParameter("type"))) {
                        currentType = uri.getQueryParameter("type");
                        previousType = currentType;
                    }
                    if (!TextUtils.isEmpty(uri.getQueryParameter("templateid"))) {
                        templateId = uri.getQueryParameter("templateid");
                    }
                    if (!TextUtils.isEmpty(uri.getQueryParameter("mp3id"))) {
                        mp3Id = uri.getQueryParameter("mp3id");
                    }
                    if (!TextUtils.isEmpty(uri.getQueryParameter("filterid"))) {
                        filterId = uri.getQueryParameter("filterid");
                    }
                    if (!TextUtils.isEmpty((uri.getQueryParameter("activeid")))) {
                        activeId = uri.getQueryParameter("activeid");
                    }
                    if (!TextUtils.isEmpty(uri.getQueryParameter("activeName"))) {
                        activeName = uri.getQueryParameter("activeName");
                    }
                    // The query key here is editeActivityName, but it fills the same field as the
                    // startActivityName intent extra.
                    if (!TextUtils.isEmpty(uri.getQueryParameter("editeActivityName"))) {
                        startActivityName = uri.getQueryParameter("editeActivityName");
                    }
                    if (!TextUtils.isEmpty(uri.getQueryParameter("extras"))) {
                        extras = uri.getQueryParameter("extras");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置TabHost的切换监听
     */
    private void initTabHost() {
        // Either value alone is enough to set the flag; for example, an activeId with an empty
        // activeName still sets mIsHideTabHost to true.
        if (TextUtils.isEmpty(activeName) && TextUtils.isEmpty(activeId)) {
            mIsHideTabHost = false;
        } else {
            mIsHideTabHost = true;
        }

        mTabhost.setOnIndexChangedListener(new TabHost.OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int lastIndex, int currentIndex) {
                // currentIndex is used as a position in tabTypeList, so it is valid only while the
                // list and the tab views stay aligned.
                currentType = tabTypeList.get(currentIndex);
                // When lastIndex is -1 or past the end of the current list, previousType falls
                // back to currentType, and setLiveType then receives the live tab's own index.
                if (lastIndex != -1 && lastIndex < tabTypeList.size()) {
                    previousType = tabTypeList.get(lastIndex);
                } else {
                    previousType = currentType;
                }
                showCurrentFragment();
                reportTabEvent(currentType);
            }
        });
        //布局完成后定位到当前类型对应的tab
        mTabhost.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so the initial positioning happens only once, after
                // the tab row has been laid out.
                mTabhost.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Yields the position of currentType; if the type is absent, indexOfTab returns
                // the last index it found (2 at first).
                int index = indexOfTab(currentType);
                // When the wanted tab is already selected, its fragment is shown and reported here
                // directly.
                if (index == mTabhost.getCurrentIndex()) {
                    showCurrentFragment();
                    reportTabEvent(currentType);
                } else {
                    // Otherwise the TabHost is moved to the wanted position.
                    mTabhost.setIndex(index);
                }

            }
        });
    }

    /**
     * 创建各tab对应的Fragment
     */
    private void createFragments() {
        // Rebuilds every tab fragment from the current field values. The upload album fragment
        // exists only when isUploadTabEnabled() allows the upload tab.
        fragmentMap.clear();
        // Uses the same check as onCreate, so the upload key exists in fragmentMap exactly when
        // the upload tab was kept.
        if (isUploadTabEnabled()) {
            albumFragment = AlbumFragment.newInstance(startActivityName,extras,currentType);
            fragmentMap.put(TYPE_UPLOAD, albumFragment);
        }

        // The recorder gets the base bundle, and musicListArgs starts as a copy, so later puts on
        // one bundle do not change the other.
        recordFragment = VideoRecordFragment.newInstance();
        Bundle bundle = new Bundle();

        bundle.putString("mp3id", mp3Id);
        bundle.putString("mp3path", mp3Path);
        bundle.putString("filterid", filterId);
        bundle.putString("activeid", activeId);
        bundle.putString("activeName", activeName);
        bundle.putString("extras", extras);
        bundle.putString("from", from);

        Bundle musicListArgs = new Bundle(bundle);

        // startActivityName is routed by currentType at build time: to the recorder for tinyvideo,
        // to the music list for xiuwu, and to neither for any other type.
        if (TextUtils.equals(TYPE_TINYVIDEO, currentType)) {
            bundle.putString("startActivityName", startActivityName);
            musicListArgs.remove("startActivityName");
        } else if (TextUtils.equals(TYPE_XIUWU, currentType)) {
            musicListArgs.putString("startActivityName", startActivityName);
        }

        // Exposes the music list arguments, including any startActivityName added just above.
        mBundle = musicListArgs;

        recordFragment.setArguments(bundle);

        musicListFragment = VideoMusicListFragment.newInstance();
        musicListFragment.setArguments(musicListArgs);

        // The template fragment gets its own bundle; note the key here is templateId, while the
        // launch parameter is templateid.
        templateFragment = PhotoVideoTemplateFragment.newInstance();
        Bundle templateArgs = new Bundle();
        templateArgs.putString("activeid", activeId);
        templateArgs.putString("activeName", activeName);
        templateArgs.putString("templateId", templateId);
        templateArgs.putString("extras",extras);
        templateFragment.setArguments(templateArgs);
        // The live fragment is created without arguments; its mode is set later through
        // setLiveType in showCurrentFragment.
        liveFragment = new LiveFragment();
        fragmentMap.put(TYPE_XIUWU, musicListFragment);
        fragmentMap.put(TYPE_TINYVIDEO, recordFragment);
        fragmentMap.put(TYPE_PHOTOVIDEO, templateFragment);
        fragmentMap.put(TYPE_LIVE, liveFragment);
    }

    /** 控制Fragment与Tab的对应关系 */
    private void showCurrentFragment() {
        // Runs pending transactions first so isAdded() below reflects earlier adds; without this,
        // a fragment whose add is still pending could be added a second time.
        fragmentManager.executePendingTransactions();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment is added to layout_container the first time its tab is shown, and after that
        // it is only shown or hidden.
        if (fragmentMap.get(currentType).isAdded()) {
            transaction.hide(currentFragment).show(fragmentMap.get(currentType));
        } else {
            transaction.hide(currentFragment).add(R.id.layout_container, fragmentMap.get(currentType));
        }
        // Each branch starts the shown fragment's media and pauses or stops the others, so only
        // one tab plays or previews at a time.
        if (fragmentMap.get(currentType) instanceof AlbumFragment) {
            templateFragment.pausePlayer();
            recordFragment.pauseView();
            // albumFragment is null-checked in every branch because it is created only when the
            // upload tab is enabled.
            if (albumFragment != null) {
                albumFragment.startView();
            }
            musicListFragment.stopPlayback();
        } else if (fragmentMap.get(currentType) instanceof VideoRecordFragment) {
            if (albumFragment != null) {
                albumFragment.pauseView();
            }
            templateFragment.pausePlayer();
            recordFragment.startPreview();
            recordFragment.setRecordType(currentType);
            musicListFragment.stopPlayback();
        } else if (fragmentMap.get(currentType) instanceof PhotoVideoTemplateFragment) {
            if (albumFragment != null) {
                albumFragment.pauseView();
            }
            recordFragment.pauseView();
            musicListFragment.stopPlayback();
        } else if (fragmentMap.get(currentType) instanceof VideoMusicListFragment) {
            if (albumFragment != null) {
                albumFragment.pauseView();
            }
            templateFragment.pausePlayer();
            recordFragment.pauseView();
        } else if (fragmentMap.get(currentType) instanceof LiveFragment) {
            if (albumFragment != null) {
                albumFragment.pauseView();
            }
            templateFragment.pausePlayer();
            recordFragment.pauseView();
            musicListFragment.stopPlayback();
            // Passes the position of the previous tab in tabTypeList. For example, coming from
            // xiuwu in the list [live, xiuwu, tinyvideo, photovideo] gives 1; a type not in the
            // list gives -1.
            liveFragment.setLiveType(tabTypeList.indexOf(previousType));
        }

        // Updated before commit so the next call hides this fragment.
        currentFragment = fragmentMap.get(currentType);
        // Commits even if the activity state has already been saved, which allows the switch to
        // run from lifecycle callbacks and from events.
        transaction.commitAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUIBackfromSong(RecordStatus status) {
        // The event's progress value is treated as a tab index.
        int index = status.getProgress();
        // Out-of-range values fall back to position 1; for example, progress 7 with four tabs
        // selects the second tab.
        if (index < 0 || index > tabTypeList.size() - 1) {
            index = 1;
        }
        mTabhost.setIndex(index);
        isShowCameraSong = status.isPaused();
    }

    /**
     * 上报tab切换事件
     *
     * @param type
     */
    private void reportTabEvent(String type) {
        // Empty types report nothing and leave mIsFirst unchanged.
        if (TextUtils.isEmpty(type)) {
            return;
        }

        // Maps the type to a fixed report code that does not depend on tab position. Live and any
        // unknown type stay at -1, send nothing, but still clear mIsFirst.
        int index = -1;
        switch (type) {
            case TYPE_UPLOAD:
                index = 0;
                break;
            case TYPE_XIUWU:
                index = 1;
                break;
            case TYPE_TINYVIDEO:
                index = 2;
                break;
            case TYPE_PHOTOVIDEO:
                index = 3;
                break;
        }

        switch (index) {
            case 0:
                // With the publish_study extras value the event is sent with p_source 8; otherwise
                // the default report for the upload type is used.
                if ("publish_study".equals(extras)) {
                    HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
                    params.put("event_id", "e_shoot_page_prepare");
                    params.put("p_type", "upload");
                    params.put("p_source", "8");
                    EventLog.sendEvent(params);
                } else {
                    EventLog.reportEventWithType("e_shoot_page_prepare", "upload");
                }
                if (!mIsFirst) {
                    ActionLogger.LogSender.logClick("上传按钮");
                }
                break;
            case 2:
                if ("publish_study".equals(extras)) {
                    HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
                    params.put("event_id", "e_shoot_page_prepare");
                    params.put("p_type", "lite");
                    params.put("p_source", "8");
                    EventLog.sendEvent(params);
                } else {
                    EventLog.reportEventWithType("e_shoot_page_prepare", "lite");
                }
                if (!mIsFirst) {
                    ActionLogger.LogSender.logClick("小视频按钮");
                }
                // Only the tinyvideo tab also logs a page view.
                ActionLogger.LogSender.logPage("拍摄准备页");
                break;
            // xiuwu always sends the musiclist event with the default source, whatever extras
            // holds.
            case 1:
                HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
                params.put("event_id", "e_shoot_page_musiclist");
                params.put("p_type", "show");
                params.put("p_source", EventLog.defaultSource);
                EventLog.sendEvent(params);
                if (!mIsFirst) {
                    ActionLogger.LogSender.logClick("秀舞按钮");
                }
                break;
            case 3:
                EventLog.reportEventWithType("e_shoot_page_prepare", "photo");
                if (!mIsFirst) {
                    ActionLogger.LogSender.logClick("影集按钮");
                }
                break;
        }
        // After the first report, later tab reports also log the matching click.
        mIsFirst = false;
    }

    /**
     * Linear search that records a hit in selectedIndex. When the type is missing, the previous
     * hit is returned.
     */
    private int indexOfTab(String type) {
        for (int i = 0; i < tabTypeList.size(); i++) {
            if (tabTypeList.get(i).equals(type)) {
                selectedIndex = i;
                break;
            }
        }
        // For example, after finding xiuwu at 1, a later lookup for a removed type returns 1
        // again.
        return selectedIndex;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Audio focus is requested on every resume and abandoned in onStop.
        AudioFocusUtils.requestAudioFocus(audioFocusListener);
        // Later resumes rerun showCurrentFragment to resume the current fragment and pause the others. The
        // size check skips it before startPreview has built the map.
        if (!mFirstStart && fragmentMap.size() > 0) {
            showCurrentFragment();
        }
        mFirstStart = false;
        ScreenUtils.adaptNotch(this);
    }

    @Override
    public void onBackPressed() {
        // On the recorder tab, back handling is left to the fragment and the activity is not
        // finished here.
        if (currentFragment instanceof VideoRecordFragment) {
            recordFragment.handleBack();
        } else {
            // When isSchemeOpenApp() is true, the main screen is opened first, with isSchemeLaunch
            // passed along.
            if(isSchemeOpenApp()){
                IntentUtils.openMainWithScheme(this,isSchemeLaunch) ;
            }
            finish();

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the request in onResume.
        AudioFocusUtils.abandonAudioFocus(audioFocusListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before unregistering, so the static reference does not outlive this instance.
        mVideoRecordActivty = null;
        EventBus.getDefault().unregister(this);
        // The connection is disconnected only when it exists and is still connected.
        if (mediaScanConnection != null && mediaScanConnection.isConnected())
            mediaScanConnection.disconnect();
    }

    /**
     * Also used by readIntentExtras through hideBottomTab when only one tab remains.
     */
    public void setBottomTabVisibility(int visibility) {
        mTabhost.setVisibility(visibility);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAfterSaveDraft(EventSaveDraft removeDraft) {
        // Any saved draft event closes this screen, whatever the payload.
        finish();
    }

    /* 是否显示上传tab */
    private Boolean isUploadTabEnabled() {
        // The upload tab is shown only if the pref equals "1" and the user is logged in. onCreate
        // and createFragments both call this, and they must agree, or a shown upload tab
        // would have no fragment.
        String s = AppPrefs.getAlbumVideoUpdate(getApplicationContext());
        if (TextUtils.isEmpty(s) || !"1".equals(s) || !AccountUtils.isLoggedIn()) {
            return false;
        } else {
            return true;
        }
    }

    private void initLiveTab() {
        // 当前用户没有登录，则隐藏直播tab。当前用户登录，判断当前用户是否是主播，如果是主播则显示否则隐藏。
        if (AccountUtils.isLoggedIn()) {
            // The cached permission decides the tab right away. A fresh load below then calls
            // applyLivePermission, which adds or removes the tab again.
            PermissionModel permission = PermissionLoader.getPermission3();
            // With live access, the push parameters are handed to LiveConfig when they are
            // present; the live tab stays.
            if (permission != null && permission.getLive_access() == 1) {
                if (permission.getLive_param() != null) {
                    LiveConfig.setPushParam(permission.getLive_param());
                }
            } else {
                removeLiveTab();
            }

            // The callback can arrive after startPreview, and it changes tabTypeList and mLlRoot
            // at that time.
            PermissionLoader loader = new PermissionLoader();
            loader.setCallback(model -> applyLivePermission(model));
            loader.load(this);
        } else {
            removeLiveTab();
        }
    }

    private void applyLivePermission(PermissionModel model) {
        // Adds the tab only when live access equals 1; a null model or any other value removes it.
        if (model != null && model.getLive_access() == 1) {
            addLiveTab();
        } else {
            removeLiveTab();
        }
    }

    private void removeLiveTab() {
        // Returns early when live is already gone, so repeated calls leave the list and the row
        // unchanged.
        int i = tabTypeList.indexOf(TYPE_LIVE);
        if (i < 0 || i >= tabTypeList.size()) {
            return;
        }

        tabTypeList.remove(i);
        // The view is saved before it is removed from the row, so addLiveTab can put the same view
        // back.
        liveTabView = mLlRoot.getChildAt(i);
        mLlRoot.removeViewAt(i);
    }

    private void addLiveTab() {
        if (liveTabView != null) {
            // Reinserts live at position 0 in both the list and the row, the first slot it has in
            // tabTypes; this does nothing when no view was saved.
            tabTypeList.add(0, TYPE_LIVE);
            mLlRoot.addView(liveTabView, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go to the music list fragment only while it is attached.
        if (musicListFragment != null && musicListFragment.isAdded()) {
            musicListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 扫描本地已缓存的媒体文件 */
    private static class MediaScanConnection extends MediaScannerConnection {
        private ArrayList<String> pendingPaths;

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            super.onServiceConnected(className, service);
            // An empty list scans nothing.
            if (pendingPaths.size() > 0) {
                for (int i = 0; i < pendingPaths.size(); i++) {
                    if (pendingPaths.get(i).endsWith(".mp4")) {
                        scanFile(pendingPaths.get(i), "video/mp4");
                    } else {
                        scanFile(pendingPaths.get(i), "audio/mpeg");
                    }
                }
            }
        }

        protected MediaScanConnection() {
            super(null, null);
        }
    }

    private MediaScanConnection mediaScanConnection;

    /**
     * Does the folder listing on a new thread because it reads several directories. The collected
     * paths are then passed to the static scanFile helper.
     */
    private void scanLocalMedia() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only files with these extensions are collected: the download directory, several
                // app download folders, and Pictures are searched.
                String[] extension = new String[]{".mp3", ".aac", ".mp4"};
                String[] folder = new String[]{FileUtils2.getCcDownloadDir(),
                        Environment.getExternalStorageDirectory() + "/Android/data/com.tencent.mm/" +
                                "MicroMsg/Download/",
                        Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/Download/",
                        Environment.getExternalStorageDirectory() + "/Android/data/com.tencent.mobileqq/" +
                                "Tencent/QQfile_recv/",
                        Environment.getExternalStorageDirectory() + "/Pictures/",

                };
                ArrayList<String> pendingPaths = new ArrayList<>();
                for (int i = 0; i < folder.length; i++) {
                    pendingPaths.addAll(FileUtils2.listFilesByExtensions(folder[i], extension));
                }
                String[] paths = new String[pendingPaths.size()];
                pendingPaths.toArray(paths);

                // Null MIME types leave the scanner to infer each type from the file extension;
                // the completion callback takes no action.
                MediaScannerConnection.scanFile(getApplicationContext(), paths, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

            }
        }).start();
    }

    @Nullable
    private View findTabView(String tabType) {
        // Resolves a tab type to its view by id, so it works no matter how many tabs were removed
        // before.
        if (TYPE_LIVE.equals(tabType)) {
            return findViewById(com.bokecc.dance.R.id.tv_live);
        } else if (TYPE_UPLOAD.equals(tabType)) {
            return findViewById(com.bokecc.dance.R.id.tv_upload);
        } else if (TYPE_XIUWU.equals(tabType)) {
            return findViewById(R.id.tv_xiuwu);
        } else if (TYPE_TINYVIDEO.equals(tabType)) {
            return findViewById(com.bokecc.dance.R.id.tv_tiny_video);
        } else if (TYPE_PHOTOVIDEO.equals(tabType)) {
            return findViewById(com.bokecc.dance.R.id.tv_photo_video);
        }

        // Unknown types return null, which readIntentExtras checks before removing a view.
        return null;
    }
}
