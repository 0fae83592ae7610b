// Stand-in for the KeepLive library (fanqieVip), which no registry serves: it keeps no service alive.
package com.fanjun.keeplive.config;

/** Told when keeping alive starts and stops. */
public interface KeepLiveService {
    void onWorking();
    void onStop();
}
