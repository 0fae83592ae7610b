/*
 * Searches for teachers by name as the user types and shows the matches in a paged RecyclerView
 * inside a pull layout. When the first page comes back empty, a not-found text appears instead.
 * Each text change resets to the first page and calls requestDaRens. Its callbacks pass results to
 * showResults, which replaces or extends the list and advances page. Scrolling to the bottom
 * fetches the next page, and pulling down reloads from the first one. The loading, hasMore, page
 * and requestSeq fields tie these paths together. Views are bound in onCreateView and unbound in
 * onDestroyView.
 */
package com.bokecc.dance.fragment;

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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.adapter.DaRenSearchAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.views.ClearableEditText;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.model.DaRenSearchModel;
import com.ixdatia.datasdk.model.SearchKey;
import com.ixdatia.fitness.R;

import java.util.ArrayList;
import java.util.List;

public class DaRenSearchFragment extends BaseFragment {
    @BindView(R.id.pull_layout)
    SmartPullableLayout mPullLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.edt_search)
    ClearableEditText mEtSearch;
    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(com.bokecc.dance.R.id.tv_no_result)
    TextView mTvNoResult;

    private DaRenSearchAdapter adapter;

    Unbinder binder;
    /**
     * This is true from the moment a request is sent until the current request's reply or failure
     * is handled. While it is true, onBottom and pull-down do not start another request.
     */
    private boolean loading = false;
    /**
     * This becomes false when a page comes back empty, which stops onBottom from asking for more
     * pages until a non-empty page sets it back.
     */
    private boolean hasMore = true;
    /**
     * This holds only the rows of the first page handed to the adapter; later pages are appended
     * through adapter.addItems and never enter this list.
     */
    private ArrayList<DaRenSearchModel> daRens = new ArrayList();
    private int firstPage = 0;
    /**
     * This is the next page to fetch. It starts at firstPage (0) and showResults increments it
     * after each non-empty page.
     */
    private int page = this.firstPage;
    private int lastRequestedPage = this.page;
    /**
     * Each request increments this value and its callbacks capture the new one, so only the newest
     * request may touch views. For example, typing "a" then "ab" sends seq 1 then 2, and a late
     * reply for seq 1 is dropped.
     */
    private int requestSeq = 0;
    private String searchKeyword;

    public static DaRenSearchFragment newInstance() {
        return new DaRenSearchFragment();
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.bokecc.dance.R.layout.fragment_daren_search, container, false);
        binder = ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    /**
     * The listeners are registered before the adapter exists, which is why their code checks
     * adapter for null. The adapter is not attached to the RecyclerView here; showResults attaches
     * it on the first non-empty first page.
     */
    private void initViews() {
        setupSearchListeners();
        setupPullAndScroll();
        adapter = new DaRenSearchAdapter(getHostActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHostActivity(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Setting no item animator means setItems and addItems redraw the rows without change
        // animations.
        mRecyclerView.setItemAnimator(null);
        requestEditFocus();
    }

    private void requestEditFocus() {
        mEtSearch.getEditText().requestFocus();
    }

    private void setupSearchListeners() {
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        mEtSearch.setSearchBg(com.bokecc.dance.R.drawable.daren_search_background);
        mEtSearch.setSearchIcon(0xffffffff);
        mEtSearch.sethint("输入达人老师名称");
        mEtSearch.setOnClearListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field makes afterTextChanged take its empty branch, which clears
                // the list and hides both the list and the not-found text.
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
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Any newline is removed and the stripped text is written back instead of being
                // searched. A search runs only on a pass where the text contains no newline.
                String result = editable.toString().replace("\n", "");
                if (!result.equals(editable.toString())) {
                    mEtSearch.setText(result);
                } else {
                    searchKeyword = result.trim();
                    if (result.trim().length() > 0) {
                        mEtSearch.setClearButtonVisibility(View.VISIBLE);
                        // Every non-blank edit restarts from the first page. Earlier in-flight
                        // replies are then ignored through requestSeq.
                        page = firstPage;
                        requestDaRens();
                    } else {
                        mEtSearch.setClearButtonVisibility(View.GONE);
                        // searchKeyword was just set to the empty trimmed text, so this branch
                        // always clears the list.
                        if (TextUtils.isEmpty(searchKeyword)) {
                            daRens.clear();
                            if (adapter != null) {
                                adapter.setItems(daRens);
                            }
                        }
                        // With no keyword, both the list and the not-found text are hidden.
                        mPullLayout.setVisibility(View.INVISIBLE);
                        mTvNoResult.setVisibility(View.GONE);
                    }
                }
            }
        });
        mEtSearch.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // 搜索键
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String keyword = mEtSearch.getEditText().getText().toString();
                    String hint = mEtSearch.getEditText().getHint().toString();

                    // If the field is empty and its hint differs from that string resource, the
                    // hint is used as the keyword and written into the field.
                    if (keyword.length() == 0 && !getString(com.bokecc.dance.R.string.input_search_content2).equals(hint)) {
                        keyword = hint;
                        mEtSearch.setText(keyword);
                    }


                    if (keyword.length() > 0) {
                        SearchKey data = new SearchKey();
                        data.keyword = keyword;
                    } else {
                        ToastUtil.getInstance()
                                .showToastSafe(getActivity(), "请输入搜索内容");
                    }

                    // Returning true consumes the search action; any other action returns false
                    // and keeps its default handling.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This nulls the bound view fields. It relies on onCreateView having set binder.
        binder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marks the screen as loading, records which page was asked for, and takes a new sequence
     * number. It then requests that page for searchKeyword, passing "0" as a fixed third argument.
     */
    private void requestDaRens() {
        loading = true;
        if (adapter != null) {
            adapter.setLoading(true);
        }
        lastRequestedPage = page;
        final int seq = ++requestSeq;

        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getSearchedDaRen(page, searchKeyword, "0"),
                new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object result, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        // The raw result is cast unchecked to a list of DaRenSearchModel.
                        handleResults((List) result, responseInfo);
                    }

                    public void handleResults(List<DaRenSearchModel> result, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        // The response may arrive after the screen is gone. In that case views are
                        // left untouched. A reply to an older request is ignored as well.
                        if (seq != requestSeq || isActivityInvalid(getActivity())) {
                            return;
                        }
                        // If the keyword was cleared while the request was in flight, only the
                        // loading state is reset and the results are discarded.
                        if (TextUtils.isEmpty(searchKeyword)) {
                            loading = false;
                            mPullLayout.stopPullBehavior();
                            if (adapter != null) {
                                adapter.setLoading(false);
                            }
                            return;
                        }
                        // A null or empty list goes to showResults(null), which handles the
                        // no-results and end-of-pages cases.
                        if (result != null && result.size() > 0) {
                            showResults(result);
                        } else {
                            showResults(null);
                        }
                        // loading is reset only after showResults has advanced page, so the next
                        // onBottom asks for the following page.
                        loading = false;
                        mPullLayout.stopPullBehavior();
                        if (adapter != null) {
                            adapter.setLoading(false);
                        }
                    }

                    @Override
                    public void onFailure(String msg, int errorCode) throws Exception {
                        // A stale reply or a gone activity is ignored. Otherwise the message is
                        // shown and loading is reset. page is left unchanged, so the next bottom
                        // scroll retries the same page.
                        if (seq != requestSeq || isActivityInvalid(getActivity())) {
                            return;
                        }
                        ToastUtil.getInstance().showToast5(msg);
                        loading = false;
                        mPullLayout.stopPullBehavior();
                        if (adapter != null) {
                            adapter.setLoading(false);
                        }
                    }
                });
    }

    protected void showResults(@Nullable List<DaRenSearchModel> daRens) {
        if (daRens != null && daRens.size() > 0) {
            mPullLayout.setVisibility(View.VISIBLE);
            mTvNoResult.setVisibility(View.GONE);
            // The results count as a first page when either page or lastRequestedPage is
            // firstPage. They then replace the list; otherwise they are appended.
            if (page == firstPage || lastRequestedPage == firstPage) {
                if (mRecyclerView != null && mRecyclerView.getAdapter() == null) {
                    mRecyclerView.setAdapter(adapter);
                }
                this.daRens.clear();
                this.daRens.addAll(daRens);

                if (adapter != null) {
                    adapter.setItems(this.daRens);
                }

            } else {
                if (adapter != null) {
                    adapter.addItems(daRens);
                }
            }
            // For example, page 0 loads and page becomes 1. The bottom scroll then requests page
            // 1, and if that returns rows page becomes 2.
            page++;
            hasMore = true;
        } else {
            hasMore = false;
            // An empty first page with a keyword clears the list. The swap to the not-found text,
            // formatted with the keyword, is posted to run on a later pass of the UI thread.
            if (this.page == firstPage) {
                if (TextUtils.isEmpty(searchKeyword)) {
                    mPullLayout.setVisibility(View.VISIBLE);
                    mTvNoResult.setVisibility(View.GONE);
                } else {
                    this.daRens.clear();
                    if (adapter != null) {
                        adapter.setItems(this.daRens);
                    }
                    mPullLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mPullLayout.setVisibility(View.INVISIBLE);
                            mTvNoResult.setVisibility(View.VISIBLE);
                            mTvNoResult.setText(String.format(getResources().getString(com.bokecc.dance.R.string.not_found_daren), searchKeyword));
                        }
                    });
                }
            } else {
                // An empty later page leaves the list on screen. hasMore is now false, so no
                // further pages are requested.
                mPullLayout.setVisibility(View.VISIBLE);
                mTvNoResult.setVisibility(View.GONE);
            }
        }
        // The footer shows loading while more pages may follow. The fixed empty-state text is
        // passed only when the first page produced no rows. The adapter is used here without a
        // null check.
        if (this.page != firstPage || hasMore) {
            adapter.setLoading(hasMore);
        } else {
            adapter.setLoadingState(hasMore, "暂无数据");
        }
    }

    private void setupPullAndScroll() {
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(mPullLayout) {

            @Override
            public void onBottom() {
                super.onBottom();
                // Without a network connection no request is made, and an error toast appears
                // after 500 ms through a Handler on the current thread's looper.
                if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
                    if (!loading && hasMore) {
                        requestDaRens();
                    }
                } else {
                    Handler handler = new Handler();
                    handler.postDelayed(new NetworkErrorTask(), 500);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        mPullLayout.setOnPullListener(new SmartPullableLayout.OnPullListener() {
            @Override
            public void onPullDown() {
                // Pull-down restarts from the first page unless a request is already running.
                if (!loading) {
                    page = firstPage;
                    requestDaRens();
                }
            }

            @Override
            public void onPullUp() {

            }
        });
        // Pull-up is disabled, so further pages are fetched only through onBottom.
        mPullLayout.setPullUpEnabled(false);
        mPullLayout.setDownpullAction(false);
    }

    /**
     * Being a static nested class, this task holds no reference to the fragment and shows its
     * toast with the application context.
     */
    private static class NetworkErrorTask implements Runnable {

        @Override
        public void run() {
            ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext().getApplicationContext(), "网络连接失败!请检查网络是否打开");
        }
    }
}
