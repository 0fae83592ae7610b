package com.bokecc.dance.playerfragment.interfaces;

/** Play events of the fragment player. */
public interface PlayEventListener {
    void onPrepared();

    void onComplete();

    /** Called once as playback nears its end; listeners that don't care leave it out. */
    default void onProgressNearEnd() {
    }
}
