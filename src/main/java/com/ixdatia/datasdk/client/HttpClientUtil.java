package com.ixdatia.datasdk.client;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The shared OkHttpClient and clients derived from it (sharing its connection pool and
 * dispatcher) that carry the common query-parameter interceptor.
 */
public class HttpClientUtil {

    private static final int DEFAULT_TIME_OUT = 15 * 1000;

    private static OkHttpClient sDefaultClient;

    public static synchronized OkHttpClient getDefaultHttpClient() {
        if (sDefaultClient == null) {
            sDefaultClient = new OkHttpClient.Builder()
                    .connectTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS)
                    .build();
        }
        return sDefaultClient;
    }

    public static OkHttpClient getCommonQueryParamsHttpClient(Interceptor commonQueryInterceptor) {
        return getDefaultHttpClient().newBuilder().addInterceptor(commonQueryInterceptor).build();
    }

    public static OkHttpClient getCommonQueryParamsHttpClient(Interceptor commonQueryInterceptor, int timeOutMillis) {
        return getDefaultHttpClient().newBuilder()
                .connectTimeout(timeOutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeOutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeOutMillis, TimeUnit.MILLISECONDS)
                .addInterceptor(commonQueryInterceptor)
                .build();
    }

    public static OkHttpClient getUrlHttpClient(Interceptor commonQueryInterceptor) {
        return getCommonQueryParamsHttpClient(commonQueryInterceptor);
    }
}
