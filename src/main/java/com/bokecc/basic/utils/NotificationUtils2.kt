/*
 * Decides when to prompt the user to turn on notifications and shows the prompt dialog.
 * shouldShowNotificationGuide keeps the last prompt time in AppPrefs and answers true at most once
 * per 30-day window, recording the current time whenever it answers true. showFollowPushDialog
 * counts a show event and, on click, opens the notification settings.
 */
package com.bokecc.basic.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import com.bokecc.basic.dialog.OpenNotifyDialog
import com.bokecc.dance.app.GlobalApplication
import java.text.ParseException
import java.util.Date

/**
 * desc   : 通知栏相关
 */
object NotificationUtils2 {
    /**
     * 检查是否有通知栏权限
     */
    @JvmStatic
    fun isNotificationEnabled(context: Context): Boolean {
        // Any exception is treated as enabled, so callers will not prompt.
        return try {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        } catch (e: Exception) {
            true
        }
    }

    /**
     * 判断当前是否需展示开启推送提示框
     */
    @JvmStatic
    fun shouldShowNotificationGuide(): Boolean {
        // 如果已开启 不提示
        if (NotificationManagerCompat.from(
                GlobalApplication.getAppContext()
            ).areNotificationsEnabled()
        ) {
            return false
        }
        // 如果上次未读取到提示时间 弹出
        val lastShowTime =
            AppPrefs.getLastShowTipsOpenNotify(GlobalApplication.getAppContext())
        // A first-time check records the current time and returns true, so the next prompt waits
        // the full 30 days.
        if (TextUtils.isEmpty(lastShowTime)) {
            AppPrefs.setLastShowTipsOpenNotify(
                GlobalApplication.getAppContext(),
                TimeUtils.getCurrentDateTime()
            )
            return true
        }

        // 距上次提示满30天 弹出
        try {
            // An unparsable stored time returns false and is not overwritten, so the prompt stays
            // off until that value changes.
            val days = TimeUtils.daysBetween(Date(), TimeUtils.parseDateTime(lastShowTime))
            if (days >= 30) {
                AppPrefs.setLastShowTipsOpenNotify(
                    GlobalApplication.getAppContext(),
                    TimeUtils.getCurrentDateTime()
                )
                return true
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 显示开启通知弹框
     */
    @JvmStatic
    fun showFollowPushDialog(activity: Activity) {
        // Nothing is shown for a finishing activity.
        if (ScreenUtils2.isActivityFinishing(activity)) return
        val dialog = OpenNotifyDialog(activity, 1)
        dialog.setActionListener {
            AppUtils2.openNotificationSettings(activity)
            StatUtils.countEvent(activity, "EVENT_FOLLOWPUSH_CLICK")
            dialog.dismiss()
        }
        StatUtils.countEvent(activity, "EVENT_FOLLOWPUSH_SHOW")
        dialog.show()
    }
}
