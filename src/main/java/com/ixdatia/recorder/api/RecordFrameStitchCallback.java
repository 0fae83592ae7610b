/*
 * Extends RecordCallback with three hooks that pass on the prepared, seek-complete and error
 * events of an ijkplayer IMediaPlayer. The error hook returns a boolean.
 */
package com.ixdatia.recorder.api;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface RecordFrameStitchCallback extends RecordCallback {
    void onVideoPrepared(IMediaPlayer mediaPlayer);

    void onVideoSeekComplete(IMediaPlayer mediaPlayer);

    boolean onVideoError(IMediaPlayer mediaPlayer, int what, int extra);
}
