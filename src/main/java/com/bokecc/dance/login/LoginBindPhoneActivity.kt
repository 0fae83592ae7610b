/*
 * Binds a phone number to a third-party login, or skips the binding, and then finishes sign-in.
 * onCreate reads the launch extras, restores the saved zone, wires the text watchers and buttons,
 * and starts observing the view model, which holds the shared state: phone, verifyCode,
 * countryCode, extra, account and isRebinding. Tapping get-code checks the number, stores it, may
 * register an SMSSDK handler and starts a countdown whose ticks restyle the button. Submit or skip
 * calls loginWithOther, and its result comes back through otherLoginLiveData. One account
 * completes login, several show a picker, and none or a failure shows a toast.
 */
package com.bokecc.dance.login

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.bokecc.basic.dialog.LoadingDialog
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.IdListRotator
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.InputMethodUtils.KeyboardHelper
import com.bokecc.basic.utils.MiscUtils
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.WeakHandler
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.app.components.AccountEvent
import com.bokecc.dance.country.CountryModel
import com.bokecc.dance.models.UploadVideoConditionModel
import com.bokecc.dance.models.rxbusevent.LoginFinishE
import com.ixdatia.android.arch.action.Fail
import com.ixdatia.datasdk.model.Account
import com.tencent.bugly.Bugly
import kotlinx.android.synthetic.main.activity_login_bind_phone.*

class LoginBindPhoneActivity : BaseActivity() {

