/*
 * Keeps a set of progress bars and an optional time label in step with a PlayerWrapper. The
 * constructor starts a Handler loop that polls the position every 500 ms until stopUpdates is
 * called. SeekBars that are added also get a listener: while the user drags, the tracking flag
 * stops the polling from writing to the bars, and on release the player seeks in SLIDE_SEEK_BAR
 * mode. Buffering updates are copied into every bar's secondary progress.
 */
package com.bokecc.dance.playerfragment.controls;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bokecc.basic.utils.DurationFormatter;
import com.bokecc.dance.playerfragment.controls.player.PlayerWrapper;
import com.bokecc.dance.playerfragment.interfaces.PlayEventListener;
import com.bokecc.dance.playerfragment.interfaces.SeekMode;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ProgressController {

    private PlayerWrapper player;
    private List<ProgressBar> progressBars;
    private ProgressHandler handler;
    private TextView timeView;
    private PlayEventListener listener;
    /**
     * While true, the handler leaves the bars and label alone, so the user's drag is not
     * overwritten.
     */
    private boolean tracking = false;

    public ProgressController(PlayerWrapper player) {
        this.progressBars = new ArrayList<>();
        this.player = player;
        startUpdates();
    }

    public void bindTimeView(TextView tv) {
        this.timeView = tv;
    }

    public ProgressController addProgressBar(ProgressBar progressBar) {
        progressBars.add(progressBar);
        if (progressBar instanceof SeekBar) {
            ((SeekBar) progressBar).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Holds a target position in milliseconds, not a bar value, and is ready for
                // onStopTrackingTouch.
                int lastProgress = 0;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The bar value is scaled to the duration. For a 200000 ms video and a max of
                    // 100, progress 25 gives 200000 * 25 / 100 = 50000 ms.
                    lastProgress = player.getDuration() * progress / seekBar.getMax();
                    // This also fires for changes made by the polling handler, since fromUser is
                    // not checked. The listener is called without a null check, so setListener
                    // must come before playback can reach 99.
                    if (progress == 99) {
                        listener.onProgressNearEnd();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    tracking = true;
                }

                @Override
                @SensorsDataInstrumented
                public void onStopTrackingTouch(SeekBar seekBar) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
                    tracking = false;
                    if (player != null) {
                        // The seek mode lets PlayerWrapper report the seek as a seek-bar seek.
                        player.seekTo(lastProgress, SeekMode.SLIDE_SEEK_BAR);
                    }
                }
            });
        }
        return this;
    }

    private void startUpdates() {
        // The handler is built with the no-argument Handler constructor, so it binds to the
        // calling thread's Looper. The controller therefore has to be created on a thread that has
        // one, such as the main thread.
        handler = new ProgressHandler(this);
        // Message code 1 is the only one the handler acts on, and this first update runs at once.
        handler.sendEmptyMessage(1);
    }

    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
        for (ProgressBar progressBar : progressBars) {
            // The value i is set on each bar exactly as given, with no scaling to the bar's max.
            progressBar.setSecondaryProgress(i);
        }
    }

    public void stopUpdates() {
        // Each run schedules the next, so removing the pending message ends the loop.
        handler.removeMessages(1);
    }

    public void setListener(PlayEventListener listener) {
        this.listener = listener;
    }

    // Refreshes the progress bars and time label every 500 ms.
    static class ProgressHandler extends Handler {

        /**
         * A strong reference to the controller, which the handler needs for the player, the bars,
         * the label and itself.
         */
        ProgressController controller;

        public ProgressHandler(ProgressController controller) {
            this.controller = controller;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                int current = controller.player.getCurrentPosition();
                int duration = controller.player.getDuration();
                // Skipped while the duration is unknown (0 or less) or while dragging. For
                // example, at 30000 of 120000 ms a bar with max 1000 gets 1000 * 0.25 = 250.
                if (duration > 0 && !controller.tracking) {
                    for (ProgressBar progressBar : controller.progressBars) {
                        progressBar.setProgress((int)(progressBar.getMax() * (current * 1.0f / duration)));
                    }
                    if (controller.timeView != null) {
                        controller.timeView.setText(DurationFormatter.formatDuration(current));
                    }
                }
                // The next poll is scheduled even when nothing was updated, so polling continues
                // until stopUpdates.
                controller.handler.sendEmptyMessageDelayed(1, 500);
            }
        }

    }

}
