/*
 * Checks and requests runtime permissions and broadcasts request and grant events on one stream.
 * Results are PermissionResult values whose type is 0 for a posted request, 1 for granted and 2
 * for denied. Grant results reach the stream from requestPermissionsInActivity, whose callback
 * calls postGrantResult. The PermissionsActivity path ignores its outcome and so posts nothing.
 */
package com.bokecc.dance.app.components

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.bokecc.basic.permission.PermissionResultListener
import com.bokecc.basic.permission.PermissionsActivity
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.GlobalApplication
import io.reactivex.Observable

class PermissionComponent private constructor(): BaseComponent() {

    companion object {

        val storagePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)

        val audioCameraPermissions = arrayOf(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA)

        val calendarPermissions = arrayOf(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR)

        private val sInst by lazy { PermissionComponent() }

        val instance: PermissionComponent
            get() = sInst

    }

    /**
     * A PublishSubject, so observers see only events posted after they subscribe.
     */
    private val permissionResults: io.reactivex.subjects.PublishSubject<PermissionResult> = io.reactivex.subjects.PublishSubject.create()

    /**
     * Emits type 0 only; no permission is actually requested here.
     */
    fun postRequest(permissions: Array<String>) {
        permissionResults.onNext(PermissionResult(0, permissions))
    }

    fun postGrantResult(permissions: Array<String>, granted: Boolean) {
        val result = if (granted)  PermissionResult(1, permissions) else PermissionResult(2, permissions)
        permissionResults.onNext(result)
    }

    fun observeResults(): Observable<PermissionResult> {
        return permissionResults.hide()
    }

    /**
     * True only if every listed permission is granted for the application context; an empty array
     * gives true.
     */
    private fun hasAllPermissions(permissions: Array<String>): Boolean {
        permissions.forEach {
            if (ActivityCompat.checkSelfPermission(GlobalApplication.getAppContext(), it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    fun hasStoragePermissions(): Boolean {
        val permissions = storagePermissions
        return hasAllPermissions(permissions)
    }

    fun hasAudioCameraPermissions(): Boolean {
        val permissions = audioCameraPermissions
        return hasAllPermissions(permissions)
    }

    fun hasCalendarPermissions(): Boolean {
        val permissions = calendarPermissions
        return hasAllPermissions(permissions)
    }

    /**
     * The listener body is empty, so this route posts nothing to observeResults; use
     * requestPermissionsInActivity to observe the outcome.
     */
    fun requestPermissions(activity: Activity, vararg permissions: String) {
        PermissionsActivity.startActivity(activity, object : PermissionResultListener {
            override fun onClick(hasPermission: Boolean) {
            }
        }, *permissions)
    }

    /**
     * Forwards the permission list and granted flag reported by the BaseActivity callback
     * unchanged.
     */
    fun requestPermissionsInActivity(activity: BaseActivity, vararg permissions: String) {
        activity.reqPermission(permissions, object : BaseActivity.PermissionCallback {
            override fun onResult(permissions: Array<String>, granted: Boolean) {
                postGrantResult(permissions, granted)
            }
        })
    }



    /**
     * The hasAll* methods tell whether the result's permission list covers a whole set, not
     * whether it was granted; combine them with isGranted or isDenied.
     */
    class PermissionResult(val type: Int, private val permissions: Array<String>) {
        fun isGranted(): Boolean {
            return type == 1
        }

        fun isDenied(): Boolean {
            return type == 2
        }

        /**
         * Counts the entries of the result that belong to storagePermissions; for
         * WRITE_EXTERNAL_STORAGE and CAMERA that is 1 of 2, so the result is false.
         */
        fun hasAllStorage(): Boolean {
            var hits = 0
            permissions.forEach {
                if (storagePermissions.contains(it)) {
                    hits++
                }
            }
            return hits == storagePermissions.size
        }

        fun hasAllAudioCamera(): Boolean {
            var hits = 0
            permissions.forEach {
                if (audioCameraPermissions.contains(it)) {
                    hits++
                }
            }
            return hits == audioCameraPermissions.size
        }

        fun hasAllCalendar(): Boolean {
            var hits = 0
            permissions.forEach {
                if (calendarPermissions.contains(it)) {
                    hits++
                }
            }
            return hits == calendarPermissions.size
        }
    }

}
