/*
 * Binds a list of downloaded items to rows that each show up to two halves: a video half driven by
 * the item's integer status, and a music half driven by its DownloadTask's DownloadState. getView
 * builds or reuses a DownloadView, resets visibility, progress and icons for the current state,
 * and installs click handlers that pass downloads, playback and selection to the
 * DownloadingFragment or to a SelectListener. Rows share adapter state: playingPosition marks the
 * one row whose music plays, selectMode routes half taps to the listener, and each item holds its
 * own ripple AnimatorSet. Sharing may require login, then fetches share metadata from the server
 * and falls back to locally built defaults when the request fails.
 */
package com.bokecc.dance.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.CommonUtils2;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.StorageUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.basic.utils.image.ImageRequestBuilder.ImageLoadCallback2;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.DownloadingFragment;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.interfacepack.DoubleClickListener;
import com.bokecc.dance.models.event.EventShareLogParam;
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel;
import com.bokecc.dance.player.PlayerShareHelper;
import com.bokecc.dance.sdk.DownloadItem;
import com.bokecc.dance.sdk.DownloadView;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.log.ActionLogger;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.datasdk.model.WXShareModel;
import com.ixdatia.liblog.request.ReportParams;
import com.ixdatia.liblog.video.ExposureData;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * Each getView call rebinds a row completely, because recycled views keep whatever visibility,
 * image, tag and listener the previous item left. Any branch that sets a property must have a
 * matching branch that resets it.
 */
public class DownloadAdapter extends BaseAdapter {

    private static final String TAG = "d";
    /**
     * Row layout codes returned by getRowLayoutType. getView's padding switch matches them as the
     * literals 1, 2 and 3, so the values set in the constructor must stay in step with those case
     * labels.
     */
    private final int layoutTypeTwo;
    private final int layoutTypeOne;
    private final int layoutTypeThree;
    private Activity activity;
    private List<DownloadItem> items;
    /**
     * Pixel paddings computed once in the constructor. The large one goes on a row's outer edges
     * and the small one on the edges where the video and music halves meet.
     */
    private int paddingSmall;
    private int paddingLarge;
    private DownloadingFragment fragment;
    /**
     * Adapter position of the row whose music is playing, or -1 when none is. Set by the music
     * tap, cleared by a second music tap, a finished-video tap, the record button and
     * resetPlayingPosition. Read in getView to pick the playing icon and ripple.
     */
    private int playingPosition = -1;
    private EmptyStateListener emptyStateListener;
    /**
     * When true, the next tap on a row control first sets it back to false and calls
     * fragment.setSelectMode(false), then carries on with that control's own action.
     */
    private boolean selectionActive = false;
    private SelectListener selectListener;
    /**
     * While true, rows show check icons, and taps on the video and music halves report their
     * position to selectListener instead of acting. The mask, the title copy gesture and the music
     * download button ignore taps. The send, share and record buttons do not check this flag.
     */
    private boolean selectMode;
    /**
     * Previous page path, passed as the from-module in play reports, track events and share
     * exposure data. Stays empty until setSourcePage is called.
     */
    private String sourcePage = "";
    /**
     * Module code attached to play reports, track events, exposure data, local playback and the
     * play-speed model.
     */
    private String moduleCode = "M022";
    /**
     * Share metadata filled from the server response. Each successful request resets both to empty
     * strings before reading the response. A failed request uses whatever the last success left,
     * or null if no request has succeeded yet.
     */
    private String shareMetaName;
    private String sharePage;
    /**
     * The items list is stored by reference, so later changes made by the caller appear here only
     * after notifyDataSetChanged. The fragment is used both as the target of row actions and as
     * the image-load host.
     */
    public DownloadAdapter(Activity ctx, List<DownloadItem> items, DownloadingFragment fragment) {
        layoutTypeOne = 1;
        layoutTypeTwo = 2;
        layoutTypeThree = 3;
        this.activity = ctx;
        this.items = items;
        this.fragment = fragment;
        // 15 dp and 7.5 dp converted to pixels for the device's density, so the ratio between
        // outer and inner padding stays 2:1 on every screen.
        paddingLarge = CommonUtils.dpToPx(ctx, 15.0f);
        paddingSmall = CommonUtils.dpToPx(ctx, 7.5f);
    }

    public void setEmptyStateListener(EmptyStateListener emptyStateListener) {
        this.emptyStateListener = emptyStateListener;
    }

    public void setSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * 设置选择模式
     * @param selectMode
     */
    public void setSelectMode(boolean selectMode) {
        // Only stores the flag. Rows change to or from select mode on their next getView, so
        // callers need notifyDataSetChanged afterwards.
        this.selectMode = selectMode;
    }

    /**
     * 设置上页面路径
     *
     * @param sourcePage
     */
    public void setSourcePage(String sourcePage) {
        // Read when a local play is logged and when share exposure data is built. It is not
        // applied to rows that are already bound.
        this.sourcePage = sourcePage;
    }

    @Override
    public void notifyDataSetChanged() {
        // The base notification runs first, then the emptiness result is pushed to the listener.
        // Because items is non-null, a listener must have been set before the first call, or this
        // line throws a NullPointerException.
        super.notifyDataSetChanged();
        if (items != null) {
            emptyStateListener.onEmptyStateChanged(items.size() == 0);
        }
    }

    public void resetPlayingPosition() {
        // Clears only the index. It neither stops playback nor cancels a ripple animation, and
        // rows show the change on their next getView.
        playingPosition = -1;
    }

