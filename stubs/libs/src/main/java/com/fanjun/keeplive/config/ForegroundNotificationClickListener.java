// Stand-in for the KeepLive library (fanqieVip), which no registry serves: it keeps no service alive.
package com.fanjun.keeplive.config;

import android.content.Context;
import android.content.Intent;

public interface ForegroundNotificationClickListener {
    void foregroundNotificationClick(Context context, Intent intent);
}
