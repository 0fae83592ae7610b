/*
 * Six lifecycle hooks for a small-video effect job, each taking a message string; onProgress adds
 * a float named modal.
 */
package com.ixdatia.recorder.api;

public interface SmallVideoEffectListener {
    void onInit(String message);

    void onProgress(float modal, String message);

    void onComplete(String message);

    void onStop(String message);

    void onFailed(String message);

    void onDestroy(String message);
}
