/*
 * Searches short-video music as the user types, lists the results, previews a tapped song and
 * returns the chosen song to the caller. Each non-empty text change calls searchSongs, and its
 * callback replaces songList, which the adapter reads directly. A row tap runs initplayMp3UI,
 * which marks the row as loading, then playmp3, which posts message 1 to mp3Handler. The handler
 * either plays a finished download or streams the remote file while downloadSong fetches it in the
 * background. Shooting from the highlighted row goes through startRecordWithSong to
 * finishWithSong. That call sets the activity result, posts an Mp3Track on EventBus and finishes.
 * The one MediaPlayer is shared by playAndStopMp3 and stopPlayer. Whether it is created, toggled
 * or reloaded depends on currentSongName.
 */
package com.bokecc.tinyvideo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadListener2;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.activity.MusicMissActivity;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.UnzipTask;
import com.bokecc.dance.views.ClearableSearchSongEditText;
import com.bokecc.record.model.Mp3Track;
import com.ixdatia.datasdk.app.ApiClient2;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.Mp3Model;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.fitness.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class TinySongSearchActivity extends BaseActivity{
    @BindView(R.id.edt_search)
    ClearableSearchSongEditText mEdtSearch;
    @BindView(R.id.iv_play)
    ImageView iv_play;
    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.tv_feedback)
    TextView mTvFeedback;
    @BindView(R.id.rec_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_top)
    LinearLayout ll_top;
    @BindView(com.bokecc.dance.R.id.ll_bottom)
    LinearLayout ll_bottom;
    @BindView(com.bokecc.dance.R.id.v_bottom)
    View v_bottom;

    @BindView(com.bokecc.dance.R.id.rl_up_op)
    RelativeLayout mRlUpOp;
    @BindView(com.bokecc.dance.R.id.tv_done)
    TextView mTvDone;

    private LinearLayoutManager layoutManager;
    private MultipleItemAdapter adapter;
    private String searchKeyword;
    private Animation waveAnimation;
    String TAG = "TinySongSearch";

    /**
     * Set to false when the keyboard search key is pressed; afterTextChanged skips the search for
     * the next edit and then sets it back to true.
     */
    private boolean searchEnabled = true;
    /**
     * Value of the "isalbum" extra, which may be null; the adapter shows only tv_ok on the
     * highlighted row when it equals "1".
     */
    private String isAlbum;
    /**
     * Adapter index of the highlighted row; -1 means no row is highlighted.
     */
    private int playPosition = -1;
    /**
     * While false the highlighted row shows the wave animation. onPrepared sets it to true, and
     * the row then runs the iv_play frame animation.
     */
    private boolean isPreparing = false;
    private boolean isPlaying = false;
    private MediaPlayer mediaPlayer;
    /**
     * Title of the song loaded in mediaPlayer. Null or empty makes playAndStopMp3 build a new
     * player. Equal to the requested title makes it toggle pause and resume. Otherwise it reloads
     * the same player.
     */
    private String currentSongName;
    private String currentSongPath;
    /**
     * Last model passed to playmp3; startRecordWithSong uses it, so the shoot buttons act on the
     * song of the last tap.
     */
    private TinyMp3ItemModel currentSong;
    /**
     * The adapter holds this same list object, so clearing or refilling it in place and then
     * notifying is how results are shown.
     */
    private ArrayList<TinyMp3ItemModel> songList = new ArrayList<>();
    //当前播放的mp3的id
    private String currentSongId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ButterKnife.bind, and initList before initSearchBar. The
        // text watcher's clearSongList uses the adapter.
        super.onCreate(savedInstanceState);

        matchNotchScreen();
        setContentView(com.bokecc.dance.R.layout.activity_tiny_song_search);
        ButterKnife.bind(this);
        initList();
        initSearchBar();
    }

    private void initList() {
        isAlbum = getIntent().getStringExtra("isalbum");
        adapter = new MultipleItemAdapter(this, songList);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter.setFlag(isAlbum);
        mRecyclerView.setAdapter(adapter);
    }

    private void initSearchBar() {
        waveAnimation = AnimationUtils.loadAnimation(this, com.bokecc.dance.R.anim.wave1);
        mEdtSearch.sethint("小视频音乐搜索");
        mEdtSearch.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field has text.
                if (s.length() > 0) {
                    mEdtSearch.setClearButtonVisibility(View.VISIBLE);
                } else {
                    mEdtSearch.setClearButtonVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every non-empty edit sends a new search request unless the flag below suppressed
                // this one.
                if (s.length() > 0) {
                    if (searchEnabled)
                        searchSongs(s.toString());
                }
                // Emptying the field releases a playing preview, clears the results and hides all
                // three panels.
                if (s.length() == 0) {
                    clearSongList();
                    ll_bottom.setVisibility(View.GONE);
                    v_bottom.setVisibility(View.GONE);
                    ll_top.setVisibility(View.GONE);
                }
                // Restores searching for later edits after one edit was skipped.
                searchEnabled = true;
            }
        });
        mEdtSearch.setOnClearListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_bottom.setVisibility(View.GONE);
                v_bottom.setVisibility(View.GONE);
                ll_top.setVisibility(View.GONE);
            }
        });
        mEdtSearch.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search itself already ran from the text watcher. The search key only stores
                // the keyword and hides the keyboard, and returns true so the editor consumes the
                // action even when the field is empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//判断是否是搜索键
                    //判断是否有输入内容
                    if (hasSearchText()) {
                        searchEnabled = false;
                        CommonUtils.hideKeyboard(TinySongSearchActivity.this);//隐藏软键盘
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private boolean hasSearchText() {
        // Side effect: stores the text in searchKeyword when it is not empty, otherwise shows a
        // toast.
        String content = mEdtSearch.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            searchKeyword = content;
            return true;
        } else {
            ToastUtil.getInstance().showToastSafe(this, "请输入搜索内容");
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts focus back in the search field every time the screen resumes.
        mEdtSearch.getEditText().setFocusable(true);
        mEdtSearch.getEditText().requestFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen releases the player and drops the highlight so no preview keeps
        // playing in the background.
        playPosition = -1;
        stopPlayer();
    }

    @OnClick(R.id.tv_back)
    void onbackClick(){
        this.onBackPressed();
    }

    @OnClick(R.id.tv_feedback)
    void on_tv_feedback_Click() {
        // Opens the missing-music page with the trimmed query prefilled.
        IntentUtils.openMusicMiss(TinySongSearchActivity.this, mEdtSearch.getText().toString().trim(), MusicMissActivity.FLAG_FROM_TINY);
    }

    @OnClick(R.id.ll_bottom)
    void on_ll_bottom_Click() {
        // Also called by searchSongs when a search returns no songs, so that an empty result ends
        // with ll_top shown.
        clearSongList();
        ll_bottom.setVisibility(View.GONE);
        v_bottom.setVisibility(View.GONE);
        ll_top.setVisibility(View.VISIBLE);
    }

    private void clearSongList() {
        // Only a player that is currently playing is released here; a paused or still-preparing
        // player is left loaded.
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            stopPlayer();
            playPosition = -1;
        }
        songList.clear();
        adapter.notifyDataSetChanged();
        mRecyclerView.smoothScrollToPosition(0);
    }

    public void onViewClick(TinyMp3ItemModel model,int position) {
        // Null models are ignored here; the null branch of playmp3 is not reached from this path.
        if (model != null) {
            playmp3(model,position);
        }
    }

    public void playmp3(TinyMp3ItemModel model,int position){
        if (model != null){
            this.currentSong = model;
            // The click is reported before the URL check, so items without an mp3 URL are still
            // counted.
            reportSongClick(model.getId());
            if (TextUtils.isEmpty(model.getMp3url()))
                return;
            // A different row starts a new song and updates currentSongId. For the same row
            // isPlaying becomes true when there is no player or it is paused, and false when it is
            // playing.
            if(playPosition != position) {
                isPlaying = true;
                currentSongId = model.getId();
            }
            else{
                isPlaying = mediaPlayer == null || !mediaPlayer.isPlaying();
            }
            // Message 1 carries the model to mp3Handler, which decides between playing a
            // downloaded file, streaming and downloading.
            mp3Handler.sendMessage(mp3Handler.obtainMessage(1, model));
        }else{
            this.currentSong = null;
            mp3Handler.sendMessage(mp3Handler.obtainMessage(-1, null));
        }
    }

    private void reportSongClick(String id) {
        // Sends the click log without a callback and swallows any exception so a logging failure
        // never blocks playback.
        try{
            HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<String, Object>();
            params.put("oid", id);
            params.put("type", "0");
            ApiRequestHelper.getInstance().requestWithCallback(currentActivity, ApiRequestHelper.getTDLogService().tinySongClick(params), null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The action selects the work: -1 releases the player, 0 pauses it, and any other value loads
     * or toggles the song at mp3path. The title check runs first, which is why mp3Handler passes
     * "stop" as the title for a stop.
     */
    public void playAndStopMp3(final String title, int action, String mp3path) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // The network check runs before the stop and pause actions too, so without a connection
        // those also return after the toast.
        if (!NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            ToastUtil.getInstance().showToast4(getString(com.bokecc.dance.R.string.network_error_please_check), Toast.LENGTH_SHORT);
            return;
        }

        try {
            if (action == -1) {
                stopPlayer();
                return;
            } else if (action == 0) {
                if (mediaPlayer != null) {
                    isPlaying = false;
                    mediaPlayer.pause();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            if (TextUtils.isEmpty(mp3path))
                return;
            // First tap on song A: no title is loaded, so a new looping player prepares A
            // asynchronously and starts it in onPrepared. Tapping B later takes the last branch
            // and reloads the same player with B.
            if (TextUtils.isEmpty(currentSongName)) {

                // 播放前判断是否静音，静音时提示调大音量
                warnIfMuted();

                // Title and path are stored before preparing, so a second tap on the same song
                // during preparation takes the toggle branch.
                currentSongName = title;
                currentSongPath = mp3path;
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(mp3path);
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Switching isPreparing to true and notifying redraws the highlighted row
                        // from the wave animation to the playing animation.
                        isPlaying = true;
                        isPreparing = true;
                        adapter.notifyDataSetChanged();
                        mediaPlayer.start();
                    }
                });

            } else if (currentSongName.equals(title)) {

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    isPlaying = false;

                } else {
                    mediaPlayer.start();
                    isPlaying = true;
                }

            } else {
                // A different title reuses the existing player: reset() returns it to the idle
                // state so setDataSource can be called again.
                if (mediaPlayer != null) {

                    // 播放前判断是否静音，静音时提示调大音量
                    warnIfMuted();

                    currentSongName = title;
                    currentSongPath = mp3path;
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(mp3path);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            isPlaying = true;
                            isPreparing = true;
                            adapter.notifyDataSetChanged();
                            mediaPlayer.start();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any load error, such as a bad path in setDataSource, releases the player, removes
            // the highlight and shows the load-failure toast.
            e.printStackTrace();
            stopPlayer();
            playPosition = -1;
            adapter.notifyDataSetChanged();
            ToastUtil.getInstance().showToast4(getString(com.bokecc.dance.R.string.load_fail), Toast.LENGTH_SHORT);
        }
    }

    private void warnIfMuted() {
        // Reads the music-stream volume; at 0 a toast asking to raise the volume appears one
        // second later.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        final int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (streamVolume == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().showToastSafe(getApplicationContext(), "调大音量才能听到声音哦~");
                }
            }, 1000);
        }
    }

    private void stopPlayer() {
        if (mediaPlayer != null) {
            isPlaying = false;
            // release() alone also frees a player that never opened its source, where stop() throws.
            mediaPlayer.release();
            mediaPlayer = null;
            // Clearing the name and path makes the next playAndStopMp3 create a fresh player.
            currentSongName = null;
            currentSongPath = null;
        }
    }

    private void searchSongs(String keyword){
        // Set to false even for an empty keyword, and to true only in the success callback.
        searchFinished = false;
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Only a playing preview is stopped before searching; the old results stay until the
        // response replaces them.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            stopPlayer();
            playPosition = -1;
        }
        ApiClient2.getInstance().getBasicService(RpcClient.paramFunc.get()).getTinyVideoSearchSong(keyword).enqueue(new CommonCallBack<List<TinyMp3ItemModel>>(){
            @Override
            public void deliverSuccess(Call<BaseModel<List<TinyMp3ItemModel>>> call, BaseModel<List<TinyMp3ItemModel>> model) {
                searchFinished = true;
                // A successful response replaces the whole list. A null model or an empty data
                // list leaves it empty and routes to on_ll_bottom_Click.
                songList.clear();
                if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                    songList.addAll(model.getDatas());
                    AppLogger.debug(TAG, "onCResponse:  --更新数据量 -  " + songList.size());
                }
                if (songList.size() == 0) {
                    on_ll_bottom_Click();
                } else {
                    ll_bottom.setVisibility(View.VISIBLE);
                    v_bottom.setVisibility(View.VISIBLE);
                    ll_top.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void deliverFailure(Call<BaseModel<List<TinyMp3ItemModel>>> call, Throwable t) {
                // Failures also hide the progress dialog, since a download dialog may still be
                // showing.
                hideProgressDialog();
                ToastUtil.getInstance().showToast4(getString(com.bokecc.dance.R.string.load_fail), Toast.LENGTH_SHORT);
            }

            @Override
            public void onErrorMessage(String s) {
                AppLogger.debug(TAG, "onErrorMessage: --------  " + s);
                hideProgressDialog();
                super.onErrorMessage(s);
            }
        });
    }

    public void initplayMp3UI(int position) {
        // Runs before onViewClick on every row tap. It highlights the tapped row with isPreparing
        // false, so the wave animation shows until the player reports it is prepared.
        isPreparing = false;
        if (playPosition != position) {
            playPosition = position;
        }
        adapter.notifyDataSetChanged();
    }

    private void startRecordWithSong() {
        // The shoot buttons are visible only on the row at playPosition, which the same tap that
        // set currentSong selected.
        if (currentSong != null) {
            // Shooting needs the song fully on disk; while it is still downloading or has no URL
            // only a toast is shown.
            if (TextUtils.isEmpty(currentSong.getMp3url()) || !isSongDownloaded(currentSong)) {
                ToastUtil.getInstance().showToastSafe(this, "音频资源正在准备中~");
                return;
            }
            String path = DownloadManager.getInstance(this).getDownloadedPath(TextFormatUtils.addApiHost(currentSong.getMp3url()));
            // When the download manager has no path for a downloaded song, nothing happens.
            if (!TextUtils.isEmpty(path)) {
                currentSong.setPath(path);
                finishWithSong(currentSong, false, currentSong.getId());
            }
        } else if (TextUtils.isEmpty(currentSongId) || currentSongId.equals("-1")) {
            finishWithSong(null, true, "0");
        }
    }

    /**
     * Created as a field, so it is tied to the main thread's looper, and all playback decisions
     * run there. Message -1 stops playback; message 1 carries the tapped model.
     */
    public Handler mp3Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int i = msg.what;
            switch (i) {
                case -1:
                    playAndStopMp3("stop", -1, null);
                    break;
                case 1:
                    // A playing preview is released first, which also clears currentSongName, so
                    // the new song always goes through the new-player branch.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        stopPlayer();
                    }
                    TinyMp3ItemModel model = (TinyMp3ItemModel) msg.obj;
                    if (model == null) {
                        return;
                    }
                    String mp3url = model.getMp3url();
                    if (TextUtils.isEmpty(mp3url)) {
                        return;
                    }
                    if (isSongDownloaded(model)) {
                        String path = DownloadManager.getInstance(TinySongSearchActivity.this).getDownloadedPath(TextFormatUtils.addApiHost(mp3url));
                        // A K-song item is stored as an archive. Its path is set, prepareMp3Files
                        // prepares the extracted files, and getPathYuanChang is played. Other
                        // genres play the downloaded file directly.
                        if (model.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                            model.setPath(path);
                            TinyVideoCoverUtils.prepareMp3Files(model);
                            playAndStopMp3(model.getName(), 1, model.getPathYuanChang());
                        } else {
                            playAndStopMp3(model.getName(), 1, path);
                        }
                        // A song already on disk needs no download, so the download step below is
                        // skipped.
                        break;
                    } else {
                        // 预先播放
                        if (model.getGenre() != TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                            playAndStopMp3(model.getName(), 1, TextFormatUtils.addApiHost(mp3url));
                        }
                    }
                    try {
                        // The download is set up on a background thread with recordMic false, so
                        // finishing it only plays and never closes the screen.
                        TaskExecutor.executeTask(new AsyncTask<TinyMp3ItemModel, Object, Boolean>() {
                            @Override
                            protected Boolean doInBackground(TinyMp3ItemModel... desParams) {
                                TinyMp3ItemModel model = desParams[0];
                                downloadSong(model,false);
                                return null;
                            }
                        }, model);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private boolean isSongDownloaded(TinyMp3ItemModel model) {
        // Counts as downloaded only when the download manager has a finished record for the full
        // URL and the expected file also exists on disk.
        boolean isDownloaded = false;
        if (model != null && !TextUtils.isEmpty(model.getMp3url())) {
            String mp3url = model.getMp3url();
            //本地音乐路径 判断文件是否下载完成
            String mp3Path = FileUtils2.getTinyVideoAudioDir() + TinyVideoCoverUtils.getMp3FileName(model);
            String unZipPath = mp3Path;
            // For a K-song item the unzipped directory must exist: ".../song.zip" is checked as
            // ".../song".
            if (model.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                //如果是K歌项目 下载之后要解压
                unZipPath = mp3Path.replace(".zip", "");
            }
            if (DownloadManager.getInstance(this).isDownloaded(TextFormatUtils.addApiHost(mp3url)) && FileUtils2.fileExists(unZipPath)) {
                isDownloaded = true;
            }
        }
        return isDownloaded;
    }

    /**
     * When recordMic is true the activity finishes with the song once it is available, either at
     * once if it is already downloaded or through DownloadCallback after the download.
     */
    private void downloadSong(final TinyMp3ItemModel model, boolean recordMic) {
        if (model == null) {
            return;
        }
        String mp3url = model.getMp3url();
        String title = model.getName();
        String sid = model.getId();
        String flag = model.getTag();
        if (!TextUtils.isEmpty(mp3url)) {
            // An already downloaded song is never fetched again; without recordMic this just
            // returns.
            if (isSongDownloaded(model)) {
                String path = DownloadManager.getInstance(this).getDownloadedPath(TextFormatUtils.addApiHost(mp3url));
                if(!TextUtils.isEmpty(path) && recordMic){
                    model.setPath(path);
                    finishWithSong(model,false,model.getId());
                }
                return;
            }
        } else {
            ToastUtil.getInstance().showToastSafe(this, "舞曲暂时缺失，会尽快为您补全哦～");
            return;
        }

        if (!NetWorkHelper.isNetworkAvailable(this)) {
            ToastUtil.getInstance().showToast4(getString(com.bokecc.dance.R.string.network_error_please_check), Toast.LENGTH_SHORT);
            return;
        }
        // 下载
        DownloadTask task = DownloadManager.getInstance(this).getTask(
                TextFormatUtils.addApiHost(mp3url));

        // A task already registered for this URL is paused before a fresh task is created for it.
        if (task != null) {
            //暂停任务 再开始任务
            DownloadManager.getInstance(TinySongSearchActivity.this).pauseTask(task);
        }
        AppLogger.info(TAG, "--mp3url-- " + mp3url);

        if (TextUtils.isEmpty(mp3url))
            return;
        String fileName;
        // A URL with more than two '/'-separated parts, such as "a/b/c.zip" with 3 parts, uses
        // getMp3FileName. Its title becomes the name before the first '.', for example "c".
        // onDownloadFinish unzips into that title, which makes it match the directory
        // isSongDownloaded checks.
        if(mp3url.split("/").length > 2){
            //兼容K歌小视频
            fileName = TinyVideoCoverUtils.getMp3FileName(model);
            title = fileName.substring(0,fileName.indexOf("."));
        } else {
            //非K歌项目处理
            fileName = title + getFileExtension(mp3url);
        }

        //如文件存在 删除文件 然后下载
        String filePath = FileUtils2.getTinyVideoAudioDir() + fileName;
        // A leftover file of the same name is deleted first, along with a K-song's old unzipped
        // directory, so the new download starts clean.
        if(FileUtils2.fileExists(filePath)){
            FileUtils2.deleteFile(filePath);
            if(model.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC && FileUtils2.fileExists(filePath.replace(".zip", ""))){
                FileUtils2.deleteDirectory(filePath.replace(".zip", ""));
            }
        }
        //生成下载task
        task = new DownloadTask(TextFormatUtils.addApiHost(mp3url),
                FileUtils2.getTinyVideoAudioDir(),
                fileName, title,
                "TINY_VIDEO",
                sid, flag);

        // A task equal to this one that is still queued is paused before the new one is added.
        if (DownloadManager.getInstance(this).containsTask(task)) {
            DownloadManager.getInstance(TinySongSearchActivity.this).pauseTask(task);
        }

        // 加入下载队列
        DownloadManager.getInstance(this).addTask(task, true);

        // The listener is attached to the task that was just queued; DownloadCallback keeps the
        // task state in step and handles the finished file.
        addListener(task, model, recordMic);
    }

    /**
     * Returns the part from the last '.' to the end, for example ".mp3" from "a.mp3". A string
     * with no '.' makes substring throw.
     */
    private String getFileExtension(String fileStr) {
        return fileStr.substring(fileStr.lastIndexOf("."), fileStr.length());
    }

    /**
     * 添加下载回调接口
     *
     * @param task
     */
    public void addListener(DownloadTask task, TinyMp3ItemModel model, boolean recordMic) {
        DownloadCallback download = new DownloadCallback(task, model, recordMic);
        // 给该任务添加进度监听器
        DownloadManager.getInstance(this).setListener(task, download);
    }

    /**
     * Mirrors download events into the task's state, size and progress. When finishOnComplete is
     * true it also drives the progress dialog and finishes the activity with the song. UI work is
     * posted through runOnUiThread.
     */
    class DownloadCallback implements com.bokecc.basic.download.DownloadListener2 {
        private DownloadTask task;
        private TinyMp3ItemModel model;
        private boolean finishOnComplete;

        public DownloadCallback(DownloadTask task, TinyMp3ItemModel model, boolean finishOnComplete) {
            this.task = task;
            this.model = model;
            this.finishOnComplete = finishOnComplete;
        }

        @Override
        public void onDownloadPause() {
            Log.d(TAG, "onDownloadPause");
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            Log.d(TAG, "onDownloadStop");
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFinish(final String url) {
            Log.d(TAG, "onDownloadFinish");
            task.setState(DownloadState.FINISHED);
            task.setDownloadedSize(task.getTotalSize());
            task.setProgress(100);
            // The model's path is the download directory plus file name, the same place
            // isSongDownloaded looks.
            model.setPath(task.getDir() + task.getFileName());
            if (model.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                //如果是K歌项目
                final String inputPath = FileUtils2.getTinyVideoAudioDir() + task.getFileName();
                // The archive is extracted into a directory named after the task title, which
                // downloadSong set to the file name without its extension.
                final String outputPath = FileUtils2.getTinyVideoAudioDir() + task.getTitle();
                TaskExecutor.executeTask(new UnzipTask(inputPath, outputPath, new UnzipTask.UnzipCallback() {

                    @Override
                    public void onUnzipFinished(boolean success) {
                        Log.i(TAG, "getCallback: 解压文件 成功？  " + success + "    in = " + inputPath + "  out = " + outputPath);
                        // A failed unzip hides the dialog and shows a toast; nothing is played or
                        // returned.
                        if (!success) {
                            hideProgressDialog();
                            ToastUtil.getInstance().showToastSafe(TinySongSearchActivity.this, "文件解压失败！");
                            return;
                        }
                        //如果是K歌项目
                        TinyVideoCoverUtils.prepareMp3Files(model);
                        // After extraction the K-song is previewed from its extracted
                        // getPathYuanChang file; other genres were already streaming and are not
                        // restarted.
                        playAndStopMp3(model.getName(), 1, model.getPathYuanChang());
                        TinySongSearchActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finishOnComplete) {
                                    hideProgressDialog();
                                    finishWithSong(model, false, model.getId());
                                }
                            }
                        });
                    }
                }), new Void[]{});

            }else{
                TinySongSearchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without finishOnComplete a finished download only updates the task; the
                        // user still has to press a shoot button.
                        if (finishOnComplete) {
                            hideProgressDialog();
                            finishWithSong(model, false, model.getId());
                        }
                    }
                });
            }
        }

        @Override
        public void onDownloadFail() {
            Log.d(TAG, "onDownloadFail");
            // A failed download hides the dialog; the task is marked failed, and the same song can
            // be tapped again to retry.
            task.setState(DownloadState.FAILED);
            TinySongSearchActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                }
            });
        }

        @Override
        public void onDownloadStart() {
            task.setState(DownloadState.INITIALIZE);
            TinySongSearchActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog appears only for downloads that end by returning the
                    // song; preview downloads run without it.
                    if (finishOnComplete) {
                        showProgressDialog("0%");
                    }
                }
            });
        }

        @Override
        public void onDownloadProgress(final long done, final long total, long byteSec) {
            task.setState(DownloadState.DOWNLOADING);
            task.setDownloadedSize(done);
            task.setTotalSize(total);
            // Progress is integer percent, for example done 512 of total 2048 gives 25. A total of
            // 0 would make this long division throw ArithmeticException.
            task.setProgress((int) (done * 100 / total));
            task.setSpeed((int) byteSec);
            Log.e(TAG, "percent : " + (done * 100 / total));

            TinySongSearchActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finishOnComplete) {
                        int percent = (int) (done * 100 / total);
                        // The percent shown is capped at 100 in case done grows past total.
                        if (percent > 100) {
                            percent = 100;
                        }
                        showProgressDialog(percent + "%");
                    }
                }
            });
        }
    }

    /**
     * Renders songList rows with a single view type. playPosition and isPreparing of the activity
     * decide which row is highlighted and which animation it runs; flag decides which buttons the
     * highlighted row offers.
     */
    class MultipleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;
        /**
         * The same list object as songList, so the activity's in-place changes show up after a
         * notify.
         */
        private ArrayList<TinyMp3ItemModel> items;
        private String flag = null;

        public MultipleItemAdapter(Context context, ArrayList<TinyMp3ItemModel> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(inflater.inflate(com.bokecc.dance.R.layout.item_tiny_song, parent, false));
        }

        public class ItemHolder extends RecyclerView.ViewHolder {
            @BindView(com.bokecc.dance.R.id.tv_song_title)
            TextView tv_song_title;
            @BindView(com.bokecc.dance.R.id.tv_bottom_view)
            TextView tv_bottom_view;
            @BindView(com.bokecc.dance.R.id.tv_song_des)
            TextView tv_song_des;
            @BindView(com.bokecc.dance.R.id.tv_paishe)
            TextView tv_paishe;
            @BindView(R.id.tv_ok)
            TextView tv_ok;
            @BindView(com.bokecc.dance.R.id.tv_video_example)
            TextView tv_video_example;
            @BindView(com.bokecc.dance.R.id.v_middle)
            View v_middle;
            @BindView(com.bokecc.dance.R.id.iv_prepare)
            ImageView iv_prepare;
            @BindView(R.id.iv_play)
            ImageView iv_play;
            @BindView(R.id.rl_item)
            RelativeLayout rl_item;
            @BindView(com.bokecc.dance.R.id.iv_song_select)
            ImageView iv_song_select;

            ItemHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int _position) {
            // Each bind resets every view it touches, because recycled holders keep the state of
            // their previous row.
            final TinyMp3ItemModel item = items.get(_position);
            final ItemHolder itemHolder = (ItemHolder) holder;
            String title = item.getName();
            String des = item.getTag();
            item.getIs_fav();
            if (!TextUtils.isEmpty(title)) {
                // K-song items get a "(K歌版)" suffix on the title.
                if (item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                    itemHolder.tv_song_title.setText(title + "(K歌版)");
                } else {
                    itemHolder.tv_song_title.setText(title);
                }
            } else {
                itemHolder.tv_song_title.setText("");
            }

            itemHolder.iv_song_select.setVisibility(View.GONE);
            // The description text is set but the view stays hidden in both branches.
            if (!TextUtils.isEmpty(des)) {
                itemHolder.tv_song_des.setVisibility(View.GONE);
                itemHolder.tv_song_des.setText(des);
            } else {
                itemHolder.tv_song_des.setVisibility(View.GONE);
            }

            AppLogger.info(TAG, "--playPosition--" + playPosition + "--position--" + _position);
            // The highlighted row runs either the wave animation while loading or the play
            // animation after onPrepared. Both branches cast the iv_play drawable to
            // AnimationDrawable, so the layout must give iv_play a frame-animation drawable.
            if (playPosition == _position) {
                if (!isPreparing) {
                    itemHolder.iv_prepare.setVisibility(View.VISIBLE);
                    itemHolder.iv_play.setVisibility(View.GONE);
                    itemHolder.iv_prepare.startAnimation(waveAnimation);
                    ((AnimationDrawable) itemHolder.iv_play.getDrawable()).stop();
                } else {
                    itemHolder.iv_prepare.setVisibility(View.GONE);
                    itemHolder.iv_play.setVisibility(View.VISIBLE);
                    itemHolder.iv_prepare.clearAnimation();
                    ((AnimationDrawable) itemHolder.iv_play.getDrawable()).start();
                }

                // With isalbum "1" the highlighted row offers only tv_ok; otherwise it offers the
                // shoot and example buttons.
                if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {
                    itemHolder.tv_paishe.setVisibility(View.GONE);
                    itemHolder.tv_video_example.setVisibility(View.GONE);
                    itemHolder.v_middle.setVisibility(View.GONE);
                    itemHolder.tv_ok.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.tv_ok.setVisibility(View.GONE);
                    itemHolder.tv_paishe.setVisibility(View.VISIBLE);
                    itemHolder.tv_video_example.setVisibility(View.VISIBLE);
                    itemHolder.v_middle.setVisibility(View.VISIBLE);
                }
                itemHolder.tv_song_title.setTextColor(getResources().getColor(com.bokecc.dance.R.color.c_ff5374));
                itemHolder.tv_song_des.setTextColor(getResources().getColor(com.bokecc.dance.R.color.c_ffa9b9));
            } else {
                // Rows other than the highlighted one hide all actions and animations and use the
                // plain text colours.
                itemHolder.tv_paishe.setVisibility(View.GONE);
                itemHolder.tv_video_example.setVisibility(View.GONE);
                itemHolder.v_middle.setVisibility(View.GONE);
                ((AnimationDrawable) itemHolder.iv_play.getDrawable()).stop();
                itemHolder.iv_play.setVisibility(View.GONE);
                itemHolder.iv_prepare.setVisibility(View.GONE);
                itemHolder.tv_song_title.setTextColor(getResources().getColor(com.bokecc.dance.R.color.c_333333));
                itemHolder.tv_song_des.setTextColor(getResources().getColor(com.bokecc.dance.R.color.c_999999));
            }

            // Listeners are recreated on every bind so they capture this row's item and position.
            itemHolder.tv_paishe.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_TINY_MP3_LIST_PAISHE");
                    startRecordWithSong();
                }
            });
            itemHolder.tv_ok.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClick(View v) {
                    startRecordWithSong();
                }
            });
            itemHolder.tv_video_example.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_TINY_MP3_LIST_EXAMPLE");
                    // Show type "2" is set on the item before it is passed to the example-video
                    // page.
                    item.setShowType("2");
                    IntentUtils.openExampleTinyVideo(TinySongSearchActivity.this, item, "音乐页", "扎堆");
                }
            });
            // The description, title, play icon and whole row all start the same flow: highlight
            // this row, then play the item.
            itemHolder.tv_song_des.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initplayMp3UI(_position);
                    onViewClick(item, _position);
                }
            });
            itemHolder.tv_song_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initplayMp3UI(_position);
                    onViewClick(item, _position);
                }
            });
            itemHolder.iv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initplayMp3UI(_position);
                    onViewClick(item, _position);
                }
            });
            itemHolder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initplayMp3UI(_position);
                    onViewClick(item, _position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads songList rather than items; both refer to the same list.
            return songList == null ? 0 : songList.size();
        }
    }
    private boolean searchFinished = false;

    private ProgressDialog progressDialog;

    /**
     * One dialog is created on first use and then only gets its message updated and is re-shown
     * when hidden.
     */
    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", msg);
        } else {
            progressDialog.setMessage(msg);
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            // The dismiss runs 100 ms later; the dialog object is kept for reuse by
            // showProgressDialog.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 100);
        }
    }

    /**
     * 录音 拍摄
     */
    private void finishWithSong(TinyMp3ItemModel model, boolean recordmic, String sid) {
        CommonUtils.hideKeyboard(this);

        Intent intent = new Intent();
        intent.putExtra("tinymp3", model);
        intent.putExtra("recordmic", recordmic);
        intent.putExtra("mp3id", sid);
        // Result code -1 is Activity.RESULT_OK. The extras carry the model, the recordmic flag and
        // the song id under "tinymp3", "recordmic" and "mp3id".
        setResult(-1, intent);
        // The same song is also posted as an Mp3Track, with recordMic and position 2, on the
        // default EventBus before the activity finishes.
        Mp3Track track = new Mp3Track();
        track.setMp3Model(Mp3Model.convert(model));
        track.setRecordMic(recordmic);
        track.setPosition(2);
        EventBus.getDefault().post(track);
        finish();
    }
}
