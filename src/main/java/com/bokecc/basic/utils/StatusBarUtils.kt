/*
 * Switches status bar icon colour through a reflective MIUI window flag and the light-status-bar
 * system UI flag, pads views below the status bar, and sets fixed immersive flags. Each
 * systemUiVisibility write here replaces the whole flag set rather than adding to it. A later
 * dark-mode call therefore drops the flags set by setImmersiveFlags, and the reverse also holds.
 */
package com.bokecc.basic.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window

object StatusBarUtils {
    fun setMiuiStatusBarDarkMode(activity: Activity, isDark: Boolean): Boolean {
        val window = activity.window
        if (null != window) {
            val clazz: Class<out Window> = window.javaClass
            try {
                // If the MIUI class, field or setExtraFlags method is missing, the catch returns
                // false before the system UI flag is touched.
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val darkModeFlag =
                    layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams)
                val extraFlagField = clazz.getMethod(
                    "setExtraFlags",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                // setExtraFlags takes a value and a mask. Dark mode passes the flag as both, and
                // light mode passes 0 with the flag as the mask to clear it.
                if (isDark) extraFlagField.invoke(
                    window,
                    darkModeFlag,
                    darkModeFlag
                ) else extraFlagField.invoke(window, 0, darkModeFlag)
            } catch (e: Exception) {
                return false
            }
            try {
                if (OsUtils.isLightStatusBarSupported()) {
                    if (isDark) {
                        activity.window.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        return true
                    }
                    activity.window.decorView.systemUiVisibility = 0
                }
            } catch (e: Exception) {
                return true
            }
            return true
        }
        return false
    }

    @JvmStatic
    fun setStatusBarDarkMode(activity: Activity, isDark: Boolean) {
        // The MIUI result is ignored, and the flag is written again below whether reflection
        // worked or not.
        setMiuiStatusBarDarkMode(activity, isDark)
        if (OsUtils.isLightStatusBarSupported()) {
            if (isDark) {
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                activity.window.decorView.systemUiVisibility = 0
            }
        }
    }

    /**
     * 沉浸式状态栏的设置，会给view的paddingTop设置上状态栏的高度
     */
    @JvmStatic
    fun applyStatusBarPadding(view: View?) {
        if (OsUtils.isImmersiveSupported() && view != null) {
            // Sets the status bar height as the top padding rather than adding it, so repeated
            // calls keep a single bar's worth of padding.
            view.setPadding(
                view.paddingLeft, ScreenUtils.getStatusBarHeight(view.context),
                view.paddingRight, view.paddingBottom
            )
        }
    }

    @JvmStatic
    fun setImmersiveFlags(window: Window) {
        window.decorView.systemUiVisibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 5894 else 1799
    }
}
