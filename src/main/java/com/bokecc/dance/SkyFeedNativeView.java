package com.bokecc.dance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mobpack.internal.h;
import com.mobpack.internal.l;
import com.mobpack.internal.m;

public class SkyFeedNativeView extends com.mobpack.internal.b {
    private String nativeClassName="";
    private AttributeSet attrs;
    private View adView;
    private int defStyle;
    public SkyFeedNativeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.attrs = attrs;
        this.defStyle = defStyle;
        nativeClassName = m.a("");
        d();
    }

    public SkyFeedNativeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void a() {
        super.a();

        Class<?>[] argsClass = new Class[]{Context.class, AttributeSet.class, Integer.TYPE};
        Object[] argsOrignal = new Object[]{a, attrs, defStyle};
        adView = (View) l.a(nativeClassName, h.a, argsClass, argsOrignal);
        if (adView != null) {
            addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setAdData(SkyDexFeedNetworkResponse item) {
        if (null != adView && item != null) {

            Object networkResponse = item.getOriginal();
            if (networkResponse != null) {
                Class networkResponseClass = l.a(m.a(""), h.a);
                l.a(nativeClassName, adView, h.a, m.a(""), new Class[]{networkResponseClass}, new Object[]{networkResponse});
            }
        }
    }

    public int getAdContainerWidth() {

        int adContainerWidth = 0;
        if (adView != null) {
            Object widthObj = l.a(nativeClassName, adView, h.a, m.a(""), new Class[]{}, new Object[]{});
            if (widthObj instanceof Integer) {
                adContainerWidth = (Integer) widthObj;
            }
        }

        return adContainerWidth;
    }

    /**
     * 获取广告View的高
     */
    public int getAdContainerHeight() {

        int adContainerHeight = 0;
        if (adView != null) {
            Object heightObj = l.a(nativeClassName, adView, h.a, m.a(""), new Class[]{}, new Object[]{});
            if (heightObj instanceof Integer) {
                adContainerHeight = (Integer) heightObj;
            }
        }

        return adContainerHeight;
    }

    /**
     * 获取广告View
     */
    public RelativeLayout getContainerView() {

        RelativeLayout layout = null;
        if (adView != null) {
            Object mLayoutObj = l.a(nativeClassName, adView, h.a, m.a(""), new Class[]{}, new Object[]{});
            if (mLayoutObj instanceof RelativeLayout) {
                layout = (RelativeLayout) mLayoutObj;
            }
        }

        return layout;
    }
}
