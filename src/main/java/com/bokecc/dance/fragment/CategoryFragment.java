/*
 * Shows the category tag list in a vertical RecyclerView inside a pull-to-refresh layout whose
 * pull-up is disabled. Loading is lazy: lazyLoad, reached when the fragment becomes visible, only
 * sets isDataLoading until the view exists, and markViewReady in onCreateView then replays it.
 * loadCategories checks the network and calls requestTags, which uses isRequesting so that one
 * request runs at a time. On success the handler fills TagAdapter or shows the empty view; on
 * failure it toasts the message and shows the error view.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.TagAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.views.recyclerview.EmptyRecyclerView;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.model.TagList;

import java.util.ArrayList;

/**
 * 分类
 */
public class CategoryFragment extends BaseFragment {

    private TagAdapter tagAdapter;
    private SmartPullableLayout pullLayout;
    private RecyclerView recyclerView;
    /**
     * isViewReady turns true once the view is inflated, isDataLoading marks that a load has been
     * asked for, and isRequesting is true from requestTags until its callback runs.
     */
    private boolean isViewReady = false;
    private boolean isDataLoading = false;
    private boolean isRequesting = false;

    /**
     * The lifecycle overrides down to onActivityCreated only call super.
     */
    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        initViews(view);
        // Called after initViews, so a replayed lazyLoad finds the adapter and views already set
        // up.
        markViewReady();
        return view;
    }

    private void markViewReady() {
        isViewReady = true;
        // If lazyLoad ran before the view existed, it left isDataLoading true. That flag is reset
        // here so the replayed call gets past its own guard. Trace: visible first, then lazyLoad
        // sets the flag and returns; onCreateView then resets it and lazyLoad calls
        // loadCategories.
        if (isDataLoading) {
            isDataLoading = false;
            lazyLoad();
        }
    }

    @Override
    protected void lazyLoad() {
        // The page event is sent on every call, but the show event is sent only once the view
        // exists.
        ActionLogger.LogSender.sendPageEvent("首页-分类", "1");
        if (isViewReady) {
            sendShowEvent();
        }
        // Nothing here resets isDataLoading after a load starts, so later visibility changes only
        // send events and do not reload. Pull-down is the way to reload.
        if (isDataLoading) {
            return;
        }
        isDataLoading = true;
        if (!isViewReady) {
            return;
        }
        loadCategories();
    }

    public void sendShowEvent() {
        StatUtils.countEvent(GlobalApplication.getAppContext(), "Event_CLASSIFY_SHOW");
    }

    public void loadCategories() {
        if (!isRequesting) {
            if (getActivity() != null && NetWorkHelper.isNetworkAvailable((Context) getActivity())) {
                requestTags();
            } else {
                // With no activity or no network, the toast is posted after 500 ms on a Handler
                // for the current thread. It is shown only if the fragment still has an activity
                // by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            ToastUtil.getInstance().showToastSafe(getActivity(), "网络连接失败!请检查网络是否打开");
                        }
                    }
                }, 500);
            }
        }
    }

    private void initViews(View view) {
        pullLayout = view.findViewById(R.id.pull_layout_category);
        pullLayout.setPullUpEnabled(false);
        recyclerView = view.findViewById(R.id.rcv_category);
        // Only an EmptyRecyclerView gets the loading view as its empty view. A plain RecyclerView
        // gets none.
        if (recyclerView instanceof EmptyRecyclerView) {
            ((EmptyRecyclerView) recyclerView).setEmptyView(view.findViewById(R.id.rcv_loading));
        }
        tagAdapter = new TagAdapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(tagAdapter);
        pullLayout.setOnPullListener(new SmartPullableLayout.OnPullListener() {
            @Override
            public void onPullDown() {
                // Pull-down goes straight to requestTags and skips the network check in
                // loadCategories.
                if (!isRequesting) {
                    requestTags();
                }
            }

            @Override
            public void onPullUp() {

            }
        });
    }

    private void requestTags() {
        if (isRequesting) {
            return;
        }
        // Set before the request so that pull-down and loadCategories skip new requests until a
        // callback clears it.
        isRequesting = true;
        ApiRequestHelper.getInstance().requestWithCallback(
                this, ApiRequestHelper.getBasicService2().getTagsList(), new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        // Unchecked cast: the response data is taken to be a list of TagList.
                        handleTags((ArrayList<TagList>) data, responseInfo);
                    }

                    public void handleTags(ArrayList<TagList> tagModelList, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        if (pullLayout != null) {
                            pullLayout.stopPullBehavior();
                        }
                        AppLogger.info("CategoryFragmentNew", "onSuccess: ");
                        // Cleared before the null check, so even a null response allows the next
                        // request.
                        isRequesting = false;
                        if (tagModelList == null) {
                            return;
                        }
                        // A non-empty list replaces the adapter's items, and an empty list shows
                        // the empty view. A null list returns earlier, leaving the current items
                        // as they are.
                        if (tagModelList.size() > 0) {
                            tagAdapter.replaceItems(tagModelList);
                        } else {
                            if (recyclerView instanceof EmptyRecyclerView) {
                                ((EmptyRecyclerView) recyclerView).showEmptyView();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg, int code) throws Exception {
                        AppLogger.info("CategoryFragmentNew", "onFailure: ");
                        isRequesting = false;
                        // Shows the server message, stops the pull animation, and switches an
                        // EmptyRecyclerView to its error view.
                        ToastUtil.getInstance().showToastSafe(getActivity(), msg);
                        if (pullLayout != null) {
                            pullLayout.stopPullBehavior();
                        }
                        if (recyclerView instanceof EmptyRecyclerView) {
                            ((EmptyRecyclerView) recyclerView).showErrorView();
                        }
                    }
                });
    }

    @Override
    protected String getPageCode() {
        // Picked up by BaseFragment.onUserVisible for PageTracker.
        return "P003";
    }
}
