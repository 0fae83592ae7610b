/*
 * Lets the user browse song categories in tabs, preview a song, and return either the chosen song
 * or a microphone-recording choice to the caller. Categories arrive from a network request and
 * fill the songs list, which the pager adapter and the tab strip both read; when the device starts
 * offline, a single placeholder tab is added first. Song taps from the fragments come in through
 * the callback interface and pass through playmp3 to mp3Handler, which plays a local file, streams
 * the URL, or starts a background download that may need unzipping. One IjkMediaPlayer, keyed by
 * currentMp3Name, is reused; it is paused on onPause and on an incoming call, and released in
 * onDestroy. finishWithResult sets the result intent and posts an Mp3Track event before closing.
 */
package com.bokecc.tinyvideo.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.download.DownloadListener2;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.WeakPhoneStateListener;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.UnzipTask;
import com.bokecc.dance.views.CustomViewPager;
import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.bokecc.record.model.Mp3Track;
import com.bokecc.tinyvideo.adapter.TinySongAdapter;
import com.bokecc.tinyvideo.fragment.TinyVideoSongFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.Mp3Model;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinySong;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements the fragment callback: onViewClick handles a tap on a song row and onFinish handles
 * the confirm action.
 */
public class TinySongActivity extends BaseActivity implements TinyVideoSongFragment.SongActionCallback {

    private static final String TAG = "TinySongActivity";

    @BindView(R.id.layout_tiny_song)
    RelativeLayout mLayoutTinySong;

    /**
     * Stops loadSongTypes from sending a second request while one is running; each of the three
     * callbacks resets it.
     */
    private boolean loadingSongTypes = false;

    private CustomViewPager viewPager;

    @BindView(R.id.tv_paishe)
    TextView tv_paishe;

    @BindView(com.ixdatia.fitness.R.id.tv_back)
    @Nullable
    TextView tv_back;
    @BindView(R.id.tv_done)
    @Nullable
    TextView tv_done;
    @BindView(R.id.ll_search_song)
    @Nullable
    LinearLayout mSearchSong;
    @BindView(R.id.rl_mic)
    @Nullable
    RelativeLayout rl_mic;
    @BindView(R.id.iv_mic)
    @Nullable
    ImageView iv_mic;
    @BindView(R.id.tv_mic)
    @Nullable
    TextView tv_mic;
    @BindView(R.id.tv_mic_desc)
    @Nullable
    TextView tv_mic_desc;
    /**
     * Its drawable is cast to AnimationDrawable in initMicAndSongTypes and stopped in onDestroy.
     */
    @BindView(com.ixdatia.fitness.R.id.iv_play)
    @Nullable
    ImageView iv_play1;

    private AnimationDrawable mPlayAnimation;

    @BindView(R.id.iv_genre)
    ImageView mIvGenre;

    private boolean genreShown = false;

    private PagerSlidingTabStrip tabStrip;

    /**
     * Selected song id, where "-1" means mic mode; updateMicStyle also treats empty or null as mic
     * mode. It starts from the "mp3id" extra, and playmp3 replaces it with the tapped song's id
     * when the tapped position differs from currentPosition.
     */
    private String mp3Id = "";

    /**
     * Replaced in onCreate by the "isalbum" extra, which can be null. It is sent as the category
     * request parameter, handed to the adapter and to search, and the value "1" hides the mic row.
     */
    private String albumType = "0";

    private ProgressDialog progressDialog;

    /**
     * Name and source of the track loaded in player. An empty name means no source is loaded, and
     * playAndStopMp3 then builds a new player; releasePlayer clears both.
     */
    private String currentMp3Name, currentMp3Path;

    private IjkMediaPlayer player;

    /**
     * Set only when pausePlayer actually paused a playing track, so onResume restarts only
     * playback that the pause interrupted.
     */
    private boolean wasPlayingOnPause = false;

    /**
     * Recorded when the phone rings, as whether the track was playing then; the idle state resumes
     * only when it is true.
     */
    private boolean pausedByCall = false;

    /**
     * The same list instance is given to TinySongAdapter, so loadSongTypes changes it in place and
     * then notifies the tab strip and the adapter.
     */
    private ArrayList<TinySong> songs = new ArrayList<>();
    private TinySongAdapter adapter;

    /**
     * Compared with the tapped position in playmp3 to tell a tap on the same row from a tap on a
     * new one; onDestroy sets it back to -1.
     */
    private int currentPosition = -1;

    private boolean playing = false;

    private PhoneCallListener phoneListener;

