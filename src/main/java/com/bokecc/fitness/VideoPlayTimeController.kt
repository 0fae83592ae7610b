/*
 * Fills a learning-time summary screen found under rootView. The question icon opens a tip dialog,
 * and loadTimeInfo fetches the fitness statistics and writes the week time, total time and
 * learning days into three TextViews. Large totals are shortened by formatCount, which falls back
 * to formatTenThousand when the text is not a plain number.
 */
package com.bokecc.fitness

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bokecc.basic.dialog.DialogVideoPlayTime
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AppLogger
import com.bokecc.dance.R
import com.bokecc.dance.serverlog.EventLog
import com.ixdatia.datasdk.model.FdVideoModel
import java.math.BigDecimal
import kotlinx.android.extensions.LayoutContainer

class VideoPlayTimeController(private val context : Context, private val rootView : View) : LayoutContainer {

    private val tag = "VideoPlayTimeController"

    private val containerRef : View?

    init {
        // containerView only returns rootView, so this holds the same view.
        containerRef = containerView

        setupQuestionClick()
    }

    private fun setupQuestionClick() {
        // rootView must contain view_question; the listener is installed once, from init.
        rootView.findViewById<FrameLayout>(R.id.view_question).setOnClickListener {
            EventLog.reportEvent2("e_learnning_duration_page_question_click")
            // Logs the click event before opening the fixed tip dialog.
            DialogVideoPlayTime(context, "", DialogVideoPlayTime.DialogType.TIP,
                    "1.锻炼时长为使用播放健身操锻炼的时长\n2.断网时的播放时长暂不进行统计").show()
        }
    }

    override val containerView: View
        get() = rootView

    fun loadTimeInfo() {
        AppLogger.info(tag, " getFitnessTimeInfo")
        ApiRequestHelper.getInstance()
                .requestWithLoader(null, ApiRequestHelper.getBasicService2().getFitVideoList(1, 0),
                        object : SimpleResponseCallback<FdVideoModel>() {
                            override fun onSuccess(t: FdVideoModel?, info: ResponseCallback.ResponseInfo?) {
                                // A null body sets all three TextViews to null text, clearing
                                // them. Week and total are divided by 60 before the 分 suffix, and
                                // only the total goes through formatCount.
                                rootView.findViewById<TextView>(R.id.tv_week_time).text = t?.let {
                                    "${it.week_time / 60}分"
                                }
                                rootView.findViewById<TextView>(R.id.tv_total_time).text = t?.let {
                                    // For example, total_time 720000 gives 12000, which
                                    // formatCount turns into 1.2w.
                                    formatCount("${it.total_time / 60}") + "分"
                                }
                                rootView.findViewById<TextView>(R.id.tv_day_time).text = t?.let { "${it.learn_day}天" }
                            }

                            override fun onFailure(code: String?, msg: Int) {

                            }
                        })
    }

    /**
     * Values under 10000 come back unchanged. Larger ones become tens of thousands, rounded
     * half-up to one decimal with a trailing .0 removed, so 25000 gives 2.5w and 30000 gives 3w.
     * Empty input gives 0.
     */
    fun formatCount(count: String): String {
        if (TextUtils.isEmpty(count)) {
            return "0"
        }
        try {
            val longValue = count.toLong()
            //小于10000不需要格式化
            if (longValue < 10000) {
                return count
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            // Text that does not parse as a Long, such as a digit string too long for Long, goes
            // to the string-based formatter instead.
            return formatTenThousand(count)
        }

        val result = BigDecimal(count.toLong().toDouble() / 10000).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()

        try {
            return "$result".replace(".0", "") + "w"
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        return formatTenThousand(count)
    }

    /**
     * Works on the characters alone. The last four are dropped and the first of them is kept as a
     * single decimal, truncating rather than rounding, so 12345 gives 1.2w and 19999 gives 1.9w.
     * Four or fewer characters come back unchanged.
     */
    private fun formatTenThousand(dataValue: String): String {
        if (TextUtils.isEmpty(dataValue)) {
            return "0"
        }

        try {
            if (dataValue.length <= 4) {
                return dataValue
            }

            var prefix: String? = dataValue.substring(0, dataValue.length - 4) + "."

            try {
                val suffix = dataValue.substring(dataValue.length - 4, dataValue.length - 3)
                prefix += "$suffix" + "w"
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return prefix!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only if building the result threw; the input is then returned as it is.
        return dataValue

    }
}
