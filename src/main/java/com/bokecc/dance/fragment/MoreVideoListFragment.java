/*
 * Shows a pull-to-refresh ListView of videos that fetchData loads through getVideoInfoList, using
 * listType, extraParam and the inherited page and endId cursors. fetchData stores any API, RPC or
 * connect-timeout failure for getError and returns null. When a batch arrives, endId is filled if
 * still empty and the batch is reported as exposed, and the whole list is reported again each time
 * scrolling stops. Exposure parameters and onGet both use the inherited requestTag, cacheKey,
 * title and loadCount, which pageType 2 overrides before the tracker is built.
 */
package com.bokecc.dance.fragment;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.VideoTutorialAdapter;
import com.bokecc.dance.interfacepack.BaseListFragment;
import com.bokecc.dance.models.TDVideoModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.exposure.ExposureManager;
import com.ixdatia.liblog.video.ExposureData;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

public class MoreVideoListFragment extends BaseListFragment<TDVideoModel> implements
        AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2, ExposureInfoProvider {

    /**
     * The value "local" makes the empty view show a prompt that opens video recording.
     */
    public String listType = null;
    public String extraParam = null;
    public String sourceName = null;
    public String clientModule = null;
    /**
     * A value of 2 replaces title, requestTag and cacheKey with fixed codes in
     * initExposureTracker.
     */
    public int pageType = -1;
    /**
     * Holds the most recent exception caught by fetchData, returned from getError.
     */
    private Exception lastException;

    @Override
    protected void initViews() {
        initLoadMoreView();
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to appear.
        listView.getRefreshableView().addFooterView(loadMoreView);
        adapter = new VideoTutorialAdapter(videos, getActivity());
        ((VideoTutorialAdapter) adapter).setLogProvider(this);
        ((VideoTutorialAdapter) adapter).setTabType(0);
        // Page info reaches the adapter only when sourceName is non-empty.
        if (!TextUtils.isEmpty(sourceName)) {
            ((VideoTutorialAdapter) adapter).setPageInfo(sourceName, clientModule);
        }
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        // Only refresh from the top is enabled; the loading footer covers further pages.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        initEmptyView();

        // 设置统计
        initExposureTracker();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void adjustScroll(int showCount) {

    }

    /**
     * After 200 ms selects the first row; exceptions while posting are only printed.
     */
    public void scrollToTop() {
        try {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.getRefreshableView().setSelection(0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_song_new;
    }

    @Override
    protected String getEmptyText() {
        // Besides returning the text, the "local" case shows jumpView and wires it to open
        // recording.
        if ("local".equals(listType)) {
            jumpView.setVisibility(View.VISIBLE);
            jumpView.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // On API 18 and later, the camera-background preference selects the recorder
                    // opened with type "xiuwu"; otherwise the camera screen opens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (AppPrefs.isCameraBackground(getActivity())) {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("type", "xiuwu");
                            IntentUtils.openVideoRecord(getActivity(), params);
                        } else {
                            IntentUtils.openVideoCamera(getActivity());
                        }
                    } else {
                        IntentUtils.openVideoCamera(getActivity());
                    }
                }
            });
            return "您的城市还没有舞友秀出舞蹈";
        } else {
            return "暂无数据";
        }
    }

    @Override
    protected void onVideoListUpdated(ArrayList<TDVideoModel> videoToAdded) {

        // Sets endId only while it is empty, taking the id of the last video in the batch.
        if (TextUtils.isEmpty(endId) && videoToAdded != null && videoToAdded.size() > 0) {
            this.endId = videoToAdded.get(videoToAdded.size() - 1).getId();
        }
    }

    // 上报前台曝光
    @Override
    protected void onVideoListReady(ArrayList<TDVideoModel> videoToAdded) {
        reportExposure(videoToAdded, true);
    }

    private void initExposureTracker() {
        // The overwritten fields become f_module, c_page and c_module respectively in the tracker
        // parameters below.
        if (pageType == 2) {
            // C_MODULE统一改成M009
            title = "M012";
            requestTag = "P008";
            cacheKey = "M009";
        }

        exposureHelper = new ExposureManager();
        exposureHelper.putParam("source", sourceName)
                .putParam("client_module", clientModule)
                .putParam("c_page", requestTag).putParam("c_module", cacheKey)
                .putParam("f_module", title);
        exposureHelper.setParamsListener(new ExposureManager.ParamsListener() {
            @Override
            public void applyParams(HashMap<String, Object> map) {
                // loadCount is read at send time, so each exposure carries the current value.
                map.put("refreshno", Integer.toString(loadCount));
            }
        });
    }

    private void reportExposure(ArrayList<TDVideoModel> data, boolean isTop) {
        if (exposureHelper != null) {
            // isTop is true for a newly arrived batch and false for the repeat report when
            // scrolling stops.
            exposureHelper.exposeListView(listView.getRefreshableView(), data, isTop, true);
        }
    }

    @Override
    public ExposureData onGet() {

        return new ExposureData.ExposureDataBuilder()
                .setCModule(cacheKey)
                .setCPage(requestTag)
                .setRefreshNo(Integer.toString(loadCount))
                .setFModule(title)
                .build();
    }

    @Override
    protected Exception getError() {
        return this.lastException;
    }

    /**
     * Returns null after storing any of the three caught exceptions; other exceptions are not
     * caught here.
     */
    @Override
    protected Object fetchData() {
        try {
            return RpcHelper.getInstance(this.getHostActivity()).getVideoInfoList(listType,
                    extraParam, page, endId, "");
        } catch (ApiException e) {
            lastException = e;
            e.printStackTrace();
        } catch (RpcException e) {
            lastException = e;
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            lastException = e;
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

            // Reports the whole videos list each time the list comes to rest.
            reportExposure(videos, false);
        }
    }
}
