package com.ixdatia.recorder.api;

/**
 * The same callback set as ShowDanceTitlesDisplayListener, but without the producer argument.
 */
public interface ShowDanceTitlesListener {
    void onInit(String tmp);

    void onProgress(float modal, String tmp);

    void onComplete(String tmp);

    void onStop(String tmp);

    void onFailed(String tmp);

    void onDestroy(String tmp);
}
