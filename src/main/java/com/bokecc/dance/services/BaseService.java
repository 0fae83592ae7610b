/*
 * Gives the services in this package a shared Android Service base that logs each lifecycle
 * callback through CommonUtils.logDebug under the one "ixdatia.service" tag and then defers to the
 * framework's default behaviour. Subclasses that override a callback and call super keep that
 * logging.
 */
package com.bokecc.dance.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bokecc.basic.utils.CommonUtils;

public class BaseService extends Service {
    public BaseService() {
    }

    @Override
    public void onCreate() {
        CommonUtils.logDebug("ixdatia.service", String.format("", getClass().getSimpleName(), "onCreate"));
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        CommonUtils.logDebug("ixdatia.service", String.format("", getClass().getSimpleName(), "onDestroy"));
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommonUtils.logDebug("ixdatia.service", String.format("", getClass().getSimpleName(), "onStartCommand"));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means a client that binds gets no IBinder, so a subclass that must accept
        // bindings has to override this.
        CommonUtils.logDebug("ixdatia.service", String.format("", getClass().getSimpleName(), "onBind"));
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        CommonUtils.logDebug("ixdatia.service", String.format("", getClass().getSimpleName(), "onUnbind"));
        return super.onUnbind(intent);
    }

    /**
     * Service's default onStartCommand calls this deprecated onStart, so a single start logs both
     * entries.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        CommonUtils.logDebug("ixdatia.service", String.format("", getClass().getSimpleName(), "onStart"));
        super.onStart(intent, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        CommonUtils.logDebug("ixdatia.service", String.format("", getClass().getSimpleName(), "onRebind"));
        super.onRebind(intent);
    }
}
