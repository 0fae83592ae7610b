/*
 * Holds its target weakly, so the listener alone does not keep it alive; getReference returns null
 * once the target is collected.
 */
package com.bokecc.basic.utils;

import android.telephony.PhoneStateListener;

import java.lang.ref.WeakReference;

public abstract class WeakPhoneStateListener<T> extends PhoneStateListener {

    private WeakReference<T> reference;

    public WeakPhoneStateListener(T activity) {
        this.reference = new WeakReference<>(activity);
    }

    public T getReference() {
        return reference.get();
    }
}
