/*
 * Shows a looping preview of the edited video beside a horizontal list of background songs, and
 * plays the chosen song with the video muted. The list is fetched from the server and prefixed
 * with two fixed rows, and its ArrayList is shared with the adapter. A song tap goes through
 * playMusic, which posts to handler; handler plays a cached file, or streams the URL while caching
 * it in the background. playAudio drives one MediaPlayer, whose prepare callback rewinds and mutes
 * the IjkMediaPlayer video. onPause and onStopPreview release both players; onResume starts the
 * video, and each video preparation starts the editor's current song.
 */
package com.bokecc.photovideo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.download.DownloadListener2;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.UnzipTask;
import com.bokecc.photovideo.activity.PhotoVideoEditorActivity;
import com.bokecc.tinyvideo.activity.TinyVideoCoverUtils;
import com.bokecc.tinyvideo.interfacelistener.OnStopPreviewListener;
import com.bokecc.tinyvideo.widget.SpaceItemDecoration;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.fitness.R;
import com.ixdatia.recorder.entry.TDMediaInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 类描述:音乐更换etc.
 */

public class PhotoMusicFragment extends BaseFragment implements OnStopPreviewListener {
    @BindView(com.bokecc.dance.R.id.layout_bottom)
    RelativeLayout mLayoutBottom;
    @BindView(R.id.iv_cover)
    ImageView mIvCover;
    @BindView(com.bokecc.dance.R.id.parentlayout)
    FrameLayout mParentLayout;
    @BindView(com.bokecc.dance.R.id.surfaceview)
    SurfaceView mSurfaceview;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    String TAG = "PhotoMusicFragment";

    /**
     * Created in playAudio and set to loop; stopMusic and onStopPreview release it and set it to
     * null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Name last given to playAudio. While it is empty, playAudio builds a fresh MediaPlayer.
     * stopMusic clears it, onStopPreview does not.
     */
    private String currentMusicName;
    private String videoPath;
    private MyAdapter adapter;
    /**
     * Starts at 1, the template-default row that addDefaultItems puts second. onBindViewHolder
     * reads it to highlight one row; row clicks and the list load write it.
     */
    private int selectedIndex = 1;  //当前选中的音乐item的位置下标
    /**
     * The same instance is handed to MyAdapter, so changes here appear after notifyDataSetChanged.
     */
    private ArrayList<TinyMp3ItemModel> musicList = new ArrayList<>();

