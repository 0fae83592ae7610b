package com.ixdatia.recorder.api;

import android.media.MediaPlayer;

/**
 * Lifecycle callbacks carry a String. The audio callbacks pass the android MediaPlayer involved.
 */
public interface MagicAlbumListener {
    void onInit(String tmp);

    void onProgress(float modal, String tmp);

    void onComplete(String tmp);

    void onStop(String tmp);

    void onFailed(String tmp);

    void onDestroy(String tmp);

    void onDrawReady();

    /**
     * The parameters match MediaPlayer.OnErrorListener and return a boolean in the same way.
     */
    boolean onAudioError(MediaPlayer mediaPlayer, int what, int extra);

    void onAudioPrepared(MediaPlayer mediaPlayer);

    void onAudioSeekCompleteListener(MediaPlayer mediaPlayer);
}
