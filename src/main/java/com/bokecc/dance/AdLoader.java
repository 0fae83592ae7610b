package com.bokecc.dance;

import android.content.Context;
import android.view.ViewGroup;

import com.mobpack.internal.LoadCallback;
import com.mobpack.internal.MobUtils;
import com.mobpack.internal.ReflectHelper;
import com.mobpack.internal.RemoteLoader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 开屏广告：加载远程广告代码后在 container 里建开屏广告，事件转给 AdListener2。
 * 远程类名和回调名在隐藏字符串表里，这里只经 MobUtils.decode 取用。
 */
public class AdLoader {
    private static final String REMOTE_SPLASH = "";
    private static final String REMOTE_SPLASH_LISTENER = "";
    private static final String CB_PRESENT = "";
    private static final String CB_DISMISSED = "";
    private static final String CB_FAILED = "";
    private static final String CB_CLICK = "";

    private final Context context;
    private final ViewGroup container;
    private final AdListener2 listener;
    private final String adId;
    private final boolean canClick;
    private final RemoteLoader loader;
    private Object splashAd;

    public AdLoader(Context context, ViewGroup container, AdListener2 listener, String appId, String adId, boolean canClick) {
        this.context = context;
        this.container = container;
        this.listener = listener;
        this.adId = adId;
        this.canClick = canClick;
        RemoteLoader.setAppId(appId);
        loader = new RemoteLoader(context, new LoadCallback() {
            @Override
            public void onLoaded() {
                createSplash();
            }

            @Override
            public void onLoadFailed() {
                if (AdLoader.this.listener != null) {
                    AdLoader.this.listener.onAdFailed("get-cla-fail");
                }
            }
        });
    }

    private void createSplash() {
        try {
            Class<?> listenerClass = Class.forName(MobUtils.decode(REMOTE_SPLASH_LISTENER), true, RemoteLoader.classLoader);
            Object listenerProxy = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                    new Class[]{listenerClass}, new ListenerHandler());
            splashAd = ReflectHelper.newInstance(MobUtils.decode(REMOTE_SPLASH), RemoteLoader.classLoader,
                    new Class[]{Context.class, ViewGroup.class, listenerClass, String.class, boolean.class},
                    new Object[]{context, container, listenerProxy, adId, canClick});
            if (splashAd == null && listener != null) {
                listener.onAdFailed("ad-req-excep");
            }
        } catch (Exception e) {
            e.printStackTrace();
            loader.reportError(context, "splash", e);
            if (listener != null) {
                listener.onAdFailed("ad-req-excep");
            }
        }
    }

    class ListenerHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (listener == null) {
                return null;
            }
            if (name.equals(MobUtils.decode(CB_PRESENT))) {
                listener.onAdLoaded();
            } else if (name.equals(MobUtils.decode(CB_DISMISSED))) {
                listener.onClassLoadFailed();
            } else if (name.equals(MobUtils.decode(CB_FAILED))) {
                listener.onAdFailed(args != null && args.length > 0 ? String.valueOf(args[0]) : "remote callback adfail");
            } else if (name.equals(MobUtils.decode(CB_CLICK))) {
                listener.onAdShown();
            }
            return null;
        }
    }
}
