// Stand-in for the Umeng push vendor channel (agoo), which no registry serves: the channel never registers.
package org.android.agoo.xiaomi;

import android.content.Context;

public final class MiPushRegistar {
    private MiPushRegistar() {}

    public static void register(Context context, String appId, String appKey) {}
}
