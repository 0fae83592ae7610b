/*
 * Hosts a feed ad view created at run time from a class in RemoteLoader's class loader. Data and
 * size queries are forwarded to that view by reflection. The constructor stores attrs and
 * defStyle, decodes the class name and calls init. The initView override builds the remote view
 * with those three constructor arguments and adds it full size. Each later method first checks
 * adView, so if creation failed they do nothing, return 0 or return null.
 */
package com.bokecc.dance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mobpack.internal.RemoteLoader;
import com.mobpack.internal.ReflectHelper;
import com.mobpack.internal.MobUtils;

public class SkyFeedNativeView extends com.mobpack.internal.BaseNativeView {
    /**
     * Decoded once in the constructor and reused for construction and for every reflective call on
     * adView.
     */
    private String nativeClassName="";
    private AttributeSet attrs;
    private View adView;
    private int defStyle;
    public SkyFeedNativeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Kept in fields so initView can pass them to the remote constructor.
        this.attrs = attrs;
        this.defStyle = defStyle;
        nativeClassName = MobUtils.decode("");
        init();
    }

    public SkyFeedNativeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void initView() {
        super.initView();

        Class<?>[] argsClass = new Class[]{Context.class, AttributeSet.class, Integer.TYPE};
        Object[] argsOrignal = new Object[]{mContext, attrs, defStyle};
        // The result is null-checked below, so a failed creation leaves this container empty.
        adView = (View) ReflectHelper.newInstance(nativeClassName, RemoteLoader.classLoader, argsClass, argsOrignal);
        if (adView != null) {
            addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The wrapped SDK object is passed on with its parameter type loaded from the remote class
     * loader, so the reflective lookup matches the remote method's signature. A missing view, item
     * or wrapped object makes this a no-op.
     */
    public void setAdData(SkyDexFeedNetworkResponse item) {
        if (null != adView && item != null) {

            Object networkResponse = item.getOriginal();
            if (networkResponse != null) {
                Class networkResponseClass = ReflectHelper.loadClass(MobUtils.decode(""), RemoteLoader.classLoader);
                ReflectHelper.invoke(nativeClassName, adView, RemoteLoader.classLoader, MobUtils.decode(""), new Class[]{networkResponseClass}, new Object[]{networkResponse});
            }
        }
    }

    public int getAdContainerWidth() {

        int adContainerWidth = 0;
        if (adView != null) {
            Object widthObj = ReflectHelper.invoke(nativeClassName, adView, RemoteLoader.classLoader, MobUtils.decode(""), new Class[]{}, new Object[]{});
            // A null or non-Integer result leaves the width at 0.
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
            Object heightObj = ReflectHelper.invoke(nativeClassName, adView, RemoteLoader.classLoader, MobUtils.decode(""), new Class[]{}, new Object[]{});
            // As with the width, only an Integer result replaces the 0 default.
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
            Object mLayoutObj = ReflectHelper.invoke(nativeClassName, adView, RemoteLoader.classLoader, MobUtils.decode(""), new Class[]{}, new Object[]{});
            // Only a RelativeLayout result is returned. Anything else gives null.
            if (mLayoutObj instanceof RelativeLayout) {
                layout = (RelativeLayout) mLayoutObj;
            }
        }

        return layout;
    }
}
