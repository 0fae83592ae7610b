/*
 * Shows a roll-call failure notice as a transparent full-screen dialog over a 55% dim.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.bokecc.dance.R
import kotlinx.android.synthetic.main.dialog_course_rollcall_fail.*

class RollcallFailDialog(private val activity: FragmentActivity): Dialog(activity, R.style.FullscreenDialog) {
    // Back presses and outside taps are ignored, so only the two close controls wired in onCreate
    // can dismiss it.
    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_course_rollcall_fail)
        val window = this.window
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
            val layoutParams = window.attributes
            // With the window matching the parent in both directions and a transparent background,
            // the layout alone decides what is drawn over the dimmed screen.
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.dimAmount = 0.55f
            window.setGravity(Gravity.CENTER)
            window.attributes = layoutParams
            iv_close.setOnClickListener {
                dismiss()
            }
            tv_close.setOnClickListener {
                dismiss()
            }
        }
    }
}
