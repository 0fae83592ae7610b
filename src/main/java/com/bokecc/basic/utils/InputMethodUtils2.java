/*
 * Breaks references that the system InputMethodManager keeps to views of a given context, so that
 * context can be garbage collected. For each of four field names it reads the field from the
 * manager by reflection. It sets the field to null only when it holds a View whose context is the
 * given one, and leaves views of other contexts in place.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class InputMethodUtils2 {
    public static void fixInputMethodLeak(Context destContext) {
        // A null context makes the whole call a no-op.
        if (destContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        //If did not have input method manager service
        if (imm == null) {
            return;
        }
        String[] arr = new String[]{
                "mCurRootView",
                "mServedView",
                "mNextServedView",
                "mLastSrvView"};
        Field filed;
        for (String fieldName : arr) {
            try {
                filed = null;
                try {
                    // getDeclaredField searches only the manager's runtime class, so any name that
                    // class does not declare is skipped.
                    filed = imm.getClass().getDeclaredField(fieldName);
                } catch (NoSuchFieldException e) {
                }
                if (filed == null) {
                    continue;
                }
                if (!filed.isAccessible()) {
                    filed.setAccessible(true);
                }
                Object obj_get = filed.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
                        filed.set(imm, null); // 置空，破坏掉path to gc节点
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
