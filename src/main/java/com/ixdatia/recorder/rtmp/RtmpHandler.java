/*
 * Handler that passes every message to the base class and takes no further action.
 */
package com.ixdatia.recorder.rtmp;

import android.os.Handler;
import android.os.Message;

public class RtmpHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 23:
                break;
        }
    }
}
