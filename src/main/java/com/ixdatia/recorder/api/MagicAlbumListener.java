/*
 * Callback interface for a magic-album job. It has six lifecycle hooks that take a message string:
 * init, progress, complete, stop, failed and destroy. It adds a draw-ready hook and three hooks
 * that pass on android.media.MediaPlayer audio events.
 */
package com.ixdatia.recorder.api;

import android.media.MediaPlayer;

public interface MagicAlbumListener {
    void onInit(String message);

    void onProgress(float modal, String message);

    void onComplete(String message);

    void onStop(String message);

    void onFailed(String message);

    void onDestroy(String message);

    void onDrawReady();

    /**
     * This signature matches MediaPlayer.OnErrorListener.onError, whose boolean result reports
     * whether the error was handled.
     */
    boolean onAudioError(MediaPlayer mediaPlayer, int what, int extra);

    void onAudioPrepared(MediaPlayer mediaPlayer);

    void onAudioSeekCompleteListener(MediaPlayer mediaPlayer);
}
