/*
 * Bottom menu panel for a live room: it inflates the menu layout, binds its buttons and turns each
 * tap into a call on every registered OnMenuInterface listener, chosen by view id in notifyClick.
 * The gift button takes more steps: it needs a login and a gift set through showLiveGiftGood, asks
 * once for payment confirmation, refreshes the stored gold balance, and counts rapid taps into a
 * combo number passed to listeners. A repeating RxJava timer pulses the gift button with a scale
 * animation until stopGiftGoodAnim cancels it or the hosting activity is destroyed. Buttons are
 * wired only once onFinishInflate has run.
 */
package com.bokecc.live.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.live.helper.LoginClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.BalanceModel;
import com.ixdatia.datasdk.model.GiftModel;
import com.ixdatia.datasdk.model.UserModel;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * mContext must be a BaseActivity, since startGiftGoodAnim casts it to BaseActivity and
 * showScaleAnim casts it to Activity.
 */
public class MenuView extends RelativeLayout implements View.OnClickListener {

    private ImageView mIvLiveSellGoods;
    private ImageView mIvBottomMenuCamera;
    private RelativeLayout mRlShare;
    private ImageView mIvShareRedPoint;
    private ImageView mIvBottomMenuLight;
    private ImageView mIvMsgFilter;
    private ImageView mIvBottomMenuGiftGood;
    private TextView mTvSwitchMessage;
    private Context mContext;
    private Animation mShareAnim;
    /**
     * Gift sent by the gift button; while null, gift taps are ignored in notifyClick. Set by
     * showLiveGiftGood, cleared by hideLiveGiftGood.
     */
    private GiftModel mOutGiftModel;

    /**
     * Listeners are notified in registration order; duplicates are not filtered, so a listener
     * added twice gets each event twice.
     */
    private List<OnMenuInterface> mCallBackList = new ArrayList<>();
    private final int SEQUENCE_GIFT_TIME = 3 * 1000;// 礼物送出序列持续时间3s
    /**
     * Combo count for the gift button: 1 for a first tap, one more for each tap within
     * SEQUENCE_GIFT_TIME ms of the previous counted one.
     */
    private int mContinuousNum = 1;
    /**
     * Time in ms of the last counted gift tap; starting at 0 makes the first tap always begin a
     * new combo.
     */
    private long giftGoodLastClickTime = 0;

    public MenuView(Context context) {
        super(context);
        mContext = context;
        initUI();
        // Inflating from code does not trigger onFinishInflate, so this constructor calls it to
        // bind the buttons; the XML constructors leave that call to the layout inflater.
        onFinishInflate();
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI();
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initUI();
    }

    private UserModel userModel;

    private void initUI() {
        inflate(mContext, R.layout.live_layout_menu_pannel, this);
    }

