/*
 * Six lifecycle hooks, each taking a message string; onProgress also takes a float named modal.
 */
package com.ixdatia.recorder.api;

public interface ShowDanceTitlesListener {
    void onInit(String message);

    void onProgress(float modal, String message);

    void onComplete(String message);

    void onStop(String message);

    void onFailed(String message);

    void onDestroy(String message);
}
