/*
 * Starts a WeChat payment from order fields carried in the query of the launching link, then opens
 * the order's url in a web view when a pay result arrives by broadcast. onCreate registers the pay
 * receiver, parses the link into wxOrder, sets AppConfig.isDnsUsed and only then sends the pay
 * request. The PAY_SUCCESS and PAY_FAILURE broadcasts both lead to the web view and finish;
 * onDestroy resets the flag, removes the listener and unregisters the receiver.
 */
package com.bokecc.dance.activity;

import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.bokecc.basic.login.WeixinShareLogin;
import com.bokecc.basic.rpc.AppConfig;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.pay.PayBroadcastReceiver;
import com.ixdatia.datasdk.model.WXOrderModel;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayActivity extends BaseActivity {
    private PayBroadcastReceiver payReceiver;
    private WXOrderModel wxOrder;
    /**
     * Kept so the same callback instance can be removed from the receiver in onDestroy.
     */
    private PayBroadcastReceiver.PayCallback payResultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay);
        ButterKnife.bind(this);
        registerPayReceiver();
        readSchemeOrder();
        // Stays true while this screen lives; onDestroy sets it back to false.
        AppConfig.isDnsUsed = true;
        startWxPay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // which the catch absorbs.
        try{
            AppConfig.isDnsUsed = false;
            payReceiver.removeListener(payResultListener);
            unregisterReceiver(payReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void registerPayReceiver() {
        payReceiver = new PayBroadcastReceiver();
        payResultListener = createPayCallback();
        payReceiver.addListener(payResultListener);
        IntentFilter filter = new IntentFilter();

        filter.addAction("PAY_SUCCESS");
        filter.addAction("PAY_FAILURE");
        currentActivity.registerReceiver(payReceiver, filter);
    }

    @NonNull
    private PayBroadcastReceiver.PayCallback createPayCallback() {
        return new PayBroadcastReceiver.PayCallback() {
            @Override
            public void onSuccess() {
                AppLogger.info("WXPayActivity","支付成功  跳转到 ："+wxOrder.getUrl());
                final Handler handler = new Handler();
                // Waits 500 ms before opening the order url and finishing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IntentUtils.openWebViewWithTitle(WXPayActivity.this,"",wxOrder.getUrl(),"");
                        finish();
                    }
                }, 500);
            }

            @Override
            public void onFailure() {
                AppLogger.info("WXPayActivity","支付失败  跳转到 ："+wxOrder.getUrl());
                // On failure the same url opens at once, with no delay.
                IntentUtils.openWebViewWithTitle(WXPayActivity.this,"",wxOrder.getUrl(),"");
                finish();
            }
        };
    }

    private void startWxPay() {
        try {
            WeixinShareLogin.initWxApi(currentActivity);
            // Without the WeChat app only a toast is shown; without an order nothing is sent and
            // no message appears.
            if (WeixinShareLogin.wxApi.isWXAppInstalled()) {
                if (null!= wxOrder){
                    //发第三方支付请求
                    PayReq req = new PayReq();
                    req.appId= wxOrder.getAppid();
                    req.partnerId= wxOrder.getPartnerid();
                    req.prepayId= wxOrder.getPrepayid();
                    req.nonceStr= wxOrder.getNoncestr();
                    // The timestamp is stored as an int and sent as its decimal string.
                    req.timeStamp= wxOrder.getTimestamp()+"";
                    req.packageValue= wxOrder.getPackageX();
                    req.sign= wxOrder.getSign();
                    req.extData  = "app data";

                    WeixinShareLogin.initWxApi(GlobalApplication.getAppContext());
                    // Sends the request through an API instance for the order's appid; the
                    // receiver registered in onCreate listens for the outcome.
                    IWXAPI api = WXAPIFactory.createWXAPI(GlobalApplication.getAppContext(), wxOrder.getAppid());
                    api.sendReq(req);
                }

            } else {
                ToastUtil.getInstance().showToastSafe(currentActivity,"请先安装微信");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 从调起链接的参数中读取微信支付订单
     */
    private boolean readSchemeOrder() {
        // Returns true only when a full order was built; onCreate ignores the result. Only a link
        // whose scheme equals the app's configured scheme string is read.
        boolean isIxdaTiaScheme = false;
        String scheme = getIntent().getScheme();
        String ixdatiaScheme = getResources().getString(R.string.tangdouscheme);
        if (!TextUtils.isEmpty(scheme) && scheme.equals(ixdatiaScheme)) {
            isIxdaTiaScheme = true;
        }
        if (isIxdaTiaScheme) {
            Uri data = getIntent().getData();
            if (null!= data){
                wxOrder = new WXOrderModel();
                wxOrder.setAppid(data.getQueryParameter("appid"));
                wxOrder.setNoncestr(data.getQueryParameter("noncestr"));
                wxOrder.setPackageX(data.getQueryParameter("package"));
                wxOrder.setPartnerid(data.getQueryParameter("partnerid"));
                wxOrder.setPrepayid(data.getQueryParameter("prepayid"));
                wxOrder.setSign(data.getQueryParameter("sign"));
                try {
                    // Integer.valueOf throws NumberFormatException for a missing or non-numeric
                    // timestamp, so timestamp=abc drops the whole order and returns false.
                    wxOrder.setTimestamp(Integer.valueOf(data.getQueryParameter("timestamp")));
                } catch (NumberFormatException e) {
                    wxOrder = null;
                    return false;
                }
                wxOrder.setUrl(data.getQueryParameter("url"));
                AppLogger.debug("WXPayActivity"," url :" +data.getQueryParameter("url"));
                return true;
            }
        }
        return false;
    }
}
