/*
 * Single-method callback that receives error details packed in an android.os.Message.
 */
package com.ixdatia.recorder.api;

import android.os.Message;

public interface OnErrorListener {

    void onError(Message msg);
}
