/*
 * Shows a Huawei splash ad inside a fragment and finishes the host activity when the ad ends,
 * fails or times out. addFragment builds the arguments, stores the callback and activity directly
 * on the instance and replaces the container. onCreateView then starts loadAd and a default view
 * timeout. loadAd checks privacy consent, multi-window mode and the slot pid, then creates a
 * PPSSplashView whose SDK listeners are routed into this class's ISplashAdListener methods.
 * Failures go to handleAdFailed, which hands control to the callback when one is set and otherwise
 * calls finishSplash, which the finished flag limits to one run.
 */
package com.bokecc.dance.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.ads.nativead.AdLoadingModel;
import com.bokecc.dance.ads.third.AdLoadingMonitor;
import com.bokecc.dance.ads.third.AdTimeOutViewModel;
import com.bokecc.dance.serverlog.AdStatLog;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.HiAdSplash;
import com.huawei.openalliance.ad.inter.listeners.AdActionListener;
import com.huawei.openalliance.ad.inter.listeners.AdListener;
import com.huawei.openalliance.ad.views.PPSSplashView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.AdDataInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ISplashAdListener so the SDK adapters in loadAd and the timeout handlers all reach
 * the same show, click, dismiss and failure methods.
 */
public class AdHuaWeiSplashFragment extends Fragment implements ISplashAdListener {
    private AdDataInfo adData;
    /**
     * Read from the arguments in onCreate; when false, finishSplash starts MainActivity before
     * closing the host activity.
     */
    private boolean isFront;
    private AdHuaWeiSplashCallback splashListener;
    /**
     * Tracked so that finishIfReady only closes the activity while this fragment is resumed.
     */
    private boolean isResumed = false;
    private boolean adDone = false; //广告是否点击；广告是否关闭
    /**
     * Set once by finishSplash, so repeated finish requests from timeouts and ad callbacks start
     * MainActivity and finish the activity at most once.
     */
    private boolean finished = false;
    /**
     * Assigned by addFragment before the transaction commits and again in onAttach, so
     * finishSplash has an activity even before attachment.
     */
    private Activity activity;

    private RelativeLayout adContainer;
    /**
     * Both values are passed unchanged to the AdSlotParam builder in loadAd.
     */
    private int deviceType = 4;
    private int orientation = 1;
    /**
     * Stamped in onAttach; the show and failure paths subtract it from the current time to log the
     * request duration, e.g. attach at 1000 ms and show at 2500 ms logs 1500.
     */
    private long requestStartTime = 0;

    public interface AdHuaWeiSplashCallback {
        void onDone();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
        AppLogger.info("AdHuaWeiSplashFragment", "onAttach");
        requestStartTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.info("AdHuaWeiSplashFragment", "onCreate");
        // The null check leaves adData unset when no model was passed; loadAd reads adData.pid and
        // so needs it to be non-null.
        if (getArguments() != null && getArguments().getSerializable("activeModel") != null) {
            adData = (AdDataInfo) getArguments().getSerializable("activeModel");
        }
        if (getArguments() != null) {
            isFront = getArguments().getBoolean("isFront");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info("AdHuaWeiSplashFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_ads, container, false);
        adContainer = view.findViewById(R.id.adsRl);
        adContainer.setVisibility(View.VISIBLE);

        // On M and later the permission step runs first and decides whether loadAd is called;
        // older versions load directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissionsIfNeeded();
        } else {
            loadAd();
        }
        // This default timeout starts whatever happens with the ad request; if it fires,
        // onViewTimeout closes the splash regardless of ad state.
        AdTimeOutViewModel.startDefaultTimeout(activity, this::onViewTimeout);
        return view;
    }

    private boolean onViewTimeout(Message message) {
        finishSplash(activity);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads only when the request code matches the one used in requestPermissionsIfNeeded and
        // no result is PERMISSION_DENIED; an empty result array also finishes the splash.
        if (requestCode == 1024 && grantResults.length > 0 && allPermissionsGranted(grantResults)) {
            loadAd();
        } else {
            finishSplash(this.activity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Calls clearAll for this activity when the view is torn down, pairing with the timeouts
        // started in onCreateView and loadAd.
        AdTimeOutViewModel.clearAll(activity);
    }

    @Override
    public void onAdShow() {
        AppLogger.debug("AdHuaWeiSplashFragment", "");
        // Returns before any reporting once the fragment is detached, so a late SDK callback
        // records nothing.
        if (!isAdded()) return;
        AppLogger.debug("splash_loading_time", "华为开屏广告请求时长:" + (System.currentTimeMillis() - requestStartTime));
        AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adData, requestStartTime));
        // Cancels the pending timeout once the ad is showing, then reports the show with the pid
        // as an extra when adData is present.
        AdTimeOutViewModel.cancelTimeout(activity);
        if (adData != null) {
            AdStatLog.reportAdWithExtras("", "", adData, null, new HashMap<String, String>() {{
                put("pid", adData.pid);
            }});
        } else {
            AdStatLog.reportAd("", "", null, null);
        }

    }

