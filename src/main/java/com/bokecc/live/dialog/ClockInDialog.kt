/*
 * Non-cancelable dialog showing a title, content, sub-content, tips, a confirm button, and a
 * progress bar with a count label. Builder-style setters store each value in a field and bind it
 * to its view at once. Before onCreate the views are absent, so onCreate binds every stored value
 * again. Text bound as null or empty hides its view. The width mode is read in onCreate and the
 * activity-adjust flag in show and dismiss, so set both before showing.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import kotlinx.android.synthetic.main.dialog_live_clockin.*

class ClockInDialog(private val activity: BaseActivity) : Dialog(activity, R.style.NewDialog) {
    private var title: CharSequence? = null
    private var content: CharSequence? = null
    private var subContent: CharSequence? = null

    // Both values are derived only in setProgress3, from its current and total arguments.
    private var progressText: String? = null
    private var progressPercent = 0

    private var tips: CharSequence? = null

    private var currentValue = 0
    private var totalValue = 0

    // When set, the confirm button calls it with which = 0 instead of dismissing, so the listener
    // must dismiss itself if it needs to.
    var confirmListener: DialogInterface.OnClickListener? = null
    // setConfirmText falls back to this same default label for null or empty input.
    private var confirmText: CharSequence? = "确定"

    private var fullWidth = true
    private var manageActivity = true

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_live_clockin)
        window?.let {
            it.attributes.apply {
                dimAmount = 0.55f
                height = WindowManager.LayoutParams.WRAP_CONTENT
                width = WindowManager.LayoutParams.MATCH_PARENT
                // With fullWidth false, the width is fixed at 400dp converted to pixels. The flag
                // is read only here, so calling setFullWidth after creation has no effect.
                if (!fullWidth) {
                    width = ScreenUtils2.dpToPx(activity, 400f)
                }
            }
            it.setGravity(Gravity.CENTER)
            it.attributes = it.attributes
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        // The close icon always dismisses, whatever confirmListener is.
        iv_close.setOnClickListener { dismiss() }
        tv_commit.setOnClickListener {
            if (confirmListener != null) {
                confirmListener?.onClick(this, 0)
            } else {
                dismiss()
            }
        }
        // Binds values set before the views existed; fields never set stay hidden.
        bindText(tv_title, title)
        bindText(tv_content, content)
        bindText(tv_progress, progressText)
        bindText(tv_sub_content, subContent)
        bindText(tv_tips, tips)
        bindText(tv_commit, confirmText)
        progress.progress = progressPercent
    }

    fun setTitleText(title: CharSequence) = also {
        it.title = title
        bindText(tv_title, title)
    }

    fun setContent(content: CharSequence) = also {
        it.content = content
        bindText(tv_content, content)
    }

    fun setSubContent(subContent: CharSequence) = also {
        it.subContent = subContent
        bindText(tv_sub_content, subContent)
    }

    fun setTips(tips: CharSequence) = also {
        it.tips = tips
        bindText(tv_tips, tips)
    }

    fun setConfirmText(confirmText: CharSequence?) = also {
        // Null or empty input resolves to the default label; any other text is kept as given.
        it.confirmText = confirmText.let {
            confirmText?.let {
                when {
                    confirmText.isEmpty() -> {
                        "确定"
                    }
                    else -> confirmText
                }
            }
        } ?: "确定"
        bindText(tv_commit, it.confirmText)
    }

    fun setProgress3(current: Int, total: Int) = also {
        currentValue = current
        totalValue = total
        // A zero total hides the count label and leaves the bar at the previous percent, so the
        // division below is never reached with zero.
        if (totalValue.equals(0)) {
            tv_progress?.visibility = View.GONE
            progress?.progress = progressPercent
        } else {
            progressText = "$current/$total"
            // The percent is truncated, e.g. current 3 and total 8 give the label "3/8" and a bar
            // at 37.
            progressPercent = (current * 100f / total).toInt()
            tv_progress?.text = progressText
            progress?.progress = progressPercent
        }
    }

    // Views are null before setContentView, so these safe calls skip them; the field the caller
    // stored is applied later in onCreate.
    private fun bindText(textView: TextView?, content: CharSequence?) {
        content?.let {
            when {
                it.isEmpty() -> {
                    textView?.visibility = View.GONE
                    return
                }
                else -> {
                    textView?.text = it
                    textView?.visibility = View.VISIBLE
                    return
                }
            }
        } ?: kotlin.run {
            textView?.visibility = View.GONE
        }
    }

    /**
     * 屏幕是否撑满
     */
    fun setFullWidth(fullWidth: Boolean) = also {
        it.fullWidth  = fullWidth
    }

    /**
     * 为 false 时，显示和关闭时调整对话框与 activity
     */
    fun setManageActivity(manage: Boolean) = also {
        manageActivity = manage
    }

    override fun show() {
        super.show()
        // With the default manageActivity of true these calls are skipped; when it is false,
        // ScreenUtils adjusts both the dialog and the activity after the dialog is shown.
        if (!manageActivity) {
            ScreenUtils.adjustDialog(this)
            ScreenUtils.adjustActivity(activity)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after super.dismiss(), mirroring show, so both adjustments follow the window's
        // removal.
        if (!manageActivity) {
            ScreenUtils.adjustDialog(this)
            ScreenUtils.adjustActivity(activity)
        }
    }
}
