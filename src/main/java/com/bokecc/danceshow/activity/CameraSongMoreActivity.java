/*
 * Lists songs for picking music, either from server ranking lists or, in local mode, from songs
 * already on the device, and plays a preview of a tapped song. The "act" intent extra picks the
 * mode in onCreate. "local_video" builds localList from download tasks and pages it into
 * localDisplayList 20 at a time. Other values fetch numbered server pages through loadNetworkPage
 * into rankList and displayList. Taps go through playOrSelectSong to mp3Handler and then to
 * playAndStopMp3, which owns the single MediaPlayer, while playingPosition and isPlaying drive the
 * row icons. Edit mode, entered from the edit button shown in local mode, marks rows in localList
 * and deletes the marked downloads on a worker thread.
 */
package com.bokecc.danceshow.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MusicMissActivity;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.views.ClearableSearchSongEditText;
import com.bokecc.tinyvideo.activity.TinyVideoCoverUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.util.ArrayList;
import java.util.Collections;

public class CameraSongMoreActivity extends BaseActivity implements AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener {
    private final int PAGE_SIZE = 20;
    @BindView(R.id.tv_edit)
    @Nullable
    TextView tv_edit;
    @BindView(com.ixdatia.fitness.R.id.tv_title)
    @Nullable
    TextView tv_title;
    @BindView(R.id.tvCancel)
    @Nullable
    TextView tvCancel;
    @BindView(com.ixdatia.fitness.R.id.edt_search)
    @Nullable
    ClearableSearchSongEditText edtSearch;
    @BindView(R.id.v_delete)
    View v_delete;
    @BindView(com.ixdatia.fitness.R.id.ll_top)
    @Nullable
    LinearLayout ll_top;
    @BindView(R.id.ll_bottom)
    @Nullable
    LinearLayout ll_bottom;
    @BindView(com.ixdatia.fitness.R.id.ll_delete)
    LinearLayout ll_delete;
    @BindView(com.ixdatia.fitness.R.id.tv_all_select)
    @Nullable
    TextView tv_all_select;
    @BindView(com.ixdatia.fitness.R.id.tv_delete)
    @Nullable
    TextView tv_delete;
    private CameraSongMoreAdapter adapter;
    private String actType;
    private String title;
    /**
     * Next server page to request. Reset to 1 on refresh and advanced only after a page that
     * returned rows.
     */
    private int pageIndex = 1;
    /**
     * Number of local pages already copied into localDisplayList. Page n covers localList indexes
     * 20n to 20n+19.
     */
    private int localPageIndex = 0;
    /**
     * Cleared when the server returns a null or empty page, which stops onScrollStateChanged from
     * requesting more until onRefresh sets it again.
     */
    private boolean hasNextPage = true;
    /**
     * Set only from the act extra in onCreate. It picks which list backs the adapter and whether
     * scrolling pages locally or from the server.
     */
    private boolean localMode = false;//是否是本地模式
    /**
     * Whether a selected song came from the download center, which decides whether delete asks for
     * confirmation first. It is recomputed only when something is selected.
     */
    private boolean hasDownloadedSelected = false;
    /**
     * Full server result in the order received. replaceDisplayList restores it into displayList
     * when the search text is cleared. In local mode loadDownloadedSongs empties it.
     */
    private ArrayList<Mp3Rank> rankList = new ArrayList<>();
    /**
     * Rows the adapter shows in network mode. Search results or rankList replace it wholesale
     * through replaceDisplayList.
     */
    private ArrayList<Mp3Rank> displayList = new ArrayList<>();
    private ArrayList<Mp3Rank> searchResultList = new ArrayList<>();
    /**
     * Adapter's backing list in local mode. It grows one page at a time from localList.
     */
    private ArrayList<Mp3Rank> localDisplayList = new ArrayList<>();
    /**
     * Set false just before a keyboard search. The next afterTextChanged then skips its own search
     * and sets the flag back to true.
     */
    private boolean searchOnTextChange = true;
    private boolean editMode = false;
    /**
     * Guards against overlapping requests. loadNetworkPage and searchSongs both return early while
     * it is true, and each clears it in its callbacks.
     */
    private boolean loading = false;
    /**
     * Adapter position whose row shows the play animation. -1 means no row.
     */
    private int playingPosition = -1;
    private boolean isPlaying = false;
    private boolean allSelected = false;
    private MediaPlayer mediaPlayer;
    private PullToRefreshListView pullListView;
    private View emptyView;
    private TextView footerText;
    private ProgressBar footerProgress;
    private View footerView;
    /**
     * Count shown on the delete button. toggleSelect, selectAll and deselectAll keep it in step
     * with selectedList.
     */
    private int selectedCount;
    private String playingPath;
    /**
     * Name of the song loaded in mediaPlayer. playAndStopMp3 compares against it to choose between
     * a first load, pause/resume and switching songs.
     */
    private String playingName;
    private String searchKeyword;
    /**
     * All on-device songs, built by loadDownloadedSongs and then loadLocalSongs and sorted. The
     * selection flags live on these objects.
     */
    private ArrayList<Mp3Rank> localList = new ArrayList<>();
    private Context activityContext;
    /**
     * Songs marked in edit mode. deleteSelectedSongs walks this list.
     */
    private ArrayList<Mp3Rank> selectedList = new ArrayList<>();
    /**
     * Set by loadNextLocalPage once paging has run past localList. After that, scrolling in local
     * mode loads nothing more.
     */
    private boolean localListEnded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_song_more);
        ButterKnife.bind(this);
        actType = getIntent().getStringExtra("act");
        title = getIntent().getStringExtra("title");
        // Without an act extra, localMode stays false and the screen behaves like a server list.
        if (!TextUtils.isEmpty(actType)) {
            if (actType.equals("local_video")) {
                localMode = true;
                // Order matters. loadDownloadedSongs clears localList before loadLocalSongs
                // appends to it, and only then is the first page copied out. initListView has not
                // run yet, which is why loadNextLocalPage checks adapter for null.
                loadDownloadedSongs();
                loadLocalSongs();
                loadNextLocalPage();
            } else {
                localMode = false;
            }
        }
        activityContext = this;
        initHeader();
        initListView();
        // Starts outside edit mode with nothing selected, and hides the delete bar.
        exitEditMode();
        if (!localMode) {
            // Network mode gets its first page through refresh, which waits 200 ms before calling
            // onRefresh.
            refresh();
        }
    }

    private void loadNextLocalPage() {//本地列表分页加载
        // The ended flag is set on the call that finds the index one past the last full page. With
        // 45 songs, 45/20+1 is 3. Calls 0, 1 and 2 add items 0-19, 20-39 and 40-44, and the fourth
        // call sets the flag and adds nothing.
        if (localPageIndex == (localList.size() / 20) + 1) {
            localListEnded = true;
        }
        // Copies up to 20 items of the current page and stops at the end of localList, so the last
        // page may be short.
        for (int j = 0; j < 20; j++) {
            if (localList.size() > localPageIndex * 20 + j) {
                localDisplayList.add(localList.get(localPageIndex * 20 + j));
            }
        }
        localPageIndex++;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets up the title bar for the mode. In network mode it also wires the search box listeners,
     * although the box itself starts hidden.
     */
    private void initHeader() {
        if (localMode) {//本地模式
            tv_edit.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
            edtSearch.setVisibility(View.GONE);
        } else {
            tv_edit.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
            edtSearch.setVisibility(View.GONE);
            edtSearch.sethint("");
            // 搜索
            edtSearch.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if (s.length() > 0) { //有文本输入则显示清除按钮
                        edtSearch.setClearButtonVisibility(View.VISIBLE);
                    } else {
                        edtSearch.setClearButtonVisibility(View.GONE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0 && searchOnTextChange) {//即输搜索
                        searchSongs(s.toString());
                        tvCancel.setText("");
                        ll_bottom.setVisibility(View.VISIBLE);
                    }
                    // Clearing the text restores the full server list and hides both links to the
                    // missing-song page.
                    if (s.length() == 0) {
                        replaceDisplayList(rankList);
                        tvCancel.setText("");
                        ll_bottom.setVisibility(View.GONE);
                        ll_top.setVisibility(View.GONE);
                    }
                    // Re-armed on every change, so a false value set by a keyboard search
                    // suppresses at most the next change.
                    searchOnTextChange = true;
                }
            });
            edtSearch.setOnClearListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    replaceDisplayList(rankList);
                    ll_bottom.setVisibility(View.GONE);
                    ll_top.setVisibility(View.GONE);
                }
            });
            edtSearch.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    // Returns true only for the search action, so other IME actions keep their
                    // default handling.
                    boolean flag = false;
                    // 软键盘里的搜索
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (readSearchKeyword()) {
                            searchOnTextChange = false;
                            // searchKeyword was just filled by readSearchKeyword, and the
                            // suppression flag stops the text watcher from searching a second
                            // time.
                            searchSongs(searchKeyword.trim());
                            CommonUtils.hideKeyboard(CameraSongMoreActivity.this);
                        }
                        flag = true;
                    }
                    return flag;
                }
            });
        }
    }


    /**
     * Copies resultList into displayList rather than sharing it, so a later clear of the source
     * leaves the shown rows in place. It then scrolls back to the top.
     */
    private void replaceDisplayList(ArrayList<Mp3Rank> resultList) {
        if (displayList.size() > 0) {
            displayList.clear();
        }
        displayList.addAll(resultList);
        adapter.notifyDataSetChanged();
        pullListView.getRefreshableView().setSelection(0);
    }

    /**
     * Stores the box text in searchKeyword and returns true. When the box is empty it shows a
     * toast and returns false, leaving searchKeyword unchanged.
     */
    private boolean readSearchKeyword() {
        String searchWord = edtSearch.getText().toString();
        if (!TextUtils.isEmpty(searchWord)) {
            searchKeyword = searchWord;
        } else {
            ToastUtil.getInstance().showToastSafe(this, "");
            return false;
        }
        return true;
    }

    @OnClick(R.id.back_img)
    void onbackClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The fixed result code is set before super finishes, so callers receive it on every back
        // exit, including the back image.
        setResult(227);
        super.onBackPressed();
    }

    /**
     * 点击删除按钮事件
     */
    @OnClick(com.ixdatia.fitness.R.id.ll_delete)
    void onDeleteClick() {
        // Scans the selection for a song from the download center. If one is found the user must
        // confirm, because its download record and file are removed as well.
        if (selectedList.size() > 0) {
            hasDownloadedSelected = false;
            for (int p = 0; p < selectedList.size(); p++) {
                if (selectedList.get(p) != null && selectedList.get(p).inDownloadCenter) {
                    hasDownloadedSelected = true;
                    break;
                }
            }
        }
        if (hasDownloadedSelected) {
            DialogFactory.createGeneralDialog(this, new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            deleteSelectedSongs();
                            // Deletes the songs, then schedules a rebuild of localList.
                            reloadSongsDelayed();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    },
                    "", "舞曲删除的同时，下载中心的舞曲也会删除",
                    "", "");
        } else {
            deleteSelectedSongs();
            reloadSongsDelayed();
        }
    }

    /**
     * Rebuilds localList from download tasks and local files after 100 ms on the main thread.
     * loadLocalSongs also appends the rebuilt songs to displayList.
     */
    private void reloadSongsDelayed() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadDownloadedSongs();
                loadLocalSongs();
                adapter.notifyDataSetChanged();
            }
        }, 100);
    }

    /**
     * With nothing selected it only resets and leaves edit mode. Otherwise it stops playback,
     * shows a progress dialog and removes each selected song on a background thread. For each song
     * the download task is looked up by mp3 url, cancelled and removed, its record is deleted and
     * the file at its path is deleted.
     */
    private void deleteSelectedSongs() {
        if (selectedCount == 0) {
            resetSelection();
            exitEditMode();
        } else {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在删除请稍候…");
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (selectedList != null && selectedList.size() > 0) {
                        for (int j = 0; j < selectedList.size(); j++) {
                            final String url = selectedList.get(j).mp3url;
                            // Songs without a url are skipped, so their files stay on the device.
                            if (!TextUtils.isEmpty(url)) {
                                DownloadTask task = DownloadManager.getInstance(getApplicationContext())
                                        .findTask(url);
                                DownloadManager.getInstance(CameraSongMoreActivity.this)
                                        .cancelTask(task);
                                DownloadManager.getInstance(CameraSongMoreActivity.this)
                                        .removeTask(task);
                                DownloadManager.getInstance(CameraSongMoreActivity.this)
                                        .deleteRecord(url);
                                DownloadManager.getInstance(CameraSongMoreActivity.this)
                                        .deleteFile(selectedList.get(j).path);
                            }
                        }
                    }
                    // The dialog and views may only be touched on the main thread, so the reset is
                    // posted back with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            resetSelection();
                            exitEditMode();
                            ToastUtil.getInstance().showToastSafe(CameraSongMoreActivity.this, "");
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Clears every selection before hiding the delete controls, so the next edit session starts
     * empty.
     */
    private void exitEditMode() {
        deselectAll();
        editMode = false;
        ll_delete.setVisibility(View.GONE);
        v_delete.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 打开 MusicMissActivity
     */
    @OnClick(R.id.ll_bottom)
    void on_ll_bottom_Click() {
        // Passes the trimmed search text to the missing-song page.
        IntentUtils.openMusicMiss(currentActivity, edtSearch.getText().toString().trim(), MusicMissActivity.FLAG_FROM_SHOW);
    }

    /**
     * 打开 MusicMissActivity
     */
    @OnClick(com.ixdatia.fitness.R.id.ll_top)
    void on_ll_top_Click() {
        IntentUtils.openMusicMiss(currentActivity, edtSearch.getText().toString().trim(), MusicMissActivity.FLAG_FROM_SHOW);
    }

    /**
     * 点击编辑按钮
     */
    @OnClick(R.id.tv_edit)
    void onEditClick() {
        // Has no effect when there are no local songs.
        if (localList.size() == 0) return;
        if (!editMode) {
            editMode = true;
            tv_edit.setText("");
            // Entering edit mode clears the highlighted row and stops and releases any preview.
            // playAndStopMp3 returns at once when playingName is null, so this is harmless when
            // nothing is loaded.
            playingPosition = -1;
            playAndStopMp3(playingName, -1, null);
            v_delete.setVisibility(View.VISIBLE);
            ll_delete.setVisibility(View.VISIBLE);
        } else {
            // Leaving edit mode drops all selection flags and empties selectedList.
            deselectAll();
            tv_edit.setText("");
            editMode = false;
            v_delete.setVisibility(View.GONE);
            ll_delete.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击全选事件
     */
    @OnClick(com.ixdatia.fitness.R.id.tv_all_select)
    void onAll_select_Click() {
        // allSelected decides the direction, so the button alternates between selecting and
        // clearing everything.
        if (allSelected) {
            deselectAll();
        } else {
            selectAll();
        }
        updateSelectCount();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Ignored while a request is in flight. Paging resets to page 1, so handleResult replaces
        // the lists instead of appending.
        if (!loading) {
            pageIndex = 1;
            hasNextPage = true;
            if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                loadNetworkPage();
            } else {
                // When offline, it ends the refresh indicator and shows the empty view after 500
                // ms.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ToastUtil.getInstance().showToastSafe(getApplicationContext(), "网络连接失败!请检查网络是否打开");
                        pullListView.onRefreshComplete();
                        pullListView.setEmptyView(emptyView);
                    }
                }, 500);
            }
        }
    }

    /**
     * Shows the refresh indicator and runs onRefresh after 200 ms on the main thread.
     */
    public void refresh() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pullListView.setRefreshing();
                onRefresh(pullListView);
            }
        }, 200);
    }

    private void initListView() {
        pullListView = findViewById(R.id.listView);
        initFooter();
        try {
            // The footer is added before setAdapter, which older ListView versions require. A
            // failure is only logged.
            pullListView.getRefreshableView().addFooterView(footerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter keeps the live list object, so appending to localDisplayList or displayList
        // and calling notifyDataSetChanged is enough to update the rows.
        if (localMode) {
            adapter = new CameraSongMoreAdapter(this, localDisplayList);
        } else {
            adapter = new CameraSongMoreAdapter(this, displayList);
        }
        pullListView.setAdapter(adapter);
        pullListView.setOnScrollListener(this);
        // The pull gesture is disabled, so refreshing starts from code through refresh().
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullListView.setOnRefreshListener(this);
        emptyView = getLayoutInflater().inflate(R.layout.empty_view, pullListView, false);
        // Any touch on the list hides the keyboard. Returning false lets the list still handle
        // scrolling and clicks.
        pullListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(CameraSongMoreActivity.this);
                return false;
            }
        });
    }

    /**
     * Row adapter over the list it is given. It keeps that reference, so callers change rows by
     * editing the list itself.
     */
    class CameraSongMoreAdapter extends BaseAdapter {
        ArrayList<Mp3Rank> songs = new ArrayList<Mp3Rank>();

        public CameraSongMoreAdapter(Context context, ArrayList<Mp3Rank> songs) {
            this.songs = songs;
        }

        public Mp3Rank getSong(int position) {
            AppLogger.debug(tag, "getItem position : " + position);
            return songs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            AppLogger.debug(tag, "getCount size : " + songs.size());
            // Reports 0 rows when the list reference is null.
            return songs == null ? 0 : songs.size();
        }

        @Override
        public Object getItem(int position) {
            return getSong(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Standard view-holder reuse: a new row gets a Holder stored as its tag, and a
            // recycled row gets its Holder back from the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_camera_song, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final Mp3Rank song = getSong(position);
            // A song without a name leaves whatever title the recycled row showed before.
            if (!TextUtils.isEmpty(song.name)) {
                holder.tv_title.setText(song.name);
            }
            if (!TextUtils.isEmpty(song.team)) {
                holder.tv_team.setVisibility(View.VISIBLE);
                holder.tv_team.setText(song.team);
            } else {
                holder.tv_team.setVisibility(View.GONE);
            }
            // Flags are always hidden on the classic list, whatever the data holds.
            if (TextUtils.isEmpty(song.flag) || "classic_mp3".equals(actType)) {
                holder.tv_flag.setVisibility(View.GONE);
            } else {
                holder.tv_flag.setVisibility(View.VISIBLE);
                holder.tv_flag.setText(song.flag);
            }
            //选中哪个标题,其他标题要设置为隐藏
            final int pos = position;
            // Only the row at playingPosition shows the animated icon, which runs while isPlaying
            // is true. Every other row stops the animation and shows the text play button.
            if (playingPosition == position) {
                holder.iv_play.setVisibility(View.VISIBLE);
                holder.tv_play.setVisibility(View.INVISIBLE);
                if (isPlaying) {
                    ((AnimationDrawable) holder.iv_play.getDrawable()).start();
                } else {
                    ((AnimationDrawable) holder.iv_play.getDrawable()).stop();
                }
            } else {
                ((AnimationDrawable) holder.iv_play.getDrawable()).stop();
                holder.iv_play.setVisibility(View.GONE);
                holder.tv_play.setVisibility(View.VISIBLE);
            }
            // The first row hides its top divider.
            if (pos == 0) {
                holder.v_top_line.setVisibility(View.GONE);
            } else {
                holder.v_top_line.setVisibility(View.VISIBLE);
            }
            if (editMode) {
                holder.iv_song_select.setVisibility(View.VISIBLE);
            } else {
                holder.iv_song_select.setVisibility(View.GONE);
            }
            // These listeners are set only outside edit mode. A recycled row keeps listeners from
            // an earlier bind, so each handler re-checks editMode when clicked.
            if (!editMode) {
                holder.tv_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if (editMode) return;
                        playOrSelectSong(song, pos);
                    }
                });
                holder.tv_team.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if (editMode) return;
                        playOrSelectSong(song, pos);
                    }
                });
                holder.tv_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if (editMode) return;
                        // Rows with neither a local path nor a url cannot be played.
                        if (TextUtils.isEmpty(song.path) && TextUtils.isEmpty(song.mp3url))
                            return;
                        playOrSelectSong(song, pos);
                    }
                });
                holder.iv_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if (editMode) return;
                        if (TextUtils.isEmpty(song.path) && TextUtils.isEmpty(song.mp3url))
                            return;
                        playOrSelectSong(song, pos);
                    }
                });
                holder.tv_xiuwu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if (editMode) return;
                        Log.d(tag, "onClick: -- 秀舞 -  mp3Name = " + song.name + "" + song.mp3url);
                        // The event source is "2" for the hot list and "3" for the classic list.
                        // No event is reported for other types, but the count event and the
                        // recording screen still follow.
                        if (!TextUtils.isEmpty(actType)) {
                            if ("hot_mp3".equals(actType)) {
                                EventLog.reportEventWithSource("e_show_dance_button", "2");
                            } else if ("classic_mp3".equals(actType)) {
                                EventLog.reportEventWithSource("e_show_dance_button", "3");
                            }
                        }
                        StatUtils.countEvent(getApplicationContext(), "EVENT_CAMREA_SELECT_MUSIC");
                        IntentUtils.openXiuwuRecord(CameraSongMoreActivity.this, song);
                    }
                });
            }
            if (editMode) {
                // selecttype 1 means selected. Any other value shows the empty mark.
                if (song.selecttype == 1) {
                    holder.iv_song_select.setImageResource(R.drawable.ic_watch_select);
                } else {
                    holder.iv_song_select.setImageResource(R.drawable.ic_watch_n);
                }
            }
            if (editMode) {
                // In edit mode a row tap toggles the selection by position. toggleSelect indexes
                // localList, relying on localDisplayList holding localList's items in the same
                // order.
                holder.rl_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        toggleSelect(pos);
                    }
                });
            } else {
                holder.rl_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if (TextUtils.isEmpty(song.path) && TextUtils.isEmpty(song.mp3url))
                            return;
                        playOrSelectSong(song, pos);
                    }
                });
            }
            return convertView;
        }

        /**
         * Requires a path or url, a network connection, and a song not marked isDownload. Songs
         * built by loadDownloadedSongs and loadLocalSongs have isDownload set, so they stop here.
         */
        private void playOrSelectSong(Mp3Rank song, int pos) {
            if (TextUtils.isEmpty(song.path) && TextUtils.isEmpty(song.mp3url)) return;
            if (!NetWorkHelper.isNetworkAvailable(currentActivity)) {
                ToastUtil.getInstance().showToastSafe(currentActivity, "网络连接失败!请检查网络是否打开");
                return;
            }
            if (song.isDownload) return;
            // Tapping a new row starts it. Tapping the playing row again sets isPlaying false, and
            // because the song name matches, playAndStopMp3 then pauses. For example, a tap on row
            // 3 sets playingPosition 3 and isPlaying true, and a second tap on row 3 sets
            // isPlaying false.
            if (playingPosition != pos) {
                isPlaying = true;
                playingPosition = pos;
            } else {
                isPlaying = false;
            }
            // Playback is handed to mp3Handler, which picks the local file or the url.
            mp3Handler.sendMessage(mp3Handler.obtainMessage(1, song));
            adapter.notifyDataSetChanged();
        }

        /**
         * Fields filled by the generated binding class. The ones marked Nullable may be absent
         * from the row layout.
         */
        public class Holder {
            @BindView(com.ixdatia.fitness.R.id.tv_title)
            @Nullable
            TextView tv_title;
            @BindView(com.ixdatia.fitness.R.id.tv_team)
            @Nullable
            TextView tv_team;
            @BindView(com.ixdatia.fitness.R.id.tv_flag)
            @Nullable
            TextView tv_flag;
            @BindView(com.ixdatia.fitness.R.id.tv_play)
            @Nullable
            TextView tv_play;
            @BindView(com.ixdatia.fitness.R.id.iv_play)
            @Nullable
            ImageView iv_play;
            @BindView(R.id.iv_song_select)
            ImageView iv_song_select;
            @BindView(com.ixdatia.fitness.R.id.tv_xiuwu)
            @Nullable
            TextView tv_xiuwu;
            @BindView(R.id.v_top_line)
            View v_top_line;
            @BindView(com.ixdatia.fitness.R.id.rl_item)
            RelativeLayout rl_item;
            @BindView(R.id.ll_tiny_video)
            @Nullable
            LinearLayout ll_tiny_video;

            Holder(View view) {
                // ButterKnife finds the generated Holder binding, which looks up each field's id
                // in the row view.
                ButterKnife.bind(this, view);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Within five rows of the end, it loads more: the next server page in network mode, or the
        // next local page until localListEnded. The count is that of the inner list, which
        // includes the footer added in initListView.
        if (pullListView.getRefreshableView().getLastVisiblePosition() >= pullListView.getRefreshableView().getCount() - 5) {
            if (!localMode) {
                if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                    // Skips the request when paging has ended or one is already loading.
                    if (hasNextPage && !loading) {
                        showFooterLoading();
                        loadNetworkPage();
                    }
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            ToastUtil.getInstance().showToastSafe(getApplicationContext(), "网络连接失败!请检查网络是否打开");
                        }
                    }, 500);
                }
            } else if (!localListEnded) {//localMode 上滑
                loadNextLocalPage();
            }
        }
        // When scrolling stops in local mode, it reports the rows now visible.
        if (scrollState == SCROLL_STATE_IDLE && localMode) {
            sendDisplay(view);
        }
    }

    /**
     * Builds two comma-separated strings over the visible positions. One holds the ids, with a
     * missing id replaced by "0". The other holds flags, "1" when the tiny video id is empty or -1
     * and "0" otherwise. For example, positions 0-2 with ids 5, empty and 9, where only the last
     * has a video, give "5,0,9" and "1,1,0".
     */
    public void sendDisplay(AbsListView view) {
        int startIndex = view.getFirstVisiblePosition();
        int endIndex = view.getLastVisiblePosition();
        StringBuffer midBuf = new StringBuffer();
        StringBuffer defaultBuf = new StringBuffer();
        int i = startIndex;
        // An index error ends the loop, and whatever was built up to that point is still sent.
        try {
            for (; i < endIndex + 1; i++) {
                AppLogger.debug(tag, i + "" + displayList.get(i).id + "  mid:" + displayList.get(i).tinyVideoID);
                if (displayList.get(i) != null) {
                    if (TextUtils.isEmpty(displayList.get(i).id)) {
                        displayList.get(i).id = "0";
                    }
                    // 没有小视频时记为1，有小视频时记为0
                    boolean isDefalut = TextUtils.isEmpty(this.displayList.get(i).tinyVideoID)
                            || String.valueOf(-1).equals(this.displayList.get(i).tinyVideoID);

                    if (i == endIndex) {
                        midBuf.append(displayList.get(i).id);

                        if (isDefalut) {
                            defaultBuf.append("1");
                        } else {
                            defaultBuf.append("0");
                        }
                    } else {
                        midBuf.append(displayList.get(i).id + ",");

                        if (isDefalut) {
                            defaultBuf.append("1,");
                        } else {
                            defaultBuf.append("0,");
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        TinyVideoCoverUtils.appendLog(midBuf, "", defaultBuf.toString());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending play messages and the delayed sendDisplay runnable posted on this handler,
        // so they do not run after destroy.
        if (mp3Handler != null) mp3Handler.removeCallbacksAndMessages(null);
    }

    /**
     * Searches the server for key on the hot list's first page. It is ignored while another
     * request is loading.
     */
    private void searchSongs(String key) {
        if (TextUtils.isEmpty(key)) return;
        try {
            if (loading) return;
            loading = true;
            HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
            params.put("", "hot_mp3");
            params.put("page", 1);
            params.put("key", key);
            ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getMp3Ranks(params), new SimpleResponseCallback<ArrayList<Mp3Rank>>() {
                @Override
                public void onSuccess(ArrayList<Mp3Rank> result, ResponseCallback.ResponseInfo info) throws Exception {
                    loading = false;
                    try {
                        searchResultList.clear();
                        searchResultList.addAll(result);
                        // An empty result shows ll_top and hides ll_bottom, and a non-empty result
                        // does the reverse. Either way displayList is replaced.
                        if (searchResultList.size() == 0) {
                            ll_top.setVisibility(View.VISIBLE);
                            ll_bottom.setVisibility(View.GONE);
                        } else {
                            ll_top.setVisibility(View.GONE);
                            ll_bottom.setVisibility(View.VISIBLE);
                        }
                        replaceDisplayList(searchResultList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg, int code) throws Exception {
                    // A failed search only clears the loading flag, and the rows already shown
                    // stay.
                    loading = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadNetworkPage() {
        if (loading) return;
        loading = true;
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        // The list type is classic_mp3 only when actType is exactly "classic_mp3". Any other
        // value, null included, requests hot_mp3.
        params.put("", (TextUtils.isEmpty(this.actType) || !"hot_mp3".equals(this.actType)) && !TextUtils.isEmpty(this.actType) && "classic_mp3".equals(this.actType) ? "classic_mp3" : "hot_mp3");
        params.put("page", pageIndex);
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getMp3Ranks(params), new SimpleResponseCallback<ArrayList<Mp3Rank>>() {
            @Override
            public void onSuccess(ArrayList<Mp3Rank> result, ResponseCallback.ResponseInfo info) throws Exception {
                handleResult(result, info);
            }

            // Page 1 replaces rankList and displayList, and later pages append. pageIndex advances
            // only after a page with rows, while a null or empty page ends paging and hides the
            // footer.
            public void handleResult(ArrayList<Mp3Rank> rankList, ResponseCallback.ResponseInfo info) throws Exception {
                loading = false;
                pullListView.onRefreshComplete();
                if (rankList != null && rankList.size() != 0) {
                    if (rankList != null && rankList.size() > 0) {
                        String umentAction;
                        if (!TextUtils.isEmpty(actType) && "hot_mp3".equals(actType)) {
                            umentAction = "";
                        } else {
                            umentAction = "";
                        }
                        if (!TextUtils.isEmpty(actType) && "classic_mp3".equals(actType)) {
                            umentAction = "";
                        }
                        if (pageIndex == 1) {
                            CameraSongMoreActivity.this.rankList.clear();
                            displayList.clear();
                            // tagRanks returns the same Mp3Rank objects each time, so rankList and
                            // displayList share their row objects.
                            CameraSongMoreActivity.this.rankList.addAll(tagRanks(rankList, umentAction));
                            displayList.addAll(tagRanks(rankList, umentAction));
                        } else {
                            CameraSongMoreActivity.this.rankList.addAll(tagRanks(rankList, umentAction));
                            displayList.addAll(tagRanks(rankList, umentAction));
                        }
                        adapter.notifyDataSetChanged();
                        hasNextPage = true;
                        pageIndex++;
                    } else {
                        hasNextPage = false;
                    }
                } else {
                    hasNextPage = false;
                    hideFooter();
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                pullListView.onRefreshComplete();
                loading = false;
                // A failed first page hides the footer. Later failures keep pageIndex, so the next
                // scroll near the end asks for the same page again.
                if (pageIndex == 1) {
                    hideFooter();
                }
            }
        });
    }

    private void initFooter() {
        // Inflated without a parent and hidden until showFooterLoading runs.
        footerView = getLayoutInflater().inflate(R.layout.com_loadmore, null);
        footerText = footerView.findViewById(com.ixdatia.fitness.R.id.tvLoadingMore);
        footerProgress = footerView.findViewById(com.ixdatia.fitness.R.id.progressBar1);
        footerView.setVisibility(View.GONE);
    }

    private void hideFooter() {
        footerView.setVisibility(View.GONE);
    }

    /**
     * Shown while the next server page loads.
     */
    private void showFooterLoading() {
        footerView.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText(R.string.loading_text);
    }

    /**
     * Flips selecttype of localList[pos] between 0 and 1 and adds the song to or removes it from
     * selectedList. Positions past the end are ignored. With 3 songs, toggling positions 0, 1 and
     * 2 brings selectedCount to 3, which equals the size, so allSelected becomes true and the next
     * select-all tap clears everything.
     */
    private void toggleSelect(int pos) {
        if (localList == null || localList.size() - 1 < pos) return;
        if (localList.get(pos).selecttype == 0) {
            localList.get(pos).selecttype = 1;
            selectedList.add(localList.get(pos));
            selectedCount++;
        } else {
            localList.get(pos).selecttype = 0;
            selectedList.remove(localList.get(pos));
            selectedCount--;
        }
        if (selectedCount == localList.size()) {
            tv_all_select.setText("");
            allSelected = true;
        } else {
            tv_all_select.setText("");
            allSelected = false;
        }
        updateSelectCount();
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets the count, the buttons and allSelected, but not the selecttype flags or selectedList.
     * Its callers then run exitEditMode, whose deselectAll clears those.
     */
    private void resetSelection() {
        selectedCount = 0;
        updateSelectCount();
        v_delete.setVisibility(View.GONE);
        ll_delete.setVisibility(View.GONE);
        tv_edit.setText("");
        allSelected = false;
        tv_all_select.setText("");
        adapter.notifyDataSetChanged();
    }

    private void updateSelectCount() {
        tv_delete.setText("" + selectedCount + "");
    }

    /**
     * Marks every local song that has a name. selectedCount counts only those songs, so it stays
     * below localList.size() when some are unnamed.
     */
    private void selectAll() {
        selectedCount = 0;
        for (int p = 0; p < localList.size(); p++) {
            if (!TextUtils.isEmpty(localList.get(p).name)) {
                localList.get(p).selecttype = 1;
                selectedList.add(localList.get(p));
                selectedCount++;
            }
        }
        tv_all_select.setText("");
        allSelected = true;
    }

    /**
     * Clears the flag on named songs and empties selectedList, bringing the count back to zero.
     */
    private void deselectAll() {
        selectedCount = 0;
        for (int j = 0; j < localList.size(); j++) {
            if (!TextUtils.isEmpty(localList.get(j).name)) {
                localList.get(j).selecttype = 0;
            }
        }
        tv_all_select.setText("");
        allSelected = false;
        selectedList.clear();
    }

    /**
     * Main-thread handler for playback requests. what -1 carries a song name and stops playback.
     * what 1 carries an Mp3Rank and plays its local file when that file exists, otherwise its
     * mp3url with the web host added.
     */
    public Handler mp3Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    String songName = (String) msg.obj;
                    playAndStopMp3(songName, -1, null);
                    break;
                case 1:
                    Mp3Rank song = (Mp3Rank) msg.obj;
                    if (song == null) return;
                    String path = "";
                    if (FileUtils2.isFileExistsSafely(song.path)) {
                        path = song.path;
                        playAndStopMp3(song.name, 1, path);
                    } else {
                        path = song.mp3url;
                        playAndStopMp3(song.name, 1, TextFormatUtils.addWebHost(path));
                    }
                    break;
            }
        }
    };

    /**
     * flag -1 stops and releases the player and forgets the song, and flag 0 pauses. Any other
     * flag plays path. With no song loaded it creates a looping player, prepares it asynchronously
     * and starts it in onPrepared. With the same name it toggles pause and resume, and with a
     * different name it resets and reuses the existing player. It returns at once when mp3Name is
     * empty.
     */
    public void playAndStopMp3(String mp3Name, int flag, String path) {
        if (TextUtils.isEmpty(mp3Name)) return;
        try {
            if (flag == -1) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playingName = null;
                    playingPath = null;
                    isPlaying = false;
                }
            } else if (flag == 0) {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    isPlaying = false;
                }
            } else {
                try {
                    // Nothing happens without a path, so the current song keeps playing.
                    if (TextUtils.isEmpty(path)) return;
                    if (TextUtils.isEmpty(playingName)) {
                        showVolumeWarning();
                        playingName = mp3Name;
                        playingPath = path;
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setLooping(true);
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.setOnCompletionListener(mediaPlayer -> onPlayCompleted(mediaPlayer));
                        mediaPlayer.setOnPreparedListener(mediaPlayer -> onPrepared(mediaPlayer));
                        mediaPlayer.prepareAsync();
                    } else if (playingName.equals(mp3Name)) {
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
                        if (mediaPlayer != null) {
                            showVolumeWarning();
                            playingName = mp3Name;
                            playingPath = path;
                            // reset returns the player to the idle state, which setDataSource
                            // requires before a new source.
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(path);
                            mediaPlayer.setOnCompletionListener(mediaPlayer -> onPlayCompletedAlt(mediaPlayer));
                            mediaPlayer.setOnPreparedListener(mediaPlayer -> onPreparedAlt(mediaPlayer));
                            mediaPlayer.prepareAsync();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    playingName = null;
                    playingPath = null;
                    isPlaying = false;
                    playingPosition = -1;
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the highlighted row and the playing state when playback ends.
     */
    private void onPlayCompleted(MediaPlayer mediaPlayer) {
        isPlaying = false;
        playingPosition = -1;
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Starts the activity's player field once asynchronous preparation finishes.
     */
    private void onPrepared(MediaPlayer mediaPlayer1) {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlaying = true;
        }
    }

    private void onPlayCompletedAlt(MediaPlayer mediaPlayer) {
        isPlaying = false;
        playingPosition = -1;
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void onPreparedAlt(MediaPlayer mediaPlayer1) {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        isPlaying = true;
    }

    /**
     * If the music stream volume is 0, shows a hint after one second.
     */
    private void showVolumeWarning() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().showToastSafe(currentActivity, "调大音量才能听到声音哦~");
                }
            }, 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops and releases the preview and clears the row highlight.
        playingPosition = -1;
        playAndStopMp3(playingName, -1, null);
    }

    /**
     * Rebuilds localList from every download task, and in local mode also empties rankList. Each
     * task becomes an Mp3Rank marked as downloaded and in the download center. The name falls back
     * to the task title when the mp3 name is empty. Tasks whose file is missing are skipped, and
     * an exception stops the scan and keeps the songs added so far.
     */
    private void loadDownloadedSongs() {//下载中心里的歌曲
        localList.clear();
        if (localMode) {
            rankList.clear();
        }
        try {
            for (DownloadTask t : DownloadManager.getInstance(getApplicationContext()).getAllTasks()) {
                String fileName = t.getFileName();
                if (!TextUtils.isEmpty(fileName) && fileName.contains("")) {
                    Mp3Rank song = new Mp3Rank();
                    song.id = t.getMp3Id();
                    song.team = t.getMp3Team();
                    song.mp3url = t.getUrl();
                    if (TextUtils.isEmpty(t.getMp3Name())) {
                        song.name = t.getTitle();
                    } else {
                        song.name = t.getMp3Name();
                    }
                    song.creatTime = t.getCreateTime();
                    // Here a separator goes between directory and file name, while loadLocalSongs
                    // joins the two directly.
                    song.path = t.getFileDir() + "/" + t.getFileName();
                    song.customType = 1;
                    song.isDownload = true;
                    song.inDownloadCenter = true;
                    song.ument_action = "";
                    if (FileUtils2.isFileExistsSafely(song.path)) {
                        localList.add(song);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends songs from the download manager's local tasks, marked as not in the download center.
     * It then sorts all of localList, copies it into displayList, and reports the visible rows 300
     * ms later. It must run after loadDownloadedSongs, which clears localList.
     */
    private void loadLocalSongs() {//不在下载中心的本地歌曲
        try {
            ArrayList<DownloadTask> allNotCompletedTasks = DownloadManager.getInstance(getApplicationContext())
                    .getLocalTasks();
            ArrayList<String> localFileList = new ArrayList<>();
            for (int i = 0; i < allNotCompletedTasks.size(); i++) {
                Mp3Rank song = new Mp3Rank();
                DownloadTask t = allNotCompletedTasks.get(i);
                String fileName = t.getFileName();
                if (fileName.contains("")) {
                    song.team = t.getTeam();
                    song.name = fileName.replace("", "");
                    song.path = t.getFileDir() + t.getFileName();
                    song.customType = 1;
                    song.id = t.getId();
                    song.mp3url = t.getUrl();
                    song.creatTime = t.getCreateTime();
                    song.isDownload = true;
                    song.inDownloadCenter = false;
                    song.ument_action = "";
                    if (FileUtils2.isFileExistsSafely(song.path)) {
                        localList.add(song);
                    }
                }
            }
            // Sorts by the ordering Mp3Rank defines, so downloaded and local songs end up mixed in
            // one order.
            Collections.sort(localList);
            for (int i = 0; i < localList.size(); i++) {
                Log.d(tag, "  [" + i + "]   " + localList.get(i).creatTime + "  " + localList.get(i).name + "   ");
            }
            displayList.addAll(localList);
            adapter.notifyDataSetChanged();
            mp3Handler.postDelayed(new Runnable() {//上报当前可见条目
                @Override
                public void run() {
                    sendDisplay(pullListView.getRefreshableView());
                }
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets ument_action on each rank and returns them in a new list of the same objects. An empty
     * list or an empty action returns the input list itself, unchanged.
     */
    private ArrayList<Mp3Rank> tagRanks(ArrayList<Mp3Rank> list, String ument_action) {
        if (list.size() == 0 || TextUtils.isEmpty(ument_action)) {
            return list;
        }
        ArrayList<Mp3Rank> rankList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Mp3Rank rank = list.get(i);
            rank.ument_action = ument_action;
            rankList.add(rank);
        }
        return rankList;
    }
}
