/*
 * Decides at launch whether to show the join page or redirect away, and handles joining. A launch
 * through the scheme equal to R.string.tangdouscheme either goes straight to the detail page for a
 * logged-in user who has already started, or to login for a logged-out user. Every other case
 * shows the start page. On that page the start button is gated by the agreement checkbox through
 * the button's alpha. Pressing the button calls joinExperts, which on success opens the detail
 * page, stores the started flag, posts EventExpertStart and finishes.
 */
package com.bokecc.dance.activity.expert

import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.models.event.EventExpertStart
import org.greenrobot.eventbus.EventBus

class TDExpertStartActivity : BaseActivity() {

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_expert_start)
        initTitleBar()
        checkRedirect()
    }

    private fun initTitleBar() {
        val et_focus = findViewById(R.id.et_focus) as EditText
        et_focus.visibility = View.GONE
        et_focus.isFocusable = false

        val title = findViewById(R.id.title) as TextView
        title.text = "星光达人"
        title.visibility = View.VISIBLE
        title.setTextColor(ContextCompat.getColor(this, android.R.color.white))

        //返回
        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
    }

    private fun checkRedirect() {
        // The content is hidden first so it does not flash before a redirect.
        // showStartPage shows it again.
        findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE
        findViewById<CheckBox>(R.id.rab_expert).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_start).visibility = View.GONE

        // A normal launch has a null scheme, so the elvis branch shows the start page. The let
        // block returns Unit, never null, so the elvis branch runs only for a null scheme.
        intent.scheme?.let {
            val ixdatiaSchemeUrl = resources.getString(R.string.tangdouscheme)
            // The scheme must match the resource exactly. An empty or different scheme falls
            // through to the start page.
            if (!TextUtils.isEmpty(it) && TextUtils.equals(ixdatiaSchemeUrl, it)) {
                if (AccountUtils.isLoggedIn()) {
                    // This flag is written by joinExperts after a successful join.
                    if (AppPrefs.isHasStartExpert(this)) {
                        IntentUtils.openExpertDetail(this)
                        finish()
                    } else {
                        showStartPage()
                    }
                } else {
                    IntentUtils.showLogin(this)
                    // The activity finishes after opening login, so this page is not reopened by
                    // this code.
                    finish()
                }
            } else {
                showStartPage()
            }
        } ?: showStartPage()
    }

    private fun showStartPage() {
        findViewById<ScrollView>(R.id.scrollView).visibility = View.VISIBLE
        findViewById<CheckBox>(R.id.rab_expert).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_start).visibility = View.VISIBLE

        //协议是否同意
        findViewById<CheckBox>(R.id.rab_expert).paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        findViewById<CheckBox>(R.id.rab_expert).paint.isAntiAlias = true //抗锯齿

        // The button's alpha doubles as the stored checked state that the click handler reads.
        findViewById<CheckBox>(R.id.rab_expert).setOnCheckedChangeListener { checkbox, b ->
            if (b) {
                findViewById<ImageView>(R.id.iv_start).alpha = 1f
                checkbox.setTextColor(ContextCompat.getColor(this, android.R.color.black))
            } else {
                findViewById<ImageView>(R.id.iv_start).alpha = 0.4f
                checkbox.setTextColor(ContextCompat.getColor(this, R.color.c_999999))
            }
        }
        findViewById<ImageView>(R.id.iv_start).setOnClickListener {
            //未勾选协议时按钮为半透明
            if (findViewById<ImageView>(R.id.iv_start).alpha == 0.4f) {
                ToastUtil.getInstance().showToast5("请先阅读说明后勾选上方选项，再开启达人升级")
                return@setOnClickListener
            }
            StatUtils.countEvent(this, "EVENT_CLICK_ENABLETALENT")
            joinExperts()
        }

        // The page-view event is counted only when the start page is actually shown, not when the
        // activity redirects.
        StatUtils.countEvent(this, "EVENT_PAGE_VIEW_JOINTALENT")
    }

    private fun joinExperts() {
        ApiRequestHelper.getInstance()
                .requestWithCallback(this, ApiRequestHelper.getBasicService2().joinDarens(), object : SimpleResponseCallback<Any?>() {
                    override fun onSuccess(data: Any?, response: ResponseCallback.ResponseInfo?) {
                        IntentUtils.openExpertDetail(currentActivity)
                        // Storing this flag makes the next scheme launch by a logged-in user skip
                        // straight to the detail page.
                        AppPrefs.setHasStartExpert(currentActivity, true)
                        EventBus.getDefault().post(EventExpertStart())
                        finish()
                    }

                    // A failed join leaves the page unchanged with no message, so the user can tap
                    // again.
                    override fun onFailure(errorStr: String?, responseCode: Int) {
                    }
                })
    }
}
