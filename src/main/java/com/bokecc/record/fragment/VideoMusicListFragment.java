/*
 * Shows a song list in one RecyclerView. It merges songs from local download tasks with hot and
 * classic songs from the server, or with paged songs of one activity when suid is set, and it can
 * swap in keyword search results. onResume calls refreshList: all lists are cleared, the local
 * block is built synchronously, and server requests then append their rows. Hot songs chain into
 * classic songs, and activity songs are paged on scroll. Every row lives in adapterList, which the
 * adapter holds by reference. Tapping a row previews audio through one IjkMediaPlayer, driven by
 * playRank, playHandler and playMusic. A phone-state listener pauses the preview while a call
 * rings.
 */
package com.bokecc.record.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.HighlightSpanBuilder;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.Md5Utils;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.StorageUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.WeakPhoneStateListener;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.activity.MusicMissActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.task.SearchResultLogger;
import com.bokecc.dance.views.ClearableSearchSongEditText;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.record.activity.VideoRecordActivity;
import com.bokecc.record.widget.SurveyView;
import com.bokecc.tinyvideo.activity.TinyVideoCoverUtils;
import com.ixdatia.datasdk.model.ActivityMp3;
import com.ixdatia.datasdk.model.MP3Tip;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.datasdk.model.SurveyModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.fitness.R;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoMusicListFragment extends BaseFragment {
    private static final String TAG = "VideoMusicListFragment";
    @BindView(R.id.rec_view)
    @Nullable RecyclerView mRecyclerView;
    @BindView(com.bokecc.dance.R.id.tvCancel)
    @Nullable TextView tvCancel;
    @BindView(com.bokecc.dance.R.id.ll_bottom)
    @Nullable LinearLayout ll_bottom;
    @BindView(com.bokecc.dance.R.id.v_bottom)
    @Nullable View v_bottom;
    @BindView(R.id.ll_top)
    @Nullable LinearLayout ll_top;
    @BindView(com.bokecc.dance.R.id.iv_play1)
    @Nullable ImageView iv_play1;
    @BindView(R.id.tv_feedback)
    @Nullable TextView tv_feedback;
    @BindView(R.id.tv_bottom)
    TextView tvBottom;
    @BindView(R.id.edt_search)
    @Nullable ClearableSearchSongEditText edtSearch;
    @BindView(R.id.layout_survey)
    LinearLayout layoutSurvey;
    /**
     * Set in onAttach, which runs before onCreate and onCreateView, so every view-building method
     * may use it.
     */
    private Activity hostActivity;
    private Bundle arguments;
    private int screenWidth = 0, screenHeight = 0;
    private MultipleItemAdapter adapter;
    private int defaultTab = 1;
    /**
     * In activity mode it holds one page of activity songs and is emptied after each page. In the
     * default mode loadClassicSongs reuses it for the classic header and songs.
     */
    private ArrayList<Mp3Rank> activityList = new ArrayList<>();
    /**
     * Accumulates the hot header and hot songs. Only its first 21 entries are copied into the
     * visible lists.
     */
    private ArrayList<Mp3Rank> hotList = new ArrayList<>();
    /**
     * Local songs taken from finished and in-progress download tasks. loadDownloadedSongs sorts
     * and de-duplicates it. Tips write their flags onto these same objects, which the visible
     * lists also reference.
     */
    private ArrayList<Mp3Rank> localList = new ArrayList<>();
    private String activityId, suid;
    /**
     * The browse rows without search. They are restored into adapterList whenever the search text
     * is emptied or cleared. Loading fills this list in step with adapterList.
     */
    private ArrayList<Mp3Rank> displayList = new ArrayList<>();
    /**
     * The list the adapter reads by reference. setListData refills it in place, so the adapter
     * never needs a new list.
     */
    private ArrayList<Mp3Rank> adapterList = new ArrayList<>();
    /**
     * Holds the latest search response. It is cleared at the start of each response.
     */
    private ArrayList<Mp3Rank> searchList = new ArrayList<>();

    /**
     * Action labels that markAction stamps onto items. The adapter compares them with each item's
     * ument_action to tell which block a row came from. Nothing in this class reassigns them.
     */
    private String localAction = "";
    private String localSubtitle = "";
    private String classicAction = "";
    private String hotAction = "";

    private String searchText;
    /**
     * A keyboard search sets shouldSearch to false, so the next text change does not search again;
     * every change sets it back to true. isSearching makes search drop new requests while one is
     * outstanding.
     */
    private boolean shouldSearch = true, isSearching = false;
    private boolean isSearchMode;

    /**
     * Page number sent to the server. Only loadActivitySongs advances it, so in the default mode
     * hot and classic requests always send 1.
     */
    private int page = 1;
    /**
     * Shared by loadHotSongs and loadActivitySongs, so only one of those requests is in flight at
     * a time.
     */
    private boolean isHotLoading = false;
    private boolean isClassicLoading = false;
    /**
     * The source last given to the player. Null means no player exists. playMusic uses it to
     * choose between creating a player, toggling it, or switching it to a new source.
     */
    private String playingUrl;
    /**
     * Adapter position of the row drawn as playing, or -1 for none.
     */
    private int playingPosition = -1;
    private IjkMediaPlayer mediaPlayer;
    /**
     * Drives the row's play animation. playRank sets it before playback starts. playMusic and the
     * prepared and completion callbacks correct it afterwards.
     */
    private boolean isPlaying = false;

    /**
     * Registered in onCreateView and unregistered in onDestroy.
     */
    private CallStateListener phoneStateListener;


    /**
     * No arguments are set here. activityId and suid therefore stay null, and the default mode is
     * used unless the caller sets arguments.
     */
    public static VideoMusicListFragment newInstance() {
        return new VideoMusicListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.bokecc.dance.R.layout.activity_camera_search_song, container, false);
        // Views must be bound before the calls below, because initSearch, hideBottomTab and
        // loadSurvey use bound fields.
        ButterKnife.bind(this, view);
        ScreenUtils.adjustWindow(hostActivity);
        initScreenSize();
        // Starts the asynchronous check of download tasks. The list itself is built later in
        // onResume and does not wait for this check.
        loadLocalSongs();
        hideBottomTab();
        initSearch();
        loadSurvey();
        registerPhoneListener();
        EventLog.reportEvent2("e_show_list");
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activityId only feeds the upload guide link. A non-null suid switches the fragment to
        // activity mode: local songs are skipped, scroll logging is off, and activity songs are
        // paged on reaching the bottom.
        Bundle arg = getArguments();
        if (arg != null) {
            this.arguments = arg;
            activityId = arguments.getString("activity_id");
            suid = arguments.getString("suid");
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
    }

    /**
     * Sets up the search box. Typing searches live, the keyboard search key searches the trimmed
     * text, the clear button restores displayList, and any touch on the list hides the keyboard.
     */
    private void initSearch() {
        edtSearch.setVisibility(View.VISIBLE);
        edtSearch.sethint("舞曲名/编舞老师");
        edtSearch.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    edtSearch.setClearButtonVisibility(View.VISIBLE);
                } else {
                    edtSearch.setClearButtonVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // adapter is created by initList during onResume, so edits made before that are
                // ignored.
                if (adapter == null) return;
                // The keyword is stored even when no search runs, so onBindViewHolder highlights
                // it in the rows on display.
                adapter.setKeyword(editable.toString());
                if (editable.length() > 0 && shouldSearch) {
                    search(editable.toString());
                    tvCancel.setText("");
                    ll_bottom.setVisibility(View.VISIBLE);
                    v_bottom.setVisibility(View.VISIBLE);
                }
                if (editable.length() == 0) {
                    // Empty text restores the browse rows and hides both bottom views and ll_top.
                    setListData(displayList, false);
                    tvCancel.setText("");
                    ll_bottom.setVisibility(View.GONE);
                    v_bottom.setVisibility(View.GONE);
                    ll_top.setVisibility(View.GONE);
                }
                // Reset after every edit, so a keyboard search suppresses the automatic search for
                // one following change at most.
                shouldSearch = true;
            }
        });
        edtSearch.setOnClearListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setListData(displayList, false);

                ll_bottom.setVisibility(View.GONE);
                v_bottom.setVisibility(View.GONE);
                ll_top.setVisibility(View.GONE);
            }
        });

        edtSearch.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes only the search action. Other editor actions keep their
                // default handling.
                boolean takeover = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    takeover = true;
                    if (checkSearchInput()) {
                        // Cleared before searching so the next text change does not start the same
                        // search again.
                        shouldSearch = false;
                        search(searchText.trim());
                        CommonUtils.hideKeyboard(hostActivity);
                    }
                }
                return takeover;
            }
        });

        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(hostActivity);
                // Returning false lets the touch still reach the list, so it can scroll.
                return false;
            }
        });

        if (shouldShowLocalFirst()) {
            defaultTab = 1;
        } else {
            defaultTab = 0;
        }
    }

    /**
     * Requests a survey. When one arrives, a SurveyView is added to layoutSurvey and the container
     * is shown. Closing hides the container but leaves the view in it. Submit and failure do
     * nothing here.
     */
    private void loadSurvey() {
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getSurvey(3), new SimpleResponseCallback<SurveyModel>() {
            @Override
            public void onSuccess(SurveyModel data, ResponseCallback.ResponseInfo info) throws Exception {
                if (data != null) {
                    final SurveyView surveyView = new SurveyView(hostActivity);
                    layoutSurvey.addView(surveyView);
                    layoutSurvey.setVisibility(View.VISIBLE);
                    surveyView.setSurvey(data);
                    surveyView.setOnClickListener(new SurveyView.OnSurveyActionListener() {
                        @Override
                        public void onClose() {
                            layoutSurvey.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSubmit() {

                        }
                    });
                }
            }

            @Override
            public void onFailure(String message, int errorCode) throws Exception {

            }
        });
    }

    /**
     * Copies array into adapterList rather than adopting it, so displayList and searchList stay
     * intact and can be shown again later. The list is then redrawn and scrolled to the top.
     * isSearch decides whether clicks on rows count the search statistics.
     */
    private void setListData(ArrayList<Mp3Rank> array, boolean isSearch) {
        isSearchMode = isSearch;
        if (adapterList.size() > 0) {
            adapterList.clear();
        }
        adapterList.addAll(array);
        adapter.notifyDataSetChanged();
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Stores the untrimmed text in searchText when it is non-empty; the caller trims it. Empty
     * input shows a toast and returns false.
     */
    private boolean checkSearchInput() {
        String input = edtSearch.getText().toString();

        if (!TextUtils.isEmpty(input)) {
            searchText = input;
            return true;
        } else {
            ToastUtil.getInstance().showToastSafe(hostActivity, "");
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keyboard hiding and window adjustment run 150 ms after resume, on a new Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.hideKeyboard(hostActivity);
                ScreenUtils.adjustWindow(hostActivity);
            }
        }, 150);

        // Every resume rebuilds all lists and the adapter and requests the server songs again.
        refreshList();
    }

    public void finishActivity() {
        getHostActivity().finish();
    }

    @OnClick(R.id.back_iv)
    void onbackClick() {
        finishActivity();
    }

    @OnClick(R.id.tv_upload_guide)
    void onUploadGuideClick() {
        // Builds the guide link. activity_id becomes the first query parameter when it is present.
        // suid is then joined with '&' or '?', depending on whether the link already has a query.
        // Example: activityId 7 and suid u give ...?activity_id=7&suid=u; no activityId gives
        // ...?suid=u.
        String targetUrl = TextUtils.isEmpty(activityId) ? "https://upload.example/online_submission/index.php" :
                "https://upload.example/online_submission/index.php?activity_id=" + activityId;
        if (suid != null) {
            if (targetUrl.contains("?")) {
                targetUrl += "&suid=" + suid;
            } else {
                targetUrl += "?suid=" + suid;
            }
        }
        AppLogger.info(TAG, "onUploadGuideClick targetUrl= " + targetUrl);
        EventLog.reportEvent2("e_show_instruct");
        IntentUtils.openWebViewWithTitle(hostActivity, "如何在网页提交舞蹈", targetUrl, null);
    }

    @OnClick(com.bokecc.dance.R.id.ll_bottom)
    void on_ll_bottom_Click() {
        ll_bottom.setVisibility(View.GONE);
        v_bottom.setVisibility(View.GONE);
        ll_top.setVisibility(View.VISIBLE);

        // searchList is cleared before it is copied, so this click leaves an empty list in search
        // mode.
        searchList.clear();
        setListData(searchList, true);
    }

    @OnClick(R.id.tv_feedback)
    void on_tv_feedback_Click() {
        IntentUtils.openMusicMiss(hostActivity, edtSearch.getText().toString().trim(), MusicMissActivity.FLAG_FROM_SHOW);
    }


    private void hideBottomTab() {
        if (!(getHostActivity() instanceof VideoRecordActivity)) return; // CameraSearchSongActivity has no tabs
        VideoRecordActivity videoRecordActivity = (VideoRecordActivity) getHostActivity();
        if (videoRecordActivity.mIsHideTabHost) {
            videoRecordActivity.setBottomTabVisibility(View.GONE);
            tvBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all six lists. Outside activity mode it rebuilds the local block. It then installs a
     * new adapter over adapterList, a new layout manager and a scroll listener. loadLocalMp3 must
     * run before loadDownloadedSongs, because the latter sorts and publishes the localList that
     * the former starts filling.
     */
    private void initList() {
        if (activityList != null && activityList.size() > 0) {
            activityList.clear();
        }
        if (hotList != null && hotList.size() > 0) {
            hotList.clear();
        }
        if (localList != null && localList.size() > 0) {
            localList.clear();
        }
        if (displayList != null && displayList.size() > 0) {
            displayList.clear();
        }
        if (adapterList != null && adapterList.size() > 0) {
            adapterList.clear();
        }
        if (searchList != null && searchList.size() > 0) {
            searchList.clear();
        }
        // In activity mode no local rows and no local header row are added.
        if (suid == null) {
            loadLocalMp3();
            loadDownloadedSongs();
        }
        adapter = new MultipleItemAdapter(hostActivity, adapterList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onCScrollStateChanged(int firstVisibleItem, int lastVisibleItem) {
                // Visible-row logging is skipped in activity mode.
                if (suid != null) {
                    return;
                }
                // Builds two parallel comma lists for the visible range: item ids, and cache
                // flags. An empty id is replaced by "0" on the item itself. The flag is 0 when
                // tinyVideoID is set and not -1, otherwise 1. Example: rows 2 to 4 with ids a, b,
                // c and tinyVideoID 5, -1 and empty give "a,b,c" and "0,1,1".
                StringBuffer idBuilder = new StringBuffer();
                StringBuffer cacheBuilder = new StringBuffer();

                try {
                    for (int i = firstVisibleItem; i < lastVisibleItem + 1; i++) {
                        AppLogger.debug(TAG, i + "" + ("" + adapterList.get(i).id) + "  mid:" + ("" + adapterList.get(i).tinyVideoID));
                        if (adapterList.get(i) != null) {

                            if (TextUtils.isEmpty(adapterList.get(i).id)) {
                                adapterList.get(i).id = "0";
                            }

                            boolean b = !TextUtils.isEmpty(adapterList.get(i).tinyVideoID) &&
                                    !"-1".equals(adapterList.get(i).tinyVideoID);
                            if (i == lastVisibleItem) {
                                idBuilder.append(adapterList.get(i).id);
                                if (b) {
                                    cacheBuilder.append("0");
                                } else {
                                    cacheBuilder.append("1");
                                }
                            } else {
                                idBuilder.append(adapterList.get(i).id + ",");
                                if (b) {
                                    cacheBuilder.append("0" + ",");
                                } else {
                                    cacheBuilder.append("1" + ",");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TinyVideoCoverUtils.appendLog(idBuilder, "", cacheBuilder.toString());
            }

            @Override
            public void onBottom() {
                super.onBottom();

                AppLogger.info(TAG, "onBottom mPage = " + page);
                // Only activity songs are paged on reaching the bottom. Hot and classic blocks are
                // loaded once per refresh.
                if (suid != null) {
                    loadActivitySongs();
                }
            }
        });
    }


    @Override
    protected void initScreenSize() {
        // Reads the display size into screenWidth and screenHeight. Here the values are only
        // logged.
        DisplayMetrics dm = new DisplayMetrics();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        CommonUtils.logDebug(TAG, String.format("initScreenSize w=%s h=%s", screenWidth, screenHeight));
    }


    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlayback();
    }

    /**
     * Releases the player through playMusic(-1) and clears the playing row. After a release
     * playingUrl is null and playMusic returns at once, so the second call from onStop after
     * onPause does nothing further.
     */
    public void stopPlayback() {
        playingPosition = -1;
        playMusic(-1, playingUrl);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterPhoneListener();
        // Removes pending play messages and the delayed icon animation runnables that
        // onBindViewHolder posts on the same handler.
        if (playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
        }
        CommonUtils.hideKeyboard(hostActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 227 triggers a full rebuild. Other results are ignored.
        if (requestCode == 227) {
            refreshList();
        }
    }

    /**
     * Stops any preview, then requests the first page of results for key. The response replaces
     * searchList and shows it. A call made while a request is pending still stops playback and
     * counts the event, but its key is dropped, not queued.
     */
    private void search(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            // The player is only stopped. The object and playingUrl are kept.
            playingPosition = -1;
        }
        try {
            StatUtils.countEvent(hostActivity.getApplicationContext(), "EVENT_MP3_SEARCH_SEARCH");

            if (isSearching) {
                return;
            }
            isSearching = true;

            HashMapReplaceNull<String, Object> hashMap = new HashMapReplaceNull<>();
            hashMap.put("", "mp3_list");
            // Search always asks for page 1. No further pages are loaded.
            hashMap.put("page", 1);
            hashMap.put("key", key);
            MapUtils.removeEmptyValues(hashMap);

            ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getMp3Ranks(hashMap), new SimpleResponseCallback<ArrayList<Mp3Rank>>() {
                @Override
                public void onSuccess(ArrayList<Mp3Rank> data, ResponseCallback.ResponseInfo info) throws Exception {
                    handleSearchResult(data, info);
                }

                public void handleSearchResult(ArrayList<Mp3Rank> list, ResponseCallback.ResponseInfo info) throws Exception {
                    // Cleared first, so an exception further down in this handler still lets the
                    // next search run.
                    isSearching = false;
                    try {
                        searchList.clear();
                        if (list != null && list.size() > 0) {
                            searchList.addAll(markAction(list, ""));
                        }
                        // No results shows ll_top and hides the bottom views. Any result does the
                        // reverse.
                        if (searchList.size() == 0) {
                            ll_top.setVisibility(View.VISIBLE);
                            ll_bottom.setVisibility(View.GONE);
                            v_bottom.setVisibility(View.GONE);

                        } else {
                            ll_top.setVisibility(View.GONE);
                            ll_bottom.setVisibility(View.VISIBLE);
                            v_bottom.setVisibility(View.VISIBLE);
                        }

                        setListData(searchList, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String message, int errorCode) throws Exception {
                    isSearching = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one row per finished download whose file still exists. Tasks typed TINY_VIDEO or
     * without a file name are skipped. Rows get customType 1, the song row, and isDownload true,
     * so they are listed but playRank never previews them. The name falls back to the task title
     * when no mp3 name is stored.
     */
    private void loadLocalMp3() {
        for (DownloadTask task : DownloadManager.getInstance(hostActivity.getApplicationContext()).getDownloadedTasks()) {
            String name = task.getFileName();
            String type = task.getType();
            if (!TextUtils.isEmpty(type) && type.equals("TINY_VIDEO")) {
                continue;
            }
            if (TextUtils.isEmpty(name) || !name.contains("") && !name.contains("")) {
                continue;
            }
            Mp3Rank mp3Rank = new Mp3Rank();
            mp3Rank.id = task.getMp3Id();
            mp3Rank.team = task.getTeamName();
            if (TextUtils.isEmpty(task.getMp3Name())) {
                mp3Rank.name = task.getTitle();
            } else {
                mp3Rank.name = task.getMp3Name();
            }
            // Joins directory and file with a slash. loadDownloadedSongs and syncDownloadState
            // concatenate savePath and fileName directly.
            mp3Rank.path = task.getSavePath() + "/" + task.getFileName();
            mp3Rank.creatTime = task.getCreateTime();
            mp3Rank.customType = 1;
            mp3Rank.isDownload = true;
            mp3Rank.mp3url = task.getUrl();
            mp3Rank.ument_action = localAction;
            if (FileUtils2.isFileExistsSafely(mp3Rank.path)) {
                localList.add(mp3Rank);
            }
        }
    }
    

    private static List queryDownloads() throws Exception {
        return DownloadManager.getInstance().getAllTasks();
    }

    private void loadLocalSongs() {

        // Fetches all tasks on the io scheduler, then hands them to syncDownloadState on the main
        // thread.
        Single.fromCallable(VideoMusicListFragment::queryDownloads)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(VideoMusicListFragment::syncDownloadState);
    }

    /**
     * For each task whose file exists, compares the MD5 of the file with the hash carried in its
     * name: the text between the last '_' and the last '.'. Example: song_team_ab12.mp3 is
     * expected to hash to ab12. A match marks the task FINISHED and completed. A mismatch removes
     * the task and deletes the file. A missing file only removes the task.
     */
    private static void syncDownloadState(List downloadSongs)
            throws Exception {
        for (int i = 0; i < downloadSongs.size(); i++) {
            DownloadTask downloadTask = (DownloadTask) downloadSongs.get(i);
            String downloadFilePath = downloadTask.getSavePath() + downloadTask.getFileName();
            if (FileUtils2.isFileExistsSafely(downloadFilePath)) {
                String location = downloadTask.getFileName();
                String expectedMd5 = location.substring(location.lastIndexOf("_") + 1, location.lastIndexOf("."));
                // Because of observeOn(mainThread), hashing runs on the main thread.
                String actualMd5 = Md5Utils.getInstance().md5OfFile(downloadFilePath);
                if (actualMd5.equals(expectedMd5)) {
                    downloadTask.setState(DownloadState.FINISHED);
                    DownloadManager.getInstance().markCompleted(downloadTask);
                } else {
                    DownloadManager.getInstance().removeTask(downloadTask);
                    FileUtils2.deleteFileByPath(downloadFilePath);
                }
            } else {
                DownloadManager.getInstance().removeTask(downloadTask);
            }
        }
    }
    /**
     * Adds rows for in-progress download tasks whose file exists and removes tasks whose file is
     * gone, then publishes the whole local block. If there are any local songs, it sorts and
     * de-duplicates localList and copies at most 20 of them into both visible lists. It then
     * requests tips, puts a header at index 0 and appends a local_video footer. The type 3 local
     * header row is appended in every case, even when no local songs exist.
     */
    private void loadDownloadedSongs() {
        ArrayList<DownloadTask> downloadTasks = DownloadManager.getInstance(hostActivity.getApplicationContext()).getDownloadingTasks();
        for (int i = 0; i < downloadTasks.size(); i++) {
            Mp3Rank mp3Rank = new Mp3Rank();
            DownloadTask task = downloadTasks.get(i);
            String name = task.getFileName();
            String type = task.getType();
            if (!TextUtils.isEmpty(type) && type.equals("TINY_VIDEO")) {
                continue;
            }
            if (!name.contains("")) continue;
            // The name comes from the file stem. With three or four '_'-separated parts the second
            // part is used, otherwise the whole stem. Example: 12_Song_ab.mp3 gives Song, and
            // Song.mp3 also gives Song.
            String name2 = name.substring(0, name.lastIndexOf("."));
            if (name2.contains("_") && (name2.split("_").length == 3 || name2.split("_").length == 4)) {
                mp3Rank.name = name2.split("_")[1];
            } else {
                mp3Rank.name = name2;
            }
            mp3Rank.team = task.getTeam();
            mp3Rank.path = task.getSavePath() + task.getFileName();
            mp3Rank.customType = 1;
            // The task id is used as the row id here, while loadLocalMp3 uses the mp3 id.
            // removeDuplicates and the tip matching both compare these ids.
            mp3Rank.id = task.getTaskId();
            mp3Rank.mp3url = task.getUrl();
            mp3Rank.creatTime = task.getCreateTime();
            mp3Rank.isDownload = true;
            mp3Rank.ument_action = localAction;
            if (FileUtils2.isFileExistsSafely(mp3Rank.path)) {
                localList.add(mp3Rank);
            } else {
                DownloadManager.getInstance(hostActivity.getApplicationContext()).removeTask(task);
            }
        }
        if (localList != null && localList.size() > 0) {
            try {
                // Uses the ordering defined by Mp3Rank. A sort failure is logged and loading goes
                // on.
                Collections.sort(localList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            removeDuplicates();

            // Caps the local block at 20 songs. Example: with 35 local songs the first 20 are
            // shown, followed by the footer and the local header row, with the block header above
            // them.
            if(localList.size() <= 20) {
                displayList.addAll(localList);
                adapterList.addAll(localList);
            } else {
                for (int i = 0; i < 20; i ++) {
                    displayList.add(localList.get(i));
                    adapterList.add(localList.get(i));
                }
            }

            loadMp3Tips();
            // insertHeader makes a separate header object for each list. Index 0 puts it above the
            // songs.
            insertHeader(localAction, displayList,true, 0);
            insertHeader(localAction, adapterList,true, 0);
            addMoreFooter("", displayList, "local_video", localAction);
            addMoreFooter("", adapterList, "local_video", localAction);
        }

        addLocalHeader();
    }

    /**
     * Rebuilds localList, keeping an entry only if no other entry has the same non-empty id.
     * Entries with an empty id are always kept. The check runs for both members of a pair, so two
     * entries sharing an id are both left out. The scan is quadratic in the list size.
     */
    private void removeDuplicates() {
        if(localList != null && localList.size() > 0) {
            ArrayList<Mp3Rank> temp = new ArrayList<>();
            temp.addAll(localList);
            localList.clear();
            for (int i = 0; i < temp.size(); i++) {
                if(temp.get(i).path.endsWith("")) {
                    boolean isDup = false;
                    for (int j = 0; j < temp.size(); j ++) {
                        if(!TextUtils.isEmpty(temp.get(i).id)) {
                            if (i != j && temp.get(i).id.equals(temp.get(j).id)) {
                                isDup = true;
                                break;
                            }
                        }
                    }
                    if(!isDup) {
                        localList.add(temp.get(i));
                    }
                } else {
                    localList.add(temp.get(i));
                }
            }
        }

    }


    /**
     * Message 1 carrying an Mp3Rank starts or toggles the preview. It uses the local file when
     * that exists, otherwise the server URL made absolute by TextFormatUtils.addWebHost. A null
     * item or any other message does nothing. The adapter also posts its delayed icon animations
     * here.
     */
    public Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Mp3Rank mp3 = (Mp3Rank) msg.obj;
                if (mp3 == null) {
                    return;
                }
                if (FileUtils2.isFileExistsSafely(mp3.path)) {
                    playMusic(1, mp3.path);
                } else {
                    playMusic(1, TextFormatUtils.addWebHost(mp3.mp3url));
                }
            }
        }
    };

    /**
     * Clears and rebuilds everything, then requests page 1 of hot songs, which chain into classic,
     * or of activity songs when suid is set. The loading flags are not reset here, so while a
     * request is pending the new request is skipped.
     */
    private void refreshList() {
        //重置
        initList();
        page = 1;
        if (suid == null) {
            loadHotSongs();
        } else {
            loadActivitySongs();
        }
    }

    /**
     * Sends the ids of the first 20 local entries that have one, joined by commas. Each returned
     * tip title is copied into flag on every localList entry with the same mp3 id. The visible
     * lists hold those same objects, so notifying the adapter shows the flags. This request gets
     * no DisposableManager.
     */
    private void loadMp3Tips() {

        if(localList.size() == 0) return;
        StringBuffer idBuilder = new StringBuffer();

        for (int i = 0; i < localList.size(); i++) {
            if(!TextUtils.isEmpty(localList.get(i).id) && i < 20) {
                if(i == (localList.size() - 1)) {
                    idBuilder.append(localList.get(i).id);
                } else {
                    idBuilder.append(localList.get(i).id);
                    idBuilder.append(",");
                }
            }
        }

        ApiRequestHelper.getInstance().requestWithCallback((DisposableManager) null, ApiRequestHelper.getBasicService2().getMp3listTips(idBuilder.toString()),
                new SimpleResponseCallback<List<MP3Tip>>() {
                    @Override
                    public void onSuccess(List<MP3Tip> data, ResponseCallback.ResponseInfo info) throws Exception {
                        applyTips(data, info);
                    }

                    // A tip with a null mp3id would throw here, inside the callback.
                    public void applyTips(List<MP3Tip> list, ResponseCallback.ResponseInfo info) throws Exception {
                        if (list != null && list.size() > 0) {
                            for (MP3Tip info1 : list) {
                                for (int i = 0; i < localList.size(); i ++) {
                                    if(info1.mp3id.equals(localList.get(i).id)) {
                                        localList.get(i).flag = info1.title;
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                    }
                });
    }

    /**
     * Requests hot songs. On success and on failure it then starts loadClassicSongs. On page 1 a
     * header is placed in front of hotList, and the first 21 entries, the header plus 20 songs,
     * are appended to both visible lists.
     */
    private void loadHotSongs() {
        if (isHotLoading) {
            return;
        }
        isHotLoading = true;

        HashMapReplaceNull<String, Object> hashMap = new HashMapReplaceNull<>();
        hashMap.put("", "hot_mp3");
        hashMap.put("page", page);
        MapUtils.removeEmptyValues(hashMap);
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getMp3Ranks(hashMap), new SimpleResponseCallback<ArrayList<Mp3Rank>>() {
                    @Override
                    public void onSuccess(ArrayList<Mp3Rank> data, ResponseCallback.ResponseInfo info) throws Exception {
                        handleHotResult(data, info);
                    }

                    public void handleHotResult(ArrayList<Mp3Rank> list, ResponseCallback.ResponseInfo info) throws Exception {
                        isHotLoading = false;
                        // Classic songs are requested whether or not the hot response has songs.
                        loadClassicSongs();
                        if (list != null && list.size() > 0) {
                            if (page == 1) {
                                addHeader(hotAction, hotList, false);
                            }
                            hotList.addAll(markAction(list, hotAction));
                            if (hotList.size() > 0) {

                                // 21 is the header row plus 20 songs. Example: 30 songs make
                                // hotList 31 entries, and only indices 0 to 20 are shown.
                                if(hotList.size() <= 21) {
                                    displayList.addAll(hotList);
                                    adapterList.addAll(hotList);
                                } else {
                                    for (int i = 0; i < 21; i ++) {
                                        displayList.add(hotList.get(i));
                                        adapterList.add(hotList.get(i));
                                    }
                                }

                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                        isHotLoading = false;
                        loadClassicSongs();
                    }
                }
        );
    }

    /**
     * Loads one page of songs for the activity given by suid. Page 1 gets a header titled from the
     * response. Each page is stamped with that title as its action and appended to both visible
     * lists. activityList is then cleared, so the next page adds only its own rows, and page
     * advances.
     */
    private void loadActivitySongs() {
        // Shares isHotLoading with loadHotSongs, so onBottom calls made while a page is pending
        // are ignored.
        if (isHotLoading) {
            return;
        }
        isHotLoading = true;

        HashMapReplaceNull<String, Object> hashMap = new HashMapReplaceNull<>();
        hashMap.put("", "activity_mp3");
        hashMap.put("page", page);
        hashMap.put("suid", suid);
        MapUtils.removeEmptyValues(hashMap);
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getActivityMp3(hashMap), new SimpleResponseCallback<ActivityMp3>() {
                    @Override
                    public void onSuccess(ActivityMp3 data, ResponseCallback.ResponseInfo info) throws Exception {
                        handleActivityResult(data, info);
                    }

                    public void handleActivityResult(ActivityMp3 list, ResponseCallback.ResponseInfo info) throws Exception {
                        isHotLoading = false;
                        // A null response or null song list leaves page unchanged, so the same
                        // page is asked for again next time.
                        if (list != null && list.getMp3list() != null) {
                            if (page == 1) {
                                addHeader(list.getTitle(), activityList, false);
                            }
                            if (list.getMp3list() != null) {
                                activityList.addAll(markAction(list.getMp3list(), list.getTitle()));
                                if (activityList.size() > 0) {

                                    displayList.addAll(activityList);
                                    adapterList.addAll(activityList);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            activityList.clear();
                            page++;
                        }
                    }

                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                        isHotLoading = false;
                    }
                }
        );
    }

    /**
     * Requests classic songs into activityList. On page 1 a header goes in front. The first 31
     * entries are appended to both visible lists, then a classic_mp3 footer carrying classicAction
     * is added to each.
     */
    private void loadClassicSongs() {
        if (isClassicLoading) {
            return;
        }
        isClassicLoading = true;

        HashMapReplaceNull<String, Object> hashMap = new HashMapReplaceNull<>();
        hashMap.put("", "classic_mp3");
        hashMap.put("page", page);
        MapUtils.removeEmptyValues(hashMap);
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getMp3Ranks(hashMap), new SimpleResponseCallback<ArrayList<Mp3Rank>>() {
                    @Override
                    public void onSuccess(ArrayList<Mp3Rank> data, ResponseCallback.ResponseInfo info) throws Exception {
                        handleClassicResult(data, info);
                    }

                    public void handleClassicResult(ArrayList<Mp3Rank> list, ResponseCallback.ResponseInfo info) throws Exception {
                        isClassicLoading = false;
                        if (list != null && list.size() > 0) {
                            if (page == 1) {
                                addHeader(classicAction, activityList, false);
                            }
                            activityList.addAll(markAction(list, classicAction));
                            if (activityList.size() > 0) {

                                // 31 is the header row plus 30 songs.
                                if(activityList.size() <= 31) {
                                    displayList.addAll(activityList);
                                    adapterList.addAll(activityList);
                                } else {
                                    for (int i = 0; i < 31; i ++) {
                                        displayList.add(activityList.get(i));
                                        adapterList.add(activityList.get(i));
                                    }
                                }
                            }
                            addMoreFooter("", displayList, "classic_mp3", classicAction);
                            addMoreFooter("", adapterList, "classic_mp3", classicAction);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                        isClassicLoading = false;
                    }
                }
        );
    }

    /**
     * Holds the fragment weakly, so the listener does not keep it alive. Ringing pauses the
     * preview. Idle calls playMusic(1) with the current URL, and because the URL matches, that
     * call toggles the player, so a preview paused by ringing starts again. Off-hook changes
     * nothing.
     */
    private static class CallStateListener extends WeakPhoneStateListener<VideoMusicListFragment> {

        public CallStateListener(VideoMusicListFragment videoMusicListFragment) {
            super(videoMusicListFragment);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.i(TAG, "" + incomingNumber);
            VideoMusicListFragment fragment = getReference();
            // The fragment may already be collected. The event is then ignored.
            if (fragment == null) {
                return;
            }
            switch (state) {
                // Idle also resumes a preview after an unanswered call. With nothing playing,
                // playingUrl is empty and nothing happens.
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i(TAG, "" + incomingNumber);
                    if (fragment.mediaPlayer != null && !TextUtils.isEmpty( fragment.playingUrl)) {
                        fragment.playMusic(1,  fragment.playingUrl);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i(TAG, "" + incomingNumber);
                    if (fragment.mediaPlayer != null && !TextUtils.isEmpty( fragment.playingUrl)) {
                        fragment.playMusic(0,  fragment.playingUrl);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i(TAG, "" + incomingNumber);
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Header rows are Mp3Rank entries with customType 0. isDownload makes the adapter show
     * tv_info. addHeader always inserts at the front, while insertHeader takes the index.
     */
    private void addHeader(String title, ArrayList<Mp3Rank> list, boolean isDownload) {
        Mp3Rank mp3 = new Mp3Rank();
        mp3.customType = 0;
        mp3.title = title;
        mp3.isDownload = isDownload;
        list.add(0, mp3);
    }

    private void insertHeader(String title, ArrayList<Mp3Rank> list, boolean isDownload, int index) {
        Mp3Rank mp3 = new Mp3Rank();
        mp3.customType = 0;
        mp3.title = title;
        mp3.isDownload = isDownload;
        list.add(index, mp3);
    }
    /**
     * Appends the customType 3 row. Its click passes tag local_mp3 and the subtitle to
     * IntentUtils.openCameraLocalSong. The same object goes into both visible lists.
     */
    private void addLocalHeader() {
        Mp3Rank mp3 = new Mp3Rank();
        mp3.customType = 3;
        mp3.title = localSubtitle;
        mp3.tag = "local_mp3";
        mp3.subtitle = localSubtitle;
        mp3.ument_action = localSubtitle;

        displayList.add(mp3);
        adapterList.add(mp3);
    }

    /**
     * Builds a customType 2 footer. Its tag picks the IntentUtils call made on click, and subtitle
     * carries the block's action.
     */
    private void addMoreFooter(String title, ArrayList<Mp3Rank> list, String tag, String action) {
        Mp3Rank mp3 = new Mp3Rank();
        mp3.customType = 2;
        mp3.title = title;
        mp3.tag = tag;
        mp3.subtitle = action;
        list.add(mp3);
    }

    /**
     * Maps customType to a holder: 0 header, 2 footer, 3 local header, and any other value a song
     * row. items is adapterList itself, so the fragment edits it in place and then calls
     * notifyDataSetChanged.
     */
    class MultipleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<Mp3Rank> items;
        private final LayoutInflater inflater;
        private String keyword;

        public MultipleItemAdapter(Context context, ArrayList<Mp3Rank> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new ItemHeaderHolder(inflater.inflate(com.bokecc.dance.R.layout.item_camera_song_title, parent, false));
            } else if (viewType == 2) {
                return new ItemfooterHolder(inflater.inflate(com.bokecc.dance.R.layout.item_camera_song_more, parent, false));
            } else if (viewType == 3) {
                return new ItemLocalHeaderHolder(inflater.inflate(com.bokecc.dance.R.layout.item_camera_local_song_more, parent, false));
            } else {
                return new ItemHolder(inflater.inflate(com.bokecc.dance.R.layout.item_camera_song, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final Mp3Rank mp3Rank = items.get(position);
            if (holder instanceof ItemHeaderHolder) {
                final ItemHeaderHolder holder1 = (ItemHeaderHolder) holder;
                if (!TextUtils.isEmpty(mp3Rank.title)) {
                    holder1.tv_title.setText(mp3Rank.title);
                }
                // tv_info is shown only for headers created with isDownload true, which here is
                // the local block header.
                if (mp3Rank.isDownload) {
                    holder1.tv_info.setVisibility(View.VISIBLE);
                } else {
                    holder1.tv_info.setVisibility(View.GONE);
                }
            } else if (holder instanceof ItemfooterHolder) {
                ((ItemfooterHolder) holder).rl_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // addMoreFooter sets a tag on every footer it creates. local_video footers
                        // go to openCameraDownSong, all others to openCameraSongMore.
                        if (mp3Rank.tag.equals("local_video")) {
                            IntentUtils.openCameraDownSong(hostActivity, mp3Rank.tag, mp3Rank.subtitle);
                        } else {
                            IntentUtils.openCameraSongMore(hostActivity, mp3Rank.tag, mp3Rank.subtitle);
                        }
                    }
                });
            } else if (holder instanceof ItemHolder) {
                final ItemHolder holder1 = (ItemHolder) holder;

                if (!TextUtils.isEmpty(mp3Rank.name)) {
                    // The name is HTML-unescaped before the keyword is highlighted. When the
                    // builder returns null, the plain text is shown.
                    String name = TextFormatUtils.unescapeHtml(mp3Rank.name);
                    HighlightSpanBuilder hsb = new HighlightSpanBuilder(hostActivity,
                            name, keyword,
                            com.bokecc.dance.R.color.ff7e00).build();
                    if (hsb != null) {
                        holder1.tv_title.setText(hsb.getSpannable());
                    } else {
                        holder1.tv_title.setText(name);
                    }
                }

                if (!TextUtils.isEmpty(mp3Rank.team)) {
                    holder1.tv_team.setVisibility(View.VISIBLE);
                    HighlightSpanBuilder hsb = new HighlightSpanBuilder(hostActivity,
                            mp3Rank.team, keyword,
                            com.bokecc.dance.R.color.ff7e00).build();
                    if (hsb != null) {
                        holder1.tv_team.setText(hsb.getSpannable());
                    } else {
                        holder1.tv_team.setText(mp3Rank.team);
                    }
                } else {
                    holder1.tv_team.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(mp3Rank.flag) && !"".equals(mp3Rank.ument_action)) {
                    holder1.tv_flag.setVisibility(View.VISIBLE);
                    holder1.tv_flag.setText(mp3Rank.flag);
                } else {
                    holder1.tv_flag.setVisibility(View.GONE);
                }


                // Only the row at playingPosition shows the animated icon. Its AnimationDrawable
                // is started or stopped 200 ms later on playHandler. Every other row also posts a
                // delayed stop before its icon is hidden.
                if (playingPosition == position) {
                    holder1.iv_play.setVisibility(View.VISIBLE);
                    holder1.tv_play.setVisibility(View.INVISIBLE);
                    if (isPlaying) {
                        playHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((AnimationDrawable) holder1.iv_play.getDrawable()).start();
                            }
                        }, 200);


                    } else {
                        playHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((AnimationDrawable) holder1.iv_play.getDrawable()).stop();
                            }
                        }, 200);
                    }
                } else {
                    playHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((AnimationDrawable) holder1.iv_play.getDrawable()).stop();
                        }
                    }, 200);
                    holder1.iv_play.setVisibility(View.GONE);
                    holder1.tv_play.setVisibility(View.VISIBLE);
                }

                // Downloaded rows never show tv_play, since playRank ignores them.
                if (mp3Rank.isDownload) {
                    holder1.tv_play.setVisibility(View.INVISIBLE);
                }
                holder1.tv_team.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // These listeners use the position captured at bind time.
                        playRank(mp3Rank, position);
                    }
                });
                holder1.tv_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isSearchMode) {
                            StatUtils.countEvent(hostActivity, "EVENT_HOME_CAMERA_MP3SEARCH_MUSIC_CLICK");
                        }
                        playRank(mp3Rank, position);
                    }
                });
                holder1.tv_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isSearchMode) {
                            StatUtils.countEvent(hostActivity, "EVENT_HOME_CAMERA_MP3SEARCH_MUSIC_CLICK");
                        }
                        playRank(mp3Rank, position);
                    }
                });

                holder1.iv_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isSearchMode) {
                            StatUtils.countEvent(hostActivity, "EVENT_HOME_CAMERA_MP3SEARCH_MUSIC_CLICK");
                        }
                        playRank(mp3Rank, position);
                    }
                });

                holder1.rl_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isSearchMode) {
                            StatUtils.countEvent(hostActivity, "EVENT_HOME_CAMERA_MP3SEARCH_MUSIC_CLICK");
                        }
                        playRank(mp3Rank, position);
                    }
                });

                holder1.tv_xiuwu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onClick: -- 秀舞 -  mp3Rank.isDownload = " + mp3Rank.isDownload + "  isMemorySmall = " + StorageUtils.checkLowMemory(hostActivity, 600*1024*1024) +
                            "  mp3Name = " + mp3Rank.name + mp3Rank.mp3url);
                        reportDanceClick(position);
                        if(hotAction.equals(mp3Rank.ument_action)) {
                            // The label is the row's offset after the local block. Example: with 5
                            // local songs (20 or fewer), the rows are header, 5 songs, footer,
                            // local header and hot header, so the first hot song sits at position
                            // 9, giving 9 - 5 - 3 = 1.
                            StatUtils.countEventWithLabel(hostActivity, "EVENT_AD_HOTDANCE_SHOW_CLICK", ""+(position - localList.size() - 3));
                        }
                        StatUtils.countEvent(hostActivity.getApplicationContext(), "EVENT_CAMREA_SELECT_MUSIC");
                        if (isSearchMode) {
                            StatUtils.countEvent(hostActivity.getApplicationContext(), "EVENT_MP3_SEARCH_XIUWU");
                        }
                        // Source codes: 4 in search mode, otherwise 2, 3 or 0 by which action the
                        // row carries.
                        if (isSearchMode) {
                            EventLog.reportEventWithSource("e_show_dance_button", "4");
                        } else {
                            if(hotAction.equals(mp3Rank.ument_action)) {
                                EventLog.reportEventWithSource("e_show_dance_button", "2");
                            } else if (classicAction.equals(mp3Rank.ument_action)) {
                                EventLog.reportEventWithSource("e_show_dance_button", "3");
                            } else if (localAction.equals(mp3Rank.ument_action)) {
                                EventLog.reportEventWithSource("e_show_dance_button", "0");
                            }
                        }
                        // Recording opens for a downloaded song at once. For any other song it
                        // opens only when checkLowMemory returns false.
                        if (mp3Rank.isDownload || (
                            !StorageUtils.checkLowMemory(hostActivity, 600*1024*1024) )
                        ) {
                            IntentUtils.openXiuwuRecord(hostActivity, mp3Rank);
                        }
                        edtSearch.setText("");
                    }
                });


            } else if (holder instanceof ItemLocalHeaderHolder) {
                final ItemLocalHeaderHolder holder1 = (ItemLocalHeaderHolder) holder;
                if (!TextUtils.isEmpty(mp3Rank.title)) {
                    holder1.tv_title.setText(mp3Rank.title);
                }
                holder1.rl_local_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IntentUtils.openCameraLocalSong(hostActivity, mp3Rank.tag, mp3Rank.subtitle);
                    }
                });

            }
        }

        /**
         * Logs a search-result click only while search text is present, with the 1-based row
         * position as the source.
         */
        private void reportDanceClick(int position) {
            if (!TextUtils.isEmpty(edtSearch.getEditText().getText().toString())) {
                if (AccountUtils.isLoggedIn()) {
                    AccountUtils.getUserId();
                }
                reportSearchEvent("1", "" + (position + 1), edtSearch.getEditText().getText().toString());
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the list fall back to a song row.
            if (position < items.size()) {
                return items.get(position).customType;
            }
            return 1;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Ignores rows with neither path nor URL. When offline it shows a toast and stops, even
         * for local files. Downloaded rows are never previewed. The actual start or toggle goes
         * through playHandler message 1.
         */
        private void playRank(Mp3Rank item, int position) {
            if (TextUtils.isEmpty(item.path) && TextUtils.isEmpty(item.mp3url)) {
                return;
            }
            if (!NetWorkHelper.isNetworkConnected((Context) hostActivity)) {
                ToastUtil.getInstance().showToastSafe(hostActivity, "网络连接失败!请检查网络是否打开");
                return;
            }
            if (item.isDownload) {
                return;
            }

            // A new row sets isPlaying to true. Tapping the playing row again flips isPlaying to
            // the opposite of the player's state, which matches the toggle that playMusic then
            // performs.
            if (playingPosition != position) {
                isPlaying = true;
                playingPosition = position;
            } else {
                isPlaying = mediaPlayer == null || !mediaPlayer.isPlaying();
            }
            if(hotAction.equals(item.ument_action)) {
                StatUtils.countEventWithLabel(hostActivity, "EVENT_AD_HOTDANCE_PLAY_CLICK", ""+(position - localList.size() - 3));
            }
            adapter.notifyDataSetChanged();
            playHandler.sendMessage(playHandler.obtainMessage(1, item));
        }


        private void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public class ItemfooterHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_more)
            @Nullable
            TextView tv_more;
            @BindView(com.bokecc.dance.R.id.rl_more)
            @Nullable
            RelativeLayout rl_more;

            ItemfooterHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }

        public class ItemHeaderHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_title)
            @Nullable
            TextView tv_title;
            @BindView(com.bokecc.dance.R.id.tv_info)
            @Nullable
            TextView tv_info;

            ItemHeaderHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }

        public class ItemLocalHeaderHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_title)
            @Nullable
            TextView tv_title;
            @BindView(com.bokecc.dance.R.id.rl_local_title)
            @Nullable
            RelativeLayout rl_local_title;

            ItemLocalHeaderHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }

        public class ItemHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_title)
            @Nullable
            TextView tv_title;
            @BindView(R.id.tv_team)
            @Nullable
            TextView tv_team;
            @BindView(R.id.tv_play)
            @Nullable
            TextView tv_play;
            @BindView(R.id.tv_flag)
            @Nullable
            TextView tv_flag;
            @BindView(R.id.iv_play)
            @Nullable
            ImageView iv_play;
            @BindView(R.id.tv_xiuwu)
            @Nullable
            TextView tv_xiuwu;
            @BindView(R.id.rl_item)
            @Nullable
            RelativeLayout rl_item;
            @BindView(com.bokecc.dance.R.id.ll_xiuwu)
            @Nullable
            LinearLayout ll_xiuwu;
            @BindView(com.bokecc.dance.R.id.ll_tiny_video)
            @Nullable
            LinearLayout ll_tiny_video;

            ItemHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }


    /**
     * Uses the application context. Any exception is logged and ignored, which leaves the listener
     * object assigned but not listening.
     */
    public void registerPhoneListener() {
        try {
            phoneStateListener = new CallStateListener(this);
            TelephonyManager telephonyManager = (TelephonyManager) GlobalApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * LISTEN_NONE stops the call-state callbacks for this listener.
     */
    public void unregisterPhoneListener() {
        try {
            if (phoneStateListener != null) {
                TelephonyManager telephonyManager = (TelephonyManager) GlobalApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onoff -1 stops and releases the player and forgets playingUrl. 0 pauses. Any other value
     * plays. An empty mp3url does nothing in every mode, so a stop with no current source is a
     * no-op.
     */
    private void playMusic(int onoff, String mp3url) {
        if (TextUtils.isEmpty(mp3url)) {
            return;
        }
        try {
            if (onoff == -1) {
                if (mediaPlayer != null) {
                    isPlaying = false;
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playingUrl = null;
                }
            } else if (onoff == 0) {
                if (mediaPlayer != null) {
                    isPlaying = false;
                    mediaPlayer.pause();
                }
            } else {
                try {
                    if (TextUtils.isEmpty(mp3url)) {
                        return;
                    }
                    // With no current source a new looping player is created. Playback starts in
                    // the prepared callback once the asynchronous prepare completes.
                    if (TextUtils.isEmpty(playingUrl)) {
                        showVolumeHint();
                        playingUrl = mp3url;

                        mediaPlayer = new IjkMediaPlayer();
                        mediaPlayer.setLooping(true);
                        mediaPlayer.setDataSource(mp3url);
                        mediaPlayer.setOnCompletionListener(iMediaPlayer -> onFirstCompletion(iMediaPlayer));
                        mediaPlayer.setOnPreparedListener(iMediaPlayer -> onFirstPrepared(iMediaPlayer));
                        mediaPlayer.prepareAsync();

                    } else if (playingUrl.equals(mp3url)) {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                isPlaying = false;
                            } else {
                                mediaPlayer.start();
                                isPlaying = true;
                            }
                        }
                    } else {
                        // A different source reuses the existing player: stop, reset, new source,
                        // new callbacks, prepare again.
                        if (mediaPlayer != null) {
                            showVolumeHint();
                            playingUrl = mp3url;
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(mp3url);
                            mediaPlayer.setOnCompletionListener(iMediaPlayer -> onNextCompletion(iMediaPlayer));
                            mediaPlayer.setOnPreparedListener(iMediaPlayer -> onNextPrepared(iMediaPlayer));
                            mediaPlayer.prepareAsync();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the playing row when playback completes. onNextCompletion does the same for a
     * switched source.
     */
    private void onFirstCompletion(IMediaPlayer mp) {
        isPlaying = false;
        playingPosition = -1;
        adapter.notifyDataSetChanged();
    }

    private void onFirstPrepared(IMediaPlayer mp) {
        // The player may have been released before preparation finished. The field is then null
        // and nothing starts.
        if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlaying = true;
        }
    }

    private void onNextCompletion(IMediaPlayer mp) {
        isPlaying = false;
        playingPosition = -1;
        adapter.notifyDataSetChanged();
    }

    private void onNextPrepared(IMediaPlayer mp) {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlaying = true;
        }
    }

    /**
     * Called whenever a new source is set. If the music stream volume is 0, a hint toast appears 1
     * second later.
     */
    private void showVolumeHint() {
        AudioManager audioManager = (AudioManager) hostActivity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().showToastSafe(hostActivity.getApplicationContext(), "调大音量才能听到声音哦~");
                }
            }, 1000);
        }
    }


    private void reportSearchEvent(String type, String search_whole_source, String keyword) {
        SearchResultLogger.logSearchResultClick("" + type, "" + search_whole_source
                , "", keyword, "",
                "", "", "", null);
    }

    /**
     * Stamps action onto each non-null item and returns a new list without the nulls. The items
     * themselves are changed, not copied. An empty list or empty action returns the input list
     * unchanged, nulls included.
     */
    private ArrayList<Mp3Rank> markAction(ArrayList<Mp3Rank> list, String action) {
        if (list.size() == 0 || TextUtils.isEmpty(action)) {
            return list;
        }
        ArrayList<Mp3Rank> temp = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Mp3Rank mp3 = list.get(i);
            if (mp3 != null) {
                mp3.ument_action = action;
                temp.add(mp3);
            }
        }

        return temp;
    }

    /**
     * True only when the stored album flag equals "1" and a user is logged in.
     */
    private Boolean shouldShowLocalFirst() {
        String flag = AppPrefs.getAlbumVideoUpdate(hostActivity.getApplicationContext());
        return !TextUtils.isEmpty(flag) && "1".equals(flag) && AccountUtils.isLoggedIn();
    }

    @Override
    protected void lazyLoad() {

    }
}
