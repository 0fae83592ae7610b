package com.bokecc.dance;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mobpack.internal.LoadCallback;
import com.mobpack.internal.MobUtils;
import com.mobpack.internal.ReflectHelper;
import com.mobpack.internal.RemoteLoader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 网页（混合）广告：加载远程广告代码后，把 WebView 的页面事件转给远程混合广告管理器，
 * 远程事件转给 WebAdListener。远程没加载时不接管任何链接。
 * 远程类名和回调名在隐藏字符串表里，这里只经 MobUtils.decode 取用。
 */
public class WebAdController {
    private static final String REMOTE_HYBRID = "";
    private static final String REMOTE_HYBRID_LISTENER = "";
    private static final String CB_EVENT = "";
    private static final String CB_ERROR = "";
    private static final String CB_STATUS = "";

    private final Activity activity;
    private WebAdListener listener;
    private Object hybridManager;

    public WebAdController(Activity activity, String appId) {
        this.activity = activity;
        if (!TextUtils.isEmpty(appId)) {
            RemoteLoader.setAppId(appId);
        }
        new RemoteLoader(activity, new LoadCallback() {
            @Override
            public void onLoaded() {
                createManager();
            }

            @Override
            public void onLoadFailed() {
                if (listener != null) {
                    listener.onError(-1, "", "get-cla-fail");
                }
            }
        });
    }

    public void setListener(WebAdListener listener) {
        this.listener = listener;
    }

    private void createManager() {
        try {
            Class<?> listenerClass = Class.forName(MobUtils.decode(REMOTE_HYBRID_LISTENER), true, RemoteLoader.classLoader);
            hybridManager = ReflectHelper.newInstance(MobUtils.decode(REMOTE_HYBRID), RemoteLoader.classLoader,
                    new Class[]{Activity.class}, new Object[]{activity});
            Object listenerProxy = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                    new Class[]{listenerClass}, new ListenerHandler());
            ReflectHelper.invoke(hybridManager, "setBaiduHybridAdViewListener", new Class[]{listenerClass}, new Object[]{listenerProxy});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindWebView(WebView webView) {
        ReflectHelper.invoke(hybridManager, "injectJavaScriptBridge", new Class[]{WebView.class}, new Object[]{webView});
    }

    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        ReflectHelper.invoke(hybridManager, "onPageStarted", new Class[]{WebView.class, String.class, Bitmap.class},
                new Object[]{webView, url, favicon});
    }

    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        ReflectHelper.invoke(hybridManager, "onReceivedError", new Class[]{WebView.class, int.class, String.class, String.class},
                new Object[]{webView, errorCode, description, failingUrl});
    }

    /**
     * @return true 时链接由远程广告处理
     */
    public boolean shouldOverrideUrl(WebView webView, String url) {
        Object handled = ReflectHelper.invoke(hybridManager, "shouldOverrideUrlLoading", new Class[]{WebView.class, String.class},
                new Object[]{webView, url});
        return handled instanceof Boolean && (Boolean) handled;
    }

    class ListenerHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (listener == null) {
                return null;
            }
            if (name.equals(MobUtils.decode(CB_EVENT))) {
                listener.onEvent(intArg(args, 0), stringArg(args, 1));
            } else if (name.equals(MobUtils.decode(CB_ERROR))) {
                listener.onError(intArg(args, 0), stringArg(args, 1), stringArg(args, 2));
            } else if (name.equals(MobUtils.decode(CB_STATUS))) {
                listener.onStatus(intArg(args, 0), stringArg(args, 1));
            }
            return null;
        }
    }

    private static int intArg(Object[] args, int index) {
        return args != null && args.length > index && args[index] instanceof Integer ? (Integer) args[index] : 0;
    }

    private static String stringArg(Object[] args, int index) {
        return args != null && args.length > index && args[index] != null ? String.valueOf(args[index]) : "";
    }
}
