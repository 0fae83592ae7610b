package com.ixdatia.recorder.api;

/**
 * Callbacks of a TDIVideoEffectDisplay and of its player. onVideoInfo and onVideoError return
 * whether the event was handled, as the player listeners do.
 */
public interface VideoEffectDisplayListener {
    void onInit(TDIVideoEffectDisplay display);

    void onDrawReady(TDIVideoEffectDisplay display);

    void onDestroy(TDIVideoEffectDisplay display);

    void onFailed(TDIVideoEffectDisplay display, int errorCode, String msg);

    void onVideoPrepared(TDIVideoEffectDisplay display);

    void onVideoSeekComplete(TDIVideoEffectDisplay display);

    void onVideoComplete(TDIVideoEffectDisplay display);

    boolean onVideoInfo(TDIVideoEffectDisplay display, int what, int extra);

    boolean onVideoError(TDIVideoEffectDisplay display, int what, int extra);
}