    @Override
    public int getCount() {
        // Requires items to be non-null. Unlike notifyDataSetChanged, it has no null guard.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View target = convertView;
        DownloadView tmp;
        final DownloadItem item = items.get(position);
        // Only a null convertView creates a new DownloadView. Any recycled view is cast back to
        // DownloadView, which relies on the list handing back only views this adapter made.
        if (convertView == null) {
            tmp = new DownloadView(activity);
            if (item != null) {
                tmp.setTag(item.getTitle());
            }
            tmp.setTag(tmp);
            target = tmp;
        } else {
            tmp = (DownloadView) convertView;
        }
        // A null entry skips all binding, and the view is returned as it came in.
        if (item != null) {
            final DownloadTask task = item.getDownloadTask();
            // In select mode, sortOrder 1 shows the selected check and 0 the unselected one on the
            // video half. task.selectState does the same for the music half. Other values leave
            // the icon as the recycled view had it.
            if (selectMode) {
                if (item.sortOrder == 1) {
                    tmp.videoCheckIcon.setImageResource(R.drawable.ic_watch_select);
                } else if (item.sortOrder == 0) {
                    tmp.videoCheckIcon.setImageResource(R.drawable.ic_watch_n);
                }
                if (task != null) {
                    if (task.selectState == 1) {
                        tmp.musicCheckIcon.setImageResource(R.drawable.ic_watch_select);
                    } else if (task.selectState == 0) {
                        tmp.musicCheckIcon.setImageResource(R.drawable.ic_watch_n);
                    }
                }
                tmp.showSelectMode();
            } else {
                tmp.hideSelectMode();
            }
            // 视频的用户头像
            if (item.userBean != null) {
                // The uploader header is shown only when userBean exists. A live_status of 1 adds
                // the live ring, animation and label and sends avatar taps to the live player. Any
                // other value hides them and sends avatar taps to the profile.
                tmp.videoUserLayout.setVisibility(View.VISIBLE);
                tmp.videoUserName.setText(item.userBean.getName());
                ImageLoader.loadUrl(activity, item.userBean.getAvatar()).into(tmp.videoUserAvatar);
                if (item.userBean.getLive_status() == 1) {
                    tmp.videoLiveRing.setVisibility(View.VISIBLE);
                    tmp.videoLiveAnim.setVisibility(View.VISIBLE);
                    tmp.videoLiveLabel.setVisibility(View.VISIBLE);
                    tmp.videoUserAvatar.setOnClickListener(view -> onVideoAvatarLiveClick(item, view));
                    tmp.videoLiveLabel.setOnClickListener(view -> onVideoLiveLabelClick(item, view));
                } else {
                    tmp.videoLiveRing.setVisibility(View.GONE);
                    tmp.videoLiveAnim.setVisibility(View.GONE);
                    tmp.videoLiveLabel.setVisibility(View.GONE);
                    tmp.videoUserAvatar.setOnClickListener(view -> onVideoAvatarClick(item, view));
                }
            } else {
                tmp.videoUserLayout.setVisibility(View.GONE);
            }

            // The record button needs API 18 or later and the camera-background preference. The
            // same condition later chooses between the browse flow and the plain camera.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                    AppPrefs.isCameraBackground(activity)) {
                tmp.recordButton.setVisibility(View.VISIBLE);
            } else {
                tmp.recordButton.setVisibility(View.GONE);
            }
            final String title = item.getTitle();
            // The video half appears only for a non-empty title. The title is also the base of the
            // local file name, title plus ".mp4".
            if (!TextUtils.isEmpty(title)) {
                tmp.videoLayout.setVisibility(View.VISIBLE);
                final String statusText = item.getStatusText();
                item.getProgressText();
                String advanceTime = item.getPic();
                String videoSize = item.getVideoSize();
                String videoPath = item.getVideoPath();
                // A size text of "0M" builds the expected file path. Example: videoPath
                // "/sdcard/dl" and title "abc" give "/sdcard/dl/abc.mp4". An empty videoPath uses
                // the default download directory instead. Assumes getVideoSize never returns null.
                if (videoSize.equals("0M")) {
                    String videoPathStr = TextUtils.isEmpty(videoPath) ? FileUtils2.getCcDownloadDir() + "/".concat(title) + ".mp4" : videoPath + "/".concat(title) + ".mp4";
                    try {
                        FileUtils2.getFileSizeText(videoPathStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                int status = item.getStatus();
                int currentGress = item.getProgress();
                tmp.videoTitle.setText(title);
                tmp.videoStatusText.setVisibility(View.GONE);
                tmp.videoStatusText.setText(statusText);
                tmp.videoProgress.setVisibility(View.VISIBLE);
                tmp.videoStateIcon.setVisibility(View.VISIBLE);
                tmp.videoProgressLayout.setVisibility(View.VISIBLE);
                // The placeholder is set before the remote load starts, so a recycled row never
                // shows the previous item's cover. On a successful load the cover's background
                // turns black.
                tmp.videoCover.setImageResource(R.drawable.defaut_pic);
                if (!TextUtils.isEmpty(advanceTime)) {
                    final DownloadView finalTmp = tmp;
                    ImageLoader.loadUrl(fragment.getHostActivity(),
                            TextFormatUtils.addApiHost(advanceTime))
                            .asDrawable()
                            .listener(new ImageLoadCallback2() {
                                @Override
                                public void onLoadSuccess(Drawable bitmap) {
                                    finalTmp.videoCover.setBackgroundColor(fragment.getHostActivity().getResources().getColor(R.color.c_000000));
                                }

                                @Override
                                public void onLoadFailed() {

                                }
                            })
                            .into(tmp.videoCover);
                }
                // The item's status code picks the video controls. Each case changes only what
                // differs from the defaults set just above.
                switch (status) {
                    // Shows the pause icon with the progress bar empty and its value hidden.
                    case 100:
                        tmp.videoStateIcon.setVisibility(View.VISIBLE);
                        tmp.videoInfoText.setVisibility(View.GONE);
                        tmp.videoProgress.setProgress(0);
                        tmp.videoProgress.setShowProgress(false);
                        tmp.videoPlayIcon.setVisibility(View.GONE);
                        tmp.pauseIcon.setVisibility(View.VISIBLE);
                        break;
                    // The only status that shows live progress; pause and state icons are hidden.
                    case 200:
                        tmp.videoStateIcon.setVisibility(View.GONE);
                        tmp.pauseIcon.setVisibility(View.GONE);
                        tmp.videoProgress.setProgress(currentGress);
                        tmp.videoProgress.setShowProgress(true);
                        tmp.videoPlayIcon.setVisibility(View.GONE);
                        break;
                    // Keeps the current progress value on the bar but does not display it, and
                    // shows the state icon.
                    case 300:
                        tmp.videoStateIcon.setVisibility(View.VISIBLE);
                        tmp.videoProgress.setProgress(currentGress);
                        tmp.videoProgress.setShowProgress(false);
                        tmp.videoPlayIcon.setVisibility(View.GONE);
                        break;
                    // Hides all progress and status views and shows the play icon. This status is
                    // the only one for which a tap plays the video or send offers the file.
                    case 400:
                        tmp.videoStateIcon.setVisibility(View.GONE);
                        tmp.videoProgress.setVisibility(View.GONE);
                        tmp.videoProgressLayout.setVisibility(View.GONE);
                        tmp.videoInfoText.setVisibility(View.GONE);
                        tmp.videoStatusText.setVisibility(View.GONE);
                        tmp.videoPlayIcon.setVisibility(View.VISIBLE);
                        break;
                    // Any other code shows the state icon and keeps the progress value hidden.
                    default:
                        tmp.videoStateIcon.setVisibility(View.VISIBLE);
                        tmp.videoPlayIcon.setVisibility(View.GONE);
                        tmp.videoProgress.setShowProgress(false);
                        break;
                }
                final DownloadView finalTmp1 = tmp;
                // A mask tap outside select mode restarts the download service for this item,
                // whatever the item's status.
                tmp.findViewById(com.ixdatia.fitness.R.id.layout_mask).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        if(selectMode) {
                            return;
                        }
                        if (selectionActive) {
                            selectionActive = false;
                            fragment.setSelectMode(
                                    selectionActive);
                        }
                        fragment.startDownloadService(item);
                    }
                });
                final DownloadView finalTmp2 = tmp;
                // Debounced. In select mode it only reports the position. Otherwise status 400
                // plays the local file and any other status goes to startDownloadService.
                // Exceptions are caught and printed, so a failure never crashes the list.
                tmp.videoLayout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        super.onClick(v);
                        try {
                            if(selectMode) {
                                if (selectListener != null) {
                                    selectListener.onVideoSelect(position);
                                }
                                return;
                            }
                            if (selectionActive) {
                                selectionActive = false;
                                fragment.setSelectMode(
                                        selectionActive);
                            }
                            // Before playing, any music playback is stopped (-1, no path), and
                            // this row's music icon and playingPosition are reset. Other rows'
                            // icons update on their next bind.
                            if (item.getStatus() == 400) {
                                try {
                                    fragment.controlMp3Playback(item.getTitle(), -1, null);
                                    finalTmp2.musicPlayIcon.setImageResource(R.drawable.icon_music_cover);
                                    playingPosition = -1;
                                    // A true result from renameMediaFile (mode 0 for video) is
                                    // handled as the file being gone, so the download task is
                                    // restarted instead of playing.
                                    if (FileUtils2.renameMediaFile(item.getVideoPath(), item.getTitle(),
                                            0)) {
                                        ToastUtil.getInstance().showToastSafe(activity, "文件已经不存在，正在重新为你下载");
                                        fragment.startDownloadTask(item);
                                    } else {
                                        logItemShown(item);
                                        // The rank passed on is 1-based. For example, row 0 plays
                                        // with rank 1, and buildPlaySpeedModel stores the position
                                        // as "1".
                                        IntentUtils.playLocalVideo(fragment.getActivity(), item.getTitle(),
                                                item.getVideoPath(),item.getVideoId(),position + 1,
                                                moduleCode, item.getShowRank(),
                                                buildPlaySpeedModel(position + 1)
                                        );
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                fragment.startDownloadService(item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                // Outside select mode, the gesture copies the item's video URL, behind a fixed
                // label, to the clipboard and confirms with a toast.
                tmp.videoTitle.setOnClickListener(new DoubleClickListener(3, new DoubleClickListener.OnDoubleClickListener() {
                    @Override
                    public void onDoubleClick() {
                        if(selectMode) {
                            return;
                        }
                        CommonUtils.copyToClipboard(fragment.getActivity(),"下载地址： " + item.getVideoUrl());
                        ToastUtil.getInstance().showToastSafe(fragment.getActivity(), "已复制");
                    }
                }));

                // Sending needs a non-empty video path, a file that is still present and status
                // 400. The file offered is videoPath + "/" + title + ".mp4". A missing file
                // restarts the download instead.
                tmp.videoSendButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        super.onClick(v);
                        if (selectionActive) {
                            selectionActive = false;
                            fragment.setSelectMode(
                                    selectionActive);
                        }
                        if (TextUtils.isEmpty(item.getVideoPath())) return;
                        if (FileUtils2.renameMediaFile(item.getVideoPath(),
                                item.getTitle(), 0)) {
                            ToastUtil.getInstance().showToastSafe(activity,
                                    "文件已经不存在，正在重新为你下载");
                            fragment.startDownloadTask(item);
                        } else {
                            if (item.getStatus() == 400) {
                                IntentUtils.openSendFile(activity, item.getVideoPath() + "/" + item.getTitle() + ".mp4");
                            } else {
                                ToastUtil.getInstance().showToastSafe(activity,
                                        "视频还没有下载完成，不能发送到电脑哦");
                            }
                        }
                    }
                });
                // Always shares in the default mode. The share tip is hidden after the share flow
                // starts, whether or not the share goes through.
                tmp.shareButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        super.onClick(v);
                        if (selectionActive) {
                            selectionActive = false;
                            fragment.setSelectMode(
                                    selectionActive);
                        }
                        if (item != null) {
                            shareItem(item, PlayerShareHelper.INSTANCE.getModeDefault());
                        }
                        finalTmp1.shareTip.setVisibility(View.GONE);
                    }
                });
            } else {
                tmp.videoLayout.setVisibility(View.GONE);
            }

