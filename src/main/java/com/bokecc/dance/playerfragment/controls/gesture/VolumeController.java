package com.bokecc.dance.playerfragment.controls.gesture;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.bokecc.basic.utils.DurationFormatter;
import com.bokecc.dance.playerfragment.controls.player.PlayerWrapper;
import com.bokecc.dance.playerfragment.interfaces.SeekMode;

/**
 * Applies the player view's gestures: volume swipes change the music stream volume, seek swipes
 * move the position by the swiped share of the duration. The tip view shows the value while the
 * gesture lasts; the touch view (the control bar) is shown while seeking.
 */
public class VolumeController {

    private final PlayerWrapper player;
    private final AudioManager audioManager;
    private final int maxVolume;
    private TextView tipView;
    private View touchView;
    private View swipeView;
    /** Stream volume when the gesture started. */
    private int startVolume;
    /** Position when the gesture started, in ms. */
    private int startPosition;
    /** Volume steps changed by the current gesture. */
    private int volumeSteps;

    public VolumeController(PlayerWrapper player, Activity activity) {
        this.player = player;
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void bindTipView(TextView tv) {
        tipView = tv;
    }

    public void bindTouchView(View view) {
        touchView = view;
    }

    public void bindSwipeView(View view) {
        swipeView = view;
    }

    /** Starts a gesture from the current volume and position. */
    public void reset() {
        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        startPosition = player.getCurrentPosition();
    }

    /** Sets the volume steps the current gesture has changed. */
    public void setVolume(int steps) {
        volumeSteps = steps;
    }

    public void previewVolume(float offset) {
        applyVolume(offset);
    }

    public void adjustVolume(float offset) {
        applyVolume(offset);
    }

    private void applyVolume(float offset) {
        volumeSteps = Math.round(offset * maxVolume);
        int volume = Math.max(0, Math.min(maxVolume, startVolume + volumeSteps));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        showTip("音量 " + (maxVolume > 0 ? volume * 100 / maxVolume : 0) + "%");
    }

    /** A seek needs a known duration and a swipe that moves the position. */
    public boolean canSeek(float ratio, float offset) {
        return player.getDuration() > 0 && ratio != 0 && offset != 0;
    }

    public void seekBy(float ratio, float offset, boolean tap) {
        int duration = player.getDuration();
        int target = Math.max(0, Math.min(duration, startPosition + (int) (ratio * duration)));
        player.seekTo(target, SeekMode.SLIDE_SCREEN);
        if (touchView != null) {
            touchView.setVisibility(View.VISIBLE);
        }
        showTip(DurationFormatter.formatDuration(target) + "/" + DurationFormatter.formatDuration(duration));
    }

    public void endGesture() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    public void release() {
        endGesture();
        tipView = null;
        touchView = null;
        swipeView = null;
    }

    private void showTip(String text) {
        if (tipView != null) {
            tipView.setText(text);
            tipView.setVisibility(View.VISIBLE);
        }
    }
}
