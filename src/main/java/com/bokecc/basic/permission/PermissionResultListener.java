/*
 * Receives whether the requested permissions ended up granted.
 */
package com.bokecc.basic.permission;

/**
 * 权限回调
 */

public interface PermissionResultListener {
    void onClick(boolean hasPermission);
}