    /**
     * Created lazily in playVideo; onStopPreview releases it and sets it to null.
     */
    private IjkMediaPlayer ijkPlayer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.bokecc.dance.R.layout.fragment_photo_music, container, false);
        // Binding must come first, because initRecyclerView and initPreviewSize read
        // mRecyclerView, mIvCover and mParentLayout, which are null until here.
        ButterKnife.bind(this, view);
        initRecyclerView();
        // The request is sent on every view creation; its callbacks return early once the fragment
        // is no longer added.
        loadMusicList();
        return view;
    }

    public static PhotoMusicFragment newInstance() {
        return new PhotoMusicFragment();
    }

    /**
     * Every caller that reads mOldMp3Model, mDefaultMp3Model, mTinyMp3ItemModel or currentFragment
     * relies on this cast, so the host must be a PhotoVideoEditorActivity.
     */
    private PhotoVideoEditorActivity getEditorActivity() {
        return (PhotoVideoEditorActivity) getHostActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was created without arguments. The videoPath value feeds the
        // thumbnail, the size probe and the video player.
        videoPath = getArguments().getString("videoPath");
    }

    private void initRecyclerView() {
        // 设置固定大小
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getHostActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        int space = getResources().getDimensionPixelSize(com.bokecc.dance.R.dimen.tinyvideo_music_item_margin);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(space));
        adapter = new MyAdapter(getHostActivity(), musicList);
        mRecyclerView.setAdapter(adapter);
        // The thumbnail in mIvCover hides the surface until the video has played for 100 ms, and
        // it is shown again whenever the preview stops.
        ImageLoader.INSTANCE.showVideoThumbnail(getHostActivity(), videoPath, mIvCover, com.bokecc.dance.R.drawable.default_pic_small);
        initPreviewSize();
    }

    /**
     * 初始化视频预览的大小
     */
    private void initPreviewSize() {
        // Fits the video into the screen width and into the screen height minus 200 dp, each
        // rounded down to a multiple of 4, keeping the aspect ratio. With a 1080 x 2340 screen at
        // density 3, rHeight is 2340 - 600 = 1740.
        DisplayMetrics appDisplayMetrics = new DisplayMetrics();
        getHostActivity().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(appDisplayMetrics);
        int screenWidth = appDisplayMetrics.widthPixels;
        int rHeight = appDisplayMetrics.heightPixels - (int) (
                200 * appDisplayMetrics.density);
        int mVideoHeight;
        int mVideoWidth;

        TDMediaInfo mediaInfo = new TDMediaInfo(videoPath, false);
        if (mediaInfo.prepare()) {
            Log.d(TAG, "initPreviewSize: -- mInfo = " + mediaInfo.toString());

            // Landscape and unrotated: fill the width. A 1920 x 1080 video gives width 1080 and
            // height 1080 * 1080 / 1920 = 607 (607.5 truncated).
            if ((mediaInfo.vRotateAngle == 0 || mediaInfo.vRotateAngle == 180) && mediaInfo.vWidth > mediaInfo.vHeight) {
                mVideoWidth = (screenWidth - screenWidth % 4);
                mVideoHeight = (int) (mediaInfo.vHeight * (mVideoWidth * 1.0f / mediaInfo.vWidth));
            } else if ((mediaInfo.vRotateAngle == 0 || mediaInfo.vRotateAngle == 180) && mediaInfo.vWidth < mediaInfo.vHeight) {
                // Portrait and unrotated: fill the height. A 720 x 1280 video gives height 1740
                // and width 720 * 1740 / 1280 = 978.
                mVideoHeight = (rHeight - rHeight % 4);
                mVideoWidth = (int) (mediaInfo.vWidth * (mVideoHeight * 1.0f / mediaInfo.vHeight));
            } else if ((mediaInfo.vRotateAngle == 90 || mediaInfo.vRotateAngle == 270) && mediaInfo.vWidth > mediaInfo.vHeight) {
                // 旋转后宽高互换
                mVideoHeight = (rHeight - rHeight % 4);
                // A stored 1920 x 1080 frame rotated by 90 shows as portrait: height 1740, width
                // 1080 * 1740 / 1920 = 978.
                mVideoWidth = (int) (mediaInfo.vHeight * (mVideoHeight * 1.0f / mediaInfo.vWidth));
            } else if ((mediaInfo.vRotateAngle == 90 || mediaInfo.vRotateAngle == 270) && mediaInfo.vWidth < mediaInfo.vHeight) {
                // Stored as portrait but rotated, so it shows as landscape and fills the width,
                // with the stored sides swapped in the ratio.
                mVideoWidth = (screenWidth - screenWidth % 4);
                mVideoHeight = (int) (mediaInfo.vWidth * (mVideoWidth * 1.0f / mediaInfo.vHeight));
            } else {
                // Equal sides, or any rotation angle other than 0, 90, 180 and 270, land here and
                // get a square as wide as the screen, rounded down to a multiple of 4.
                mVideoHeight = (screenWidth - screenWidth % 4);
                mVideoWidth = mVideoHeight;
            }

        } else {
            Log.d(TAG, "initPreviewSize: ------ERROR!!!-------------");
            // If the file cannot be probed, the preview box collapses to 0 x 0.
            mVideoHeight = 0;
            mVideoWidth = 0;
        }

        // Only a result that fills the height sits at the top; every other result is centred in
        // rHeight. The 1080 x 607 case gets (1740 - 607) / 2 = 566, and the 0 x 0 case gets 870.
        int topMargin = mVideoHeight == rHeight - rHeight % 4 ? 0 : ((rHeight - mVideoHeight) / 2);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mParentLayout.getLayoutParams();
        params.width = mVideoWidth;
        params.height = mVideoHeight;
        params.topMargin = topMargin;
        mParentLayout.setLayoutParams(params);

        Log.d(TAG, "initPreviewSize: -- " + screenWidth + " * " + rHeight + "  " + mVideoWidth + " * " + mVideoHeight + " topMargin = " + topMargin);
    }


    private void loadMusicList() {
        if (NetWorkHelper.isNetworkConnected(getHostActivity())) {
            ApiClient.getInstance(RpcClient.getEmptyParams()).getBasicService()
                    .getTinyVideoSong(1).enqueue(new CommonCallBack<List<TinyMp3ItemModel>>() {

                @Override
                public void deliverSuccess(Call<BaseModel<List<TinyMp3ItemModel>>> call,
                                       BaseModel<List<TinyMp3ItemModel>> model) {
                    // A null model or null data list leaves the current list untouched and shows
                    // no toast.
                    if (model != null && model.getDatas() != null) {
                        if (!isAdded()) {
                            return;
                        }
                        // Clearing first makes a repeated load replace the rows instead of
                        // appending to them.
                        musicList.clear();
                        Log.d(TAG, "onCResponse: -- the size of effect = " + model.getDatas().size() + "  " + model.getDatas().toString());
                        musicList.addAll(model.getDatas());
                        // After this call, server entries sit at index 2 and up, behind the two
                        // fixed rows.
                        addDefaultItems();

                        // Re-selects the song the editor held before by matching its id against
                        // every row; if no row matches, the selection falls to 0. Without an old
                        // model, selectedIndex keeps its current value.
                        if (getEditorActivity().mOldMp3Model != null) {
                            selectedIndex = 0;
                            for (int i = 0; i < musicList.size(); i++) {
                                if (getEditorActivity().mOldMp3Model.getId().equals(musicList.get(i).getId())) {
                                    selectedIndex = i;
                                    break;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void deliverFailure(Call<BaseModel<List<TinyMp3ItemModel>>> call,
                                        Throwable t) {
                    // getString needs an attached context, so nothing is shown once the fragment
                    // is detached.
                    if (!isAdded()) {
                        return;
                    }
                    ToastUtil.getInstance().showToast4(getString(com.bokecc.dance.R.string.load_fail), Toast.LENGTH_SHORT);
                }

                @Override
                public void onErrorMessage(String msg) {
                    super.onErrorMessage(msg);
                    if (!isAdded()) {
                        return;
                    }
                    ToastUtil.getInstance().showToast5(msg);
                }
            });
        } else {
            // Offline, only a toast appears and the list keeps no rows, since addDefaultItems is
            // not reached.
            ToastUtil.getInstance().showToast5("请检查网络状态");
        }
    }

    private void addDefaultItems() {
        TinyMp3ItemModel firstItem = new TinyMp3ItemModel();
        firstItem.setName("音乐库");
        // Index 0 opens the song library when tapped instead of playing; no URL is set on this
        // model here.
        musicList.add(0, firstItem);
        // The editor's own default model object is inserted, so renaming it here also renames it
        // in the editor.
        getEditorActivity().mDefaultMp3Model.setName("模板默认");
        musicList.add(1, getEditorActivity().mDefaultMp3Model);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: --------");
        super.onResume();
        // Playback starts only when this fragment is the editor's current page, and then 200 ms
        // after resume rather than inside onResume, if the fragment is still resumed by then.
        if (getEditorActivity().currentFragment instanceof PhotoMusicFragment) {
            mIvCover.setVisibility(View.VISIBLE);
            if (mSurfaceview.getVisibility() == View.GONE) {
                mSurfaceview.setVisibility(View.VISIBLE);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isResumed()) {
                        playVideo();
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This releases the video player and only a playing song; stopMusic then also releases a
        // paused or still-preparing song and clears currentMusicName.
        onStopPreview(OnStopPreviewListener.Signal.STOP);
        stopMusic();
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Replays whatever song the editor holds; a null model stops the music instead.
     */
    public void playEditorMusic() {
        playMusic(getEditorActivity().mTinyMp3ItemModel);
    }

    public void playVideo() {
        // The player is kept across loop restarts; only onStopPreview drops it.
        if (ijkPlayer == null) {
            ijkPlayer = new IjkMediaPlayer();
        }
        if (mSurfaceview.getVisibility() == View.GONE) {
            mSurfaceview.setVisibility(View.VISIBLE);
        }
        try {
            // reset lets the same player take the data source again each time playVideo runs, as
            // it does from the completion listener.
            ijkPlayer.reset();
            ijkPlayer.setDisplay(mSurfaceview.getHolder());

            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "fcc-_es2");
            ijkPlayer.setDataSource(videoPath);
            ijkPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer player) {
                    ijkPlayer.start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIvCover.setVisibility(View.GONE);
                        }
                    }, 100);
                    // The song is requested again on every preparation. Through playMusic and
                    // handler, this stops the current song and starts a new player, so each video
                    // loop restarts the song as well.
                    playEditorMusic();
                }
            });
            ijkPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    AppLogger.debug(TAG, "onCompletion: ----- 视频播放结束");
                    // Looping is done by preparing the file again; once the fragment is detached
                    // the loop ends.
                    if (!isAdded()) {
                        return;
                    }
                    playVideo();
                }
            });

            ijkPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                    ToastUtil.getInstance().showToastSafe(getHostActivity(), "视频播放出错！");
                    return false;
                }
            });
            ijkPlayer.prepareAsync();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    public void playMusic(TinyMp3ItemModel mTinyMp3ItemModel) {  //播放同音
        if (mTinyMp3ItemModel != null) {
            // An empty URL returns without stopping the current song and without updating the
            // editor's model.
            if (TextUtils.isEmpty(mTinyMp3ItemModel.getMp3url())) {
                return;
            }
            // The cache path is written onto the model, and the model becomes the editor's current
            // song before playback is requested.
            mTinyMp3ItemModel.setPath(FileUtils2.getMp3Dir() + TinyVideoCoverUtils.getMp3FileName(mTinyMp3ItemModel));

            getEditorActivity().mTinyMp3ItemModel = mTinyMp3ItemModel;
            // Playback happens when the handler's looper delivers the message, not inside this
            // call.
            handler.sendMessage(handler.obtainMessage(1, mTinyMp3ItemModel));
        } else {//停止同音
            handler.sendMessage(handler.obtainMessage(-1, null));
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @SuppressLint("StaticFieldLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // The name "stop" only has to be non-empty to pass playAudio's first check.
                    playAudio("stop", -1, null);
                    break;
                case 1:
                    // Only a playing song is stopped here. A paused or still-preparing player
                    // stays, and playAudio resets and reuses it.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        stopMusic();
                    }

                    TinyMp3ItemModel model = (TinyMp3ItemModel) msg.obj;
                    if (model == null) {
                        return;
                    }
                    final String mp3url = model.getMp3url();
                    if (TextUtils.isEmpty(mp3url)) {
                        return;
                    }
                    // A file in the mp3 directory counts as cached. The download manager's
                    // recorded path is preferred, and the directory path is the fallback.
                    if (isMusicDownloaded(model)) {
                        String localPath = DownloadManager.getInstance().getFilePathByUrl(TextFormatUtils.addWebHost(mp3url));
                        if (TextUtils.isEmpty(localPath)) {
                            localPath = FileUtils2.getMp3Dir() + TinyVideoCoverUtils.getMp3FileName(model);
                        }
                        playAudio(model.getName(), 1, localPath);
                    } else {
                        // Songs of the accompany-lyric genre are not streamed; they play from the
                        // unpacked files once MusicDownloadListener finishes.
                        if (model.getGenre() != TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC)
                            playAudio(model.getName(), 1, TextFormatUtils.addWebHost(mp3url));
                        try {
                            // The download starts off the main thread with autoPlay false. For
                            // other genres it only fills the cache, and the next request for the
                            // song finds the file.
                            TaskExecutor.executeTask(new AsyncTask<TinyMp3ItemModel, Integer, Boolean>() {

                                @Override
                                protected Boolean doInBackground(TinyMp3ItemModel... params) {
                                    TinyMp3ItemModel model = params[0];
                                    downloadMusic(model, false);//缓存同音
                                    return null;
                                }
                            }, model);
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

    private void stopMusic() {
        // Releases the player in any state and clears currentMusicName, so the next playAudio
        // builds a new player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentMusicName = null;
        }
    }

    @Override
    public void onStopPreview(Signal signal) {
        Log.d(TAG, "onStopPreview: -----");
        mIvCover.setVisibility(View.VISIBLE);
        // The video player is released whether playing, paused or still preparing; playVideo
        // makes a new one. Only a playing music player is released here.
        if (ijkPlayer != null) {
            if (ijkPlayer.isPlaying()) {
                ijkPlayer.stop();
            }
            ijkPlayer.release();
            ijkPlayer = null;
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Only STOP_AND_NEXT hides the surface, 100 ms later; onResume and playVideo make it
        // visible again.
        if (Signal.STOP_AND_NEXT.equals(signal)) {
            mSurfaceview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSurfaceview.setVisibility(View.GONE);
                    mIvCover.setVisibility(View.VISIBLE);
                }
            }, 100);
        }
    }

    /**
     * Row 0 opens the song library, row 1 is the template default, and later rows are server
     * songs; the highlighted row is the outer selectedIndex.
     */
    class MyAdapter extends RecyclerView.Adapter {

        private Context context;
        private LayoutInflater inflater;  //布局填充器
        private List<TinyMp3ItemModel> items;

        public MyAdapter(Context context, List<TinyMp3ItemModel> items) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);  //从上下文中得到inflater
        }

        @Override  //创建自定义布局并返回ViewHolder
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the row layout's own root layout params, so
            // RecyclerView applies its default ones.
            View v = inflater.inflate(com.bokecc.dance.R.layout.item_album_music, null);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MyViewHolder myholder = (MyViewHolder) holder;
            // Stored on each bind so that onClick knows which row was tapped.
            myholder.position = position;
            TinyMp3ItemModel item = items.get(position);
            if (position == 0) {
                myholder.mIvMusic.setImageResource(com.bokecc.dance.R.drawable.icon_yunyinyue2);
            } else if (position == 1) {
                myholder.mIvMusic.setImageResource(com.bokecc.dance.R.drawable.icon_yuanyin2);
            } else {
                if (!TextUtils.isEmpty(item.getPic())) {
                    GlideUtils.displayUrlWithPlaceholder(TextFormatUtils.addApiHost(item.getPic()), myholder.mIvMusic, com.bokecc.dance.R.drawable.default_round_head);
                }
            }
            if (!TextUtils.isEmpty(item.getName())) {
                myholder.mTvName.setText(item.getName());
            }
            // Every bind recolours the row, so notifyDataSetChanged after a selection change moves
            // the highlight.
            if (selectedIndex == position) {
                myholder.mIvCurrent.setVisibility(View.VISIBLE);
                myholder.mTvName.setTextColor(getResources().getColor(com.bokecc.dance.R.color.c_ff9800));
            } else {
                myholder.mIvCurrent.setVisibility(View.INVISIBLE);
                myholder.mTvName.setTextColor(getResources().getColor(com.bokecc.dance.R.color.c_9C9898));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /*   内部类：自定义的ViewHolder*/
        class MyViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener {
            @BindView(com.bokecc.dance.R.id.iv_music)
            ImageView mIvMusic;
            @BindView(R.id.iv_current)
            ImageView mIvCurrent;
            @BindView(R.id.tv_name)
            TextView mTvName;

            public int position;

            public MyViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // Only the picture takes taps; the name text does not.
                mIvMusic.setOnClickListener(this);
            }

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                AppLogger.debug(TAG, "onClick: ---- " + position);
                // The selection moves even when the row's song has no URL and playMusic does
                // nothing.
                selectedIndex = position;
                if (position == 0) {
                    stopMusic();
                    // The editor must already hold a song here, because its id is passed to the
                    // library screen.
                    IntentUtils.openTinySong(getHostActivity(),getEditorActivity().mTinyMp3ItemModel.getId(),"1");
                } else {
                    playMusic(items.get(position));
                }
                MyAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * 检测音乐是否已经下载/拷贝缓存到本地
     */
    private boolean isMusicDownloaded(TinyMp3ItemModel model) {
        // Only the presence of the file in the mp3 directory is checked; a model without an mp3
        // URL never counts as cached.
        if (model != null && !TextUtils.isEmpty(model.getMp3url())) {
            String mp3url = model.getMp3url();
            if (FileUtils2.isFileExistsSafely(FileUtils2.getMp3Dir() + TinyVideoCoverUtils.getMp3FileName(model))) {
                return true;
            }
        }
        return false;
    }

    public void playAudio(String name, final int action, String path) {
        // Action -1 stops, 0 pauses, and any other value plays path on a loop. An empty name turns
        // every action into a no-op.
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (!ActivityUtils.isActivityValid(getHostActivity())) {
            return;
        }

        // Offline, a pause or play whose path is not an existing file, such as a remote URL, shows
        // a network toast and returns; only stop is exempt from this check.
        if (!NetWorkHelper.isNetworkConnected(getHostActivity().getApplicationContext())
                && !FileUtils2.isFileExistsSafely(path) && action != -1) {
            ToastUtil.getInstance().showToast4(getString(com.bokecc.dance.R.string.network_error_please_check), Toast.LENGTH_SHORT);
            return;
        }
        try {
            if (action == -1) {// 停止
                stopMusic();
            } else if (action == 0) {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            } else {
                try {
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    // With no current name, the last player was released by stopMusic or never
                    // existed, so a fresh one is built.
                    if (TextUtils.isEmpty(currentMusicName)) {
                        checkVolume();
                        currentMusicName = name;
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setLooping(true);
                        mediaPlayer
                                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mediaPlayer.start();
                                        resetVideoPlayer();
                                    }
                                });
                        return;
                    }
                    // A player still held under a known name, whether paused or playing, is reset
                    // and reused for the new path.
                    if (mediaPlayer != null) {
                        checkVolume();
                        currentMusicName = name;
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.setLooping(true);
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mediaPlayer.start();
                                resetVideoPlayer();
                            }
                        });

                        return;
                    }
                    // Reached when onStopPreview released the player without clearing
                    // currentMusicName.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        checkVolume();
                        currentMusicName = name;
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.setLooping(true);
                        mediaPlayer.prepareAsync();
                        mediaPlayer
                                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mediaPlayer.start();
                                        resetVideoPlayer();
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetVideoPlayer() {
        // Acts only on a playing video. Seeking to 0 lines it up with the song that has just
        // started, and volume 0 on both channels leaves the song as the only sound.
        if (ijkPlayer != null && ijkPlayer.isPlaying()) {
            ijkPlayer.seekTo(0);
            ijkPlayer.setVolume(0, 0);
        }
    }


    private void checkVolume() {
        // Only the music stream is checked. At volume 0 a hint toast appears one second later;
        // otherwise nothing happens.
        AudioManager audioManager = (AudioManager) getHostActivity().getSystemService(Context.AUDIO_SERVICE);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (current == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().showToast5("调大音量才能听到声音哦~");
                }
            }, 1000);
        }
    }

    /**
     * @param isplay true：下载完成后直接播放，并显示下载进度
     */
    private void downloadMusic(final TinyMp3ItemModel music, boolean isplay) {
        // Caches a song into the mp3 directory through DownloadManager. With isplay set, it also
        // shows a progress dialog and plays the song once the file is ready.
        if (music == null) {
            return;
        }
        String musicPath = music.getMp3url();
        String name = music.getName();
        String musicId = music.getId();
        String genre = music.getTag();
        if (!TextUtils.isEmpty(musicPath)) {
            // A cached song is never downloaded again. It is played only when isplay is set and
            // the download manager has a recorded path.
            if (isMusicDownloaded(music)) {
                String localPath = DownloadManager.getInstance().getFilePathByUrl(TextFormatUtils.addWebHost(musicPath));
                if (!TextUtils.isEmpty(localPath)) {
                    if (isplay) {
                        music.setPath(localPath);
                        playAudio(music.getName(), 1, music.getPath());
                    }
                }
                return;
            }
            if (!NetWorkHelper.isNetworkConnected(getHostActivity())) {
                ToastUtil.getInstance().showToast4(getString(com.bokecc.dance.R.string.network_error_please_check), Toast.LENGTH_SHORT);
                return;
            }
            DownloadTask task = DownloadManager.getInstance().getTaskByUrl(TextFormatUtils.addWebHost(musicPath));
            if (null != task) {
                DownloadManager.getInstance().removeTask(task);
            }

            AppLogger.info(TAG, "--mp3url--" + " " + musicPath);
            if (TextUtils.isEmpty(musicPath)) {
                return;
            }
            String fileName;
            // A URL with at least two slashes takes its file name from getMp3FileName, and the
            // task name is that file name up to its first dot; "x/y/z.mp3" splits into 3 parts and
            // takes this branch. Otherwise the song name plus the URL's extension is used, so name
            // "a" and "x/z.mp3" give "a.mp3".
            if (musicPath.split("/").length > 2) {
                fileName = TinyVideoCoverUtils.getMp3FileName(music);
                name = fileName.substring(0, fileName.indexOf("."));
            } else {
                fileName = name + getFileExtension(musicPath);
            }

            // A leftover file at that name is deleted; for the accompany-lyric genre, the unpacked
            // entry named without ".zip" is deleted too.
            if (FileUtils2.isFileExistsSafely(fileName)) {
                FileUtils2.deleteFileByPath(fileName);
                if (music.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC && FileUtils2.isFileExistsSafely(fileName.replace(".zip", ""))) {
                    FileUtils2.deleteFileByPath(fileName.replace(".zip", ""));
                }
            }
            DownloadTask newTask = new DownloadTask(TextFormatUtils.addWebHost(musicPath),
                    FileUtils2.getMp3Dir(), fileName, name, "TINY_VIDEO", musicId, genre);
            if (DownloadManager.getInstance().hasTask(newTask)) {
                DownloadManager.getInstance().removeTask(newTask);
            }
            DownloadManager.getInstance()
                    .addTask(newTask, true);
            // startDownload only registers the listener; the task itself was queued by addTask
            // above.
            startDownload(newTask, music, isplay);
        } else {
            ToastUtil.getInstance().showToast5("舞曲暂时缺失，会尽快为您补全哦～");
        }

    }

    public void startDownload(DownloadTask task, TinyMp3ItemModel music, boolean isplay) {
        DownloadManager.getInstance()
                .setDownloadListener(task, new MusicDownloadListener(task, music, isplay));
    }

    /**
     * Keeps the task's state, sizes and progress current from download callbacks. When autoPlay is
     * set, it also drives the host's progress dialog and plays the finished file. Dialog and
     * playback work moves to the UI thread through runOnUiThread and is skipped once the fragment
     * has no activity.
     */
    class MusicDownloadListener implements DownloadListener2 {
        private DownloadTask downloadTask;
        private TinyMp3ItemModel music;
        private boolean autoPlay;

        public MusicDownloadListener(DownloadTask downloadTask, TinyMp3ItemModel music, boolean
                autoPlay) {
            this.downloadTask = downloadTask;
            this.music = music;
            this.autoPlay = autoPlay;
        }

        @Override
        public void onDownloadFinish(String filePath) {
            Log.d(TAG, "onDownloadFinish");
            downloadTask.setState(DownloadState.FINISHED);
            downloadTask.setDownloadedSize(downloadTask.getTotalSize());
            downloadTask.setProgress(100);
            // The path is the task's directory plus its file name, which for the accompany-lyric
            // genre is the .zip archive.
            music.setPath(downloadTask.getDirectory() + downloadTask.getFileName());
            if (music.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                final String in = FileUtils2.getMp3Dir() + downloadTask.getFileName();
                // The archive is unpacked from the mp3 directory to the path built from the task's
                // name, the file-name stem set in downloadMusic.
                final String out = FileUtils2.getMp3Dir() + downloadTask.getName();
                TaskExecutor.executeTask(new UnzipTask(in, out, new UnzipTask.UnzipCallback() {
                    @Override
                    public void onUnzipFinished(boolean isSuccess) {
                        Log.i(TAG, "getCallback: 解压文件 成功？  " + isSuccess +
                                "    in = " + in + "  out = " + out);
                        if (!isSuccess) {
                            ((BaseActivity) getHostActivity()).progressDialogHide();
                            ToastUtil.getInstance().showLongToast("文件解压失败！");
                            return;
                        }
                        // After unpacking, prepareMp3Files prepares the model's files, and the
                        // getPathYuanChang path plays at once, even without autoPlay. With
                        // autoPlay, the model's path is played afterwards on the UI thread.
                        TinyVideoCoverUtils.prepareMp3Files(music);
                        playAudio(music.getName(), 1, music.getPathYuanChang());
                        if (getActivity() == null) {
                            return;
                        }
                        getHostActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                if (autoPlay) {
                                    ((BaseActivity) (getHostActivity())).progressDialogHide();
                                    playAudio(music.getName(), 1, music.getPath());
                                }
                            }
                        });
                    }


                }), new Void[]{});
            } else {
                if (getActivity() == null) {
                    return;
                }
                getHostActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (autoPlay) {
                            ((BaseActivity) (getHostActivity())).progressDialogHide();
                            playAudio(music.getName(), 1, music.getPath());
                        }
                    }
                });
            }
        }

        @Override
        public void onDownloadStart() {
            // With autoPlay, the dialog opens at 0% on the UI thread.
            downloadTask.setState(DownloadState.INITIALIZE);

            if (getActivity() == null) {
                return;
            }
            getHostActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (autoPlay) {
                        ((BaseActivity) (getHostActivity())).progressDialogShow("0%");
                    }
                }
            });
        }

        @Override
        public void onDownloadPause() {
            Log.d(TAG, "onDownloadPause");
            downloadTask.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            Log.d(TAG, "onDownloadStop");
            // A stop is recorded as PAUSE, the same as a pause.
            downloadTask.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFail() {
            Log.d(TAG, "onDownloadFail");
            downloadTask.setState(DownloadState.FAILED);
            if (getActivity() == null) {
                return;
            }
            getHostActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    ((BaseActivity) (getHostActivity())).progressDialogHide();
                }
            });
        }

        @Override
        public void onDownloadProgress(final long downloadSize, final long totalSize,
                                       long ms) {
            downloadTask.setState(DownloadState.DOWNLOADING);
            downloadTask.setDownloadedSize(downloadSize);
            downloadTask.setTotalSize(totalSize);
            // Progress is a whole percentage from integer division: 512000 of 2048000 bytes gives
            // 25. A total size of 0 makes this long division throw ArithmeticException.
            downloadTask.setProgress((int) (downloadSize * 100 / totalSize));
            downloadTask.setCostTime((int) ms);
            Log.e(TAG,
                    "percent : " + (downloadSize * 100 / totalSize));

            if (getActivity() == null) {
                return;
            }
            getHostActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (autoPlay) {
                        int percent = (int) (downloadSize * 100 / totalSize);
                        // The clamp to 100 applies only to the dialog text, not to the task's
                        // stored progress.
                        if (percent > 100) {
                            percent = 100;
                        }
                        ((BaseActivity) (getHostActivity())).progressDialogShow(percent + "%");
                    }
                }
            });
        }

    }

    private String getFileExtension(String url) {
        // Returns everything from the last dot to the end, dot included, so "x/z.mp3" gives
        // ".mp3". A URL without a dot makes lastIndexOf return -1 and substring throw.
        return url.substring(url.lastIndexOf("."), url.length());
    }
}
