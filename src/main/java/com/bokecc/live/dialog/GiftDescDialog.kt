/*
 * Shows a centered, dimmed dialog that explains a gift by its name. It fills the title and the tip
 * text with the gift name, and either the OK button or the close icon dismisses it.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import com.bokecc.dance.R
import com.ixdatia.datasdk.model.GiftModel
import kotlinx.android.synthetic.main.dialog_rp_gift_desc.*

class GiftDescDialog(context: Context, private val gift: GiftModel) : Dialog(context, R.style.NewDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rp_gift_desc)

        val window = window
        if (window != null) {
            val params = window.attributes
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.dimAmount = 0.55f
            window.setGravity(Gravity.CENTER)
            window.attributes = params
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Both texts are written only when a window exists, so otherwise the layout's default
            // text stays.
            tv_tips.text = "${gift.name}送出后，有一小部分糖币会自动生成一个红包，帮助老师直播间提升人气"
            tv_title.text = "${gift.name}礼物说明"
        }

        tv_ok.setOnClickListener {
            dismiss()
        }

        iv_close.setOnClickListener {
            dismiss()
        }
        // Unlike the buttons, these settings are applied whatever the window state, so back and
        // outside taps also close the dialog.
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }
}
