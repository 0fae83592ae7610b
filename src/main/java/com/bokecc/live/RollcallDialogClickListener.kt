/*
 * Handles the confirm click of a rollcall dialog: after tracking it, it refills the ClockInDialog
 * with success text, course_curr/course_total progress and reward hints. If a reward is due, it
 * installs a confirm listener that shows a ReceiveCoinDialog and closes the clock-in dialog;
 * otherwise it clears that listener.
 */
package com.bokecc.live

import android.content.DialogInterface

import com.bokecc.live.dialog.ClockInDialog
import com.bokecc.live.dialog.ReceiveCoinDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdatia.datasdk.model.LiveRollcall

internal class RollcallDialogClickListener(
    private val clockInDialog: ClockInDialog,
    private val rollcall: LiveRollcall,
    private val activity: LivePlayActivity
) :
    DialogInterface.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(dialog: DialogInterface, which: Int) {
        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
        // course_curr equal to course_total marks the last lesson; the sub-content and button text
        // depend on whether that case has a positive reward, or a normal lesson has a positive
        // reward_every.
        clockInDialog
            .setTitleText("本节课打卡成功")
            .setContent(
                if (rollcall.course_curr == rollcall.course_total) "太棒啦！全勤打卡~" else "真棒！继续加油！"
            )
            .setProgress3(rollcall.course_curr, rollcall.course_total)
            .setSubContent(
                if (rollcall.course_curr == rollcall.course_total && rollcall.reward > 0 || rollcall.course_curr != rollcall.course_total && rollcall.reward_every > 0) {
                    "点击下方按钮领取糖币吧！"
                } else ""
            )
            .setConfirmText(
                if (rollcall.course_curr == rollcall.course_total && rollcall.reward > 0 || rollcall.course_curr != rollcall.course_total && rollcall.reward_every > 0) "领取" else "确定"
            )
            .setTips("")
        // Same condition as above, where && binds before ||: for example, curr 5, total 5 and
        // reward 0 give no listener even if reward_every is positive.
        if (rollcall.course_curr == rollcall.course_total && rollcall.reward > 0 || rollcall.course_curr != rollcall.course_total && rollcall.reward_every > 0) {
            clockInDialog.confirmListener = object : DialogInterface.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(d: DialogInterface, which: Int) {
                    SensorsDataAutoTrackHelper.trackDialog(d, which)
                    // On the final lesson the amount is reward plus reward_every, for example 10 +
                    // 2 = 12 coins; otherwise it is only reward_every.
                    val coinDialog = ReceiveCoinDialog(activity, if (rollcall.course_curr == rollcall.course_total) rollcall.reward + rollcall.reward_every else rollcall.reward_every)
                    coinDialog.setContent(if (rollcall.course_curr == rollcall.course_total) "您在本期课程认真打卡\n奖励您${rollcall.reward + rollcall.reward_every}糖币!" else "您在本节课打卡成功\n奖励您${rollcall.reward_every}糖币!").show()
                    clockInDialog.dismiss()
                }
            }
        } else clockInDialog.confirmListener = null
    }
}
