package com.ixdatia.common.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs posted tasks on the main thread.
 */
public class TaskHandler extends Handler {
    public TaskHandler() {
        super(Looper.getMainLooper());
    }
}
