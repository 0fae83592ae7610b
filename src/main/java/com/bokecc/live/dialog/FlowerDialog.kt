/*
 * Dismissable dialog showing a fixed title and tips text, centered at full width over a dimmed
 * activity. A back press, an outside tap, or a tap anywhere on its root closes it.
 */
package com.bokecc.live.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import com.bokecc.dance.R
import kotlinx.android.synthetic.main.dialog_live_flower.*

class FlowerDialog(private val activity: Activity, private val title: String, private val tips: String) :
    Dialog(activity, R.style.NewDialog) {

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_live_flower)
        window?.let {
            it.attributes.apply {
                height = WindowManager.LayoutParams.WRAP_CONTENT
                width = WindowManager.LayoutParams.MATCH_PARENT
                dimAmount = 0.55f
            }
            it.setGravity(Gravity.CENTER)
            // Reassigning the attributes applies the edited size and dim values.
            it.attributes = it.attributes
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // The text is set once here, so the title and tips cannot change after creation.
            tv_title.text = title
            tv_tips.text = tips
        }
        ll_root.setOnClickListener { dismiss() }
    }
}
