/*
 * Base activity for a pull-to-refresh paged list. Subclasses supply the layout, title bar, list
 * view, adapter, empty view and the request for a page, and this class drives the loading. The
 * first page loads on creation and on pull-down, and later pages load from scroll-state changes
 * near the end of the list. page, hasMore, nextPageKey and isLoading are shared state.
 * getPageRequest is called after page and nextPageKey are set, so it can read them. Results
 * replace items on page 1 or are appended otherwise, and then page advances.
 */
package com.bokecc.basic;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.app.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.BaseModel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListActivity<T> extends BaseActivity implements AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener {
    /**
     * Number of the next page to request. It starts at 1 and increases only after a non-empty
     * result.
     */
    protected int page = 1;
    protected boolean hasMore = true;

    protected String nextPageKey;

    /**
     * Set when a request starts and cleared in its success or failure path; it blocks overlapping
     * scroll loads.
     */
    private boolean isLoading;

    protected PullToRefreshListView listView;
    protected View emptyView;
    protected BaseAdapter adapter;
    protected List<T> items = new ArrayList<T>();

    /**
     * Order matters. The content view must exist before the hooks run, and loadFirstPage fires
     * the first load only after the list is wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initTitleBar();
        setUpListView();
        loadFirstPage();
    }

    protected abstract int getLayoutId();

    protected abstract void initTitleBar();

    protected abstract void initEmptyView();

    protected abstract void initListView();

    protected abstract Observable<BaseModel<List<T>>> getPageRequest();

    /**
     * initListView runs first. listView, adapter and emptyView must be set by then,
     * because the following lines use them directly.
     */
    private void setUpListView() {
        initListView();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        initEmptyView();
        listView.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Example: with 40 rows, a scroll-state change once the last visible position reaches 35 or
     * more triggers the next page.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 距离末尾不足5条时加载下一页
        boolean isBottom = (listView.getRefreshableView().
                getLastVisiblePosition() >= (listView.getRefreshableView()
                .getCount() - 5));
        // No load starts while listView.isRefreshing() is true, while a page request is pending, or after a later page has come back empty.
        if (isBottom && hasMore && !listView.isRefreshing() && !isLoading) {
            AppLogger.info(tag, "onScrollStateChanged: ishashMore : " + hasMore + "  isLoadingData : " + listView.isRefreshing());
            loadPage(getPageRequest());
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        listView.setRefreshing();
        loadFirstPage();
    }

    private void loadFirstPage() {
        // Paging state is reset before the request is built, so page 1 is requested without state
        // left over from earlier pages.
        page = 1;
        hasMore = true;
        nextPageKey = "";
        loadPage(getPageRequest());
    }

    private void loadPage(Observable<BaseModel<List<T>>> observable) {
        isLoading = true;
        ApiRequestHelper.getInstance().requestWithCallback(this, observable, new SimpleResponseCallback<List<T>>() {
            @Override
            public void onSuccess(List<T> data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                onDataLoaded(data, responseInfo);
            }

            @Override
            public void onFailure(String message, int errorcode) throws Exception {
                onError(message);
            }
        });
    }

    private void onDataLoaded(List<T> list, ResponseCallback.ResponseInfo responseInfo) {
        isLoading = false;
        // Runs on every success, so the pull-down indicator is cleared whether or not data
        // arrived.
        listView.onRefreshComplete();
        if (list != null && !list.isEmpty()) {
            // Page 1 replaces items, so a refresh drops rows from earlier pages.
            if (page == 1) {
                items.clear();
                items.addAll(list);
                if (items.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                items.addAll(list);
            }

            nextPageKey = responseInfo.getTag();// 多页类型取得下页数据Key
            adapter.notifyDataSetChanged();
            // Example: after two non-empty pages, page is 3.
            page++;
        } else {
            // An empty first page shows the empty view and clears old rows. An empty later page
            // only sets hasMore to false, which stops scroll loads until a refresh resets it.
            if (page == 1) {
                //没有数据
                emptyView.setVisibility(View.VISIBLE);
                items.clear();
                adapter.notifyDataSetChanged();
            } else {
                hasMore = false;
            }
        }
    }

    private void onError(String message) {
        // page and hasMore stay unchanged on failure, so the next scroll or refresh requests the
        // same page again.
        isLoading = false;
        listView.onRefreshComplete();
        ToastUtil.getInstance().showToast5(message);
    }
}
