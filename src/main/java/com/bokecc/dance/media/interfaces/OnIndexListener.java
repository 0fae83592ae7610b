package com.bokecc.dance.media.interfaces;

/**
 * Callback that reports a single integer index.
 */
public interface OnIndexListener {
    void onIndex(int index);
}
