/*
 * Shows a VivoSplashAd splash inside this fragment and leaves for MainActivity once the ad is
 * dismissed, fails, times out or cannot load. show() builds the arguments, stores the fallback
 * listener and replaces the given container. onCreateView then loads the ad and starts a default
 * timeout through AdTimeOutViewModel. SDK callbacks report statistics and loading records, and a
 * failure hands off to SplashFallbackListener. Every exit meets in navigateToMain, which
 * hasNavigated makes act once, while tryNavigate and the resumed flag hold a dismissal back until
 * the fragment is in the foreground.
 */
package com.bokecc.dance.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.fragment.app.FragmentTransaction;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.SystemUtils2;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.ads.nativead.AdLoadingModel;
import com.bokecc.dance.ads.third.AdLoadingMonitor;
import com.bokecc.dance.ads.third.AdTimeOutViewModel;
import com.bokecc.dance.serverlog.AdStatLog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;
import com.vivo.mobilead.splash.SplashAdParams;
import com.vivo.mobilead.splash.VivoSplashAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdVivoSplashFragment extends Fragment implements SplashAdListener {
    protected SplashAdParams.Builder adParamsBuilder;
    protected VivoSplashAd splashAd;
    /**
     * When true, navigateToMain only finishes the host and starts no MainActivity.
     */
    private boolean isFront;
    private RelativeLayout adContainer;
    private AdDataInfo adInfo;
    private Activity activity;
    /**
     * Not kept in the arguments; it is set by show() or setFallbackListener, and onNoAD falls back
     * only when it is set.
     */
    private SplashFallbackListener fallbackListener;
    /**
     * Shared by onResume, onPause and tryNavigate: true while resumed, and also set by tryNavigate
     * to mark a navigation waiting for the next resume.
     */
    private boolean resumed = false;
    private boolean adClicked = false;
    /**
     * Set by the first navigateToMain, so later calls from timeouts, failures or dismissals do
     * nothing.
     */
    private boolean hasNavigated = false;
    /**
     * Stamped in onAttach; the loading records and the elapsed-time log measure from it.
     */
    private long requestTime = 0L;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        requestTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.info("AdVivoSplashFragment", "onCreate");
        // Arguments may be missing when the fragment is not built through show(); adInfo then
        // stays null and the default position ID is used.
        if (getArguments() != null && getArguments().getSerializable("activeModel") != null) {
            adInfo = (AdDataInfo) getArguments().getSerializable("activeModel");
        }
        if (getArguments() != null) {
            isFront = getArguments().getBoolean("isFront");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLogger.info("AdVivoSplashFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_ads, container, false);
        adContainer = (RelativeLayout) view.findViewById(R.id.adsRl);
        adContainer.setVisibility(View.VISIBLE);
        // From Android M onward the load goes through checkPermissions, which, with its empty
        // permission list, loads the ad directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions(); //检查所需权限
        } else {
            loadSplashAd(); //加载广告
        }
        // This default timeout leaves for MainActivity unless cancelled first; onADPresent cancels
        // it, and the click, failure and navigation paths clear all timeouts.
        AdTimeOutViewModel.startDefaultTimeout(activity, this::onTimeoutMessage);
        return view;
    }

    private boolean onTimeoutMessage(Message message) {
        navigateToMain(activity);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode 1024 matches checkPermissions; an empty grantResults counts as a denial and
        // leaves the splash.
        if (requestCode == 1024 && grantResults.length > 0 && allGranted(grantResults)) {
            loadSplashAd(); //加载广告
        } else {
            navigateToMain(this.activity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every pending timeout for the host activity when the view goes away.
        AdTimeOutViewModel.clearAll(this.activity);
    }

    /**
     * 广告加载成功，即将展示回调。
     */
    @Override
    public void onADPresent() {
    	Log.d("AdVivoSplashFragment", "");
        // Callbacks may arrive after the fragment is removed; the isAdded check skips reporting
        // then.
        if (this.isAdded()) {
            AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(this.adInfo, requestTime));
            AdTimeOutViewModel.cancelTimeout(activity);
            if (this.adInfo != null) {
                AdStatLog.reportAdWithExtras("", "", this.adInfo, null, new HashMap<String, String>() {
                    {
                        put("pid", adInfo.pid);
                    }
                });
            } else {
                AdStatLog.reportAd("", "", null, null);
            }
        }
    }

    /**
     * 没有广告或请求超时时回调，交给备用逻辑处理。
     *
     * @param adError 错误信息
     */
    @Override
    public void onNoAD(AdError adError) {
        // splashAd is assigned in loadSplashAd before the load timeout starts, so it is non-null
        // when onLoadTimeout calls here.
        splashAd.close();
        if (this.isAdded()) {
            // Without a fallback listener only the error is logged, and navigation is left to the
            // other paths.
            if (fallbackListener != null) {
                AppLogger.debug("splash_loading_time", "" + (System.currentTimeMillis() - requestTime));
                AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(this.adInfo, requestTime, adError.getErrorMsg()));
                AdTimeOutViewModel.clearAll(activity);
                fallbackListener.onFallback();
            }
            Log.e("AdVivoSplashFragment", "" + adError.getErrorMsg());
        }
    }

    /**
     * 点击广告回调
     */
    @Override
    public void onADClicked() {
    	AdLoadingMonitor.getInstance().markAdShown();
        Log.d("AdVivoSplashFragment", "");
        // Makes onADDismissed wait 800 ms before trying to navigate.
        adClicked = true;
        AdTimeOutViewModel.clearAll(activity);
        if (this.adInfo != null) {
            AdStatLog.resetAndReportAdWithExtras("5", "107", adInfo, null, new HashMap<String, String>() {
                {
                    put("pid", adInfo.pid);
                }
            });
        } else {
            AdStatLog.resetAndReportAd("5", "107", null, null);
        }
    }

    /**
     * 广告关闭的时候回调这个方法。
     */
    @Override
    public void onADDismissed() {
        Log.d("AdVivoSplashFragment", "onAdDismissed");
        if(adClicked){
            // Example: if an onPause arrives within the 800 ms, the delayed tryNavigate finds
            // resumed false and only sets it true, and the next onResume then sees true and
            // navigates; without a click, tryNavigate runs at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryNavigate();
                }
            },800);
        }else{
            tryNavigate();
        }
    }
    @Override
    @SensorsDataInstrumented
    public void onResume() {
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
        super.onResume();
        // The first resume only sets the flag; a later resume navigates only when tryNavigate
        // marked a dismissal while paused, because onPause clears the flag otherwise.
        if (resumed) {
            tryNavigate();
        }
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }


    /**
     * Navigates when resumed; otherwise records the pending navigation by setting resumed, so the
     * next onResume completes it.
     */
    private void tryNavigate() {
        if (resumed) {
            navigateToMain(this.activity);
        } else {
            resumed = true;
        }
    }

    /**
     * 请求所需权限，列表为空时直接加载开屏广告。
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        List<String> permissions = new ArrayList<>();
        if (permissions.size() == 0) {
            loadSplashAd(); //加载开屏广告
        } else {
            String[] requestPermissions = new String[permissions.size()];
            permissions.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Any denied entry fails the check; an empty array passes, which is why the caller checks the
     * length first.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts the model and isFront in the arguments, sets activity so it is there before onAttach
     * runs, and commits allowing state loss so the call does not throw after the host saved its
     * state.
     */
    public static AdVivoSplashFragment show(FragmentActivity activity, int containerId, boolean isFront, AdDataInfo activeModel, SplashFallbackListener fallbackListener) {
        AppLogger.info("AdVivoSplashFragment", "addAsync");
        Bundle bundle = new Bundle();
        bundle.putSerializable("activeModel", activeModel);
        bundle.putBoolean("isFront", isFront);
        AdVivoSplashFragment fragment = newInstance(bundle);
        fragment.activity = activity;
        fragment.setFallbackListener(fallbackListener);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment, "AdVivoSplashFragment");
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * computeDurations runs on every call, even one then ignored for a null activity or a repeat.
     */
    public void navigateToMain(Activity activity) {
        AdLoadingMonitor.getInstance().computeDurations();
        if (activity == null) {
            return;
        }
        if (hasNavigated) {
            return;
        }
        hasNavigated = true;
        if (!isFront) {
            Intent intent = new Intent(activity, MainActivity.class);
            if (AccountUtils.isLoggedIn()) {
                intent.putExtra("uid", AccountUtils.getUserId());
            }
            activity.startActivity(intent);
        }
        // Timeouts are cleared for the stored activity, while the one passed in is the one
        // finished.
        AdTimeOutViewModel.clearAll(this.activity);
        activity.finish();
    }

    public static AdVivoSplashFragment newInstance(Bundle bundle) {
        AdVivoSplashFragment fragment = new AdVivoSplashFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setFallbackListener(SplashFallbackListener fallbackListener) {
        this.fallbackListener = fallbackListener;
    }

    private void loadSplashAd() {
        try {
            // With no network the SDK is skipped and the splash leaves at once.
            if (!SystemUtils2.isNetworkAvailable()) {
                navigateToMain(this.activity);
                return;
            }
            String posId = null;
            // The position ID comes from the ad model's pid when present, else from the
            // vivo_splash_pos_id string resource.
            if (this.adInfo != null && !TextUtils.isEmpty(this.adInfo.pid)) {
                posId = this.adInfo.pid;
            } else {
                posId = this.getString(R.string.vivo_splash_pos_id);
            }
            adParamsBuilder = new SplashAdParams.Builder(posId);
            adParamsBuilder.setSplashOrientation(1);
            adParamsBuilder.setFetchTimeout(3000);
            adParamsBuilder.setAppTitle("");
            adParamsBuilder.setAppDesc("咱百姓的舞台");
            adParamsBuilder.setSupportCustomView(true);
            adParamsBuilder.addCustomSplashBottomView(R.layout.splash_bottom_area);
            splashAd = new VivoSplashAd(this.activity, this, adParamsBuilder.build());
            splashAd.loadAd();
            // A second timeout starts after loadAd; when it fires, onLoadTimeout feeds a synthetic
            // error into onNoAD, so a slow load takes the same fallback path as no ad.
            AdTimeOutViewModel.startTimeout(this.activity, this.adInfo, this::onLoadTimeout);
        } catch (Throwable e) {
            Log.e("----------", "error", e);
            e.printStackTrace();
            navigateToMain(this.activity);
        }
    }

    private boolean onLoadTimeout(Message message) {
        onNoAD(new AdError(-12306, "TD control request Timeout"));
        return true;
    }

    /**
     * Called by onNoAD when the SDK reports no ad or the load timeout fires, after the loading
     * record is added and timeouts are cleared.
     */
    public interface SplashFallbackListener {
        void onFallback();
    }

    /**
     * This and the following overrides only call super and forward the event to Sensors Data
     * auto-tracking.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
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
