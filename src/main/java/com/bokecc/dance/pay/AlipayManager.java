/*
 * Runs an Alipay payment and reports its outcome as app-wide broadcasts. startPay launches a
 * worker thread that blocks in PayTask.payV2 and posts the raw result map to handler as message 1.
 * On status 9000 a second thread sends the result to the server through RpcHelper.alipaySync and
 * posts the parsed reply as message 2. The handler turns a cancel into a toast, other failures
 * into a PAY_FAILURE broadcast, and a server code of "0" into a toast plus a PAY_SUCCESS
 * broadcast. The no-argument Handler binds to the constructing thread's Looper, so the manager
 * must be built on a Looper thread, and its toasts and broadcasts run there.
 */
package com.bokecc.dance.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.models.BaseModel;

import java.util.Map;

public class AlipayManager {

    private static final String TAG = "a";
    private Activity activity;
    private String orderInfo;
    private String extInfo = "";

    public AlipayManager(Activity activity, String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult(
                            (Map<String, String>) msg.obj);

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Status 9000 means the client reports success, but the payment is
                        // confirmed with the server on a background thread before anything is
                        // broadcast.
                        new AlipaySyncThread(payResult.getResult()).start();
                    } else {
                        // 6001 only shows a cancel toast and broadcasts nothing; every other
                        // status counts as a failure.
                        if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(activity, "取消支付", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent("PAY_FAILURE");
                            activity.sendBroadcast(intent);
                        }
                    }
                    Log.i("NEWHTTP", payResult.toString());
                    break;
                }
                case 2: {
                    BaseModel payResult = (BaseModel) msg.obj;
                    // A null reply, an empty code or any code other than "0" is treated as a
                    // failed server confirmation.
                    if (payResult == null || TextUtils.isEmpty(payResult.code) || !"0".equals(payResult.code)) {
                        Intent intent = new Intent("PAY_FAILURE");
                        activity.sendBroadcast(intent);
                    } else {
                        ToastUtil.getInstance().showToast5(payResult.msg);
                        Intent intent = new Intent("PAY_SUCCESS");
                        activity.sendBroadcast(intent);
                    }
                }
                default:
                    break;
            }
        }
    };

    public void startPay() {
        AlipayPayThread payThread = new AlipayPayThread();
        payThread.start();
    }

    private class AlipayPayThread extends Thread {

        @Override
        public void run() {
            super.run();
            PayTask alipay = new PayTask(activity);
            // payV2 blocks until the Alipay flow finishes, which is why it runs on this worker
            // thread rather than the caller's.
            Map<String, String> result = alipay.payV2(orderInfo, true);

            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    private class AlipaySyncThread extends Thread {
        String authResult;

        public AlipaySyncThread(String step2) {
            authResult = step2;
        }

        @Override
        public void run() {
            super.run();
            // Network call on this worker thread; the reply text is parsed into a BaseModel and
            // handed back as message 2, where a null model counts as failure.
            String result1 = RpcHelper.getInstance(activity).alipaySync(activity, authResult, extInfo);
            Log.d(TAG, " aliPaySync :" + result1);
            BaseModel bm = BaseModel.fromJson(result1);
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = bm;
            handler.sendMessage(msg);
        }
    }

}
