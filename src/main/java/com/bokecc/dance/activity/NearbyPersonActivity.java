/*
 * Lists nearby users page by page in a pull-to-refresh list, and lets the viewer follow or
 * unfollow them and open their profiles. At startup the screen either shows a prompt asking for
 * location or shows the list, depending on the global location data. Later, the global location
 * provider's callback switches between the two and starts loading. loadPersons is the single entry
 * point for fetching pages. It is guarded by a loading flag and a request sequence number, so only
 * the newest response touches the list. Follow state lives on the NearbyPerson objects and is
 * redrawn through the adapter, both after row taps and after follow broadcasts.
 */
package com.bokecc.dance.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.location.LocationProvider;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.SystemUtils2;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.broadcastReceiver.FollowBroadcastReceiver;
import com.bokecc.dance.task.FollowHelper;
import com.bokecc.dance.views.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.NearbyPerson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class NearbyPersonActivity extends BaseActivity {
    @BindView(R.id.listView_follow)
    PullToRefreshListView mPullToRefreshListView;
    @BindView(R.id.tv_open)
    TextView tv_open;
    @BindView(R.id.ll_empty_nearby)
    LinearLayout ll_empty_nearby;
    private TextView titleView;
    private TextView backView;
    private FollowHelper followTask;
    /**
     * Backing list handed to the adapter by reference, so loadPersons changes it in place and then
     * calls notifyDataSetChanged instead of giving the adapter a new list.
     */
    private List<NearbyPerson> persons = new ArrayList<>();
    private com.zhy.adapter.abslistview.CommonAdapter adapter;
    /**
     * Next page number to request, starting at 1; pull-to-refresh resets it to 1, and a successful
     * response for page 1 clears persons before appending.
     */
    private int pageIndex = 1;
    /**
     * Set false when a page comes back empty or shorter than the server's page size;
     * scroll-triggered loads then stop until a pull-to-refresh sets it true again.
     */
    private boolean hasMore = true;
    /**
     * Prevents overlapping loadPersons calls; every non-stale response path clears it, and
     * pull-to-refresh clears it forcibly.
     */
    private boolean loading = false;
    /**
     * Incremented per request; each callback compares the value it captured and drops itself if a
     * newer request started, e.g. a refresh issued while page 3 is loading makes the page 3 result
     * be ignored.
     */
    private int requestSeq = 0;
    private FollowBroadcastReceiver followReceiver;
    /**
     * Row object last tapped for profile or follow; follow broadcasts update this object directly
     * rather than looking up the uid they carry.
     */
    private NearbyPerson selectedPerson;
    /**
     * Set when the user is sent to location settings, so that the next onResume rechecks
     * permission or requests a location update exactly once.
     */
    private boolean pendingLocationCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_person);
        ButterKnife.bind(this);
        initViews();
        // A non-null location of exactly 0,0 is treated as not yet located, so the prompt is shown
        // and an update is requested, whose result arrives through the callback registered below;
        // a null location falls through to loading immediately.
        if (GlobalApplication.mLocationData != null && GlobalApplication.mLocationData.lat == 0 && GlobalApplication.mLocationData.lon == 0) {
            showEmptyState();
            GlobalApplication.getGlobalApp().updateLocation();
        } else {
            showListState();
            loadPersons();
        }
        // Registered on both startup paths, so any later location result can switch the screen
        // state and trigger a load.
        registerLocationCallback();
        registerFollowReceiver();
    }

    private void showEmptyState() {
        ll_empty_nearby.setVisibility(View.VISIBLE);
        mPullToRefreshListView.setVisibility(View.GONE);
    }

    private void showListState() {
        ll_empty_nearby.setVisibility(View.GONE);
        mPullToRefreshListView.setVisibility(View.VISIBLE);
    }

    private void registerLocationCallback() {
        if (GlobalApplication.mLocationProviderGD != null) {
            GlobalApplication.mLocationProviderGD.setLocationCallback(new LocationProvider.LocationCallback() {
                @Override
                public void onLocationResult(int resultCode) {
                    // A nonzero result code shows the settings prompt; zero shows the list and
                    // loads from the current pageIndex, which is not reset here.
                    if (resultCode != 0) {
                        showEmptyState();
                    } else {
                        showListState();
                        loadPersons();
                    }
                }
            });
        }
    }

    /**
     * Undoes both registrations made in onCreate: the callback on the shared location provider and
     * the follow receiver.
     */
    private void releaseResources() {
        if (GlobalApplication.mLocationProviderGD != null) {
            GlobalApplication.mLocationProviderGD.clearLocationCallback();
        }
        if (followReceiver != null) {
            unregisterReceiver(followReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLocationCheck) {
            // Cleared before acting, so a later resume without another tap on the settings button
            // does not repeat the check.
            pendingLocationCheck = false;
            // Runtime location permission only exists from API 23; the user's answer comes back in
            // onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.hasLocationPermission(getApplicationContext())) {
                PermissionHelper.requestLocationPermission(NearbyPersonActivity.this);
            } else {
                GlobalApplication.getGlobalApp().updateLocation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    private void initViews() {
        titleView = findViewById(R.id.title);
        titleView.setText(R.string.txt_attention_nearly);
        backView = findViewById(R.id.tv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });
        mPullToRefreshListView = findViewById(R.id.listView_follow);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Prefetches when the last visible row is within 8 of the end: with 30 rows,
                // reaching position 22 triggers loadPersons, whose loading flag absorbs the
                // repeated scroll-state changes.
                if (mPullToRefreshListView.getRefreshableView().getLastVisiblePosition() >= mPullToRefreshListView.getRefreshableView().getCount() - 8) {
                    if (NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
                        if (hasMore) {
                            loadPersons();
                        }
                    } else {
                        // When offline, nothing is loaded and only a toast is shown, posted 500 ms
                        // later through a Handler on the current thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), "网络连接失败!请检查网络是否打开");

                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting loading lets this refresh start even while a page load is in flight;
                // the new request number then makes that older response be discarded.
                pageIndex = 1;
                hasMore = true;
                loading = false;
                loadPersons();
            }
        });
        adapter = new com.zhy.adapter.abslistview.CommonAdapter<NearbyPerson>(currentActivity, R.layout.item_nearby_person_activity, persons) {
            @Override
            protected void convert(com.zhy.adapter.abslistview.ViewHolder holder, final NearbyPerson person, int i) {
                // item and person are the same entry here; item is the one captured by the click
                // listeners, so selectedPerson points at this row's object.
                final NearbyPerson item = persons.get(i);
                holder.setText(R.id.tvName, TextFormatUtils.unescapeHtml(person.getName()));
                holder.setText(R.id.tv_follow_des, person.getDistance());
                CircleImageView headerImage = holder.getView(R.id.avatar);
                if (!TextUtils.isEmpty(person.getAvatar())) {
                    GlideUtils.displayUrlBitmapCallback(TextFormatUtils.addApiHost(person.getAvatar()), headerImage, R.drawable.default_round_head, R.drawable.default_round_head, 100, 100);
                } else {
                    headerImage.setImageResource(R.drawable.default_round_head);
                }
                headerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        selectedPerson = item;
                        IntentUtils.openUserProfileFrom((Activity) mContext, person.getUid() + "", 20);
                    }
                });
                holder.getView(R.id.rl_item_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        selectedPerson = item;
                        IntentUtils.openUserProfileFrom((Activity) mContext, person.getUid() + "", 20);
                    }
                });
                LinearLayout likeLayout = holder.getView(R.id.ll_follow);
                final TextView likeTv = holder.getView(R.id.tvfollow);
                ImageView heart = holder.getView(R.id.ivfollow);
                likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        selectedPerson = item;
                        toggleFollow(item);
                    }
                });
                // Views are recycled, so each branch sets the visibility of both the follow button
                // and the followed icon; only the not-followed branch restyles the button.
                if (item.getIs_follow() == 0) {
                    likeLayout.setBackgroundResource(R.drawable.shape_gradient_r100);
                    likeTv.setText(R.string.follow);
                    likeTv.setTextColor(currentActivity.getResources().getColor(R.color.white));
                    heart.setVisibility(View.VISIBLE);
                    holder.setVisible(R.id.ll_follow, true);
                    holder.setVisible(R.id.ivFollowed, false);
                } else {
                    holder.setVisible(R.id.ll_follow, false);
                    holder.setVisible(R.id.ivFollowed, true);
                }
            }
        };

        mPullToRefreshListView.setAdapter(adapter);
        ll_empty_nearby.setVisibility(View.GONE);
        tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                SystemUtils2.openLocationSettings(currentActivity);
                pendingLocationCheck = true;
            }
        });
    }

    private void toggleFollow(final NearbyPerson person) {
        // Follow changes require login; the whole action runs inside the login callback.
        LoginUtil.checkLogin(currentActivity, new LoginUtil.LoginCallback() {
            @Override
            public void onLogin() {
                // Kept in a field because the unfollow dialog uses it later; it is rebuilt on
                // every tap, so the dialog acts on the helper created for this person.
                followTask = new FollowHelper(new FollowHelper.FollowCallback() {
                    @Override
                    public void onSuccess() {
                        // On success the local flag is flipped rather than reloaded from the
                        // server; onFailure changes nothing, so the row keeps its previous state.
                        if (person.getIs_follow() == 0) {
                            person.setIs_follow(1);
                        } else {
                            person.setIs_follow(0);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure() {

                    }
                }, currentActivity, person.getUid() + "", "");
                // Following happens at once, while unfollowing first asks for confirmation.
                if (person.getIs_follow() == 0) {
                    followTask.follow();
                } else {
                    confirmUnfollow(person);
                }
            }
        });
    }

    private void confirmUnfollow(final NearbyPerson person) {
        // Only the positive button gets a listener; the negative button is passed null, so only
        // confirming calls unfollow.
        DialogFactory.createGeneralDialog(currentActivity, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                followTask.unfollow();
            }
        }, null, "", "取消关注“" + person.getName() + "”", "确定", "取消");
    }

    private void loadPersons() {
        // A load already running makes this call do nothing, because scroll events, refresh and
        // the location callback can all call in repeatedly.
        if (loading) {
            return;
        }
        loading = true;
        final int seq = ++requestSeq;
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getNearby(pageIndex).enqueue(new CommonCallBack<List<NearbyPerson>>() {
            @Override
            public void deliverSuccess(Call<BaseModel<List<NearbyPerson>>> call, BaseModel<List<NearbyPerson>> model) {
                // Response from a superseded request; it leaves the list and flags to the newer
                // request.
                if (seq != requestSeq) {
                    return;
                }
                if (mPullToRefreshListView != null) {
                    mPullToRefreshListView.onRefreshComplete();
                }
                if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                    // Page 1 replaces the list, so on refresh the old rows stay visible until new
                    // ones have arrived.
                    if (pageIndex == 1) {
                        persons.clear();
                    }
                    persons.addAll(model.getDatas());
                    adapter.notifyDataSetChanged();
                    // A short page marks the end: with a pagesize of 20 and 15 items, hasMore
                    // becomes false, yet pageIndex still advances.
                    if (model.getPagesize() > model.getDatas().size()) {
                        hasMore = false;
                    }
                    pageIndex++;
                } else {
                    // A null or empty result also ends paging, without changing pageIndex or the
                    // list.
                    hasMore = false;
                }
                loading = false;
            }

            @Override
            public void onErrorMessage(String errResult) {
                // The base handling runs even for stale requests; only the toast and the state
                // reset are gated by the sequence check.
                super.onErrorMessage(errResult);
                if (seq != requestSeq) {
                    return;
                }
                ToastUtil.getInstance().showToastSafe(currentActivity, errResult);
                // pageIndex is not advanced on error, so the next scroll or refresh retries the
                // same page.
                loading = false;
                if (mPullToRefreshListView != null) {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void deliverFailure(Call<BaseModel<List<NearbyPerson>>> call, Throwable t) {
                if (seq != requestSeq) {
                    return;
                }
                // Transport failures reset the state silently, without a toast.
                loading = false;
                if (mPullToRefreshListView != null) {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }

        });
    }

    /**
     * Only the first grant result is checked and the request code is not compared, so any granted
     * permission request on this screen starts a location update.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // 如果权限被用户允许
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 开启定位
            GlobalApplication.getGlobalApp().updateLocation();
        }
    }

    private void registerFollowReceiver() {
        // Listens for the two profile follow actions and applies them to selectedPerson; the uid
        // passed in is not compared with that row.
        followReceiver = new FollowBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bokecc.dance.profile.follow");
        filter.addAction("com.bokecc.dance.profile.unfollow");
        registerReceiver(followReceiver, filter);
        followReceiver.setListener(new FollowBroadcastReceiver.FollowListener() {
            @Override
            public void onFollow(String uid) {
                // Does nothing if no row has been tapped yet.
                if (selectedPerson != null) {
                    selectedPerson.setIs_follow(1);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onUnfollow(String uid) {
                if (selectedPerson != null) {
                    selectedPerson.setIs_follow(0);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLoginFollow() {
            }
        });
    }
}
