/*
 * Full-screen, undimmed dialog that shows a workout-time card. The card holds the elapsed time and
 * the current date and time. Logged-in users also see their name, avatar and total days. A display
 * event is reported on create. The close icon and the back key both dismiss the dialog first and
 * then call the listener's onClose.
 */
package com.bokecc.fitness.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.DateUtils2
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.TimeUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.BoldTextView
import com.bokecc.dance.views.CircleImageView
import com.ixdatia.datasdk.model.FitShareModel

/**
 * 分享弹窗
 */
class FitShareDialog(
    private val activity: Activity,
    private val time: Int,
    private val listener: ShareListener?,
    private val shareModel: FitShareModel,
    private val source: String?
) : Dialog(activity, R.style.NewDialog) {

    /**
     * The directory string and file name are concatenated directly, with no separator added
     * between them.
     */
    private val shareImagePath: String =
        FileUtils2.getHiddenDraftsDir().toString() + "game_share.jpg"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_fit_time_pic)
        val win = window!!
        win.run {
            win.attributes = win.attributes.apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
                width = ViewGroup.LayoutParams.MATCH_PARENT
                // A dim amount of 0 leaves the screen behind the card undarkened, unlike the quit
                // dialog.
                dimAmount = 0f
            }
        }
        setCanceledOnTouchOutside(false)
        bindViews()
        EventLog.reportEventWithSource("e_followdance_share_box_display", source)
    }

    fun bindViews() {
        val account = AccountUtils.getAccount()
        // Logged-out users get INVISIBLE rather than GONE for the avatar and day rows, so they
        // keep their space and the card layout does not shift.
        if (AccountUtils.isLoggedIn()) {
            findViewById<TextView>(R.id.tv_hs_name).text = account.name
            ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost((account.avatar)))
                .placeholder(R.drawable.ic_launcher)
                .into(findViewById<CircleImageView>(R.id.iv_hs_avatar))
            findViewById<BoldTextView>(R.id.tv_hs_day).text = shareModel.total_day.toString()
            findViewById<LinearLayout>(R.id.ll_avator_container).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_day).visibility = View.VISIBLE

        } else {
            findViewById<LinearLayout>(R.id.ll_avator_container).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.ll_day).visibility = View.INVISIBLE
        }
        // The current date and time, in the month-day-hour-minute format, is stamped when the
        // views bind, not when the dialog is shown again.
        findViewById<TextView>(R.id.tv_current_time).text = TimeUtils.getMonthDayHourMinFormat().format(System.currentTimeMillis())
        // The Int time is widened to Long and formatted by DateUtils2 with its flag set to true.
        findViewById<BoldTextView>(R.id.tv_hs_time).text = DateUtils2.formatTime(time.toLong(), true)
        findViewById<ImageView>(R.id.iv_hs_close)?.setOnClickListener {
            dismiss()
            listener?.onClose()
        }


    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Acts only on a tracked, uncanceled back press, the same rule as the quit dialog. super
        // is not called, and false is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.isTracking == true && event.isCanceled == false) {
            dismiss()
            listener?.onClose()
        }
        return false
    }

    interface ShareListener {
        fun onClose()
    }
}
