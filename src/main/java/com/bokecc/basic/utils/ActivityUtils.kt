package com.bokecc.basic.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.bokecc.dance.app.components.ActivityMonitor

/**
 * Finds the Activity behind a Context and tells whether an Activity can still be used.
 */
object ActivityUtils {

    /** The Activity a Context stands for, unwrapping ContextWrappers; null when there is none. */
    @JvmStatic
    fun getActivity(context: Context?): Activity? {
        var c = context
        while (c != null) {
            if (c is Activity) {
                return c
            }
            c = if (c is ContextWrapper) c.baseContext else null
        }
        return null
    }

    @JvmStatic
    fun findActivity(context: Context?): Activity? = getActivity(context)

    @JvmStatic
    fun getActivityFrom(context: Context?): Activity? = getActivity(context)

    /** Not null, not finishing and not destroyed. */
    @JvmStatic
    fun isActivityValid(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    @JvmStatic
    fun isActivityAlive(activity: Activity?): Boolean = isActivityValid(activity)

    @JvmStatic
    fun isAlive(activity: Activity?): Boolean = isActivityValid(activity)

    @JvmStatic
    fun isActivityDestroyed(activity: Activity?): Boolean = !isActivityValid(activity)

    /** The resumed Activity, as ActivityMonitor tracks it. */
    @JvmStatic
    fun getTopActivity(): Activity? = ActivityMonitor.instance.currentActivity

    @JvmStatic
    fun getCurrentActivity(): Activity? = getTopActivity()
}
