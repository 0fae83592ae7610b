package com.bokecc.tinyvideo.widget.record;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bokecc.dance.R;

/**
 * The record button's listener with an optional 3-2-1 countdown (shown in the tips text, with the
 * "321 go" sound) before recording starts. The callback decides whether a start or stop goes on.
 */
public class RecordCountdownView implements RecordButtonController.RecordButtonListener {
    private static final int COUNT_FROM = 3;

    private final TextView tipsView;
    private final CountdownCallback callback;
    private final Animation animation;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private boolean countdownEnabled;
    private boolean countingDown;
    private int remaining;
    private View button;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining > 0) {
                showNumber();
                handler.postDelayed(this, 1000);
            } else {
                finishCountdown(true);
                startRecord(button);
            }
        }
    };

    public RecordCountdownView(TextView tipsView, Context context, CountdownCallback callback) {
        this.tipsView = tipsView;
        this.callback = callback;
        this.animation = AnimationUtils.loadAnimation(context, R.anim.time_countdown);
    }

    public void setCountdownEnabled(boolean enabled) {
        countdownEnabled = enabled;
    }

    public boolean isCountingDown() {
        return countingDown;
    }

    /** Stops a running countdown without starting to record. */
    public void cancelCountdown(boolean hideTips) {
        if (!countingDown) {
            return;
        }
        finishCountdown(hideTips);
        if (button != null) {
            button.setEnabled(true);
        }
    }

    @Override
    public void onRecordPressed(View view) {
        if (countingDown) {
            return;
        }
        button = view;
        view.setEnabled(false);
        if (!countdownEnabled) {
            startRecord(view);
            return;
        }
        countingDown = true;
        callback.onCountdownStart();
        if (!countingDown) {
            return; // cancelled from onCountdownStart
        }
        player = MediaPlayer.create(tipsView.getContext(), R.raw.go321_2);
        if (player != null) {
            player.start();
        }
        remaining = COUNT_FROM;
        showNumber();
        handler.postDelayed(tick, 1000);
    }

    @Override
    public boolean onRecordCancel(View view) {
        if (countingDown) {
            return false;
        }
        return callback.onRecordStop();
    }

    private void startRecord(View view) {
        if (!callback.onRecordStart() && view != null) {
            view.setEnabled(true);
        }
    }

    private void showNumber() {
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(String.valueOf(remaining));
        animation.cancel();
        tipsView.startAnimation(animation);
    }

    private void finishCountdown(boolean hideTips) {
        countingDown = false;
        handler.removeCallbacks(tick);
        animation.cancel();
        tipsView.clearAnimation();
        if (hideTips) {
            tipsView.setVisibility(View.GONE);
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public interface CountdownCallback {
        void onCountdownStart();

        /** false refuses the start. */
        boolean onRecordStart();

        /** false keeps recording. */
        boolean onRecordStop();
    }
}
