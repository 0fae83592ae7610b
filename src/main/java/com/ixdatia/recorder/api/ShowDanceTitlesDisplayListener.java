/*
 * Lifecycle callbacks for a TDIShowDanceTitlesDisplay. Each passes the instance plus a message
 * string, so one listener can tell several displays apart. Apart from that first argument, it has
 * the same six hooks as ShowDanceTitlesListener.
 */
package com.ixdatia.recorder.api;

public interface ShowDanceTitlesDisplayListener {
    void onInit(TDIShowDanceTitlesDisplay showDanceTitleProducer, String message);

    void onProgress(TDIShowDanceTitlesDisplay showDanceTitleProducer, float modal, String message);

    void onComplete(TDIShowDanceTitlesDisplay showDanceTitleProducer, String message);

    void onStop(TDIShowDanceTitlesDisplay showDanceTitleProducer, String message);

    void onFailed(TDIShowDanceTitlesDisplay showDanceTitleProducer, String message);

    void onDestroy(TDIShowDanceTitlesDisplay showDanceTitleProducer, String message);
}
