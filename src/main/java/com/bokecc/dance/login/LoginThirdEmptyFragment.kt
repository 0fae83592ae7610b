/*
 * Runs QQ and WeChat login for its host activity through an activity-scoped LoginPhoneViewModel,
 * which holds the account being logged in and any deep-link return state. loginWithQq or
 * loginWithWx shows a loading dialog and starts the platform helper. The helper's callback stores
 * the returned account in the view model, then calls either loginByOther directly or
 * verifyOtherLogin first. The two observed results decide whether to open the bind-phone screen,
 * report failure, or save the account, broadcast the login and finish the activity. onAttach must
 * run before onCreate, because parsing the deep link, observing results and registering the
 * receiver all use the activity and view model it sets.
 */
package com.bokecc.dance.login

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.bokecc.arch.adapter.StateData
import com.bokecc.basic.login.QqLoginHelper
import com.bokecc.basic.login.WeChatLoginHelper
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.InputMethodUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.dialog.LoadingDialog
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.app.components.AccountEvent
import com.bokecc.dance.models.UploadVideoConditionModel
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdatia.android.arch.action.Fail
import com.ixdatia.datasdk.model.Account
import com.ixdatia.datasdk.model.OtherVerifyModel

/**
 * The host must be a BaseActivity, since onAttach casts the context to it and to FragmentActivity.
 */
class LoginThirdEmptyFragment : Fragment() {

    companion object {

        fun newInstance(): LoginThirdEmptyFragment {
            return LoginThirdEmptyFragment()
        }

    }

    private val tag = "LoginThirdEmptyFragment"

    /**
     * Scoped to the activity, so the host and this fragment share one instance and the same
     * account, ticket and token.
     */
    private var viewModel: LoginPhoneViewModel? = null

    /**
     * Assigned only in onAttach; inside this class it shadows Fragment's own activity property.
     */
    private var activity: BaseActivity? = null

    /**
     * Created on the first QQ login and reused for later attempts.
     */
    private var qqLoginHelper: QqLoginHelper? = null

    /**
     * Created on the first WeChat login; the receiver forwards the WeChat success broadcast to it.
     */
    private var wxLoginHelper: WeChatLoginHelper? = null

    /**
     * Registered in onCreate and unregistered in onDestroy on the same activity.
     */
    private var loginReceiver: BroadcastReceiver? = null

    private var loadingDialog: LoadingDialog? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not a BaseActivity.
        activity = context as BaseActivity
        viewModel = ViewModelProviders.of(context as FragmentActivity)[LoginPhoneViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // parseScheme runs first so that needVerify, ticket and token are set before any login
        // result can reach finishWithResult.
        parseScheme()
        observeLoginData()
        registerLoginReceiver()
    }

    private fun observeLoginData() {
        // autoDispose ends both subscriptions with this fragment's lifecycle; the casts assume
        // each stream emits StateData with these type arguments.
        viewModel?.verifyResult?.observe()?.`as`(AutoDisposeUtils.autoDispose(this))?.subscribe { handleVerifyResult(it as StateData<Any, OtherVerifyModel>) }
        viewModel?.otherLoginResult?.observe()?.`as`(AutoDisposeUtils.autoDispose(this))?.subscribe { handleLoginResult(it as StateData<Any, MutableList<Account>>) }
    }

    private fun handleVerifyResult(state: StateData<Any, OtherVerifyModel>) {
        // Example: is_exist "1", is_bind "0", and the first login for this openid opens
        // bind-phone. With is_bind "1", loginByOther runs instead. is_exist "0" always opens
        // bind-phone, with the show flag passed through.
        if (state.isMultiAction) {
            val exist = try {
                // A null field gives 0; a non-numeric string makes toInt throw, and the catch also
                // gives 0.
                state.data?.is_exist?.toInt() ?: 0
            } catch (e: Exception) {
                0
            }
            val bind = try {
                state.data?.is_bind?.toInt() ?: 0
            } catch (e: Exception) {
                0
            }
            val show = try {
                state.data?.is_show?.toInt() ?: 0
            } catch (e: Exception) {
                0
            }
            if (exist == 0) {
                dismissLoadingDialog()
                IntentUtils.openBindPhoneLogin(activity, show == 1, viewModel?.account)
            } else {
                // return keeps an unbound account's first login on the bind-phone path instead of
                // also running loginByOther.
                if (bind == 0 && AppPrefs.isThirdAccountFirstLogin(activity, viewModel?.account?.openid)) {
                    dismissLoadingDialog()
                    IntentUtils.openBindPhoneLogin(activity, show == 1, viewModel?.account)
                    return
                }
                // The loading dialog stays open here; handleLoginResult dismisses it.
                viewModel?.loginByOther()
            }
        } else if (state.isDeferredAction) {
            dismissLoadingDialog()
            ToastUtil.instance.showToast4("登录失败", Toast.LENGTH_SHORT)
        }
    }

