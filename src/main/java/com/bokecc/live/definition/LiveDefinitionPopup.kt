/*
 * Shows a popup of live stream definitions (original, 720p, 540p, 360p), with one row per
 * definition keyed 0–3 in a SparseArray built once in init. Clicking a row passes its key to
 * onDefinitionSelected and moves the selected state to that row, and selectDefinition does the
 * same from code. hideDefinitions sets which rows appear, and showAt measures the content and
 * places it to the left of an anchor. getAllDefinitions reads stream names from the LiveSource
 * given to setLiveSource; until that setter runs, every pair it returns is (null, null).
 */
package com.bokecc.live.definition

import android.graphics.drawable.ColorDrawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bokecc.basic.utils.CommonUtils2
import com.bokecc.dance.R
import com.ixdatia.datasdk.model.LivePlayDefinition
import com.ixdatia.datasdk.model.LiveSource
import kotlinx.android.extensions.LayoutContainer

class LiveDefinitionPopup(private val activity: FragmentActivity) : LayoutContainer {

    companion object

    // Definition keys: 0 = original, 1 = 720p, 2 = 540p, 3 = 360p
    fun getDefinitionLabel(def: Int) = when(def) {
        // Any key outside 0–3 falls into else and gets the same label as key 0.
        2 -> "标清"
        1 -> "高清"
        0 -> "原画"
        3 -> "流畅"
        else -> "原画"
    }

    /**
     * Sized to its content; the inflated layout must hold the four label ids and three indicator
     * ids looked up in init.
     */
    private val popupWindow = PopupWindow(
        LayoutInflater.from(activity).inflate(R.layout.popup_window_multi_defintion, null),
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        true
    )

    /**
     * SparseArray keeps keys sorted, so index loops visit keys 0, 1, 2, 3 in that order.
     */
    private val holders = SparseArray<DefinitionHolder>()
    private var liveSource: LiveSource? = null
    var onDefinitionSelected: (Int) -> Unit = {}

    override val containerView: View
        get() = popupWindow.contentView

    init {
        with (containerView) {
            holders.put(0, DefinitionHolder(findViewById(R.id.tv_origin), findViewById(R.id.v_origin)))
            holders.put(1, DefinitionHolder(findViewById(R.id.tv_hd), findViewById(R.id.v_hd)))
            holders.put(2, DefinitionHolder(findViewById(R.id.tv_sd), findViewById(R.id.v_sd)))
            // The 360p row has no indicator, which is why indicator is nullable and touched only
            // through safe calls.
            holders.put(3, DefinitionHolder(findViewById(R.id.tv_ld), null))
            (0 until holders.size()).map {
                val index = holders.keyAt(it)
                // The listener receives the SparseArray key, not the loop position, and that key
                // is what onDefinitionSelected gets.
                holders.valueAt(it).label.setOnClickListener(DefinitionClickListener(index, this@LiveDefinitionPopup))
            }
        }
    }

    // Hides every definition, then shows only the ones whose keys are given
    fun hideDefinitions(hideIndexes: List<Int>) {
        (0 until holders.size()).map {
            with (holders.valueAt(it)) {
                label.visibility = View.GONE
                indicator?.visibility = View.GONE
            }
        }
        // Despite the name, the listed keys become visible; for example, [1, 3] leaves only the
        // 720p and 360p rows shown. Keys with no holder are skipped by the null-safe get.
        hideIndexes.map {
            holders.get(it)?.run {
                label.visibility = View.VISIBLE
                indicator?.visibility = View.VISIBLE
            }
        }
    }

    fun showAt(anchor: View) {
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(activity.resources.getColor(R.color.transparent)))
        popupWindow.animationStyle = R.style.AnchorRightLeft
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        // Zero specs are UNSPECIFIED, so measuredWidth and measuredHeight give the content's
        // wanted size before it is shown.
        popupWindow.contentView.measure(0,0)
        val x = location[0] - popupWindow.contentView.measuredWidth
        // Centres the popup on the anchor vertically: with an anchor top of 500, anchor height 100
        // and popup height 300, y = 500 - 150 + 50 = 400.
        val y = location[1] - popupWindow.contentView.measuredHeight/2 + anchor.height/2
        // Gravity 0 takes x and y as offsets from the screen's top-left corner.
        popupWindow.showAtLocation(anchor, 0, x, y)
    }

    fun setLiveSource(source: LiveSource) {
        liveSource = source
    }

    fun getAllDefinitions(): LinkedHashMap<Int, Pair<List<String>?, List<String>?>> {
        // LinkedHashMap keeps this insertion order for callers, so original comes last.
        return linkedMapOf(
            Pair(1, getDefinitionNames(1)),
            Pair(2, getDefinitionNames(2)),
            Pair(3, getDefinitionNames(3)),
            Pair(0, getDefinitionNames(0))
        )
    }

    private class DefinitionClickListener(private val index: Int, private val popup: LiveDefinitionPopup): View.OnClickListener {

        override fun onClick(v: View) {
            CommonUtils2.disableTemporarily(v)
            popup.onDefinitionSelected(index)
            (0 until popup.holders.size()).find {
                val index = popup.holders.keyAt(it)
                val holder = popup.holders.valueAt(it)
                if (holder.label != v)
                    holder.label.isSelected = false
                false
            }
            v.isSelected = true
        }

    }

    fun selectDefinition(index: Int) {
        (0 until holders.size()).find {
            val key = holders.keyAt(it)
            val view = holders.valueAt(it)
            if (key != index)
                view.label.isSelected = false
            false
        }
        holders.get(index)?.label?.isSelected = true
    }

    fun dismiss2() {
        // Posting defers the dismiss until the content view's queue reaches it, after the current
        // event returns.
        containerView.post { popupWindow.dismiss() }
    }

    /**
     * Keeps entries whose picked field is non-null; get runs twice per kept entry.
     */
    private fun filterNames(list: List<LivePlayDefinition>, get: (LivePlayDefinition) -> String?) = list.filter { get(it) != null }.map { get(it)!! }

    private fun getDefinitionNames(index: Int): Pair<List<String>?, List<String>?> {
        val source = liveSource ?: return Pair(null, null)
        // Throws NullPointerException if either list is null on the source.
        val plays_trans = source.plays_trans!!
        val h5s_trans = source.h5s_trans!!
        // The first value of each pair comes from plays_trans and the second from h5s_trans; keys
        // 1–3 pick p720, p540 or p360 and drop nulls, while any other key takes origin from every
        // entry.
        return when (index) {
            1 ->
                Pair(filterNames(plays_trans) { it.p720 }, filterNames(h5s_trans) { it.p720 })
            2 ->
                Pair(filterNames(plays_trans) { it.p540 }, filterNames(h5s_trans) { it.p540 })
            3 ->
                Pair(filterNames(plays_trans) { it.p360 }, filterNames(h5s_trans) { it.p360 })
            else ->
                Pair(plays_trans.map { it.origin }, h5s_trans.map { it.origin })
        }
    }

    private class DefinitionHolder(
        val label: TextView,
        val indicator: View?
    )

}
