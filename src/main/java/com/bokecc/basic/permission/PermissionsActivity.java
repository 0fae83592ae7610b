/*
 * Runs a permission request in a dedicated Activity. startActivity stores the listener and the
 * extra key in static fields and launches the Activity with the permission list. If
 * needsPermissionRequest is false, the listener gets true at once and nothing starts. onResume
 * finishes with success when nothing is denied, otherwise it asks the system. The system result
 * goes to the listener and to AppComponents.getPermission(), then the Activity finishes.
 */
package com.bokecc.basic.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.dance.R;
import com.bokecc.dance.app.AppComponents;

/**
 * 主动动态权限检测Activity
 */

public class PermissionsActivity extends AppCompatActivity {
    private PermissionChecker permissionChecker;
    private boolean hasRequested;
    /**
     * Built from the caller's package name in startActivity; onCreate reads it, so startActivity
     * must have run first in this process.
     */
    private static String extraKey;
    /**
     * Also used as the request code, so a result only counts as granted when its code is 0.
     */
    public static final int PERMISSIONS_GRANTED = 0; // 权限授权
    public static final int PERMISSIONS_DENIED = 1; // 权限拒绝

    private static final String TAG = "PermissionsActivity";
    /**
     * Static, so only one request waits at a time; a second startActivity replaces the first
     * listener.
     */
    private static PermissionResultListener callback;

    /**
     * Request missing permission
     *
     * @param activity     calling Activity
     * @param callback     permission requesting result callback
     * @param permissions  requesting permissions
     */
    public static void startActivity(Activity activity, final PermissionResultListener callback, String... permissions) {
        PermissionsActivity.callback = callback;
        if (AppUtils2.needsPermissionRequest()) {
            Intent intent = new Intent(activity, PermissionsActivity.class);
            extraKey = activity.getPackageName() + ".extra_permission";
            intent.putExtra(extraKey, permissions);
            ActivityCompat.startActivity(activity, intent, null);
        } else {
            callback.onClick(true);
            PermissionsActivity.callback = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null || !getIntent().hasExtra(extraKey)) {
            AppLogger.debug(TAG, "Please call->PermissionsActivity.startActivity method.");
            finish();
        }
        setContentView(R.layout.activity_permissions);
        permissionChecker = new PermissionChecker(this);
        // Set so the first onResume checks the permissions.
        hasRequested = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume with hasRequested false only sets it back to true and does not check.
        if (hasRequested) {
            String[] requestedPermissions = getRequestedPermissions();
            // If anything is still denied, the system is asked and the answer arrives in
            // onRequestPermissionsResult. If nothing is denied, the Activity reports success and
            // finishes.
            if (permissionChecker.hasDeniedPermission(requestedPermissions)) {
                requestMissingPermissions(requestedPermissions);
            } else {
                if (callback != null) {
                    callback.onClick(true);
                }
                callback = null;
                finish();
            }
        } else {
            hasRequested = true;
        }
    }

    private String[] getRequestedPermissions() {
        Intent intent = getIntent();
        return intent.getStringArrayExtra(extraKey);
    }

    /**
     * 请求缺少的权限
     */
    private void requestMissingPermissions(String... permissions) {
        // The request is posted before the system dialog opens, and its outcome is posted in
        // onRequestPermissionsResult.
        AppComponents.getPermission().postRequest(permissions);
        ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults means the request was interrupted, so it counts as denied.
        if (requestCode == PERMISSIONS_GRANTED && grantResults.length > 0 && allGranted(grantResults)) {
            hasRequested = true;
            if (callback != null) {
                callback.onClick(true);
            }
            AppComponents.getPermission().postGrantResult(permissions, true);
        } else {
            hasRequested = false;
            if (callback != null) {
                callback.onClick(false);
            }
            AppComponents.getPermission().postGrantResult(permissions, false);
        }
        // The static listener is cleared on both paths, so it is not kept after this Activity
        // finishes.
        callback = null;
        finish();
    }

    /**
     * Returns true if all permissions are granted
     */
    private boolean allGranted(int[] grantResults) {
        // Only PERMISSION_DENIED counts as a refusal; an empty array returns true, which is why
        // the caller checks the length first.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
