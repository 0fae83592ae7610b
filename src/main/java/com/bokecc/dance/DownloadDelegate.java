package com.bokecc.dance;

import android.content.Context;

import com.mobpack.internal.LoadCallback;
import com.mobpack.internal.MobUtils;
import com.mobpack.internal.ReflectHelper;
import com.mobpack.internal.RemoteLoader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 百度信息流广告请求：加载远程广告代码，按 RewardConfig 请求广告，
 * 把每条远程结果包成 SkyDexFeedNetworkResponse 交给 Listener。
 * 远程类名和回调名在隐藏字符串表里，这里只经 MobUtils.decode 取用。
 */
public class DownloadDelegate {
    private static final String REMOTE_NATIVE = "";
    private static final String REMOTE_NATIVE_LISTENER = "";
    private static final String CB_LOADED = "";
    private static final String CB_FAILED = "";

    public interface Listener {
        void onSuccess(List<SkyDexFeedNetworkResponse> responseList);

        void onError(String error);
    }

    private final Context context;
    private final String adId;
    private final Listener listener;
    private Object nativeAd;
    private RewardConfig pendingConfig;
    private boolean loadFailed;

    public DownloadDelegate(Context context, String appId, String adId, Listener listener) {
        this.context = context;
        this.adId = adId;
        this.listener = listener;
        RemoteLoader.setAppId(appId);
        new RemoteLoader(context, new LoadCallback() {
            @Override
            public void onLoaded() {
                createNativeAd();
                if (pendingConfig != null) {
                    RewardConfig config = pendingConfig;
                    pendingConfig = null;
                    request(config);
                }
            }

            @Override
            public void onLoadFailed() {
                loadFailed = true;
                if (pendingConfig != null) {
                    pendingConfig = null;
                    notifyError("get-cla-fail");
                }
            }
        });
    }

    /**
     * 请求广告；远程代码还没加载好时，等加载结束再请求。
     */
    public void request(RewardConfig config) {
        if (loadFailed) {
            notifyError("get-cla-fail");
            return;
        }
        if (RemoteLoader.classLoader == null || nativeAd == null) {
            pendingConfig = config;
            return;
        }
        ReflectHelper.invoke(nativeAd, "makeRequest", new Class[]{Map.class, int.class},
                new Object[]{config.getExtras(), config.getAdCount()});
    }

    private void createNativeAd() {
        try {
            Class<?> listenerClass = Class.forName(MobUtils.decode(REMOTE_NATIVE_LISTENER), true, RemoteLoader.classLoader);
            Object listenerProxy = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                    new Class[]{listenerClass}, new ListenerHandler());
            nativeAd = ReflectHelper.newInstance(MobUtils.decode(REMOTE_NATIVE), RemoteLoader.classLoader,
                    new Class[]{Context.class, String.class, listenerClass}, new Object[]{context, adId, listenerProxy});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (nativeAd == null) {
            loadFailed = true;
        }
    }

    private void notifyError(String error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    class ListenerHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (name.equals(MobUtils.decode(CB_LOADED))) {
                List<SkyDexFeedNetworkResponse> responses = new ArrayList<>();
                if (args != null && args.length > 0 && args[0] instanceof List) {
                    for (Object item : (List<?>) args[0]) {
                        if (item != null) {
                            responses.add(new SkyDexFeedNetworkResponse(item));
                        }
                    }
                }
                if (listener != null) {
                    listener.onSuccess(responses);
                }
            } else if (name.equals(MobUtils.decode(CB_FAILED))) {
                notifyError(args != null && args.length > 0 ? String.valueOf(args[0]) : "remote callback adfail");
            }
            return null;
        }
    }
}
