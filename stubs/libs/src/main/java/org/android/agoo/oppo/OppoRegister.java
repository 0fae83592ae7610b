// Stand-in for the Umeng push vendor channel (agoo), which no registry serves: the channel never registers.
package org.android.agoo.oppo;

import android.content.Context;

public final class OppoRegister {
    private OppoRegister() {}

    public static void register(Context context, String appKey, String appSecret) {}
}
