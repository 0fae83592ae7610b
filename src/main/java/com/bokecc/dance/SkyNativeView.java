package com.bokecc.dance;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mobpack.internal.h;
import com.mobpack.internal.l;
import com.mobpack.internal.m;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class SkyNativeView extends com.mobpack.internal.b {
    private View adView;
    private AttributeSet attrs;
    private int defStyle;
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
        d();
    }

    @Override
    public void a() {
        super.a();

        Class<?>[] argsClass = new Class[]{Context.class, AttributeSet.class, Integer.TYPE};
        Object[] argsOrignal = new Object[]{a, attrs, defStyle};
        adView = (View) l.a(m.a(""), h.a, argsClass, argsOrignal);
        if (adView != null) {
            addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setNativeItem(SkyDexFeedNetworkResponse item) {
        if (null != adView && item != null) {

            Object nativeItemOriginal = item.getOriginal();
            if (nativeItemOriginal != null) {
                Class networkResponseClass = l.a(m.a(""), h.a);
                l.a(m.a(""), adView, h.a, "setNativeItem", new Class[]{networkResponseClass}, new Object[]{nativeItemOriginal});
            }
        }
    }

    public void pause() {
        if (adView != null)
            l.a(m.a(""), adView, h.a, "pause", new Class[]{}, new Object[]{});
    }

    public void render() {
        if (adView != null)
            l.a(m.a(""), adView, h.a, "render", new Class[]{}, new Object[]{});
    }

    public void setNativeViewClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
        try {
            Class listenerClass = Class.forName(m.a(""), true, h.a);
            l.a(m.a(""), adView, h.a, "setNativeViewClickListener", new Class[]{listenerClass}, new Object[]{createClickProxy()});
        } catch (ClassNotFoundException e) {

        }
    }

    private Object createClickProxy() {
        try {
            Class clickClass = Class.forName(m.a(""), true, h.a);
            Object clickProxy = Proxy.newProxyInstance(clickClass.getClassLoader(), new Class[]{clickClass}, new ClickProxy());
            return clickProxy;
        } catch (Exception e) {
            return null;
        }

    }

    public interface ClickListener {
        void onClick(SkyNativeView view);
    }

    class ClickProxy implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)  {
            String name = method.getName();
            if (!TextUtils.isEmpty(name) && name.equals(m.a(""))) {
                if (null != clickListener) {
                    clickListener.onClick(SkyNativeView.this);

                }
            }

            return null;
        }
    }
}
