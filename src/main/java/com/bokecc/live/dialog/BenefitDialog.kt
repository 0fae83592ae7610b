/*
 * Shows a centered, dimmed dialog offering a recharge benefit that can't be cancelled by the back
 * key or an outside tap. Only the close icon or the confirm button dismiss it. The title appears
 * only when the benefit has a recharge amount, and the body shows the benefit's give text. Confirm
 * opens the payment screen for the benefit's goods id when there is one, then dismisses.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.datasdk.model.Benefit
import kotlinx.android.synthetic.main.dialog_live_recharge_welfare.*

class BenefitDialog(private val activity: BaseActivity, val benefit: Benefit) : Dialog(activity, R.style.NewDialog) {

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_live_recharge_welfare)
        val window = window
        // All text and click listeners are set inside this check, so without a window the dialog
        // would show no content and have no way to close.
        if (window != null) {
            val params = window.attributes
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.dimAmount = 0.55f
            window.setGravity(Gravity.CENTER)
            window.attributes = params
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // When yuan is null or empty the title keeps its layout visibility; for example, a
            // yuan of "30" makes it read 充值30元 可领取.
            benefit.yuan.let {
                if (!it.isNullOrEmpty()) {
                    tv_title.text = "充值${benefit.yuan}元 可领取"
                    tv_title.visibility = View.VISIBLE
                }
            }
            tv_content.visibility = View.VISIBLE
            tv_content.text = benefit.getGiveText()
            tv_commit.setOnClickListener {
                // A null or empty goods_id skips payment, so the button then only dismisses.
                benefit.goods_id.let {
                    if (!it.isNullOrEmpty()) {
                        IntentUtils.openPay(activity, benefit.goods_id)
                    }
                }
                dismiss()
            }
            iv_close.setOnClickListener {
                dismiss()
            }
        }
    }
}
