// Stand-in for the Getui "sdk.plus" app-wakeup SDK, which no registry serves: nothing ever wakes the app.
package com.sdk.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hears that the app was woken (extra "type": a WakedType name) or a message from another app ("msg"). */
public abstract class WakedResultReceiver extends BroadcastReceiver {
    public abstract void onThirdMessage(String message);

    public abstract void onWake(WakedType type, Context context, Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("msg");
        if (message != null) {
            onThirdMessage(message);
            return;
        }
        String type = intent.getStringExtra("type");
        onWake(type == null ? WakedType.FROM_SERVICE : WakedType.valueOf(type), context, intent);
    }
}
