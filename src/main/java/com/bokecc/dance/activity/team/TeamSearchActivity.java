/*
 * Lets the user search teams by keyword and shows the matches in a pull-to-refresh list that
 * fetches further pages as the user scrolls near its end. A keyword from the intent extra "key"
 * only prefills the box. Each search-button tap starts a fresh search by clearing the list,
 * resetting page, hasMore and loading, and bumping searchGeneration. searchTeams allows only one
 * request at a time, guarded by loading. Its callbacks ignore any reply whose captured generation
 * is out of date, so results from an older search never mix into the current list.
 */
package com.bokecc.dance.activity.team;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.NearbyTeamAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.views.ClearableEditText;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.NearbyTeam;

import java.util.ArrayList;
import java.util.List;

public class TeamSearchActivity extends BaseActivity {

    @BindView(com.ixdatia.fitness.R.id.ivback)
    ImageView mIvback;
    @BindView(com.ixdatia.fitness.R.id.tv_back)
    TextView mTvBack;
    @BindView(butterknife.R.id.title)
    TextView mTitle;
    @BindView(com.ixdatia.fitness.R.id.ivfinish)
    ImageView mIvfinish;
    @BindView(R.id.et_team_search)
    ClearableEditText mEtTeamSearch;
    @BindView(R.id.tv_team_search)
    TextView mTvTeamSearch;
    @BindView(R.id.listView_follow)
    PullToRefreshListView mPullToRefreshListView;
    @BindView(R.id.empty_view)
    LinearLayout mEmptyView;

    /**
     * Set while a request is in flight, so searchTeams never runs two requests at once for the same
     * search. Cleared in both the success and failure paths.
     */
    private boolean loading = false;
    /**
     * Counts searches started from the button. Each request captures the value at send time and
     * drops its reply if the count has moved on. For example, a page-2 request sent under
     * generation 3 is ignored once a new search raises the count to 4.
     */
    private int searchGeneration = 0;
    /**
     * Next page to request, starting at 1. It is raised only after a non-empty page arrives. While
     * it is 1, a reply replaces the list instead of appending to it.
     */
    private int page = 1;
    /**
     * Becomes false once a page comes back null or empty, which stops the scroll listener from
     * requesting more. A new search sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Passed to the adapter at creation. The code changes it in place and then calls
     * notifyDataSetChanged so the list redraws.
     */
    private List<NearbyTeam> teams = new ArrayList<>();
    private NearbyTeamAdapter adapter;
    /**
     * Starts as the intent extra and is replaced by the box text on each search tap. Every later
     * page request reuses it.
     */
    private String searchKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_search);
        ButterKnife.bind(this);
        searchKeyword=getIntent().getStringExtra("key");
        initTitleBar();
        mTvTeamSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Only a non-empty box starts a search. Otherwise a toast is shown and the current
                // results stay as they are.
                if (mEtTeamSearch.getText().toString().length() > 0) {
                    searchKeyword = mEtTeamSearch.getText().toString();
                    // The list is emptied and paging restarted before the request. Clearing
                    // loading lets searchTeams proceed even while an older request is pending, and
                    // the generation bump makes that older reply be ignored when it arrives.
                    teams.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    hasMore = true;
                    loading = false;
                    searchGeneration++;
                    searchTeams(searchKeyword);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEtTeamSearch.getEditText().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    ToastUtil.getInstance().showToastSafe(currentActivity, "搜索内容为空");
                }
            }
        });
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView_follow);
        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on every scroll-state change while the last visible row is within eight of
                // the end. For example, with 20 rows a last visible position of 12 or more
                // triggers a load. Repeated triggers are absorbed by the loading check in
                // searchTeams.
                if (mPullToRefreshListView.getRefreshableView().getLastVisiblePosition() >= mPullToRefreshListView.getRefreshableView().getCount() - 8) {

                    if (NetWorkHelper.isNetworkConnected(GlobalApplication.getAppContext())) {
                        if (hasMore) {
                            searchTeams(searchKeyword);
                        }
                    } else {
                        // Without a network no request is made; a toast is posted half a second
                        // later instead.
                        new Handler().postDelayed(new Runnable() {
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
        // The adapter wraps the teams list. The search click handler uses it only when tapped,
        // which happens after onCreate has finished.
        adapter = new NearbyTeamAdapter(currentActivity, teams);
        mPullToRefreshListView.setAdapter(adapter);
    }

    /**
     * Must run after searchKeyword is read from the intent, because it copies that keyword into
     * the search box.
     */
    private void initTitleBar() {
        mTvBack.setVisibility(View.VISIBLE);
        mIvfinish.setVisibility(View.GONE);
        mTitle.setText("搜索舞队");
        mTitle.setVisibility(View.VISIBLE);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                CommonUtils.hideKeyboard(currentActivity,mEtTeamSearch);
                finish();
            }
        });
        mEtTeamSearch.setSearchBg(R.drawable.home_search_background);
        mEtTeamSearch.sethint(getString(R.string.team_search_tips));
        if (!TextUtils.isEmpty(searchKeyword))
            mEtTeamSearch.setText(searchKeyword);
        mEtTeamSearch.setFocusable(true);
        mEtTeamSearch.setFocusableInTouchMode(true);
        mEtTeamSearch.getEditText().requestFocus();
        // Showing the keyboard is delayed by 200 ms instead of being done during onCreate. The
        // flag 1 passed to showSoftInput is InputMethodManager.SHOW_IMPLICIT.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtTeamSearch.getEditText(), 1);
            }
        }, 200);
    }

    /**
     * Requests the page held in page for the keyword, or returns at once if a request is already
     * in flight, so scroll events can call it freely. The current generation clears loading again
     * on both success and failure.
     */
    private void searchTeams(String keyword) {
        if (loading) {
            return;
        }
        loading = true;
        // Captured at send time so both callbacks can tell whether a newer search has replaced
        // this one.
        final int generation = searchGeneration;
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getSearchNearbyTeam(page, keyword), new SimpleResponseCallback<List<NearbyTeam>>() {
            @Override
            public void onSuccess(List<NearbyTeam> result, ResponseCallback.ResponseInfo info) throws Exception {
                if (generation != searchGeneration) {
                    return;
                }
                handleSearchResult(result, info);
            }

            public void handleSearchResult(List<NearbyTeam> nearbyTeamList, ResponseCallback.ResponseInfo info) throws Exception {
                if (mPullToRefreshListView != null) {
                    mPullToRefreshListView.onRefreshComplete();
                }
                // A non-empty page shows the list and advances page. A null or empty page ends
                // paging, and swaps the list for the empty view only when nothing has been loaded
                // at all.
                if (nearbyTeamList != null && nearbyTeamList.size() > 0) {
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    // page still holds the number just requested here, so page 1 replaces whatever
                    // the list holds instead of appending to it.
                    if (page == 1) {
                        teams.clear();
                    }
                    teams.addAll(nearbyTeamList);
                    adapter.notifyDataSetChanged();
                    page++;
                } else {
                    hasMore = false;

                    if (teams.size() == 0) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        mPullToRefreshListView.setVisibility(View.GONE);
                    }
                }
                loading = false;
            }

            @Override
            public void onFailure(String reason, int errorCode) throws Exception {
                if (generation != searchGeneration) {
                    return;
                }
                // A failure leaves page and hasMore unchanged, so the next scroll near the end
                // retries the same page.
                ToastUtil.getInstance().showToastSafe(getApplicationContext(), reason);
                loading = false;
                if (mPullToRefreshListView != null) {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        });

    }

}
