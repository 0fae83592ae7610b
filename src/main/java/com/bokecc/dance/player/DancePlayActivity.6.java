package com.bokecc.dance.player;

import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;

import butterknife.BindView;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.dance.ads.manager2.AdPatchController;
import com.bokecc.dance.activity.localPlayer.SectionPlayController;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.player.delegate.MediaPlayerDelegate;
import com.bokecc.projection.ProjectionCallback;
import com.ixdatia.datasdk.model.PlayUrl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class DancePlayActivity extends BaseActivity implements Animation.AnimationListener, ProjectionCallback {

    String mTag;

    // 1 means gestures are ignored
    private int endAdMode;

    private TextView mTvLoadingHint;

    private SectionPlayController localPlayer;

    // vertical range used to scale brightness drags
    private int verticalRange;

    private boolean canSeek = false;

    private int mFlowerCount = 0;

    private ArrayList<PlayUrl> playUrls = new ArrayList<>(); //视频url地址
    private ArrayList<PlayUrl> sdUrls = new ArrayList<>();
    private String currentKey = "";

    private boolean brightnessSaved = true;

    private boolean mIsHdSupported = false;
    private int adConfigType = 1;
    private boolean adEnabled = false;

    // 0: idle, 2: brightness, 3: seek
    private int gestureState;

    private AdPatchController adManager;

    private boolean adShowing = false;

    private static class UploadFinishRunnable implements java.lang.Runnable {
        WeakReference<DancePlayActivity> activityRef = null;

        UploadFinishRunnable(DancePlayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // The weak reference lets the activity be collected. The callback is skipped once it
            // is gone or finishing.
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                activityRef.get().onUploadFinish();
            }
        }
    }

    /*【A-B设置】*/
    @BindView(com.ixdatia.fitness.R.id.player_overlay_seekbarAB)
    RangeSeekBar mSeekbarAB;

    /**
     * 初始化亮度模块
     */
    private void initBrightness() {
        float currentBright = 0.0f;
        try {
            int brightness = Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
            // The system value in 0..255 becomes a window value in 0..1, so 128 gives about 0.502.
            // On failure it falls back to 0.01.
            currentBright = (float) brightness / (float) 255;

        } catch (Settings.SettingNotFoundException e) {
            currentBright = (float) 0.01;
            e.printStackTrace();
        } catch (Exception e) {
            currentBright = (float) 0.01;
            e.printStackTrace();

        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        float brightness = currentBright;
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
        // Clearing the flag means later drags start from the window value instead of reading the
        // system setting again.
        brightnessSaved = false;
    }

    private void adjustBrightness(float dY) {
        if (endAdMode != 1) {
            if (gestureState == 0 || gestureState == 2) {
                if (brightnessSaved)
                    initBrightness();
                gestureState = 2;

                // A drag over the full verticalRange changes brightness by 0.07. Negative dY
                // raises it.
                dY = -dY / verticalRange * 0.07F; // seeks 0 - 0.07
                float mBrightness = getWindow().getAttributes().screenBrightness;
                mBrightness += dY;
                // Keep brightness in [0.01, 1].
                mBrightness = Math.min(Math.max(mBrightness, 0.01f), 1);

                WindowManager.LayoutParams lpa = getWindow().getAttributes();
                lpa.screenBrightness = mBrightness;
                getWindow().setAttributes(lpa);

                // Shown as a level from 1 to 15, so 0.5 shows as 8.
                showOverlay(getString(com.bokecc.dance.R.string.brightness) + "\u00A0" + Math.round(mBrightness * 15), 1000);
            }
        }
    }

    private void adjustSeek(float dX, float dY, boolean isSeekEnabled) {

        if (endAdMode == 1 || !canSeek) {

            return;
        }

        if (dX > 0.5 || Math.abs(dY) < 1) {

            return;
        }
        // Once a drag is a seek, brightness changes are ignored until gestureState is back to 0.
        if (gestureState == 0 || gestureState == 3) {

            gestureState = 3;

            if (!adShowing) {
                onTouchControl(View.VISIBLE, true);
            }

            long mLength = playerCore.getDuration();
            if (localPlayer.isAbLoopActive()) {
                mLength = (Long) mSeekbarAB.getSelectedMaxValue();
            }
            long time = playerCore.getCurrentPosition();

            // Jump in ms grows with the fourth power of dY and keeps dY's sign: dY 1 gives about
            // 3146, dY 4 gives 40500, dY 8 gives 603000.
            int jump = (int) (Math.signum(dY) * ((3000 + 600000 * Math.pow(dY / 8, 4)))); //600000=10miniuti //单位为ms

            // Clamp so the target never passes mLength, which is the A-B end point while a loop is
            // active.
            if (jump > 0 && ((time + jump) > mLength)) {
                jump = (int) (mLength - time);
            }
            // Clamp so the target never goes below 0.
            if (jump < 0 && ((time + jump) < 0)) {
                jump = (int) -time;
            }

            // With seeking disabled the overlay still shows the position the jump would reach.
            if (isSeekEnabled && (0 < mLength)) {
                isSlide = true;
                if (localPlayer.isAbLoopActive()) {
                    // In A-B loop mode a target outside [min, max) goes back to the loop start.
                    if (time + jump >= (Long) mSeekbarAB.getSelectedMinValue() && time + jump < (Long) mSeekbarAB.getSelectedMaxValue())
                        playerCore.seekTo((int) (time + jump));
                    else
                        playerCore.seekTo((Long) mSeekbarAB.getSelectedMinValue());
                } else {
                    playerCore.seekTo((int) (time + jump));
                }
            }
            if (mLength > 0) {
                long newTime = (time + jump);
                // Keep the overlay in step with the seek above, which sends targets below the loop
                // start to the start.
                if (localPlayer.isAbLoopActive() && newTime < (Long) mSeekbarAB.getSelectedMinValue()) {
                    newTime = (Long) mSeekbarAB.getSelectedMinValue();
                }
                showOverlay(String.format("%s (%s)", TextFormatUtils.formatDuration(newTime), TextFormatUtils.formatDuration(mLength)), 1000);
            }
        }
    }

    private void showOverlay(String text, int timeout) {
        mTvLoadingHint.setVisibility(View.VISIBLE);
        mTvLoadingHint.setText(text);
        // message 4 hides the overlay text
        uiHandler.removeMessages(4);
        uiHandler.sendEmptyMessageDelayed(4, timeout);
    }

    private void hideOverlay() {
        mTvLoadingHint.setVisibility(View.INVISIBLE);

        if (adShowing) {
            onTouchControl(View.GONE, false);
        }
    }

    private void setupAds() {
        if (GlobalApplication.getGlobalApp().isClearAd()) {
            return;
        }

        adManager = new AdPatchController(this.currentActivity);
        // The counter only goes up when ads are not cleared.
        int count = AppPrefs.getPatchAdCount(this, 0) + 1;
        AppPrefs.setPatchAdCount(this, count, 0);

        String type = ABParamManager.getExperimentValue(ABParamManager.ExperimentKeys.KEY_PLAY_PAGE_MULTI_HEAD_AD.name());
        // Only "new2" selects config 2. Both "new1" and "new2" enable HD and ads.
        adConfigType = "new2".equals(type) ? 2 : 1;
        if ("new1".equals(type) || "new2".equals(type)) {
            this.mIsHdSupported = true;
            adEnabled = true;
        }

        initPauseAd();
    }

    MediaPlayerDelegate playerCore = new MediaPlayerDelegate();

    public boolean isSlide = false;
    private final Handler uiHandler = new PlayHandler(this);
}
