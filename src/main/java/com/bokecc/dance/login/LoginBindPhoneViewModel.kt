/*
 * Drives the phone-binding step of a third-party login: it runs a countdown while requesting an
 * SMS verification code, then submits the account together with the phone number and code. Server
 * calls go through ActionExecutor with the shared actionHolder, so stopCountdown and onCleared
 * cancel them along with the timer. Login results reach observers through otherLoginLiveData.
 * Countdown ticks go to the onCountdownTick callback on the main thread.
 */
package com.bokecc.dance.login

import cn.smssdk.SMSSDK

import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.live.LiveListLoader
import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.Account
import com.ixdatia.datasdk.model.BaseModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class LoginBindPhoneViewModel : RxViewModel() {
    private var timerDisposable: Disposable? = null
    private val actionHolder = ActionHolder()
    private val verifyCodeLiveData = LiveListLoader<Any, Any>()
    /**
     * The tick count at which the timer stops and reports itself finished.
     */
    val countdownSeconds = 60L
    val otherLoginLiveData = LiveListLoader<Any, List<Account>>()

    var isRebinding = false
    var account: Account? = null
    var phone = ""
    var verifyCode = ""
    var extra = ""
    var countryCode = "+86"
    var smsType = ""
    /**
     * Set by the caller before startCountdown. It receives the tick count rising from 0, not the
     * seconds remaining.
     */
    var onCountdownTick: (second: Int, finished: Boolean) -> Unit = { _, _ -> }

    fun loginWithOther() {
        // Nothing is sent unless both openid and type are present.
        if (account?.openid.isNullOrEmpty() || account?.type.isNullOrEmpty()) {
            return
        }
        ActionExecutor.create<Any, BaseModel<List<Account>>> {
            name = "otherLogin$account?.openid"
            // Each state the request emits is reduced into otherLoginLiveData, which is the only
            // public result of the login.
            dispatcher = otherLoginLiveData::reduce
            holder = actionHolder
            val request = ApiClient.getInstance().basicService.otherLogin(
                account?.type,
                account?.openid,
                phone,
                TextFormatUtils.stripLeadingPlus(countryCode),
                verifyCode,
                smsType,
                account?.avatar,
                account?.name,
                account?.unionid
            )
            source = request
        }.execute()
    }

    fun startCountdown() {
        // Disposing any earlier timer keeps repeated calls from running two countdowns at once.
        timerDisposable?.dispose()
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(count: Long?) {
                    AppLogger.info("LoginBindPhoneViewModel", "count:$count")
                    // Example: interval emits 0 at once, then 1 to 59 once per second as
                    // unfinished ticks. At 60 the timer is disposed and that tick is reported as
                    // finished, about 60 seconds after the start.
                    if (count == countdownSeconds) {
                        timerDisposable?.dispose()
                        onCountdownTick(count.toInt(), true)
                    } else {
                        onCountdownTick(count!!.toInt(), false)
                    }
                }
            })
        // "2" requests the code from the server, anything else goes through SMSSDK
        if (smsType == "2"){
            ActionExecutor.create<Any, BaseModel<Any>> {
                name = "getCode$phone"
                // The code-request result goes into verifyCodeLiveData, which is private and not
                // exposed.
                dispatcher = verifyCodeLiveData::reduce
                holder = actionHolder
                val request = ApiClient.getInstance().basicService.getVerify(
                    phone,
                    TextFormatUtils.stripLeadingPlus(countryCode)
                )
                source = request
            }.execute()
        }else{
            SMSSDK.getVerificationCode(TextFormatUtils.stripLeadingPlus(countryCode), phone)
        }
    }

    fun stopCountdown() {
        timerDisposable?.dispose()
        // This also cancels an in-flight login, because every action shares the same holder.
        actionHolder.cancelAll()
    }

    override fun onCleared() {
        super.onCleared()
        timerDisposable?.dispose()
        actionHolder.cancelAll()
    }
}
