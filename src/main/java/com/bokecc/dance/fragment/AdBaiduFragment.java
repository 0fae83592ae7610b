/*
 * Shows a splash ad inside an activity, then finishes that activity once the ad is done, has
 * failed or has timed out. show() or newInstance() packs the AdDataInfo and the isFront flag into
 * arguments, and onCreate unpacks them. onCreateView then starts the load and also a default
 * screen timeout. Ad results arrive through the AdListener2 callbacks, which cancel or clear
 * timeouts and report stats. Most exit paths go through finishAndJumpToMain, whose adFinished flag
 * lets it act once; onAdFailed instead hands control to the SplashFinishListener.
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
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.dance.AdListener2;
import com.bokecc.dance.AdLoader;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.ads.manager2.AdPermissionManager;
import com.bokecc.dance.ads.nativead.AdLoadingModel;
import com.bokecc.dance.ads.third.AdLoadingMonitor;
import com.bokecc.dance.ads.third.AdTimeOutViewModel;
import com.bokecc.dance.serverlog.AdStatLog;
import com.ixdatia.datasdk.model.AdDataInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdBaiduFragment extends Fragment implements AdListener2 {
    private static final String TAG = "AdBaiduFragment";

    /**
     * Set by both show() and onAttach; show() assigns it first because the committed transaction
     * attaches the fragment later.
     */
    private Activity activity;

    private SplashFinishListener splashListener;

    private AdDataInfo adModel;

    /**
     * Read from arguments; when false, finishAndJumpToMain also opens MainActivity before
     * finishing the activity.
     */
    private boolean isFront;

    private RelativeLayout adsContainer;

    /**
     * Lifecycle marker shared by onResume, onPause and onAdFinished; see onAdFinished for how they
     * combine.
     */
    public boolean hasResumed = false;

    private int timeoutMillis = 10000;

    /**
     * Makes finishAndJumpToMain act at most once, since several timeouts and callbacks can each
     * call it.
     */
    private boolean adFinished = false;

    /**
     * Stamped in onAttach; onAdLoaded and onAdFailed subtract it to log the request duration and
     * to build AdLoadingModel records.
     */
    private long loadStartTime = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
        AppLogger.info(TAG, "onAttach");
        loadStartTime = System.currentTimeMillis();
    }

    /**
     * Builds the fragment and wires the listener directly, since the listener is not stored in
     * arguments. It replaces whatever is in the holder container under TAG, and
     * commitAllowingStateLoss lets this run even after the activity has saved its state.
     */
    public static AdBaiduFragment show(FragmentActivity activity, boolean isFront, int holder, AdDataInfo model, SplashFinishListener listener) {
        AppLogger.info(TAG, "addAsync");
        AdBaiduFragment fragment = AdBaiduFragment.newInstance(isFront, model);
        fragment.activity = activity;
        fragment.setSplashListener(listener);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(holder, fragment, TAG);
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Arguments carry the model as a Serializable under "activeModel" and the flag under
     * "isFront", the keys onCreate reads back.
     */
    public static AdBaiduFragment newInstance(boolean isFront, AdDataInfo model) {
        AdBaiduFragment fragment = new AdBaiduFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("activeModel", model);
        bundle.putBoolean("isFront", isFront);
        fragment.setArguments(bundle);
        return fragment;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionsAndLoad() {
        List<String> reqPerm = new ArrayList<>();
        if (reqPerm.size() == 0) {
            loadSplashAd(this.activity, adsContainer, adModel.appid, adModel.pid, this, timeoutMillis);
        } else {
            String[] perm = new String[reqPerm.size()];
            reqPerm.toArray(perm);
            this.requestPermissions(perm, 1024);
        }
    }

    /**
     * Returns true for an empty array because the loop has nothing to reject.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code or any denied permission counts as a denial: the event is logged
        // and the activity is finished without loading.
        if (requestCode == 1024 && allPermissionsGranted(grantResults)) {
            loadSplashAd(activity, adsContainer, adModel.appid, adModel.pid, this, timeoutMillis);
        } else {
            StatUtils.countEventWithLabel(activity, "EVENT_PERMISSION_DENIED", "103");
            finishAndJumpToMain(activity);
        }
    }

    /**
     * 拉取开屏广告。
     *
     * @param activity        展示广告的activity
     * @param adsContainer    广告展示的布局
     * @param appID           应用id
     * @param posID           广告位id
     * @param adListener      广告状态监听器
     * @param fetchDelay      超时时长
     */
    private void loadSplashAd(Activity activity, final ViewGroup adsContainer, final String appID, final String posID, final AdListener2 adListener, final int fetchDelay) {
        // Falls back to getActivity() when the field was never set, and replaces the parameter
        // too, so everything below uses the same activity.
        if (this.activity == null) {
            this.activity = getActivity();
            activity = this.activity;
        }

        AppLogger.info(TAG, "activity:" + activity);
        AdPermissionManager.getInstance().requestPermissions(activity);
        // The loader is given the container, this fragment as its listener and the two ids; it is
        // not kept in a field.
        AdLoader adLoader = new AdLoader(activity, adsContainer, adListener, appID, posID, true);
        StatUtils.countEvent(this.activity, "EVENT_OPENSCREEN_REQUEST");

        // Arms the request timeout for this model; its callback, onLoadTimeout, turns expiry into
        // an onAdFailed call.
        AdTimeOutViewModel.startTimeout(AdBaiduFragment.this.activity, adModel, message -> onLoadTimeout(message));
    }

    private boolean onLoadTimeout(Message message) {
        this.onAdFailed("TD control request Timeout");
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both reads tolerate missing arguments: adModel stays null and isFront stays false, and
        // onCreateView then treats a null model as a reason to finish at once.
        if (getArguments() != null && getArguments().getSerializable("activeModel") != null) {
            adModel = (AdDataInfo) getArguments().getSerializable("activeModel");
        }
        if (getArguments() != null) {
            isFront = getArguments() != null && getArguments().getBoolean("isFront");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_ads, container, false);
        adsContainer = view.findViewById(R.id.adsRl);
        adsContainer.setVisibility(View.VISIBLE);

        // Without a model, pid or appid no request can be made, so the activity is finished
        // immediately and no timeout is started.
        if (adModel == null || TextUtils.isEmpty(adModel.pid) || TextUtils.isEmpty(adModel.appid)) {
            AppLogger.info(TAG, "onCreateView mAdModel == null || mAdModel.pid == null || mAdModel.appid== null");
            finishAndJumpToMain(activity);
            return view;
        }

        // Only API 23 and up route through requestPermissionsAndLoad, because runtime permission
        // requests exist only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissionsAndLoad();
        } else {
            loadSplashAd(this.activity, adsContainer, adModel.appid, adModel.pid, this, timeoutMillis);
        }
        // A second, default timeout guards the whole screen: if it fires, onViewTimeout finishes
        // the activity whatever the ad's state.
        AdTimeOutViewModel.startDefaultTimeout(activity, msg -> onViewTimeout(msg));
        return view;
    }

    private boolean onViewTimeout(Message msg) {
        finishAndJumpToMain(activity);
        return true;
    }

    /**
     * Durations are computed even when act is null. adFinished is set before MainActivity starts,
     * so a later call from another timeout or callback returns early, and the activity's pending
     * timeouts are cleared before finish().
     */
    private void finishAndJumpToMain(Activity act) {
        AdLoadingMonitor.getInstance().computeDurations();
        if (act == null) return;

        if (adFinished) return;
        adFinished = true;
        if (!isFront) {
            Intent toMainIntent = new Intent(act, MainActivity.class);
            toMainIntent.putExtra("uid", AccountUtils.getUserId());
            act.startActivity(toMainIntent);
        }
        AdTimeOutViewModel.clearAll(AdBaiduFragment.this.activity);
        act.finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the activity's timeouts whenever the view is torn down, which also covers exits
        // that never reach finishAndJumpToMain.
        AdTimeOutViewModel.clearAll(activity);
    }

    /**
     * Two-step finish keyed on hasResumed. If the ad ends while the fragment is resumed, the
     * activity finishes at once. If it ends while paused, this only sets the flag, and the next
     * onResume sees true and finishes. Example: the user leaves for the ad's page, the ad is
     * dismissed, the user returns, and onResume then calls onAdFinished, which finishes.
     */
    private void onAdFinished() {
        if (hasResumed) {
            finishAndJumpToMain(activity);
        } else {
            hasResumed = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hasResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume hasResumed is false, so nothing finishes; it is true here only when
        // onAdFinished ran during a pause.
        if (hasResumed) {
            onAdFinished();
        }

        hasResumed = true;
    }

    public void setSplashListener(SplashFinishListener splashListener) {
        this.splashListener = splashListener;
    }

    @Override
    public void onAdLoaded() {
        Log.i(TAG, "SplashADPresent");
        AppLogger.debug("splash_loading_time", "百度开屏广告请求时长：" + (System.currentTimeMillis() - loadStartTime));
        AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adModel, loadStartTime));
        // The duration is logged and recorded even after detachment, but cancelling the timeout
        // and reporting need the fragment to still be added.
        if (!isAdded()) return;
        AdTimeOutViewModel.cancelTimeout(activity);
        if (adModel != null) {
            AdStatLog.reportAdWithExtras("", "", adModel, null, new HashMap<String, String>() {{
                put("pid", adModel.pid);
            }});
        }
    }

    /**
     * Ends the splash through onAdFinished, so the paused and resumed handling there applies.
     */
    @Override
    public void onClassLoadFailed() {
        Log.i(TAG, "SplashADDismissed");
        onAdFinished();
    }

    @Override
    public void onAdFailed(String msg) {
        StatUtils.countEvent(activity, "EVENT_OPENSCREEN_REQUEST_FAIL");
        Log.i(TAG, "onAdFailed  " + msg);
        // After the failure event is counted, a detached fragment stops here. Without a
        // splashListener nothing else happens, so neither the activity nor its timeouts are
        // touched on this path.
        if (!isAdded()) return;
        if (splashListener != null) {
            AppLogger.debug("splash_loading_time", "百度开屏广告请求时长 adFail：" + (System.currentTimeMillis() - loadStartTime));
            AdLoadingMonitor.getInstance().addRecord(new AdLoadingModel(adModel, loadStartTime, msg));
            AdTimeOutViewModel.clearAll(activity);
            splashListener.onFinished();
        }
    }

    @Override
    public void onAdShown() {
        AdLoadingMonitor.getInstance().markAdShown();
        Log.i(TAG, "SplashADClicked");
        // Once the ad is shown, all pending timeouts are cleared so neither the load nor the
        // screen timeout can cut it short.
        AdTimeOutViewModel.clearAll(activity);
        AdStatLog.resetAndReportAdWithExtras("5", "103", adModel, null, new HashMap<String, String>() {{
            put("pid", adModel.pid);
        }});
    }

    /**
     * Supplied through show() or setSplashListener; onAdFailed calls onFinished to hand control
     * back to the host.
     */
    public interface SplashFinishListener {
        void onFinished();
    }
}
