/*
 * Sends an HTTP call described by page script through the shared OkHttp client and hands the
 * response to the caller's Callback. request chooses GET or POST from the method text. get puts
 * params in the query string, while post puts data in a form body and params in the query string,
 * and both add header entries as request headers. Each of params, data and header may be a Map or
 * another value whose text is parsed as comma-separated key=value pairs. valueOf writes whole
 * numbers without a decimal part. Failures before enqueueing are printed and dropped, and the
 * callback then never runs.
 */
package com.bokecc.dance.activity.webview;

import android.text.TextUtils;

import com.bokecc.basic.utils.AppLogger;
import com.ixdatia.datasdk.client.HttpClientUtil;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

import java.math.BigDecimal;
import java.util.Map;

public class WebViewRequestUtil {
    /**
     * Log tag for the final URL printed before each call.
     */
    public static String TAG = "WebViewRequestUtil";

    public static void request(WebCallBack.RequestData data, Callback callback) {
        // Case-insensitive; any other method text, null included, is sent as POST.
        if ("GET".equalsIgnoreCase(data.method)) {
            get(data, callback);
        } else {
            post(data, callback);
        }
    }

    public static void get(WebCallBack.RequestData requestData, Callback callback) {
        try {
            HttpUrl httpUrl = HttpUrl.parse(requestData.url);
            // An unparseable URL returns quietly, and the callback is never called.
            if (null == httpUrl) return;
            HttpUrl.Builder httpBuilder = httpUrl.newBuilder();

            // A Map, such as the LinkedTreeMap parsed from page JSON, adds one query parameter per
            // entry, with keys and values turned into text.
            if (requestData.params instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) requestData.params).entrySet()) {
                    httpBuilder.addQueryParameter(String.valueOf(entry.getKey()), valueOf(entry.getValue()));
                }
            } else if (null != requestData.params && !TextUtils.isEmpty(requestData.params.toString())) {
                String params = requestData.params.toString();
                final String[] split = params.replaceAll("\\{", "").replaceAll("\\}", "")
                        .split(",");
                for (String s : split) {
                    String[] keyValue = s.split("=");
                    if (keyValue.length > 1) {
                        httpBuilder.addQueryParameter(keyValue[0].trim(), keyValue[1].trim());
                    }
                }
            }
            Request.Builder request = new Request.Builder();
            // Header entries accept the same two forms as params.
            if (requestData.header instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) requestData.header).entrySet()) {
                    request.addHeader(String.valueOf(entry.getKey()), valueOf(entry.getValue()));
                }
            } else if (null != requestData.header && !TextUtils.isEmpty(requestData.header.toString())) {
                String params = requestData.header.toString();
                final String[] split = params.replaceAll("\\{", "").replaceAll("\\}", "")
                        .split(",");
                for (String s : split) {
                    String[] keyValue = s.split("=");
                    if (keyValue.length > 1) {
                        request.addHeader(keyValue[0].trim(), keyValue[1].trim());
                    }
                }
            }

            // Stores callbackId as the request tag, so the Callback can read it back through
            // call.request().tag() and match the response to the page request.
            request.tag(requestData.callbackId);
            request.url(httpBuilder.build());
            // Builds the request once only to log the final URL with its added query parameters;
            // the call below builds it again.
            String realUrl = request.build().url().toString();
            AppLogger.info(TAG, "get realUrl: " + realUrl);
            // enqueue runs the call asynchronously, and the Callback receives onResponse or
            // onFailure on an OkHttp worker thread, not the UI thread.
            HttpClientUtil.getDefaultHttpClient().newCall(request.build())
                    .enqueue(callback);
        } catch (Exception e) {
            // Exceptions raised while building, such as from an invalid header name or value, are
            // only printed, and the callback is not invoked.
            e.printStackTrace();
        }
    }

    public static void post(WebCallBack.RequestData requestData, Callback callback) {
        try {
            HttpUrl httpUrl = HttpUrl.parse(requestData.url);
            if (null == httpUrl) return;
            HttpUrl.Builder httpBuilder = httpUrl.newBuilder();

            // data fills the form body using the same Map or text parsing as params; with no data
            // the body is an empty form.
            FormBody.Builder param = new FormBody.Builder();
            if (requestData.data instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) requestData.data).entrySet()) {
                    param.add(String.valueOf(entry.getKey()), valueOf(entry.getValue()));
                }
            } else if (null != requestData.data && !TextUtils.isEmpty(requestData.data.toString())) {
                String params = requestData.data.toString();
                final String[] split = params.replaceAll("\\{", "").replaceAll("\\}", "")
                        .split(",");
                for (String s : split) {
                    String[] keyValue = s.split("=");
                    if (keyValue.length > 1) {
                        param.add(keyValue[0].trim(), keyValue[1].trim());
                    }
                }
            }

            // params still go into the query string for POST, so one call can carry both a body
            // and query parameters.
            if (requestData.params instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) requestData.params).entrySet()) {
                    httpBuilder.addQueryParameter(String.valueOf(entry.getKey()), valueOf(entry.getValue()));
                }
            } else if (null != requestData.params && !TextUtils.isEmpty(requestData.params.toString())) {
                String params = requestData.params.toString();
                final String[] split = params.replaceAll("\\{", "").replaceAll("\\}", "")
                        .split(",");
                for (String s : split) {
                    String[] keyValue = s.split("=");
                    if (keyValue.length > 1) {
                        httpBuilder.addQueryParameter(keyValue[0].trim(), keyValue[1].trim());
                    }
                }
            }
            Request.Builder request = new Request.Builder();
            request.tag(requestData.callbackId);
            if (requestData.header instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) requestData.header).entrySet()) {
                    request.addHeader(String.valueOf(entry.getKey()), valueOf(entry.getValue()));
                }
            } else if (null != requestData.header && !TextUtils.isEmpty(requestData.header.toString())) {
                String params = requestData.header.toString();
                final String[] split = params.replaceAll("\\{", "").replaceAll("\\}", "").split
                        (",");
                for (String s : split) {
                    String[] keyValue = s.split("=");
                    if (keyValue.length > 1) {
                        request.addHeader(keyValue[0].trim(), keyValue[1].trim());
                    }
                }
            }


            request.url(httpBuilder.build());
            // FormBody sends the fields as application/x-www-form-urlencoded.
            request.post(param.build());
            String realUrl = request.build().url().toString();
            AppLogger.info(TAG, "post realUrl: " + realUrl);
            HttpClientUtil.getDefaultHttpClient().newCall(request.build()).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A JSON number is read as a Double; a whole number is sent without ".0" or an exponent. */
    private static String valueOf(Object value) {
        // For example, 3.0 becomes "3" rather than "3.0", 1.0E7 becomes "10000000", and 2.5 stays
        // "2.5". Infinity, NaN, null and non-Double values fall through to String.valueOf, so null
        // becomes "null".
        if (value instanceof Double && !((Double) value).isInfinite() && !((Double) value).isNaN()) {
            return BigDecimal.valueOf((Double) value).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }
}
