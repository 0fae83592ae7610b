/*
 * Estimates how many items of a four-column grid fit above a 65dp bottom margin, starting from the
 * grid's top in the window. It reports the zero-based indices of those items as one
 * comma-separated event.
 */
package com.bokecc.dance.ads.manager2

import android.text.TextUtils
import android.util.Log
import android.widget.GridView
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.serverlog.EventLog
import kotlin.math.ceil

class GridReporter private constructor() {

    companion object {
        private val instance = GridReporter()

        fun getInstance() = instance
    }

    fun reportGrid(view: GridView?) {
        val last_screenHeight: Int =
            ScreenUtils.getScreenHeight() - ScreenUtils2.dpToPx(65f) // 屏幕高度减去底部 65dp
        val location = IntArray(2) // 声明整型数组x, y数组
        if (view != null) {
            view.getLocationInWindow(location) // location[1] 为控件在窗口中的Y坐标
            // Example: screen 2000px, margin 195px and grid top at 800 give 1005px. With 210px
            // items that is 4 rows, capped at the 3 rows that 10 items need. Twelve slots are then
            // capped at 10, giving "0,…,9".
            val last_gridHeight = last_screenHeight - location[1] // 网格可用高度
            val itemHeight = ScreenUtils2.dpToPx(70f)
            if (view.adapter != null) {
                val rowSize = ceil(view.adapter.count.toDouble() / 4.0) // 行数
                var exceedSize = (last_gridHeight / itemHeight).toInt() // 高度可容纳行数
                if (exceedSize.toDouble() > rowSize) exceedSize = rowSize.toInt()
                var index = exceedSize * 4
                // 不超过条目总数
                index = if (index > view.adapter.count) view.adapter.count else index
                val indexList = buildIndexList(index)
                Log.d(
                    "mine_report",
                    "$indexList  $rowSize  $exceedSize $last_gridHeight  $last_screenHeight  ${location[1]}"
                )
                // A grid at or below the cutoff gives zero or negative rows, an empty list and no
                // event.
                if (!TextUtils.isEmpty(indexList))
                    EventLog.reportEventWithSource("e_mypage_combined_transport_display", indexList)
            }
        }
    }

    /**
     * Example: 3 gives "0,1,2"; 0 or less gives an empty string.
     */
    private fun buildIndexList(index: Int): String {
        var indexList = ""
        for (i in 0 until index) {
            if (i > 0) indexList += ","
            indexList += i
        }
        return indexList
    }
}
