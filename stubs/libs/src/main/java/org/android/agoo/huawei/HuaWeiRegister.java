// Stand-in for the Umeng push vendor channel (agoo), which no registry serves: the channel never registers.
package org.android.agoo.huawei;

import android.app.Application;

public final class HuaWeiRegister {
    private HuaWeiRegister() {}

    public static void register(Application application) {}
}
