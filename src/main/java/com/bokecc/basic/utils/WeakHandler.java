/*
 * Handler base that holds its owner only weakly; get2 returns null once the owner is collected, so
 * subclasses should check it.
 */
package com.bokecc.basic.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 防止 handler 持有 context
 */
public abstract class WeakHandler<T> extends Handler {

    private WeakReference<T> referent;

    public WeakHandler(T t) {
        referent = new WeakReference<>(t);
    }

    public T get2() {
        return referent.get();
    }
}
