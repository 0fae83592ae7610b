/*
 * Hosts a native ad view loaded from RemoteLoader's class loader and drives it by reflection.
 * setNativeItem hands over an ad object, and render and pause are forwarded by method name. Click
 * events come back through a dynamic proxy. The constructors chain to the three-argument one,
 * which stores attrs and defStyle and calls init. initView creates the remote view and adds it
 * full size. Clicks reach the stored ClickListener, with this view as the argument.
 */
package com.bokecc.dance;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mobpack.internal.RemoteLoader;
import com.mobpack.internal.ReflectHelper;
import com.mobpack.internal.MobUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class SkyNativeView extends com.mobpack.internal.BaseNativeView {
    private View adView;
    private AttributeSet attrs;
    private int defStyle;
    /**
     * ClickProxy reads this field at each click. It is not captured when the proxy is made.
     */
    private ClickListener clickListener;

    public SkyNativeView(Context context) {
        this(context, null);
    }

    public SkyNativeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkyNativeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.attrs = attrs;
        this.defStyle = defStyle;
        init();
    }

    @Override
    public void initView() {
        super.initView();

        Class<?>[] argsClass = new Class[]{Context.class, AttributeSet.class, Integer.TYPE};
        Object[] argsOrignal = new Object[]{mContext, attrs, defStyle};
        // The null check below leaves this view empty when creation fails.
        adView = (View) ReflectHelper.newInstance(MobUtils.decode(""), RemoteLoader.classLoader, argsClass, argsOrignal);
        if (adView != null) {
            addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The parameter type is loaded from the remote loader so that the reflective "setNativeItem"
     * call matches. Nothing happens without a view, an item or a wrapped object.
     */
    public void setNativeItem(SkyDexFeedNetworkResponse item) {
        if (null != adView && item != null) {

            Object nativeItemOriginal = item.getOriginal();
            if (nativeItemOriginal != null) {
                Class networkResponseClass = ReflectHelper.loadClass(MobUtils.decode(""), RemoteLoader.classLoader);
                ReflectHelper.invoke(MobUtils.decode(""), adView, RemoteLoader.classLoader, "setNativeItem", new Class[]{networkResponseClass}, new Object[]{nativeItemOriginal});
            }
        }
    }

    public void pause() {
        // Like render, this is a no-op until the remote view exists.
        if (adView != null)
            ReflectHelper.invoke(MobUtils.decode(""), adView, RemoteLoader.classLoader, "pause", new Class[]{}, new Object[]{});
    }

    public void render() {
        if (adView != null)
            ReflectHelper.invoke(MobUtils.decode(""), adView, RemoteLoader.classLoader, "render", new Class[]{}, new Object[]{});
    }

    /**
     * The listener is stored first, then a new proxy is registered on the remote view. If the
     * listener class is not found, the exception is dropped and no proxy is registered.
     */
    public void setNativeViewClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
        try {
            Class listenerClass = Class.forName(MobUtils.decode(""), true, RemoteLoader.classLoader);
            ReflectHelper.invoke(MobUtils.decode(""), adView, RemoteLoader.classLoader, "setNativeViewClickListener", new Class[]{listenerClass}, new Object[]{createClickProxy()});
        } catch (ClassNotFoundException e) {

        }
    }

    /**
     * Returns null if the class cannot be loaded or the proxy cannot be made. That null is still
     * passed to the remote setter.
     */
    private Object createClickProxy() {
        try {
            Class clickClass = Class.forName(MobUtils.decode(""), true, RemoteLoader.classLoader);
            // The proxy is defined in the interface's own class loader so that the remote side
            // accepts it.
            Object clickProxy = Proxy.newProxyInstance(clickClass.getClassLoader(), new Class[]{clickClass}, new ClickProxy());
            return clickProxy;
        } catch (Exception e) {
            return null;
        }

    }

    public interface ClickListener {
        void onClick(SkyNativeView view);
    }

    /**
     * Calls onClick with the outer view only when the method name matches. Every other call is
     * ignored, and null is always returned.
     */
    class ClickProxy implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)  {
            String name = method.getName();
            if (!TextUtils.isEmpty(name) && name.equals(MobUtils.decode(""))) {
                if (null != clickListener) {
                    clickListener.onClick(SkyNativeView.this);

                }
            }

            return null;
        }
    }
}
