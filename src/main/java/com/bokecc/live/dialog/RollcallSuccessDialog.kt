/*
 * Shows a roll-call success dialog, full-screen and non-cancelable, whose share button opens a
 * LiveShareDialog filled from the activity-scoped LiveCourseViewModel's course info. fullScreen
 * picks the background art, and payLive picks which event names are logged when the user taps
 * either of the two Weixin share targets.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.bokecc.dance.R
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.live.course.LiveCourseViewModel
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.dialog_course_rollcall_suc.*

class RollcallSuccessDialog(
    private val activity: FragmentActivity,
    private val fullScreen: Boolean,
    val payLive: Boolean
) : Dialog(activity, R.style.FullscreenDialog) {

    // Kept between taps so that share() can tell whether a share sheet is already open.
    private var shareDialog: LiveShareDialog? = null
    private val viewModel: LiveCourseViewModel by lazy {
        ViewModelProviders.of(activity).get(LiveCourseViewModel::class.java)
    }

    // Only the close icon dismisses it; back presses and outside taps are disabled.
    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_course_rollcall_suc)
        val window = this.window
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
            val layoutParams = window.attributes
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.dimAmount = 0.55f
            window.setGravity(Gravity.CENTER)
            window.attributes = layoutParams
            if (fullScreen) {
                iv_background.setImageResource(R.drawable.icon_rollcall_suc_full)
            } else {
                iv_background.setImageResource(R.drawable.icon_rollcall_suc)
            }
            tv_share.setOnClickListener {
                share()
            }
            iv_close.setOnClickListener {
                dismiss()
            }
        }
    }

    fun share() {
        // Repeated taps while the sheet is showing are ignored; once it is dismissed, the next tap
        // builds a new one.
        if (shareDialog?.isShowing == true) return
        // Throws if courseInfo is still null when share is tapped.
        val info = viewModel.courseInfo!!
        shareDialog = LiveShareDialog(activity)
        // All fields come from the course info; the image falls back to avatar when share_pic is
        // null.
        shareDialog?.setUrl(info?.share_detail)
            ?.setImageUrl(info?.share_pic ?: info?.avatar)
            ?.setSummary(info?.share_url)
            ?.setTitle(info?.share_title)
            ?.setSource("5")

        shareDialog?.show()
        // setupViews runs after show(), by which point the sheet's content view has been created.
        shareDialog?.setupViews()
        shareDialog?.setShareCallback(object:Consumer<Int>{
            override fun accept(t: Int?) {
                // t is the id of the tapped share target; payLive chooses between two event names
                // per target, and any other id logs nothing.
                when (t) {
                    R.id.tvShareWeixin -> {
                        if (payLive) {
                            EventLog.sendEvent(viewModel.buildEventParams("e_zhiboke_full_screen_wx_click"))
                        } else {
                            EventLog.sendEvent(viewModel.buildEventParams("e_pay_live_detail_ad_wx_click1"))
                        }
                    }
                    R.id.tvShareWeixinQuan -> {
                        if (payLive) {
                            EventLog.sendEvent(viewModel.buildEventParams("e_zhiboke_full_screen_py_click"))
                        } else {
                            EventLog.sendEvent(viewModel.buildEventParams("e_pay_live_detail_ad_py_click1"))
                        }
                    }
                }
            }

        })
    }
}
