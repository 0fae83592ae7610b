/*
 * Keeps an offset between device uptime and network time, so that uptime readings can be turned
 * into network milliseconds. Creating the singleton starts a background HandlerThread and posts
 * syncRunnable, which tries each server in order with a 5-second timeout and stops at the first
 * answer. On success the offset is stored and the next sync is scheduled five minutes later. On
 * failure, retries start at 500 ms and grow by 500 ms per failure up to 30 seconds. Until a sync
 * succeeds, toNtpTime and getNtpTime return -1.
 */
package com.ixdatia.recorder.rtmp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.ixdatia.recorder.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class NetTimeHelper {
    private volatile long offset = -1L;
    private long retryDelay = 500L;
    private volatile boolean synced = false;
    private Handler handler;
    private static NetTimeHelper instance;
    private static ArrayList<String> ntpServers = new ArrayList();
    private static final Object lock = new Object();

    private Runnable syncRunnable = new Runnable() {
        public void run() {
            // Clears any queued copy of itself first, so only one sync stays scheduled even if the
            // runnable is posted again.
            NetTimeHelper.this.handler.removeCallbacks(this);
            NtpClient client = new NtpClient();

            boolean queryNtpResult = false;
            Iterator iterator = NetTimeHelper.ntpServers.iterator();

            while(iterator.hasNext()) {
                String ntpServer = (String)iterator.next();
                if (client.queryServer(ntpServer, 5000)) {
                    queryNtpResult = true;
                    break;
                }
            }

            long delay;
            if (queryNtpResult) {
                NetTimeHelper.this.setOffset(client.getOffset(), client.getReceiveTime());
                delay = 300000L;
                NetTimeHelper.this.retryDelay = 500L;
            } else {
                delay = NetTimeHelper.this.retryDelay;
                // Example: successive failures wait 500, 1000, 1500 ms and so on, capped at 30000;
                // a success resets the step to 500.
                NetTimeHelper.this.retryDelay = Math.min(30000L, NetTimeHelper.this.retryDelay + 500L);
            }

            if (delay > 0L) {
                NetTimeHelper.this.handler.postDelayed(this, delay);
            }

        }
    };

    private NetTimeHelper() {
        HandlerThread thread = new HandlerThread("NetTimeHelper");
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.handler.post(this.syncRunnable);
    }

    private void setOffset(long ntpTime, long ntpTimeRef) {
        LogUtils.d("NetTimeHelper", "ntpTime:" + ntpTime + ", ntpTimeRef:" + ntpTimeRef);
        // The offset is network time minus the uptime at which it was measured, so adding any
        // later uptime gives the network time at that moment.
        this.offset = ntpTime - ntpTimeRef;
        this.synced = true;
    }

    public long currentNtpTime() {
        return this.toNtpTime(SystemClock.elapsedRealtime());
    }

    public long toNtpTime(long livenessTime) {
        return this.synced ? livenessTime + this.offset : -1L;
    }

    public static NetTimeHelper getInstance() {
        synchronized(lock) {
            if (instance == null) {
                instance = new NetTimeHelper();
            }

            return instance;
        }
    }

    public static long getNtpTime() {
        return getInstance().currentNtpTime();
    }

    static {
        ntpServers.add("pool.ntp.org");
        ntpServers.add("north-america.pool.ntp.org");
        ntpServers.add("europe.pool.ntp.org");
    }
}
