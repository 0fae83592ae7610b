/*
 * Turns a ClockInDialog into its check-in success state when a button is pressed, using the
 * LiveRollcall counts and rewards. Inside onClick, the parameter dialog is the framework
 * DialogInterface, while this.dialog is the ClockInDialog being updated.
 */
package com.bokecc.live.course

import android.content.DialogInterface
import android.text.Html
import com.bokecc.live.dialog.ClockInDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdatia.datasdk.model.LiveRollcall

internal class RollcallDialogClickListener(private val dialog: ClockInDialog, private val rollcall: LiveRollcall) : DialogInterface.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(dialog: DialogInterface, which: Int) {
        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
        // Full attendance means course_curr equals course_total, and then the coin line shows
        // reward plus reward_every when reward is positive: 20 and 2 give 22. Otherwise the line
        // shows reward_every alone when it is positive. The claim hint and the 领取 label appear
        // under those same conditions; otherwise the button reads 确定.
        this.dialog.setTitleText("本节课打卡成功")
            .setContent(Html.fromHtml((if (rollcall.course_curr == rollcall.course_total) "太棒啦！全勤打卡~ ${if (rollcall.reward > 0) "<br>获得<font color=\"#ff9800\">${rollcall.reward + rollcall.reward_every}糖币</font>" else ""}" else "真棒！继续加油！${if (rollcall.reward_every > 0) "<br>获得<font color=\"#ff9800\">${rollcall.reward_every}糖币</font>" else ""}")))
            .setProgress3(rollcall.course_curr, rollcall.course_total)
            .setSubContent(if ((rollcall.course_curr == rollcall.course_total && rollcall.reward > 0) || (rollcall.course_curr != rollcall.course_total && rollcall.reward_every > 0)) "点击下方按钮领取糖币吧！" else "")
            .setConfirmText(if ((rollcall.course_curr == rollcall.course_total && rollcall.reward > 0) || (rollcall.course_curr != rollcall.course_total && rollcall.reward_every > 0)) "领取" else "确定")
            .setTips("")
        this.dialog.confirmListener = null
    }
}
