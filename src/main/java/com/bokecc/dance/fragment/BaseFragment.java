/*
 * Base class for the app's fragments. It records the host activity and screen size, reports page
 * start and end to PageTracker and MobclickAgent as the fragment resumes, pauses or changes
 * visibility, and owns a lazily created CompositeDisposable and an optional
 * CommonBroadcastReceiver. setUserVisibleHint routes to onUserVisible, which runs the subclass's
 * lazyLoad and then registers and starts the page under pageId with getPageCode. onUserInvisible
 * ends the page only while the fragment is resumed. onDestroy tears down in order: it removes the
 * page entry, clears the disposables, unregisters the receiver, and clears VideoDisplayReporter2's
 * cache for this fragment, ignoring any failure there.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.broadcastReceiver.CommonBroadcastReceiver;
import com.bokecc.dance.serverlog.VideoDisplayReporter2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.liblog.app.PageTracker;
import com.ixdatia.liblog.exposure.ExposureManager;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.UUID;

public abstract class BaseFragment extends Fragment implements DisposableManager, CommonBroadcastReceiver.Listener {

    protected boolean isLoaded;
    /**
     * Filled by initScreenSize during onCreate; both stay 0 until then.
     */
    protected int screenHeight = 0;
    protected int screenWidth = 0;
    /**
     * Stays null until the first non-null addDisposable call creates it.
     */
    protected CompositeDisposable disposables;
    /**
     * Not assigned here; subclasses create and configure it.
     */
    protected ExposureManager exposureHelper;
    /**
     * Set in onAttach. registerReceiver2 and unregisterCommonReceiver depend on it, so they need
     * the fragment to have been attached first.
     */
    private Activity attachedActivity = null;
    private CommonBroadcastReceiver broadcastReceiver;
    /**
     * Created on the first registerReceiver2 call and reused by later calls, so actions added for
     * each level go into the same filter.
     */
    private IntentFilter intentFilter;
    // 唯一页面ID
    public final String pageId = UUID.randomUUID().toString();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.attachedActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so getActivity inside initScreenSize already has an activity to
        // read the display from.
        initScreenSize();
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
        super.onResume();
        try {
            // Tracking starts only when this fragment and its parent fragment, if there is one,
            // both have the visible hint.
            if (isVisibleToUser()) {
                PageTracker.getInstance().startPage(pageId);
            }
            // Keyed by the runtime class name, so each subclass reports as its own page. It is
            // sent whether or not the fragment is visible.
            MobclickAgent.onPageStart(getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Mirrors onResume, so a page started on resume is ended on pause under the same
            // pageId.
            if (isVisibleToUser()) {
                PageTracker.getInstance().endPage(pageId);
            }
            MobclickAgent.onPageEnd(getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initScreenSize() {
        DisplayMetrics metric = new DisplayMetrics();
        // Requires getActivity() to be non-null when this is called.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        screenHeight = metric.heightPixels;   // 屏幕高度（像素）
        CommonUtils.logDebug("IMG", String.format("photo Suit w=%s h=%s", screenWidth, screenHeight));
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Reads back the hint that super has just stored and dispatches to the visible or
        // invisible hook.
        if (this.getUserVisibleHint()) {
            onUserVisible();
        } else {
            onUserInvisible();
        }
    }

    /**
     * 在该方法中触发懒加载,具体的懒加载逻辑由子类实现lazyLoad方法
     */
    protected void onUserVisible() {
        lazyLoad();
        // The page code is registered under pageId before the page is started. The code is null
        // unless a subclass overrides getPageCode.
        PageTracker.getInstance().setPage(pageId, getPageCode());
        PageTracker.getInstance().startPage(pageId);
    }

    protected void onUserInvisible() {
        // When the fragment is not resumed, onPause has already ended the page if it was visible,
        // so it is ended here only while resumed.
        if (isResumed()) {
            PageTracker.getInstance().endPage(pageId);
        }
    }

    /**
     * A child shown inside a hidden parent counts as invisible. For example, parent hint false and
     * own hint true gives false.
     */
    public boolean isVisibleToUser() {
        if (getParentFragment() != null) {
            return getParentFragment().getUserVisibleHint() && getUserVisibleHint();
        }
        return getUserVisibleHint();
    }

    public Activity getHostActivity() {
        return this.attachedActivity;
    }

    @Override
    public void addDisposable(Disposable disposable) {
        // A null disposable is ignored. The container is created only on the first real add.
        if (disposable == null)
            return;
        if (disposables == null)
            disposables = new CompositeDisposable();
        disposables.add(disposable);
    }

    @Override
    public void removeDisposable(Disposable disposable) {
        if (disposable == null)
            return;
        if (disposables != null) {
            disposables.remove(disposable);
        }
    }

    public void clearDisposables() {
        // CompositeDisposable.clear disposes every member and empties the container, which can
        // still accept later additions.
        if (disposables != null && disposables.size() > 0)
            disposables.clear();
    }

    /**
     * Unregisters any earlier receiver, builds a new one for this listener, adds the actions for
     * the given level to the shared filter, and registers the receiver on the attached activity.
     * Any exception is only printed.
     */
    public void registerReceiver2(int level) {
        try {
            // 注册广播
            if (broadcastReceiver != null)
                this.attachedActivity.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = new CommonBroadcastReceiver(this);
            if (intentFilter == null)
                intentFilter = new IntentFilter();
            broadcastReceiver.addActions(intentFilter, level);
            this.attachedActivity.registerReceiver(broadcastReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callbacks from here through onUnFollowUI are empty defaults for
     * CommonBroadcastReceiver.Listener that subclasses may override.
     */
    @Override
    public void onUserLogin() {
        // 用户登录成功
    }

    @Override
    public void onUserLogout() {
        // 用户登出成功
    }

    @Override
    public void onUserRegister() {
        // 用户注册成功
    }

    @Override
    public void onFollowUI(String vid) {
        // 关注成功
    }

    @Override
    public void onUnFollowUI(String vid) {
        // 取消关注成功
    }

    /**
     * Nulling the field after unregistering makes a second call do nothing.
     */
    private void unregisterCommonReceiver() {
        try {
            // 注销广播
            if (broadcastReceiver != null) {
                this.attachedActivity.unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default of null, which onUserVisible passes to PageTracker.setPage. Subclasses return their
     * own code.
     */
    @Nullable
    protected String getPageCode() {
        return null;
    }

    protected abstract void lazyLoad();

    /**
     * True when the fragment is not added, the activity is null, or the activity is finishing.
     */
    public boolean isActivityInvalid(Activity activity) {
        return !isAdded() || activity == null || activity.isFinishing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PageTracker.getInstance().removePage(pageId);
        clearDisposables();
        unregisterCommonReceiver();
        try {
            VideoDisplayReporter2.clearCache(this);
        } catch (Exception e) {
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }
}
