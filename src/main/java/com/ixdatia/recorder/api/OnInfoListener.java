/*
 * Single-method callback that receives informational events packed in an android.os.Message.
 */
package com.ixdatia.recorder.api;

import android.os.Message;

public interface OnInfoListener {
    void onInfo(Message msg);
}
