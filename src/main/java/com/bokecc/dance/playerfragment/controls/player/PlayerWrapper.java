/*
 * Wraps an IjkVideoView, passing playback calls and listeners on to it and adding play statistics.
 * A Timer started in the constructor counts the seconds in which the video is playing, until
 * stopAndRelease cancels it and releases the view. setPreparedListener records the milliseconds
 * since construction as prepareTime. seekTo reports the seek direction to an optional
 * PlayStatReporter using a model from buildSpeedModel. The Timer thread and callers share
 * playedSeconds.
 */
package com.bokecc.dance.playerfragment.controls.player;

import android.view.View;

import com.bokecc.dance.models.statistics.VideoPlaySpeedModel;
import com.bokecc.dance.playerfragment.controls.PlayStatReporter;
import com.bokecc.dance.playerfragment.interfaces.SeekMode;
import com.ixdatia.libijk.core.IjkVideoView;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerWrapper {

    public interface PlayerCallback {
        void onPlaybackEvent();
    }

    private IjkVideoView videoView;
    private PlayerCallback listener;
    private PlayStatReporter reporter;
    private Timer positionTimer;
    private TimerTask positionTask;
    /**
     * volatile makes the timer thread's updates visible to readers. Increments and resets also
     * lock on this, because ++ alone is not atomic.
     */
    private volatile int playedSeconds;
    private long prepareTime;
    private long startTime;

    public PlayerWrapper(IjkVideoView videoView, PlayerCallback listener) {
        this.videoView = videoView;
        this.listener = listener;
        startPositionTimer();
        // This is the baseline that prepareTime is measured from.
        startTime = System.currentTimeMillis();
    }

    public void notifyListener() {
        listener.onPlaybackEvent();
    }

    public void stopAndRelease() {
        // A cancelled java.util.Timer cannot be scheduled again, so counting stays stopped for
        // this instance.
        positionTask.cancel();
        positionTimer.cancel();
        videoView.release(true);
    }

    public View getView() {
        return videoView;
    }

    public void setVideoSizeListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        videoView.setOnVideoSizeChangedListener(listener);
    }

    public void setAspectRatio(int ratio) {
        videoView.setAspectRatio(ratio);
    }

    public void setBufferingListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        videoView.setOnBufferingUpdateListener(listener);
    }

    public void setPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        videoView.setOnPreparedListener(listener);
        // prepareTime is the time from construction until this listener is set.
        prepareTime = System.currentTimeMillis() - startTime;
    }

    public void setCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        videoView.setOnCompletionListener(listener);
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void setVideoPath(String path) {
        if (videoView != null) {
            videoView.setVideoPath(path);
        }
        // The count restarts with each new path, so the statistics refer to the current video.
        resetPlayedSeconds();
    }

    public void pause() {
        videoView.pause();
    }

    public void start() {
        videoView.start();
    }

    public void seekTo(int i, SeekMode mode) {
        // Distance and direction are measured before seekTo moves the position. A seek to the
        // current position reports nothing. For example, from 10000 to 15000 ms the seek counts as
        // forward.
        boolean seeked = Math.abs(i - videoView.getCurrentPosition()) > 0;
        boolean forward = i - videoView.getCurrentPosition() > 0;
        videoView.seekTo(i);
        if (reporter != null && seeked) {
            // Modes other than these two seek without any report.
            if (mode == SeekMode.SLIDE_SEEK_BAR) {
                if (forward) {
                    reporter.reportSeekUp(buildSpeedModel());
                } else {
                    reporter.reportSeekDown(buildSpeedModel());
                }
            } else if (mode == SeekMode.SLIDE_SCREEN) {
                if (forward) {
                    reporter.reportSlideUp(buildSpeedModel());
                } else {
                    reporter.reportSlideDown(buildSpeedModel());
                }
            }

        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void setReporter(PlayStatReporter reporter) {
        this.reporter = reporter;
    }

    public int getProgressPercent() {
        if (videoView.getDuration() == 0) {
            return 0;
        }
        // The result is a whole-number percent of the current position: 30000 of 120000 ms gives
        // 25.
        return (int)((videoView.getCurrentPosition() * 1.0f / videoView.getDuration()) * 100);
    }

    public int getPlayedPercent() {
        if (videoView.getDuration() == 0) {
            return 0;
        }
        int duration = videoView.getDuration();
        // Seconds are turned into milliseconds and then a percentage of the duration. For example,
        // 30 played seconds of a 120000 ms video gives 30 * 1000 * 100 / 120000 = 25.
        return (int)Math.ceil(playedSeconds * 1000 * 100 / duration);
    }

    public int getPlayedSeconds() {
        return playedSeconds;
    }

    public void resetPlayedSeconds() {
        synchronized (this) {
            playedSeconds = 0;
        }
    }

    public long getPrepareTime() {
        return prepareTime;
    }

    public VideoPlaySpeedModel buildSpeedModel() {
        // Each call takes a fresh snapshot, with every numeric value stored as a string.
        VideoPlaySpeedModel model = new VideoPlaySpeedModel();
        model.rate = getProgressPercent() + "";
        model.percent = getPlayedPercent() + "";
        model.playtime = getPlayedSeconds() + "";
        model.buffertime = getPrepareTime() + "";
        return model;
    }

    // Counts the seconds during which the video is actually playing.
    private void startPositionTimer() {
        positionTimer = new Timer();
        positionTask = new TimerTask() {
            @Override
            public void run() {
                // This checks on the Timer thread once a second, starting at once. A second counts
                // only if the video is playing at that moment.
                if (videoView.isPlaying()) {
                    synchronized (PlayerWrapper.this) {
                        ++playedSeconds;
                    }
                }
            }
        };
        positionTimer.schedule(positionTask, 0, 1000);
    }
}
