package com.ixdatia.recorder.api;

/**
 * This has the same callback shape as ShowDanceTitlesListener, with no instance argument.
 */
public interface SmallVideoEffectListener {
    void onInit(String tmp);

    void onProgress(float modal, String tmp);

    void onComplete(String tmp);

    void onStop(String tmp);

    void onFailed(String tmp);

    void onDestroy(String tmp);
}
