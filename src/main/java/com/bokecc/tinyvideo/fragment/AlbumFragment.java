/*
 * Lets the user pick a local .mp4 video from a grid, previews it in a VideoView and opens the
 * video editor with it. At view creation it shows a loading overlay and fills the grid from a JSON
 * list cached by the last scan. Once storage permission is granted, it has files in
 * SdkConfig.qqReceiveDir scanned and posts message 1, so AlbumHandler runs LoadLocalVideosTask to
 * query videos off the main thread. Both paths end in onMediaLoaded, which refills the mediaList
 * shared with the adapter, picks the selected item and starts playback unless paused. The finish
 * button then reads selectedPath and isEmpty.
 */
package com.bokecc.tinyvideo.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MediaUtils;
import com.bokecc.basic.utils.ObjectCache;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.dance.R;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.models.Mp3RankModel;
import com.bokecc.dance.sdk.DisplayUtils;
import com.bokecc.dance.sdk.SdkConfig;
import com.bokecc.dance.task.TaskExecutor;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.recorder.entry.TDMediaInfo;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlbumFragment extends BaseFragment {
    private static final String TAG = "AlbumFragment";
    String tag = "AlbumFragment";
    @BindView(com.ixdatia.fitness.R.id.iv_back)
    ImageView mIvBack;
    @BindView(com.ixdatia.fitness.R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_finish)
    TextView mTvFinish;
    @BindView(com.ixdatia.fitness.R.id.tv_empty)
    TextView mTvEmpty;
    @BindView(R.id.gv_album)
    @Nullable
    GridView mGvAlbum;
    @BindView(R.id.rl_preview)
    RelativeLayout mRlPreView;
    @BindView(com.ixdatia.fitness.R.id.videoView)
    VideoView mVideoView;
    @BindView(R.id.tv_new_media)
    TextView mTvNewMedia;
    @BindView(R.id.layout_title)
    RelativeLayout mLayoutTitle;
    @BindView(R.id.layout_root)
    RelativeLayout mLayoutRoot;
    private Activity activity;
    private LocalVideoAdapter adapter;
    /**
     * Shared by reference with LocalVideoAdapter, so clearing and refilling it in onMediaLoaded
     * changes what the grid shows once notifyDataSetChanged runs.
     */
    private ArrayList<Mp3Rank> mediaList = new ArrayList<>();
    /**
     * Path of the video that is previewed and handed to the editor; it stays empty until a list
     * loads.
     */
    private String selectedPath = "";

    private String startActivityName = "";
    private String type = "";
    /**
     * Set once the user taps a cell, so a later reload keeps that choice if the path is still
     * listed instead of falling back to the first item.
     */
    private boolean userSelected = false;
    /**
     * Lower-case extensions accepted by the folder scan and by the media-store filter; the filter
     * lowercases each file's extension before matching.
     */
    private String[] extensions = {".mp4"};
    /**
     * While true, onMediaLoaded refreshes the list without starting playback; pauseView sets it
     * and startView clears it.
     */
    public boolean paused = false;
    public boolean loaded;
    /**
     * Keeps the cannot-play dialog from stacking when several errors arrive; it is reset when the
     * user presses the dialog's button.
     */
    private boolean errorDialogShown = false;
    public boolean showNewMedia;
    private String extras;
    /**
     * Records whether showEmpty or showContent ran last; the finish button checks it before
     * looking at selectedPath.
     */
    private boolean isEmpty;
    // 视频大小控制在1.5G以内
    private final int maxSizeMb = 1536;
    private View loadingView;
    private int itemSpace;
    /**
     * AlbumHandler passes this fragment to WeakHandler and checks get2() for null before loading,
     * so a scan message that arrives late does nothing.
     */
    private Handler handler = new AlbumHandler(this);

    /**
     * Stores startActivityName and type only when both are non-empty. Otherwise both read back as
     * null in onCreate, and the finish handler never forwards startActivityName.
     */
    public static AlbumFragment newInstance(String startActivityName, String extras, String type) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(startActivityName) && !TextUtils.isEmpty(type)) {
            args.putString("startActivityName", startActivityName);
            args.putString("type", type);
        }

        args.putString("extras", extras);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            startActivityName = getArguments().getString("startActivityName");
            type = getArguments().getString("type");
            extras = getArguments().getString("extras");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_album, container, false);
        ButterKnife.bind(this, root);
        initAdapter();
        // The overlay is shown before either load starts; onMediaLoaded or a permission denial
        // hides it again.
        showLoadingView();
        // Shows the cached list first; the fresh scan started next replaces it through the same
        // onMediaLoaded.
        loadMediaAsync();
        checkPermissionAndLoad();
        initListeners();
        return root;
    }

    private void initListeners() {
        mTvFinish.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // isEmpty blocks the editor when the last load found no videos.
                if (!isEmpty) {
                    if (FileUtils2.isFileExistsSafely(selectedPath)) {
                        if (FileUtils2.isPathValid(selectedPath)) {
                            // The size returned for unit 3 is compared with maxSizeMb; larger
                            // files stop here with a toast.
                            if (FileUtils2.getFileSizeInUnit(selectedPath, 3) > maxSizeMb) {
                                ToastUtil.getInstance().showToast5("视频大于1.5G,请用电脑上传!");
                                return;
                            }
                            int videoType = 0;
                            TDMediaInfo info = new TDMediaInfo(selectedPath);
                            info.prepare();
                            // Stored width and height are read the other way round when the clip
                            // is rotated by anything other than 0 or 180. Example: 1920 wide by
                            // 1080 high at angle 0 gives 2. The same picture stored as 1080 wide
                            // by 1920 high at angle 90 also gives 2, because height exceeds width.
                            if (info.vRotateAngle == 0 || info.vRotateAngle == 180) {
                                if (info.vHeight < info.vWidth) {
                                    videoType = 2;//横屏
                                } else {
                                    videoType = 4;//竖屏
                                }
                            } else if (info.vHeight > info.vWidth) {
                                videoType = 2;//横屏
                            } else {
                                videoType = 4;//竖屏
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("videoPath", selectedPath);
                            bundle.putInt("videoType", videoType);
                            bundle.putString("extras", extras);
                            bundle.putBoolean("isFromDraft", false);
                            // && binds tighter than ||, so this reads as (name non-empty and type
                            // "xiuwu" and videoType 2) or (type "tinyvideo" and videoType 4). The
                            // second case forwards startActivityName without the emptiness check.
                            if (!TextUtils.isEmpty(startActivityName) && TextUtils.equals(type, "xiuwu") && videoType == 2
                                    || TextUtils.equals(type, "tinyvideo") && videoType == 4) {
                                bundle.putString("startActivityName", startActivityName);
                            }
                            IntentUtils.openVideoEditor(activity, bundle);
                        }
                    } else {
                        ToastUtil.getInstance().showToast5("文件不存在，请重新选择");
                    }
                } else {
                    ToastUtil.getInstance().showToast5(getResources().getString(R.string.album_empty));
                }
            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * With an empty path it skips setVideoURI and only calls start(), resuming whatever URI the
     * view already holds. Exceptions are printed and swallowed.
     */
    private void playVideo(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                mVideoView.setVideoURI(Uri.parse(path));
            }
            mVideoView.start();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void lazyLoad() {
        loaded = false;
    }

    /**
     * 设置new视频的消失和显示
     *
     * @param visibility
     */
    private void setNewMediaVisibility(int visibility) {
        mTvNewMedia.setVisibility(visibility);
    }

    /**
     * Must run after ButterKnife.bind, since it uses mGvAlbum, and before any load, so
     * onMediaLoaded has an adapter to notify. itemSpace is read here for the cell sizing in
     * getView.
     */
    private void initAdapter() {
        adapter = new LocalVideoAdapter(mediaList);
        itemSpace = getResources().getDimensionPixelSize(R.dimen.album_item_space);
        mGvAlbum.setAdapter(adapter);
    }

    //异步加载
    private void loadMediaAsync() {
        // Reads the cached JSON on the io scheduler and parses it on the main thread. The
        // subscription is bound to the activity's lifecycle through AutoDisposeUtils.
        Single.fromCallable(AlbumFragment::readCachedMediaJson)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.bindLifecycle(getActivity()))
                .subscribe(this::parseMediaJson);
    }

    private static String readCachedMediaJson() throws Exception {
        return ObjectCache.readObject("CACHE_KEY_ALBUM");
    }

    /**
     * Skips parsing when the cache is empty (the value stored when the media store had no videos)
     * or when storage permission is missing. A parse failure is printed and leaves the current
     * list alone.
     */
    private void parseMediaJson(String data) throws Exception {
        if (!TextUtils.isEmpty(data) && PermissionHelper.hasStoragePermission(getHostActivity())) {
            try {
                Mp3RankModel mLevelModel = Mp3RankModel.fromjson(data);
                ArrayList<Mp3Rank> datas = new ArrayList<>();
                datas.addAll(mLevelModel.datas);
                onMediaLoaded(datas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result decides. A denial hides the overlay and shows the empty state
        // instead of scanning.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanAndLoad();
            } else {
                ToastUtil.getInstance().showToast5("文件读取失败，请检查权限");
                hideLoadingView();
                showEmpty();
            }
        }

    }

    private void checkPermissionAndLoad() {
        // Below API 23 permissions are granted at install, so it scans at once; otherwise the scan
        // waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.hasStoragePermission(getHostActivity())) {
            PermissionHelper.requestStoragePermission(getHostActivity());
        } else {
            scanAndLoad();
        }
    }

    /**
     * Asks the media scanner to index .mp4 files in SdkConfig.qqReceiveDir, so the media-store
     * query in LoadLocalVideosTask can see them. Each completion callback, or a direct message
     * when nothing matched, posts message 1. Going through the handler moves the load from the
     * scanner callback onto the handler's looper.
     */
    private void scanAndLoad() {
        ArrayList<String> filterFiles = new ArrayList<>();
        List<String> videos = FileUtils2.listFilesByExtensions(SdkConfig.qqReceiveDir, extensions);
        filterFiles.addAll(videos);

        if (filterFiles.size() > 0) {
            String[] files = filterFiles.toArray(new String[filterFiles.size()]);
            MediaUtils.scanFiles(activity, files, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String s, Uri uri) {
                    handler.sendEmptyMessage(1);
                }
            });
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 扫描结束后加载本地视频
     */
    private static class AlbumHandler extends WeakHandler<AlbumFragment> {
        public AlbumHandler(AlbumFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one handled, and get2() is checked for null before loading.
            if (msg.what == 1) {
                if (get2() != null) {
                    get2().loadLocalVideos();
                }
            }
        }
    }

    public void loadLocalVideos() {
        // The task ignores its parameters, so an empty array is passed.
        TaskExecutor.executeTask(new LoadLocalVideosTask(), new String[0]);
    }

    /**
     * Inflates the dialog layout into mLayoutRoot only the first time and reuses it afterwards.
     * Making it clickable lets it absorb taps meant for the grid beneath while loading.
     */
    private void showLoadingView() {
        if (loadingView == null) {
            View.inflate(getHostActivity(), R.layout.layout_sendcomment_dialog, mLayoutRoot);
            loadingView = mLayoutRoot.findViewById(R.id.ll_dialog_root);
            loadingView.setClickable(true);
            loadingView.setBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.transparent));
            TextView tipsView = loadingView.findViewById(R.id.tv_dialog_tips);
            tipsView.setText("视频加载中…");
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载完毕后回调
     *
     * @param medias
     */
    private void onMediaLoaded(List<Mp3Rank> medias) {
        hideLoadingView();
        // Without storage permission the host activity finishes instead of showing the list.
        if (!PermissionHelper.hasStoragePermission(getHostActivity())) {
            ToastUtil.getInstance().showLongToast("无法播放视频，请检查存储权限！");
            getHostActivity().finish();
            return;
        }

        ScreenUtils.applyScreenStyle(getHostActivity());
        // 加载列表
        mediaList.clear();
        if (medias != null) {
            mediaList.addAll(medias);
        }
        // 默认加载第一个视频
        if (mediaList.size() > 0) {
            // An earlier pick survives a reload if an item with the same path is still listed; it
            // gets selecttype 1. Otherwise the first item is selected. Example: the user chose
            // /b.mp4 and the new list is [/a.mp4, /b.mp4], so index 1 is marked. If /b.mp4 is
            // gone, index 0 is marked and selectedPath becomes /a.mp4.
            if (userSelected && !TextUtils.isEmpty(selectedPath)) {
                boolean hasSelected = false;
                for (int i = 0; i < mediaList.size(); i++) {
                    if (TextUtils.equals(selectedPath, mediaList.get(i).path)) {
                        hasSelected = true;
                        selectedPath = mediaList.get(i).path;
                        mediaList.get(i).selecttype = 1;
                        break;
                    }
                }
                if (!hasSelected) {
                    selectedPath = mediaList.get(0).path;
                    mediaList.get(0).selecttype = 1;
                }
            } else {
                selectedPath = mediaList.get(0).path;
                mediaList.get(0).selecttype = 1;
            }
            showContent();
            // While paused the list is shown, but playback waits for startView.
            if (!paused) {
                startView();
            }
        } else {
            showEmpty();
        }
        // The notify runs on both branches, so an emptied list also clears the grid.
        adapter.notifyDataSetChanged();
    }

    private void showContent() {
        mRlPreView.setVisibility(View.VISIBLE);
        mGvAlbum.setVisibility(View.VISIBLE);
        mTvEmpty.setVisibility(View.GONE);
        isEmpty = false;
    }

    private void showEmpty() {
        // Hides preview and grid; setting isEmpty makes the finish button show the empty-album
        // toast.
        mRlPreView.setVisibility(View.GONE);
        mGvAlbum.setVisibility(View.GONE);
        mTvEmpty.setVisibility(View.VISIBLE);
        isEmpty = true;
    }

    /**
     * 停止播放
     */
    public void pauseView() {
        AppLogger.debug(TAG, "pauseView " + this);
        // Set first, so a load that finishes later won't start playback; the VideoView is paused
        // and hidden only when bound.
        paused = true;
        if (mVideoView != null) {
            AppLogger.debug(TAG, "mVideoView gone  " + mVideoView);
            mVideoView.pause();
            mVideoView.setVisibility(View.GONE);
        }
    }

    /**
     * 播放视频并显示new
     */
    public void startView() {
        AppLogger.debug(TAG, "startView " + this);
        // Plays only when selectedPath names an existing file. The new-media label and screen
        // style are still applied when it doesn't.
        paused = false;
        if (mVideoView != null && !TextUtils.isEmpty(selectedPath) && FileUtils2.isFileExistsSafely(selectedPath)) {
            // A fresh listener is set on each call. Returning true marks every error handled, so
            // VideoView shows no dialog of its own; only MEDIA_ERROR_UNKNOWN raises this
            // fragment's dialog.
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int error, int error1) {
                    AppLogger.info(tag, " error  = " + error + " error1 = " + error1);
                    if (error == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        // Posted through the handler so the dialog is created on its looper.
                        // errorDialogShown keeps repeated errors down to one dialog.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!errorDialogShown) {
                                    errorDialogShown = true;
                                    DialogFactory.createGeneral2Dialog(activity, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            errorDialogShown = false;
                                        }
                                    }, null, null, "此视频无法播放！", "确定", null);
                                }
                            }
                        });

                    }
                    return true;
                }
            });
            playVideo(selectedPath);// 开始播放
            // 预览状态
            if (mVideoView.getVisibility() != View.VISIBLE) {
                AppLogger.debug(TAG, "mVideoView visible  " + mVideoView);
                mVideoView.setVisibility(View.VISIBLE);
            }
        }
        if (showNewMedia) {
            if (mTvNewMedia != null) {
                setNewMediaVisibility(View.VISIBLE);
            }
        }

        if (getHostActivity() != null) {
            ScreenUtils.applyScreenStyle(getHostActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debug(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.debug(TAG, "onPause");
    }

    /**
     * Renders mediaList as square thumbnail cells. A cell whose selecttype is not 0 shows the
     * mask, and tapping a thumbnail moves the selection and plays that video.
     */
    class LocalVideoAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private ArrayList<Mp3Rank> items;

        public LocalVideoAdapter(ArrayList<Mp3Rank> items) {
            super();
            this.items = items;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHeaderHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_upload_local, parent, false);
                holder = new ItemHeaderHolder(convertView);
                convertView.setTag(holder);

                // Sizing happens only when a cell is first inflated; recycled cells keep their
                // size. Width is (screen width − 3 × itemSpace) / 4 and height matches it. For
                // example, 1080 px with itemSpace 12 gives (1080 − 36) / 4 = 261 px squares.
                ViewGroup.LayoutParams itemLayout = holder.rl_item.getLayoutParams();
                itemLayout.width = (DisplayUtils.getScreenWidth(activity)
                        - itemSpace * 3) / 4;
                itemLayout.height = itemLayout.width;
                holder.rl_item.setLayoutParams(itemLayout);
            } else {
                holder = (ItemHeaderHolder) convertView.getTag();
            }

            final Mp3Rank item = items.get(position);

            holder.tv_duration.setText(item.duration);
            if (item.selecttype == 0) {
                holder.iv_album_mask.setVisibility(View.GONE);
            } else {
                holder.iv_album_mask.setVisibility(View.VISIBLE);
            }

            // The thumbnail is loaded from the file path itself.
            GlideUtils.displayUrlWithPlaceholder(item.path, holder.iv_album, R.drawable.default_pic_small);
            // A new listener is bound each time, capturing this position and item, so a recycled
            // cell acts on what it currently shows.
            holder.iv_album.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 隐藏new
                    setNewMediaVisibility(View.GONE);
                    selectedPath = item.path;
                    userSelected = true;
                    // Only the tapped index ends with selecttype 1; all others are reset to 0
                    // before the grid redraws.
                    for (int i = 0; i < mediaList.size(); i++) {
                        if (position == i) {
                            mediaList.get(i).selecttype = 1;
                        } else {
                            mediaList.get(i).selecttype = 0;
                        }
                    }
                    notifyDataSetChanged();
                    playVideo(item.path);
                }
            });
            return convertView;
        }

        public class ItemHeaderHolder {
            @BindView(R.id.iv_album)
            @Nullable
            ImageView iv_album;
            @BindView(R.id.iv_album_mask)
            @Nullable
            ImageView iv_album_mask;
            @BindView(com.ixdatia.fitness.R.id.tv_duration)
            @Nullable
            TextView tv_duration;
            @BindView(com.ixdatia.fitness.R.id.rl_item)
            @Nullable
            RelativeLayout rl_item;

            /**
             * Fills the four optional fields from the cell view; any id missing from the layout
             * leaves its field null.
             */
            ItemHeaderHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Queries the media store in doInBackground, keeps only accepted extensions and caches the
     * result. onPostExecute hands the list to onMediaLoaded on the main thread.
     */
    private class LoadLocalVideosTask extends AsyncTask<String, Void, List<Mp3Rank>> {

        @Override
        protected List<Mp3Rank> doInBackground(String... params) {
            return queryLocalVideos(params);
        }

        @Override
        protected void onPostExecute(List<Mp3Rank> list) {
            deliverResult(list);
        }

        protected List<Mp3Rank> queryLocalVideos(String... params) {
            List<Mp3Rank> medias = MediaUtils.queryVideos(activity);
            // A null query result is passed through and leaves the cache as it was; onMediaLoaded
            // then shows the empty state.
            if (medias == null) {
                return null;
            }
            ArrayList<Mp3Rank> results = new ArrayList<>();
            if (medias != null && medias.size() > 0) {
                List<String> extensionsList = Arrays.asList(extensions);
                for (int i = 0; i < medias.size(); i++) {
                    String filePath = medias.get(i).path;
                    String fileExtension = null;
                    try {
                        // Takes the text from the last dot to the end, lower-cased: /x/Clip.MP4
                        // gives .mp4 and is kept. With no dot, lastIndexOf returns -1 and
                        // substring throws; the catch leaves fileExtension null, so the entry is
                        // skipped.
                        fileExtension = filePath.toLowerCase().substring(filePath.lastIndexOf("."));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(fileExtension) || extensionsList.indexOf(fileExtension) == -1) {
                        AppLogger.debug(tag, "onPostExecute: -------!!!-----" + filePath);
                    } else {
                        results.add(medias.get(i));
                    }
                }
                // 缓存视频列表
                Mp3RankModel m = new Mp3RankModel();
                // Saved as JSON under CACHE_KEY_ALBUM, the key that readCachedMediaJson reads on
                // the next start.
                m.datas = results;
                ObjectCache.saveObject(Mp3RankModel.toJson(m), "CACHE_KEY_ALBUM");
            } else {
                // An empty media list stores an empty string, which parseMediaJson skips.
                ObjectCache.saveObject("", "CACHE_KEY_ALBUM");
            }
            return results;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void deliverResult(List<Mp3Rank> list) {
            super.onPostExecute(list);
            // Feeds the list into the same path the cached load uses, replacing whatever the cache
            // showed.
            onMediaLoaded(list);
        }
    }
}
