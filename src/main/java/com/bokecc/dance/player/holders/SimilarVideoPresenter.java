/*
 * Loads either an ad web page or a list of suggested videos for the video whose id arrives through
 * setTitle. setTitle stores the id and requests an ad-type config. A non-empty ad page URL builds
 * a WebView, hands it to the WebDataListener with a null list, and loads a per-video page under
 * that URL while routing every link itself. Otherwise the suggest API is called, and its results
 * are converted, filtered and handed to the same listener with a null view. One shared interval
 * timer may start for rotating ads and report ticks until release destroys the WebView and
 * disposes the timer.
 */
package com.bokecc.dance.player.holders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.SchemeUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.dance.WebAdController;
import com.bokecc.dance.WebAdListener;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.player.callbacks.VideoInfoView;
import com.bokecc.dance.serverlog.AdStatLog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.AdTypeModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.liblog.video.ExposureData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SimilarVideoPresenter implements VideoInfoView {

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Set on every loadWebView call. An empty value selects the suggest path; a non-empty one is
     * both the prefix of the loaded page URL and the substring that keeps in-page navigation
     * inside this WebView.
     */
    private String adPageUrl;

    private Activity activity;
    private WebView webView;

    /**
     * Video id from setTitle; both the web-page URL and the suggest request are built from it.
     */
    private String videoId;
    private boolean hasLoaded = false;
    private WebDataListener listListener;
    private WebViewListener webPageListener;
    /**
     * Non-null while the tick timer runs; startTimer checks it so at most one timer exists, and
     * release clears it.
     */
    private Disposable timerDisposable;
    public SimilarVideoPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setVideo(TDVideoModel video) {
    }

    @Override
    public void setLogInfo(ExposureData exposureData) {

    }

    /**
     * The incoming value is used as a video id, and each call fires a fresh ad-type request.
     */
    @Override
    public void setTitle(String title) {
        videoId = title;
        loadAdPage();
    }

    /**
     * Request failure falls back to loadWebView with an empty page, which ends in
     * loadSuggestVideos, so the listener can still get a video list.
     */
    private void loadAdPage() {
        ApiRequestHelper.getInstance().requestWithCallback((DisposableManager) null, ApiRequestHelper.getBasicService2().getAdType("video_638"), new SimpleResponseCallback<AdTypeModel>() {
            @Override
            public void onSuccess(AdTypeModel data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                handleAdType(data, responseInfo);
            }

            @Override
            public void onFailure(String description, int e) throws Exception{
                loadWebView("");
            }

        });
    }

    /**
     * A null model, a missing bean and an empty ad page string all reach loadWebView with an empty
     * value and therefore the suggest path.
     */
    private void handleAdType(AdTypeModel model, ResponseCallback.ResponseInfo info) throws Exception {
        if (model == null) {
            loadWebView("");
            return;
        }
        AdTypeModel.Video638Bean videoTopAd = model.getVideo_638();
        if (videoTopAd != null) {
            String ad_page = videoTopAd.getAd_page();
            loadWebView(ad_page);
        } else {
            loadWebView("");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView(String ad_page) {
        // Stored before the emptiness check so loadSimilarVideos and the URL routing below read
        // the same value.
        adPageUrl = ad_page;
        if (!TextUtils.isEmpty(adPageUrl)) {
            // Built on the application context; the JavaScript dialogs below use the activity
            // because they need a window.
            webView = new WebView(activity.getApplicationContext());
            // The listener receives the view before any page loads; the null list tells it this is
            // the web path.
            if (listListener != null) {
                listListener.onDataLoaded(webView, null);
            }

            webView.getSettings().setJavaScriptEnabled(true);
            // A failure to enable DOM storage is only logged and the page still loads.
            try {
                webView.getSettings().setDomStorageEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns without loading when the id is empty or "0", leaving the WebView blank.
            loadSimilarVideos();
            // Third-party cookies and software rendering are set only on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // The controller gets first claim on every URL and is told of page start, finish and
            // errors.
            final WebAdController hybridAdManager = new WebAdController(activity,"");
            hybridAdManager.setListener(new WebAdListener() {
                @Override
                public void onEvent(int index, String s) {
                    AppLogger.info(tag,s+"");
                }

                @Override
                public void onError(int errorCode, String url, String description) {
                    AppLogger.info(tag,"onAdFailed  "+url);
                }

                @Override
                public void onStatus(int index, String s) {
                    AppLogger.info(tag,s+"");
                    AdStatLog.resetAndReportAd("7","0",null,null);
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    CommonUtils.logDebug(tag, String.format("shouldOverrideUrlLoading: url:%s ", url));
                    if(hybridAdManager.shouldOverrideUrl(view,url)){
                        return true;
                    }
                    if (url.contains("ixdatia://")) {
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                            // A link whose host is "video" finishes this activity after starting
                            // the new one, so the opened video takes its place.
                            if (TextUtils.equals("video", uri.getHost())) {
                                activity.finish();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else if (url.startsWith("intent://")) {
                        //解析超链接
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            // Limiting to browsable activities and clearing component and selector
                            // makes resolution rely on intent filters rather than a target named
                            // in the link.
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }

                            //防止没有安装的情况
                            if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                                // Request code -1 means no result is expected; the ad stat is
                                // reported only when something was launched.
                                activity.startActivityIfNeeded(intent, -1);
                                AdStatLog.resetAndReportAd("7","0",null,null);
                            }

                        } catch (URISyntaxException e1) {
                            e1.printStackTrace();
                        }
                    } else if (url.contains(adPageUrl)) {
                        // Matching uses contains, so any URL that holds adPageUrl as a substring,
                        // query parameters included, stays in this view.
                        view.loadUrl(url);
                    } else {
                        try {
                            // When no app handles the scheme, the URL opens in an in-app web view
                            // and an ad stat is reported.
                            if (!SchemeUtils.tryOpenScheme(activity, url)) {
                                IntentUtils.openWebViewWithTitle(activity, "", url, "");
                                AdStatLog.resetAndReportAd("7","0",null,null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    hybridAdManager.onPageStarted(view,url,favicon);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The controller is rebound after every finished page, and the finished URL is
                    // reported each time.
                    super.onPageFinished(view, url);
                    hybridAdManager.bindWebView(view);
                    AdStatLog.reportAdWithUrl("","",null,null,view.getUrl(),"");

                    if (webPageListener != null) {
                        if (view != null) {
                            webPageListener.onPageFinished(view);
                        }
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Errors are forwarded to the controller before the page listener is notified.
                    hybridAdManager.onReceivedError(view,errorCode,description,failingUrl);
                    if (webPageListener != null) {
                        if (view != null) {
                            webPageListener.onPageStarted(view);
                        }
                    }
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    AlertDialog.Builder b = new AlertDialog.Builder(activity);
                    b.setTitle("Alert");
                    b.setMessage(message);
                    b.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @SensorsDataInstrumented
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    result.confirm();
                                }
                            });
                    b.setCancelable(false);
                    b.create().show();
                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    AlertDialog.Builder b = new AlertDialog.Builder(activity);
                    b.setTitle("Confirm");
                    b.setMessage(message);
                    b.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @SensorsDataInstrumented
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    result.confirm();
                                }
                            });
                    b.setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @SensorsDataInstrumented
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    result.cancel();
                                }
                            });
                    b.create().show();
                    return true;
                }


            });

        } else {
            // An empty ad page means no WebView is created and the field keeps its previous value.
            loadSuggestVideos();
        }
    }

    public void loadSimilarVideos() {
        if (webView == null) {
            return;
        }
        if (TextUtils.isEmpty(adPageUrl)) {
            return;
        }
        if (TextUtils.isEmpty(videoId) || TextUtils.equals("0", videoId)) {
            return;
        }
        String videoUrl = adPageUrl + "/" + videoId;
        videoUrl = TextFormatUtils.appendQuerySeparator(videoUrl);
        videoUrl+= "" + videoId + "&" + RpcHelper.getDeviceQuery();
        AppLogger.debug(tag, "videoSimilar: " + videoUrl);
        webView.loadUrl(videoUrl);
    }

    /**
     * Needs a non-empty id and an activity that is a BaseActivity, or the cast throws. Failure is
     * ignored, so the listener gets no callback.
     */
    private void loadSuggestVideos() {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) activity, ApiRequestHelper.getBasicService2().getDanceSuggestVideo(videoId, ABParamManager.getVideoRankMode()), new SimpleResponseCallback<List<VideoModel>>() {
            @Override
            public void onSuccess(List<VideoModel> data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                handleSuggestVideos(data, responseInfo);
            }

            @Override
            public void onFailure(String description, int e) throws Exception {
            }
        });
    }

    private void handleSuggestVideos(List<VideoModel> data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
        TDVideoModel.VideoinfoRequestData videoinfoRequestData = buildRequestData(data, responseInfo);
        dispatchVideos(videoinfoRequestData);
    }

    /**
     * Returns null for a null or empty list or a missing response info. Otherwise the response
     * code goes to pagesize, the tag to endid and the message to msg, and each item is converted.
     */
    private TDVideoModel.VideoinfoRequestData buildRequestData(List<VideoModel> data, ResponseCallback.ResponseInfo responseInfo) {
        if (data == null || data.isEmpty() || responseInfo == null) {
            return null;
        }
        TDVideoModel.VideoinfoRequestData videoinfoRequestData = new TDVideoModel.VideoinfoRequestData();
        videoinfoRequestData.datas = new ArrayList<>();

        videoinfoRequestData.pagesize = responseInfo.getCode();
        videoinfoRequestData.endid = responseInfo.getTag();
        videoinfoRequestData.msg = responseInfo.getMessage();

        for (VideoModel videoModel : data) {
            videoinfoRequestData.datas.add(TDVideoModel.convertFromNet(videoModel));
        }
        return videoinfoRequestData;
    }

    /**
     * A null result means no listener call. Items of type 5 or 6 are always kept; any other item
     * is dropped when its vid equals videoId. position is the 1-based index in the unfiltered
     * list, so if the current video sits at index 0 the first kept item gets "2".
     */
    private void dispatchVideos(TDVideoModel.VideoinfoRequestData videoinfoRequestData) {
        if (videoinfoRequestData == null || videoinfoRequestData.datas == null) {
            return;
        }
        List<TDVideoModel> dataList = new ArrayList<>();
        for (int i = 0; i < videoinfoRequestData.datas.size(); i++) {
            TDVideoModel video = videoinfoRequestData.datas.get(i);
            if (video.getItem_type() == 5 || video.getItem_type() == 6 || !videoId.equals(video.getVid())) {
                video.position = (i + 1) + "";
                video.page = "1";
                if (video.getAd() != null && video.getAd().third_params != null && !video.getAd().third_params.isEmpty()) {
                    // The copy is sized to the source list and filled from it, leaving
                    // third_params itself untouched.
                    video.getAd().third_params_copy = new ArrayList<>(video.getAd().third_params.size());
                    video.getAd().third_params_copy.addAll(video.getAd().third_params);
                    if (video.getAd().third_params_copy != null && video.getAd().third_params_copy.size() > 1) {
                        // A timer is only started for an ad that carries more than one third-party
                        // parameter.
                        startTimer(video.getWheel_time());
                    }
                }
                dataList.add(video);
            }
        }
        if (listListener != null) {
            listListener.onDataLoaded(null, dataList);
        }
    }

    /**
     * Returns at once if a timer already runs. Otherwise it emits every second, delivered on the
     * main thread; ticks 0, 1, 2 reach the listener as 1, 2, 3, and counting continues until
     * release.
     */
    private void startTimer(String wheel_time) {
        if (timerDisposable != null) {
            return;
        }
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        onTick(aLong);
                    }

                    private void onTick(Long aLong) {
                        Long time = aLong + 1;
                        if (listListener != null) {
                            listListener.onTimeChanged(time);
                        }
                    }
                });
    }

    @Override
    public void setWebDataListener(WebDataListener webDataListener) {
        this.listListener = webDataListener;
    }

    @Override
    public void setWebViewListener(WebViewListener webViewListener) {
        this.webPageListener = webViewListener;
    }

    /**
     * If destroy throws, the exception is logged and the field stays set. Disposing and clearing
     * the timer lets a later startTimer create a new one.
     */
    @Override
    public void release() {
        if (webView != null) {
            try {
                webView.destroy();
                this.webView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }
}
