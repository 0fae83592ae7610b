/*
 * Sends ad tracking requests (exposure, click, event lists and form posts) through OkHttp without
 * waiting for the result. The shared static click coordinates are written by
 * TouchCoordinateListener once bindTouchTracker has attached it to a view. replaceMacros reads
 * them when it builds monitor URLs, so the touch must happen before the click is reported for real
 * values to appear. Every request is asynchronous. Failures are dropped, and each response is
 * closed only to free the connection.
 */
package com.bokecc.dance.ads.click;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.client.HttpClientUtil;
import com.ixdatia.datasdk.model.AdDataInfo;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdReporter {

    // 点击事件中的宏替换使用
    public static int clickDownX = -999;
    /**
     * Each coordinate starts at -999 and keeps its last value across ads until a later touch on a
     * tracked view overwrites it.
     */
    public static int clickDownY = -999;
    public static int clickUpX = -999;
    public static int clickUpY = -999;

    /**
     * The platform's report_display link gets a client_time parameter. Third-party exposure
     * monitors are sent after macro replacement without it.
     */
    public static void reportExposure(AdDataInfo adData) {
        if (adData == null) return;
        if (!TextUtils.isEmpty(adData.report_display)) {
            sendGetRequest(adData.report_display, Long.toString(System.currentTimeMillis()), null);
        }
        if (adData.monitor_exposure_url != null && !adData.monitor_exposure_url.isEmpty()) {
            for (String url : adData.monitor_exposure_url) {
                sendGetRequest(replaceMacros(url), null, null);
            }
        }
    }

    public static void reportClick(AdDataInfo adData, String code) {
        if (adData == null) return;
        if (!TextUtils.isEmpty(adData.report_click)) {
            sendGetRequest(adData.report_click, Long.toString(System.currentTimeMillis()), code);
        }
        // With code "3" the report_click URL is sent with ad_code=3, and the monitor_click_url
        // list is then skipped. Any other code, or an empty one, also fires the monitors.
        if (!TextUtils.isEmpty(code) && (TextUtils.equals("3", code) || TextUtils.equals("4", code))) {
            return;
        }

        reportClickMonitors(adData);
    }

    /**
     * Has the same steps and results as reportClick.
     */
    public static void reportClickWithCode(AdDataInfo adData, String code) {
        if (adData == null) return;
        if (!TextUtils.isEmpty(adData.report_click)) {
            sendGetRequest(adData.report_click, Long.toString(System.currentTimeMillis()), code);
        }
        if (!TextUtils.isEmpty(code) && (TextUtils.equals("3", code) || TextUtils.equals("4", code))) {
            return;
        }
        reportClickMonitors(adData);
    }

    private static void reportClickMonitors(AdDataInfo adData) {
        if (adData.monitor_click_url != null && !adData.monitor_click_url.isEmpty()) {
            for (String url : adData.monitor_click_url) {
                sendGetRequest(replaceMacros(url), null, null);
            }
        }
    }

    /**
     * This method and the trackClickUrls, trackImpressionUrls and trackCloseUrls methods below all
     * replace macros in each URL and then send it as a GET. A null or empty list sends nothing.
     */
    public static void trackUrls(List<String> urls) {
        if (urls != null && !urls.isEmpty()) {
            for (String url : urls) {
                sendGetRequest(replaceMacros(url), null, null);
            }
        }
    }

    public static void trackClickUrls(List<String> urls) {
        if (urls != null && !urls.isEmpty()) {
            for (String url : urls) {
                sendGetRequest(replaceMacros(url), null, null);
            }
        }
    }

    public static void trackImpressionUrls(List<String> urls) {
        if (urls != null && !urls.isEmpty()) {
            for (String url : urls) {
                sendGetRequest(replaceMacros(url), null, null);
            }
        }
    }

    public static void trackCloseUrls(List<String> urls) {
        if (urls != null && !urls.isEmpty()) {
            for (String url : urls) {
                sendGetRequest(replaceMacros(url), null, null);
            }
        }
    }

    /**
     * 原始事件链接：不替换宏，直接上报
     */
    public static void trackRawUrls(List<String> urls) {
        // URLs are sent as given, so any __EVENT_TIME_START__ left in them also drops the
        // User-Agent header in sendGetRequest.
        if (urls == null || urls.isEmpty()) return;
        for (String url : urls) {
            sendGetRequest(url, null, null);
        }
    }

    /**
     * Empty or unparseable URLs are dropped silently. client_time and ad_code are appended only
     * when they are non-empty.
     */
    private static void sendGetRequest(String url, String timestamp, String code) {
        if (TextUtils.isEmpty(url)) return;
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) return;
        HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();
        if (!TextUtils.isEmpty(timestamp)) {
            httpUrlBuilder.addQueryParameter("client_time", timestamp);
        }
        if (!TextUtils.isEmpty(code)) {
            httpUrlBuilder.addQueryParameter("ad_code", code);
        }

        String userAgent = DeviceInfo.getUserAgent(GlobalApplication.getAppContext());
        Request request;
        // replaceMacros removes this macro before most calls reach this point. The header is
        // therefore left off mainly for raw or platform URLs that still contain the macro.
        if (containsEventMacro(url)) {
            request = new Request.Builder().url(httpUrlBuilder.build()).build();
        } else {
            request = new Request.Builder().addHeader("User-Agent", userAgent).url(httpUrlBuilder.build()).build();
        }
        AppLogger.info("NEWHTTP", "request: " + request.url().toString());
        OkHttpClient client = HttpClientUtil.getDefaultHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * post 请求上报
     */
    public static void sendPostRequest(String url, Map<String, String> forms) {
        // forms must be non-null, because its entries are iterated without a check.
        if (TextUtils.isEmpty(url)) return;
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) return;
        HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();
        String userAgent = DeviceInfo.getUserAgent(GlobalApplication.getAppContext());
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : forms.entrySet()) {
            formBuilder.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().addHeader("User-Agent", userAgent).url(httpUrlBuilder.build()).post(formBuilder.build()).build();
        AppLogger.info("ad_report_post", "request: " + request.url().toString());
        OkHttpClient.Builder currentBuilder = HttpClientUtil.getDefaultHttpClient().newBuilder();
        // A derived client with 5-second connect, read and write timeouts is built for each post.
        // The shared default client is left unchanged.
        OkHttpClient newClient = currentBuilder.connectTimeout(5000, TimeUnit.MILLISECONDS).readTimeout(5000, TimeUnit.MILLISECONDS).writeTimeout(5000, TimeUnit.MILLISECONDS).build();
        newClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * 不带参数的上报链接
     */
    public static void sendRequest(String url) {
        sendGetRequest(url, null, null);
    }

    /**
     * Sends the URL unchanged, without client_time, ad_code or a User-Agent header.
     * AdMacroReporter relies on this after doing its own substitution.
     */
    public static void sendRequestPlain(String url) {
        if (TextUtils.isEmpty(url)) return;
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) return;
        HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();
        Request request = new Request.Builder().url(httpUrlBuilder.build()).build();
        AppLogger.info("NEWHTTP", "request: " + request.url().toString());
        OkHttpClient client = HttpClientUtil.getDefaultHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * Replaces any touch listener already on the view.
     */
    public static void bindTouchTracker(View view) {
        if (view == null) return;
        view.setOnTouchListener(new TouchCoordinateListener());
    }


    /**
     * After a press at (10,20) and a release at (12,25),
     * "d=__CLICK_DOWN_X__&u=__CLICK_UP_X__&o=__OFFSET_Y__" becomes "d=10&u=12&o=25". Before any
     * touch, each of these values is -999.
     */
    public static String replaceMacros(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The start and end times are read separately, so they can differ by a millisecond or
            // more.
            String urlNew = url.replace("__EVENT_TIME_START__", "" + System.currentTimeMillis());
            urlNew = urlNew.replace("__EVENT_TIME_END__", "" + System.currentTimeMillis());

            // __OFFSET_X__,__OFFSET_Y__ 这里设置为 up 事件坐标值
            urlNew = urlNew.replace("__OFFSET_X__", "" + clickUpX);
            urlNew = urlNew.replace("__OFFSET_Y__", "" + clickUpY);

            // __CLICK_DOWN_X__,__CLICK_DOWN_Y__,则分别代表用户点击时手指按下的位置的坐标x和y（以当前创意的左上角为坐标原点）
            urlNew = urlNew.replace("__CLICK_DOWN_X__", "" + clickDownX);
            urlNew = urlNew.replace("__CLICK_DOWN_Y__", "" + clickDownY);

            // __CLICK_UP_X__,__CLICK_UP_Y__,则分别代表用户点击时手指抬起的位置的坐标x和y（以当前创意的左上角为坐标原点）
            urlNew = urlNew.replace("__CLICK_UP_X__", "" + clickUpX);
            urlNew = urlNew.replace("__CLICK_UP_Y__", "" + clickUpY);
            return urlNew;
        }
        return url;
    }

    public static String replaceCodeMacro(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Every [CODE] is replaced with the fixed value 1203.
            return url.replace("[CODE]", "1203");
        }
        return url;
    }

    public static boolean containsEventMacro(String url) {
        if (!TextUtils.isEmpty(url)) {
            return url.contains("__EVENT_TIME_START__");
        }
        return false;
    }

    /**
     * Records the view-relative press and release points into AdReporter's static fields for later
     * macro replacement.
     */
    static class TouchCoordinateListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The cast truncates fractional pixels, so 10.7 is stored as 10.
                    clickDownX = (int) event.getX();
                    clickDownY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    clickUpX = (int) event.getX();
                    clickUpY = (int) event.getY();
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs.
            return false;
        }
    }
}
