/*
 * Process-wide clock that gives milliseconds elapsed since its first reading. The first
 * elapsedSinceStart call after creation or reset() stores SystemClock.elapsedRealtime() as the
 * start and returns 0. Both methods lock the same object, and getInstance lazily creates the
 * single shared instance.
 */
package com.ixdatia.recorder.rtmp;

import android.os.SystemClock;

public class MonotonicClock {
    private static final Object INSTANCE_LOCK = new Object();
    private final Object timeLock = new Object();
    private long startTime = 0L;
    private static MonotonicClock instance;

    public long elapsedSinceStart() {
        synchronized(this.timeLock) {
            long now = SystemClock.elapsedRealtime();
            if (this.startTime <= 0L) {
                this.startTime = now;
            }

            return now - this.startTime;
        }
    }

    public void reset() {
        synchronized(this.timeLock) {
            this.startTime = 0L;
        }
    }

    public static MonotonicClock getInstance() {
        synchronized(INSTANCE_LOCK) {
            if (instance == null) {
                instance = new MonotonicClock();
            }

            return instance;
        }
    }
}
