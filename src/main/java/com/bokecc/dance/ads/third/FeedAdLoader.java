/*
 * Loads one third-party feed ad for a TDVideoModel whose AdDataInfo picks the ad network by
 * numeric id, and reports the outcome to an AdLoadListener. loadAd chooses between a waterfall
 * over third_params, an immediate success when ad_source is 1, or a single request. loadThirdAd
 * routes each attempt by id to a per-network loader, whose callback stores the ad on the video
 * model. Failures, including timeouts raised by TimeoutHandler, go through notifyError, which
 * either advances thirdIndex to the next entry or ends with onFailed. The static loadFeedAd
 * helpers tie this to a RecyclerView, refreshing a loaded ad's row or removing a failed one.
 */
package com.bokecc.dance.ads.third;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.SkyDexFeedNetworkResponse;
import com.bokecc.dance.ads.feed.AdLoader;
import com.bokecc.dance.ads.feed.GdtFeedLoader;
import com.bokecc.dance.ads.feed.GalleryAdLoader;
import com.bokecc.dance.ads.feed.HuaweiFeedLoader;
import com.bokecc.dance.ads.feed.MobFeedLoader;
import com.bokecc.dance.ads.feed.OppoFeedLoader;
import com.bokecc.dance.ads.feed.SkyDexFeedLoader;
import com.bokecc.dance.ads.feed.ToutiaoFeedLoader;
import com.bokecc.dance.ads.nativead.NativeAdWrapper;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.serverlog.AdStatLog;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.lang.ref.WeakReference;
import java.util.List;

public class FeedAdLoader {

    private static final String TAG = "d";
    
    private Context context;
    private TDVideoModel videoModel;
    private AdDataInfo adInfo;
    private AdLoadListener listener;

    /**
     * Index of the third_params entry being tried. It starts at 0 and is advanced only in
     * notifyError, so one FeedAdLoader walks the waterfall once.
     */
    private int thirdIndex;

    /**
     * Milliseconds before TimeoutHandler checks a request. It stays 3000 unless
     * KEY_FEED_AD_TIMEOUT holds a parseable integer.
     */
    private long timeoutMillis = 3000;

    /**
     * When set through withPageSource, each attempt in loadThirdAd is reported to AdStatLog under
     * this source. When it is null or empty, nothing is reported.
     */
    private String pageSource;

    /**
     * Bound to the main looper and holding this loader weakly, so a queued timeout message does
     * not keep the loader reachable.
     */
    private TimeoutHandler handler = new TimeoutHandler(this);


    public FeedAdLoader(Context context, TDVideoModel videoModel) {
        // Keeps the application context, so an Activity passed in is not retained by this loader
        // or by the ad loaders it creates.
        this.context = context.getApplicationContext();
        this.videoModel = videoModel;
        this.adInfo = videoModel.getAd();
        // Read before any load, so scheduleTimeout already uses the configured value.
        loadTimeoutConfig();
    }

