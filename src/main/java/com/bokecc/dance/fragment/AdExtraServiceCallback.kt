/*
 * Response callback that fills the owner fragment's extra-service grid. On success with a non-null
 * list, it refreshes the section title. If the list has items, it shows the grid, its container
 * and divider, sizes the spacing to fit four items per row, and wires clicks to open each item's
 * URL. An empty list or a failure hides the section, while a null list changes nothing.
 */
package com.bokecc.dance.fragment

import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.R
import com.bokecc.dance.adapter.AdExtraServiceAdapter
import com.bokecc.dance.serverlog.EventLog
import com.ixdatia.common.views.FixedGridView
import com.ixdatia.datasdk.model.AdExtraService

class AdExtraServiceCallback(private val owner: MineFragmentNew) : SimpleResponseCallback<ArrayList<AdExtraService>>() {

    override fun onSuccess(data: ArrayList<AdExtraService>?, info: ResponseCallback.ResponseInfo?) {
        renderAdServices(data, info)
    }

    override fun onFailure(message: String?, code: Int) {
        // requireView throws if the fragment has no view when the response arrives.
        owner.requireView().findViewById<LinearLayout>(R.id.layout_ad_extra_service).visibility = View.GONE
        owner.requireView().findViewById<View>(R.id.divider_extra_service).visibility = View.GONE
    }

    private fun renderAdServices(list: ArrayList<AdExtraService>?, info: ResponseCallback.ResponseInfo?) {
        if (list != null) {
            owner.refreshServiceTitle()
            if (list.size > 0) {
                owner.requireView().findViewById<LinearLayout>(R.id.layout_ad_extra_service).visibility = View.VISIBLE
                owner.requireView().findViewById<View>(R.id.divider_extra_service).visibility = View.VISIBLE
                owner.requireView().findViewById<FixedGridView>(R.id.gv_service_list).isFocusable = false
                val padding = ScreenUtils2.dpToPx(10f)
                val itemSize = ScreenUtils2.dpToPx(56f)
                // The spacing splits the width left after padding and four 56dp items into four
                // gaps. For example, on a 1080px screen at 3x density, padding is 30 and an item
                // is 168, giving (1080 - 60 - 672) / 4 = 87px.
                val spacing = (ScreenUtils.getScreenWidth() - padding * 2 - itemSize * 4) / 4
                owner.requireView().findViewById<FixedGridView>(R.id.gv_service_list).horizontalSpacing = spacing
                owner.requireView().findViewById<FixedGridView>(R.id.gv_service_list).verticalSpacing = spacing
                val adapter = AdExtraServiceAdapter(owner.hostActivity, list)
                owner.requireView().findViewById<FixedGridView>(R.id.gv_service_list).adapter = adapter
                adapter.notifyDataSetChanged()
                owner.requireView().findViewById<FixedGridView>(R.id.gv_service_list)
                    .setOnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                        val url = adapter.services?.get(position)?.url
                        // The clicked item's URL opens in a web view with the flag map from
                        // NoCommonParamsMap, and the click position is sent as the event source.
                        IntentUtils.startWebViewWithParams(owner.activity, url, NoCommonParamsMap())
                        EventLog.reportEventWithSource("e_mypage_combined_transport_click", position.toString())
                    }
            } else {
                owner.requireView().findViewById<LinearLayout>(R.id.layout_ad_extra_service).visibility = View.GONE
                owner.requireView().findViewById<View>(R.id.divider_extra_service).visibility = View.GONE
            }
        }
    }
}
