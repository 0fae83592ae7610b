/*
 * Base class for the listener of one permission request. PermissionManager first loads the
 * requested names into the pending set, then reports each permission through onRequestResult or
 * handleResult. A grant fires onAllGranted once nothing is pending. A denial, or an unknown
 * permission the subclass rejects, fires onDenied at once. Both hooks are posted to the main
 * looper. A true return tells the manager this callback is finished.
 */
package com.bokecc.basic.permission;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 回调处理类
 */

public abstract class PermissionCallback {
    private static final String TAG = "e";
    /** 待处理的权限*/
    private final Set<String> pendingPermissions = new HashSet<>(1);
    /**
     * Both hooks are posted to this main looper, so they run on the UI thread whichever thread
     * delivered the result.
     */
    private Looper looper = Looper.getMainLooper();

    /**
     * 供子类继承，处理全部允许的情况
     */
    public abstract void onAllGranted();

    /**
     * 供子类继承，处理拒绝权限的情况
     */
    public abstract void onDenied(String permission);

    /**
     * 供子类继承，处理权限不在系统权限列表中的情况（默认返回true）
     */
    public synchronized boolean onPermissionNotFound(String permission) {
        // Returning true treats a permission missing from the manifest list as granted; a subclass
        // returning false turns it into a denial.
        Log.d(TAG, "Permission not found: " + permission);
        return true;
    }

    @CallSuper
    protected final synchronized boolean onRequestResult(@NonNull String permission,
                                                          int grantResult) {
        // Every value other than PERMISSION_GRANTED is handled as a denial.
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            return handleResult(permission, PermissionState.GRANTED);
        } else {
            return handleResult(permission, PermissionState.DENIED);
        }
    }

    /**
     * 描述：处理权限回调.
     */
    @CallSuper
    protected final synchronized boolean handleResult(@NonNull final String permission,
                                                       PermissionState status) {
        // Removing first lets isEmpty see this result; a name not pending, such as a repeated
        // report, changes nothing. Example: pending {A,B}, A granted leaves {B} and returns false;
        // B granted empties it and posts onAllGranted.
        pendingPermissions.remove(permission); // 移除待处理的权限
        if (status == PermissionState.GRANTED) {
            // 所有待处理的权限都已授予
            if (pendingPermissions.isEmpty()) {
                new Handler(looper).post(new Runnable() {
                    public void run() {
                        onAllGranted();
                    }
                });
                return true;
            }
        } else if (status == PermissionState.DENIED) {
            new Handler(looper).post(new Runnable() {
                public void run() {
                    onDenied(permission);
                }
            });
            // Returns true even if other permissions are still pending, so the manager drops this
            // callback after the first denial.
            return true;

        } else if (status == PermissionState.NOT_FOUND) {
            if (!onPermissionNotFound(permission)) {
                new Handler(looper).post(new Runnable() {
                    public void run() {
                        onDenied(permission);
                    }
                });
                return true;
            } else if (pendingPermissions.isEmpty()) {
                new Handler(looper).post(new Runnable() {
                    public void run() {
                        onAllGranted();
                    }
                });
                return true;
            }
        }
        // False means the callback is still waiting for other permissions.
        return false;
    }

    /**
     * 描述：添加待处理的权限集合.
     */
    @CallSuper
    protected final synchronized void addPendingPermissions(@NonNull String[] permissions) {
        // Held in a set, so a permission listed twice is pending only once.
        Collections.addAll(pendingPermissions, permissions);
    }
}
