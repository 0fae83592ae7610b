/*
 * Runs the top-up payment screen: the good id comes in through the intent extra "GOOD_ID", and the
 * user picks one of two payment types, which is restored from and saved to AppPrefs. The pay
 * button hands the id to the WeChat path (WxPayManager) or to the Alipay path, where a server call
 * returns the order string given to AlipayManager. A PayBroadcastReceiver is registered in
 * onCreate and unregistered in onDestroy. Its "PAY_SUCCESS" broadcast closes the screen, and
 * "PAY_FAILURE" leaves it open.
 */
package com.bokecc.dance.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.login.WeixinShareLogin;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.pay.AlipayManager;
import com.bokecc.dance.pay.PayBroadcastReceiver;
import com.bokecc.dance.pay.WxPayManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PayActivity extends BaseActivity {

    private TextView backText, finishText;
    private ImageView backIcon, finishIcon;
    private TextView titleText;
    /**
     * The receiver and listener are kept in fields so that onDestroy can detach this same listener
     * instance and unregister this same receiver.
     */
    private PayBroadcastReceiver payReceiver;
    private PayBroadcastReceiver.PayCallback payResultListener;
    /**
     * Read once in onCreate and may be null. If it is null or empty, startPay returns without
     * paying.
     */
    private String goodId;

    @BindView(R.id.iv_pay_weixin)
    @Nullable
    ImageView mIvPayWeixin;
    @BindView(R.id.iv_pay_alipay)
    @Nullable
    ImageView mIvPayAlipay;
    @BindView(R.id.rl_pay_weixin)
    @Nullable
    RelativeLayout mRlPayWeixin;
    @BindView(R.id.rl_pay_ali)
    @Nullable
    RelativeLayout mRlPayAli;
    @BindView(com.ixdatia.fitness.R.id.tv_pay)
    @Nullable
    TextView mTvPay;

    /**
     * Any value other than 0 is treated as Alipay by both selectLastPayType and startPay.
     */
    private int payType = 0;// 微信0  支付宝1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. ButterKnife.bind must run before selectLastPayType and initEvents, and
        // the receiver is registered last, after the UI is ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Binding must happen before selectLastPayType and initEvents, because both dereference the
        // bound views.
        ButterKnife.bind(this);
        goodId = getIntent().getStringExtra("GOOD_ID");
        selectLastPayType();
        initTitleBar();
        initEvents();
        registerPayReceiver();
    }

    private void selectLastPayType() {
        // The last type chosen on a previous visit decides the preselected row. For example, a
        // stored 1 highlights the Alipay icon, and a stored 0 highlights WeChat.
        payType = AppPrefs.getLastPayType(this);
        if (payType == 0) {
            selectWeixinPay();
        } else {
            selectAliPay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Catching here keeps teardown from crashing. If onCreate stopped before
        // registerPayReceiver, payReceiver is null, and unregisterReceiver throws if the receiver
        // is not registered.
        try {
            payReceiver.removeListener(payResultListener);
            unregisterReceiver(payReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTitleBar() {
        backText = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_back);
        backIcon = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivback);
        titleText = (TextView) findViewById(butterknife.R.id.title);
        finishText = (TextView) findViewById(com.ixdatia.fitness.R.id.tvfinish);
        finishIcon = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivfinish);
        // The back text is blanked but left visible, so it still works as the tap area that
        // finishes the screen while the back icon is hidden.
        backText.setText("");
        backText.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        titleText.setText("在线充值");
        titleText.setVisibility(View.VISIBLE);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });
    }

    /**
     * Only the two check icons change here. The payType field is set by the row click listeners or
     * by selectLastPayType.
     */
    public void selectWeixinPay(){
        mIvPayWeixin.setImageResource(R.drawable.icon_select_selected);
        mIvPayAlipay.setImageResource(R.drawable.icon_select_line);
    }

    public void selectAliPay(){
        mIvPayAlipay.setImageResource(R.drawable.icon_select_selected);
        mIvPayWeixin.setImageResource(R.drawable.icon_select_line);
    }

    public void initEvents() {
        mTvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The type is saved before paying, so the next visit preselects it even if this
                // payment fails or is cancelled.
                AppPrefs.setLastPayType(currentActivity, payType);
                startPay(payType);
            }
        });

        mRlPayAli.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Tapping a row only records the choice and updates the icons. Payment starts only
                // from mTvPay.
                payType = 1;
                selectAliPay();
            }
        });

        mRlPayWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                payType = 0;
                selectWeixinPay();
            }
        });
    }

    /**
     * The listener is attached before registering, so a broadcast can never arrive at a receiver
     * that has no callback yet.
     */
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
                // A successful payment closes the screen. onFailure does nothing, so the user
                // stays here and can tap pay again.
                finish();
            }

            @Override
            public void onFailure() {
            }
        };
    }

    private void startPay(int payType) {
        // Without a good id there is nothing to order, so both payment paths are skipped without
        // any message.
        if (TextUtils.isEmpty(goodId)) {
            return;
        }
        if (payType == 0) {
            try {
                WeixinShareLogin.initWxApi(currentActivity);
                // If the client is missing, the user gets a toast and no order is made.
                if (WeixinShareLogin.wxApi.isWXAppInstalled()) {
                    new WxPayManager(currentActivity).payWithOrder(goodId);
                } else {
                    ToastUtil.getInstance().showToastSafe(currentActivity, "请先安装微信");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If initWxApi or the install check throws, payment is still attempted directly.
                // Any second exception is only printed.
                try {
                    new WxPayManager(currentActivity).payWithOrder(goodId);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            // Adding "" turns goodId into a String with the same text. goodId is non-empty at this
            // point, so the id is sent unchanged.
            requestAliPay(goodId + "");
        }
    }

    private void requestAliPay(final String type) {
        // The server's tradePlay response carries the order string. The success callback casts it
        // to String and starts AlipayManager only when it is non-empty, and a failure shows the
        // server's message.
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().tradePlay(type), new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object o, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        launchAliPay((String) o, responseInfo);
                    }

                    public void launchAliPay(final String orderInfo, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        if (!TextUtils.isEmpty(orderInfo)) {
                            new AlipayManager(currentActivity, orderInfo).startPay();
                        }
                    }

                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                        ToastUtil.getInstance().showToast5(message);
                    }
                });
    }
}
