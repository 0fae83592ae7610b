/*
 * Shows a centered, dimmed dialog that tells the user how many coins they received, with a hint
 * line whose "糖币充值" part is a tappable link to the account pay screen. Both buttons only dismiss
 * the dialog, and dismissal always opens a LiveCourseQrCodeDialog. When that dialog is dismissed
 * in turn, a CourseAchieveDialog is shown if the activity-scoped LiveCourseViewModel reports an
 * unreceived achievement. The view model is shared with the hosting FragmentActivity, so the
 * achievement state comes from whatever the activity has loaded.
 */
package com.bokecc.live.course

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.dance.R
import com.bokecc.dance.views.BoldTextView

class WelfareGetDialog(val activity: FragmentActivity, private val coins: Int) :
    Dialog(activity, R.style.NewDialog) {

    /**
     * Scoped to the activity, so this returns the same instance other components of that activity
     * use; it is only read in the dismiss chain.
     */
    val viewModel: LiveCourseViewModel by lazy {
        ViewModelProviders.of(activity).get(LiveCourseViewModel::class.java)
    }

    /**
     * Draws the linked text underlined in #FFC610, and a tap calls IntentUtils.openAccountPay with
     * the argument 100.
     */
    class CoinRechargeSpan(private val activity: Activity) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#FFC610")
            ds.isUnderlineText = true
        }

        override fun onClick(view: View) {
            IntentUtils.openAccountPay(activity, 100)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_welfare_get)
        // Full width, content height, centered and dimmed at 0.55; the edited attributes take
        // effect only once setAttributes passes them back to the window.
        window?.apply {
            attributes.also {
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                it.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.dimAmount = 0.55f
            }
            setGravity(Gravity.CENTER)
            setAttributes(attributes)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            findViewById<ImageView>(R.id.iv_submit).setOnClickListener {
                dismiss()
            }
            findViewById<BoldTextView>(R.id.tv_title).text = "您已获得${coins}糖币"
            findViewById<TextView>(R.id.tv_hint).text = "收下糖币可以去 "
            // The span covers indices 0 to 4, which is the whole four-character link.
            // EXCLUSIVE_EXCLUSIVE keeps text appended next to it from becoming clickable.
            val spanString = SpannableString("糖币充值")
            spanString.setSpan(
                CoinRechargeSpan(activity),
                0,
                4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.tv_hint).append(spanString)
            findViewById<TextView>(R.id.tv_hint).append(" 页面查看哦～")
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            findViewById<TextView>(R.id.tv_hint).movementMethod = LinkMovementMethod.getInstance()
            // Swallows long presses on the hint, so no long-click handling runs there.
            findViewById<TextView>(R.id.tv_hint).setOnLongClickListener(LongClickBlocker)
            setOnDismissListener {
                LiveCourseQrCodeDialog(activity).apply {
                    // achieve is read once, when this dialog closes; a null courseInfo or achieve
                    // makes the receive check false, so no achievement dialog appears.
                    val achieve = viewModel.courseInfo?.achieve
                    setOnDismissListener {
                        if (achieve?.receive == 0) {
                            // The anchor view is looked up in the activity's own layout, not in
                            // either dialog.
                            CourseAchieveDialog(
                                activity,
                                activity.findViewById(R.id.tv_achieve)
                            ).show()
                        }
                    }
                    show()
                }
            }
        }
    }
}
