/*
 * Full-screen dialog with no background dimming. It shows a flower model's title and detail and
 * closes itself two seconds after its content is bound. A tap outside does not close it.
 */
package com.bokecc.fitness.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import com.bokecc.dance.R
import com.ixdatia.datasdk.model.FitFlowerModel
import kotlinx.android.synthetic.main.dialog_fit_flower.*

class FitFlowerDialog(private var activity: Activity, private var flower: FitFlowerModel?) :
    Dialog(activity, R.style.FullscreenDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_fit_flower)
        val window = window
        val attrs = window!!.attributes
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        attrs.height = -1
        attrs.width = -1
        attrs.dimAmount = 0f // 设置窗口外部背景透明度
        window.attributes = attrs

        setCanceledOnTouchOutside(false)
        bindContent()

    }

    // A null flower leaves both texts null, but the dialog still shows and auto-dismisses.
    fun bindContent(){
        tv_title.text = flower?.title
        // Posted on tv_title's handler, so dismiss() runs 2000 ms after bindContent.
        tv_title.postDelayed({
            dismiss()
        },2000)
        tv_content.text = flower?.detail
    }
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking && !event.isCanceled) {
        }
        return false
    }
}
