/*
 * Runs the phone-number-and-password login screen: onCreate loads the saved zone and number into
 * LoginPhoneViewModel, builds the views and listeners, then subscribes to the view model's login
 * results. Text watchers on both fields restyle the submit button. A submit that passes checkInput
 * copies the trimmed phone and password into the view model and calls loginByPhone. Successful
 * results go to a headless LoginThirdEmptyFragment, which also runs the loginWithWx and
 * loginWithQq flows. Failures become toasts or, after repeated wrong-password errors, a dialog
 * offering password recovery, and the activity finishes on an account login event or a
 * LoginFinishE bus event.
 */
package com.bokecc.dance.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.MiscUtils
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.country.CountryModel
import com.bokecc.dance.models.rxbusevent.LoginFinishE
import com.ixdatia.android.arch.action.Fail
import kotlinx.android.synthetic.main.activity_login_phone.*

class LoginPhoneActivity : BaseActivity() {

    // Set in initViews; nullable, so the click handlers and result callbacks do nothing if it is
    // unset.
    private var mLoginThirdEmptyFragment: LoginThirdEmptyFragment? = null

    // Scoped to this activity through ViewModelProviders and created on first access, so the view
    // model and fields such as sceneType outlive a configuration change.
    private val viewModelLazy = lazy {
        ViewModelProviders.of(this).get(LoginPhoneViewModel::class.java)
    }

    private val viewModel by viewModelLazy

