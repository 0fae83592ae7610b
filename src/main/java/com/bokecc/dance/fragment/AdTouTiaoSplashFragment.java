/*
 * Shows a splash ad from the TTAdNative SDK inside this fragment, then leaves by finishing the
 * host activity, first starting MainActivity unless isFront is true. addFragment packs the ad
 * model and isFront into arguments and swaps the fragment into a container. onCreate reads them,
 * and onCreateView creates the SDK client and calls loadAd, straight away or after
 * checkPermissions. loadAd arms a local timeout and requests the ad. On success the ad view is
 * added and its skip or time-over events lead to goToMainActivity, while errors and timeouts are
 * passed to SplashCallback.onLoadFailed. The flags mainActivityStarted, forceGoMain and skipped
 * coordinate these exits.
 */
package com.bokecc.dance.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.ads.manager.TTAdNativeProvider;
import com.bokecc.dance.ads.nativead.AdLoadingModel;
import com.bokecc.dance.ads.third.AdTimeOutViewModel;
import com.bokecc.dance.ads.third.AdLoadingMonitor;
import com.bokecc.dance.serverlog.AdStatLog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.AdDataInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment lifecycle order matters here: onAttach sets the activity and start time, onCreate reads
 * the arguments, and onCreateView needs both before it calls loadAd.
 */
public class AdTouTiaoSplashFragment extends Fragment {

    /**
     * Set in onStop and read in onResume, so once the fragment has stopped, for example after the
     * user leaves for an ad's landing page, coming back goes to the main screen instead of back to
     * the splash.
     */
    private boolean forceGoMain;
    private TTAdNative adNative;
    private AdDataInfo adModel;
    private SplashCallback callback;
    private RelativeLayout adContainer;
    private boolean skipped = false;// 是否已经跳过
    /**
     * When true, goToMainActivity only finishes the host activity and does not start MainActivity.
     */
    private boolean isFront;
    /**
     * Assigned both in addFragment, before attach, and in onAttach; stats calls and
     * AdTimeOutViewModel calls use it, not getActivity().
     */
    private Activity activity;

    /**
     * onLoadFailed is called from the SDK error, SDK timeout and local timeout paths, and only
     * while the fragment is added and a callback is set; onAdShown is called from onAdShow.
     */
    public interface SplashCallback {
        void onLoadFailed();

