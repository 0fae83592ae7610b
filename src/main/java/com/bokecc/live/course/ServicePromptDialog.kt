/*
 * Shows a service prompt with the customer-service WeChat account from the activity-scoped
 * LiveCourseViewModel, styled and appended to a fixed description. The submit button copies the
 * account on the first tap and opens WeChat once the clipboard already holds it. Everything is
 * bound once in onCreate. Both close views dismiss the dialog.
 */
package com.bokecc.live.course

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.utils.ClipboardUtil
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.wechat.WeChatHelper
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.views.BoldTextView
import com.bokecc.dance.views.tdwidget.TDTextView
import com.ixdatia.datasdk.model.LiveCourseInfo

class ServicePromptDialog(private val baseActivity: BaseActivity) : Dialog(baseActivity, R.style.NewDialog) {

    /**
     * Shares the activity's LiveCourseViewModel, so courseInfo here is the instance loaded for the
     * host screen.
     */
    val viewModel by lazy { ViewModelProviders.of(baseActivity)[LiveCourseViewModel::class.java] }
    /**
     * Used only to delay the toast shown after WeChat is opened.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_service_prompt)
        val window = window
        if (window != null) {
            val lp = window.attributes
            // WRAP_CONTENT height (-2) and MATCH_PARENT width (-1), centered with a 0.55 dim
            // behind.
            lp.height = -2
            lp.width = -1
            lp.dimAmount = 0.55f
            window.setGravity(Gravity.CENTER)

            window.attributes = lp
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            findViewById<TextView>(R.id.tv_close).setOnClickListener {
                dismiss()
            }
            findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            // The description ends in a newline, so the account appended below starts on its own
            // line.
            findViewById<BoldTextView>(R.id.tv_desc).text = "打开微信，添加好友进行咨询\n"
            val courseInfo = viewModel.courseInfo
            // If courseInfo or service_wx_code is null, only the fixed description shows and the
            // submit button gets no listener.
            courseInfo?.let { info: LiveCourseInfo ->
                val code = info.service_wx_code
                code?.let {
                    val codeSpan = SpannableString(it)
                    // Both spans cover the whole code, from 0 to its length, giving it its own
                    // color and a 20dp text size.
                    codeSpan.setSpan(ForegroundColorSpan(Color.parseColor("#F32807")), 0, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    codeSpan.setSpan(AbsoluteSizeSpan(ScreenUtils2.dpToPx(20f)), 0, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    findViewById<BoldTextView>(R.id.tv_desc).append(codeSpan)
                    findViewById<BoldTextView>(R.id.tv_desc).movementMethod = LinkMovementMethod.getInstance()
                    // Here it refers to the account string from the outer let, not to the clicked
                    // view.
                    findViewById<TDTextView>(R.id.tv_submit).setOnClickListener { _ ->
                        if (ClipboardUtil.getText() != it) {
                            ClipboardUtil.setText(it)
                            findViewById<TDTextView>(R.id.tv_submit).text = "已复制微信号，去微信加好友"
                        } else {
                            // The toast is delayed 2000 ms, so it appears after the openWeChat
                            // call.
                            handler.postDelayed(Runnable { ToastUtil.getInstance().showToast3("客服微信号已复制!", 1, true) }, 2000)
                            WeChatHelper.openWeChat(context)
                        }
                    }
                    // Picks the starting label from the current clipboard content, matching the
                    // state the click handler would produce.
                    if (ClipboardUtil.getText() == it) {
                        findViewById<TDTextView>(R.id.tv_submit).text = "已复制微信号，去微信加好友"
                    } else {
                        findViewById<TDTextView>(R.id.tv_submit).text = "点击复制微信号"
                    }
                }
            }
        }
    }
}
