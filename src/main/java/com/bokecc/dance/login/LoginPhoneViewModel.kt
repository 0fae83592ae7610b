package com.bokecc.dance.login

import android.text.TextUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.live.LiveListLoader
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.action.execute
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.Account
import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.OtherVerifyModel

class LoginPhoneViewModel : RxViewModel() {

    var sceneType = 0
    var privacyChecked = false

    var needVerify = false

    /**
     * All three requests register with this one holder, so a single cancel stops every pending
     * login or verify call at once.
     */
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

    fun loginByPhone() {
        execute<Any, BaseModel<Account>> {
            param("loginPhone" + phone)
            resultLiveData(loginResult)
            actionHelper(actionHelper)
            observable(ApiClient.getInstance().basicService.login("3", "", phone, password, TextFormatUtils.stripLeadingPlus(countryCode), "", "", ""))
        }.start()
    }

    fun loginByOther() {
        // Both openid and type are required. Without them nothing is sent and otherLoginResult
        // gets no update, so observers see no failure either.
        if (TextUtils.isEmpty(account.openid) || TextUtils.isEmpty(account.type)) return
        execute<Any, BaseModel<List<Account>>> {
            param("otherLogin" + account.openid)
            resultLiveData(otherLoginResult)
            actionHelper(actionHelper)
            observable(ApiClient.getInstance().basicService.otherLogin(account.type, account.openid, "", "",
                    "", "", account.avatar, account.name, account.unionid))
        }.start()
    }

    fun verifyOtherLogin() {
        execute<Any, BaseModel<OtherVerifyModel>> {
            param("weixin_verify" + account.openid)
            resultLiveData(verifyResult)
            actionHelper(actionHelper)
            observable(ApiClient.getInstance().basicService.otherLoginVerify(account.type, account.openid))
        }.start()
    }

    /**
     * Cancels phone, third-party and verify requests together, since they share one holder.
     */
    fun cancelRequests() {
        actionHelper.cancel()
    }


    override fun onCleared() {
        super.onCleared()
        // Stops in-flight requests so their results are not delivered after the ViewModel is gone.
        actionHelper.cancel()
    }
}
