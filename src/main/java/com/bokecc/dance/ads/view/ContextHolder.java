/*
 * Keeps the Context passed to its constructor in a private field.
 */
package com.bokecc.dance.ads.view;

import android.content.Context;

/**
 * 持有外部 Context
 */
public class ContextHolder {
    private Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

}