    companion object {
        private const val RESEND_TEXT = "重新发送"

        /**
         * Holds the activity weakly, so a message queued by the SMSSDK callback can still arrive
         * after the screen is gone.
         */
        private class ActivityHandler(activity: LoginBindPhoneActivity) :
            WeakHandler<LoginBindPhoneActivity>(activity) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // If the activity has already been collected, it returns before showing the
                // "验证码错误" toast.
                val activity = get2() ?: return
                ToastUtil.getInstance().showToast5("验证码错误")
            }
        }
    }

    // Set once from the "show_skip" extra and read only by initView to show or hide tv_skip.
    private var showSkip = false
    private var loadingDialog: LoadingDialog? = null
    // The view model is created on first access in initIntent and is scoped to this activity
    // through ViewModelProviders.
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(LoginBindPhoneViewModel::class.java)
    }
    // The same handler instance is sent messages from the SMSSDK callback and cleared in
    // onDestroy.
    private val codeHandler = ActivityHandler(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_bind_phone)
        // The order matters: initIntent fills the view model before initView and the listeners
        // read it, and observeData sets onCountdownTick before any countdown can start.
        initIntent()
        initView()
        bindListeners()
        observeData()
    }

    private fun initIntent() {
        showSkip = intent.getBooleanExtra("show_skip", false)
        viewModel.account = intent.getSerializableExtra("account") as Account?
    }

    fun initView() {
        tv_skip.visibility = if (showSkip) View.VISIBLE else View.GONE
        // Any exception while reading or splitting the saved zone is only printed, so countryCode
        // and the country label keep their defaults.
        try {
            val zone = AppPrefs.getZone(applicationContext)
            if (!TextUtils.isEmpty(zone)) {
                // The saved zone has the form "<code>#<extra>", the same format onLoginSuccess
                // writes back. Without a "#", as the register page saves it, only the code is set.
                val zoneContent = zone.split("#").toTypedArray()
                // For example, "+86#cn" sets countryCode to "+86" and extra to "cn".
                viewModel.countryCode = zoneContent[0]
                if (zoneContent.size > 1) {
                    viewModel.extra = zoneContent[1]
                }
                tv_login_country.text = viewModel.countryCode
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This sets the disabled look at start. updateSubmitState switches it once the phone
        // length is valid and at least 4 code characters are entered.
        tvSubmit.isClickable = false
        tvSubmit.setBackgroundResource(R.drawable.shape_e6e6e6_r8)
        tvSubmit.setTextColor(ContextCompat.getColor(this, R.color.c_cccccc))

        iv_login_clear.visibility = View.GONE
        // The clear icon starts hidden and is shown only if the phone field already holds text.
        if (edtphone.text != null && !TextUtils.isEmpty(edtphone.text.toString())) {
            iv_login_clear.visibility = View.VISIBLE
        }
        edtphone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (!TextUtils.isEmpty(s.toString())) {
                    iv_login_clear.visibility = View.VISIBLE
                } else {
                    iv_login_clear.visibility = View.GONE
                }
                updateSubmitState()
            }
        })

        edtAutoCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSubmitState()
            }
        })
    }

    private fun bindListeners() {
        iv_login_clear.setOnClickListener {
            edtphone.setText("")
            edtphone.requestFocus()
        }

        // Skip clears phone and verifyCode so loginWithOther runs with the third-party account
        // alone, then records that account's openid as a first third-party login.
        tv_skip.setOnClickListener {
            viewModel.phone = ""
            viewModel.verifyCode = ""
            showLoading(true)
            viewModel.loginWithOther()

            val account = viewModel.account
            AppPrefs.setThirdAccountFirstLogin(applicationContext, account?.openid)
            MiscUtils.disableViewTemporarily(it, 800)
        }

        iv_close.setOnClickListener { finish() }

        ll_login_country.setOnClickListener {
            IntentUtils.openCountry(currentActivity)
            MiscUtils.disableViewTemporarily(it, 800)
        }

        tvSubmit.setOnClickListener {
            // isRebinding turns true only after get-code is tapped, so submit is refused until a
            // code has been requested.
            if (!viewModel.isRebinding) {
                ToastUtil.getInstance().showToast5("请先获取验证码")
                return@setOnClickListener
            }
            if (validateInput()) {
                showLoading(true)
                viewModel.loginWithOther()
            }
            MiscUtils.disableViewTemporarily(it, 800)
        }

        tvget_code.setOnClickListener {
            // isRebinding is set before validation, so a tap rejected for a bad number still
            // unlocks submit. validateInput then checks the number again at submit time.
            viewModel.isRebinding = true
            viewModel.smsType = IdListRotator.rotateFirst(this)
            val codenum = edtphone.text?.toString()?.trim { it <= ' ' }.orEmpty()
            // For zone 86 or +86, the number must be exactly 11 characters and start with "1".
            // "13800138000" passes, while "1380013800" (10 characters) or "23800138000" is
            // rejected. Every zone then goes through the length check below.
            if (("86" == viewModel.countryCode || "+86" == viewModel.countryCode) &&
                (!codenum.startsWith("1") || codenum.length != 11)
            ) {
                ToastUtil.getInstance().showToast5("请输入正确的手机号码")
                edtphone.requestFocus()
                return@setOnClickListener
            }
            if (!TextFormatUtils.isPhoneLengthValid(codenum)) {
                ToastUtil.getInstance().showToast5("请输入正确的手机号码")
                edtphone.requestFocus()
                return@setOnClickListener
            }
            viewModel.phone = codenum
            sendVerifyCode()
            MiscUtils.disableViewTemporarily(it, 800)
        }

        // Any event from the account component closes this screen, including the LoginEvent posted
        // by finishAfterRefresh. The subscription is disposed with the activity's lifecycle.
        AppComponents.account.getEvents().`as`(AutoDisposeUtils.autoDispose(this)).subscribe {
            finish()
        }
    }

    private fun sendVerifyCode() {
        // The button stays disabled until the countdown reports finished.
        tvget_code.isEnabled = false
        // When smsType is "2", only the toast is shown. Any other value first initializes SMSSDK
        // and registers the result handler.
        if (viewModel.smsType == "2") {
            ToastUtil.getInstance().showToast5("验证码已经发送,请耐心等候")
        } else {
            initSmsSdk()
            ToastUtil.getInstance().showToast5("验证码已经发送,请耐心等候...")
        }
        viewModel.startCountdown()
    }

    private fun initSmsSdk() {
        SMSSDK.initSDK(this, resources.getString(R.string.SHARESDK_APP_KEY), resources.getString(R.string.SHARESDK_APP_SECRET), false)
        // Clearing earlier handlers first means repeated get-code taps never stack up callbacks.
        SMSSDK.unregisterAllEventHandler()
        SMSSDK.registerEventHandler(object : EventHandler() {
            override fun afterEvent(event: Int, result: Int, data: Any?) {
                // Lets the handler show the code error toast
                if (event != 2 && result == 0) {
                    codeHandler.sendEmptyMessage(0x000)
                }
                // The handler removes itself after its first event, so each registration reacts at
                // most once.
                SMSSDK.unregisterAllEventHandler()
            }
        })
    }

    private fun observeData() {
        viewModel.otherLoginLiveData.observe()
            .`as`(AutoDisposeUtils.autoDispose(this))
            .subscribe { event ->
                when {
                    // Only multi and deferred events are handled. Any other state leaves the
                    // loading dialog as it is.
                    event.isMultiAction -> {
                        val accounts = event.data
                        // An empty or null list shows a failure toast. Two or more accounts open
                        // LoginTwoAccountsFragment. Exactly one completes login directly.
                        if (accounts.isNullOrEmpty()) {
                            ToastUtil.getInstance().showToast4("登录失败", Toast.LENGTH_SHORT)
                        } else if (accounts.size > 1) {
                            val fragment =
                                LoginTwoAccountsFragment.newInstance(accounts) { position ->
                                    when (position) {
                                        -1 -> finishWithLoginEvent()
                                        // Picker position -1 finishes with a LoginFinishE, 0 binds
                                        // the first account, and any other position binds the
                                        // second, so only the first two accounts can be chosen.
                                        0 -> applyAccountBinding(accounts[0])
                                        else -> applyAccountBinding(accounts[1])
                                    }
                                }
                            KeyboardHelper.hideKeyboard(currentActivity)
                            fl_content.visibility = View.VISIBLE
                            supportFragmentManager.beginTransaction()
                                .add(com.ixdatia.fitness.R.id.fl_content, fragment)
                                .commitAllowingStateLoss()
                        } else {
                            val account = accounts[0]
                            // The login type comes from the incoming third-party account and falls
                            // back to "3" when that account or its type is null.
                            val loginType = viewModel.account?.type ?: "3"
                            onLoginSuccess(account, loginType)
                        }
                        hideLoading()
                    }

                    event.isDeferredAction -> {
                        // A deferred event is treated as a Fail action. Its error message is
                        // shown, or "登录失败" if the message is null.
                        val action = event.action as Fail<Any?>
                        val message = action.error.message ?: "登录失败"
                        ToastUtil.getInstance().showToast4(message, Toast.LENGTH_SHORT)
                        hideLoading()
                    }
                }
            }

        // The tick callback gets seconds passed and a finished flag. With countdownSeconds 60 and
        // 15 seconds passed, the button reads "重新发送(45)". On finish it is re-enabled with the
        // get_code text and the orange style.
        viewModel.onCountdownTick = { secondsPassed, finished ->
            if (finished) {
                tvget_code.isEnabled = true
                tvget_code.setText(R.string.get_code)
                tvget_code.setTextColor(ContextCompat.getColor(this, R.color.c_ff9800))
                tvget_code.setBackgroundResource(R.drawable.shape_stroke_ff9800)
            } else {
                tvget_code.isEnabled = false
                tvget_code.setTextColor(ContextCompat.getColor(this, R.color.c_cccccc))
                tvget_code.text = "$RESEND_TEXT(${viewModel.countdownSeconds - secondsPassed})"
                tvget_code.setBackgroundResource(R.drawable.shape_stroke_cccccc)
            }
        }
    }

    private fun onLoginSuccess(account: Account, type: String) {
        AppPrefs.setLastLoginWay(Bugly.applicationContext, type)
        ToastUtil.getInstance().showToast4("登录成功", Toast.LENGTH_SHORT)
        AccountUtils.saveAccount(account)
        AppPrefs.setMobileNo(applicationContext, account.mobile)
        if (!TextUtils.isEmpty(account.zone)) {
            // The zone is saved as countryCode + "#" + extra only when the returned account has a
            // zone, in the same form initView splits.
            AppPrefs.setZone(applicationContext, viewModel.countryCode + "#" + viewModel.extra)
        }
        val uploadVideoConditionModel = UploadVideoConditionModel(
            account.binding_guide,
            account.binding_guide_tips,
            account.is_first_upload
        )
        AppPrefs.setUploadVideoCondition(
            GlobalApplication.getAppContext(),
            UploadVideoConditionModel.toJson(uploadVideoConditionModel)
        )
        // Three broadcasts go out in turn: logout-or-login, refresh-home, and login with
        // login_type "1".
        sendBroadcast(Intent("com.bokecc.dance.logoutorlogin"))
        sendBroadcast(Intent("com.bokecc.dance.refreshhome"))
        val intent = Intent("com.bokecc.dance.login")
        intent.putExtra("login_type", "1")
        sendBroadcast(intent)
        KeyboardHelper.hideKeyboard(currentActivity)
        // The register recommendation opens only when the type is not "3" and follow_num is
        // non-empty and below 2. For example, follow_num "1" opens it and "2" does not.
        if (!TextUtils.equals("3", type) && !TextUtils.isEmpty(account.follow_num) &&
            Integer.parseInt(account.follow_num) < 2
        ) {
            IntentUtils.openRegisterRecommend(currentActivity)
        }
        finishAfterRefresh()
    }

    // Posts LoginFinishE on RxBus, unlike finishAfterRefresh, which posts AccountEvent.LoginEvent
    // to the account component.
    private fun finishWithLoginEvent() {
        val loginFinishE = LoginFinishE()
        RxBus.getInstance().post(loginFinishE)
        finish()
    }

    private fun finishAfterRefresh() {
        val loginEvent = AccountEvent.LoginEvent()
        AppComponents.account.postEvent(loginEvent)
        finish()
    }

    // Called from the picker. It copies the chosen account's zone and type into the view model,
    // picks the identity to log in with, then calls loginWithOther again, whose result returns
    // through the same otherLoginLiveData observer.
    private fun applyAccountBinding(account: Account) {
        account.zone?.let { viewModel.countryCode = it }
        account.type?.let { viewModel.account?.type = it }
        // Type "3" logs in with the account's mobile. Type "1" uses its weixin field as openid.
        // Any other type uses its qq field. For the last two cases, phone and code are cleared.
        when (account.type) {
            "3" -> viewModel.phone = account.mobile
            "1" -> {
                viewModel.account?.openid = account.weixin
                viewModel.phone = ""
                viewModel.verifyCode = ""
            }
            else -> {
                viewModel.account?.openid = account.qq
                viewModel.phone = ""
                viewModel.verifyCode = ""
            }
        }
        viewModel.loginWithOther()
        AppPrefs.setThirdAccountFirstLogin(this, viewModel.account?.openid)
    }

    // This repeats the get-code phone checks at submit time and also requires a non-empty code.
    // Only when every check passes are phone and verifyCode stored on the view model.
    private fun validateInput(): Boolean {
        val codeNum = edtphone.text?.toString()?.trim { it <= ' ' }.orEmpty()
        val autoCode = edtAutoCode.text?.toString()?.trim { it <= ' ' }.orEmpty()
        if (("86" == viewModel.countryCode || "+86" == viewModel.countryCode) &&
            (!codeNum.startsWith("1") || codeNum.length != 11)) {
            ToastUtil.getInstance().showToast4("请输入正确的手机号码", Toast.LENGTH_SHORT)
            edtphone.requestFocus()
            return false
        }
        if (!TextFormatUtils.isPhoneLengthValid(codeNum)) {
            ToastUtil.getInstance().showToast4("请输入正确的手机号码", Toast.LENGTH_SHORT)
            edtphone.requestFocus()
            return false
        }
        if (TextUtils.isEmpty(autoCode)) {
            ToastUtil.getInstance().showToast4("请输入获取的验证码", Toast.LENGTH_SHORT)
            edtAutoCode.requestFocus()
            return false
        }
        viewModel.phone = codeNum
        viewModel.verifyCode = autoCode
        return true
    }

    private fun updateSubmitState() {
        val codenum = edtphone.text?.toString()?.trim { it <= ' ' }
        val autoCode = edtAutoCode.text?.toString()?.trim { it <= ' ' }.orEmpty()
        // The 4-character minimum only controls the button style and clickability. validateInput
        // itself only requires a non-empty code.
        if (TextFormatUtils.isPhoneLengthValid(codenum) && autoCode.length >= 4) {
            tvSubmit.isClickable = true
            tvSubmit.setBackgroundResource(R.drawable.selector_shape_stroke_yellow)
            tvSubmit.setTextColor(ContextCompat.getColor(this, R.color.white))
        } else {
            tvSubmit.isClickable = false
            tvSubmit.setBackgroundResource(R.drawable.shape_e6e6e6_r8)
            tvSubmit.setTextColor(ContextCompat.getColor(this, R.color.c_cccccc))
        }
    }

    private fun showLoading(cancelAble: Boolean) {
        // A single dialog is created lazily and reused on later calls.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(currentActivity)
        }
        loadingDialog?.let {
            if (!it.isShowing) it.show()
            it.setMessage("登录中...")
            it.setCancelable(cancelAble)
            // The cancel listener is replaced on each call. Cancelling stops the countdown and
            // shows "登录取消".
            it.setOnCancelListener {
                viewModel.stopCountdown()
                ToastUtil.getInstance().showToast5("登录取消")
            }
        }
    }

    private fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            229 -> {
                // Request code 229 is handled only on RESULT_OK with data. Its "country" extra
                // supplies countryCode and extra, and the country label is refreshed.
                if (resultCode != RESULT_OK || data == null) return
                val countryModel = data.getSerializableExtra("country") as CountryModel
                viewModel.countryCode = countryModel.countryNumber
                viewModel.extra = countryModel.countryImgName
                tv_login_country.text = "${viewModel.countryCode}"
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any queued code-error message so it cannot be delivered after the activity is
        // destroyed.
        codeHandler.removeCallbacksAndMessages(null)
    }
}
