/*
 * Plays 16-bit PCM samples held in a ShortBuffer through an AudioTrack, from a chosen start frame
 * to the end of the data. play starts a thread that copies samples into a fixed short array and
 * writes it to the track until the data ends or mRunning is cleared. Pause and resume act on the
 * track alone and leave that thread attached. stop clears the flag, stops the track and joins the
 * thread. seekTo stops playback, moves the start frame and the end marker, and restarts if it was
 * playing. Positions are reported in milliseconds as start frame plus playback head.
 */
package com.bokecc.danceshow.soundfile;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * PCM音频播放类
 */
public class PcmPlayer {

    private ShortBuffer mSamples; // 短整型存放的音频数据
    private int mSampleRate; // 采样率
    private int mChannels; // 通道数
    /**
     * Frame where the next play begins. A frame holds one sample per channel, and seekTo sets it.
     */
    private int mStartFrame;
    private int mTotalFrames;
    private short[] mBuffer; // Audio buffer
    private AudioTrack mAudioTrack;
    private Thread mPlaybackThread;
    private volatile boolean mRunning;
    private OnMarkerListener mOnMarkerListener;

    public PcmPlayer(SoundFile sound) {
        this(sound.getSamples(), sound.getSampleRate(), sound.getChannels(), sound.getNumFrames());
    }

    public PcmPlayer(ShortBuffer samples, int sampleRate, int channels, int totalFrames) {
        mSamples = samples;
        mSampleRate = sampleRate;
        mChannels = channels;
        mTotalFrames = totalFrames;
        mStartFrame = 0;
        int minBufferSize = android.media.AudioTrack.getMinBufferSize(
                mSampleRate,
                mChannels == 1 ?
                        AudioFormat.CHANNEL_OUT_MONO :
                        AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Raises the buffer to at least one second, for example 44100 Hz stereo gives 2 * 2 *
        // 44100 = 176400 bytes, so mBuffer holds 88200 shorts.
        if (minBufferSize < 2 * mChannels * mSampleRate) {
            // Make sure minBufferSize can contain at least 1 second of audio (16 bits sample).
            minBufferSize = 2 * mChannels * mSampleRate;
        }
        mBuffer = new short[minBufferSize / 2];
        mAudioTrack = new AudioTrack(
            AudioManager.STREAM_MUSIC,
            mSampleRate,
            mChannels == 1 ?
                    AudioFormat.CHANNEL_OUT_MONO :
                    AudioFormat.CHANNEL_OUT_STEREO,
            AudioFormat.ENCODING_PCM_16BIT,
            mBuffer.length * 2,
            AudioTrack.MODE_STREAM);
        // The marker counts frames from the playback head, so reaching it means the last frame has
        // been played.
        mAudioTrack.setNotificationMarkerPosition(mTotalFrames - 1);
        mAudioTrack.setPlaybackPositionUpdateListener(
            new AudioTrack.OnPlaybackPositionUpdateListener() {
                @Override
                public void onMarkerReached(AudioTrack track) {
                    stop();
                    if (mOnMarkerListener != null) {
                        mOnMarkerListener.onMarkerReached2();
                    }
                }
                @Override
                public void onPeriodicNotification(AudioTrack track) {
                }
            });
        mPlaybackThread = null;
        // The flag starts true and play sets it again before each feeding thread starts.
        mRunning = true;
        mOnMarkerListener = null;
    }

    public boolean isPlaying() {
        return mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public boolean isPaused() {
        return mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
    }

    /**
     * Start playback from the current start frame.
     */
    public void play() {
        if (isPlaying()) {
            return;
        }
        if (isPaused()) {
            // The feeding thread is still attached to the paused track, so just resume it.
            mAudioTrack.play();
            return;
        }
        try {
            mRunning = true;
            // Flush drops data left from an earlier run, so the new thread's samples play first.
            mAudioTrack.flush();
            mAudioTrack.play();
            mPlaybackThread = new Thread() {
                @Override
                public void run() {
                    // Samples are interleaved, so frame 100 in stereo starts at sample index 200.
                    int pos = mStartFrame * mChannels;
                    ((Buffer) mSamples).position(pos);
                    int totalSamples = mTotalFrames * mChannels;
                    while (mSamples.position() < totalSamples && mRunning) {
                        int effectiveSamples = totalSamples - mSamples.position();
                        // The last partial block is padded with zeros and still written in full.
                        // With 300 samples left and an 88200-sample array, samples 300 onward are
                        // zeroed, then 300 are copied.
                        if (effectiveSamples >= mBuffer.length) {
                            mSamples.get(mBuffer);
                        } else {
                            for (int i = effectiveSamples; i < mBuffer.length; i++) {
                                mBuffer[i] = 0;
                            }
                            mSamples.get(mBuffer, 0, effectiveSamples);
                        }
                        mAudioTrack.write(mBuffer, 0, mBuffer.length);
                    }
                }
            };
            mPlaybackThread.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pause playback.
     */
    public void pause() {
        if (isPlaying()) {
            mAudioTrack.pause();
        }
    }

    public void stop() {
        if (isPlaying() || isPaused()) {
            // mRunning is cleared first so the feeding loop exits, then join waits for it before
            // the track is flushed.
            mRunning = false;
            mAudioTrack.pause();
            mAudioTrack.stop();
            // wait for the thread to exit
            if (mPlaybackThread != null) {
                try {
                    mPlaybackThread.join();
                } catch (InterruptedException e) {
                }
                mPlaybackThread = null;
            }
            mAudioTrack.flush();
        }
    }

    /**
     * Releases resources associated with this PcmPlayer object. It should not be used after
     * being released.
     */
    public void release() {
        stop();
        mAudioTrack.release();
    }

    /**
     * Given offset in time, find the corresponding frame and move there.
     */
    public void seekTo(int msec) {
        boolean isPlaying = isPlaying();
        stop();
        // Converts milliseconds to frames, for example 1500 ms at 44100 Hz gives frame 66150,
        // limited to mTotalFrames.
        mStartFrame = (int)((double)msec * ((double)mSampleRate / 1000.0));
        if (mStartFrame > mTotalFrames) {
            mStartFrame = mTotalFrames;
        }
        // The playback head counts from the restart, so the marker is moved back by the start
        // frame.
        mAudioTrack.setNotificationMarkerPosition(mTotalFrames - 1 - mStartFrame);
        if (isPlaying) {
            play();
        }
    }

    /**
     * Return the current offset in milliseconds into the file of the next sample
     * to be played.
     */
    public int getPosition() {
        // Adds the start frame to the head, for example (66150 + 22050) * 1000 / 44100 gives 2000
        // ms.
        return (int)((double)(mStartFrame + mAudioTrack.getPlaybackHeadPosition()) *
                 (1000.0 / (double)mSampleRate));
    }

    public interface OnMarkerListener {
        void onMarkerReached2();
    }

}
