/*
 * Receives the WeChat SDK's payment callback and turns it into app-side results. onCreate and
 * onNewIntent both pass the incoming intent to api.handleIntent, which calls back into onResp, and
 * onResp acts only on pay-type responses. A successful response whose extData starts with "token-"
 * is reported through PayComponent with the order token. Other successes either broadcast
 * PAY_SUCCESS directly when AppConfig.isDnsUsed is true, or are confirmed with the server in
 * getWxPayResult, which broadcasts PAY_SUCCESS or PAY_FAILURE. Most paths end with finish().
 */
package com.bokecc.dance.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bokecc.basic.rpc.AppConfig
import com.bokecc.basic.rpc.CommonCallBack
import com.bokecc.basic.rpc.RpcClient
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.components.PayComponent
import com.bokecc.dance.app.components.PayResult
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.BaseModel
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import retrofit2.Call

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    /**
     * Set in onCreate; onNewIntent reads it and depends on onCreate having run first, since an
     * unset lateinit throws on access.
     */
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_result)
        api = WXAPIFactory.createWXAPI(this, resources.getString(R.string.WEIXIN_APP_ID))
        // 如果没回调onResp，八成是这句没有写
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent() calls return this intent instead of the one that first
        // started the activity.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {}

    // 0 成功
    // -1 错误
    // -2 用户取消
    override fun onResp(baseResp: BaseResp?) {
        // Requests and non-pay responses fall through with no action, so the activity is not
        // finished for them.
        if (baseResp != null && baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                if (!AppConfig.isDnsUsed) {
                    try {
                        // Any exception in this block, a failed cast included, is caught and
                        // printed; that path does not call finish().
                        val payResp = baseResp as PayResp
                        val extData = payResp.extData
                        if (extData != null && extData.startsWith("token-")) {
                            // substring(6) drops the six-character "token-" prefix, e.g.
                            // "token-A12" gives "A12".
                            val orderToken = extData.substring(6, extData.length)
                            // PayResult has only Failure; its observers (WebViewUtil, LiveBuyCourseActivity)
                            // read code 0 as paid.
                            PayComponent.instance.postResult(PayResult.Failure(token = orderToken, code = baseResp.errCode))
                            finish()
                        } else {
                            // Without a token prefix, the server sync decides the outcome, and
                            // finish() is called from its callback.
                            getWxPayResult(payResp.prepayId, payResp.extData)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // setPackage limits the broadcast to receivers in this app's package.
                    sendBroadcast(Intent("PAY_SUCCESS").setPackage(packageName))
                    finish()
                }
            } else {
                // Only -3 sends PAY_FAILURE here; other error codes send no broadcast, though
                // token-tagged responses still post a Failure with the code and errStr below.
                if (baseResp.errCode == -3) {// -3 发送失败
                    sendBroadcast(Intent("PAY_FAILURE").setPackage(packageName))
                }
                // as? yields null for a response that is not a PayResp, which skips the token
                // report but still reaches finish().
                val payResp = baseResp as? PayResp
                if (payResp != null) {
                    val extData = payResp.extData
                    if (extData != null && extData.startsWith("token-")) {
                        val orderToken = extData.substring(6, extData.length)
                        PayComponent.instance.postResult(PayResult.Failure(token = orderToken, code = payResp.errCode, message = payResp.errStr))
                    }
                }
                finish()
            }
        }
    }

    /**
     * 同步支付结果给服务器
     */
    fun getWxPayResult(prepayId: String?, extData: String?) {
        val call = ApiClient.getInstance(RpcClient.getEmptyParams()).basicService.let {
            if ("course" == extData) {
                it.wxSyncPayResult(prepayId, extData)
            } else {
                it.wxSyncPayResult(prepayId, extData)
            }
        }
        call.enqueue(object : CommonCallBack<Any>() {
            override fun deliverSuccess(call: Call<BaseModel<Any>>, model: BaseModel<Any>) {
                if (model.code == 0) {
                    val intent = Intent("PAY_SUCCESS").setPackage(packageName)
                    sendBroadcast(intent)
                    finish()
                } else {
                    val intent = Intent("PAY_FAILURE").setPackage(packageName)
                    sendBroadcast(intent)
                    finish()
                }
            }

            override fun deliverFailure(call: Call<BaseModel<Any>>, e: Throwable) {
                val intent = Intent("PAY_FAILURE").setPackage(packageName)
                sendBroadcast(intent)
                finish()
            }

            override fun onErrorMessage(errorMessage: String) {
                super.onErrorMessage(errorMessage)
                // The raw error text is shown in a long toast before the failure broadcast.
                ToastUtil.getInstance().showLongToast("errorMessage = $errorMessage")
                val intent = Intent("PAY_FAILURE").setPackage(packageName)
                sendBroadcast(intent)
                finish()
            }
        })
    }

    companion object
}
