/*
 * Plays a video ad in a fragment with a countdown label, a mute toggle, "see more" taps and a
 * no-Wi-Fi prompt, and reports to a VideoAdListener. onAttach reads the duration and close-tip
 * seconds from prefs, onCreateView binds views and installs click handlers, and startCountdown
 * posts countdownRunnable every second. Each tick decrements remainingSeconds, refreshes the label
 * and fires at most one progress milestone; when the count runs out, the fragment removes itself
 * and calls onOver. onPause freezes the countdown through paused and saves the playback position
 * that onResume restores.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.views.FullVideoView;
import com.ixdatia.fitness.R;

public class AdFragment extends BaseFragment {

    @BindView(R.id.videoView)
    FullVideoView mVideoView;
    @BindView(com.bokecc.dance.R.id.tv_ad_time)
    TextView mTvAdTime;
    @BindView(com.bokecc.dance.R.id.iv_silence)
    ImageView mIvSilence;
    @BindView(R.id.rl_root)
    RelativeLayout mRlContainer;
    @BindView(com.bokecc.dance.R.id.ll_more)
    LinearLayout mLlSeeMore;

    @BindView(R.id.iv_cover)
    ImageView mIvCover;
    @BindView(com.bokecc.dance.R.id.play_btn_nowwifi_ad)
    ImageView mIvNoWifi;
    @BindView(com.bokecc.dance.R.id.pb_ad_video)
    ProgressBar mPbAdVideo;

    private Activity activity;

    private String videoUrl;
    /**
     * Total countdown in seconds; 15 unless prefs give a value that parses.
     */
    private int showTotalSeconds = 15;
    /**
     * Seconds that must elapse before the label offers closing and a click on it closes the ad.
     */
    private int tipSeconds = 7;
    /**
     * Counts down from showTotalSeconds; the label and the close rule both take elapsed time as
     * showTotalSeconds minus this.
     */
    private int remainingSeconds = 0;

    private Handler handler = new Handler();
    /**
     * Reposts itself only while not paused and remainingSeconds > 1. A paused run returns without
     * reposting, so startCountdown has to restart it. With 15 seconds, 14 runs take the count from
     * 15 to 1, and the 15th run finds 1, removes the fragment and calls onOver.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (paused) return;
            if (remainingSeconds > 1) {
                remainingSeconds--;
                String seconds = buildCountdownText();
                mTvAdTime.setText(Html.fromHtml(seconds));
                handler.postDelayed(this, 1000);

                if (null != listener) {
                    float position = 1.0F * mVideoView.getCurrentPosition() / mVideoView.getDuration();
                    AppLogger.debug("AdFragment", position + "");
                    // The else-if chain fires at most one milestone per tick, highest first. If
                    // the first check already sees 0.9, onProgress(0) fires now, and 1, 2 and 3
                    // follow on the next three ticks because the position stays above their
                    // thresholds. Any non-zero mark means sent.
                    if ((position >= 0.87) && (progressReported[0] == 0)) {
                        progressReported[0] = 1;
                        listener.onProgress(0);
                    } else if (position > 0.75 && progressReported[1] == 0) {
                        progressReported[1] = 1;
                        listener.onProgress(1);
                    } else if (position > 0.5 && progressReported[2] == 0) {
                        progressReported[2] = 2;
                        listener.onProgress(2);
                    } else if (position > 0.25 && progressReported[3] == 0) {
                        progressReported[3] = 3;
                        listener.onProgress(3);
                    }
                }
            } else {
                // Without a listener the fragment is neither removed nor reported, and the
                // runnable stops reposting.
                if (null != listener) {
                    removeAdFragment(activity);
                    listener.onOver();
                }
            }
        }
    };
    private VideoAdListener listener;
    private boolean muted = false;
    private float volumeBeforeMute = 1; // a player's full volume, which it plays at before the first mute
    private MediaPlayer mediaPlayer;
    /**
     * Mirrors muted as 0 for sound on and 1 for muted.
     */
    private int muteState = 0;
    private boolean paused = false;
    /**
     * Playback position saved in onPause and sought in onResume; 0 until the first pause.
     */
    private int savedPosition;
    /**
     * One flag per onProgress type, indexed the same way, non-zero once that milestone was sent.
     */
    private int[] progressReported = new int[4];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.bokecc.dance.R.layout.fragment_dance_play_header_ad, container, false);
        initViews(view);
        if (null != listener)
            listener.onViewCreate();
        return view;
    }


    /**
     * Integer.valueOf throws NumberFormatException for null or non-numeric text, so each value
     * falls back to its own default independently. The countdown is then reset to the full
     * duration.
     */
    private void readAdConfig() {
        try {
            showTotalSeconds = Integer.valueOf(AppPrefs.getStringByKey(activity, "KEY_VIDEO_AD_SHOW_TIME"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            showTotalSeconds = 15;
        }
        try {
            tipSeconds = Integer.valueOf(AppPrefs.getStringByKey(activity, "KEY_VIDEO_AD_SHOW_TIP"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            tipSeconds = 7;
        }

        remainingSeconds = showTotalSeconds;
    }

    /**
     * Config is read here, before onCreateView, so the countdown fields are set when the views and
     * label are built.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        readAdConfig();
    }

    private void initViews(View view) {
        ButterKnife.bind(this, view);
        mIvSilence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) return; // the ad video is not prepared yet
                if (muted) {
                    mediaPlayer.setVolume(volumeBeforeMute, volumeBeforeMute);
                    mIvSilence.setImageResource(com.bokecc.dance.R.drawable.icon_sound_open);
                    muted = false;
                    muteState = 0;
                } else {
                    mediaPlayer.setVolume(0, 0);
                    mIvSilence.setImageResource(com.bokecc.dance.R.drawable.icon_sound_close);
                    muted = true;
                    muteState = 1;
                }
                // Playback is restarted after each toggle.
                mediaPlayer.start();
            }
        });
        // The player is only obtained here, so the mute button does nothing until the video is
        // prepared.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
            }
        });


        mTvAdTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seconds still to wait before closing is allowed. With 15 and 7 at 8 remaining, 7
                // - (15 - 8) = 0, so the click removes the fragment and calls onClose; at 10
                // remaining the result is 2 and the click is ignored.
                int tick = tipSeconds - (showTotalSeconds - remainingSeconds);
                if (null != listener) {
                    if (tick <= 0) {
                        removeAdFragment(activity);
                        listener.onClose();
                    }
                }
            }
        });

        mLlSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onSeeMore();
                }
            }
        });
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onSeeMore();

            }
        });

        mIvNoWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoWifiDialog();
            }
        });

    }

    public void startCountdown() {
        mTvAdTime.setVisibility(View.VISIBLE);

        String css = buildCountdownText();

        mTvAdTime.setText(Html.fromHtml(css));

        handler.postDelayed(countdownRunnable, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // When videoUrl is empty, the countdown is not restarted here and waits for a call to
        // startCountdown.
        if (!TextUtils.isEmpty(videoUrl)) {
            startCountdown();
        }
        Log.d("adFragment_pos_resume", " pos = " + savedPosition);
        mVideoView.seekTo(savedPosition);
        mVideoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        savedPosition = mVideoView.getCurrentPosition();
        Log.d("adFragment_pos_pause", " pos = " + savedPosition);
        mVideoView.pause();
        // The label hides while paused; startCountdown makes it visible again.
        mTvAdTime.setVisibility(View.GONE);
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Until tipSeconds have elapsed, the label shows the remaining seconds plus the seconds left
     * before closing is allowed; after that it shows the remaining seconds plus the close text.
     * With 15 and 7 at 12 remaining, 3 seconds have elapsed, so it shows 12 and then 4.
     */
    private String buildCountdownText() {
        String ret = "";
        int tick = showTotalSeconds - remainingSeconds;
        boolean closeADCountDown = tick >= tipSeconds;
        if (closeADCountDown) {
            ret = "<font color='#F5A623'>" + remainingSeconds + "</font><font color='#aaaaaa'> | </font>" + "关闭广告";
        } else {
            tick = tipSeconds - tick;
            ret = "<font color='#F5A623'>" + remainingSeconds + "</font><font color='#aaaaaa'> | </font>" + "广告" + tick + "" + "";
        }
        return ret;
    }

    /**
     * Static, so any FragmentActivity can remove the fragment registered under "TAG_AD_FRAG"; the
     * cast fails for other activities. commitAllowingStateLoss lets the removal proceed even after
     * the state is saved.
     */
    public static void removeAdFragment(Activity activity) {

        FragmentActivity fAct = (FragmentActivity) activity;
        FragmentManager fm = fAct.getSupportFragmentManager();

        Fragment adFragment = fm.findFragmentByTag("TAG_AD_FRAG");

        fm.beginTransaction()
                .remove(adFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Only the positive button acts, and only when a listener is set: it hides the no-Wi-Fi icon
     * and calls onNoWifiClick. The negative button does nothing.
     */
    private void showNoWifiDialog() {
        DialogFactory.createGeneralDialogFromRes(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != listener) {
                    mIvNoWifi.setVisibility(View.GONE);
                    listener.onNoWifiClick();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        },
                com.bokecc.dance.R.string.only_wifi_title,
                com.bokecc.dance.R.string.only_wifi_body,
                com.bokecc.dance.R.string.only_wifi_ok,
                com.bokecc.dance.R.string.only_wifi_cancel);

    }

    /**
     * Callbacks the host supplies. onViewCreate fires from onCreateView, onClose from an allowed
     * close click, onSeeMore from the more button or a tap on the video, and onOver when the
     * countdown ends.
     */
    public interface VideoAdListener {
        void onViewCreate();

        void onClose();

        void onSeeMore();

        void onOver();

        /**
         * 4种进度各调用一次
         *
         * @param type 0、0.87 1、0.75 2、0.5 3、0.25
         */
        void onProgress(int type);

        void onNoWifiClick();
    }
}
