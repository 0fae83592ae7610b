/*
 * Keeps a second BasicService proxy bound to its own OkHttpClient. That client is built from the
 * common parameter function ApiClient holds when getInstance is first called. The instance is
 * created lazily without locking, and init reads it, so getInstance must have run before a service
 * is built.
 */
package com.ixdatia.datasdk.app;

import androidx.annotation.NonNull;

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

public class ApiClient2 {

    private static BasicService mBasicService;
    private OkHttpClient mOkHttpClient;
    private static ApiClient2 mApiclient;

    private ApiClient2(@NonNull ICommonParamFunc commonFunc) {
        mOkHttpClient = HttpClientUtil.getCommonQueryParamsHttpClient(new HttpCommonQueryInterceptor(commonFunc));
    }

    public static ApiClient2 getInstance() {
        if (mApiclient == null) {
            mApiclient = new ApiClient2(ApiClient.globalCommonFunc);
        }
        return mApiclient;
    }

    /**
     * The params argument is ignored. The proxy is built once and kept until this class's
     * resetBaseUrl, so a URL changed only through ApiClient does not affect it.
     */
    public BasicService getBasicService(Map<String, String> params) {
        if (mBasicService == null) {
            mBasicService = init(BasicService.class, Constants.getBaseUrl());
        }
        return mBasicService;
    }

    private static <T> T init(Class<T> cls, String baseUrl) {

        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ItemTypeAdapterFactory()).create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(mApiclient.mOkHttpClient)
                .build();

        return retrofit.create(cls);
    }

    public static void resetBaseUrl(String baseUrl) {
        String reBaseUrl = StringUtil.addUrlScheme(baseUrl);
        if (reBaseUrl != null) {
            Constants.resetBaseUrl(reBaseUrl);
        }
        // Before getInstance has run there is no client for init to use, so only the stored URL
        // changes.
        if (mApiclient == null) {
            return;
        }
        mBasicService = init(BasicService.class, Constants.getBaseUrl());
    }
}
