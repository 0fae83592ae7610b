/*
 * Requests a splash ad from a system ad service in another package over a bound AIDL connection,
 * and finishes the host activity when the ad loads, is dismissed, fails or times out. addFragment
 * builds the arguments and replaces the container, and onCreateView starts loadAd and a default
 * view timeout. loadAd checks that the service package is installed at a minimum version code.
 * bindAndRequestAd then binds to it and sends a request whose listener routes back into onAdShow
 * and onAdFailed. handleAdFailed unbinds the connection first, then either hands control to the
 * callback or calls finishSplash, which the finished flag limits to one run.
 */
package com.bokecc.dance.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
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
import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.PackageUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.ads.nativead.AdLoadingModel;
import com.bokecc.dance.ads.third.AdLoadingMonitor;
import com.bokecc.dance.ads.third.AdTimeOutViewModel;
import com.bokecc.dance.serverlog.AdStatLog;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.miui.externalserver.IExternalMediaSplashAdListener;
import com.miui.externalserver.IExternalMediaSplashAdService;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.AdDataInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ISplashAdListener so the remote listener, the timeouts and local errors all reach the
 * same show and failure methods.
 */
public class AdMiSplashFragment extends Fragment implements ISplashAdListener {
    private AdDataInfo adData;
    /**
     * Read from the arguments in onCreate; when false, finishSplash starts MainActivity before
     * closing the host activity.
     */
    private boolean isFront;
    private AdMiSplashCallback splashListener;
    private boolean isResumed = false;
    private boolean isAdDone = false; //广告是否点击；广告是否关闭
    /**
     * Set once by finishSplash so the activity is finished at most once, even when the load
     * callback, timeouts and dismissal all request it.
     */
    private boolean finished = false;
    /**
     * Assigned by addFragment before the commit and again in onAttach, so loadAd and finishSplash
     * have an activity to work with.
     */
    private Activity activity;

    private RelativeLayout adContainer;
    /**
     * Stamped in onAttach and subtracted from the current time to log durations, e.g. attach at
     * 1000 ms and show at 1800 ms logs 800.
     */
    private long requestStartTime = 0;
    public interface AdMiSplashCallback {
        void onDone();
    }

    /**
     * Only the ad model and isFront go into the arguments; the activity and callback are held in
     * fields, so a recreated fragment has no callback. commitAllowingStateLoss lets the replace
     * run after the state is saved.
     */
    public static AdMiSplashFragment addFragment(FragmentActivity activity, int containerId, boolean isFront, AdDataInfo adData, AdMiSplashCallback splashListener) {
        AppLogger.info("AdMiSplashFragment", "addAsync");
        Bundle bundle = new Bundle();
        bundle.putSerializable("activeModel", adData);
        bundle.putBoolean("isFront", isFront);
        AdMiSplashFragment fragment = AdMiSplashFragment.newInstance(bundle);
        fragment.activity = activity;
        fragment.setSplashListener(splashListener);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.replace(containerId, fragment, "AdMiSplashFragment");
        beginTransaction.commitAllowingStateLoss();
        return fragment;
    }

