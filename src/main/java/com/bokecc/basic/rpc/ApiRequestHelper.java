/*
 * Gives callers the API service objects from the shared API client, subscribes request observables
 * so that work runs on the IO scheduler and results arrive on the main thread, builds multipart
 * file parts, and reports network errors. Each request observable goes to an observer that holds
 * the disposable manager and the callback. Error reports read a request's mod and ac back out of
 * its observable through reflection. A static block hooks the client's failure listener when the
 * class is first loaded.
 */
package com.bokecc.basic.rpc;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.bokecc.basic.utils.stack.ReflectUtils;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.serverlog.ServerClock;
import com.bokecc.dance.serverlog.ServerLogManager;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.app.Constants;
import com.ixdatia.datasdk.client.ProgressRequestBody;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.service.BasicService;
import com.ixdatia.datasdk.service.LiveService;
import com.ixdatia.datasdk.service.TDLogService;
import com.ixdatia.datasdk.utils.FilePercent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiRequestHelper {

    private static ApiRequestHelper instance = null;

    static {
        // Runs once when the class loads, so failures are captured only after something has first
        // touched this class.
        ApiClient.getInstance().setRequestFailListener(new ApiClient.RequestFailListener() {
            @Override
            public void onRequestFail(Request request, long ms) {
                String mod = request.url().queryParameter("mod");
                String host = request.url().host();
                // Only a failed request whose mod query parameter is exactly emptylog and whose
                // host appears in the log URL is kept; all others return here.
                if (!"emptylog".equals(mod) || !Constants.getLogUrl().contains(host))
                    return;
                // The failure time in ms is converted to server time before the event is saved
                // with the full URL.
                ServerLogManager.saveEvent(request.url().toString(), ServerClock.toServerTime(ms));
            }
        });
    }

    /**
     * 普通基础接口
     *
     * @return
     */
    public static BasicService getBasicService2() {
        // Each getter passes the current value of RpcHelper.paramFunc to the client lookup on
        // every call, not a value cached here.
        return ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService();
    }

    public static LiveService getLiveService() {
        return ApiClient.getInstance(RpcHelper.paramFunc.get()).getLiveApi();
    }

    /**
     * 日志接口
     *
     * @return
     */
    public static TDLogService getTDLogService() {
        return ApiClient.getInstance(RpcHelper.paramFunc.get()).getTDLogBasicService();
    }

    private static ObservableTransformer createScheduler() {
        return new ObservableTransformer() {
            @Override
            public ObservableSource apply(Observable upstream) {
                // Upstream work is subscribed on the IO scheduler and results are observed on the
                // main thread, so callbacks may touch views.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static ApiRequestHelper getInstance() {
        if (instance == null) {
            instance = new ApiRequestHelper();
        }
        return instance;
    }

    public <T> void requestWithLoader(DisposableManager disposableManager,
                                      Observable<BaseModel<T>> apiObservable,
                                      final ResponseCallback<T> callback) {
        ModelResponseObserver p = new ModelResponseObserver(disposableManager, apiObservable) {

        };
        p.setCallback(callback);
        apiObservable.compose(createScheduler()).subscribe(p);
    }

    public <T> void requestWithCallback(DisposableManager disposableManager,
                                        Observable<BaseModel<T>> apiObservable,
                                        final ResponseCallback<T> callback) {
        ModelResponseObserver p = new ModelResponseObserver(disposableManager, apiObservable) {

        };
        p.setCallback(callback);
        apiObservable.compose(createScheduler()).subscribe(p);
    }

    /**
     * Unlike the two methods above, the result is not wrapped in BaseModel and goes to
     * RawObserver, which is not given the request observable.
     */
    public <T> void requestRaw(DisposableManager disposableManager,
                               Observable<T> apiObservable,
                               final ResponseCallback<T> callback) {
        RawObserver p = new RawObserver(disposableManager) {

        };
        p.setCallback(callback);
        apiObservable.compose(createScheduler()).subscribe(p);
    }

    /**
     * Parts are named by position: for three files they are file, file1 and file2. Each body gets
     * its index i and the shared listener for progress. OkHttp's build throws
     * IllegalStateException on an empty list, since a multipart body needs at least one part.
     */
    public static List<MultipartBody.Part> buildUploadParts(List<FilePercent> fileList, final ProgressRequestBody.UploadCallbacks listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < fileList.size(); i++) {
            File file = fileList.get(i).mFile;
            //创建RequestBody，并监听上传进度
            ProgressRequestBody body = new ProgressRequestBody(file, i, listener);
            //添加表单数据
            if (i == 0)
                builder.addFormDataPart("file", file.getName(), body);
            else
                builder.addFormDataPart("file" + i, file.getName(), body);
        }
        return builder.build().parts();
    }

    /**
     * Names parts the same way as buildUploadParts but without progress tracking; every body is
     * sent with the multipart/form-data type.
     */
    public static List<MultipartBody.Part> buildFileParts(List<File> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            //创建RequestBody
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            //添加表单数据
            if (i == 0)
                builder.addFormDataPart("file", file.getName(), body);
            else
                builder.addFormDataPart("file" + i, file.getName(), body);
        }
        return builder.build().parts();
    }

    /**
     * 通过反射提取 Observable 上游请求的 mod / ac 参数，失败时返回 null。
     */
    @Nullable
    public static Pair<String, String> extractModAc(Observable<?> observable) {
        // Walks private fields in order: upstream, then originalCall, then serviceMethod, whose
        // baseUrl and relativeUrl are joined and parsed for mod and ac.
        try {
            Observable<?> src = observable;
            // For an ObservableObserveOn, the request observable sits two "source" fields deep and
            // has to be unwrapped before "upstream" is read.
            if (src instanceof io.reactivex.internal.operators.observable.ObservableObserveOn) {
                Object inner = ReflectUtils.getFieldValue(src, "source");
                src = (Observable<?>) ReflectUtils.getFieldValue(inner, "source");
            }
            Object wrap = ReflectUtils.getFieldValue(src, "upstream");
            Object call = ReflectUtils.getFieldValue(wrap, "originalCall");
            Object serviceMethod = ReflectUtils.getFieldValue(call, "serviceMethod");
            String relativeUrl = (String) ReflectUtils.getFieldValue(serviceMethod, "relativeUrl");
            Object baseUrl = ReflectUtils.getFieldValue(serviceMethod, "baseUrl");
            Uri uri = Uri.parse(baseUrl + relativeUrl);
            String mod = uri.getQueryParameter("mod");
            String ac = uri.getQueryParameter("ac");
            // Missing query values come from the call arguments: with no mod, args[0] is mod and
            // args[1] is ac; with only ac missing, args[0] is ac. Example: a URL with ?mod=user
            // and args ["info"] yields (user, info).
            if (mod == null || ac == null) {
                Object[] args = (Object[]) ReflectUtils.getFieldValue(call, "args");
                if (mod == null) {
                    mod = (String) args[0];
                    ac = (String) args[1];
                } else {
                    ac = (String) args[0];
                }
            }
            // Any value still null becomes an empty string.
            return Pair.create(mod == null ? "" : mod, ac == null ? "" : ac);
        } catch (Throwable ignored) {
            // Any failure along the way, such as a missing field, a failed cast or too few args,
            // yields null instead of an exception.
            return null;
        }
    }

    /**
     * 上报网络请求错误
     */
    public static void reportNetworkError(int errorCode, String errorMsg, Observable<?> observable) {
        // Stays the literal text null when there is no observable or extraction fails; otherwise
        // it reads like mod=user&&ac=info.
        String modAc = "null";
        if (observable != null) {
            Pair<String, String> pair = extractModAc(observable);
            if (pair != null) {
                modAc = "mod=" + pair.first + "&&ac=" + pair.second;
            }
        }
        AppComponents.getLog().logKeyValues("network_error", "error_code", errorCode, "error_mod_ac", modAc, "error_msg", errorMsg);
    }
}
