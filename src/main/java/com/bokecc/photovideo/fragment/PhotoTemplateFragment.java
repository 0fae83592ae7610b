/*
 * Plays one template's looping preview video inside a pager page, with title and photo-count text.
 * Three conditions gate loading: the model read from arguments in lazyLoad, viewCreated set in
 * onCreateView, and userVisible set in onUserVisible. refreshData runs from both of the latter two
 * and starts playback only when all three hold. Becoming invisible, onPause and a prepare callback
 * that arrives while the page is hidden all pause the video, and onDestroyView releases the player
 * and resets both flags.
 */
package com.bokecc.photovideo.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.fragment.BaseFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.PhotoTemplateModel;
import com.ixdatia.libijk.core.IjkVideoView;

import java.util.Random;

import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PhotoTemplateFragment extends BaseFragment {

    String TAG = "PhotoTemplateFragment";

    @BindView(R.id.video_view)
    IjkVideoView mVideoView;
    @BindView(com.ixdatia.fitness.R.id.rl_container)
    RatioRelativeLayout mRlContainer;
    @BindView(R.id.iv_pause)
    ImageView mIvPause;
    @BindView(com.ixdatia.fitness.R.id.bufferProgressBar)
    ProgressBar mLoadingProgressBar;
    @BindView(com.ixdatia.fitness.R.id.tv_title)
    TextView mTvTitle;
    @BindView(com.ixdatia.fitness.R.id.tv_num)
    TextView mTvNum;

    /**
     * Filled only by lazyLoad; refreshData does nothing while it is null.
     */
    PhotoTemplateModel model;

    private boolean viewCreated = false;
    private boolean userVisible = false;
    /**
     * Placeholder backgrounds; one is picked at random each time the view is created.
     */
    String[] colors = {"#FFBEBE", "#DB8E62", "#C3AC5E", "#8BB06A", "#5DA29D", "#57839F", "#888888", "#EAEAEA", "#C8C8C8"};

    /**
     * The model travels as a Serializable argument so the fragment can be rebuilt from its
     * arguments.
     */
    public static PhotoTemplateFragment newInstance(PhotoTemplateModel model) {
        PhotoTemplateFragment fragment = new PhotoTemplateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Set before initPreviewControls, whose final refreshData call checks this flag.
        viewCreated = true;
        View view = inflater.inflate(R.layout.fragment_photo_template, container, false);
        ButterKnife.bind(this, view);
        initPreviewControls();
        return view;
    }

    private void initPreviewControls() {
        // The same random index colours both container and video view, so the two match while the
        // video loads.
        int index = new Random().nextInt(colors.length);
        mRlContainer.setBackgroundColor(Color.parseColor(colors[index]));
        mVideoView.setAspectRatio(1);
        mVideoView.setBackgroundColor(Color.parseColor(colors[index]));
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // The 200 ms delay runs after prepare; if the page has become hidden by then, the
                // freshly started video is paused instead of left playing.
                mVideoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingProgressBar.setVisibility(View.GONE);
                        boolean isvisible = userVisible;
                        if (isvisible) {
                            mIvPause.setVisibility(View.GONE);
                        } else {
                            pause();
                        }
                    }
                }, 200);

            }
        });

        // Loop playback
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                mVideoView.seekTo(0);
                mVideoView.start();
            }
        });
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN toggles playback, and returning false leaves the touch to the
                // view's own handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mVideoView.isPlaying()) {
                        pause();
                    } else {
                        play();
                    }
                }
                return false;
            }
        });
        mIvPause.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (mVideoView.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });

        // Covers the case where the page was already visible before its view existed.
        refreshData();
    }

    private void refreshData() {
        if (model == null || !viewCreated || !userVisible) return;
        mTvTitle.setText(model.getTitle());
        // Shows the best photo count and then the minimum required, e.g. max 9 and min 3 gives
        // "9张照片最佳, 至少需要3张照片".
        mTvNum.setText(model.getMax_num() + "张照片最佳, 至少需要" + model.getMin_num() + "张照片");
        playVideo();
    }

    @Override
    protected void lazyLoad() {
        // Reads back the model stored by newInstance; a missing entry leaves it null, so
        // refreshData keeps skipping.
        model = (PhotoTemplateModel) getArguments().get("model");
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        userVisible = true;
        refreshData();
        //播放视频
    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        userVisible = false;
        // The null check covers calls made before the views are bound, and the icon is shown here
        // even when pause below skips its work.
        if (mIvPause != null && mIvPause.getVisibility() == View.GONE) {
            mIvPause.setVisibility(View.VISIBLE);
        }
        pause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void play() {
        if (isAdded()) {
            mVideoView.start();
            mIvPause.setVisibility(View.GONE);
        }
    }

    private void pause() {
        // Skipped when the player reports state 1, which leaves the pause icon as it is.
        if (isAdded() && mVideoView.getCurrentState() != 1) {
            mVideoView.pause();
            mIvPause.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing userVisible makes a prepare callback arriving after this point pause rather
        // than play.
        userVisible = false;
        pause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting both flags keeps refreshData from touching released views until onCreateView
        // runs again.
        viewCreated = false;
        userVisible = false;
        if (mVideoView != null) {
            mVideoView.release(true);
        }
    }


    private void playVideo() {
        Log.d(TAG, "playVideo:  ----    " + TextFormatUtils.addAltHost(model.getPreview_url()));
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        // Stopping first drops any earlier stream before the new path is set, and seekTo(0)
        // followed by start plays it from the beginning. The loading bar stays until the prepare
        // callback hides it.
        mVideoView.stopPlayback();
        mVideoView.setVideoPath(TextFormatUtils.addAltHost(model.getPreview_url()));
        mVideoView.seekTo(0);
        mVideoView.start();
    }
}
