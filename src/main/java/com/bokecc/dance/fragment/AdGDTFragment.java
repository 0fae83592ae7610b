/*
 * Shows a splash ad from the SplashAD SDK inside a fragment, then leaves the host activity, either
 * opening MainActivity or, when isFront is set, only finishing. addToActivity or newInstance put
 * the ad config and isFront into arguments, and onCreate reads them back. onCreateView then starts
 * the fetch along with a default timeout. From there the SDK callbacks drive the flow: a load or
 * exposure cancels the request timeout, a failure or timeout goes through onNoAD to the host's
 * GdtAdCallback, and a dismiss goes through the canJump handshake with onPause and onResume so the
 * jump waits for the foreground. jumpToMain acts at most once, guarded by jumped.
 */
package com.bokecc.dance.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.ads.nativead.AdLoadingModel;
import com.bokecc.dance.ads.third.AdTimeOutViewModel;
import com.bokecc.dance.ads.third.AdLoadingMonitor;
import com.bokecc.dance.serverlog.AdStatLog;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.ixdatia.datasdk.model.AdDataInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdGDTFragment extends Fragment implements SplashADListener {
    private final static String TAG = "AdGDTFragment";
    private SplashAD splashAD;
    private RelativeLayout adsLayout;
    private TextView skip;
    /**
     * Handshake flag: set false on pause and true on resume or on a first dismiss; a dismiss that
     * finds it already true jumps at once.
     */
    public boolean canJump = false;

    /**
     * Passed to SplashAD as its fetch delay, in milliseconds.
     */
    private int fetchTimeout = 3000;
    /**
     * 是否是开屏悬浮广告 是 不能跳MainActivity
     */
    private boolean isFront;
    /**
     * Set by addToActivity before attach, overwritten in onAttach, and used for stats, timeouts
     * and the final jump.
     */
    private Activity aty;
    private AdDataInfo adm;
    /**
     * Set by jumpToMain, so repeated dismiss, timeout or permission paths start MainActivity and
     * finish the activity only once.
     */
    private boolean jumped = false;

    /**
     * Sets aty before the fragment attaches so it is usable at once; commitAllowingStateLoss lets
     * the replace go through even after the host's state was saved.
     */
    public static AdGDTFragment addToActivity(FragmentActivity activity, boolean isFront, int container, AdDataInfo from, GdtAdCallback callback) {
        AppLogger.info(TAG, "addAsync");
        AdGDTFragment fragment = AdGDTFragment.newInstance(isFront, from);
        fragment.aty = activity;
        fragment.setAdCallback(callback);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(container, fragment, TAG);
        ft.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Config and isFront travel in the arguments bundle rather than in fields, and onCreate reads
     * them back.
     */
    public static AdGDTFragment newInstance(boolean isFront, AdDataInfo from) {
        AdGDTFragment fragment = new AdGDTFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("activeModel", from);
        bundle.putBoolean("isFront", isFront);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setAdCallback(GdtAdCallback callback) {
        this.adCallback = callback;
    }

    private GdtAdCallback adCallback;

    public interface GdtAdCallback {
        void onAdFailed();
    }

    /**
     * Attach time in ms; onADPresent and onNoAD measure the ad's loading time from it.
     */
    private long start = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        aty = (Activity) context;
        AppLogger.info(TAG, "onAttach");
        start = System.currentTimeMillis();
    }

    /**
     * 拉取并展示广点通开屏广告，同时开始请求超时计时
     */
    private void fetchSplashAD(Activity activity, ViewGroup adsLayout, View skipContainer, String appId, String posId, SplashADListener adListener, int fetchDelay) {
        // Falls back to the activity the fragment is attached to while aty is still unset.
        if (aty == null) {
            aty = getActivity();
            activity = aty;
        }
        AppLogger.info(TAG, "activity:" + activity);
        splashAD = new SplashAD(activity, skipContainer, appId, posId, adListener, fetchDelay);
        splashAD.fetchAndShowIn(adsLayout);
        StatUtils.countEvent(aty, "EVENT_OPENSCREEN_REQUEST");
        // Request timeout tied to this ad config: if it fires before onADLoaded or onADExposure
        // cancel it, the fetch is treated as failed through onNoAD with a locally built error.
        AdTimeOutViewModel.startTimeout(aty, adm, message -> {
            //TD跳过
            onNoAD(new AdError(-12306, "TD control request Timeout"));
            return true;
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no config in the arguments, adm stays null and onCreateView skips the ad.
        if (getArguments() != null && getArguments().getSerializable(
                "activeModel") != null) {
            adm = (AdDataInfo) getArguments().getSerializable("activeModel");//广告配置
        }
        if (getArguments() != null) {
            isFront  = getArguments().getBoolean("isFront");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_ads, container, false);
        adsLayout = view.findViewById(R.id.adsRl);
        skip = view.findViewById(R.id.tv_to_index);
        skip.setVisibility(View.INVISIBLE); // 避免在获取广告素材之前，展示中间无数字的条状区域
        adsLayout.setVisibility(View.VISIBLE);

        //不让下面的fetchSplashAD，抛空指针异常。确保后台拿到appid PID为空会崩溃。
        if (adm == null || TextUtils.isEmpty(adm.pid) || TextUtils.isEmpty(adm.appid)) {
            // The inflated view is still returned, so the fragment has a layout while the activity
            // finishes.
            jumpToMain(aty);
            return view;
        }

        // 如果targetSDKVersion >= 23，就要申请好权限。如果您的App没有适配到Android6.0（即targetSDKVersion < 23），那么只需要在这里直接调用fetchSplashAD接口。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkPermissionsAndLoad fetches directly when it has nothing to request; otherwise
            // the fetch waits for onRequestPermissionsResult.
            checkPermissionsAndLoad();
        } else {
            fetchSplashAD(aty, adsLayout, skip, adm.appid, adm.pid, this, fetchTimeout);
        }

        // Overall fallback: if this fires, the splash is abandoned through jumpToMain whatever
        // state the SDK is in.
        AdTimeOutViewModel.startDefaultTimeout(aty, message -> {
            //TD跳过
            jumpToMain(aty);
            return true;
        });

        return view;
    }


    /**
     * Android6.0以上先申请所需权限，再调用广点通SDK；没有需要申请的权限时直接拉取广告。
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissionsAndLoad() {
        List<String> needRequestPermissionList = new ArrayList<>();

        if (needRequestPermissionList.size() == 0) {
            fetchSplashAD(aty, adsLayout, skip, adm.appid, adm.pid, this, fetchTimeout);
        } else {
            String[] needRequestPermissionArray = new String[needRequestPermissionList.size()];
            needRequestPermissionList.toArray(needRequestPermissionArray);
            // Request code 1024 is matched in onRequestPermissionsResult.
            requestPermissions(needRequestPermissionArray, 1024);
        }
    }

    /**
     * True when no entry is PERMISSION_DENIED, so an empty result array counts as granted.
     */
    private boolean allGranted(int[] grantResult) {
        boolean allGranted = true;
        for (int result : grantResult) {
            if (result == PackageManager.PERMISSION_DENIED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code or a single denial is logged with label 101, and the splash is
        // skipped.
        if (requestCode == 1024 && allGranted(grantResults)) {
            fetchSplashAD(aty, adsLayout, skip, adm.appid, adm.pid, this, fetchTimeout);
        } else {
            StatUtils.countEventWithLabel(aty, "EVENT_PERMISSION_DENIED", "101");
            jumpToMain(aty);
        }
    }

    /**
     * 广告请求成功时调用
     */
    @Override
    public void onADPresent() {
        Log.i(TAG, "SplashADPresent");
        AppLogger.debug("splash_loading_time", "\u5e7f\u70b9\u901a\u5f00\u5c4f\u5e7f\u544a\u8bf7\u6c42\u65f6\u957f\uff1a" + (System.currentTimeMillis() - start));
        AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adm, start));
        // The load record is written even when the fragment is detached; only the view and report
        // steps below need it attached.
        if (!isAdded()) return;
        skip.setVisibility(View.VISIBLE);//广告加载成功 显示中间跳过按钮
        // Reports the shown ad with its pid as an extra; skipped when there is no config.
        if (adm != null) {
            AdStatLog.reportAdWithExtras("", "", adm, null, new HashMap<String, String>() {{
                put("pid", adm.pid);
            }});
        }
    }

    /**
     * 当广告点击时调用
     */
    @Override
    public void onADClicked() {
        // Marks the ad shown, reports the click with its pid, and clears the timeouts so neither
        // jumps away while the user is on the ad's page.
        AdLoadingMonitor.getInstance().markAdShown();
        Log.i(TAG, "SplashADClicked");
        AdStatLog.resetAndReportAdWithExtras("5", "101", adm, null, new HashMap<String, String>() {{
            put("pid", adm.pid);
        }});
        AdTimeOutViewModel.clearAll(aty);
    }

    /**
     * 倒计时回调，返回广告还将被展示的剩余时间。
     *
     * @param millisUntilFinished 剩余毫秒数
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i(TAG, "SplashADTick " + millisUntilFinished + "");
        // Rounds to the nearest second and never shows less than 1: 4600 ms shows 5, 1400 ms shows
        // 1, and 400 ms rounds to 0 but still shows 1.
        int i = Math.round(millisUntilFinished / 1000f);
        skip.setText(i <= 1 ? "1" : i + "");
    }

    /**
     * 广告曝光时调用
     */
    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
        if (!isAdded()) return;
        // Cancels the request timeout as onADLoaded does, so whichever callback arrives first
        // stops it.
        AdTimeOutViewModel.cancelTimeout(aty);
        Log.i(TAG, "onADLoaded");
    }

    /**
     * 当广告加载成功时调用。
     *
     * @param expireTimestamp 广告过期的本地时间戳。 单位ms
     */
    @Override
    public void onADLoaded(long expireTimestamp) {
        if (!isAdded()) return;
        AdTimeOutViewModel.cancelTimeout(aty);
        Log.i(TAG, "onADLoaded");
    }


    /**
     * 倒计时结束或者广告关闭按钮点击时调用
     */
    @Override
    public void onADDismissed() {
        Log.i(TAG, "SplashADDismissed");
        // Jumps now if the fragment is resumed; if it is paused, for example while the ad's page
        // is open, this only arms canJump so onResume jumps.
        tryJumpIfReady();
    }

    /**
     * 广告加载失败时调用。 广告拉取失败的现象通常包括：拉取超时、拉取后无填充（noAD）。
     *
     * @param adError 错误信息
     */
    @Override
    public void onNoAD(AdError adError) {
        StatUtils.countEvent(aty, "EVENT_OPENSCREEN_REQUEST_FAIL");
        Log.i(TAG, String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
        // Stat and log run even when detached; the rest needs the fragment attached.
        if (!isAdded()) return;
        // Without a callback, nothing more is done here.
        if (adCallback != null) {
            AppLogger.debug("splash_loading_time", "" + (System.currentTimeMillis() - start));
            AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adm, start, adError.getErrorMsg()));
            AdTimeOutViewModel.clearAll(aty);
            // The host decides what to show instead of the ad.
            adCallback.onAdFailed();
        }
    }

    public void jumpToMain(Activity activityx) {
        // Durations are computed on every call, before the null and jumped guards.
        AdLoadingMonitor.getInstance().computeDurations();
        if (activityx == null) {
            return;
        }
        if (jumped) {
            return;
        }
        this.jumped = true;

        if (!isFront) {
            Intent intent = new Intent(activityx, MainActivity.class);
            // Passes the current account id to MainActivity.
            intent.putExtra("uid", AccountUtils.getUserId());
            activityx.startActivity(intent);
        }

        AdTimeOutViewModel.clearAll(aty);
        activityx.finish();
    }

    /**
     * Two-step gate: the first caller arms canJump, the second jumps. Trace: resumed (canJump
     * true) then dismissed jumps at once; dismissed while paused sets it true, and the next
     * onResume jumps.
     */
    private void tryJumpIfReady() {
        if (canJump) {
            this.jumpToMain(aty);
        } else {
            this.canJump = true;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears timeouts so none of them calls jumpToMain after the view is gone.
        AdTimeOutViewModel.clearAll(aty);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps a dismiss that arrives during pause from jumping while in the background.
        this.canJump = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A dismiss seen while paused left canJump true, so the pending jump happens now;
        // afterwards canJump is true, so the next dismiss jumps at once.
        if (this.canJump) {
            tryJumpIfReady();
        }
        this.canJump = true;
    }

}
