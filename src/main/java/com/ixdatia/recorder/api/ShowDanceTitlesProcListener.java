/*
 * Lifecycle callbacks for a TDIShowDanceTitlesProc that pass the instance instead of message
 * strings. Only onFailed explains a result, through an int result code and a message.
 */
package com.ixdatia.recorder.api;

public interface ShowDanceTitlesProcListener {
    void onInit(TDIShowDanceTitlesProc proc);

    void onProgress(TDIShowDanceTitlesProc proc, float modal);

    void onComplete(TDIShowDanceTitlesProc proc);

    void onStop(TDIShowDanceTitlesProc proc);

    void onFailed(TDIShowDanceTitlesProc proc, int resultCode, String resultMsg);

    void onDestroy(TDIShowDanceTitlesProc proc);
}
