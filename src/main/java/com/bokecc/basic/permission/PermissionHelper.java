/*
 * Static shortcuts over the PermissionManager singleton for location, contacts, camera and audio,
 * and storage permissions. Each has* method returns true only when every listed permission passes
 * the manager's check, which also accepts names missing from its manifest list. The request*
 * methods start a request. Their callbacks only log, do nothing, or, for camera and audio, pass
 * the outcome to a PermissionResultListener.
 */
package com.bokecc.basic.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bokecc.basic.utils.CommonUtils;

/**
 * Desc: 权限请求辅助类
 */
public class PermissionHelper {
    private static final String TAG = "f";

    /**
     * 判断是否有定位权限
     */
    public static boolean hasLocationPermission(Context context) {
        // Both coarse and fine location must pass; one missing makes the result false.
        return PermissionManager.getInstance().hasPermissions(context, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        });
    }

    /**
     * 描述：请求定位权限.
     */
    public static void requestLocationPermission(Activity activity) {
        // The outcome is only logged, so a caller has to check hasLocationPermission later to act
        // on it.
        PermissionManager.getInstance().requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        }, new PermissionCallback(){
            @Override
            public void onAllGranted() {
                CommonUtils.logDebug(TAG, "able to get location");
            }

            @Override
            public void onDenied(String permission) {
                CommonUtils.logDebug(TAG, "Unable to get location without permission");
            }
        });
    }

    /**
     * 判断是否有联系人读取权限
     */
    public static boolean hasContactsPermission(Context context) {
        return PermissionManager.getInstance().hasPermissions(context, new String[]{
                Manifest.permission.READ_CONTACTS
        });
    }

    /**
     * 描述：请求联系人.
     */
    public static void requestContactsPermission(Activity activity) {
        PermissionManager.getInstance().requestPermissions(activity, new String[]{
                Manifest.permission.READ_CONTACTS
        }, new PermissionCallback(){
            @Override
            public void onAllGranted() {
                CommonUtils.logDebug(TAG, "able to get Contacts");
            }

            @Override
            public void onDenied(String permission) {
                CommonUtils.logDebug(TAG, "Unable to get Contacts without permission");
            }
        });
    }

    /**
     * The listener may be null. It gets true once both permissions are granted and false for each
     * denial that is reported.
     */
    public static void requestCameraAndAudioPermission(Activity activity, PermissionResultListener listener) {
        PermissionManager.getInstance().requestPermissions(activity, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        }, new PermissionCallback(){
            @Override
            public void onAllGranted() {
                CommonUtils.logDebug(TAG, "able to RECORD_AUDIO");
                if (listener != null) {
                    listener.onClick(true);
                }
            }

            @Override
            public void onDenied(String permission) {
                CommonUtils.logDebug(TAG, "Unable to RECORD_AUDIO");
                if (listener != null) {
                    listener.onClick(false);
                }
            }
        });
    }

    /**
     * Checks the camera only, not audio, unlike requestCameraAndAudioPermission.
     */
    public static boolean hasCameraPermission(Context context) {
        return PermissionManager.getInstance().hasPermissions(context, new String[]{
                Manifest.permission.CAMERA
        });
    }

    /**
     * 判断是否有文件读写权限
     */
    public static boolean hasStoragePermission(Context context) {
        return PermissionManager.getInstance().hasPermissions(context, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        });
    }

    /**
     * 描述：请求文件读写.
     */
    public static void requestStoragePermission(Fragment fragment) {
        // Goes through the Fragment, so the system result arrives at the Fragment's
        // onRequestPermissionsResult rather than the Activity's. Both hooks are empty, so the
        // outcome shows only through a later hasStoragePermission check.
        PermissionManager.getInstance().requestPermissions(fragment, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new PermissionCallback(){
            @Override
            public void onAllGranted() {
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }

    /**
     * 描述：请求文件读写.
     */
    public static void requestStoragePermission(Activity activity) {
        // Same request as the Fragment version, but the system result arrives at the Activity.
        PermissionManager.getInstance().requestPermissions(activity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new PermissionCallback(){
            @Override
            public void onAllGranted() {
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }
}
