/*
 * Collects a phone number and SMS code for a live course purchase, starts a WeChat payment and
 * then polls for the trade result. onCreate copies the intent extras into CourseBuyViewModel,
 * subscribes to its four live-data streams, wires the buttons and then asks for the course pay
 * info. Button taps call the view model, and the streams drive the UI back. One shared Handler
 * carries the 1 s trade lookups and the 60 s give-up timer; it is cleared when a trade result
 * arrives and again in onDestroy. PayComponent results are matched to this screen through
 * instanceId.
 */
package com.bokecc.live.course

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.InputMethodUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.AutoDisposeUtils.autoDispose
import com.bokecc.basic.utils.AutoDisposeUtils.dispose
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.components.PayComponent
import com.bokecc.dance.app.components.PayResult
import com.bokecc.dance.app.components.WxPayObject
import com.bokecc.dance.views.EmptyLoadingView
import com.bokecc.dance.views.tdwidget.TDTextView
import com.bokecc.gift.actions.GiftBagActions
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.serverlog.TdLogTracker
import com.bokecc.live.errorMessage
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class LiveBuyCourseActivity : BaseActivity() {

    companion object {
        private const val TAG = "LiveBuyCourseActivity"

        /**
         * Logged-out users get a toast and the login screen, and no activity starts. A
         * non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. Optional extras
         * are put only when non-null, so getStringExtra returns null for the missing ones.
         */
        fun start(context: Context, courseId: String, dateId: String, source: String?, logTd: String?, abId: String?, uri: Uri?) {
            if (!AccountUtils.isLoggedIn()) {
                ToastUtil.getInstance().showToast3("请先登录哦", Toast.LENGTH_SHORT, true)
                IntentUtils.showLogin(context)
                return
            }
            val intent = Intent(context, LiveBuyCourseActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("dateId", dateId)
            intent.putExtra("courseId", courseId)
            source?.let { intent.putExtra("logSource", it) }
            logTd?.let { intent.putExtra("logVid", it) }
            abId?.let { intent.putExtra("abId", it) }
            uri?.let { intent.putExtra("originUri", it.toString()) }
            context.startActivity(intent)
        }
    }

    /**
     * Holds the running countdown so that a second code request can dispose the first one.
     */
    private var countDownDisposable: Disposable? = null

    /**
     * Passed as the token to PayComponent.pay and compared with each pay result's token, so
     * results carrying another token are ignored.
     */
    private val instanceId = System.currentTimeMillis().toString()
    /**
     * Created lazily on first use in onCreate and scoped to this activity by ViewModelProviders.
     */
    val viewModel by lazy { ViewModelProviders.of(this).get(CourseBuyViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_buy_course)

        val courseId = intent.getStringExtra("courseId")
        viewModel.source = intent.getStringExtra("logSource")
        viewModel.salePageGroup = intent.getStringExtra("abId")
        viewModel.vid = intent.getStringExtra("logVid")
        // A missing or empty courseId finishes the screen before any observer is subscribed or any
        // request is made.
        if (courseId.isNullOrEmpty()) {
            ToastUtil.getInstance().showToast5("没有传入课程的ID")
            finish()
            return
        }
        viewModel.courseId = courseId
        viewModel.channel = "LiveBuyCourseActivity:" + intent.getStringExtra("originUri")
        viewModel.dateId = intent.getStringExtra("dateId")
        // When originUri is absent, extractKeyParams receives a null Uri.
        viewModel.setExtraParams(TdLogTracker.extractKeyParams(intent.getStringExtra("originUri")?.let { Uri.parse(it) }))


        // In the isSingleAction case the loading view is hidden, in the isDeferredAction case a
        // toast is shown and the screen closes, and in the isMultiAction case the form is filled
        // from data.
        viewModel.payMidLiveData.observe().subscribe { d ->
            when {
                d.isSingleAction -> {
                    findViewById<EmptyLoadingView>(R.id.elv_empty_loading).setViewState(View.GONE)
                }
                d.isDeferredAction -> {
                    ToastUtil.getInstance().showToast5(d.errorMessage())
                    finish()
                }
                d.isMultiAction -> {
                    findViewById<EmptyLoadingView>(R.id.elv_empty_loading).setViewState(1)
                    d.data!!.let { data ->
                        findViewById<EditText>(R.id.et_phone).setText(data.mobile)
                        // Puts the cursor after the prefilled phone number; a null mobile gives
                        // position 0.
                        findViewById<EditText>(R.id.et_phone).setSelection(data.mobile?.length ?: 0)
                        findViewById<TextView>(R.id.tv_title).text = data.title

                        findViewById<EditText>(R.id.et_name).setText(AccountUtils.getUserName())
                        findViewById<TextView>(R.id.tv_price).text = data.discount_price
                        // op_type 1 picks one button label, and any other value picks the other.
                        if (data.op_type == 1)
                            findViewById<TDTextView>(R.id.tv_pay).text = "立即参与"
                        else
                            findViewById<TDTextView>(R.id.tv_pay).text = "立即购课"

                        // The label is shown only when non-empty, and it is enabled for taps only
                        // when label_url is also non-empty.
                        if (data.label?.isNotEmpty() == true) {
                            findViewById<TDTextView>(R.id.tv_label).visibility = View.VISIBLE
                            findViewById<TDTextView>(R.id.tv_label).text = data.label
                            if (data.label_url?.isNotEmpty() == true) {
                                findViewById<TDTextView>(R.id.tv_label).setOnClickListener {
                                    IntentUtils.startWebViewWithParams(this, data.label_url, null)
                                }
                                findViewById<TDTextView>(R.id.tv_label).isEnabled = true
                            } else {
                                findViewById<TDTextView>(R.id.tv_label).isEnabled = false
                            }
                        } else {
                            findViewById<TDTextView>(R.id.tv_label).visibility = View.GONE
                        }

                        // addApiHost is applied to avatar before the image is loaded into the
                        // cover view.
                        ImageLoader.loadUrl(this, TextFormatUtils.addApiHost(data.avatar)).into(findViewById<ImageView>(R.id.iv_cover))
                    }
                }
            }
        }
        // 关闭键盘
        findViewById<ConstraintLayout>(R.id.root_layout).setOnClickListener {
            InputMethodUtils.KeyboardHelper.hide(this)
        }
        // 发送验证码
        findViewById<TDTextView>(R.id.tv_get_code).setOnClickListener {
            val phone = findViewById<EditText>(R.id.et_phone).text.toString()
            // isBlank also rejects a number made only of spaces, and then no event is logged and
            // no SMS is requested.
            if (phone.isBlank())
                ToastUtil.getInstance().showToast5("请填入手机号")
            else {
                EventLog.sendEvent(viewModel.buildParams("e_pay_live_detail_ad_pay_code_click"))
                viewModel.sendSmsCode2(phone)
            }
        }
        findViewById<EditText>(R.id.et_phone).clearFocus()
        findViewById<EditText>(R.id.et_verify).clearFocus()

        findViewById<TDTextView>(R.id.tv_pay).setOnClickListener {
            val phone = findViewById<EditText>(R.id.et_phone).text.toString()
            val verify = findViewById<EditText>(R.id.et_verify).text.toString()
            // The phone is checked before the code, so only the first missing field is reported.
            // genWxTrade runs only when both fields are non-blank.
            when {
                phone.isBlank() -> ToastUtil.getInstance().showToast5("请填入手机号")
                verify.isBlank() -> ToastUtil.getInstance().showToast5("请填入验证码")
                else -> {
                    viewModel.genWxTrade(phone, verify)
                    EventLog.sendEvent(viewModel.buildParams("e_pay_live_detail_ad_pay_buy_click"))
                }
            }
        }

        findViewById<TextView>(R.id.back).setOnClickListener { onBackPressed() }

        // In the isMultiAction case the code button is greyed and the countdown starts, in the
        // isDeferredAction case a toast is shown, and any other state shows the progress dialog.
        viewModel.sendSmsLiveData.observe().subscribe { result ->
            when {
                result.isMultiAction -> {
                    findViewById<TDTextView>(R.id.tv_get_code).shapeMaker.setSolidColor(Color.parseColor("#A1A1A1")).build()
                    startCodeCountdown()
                    progressDialogHide()
                }
                result.isDeferredAction -> {
                    ToastUtil.getInstance().showToast5(result.errorMessage())
                    progressDialogHide()
                }
                else -> progressDialogShow("请稍后")
            }
        }

        viewModel.wxTradeLiveData.observe().subscribe { result ->
            when {
                result.isMultiAction -> {
                    result.data!!.let { data ->
                        val wxPayObject = WxPayObject(data.appid, data.partnerid, data.prepayid, data.`package`, data.noncestr, data.timestamp.toString(), data.sign)
                        // instanceId goes in as the token so that the result filter further down
                        // can tell this screen's payments apart.
                        PayComponent.instance.pay(this, wxPayObject, instanceId)
                        progressDialogHide()

                        val logParams = HashMapReplaceNull<String, String>()
                        logParams["logUri"] = viewModel.channel.let {
                            // When channel is null or empty, the logged value falls back to a text
                            // that embeds the trade data.
                            if (it.isNullOrEmpty()) "logUri is NULL, data is $data" else viewModel.channel!!
                        }
                        logParams["uid"] = AccountUtils.getUserId()
                        logParams["logSource"] = viewModel.source ?: "null"
                        logParams["courseId"] = viewModel.courseId
                        logParams["dateId"] = viewModel.dateId

                        AppComponents.log.logMap("live_buy_course", logParams)
                        AppLogger.print(TAG, "onCreate: live_buy_course - $logParams")
                    }
                }
                result.isDeferredAction -> {
                    ToastUtil.getInstance().showToast5(result.errorMessage())
                    progressDialogHide()
                }
                result.isSingleAction -> progressDialogShow("请稍后")
            }
        }
        // Each isDeferredAction result schedules another lookup 1 s later. Polling therefore
        // repeats until an isMultiAction result arrives or the 60 s timer closes the screen.
        viewModel.tradeResultLiveData.observe().subscribe { result ->
            when {
                result.isMultiAction -> {
                    if (result.data?.h5_address_url?.isNotEmpty() == true) {
                        // The address suffix is appended straight after the URL with "&".
                        IntentUtils.startWebViewWithParams(this, result.data!!.h5_address_url + "&addresstype=coursedetail", null)
                    }
                    GiftBagActions.sendNotice(courseId)
                    progressDialogHide()

                    finish()
                    // Drops any pending lookup and the 60 s timer so that neither runs after
                    // finish.
                    handler.removeCallbacksAndMessages(null)
                }
                result.isDeferredAction -> scheduleTradeLookup()
                result.isSingleAction -> progressDialogShow("正在查询支付结果")
            }
        }


        // Requested after all observers are subscribed, so the first pay info reaches the payMid
        // observer.
        viewModel.refreshCoursePayInfo()

        // Only results that carry this instance's token and are PayResult.Failure pass the filter.
        // autoDispose ends the subscription with the activity lifecycle.
        PayComponent.instance.observeResults().filter { it.token == instanceId && it is PayResult.Failure }
                .`as`(autoDispose(this))
                .subscribe { result ->
                    if (result.code == 0) {
                        ToastUtil.getInstance().showLongToast("支付成功")
                        // If no isMultiAction trade result clears the handler within 60000 ms, a
                        // toast is shown and the screen closes. Polling starts right after this
                        // timer is posted.
                        handler.postDelayed({
                            ToastUtil.getInstance().showLongToast("暂未查询到购买记录，请联系客服")
                            finish()
                        }, 60000)
                        scheduleTradeLookup()
                        progressDialogShow("正在查询支付结果")
                    } else if (!result.message.isNullOrEmpty()) {
                        ToastUtil.getInstance().showLongToast(result.message)
                    } else {
                        ToastUtil.getInstance().showLongToast("支付失败")
                    }
                }
    }

    /**
     * One handler holds both the lookups and the timer, so removeCallbacksAndMessages(null)
     * cancels all of them at once.
     */
    private val handler = Handler()

    /**
     * Every lookup waits 1000 ms, and deferred results call this method again, which makes it a 1
     * s polling loop.
     */
    private fun scheduleTradeLookup() {
        handler.postDelayed({
            viewModel.lookupTradeResult()
        }, 1000)
    }

    // 判断键盘是否显示出来了
    private fun isKeyboardShown(): Boolean {
        val r = Rect()
        val visibleBottom: Int = window.decorView.height
        window.decorView.getWindowVisibleDisplayFrame(r)
        // The keyboard counts as shown when the visible frame ends above two thirds of the decor
        // height. For example, with a height of 1920 the threshold is 2 * 1920 / 3 = 1280, so a
        // frame bottom of 1000 means the keyboard is shown.
        return 2 * visibleBottom / 3 > r.bottom
    }

    /**
     * When the keyboard is up, the first back press only hides it, and a later press leaves the
     * screen.
     */
    override fun onBackPressed() {
        if (isKeyboardShown()) {
            InputMethodUtils.KeyboardHelper.hide(this)
        } else {
            super.onBackPressed()
        }
    }

    private fun startCodeCountdown() {
        // Disposing the earlier countdown keeps two timers from writing to the same button.
        dispose(countDownDisposable)

        // Emits 0 to 59 with the first tick at once, so the label runs from "60s" down to "1s"
        // while the button stays disabled.
        countDownDisposable = Flowable.intervalRange(0L, 60, 0L, 1L, TimeUnit.SECONDS).onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDispose(this))
                .subscribe({
                    findViewById<TDTextView>(R.id.tv_get_code).text = "${60 - it}s"
                    findViewById<TDTextView>(R.id.tv_get_code).isEnabled = false
                }, {}, {
                    // The completion callback runs after the last tick and re-enables the button
                    // with its resend label and orange fill.
                    findViewById<TDTextView>(R.id.tv_get_code).isEnabled = true
                    findViewById<TDTextView>(R.id.tv_get_code).text = "重新发送"
                    findViewById<TDTextView>(R.id.tv_get_code).shapeMaker.setSolidColor(Color.parseColor("#ff9800")).build()
                })
    }

    override fun onDestroy() {
        // Clearing the handler before super stops pending lookups or the timer from running
        // against a destroyed activity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
