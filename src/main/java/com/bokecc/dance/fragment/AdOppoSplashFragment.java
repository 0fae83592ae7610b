/*
 * Shows a third-party splash ad inside a host activity, then either finishes that activity or
 * hands control back through a callback. addToActivity packs the ad data and the isFront flag into
 * arguments and replaces a container with the fragment. onCreateView inflates the layout, starts a
 * default display timeout and loads the ad, and loading also starts a fetch timeout. The SDK then
 * reports through the listener methods. A show cancels a timeout and reports statistics, a failure
 * or fetch timeout goes to the callback or to goToMain, and a dismiss or click marks the ad as
 * done. Navigation waits until the fragment is also resumed, and goToMain does its work only once.
 */
package com.bokecc.dance.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.ads.nativead.AdLoadingModel;
import com.bokecc.dance.ads.third.AdLoadingMonitor;
import com.bokecc.dance.ads.third.AdTimeOutViewModel;
import com.bokecc.dance.serverlog.AdStatLog;
import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;
import com.ixdatia.datasdk.model.AdDataInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdOppoSplashFragment extends Fragment implements ISplashAdListener {
    private static final String TAG = "AdOppoSplashFragment";
    private static final String TAG_LOADING_TIME = "splash_loading_time";

    private AdDataInfo adData;
    /**
     * When true, goToMain only finishes the host activity instead of also starting MainActivity.
     */
    private boolean isFront;
    private RelativeLayout adsLayout;
    private SplashCallback callback;
    private View bottomArea;
    /**
     * Held so onDestroyView can release the SDK ad.
     */
    private SplashAd splashAd;
    /**
     * Set by addToActivity before attachment and again in onAttach, so the timeout helpers and
     * goToMain have an activity early.
     */
    private Activity activity;

    private boolean resumed = false;
    private boolean dismissed = false;
    //防止重复
    private boolean navigated = false;
    /**
     * Taken at attach time, so the logged show and fail durations include fragment setup, not just
     * the SDK request.
     */
    private long mAdRequestStartTime = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
        AppLogger.info("AdOppoSplashFragment", "onAttach");
        mAdRequestStartTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.info("AdOppoSplashFragment", "onCreate");
        if (getArguments() != null && getArguments().getSerializable("activeModel") != null) {
            adData = (AdDataInfo) getArguments().getSerializable("activeModel");
        }
        // The keys read here must match those written in addToActivity; a missing isFront argument
        // reads as false.
        if (getArguments() != null) {
            isFront = getArguments().getBoolean("isFront");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info("AdOppoSplashFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_ads, container, false);
        bottomArea = inflater.inflate(R.layout.splash_bottom_area, null);
        adsLayout = view.findViewById(R.id.adsRl);
        adsLayout.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            loadSplashAd();
        }
        // If this timeout fires, goToMain leaves the splash whatever state the ad is in.
        AdTimeOutViewModel.startDefaultTimeout(activity, message1 -> onDisplayTimeout(message1));
        return view;
    }

    private boolean onDisplayTimeout(Message message) {
        goToMain(activity);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as from a cancelled request, or any denial skips the ad and exits the
        // splash.
        if (requestCode == 1024 && grantResults.length > 0 && allGranted(grantResults)) {
            loadSplashAd();
        } else {
            goToMain(activity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (splashAd != null) {
            splashAd.destroyAd();
        }
        // Clears the timeouts started in onCreateView and loadSplashAd.
        AdTimeOutViewModel.clearAll(activity);
    }

    @Override
    public void onAdShow() {
        AppLogger.debug(TAG, "");
        // SDK callbacks can arrive after the fragment is detached, and nothing is recorded then.
        if (!isAdded()) return;
        AppLogger.debug(TAG_LOADING_TIME, "Oppo开屏广告请求时长 show：" + (System.currentTimeMillis() - mAdRequestStartTime));
        AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adData, mAdRequestStartTime));
        // Once the ad is visible, a timeout is cancelled so the splash is not cut short, and the
        // dismiss path then decides navigation.
        AdTimeOutViewModel.cancelTimeout(activity);
        if (adData != null) {
            AdStatLog.reportAdWithExtras("", "", adData, null, new HashMap<String, String>() {
                {
                    put("pid", adData.pid);
                }
            });
        } else {
            AdStatLog.reportAd("", "", null, null);
        }
    }

    @Override
    public void onAdFailed(String msg) {
        // The message-only variant reports code 0.
        handleAdFailed(0, msg);
    }

    @Override
    public void onAdFailed(int i, String msg) {
        handleAdFailed(i, msg);
    }

    private void handleAdFailed(int i, String msg) {
        AppLogger.error(TAG, "广告获取失败了 ::::: " + msg);
        if (!isAdded()) return;
        // With a callback, the caller decides what comes next, so the timeouts are cleared first
        // to keep them from also calling goToMain; without one the splash simply exits.
        if (callback != null) {
            AppLogger.debug(TAG_LOADING_TIME, "Oppo开屏广告请求时长 fail：" + (System.currentTimeMillis() - mAdRequestStartTime));
            AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adData, mAdRequestStartTime, msg));
            AdTimeOutViewModel.clearAll(activity);
            callback.onFallback();
        } else {
            goToMain(activity);
        }
    }

    @Override
    public void onAdClick() {
        AdLoadingMonitor.getInstance().markAdShown();
        AppLogger.debug(TAG, "");
        // A click counts as done; if the click leaves this screen, onPause clears resumed and
        // navigation waits for onResume.
        dismissed = true;
        if (adData != null) {
            AdStatLog.resetAndReportAdWithExtras("5", "106", adData, null, new HashMap<String, String>() {
                {
                    put("pid", adData.pid);
                }
            });
        } else {
            AdStatLog.resetAndReportAd("5", "106", null, null);
        }
        AdTimeOutViewModel.clearAll(activity);
    }

    @Override
    public void onAdDismissed() {
        AppLogger.debug(TAG, "onAdDismissed");
        dismissed = true;
        Log.e(TAG, "广告被关闭了 ::::: ");
        jumpIfReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        jumpIfReady();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Both flags are needed. For example, a click sets dismissed=true, pausing sets resumed=false,
     * and returning sets resumed=true, so this call reaches goToMain; resuming before any
     * dismissal does nothing.
     */
    private void jumpIfReady() {
        if (resumed && dismissed) {
            goToMain(activity);
        }
    }

    @TargetApi(23)
    private void checkPermissions() {
        List<String> missing = new ArrayList();
        if (missing.size() == 0)
            loadSplashAd();
        else {
            String[] permissions = new String[missing.size()];
            missing.toArray(permissions);
            this.requestPermissions(permissions, 1024);
        }
    }

    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            // -1 is PackageManager.PERMISSION_DENIED; a single denial fails the whole set.
            if (result == -1)
                return false;
        }
        return true;
    }

    /**
     * 添加到Activity
     *
     * @param activity
     * @param containerId
     * @param isFront
     * @param adDataInfo
     * @param callback
     */
    public static AdOppoSplashFragment addToActivity(final FragmentActivity activity, final int containerId
            , final boolean isFront, AdDataInfo adDataInfo, SplashCallback callback) {
        AppLogger.info("AdOppoSplashFragment", "addAsync");
        Bundle args = new Bundle();
        args.putSerializable("activeModel", adDataInfo);
        args.putBoolean("isFront", isFront);
        AdOppoSplashFragment fragment = newInstance(args);
        fragment.activity = activity;
        fragment.setCallback(callback);
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Replace removes any fragment already in the container, and commitAllowingStateLoss lets
        // the commit run even after the activity has saved its state.
        transaction.replace(containerId, fragment, AdOppoSplashFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * 跳转
     *
     * @param act
     */
    public void goToMain(Activity act) {
        // Durations are computed on every call, including repeated or null-activity ones, because
        // this runs before the guards.
        AdLoadingMonitor.getInstance().computeDurations();
        if (act == null)
            return;
        if (navigated)
            return;
        navigated = true;

        if (!isFront) {
            Intent intent = new Intent(act, MainActivity.class);
            intent.putExtra("uid", AccountUtils.getUserId());
            act.startActivity(intent);
        }
        AdTimeOutViewModel.clearAll(activity);
        // The host activity is finished in both cases; with isFront true no new screen is started.
        act.finish();
    }

    public static AdOppoSplashFragment newInstance(Bundle args) {
        AdOppoSplashFragment adOppoSplashFragment = new AdOppoSplashFragment();
        adOppoSplashFragment.setArguments(args);
        return adOppoSplashFragment;
    }

    public void setCallback(SplashCallback callback) {
        this.callback = callback;
    }

    public interface SplashCallback {
        void onFallback();
    }


    private void loadSplashAd() {
        try {
            SplashAdParams params = new SplashAdParams.Builder()
                    .setFetchTimeout(3000L).setShowPreLoadPage(false).setBottomArea(bottomArea).build();
            // An empty pid falls back to the position id from resources; a null adData throws here
            // and is handled by the catch below.
            String mPosId = !TextUtils.isEmpty(adData.pid) ? adData.pid : getActivity().getResources().getString(R.string.oppo_splash_pos_id);
            splashAd = new SplashAd(activity, mPosId, this, params);
            // If this per-ad timeout fires before the SDK answers, onFetchTimeout treats it as a
            // failure.
            AdTimeOutViewModel.startTimeout(activity, adData, message1 -> onFetchTimeout(message1));
        } catch (Exception e) {
            Log.w(TAG, "", e);
            // Any exception while creating the ad exits the splash at once instead of waiting for
            // a timeout.
            goToMain(getActivity());
        }
    }

    private boolean onFetchTimeout(Message message) {
        // Going through the failure path means a registered callback still gets its fallback.
        onAdFailed("TD control request Timeout");
        return true;
    }
}
