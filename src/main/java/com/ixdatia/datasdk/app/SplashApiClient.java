/*
 * Builds a BasicService proxy on its own OkHttpClient, using ApiClient's common parameter function
 * and a timeout value of 3 * 1000 = 3000 passed to HttpClientUtil. The Holder class creates the
 * instance lazily and reads ApiClient.globalCommonFunc once at that point, so the function must be
 * set before first use.
 */
package com.ixdatia.datasdk.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixdatia.datasdk.client.HttpClientUtil;
import com.ixdatia.datasdk.client.HttpCommonQueryInterceptor;
import com.ixdatia.datasdk.client.ItemTypeAdapterFactory;
import com.ixdatia.datasdk.service.BasicService;
import com.ixdatia.datasdk.utils.StringUtil;

import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class SplashApiClient {

    private static BasicService mBasicService;
    private OkHttpClient mOkHttpClient;
    private static final int SPLASH_TIME_OUT = 3 * 1000;

    private SplashApiClient() {
        mOkHttpClient = HttpClientUtil.getCommonQueryParamsHttpClient(new HttpCommonQueryInterceptor(ApiClient.globalCommonFunc), SPLASH_TIME_OUT);
    }

    private static <T> T init(Class<T> cls, String baseUrl) {

        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ItemTypeAdapterFactory()).create();

        // Reading Holder.mApiClient here creates the singleton if it does not yet exist.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(Holder.mApiClient.mOkHttpClient)
                .build();

        return retrofit.create(cls);
    }

    public static void resetBaseUrl(String baseUrl) {
        String reBaseUrl = StringUtil.addUrlScheme(baseUrl);
        if (reBaseUrl != null) {
            Constants.resetBaseUrl(reBaseUrl);
        }
        // Rebuilds even when addUrlScheme returns null, in which case the previously stored URL is
        // used.
        mBasicService = init(BasicService.class, Constants.getBaseUrl());
    }

    public static SplashApiClient getInstance(Map<String, String> params) {
        // The params argument is ignored.
        return Holder.mApiClient;
    }

    public BasicService getBasicService() {
        // The proxy is shared static state and is kept until resetBaseUrl replaces it.
        if (mBasicService == null) {
            mBasicService = init(BasicService.class, Constants.getBaseUrl());
        }
        return mBasicService;
    }

    private static class Holder {
        private static final SplashApiClient mApiClient = new SplashApiClient();
    }
}