    // Tag under which the fragment is added, and under which it is found again after recreation.
    private val fragmentTag = "ThirdEmptyFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_phone)
        // Runs first so the stored zone, prefilled number and a zeroed sceneType are in the view
        // model before initViews reads viewModel.captcha to fill edtphone.
        readStoredZone()
        initViews()
        initClickListeners()
        observeLoginResult()
    }

    private fun initViews() {
        // A fragment restored after recreation is reused; otherwise a new one is added.
        val restored = supportFragmentManager.findFragmentByTag(fragmentTag) as? LoginThirdEmptyFragment
        val fragment = restored ?: LoginThirdEmptyFragment.newInstance()
        mLoginThirdEmptyFragment = fragment
        if (restored == null) {
            // Added with no container, so the fragment has no view; commitAllowingStateLoss lets
            // the add go through even after state was saved, though the add may then be missing on
            // restore.
            supportFragmentManager.beginTransaction().add(fragment, fragmentTag).commitAllowingStateLoss()
        }

        try {
            val zone = AppPrefs.getZone(applicationContext)
            if (!TextUtils.isEmpty(zone)) {
                // A stored zone "86#xx" yields countryCode "86" and smsCode "xx"; a zone with no
                // "#" makes index 1 throw, which the catch only logs, leaving countryCode already
                // assigned.
                val countryCodes = zone.split("#").toTypedArray()
                viewModel.countryCode = countryCodes[0]
                viewModel.smsCode = countryCodes[1]
                tv_login_country.text = viewModel.countryCode
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Submit starts disabled. Only updateSubmitButton re-enables it, and it runs on every edit of
        // either field.
        tvSubmit.isClickable = false
        tvSubmit.setBackgroundResource(R.drawable.shape_e6e6e6_r8)
        tvSubmit.setTextColor(resources.getColor(R.color.c_cccccc))
        if (!TextUtils.isEmpty(viewModel.captcha)) {
            edtphone.setText(viewModel.captcha)
        }
        iv_login_clear.visibility = View.GONE
        if (edtphone.text != null && !TextUtils.isEmpty(edtphone.text.toString())) {
            iv_login_clear.visibility = View.VISIBLE
        }
        // Shows the clear icon only while the phone field is non-empty, then rechecks whether
        // submit can be enabled.
        edtphone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    iv_login_clear.visibility = View.VISIBLE
                } else {
                    iv_login_clear.visibility = View.GONE
                }
                updateSubmitButton()
            }
        })

        // Password edits only affect the submit button state.
        edtpsd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(charSequence: Editable) {
                updateSubmitButton()
            }
        })
    }


    private fun initClickListeners() {
        tv_policy.setOnClickListener { IntentUtils.startWebViewWithParams(this@LoginPhoneActivity, "https://share.app.example/about/2.html", null) }
        tv_service.setOnClickListener { IntentUtils.startWebViewWithParams(this@LoginPhoneActivity, "https://share.app.example/about/1.html", null) }
        iv_login_clear.setOnClickListener {
            edtphone.setText("")
            edtphone.requestFocus()
        }
        tv_register.setOnClickListener {
            StatUtils.countEvent(this@LoginPhoneActivity, "EVENT_START_REGISTER")
            IntentUtils.openRegister(this@LoginPhoneActivity, "", "登录页")
        }
        tv_back.setOnClickListener { finish() }
        tv_weixin.setOnClickListener {
            // Both third-party buttons delegate to the fragment and are disabled for 800 ms, so a
            // quick double tap does not start two logins.
            mLoginThirdEmptyFragment?.loginWithWx()
            MiscUtils.disableViewTemporarily(it, 800)
        }
        tv_qq.setOnClickListener {
            mLoginThirdEmptyFragment?.loginWithQq()
            MiscUtils.disableViewTemporarily(it, 800)
        }
        ll_login_country.setOnClickListener { IntentUtils.openCountry(currentActivity) }

        // The 800 ms disable applies whether or not checkInput passed; type "3" is set before
        // loginByPhone, matching the type stamped on successful results in observeLoginResult.
        tvSubmit.setOnClickListener {
            if (checkInput()) {
                viewModel.account.type = "3"
                viewModel.loginByPhone()
            }
            MiscUtils.disableViewTemporarily(it, 800)
        }

        tvforget.setOnClickListener {
            IntentUtils.openFindPassword(this@LoginPhoneActivity, viewModel.countryCode)
        }

        // Either an account login event or a LoginFinishE on the bus closes this screen;
        // AutoDispose ends both subscriptions with the activity lifecycle.
        AppComponents.account
                .getLoginEvents()
                .`as`(AutoDisposeUtils.autoDispose(this))
                .subscribe { finish() }

        RxBus.getBusLazy()
                .toFlowable(LoginFinishE::class.java).`as`(AutoDisposeUtils.autoDispose(this))
                .subscribe { finish() }
    }

    private fun readStoredZone() {
        try {
            val zone = AppPrefs.getZone(applicationContext)
            if (!TextUtils.isEmpty(zone)) {
                // Same split as in initViews; if index 1 throws here, the captcha and sceneType
                // assignments below are skipped as well.
                val countryCodes = zone.split("#").toTypedArray()
                viewModel.countryCode = countryCodes[0]
                viewModel.smsCode = countryCodes[1]
            }
            viewModel.captcha = AppPrefs.getMobileNo(applicationContext)
            // Resets the wrong-password count on every onCreate, including recreation, even though
            // the view model itself survives.
            viewModel.sceneType = 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With RESULT_OK, code 233 lets the fragment finish with its result. Code 229 reads a
        // CountryModel from the "country" extra, whose number and image name replace countryCode
        // and smsCode in the view model; nothing here writes them back to AppPrefs.
        if (requestCode == 233 && resultCode == Activity.RESULT_OK) {
            mLoginThirdEmptyFragment?.finishWithResult()
        } else if (requestCode == 229 && resultCode == Activity.RESULT_OK && data != null) {
            val model = data.getSerializableExtra("country") as CountryModel
            viewModel.countryCode = model.countryNumber
            viewModel.smsCode = model.countryImgName
            tv_login_country.text = "" + viewModel.countryCode
        }
    }

    // Negative-button listener for the recovery dialog; it does nothing itself.
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }

    private fun observeLoginResult() {
        // A multi-action resource carries the logged-in account, while a deferred one is cast to
        // Fail and its error message, if present, is shown; other states are ignored.
        viewModel.loginResult.observe().`as`(AutoDisposeUtils.autoDispose(this)).subscribe({ resource ->
            if (resource.isMultiAction) {
                resource.data?.let {
                    // 补一个登录类型
                    it.type = "3"
                    mLoginThirdEmptyFragment?.onLoginSucceed(it)
                }
            } else if (resource.isDeferredAction) {
                (resource.action as Fail<*>)
                        .error
                        ?.message
                        ?.let { error ->
                            if (error.contains("密码错误")) {
                                // Counts wrong-password failures: the first and second show a
                                // toast, and the third and every later one open the recovery
                                // dialog, since nothing after onCreate lowers the count.
                                viewModel.sceneType += 1
                                if (viewModel.sceneType >= 3) {
                                    DialogFactory.createGeneralDialog(
                                            currentActivity, { _, _ ->
                                        IntentUtils.openFindPassword(currentActivity, viewModel.countryCode)
                                    },
                                            CancelClickListener,
                                            "",
                                            "忘记密码，是否找回密码？",
                                            "忘记密码",
                                            "取消"
                                    )

                                } else {
                                    ToastUtil.getInstance().showToast4(error, Toast.LENGTH_SHORT)
                                }
                            } else {
                                ToastUtil.getInstance().showToast4(error, Toast.LENGTH_SHORT)
                            }
                        }
            }
        })
    }

    private fun checkInput(): Boolean {
        // The trim drops leading and trailing characters up to and including the space, so stray
        // spaces or control characters do not count toward length.
        val phone = edtphone.text?.toString()?.trim { it <= ' ' } ?: ""
        val password = edtpsd.text?.toString()?.trim { it <= ' ' } ?: ""

        // For country code 86, written with or without a plus, the number must also be exactly 11
        // characters starting with "1"; a 10-character number fails here before the generic length
        // check.
        if (viewModel.countryCode == "86" || viewModel.countryCode == "+86") {
            if (!phone.startsWith("1") || phone.length != 11) {
                ToastUtil.getInstance().showToast4("请输入正确的手机号码", Toast.LENGTH_SHORT)
                edtphone.requestFocus()
                return false
            }
        }
        if (!TextFormatUtils.isPhoneLengthValid(phone)) {
            ToastUtil.getInstance().showToast4("请输入正确的手机号码", Toast.LENGTH_SHORT)
            edtphone.requestFocus()
            return false
        }
        // Only emptiness is checked here; the 6-character minimum is enforced solely through the
        // button state.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.getInstance().showToast4("请输入密码", Toast.LENGTH_SHORT)
            return false
        }
        // Only a passing check writes these fields, so a failed check leaves the view model's
        // previous phone and password untouched.
        viewModel.phone = phone
        viewModel.password = password
        return true
    }

    // Example: a length-valid number with a 5-character password keeps the button grey; typing a
    // sixth character turns it yellow and clickable.
    private fun updateSubmitButton() {
        val phone = edtphone.text?.toString()?.trim { it <= ' ' }
        val password = edtpsd.text?.toString()?.trim { it <= ' ' } ?: ""
        // Enabling needs a length-valid phone and a password of at least 6 characters.
        // checkInput itself only rejects an empty password.
        if (TextFormatUtils.isPhoneLengthValid(phone) && password.length >= 6) {
            tvSubmit.isClickable = true
            tvSubmit.setBackgroundResource(R.drawable.selector_shape_stroke_yellow)
            tvSubmit.setTextColor(ContextCompat.getColor(this, R.color.white))
        } else {
            tvSubmit.isClickable = false
            tvSubmit.setBackgroundResource(R.drawable.shape_e6e6e6_r8)
            tvSubmit.setTextColor(ContextCompat.getColor(this, R.color.c_cccccc))
        }
    }
}
