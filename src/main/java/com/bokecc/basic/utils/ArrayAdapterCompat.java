/*
 * Subclass of ArrayAdapter whose two addAll overloads call the platform bulk add on Honeycomb and
 * later. On older releases they add each element one at a time through add instead. The adapter
 * starts with resource id 0 and no items.
 */
package com.bokecc.basic.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.widget.ArrayAdapter;

import java.util.Collection;

public class ArrayAdapterCompat<T> extends ArrayAdapter<T> {

    @SuppressLint("NewApi")
    @Override
    public void addAll(Collection<? extends T> collection) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.addAll(collection);
        } else {
            // Fallback loop: with notify-on-change enabled, each add triggers its own change
            // notification.
            for (T t : collection) {
                super.add(t);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void addAll(T... items) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.addAll(items);
        } else {
            for (T item : items) {
                super.add(item);
            }
        }
    }

    protected ArrayAdapterCompat(Context context) {
        super(context, 0);
    }

}
