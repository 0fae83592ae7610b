/*
 * Callback for a load that reports integer progress, completion or an exception.
 */
package com.bokecc.dance.interfacepack;

public interface LoadCallback {
    void onProgress(int position);

    void onComplete();

    void onError(Exception e);
}
