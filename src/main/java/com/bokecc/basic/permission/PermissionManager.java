/*
 * Tracks permission requests for the app through one lazily created singleton whose public methods
 * are synchronized. It keeps every Manifest.permission constant; other names count as granted in
 * hasPermission and as NOT_FOUND for callbacks. requestPermissions registers the callback weakly
 * and reports granted and unknown permissions at once. It asks the system only for missing
 * permissions not already in flight, recorded in requestingPermissions. The host must pass the
 * system result to onRequestPermissionsResult, which feeds the callbacks and clears the in-flight
 * set.
 */
package com.bokecc.basic.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 权限管理类
 */

public class PermissionManager {

    private static final String TAG = "c";

    /**
     * Permissions sent to the system and not yet answered; while a name is here, requests for it
     * are not sent again.
     */
    private final Set<String> requestingPermissions = new HashSet<>(1);
    private final Set<String> manifestPermissions = new HashSet<>(1);
    /**
     * Weak references, so the manager does not keep callbacks alive; cleared entries are pruned in
     * removeCallback and onRequestPermissionsResult.
     */
    private final List<WeakReference<PermissionCallback>> callbacks = new ArrayList<>(1);

    /** 单例*/
    private static PermissionManager instance = null;

    /** 全局静态方法，返回单例*/
    public static PermissionManager getInstance() {
        // Created on the first call, which also runs the reflection scan of Manifest.permission.
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    private PermissionManager() {
        loadManifestPermissions();
    }

    /**
     * 描述：加载Manifest权限.
     */
    private synchronized void loadManifestPermissions() {
        // Every public field of Manifest.permission is a static String, and Field.get ignores its
        // argument for static fields.
        Field[] fields = Manifest.permission.class.getFields();
        for (Field field : fields) {
            String permission = null;
            try {
                permission = (String) field.get("");
            } catch (IllegalAccessException | IllegalArgumentException error) { // a test runtime's own instance field
                Log.e(TAG, "Could not access field", error);
            }
            manifestPermissions.add(permission);
        }
    }

    /**
     * 描述：添加回调接口.
     */
    private synchronized void addCallback(@NonNull String[] permissions, @Nullable PermissionCallback callback) {
        // A null callback registers nothing; the request still goes ahead, but no result is
        // delivered.
        if (callback == null) {
            return;
        }
        // The pending set must be filled before collectRequestablePermissions reports anything.
        // Otherwise the first grant would find it empty and fire onAllGranted too early. Example:
        // [A,B] both granted, A leaves {B}, B empties it and fires once.
        callback.addPendingPermissions(permissions);
        callbacks.add(new WeakReference<>(callback));
    }

    /**
     * 描述：移除回调接口.
     */
    private synchronized void removeCallback(@Nullable PermissionCallback callback) {
        Iterator<WeakReference<PermissionCallback>> iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            WeakReference<PermissionCallback> entry = iterator.next();
            // Drops matching entries and any cleared ones; with a null argument the two tests
            // coincide, so only cleared entries go.
            if (entry.get() == callback || entry.get() == null) {
                iterator.remove();
            }
        }
    }

    /**
     * check permission granted
     * @param context context
     * @param permission permission
     * @return granted
     */
    public synchronized boolean hasPermission(@Nullable Context context, @NonNull String permission) {
        // A null context gives false. A name outside the manifest list gives true without a system
        // check.
        return context != null && (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED || !manifestPermissions.contains(permission));
    }

    /**
     * check permissions granted
     * @param context context
     * @param permissions permissions
     * @return granted
     */
    public synchronized boolean hasPermissions(@Nullable Context context, @NonNull String[] permissions) {
        if (context == null) {
            return false;
        }

        boolean result = true;

        for (String permission : permissions) {
            // &= checks every permission without stopping early; an empty array returns true.
            result &= hasPermission(context, permission);
        }

        return result;
    }

