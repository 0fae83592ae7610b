package com.bokecc.dance;

import com.mobpack.internal.MobUtils;
import com.mobpack.internal.ReflectHelper;
import com.mobpack.internal.RemoteLoader;

/**
 * 百度广告的权限设置：A 设备标识，B 位置，C 存储，D 应用列表。
 * 远程代码已加载时转给远程设置类（类名在隐藏字符串表里）。
 */
public class AdConfig2 {
    private static final String REMOTE_SETTINGS = "";

    private AdConfig2() {
    }

    public static void setOptionA(boolean allowed) {
        apply("setPermissionReadDeviceID", allowed);
    }

    public static void setOptionB(boolean allowed) {
        apply("setPermissionLocation", allowed);
    }

    public static void setOptionC(boolean allowed) {
        apply("setPermissionStorage", allowed);
    }

    public static void setOptionD(boolean allowed) {
        apply("setPermissionAppList", allowed);
    }

    private static void apply(String method, boolean allowed) {
        if (RemoteLoader.classLoader == null) {
            return;
        }
        ReflectHelper.invokeStatic(MobUtils.decode(REMOTE_SETTINGS), RemoteLoader.classLoader, method,
                new Class[]{boolean.class}, new Object[]{allowed});
    }
}