            // The music half appears only when the item has a DownloadTask. Its header repeats the
            // video half's uploader logic with the music views.
            if (task != null) {
                // 视频的用户头像
                if (item.userBean != null) {
                    tmp.musicUserLayout.setVisibility(View.VISIBLE);
                    tmp.musicUserName.setText(item.userBean.getName());
                    ImageLoader.loadUrl(activity, item.userBean.getAvatar()).into(tmp.musicUserAvatar);
                    if (item.userBean.getLive_status() == 1) {
                        tmp.musicLiveRing.setVisibility(View.VISIBLE);
                        tmp.musicLiveAnim.setVisibility(View.VISIBLE);
                        tmp.musicLiveLabel.setVisibility(View.VISIBLE);
                        tmp.musicUserAvatar.setOnClickListener(view -> onMusicAvatarLiveClick(item, view));
                        tmp.musicLiveLabel.setOnClickListener(view -> onMusicLiveLabelClick(item, view));
                    } else {
                        tmp.musicLiveRing.setVisibility(View.GONE);
                        tmp.musicLiveAnim.setVisibility(View.GONE);
                        tmp.musicLiveLabel.setVisibility(View.GONE);
                        tmp.musicUserAvatar.setOnClickListener(view -> onMusicAvatarClick(item, view));
                    }
                } else {
                    tmp.musicUserLayout.setVisibility(View.GONE);
                }
                tmp.musicLayout.setVisibility(View.VISIBLE);
                final DownloadState state = task.getState();
                String fileName = task.getName();
                String vid = task.getVid();
                String musicpath = task.getMusicPath();
                String rapspath = task.getRapsPath();
                // Runs on every bind of this row, once for the music path and once for the raps
                // path.
                FileUtils2.copyToCameraAlbum(musicpath);
                FileUtils2.copyToCameraAlbum(rapspath);
                int progress = task.getProgress();
                // This field is null-checked, unlike the other row views, so a row can lack the
                // vid text.
                if (tmp.musicVidText != null) {
                    if (!TextUtils.isEmpty(vid)) {
                        tmp.musicVidText.setVisibility(View.VISIBLE);
                        tmp.musicVidText.setText(vid);
                    } else {
                        tmp.musicVidText.setVisibility(View.GONE);
                    }
                }
                // Defaults that the state switch below overrides. Setting them here keeps a
                // recycled row from keeping the previous item's music state.
                tmp.musicTitle.setText(fileName);
                tmp.musicPlayIcon.setVisibility(View.GONE);
                tmp.musicProgress.setVisibility(View.VISIBLE);
                tmp.pauseIcon.setVisibility(View.VISIBLE);
                tmp.musicDownloadButton.setVisibility(View.VISIBLE);
                tmp.musicStatusText.setVisibility(View.GONE);
                tmp.musicProgress.setProgress(progress);

                // The download state picks the music controls. FINISHED hides progress, download
                // button and time text and shows the play icon.
                switch (state) {
                    // Not started: no pause icon, no time text, and the progress value is hidden.
                    case INITIALIZE:
                        tmp.pauseIcon.setVisibility(View.GONE);
                        tmp.musicTimeText.setVisibility(View.GONE);
                        tmp.musicProgress.setShowProgress(false);
                        break;
                    case DOWNLOADING:
                        tmp.pauseIcon.setVisibility(View.GONE);
                        tmp.musicProgress.setProgress(progress);
                        tmp.musicProgress.setShowProgress(true);
                        break;
                    case FINISHED:
                        tmp.pauseIcon.setVisibility(View.GONE);
                        tmp.musicProgress.setVisibility(View.GONE);
                        tmp.musicDownloadButton.setVisibility(View.GONE);
                        tmp.musicStatusText.setVisibility(View.GONE);
                        tmp.musicTimeText.setVisibility(View.GONE);
                        tmp.musicPlayIcon.setVisibility(View.VISIBLE);
                        break;
                    // PAUSE and the default branch both show the pause icon with the progress
                    // value hidden.
                    case PAUSE:
                        tmp.pauseIcon.setVisibility(View.VISIBLE);
                        tmp.musicProgress.setProgress(progress);
                        tmp.musicProgress.setShowProgress(false);
                        break;
                    default:
                        tmp.pauseIcon.setVisibility(View.VISIBLE);
                        tmp.musicProgress.setProgress(progress);
                        tmp.musicProgress.setShowProgress(false);
                        tmp.musicStatusText.setVisibility(View.GONE);
                        tmp.musicStatusText.setText("暂停中");
                        break;
                }

                // The musicLayout tag "1" or "0" records whether this row plays. The music tap
                // reads it to decide between stopping and starting. The ripple is restarted here,
                // or cancelled for non-playing rows so a recycled view loses any ripple left over.
                if (position == playingPosition) {
                    tmp.musicPlayIcon.setImageResource(R.drawable.icon_down_playing);
                    tmp.musicLayout.setTag("1");
                    startCoverAnimation(tmp,item);
                } else {
                    tmp.musicLayout.setTag("0");
                    tmp.musicPlayIcon.setImageResource(R.drawable.icon_music_cover);
                    tmp.playingRipple.setVisibility(View.INVISIBLE);
                    stopCoverAnimation(item);
                }
                final DownloadView finalTmp = tmp;
                // In select mode it only reports the position. A finished download toggles
                // playback through the view tag. Any other state hands the task to
                // toggleMp3Download.
                tmp.musicLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        if(selectMode) {
                            if (selectListener != null) {
                                selectListener.onMp3Select(position);
                            }
                            return;
                        }
                        if (selectionActive) {
                            selectionActive = false;
                            fragment.setSelectMode(
                                    selectionActive);
                        }
                        // A true renameMediaFile result in mode 1 (music) is handled as the file
                        // being gone, and the download is retried.
                        if (task.getState() == DownloadState.FINISHED) {
                            if (FileUtils2.renameMediaFile(task.getSavePath(),
                                    task.getName(), 1)) {
                                ToastUtil.getInstance().showToastSafe(activity,
                                        "文件已经不存在，正在重新为你下载");
                                fragment.retryMp3Download(task);
                            } else {
                                if (view.getTag().toString().equals("1")) {
                                    finalTmp.musicPlayIcon.setImageResource(R.drawable.icon_music_cover);
                                    view.setTag("0");
                                    fragment.controlMp3Playback(task.getName(), -1, task.getSavePath());
                                    playingPosition = -1;
                                    stopCoverAnimation(item);
                                } else {
                                    // Before starting, the item's old animation is cancelled, so
                                    // only one ripple AnimatorSet runs per item. Playback starts
                                    // with 1 and the save path.
                                    stopCoverAnimation(item);
                                    startCoverAnimation(finalTmp,item);
                                    StatUtils.countEvent(activity,"EVENT_LIXIAN_AUDIO_NUM_FOUR_FIVE");
                                    playingPosition = position;
                                    finalTmp.musicPlayIcon.setImageResource(R.drawable.icon_down_playing);
                                    view.setTag("1");
                                    fragment.controlMp3Playback(task.getName(), 1, task.getSavePath());
                                }
                            }
                        } else {
                            fragment.toggleMp3Download(task);
                        }
                    }
                });

                // Returning false leaves the long press unconsumed, so no long-press action takes
                // place and the normal click still follows.
                tmp.musicLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                // Outside select mode, it passes the task to the fragment whatever its state. The
                // music half tap does the same for unfinished downloads.
                tmp.musicDownloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        if(selectMode) {
                            return;
                        }
                        if (selectionActive) {
                            selectionActive = false;
                            fragment.setSelectMode(
                                    selectionActive);
                        }
                        fragment.toggleMp3Download(task);
                    }
                });

                // Sending needs a save path, a file that is still present and a FINISHED state.
                // The file offered is savePath + "/" + fileName.
                tmp.musicSendButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        super.onClick(v);
                        if (selectionActive) {
                            selectionActive = false;
                            fragment.setSelectMode(
                                    selectionActive);
                        }
                        if (TextUtils.isEmpty(task.getSavePath())) return;
                        if (FileUtils2.renameMediaFile(task.getSavePath(),
                                task.getName(), 1)) {
                            ToastUtil.getInstance().showToastSafe(activity,
                                    "文件已经不存在，正在重新为你下载");
                            fragment.retryMp3Download(task);
                        } else {
                            if (task.getState() == DownloadState.FINISHED) {
                                IntentUtils.openSendFile(activity, task.getSavePath() + "/" + task.getFileName());
                            } else {
                                ToastUtil.getInstance().showToastSafe(activity,
                                        "舞曲还没有下载完成，不能发送到电脑哦");
                            }
                        }
                    }
                });

                // Needs a save path and a file that is still present; a missing file retries the
                // download. Any playing music is stopped first. Recording starts only once the
                // download has finished.
                tmp.recordButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        StatUtils.countEvent(activity, "EVENT_DOWNLOAD_MUSIC_DANCE_RECORD");
                        if (TextUtils.isEmpty(task.getSavePath())) return;
                        if (FileUtils2.renameMediaFile(task.getSavePath(),
                                task.getName(), 1)) {
                            ToastUtil.getInstance().showToastSafe(activity,
                                    "文件已经不存在，正在重新为你下载");
                            fragment.retryMp3Download(task);
                        } else {
                            if (playingPosition != -1) {
                                fragment.controlMp3Playback(task.getName(), -1, task.getSavePath());
                                playingPosition = -1;
                            }
                            if (task.getState() == DownloadState.FINISHED) {
                                // Describes the downloaded track for the recording flow. Every
                                // ".mp3" in the file name is removed, so "song.mp3" becomes
                                // "song". The path is savePath + "/" + fileName.
                                Mp3Rank cell = new Mp3Rank();
                                String name = task.getFileName();
                                cell.team = task.getTeam();
                                cell.name = name.replace(".mp3", "");
                                cell.path = task.getSavePath() + "/" + task.getFileName();
                                cell.customType = 1;
                                cell.id = task.getMp3Id();
                                cell.mp3url = task.getMp3Url();
                                cell.creatTime = task.getCreateTime();
                                cell.isDownload = true;
                                cell.ument_action = "已下载舞曲";
                                StatUtils.countEvent(activity, "EVENT_CAMREA_SELECT_MUSIC");
                                // 根据安卓版本跳转到不同的录制模式。
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                                        && AppPrefs.isCameraBackground(activity)) {
                                    if (!cell.isDownload && StorageUtils.checkLowMemory((FragmentActivity) activity,
                                            629145600L)) {
                                        return;
                                    }
                                    // Reports both click events before opening the browse flow.
                                    EventLog.reportEvent2("e_show_down_click");
                                    EventLog.reportEventWithSource("e_show_dance_button", "6");
                                    // Parameters read by the browse screen: a fixed type, the
                                    // track id and path, and a fixed source value of "2".
                                    HashMap<String, Object> hashMap = new HashMap<>();
                                    hashMap.put("type", "xiuwu");
                                    hashMap.put("mp3id", cell.id);
                                    hashMap.put("mp3path", cell.path);
                                    hashMap.put("from", "2");
                                    IntentUtils.openBrowse((FragmentActivity) activity, hashMap);

                                } else {
                                    // Without API 18 or the camera-background preference, opens
                                    // the camera with no track attached.
                                    IntentUtils.openVideoCamera((FragmentActivity) activity);
                                }
                            } else {
                                ToastUtil.getInstance().showToastSafe(activity,
                                        "请稍等，舞曲下载完才能秀舞哦~");
                            }
                        }
                    }
                });
            } else {
                tmp.musicLayout.setVisibility(View.GONE);
            }
            // The bottom layout is hidden on every bind.
            tmp.bottomLayout.setVisibility(View.GONE);

            // 根据显示情况设置padding值
            switch (getRowLayoutType(tmp)) {
                case 1:
                    tmp.musicLayout.setPadding(0, paddingSmall, 0, paddingLarge);
                    tmp.videoLayout.setPadding(0, paddingLarge, 0, paddingSmall);
                    break;
                case 2:
                    tmp.videoLayout.setPadding(0, paddingLarge, 0, paddingLarge);
                    break;
                case 3:
                    tmp.musicLayout.setPadding(0, paddingLarge, 0, paddingLarge);
                    break;
            }
        }
        return target;
    }

    @SensorsDataInstrumented
    private void onVideoAvatarLiveClick(DownloadItem item, View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

        CommonUtils2.disableForDelay(view, 300);
        IntentUtils.openLivePlayChecked(activity, item.userBean.getUid(), "我的下载", "我的下载", 6);
    }

    @SensorsDataInstrumented
    private void onVideoLiveLabelClick(DownloadItem item, View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

        CommonUtils2.disableForDelay(view, 300);
        IntentUtils.openLivePlayChecked(activity, item.userBean.getUid(), "我的下载", "我的下载", 6);
    }

    @SensorsDataInstrumented
    private void onVideoAvatarClick(DownloadItem item, View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

        CommonUtils2.disableForDelay(view, 300);
        // Opens the uploader's profile instead of the live player. This is used when live_status
        // is not 1.
        IntentUtils.openUserProfileFrom(activity, item.userBean.getUid(), 15);
    }

    @SensorsDataInstrumented
    private void onMusicAvatarLiveClick(DownloadItem item, View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

        CommonUtils2.disableForDelay(view, 300);
        IntentUtils.openLivePlayChecked(activity, item.userBean.getUid(), "我的下载", "我的下载", 6);
    }

    @SensorsDataInstrumented
    private void onMusicLiveLabelClick(DownloadItem item, View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

        CommonUtils2.disableForDelay(view, 300);
        IntentUtils.openLivePlayChecked(activity, item.userBean.getUid(), "我的下载", "我的下载", 6);
    }

    @SensorsDataInstrumented
    private void onMusicAvatarClick(DownloadItem item, View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

        CommonUtils2.disableForDelay(view, 300);
        IntentUtils.openUserProfileFrom(activity, item.userBean.getUid(), 15);
    }

    /**
     * Sends two records for one local play, a video report and an action track event. Both carry
     * page "P015", moduleCode, sourcePage and the item's show rank.
     */
    private void logItemShown(DownloadItem item){
        new ReportParams.Builder()
                .setVideoId(item.getVid())
                .setModuleName(moduleCode)
                .setPageName("P015")
                .setShowRank(item.getShowRank())
                .setFromModule(sourcePage)
                .setPage("1")
                .setRefreshNo("1")
                .setVideoUid(item.getUid())
                .build().reportVideo();

        ActionLogger.TrackEventBuilder trackEvent = new ActionLogger.TrackEventBuilder()
                .setPageName("P015")
                .setModuleName(moduleCode)
                .setFromModule(sourcePage)
                .setRefreshNo("1")
                .setVideoId(item.getVid())
                .setShowRank(item.getShowRank())
                .setPosition(item.getPosition())
                .setVideoType("1")
                .setVideoUid(item.getUid());

        ActionLogger.LogSender.send(trackEvent);
    }


    /**
     * 获取当前row的类型
     * <p>
     * 视频显示/音频显示
     * 视频显示/音频不显示
     * 视频不显示/音频显示
     */
    private int getRowLayoutType(DownloadView rowView) {

        // Reads the visibility that getView has just set. Both halves visible gives 1, only video
        // 2, only music 3, and neither falls back to 1.
        if (rowView.videoLayout.getVisibility() == View.VISIBLE && rowView.musicLayout.getVisibility() == View.VISIBLE) {
            return layoutTypeOne;
        } else if (rowView.videoLayout.getVisibility() == View.VISIBLE && rowView.musicLayout.getVisibility() != View.VISIBLE) {
            return layoutTypeTwo;
        } else if (rowView.videoLayout.getVisibility() != View.VISIBLE && rowView.musicLayout.getVisibility() == View.VISIBLE) {
            return layoutTypeThree;
        } else {
            return layoutTypeOne;
        }
    }

    /**
     * The AnimatorSet is stored on the item, not the view, so it follows the data item when rows
     * are recycled. Any existing set is cancelled first, so an item never runs two ripples.
     */
    private void startCoverAnimation(final DownloadView view, final DownloadItem item) {
        if (item.animationState != null) {
            stopCoverAnimation(item);
        }
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view.playingRipple, "scaleX",
                0.0f, 1.5f);
        scaleXAnimator.setDuration(1000L);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view.playingRipple, "scaleY",
                0.0f, 1.5f);
        scaleYAnimator.setDuration(1000L);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view.playingRipple, "alpha",
                1f, 0f);
        alphaAnimator.setDuration(1000L);
        // The visibility listener sits on the Y scale animator only, which is enough because all
        // three animators start and stop together inside the set.
        scaleYAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.playingRipple.setVisibility(View.VISIBLE);
            }

            @Override
            @TargetApi(11)
            public void onAnimationEnd(Animator animation) {
                view.playingRipple.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.playingRipple.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        item.animationState = new AnimatorSet();
        item.animationState.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);
        // A repeat count of -1 is ObjectAnimator.INFINITE. The ripple grows from 0 to 1.5 times
        // its size while fading from 1 to 0 every second until the set is cancelled.
        scaleYAnimator.setRepeatCount(-1);
        scaleXAnimator.setRepeatCount(-1);
        alphaAnimator.setRepeatCount(-1);
        item.animationState.setInterpolator(new DecelerateInterpolator());
        item.animationState.start();
    }

    /**
     * Cancelling fires onAnimationCancel, which hides the ripple. Clearing the field lets the next
     * start skip its cancel step.
     */
    private void stopCoverAnimation(DownloadItem item) {
        if (item.animationState != null) {
            item.animationState.cancel();
            item.animationState = null;
        }
    }

    private void shareItem(DownloadItem item, int mode) {
        // The share event is counted before the null check, so even a null item is counted.
        StatUtils.countEvent(activity, "EVENT_DOWNLOAD_VIDEO_SHARE");
        if (item == null)
            return;

        // When the preference is "1", a logged-out user gets a toast and the login screen instead
        // of a share. Any other value shares at once.
        if ("1".equals(AppPrefs.getShareIsLogin(activity))) {
            if (!AccountUtils.isLoggedIn()) {
                ToastUtil.getInstance().showToastRes(activity,R.string.txt_share_login);
                IntentUtils.showLogin(activity);
            } else {
                requestAndShare(item, mode);
            }
        } else {
            requestAndShare(item, mode);
        }
    }

    private void requestAndShare(DownloadItem item, int mode) {
        if (item == null)
            return;
        // Single-element arrays act as mutable holders, because the anonymous callback can only
        // capture effectively final locals but must be able to replace these defaults.
        final String[] pic = {item.getPic()};
        final String[] title = {"给您分享一个好看的视频，" + item.getTitle()};
        final String[] subtitle = {activity.getResources().getString(
                R.string.share_sub_title)};
        // The fallback share link is built from the title and video id with fixed source tags. It
        // is used when the server sends no H5 URL or the request fails.
        final String[] url = {TextFormatUtils.buildPlayUrl(item.getTitle(),
                item.getVideoId(),
                null, "client_down", "ixdatia_android")};
        ApiRequestHelper.getInstance().requestWithCallback(
                (BaseActivity) activity,
                ApiRequestHelper.getBasicService2().getWeixinShare(
                        item.getVideoId()), new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object returnData, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        WXShareModel share = (WXShareModel) returnData;
                        // Each server field replaces its default only when non-empty. A null
                        // response keeps all the defaults.
                        if (share != null) {
                            if (!TextUtils.isEmpty(share.getShare_pic())) {
                                pic[0] = share.getShare_pic();
                            }
                            if (!TextUtils.isEmpty(share.getShare_title())) {
                                title[0] = share.getShare_title();
                            }
                            if (!TextUtils.isEmpty(share.getShare_sub_title())) {
                                subtitle[0] = share.getShare_sub_title();
                            }
                            shareMetaName = "";
                            sharePage = "";
                            if(share.getPlay_share() != null){
                                if(!TextUtils.isEmpty(share.getPlay_share().getMeta_name())){
                                    shareMetaName = share.getPlay_share().getMeta_name();
                                }
                                if(!TextUtils.isEmpty(share.getPlay_share().getPage())){
                                    sharePage = share.getPlay_share().getPage();
                                }
                            }
                            // The server's H5 URL gets the same video id and source tags appended
                            // that the fallback link was built with.
                            if (!TextUtils.isEmpty(share.getShare_h5_url())) {
                                url[0] = TextFormatUtils.appendPlayParams(share.getShare_h5_url(),
                                        item.getVideoId(), "client_down", "ixdatia_android");
                            }
                        }
                        ExposureData exposureData  = new ExposureData.ExposureDataBuilder()
                                .setCPage("P015")
                                .setCModule(moduleCode)
                                .setFModule(sourcePage)
                                .build();
                        // Three modes are handled. The default mode posts a sticky log event and
                        // opens the light share sheet. Cover and video modes go through
                        // PlayerShareHelper with the exposure data. Any other mode shares nothing.
                        if (mode == PlayerShareHelper.INSTANCE.getModeDefault()) {
                            // Posted sticky, so a subscriber that registers after the share screen
                            // opens still receives the logging parameters.
                            EventBus.getDefault().postSticky(new EventShareLogParam(exposureData, null));
                            IntentUtils.shareVideoWithLite(activity, TextFormatUtils.addApiHost(pic[0]),
                                    url[0], subtitle[0], item.getVideoId(),
                                    title[0], "分享到", 1, "0",
                                    shareMetaName, sharePage);
                        }
                        else if (mode == PlayerShareHelper.INSTANCE.getModeCover()) {
                            PlayerShareHelper.INSTANCE.shareVideoWithModel(activity, TextFormatUtils.addApiHost(pic[0]),
                                    url[0], title[0], subtitle[0], item.getVideoId(),
                                    sharePage, shareMetaName, "0", null, exposureData);
                        }
                        else if (mode == PlayerShareHelper.INSTANCE.getModeVideo()) {
                            PlayerShareHelper.INSTANCE.shareVideo(activity, TextFormatUtils.addApiHost(pic[0]),
                                    url[0], title[0], subtitle[0], item.getVideoId(), null, exposureData);
                        }
                    }

                    @Override
                    public void onFailure(String code, int errorCode) throws Exception {
                        ExposureData exposureData  = new ExposureData.ExposureDataBuilder()
                                .setCPage("P015")
                                .setCModule(moduleCode)
                                .setFModule(sourcePage)
                                .build();
                        if (mode == PlayerShareHelper.INSTANCE.getModeDefault()) {
                            EventBus.getDefault().postSticky(new EventShareLogParam(exposureData, null));
                            IntentUtils.shareVideoWithLite(activity, TextFormatUtils.addApiHost(pic[0]),
                                    url[0], subtitle[0], item.getVideoId(),
                                    title[0], "分享到", 1, "0",  shareMetaName, sharePage);
                        }
                        else if (mode == PlayerShareHelper.INSTANCE.getModeCover()) {
                            PlayerShareHelper.INSTANCE.shareVideoWithModel(activity, TextFormatUtils.addApiHost(pic[0]),
                                    url[0], title[0], subtitle[0], item.getVideoId(),
                                    sharePage, shareMetaName, "0", null, exposureData);
                        }
                        else if (mode == PlayerShareHelper.INSTANCE.getModeVideo()) {
                            PlayerShareHelper.INSTANCE.shareVideo(activity, TextFormatUtils.addApiHost(pic[0]),
                                    url[0], title[0], subtitle[0], item.getVideoId(), null, exposureData);
                        }
                    }
                });
    }

    /**
     * 选择模式下点击列表项的回调
     */
    public interface SelectListener {
        /**
         * onVideoSelect comes from a video half tap and onMp3Select from a music half tap,
         * both carrying the adapter position.
         */
        public void onVideoSelect(int position);

        public void onMp3Select(int position);
    }

    /**
     * 监听列表为空的状态
     */
    public interface EmptyStateListener {
        /**
         * Called after every notifyDataSetChanged with true when the list has no items.
         */
        public void onEmptyStateChanged(boolean isEmpty);
    }

    @Override
    public boolean isEmpty() {
        // Always false, so the list never treats the adapter as empty; emptiness is reported only
        // through EmptyStateListener.
        return false;
    }

    /**
     * The position passed in is already 1-based and is stored as a string; for example, 3 becomes
     * "3". The video type and uploader fields stay empty strings.
     */
    private VideoPlaySpeedModel buildPlaySpeedModel(int position) {
        VideoPlaySpeedModel videoPlaySpeedModel = new VideoPlaySpeedModel();
        videoPlaySpeedModel.page = "1";
        videoPlaySpeedModel.position = position + "";
        videoPlaySpeedModel.f_module = moduleCode;
        videoPlaySpeedModel.videotype = "";
        videoPlaySpeedModel.vtype = "";
        videoPlaySpeedModel.vuid = "";
        return videoPlaySpeedModel;
    }

}