        void onAdShown();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to a Context that is not an
        // Activity.
        activity = (Activity) context;
        AppLogger.info("AdTouTiaoSplashFragment", "onAttach");
        requestStartTime = System.currentTimeMillis();// 记录广告请求开始时间，包含是否有权限的判断
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.info("AdTouTiaoSplashFragment", "onCreate");
        // The key must match the one written by addFragment; without a model adModel stays null
        // and loadAd goes straight to the main screen.
        if (getArguments() != null && getArguments().getSerializable("activeModel") != null) {
            adModel = (AdDataInfo) getArguments().getSerializable("activeModel");
        }
        if (getArguments() != null) {
            // getBoolean returns false when the key is absent, so by default MainActivity is
            // started on exit.
            isFront = getArguments().getBoolean("isFront");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info("AdTouTiaoSplashFragment", "onCreateView");

        View view = inflater.inflate(R.layout.fragment_ads, container, false);
        adContainer = view.findViewById(R.id.adsRl);
        adContainer.setVisibility(View.VISIBLE);

        // adNative must be assigned before loadAd runs below, because loadAd calls loadSplashAd on
        // it.
        adNative = TTAdNativeProvider.getInstance().createAdNativeOrFallback(getActivity());
        // Runtime permissions only exist from API 23 (M); older versions load the ad directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            loadAd();
        }
        // For template ads (is_template == 1) this fallback callback leaves for the main screen;
        // for other ads it only consumes the message by returning true.
        AdTimeOutViewModel.startDefaultTimeout(activity, new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // 默认超时回调，模板广告时直接跳转主界面
                if (adModel != null && adModel.is_template == 1) {
                    goToMainActivity();
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1024 is the request code used in checkPermissions. An empty grantResults, which Android
        // delivers when the request is cancelled, counts as a denial and exits to the main screen.
        if (requestCode == 1024 && grantResults.length > 0 && allPermissionsGranted(grantResults)) {
            loadAd();
        } else {
            StatUtils.countEventWithLabel(activity, "EVENT_PERMISSION_DENIED", "105");
            AppLogger.debug("AdTouTiaoSplashFragment", "MainActivity:EVENT_PERMISSION_DENIED");
            goToMainActivity();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AdTimeOutViewModel.clearAll(activity);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
        // True only after an earlier onStop, so the first resume shows the splash normally.
        if (forceGoMain) {
            AppLogger.debug("AdTouTiaoSplashFragment", "MainActivity:mForceGoMain");
            AdTimeOutViewModel.clearAll(activity);
            goToMainActivity();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop; goToMainActivity's own guard stops a second launch if another path
        // has already called it.
        forceGoMain = true;
    }

    /**
     * 判断是否有需要申请的权限，若有则提前申请
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        // When the list is empty the ad loads at once; otherwise the missing permissions are
        // requested and loading waits for onRequestPermissionsResult.
        List<String> missingPermission = new ArrayList<>();
        if (missingPermission.size() == 0) {
            AppLogger.info("AdTouTiaoSplashFragment", "MainActivity: isFront：" + isFront);
            loadAd();
        } else {
            String[] temp = new String[missingPermission.size()];
            missingPermission.toArray(temp);
            requestPermissions(temp, 1024);
        }
    }

    /**
     * Returns true for an empty array, which is why the caller also checks grantResults.length >
     * 0.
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
     * commitAllowingStateLoss lets the transaction run even after the activity has saved its
     * state, at the cost that the change may be lost if that state is restored. The callback is
     * set on the instance and not in the arguments, so it does not survive the fragment being
     * recreated.
     */
    public static AdTouTiaoSplashFragment addFragment(FragmentActivity activity, int containerId, boolean isFront, AdDataInfo adModel, SplashCallback callback) {
        Bundle argument = new Bundle();
        argument.putSerializable("activeModel", adModel);
        argument.putBoolean("isFront", isFront);
        AdTouTiaoSplashFragment fragment = newInstance(argument);
        fragment.activity = activity;
        AppLogger.info("AdTouTiaoSplashFragment", "addAsync isFront：" + isFront);
        fragment.setCallback(callback);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in containerId, and the tag lets the manager find
        // this one by name.
        transaction.replace(containerId, fragment, "AdTouTiaoSplashFragment");
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    public static AdTouTiaoSplashFragment newInstance(Bundle argument) {
        AdTouTiaoSplashFragment fragment = new AdTouTiaoSplashFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    public void setCallback(SplashCallback callback) {
        this.callback = callback;
    }

    /**
     * 自定义监听时长
     */
    private final static int AD_TIME_OUT = 2000;
    /**
     * Guards goToMainActivity so skip, time-over, resume and permission-denial paths start
     * MainActivity and finish the host at most once.
     */
    private boolean mainActivityStarted = false;// 主界面已启动
    /**
     * Used to compute load durations for the AdLoadingMonitor records and the splash_loading_time
     * logs.
     */
    private long requestStartTime = 0;// 开屏广告请求时间

    /**
     * 请求广告，并且接收广告返回结果
     */
    private void loadAd() {
        // Without a model or a non-empty pid there is nothing to request, so no timeout is armed
        // and the user goes straight to the main screen.
        if (adModel == null || TextUtils.isEmpty(adModel.pid)) {
            AppLogger.debug("AdTouTiaoSplashFragment", "MainActivity:loadSplashAd:mAdModel == null");
            goToMainActivity();
            return;
        }

        // Local guard alongside the SDK's own timeout. The failure event is counted even if the
        // fragment has already been detached, but onLoadFailed is only called while it is added.
        AdTimeOutViewModel.startTimeout(activity, adModel, new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                StatUtils.countEvent(activity, "EVENT_OPENSCREEN_REQUEST_FAIL");
                if (!isAdded()) {
                    return true;
                }
                if (callback != null) {
                    AppLogger.debug("splash_loading_time", "头条开屏广告请求时长 local timeout：" + (System.currentTimeMillis() - requestStartTime));
                    AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adModel, requestStartTime, "toutiao local timeout"));
                    AdTimeOutViewModel.clearAll(activity);
                    callback.onLoadFailed();
                }
                return true;
            }
        });

        //1.上报开屏广告开始请求
        StatUtils.countEvent(activity, "EVENT_OPENSCREEN_REQUEST");

        //step3:创建开屏广告请求参数AdSlot,具体参数含义参考文档
        AdSlot.Builder adSlotBuilder = new AdSlot.Builder();
        // Asks for a 1080×1920 image creative and allows deep-link ads.
        adSlotBuilder.setCodeId(adModel.pid)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920);
        // Template ads also need an express view size in dp: the full screen width, and the screen
        // height less 80, so a height that converts to 780 dp becomes 700 dp.
        if(adModel.is_template == 1) {// 是否模板渲染
            float expressWidth = ScreenUtils2.pxToDp(activity, ScreenUtils.getScreenWidth());// dp
            float expressHeight = ScreenUtils2.pxToDp(activity, ScreenUtils.getScreenHeight()) - 80;// dp
            adSlotBuilder.setExpressViewAcceptedSize(expressWidth, expressHeight);

        }
        // The built slot is sent with AD_TIME_OUT (2000) as loadSplashAd's timeout argument.
        AdSlot adSlot = adSlotBuilder.build();

        //step4:请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            // The failure event is counted before the isAdded check, so it is recorded even after
            // detach; the SDK message becomes the monitor record's reason.
            @MainThread
            @Override
            public void onError(int code, String message) {
                AppLogger.debug("AdTouTiaoSplashFragment", message);
                StatUtils.countEvent(activity, "EVENT_OPENSCREEN_REQUEST_FAIL");

                if (!isAdded()) {
                    return;
                }

                if (callback != null) {
                    AppLogger.debug("splash_loading_time", "头条开屏广告请求时长 error：" + (System.currentTimeMillis() - requestStartTime));
                    AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adModel, requestStartTime, message));
                    AdTimeOutViewModel.clearAll(activity);
                    callback.onLoadFailed();
                }

            }

