/*
 * Shows the signed-in user's followed DaRen list for sending gifts, with a search box that
 * refilters the list as the user types. Each trigger feeds requestDaRenList: the first load, a
 * text change, a pull-down and a scroll to the bottom. It records the keyword and requested page,
 * calls the followed-list service and passes the reply to showDaRenList. The fields page,
 * requestPage, keyword, loading and hasMore tie these steps together. Setting page to 0 makes a
 * reply replace the list, while page taken from the reply makes later bottom scrolls append. A
 * success or failure reply whose text query parameter differs from the current keyword is dropped.
 */
package com.bokecc.dance.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.adapter.DaRenSendGiftAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.views.ClearableEditText;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.DaRenFollowedModel;
import com.ixdatia.datasdk.model.DaRenSearchModel;
import com.ixdatia.datasdk.model.SearchKey;
import com.ixdatia.fitness.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class DaRenSendGiftFragment extends BaseFragment {
    @BindView(R.id.header)
    View mHeader;
    @BindView(R.id.edt_search)
    ClearableEditText mEtSearch;
    @BindView(R.id.iv_back)
    ImageView mIvBack;

    @BindView(R.id.pull_layout)
    SmartPullableLayout mPullLayout;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(com.bokecc.dance.R.id.tv_no_result)
    TextView mTvNoResult;

    /**
     * Set by requestDaRenList and cleared at the end of the response handlers; onBottom and
     * onPullDown send nothing while it is true.
     */
    private boolean loading = false;
    /**
     * Becomes true when a reply brings a non-empty list and false when it brings none; onBottom
     * asks for another page only while it is true.
     */
    private boolean hasMore = true;
    /**
     * Current search text, trimmed; an empty string means the unfiltered list. The response
     * handlers compare it with the request's text parameter.
     */
    private String keyword;
    /**
     * Holds only the list shown after a refresh; later pages go straight to the adapter through
     * addItems.
     */
    private ArrayList<DaRenSearchModel> dataList = new ArrayList<>();
    //当前页码
    private int page = 0;
    //接口调用请求时的页码
    private int requestPage = 0;

    private DaRenSendGiftAdapter adapter;
    /**
     * True while the box holds non-blank text; a pull-down then only stops the pull animation.
     */
    private boolean searching = false;
    Unbinder binding;

    public static DaRenSendGiftFragment newInstance() {
        return new DaRenSendGiftFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must come first because initViews and loadInitialData use the bound views, and
        // the first reply needs the adapter made in initViews.
        View view = inflater.inflate(com.bokecc.dance.R.layout.fragment_daren_sendgift, container, false);
        binding = ButterKnife.bind(this, view);
        initViews();
        loadInitialData();
        return view;
    }

    private void initViews() {
        initSearchBar();
        initListeners();

        // Created here but attached to the RecyclerView only when the first non-empty page arrives
        // in showDaRenList.
        adapter = new DaRenSendGiftAdapter(getHostActivity());
        LinearLayoutManager llm = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(llm);
        // With no item animator, replacing the whole list on each keystroke redraws without change
        // animations.
        mRecyclerView.setItemAnimator(null);

        // After 100 ms the header fades from 0.1 to full opacity over 50 ms; the isFinishing check
        // skips this if the activity is already closing.
        mHeader.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getHostActivity().isFinishing()) {
                    return;
                }
                ObjectAnimator showSearchBarAni = ObjectAnimator.ofFloat(mHeader, "alpha", new float[]{0.1F, 1.0F});
                showSearchBarAni.setDuration(50);
                showSearchBarAni.start();
            }
        }, 100);
    }

    private void initSearchBar() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                getActivity().finish();
            }
        });
        mEtSearch.setSearchBg(com.bokecc.dance.R.drawable.daren_search_background);
        mEtSearch.setSearchIcon(-1);
        mEtSearch.sethint("搜索我关注的达人老师");

        mEtSearch.setOnClearListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                mEtSearch.getEditText().setText("");
                mEtSearch.getEditText().requestFocus();
            }
        });
        mEtSearch.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mEtSearch.getEditText().getText().toString().length();
                }
            }
        });
        mEtSearch.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //搜索逻辑处理
                String sstr = s.toString().replace("\n", "");
                // If newlines were stripped, the box is reset to the clean text, which fires this
                // watcher again, so only that second pass sends a request. Example: pasting "ab\n"
                // sets "ab" and returns, and the next call searches "ab".
                if (!sstr.equals(s.toString())) {
                    mEtSearch.setText(sstr);
                    return;
                }
                // Every text change restarts at page 0, so the reply replaces the list instead of
                // appending.
                page = 0;
                keyword = sstr.trim();
                if (sstr.trim().length() > 0) {
                    searching = true;
                    mEtSearch.setClearButtonVisibility(View.VISIBLE);
                    // Each keystroke sends a request; replies for earlier text are dropped by the
                    // keyword check in requestDaRenList.
                    requestDaRenList(keyword);
                } else {
                    searching = false;
                    mEtSearch.setClearButtonVisibility(View.GONE);
                    // Clearing the box reloads the unfiltered list and shows the list again in
                    // case the no-result text was visible.
                    requestDaRenList("");

                    mPullLayout.setVisibility(View.VISIBLE);
                    mTvNoResult.setVisibility(View.GONE);
                }
            }
        });
        mEtSearch.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is consumed by returning true; other actions
                // return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String name = mEtSearch.getEditText().getText().toString();
                    String hint = mEtSearch.getEditText().getHint().toString();
                    // With an empty box, the hint is copied in unless it equals the
                    // input_search_content2 string; setting the text fires the watcher, which runs
                    // the search.
                    if (name.length() == 0) {
                        if (!getString(com.bokecc.dance.R.string.input_search_content2).equals(hint)) {
                            name = hint;
                            mEtSearch.setText(name);
                        }
                    }
                    if (name.length() > 0) {
                        SearchKey searchKey = new SearchKey();
                        searchKey.keyword = name;
                    } else {
                        // Reached when both the box and a usable hint are empty.
                        ToastUtil.getInstance().showToastSafe(getActivity(), "请输入搜索内容");
                    }
                    return true;
                }
                return false;
            }
        });
    }


    /** Before the page closes, the search input gives up the soft keyboard. */
    public void onExit() {
        // The checks make this a no-op once the views are unbound or the fragment is detached.
        if (mEtSearch != null && getActivity() != null) {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                    getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
            }
        }
    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings, which sets the bound view fields back to null.
        binding.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void lazyLoad() {
    }

    private void loadInitialData() {
        // Offline, no request is made; a toast is posted after 500 ms and the list stays empty.
        if (NetWorkHelper.isConnected(getActivity().getApplicationContext())) {
            searching = false;
            requestDaRenList("");
        } else {
            new Handler().postDelayed(new NetworkErrorTask(), 500);
        }
    }

    /**
     * Fetches one page for the given keyword, using the page field as the page number, and copies
     * it into requestPage so showDaRenList can tell a first page from a later one.
     */
    private void requestDaRenList(String keyword) {
        // Stored before the call so the reply can be matched against the latest query.
        this.keyword = keyword;
        loading = true;
        if (adapter != null) {
            adapter.setLoading(true);
        }
        requestPage = this.page;
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getFollowedDaRenList(
                AccountUtils.getUserId(), page, keyword
        ).enqueue(new CommonCallBack<DaRenFollowedModel>() {
            @Override
            public void deliverSuccess(Call<BaseModel<DaRenFollowedModel>> call, BaseModel<DaRenFollowedModel> model) {
                // Replies that arrive after the host activity is no longer valid are ignored.
                if (isActivityInvalid(getHostActivity())){
                    return;
                }
                //丢弃与当前搜索词不一致的返回结果
                if (call != null && call.request() != null && call.request().url() != null && call.request().url().queryParameter("text") != null) {
                    String key = call.request().url().queryParameter("text");
                    AppLogger.debug("DaRenSendGiftFragment", " key = " + key + " mkey = " + DaRenSendGiftFragment.this.keyword);
                    // Example: typing "a" then "ab" sends two requests; if the "a" reply arrives
                    // last, its text is "a" while keyword is "ab", so it returns without touching
                    // the list. With no text parameter the check is skipped.
                    if (!key.equals(DaRenSendGiftFragment.this.keyword)) {
                        return;
                    }
                }

                // A reply with no data or an empty list is passed on as null, which showDaRenList
                // treats as the end of results or no match.
                if (model != null && model.getDatas() != null && model.getDatas().getList() != null && model.getDatas().getList().size() > 0) {
                    DaRenFollowedModel model1 = model.getDatas();
                    // Gift name and flower count are taken only from the first page of the
                    // unfiltered list.
                    if (page == 0 && TextUtils.isEmpty(keyword) && adapter != null) {
                        adapter.setGiftInfo(model1.getGift_name(), model1.getFlower_num());
                    }
                    showDaRenList(model1.getList());
                    // The next page number comes from the server reply rather than a local
                    // increment; it is stored after showDaRenList, so that call still sees the
                    // requested page.
                    page = model1.getPage();
                } else {
                    showDaRenList(null);
                }
                loading = false;
                mPullLayout.stopPullBehavior();
                if (adapter != null) {
                    adapter.setLoading(false);
                }
            }
            // Server-reported errors only end the loading state; the list stays as it was and no
            // keyword check is made.
            @Override
            public void onErrorMessage(String reason) {
                super.onErrorMessage(reason);
                if (isActivityInvalid(getHostActivity())){
                    return;
                }
                loading = false;
                mPullLayout.stopPullBehavior();
                if (adapter != null) {
                    adapter.setLoading(false);
                }
            }

            @Override
            public void deliverFailure(Call<BaseModel<DaRenFollowedModel>> call, Throwable t) {
                if (isActivityInvalid(getHostActivity())){
                    return;
                }
                if (call != null && call.request() != null && call.request().url() != null && call.request().url().queryParameter("text") != null) {
                    String key = call.request().url().queryParameter("text");
                    AppLogger.debug("DaRenSendGiftFragment", " key = " + key + " mkey = " + DaRenSendGiftFragment.this.keyword);
                    if (!key.equals(DaRenSendGiftFragment.this.keyword)) {
                        return;
                    }
                }

                // The toast text comes from CommonUtils.getErrorMessage, given the exception and
                // the home_select_failed string.
                ToastUtil.getInstance().showToastSafe(getHostActivity(), CommonUtils.getErrorMessage(getHostActivity(), t, com.bokecc.dance.R.string.home_select_failed));

                loading = false;
                mPullLayout.stopPullBehavior();
                if (adapter != null) {
                    adapter.setLoading(false);
                }
            }
        });
    }

    /**
     * Applies one reply. A non-empty list replaces the contents on a first page or is appended
     * otherwise. A null or empty list ends paging and, for a keyword search on page 0, shows the
     * not-found text. The adapter's footer state is then updated.
     */
    protected void showDaRenList(@Nullable List<DaRenSearchModel> list) {
        if (list != null && list.size() > 0) {
            mPullLayout.setVisibility(View.VISIBLE);
            mTvNoResult.setVisibility(View.GONE);
            // Replacement happens when the request was for page 0 or page is still 0.
            if (requestPage == 0 || page == 0) {
                //刷新逻辑处理
                if (mRecyclerView != null && mRecyclerView.getAdapter() == null) {
                    // Attaching the adapter only now keeps the RecyclerView empty until the first
                    // results arrive.
                    mRecyclerView.setAdapter(adapter);
                }
                dataList.clear();
                dataList.addAll(list);
                if (adapter != null) {
                    adapter.setItems(dataList);
                }
            } else {
                if (adapter != null) {
                    adapter.addItems(list);
                }
            }
            hasMore = true;
        } else {
            hasMore = false;
            // Example: searching "xyz" with no match on page 0 clears the list and shows
            // not_found_daren formatted with "xyz"; an empty reply on a later page only turns off
            // the footer loader and keeps the list.
            if (page == 0 && !TextUtils.isEmpty(keyword)) {
                dataList.clear();
                if (adapter != null) {
                    adapter.setItems(dataList);
                }
                // These visibility changes are posted, so they run on a later turn of the UI
                // thread's message queue.
                mPullLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mPullLayout.setVisibility(View.INVISIBLE);
                        mTvNoResult.setVisibility(View.VISIBLE);
                        mTvNoResult.setText(String.format(getResources().getString(com.bokecc.dance.R.string.not_found_daren), keyword));
                    }
                });
            } else {
                mPullLayout.setVisibility(View.VISIBLE);
                mTvNoResult.setVisibility(View.GONE);
            }
        }
        // On page 0 with nothing more, the footer shows the 暂无数据 text; otherwise the footer loader
        // shows exactly while hasMore is true.
        if (page == 0 && !hasMore) {
            adapter.setLoadingState(hasMore, "暂无数据");
        } else {
            adapter.setLoading(hasMore);
        }
    }

    /**
     * Being a static nested class, it holds no reference to the fragment, and it uses the
     * application context for the toast.
     */
    private static class NetworkErrorTask implements Runnable {
        NetworkErrorTask() {
        }

        @Override
        public void run() {
            ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext().getApplicationContext(), "网络连接失败!请检查网络是否打开");
        }
    }

    private void initListeners() {
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(mPullLayout) {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onBottom() {
                super.onBottom();
                // Reaching the bottom asks for the next page with the current keyword, skipped
                // while a request is running or after an empty reply; offline it only posts the
                // delayed toast.
                if (NetWorkHelper.isConnected(getActivity().getApplicationContext())) {
                    if (!loading && hasMore) {
                        requestDaRenList(keyword);
                    }
                } else {
                    new Handler().postDelayed(new NetworkErrorTask(), 500);
                }
            }
        });

        mPullLayout.setOnPullListener(new SmartPullableLayout.OnPullListener() {
            @Override
            public void onPullUp() {

            }

            @Override
            public void onPullDown() {
                // When not searching, a pull-down reloads page 0 of the unfiltered list.
                if (!loading) {
                    if (!searching) {
                        page = 0;
                        requestDaRenList("");
                    } else {
                        mPullLayout.stopPullBehavior();
                    }
                }
            }
        });

        // Pull-up loading is off; paging relies on onBottom from the scroll listener.
        mPullLayout.setPullUpEnabled(false);
        mPullLayout.setDownpullAction(false);
    }

    /**
     * INVISIBLE hides the header but keeps its space in the layout.
     */
    public void hideHeader(){
        mHeader.setVisibility(View.INVISIBLE);
    }
}