    /**
     * playAndStopMp3 does nothing while this is false, so a play or pause request between onPause
     * and onResume has no effect.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.matchNotchScreen();
        setContentView(R.layout.activity_tiny_song);
        ButterKnife.bind(this);

        // Must be read before initTabs, which passes it to the adapter and hides the mic row
        // when it is "1".
        albumType = getIntent().getStringExtra("isalbum");
        // Runs before initTabs so that the one-tab check there can see the offline placeholder.
        addOfflineTab();
        initTabs();
        // Posts trimOldDownloads 500 ms after creation.
        scheduleLocalSongLoad();
        // Reads the mp3id extra, wires the mic row, and starts the category request.
        initMicAndSongTypes();
        createPhoneListener();
        parseSchemeIntent();
    }

    private void initTabs() {
        setSwipeEnable(false);
        tabStrip = findViewById(com.ixdatia.fitness.R.id.tabs);
        tabStrip.setCustomTabView(R.layout.tab_img_text_layout);

        viewPager = findViewById(R.id.view_pager);
        adapter = new TinySongAdapter(getSupportFragmentManager(), songs);
        adapter.setIsAlbum(albumType);
        viewPager.setAdapter(adapter);
        // Converts 4 dp to pixels; at a density of 3.0 that is 12 px between pages.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        // Keeps up to four pages on each side of the current one alive, so nearby category
        // fragments are not rebuilt when switching tabs.
        viewPager.setOffscreenPageLimit(4);
        tabStrip.setViewPager(viewPager);

        styleTabStrip();

        // songs is either empty here or holds only the offline placeholder, so a size of 1 means
        // the offline case; the tab row and the search entry are then hidden.
        if (songs != null && songs.size() == 1) {
            findViewById(R.id.tab).setVisibility(View.GONE);
            mSearchSong.setVisibility(View.GONE);
        }

        // Tab clicks do nothing here; switching pages is handled by the page-change listener
        // below.
        tabStrip.setTabOnClick(new PagerSlidingTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {

            }
        });

        tabStrip.setTabCurPosition(new PagerSlidingTabStrip.OnTabPositionListener() {
            @Override
            public void onTabPosition(int tabIndex, float left, float right) {
                AppLogger.debug(TAG, "position:  " + tabIndex + " left - " + left + "   right = " + right);

                // The tip for the tab with id "8" is shown at most once. The flag is loaded from
                // AppPrefs in initMicAndSongTypes and saved here.
                if (!genreShown && songs.get(tabIndex).getId().equals("8")) {
                    // 定位的时候需要考虑状态栏
                    int[] location = new int[2];
                    tabStrip.getLocationInWindow(location);

                    Rect tabRect = new Rect();
                    tabStrip.getLocalVisibleRect(tabRect);
                    Rect imageRect = new Rect();
                    mIvGenre.getLocalVisibleRect(imageRect);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIvGenre.getLayoutParams();

                    // Places the tip just below the strip: a strip at window y 200 with a visible
                    // height of 120 gives a top margin of 320.
                    lp.topMargin = location[1] + tabRect.height();
                    // Centres the tip under the tab: left 300, right 500 and an image width of 80
                    // give 400 - 40 = 360. The image half-width uses integer division.
                    lp.leftMargin = (int) ((left + right) / 2 - imageRect.width() / 2);

                    mIvGenre.setLayoutParams(lp);

                    // 显示新功能Tip
                    genreVisibility(View.VISIBLE);

                    genreShown = true;

                    AppPrefs.setTinySongGenre(TinySongActivity.this, true);
                } else {
                    genreVisibility(View.INVISIBLE);
                }
            }
        });


        // tab监听
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i(TAG, "onPageScrolled: " + position);
            }

            @Override
            public void onPageSelected(int position) {
                Log.i(TAG, "onPageSelected: " + position);
                // Stops playback and clears currentItem whenever the page changes, so a song from
                // the old tab can't stay selected.
                playmp3(null, 0);
                ((TinyVideoSongFragment) adapter.getItem(position)).clearPlayPosition();
                adapter.getCurrentFragment().clearPlayPosition();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // In album mode ("1") the mic option and its divider line are hidden; any other value,
        // including null, keeps them.
        if (!TextUtils.isEmpty(albumType) && "1".equals(albumType)) {
            rl_mic.setVisibility(View.GONE);
            findViewById(R.id.v_middle_line).setVisibility(View.GONE);
        }
    }

    public void genreVisibility(int visibility) {
        mIvGenre.setVisibility(visibility);
    }

    private void addOfflineTab() {
        // When the device is offline at start, a single placeholder tab with id "-2" is added.
        // Because there is then only one tab, initTabs hides the tab row and the search
        // entry.
        if (songs != null && songs.size() == 0 && !NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            TinySong song = new TinySong();
            song.setName("缓存");
            song.setId("-2");
            songs.add(song);
        }
    }

    /**
     * Fetches the categories for albumType. On success the returned list replaces songs in place,
     * including the offline placeholder; a null body or null data keeps the current tabs.
     */
    private void loadSongTypes() {

        if (loadingSongTypes) {
            return;
        }
        loadingSongTypes = true;

        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getTinyVideoMp3Type(albumType)
                .enqueue(new CommonCallBack<List<TinySong>>() {

                    @Override
                    public void onErrorMessage(String msg) {
                        loadingSongTypes = false;
                        super.onErrorMessage(msg);
                        ToastUtil.getInstance().showToastSafe(TinySongActivity.this, msg);
                    }

                    @Override
                    public void deliverSuccess(Call<BaseModel<List<TinySong>>> call, BaseModel<List<TinySong>> baseModel) {
                        loadingSongTypes = false;

                        try {
                            if (baseModel != null && baseModel.getDatas() != null) {
                                songs.clear();
                                songs.addAll(baseModel.getDatas());
                                // The tab strip is refreshed before the adapter; both read the
                                // same songs list.
                                tabStrip.notifyDataSetChanged();
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void deliverFailure(Call<BaseModel<List<TinySong>>> call, Throwable t) {
                        loadingSongTypes = false;
                        // The load-failure toast appears only when no tab exists, so the offline
                        // placeholder suppresses it.
                        if (songs.size() == 0) {
                            ToastUtil.getInstance().showToast4(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Styles the category strip. Text size and padding are converted from dp to pixels on this
     * device's display metrics.
     */
    private void styleTabStrip() {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // 设置下划线颜色
        tabStrip.setShouldExpand(false);
        tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
        // 0 dp converts to 0 px, so the underline and the indicator have zero height even though
        // an indicator color is set below.
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm)); // 添加底部横线
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm)); // 添加底部横线
        tabStrip.setindicatorLinePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, dm)); // 添加底部横线的长度
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));
        tabStrip.setTextIsBold(true);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.c_ff9800));
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.c_333333));
        tabStrip.setTextColorResource(R.color.c_666666);
        tabStrip.setTabBackground(0);
        // Scroll offset is half the screen width, for example 540 px on a 1080-px-wide screen.
        tabStrip.setScrollOffset((int) (CommonUtils.getScreenWidth(GlobalApplication.getAppContext()) * 0.5f));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumed is set before the restart so that later playAndStopMp3 calls pass their guard
        // again.
        resumed = true;
        if (wasPlayingOnPause) {
            wasPlayingOnPause = false;
            if (player != null) {
                player.start();
            }
        }
    }

    @OnClick(R.id.tv_back)
    void onbackClick() {
        onBackPressed();
    }

    /**
     * Confirms the current choice. With a song, it needs a URL and a finished download (a task
     * record and the file on disk), and for the accompaniment-lyric genre it also needs all three
     * prepared paths; otherwise it shows the "preparing" toast. Without a song, it returns mic
     * mode only when mp3Id is empty or "-1"; any other id does nothing.
     */
    private void confirmSelection() {
        if (currentItem != null) {
            if (TextUtils.isEmpty(currentItem.getMp3url())
                    || !isDownloaded(currentItem)) {
                ToastUtil.getInstance().showToastSafe(
                        TinySongActivity.this, "音频资源正在准备中~"
                );
                return;
            }

            if (currentItem.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC &&
                    (TextUtils.isEmpty(currentItem.getPathYuanChang()) ||
                            TextUtils.isEmpty(currentItem.getPathBanzou()) ||
                            TextUtils.isEmpty(currentItem.getPathLyric()))) {
                ToastUtil.getInstance().showToastSafe(
                        TinySongActivity.this, "音频资源正在准备中~"
                );
                return;
            }

            // If the download manager has no local path for the hosted URL, nothing happens and
            // the screen stays open.
            String localPath = DownloadManager.getInstance(this).getLocalPath(TextFormatUtils.addWebHost(currentItem.getMp3url()));
            if (!TextUtils.isEmpty(localPath)) {
                currentItem.setPath(localPath);
                finishWithResult(currentItem, false, currentItem.getId());
            }
        } else {
            if (TextUtils.isEmpty(mp3Id) || mp3Id.equals("-1")) {
                finishWithResult(null, true, "0");
            }
        }
    }

    @OnClick(R.id.rl_mic)
    void onRecordMic() {
        confirmSelection();
    }

    @OnClick(R.id.ll_search_song)
    void onSearchClick() {
        // 进入搜索前暂停当前播放的音频
        playAndStopMp3(currentMp3Name, 0, currentMp3Path);

        // 点击搜索进入搜索页面
        IntentUtils.openTinySongSearch(TinySongActivity.this, albumType);
        genreVisibility(View.INVISIBLE);
    }

    @SuppressLint("SetTextI18n")
    private void initMicAndSongTypes() {
        // The extra may be missing, which leaves mp3Id null; the mic checks treat that like empty,
        // which is mic mode.
        mp3Id = getIntent().getStringExtra("mp3id");
        genreShown = AppPrefs.isTinySongGenre(this);
        rl_mic.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // "-1" marks mic-recording mode. updateMicStyle and confirmSelection both read it.
                if (!TextUtils.isEmpty(mp3Id) && !"-1".equals(mp3Id)) {
                    mp3Id = "-1";
                }

                // mp3Id is now "-1" or empty, so the mic row is highlighted and the tv_paishe
                // label is shown.
                updateMicStyle(true);
                // playmp3(null) also clears currentItem, so a later confirmSelection takes the mic
                // branch.
                playmp3(null, 0);
                genreVisibility(View.INVISIBLE);

                if (adapter != null && adapter.getCurrentFragment() != null) {
                    adapter.getCurrentFragment().clearPlayPosition();
                }
            }
        });
        // The layout drawable must be an AnimationDrawable or this cast throws.
        mPlayAnimation = (AnimationDrawable) iv_play1.getDrawable();

        // Called last, after mp3Id and genreShown are set.
        loadSongTypes();
    }

    /**
     * 标记当前页面正在播放并刷新列表
     */
    private void markPagePlaying() {
        // Called from the player's prepared callbacks so the visible list redraws with the playing
        // state.
        if (adapter != null) {
            adapter.getCurrentFragment().setPlaying(true);
            adapter.getCurrentFragment().notifyAdapter();
        }
    }

    /**
     * With a real song id, the mic row is greyed, deactivated and its label hidden. In mic mode it
     * is highlighted, and the label appears only when isShowLable is true; song taps pass false.
     */
    private void updateMicStyle(boolean isShowLable) {
        if (!TextUtils.isEmpty(mp3Id) && !"-1".equals(mp3Id)) {
            tv_mic.setTextColor(getResources().getColor(R.color.c_333333));
            tv_mic_desc.setTextColor(getResources().getColor(R.color.c_999999));
            iv_mic.setActivated(false);
            tv_paishe.setVisibility(View.GONE);

        } else {
            tv_mic.setTextColor(getResources().getColor(R.color.c_ff5374));
            tv_mic_desc.setTextColor(getResources().getColor(R.color.c_ffb2c1));
            iv_mic.setActivated(true);
            if (isShowLable) {
                tv_paishe.setVisibility(View.VISIBLE);
            } else {
                tv_paishe.setVisibility(View.GONE);
            }
        }
    }

    private void scheduleLocalSongLoad() {
        // The Handler is created on the main thread during onCreate, so trimOldDownloads also runs
        // on the main thread, half a second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                trimOldDownloads();
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // resumed is cleared first, so playback requests that arrive while paused are ignored;
        // pausePlayer then records whether a track was playing.
        pausePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animation is stopped, the player is freed and the call-state listener is
        // unregistered, so no callback reaches this activity after it is destroyed.
        if (mPlayAnimation != null) {
            mPlayAnimation.stop();
        }
        currentPosition = -1;
        releasePlayer();
        canclePhoneListener();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request 228 that carries data is passed on unchanged as this screen's own
        // result, and the screen closes; without data it stays open.
        if (requestCode == 228 && resultCode == RESULT_OK) {
            if (data != null) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so its messages run
     * there. Message -1 stops playback and message 1 plays the TinyMp3ItemModel carried in obj.
     */
    public Handler mp3Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // The placeholder name "stop" passes the empty-name guard, and which -1 skips
                    // the offline check, so this always reaches releasePlayer when the activity is
                    // resumed.
                    playAndStopMp3("stop", -1, null);
                    break;
                case 1:
                    // A playing player is released first, so playAndStopMp3 sees an empty
                    // currentMp3Name and builds a new player. A paused player is kept and is
                    // either toggled (same name) or reset (new name).
                    if (player != null && player.isPlaying()) {
                        releasePlayer();
                    }
                    TinyMp3ItemModel item = (TinyMp3ItemModel) msg.obj;
                    if (item == null)
                        return;
                    String mp3Url = item.getMp3url();
                    if (TextUtils.isEmpty(mp3Url))
                        return;

                    if (isDownloaded(item)) {
                        String localPath = DownloadManager.getInstance(TinySongActivity.this).getLocalPath(TextFormatUtils.addWebHost(mp3Url));
                        // For the accompaniment-lyric genre, the download path is stored,
                        // prepareMp3Files runs, and the getPathYuanChang track is played instead
                        // of the downloaded file itself.
                        if (item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                            item.setPath(localPath);
                            TinyVideoCoverUtils.prepareMp3Files(item);
                            playAndStopMp3(item.getName(), 1, item.getPathYuanChang());
                        } else {
                            playAndStopMp3(item.getName(), 1, localPath);
                        }
                    } else {
                        // A song that isn't downloaded yet streams from its hosted URL right away
                        // while it downloads; the accompaniment-lyric genre must be unzipped
                        // first, so it plays only from the download callback.
                        if (item.getGenre() != TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                            playAndStopMp3(item.getName(), 1, TextFormatUtils.addWebHost(mp3Url));

                        }
                        try {
                            // The download runs off the main thread with isSubmit false, so no
                            // progress dialog appears and the screen doesn't close when it
                            // completes.
                            TaskExecutor.executeTask(
                                    new AsyncTask<TinyMp3ItemModel, Void, Boolean>() {
                                        @Override
                                        protected Boolean doInBackground(TinyMp3ItemModel... params) {
                                            TinyMp3ItemModel mp3Item = params[0];
                                            downloadSong(mp3Item, false);
                                            return null;
                                        }
                                    },
                                    item
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Last song passed to playmp3 and cleared by playmp3(null); confirmSelection reads it to
     * decide between song and mic mode.
     */
    private TinyMp3ItemModel currentItem;

    /**
     * Records the tapped song and reports the click, even when the song has no URL, before the URL
     * check returns. Playback itself is posted to mp3Handler as message 1; a null item posts
     * message -1 instead.
     */
    public void playmp3(final TinyMp3ItemModel item, int position) {
        if (item != null) {
            currentItem = item;
            reportTinySongClick(item.getId());

            if (TextUtils.isEmpty(item.getMp3url()))
                return;

            // A new position marks the song as selected. On the same position, playing becomes the
            // opposite of the current state: a playing track gives false, since the tap will pause
            // it.
            if (currentPosition != position) {
                playing = true;
                mp3Id = item.getId();
            } else {
                if (player != null) {
                    playing = !player.isPlaying();
                } else {
                    playing = true;
                }
            }

            mp3Handler.sendMessage(mp3Handler.obtainMessage(1, item));

        } else {
            currentItem = null;
            mp3Handler.sendMessage(mp3Handler.obtainMessage(-1, null));
        }

    }

    /**
     * 释放播放器
     */
    private void releasePlayer() {
        if (player != null) {
            // Clearing currentMp3Name below makes the next play request build a new player instead
            // of toggling this one.
            playing = false;
            wasPlayingOnPause = false;

            // release() alone also frees a player that never opened its source, where stop() throws.
            player.release();
            player = null;
            currentMp3Name = null;
            currentMp3Path = null;
        }
    }

    /**
     * 暂停播歌
     */
    private void pausePlayer() {
        // Only a track that is actually playing is paused and flagged, so a track the user paused
        // isn't restarted by onResume.
        if (player != null && player.isPlaying()) {
            player.pause();
            wasPlayingOnPause = true;
        }
    }

    /*播放停止音乐
        -1 ，停止
        1 ， 播
        0 ， 停
     */
    public void playAndStopMp3(String name, int which, String path) {
        // which -1 releases the player, 0 pauses it, and any other value plays. Requests with an
        // empty name, or while not resumed, are ignored. Offline, a play or pause whose path isn't
        // an existing file shows the network toast: for example, a remote URL fails
        // isFileExistsSafely.
        if (TextUtils.isEmpty(name))
            return;
        if (!resumed) {
            return;
        }
        if (!NetWorkHelper.isNetworkAvailable(getApplicationContext()) && !FileUtils2.isFileExistsSafely(path) && which != -1) {
            ToastUtil.getInstance().showToast4(getString(R.string.network_error_please_check), Toast.LENGTH_SHORT);
            return;
        }
        try {
            switch (which) {
                case -1:
                    releasePlayer();
                    break;
                default:
                    try {
                        if (TextUtils.isEmpty(path))
                            break;
                        // No track is loaded, so a new looping player is created and prepared
                        // asynchronously; onPrepared starts it and marks the page as playing.
                        if (TextUtils.isEmpty(currentMp3Name)) {
                            warnLowVolume();

                            currentMp3Name = name;
                            currentMp3Path = path;
                            player = new IjkMediaPlayer();
                            player.setDataSource(path);
                            player.setLooping(true);
                            player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(IMediaPlayer iMediaPlayer) {
                                    playing = true;
                                    markPagePlaying();
                                    player.start();
                                }
                            });
                            player.prepareAsync();
                        } else {
                            // The same name toggles between pause and start on the existing player
                            // without reloading the source.
                            if (currentMp3Name.equals(name)) {
                                if (player != null && player.isPlaying()) {
                                    player.pause();
                                    playing = false;
                                } else {
                                    player.start();
                                    playing = true;
                                }
                            } else if (player != null) {
                                warnLowVolume();

                                currentMp3Name = name;
                                currentMp3Path = path;
                                player.reset();
                                player.setDataSource(path);
                                player.setLooping(true);
                                player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(IMediaPlayer iMediaPlayer) {
                                        playing = true;
                                        markPagePlaying();
                                        player.start();
                                    }
                                });
                                player.prepareAsync();
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        releasePlayer();
                    }
                    break;
                // Pausing keeps the source and currentMp3Name, so a later play request with the
                // same name resumes where it stopped.
                case 0:
                    if (player != null) {
                        playing = false;
                        player.pause();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only when a new source is loaded. When the music stream volume is 0, a toast asking
     * for more volume appears one second later.
     */
    private void warnLowVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().showToastSafe(getApplicationContext(), "调大音量才能听到声音哦~");
                }
            }, 1000);
        }
    }

    /**
     * Registers for call-state changes on the application-level TelephonyManager; any exception
     * during registration is printed and ignored.
     */
    public void createPhoneListener() {
        try {
            this.phoneListener = new PhoneCallListener(this);
            TelephonyManager tm = (TelephonyManager) GlobalApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(this.phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void canclePhoneListener() {
        try {
            if (this.phoneListener != null) {
                TelephonyManager tm = (TelephonyManager) GlobalApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                // LISTEN_NONE removes this listener's registration.
                tm.listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewClick(View view, TinyMp3ItemModel item, int position) {
        // Highlights the done button as soon as any row is tapped.
        tv_done.setTextColor(getResources().getColor(R.color.c_ff5374));
        if (item != null) {
            playmp3(item, position);
        }
        // Called after playmp3, so if the tap changed mp3Id to the song's id, the mic row turns
        // grey and its label stays hidden.
        updateMicStyle(false);
        genreVisibility(View.INVISIBLE);
    }

    @Override
    public void onFinish() {
        // The fragment's finish action goes through the same checks as the other confirm paths.
        confirmSelection();
    }

    @Override
    public void finish() {
        // Every close, including finishWithResult and onBackPressed, uses this exit animation.
        super.finish();
        overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
    }

    private boolean hasIxdatiaScheme = false; // 标记是否通过tangdou scheme打开
    private String schemeType = "0"; // scheme中的type参数

    /**
     * Marks the launch as coming from the app's link scheme when the intent scheme matches the
     * scheme string resource and a data URI is present. The "type" query parameter is stored as is
     * and may be null.
     */
    private void parseSchemeIntent() {
        try {
            Intent intent = getIntent();
            String scheme = intent.getScheme();
            String tangodouScheme = getResources().getString(R.string.tangdouscheme);
            if (!TextUtils.isEmpty(scheme) && scheme.equals(tangodouScheme)) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    schemeType = uri.getQueryParameter("type");
                    hasIxdatiaScheme = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Only a ixdatia-scheme link whose type is "0" also opens the main screen. A link without
        // a type parameter leaves schemeType null and skips this.
        if (hasIxdatiaScheme && !TextUtils.isEmpty(schemeType) && schemeType.equals("0")) {
            IntentUtils.openMainWithScheme(this, hasIxdatiaScheme);
        }
        finish();
    }

    /**
     * A song counts as downloaded only when the download manager has a task for its hosted URL and
     * the file exists on disk. For the accompaniment-lyric genre the extracted folder is checked:
     * if getMp3FileName gives "x.zip", the check looks for "x".
     */
    private boolean isDownloaded(TinyMp3ItemModel item) {
        if (item == null || TextUtils.isEmpty(item.getMp3url())) {
            return false;
        }

        String mp3Url = item.getMp3url();
        String realPath = FileUtils2.getTinyVideoAudioDir() + TinyVideoCoverUtils.getMp3FileName(item);
        if (item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
            realPath = realPath.replace(".zip", "");
        }

        return DownloadManager.getInstance(this).getTaskByUrl(TextFormatUtils.addWebHost(mp3Url)) != null &&
                FileUtils2.isFileExistsSafely(realPath);
    }

    /**
     * Starts or reuses a download. An existing download with isSubmit true returns the song at
     * once. Otherwise, unless offline, any old task and any stale file or extracted folder are
     * removed, and a new "TINY_VIDEO" task is started, the type that trimOldDownloads filters on.
     * A song without a URL only shows a toast.
     */
    private void downloadSong(final TinyMp3ItemModel item, boolean isSubmit) {
        if (item == null) {
            return;
        }

        String mp3url = item.getMp3url();
        String name = item.getName();
        String id = item.getId();
        String tag = item.getTag();

        if (!TextUtils.isEmpty(mp3url)) {
            if (isDownloaded(item)) {
                String localPath = DownloadManager.getInstance(TinySongActivity.this).getLocalPath(TextFormatUtils.addWebHost(mp3url));
                if (!TextUtils.isEmpty(localPath) && isSubmit) {
                    item.setPath(localPath);
                    finishWithResult(item, false, item.getId());
                }

            } else {
                if (!NetWorkHelper.isNetworkAvailable(TinySongActivity.this)) {
                    ToastUtil.getInstance().showToast4(getString(R.string.network_error_please_check), Toast.LENGTH_SHORT);
                    return;
                }

                DownloadTask maxPriorityTask = DownloadManager.getInstance(TinySongActivity.this).getTask(TextFormatUtils.addWebHost(mp3url));
                if (maxPriorityTask != null) {
                    DownloadManager.getInstance(TinySongActivity.this).removeTask(maxPriorityTask);
                }

                AppLogger.info(TAG, "--mp3url-- " + mp3url);
                if (TextUtils.isEmpty(mp3url))
                    return;

                String saveName;
                // A URL with more than two slash-separated parts, such as "a/b/c.mp3", uses
                // getMp3FileName, and the display name is cut at its first dot. Otherwise the song
                // name gets the URL's extension, so "song" and "x.mp3" give "song.mp3".
                if (mp3url.split("/").length > 2) {
                    saveName = TinyVideoCoverUtils.getMp3FileName(item);
                    name = saveName.substring(0, saveName.indexOf("."));
                } else {
                    saveName = name + extensionOf(mp3url);
                }
                String oldPath = FileUtils2.getTinyVideoAudioDir() + saveName;
                // A previous copy, and for the accompaniment-lyric genre its extracted folder, is
                // deleted before the file is downloaded again under the same name.
                if (FileUtils2.isFileExistsSafely(oldPath)) {
                    FileUtils2.deleteFileByPath(oldPath);
                    if (item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC &&
                            FileUtils2.isFileExistsSafely(oldPath.replace(".zip", ""))) {
                        FileUtils2.deleteDirectory(oldPath.replace(".zip", ""));
                    }
                }

                DownloadTask maxPriorityTask2 = new DownloadTask(TextFormatUtils.addWebHost(mp3url),
                        FileUtils2.getTinyVideoAudioDir(),
                        saveName,
                        name,
                        "TINY_VIDEO",
                        id,
                        tag);
                if (DownloadManager.getInstance(this).canRestart(maxPriorityTask2)) {
                    DownloadManager.getInstance(this).removeTask(maxPriorityTask2);
                }
                DownloadManager.getInstance(this).startTask(maxPriorityTask2, true);
                // The listener is attached after the task starts; showProgress takes the value of
                // isSubmit, so only a submitted download shows the dialog and closes the screen.
                addListener(maxPriorityTask2, item, isSubmit);
            }
        } else {
            ToastUtil.getInstance().showToastSafe(
                    TinySongActivity.this, "舞曲暂时缺失，会尽快为您补全哦～"
            );
        }
    }

    public void addListener(DownloadTask task, final TinyMp3ItemModel mp3Item,
                            final boolean showProgress) {
        DownloadManager.getInstance(TinySongActivity.this).addDownloadListener(task, new DownloadCallback(task, mp3Item, showProgress));
    }

    /**
     * Copies download events into the task's state and drives the progress dialog. When
     * showProgress is true, the activity finishes with the song once the file is ready. Work on
     * views and the dialog is wrapped in runOnUiThread.
     */
    class DownloadCallback implements DownloadListener2 {
        private DownloadTask task;
        private TinyMp3ItemModel mp3Item;
        private boolean showProgress;

        public DownloadCallback(DownloadTask task, TinyMp3ItemModel mp3Item,
                                boolean showProgress) {
            this.task = task;
            this.mp3Item = mp3Item;
            this.showProgress = showProgress;
        }

        @Override
        public void onDownloadFinish(String path) {
            Log.d(TAG, "onDownloadFinish");
            task.setState(DownloadState.FINISHED);
            task.setProgress(task.getProgress());
            task.setProgress(100);

            // The song's path becomes the task's save directory plus its file name, which is the
            // file confirmSelection and the player read.
            mp3Item.setPath(task.getSavePath() + task.getFileName());

            // Any other genre is ready as soon as the file is downloaded; with showProgress false
            // nothing more happens.
            if (mp3Item.getGenre() != TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showProgress) {
                            hideProgressDialog();
                            finishWithResult(mp3Item, false, mp3Item.getId());
                        }
                    }
                });
                return;
            }

            // Archive and target folder both sit in the audio directory; the target folder name
            // comes from getExtractedName.
            final String inPutfile = FileUtils2.getTinyVideoAudioDir() + task.getFileName();
            final String outPutDir = FileUtils2.getTinyVideoAudioDir() + task.getExtractedName();
            TaskExecutor.executeTask(
                    new UnzipTask(inPutfile, outPutDir, new UnzipTask.UnzipCallback() {
                        @Override
                        public void onUnzipFinished(boolean result) {
                            Log.i(TAG, "getCallback: 解压文件 成功？  " + result +
                                    "    in = " + inPutfile + "  out = " + outPutDir);
                            // When extraction fails, the dialog is hidden and a toast shown; the
                            // screen stays open.
                            if (!result) {
                                hideProgressDialog();
                                ToastUtil.getInstance().showLongToastSafe(TinySongActivity.this, "文件解压失败！");
                                return;
                            }

                            // Run before getPathYuanChang is read, as in mp3Handler's downloaded
                            // branch.
                            TinyVideoCoverUtils.prepareMp3Files(mp3Item);

                            // Plays the extracted track; this has no effect unless the activity is
                            // resumed.
                            playAndStopMp3(mp3Item.getName(), 1, mp3Item.getPathYuanChang());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (showProgress) {
                                        hideProgressDialog();
                                        finishWithResult(mp3Item, false, mp3Item.getId());
                                    }
                                }
                            });
                        }
                    }),
                    new Void[0]
            );
        }

        @Override
        public void onDownloadStart() {
            task.setState(DownloadState.INITIALIZE);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showProgress) {
                        // A submitted download shows the dialog at 0% before the first progress
                        // event.
                        showProgressDialog(0 + "%");
                    }
                }
            });
        }

        @Override
        public void onDownloadPause() {
            Log.d(TAG, "onDownloadPause");
            // Pause and stop both leave the task in the PAUSE state.
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            Log.d(TAG, "onDownloadStop");
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFail() {
            Log.d(TAG, "onDownloadFail");
            // On failure the dialog is hidden with no message and the screen stays open.
            task.setState(DownloadState.FAILED);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                }
            });
        }

        @Override
        public void onDownloadProgress(final long downloaded, final long total, long speed) {
            task.setDownloaded(downloaded);
            task.setTotal(total);
            // Multiplying by 100 as a long avoids int overflow on large files; 512000 of 2048000
            // bytes gives 25.
            long percent = 100L * downloaded / total;
            task.setProgress((int) percent);
            task.setSpeed((int) speed);
            Log.e(TAG, "percent : " + percent);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (showProgress) {
                        int percent = (int) (downloaded * 100 / total);
                        // The displayed value is capped at 100, so a downloaded count above total
                        // still shows "100%".
                        percent = percent > 100 ? 100 : percent;
                        showProgressDialog(percent + "%");
                    }
                }
            });
        }
    }

    /**
     * Creates the dialog on first use and then reuses it, updating the text and showing it again
     * if it was dismissed.
     */
    public void showProgressDialog(String attend) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(TinySongActivity.this, "", attend);
        } else {
            progressDialog.setMessage(attend);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Dismisses 100 ms later through a new Handler; the dialog object is kept for the next
     * showProgressDialog.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 100);
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; it reaches the activity through
     * getReference and does nothing once that returns null.
     */
    private static class PhoneCallListener extends WeakPhoneStateListener<TinySongActivity> {

        public PhoneCallListener(TinySongActivity obj) {
            super(obj);
        }

        @Override
        public void onCallStateChanged(int state, String arg1) {
            Log.i(TAG, "[Listener]电话号码:" + arg1);

            TinySongActivity activity = getReference();
            if (activity == null)
                return;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i(TAG, "[Listener]电话挂断:" + arg1);
                    // After a call ends, playback resumes only if ringing paused a playing track
                    // and the player is still paused; same-name which 1 toggles it back to
                    // playing.
                    if (activity.pausedByCall && activity.player != null && !activity.player.isPlaying()
                            && !TextUtils.isEmpty(activity.currentMp3Name)) {
                        activity.playAndStopMp3(activity.currentMp3Name, 1, activity.currentMp3Path);
                    }
                    // Cleared on every idle state, so a later call starts from a clean record.
                    activity.pausedByCall = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i(TAG, "[Listener]通话中:" + arg1);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i(TAG, "[Listener]等待接电话:" + arg1);
                    if (activity.player != null && !TextUtils.isEmpty(activity.currentMp3Name)) {
                        // Whether the track was playing is recorded before the pause, so an
                        // already paused track isn't resumed after the call.
                        activity.pausedByCall = activity.player.isPlaying();
                        activity.playAndStopMp3(activity.currentMp3Name, 0, activity.currentMp3Path);
                    }
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, arg1);
        }

    }

    /**
     * Returns the choice under the extras "tinymp3", "recordmic" and "mp3id" and also posts an
     * Mp3Track on the default EventBus. In mic mode the item is null and no Mp3Model is converted.
     */
    private void finishWithResult(TinyMp3ItemModel item, boolean isRecord, String id) {
        Intent intent = new Intent();
        intent.putExtra("tinymp3", item);
        intent.putExtra("recordmic", isRecord);
        intent.putExtra("mp3id", id);
        setResult(RESULT_OK, intent);
        Mp3Track mp3Track = new Mp3Track();
        mp3Track.setRecordMic(isRecord);
        if (!isRecord) {
            mp3Track.setMp3Model(Mp3Model.convert(item));
        }
        mp3Track.setPosition(2);
        EventBus.getDefault().post(mp3Track);
        finish();
    }

    /**
     * Returns everything from the last dot to the end, dot included: "a/b.mp3" gives ".mp3". The
     * URL must contain a dot.
     */
    private String extensionOf(String mp3url) {
        return mp3url.substring(mp3url.lastIndexOf("."), mp3url.length());
    }

    /**
     * Caps the "TINY_VIDEO" downloads. Matching tasks are collected in getAllTasks order, the
     * first 51 are kept, and each later one has its task and file removed; with 60 matches,
     * entries 51 to 59, nine in all, are deleted.
     */
    private void trimOldDownloads() {
        try {
            List<DownloadTask> allTasks = DownloadManager.getInstance(getApplicationContext()).getAllTasks();
            ArrayList<TinyMp3ItemModel> downloads = new ArrayList<>();
            for (int j = 0; j < allTasks.size(); j++) {
                TinyMp3ItemModel item = new TinyMp3ItemModel();
                DownloadTask task = allTasks.get(j);
                task.getFileName();
                String type = task.getType();
                if (!TextUtils.isEmpty(type) && type.equals("TINY_VIDEO")) {
                    item.setPath(task.getSavePath() + task.getFileName());
                    item.setMp3url(task.getUrl());
                    item.setName(task.getFileName());
                    downloads.add(item);
                }
            }

            AppLogger.info(TAG, "size---" + downloads.size());

            if (downloads.size() > 51) {
                for (int j = 51; j < downloads.size(); j++) {
                    AppLogger.info(TAG, "-delete-name--" + downloads.get(j).getName());
                    if (downloads.get(j) != null && !TextUtils.isEmpty(downloads.get(j).getMp3url())) {
                        DownloadManager.getInstance(getApplicationContext()).removeTaskByUrl(downloads.get(j).getMp3url());
                    }
                    if (downloads.get(j) != null && !TextUtils.isEmpty(downloads.get(j).getPath())) {
                        FileUtils2.deleteFileByPath(downloads.get(j).getPath());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while trimming is printed and ignored, so startup continues.
            e.printStackTrace();
        }
    }

    /**
     * Sends a click log with the song id as "oid" and type "0", without a callback. Exceptions are
     * printed and ignored, so the report cannot interrupt playback.
     */
    private void reportTinySongClick(String mp3id) {
        try {
            // 增加打点
            HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
            params.put("oid", mp3id);
            params.put("type", "0");
            ApiRequestHelper.getInstance().requestWithCallback(
                    currentActivity,
                    ApiRequestHelper.getTDLogService().tinySongClick(params),
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
