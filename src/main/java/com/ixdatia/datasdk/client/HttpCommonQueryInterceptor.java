/*
 * Rewrites every outgoing OkHttp request so that its URL carries the original query pairs, the
 * shared pairs supplied by the injected ICommonParamFunc, and a hash over both. intercept rebuilds
 * the URL piece by piece and keeps the original pairs in an ordered map. It then appends the
 * shared pairs and calls getSignFromList, which joins both maps, appends the salt from
 * encodeString and hashes the result. The signed request goes down the chain, and the response
 * body is read fully into memory before the response is returned.
 */
package com.ixdatia.datasdk.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixdatia.datasdk.app.ICommonParamFunc;
import com.ixdatia.datasdk.utils.MD5Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSource;

/**
 * 网络公用拦截器
 * 公用参数设置于此处
 */

public class HttpCommonQueryInterceptor implements Interceptor {
    /**
     * Query-parameter name for the signature. It is added after hashing, so it is never part of
     * the hashed string.
     */
    public final String URL_PARAM_SIGN = "hash";

    @NonNull
    private com.ixdatia.datasdk.app.ICommonParamFunc getCommonFunc;

    public HttpCommonQueryInterceptor(@NonNull com.ixdatia.datasdk.app.ICommonParamFunc getCommonFunc) {
        this.getCommonFunc = getCommonFunc;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl originalUrl = request.url();
        // Shared parameters are fetched again for every request. A null or empty map adds nothing
        // to the URL, but the signature is still computed over the original pairs.
        Map<String, String> getCommon = getCommonFunc.get();
        List<String> signParamList = new ArrayList<>();
        HttpUrl newUrl;
        // Only scheme, host, port, path segments and query are copied, so user info and a fragment
        // on the original URL do not reach the new one.
        HttpUrl.Builder builder = new HttpUrl.Builder().scheme(originalUrl.scheme())
                .host(originalUrl.host())
                .port(originalUrl.port());
        List<String> pathSegment = originalUrl.pathSegments();
        if (pathSegment != null && pathSegment.size() > 0) {
            for (int i = 0; i < pathSegment.size(); i++) {
                builder.addPathSegment(pathSegment.get(i));
            }
        }

        Map<String, String> urlMap = new LinkedHashMap<>();
        // queryParameter gives only the first value of a name, so a repeated name such as a=1&a=2
        // ends up once, as a=1.
        for (String param : originalUrl.queryParameterNames()) {
            String res = originalUrl.queryParameter(param);
            if (TextUtils.isEmpty(res)) {
                res = "";
            }
            urlMap.put(param, res);
            builder.addQueryParameter(param, res);
        }

        if (getCommon != null && getCommon.size() > 0) {
            for (Map.Entry<String, String> item : getCommon.entrySet()) {
                String value = item.getValue();
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                // Spaces become underscores here and again in getSignFromList, so the value sent
                // and the value signed stay identical.
                value = value.replace(" ", "_");
                builder.addQueryParameter(item.getKey(), value);
            }
        }
        String sign = getSignFromList(urlMap, getCommon != null ? getCommon : new LinkedHashMap<String, String>());
        builder.addQueryParameter(URL_PARAM_SIGN, sign);
        newUrl = builder.build();
        Request newRequest = request.newBuilder()
                .url(newUrl)
                .build();

        Response originResponse = chain.proceed(newRequest);
        long startTime = System.currentTimeMillis();
        BufferedSource source = originResponse.body().source();
        // Reads the whole body into the source's buffer before returning. An IOException during
        // that read propagates out of intercept, and later readers get the bytes from the buffer.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        source.buffer();
        return originResponse;
    }


    /**
     * Joins the original pairs, then the shared pairs, as key=value separated by & in map order,
     * then appends the salt and hashes. For example, query a=1 plus shared v="2 0" gives
     * "a=1&v=2_0" followed by the salt.
     */
    private String getSignFromList(Map<String, String> urlMap, Map<String, String> getCommon) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> item : urlMap.entrySet()) {
            String value = item.getValue();
            if (sb.length() == 0) {
                sb.append(item.getKey());
                sb.append("=");
                sb.append(value);
            } else {
                sb.append("&");
                sb.append(item.getKey());
                sb.append("=");
                sb.append(value);
            }
        }
        for (Map.Entry<String, String> item : getCommon.entrySet()) {
            try {
                // A null shared value counts as empty, matching what the URL side sends.
                String value = item.getValue() == null ? "" : item.getValue();
                value = value.replace(" ", "_");
                if (sb.length() == 0) {
                    sb.append(item.getKey());
                    sb.append("=");
                    sb.append(value);
                } else {
                    sb.append("&");
                    sb.append(item.getKey());
                    sb.append("=");
                    sb.append(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        sb.append(encodeString());
        return MD5Utils.getInstance().getStringHash(sb.toString());
    }

    // Secret appended to the parameter string before hashing.
    private static String encodeString() {
        return "SIGN_SALT_PLACEHOLDER";
    }

}
