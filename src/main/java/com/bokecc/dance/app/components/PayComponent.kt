/*
 * Starts a WeChat payment from a WxPayObject and publishes payment results on one stream. pay
 * reports its own failures at once as a Failure with code -1, either when WeChat is not installed
 * or when the request is not sent. Any other outcome must arrive through postResult. Results go
 * through a PublishSubject, so only current subscribers receive them.
 */
package com.bokecc.dance.app.components

import android.app.Activity
import com.bokecc.basic.login.WeixinShareLogin
import com.bokecc.dance.app.GlobalApplication
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable

class PayComponent : BaseComponent() {

    companion object {

        private val sInst by lazy { PayComponent() }

        @JvmStatic
        val instance: PayComponent
            get() = sInst

    }

    private val payResults = io.reactivex.subjects.PublishSubject.create<PayResult>()

    fun pay(activity: Activity, payObject: WxPayObject, token: String?) {
        WeixinShareLogin.initWxApi(activity)
        if (WeixinShareLogin.wxApi.isWXAppInstalled) {
            val req = PayReq()
            req.appId = payObject.appid
            req.partnerId = payObject.partnerid
            req.prepayId = payObject.prepayid
            req.nonceStr= payObject.noncestr
            req.timeStamp= payObject.timestamp ?: ""
            req.packageValue = payObject.`package`
            req.sign= payObject.sign
            // A null token becomes the text "token-null" here, while the Failure results below use
            // an empty string.
            req.extData = "token-$token"
            WeixinShareLogin.initWxApi(GlobalApplication.getAppContext())
            val wxApi = WXAPIFactory.createWXAPI(GlobalApplication.getAppContext(), payObject.appid)

            if (!wxApi.sendReq(req)) {
                val result = PayResult.Failure(token ?: "", -1)
                this.payResults.onNext(result)
            }
        } else {
            val result = PayResult.Failure(token ?: "", -1)
            this.payResults.onNext(result)
        }

    }

    fun postResult(result: PayResult) {
        this.payResults.onNext(result)
    }

    fun observeResults(): Observable<PayResult> {
        return payResults.hide()
    }

}
