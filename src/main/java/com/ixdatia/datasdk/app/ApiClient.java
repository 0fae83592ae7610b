/*
 * Builds and caches Retrofit service proxies that share one OkHttpClient. That client adds common
 * query parameters from an ICommonParamFunc and reports failed requests to an optional listener.
 * The client lives in a lazily created Holder singleton, so setGlobalCommonFunc must run before
 * the first getInstance, init or getService call, because the function captured then stays in use.
 * init reads base URLs from Constants, and the reset methods rebuild services after changing those
 * URLs.
 */
package com.ixdatia.datasdk.app;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixdatia.datasdk.client.HttpClientUtil;
import com.ixdatia.datasdk.client.HttpCommonQueryInterceptor;
import com.ixdatia.datasdk.client.ItemTypeAdapterFactory;
import com.ixdatia.datasdk.service.BasicService;
import com.ixdatia.datasdk.service.LiveService;
import com.ixdatia.datasdk.service.TDLogService;
import com.ixdatia.datasdk.utils.StringUtil;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static BasicService mBasicService;
    private static LiveService mLiveApi;
    /**
     * ApiClient2, SplashApiClient and UrlApiClient also read this when they create their clients.
     */
    protected static
    @NonNull
    ICommonParamFunc globalCommonFunc;

    private static TDLogService mTDLogBasicService;
    private OkHttpClient mOkHttpClient;


    private ApiClient(@NonNull ICommonParamFunc commonFunc) {

        mOkHttpClient = HttpClientUtil.getCommonQueryParamsHttpClient(new HttpCommonQueryInterceptor(commonFunc)).newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        long startTime = System.currentTimeMillis();
                        Request request = chain.request();
                        Response response = null;
                        try {
                            response = chain.proceed(request);
                            // An unsuccessful HTTP status is reported, but the response is still
                            // returned to the caller.
                            if (!response.isSuccessful()) {
                                onRequestFail(request,startTime);
                            }
                            return response;
                        } catch (Throwable e) {
                            onRequestFail(request,startTime);
                            throw e;
                        }

                    }

                })
                .build();


    }

    private static <T> T init(Class<T> cls, String baseUrl) {

        // Each call builds a new Gson with the client package's ItemTypeAdapterFactory.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ItemTypeAdapterFactory()).create();

        // Reading Holder.mApiClient creates the singleton if needed. The proxy is bound to the
        // OkHttpClient current at this moment.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(Holder.mApiClient.mOkHttpClient)
                .build();

        return retrofit.create(cls);
    }


    public static void setGlobalCommonFunc(@NonNull ICommonParamFunc globalCommonFunc) {
        ApiClient.globalCommonFunc = globalCommonFunc;
    }

    public void addNetworkInterceptor(Interceptor interceptor) {
        // Replaces the client. Only services built by init after this call use the new
        // interceptor, because existing proxies keep the client they were built with.
        mOkHttpClient = mOkHttpClient.newBuilder().addNetworkInterceptor(interceptor)
                .build();
    }

    public static void resetBaseUrl(String baseUrl) {
        String reBaseUrl = StringUtil.addUrlScheme(baseUrl);
        // If addUrlScheme returns null, the stored URL is kept, but both services are still
        // rebuilt. The log service is not touched here.
        if (reBaseUrl != null) {
            Constants.resetBaseUrl(reBaseUrl);
        }
        mBasicService = init(BasicService.class, Constants.getBaseUrl());

        mLiveApi = init(LiveService.class, Constants.getBaseUrl());

    }

    @Deprecated
    public static ApiClient getInstance(Map<String, String> params) {
        // The params argument is ignored.
        return Holder.mApiClient;
    }

    public static ApiClient getInstance() {
        return Holder.mApiClient;
    }

    public OkHttpClient getHttpClient() {
        return mOkHttpClient;
    }

    public BasicService getBasicService() {
        if (mBasicService == null) {
            mBasicService = init(BasicService.class, Constants.getBaseUrl());
        }
        return mBasicService;
    }

    public LiveService getLiveApi() {
        if (mLiveApi == null) {
            mLiveApi = init(LiveService.class, Constants.getBaseUrl());
        }
        return mLiveApi;
    }

    public TDLogService getTDLogBasicService() {
        if (mTDLogBasicService == null) {
            mTDLogBasicService = init(TDLogService.class, Constants.getLogUrl());
        }
        return mTDLogBasicService;
    }

    public static void resetTDLogService(String url) {
        String reBaseUrl = StringUtil.addUrlScheme(url);
        if (reBaseUrl != null) {
            Constants.resetLogUrl(reBaseUrl);
        }
        mTDLogBasicService = init(TDLogService.class, Constants.getLogUrl());
    }

    private static class Holder {
        private static final ApiClient mApiClient = new ApiClient(globalCommonFunc);
        private static final Map<Class, Object> mServiceList = new ConcurrentHashMap<>();
    }


    /**
     * Caches one proxy per interface class, checking again under the lock so that two threads
     * cannot both build it. baseUrl is used only on the first call for a class, and later calls
     * get the cached proxy whatever URL they pass. This cache is separate from the fields behind
     * getBasicService, getLiveApi and getTDLogBasicService.
     */
    public <T> T getService(Class cls, String baseUrl) {
        Object object = Holder.mServiceList.get(cls);
        if (object != null){
            return (T)object;
        }
        synchronized (Holder.mServiceList){
            object = Holder.mServiceList.get(cls);
            if (object == null){
                object = init(cls, baseUrl);
                if (object != null){
                    Holder.mServiceList.put(cls,object);
                }
            }
        }
        return (T)object;
    }

    public interface RequestFailListener {
        void onRequestFail(Request request, long startTime);
    }

    private RequestFailListener mRequestFailListener;

    public void setRequestFailListener(RequestFailListener requestFailListener) {
        mRequestFailListener = requestFailListener;
    }

    /**
     * Runs on the thread executing the request, and does nothing when no listener is set.
     */
    private void onRequestFail(Request request, long startTime) {
        if (mRequestFailListener != null) {
            mRequestFailListener.onRequestFail(request,startTime);
        }
    }
}