    /**
     * 描述：请求权限.
     */
    public synchronized void requestPermissions(@Nullable Activity activity,
                                                @NonNull String[] permissions,
                                                @Nullable PermissionCallback callback) {
        // A null Activity returns before the callback is registered, so no result is ever
        // delivered.
        if (activity == null) {
            return;
        }

        addCallback(permissions, callback);

        // Below API 23 the results are computed locally and no dialog is shown; the callback is
        // not removed here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            handlePreMarshmallow(activity, permissions, callback);
        } else {
            List<String> requestPermissions = collectRequestablePermissions(activity, permissions, callback);
            // Nothing needs asking, so the callback is taken off the list unless a result is still
            // in flight. Any immediate results were already delivered through handleResult.
            if (requestPermissions.isEmpty()) {
                if (!hasPermissionInFlight(activity, permissions)) {
                    removeCallback(callback);
                }
            } else {
                // Only permissions that are missing and not in flight are asked. Example: A in
                // flight, request [A,B] with both missing asks only for B; A's pending entry is
                // answered when the earlier result arrives.
                String[] requestablePermissions = requestPermissions.toArray(new String[requestPermissions.size()]);
                requestingPermissions.addAll(requestPermissions);
                // Request code 1; the result must be passed to onRequestPermissionsResult for
                // callbacks to fire.
                ActivityCompat.requestPermissions(activity, requestablePermissions, 1);
            }
        }
    }

    /**
     * 描述：请求权限.
     */
    public synchronized void requestPermissions(@NonNull Fragment fragment,
                                                @NonNull String[] permissions,
                                                @Nullable PermissionCallback callback) {
        // The Activity is used only for checks; fragment.requestPermissions routes the system
        // result to the Fragment.
        FragmentActivity activity = fragment.getActivity();

        if (activity == null) {
            return;
        }

        addCallback(permissions, callback);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            handlePreMarshmallow(activity, permissions, callback);
        } else {
            // This local list shadows the field, which is why the in-flight set below is reached
            // through this.
            List<String> requestingPermissions = collectRequestablePermissions(activity, permissions, callback);
            if (requestingPermissions.isEmpty()) {
                if (!hasPermissionInFlight(activity, permissions)) {
                    removeCallback(callback);
                }
            } else {
                String[] requestablePermissions = requestingPermissions.toArray(new String[requestingPermissions.size()]);
                this.requestingPermissions.addAll(requestingPermissions);
                fragment.requestPermissions(requestablePermissions, 1);
            }
        }
    }

    /**
     * 描述：请求权限回调结果.
     */
    public synchronized void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        int results = permissions.length;
        // Uses the shorter of the two arrays, so arrays of unequal length cannot index out of
        // bounds.
        if (grantResults.length < results) results = grantResults.length;

        // 分发给等待中的回调
        for (Iterator<WeakReference<PermissionCallback>> iterator = callbacks.iterator(); iterator.hasNext(); ) {
            // Each callback gets the results in order until one returns true; it is then removed
            // and its remaining results are skipped. Example: pending {A,B}, A denied returns
            // true, so B is not passed on. A callback that returns false for all results stays
            // registered.
            PermissionCallback callback = iterator.next().get();
            for (int i = 0; i < results; i++) {
                // 回调已被回收或已处理完毕时移除此回调
                if (callback == null || callback.onRequestResult(permissions[i], grantResults[i])) {
                    iterator.remove();
                    break;
                }
            }
        }

        // 处理返回的结果
        for (int i = 0; i < results; i++) {
            // In-flight names are cleared only after dispatch, so later requests for them can be
            // sent again.
            this.requestingPermissions.remove(permissions[i]);
        }
    }


    /**
     * 判断权限预处理（针对6.0以下设备）
     */
    private void handlePreMarshmallow(@NonNull Activity activity, @NonNull String[] permissions, @Nullable PermissionCallback callback) {
        // Every permission is reported, whatever handleResult returns; a null callback makes this
        // a no-op.
        for (String permission : permissions) {
            if (callback != null) {
                if (!manifestPermissions.contains(permission)) {
                    callback.handleResult(permission, PermissionState.NOT_FOUND);
                } else if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    callback.handleResult(permission, PermissionState.DENIED);
                } else {
                    callback.handleResult(permission, PermissionState.GRANTED);
                }
            }
        }
    }

    /**
     * True when any of the permissions is not granted and its request is still in flight.
     */
    private boolean hasPermissionInFlight(@NonNull Activity activity, @NonNull String[] permissions) {
        // True when a permission is still missing and an earlier request for it awaits its result,
        // so the callback must stay registered.
        for (String permission : permissions) {
            if (requestingPermissions.contains(permission)
                    && ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collect permissions which might be requested
     */
    @NonNull
    private List<String> collectRequestablePermissions(@NonNull Activity activity, @NonNull String[] permissions, @Nullable PermissionCallback callback) {
        // Manifest-unknown names are reported NOT_FOUND and granted ones GRANTED at once. Missing
        // ones are returned for the system request. Missing ones already in flight are neither
        // returned nor reported; the earlier request's result answers them.
        List<String> result = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            if (!manifestPermissions.contains(permission)) {
                if (callback != null) {
                    callback.handleResult(permission, PermissionState.NOT_FOUND);
                }
            } else if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // 判断请求结果集合中是否已经存在此权限没有存在的话才返回让其请求
                if (!requestingPermissions.contains(permission)) {
                    result.add(permission);
                }
            } else if (callback != null) {
                callback.handleResult(permission, PermissionState.GRANTED);
            }
        }
        return result;
    }
}