    /**
     * The dialog is dismissed for every state. On success only the first returned account is used.
     */
    private fun handleLoginResult(state: StateData<Any, MutableList<Account>>) {
        dismissLoadingDialog()
        if (state.isMultiAction) {
            if (state.data.isNullOrEmpty()) {
                ToastUtil.instance.showToast4("登录失败", Toast.LENGTH_SHORT)
            } else {
                onLoginSucceed(state.data!![0])
            }
        } else if (state.isDeferredAction) {
            // Shows the error message from the Fail action, or a generic failure text when the
            // message is null.
            val throwable = (state.action as Fail<*>).error
            ToastUtil.instance.showToast4(throwable.message ?: "登录失败", Toast.LENGTH_SHORT)
        }
    }

    private fun registerLoginReceiver() {
        loginReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.action?.also {
                    if (TextUtils.equals(it, "com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED")) {
                        // If no WeChat login was started, the helper is null and the intent is
                        // dropped.
                        wxLoginHelper?.handleIntent(intent)
                    } else if (TextUtils.equals(it, "com.bokecc.dance.killself")) {
                        // Lets another component close the host activity by broadcast.
                        activity?.finish()
                    }
                }
            }
        }
        val filter = IntentFilter("com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED").apply {
            addAction("com.bokecc.dance.killself")
        }
        // Only this app's broadcasts: not exported from API 33, the app's signature permission below it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity?.registerReceiver(loginReceiver, filter, "com.bokecc.dance.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        }
    }

    /**
     * Saves the account and the last login way, sends refresh broadcasts, may open
     * recommendations, then finishes the host.
     */
    fun onLoginSucceed(account: Account?) {
        activity?.let { act ->
            if (TextUtils.isEmpty(account?.type)) {
                // Fills a missing type with the one set at login start: "1" for WeChat, "2" for
                // QQ.
                account?.type = viewModel?.account?.type
            }
            AppPrefs.setLastLoginWay(act.applicationContext, account?.type)
            ToastUtil.instance.showToast4("登录成功", Toast.LENGTH_SHORT)
            AccountUtils.saveAccount(account)
            AppPrefs.setMobileNo(act.applicationContext, account?.mobile)
            if (!TextUtils.isEmpty(account?.zone)) {
                // Stored as "countryCode#smsCode" from the view model, and only when the account
                // has a zone.
                AppPrefs.setZone(act.applicationContext, "${viewModel?.countryCode}#${viewModel?.smsCode}")
            }
            val condition = UploadVideoConditionModel(account?.binding_guide, account?.binding_guide_tips, account?.is_first_upload)
            AppPrefs.setUploadVideoCondition(GlobalApplication.getAppContext(), UploadVideoConditionModel.toJson(condition))
            // Three broadcasts tell other screens that login state changed and that the home page
            // should refresh.
            act.sendBroadcast(Intent("com.bokecc.dance.logoutorlogin"))
            act.sendBroadcast(Intent("com.bokecc.dance.refreshhome"))
            act.sendBroadcast(Intent("com.bokecc.dance.login").apply {
                putExtra("login_type", "1")
            })
            InputMethodUtils.hideSoftInput(act)
            // Example: type "1" with follow_num "1" opens recommendations; follow_num "2" or type
            // "3" skips them. A non-numeric follow_num makes parseInt throw.
            if (!TextUtils.equals("3", account?.type)
                    && !TextUtils.isEmpty(account?.follow_num)
                    && Integer.parseInt(account?.follow_num) < 2) {
                IntentUtils.openRegisterRecommend(act)
            }
            finishWithResult()
        }
    }

    /**
     * The H5 return broadcast is sent first, then RESULT_OK is set and a LoginEvent is posted
     * before the activity finishes.
     */
    fun finishWithResult() {
        activity?.let { act ->
            openH5Login()
            act.setResult(Activity.RESULT_OK, Intent())
            AppComponents.account.postEvent(AccountEvent.LoginEvent())
            act.finish()
        }
    }

    // Reads the H5 page to return to from a deep link opened with the app's scheme
    private fun parseScheme() {
        // Acts only when the intent's scheme equals the app's scheme string and the intent carries
        // data.
        activity?.let { act ->
            val scheme = act.intent.scheme
            val appScheme = resources.getString(R.string.tangdouscheme)
            if (!TextUtils.isEmpty(scheme) && scheme == appScheme) {
                val data = act.intent.data
                if (data != null) {
                    val url = data.getQueryParameter("url")
                    val params = data.getQueryParameter("params")
                    viewModel?.let { vm ->
                        vm.needVerify = data.getBooleanQueryParameter("shugege", false)
                        AppLogger.d(tag, "pareScheme: url--$url--params--$params Shugege $vm.isShuGeGe")
                        if (!TextUtils.isEmpty(url)) {
                            // Saves the url as ticket and the params as token, with empty text
                            // when params is absent; openH5Login sends both back later.
                            vm.ticket = url
                            vm.token = params ?: ""
                            // Only VIEW-action deep links set privacyChecked, and openH5Login
                            // requires it.
                            if ("android.intent.action.VIEW" == act.intent.action) {
                                vm.privacyChecked = true
                            }
                        }
                        // needVerify also sets privacyChecked, even when no url was given.
                        if (vm.needVerify && "android.intent.action.VIEW" == act.intent.action) {
                            vm.privacyChecked = true
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends nothing unless privacyChecked is true. needVerify chooses the shugege broadcast action
     * instead of the plain H5 one.
     */
    private fun openH5Login() {
        viewModel?.let { vm ->
            if (vm.privacyChecked) {
                if (vm.needVerify) {
                    val intent = Intent("com.bokecc.dance.login.h5.shugege").apply {
                        putExtra("EXTRA_WEBVIEW_URL", vm.ticket)
                        putExtra("EXTRA_WEBVIEW_PARAMS", vm.token)
                    }
                    activity?.sendBroadcast(intent)
                } else {
                    val intent = Intent("com.bokecc.dance.login.h5").apply {
                        putExtra("EXTRA_WEBVIEW_URL", vm.ticket)
                        putExtra("EXTRA_WEBVIEW_PARAMS", vm.token)
                    }
                    activity?.sendBroadcast(intent)
                }
            }
        }
    }

    fun loginWithQq() {
        // Not cancelable, so a QQ login can only end through the helper's callback.
        showLoadingDialog(false)
        activity?.let { act ->
            if (qqLoginHelper == null) {
                qqLoginHelper = QqLoginHelper(act)
            }
            // Recorded before login so onLoginSucceed can fall back to it if the server omits the
            // type.
            viewModel?.account?.type = "2"
            qqLoginHelper?.login()
            qqLoginHelper?.callback = {
                if (it == null) {
                    dismissLoadingDialog()
                    ToastUtil.instance.showToast5("登录失败")
                }
                if (it != null) {
                    viewModel?.account = it
                    // A returning openid goes straight to loginByOther; a first login is verified
                    // first, and handleVerifyResult continues from there.
                    if (!AppPrefs.isThirdAccountFirstLogin(activity, viewModel?.account?.openid)) {
                        viewModel?.loginByOther()
                    } else {
                        viewModel?.verifyOtherLogin()
                    }
                }
            }
        }
    }

    fun loginWithWx() {
        // Cancelable: cancelling runs the listener set in showLoadingDialog, which releases
        // wxLoginHelper.
        showLoadingDialog(true)
        activity?.let { act ->
            if (wxLoginHelper == null) {
                wxLoginHelper = WeChatLoginHelper(act)
            }
            viewModel?.account?.type = "1"
            wxLoginHelper?.login()
            wxLoginHelper?.callback = {
                if (it == null) {
                    dismissLoadingDialog()
                    ToastUtil.instance.showToast5("登录失败")
                }
                if (it != null) {
                    viewModel?.account = it
                    if (!AppPrefs.isThirdAccountFirstLogin(activity, viewModel?.account?.openid)) {
                        viewModel?.loginByOther()
                    } else {
                        viewModel?.verifyOtherLogin()
                    }
                }
            }
        }
    }

    /**
     * Reuses a single dialog and sets cancelability and the cancel listener again on each call.
     */
    private fun showLoadingDialog(cancelable: Boolean) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(activity)
        }
        loadingDialog?.run {
            if (!isShowing)
                show()
            setLoadingText("登录中...")
            setCancelable(cancelable)
            // Cancels pending view model requests, releases the WeChat helper and tells the user
            // login was cancelled.
            setOnCancelListener {
                viewModel?.cancelRequests()
                wxLoginHelper?.release()
                ToastUtil.instance.showToast5("登录取消")
            }
        }
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when a receiver was created in onCreate.
        loginReceiver?.let {
            activity?.unregisterReceiver(it)
        }
    }

    private var viewCache: SparseArray<*>? = null

    /**
     * Called from onDestroyView; does nothing while viewCache is null.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * These overrides call super first, then pass the lifecycle or visibility change to the
     * Sensors Data tracking helper.
     */
    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

}