    public void addOnMenuClickCallBack(OnMenuInterface onMenuInterface) {
        mCallBackList.add(onMenuInterface);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvLiveSellGoods = findViewById(R.id.iv_live_sell_goods);
        mIvBottomMenuCamera = (ImageView) findViewById(R.id.iv_bottom_menu_camera);
        mRlShare = (RelativeLayout) findViewById(com.ixdatia.fitness.R.id.rl_live_share);
        mIvShareRedPoint = (ImageView) findViewById(R.id.iv_share_red_point);
        mIvBottomMenuLight = (ImageView) findViewById(R.id.iv_bottom_menu_light);
        mIvMsgFilter = (ImageView) findViewById(R.id.iv_live_msg_filter);
        mTvSwitchMessage = (TextView) findViewById(R.id.tv_switch_message);
        mIvBottomMenuGiftGood = (ImageView) findViewById(R.id.iv_bottom_menu_gift_good);
        // Share, camera and filter taps go straight to notifyClick; message, light, sell-goods and
        // gift taps go through b1.
        mRlShare.setOnClickListener(this);
        mIvBottomMenuCamera.setOnClickListener(this);
        mIvMsgFilter.setOnClickListener(this);
        // b1 forwards taps to notifyClick; its notLogin hook does nothing here.
        LoginClickListener b1 = new LoginClickListener(getContext(), new LoginClickListener.ClickActionListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                notifyClick(v);
            }

            @Override
            public void notLogin() {

            }
        });
        mTvSwitchMessage.setOnClickListener(b1);
        mIvBottomMenuLight.setOnClickListener(b1);
        mIvBottomMenuGiftGood.setOnClickListener(b1);
        mIvLiveSellGoods.setOnClickListener(b1);
        // This replaces b1 as the gift button's listener set just above: it logs the tap, then
        // either hands it to b1 or shows a not-logged-in toast and opens the login screen.
        mIvBottomMenuGiftGood.setOnClickListener(v -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            EventLog.reportEvent2("e_like_gift_click");
            if (AccountUtils.isLoggedIn()) {
                b1.onClick(v);
            } else {
                ToastUtil.getInstance().showToast4(mContext.getString(R.string.text_live_not_login),0);
                IntentUtils.showLogin(mContext);
            }
        });
        // The pulse timer starts as soon as the buttons are bound.
        startGiftGoodAnim();
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        notifyClick(v);
    }

    /**
     * Dispatch by view id happens inside the loop over listeners, so each listener gets one call
     * per tap; with no listeners nothing runs at all, not even the gift branch's balance fetch.
     */
    private void notifyClick(View v) {
        for (OnMenuInterface onMenuInterface : mCallBackList) {
            switch (v.getId()) {
                case R.id.iv_live_sell_goods:
                    onMenuInterface.onLiveSellGoods();
                    break;
                case R.id.iv_bottom_menu_camera:
                    onMenuInterface.onCameraBtnClick();
                    break;
                case R.id.tv_switch_message:
                    onMenuInterface.onMsgBtnClick();
                    break;
                case com.ixdatia.fitness.R.id.rl_live_share:
                    onMenuInterface.onShareBtnClick();
                    break;
                case R.id.iv_bottom_menu_light:
                    onMenuInterface.onLightBtnClick(v);
                    break;
                case R.id.iv_live_msg_filter:
                    onMenuInterface.onLiveMsgFilter();
                    break;
                case R.id.iv_bottom_menu_gift_good:
                    if (mOutGiftModel == null) {
                        return;
                    }
                    // Refreshes the saved gold balance in the background; the tap is not held up
                    // waiting for the response.
                    getBalance();
                    // The preference is set before the dialog shows, so the cost dialog is not
                    // shown again even if it is dismissed; later taps are counted straight away.
                    if (!AppPrefs.getPrefBoolean(mContext, "KEY_LIVE_GIFT_OUTSIDE_PAYTIPS")) {
                        AppPrefs.setPrefBoolean(mContext, "KEY_LIVE_GIFT_OUTSIDE_PAYTIPS", true);
                        DialogFactory.createGeneral2DialogFull(mContext, (dialog, which) -> {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            // On this path the combo is counted when the dialog listener runs, not
                            // when the button was tapped.
                            if (System.currentTimeMillis() - giftGoodLastClickTime > SEQUENCE_GIFT_TIME) {
                                // 点击间隔超过3s后重置点击位mContinuousNum
                                mContinuousNum = 1;
                            } else {
                                mContinuousNum += 1;
                            }
                            giftGoodLastClickTime = System.currentTimeMillis();
                            for (OnMenuInterface callBack : mCallBackList) {
                                callBack.onLiveGiftGoodClick(mContinuousNum, mOutGiftModel);
                            }
                        }, null, "", "送出此礼物需支付" + mOutGiftModel.getGold() + "糖币", "", "送出", "取消", true, true);
                    } else {
                        // Taps at 0 s, 1.5 s and 4 s give counts 1, 2 and 3, since each gap is
                        // under 3000 ms; a next tap at 8 s resets the count to 1.
                        if (System.currentTimeMillis() - giftGoodLastClickTime > SEQUENCE_GIFT_TIME) {
                            // 点击间隔超过3s后重置点击位mContinuousNum
                            mContinuousNum = 1;
                        } else {
                            mContinuousNum += 1;
                        }
                        giftGoodLastClickTime = System.currentTimeMillis();
                        for (OnMenuInterface callBack : mCallBackList) {
                            callBack.onLiveGiftGoodClick(mContinuousNum, mOutGiftModel);
                        }
                    }
                    // A gift tap stops the pulse animation for good, because the timer is disposed
                    // rather than paused.
                    stopGiftGoodAnim();
                    // Every callback has been told above, so the tap is handled only once.
                    return;
            }
        }
    }

    /**
     * Saves the fetched gold into AppPrefs; failures are dropped without notice. It sends the same
     * request as showLiveGiftGood.
     */
    private void getBalance() {
        ApiRequestHelper.getInstance().requestWithLoader(null
                , ApiRequestHelper.getBasicService2().getBalance(), new SimpleResponseCallback<BalanceModel>() {
                    @Override
                    public void onSuccess(BalanceModel model, ResponseCallback.ResponseInfo info) throws Exception {
                        if (model != null) {
                            AppPrefs.setUserAccountGlod(mContext, model.getGold());
                        }
                    }


                    @Override
                    public void onFailure(String message, int code) throws Exception {
                    }
                });
    }

    /**
     * Hides the share and light buttons; the gift button's visibility is not changed here.
     */
    public void hideGiftBtn() {
        mRlShare.setVisibility(GONE);
        mIvBottomMenuLight.setVisibility(GONE);
    }

    public void showLiveSellGoods(){
        mIvLiveSellGoods.setVisibility(View.VISIBLE);
    }

    public void hideLiveSellGoods(){
        mIvLiveSellGoods.setVisibility(View.GONE);
    }

    /**
     * @param giftModel 送出的礼物model
     */
    public void showLiveGiftGood(GiftModel giftModel) {
        mIvBottomMenuGiftGood.setVisibility(View.VISIBLE);
        // Storing the model enables the gift branch of notifyClick; the balance is then fetched so
        // the saved gold is current before the first send.
        this.mOutGiftModel = giftModel;
        //获取账户糖币余额
        ApiRequestHelper.getInstance().requestWithLoader(null
                , ApiRequestHelper.getBasicService2().getBalance(), new SimpleResponseCallback<BalanceModel>() {
                    @Override
                    public void onSuccess(BalanceModel model, ResponseCallback.ResponseInfo info) throws Exception {
                        if (model != null) {
                            AppPrefs.setUserAccountGlod(mContext, model.getGold());
                        }
                    }


                    @Override
                    public void onFailure(String message, int code) throws Exception {
                    }
                });
    }

    public void hideLiveGiftGood() {
        mIvBottomMenuGiftGood.setVisibility(View.GONE);
        // Clearing the model makes any later tap on the hidden button a no-op.
        mOutGiftModel = null;
    }

    public void showLiveMsgFilter(int visibility) {
        mIvMsgFilter.setVisibility(visibility);
    }

    /**
     * X position in window coordinates, meaningful only once the button has been laid out.
     */
    public int getLightBtnX() {
        View view = findViewById(R.id.iv_bottom_menu_light);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    public void setShareRedPointVisibility(int visibility) {
        mIvShareRedPoint.setVisibility(visibility);
    }

    /**
     * Posts to the UI thread because the pulse timer calls this from an RxJava interval, which
     * emits on the computation scheduler. Starting loads the animation once and reuses it;
     * stopping clears it and drops the cached animation, so the next start loads it again.
     */
    public void showScaleAnim(View shareView, boolean boo) {
        ((Activity) mContext).runOnUiThread(() -> {
            if (boo) {
                if (mShareAnim == null) {
                    mShareAnim = AnimationUtils.loadAnimation(
                            mContext, R.anim.live_share_btn_scale);
                }
                shareView.startAnimation(mShareAnim);
            } else {
                shareView.clearAnimation();
                mShareAnim = null;
            }
        });
    }

    public interface OnMenuInterface {
        void onLiveSellGoods();
        void onCameraBtnClick();

        void onMsgBtnClick();

        void onShareBtnClick();

        void onLightBtnClick(View view);

        void onLiveMsgFilter();

        /**
         * gxposition receives the combo count from notifyClick, starting at 1.
         */
        void onLiveGiftGoodClick(int gxposition, GiftModel giftModel);
    }

    /**
     * Captured in doOnSubscribe so stopGiftGoodAnim can cancel the timer before the activity ends.
     */
    Disposable mGiftGoodAnimDisposable;

    private void startGiftGoodAnim() {
        // Six ticks: the first after 10 s, then every 13 s, so pulses start at 10, 23, 36, 49, 62
        // and 75 s, and each is stopped 3 s later through mHandler. The subscription is disposed
        // when the BaseActivity is destroyed; errors are ignored.
        Observable.intervalRange(0, 6, 10, 13, TimeUnit.SECONDS)
                .doOnSubscribe(disposable -> mGiftGoodAnimDisposable = disposable)
                .as(AutoDisposeUtils.autoDisposeOnDestroy(((BaseActivity) mContext)))
                .subscribe(aLong -> {
                    showScaleAnim(mIvBottomMenuGiftGood, true);
                    mHandler.postDelayed(() -> showScaleAnim(mIvBottomMenuGiftGood, false), 3 * 1000);
                }, throwable -> {
                }, () -> {
                });
    }

    public void stopGiftGoodAnim() {
        // Disposing stops further ticks, and the stop call ends a pulse already running; a stop
        // already queued on mHandler still runs later.
        AutoDisposeUtils.dispose(mGiftGoodAnimDisposable);
        showScaleAnim(mIvBottomMenuGiftGood, false);
    }

    /**
     * Bound to the looper of the thread that builds the view, so the delayed stops run on that
     * thread.
     */
    Handler mHandler = new Handler();
}