            // Same handling as onError, but the monitor record is labelled as an SDK timeout,
            // which tells it apart from the local timeout label.
            @MainThread
            @Override
            public void onTimeout() {
                StatUtils.countEvent(activity, "EVENT_OPENSCREEN_REQUEST_FAIL");
                AppLogger.debug("AdTouTiaoSplashFragment", "MainActivity:onTimeout");

                if (!isAdded()) {
                    return;
                }

                if (callback != null) {
                    AppLogger.debug("splash_loading_time", "头条开屏广告请求时长 timeout：" + (System.currentTimeMillis() - requestStartTime));
                    AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adModel, requestStartTime, "toutiao sdk timeout"));
                    AdTimeOutViewModel.clearAll(activity);
                    callback.onLoadFailed();
                }

            }

            // The successful load is logged and recorded before any checks, so timing data is kept
            // even if the fragment is no longer added.
            @MainThread
            @Override
            public void onSplashAdLoad(final TTSplashAd ad) {
                AppLogger.debug("splash_loading_time", "头条开屏广告请求时长：" + (System.currentTimeMillis() - requestStartTime));
                AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adModel, requestStartTime));

                // The view work is posted to the UI thread and checks isAdded there, because the
                // fragment may have been detached between the load and this run.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        AppLogger.debug("AdTouTiaoSplashFragment", "开屏广告请求成功");
                        // The local timeout is cancelled as soon as a load result arrives, before
                        // the null check, so a null ad gets neither a view nor a failure callback.
                        AdTimeOutViewModel.cancelTimeout(activity);
                        if (ad == null) {
                            return;
                        }

                        // The SDK's splash view fills adContainer; the listener below handles its
                        // clicks, display and exits.
                        View adSplashView = ad.getSplashView();
                        adContainer.addView(adSplashView);
                        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                // A click is also marked as shown in the monitor, and the click is
                                // reported with the ad's pid as an extra.
                                AdLoadingMonitor.getInstance().markAdShown();
                                AppLogger.debug("AdTouTiaoSplashFragment", "onAdClicked");
                                if (adModel != null) {
                                    // The double-brace HashMap is an anonymous subclass whose
                                    // initializer puts the pid in the extras map.
                                    AdStatLog.resetAndReportAdWithExtras("5", "105", adModel, null, new HashMap<String, String>() {
                                        {
                                            put("pid", adModel.pid);
                                        }
                                    });
                                } else {
                                    AdStatLog.resetAndReportAd("5", "105", null, null);
                                }
                                // After a click the timeouts are cleared so none fires and ends
                                // the splash while the user is on the clicked content.
                                AdTimeOutViewModel.clearAll(activity);
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                AppLogger.debug("AdTouTiaoSplashFragment", "");
                                //2.上报开屏广告展示
                                AdTimeOutViewModel.cancelTimeout(activity);
                                // The host learns the ad is on screen, and the show is then
                                // reported with the pid extra, or without a model when adModel is
                                // null.
                                if (callback != null) {
                                    callback.onAdShown();
                                }
                                if (adModel != null) {
                                    AdStatLog.reportAdWithExtras("", "", adModel, null, new HashMap<String, String>() {
                                        {
                                            put("pid", adModel.pid);
                                        }
                                    });
                                } else {
                                    AdStatLog.reportAd("", "", null, null);
                                }
                            }

                            @Override
                            public void onAdSkip() {
                                AppLogger.debug("AdTouTiaoSplashFragment", "MainActivity:onAdSkip");
                                // skipped is set after the exit call, so a later onAdTimeOver sees
                                // it and skips a second exit attempt; mainActivityStarted would
                                // block that attempt anyway.
                                goToMainActivity();
                                skipped = true;
                            }

                            @Override
                            public void onAdTimeOver() {
                                AppLogger.debug("AdTouTiaoSplashFragment", "MainActivity:onAdTimeOver");
                                // Only a non-skipped ad exits when its countdown ends.
                                if (!skipped) {// 已经跳过，不走onAdTimeOver
                                    goToMainActivity();
                                }
                            }
                        });
                    }
                });
            }
        }, AD_TIME_OUT);
    }

    /**
     * 跳转到主页面
     */
    private void goToMainActivity() {
        // Durations are computed on every call, even when the fragment is detached or the main
        // screen has already started.
        AdLoadingMonitor.getInstance().computeDurations();
        // Once detached there is no activity to start from or finish, so nothing more is done.
        if (getActivity() == null) {
            return;
        }
        AppLogger.debug("AdTouTiaoSplashFragment", "goToMainActivity:isFront:" + isFront);
        if (mainActivityStarted) {// 主界面已启动，不重复启动
            return;
        }

        mainActivityStarted = true;
        // When isFront is true only finish() runs, and the user returns to whatever was under the
        // host activity.
        if (!isFront) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // The current user id is passed to MainActivity as the "uid" extra.
            intent.putExtra("uid", AccountUtils.getUserId());
            getActivity().startActivity(intent);
        }

        // Pending timeouts are cleared before finishing so none can fire while the host is
        // finishing.
        AdTimeOutViewModel.clearAll(activity);

        getActivity().finish();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only adds SensorsData tracking on top of the standard callback; the same pattern is used
        // in onResume, onViewCreated and setUserVisibleHint.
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
