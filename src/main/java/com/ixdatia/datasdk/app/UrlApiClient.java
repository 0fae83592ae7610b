/*
 * Builds a BasicService proxy against its own default base URL rather than Constants. It runs on
 * an OkHttpClient from HttpClientUtil.getUrlHttpClient with ApiClient's common parameter function.
 * The instance is created lazily without locking, and init reads it, so services are built only
 * through an instance.
 */
package com.ixdatia.datasdk.app;

import android.text.TextUtils;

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

public class UrlApiClient {

    private static BasicService mBasicService;
    private OkHttpClient mOkHttpClient;
    private static UrlApiClient mApiclient;
    private String baseUrl = "http://203.0.113.7:8080/app/";

    private UrlApiClient() {
        mOkHttpClient = HttpClientUtil.getUrlHttpClient(new HttpCommonQueryInterceptor(ApiClient.globalCommonFunc));
    }

    public static UrlApiClient getInstance() {
        if (mApiclient == null) {
            mApiclient = new UrlApiClient();
        }
        return mApiclient;
    }

    /**
     * The params argument is ignored, and the proxy is built once from the default URL and then
     * reused.
     */
    public BasicService getUrlService(Map<String, String> params) {
        if (mBasicService == null) {
            mBasicService = init(BasicService.class, baseUrl);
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


    public void resetBaseUrl(String baseUrl) {
        String reBaseUrl = StringUtil.addUrlScheme(baseUrl);
        // Rebuilds the proxy unless the normalized URL equals the default held in baseUrl. The new
        // URL is not stored in that field.
        if (!TextUtils.equals(reBaseUrl, this.baseUrl)) {
            mBasicService = init(BasicService.class, reBaseUrl);
        }
    }

}
