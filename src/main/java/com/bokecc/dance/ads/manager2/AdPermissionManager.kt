/*
 * For three ad options, enables each in AdConfig2 once its runtime permission is already granted.
 * A fourth option, for the app list, is enabled without any check. A boolean flag in private
 * preferences records each one, so an option is set at most once until the flags are reset.
 * resetPermissionFlags clears all four flags, so the next requestPermissions call applies the
 * options again.
 */
package com.bokecc.dance.ads.manager2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.bokecc.dance.AdConfig2

/**
 * 广告权限配置
 */
class AdPermissionManager private constructor() {

    /**
     * One preferences file shared by the read and write helpers.
     */
    private val prefsName = "sky_ad_profile"
    private val deviceIdKey = "KEY_BAIDU_AD_PERMISSION_DEVICE_ID"
    private val locationKey = "KEY_BAIDU_AD_PERMISSION_LOCATION"
    private val storageKey = "KEY_BAIDU_AD_PERMISSION_STORAGE"
    private val appListKey = "KEY_BAIDU_AD_PERMISSION_APP_LIST"

    /**
     * Only checks permissions already granted; it never prompts the user.
     */
    fun requestPermissions(context: Context) {
        if (!readPermissionFlag(context, deviceIdKey) && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            AdConfig2.setOptionA(true)
            // The flag is written only together with the option, so a permission still denied
            // leaves the flag false and a later call tries again.
            writePermissionFlag(context, deviceIdKey, true)
        }
        if (!readPermissionFlag(context, locationKey) && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            AdConfig2.setOptionB(true)
            writePermissionFlag(context, locationKey, true)
        }
        if (!readPermissionFlag(context, storageKey) && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            AdConfig2.setOptionC(true)
            writePermissionFlag(context, storageKey, true)
        }
        // No permission check here: the first call always enables this option.
        if (!readPermissionFlag(context, appListKey)) {
            AdConfig2.setOptionD(true)
            writePermissionFlag(context, appListKey, true)
        }
    }

    /**
     * 参数读写
     */
    private fun readPermissionFlag(context: Context, name: String?): Boolean {
        // A key that was never written reads as false.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .getBoolean(name, false)
    }

    private fun writePermissionFlag(context: Context, name: String?, av: Boolean) {
        val sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean(name, av)
        // apply() writes asynchronously, but the new value is visible to the next read in this
        // process.
        editor.apply()
    }

    /**
     * 重置
     */
    fun resetPermissionFlags(context: Context) {
        // Clears the flags only; options already set in AdConfig2 are not switched off.
        writePermissionFlag(context, deviceIdKey, false)
        writePermissionFlag(context, locationKey, false)
        writePermissionFlag(context, storageKey, false)
        writePermissionFlag(context, appListKey, false)
    }

    companion object {
        private val instance = AdPermissionManager()

        @JvmStatic
        fun getInstance(): AdPermissionManager {
            return instance
        }
    }
}
