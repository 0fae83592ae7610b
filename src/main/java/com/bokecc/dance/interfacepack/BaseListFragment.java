/*
 * Base for pull-to-refresh video lists that load pages through BaseAsyncTask, with the fragment
 * itself as the TaskCallback. loadData resets to page 1 and starts a task. Scrolling within five
 * rows of the end starts a next-page task while hasMore is true. handleResult replaces or appends
 * items, numbers them and advances page. loadTask doubles as a busy flag: a task starts only when
 * it is null, and it is cleared in onLoadFinished or onTaskCancelled. Subclasses must call
 * initLoadMoreView and initEmptyView before loads finish, since those views are null until then.
 */
package com.bokecc.dance.interfacepack;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.views.ScrollTabHolderFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public abstract class BaseListFragment<T> extends ScrollTabHolderFragment implements
        AbsListView.OnScrollListener, TaskCallback, PullToRefreshBase.OnRefreshListener2 {

    protected LayoutInflater inflater;
    protected PullToRefreshListView listView;
    protected ArrayList<TDVideoModel> videos = new ArrayList<>();
    protected View rootView;
    protected BaseAdapter adapter;
    protected BaseAsyncTask loadTask;
    /**
     * Number of the page the next result belongs to; 1 means the result replaces the list. It
     * advances after every result with non-null datas.
     */
    protected int page = 1;
    /**
     * End marker from the latest response, cleared when loadData restarts from page 1.
     */
    protected String endId;
    /**
     * Set false by onStop only while the app is in the background; onResume then schedules a
     * reload and sets it back to true.
     */
    protected boolean needsRefresh = true;
    /**
     * Cleared when a response has no datas; while it is false, scrolling to the end starts no
     * task.
     */
    protected boolean hasMore;

    protected View loadMoreView;
    private TextView loadingText;
    private ProgressBar loadingProgress;
    protected View emptyView;
    protected TextView jumpView;
    /**
     * Incremented for each next-page task started and decremented for each pull-down refresh.
     */
    protected int loadCount = 1;
    protected String title;
    /**
     * Size of the first page only; later pages do not change it.
     */
    public int totalCount;
    protected String requestTag;
    /**
     * Running 1-based position stamped on items and never reset. For example, if the first page
     * holds 10 items numbered 1–10, a refreshed first page continues from 11.
     */
    private int positionCounter = 1;
    protected String cacheKey;
    /**
     * Held while handleResult changes videos and page.
     */
    private final Object lock = new Object();

    @Override
    protected void lazyLoad() {
        Log.i("BaseListFragment","lazyLoad");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(getLayoutId(), container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        if (rootView == null) {
            initCommonView(inflater);
        }
        initViews();
        initData();
        // Runs after initViews and initData so the subclass's views exist when the delayed first
        // load starts.
        scheduleRefresh();
        return rootView;
    }

    private void initCommonView(LayoutInflater inflater) {
        Log.i("BaseListFragment","initCommon");
        rootView = inflater.inflate(R.layout.common_view, null);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!needsRefresh) {
            scheduleRefresh();
            needsRefresh = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Switching between screens inside the app keeps needsRefresh true, so only a return from
        // the background reloads the list.
        if (!AppUtils.isAppInForeground())
            needsRefresh = false;
    }

    protected void scheduleRefresh() {
        // The 200 ms delay runs on the creating thread's looper. The listView check skips the load
        // if the view is gone.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (listView != null) {
                    loadData();
                }
            }
        }, 200);
    }

    protected abstract int getLayoutId();

    protected abstract void onVideoListUpdated(ArrayList<TDVideoModel> videos);

    protected abstract void onVideoListReady(ArrayList<TDVideoModel> videos);

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract String getEmptyText();

    protected abstract Exception getError();

    protected abstract Object fetchData();

    @Override
    public void onTaskSuccess(Object result) {
        Log.i("BaseListFragment","onPostExecute");
        try {
            // The subclass's getError decides success. A null result shows the empty view. Any
            // exception raised while handling the result is printed and swallowed.
            if (getError() == null) {
                onLoadFinished();
                if (result == null) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {

                    synchronized (lock) {
                        handleResult(result);
                    }
                }
            } else {
                onLoadFinished();
                emptyView.setVisibility(View.VISIBLE);
                // getActivity is used without a check, so this path relies on the fragment still
                // being attached.
                String message = CommonUtils.getErrorMessage(getActivity().getApplicationContext(), getError(), R.string.CommonError);
                (ToastUtil.getInstance()).showToastSafe(getActivity(), message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public Object runTask(String... params) {
        return fetchData();
    }

    @Override
    public void onTaskCancelled(Object result) {
        Log.i("BaseListFragment","onCancelled");
        // Clearing loadTask lets the next loadData or scroll start a new task.
        loadTask = null;
        hideLoading();
    }

    protected void handleResult(Object result) {
        // Only VideoinfoRequestData is handled; other result types change nothing. A response with
        // null datas ends paging and shows the empty view only on page 1.
        if (result instanceof TDVideoModel.VideoinfoRequestData) {
            TDVideoModel.VideoinfoRequestData data = (TDVideoModel.VideoinfoRequestData) result;
            if (data.datas != null) {
                endId = data.endid;
                if (page == 1) {
                    videos.clear();
                    videos.addAll(assignPositions(data.datas));
                    totalCount = data.datas.size();
                } else {
                    videos.addAll(assignPositions(data.datas));
                }
                if (videos.size() > 0) {
                    onVideoListUpdated(videos);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }


                page++;
                // page equals 2 only right after a first-page result, so onVideoListReady fires
                // 500 ms after each initial load or refresh and not for later pages.
                if (page == 2) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onVideoListReady(videos);
                        }
                    }, 500);

                }

            } else {
                hasMore = false;
                hideLoading();
                if (page == 1) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

        }

    }


    protected void hideLoading() {
        Log.i("BaseListFragment","initLoadingNoData");
        try {
            // Exceptions are swallowed so this is harmless when initLoadMoreView has not run and
            // the views are null.
            loadMoreView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void showLoading() {
        Log.i("BaseListFragment","initLoadingData");
        // No guard here; initLoadMoreView must have run or this throws.
        loadMoreView.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.loading_text);
    }

    protected void initLoadMoreView() {
        Log.i("BaseListFragment","initLoadMoreView");
        loadMoreView = inflater.inflate(R.layout.com_loadmore, null);
        // These ids come from the com.ixdatia.fitness R class rather than this module's R.
        loadingText = (TextView) loadMoreView.findViewById(com.ixdatia.fitness.R.id.tvLoadingMore);
        loadingProgress = (ProgressBar) loadMoreView
                .findViewById(com.ixdatia.fitness.R.id.progressBar1);
        loadMoreView.setVisibility(View.GONE);
    }

    protected void onLoadFinished() {
        Log.i("BaseListFragment","initViewComplete");
        if (listView != null) {
            // Stops the pull indicator; clearing loadTask re-enables loading.
            listView.onRefreshComplete();
        }
        if (loadTask != null) {
            loadTask = null;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        //下拉刷新
        Log.e("BaseListFragment","onPullDownToRefresh");
        // Pull-down always restarts from page 1 through loadData, which does nothing while a task
        // is still running.
        loadData();
        loadCount--;
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    protected void initEmptyView() {
        Log.i("BaseListFragment","setEmptyView");
        emptyView = inflater.inflate(R.layout.empty_moreview, listView, false);
        // With no listView, emptyView is inflated but never attached, labelled or hidden.
        if (listView == null)
            return;
        listView.setEmptyView(emptyView);
        TextView textView = (TextView) emptyView.findViewById(com.ixdatia.fitness.R.id.tvrotate);
        jumpView = (TextView) emptyView.findViewById(R.id.tv_jump);
        textView.setText(getEmptyText());
        emptyView.setVisibility(View.GONE);
    }

    public void loadData() {
        // Does nothing while a task is running or the fragment is detached. Paging state is reset
        // before the task starts. When offline, a toast and onLoadFinished follow after 500 ms so
        // the pull indicator still stops.
        if (loadTask == null && getActivity() != null) {
            if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
                page = 1;
                hasMore = true;
                endId = null;
                loadTask = new BaseAsyncTask(getActivity().getApplicationContext(),
                        this);
                TaskExecutor.executeTask(loadTask, new String[]{""});
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            ToastUtil.getInstance().showToastSafe(getActivity().getApplicationContext(), "网络连接失败!请检查网络是否打开");
                            onLoadFinished();
                        }
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.e("BaseListFragment","onScrollStateChanged");
        // 接近列表末尾时加载下一页
        if (listView.getRefreshableView().getLastVisiblePosition() >= listView.getRefreshableView()
                .getCount() - 5) {
            if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
                if (hasMore) {
                    if (loadTask == null) {
                        showLoading();
                        loadTask = new BaseAsyncTask(getActivity().getApplicationContext(), this);
                        TaskExecutor.executeTask(loadTask, new String[]{""});
                        loadCount++;
                    }
                }
            } else {
                // Offline here only shows a toast; no task is started and nothing else changes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            ToastUtil.getInstance().showToastSafe(getActivity().getApplicationContext(), "网络连接失败!请检查网络是否打开");
                        }
                    }
                }, 500);
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        Log.e("BaseListFragment","onScroll");
    }

    /**
     * Mutates the given list in place, setting each item's page to the current page (before it is
     * advanced) and its position to the next running counter, both as strings.
     */
    private ArrayList<TDVideoModel> assignPositions(ArrayList<TDVideoModel> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).page = "" + page;
                list.get(i).position = "" + positionCounter++;
            }
        }
        return list;
    }
}
