// Stand-in for the Umeng push vendor channel (agoo), which no registry serves: the channel never registers.
package org.android.agoo.vivo;

import android.content.Context;

public final class VivoRegister {
    private VivoRegister() {}

    public static void register(Context context) {}
}
