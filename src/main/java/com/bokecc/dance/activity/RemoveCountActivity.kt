/*
 * Runs the account-cancellation screen: it loads a cancellation notice from the server, makes the
 * user tick a confirmation box, warns about a positive balance, and may ask for an SMS
 * verification code before sending the cancel request. Control flows from tv_next through
 * confirmRemoveWithBalance to showPhoneRemove, which either shows the phone panel or goes straight
 * to showConfirmDialog and then cancelAccount2. In the phone panel, sendCode starts a 60-step
 * countdown driven by runnable and CountdownHandler. confirmRemove checks the entered code before
 * the same confirm dialog. The fields phone, countryCode, smsType and code are filled along this
 * path and are read together when the cancel request is built.
 */
package com.bokecc.dance.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.IdListRotator
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.MiscUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.WeakHandler
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.datasdk.model.RemoveAccountModel
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import kotlinx.android.synthetic.main.activity_account_remove.*

class RemoveCountActivity : BaseActivity() {
    // Set by sendCode and read by confirmRemove, which refuses to go on until a code has been
    // requested.
    private var codeSent: Boolean = false
    // Counts the countdown ticks handled so far, from 0 up to maxTime. CountdownHandler resets it
    // to 0 when the countdown ends.
    private var countdown: Int = 0
    // Stays empty until showPhoneRemove fills it from AccountUtils, so sendCode does nothing
    // before the phone panel has been shown.
    private var phone: String? = ""
    private var countryCode: String? = ""
    // Chosen in sendCode by IdListRotator.rotateFirst. It picks the sending channel and is later
    // sent as the smstype parameter.
    private var smsType: String? = ""
    // Holds the trimmed input saved by checkCode, and cancelAccount2 sends it.
    private var code: String? = ""
    // Taken from the notice response. It stays 0.0 if the notice never loads, in which case no
    // balance dialog appears.
    private var mBalance: Double? = 0.0
    // Delay in milliseconds between countdown ticks.
    private val intervalMinus: Int = 1000
    // Number of ticks before the get-code button becomes usable again.
    private val maxTime: Int = 60
    private val reGetCode: String = "重新发送"
    // Appended after the server notice and styled red and bold in handleNotice.
    private val remoteHint: String = "若账户有余额，建议注销前联系示例官方"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_remove)
        initViews()
    }

    /**
     * 处理界面显示
     */
    private fun initViews() {
        findViewById<TextView>(R.id.title).text = "账号注销"
        // Stays disabled until handleNotice has shown a non-empty notice.
        rab_read.isEnabled = false
        // Only changes how tv_next looks; whether tv_next is enabled is set elsewhere.
        rab_read.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                tv_next.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_next.background = ContextCompat.getDrawable(this, R.drawable.shape_ff9800_r4)
            } else {
                tv_next.setTextColor(ContextCompat.getColor(this, R.color.c_cccccc))
                tv_next.background = ContextCompat.getDrawable(this, R.drawable.shape_e6e6e6_r4)
            }
        }
        edtAutoCode.addTextChangedListener(this.mTextWatcher)
        tv_content.movementMethod = ScrollingMovementMethod.getInstance()
        // tv_next starts disabled and grey, and only a loaded notice enables it.
        tv_next.isEnabled = false
        tv_next.setTextColor(ContextCompat.getColor(this, R.color.c_cccccc))
        tv_next.background = ContextCompat.getDrawable(this, R.drawable.shape_e6e6e6_r4)
        tv_next.setOnClickListener {
            if (rab_read.isChecked) {
                confirmRemoveWithBalance()
            } else {
                ToastUtil.getInstance().showToast5("您还没有确认注销须知")
            }
            // Runs after either branch, so every click briefly disables tv_next for 800.
            MiscUtils.disableViewTemporarily(tv_next, 800)
        }
        tv_back.setOnClickListener {
            onBackPressed()
        }
        //获取验证码
        tv_get_code.setOnClickListener {
            sendCode()
        }
        //确认注销
        tv_sure_remove.setOnClickListener {
            confirmRemove()
            MiscUtils.disableViewTemporarily(tv_sure_remove, 800)
        }
        loadCancelNotice()
        AccountUtils.getMobile()
    }

    // Restyles tv_sure_remove after every edit of the code field.
    internal var mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            sequence: CharSequence,
            i1: Int,
            i2: Int,
            i3: Int
        ) {
        }

        override fun onTextChanged(
            sequence: CharSequence,
            i1: Int,
            i2: Int,
            i3: Int
        ) {
        }

        override fun afterTextChanged(editable: Editable) {
            updateSureButton()
        }
    }

    private fun loadCancelNotice() {
        //展示注销须知
        ApiRequestHelper.getInstance().requestWithLoader(this,
            ApiRequestHelper.getBasicService2().cancelNotice(),
            object : SimpleResponseCallback<RemoveAccountModel>() {
                override fun onSuccess(t: RemoveAccountModel?, info: ResponseInfo?) {
                    handleNotice(t, info)
                }

                fun handleNotice(
                    remove: RemoveAccountModel?,
                    info: ResponseInfo?
                ) {
                    // An empty or missing notice returns here and leaves rab_read and tv_next
                    // disabled, so the flow cannot start.
                    if (TextUtils.isEmpty(remove?.notice)) {
                        return
                    }
                    mBalance = remove?.balance
                    // Example: for a 10-character notice, both spans cover index 10 to the end, so
                    // only the appended remoteHint turns red and bold.
                    var length: Int? = remove?.notice?.length
                    var hint = SpannableStringBuilder(remove?.notice)
                    hint.append(remoteHint)
                    if (length != null) {
                        hint.setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    applicationContext, R.color.c_ff0000
                                )
                            ), length!!, hint.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        hint.setSpan(
                            StyleSpan(
                                Typeface.BOLD
                            ), length!!, hint.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    tv_content.text = hint
                    rab_read.isEnabled = true
                    tv_next.isEnabled = true
                }

                // Failures are ignored, which also leaves the checkbox and next button disabled.
                override fun onFailure(error: String?, code: Int) {
                }
            })
    }

    /**
     * 发送验证码操作
     */
    private fun sendCode() {
        // Set before the phone check, so confirmRemove's guard passes even when the early return
        // below fires.
        codeSent = true
        smsType = IdListRotator.rotateFirst(this)
        if (TextUtils.isEmpty(phone)) return
        tv_get_code.isEnabled = false
        // post runs the first tick at once, so the label shows a count of 60 immediately, and then
        // runnable reposts itself every intervalMinus.
        countdownHandler.post(runnable)
        // A smsType of "2" asks the app's own server for the code with no callback; any other
        // value uses SMSSDK.
        if (smsType == "2") {
            ApiRequestHelper.getInstance().requestWithLoader(this,
                ApiRequestHelper.getBasicService2().getVerify(
                    phone,
                    TextFormatUtils.stripLeadingPlus(countryCode)
                ), null
            )
        } else {
            initSmsSdk()
            SMSSDK.getVerificationCode(TextFormatUtils.stripLeadingPlus(countryCode), phone)
        }
        // Shown on either route, without waiting for any send result.
        ToastUtil.getInstance().showToast5("验证码已经发送,请耐心等候")
    }

    private fun initSmsSdk() {
        SMSSDK.initSDK(this, resources.getString(R.string.SHARESDK_APP_KEY), resources.getString(R.string.SHARESDK_APP_SECRET), false)
        // Clears earlier handlers before registering, so repeated sends leave only one handler
        // registered.
        SMSSDK.unregisterAllEventHandler()
        SMSSDK.registerEventHandler(object : EventHandler() {
            override fun afterEvent(j: Int, i1: Int, o: Any) {
                // When the first argument is not 2 and the second is 0, message 1 is posted, and
                // CountdownHandler shows it as a wrong-code toast.
                if (j != 2 && i1 == 0) {
                    countdownHandler.sendEmptyMessage(1)
                }
                // The handler unregisters itself after its first event, so it reacts to one event
                // per initSmsSdk call.
                SMSSDK.unregisterAllEventHandler()
            }
        })
    }

    /**
     * 点击确认注销弹屏提示
     */
    private fun confirmRemove() {
        if (!codeSent) {
            ToastUtil.getInstance().showToast5("请先获取验证码")
            return
        }
        if (checkCode()) {
            showConfirmDialog()
        }
    }

    private fun checkCode(): Boolean {
        // The lambda trims every character up to and including a space, which includes control
        // characters.
        var code = edtAutoCode.text.toString().trim { it <= ' ' }
        this.code = code
        if (TextUtils.isEmpty(code)) {
            ToastUtil.getInstance().showToast5("请输入获取的验证码")
            edtAutoCode.requestFocus()
            return false
        }
        // Codes shorter than 4 characters are rejected. updateSureButton uses the same rule, so the
        // button style matches what passes here.
        if (code.length < 4) {
            ToastUtil.getInstance().showToast5("请输入正确的验证码")
            edtAutoCode.requestFocus()
            return false
        }
        return true
    }

    private fun updateSureButton() {
        // tv_sure_remove looks active only when the trimmed input has at least 4 characters; the
        // click still goes through confirmRemove's checks.
        if (TextUtils.isEmpty(edtAutoCode.text.toString().trim { it <= ' ' }) || edtAutoCode.text.toString()
                .trim { it <= ' ' }.length < 4
        ) {
            tv_sure_remove.setBackgroundResource(R.drawable.shape_e6e6e6_r8)
            tv_sure_remove.setTextColor(resources.getColor(R.color.c_cccccc))
        } else {
            tv_sure_remove.setBackgroundResource(R.drawable.selector_shape_stroke_yellow)
            tv_sure_remove.setTextColor(resources.getColor(R.color.white))
        }
    }

    /**
     * 判断是否有余额
     */
    private fun confirmRemoveWithBalance() {
        // Only a strictly positive balance brings up the dialog. Its first button continues to
        // showPhoneRemove, and its second opens the official contact page.
        if (mBalance != null && mBalance!! > 0) {
            DialogFactory.createGeneral2DialogFull(
                this@RemoveCountActivity, { dailog, i ->
                    showPhoneRemove()
                }, { dailog, i ->
                    IntentUtils.openIxdaTiaOfficial(this@RemoveCountActivity)
                },
                "", "您账户里还有余额(${mBalance}元)您要继续注销账号吗", "",
                "是的，我要注销", "联系官方", true, true
            )
        } else {
            showPhoneRemove()
        }
    }

    /**
     * 输入电话验证码界面
     */
    private fun showPhoneRemove() {
        // Type "3" or a stored mobile number needs SMS verification. Otherwise the flow skips the
        // phone panel and goes straight to the confirm dialog.
        if (AccountUtils.getType() == "3" || !TextUtils.isEmpty(
                AccountUtils.getMobile()
            )
        ) {
            ll_notice.visibility = View.GONE
            ll_phone_remove.visibility = View.VISIBLE
            phone = AccountUtils.getMobile()
            // Falls back to "+86" when no zone is stored.
            countryCode =
                if (TextUtils.isEmpty(AccountUtils.getZone()))
                    "+86"
                else
                    AccountUtils.getZone()
            // Example: a stored zone of "852" becomes "+852" for display. Requests pass it through
            // stripLeadingPlus.
            if (!countryCode!!.startsWith("+")) countryCode = "+$countryCode"
            tv_phone.text = TextFormatUtils.maskPhoneNumber(phone)
            tv_register_country.text = countryCode
            edtAutoCode.requestFocus()
            return
        }
        showConfirmDialog()
    }

    /**
     * 是不是不注销了弹屏
     */
    private fun showConfirmDialog() {
        // The positive button sends the cancel request, and the negative one closes the screen.
        DialogFactory.createGeneral2DialogFull(
            this@RemoveCountActivity, { dailog, i -> cancelAccount2() },
            { dailog, i -> finish() }, "", "您真的要注销账号吗", "", "是的，我要注销", "我再想想",
            true, true
        )
    }

    /**
     * 最后点击注销跳转
     */
    private fun cancelAccount2() {
        // phone, smsType, code and countryCode may still be empty when the phone panel was
        // skipped.
        val paramsMap = HashMapReplaceNull<String, Any?>()
        paramsMap["mobile"] = phone
        paramsMap["smstype"] = smsType
        paramsMap["code"] = code
        paramsMap["zone"] = TextFormatUtils.stripLeadingPlus(countryCode)
        ApiRequestHelper.getInstance().requestWithLoader(this,
            ApiRequestHelper.getBasicService2().cancelAccount(
                paramsMap
            ), object : SimpleResponseCallback<Any?>() {
                override fun onSuccess(t: Any?, info: ResponseInfo?) {
                    // All the cleanup below runs only when info is non-null, so a success with
                    // null info changes nothing.
                    if (info != null) {
                        ToastUtil.getInstance().showToast5(info.message)
                        //注销成功-清除账号数据
                        AccountUtils.clearAccount()
                        AppPrefs.setMessageNum(this@RemoveCountActivity, 0)
                        finish()
                        // Two app-wide broadcasts are sent, one with the logout action and one
                        // with the home-refresh action.
                        val intent = Intent("com.bokecc.dance.logoutorlogout")
                        sendBroadcast(intent)
                        val intentHome =
                            Intent("com.bokecc.dance.refreshhome")
                        sendBroadcast(intentHome)
                        // Opens the main screen with tab index 3 after this activity has been
                        // finished.
                        IntentUtils.openMainTab(this@RemoveCountActivity, 3)
                    }
                }

                // Only shows the error text; the user stays on the phone panel and can retry.
                override fun onFailure(error: String?, code: Int) {
                    ToastUtil.getInstance().showToast5(error)
                }
            })
    }

    // tv_back also comes here, so back from the phone panel returns to the notice panel instead of
    // closing the screen.
    override fun onBackPressed() {
        if (ll_phone_remove.visibility == View.VISIBLE) {
            ll_notice.visibility = View.VISIBLE
            ll_phone_remove.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    // Created when the activity is constructed and passed this activity. runnable and onDestroy
    // use it.
    private val countdownHandler: CountdownHandler = CountdownHandler(this)
    // Each run posts tick message 0 and reschedules itself. Only CountdownHandler's end branch or
    // onDestroy stops the loop.
    internal var runnable: Runnable = object : Runnable {
        override fun run() {
            try {
                countdownHandler.sendEmptyMessage(0)
                countdownHandler.postDelayed(this, intervalMinus.toLong())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Handles message 0 as a countdown tick and message 1 as a wrong-code toast, and reaches the
    // activity through WeakHandler.
    private class CountdownHandler(activity: RemoveCountActivity) :
        WeakHandler<RemoveCountActivity>(
            activity
        ) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // If get2() gives null, the message is dropped.
            val activity = get2() ?: return
            when (msg.what) {
                0 -> {
                    // Example: tick 1 has countdown 0 and shows 60, and tick 60 has countdown 59
                    // and shows 1. Tick 61, with countdown 60, takes the else branch and resets.
                    if (activity.countdown < activity.maxTime) {
                        activity.tv_get_code.isEnabled = false
                        activity.tv_get_code.setTextColor(activity.resources.getColor(R.color.c_cccccc))
                        activity.tv_get_code.text =
                            activity.reGetCode + "(" + (activity.maxTime - activity.countdown) + ")"
                        activity.tv_get_code.setBackgroundResource(R.drawable.shape_stroke_cccccc)
                        activity.countdown++
                    } else {
                        activity.tv_get_code.isEnabled = true
                        activity.tv_get_code.setText(R.string.get_code)
                        activity.tv_get_code.setTextColor(activity.resources.getColor(R.color.c_ff9800))
                        activity.tv_get_code.setBackgroundResource(R.drawable.shape_stroke_ff9800)
                        // Removing both the queued ticks and runnable stops the self-posting loop.
                        activity.countdownHandler.removeMessages(0)
                        activity.countdownHandler.removeCallbacks(activity.runnable)
                        activity.countdown = 0
                    }
                }
                1 -> {
                    ToastUtil.getInstance().showToast5("验证码错误")
                }
            }
        }
    }

    // Removes pending ticks and runnable so no countdown work runs after the activity is
    // destroyed.
    override fun onDestroy() {
        super.onDestroy()
        if (runnable != null) {
            countdownHandler.removeMessages(0)
            countdownHandler.removeCallbacks(runnable)
        }
    }
}
