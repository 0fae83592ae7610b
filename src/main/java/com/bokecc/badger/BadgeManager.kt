/*
 * Tracks, per day, whether a red-point badge should show, using two yyyyMMdd day stamps in
 * AppPrefs that are compared as integers. saveToday stamps the red-point day, and refresh records
 * today as the last refresh day. needsUpdate is true only when no red-point stamp is set and the
 * last refresh was on an earlier day, so calling refresh first makes needsUpdate false for the
 * rest of that day.
 */
package com.bokecc.badger

import android.content.Context
import android.text.TextUtils
import com.bokecc.basic.utils.AppPrefs
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BadgeManager private constructor() {

    companion object {
        private val instance = BadgeManager()

        @JvmStatic
        fun with(context: Context): BadgeManager {
            // The single shared instance keeps only the latest context, held weakly, so a
            // collected context reaches AppPrefs as null.
            instance.setContext(context)
            return instance
        }
    }

    /**
     * 记住Context
     */
    private var contextRef: WeakReference<Context>? = null

    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINESE)

    fun setContext(context: Context){
        this.contextRef = WeakReference(context)
    }

    fun needsUpdate(): Boolean {
        val today = dateFormat.format(Date())
        val today_red = AppPrefs.getIconShopEntranceRedPoint(contextRef?.get())
        val other = AppPrefs.getIconShopEntranceRedPointOther(contextRef?.get())
        if (!TextUtils.isEmpty(other) && TextUtils.isEmpty(today_red)) {
            // Subtracting yyyyMMdd integers gives 1 for consecutive days and a larger number
            // across a month end, so any later day counts.
            if ((today?.toInt()?.minus(other.toInt()) ?: 0) >= 1) {
                return true
            }
        }
        return false
    }

    fun saveToday() {
        val today = dateFormat.format(Date())
        AppPrefs.setIconShopEntranceRedPoint(contextRef?.get(), today)
    }

    fun refresh() {
        val today = dateFormat.format(Date())
        AppPrefs.setIconShopEntranceRedPointOther(contextRef?.get(), today)
        val red_point = AppPrefs.getIconShopEntranceRedPoint(contextRef?.get())

        if (!TextUtils.isEmpty(today) && !TextUtils.isEmpty(red_point)) {
            // A red-point stamp from an earlier day is blanked, so needsUpdate can return true
            // again on a later day.
            if ((today.toInt() - red_point.toInt()) >= 1) {
                AppPrefs.setIconShopEntranceRedPoint(contextRef?.get(), "")
            }
        }
    }
}