    /**
     * A missing or empty preference keeps the 3000 ms default. A non-numeric value such as "abc"
     * throws NumberFormatException, which is printed, and the default also stays.
     */
    private void loadTimeoutConfig() {
        String timeoutStr = AppPrefs.getPrefString(context, "KEY_FEED_AD_TIMEOUT");
        if (!TextUtils.isEmpty(timeoutStr)) {
            try {
                timeoutMillis = Integer.parseInt(timeoutStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues a delayed message carrying the ad loader as obj and the pid and third id as strings.
     * The message is not cancelled when the load succeeds, so TimeoutHandler tells success from
     * timeout through adLoader.loaded.
     */
    private void scheduleTimeout(AdLoader adLoader, int thirdId, String pid) {
        Message msg = Message.obtain();
        msg.obj = adLoader;
        Bundle bundle = new Bundle();
        bundle.putString("pid", pid);
        bundle.putString("thirdId", "" + thirdId);
        msg.setData(bundle);
        handler.sendMessageDelayed(msg, timeoutMillis);
    }

    /**
     * Builder-style setter. Call it before loadAd so that the first attempt is already reported.
     */
    public FeedAdLoader withPageSource(String pageSource) {
        this.pageSource = pageSource;
        return this;
    }

    /**
     * Stores the listener first so later callbacks can reach it. A null adInfo returns without
     * calling the listener at all.
     */
    public void loadAd(final AdLoadListener listener) {
        this.listener = listener;
        if (adInfo ==null) return;
        // A non-empty third_params list takes priority. The waterfall starts at thirdIndex,
        // normally 0, and the top-level third_id, appid and pid are not used.
        if (adInfo.third_params != null && !adInfo.third_params.isEmpty()) {
            loadCurrentParams();
            return;
        }

        // ad_source 1 needs no request. The ad data already on the model is tagged with id 100 and
        // handed back at once, with the video model itself as the loaded data.
        if (adInfo.ad_source == 1) {
            adInfo.current_third_id = 100;
            videoModel.setIxdatiaAd(adInfo);
            listener.onLoaded(videoModel, adInfo);
            return;
        }

        // The single-request path needs both appid and pid. Otherwise it fails with code -1, which
        // notifyError delivers as onFailed because there are no third_params to fall back on.
        if (!TextUtils.isEmpty(adInfo.appid) && !TextUtils.isEmpty(adInfo.pid)) {
            loadThirdAd(adInfo.third_id, adInfo.appid, adInfo.pid, 0);
        } else {
            AdDataInfo.ADError errorMsg = new AdDataInfo.ADError();
            errorMsg.errorCode = -1;
            errorMsg.errorMsg = "pid must not empty";
            notifyError(errorMsg);
        }

    }

    private void loadThirdAd(int third_id, String appid, String pid,int display_type) {
        // Writes the attempted id and pid into adInfo before loading, so during a waterfall adInfo
        // always describes the most recent attempt.
        adInfo.current_third_id = third_id;
        adInfo.third_id = third_id;
        adInfo.pid = pid;
        if (!TextUtils.isEmpty(pageSource)) {
            AdStatLog.reportAdRequest(pageSource, third_id + "", pid);
        }
        //频道流广告
        if (adInfo.current_third_id == 101) {
            // Every branch needs a non-empty pid, and this one also an appid. With an empty pid,
            // or an id that matches no branch, no request starts and this attempt calls neither
            // listener method.
            if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(pid)) {
                loadGdtAd(appid, pid);
            }
        } else if (adInfo.current_third_id == 103) {
            if (!TextUtils.isEmpty(pid)) {
                // Passes a fixed app id string in place of the appid from the params.
                loadSkyDexAd("c3d74b2f",pid);
            }
        }else if (adInfo.current_third_id == 105) {
            if (!TextUtils.isEmpty(pid)) {
                loadTouTiaoAd(pid);
            }
        }else if (adInfo.current_third_id == 100) {
            if (!TextUtils.isEmpty(pid)) {
                loadIxdatiaAd(appid,pid);
            }
        }  else if (adInfo.current_third_id == 106) {
            if (!TextUtils.isEmpty(pid)) {
                loadOppoAd(appid,pid);
            }
        } else if (adInfo.current_third_id == 116) {
            if (!TextUtils.isEmpty(pid)) {
                loadHuaweiAd(appid,pid);
            }
        } else if (adInfo.current_third_id == 112) {
            if (!TextUtils.isEmpty(pid)) {
                loadPlaceholder(appid, pid);
            }
        } else if (adInfo.current_third_id == 117) {
            if (!TextUtils.isEmpty(pid)) {
                loadXiaomiAd(appid, pid);
            }
        }


    }

    /**
     * Reads the entry at thirdIndex, which must lie inside third_params. loadAd satisfies this
     * with index 0 of a non-empty list, and notifyError calls it only after its bounds check.
     */
    private void loadCurrentParams() {
        String pid = adInfo.third_params.get(thirdIndex).pid;
        String appid = adInfo.third_params.get(thirdIndex).appid;
        int display_type = adInfo.third_params.get(thirdIndex).display_type;
        loadThirdAd(adInfo.third_params.get(thirdIndex).third_id,appid,pid,display_type);
    }

    /**
     * Like the other load methods, this wires a Callback2. On success it stores the typed ad on
     * the video model, clears adError and calls onLoaded; both no-ad and error go to notifyError.
     */
    private void loadHuaweiAd(String appId, String placeCode) {
        final HuaweiFeedLoader huaweiFeedLoader = new HuaweiFeedLoader(new AdLoader.Callback2() {
            @Override
            public <T> void onAdLoaded(T response, String templateData) {
                // A null response, or no listener, drops the result without any callback. The cast
                // expects this loader to deliver an INativeAd.
                if (listener != null && response != null) {
                    if (videoModel != null) {
                        videoModel.setmHWNativeAd((INativeAd) response);
                    }
                    adInfo.adError = null;
                    listener.onLoaded(response, adInfo);
                }
            }

            @Override
            public void onNoAd(AdDataInfo.ADError errorMsg) {
                notifyError(errorMsg);
            }

            @Override
            public void onAdError(AdDataInfo.ADError errorMsg) {
                notifyError(errorMsg);
            }
        }, context, appId, placeCode);
        huaweiFeedLoader.loadInBackground();
        // Arms the timeout after the load starts. If the loader has not set loaded within
        // timeoutMillis, TimeoutHandler raises error 103.
        scheduleTimeout(huaweiFeedLoader, 116, placeCode);
    }

    private void loadGdtAd(String appId, String placeCode) {
        GdtFeedLoader gdtAdLoader = new GdtFeedLoader(new AdLoader.Callback2() {
            @Override
            public <T> void onAdLoaded(T response, String templateData) {
                if (listener != null && response != null) {
                    if (videoModel != null) {
                        videoModel.setAdGDTVideoData((NativeUnifiedADData) response);
                    }
                    adInfo.adError = null;
                    listener.onLoaded(response, adInfo);
                }
            }

            @Override
            public void onNoAd(AdDataInfo.ADError errorMsg) {
                notifyError(errorMsg);
            }

            @Override
            public void onAdError(AdDataInfo.ADError errorMsg) {
                notifyError(errorMsg);
            }
        }, context, appId, placeCode);
        // Starts the request asynchronously; the result arrives through the callback, not from
        // this call.
        gdtAdLoader.loadInBackground();
    }

    private void loadSkyDexAd(String appId, String placeCode) {
        SkyDexFeedLoader adLoader = new SkyDexFeedLoader(new AdLoader.Callback2() {
            @Override
            public <T> void onAdLoaded(T response, String templateData) {
                if (listener != null && response != null) {
                    if (videoModel != null) {
                        videoModel.setNativeResponse((SkyDexFeedNetworkResponse) response);
                    }
                    adInfo.adError = null;
                    listener.onLoaded(response, adInfo);
                }
            }

            @Override
            public void onNoAd(AdDataInfo.ADError errorMsg) {
                notifyError(errorMsg);
            }

            @Override
            public void onAdError(AdDataInfo.ADError errorMsg) {
                notifyError(errorMsg);
            }
        }, context, appId, placeCode);
        adLoader.loadInBackground();
    }

    private void loadPlaceholder(String appId, String placeCode) {

    }

    private void loadXiaomiAd(String appId, String placeCode) {
        MobFeedLoader mobFeedLoader = new MobFeedLoader(new AdLoader.Callback2() {
            @Override
            public <T> void onAdLoaded(T response, String templateData) {
                if (listener != null && response != null) {
                    if (videoModel != null) {
                        // This loader returns a wrapper, so both the ad object and its data are
                        // unpacked onto the video model.
                        NativeAdWrapper wrapper = (NativeAdWrapper) response;
                        videoModel.setXiaoMiNativeAd(wrapper.nativeAd);
                        videoModel.setXiaoMiNativeAdData(wrapper.nativeAdData);
                    }
                    adInfo.adError = null;
                    listener.onLoaded(response, adInfo);
                }
            }

            @Override
            public void onNoAd(AdDataInfo.ADError errorMsg) {
                notifyError(errorMsg);
            }

            @Override
            public void onAdError(AdDataInfo.ADError errorMsg) {
                notifyError(errorMsg);
            }
        }, context, appId, placeCode);
        mobFeedLoader.loadInBackground();
    }

    private void loadTouTiaoAd(String placeCode) {
        AdLoader.Callback2 listener2 = new AdLoader.Callback2() {
            @Override
            public <T> void onAdLoaded(T response, String templateData) {

                if (listener != null && response != null) {
                    if (videoModel != null) {
                        // Either ad type is stored through setTtFeedAd. A response of another type
                        // leaves the video model as it was but still reaches onLoaded.
                        if (response instanceof TTFeedAd) {
                            videoModel.setTtFeedAd((TTFeedAd) response);
                        } else if (response instanceof TTNativeAd) {
                            videoModel.setTtFeedAd((TTNativeAd) response);
                        }
                    }
                    adInfo.adError = null;
                    listener.onLoaded(response, adInfo);
                }
            }

            @Override
            public void onNoAd(AdDataInfo.ADError errorMsg) {
                notifyError(errorMsg);
            }

            @Override
            public void onAdError(AdDataInfo.ADError errorMsg) {
                notifyError(errorMsg);
            }
        };
        // This loader gets an empty app id; only the placement id is passed.
        ToutiaoFeedLoader adLoader = new ToutiaoFeedLoader(listener2,context,"",placeCode);
        adLoader.loadInBackground();
    }

    private void loadIxdatiaAd(String appId, String placeCode) {
        AdLoader.Callback2 callback2 = new AdLoader.Callback2() {
            @Override
            public <T> void onAdLoaded(T response, String templateData) {
                if (listener != null && response != null) {
                    // adError is cleared before the type check, so a response that is not a
                    // VideoModel still counts as success.
                    adInfo.adError = null;
                    if (videoModel != null && response instanceof VideoModel) {
                        videoModel.setIxdatiaAd(((VideoModel)response).getAd());
                    }
                    listener.onLoaded(response, adInfo);
                }
            }

            @Override
            public void onNoAd(AdDataInfo.ADError errorMsg) {
                notifyError(errorMsg);
            }

            @Override
            public void onAdError(AdDataInfo.ADError errorMsg) {
                notifyError(errorMsg);
            }
        };
        GalleryAdLoader adLoader = new GalleryAdLoader(callback2,context,appId,placeCode);
        // This loader is started with requestAd rather than loadInBackground.
        adLoader.requestAd();
    }

    private void loadOppoAd(String appId,String placeCode) {
        OppoFeedLoader adLoader = new OppoFeedLoader(new AdLoader.Callback2() {
            @Override
            public <T> void onAdLoaded(T response, String templateData) {

                if (listener != null && response != null) {
                    if (videoModel != null) {
                        videoModel.setOppoNativeAd((INativeAdvanceData) response);
                    }
                    adInfo.adError = null;
                    listener.onLoaded(response, adInfo);
                }
            }

            @Override
            public void onNoAd(AdDataInfo.ADError errorMsg) {
                notifyError(errorMsg);
            }

            @Override
            public void onAdError(AdDataInfo.ADError errorMsg) {
                notifyError(errorMsg);
            }
        },context,appId,placeCode);
        adLoader.loadInBackground();
    }

    /**
     * Handled through AdRequestDispatcher.postToMain. With three params, a failure at index 0
     * moves to index 1 and loads it. A failure at index 2 makes thirdIndex 3, which is not below
     * the size 3, so onFailed fires with that last error.
     */
    private void notifyError(AdDataInfo.ADError errorMsg) {
        AdRequestDispatcher.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                if (adInfo.third_params != null && !adInfo.third_params.isEmpty()) {
                    thirdIndex += 1;
                    if (thirdIndex >= adInfo.third_params.size()) {
                        if (listener != null) {
                            adInfo.adError = errorMsg;
                            listener.onFailed(adInfo, errorMsg);
                        }
                        return;
                    }
                    // The error is saved on the entry about to be tried, and then
                    // loadCurrentParams starts it.
                    adInfo.third_params.get(thirdIndex).adError = errorMsg;
                    loadCurrentParams();
                } else {
                    // Without a waterfall, any error is final.
                    if (listener != null) {
                        adInfo.adError = errorMsg;
                        listener.onFailed(adInfo, errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Iterates list to choose which items to load but passes totalList on. Each ad's position is
     * therefore looked up in the full list, and offset turns that index into an adapter position.
     */
    public static void loadFeedAds(final RecyclerView recyclerView, final List<TDVideoModel> list,final List<TDVideoModel> totalList, int offset) {
        if (recyclerView == null || list == null || list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            TDVideoModel videoModel = list.get(i);
            loadFeedAd(recyclerView, totalList, videoModel, offset);
        }
    }

    /**
     * Only items with item_type 7 are ad slots. Each one gets its own FeedAdLoader, and with it
     * its own thirdIndex and timeout handler.
     */
    public static void loadFeedAd(final RecyclerView recyclerView, final List<TDVideoModel> list, final TDVideoModel videoModel, final int offset) {
        if (recyclerView == null || videoModel == null) {
            return;
        }

        if (videoModel.getItem_type() != 7) {
            return;
        }

        FeedAdLoader feedAdLoader = new FeedAdLoader(recyclerView.getContext(), videoModel);
        feedAdLoader.loadAd(new AdLoadListener() {
            @Override
            public <T> void onLoaded(T data, AdDataInfo dataInfo) {
                // Success only redraws the row; the network callback has already stored the ad on
                // videoModel.
                refreshAd();
            }

            @Override
            public void onFailed(AdDataInfo dataInfo, AdDataInfo.ADError errorMsg) {
                HashMapReplaceNull<String, Object> hmrn = new HashMapReplaceNull<>();

                if (dataInfo != null) {
                    hmrn.put("aid",dataInfo.appid);
                    hmrn.put("ad_url",dataInfo.ad_page);
                    hmrn.put("ad_source",dataInfo.ad_source);
                }
                if (errorMsg != null) {
                    hmrn.put("error_code",errorMsg.errorCode);
                    hmrn.put("error_msg",errorMsg.errorMsg);
                }
                // Sends the failure to the log service with no disposable manager and no callback,
                // so no response is handled here.
                ApiRequestHelper.getInstance()
                        .requestWithLoader(
                                (DisposableManager) null,
                                ApiRequestHelper.getTDLogService().adError(hmrn),
                                (SimpleResponseCallback) null);

                // A failed slot is taken out of list so that the row disappears.
                removeAd();
            }

            private void removeAd() {
                try {
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    // Looking up the index first means a model that is no longer in list is
                    // neither removed nor refreshed. A full notifyDataSetChanged is used because
                    // the positions after it shift.
                    int removePos = list.indexOf(videoModel);
                    if (removePos < 0) return;
                    list.remove(videoModel);
                    if (recyclerView != null && recyclerView.getAdapter() != null) {
                        AppLogger.info("loadWithFeed", "updateError : pos = " + (removePos + offset));
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void refreshAd() {
                try {
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    int itemPos = list.indexOf(videoModel);
                    if (itemPos < 0) return;
                    // Refreshes only when the adapter position lies inside the visible range
                    // widened by two on each side. itemPos 4 with offset 2 gives position 6; a
                    // range of [5, 10] accepts 3 < 6 < 12, so notifyItemChanged(6) is called.
                    int[] range = getVisibleRange(recyclerView);
                    //仅刷新有效范围，拓展2..
                    if (itemPos + offset > range[0] - 2 && itemPos + offset < range[1] + 2) {
                        if (recyclerView != null && recyclerView.getAdapter() != null) {
                            AppLogger.info("loadWithFeed", "update : pos = " + (itemPos + offset));
                            recyclerView.getAdapter().notifyItemChanged(itemPos + offset);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returns {first, last} adapter positions, or {0, 0} for a layout manager of any other
            // type. For a staggered grid it takes the smaller first and the larger last of the
            // first two spans, then adds 1 to last: firsts {3, 4} and lasts {9, 10} give {3, 11}.
            private int[] getVisibleRange(RecyclerView recyclerView) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int firstItemPosition = 0;
                int lastItemPosition = 0;
                int spanCount = -1;
                int[] firstVisibleItemPositions = null;
                int[] lastVisibleItemPositions = null;
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) layoutManager;
                    spanCount = lm.getSpanCount();
                    firstVisibleItemPositions = lm.findFirstVisibleItemPositions(null);
                    lastVisibleItemPositions = lm.findLastVisibleItemPositions(null);
                } else if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
                    firstItemPosition = lm.findFirstVisibleItemPosition();
                    lastItemPosition = lm.findLastVisibleItemPosition();
                }

                if (firstVisibleItemPositions != null && firstVisibleItemPositions.length > 1) {
                    firstItemPosition = firstVisibleItemPositions[0] > firstVisibleItemPositions[1]
                            ? firstVisibleItemPositions[1] : firstVisibleItemPositions[0];

                    if (spanCount == 1) {
                        firstItemPosition = firstVisibleItemPositions[0];
                    }
                }

                if (firstVisibleItemPositions != null && lastVisibleItemPositions.length > 1) {
                    lastItemPosition = lastVisibleItemPositions[0] > lastVisibleItemPositions[1]
                            ? lastVisibleItemPositions[0] : lastVisibleItemPositions[1];
                    lastItemPosition += 1;
                }

                return new int[]{firstItemPosition, lastItemPosition};
            }
        });
    }

    /**
     * onLoaded receives whatever object the chosen network loader returned, or the video model for
     * ad_source 1. onFailed receives the last error once no fallback is left.
     */
    public interface AdLoadListener {
        <T> void onLoaded(T data, AdDataInfo dataInfo);

        void onFailed(AdDataInfo data, AdDataInfo.ADError errorMsg);
    }

    static class TimeoutHandler extends Handler {

        private WeakReference<FeedAdLoader> ownerRef;

        public TimeoutHandler(FeedAdLoader feedAdLoader) {
            super(Looper.getMainLooper());
            ownerRef = new WeakReference<>(feedAdLoader);
        }

        /**
         * Runs on the main thread when a timeout fires. If the loader already finished, it only
         * logs. Otherwise it sets the loader's callbackEnabled to false and reports error 103
         * through the owner's notifyError, which may move on to the next third_params entry.
         * Nothing happens if the owner has been collected.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object obj = msg.obj;
            if (obj instanceof AdLoader) {
                AdLoader adLoader = (AdLoader) obj;
                // These defaults cover a message without data; the values are used only in log
                // lines.
                String pid = "", thirdId = "";
                Bundle data = msg.getData();
                if (data != null) {
                    pid = data.getString("pid");
                    thirdId = data.getString("thirdId");
                }
                if (adLoader.loaded) {
                    AppLogger.debug(TAG, "feed_ad_monitor_normal " + thirdId + " " + pid);
                    return;
                }
                AppLogger.debug(TAG, "feed_ad_monitor_timeout " + thirdId + " " + pid);
                adLoader.callbackEnabled = false;
                AdDataInfo.ADError errorMsg = new AdDataInfo.ADError();
                errorMsg.errorCode = 103;
                if (ownerRef.get() != null) {
                    ownerRef.get().notifyError(errorMsg);
                }
            }
        }
    }
}
