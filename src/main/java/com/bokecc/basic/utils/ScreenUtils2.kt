/*
 * Stateless screen helpers: screen-on and API-level checks, temporary view disabling, scaling a
 * size to the screen, dp/px conversion and Activity state checks. Overloads without a context use
 * the application context. The lower block only forwards to these under other names.
 */
package com.bokecc.basic.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import com.bokecc.dance.app.GlobalApplication

object ScreenUtils2 {
    @JvmStatic
    fun isScreenOn2(): Boolean {
        var screenOn = false
        try {
            // Any failure getting the PowerManager leaves the result false.
            val pm = GlobalApplication.getAppContext().getSystemService(Context.POWER_SERVICE) as PowerManager

            screenOn = pm.isScreenOn
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return screenOn
    }

    @JvmStatic
    fun isKitKatOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
    }

    @JvmStatic
    @JvmOverloads
    fun disableViewTemporarily(view: View, delay: Int = 500) {
        // Re-enabling runs on the view's queue after delay milliseconds (default 500), and the
        // view stays disabled until then.
        view.isEnabled = false
        view.isClickable = false
        view.postDelayed(
            {
                view.isEnabled = true
                view.isClickable = true
            },
            delay.toLong()
        )
    }

    /**
     * Returns [height, width], height first. It keeps one screen side and stretches the other so
     * that width/height equals scale. On 1080x1920, scale 1.778 keeps height 1920 and gives width
     * 3413, while scale 0.5 keeps width 1080 and gives height 2160.
     */
    @JvmStatic
    fun getScaledSize(scale: Double): IntArray {
        var width: Int = ScreenUtils.getScreenWidth()
        var height: Int = ScreenUtils.getScreenHeight()
        val screenAspectRatio = width.toFloat() / height.toFloat()
        if (scale < screenAspectRatio) {
            height = (width.toDouble() / scale).toInt()
        } else {
            width = (height.toDouble() * scale).toInt()
        }
        return intArrayOf(height, width)
    }

    @JvmStatic
    fun isActivityFinishing(activity: Activity?): Boolean {
        // A null activity counts as not finishing here, unlike isActivityFinished below, which
        // returns true for null.
        return activity != null && activity.isFinishing()
    }


    @JvmStatic
    fun dpToPx(dp: Float): Int {
        return dpToPx(GlobalApplication.getAppContext(), dp)
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        // toInt truncates toward zero: 3dp at density 1.5 is 4.5px and becomes 4.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        ).toInt();
    }


    @JvmStatic
    fun dpToPxRounded(dp: Float): Int {
        return dpToPxRounded(GlobalApplication.getAppContext(), dp)
    }

    @JvmStatic
    fun dpToPxRounded(context: Context, dp: Float): Int {
        val px: Float = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.getResources().getDisplayMetrics()
        )
        // Rounds half away from zero: 4.5 becomes 5 and -4.5 becomes -5.
        val res = if (px >= 0) px + 0.5f else px - 0.5f
        return res.toInt()
    }

    @JvmStatic
    fun pxToDp(context: Context, px: Float): Int {
        // Adds 0.5 before truncating, so 5px at density 2 gives 3dp.
        return (px / getDisplayMetrics2(context).density + 0.5f).toInt()
    }


    private fun getDisplayMetrics2(context: Context): DisplayMetrics {
        var displayMetrics = DisplayMetrics()
        try {
            displayMetrics = context.getResources().getDisplayMetrics()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return displayMetrics
    }

    // The same conversions and checks under the other names callers use.

    @JvmStatic
    fun dp2px(dp: Float): Int = dpToPx(dp)

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = dpToPx(context, dp)

    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = dpToPx(context, dp)

    @JvmStatic
    fun dpToPxRound(dp: Float): Int = dpToPxRounded(dp)

    @JvmStatic
    fun isScreenOn(): Boolean = isScreenOn2()

    /** True when the context's Activity is gone or going, or there is none. */
    @JvmStatic
    fun isActivityFinished(context: Context?): Boolean {
        val activity = ActivityUtils.getActivity(context) ?: return true
        return activity.isFinishing || activity.isDestroyed
    }

    /**
     * Forwards to isActivityFinished, so it is also true when the Activity is only finishing or
     * the context has none.
     */
    @JvmStatic
    fun isActivityDestroyed(context: Context?): Boolean = isActivityFinished(context)
}
