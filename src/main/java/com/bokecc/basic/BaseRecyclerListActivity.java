/*
 * RecyclerView version of the paged-list base. Subclasses supply the layout, views, layout
 * manager, adapter, optional header and empty views, and the page request; this class wires them
 * together and loads pages. The first page loads in onCreate, and later pages load when the scroll
 * listener reports the bottom. Shared page, hasMore, nextPageKey and loading fields track
 * progress. Each result replaces or extends items, and then finalAdapter is notified.
 */
package com.bokecc.basic;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.ixdatia.datasdk.model.BaseModel;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerListActivity<T> extends BaseActivity {
    protected int page = 1;
    protected boolean hasMore = true;
    protected String nextPageKey;

    protected RecyclerView recyclerView;
    protected View emptyView;
    protected View headerView;
    protected RecyclerView.Adapter adapter;
    /**
     * The adapter actually set on recyclerView: headerWrapper when a header exists, otherwise
     * adapter itself. All data notifications go through it.
     */
    protected RecyclerView.Adapter finalAdapter;
    protected HeaderAndFooterWrapper headerWrapper;
    protected List<T> items = new ArrayList<T>();

    protected boolean loading;// 数据正在获取吗？

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding follows setContentView so that annotated views can be found in the inflated
        // layout.
        ButterKnife.bind(this);
        initTitleBar();
        initViews();
        initRecyclerView();
        refresh();
    }

    protected abstract int getLayoutId();

    protected abstract void initTitleBar();

    protected abstract void initViews();

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract void initExtra();

    /**
     * adapter and any headerView must be set by initAdapter or initExtra. The wrapping decision
     * is made once, here.
     */
    private void initRecyclerView() {
        initAdapter();
        recyclerView.setLayoutManager(createLayoutManager());
        initExtra();
        // headerView is read only once, here, so setting it later has no effect on the wrapping.
        if(headerView != null) {
            headerWrapper = new HeaderAndFooterWrapper<Object>(adapter);
            headerWrapper.addHeaderView(headerView);
            finalAdapter =  headerWrapper;
        } else {
            finalAdapter =  adapter;
        }
        recyclerView.setAdapter(finalAdapter);
        initEmptyView();

        // emptyView is optional in this class, and every use of it is null-checked.
        if(emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                AppLogger.info(tag, "onBottom: isHasMore : " + hasMore + "  isLoadingData : " + loading);
                // loading prevents a second request while one is pending, and hasMore stops
                // requests after an empty later page.
                if (!loading && hasMore) {
                    loadPage(getPageRequest());
                }
            }

            @Override
            public void onCScrollStateChanged(int state, int dy) {
                super.onCScrollStateChanged(state, dy);
            }
        });
    }

    protected abstract void initEmptyView();

    protected abstract void initAdapter();

    protected abstract Observable<BaseModel<List<T>>> getPageRequest();

    /**
     * Called only from onCreate; it resets paging so the first request starts at page 1.
     */
    private void refresh() {
        page = 1;
        hasMore = true;
        nextPageKey = "";
        loadPage(getPageRequest());
    }

    private void loadPage(Observable<BaseModel<List<T>>> observable) {
        loading = true;
        ApiRequestHelper.getInstance().requestWithCallback(this, observable, new SimpleResponseCallback<List<T>>() {
            @Override
            public void onSuccess(List<T> data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                // loading is cleared before the result is handled, so it is already reset even if
                // onDataLoaded throws.
                loading = false;
                onDataLoaded(data, responseInfo);
            }

            @Override
            public void onFailure(String message, int errorcode) throws Exception {
                loading = false;
                onError(message);
            }
        });
    }

    private void onDataLoaded(List<T> list, ResponseCallback.ResponseInfo responseInfo) {
        if (list != null && !list.isEmpty()) {
            // Page 1 replaces any earlier rows; other pages append.
            if (page == 1) {
                items.clear();
                items.addAll(list);
                if (items.isEmpty() && emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                items.addAll(list);
            }
            nextPageKey = responseInfo.getTag(); // 多页类型取得下页数据Key
            finalAdapter.notifyDataSetChanged();
            // page advances only on non-empty results, so an empty later page leaves it unchanged.
            page++;
        } else {
            if (page == 1) {
                // 没有数据
                if(emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                items.clear();
                finalAdapter.notifyDataSetChanged();
            } else {
                // hasMore then stays false for the rest of this activity's life, because refresh,
                // the only reset, runs once in onCreate.
                hasMore = false;
            }
        }
    }

    private void onError(String message) {
        // A failure leaves page and hasMore unchanged, so the next bottom scroll requests the same
        // page again.
        ToastUtil.getInstance().showToast5(message);
    }
}
