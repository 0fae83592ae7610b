/*
 * Runs a five-step record countdown on a Handler. When startImmediately is true, a press starts
 * the countdown; otherwise the press asks the callback and may activate the pressed view directly.
 * MSG_TICK runs startCountdown, which plays a sound clip and schedules MSG_COUNTDOWN. Each
 * MSG_COUNTDOWN runs tick, which counts down, shows digits from 3, and at zero marks the view
 * activated and disabled. remainingSeconds is shared state: zero means idle, and onRecordCancel
 * acts only in that state.
 */
package com.bokecc.fitness.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.tinyvideo.widget.record.RecordButtonController;

public class CountdownController implements RecordButtonController.RecordButtonListener {
    private CountdownCallback listener;
    private MediaPlayer player;
    private final TextView countdownText;
    private final Animation pulseAnimation;

    /**
     * Base delay between countdown steps, in milliseconds.
     */
    private final int tickIntervalMs = 1000;
    /**
     * A remainingSeconds equal to this value means no countdown is running.
     */
    private final int idleValue = 0;
    private final int totalDurationMs = 5 * 1000;
    private int remainingSeconds;
    private View activatedView;

    private boolean startImmediately = true;

    private boolean cancelled = false;

    /**
     * MSG_TICK leads to startCountdown and MSG_COUNTDOWN leads to tick.
     */
    private final int MSG_TICK = 1;
    private final int MSG_COUNTDOWN = 2;
    private Handler handler;
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each message carries its controller in obj; a message without one is consumed and
            // ignored.
            CountdownController controller = (CountdownController) msg.obj;
            switch (msg.what) {
                case MSG_TICK:
                    if (controller != null) {
                        controller.startCountdown();
                    }
                    break;
                case MSG_COUNTDOWN:
                    if (controller != null) {
                        controller.tick();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    public CountdownController(TextView countdownView, Context context,
                               CountdownCallback listener) {
        this.countdownText = countdownView;
        this.listener = listener;
        pulseAnimation = AnimationUtils.loadAnimation(context, R.anim.time_countdown);
        // Handler(Callback) binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one.
        handler = new Handler(callback);
    }

    public void setStartImmediately(boolean startImmediately) {
        this.startImmediately = startImmediately;
    }

    @Override
    public void onRecordPressed(View view) {
        activatedView = view;
        if (startImmediately) {
            listener.onCountdownStart();
            // Example: startCountdown sets 5, then tick reaches 4 without showing it, shows 3, 2
            // and 1, and reaches 0 about 4.8 s after startCountdown runs.
            remainingSeconds = 5;
            Message message = handler.obtainMessage(MSG_TICK, this);
            // Posted with zero delay, so startCountdown runs on a later pass of the handler's
            // looper, not inside this call.
            handler.sendMessageDelayed(message, 0);
        } else {
            // Zero lets onRecordCancel act, because no countdown is running on this path.
            remainingSeconds = idleValue;
            if (listener.canStartCountdown()) {
                activatedView.setActivated(true);
                activatedView.setEnabled(false);
            }
        }
    }

    @Override
    public boolean onRecordCancel(View view) {
        boolean changed = false;
        // Cancel acts only when idle. During a countdown remainingSeconds is above zero, so this
        // returns false and the countdown continues.
        if (remainingSeconds == idleValue) {
            changed = listener.canCancelCountdown();
            if (changed) {
                // The animation and text are reset only while a sound player is still held.
                if (player != null) {
                    player.release();
                    player = null;
                    pulseAnimation.cancel();
                    countdownText.setVisibility(View.GONE);
                }
                view.setActivated(false);
                // Removing both message kinds stops any pending start or step.
                handler.removeMessages(MSG_TICK);
                handler.removeMessages(MSG_COUNTDOWN);
            }
        }
        return changed;
    }

    public void startCountdown() {
        // MediaPlayer.create returns null on failure, and the countdown then runs without sound.
        player = MediaPlayer.create(countdownText.getContext(), R.raw.go321_2);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    listener.canStartCountdown();
                    // The field may already have been cleared by stopSound or a cancel, hence the
                    // null check before release.
                    if (CountdownController.this.player != null) {
                        CountdownController.this.player.release();
                    }
                    CountdownController.this.player = null;
                }
            });
            player.start();
        }
        // The first value, 5, is set but kept hidden; digits only become visible from 3 onward in
        // tick.
        countdownText.setVisibility(View.GONE);
        countdownText.startAnimation(pulseAnimation);
        countdownText.setText(Integer.toString(remainingSeconds));
        Message message = handler.obtainMessage(MSG_COUNTDOWN, this);
        handler.sendMessageDelayed(message, tickIntervalMs);
    }

    public void tick() {
        // Teardown: releases the sound, stops the animation, hides the text and drops queued
        // messages. It then clears the flag so that a later run is not stopped at once.
        if (cancelled) {
            if (player != null) {
                player.release();
                player = null;
            }
            pulseAnimation.cancel();
            countdownText.setVisibility(View.GONE);
            handler.removeMessages(MSG_TICK);
            handler.removeMessages(MSG_COUNTDOWN);
            cancelled = false;
            return;
        }
        remainingSeconds--;
        // The countdown is finished: remainingSeconds is back at idle, and no further message is
        // posted.
        if (remainingSeconds == idleValue) {
            pulseAnimation.cancel();
            countdownText.setVisibility(View.GONE);
            if (activatedView != null) {
                activatedView.setActivated(true);
                activatedView.setEnabled(false);
            }
        } else {
            // Values of 4 and above change no view; 3, 2 and 1 restart the pulse on the new digit.
            if (remainingSeconds <= 3) {
                countdownText.setVisibility(View.VISIBLE);
                pulseAnimation.cancel();
                countdownText.startAnimation(pulseAnimation);
                countdownText.setText(Integer.toString(remainingSeconds));
            }
            Message message = handler.obtainMessage(MSG_COUNTDOWN, this);
            // The step from 2 to 1 is shortened to 800 ms, which gives the 4.8 s total.
            if (remainingSeconds == 2) {
                handler.sendMessageDelayed(message, tickIntervalMs - 200);
            } else {
                handler.sendMessageDelayed(message, tickIntervalMs);
            }
        }
    }

    /**
     * Stops and frees the clip only; the queued countdown messages keep running.
     */
    public void stopSound() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public void muteSound() {
        // Mutes without stopping, so the clip still completes and its completion listener still
        // releases the player.
        if (player != null && player.isPlaying()) {
            player.setVolume(0f, 0f);
        }
    }

    /**
     * canStartCountdown is asked on a non-immediate press and again when the clip ends, where its
     * result is ignored. canCancelCountdown decides whether onRecordCancel resets.
     * onCountdownStart fires before the countdown is queued.
     */
    public interface CountdownCallback {
        boolean canStartCountdown();

        boolean canCancelCountdown();

        void onCountdownStart();
    }

}
