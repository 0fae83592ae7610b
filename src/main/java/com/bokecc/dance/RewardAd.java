package com.bokecc.dance;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mobpack.internal.RemoteLoader;
import com.mobpack.internal.ReflectHelper;
import com.mobpack.internal.MobUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 激励广告类，用于请求、加载、展示激励广告
 * */
public class RewardAd {

    public interface RewardAdListener2 {
        /**
         * 广告加载成功
         * */
        void onAdLoaded();

        /**
         * 广告播放进度监听
         * */
        void onAdProgress(float progress);

        /**
         * 广告点击
         * */
        void onAdClicked();

        /**
         * 广告错误
         * */
        void onAdError(String error);

        /**广告关闭
         * */
        void onAdClosed();

        /**获得奖励
         * */
        void onAdRewarded();

        /**广告跳过
         * */
        void onAdSkipped();
    }

    class LoaderCallback implements com.mobpack.internal.LoadCallback {
        @Override
        public void onLoaded() {
            mainHandler.removeCallbacks(timeoutTask);
            loadAd();
        }

        @Override
        public void onLoadFailed() {
            mainHandler.removeCallbacks(timeoutTask);
            notifyError("get-cla-fail");
        }
    }

    private static int timeoutMillis = 2000;

    private Handler mainHandler;
    private TimeoutTask timeoutTask;

    class TimeoutTask implements Runnable {

        private Context appContext;

        public TimeoutTask(Context context) {
            appContext = context.getApplicationContext();
        }

        @Override
        public void run() {
            notifyError("get-claLoader-timeout");
            MobUtils.reportLoaderTimeout(appContext, new Object[]{});
        }
    }

    private RewardAdListener2 listener = null;

    /**
     * 上下文
     */
    Context context = null;

    /**
     * 应用ID
     */
    String appSid = null;

    /**
     * 广告ID
     */
    String adSid = null;

    /**
     * 设置全屏或小窗显示视频
     */
    private boolean fullScreen;

    /**
     * 远程广告对象
     */
    private Object adObject;

    /**
     * 远程类加载器
     */
    private RemoteLoader loader;

    /**
     * 激励广告构造方法
     *
     * @param context  上下文
     * @param appSid   应用ID
     * @param adSid    广告位ID
     * @param listener 广告事件监听器
     */
    public RewardAd(Context context, String appSid, String adSid, RewardAdListener2 listener) {
        this(context, appSid, adSid, listener, false);
    }

    /**
     * 激励广告构造方法
     *
     * @param context    上下文
     * @param appSid     应用ID
     * @param adSid      广告位ID
     * @param listener   广告事件监听器
     * @param fullScreen 设置全屏或小窗显示视频
     */
    public RewardAd(Context context, String appSid, String adSid, RewardAdListener2 listener, boolean fullScreen) {
        this.listener = listener;
        this.context = context;
        this.appSid = appSid;
        this.adSid = adSid;
        this.fullScreen = fullScreen;

        mainHandler = new Handler(Looper.getMainLooper());
        timeoutTask = new TimeoutTask(context);

        // 获取class-loader
        if (RemoteLoader.classLoader == null) {
            //Loader超时检测
            mainHandler.postDelayed(timeoutTask, timeoutMillis);
            RemoteLoader.setAppId(appSid);
            loader = new RemoteLoader(context, new LoaderCallback());
        } else {
            loadAd();
        }
    }

    /**
     * 显示广告
     * */
    public void show() {
        if (adObject != null) {
            ReflectHelper.invoke(MobUtils.decode(""), adObject, RemoteLoader.classLoader, "show", new Class[] {}, new Object[] {});
        }
    }


    /**
     * 广告是否已就绪
     */
    public boolean isReady() {
        if (adObject != null) {
            return (boolean) ReflectHelper.invoke(MobUtils.decode(""), adObject, RemoteLoader.classLoader, "isReady", new Class[] {}, new Object[] {});
        }

        return false;
    }

    /**
     * 创建激励广告
     */
    private void loadAd() {
        try {
            Class<?> adClass = Class.forName(MobUtils.decode(""), true, RemoteLoader.classLoader);

            // 设置AppSid
            ReflectHelper.invokeStatic(MobUtils.decode(""), RemoteLoader.classLoader, "setAppSid", new Class[] {String.class}, new Object[]{appSid});

            // 添加监听器
            Class<?> listenerClass = Class.forName(MobUtils.decode(""), true, RemoteLoader.classLoader);
            Object listenerProxy = createProxy();
            adObject = adClass.getDeclaredConstructor(Context.class, String.class, listenerClass,
                    boolean.class).newInstance(context, adSid, listenerProxy, fullScreen);

            ReflectHelper.invokeStatic(MobUtils.decode(""), RemoteLoader.classLoader, "setActivityName", new Class[] {String.class}, new Object[] {SkyRewardActivity.class.getName()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建广告回调监听器
     */
    private Object createProxy() {
        Object listenerProxy = null;

        try {
            if (listener != null) {
                Class<?> listenerClass = Class.forName(MobUtils.decode(""), true, RemoteLoader.classLoader);
                // 设置动态代理，监听广告的回调方法
                listenerProxy = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                        new Class[]{listenerClass}, new ListenerProxyHandler());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return listenerProxy;
    }

    private void notifyError(String msg) {
        if (listener != null) {
            listener.onAdError(msg);
        }
    }

    class ListenerProxyHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String callbackName = method.getName();

            if (TextUtils.isEmpty(callbackName)) {
                return null;
            }

            if (callbackName.equals(MobUtils.decode(""))) {
                Object msg = "remote callback adfail";
                if (args != null && args.length > 0) {
                    msg = args[0];
                }
                notifyError(msg.toString());
            } else if (callbackName.equals(MobUtils.decode(""))) {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            } else if (callbackName.equals(MobUtils.decode(""))) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            } else if (callbackName.equals(MobUtils.decode(""))) {
                float progress = 0;
                if (args != null && args.length > 0) {
                    progress = (float) args[0];
                }
                if (listener != null) {
                    listener.onAdProgress(progress);
                }
            } else if (callbackName.equals(MobUtils.decode(""))) {
                if (listener != null) {
                    listener.onAdClosed();
                }
            } else if (callbackName.equals(MobUtils.decode(""))) {
                if (listener != null) {
                    listener.onAdRewarded();
                }
            } else if (callbackName.equals(MobUtils.decode(""))) {
                if (listener != null) {
                    listener.onAdSkipped();
                }
            }
            return null;
        }
    }
}
