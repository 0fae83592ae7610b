/*
 * Shows one paged song chart in a pull-to-refresh RecyclerView and logs which items the user sees.
 * The type argument sets both the request parameter for getDanceSong and the module code used in
 * the logs. Loading starts from lazyLoad, but only after the view exists; markPageReady replays a
 * lazyLoad call that came in earlier. requestSongs fetches the current page and uses the
 * requesting flag to keep only one request in flight: pulling down resets the paging, and reaching
 * the bottom asks for the next page. appendSongs gives each song a number and stamps page and
 * position on its videos, and the exposure callbacks later read these values.
 */
package com.bokecc.dance.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.adapter.DanceSong2Adapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.model.DanceSong;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.fitness.R;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.exposure.ExposureManager;
import com.ixdatia.liblog.exposure.ExposureUIType;
import com.ixdatia.liblog.video.ExposureData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SongFragmentSub extends BaseFragment implements ExposureInfoProvider {

    /**
     * Stays TYPE_POPULAR when the fragment has no arguments.
     */
    private int type = TYPE_POPULAR;
    public static int TYPE_POPULAR = 1;
    public static int TYPE_RISING = 2;
    public static int TYPE_OTHER = 5;

    /**
     * The next page to request, starting at 1; it only moves forward after a non-empty response,
     * so a page-1 response replaces the list.
     */
    private int page = 1;
    /**
     * A 1-based counter over every video loaded since the last refresh, kept across pages.
     */
    private int position = 1;
    /**
     * Read when each exposure is sent, through the listeners, so each log carries the current
     * value.
     */
    private int refreshNo = 1;
    private String pageCode = "P018";
    private String modulePrimary = "M025";
    private String moduleSecondary = "M035";

    @BindView(com.bokecc.dance.R.id.srl_song)
    SmartPullableLayout srlSong;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private DanceSong2Adapter songAdapter;
    /**
     * Turns false after the first empty response and back to true on refresh; the adapter gets it
     * through setLoading.
     */
    private boolean hasMore = true;
    private boolean pageReady = false;
    /**
     * Records that a lazyLoad call arrived, so the first request happens once and can be delayed
     * until the view is ready.
     */
    private boolean lazyRequested = false;

    private ArrayList<DanceSong> songs = new ArrayList<>();
    Unbinder unbinder;

    /**
     * True while a request is in flight; both callbacks clear it, and so does refresh.
     */
    private boolean requesting = false;

    public static SongFragmentSub newInstance(int type) {
        SongFragmentSub mainInfoFragment = new SongFragmentSub();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        mainInfoFragment.setArguments(bundle);
        return mainInfoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unknown type values keep the default modulePrimary.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            if (type == TYPE_POPULAR) {
                modulePrimary = "M025";
            } else if (type == TYPE_RISING) {
                modulePrimary = "M026";
            } else if (type == TYPE_OTHER) {
                modulePrimary = "M027";
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.bokecc.dance.R.layout.fragment_song_sub, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initRecyclerView();
        initExposure();
        // Runs last, so a replayed lazyLoad finds the list, the adapter and the exposure helper
        // already set up.
        markPageReady();
        return rootView;
    }

    /**
     * If lazyLoad ran before the view existed, it only set lazyRequested. Here the flag is cleared
     * and lazyLoad runs again, so the request it skipped now goes out.
     */
    private void markPageReady() {
        pageReady = true;
        if (lazyRequested) {
            lazyRequested = false;
            lazyLoad();
        }
    }

    @Override
    protected void lazyLoad() {
        // The page view is logged on every call for the popular chart once the view is ready, even
        // when the code below returns early.
        if (type == TYPE_POPULAR && pageReady) {
            ActionLogger.LogSender.sendPageView("舞曲榜页-流行榜");
        }
        // Later calls return here, so songs are requested through lazyLoad only once per view.
        if (lazyRequested) {
            return;
        }
        lazyRequested = true;
        if (!pageReady) {
            return;
        }
        requestSongs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view fields become null after this, which is why the request callbacks check srlSong
        // for null.
        unbinder.unbind();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        songAdapter = new DanceSong2Adapter(getHostActivity(), songs);
        songAdapter.setLoading(hasMore);
        mRecyclerView.setAdapter(songAdapter);

        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(srlSong) {
            @Override
            public void onBottom() {
                super.onBottom();
                // refreshNo only counts bottom hits made while no request is in flight;
                // requestSongs also returns at once during a request.
                if (!requesting) {
                    refreshNo++;
                }
                requestSongs();
            }
        });
        srlSong.setOnPullListener(new SmartPullableLayout.OnPullListener() {

            @Override
            public void onPullDown() {
                // A pull is ignored while a request is running, so a next-page load is not reset
                // halfway.
                if (!requesting) {
                    refresh();
                    refreshNo--;
                }
            }

            @Override
            public void onPullUp() {
            }
        });

    }

    /**
     * Going back to page 1 makes the next successful response replace the list instead of adding
     * to it.
     */
    private void refresh() {
        page = 1;
        position = 1;
        hasMore = true;
        requesting = false;
        requestSongs();
    }

    /**
     * On a refresh the old songs are cleared before numbering, so ids start again at 1. Each song
     * id is one more than its index across the whole list. For example, with 10 songs kept and a
     * batch of 3, the new songs get ids 11, 12 and 13.
     */
    private void appendSongs(List<DanceSong> songs, boolean isRefresh) {
        // An empty batch changes nothing, and a refresh does not clear the list.
        if (songs.size() == 0) return;
        if (isRefresh) this.songs.clear();
        for (int i = 0; i < songs.size(); i++) {
            DanceSong song = songs.get(i);
            song.id = (this.songs.size() + 1 + i);
            // Songs with no videos still get an id and are added; only the stamping is skipped.
            if (song.videos == null || song.videos.isEmpty()) continue;
            for (VideoModel video : song.videos) {
                video.setPage(Integer.toString(page));
                video.setPosition(Integer.toString(position++));
            }
        }
        // Taken after the clear, so on a refresh it is 0.
        int prevSize = this.songs.size();
        this.songs.addAll(songs);
        if (isRefresh) songAdapter.notifyDataSetChanged();
        else songAdapter.notifyItemRangeInserted(prevSize, songs.size());
    }

    /**
     * Calls that come in while a request is pending are dropped, not queued.
     */
    private void requestSongs() {
        if (requesting) return;
        // With no network, a toast is shown and requesting stays false, so a later pull or scroll
        // can try again.
        if (!NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            ToastUtil.getInstance().showToast5("网络连接失败!请检查网络是否打开");
            return;
        }
        requesting = true;
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getDanceSong(page + "", type + ""), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object ob, ResponseCallback.ResponseInfo info) throws Exception {
                ArrayList<DanceSong> list = (ArrayList<DanceSong>) ob;
                // The view may already be destroyed when the response arrives.
                if (srlSong != null) srlSong.stopPullBehavior();
                requesting = false;
                if (list != null && list.size() > 0) {
                    JsonHelper.getInstance().toJson(list);
                    if (page == 1) {
                        appendSongs(list, true);
                    } else {
                        appendSongs(list, false);
                    }
                    // Moves forward only after a non-empty page, so a failure or an empty page is
                    // fetched again with the same number.
                    page++;
                } else {
                    // An empty page marks the end of the chart until the next refresh.
                    hasMore = false;
                }
                songAdapter.setLoading(hasMore);
            }

            @Override
            public void onFailure(String msg, int errorCode) throws Exception {
                if (srlSong != null) srlSong.stopPullBehavior();
                requesting = false;
                AppLogger.error("SongFragmentSub", "errorCode= " + errorCode + "  " + msg);
            }
        });
    }

    private void initExposure() {
        // Must run after initRecyclerView, because register and setExposureProvider use
        // songAdapter and mRecyclerView.
        exposureHelper = new ExposureManager(ExposureUIType.MULTIPLE_COLUMNS_PAGE);
        exposureHelper.putParam("f_module", moduleSecondary)
                .putParam("c_page", pageCode)
                .putParam("c_module", modulePrimary);
        // Adds refreshno to the shared parameters each time they are applied, so each log carries
        // the current count.
        exposureHelper.setParamsListener(new ExposureManager.ParamsListener() {
            @Override
            public void applyParams(HashMap<String, Object> params) {
                params.put("refreshno", Integer.toString(refreshNo));
            }
        });
        exposureHelper.setVideoSendListener(new ExposureManager.VideoSendListener() {

            @Override
            public void onVideoSend(ExposureItem item) {
                // Only video items are logged; other exposure items are ignored.
                if (item instanceof VideoModel) {
                    VideoModel model = (VideoModel) item;
                    ActionLogger.TrackEventBuilder log = new ActionLogger.TrackEventBuilder()
                            .setFModule(moduleSecondary)
                            .setCPage(pageCode)
                            .setCModule(modulePrimary)
                            .setRefreshNo(Integer.toString(refreshNo))
                            .setVid(model.getVid())
                            .setRecinfo(model.getRecinfo())
                            .setRtoken(model.getRtoken())
                            .setShowRank(model.getShowRank())
                            .setPosRank(model.getPosrank())
                            .setPosition(model.getPosition())
                            .setPage(model.getPage())
                            .setVidType(Integer.toString(model.getVid_type()))
                            .setUid(model.getUid())
                            .setItemType(Integer.toString(model.getItem_type()));
                    ActionLogger.LogSender.sendVideoExposure(log);
                }
            }
        });
        exposureHelper.register(mRecyclerView, songAdapter);
        songAdapter.setExposureProvider(this);
    }

    @Override
    public ExposureData onGet() {
        ExposureData.ExposureDataBuilder builder = new ExposureData.ExposureDataBuilder()
                .setCModule(modulePrimary)
                .setCPage(pageCode)
                .setFModule(moduleSecondary)
                .setRefreshNo(Integer.toString(refreshNo));
        return builder.build();
    }

}
