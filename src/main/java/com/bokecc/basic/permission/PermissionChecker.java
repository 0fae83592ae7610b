/*
 * Tells whether any of a list of permissions is currently denied, using the application context so
 * the checker keeps no caller Activity.
 */
package com.bokecc.basic.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 主动动态权限检测类
 */

public class PermissionChecker {

    private final Context context;

    public PermissionChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Check a list of permissions has {@link PackageManager#PERMISSION_DENIED} permission
     */
    public boolean hasDeniedPermission(String... permissions) {
        // Stops at the first denied permission; an empty list returns false.
        for (String permission : permissions) {
            if (isDenied(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean isDenied(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }
}
