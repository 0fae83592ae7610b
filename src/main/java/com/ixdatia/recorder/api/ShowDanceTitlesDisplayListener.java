package com.ixdatia.recorder.api;

/**
 * Every callback passes the producer first, so one listener can tell several producers apart.
 */
public interface ShowDanceTitlesDisplayListener {
    void onInit(TDIShowDanceTitlesDisplay showDanceTitleProducer, String tmp);

    void onProgress(TDIShowDanceTitlesDisplay showDanceTitleProducer, float modal, String tmp);

    void onComplete(TDIShowDanceTitlesDisplay showDanceTitleProducer, String tmp);

    void onStop(TDIShowDanceTitlesDisplay showDanceTitleProducer, String tmp);

    void onFailed(TDIShowDanceTitlesDisplay showDanceTitleProducer, String tmp);

    void onDestroy(TDIShowDanceTitlesDisplay showDanceTitleProducer, String tmp);
}
