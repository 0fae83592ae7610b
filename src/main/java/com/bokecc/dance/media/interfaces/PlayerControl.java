/*
 * Commands for muting, playing and pausing a player, and for showing its playing, loading and
 * result states.
 */
package com.bokecc.dance.media.interfaces;

/**
 * 播放器控制
 */
public interface PlayerControl {

    void setMuted(boolean muted);

    void play();

    void pause();

    void setPlaying(boolean isInner);

    void setLoading(boolean isLoading);

    void showResult(boolean first, boolean success, String errorMsg);
}
