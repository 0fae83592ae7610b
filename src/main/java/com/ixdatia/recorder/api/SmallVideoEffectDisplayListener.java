/*
 * Callbacks for a small-video effect display. It has three lifecycle hooks that take a message
 * string and three hooks that pass on android.media.MediaPlayer prepared, seek-complete and error
 * events.
 */
package com.ixdatia.recorder.api;

import android.media.MediaPlayer;

public interface SmallVideoEffectDisplayListener {
    void onInit(String message);

    void onFailed(String message);

    void onDestroy(String message);

    void onVideoPrepared(MediaPlayer mediaPlayer);

    void onVideoSeekComplete(MediaPlayer mediaPlayer);

    boolean onVideoError(MediaPlayer mediaPlayer, int what, int extra);
}
