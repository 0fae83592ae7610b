package com.bokecc.basic.rpc;

import android.content.Context;
import android.os.Build;

import com.bokecc.basic.utils.UrlParamsBuilder;
import com.bokecc.dance.app.DeviceInfo;
import com.ixdatia.datasdk.app.Constants;
import com.ixdatia.datasdk.app.ICommonParamFunc;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The old "api.php?mod=..&ac=.." client under RpcHelper: GET requests and multipart uploads to
 * the API base URL, each carrying the common device parameters. The static Map getters give those
 * parameters to ApiClient/ApiClient2.getInstance(params).
 */
public class RpcClient {

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /** Set by the developer screen; null means Constants.getBaseUrl(). */
    private static String apiUrl;

    /** The common parameters, asked for anew on each Retrofit request (ApiClient.setGlobalCommonFunc). */
    public static final ICommonParamFunc paramFunc = new ICommonParamFunc() {
        @Override
        public Map<String, String> get() {
            return commonParamMap();
        }
    };

    protected Context context;

    private static Map<String, String> commonParamMap() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("version", DeviceInfo.appVersion);
        map.put("diu", DeviceInfo.deviceId);
        map.put("uid", DeviceInfo.userId == null ? "" : DeviceInfo.userId);
        map.put("os", "android");
        map.put("os_version", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
        map.put("device", Build.MODEL == null ? "" : Build.MODEL);
        // the signed-in session (Account.token from the login answer); empty when signed out
        String token = com.bokecc.basic.utils.AccountUtils.getToken();
        map.put("token", token == null ? "" : token);
        return map;
    }

    private static String toQuery(Map<String, String> map) {
        UrlParamsBuilder query = new UrlParamsBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            query.addParam(e.getKey(), e.getValue());
        }
        return query.toString();
    }

    // ---- static parameter getters ----

    /** The common parameters as an encoded query string (no leading "?" or "&"). */
    public static String getDeviceQuery() {
        return toQuery(commonParamMap());
    }

    public static Map<String, String> getEmptyParams() {
        return new HashMap<>();
    }

    public static void setApiUrl(String url) {
        apiUrl = url;
    }

    private static String apiBase() {
        String base = apiUrl != null && apiUrl.length() > 0 ? apiUrl : Constants.getBaseUrl();
        return base.endsWith("/") ? base : base + "/";
    }

    // ---- response codes ----

    /**
     * Every caller asks this of a response and then parses and throws the server error, so it is
     * true when the response does NOT carry the success code "0" (or is not JSON).
     */
    public static boolean isSuccessCode(String response) {
        try {
            return !"0".equals(new JSONObject(response).optString("code"));
        } catch (Exception e) {
            return true;
        }
    }

    /** Fills error with the response's "code" and "msg". */
    public static void parseServerError(String response, ApiException error) {
        try {
            JSONObject json = new JSONObject(response);
            error.setErrorCode(json.optInt("code", -1));
            error.setErrorDesc(json.optString("msg"));
        } catch (Exception e) {
            error.setErrorCode(-1);
            error.setErrorDesc(response);
        }
    }

    // ---- requests ----

    /** GET api.php with the given mod/ac parameters plus the common ones; returns the body. */
    protected String get(List params) throws RpcException, ConnectTimeoutException {
        String url = apiBase() + "api.php?" + pairsQuery(params) + "&" + getDeviceQuery();
        return execute(url, "GET", null, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    /** POSTs the multipart form to api.php with the given parameters in the query. */
    public String uploadMultipart(ProgressMultipartEntity entity, List params) throws RpcException, ConnectTimeoutException {
        String url = apiBase() + "api.php?" + pairsQuery(params) + "&" + getDeviceQuery();
        return execute(url, "POST", entity, CONNECT_TIMEOUT, 0);
    }

    public String uploadForm(ProgressMultipartEntity entity, List params) throws RpcException, ConnectTimeoutException {
        return uploadMultipart(entity, params);
    }

    public String upload(ProgressMultipartEntity entity, List params) throws RpcException, ConnectTimeoutException {
        return uploadMultipart(entity, params);
    }

    /** A request to an outside URL (no common parameters): url + encoded params. */
    public String sendRequest(String url, UrlParamsBuilder params, String method, int connectTimeout, int readTimeout)
            throws RpcException, ConnectTimeoutException {
        String query = params == null ? "" : params.toString();
        String full = query.length() == 0 ? url : url + (url.endsWith("?") || url.endsWith("&") ? "" : (url.contains("?") ? "&" : "?")) + query;
        return execute(full, method, null, connectTimeout, readTimeout);
    }

    private static String pairsQuery(List params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Object o : params) {
                NameValuePair p = (NameValuePair) o;
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(UrlParamsBuilder.encode(p.getName())).append('=').append(UrlParamsBuilder.encode(p.getValue()));
            }
        }
        return sb.toString();
    }

    private static String execute(String url, String method, ProgressMultipartEntity entity, int connectTimeout, int readTimeout)
            throws RpcException, ConnectTimeoutException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (entity != null) {
                conn.setDoOutput(true);
                Header type = entity.getContentType();
                if (type != null) {
                    conn.setRequestProperty("Content-Type", type.getValue());
                }
                long length = entity.getContentLength();
                if (length >= 0) {
                    conn.setFixedLengthStreamingMode(length);
                }
                try {
                    conn.connect();
                } catch (SocketTimeoutException e) {
                    throw new ConnectTimeoutException(e.getMessage());
                }
                OutputStream out = conn.getOutputStream();
                try {
                    entity.writeTo(out);
                } finally {
                    out.close();
                }
            } else {
                try {
                    conn.connect();
                } catch (SocketTimeoutException e) {
                    throw new ConnectTimeoutException(e.getMessage());
                }
            }
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                throw new RpcException("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
                return bos.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (IOException e) {
            throw new RpcException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
