// Stand-in for the Lebo (Lelink) screen-casting SDK, which no registry serves: it finds no TV to cast to.
package com.hpplay.sdk.source.api;

public interface ILelinkPlayerListener {
    void onLoading();
    void onStart();
    void onPause();
    void onCompletion();
    void onStop();
    void onSeekComplete(int position);
    void onInfo(int what, int extra);
    void onError(int what, int extra);
    void onVolumeChanged(float percent);
    void onPositionUpdate(long duration, long position);
}
