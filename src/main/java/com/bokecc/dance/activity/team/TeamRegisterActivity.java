/*
 * Shows a paged list of nearby dance teams and routes team registration through a chain of server
 * checks. On create it either shows a hint to enable the nearby feature or checks the
 * fine-location permission, and with a usable location it requests nearby teams page by page as
 * the list nears its end. A location callback reloads when a fix arrives later. The register
 * button runs network, login, WeChat-binding, phone-binding and existing-application checks in
 * order before opening team creation. Paging state in mPage, mHasMore and mLoading is shared by
 * every load path, so only one nearby request runs at a time.
 */
package com.bokecc.dance.activity.team;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.location.LocationProvider;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.NearbyTeamAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.NearbyTeam;
import com.ixdatia.datasdk.model.TeamInfo;

import java.util.ArrayList;
import java.util.List;

public class TeamRegisterActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Static handle to the running instance. It is set only when onCreate takes the location path
     * and is cleared in onDestroy, so any reader must expect null.
     */
    public static TeamRegisterActivity mTeamRegisterActivity;
    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.listView_follow)
    PullToRefreshListView mPullToRefreshListView;
    private NearbyTeamAdapter mAdapter;
    private String TAG = TeamRegisterActivity.class.getSimpleName();
    /**
     * Guards against overlapping nearby requests. It is set before each request and cleared on
     * success or failure, so scroll events and location callbacks during a request are ignored.
     */
    private boolean mLoading = false;
    private List<NearbyTeam> mNearbyTeams = new ArrayList<NearbyTeam>();
    /**
     * Next page to request, starting at 1. It advances only after a non-empty page, so a failed
     * request retries the same page.
     */
    private int mPage = 1;
    /**
     * Turns false once a page comes back empty and is never set true again in this class, which
     * stops scroll-triggered loading.
     */
    private boolean mHasMore = true;
    /**
     * Set when the user goes to app settings from the permission dialog. onStart reads it to check
     * the permission again on return.
     */
    private boolean mRetryPermission = false;
    @BindView(R.id.tv_open)
    TextView mTvOpen;
    @BindView(R.id.ll_no_location)
    LinearLayout ll_no_location;
    @BindView(R.id.tv_open_team)
    TextView tv_open_team;
    @BindView(R.id.ll_empty_nearby)
    LinearLayout mLlEmptyNearby;
    @BindView(R.id.tv_search)
    TextView mTvSearch;
    private boolean mSettingsOpened;
    @BindView(R.id.btn_register)
    Button mBtnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_register);
        ButterKnife.bind(this);
        initViews();
        // When this pref is set, the no-location panel is reused to tell the user to enable the
        // nearby-team feature in settings. No permission check or load happens in that case.
        if (AppPrefs.isOpenTeam(currentActivity)) {
            ll_no_location.setVisibility(View.VISIBLE);
            mLlEmptyNearby.setVisibility(View.GONE);
            tv_open_team.setText("去'我的-设置'打开附近舞队功能");
            mTvOpen.setVisibility(View.GONE);
        } else {
            checkLocationAndLoad();
            mTeamRegisterActivity = this;
        }
    }

    /**
     * After each of these three helpers exactly one panel is visible: the no-location hint, the
     * nearby list, or the empty-result panel.
     */
    private void showNoLocation() {
        ll_no_location.setVisibility(View.VISIBLE);
        mPullToRefreshListView.setVisibility(View.GONE);
        mLlEmptyNearby.setVisibility(View.GONE);
    }

    private void showNearbyList() {
        mLlEmptyNearby.setVisibility(View.GONE);
        ll_no_location.setVisibility(View.GONE);
        mPullToRefreshListView.setVisibility(View.VISIBLE);
    }

    private void showEmptyNearby() {
        mLlEmptyNearby.setVisibility(View.VISIBLE);
        mPullToRefreshListView.setVisibility(View.GONE);
        ll_no_location.setVisibility(View.GONE);
    }

    /**
     * Same visibility as showNearbyList. loadNearbyTeams calls it before every request.
     */
    private void showListForLoading() {
        mLlEmptyNearby.setVisibility(View.GONE);
        ll_no_location.setVisibility(View.GONE);
        mPullToRefreshListView.setVisibility(View.VISIBLE);
    }

    /**
     * A nonzero errCode from the provider shows the no-location panel. Zero shows the list and
     * loads a page, which loadNearbyTeams skips if a request is already in flight. Nothing is
     * registered when the provider is null.
     */
    private void registerLocationCallback() {
        if (GlobalApplication.mLocationProviderGD != null) {
            GlobalApplication.mLocationProviderGD.setLocationCallback(new LocationProvider.LocationCallback() {
                @Override
                public void onLocationResult(int errCode) {
                    if (errCode != 0) {
                        showNoLocation();
                    } else {
                        showNearbyList();
                        loadNearbyTeams();
                    }
                }
            });
        }
    }

    /**
     * Detaches the provider's callback so it stops calling into this activity once it is
     * destroyed.
     */
    private void removeLocationCallback() {
        if (GlobalApplication.mLocationProviderGD != null) {
            GlobalApplication.mLocationProviderGD.clearLocationCallback();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back from the app settings screen: check the location permission again
        if (mRetryPermission) {
            // Reset first: checkLocationAndLoad may deny again and show the dialog, which sets the flag
            // anew.
            mRetryPermission = false;
            checkLocationAndLoad();
        }
    }

    /**
     * Loads only with fine-location permission; otherwise it asks for it with request code 17,
     * which onRequestPermissionsResult matches.
     */
    private void checkLocationAndLoad() {
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // A stored location of exactly lat 0 and lon 0 counts as no fix: the hint shows, an
            // update is requested, and the callback loads later. If mLocationData is null this
            // test is false and the list loads at once.
            if (GlobalApplication.mLocationData != null && GlobalApplication.mLocationData.lat == 0 &&
                    GlobalApplication.mLocationData.lon == 0) {
                showNoLocation();
                GlobalApplication.getGlobalApp().updateLocation();
            } else {
                showNearbyList();
                loadNearbyTeams();
            }
            // Registered in both branches so later location results also refresh the list.
            registerLocationCallback();
        } else {
            ActivityCompat.requestPermissions(currentActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 17);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 17) {
            // An empty grantResults array is handled the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // From here this follows the same steps as the granted branch of
                // checkLocationAndLoad, after first asking for a fresh location.
                GlobalApplication.getGlobalApp().updateLocation();

                if (GlobalApplication.mLocationData != null && GlobalApplication.mLocationData.lat == 0 &&
                        GlobalApplication.mLocationData.lon == 0) {
                    showNoLocation();
                    GlobalApplication.getGlobalApp().updateLocation();
                } else {
                    showNearbyList();
                    loadNearbyTeams();
                }
                registerLocationCallback();
            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Cancel closes the screen. OK
     * opens this app's settings page and arms mRetryPermission so onStart checks again.
     */
    private void showPermissionDialog() {
        new AlertDialog.Builder(this, R.style.TDAlertDialog)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("该功能需要赋予访问地理位置的权限，请到“设置”>“应用”>“权限”中配置权限。")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                dialog.cancel();
                                finish();
                            }
                        })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        dialog.cancel();
                        openAppSettings();
                        mRetryPermission = true;
                    }
                })
                .show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI opens this app's own details page rather than the general settings
        // list.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeLocationCallback();
        // Clearing the static handle stops it from keeping a destroyed activity reachable.
        if (mTeamRegisterActivity != null) {
            mTeamRegisterActivity = null;
        }
    }

    private void initViews() {
        mTitle.setText(R.string.team_my);
        mTvOpen.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        // This looks up the same list view by id again; the scroll listener and adapter are
        // attached to it.
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView_follow);
        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Prefetches when within 8 rows of the end. With 20 rows, reaching last visible
                // position 12 (20 - 8) triggers a load. This runs only on scroll-state changes,
                // not on every scroll frame.
                if (mPullToRefreshListView.getRefreshableView()
                        .getLastVisiblePosition() >= mPullToRefreshListView
                        .getRefreshableView().getCount() - 8) {
                    if (NetWorkHelper.isConnected(GlobalApplication.getAppContext())) {
                        if (mHasMore) {
                            loadNearbyTeams();
                        }

                    } else {
                        // When offline, the network error toast is shown after 500 ms instead of
                        // loading.
                        Handler hl = new Handler();
                        hl.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), "网络连接失败!请检查网络是否打开");
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // The adapter shares the mNearbyTeams list, so changing that list and calling
        // notifyDataSetChanged updates the rows.
        mAdapter = new NearbyTeamAdapter(currentActivity, mNearbyTeams);
        mPullToRefreshListView.setAdapter(mAdapter);
        // Both hint panels start hidden; onCreate or the location flow decides which one to show.
        ll_no_location.setVisibility(View.GONE);
        mLlEmptyNearby.setVisibility(View.GONE);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        switch (v.getId()) {
            case R.id.tv_open: {
                AppUtils2.openLocationSettings(currentActivity);
                mSettingsOpened = true;
                break;
            }
            case R.id.tv_search: {
                IntentUtils.openTeamSearch(currentActivity,"");
                break;
            }
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_register:
                // 创建舞队前先检查是否绑定微信
                if (NetWorkHelper.isConnected(GlobalApplication.getAppContext())) {
                    if (AccountUtils.isLoggedIn()) {
                        // Starts the chain checkBindThenCreate, then checkTeamApplyThenOpen, then
                        // optionally cancelTeamApply. Each step starts the next from its callback.
                        checkBindThenCreate();
                    } else {
                        ToastUtil.getInstance().showToastSafe(this, "请先登录，才能创建舞队哦");
                        IntentUtils.showLoginForResult(this);
                    }

                } else {
                    Handler hl = new Handler();
                    hl.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), "网络连接失败!请检查网络是否打开");
                        }
                    }, 500);
                }

                // Counted on every register tap, whether or not the network check passed.
                StatUtils.countEvent(currentActivity, "EVENT_GCW_WDREGISTER");
                break;
            default:
                break;
        }
    }

    private void loadNearbyTeams() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        // Switching to the list panel before the response replaces any earlier empty or
        // no-location panel.
        showListForLoading();
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getNearbyTeam(mPage), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object model, ResponseCallback.ResponseInfo response) throws Exception {
                handleNearbyTeams((List<NearbyTeam>) model, response);
            }

            public void handleNearbyTeams(List<NearbyTeam> nearbyPeople, ResponseCallback.ResponseInfo baseResult) throws Exception {
                if (mPullToRefreshListView != null) {
                    // Ends any pull-to-refresh spinner; the failure path does the same.
                    mPullToRefreshListView.onRefreshComplete();
                }

                if ((nearbyPeople != null && nearbyPeople.size() > 0)) {
                    Log.d(TAG, "onSuccess: ----  nearbyPeople " + nearbyPeople.size() + "   pageSize = " + baseResult.getCode());
                    // Page 1 replaces the list and later pages append. For example, two pages of
                    // 10 teams leave 20 rows and mPage at 3.
                    if (mPage == 1) {
                        mNearbyTeams.clear();
                    }
                    mNearbyTeams.addAll(nearbyPeople);
                    mAdapter.notifyDataSetChanged();
                    mPage++;
                } else {
                    // A null or empty page means the end. Paging stops, and the empty panel shows
                    // only if nothing was loaded before.
                    mHasMore = false;
                    if (mNearbyTeams.size() == 0) {
                        showEmptyNearby();
                    }
                }
                mLoading = false;
            }


            @Override
            public void onFailure(String errCode, int e) throws Exception {
                // Shows the server's message. mPage and mHasMore stay unchanged, so the next
                // qualifying scroll retries the same page.
                ToastUtil.getInstance().showToastSafe(getApplicationContext(), errCode);
                mLoading = false;
                if (mPullToRefreshListView != null) {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Asks the server whether WeChat is bound. On success it goes on only if a mobile number is
     * stored, otherwise it opens phone binding. On failure it opens WeChat binding with a prompt.
     */
    private void checkBindThenCreate() {
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().checkBindWX(), new SimpleResponseCallback<Object>() {

            @Override
            public void onSuccess(Object model, ResponseCallback.ResponseInfo response) throws Exception {
                if (TextUtils.isEmpty(AppPrefs.getMobileNo(getApplicationContext()))) {
                    ToastUtil.getInstance().showToastSafe(currentActivity, getResources().getString(R.string.txt_bandphone1, "创建舞队"));
                    IntentUtils.openBindPhoneNew(TeamRegisterActivity.this, false, 0);
                } else {
                    checkTeamApplyThenOpen();
                }
            }

            @Override
            public void onFailure(String errCode, int e) throws Exception {
                IntentUtils.openBindWX(TeamRegisterActivity.this, "绑定微信号才能创建舞队哦");
            }
        });
    }

    /**
     * Asks whether the user already has a team application, and success opens team creation. On
     * failure the exact server message for a pending application gets a confirm dialog, where
     * Confirm cancels that application; any other message is only toasted.
     */
    private void checkTeamApplyThenOpen() {
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().checkInTeamOrNot(), new SimpleResponseCallback<Object>() {
            @Override
            public void onFailure(String errCode, int e) throws Exception {
                if (!TextUtils.isEmpty(errCode) && errCode.equals("您已申请了舞队，是否要放弃，重新登记一个舞队？")) {
                    DialogFactory.createGeneralDialog(TeamRegisterActivity.this,
                            new DialogInterface.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    cancelTeamApply();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                // The cancel button only records the click and sends no request.
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            },
                            "", errCode,
                            "确认", "取消");
                } else {
                    ToastUtil.getInstance().showToast5(errCode);
                }
            }

            @Override
            public void onSuccess(Object model, ResponseCallback.ResponseInfo response) throws Exception {
                IntentUtils.openCreateTeam(TeamRegisterActivity.this);
            }
        });
    }

    /**
     * Withdraws the pending application and opens team creation on success; on failure it toasts
     * the server message.
     */
    private void cancelTeamApply() {
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().cancelApplyTeam(), new SimpleResponseCallback<Object>() {
            @Override
            public void onFailure(String errCode, int e) throws Exception {
                ToastUtil.getInstance().showToast5(errCode);
            }

            @Override
            public void onSuccess(Object model, ResponseCallback.ResponseInfo response) throws Exception {
                IntentUtils.openCreateTeam(TeamRegisterActivity.this);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK, such as a finished login, leads to fetching the user's
        // team.
        if (resultCode == RESULT_OK) {
            loadMyTeam();
        }
    }

    private void loadMyTeam() {
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getMyTeam(), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object model, ResponseCallback.ResponseInfo response) throws Exception {
                handleMyTeam((TeamInfo) model, response);
            }

            public void handleMyTeam(TeamInfo team, ResponseCallback.ResponseInfo baseResult) throws Exception {
                // A null team, an empty id or the id "0" means no team, so creation opens.
                // Otherwise that team's page opens and this screen closes.
                if (team == null || TextUtils.isEmpty(team.teamid) || TextUtils.equals("0", team.teamid)) {
                    IntentUtils.openCreateTeam(TeamRegisterActivity.this);
                } else {
                    IntentUtils.openTeamDetail(TeamRegisterActivity.this, team.teamid);
                    TeamRegisterActivity.this.finish();
                }
            }

            @Override
            public void onFailure(String errCode, int e) throws Exception {
                ToastUtil.getInstance().showLongToast("获取舞队信息失败！");
            }
        });
    }


    @Override
    protected String getPageName() {
        // Page identifier handed to BaseActivity.
        return "P046";
    }

}
