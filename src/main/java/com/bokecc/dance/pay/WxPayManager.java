/*
 * Starts a WeChat payment for a server-side order. payWithOrder asks the backend for the signed
 * WeChat order, copies its fields into a PayReq and sends it through the WeChat SDK. A failed
 * backend request shows a toast and broadcasts PAY_FAILURE, which PayBroadcastReceiver relays to
 * its callbacks.
 */
package com.bokecc.dance.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.bokecc.basic.login.WeixinShareLogin;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.WXOrderModel;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Call;

public class WxPayManager {

    // 微信支付 API
    private IWXAPI wxApi;
    private Activity activity;

    public WxPayManager(Activity activity) {
        this.activity = activity;
    }

    public void payWithOrder(String orderId) {
        ApiClient.getInstance(RpcClient.paramFunc.get()).getBasicService().getWXOrder(orderId).enqueue(new CommonCallBack<WXOrderModel>() {

            @Override
            public void deliverSuccess(Call<BaseModel<WXOrderModel>> call, BaseModel<WXOrderModel> bm) {
                // The literal "live" becomes the request's extData.
                sendPayRequest(bm, "live");
            }

            @Override
            public void deliverFailure(Call<BaseModel<WXOrderModel>> call, Throwable t) {
                showFailure();
            }
        });
    }

    /**
     * A null response or missing order data returns silently, with no toast or broadcast, so the
     * caller hears nothing in that case.
     */
    private void sendPayRequest(BaseModel<WXOrderModel> bm, String goodsId) {
        if (bm == null) {
            return;
        }
        WXOrderModel order = bm.getDatas();
        if (order == null) {
            return;
        }
        PayReq req = new PayReq();
        req.appId = order.getAppid();
        req.partnerId = order.getPartnerid();
        req.prepayId = order.getPrepayid();
        req.nonceStr = order.getNoncestr();
        // The numeric timestamp is turned into a string by concatenation, e.g. 123 becomes "123".
        req.timeStamp = order.getTimestamp() + "";
        req.packageValue = order.getPackageX();
        req.sign = order.getSign();
        // An empty or null goodsId falls back to "app_data".
        if (TextUtils.isEmpty(goodsId)) {
            req.extData = "app_data";
        } else {
            req.extData = goodsId;
        }
        // The SDK is first initialised through WeixinShareLogin; then a fresh IWXAPI for the
        // order's appid replaces any earlier one in wxApi.
        WeixinShareLogin.initWxApi(GlobalApplication.getAppContext());
        wxApi = WXAPIFactory.createWXAPI(GlobalApplication.getAppContext(), order.getAppid());
        wxApi.sendReq(req);
    }

    private void showFailure() {
        Toast.makeText(GlobalApplication.getAppContext(), "支付失败", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent("PAY_FAILURE");
        activity.sendBroadcast(intent);
    }

}
