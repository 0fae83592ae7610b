// Stand-in for the Getui "sdk.plus" app-wakeup SDK, which no registry serves: nothing ever wakes the app.
package com.sdk.plus;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service another app binds or starts to wake this one: it does nothing and is not restarted. */
public class EnhService extends Service {
    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) { return START_NOT_STICKY; }
}