    @Override
    public void onAdFailed(String msg) {
        handleAdFailed(0, msg);
    }

    @Override
    public void onAdFailed(int errorCode, String msg) {
        handleAdFailed(errorCode, msg);
    }

    private void handleAdFailed(int errorCode, String msg) {
        AppLogger.error("AdHuaWeiSplashFragment", "广告获取失败了 ::::: " + errorCode + " " + msg);
        // The error is logged even when detached, but nothing else happens in that case.
        if (!isAdded()) return;
        // With a callback set, the caller decides what comes next and this fragment does not
        // finish the activity. The callback lives only in a field, not in the arguments, so a
        // fragment recreated by the system has none and takes the finish branch.
        if (splashListener != null) {
            AppLogger.debug("splash_loading_time", "华为开屏广告请求时长 fail:" + (System.currentTimeMillis() - requestStartTime));
            AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adData, requestStartTime, msg));
            AdTimeOutViewModel.clearAll(activity);
            splashListener.onDone();
        } else finishSplash(activity);
    }

    @Override
    public void onAdClick() {
        // A click marks the ad as shown and sets adDone but does not finish. If the fragment
        // pauses after the click, the next onResume sees adDone true and finishes.
        AdLoadingMonitor.getInstance().markAdShown();
        AppLogger.debug("AdHuaWeiSplashFragment", "");
        this.adDone = true;
        if (adData != null) {
            AdStatLog.resetAndReportAdWithExtras("5", "116", adData, null, new HashMap<String, String>() {{
                put("pid", adData.pid);
            }});
        } else {
            AdStatLog.resetAndReportAd("5", "116", null, null);
        }
        AdTimeOutViewModel.clearAll(activity);
    }

    @Override
    public void onAdDismissed() {
        AppLogger.debug("AdHuaWeiSplashFragment", "onAdDismissed");
        // Dismissal only closes the splash while the fragment is resumed; while paused, the flag
        // waits for onResume.
        adDone = true;
        Log.e("AdHuaWeiSplashFragment", "广告被关闭了 ::::: " );
        finishIfReady();
    }


    @Override
    @SensorsDataInstrumented
    public void onResume() {
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
        super.onResume();
        isResumed = true;
        finishIfReady();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Both conditions must hold. For example, a dismissal while paused (isResumed false) does
     * nothing until onResume sets isResumed and calls here again.
     */
    private void finishIfReady(){
        if (isResumed && adDone){
            finishSplash(activity);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionsIfNeeded() {
        // The list is built empty, so the size check sends control straight to loadAd; the
        // requestPermissions branch and its code 1024, matched in onRequestPermissionsResult, run
        // only if entries are added.
        List<String> permissions = new ArrayList<>();

        if (permissions.size() == 0) {
            loadAd();
        } else {
            String[] requestPermission = new String[permissions.size()];
            permissions.toArray(requestPermission);
            requestPermissions(requestPermission, 1024);
        }
    }

    /**
     * Returns true for an empty array; the caller checks the length before calling.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    /**
     * The arguments carry the ad model and isFront so they survive recreation, while activity and
     * callback are set on the instance only. commitAllowingStateLoss lets the replace go through
     * even after the activity has saved its state.
     */
    public static AdHuaWeiSplashFragment addFragment(FragmentActivity activity, int containerId, boolean isFront, AdDataInfo adData, AdHuaWeiSplashCallback splashListener) {
        AppLogger.info("AdHuaWeiSplashFragment", "addAsync");
        Bundle bundle = new Bundle();
        bundle.putSerializable("activeModel", adData);
        bundle.putBoolean("isFront", isFront);
        AdHuaWeiSplashFragment fragment = AdHuaWeiSplashFragment.newInstance(bundle);
        fragment.activity = activity;
        fragment.setSplashListener(splashListener);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.replace(containerId, fragment, "AdHuaWeiSplashFragment");
        beginTransaction.commitAllowingStateLoss();
        return fragment;
    }

    public void finishSplash(Activity activity) {
        // Durations are computed on every call, before the null and finished guards.
        AdLoadingMonitor.getInstance().computeDurations();
        if (activity == null) return;
        if (finished) return;
        finished = true;
        if (!isFront) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("uid", AccountUtils.getUserId());
            activity.startActivity(intent);
        }
        // Timeouts are cleared before the activity finishes, and the finished flag above keeps
        // this to a single run.
        AdTimeOutViewModel.clearAll(this.activity);
        activity.finish();
    }

    public static AdHuaWeiSplashFragment newInstance(Bundle bundle) {
        AdHuaWeiSplashFragment fragment = new AdHuaWeiSplashFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    public void setSplashListener(AdHuaWeiSplashCallback callback) {
        splashListener = callback;
    }


    /**
     * Created in loadAd and added to adContainer; stays null when any precondition fails.
     */
    PPSSplashView splashView;

    /**
     * Each failed precondition goes through handleAdFailed and returns before any SDK view is
     * created. An exception anywhere, including a null adData when pid is read, is caught below
     * and finishes the splash.
     */
    private void loadAd() {
        try {
            if (!AppPrefs.isHasShowPrivateAlertNew(this.activity)) {
                // 用户没有同意隐私协议
                handleAdFailed(0, "用户没有同意隐私协议");
                return;
            }

            if (isInMultiWindow()) {
                handleAdFailed(0, "多窗口模式不支持广告");
                return;
            }
            if (TextUtils.isEmpty(adData.pid)) {
                handleAdFailed(0,"");
                return;
            }
            // The slot lists only the pid from adData, with test mode off.
            HiAd.getInstance(this.activity).enableUserInfo(true);
            List<String> testIds = new ArrayList<>(1);
            testIds.add(adData.pid);
            AdSlotParam.Builder builder = new AdSlotParam.Builder();
            builder.setAdIds(testIds)
                    .setDeviceType(deviceType)
                    .setOrientation(orientation)
                    .setTest(false);
            HiAdSplash.getInstance(this.activity).setSloganDefTime(2000);

            // Checks availability with a built slot before creating the view; build is called
            // again below for the view itself.
            if (!HiAdSplash.getInstance(this.activity).isAvailable(builder.build())) {
                handleAdFailed(0, "华为开屏广告 无效广告");
                return;
            }

            splashView = new PPSSplashView(this.activity);
            // Index 0 makes the splash view the first child of adContainer, so it draws beneath
            // any views already in that layout.
            adContainer.addView(splashView, 0);
            splashView.setAdSlotParam(builder.build());
            // The logo holder is looked up in the host activity's view hierarchy, not in this
            // fragment's inflated view.
            View llHwLogo = this.activity.findViewById(R.id.ll_hw_logo_holder);
            splashView.setLogo(llHwLogo);
            splashView.setLogoResId(R.drawable.ic_launcher);
            splashView.setMediaNameResId(R.string.app_name);
            // These adapters forward SDK events to the ISplashAdListener methods, so reporting and
            // finishing stay in one place.
            splashView.setAdActionListener(new AdActionListener() {
                @Override
                public void onAdShowed() {
                    onAdShow();
                }

                @Override
                public void onAdClick() {
                    AdHuaWeiSplashFragment.this.onAdClick();
                }
            });
            splashView.setAdListener(new AdListener(){
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("AdHuaWeiSplashFragment", "onAdFailedToLoad: " + errorCode);
                    handleAdFailed(errorCode, "华为开屏广告 加载失败");
                }

                @Override
                public void onAdLoaded() {
                    Log.d("AdHuaWeiSplashFragment", "onAdLoaded");
                }

                @Override
                public void onAdDismissed() {
                    AdHuaWeiSplashFragment.this.onAdDismissed();
                }
            });
            splashView.loadAd();

            // The load timeout starts after the request is sent; if it fires, onLoadTimeout treats
            // it as a failure through handleAdFailed.
            AdTimeOutViewModel.startTimeout(activity, adData, this::onLoadTimeout);
        } catch (Exception e) {
            Log.w("AdHuaWeiSplashFragment", "", e);
            // Uses getActivity() here; if the fragment is detached this can be null, and
            // finishSplash then returns after computing durations.
            finishSplash(getActivity());
        }
    }

    private boolean onLoadTimeout(Message message) {
        onAdFailed("TD control request Timeout");
        return true;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private boolean isInMultiWindow() {
        // The SDK check short-circuits, so isInMultiWindowMode is only called on N and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.activity.isInMultiWindowMode();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
