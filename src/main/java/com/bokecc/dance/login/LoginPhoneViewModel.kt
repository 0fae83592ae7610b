/*
 * Holds the input for phone login and third-party login, and sends three kinds of requests through
 * ActionExecutor. Each response is reduced into its own LiveListLoader, which callers observe for
 * the result. Callers must fill phone, password and countryCode, or account, before calling the
 * matching method, because each request reads those fields when it is built. All requests share
 * one ActionHolder, so cancelRequests and onCleared cancel every pending request together.
 */
package com.bokecc.dance.login

import android.text.TextUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.live.LiveListLoader
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.Account
import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.OtherVerifyModel

class LoginPhoneViewModel : RxViewModel() {

    var sceneType = 0
    var privacyChecked = false

    var needVerify = false

    private val actionHelper = ActionHolder()
    val loginResult = LiveListLoader<Any, Account>()
    val otherLoginResult = LiveListLoader<Any, List<Account>>()
    val verifyResult = LiveListLoader<Any, OtherVerifyModel>()

    var phone: String = ""
    var password: String = ""
    var countryCode: String = "+86"
    var smsCode: String = ""
    var captcha: String = ""
    var ticket: String = ""
    var token: String = ""
    var account: Account = Account()

    /**
     * The action name includes the phone number, and countryCode goes through stripLeadingPlus
     * before it is passed to login.
     */
    fun loginByPhone() {
        ActionExecutor.create<Any, BaseModel<Account>> {
            name = "loginPhone" + phone
            dispatcher = loginResult::reduce
            holder = actionHelper
            source = ApiClient.getInstance().basicService.login("3", "", phone, password, TextFormatUtils.stripLeadingPlus(countryCode), "", "", "")
        }.execute()
    }

    fun loginByOther() {
        // Returns without sending anything when openid or type is null or empty, so
        // otherLoginResult gets no update in that case.
        if (TextUtils.isEmpty(account.openid) || TextUtils.isEmpty(account.type)) return
        ActionExecutor.create<Any, BaseModel<List<Account>>> {
            name = "otherLogin" + account.openid
            dispatcher = otherLoginResult::reduce
            holder = actionHelper
            source = ApiClient.getInstance().basicService.otherLogin(account.type, account.openid, "", "",
                    "", "", account.avatar, account.name, account.unionid)
        }.execute()
    }

    /**
     * Unlike loginByOther, this does not check openid or type, so it sends whatever account
     * currently holds.
     */
    fun verifyOtherLogin() {
        ActionExecutor.create<Any, BaseModel<OtherVerifyModel>> {
            name = "weixin_verify" + account.openid
            dispatcher = verifyResult::reduce
            holder = actionHelper
            source = ApiClient.getInstance().basicService.otherLoginVerify(account.type, account.openid)
        }.execute()
    }

    fun cancelRequests() {
        actionHelper.cancelAll()
    }


    /**
     * The shared holder is cancelled here so that no request is left pending after the view model
     * is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        actionHelper.cancelAll()
    }
}