    public static AdMiSplashFragment newInstance(Bundle bundle) {
        AdMiSplashFragment fragment = new AdMiSplashFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
        AppLogger.info("AdMiSplashFragment", "onAttach");
        requestStartTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.info("AdMiSplashFragment", "onCreate");
        if (getArguments() != null && getArguments().getSerializable("activeModel") != null) {
            adData = (AdDataInfo) getArguments().getSerializable("activeModel");
        }
        if (getArguments() != null) {
            isFront = getArguments().getBoolean("isFront");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info("AdMiSplashFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_ads, container, false);
        adContainer = view.findViewById(R.id.adsRl);
        adContainer.setVisibility(View.VISIBLE);

        // On M and later the permission step decides whether loadAd runs; older versions load
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissionsIfNeeded();
        } else {
            loadAd();
        }
        // This default timeout runs independently of the service request and closes the splash
        // through onViewTimeout when it fires.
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
        // Loads only for the matching request code with a non-empty result array and no denial;
        // any other outcome finishes the splash.
        if (requestCode == 1024 && grantResults.length > 0 && allPermissionsGranted(grantResults)) {
            loadAd();
        } else {
            finishSplash(this.activity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AdTimeOutViewModel.clearAll(activity);
    }

    @Override
    public void onAdShow() {
        AppLogger.debug("AdMiSplashFragment", "");
        // A detached fragment reports nothing, which matters because the remote listener can call
        // in after the fragment is gone.
        if (!isAdded()) return;
        AppLogger.debug("splash_loading_time", "小米开屏广告请求时长:" + (System.currentTimeMillis() - requestStartTime));
        AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adData, requestStartTime));
        // Cancels the pending timeout once loading succeeds, then reports the show, adding the pid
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
        //解绑广告服务
        if(serviceConnection != null){
            try {
                activity.unbindService(serviceConnection);
                // Clearing the field makes a second failure, e.g. the load timeout after an
                // onAdError, skip the unbind.
                serviceConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppLogger.error("AdMiSplashFragment", "广告获取失败了 ::::: " + errorCode + " " + msg);
        if (!isAdded()) return;
        // With a callback set, the caller decides what comes next and the activity is not finished
        // here; without one, the splash closes.
        if (splashListener != null) {
            AppLogger.debug("splash_loading_time", "小米开屏广告请求时长 fail:" + (System.currentTimeMillis() - requestStartTime));
            AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adData, requestStartTime, msg));
            AdTimeOutViewModel.clearAll(activity);
            splashListener.onDone();
        } else finishSplash(activity);
    }

    @Override
    public void onAdClick() {
        AppLogger.debug("AdMiSplashFragment", "");
        // A click sets the done flag but does not finish; finishing waits until the fragment is
        // resumed, through finishIfReady.
        this.isAdDone = true;
        if (adData != null) {
            AdStatLog.resetAndReportAdWithExtras("5", "117", adData, null, new HashMap<String, String>() {{
                put("pid", adData.pid);
            }});
        } else {
            AdStatLog.resetAndReportAd("5", "117", null, null);
        }
        AdTimeOutViewModel.clearAll(activity);
    }

    @Override
    public void onAdDismissed() {
        AppLogger.debug("AdMiSplashFragment", "onAdDismissed");
        // Closes the splash only while resumed; a dismissal during a pause is acted on by the next
        // onResume.
        isAdDone = true;
        Log.e("AdMiSplashFragment", "广告被关闭了 ::::: " );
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

    private void finishIfReady(){
        // Both flags must be true; e.g. a dismissal while paused leaves isResumed false, and
        // onResume later sets it and calls here again.
        if (isResumed && isAdDone){
            finishSplash(activity);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionsIfNeeded() {
        // The list is built empty, so control goes straight to loadAd; the request with code 1024
        // runs only if entries are added.
        List<String> permissions = new ArrayList<>();

        if (permissions.size() == 0) {
            loadAd();
        } else {
            String[] requestPermission = new String[permissions.size()];
            permissions.toArray(requestPermission);
            requestPermissions(requestPermission, 1024);
        }
    }

    private boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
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
        AdTimeOutViewModel.clearAll(this.activity);
        activity.finish();
    }

    
    public void setSplashListener(AdMiSplashCallback callback) {
        splashListener = callback;
    }


    /**
     * Set when the connection comes up and used only to send the single splash request.
     */
    private IExternalMediaSplashAdService miService;
    /**
     * Created in bindAndRequestAd before bindService and cleared by handleAdFailed after
     * unbinding.
     */
    private ServiceConnection serviceConnection;
    private String miPackage = "com.miui.systemAdSolution";
    /**
     * Minimum version code required of the service package; a lower version fails without binding.
     */
    private long minVersionCode = 2020010300;
    /**
     * Combined with miPackage to build the explicit component that bindService targets.
     */
    private String serviceClassName = "com.miui.systemAdSolution.splashAd.ExternalMediaSplashAdService";

    private void loadAd() {
        try {
            // Both checks run before any binding; a missing package or a lower version goes
            // straight to handleAdFailed.
            boolean installed = AppUtils.isAppInstalled(activity, miPackage);
            int version = PackageUtils.getVersionCode(activity, miPackage);
            if (!installed || version < minVersionCode) { //没安装或低版本
                handleAdFailed(0, "小米系统开屏广告 远程服务版本过低或未发现远程服务");
            } else {
                // The listener is an AIDL Stub, so the remote service calls it across processes on
                // a binder thread rather than the main thread.
                IExternalMediaSplashAdListener listener = new IExternalMediaSplashAdListener.Stub() {
                    @Override
                    public void onAdError(int errCode) throws RemoteException {
                        onAdFailed(errCode, "mi sdk onAdError code " + errCode);
                    }

                    @Override
                    public void onAdLoaded() throws RemoteException {
                        // A load reports the show and then finishes the host activity at once
                        // through getActivity(), which is null if detached, in which case only
                        // durations are computed.
                        onAdShow();
                        finishSplash(getActivity());
                    }
                };
                bindAndRequestAd(activity.getPackageName(),listener);
                // The load timeout starts right after the bind is requested; if it fires,
                // onLoadTimeout goes through onAdFailed, which also unbinds.
                AdTimeOutViewModel.startTimeout(activity, adData, this::onLoadTimeout);
            }
        } catch (Exception e) {
            Log.w("AdMiSplashFragment", "", e);
            // A local exception is treated as an ad failure, so any connection already created is
            // unbound.
            onAdFailed("Mi local error");
        }
    }

    private boolean onLoadTimeout(Message message) {
        onAdFailed("Mi local Timeout");
        return true;
    }

    private void bindAndRequestAd(String packageName, IExternalMediaSplashAdListener listener) {

        // The connection is stored in the field before binding so handleAdFailed can unbind it
        // even if the service never connects.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    // asInterface wraps the binder, and the request carries this app's package
                    // name, the listener and an empty Bundle.
                    miService = IExternalMediaSplashAdService.Stub.asInterface(service);
                    Bundle extras = new Bundle();
                    miService.requestSplashAd(packageName, listener, extras);
                } catch (Exception e) {
                    // A failure to send the request is handled like any ad failure, which also
                    // unbinds the connection.
                    onAdFailed("Mi local bind service error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running. The boolean result is not
        // checked, so a bind that never connects is also left to the timeout.
        activity.bindService(buildServiceIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private Intent buildServiceIntent() {
        // bindService requires an explicit intent, which is built here from the package and class
        // name.
        Intent intent = new Intent();
        intent.setClassName(miPackage, serviceClassName);
        return intent;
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
