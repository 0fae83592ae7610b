package com.bokecc.dance;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mobpack.internal.h;
import com.mobpack.internal.l;
import com.mobpack.internal.m;

import java.lang.reflect.Constructor;

public class DanceActivity extends Activity {
    public static final String APP_ACTIVITY_IMP_CLASS_NAME = "";
    private static boolean lpShowWhenLocked = false;
    private static ActionBarColorTheme actionBarColorTheme = ActionBarColorTheme.ACTION_BAR_WHITE_THEME;

    private Object delegate = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (h.a == null) {
                new h(this, new ActivityLauncher(this, savedInstanceState));
            } else {
                loadDelegate(savedInstanceState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        l.a(delegate, "onStart", new Object[0]);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        l.a(delegate, "onRestart", new Object[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        l.a(delegate, "onResume", new Object[0]);
    }

    @Override
    protected void onPause() {
        super.onPause();
        l.a(delegate, "onPause", new Object[0]);
    }

    @Override
    protected void onStop() {
        super.onStop();
        l.a(delegate, "onStop", new Object[0]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        l.a(delegate, "onDestroy", new Object[0]);
    }

    // Lets the delegate handle the key first; falls back to the default handling.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if ((boolean) l.a(delegate, "onKeyDown", new Class[]{Integer.TYPE, KeyEvent.class}, new Object[]{keyCode, event})) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    // Lets the delegate handle the key first; falls back to the default handling.
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            if ((boolean) l.a(delegate, "", new Class[]{Integer.TYPE, KeyEvent.class}, new Object[]{keyCode, event})) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            l.a(delegate, "onConfigurationChanged", new Class[]{Configuration.class}, new Object[]{newConfig});
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            l.a(delegate, "onWindowFocusChanged", new Class[]{boolean.class}, new Object[]{hasFocus});
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public static void canLpShowWhenLocked(boolean showWhenLocked) {
        lpShowWhenLocked = showWhenLocked;
        if (h.a != null) {
            h.b();
        }
    }

    public static boolean getLpShowWhenLocked() {
        return lpShowWhenLocked;
    }

    public static void setActionBarColorTheme(ActionBarColorTheme actionBarTheme) {
        if (actionBarTheme != null) {
            actionBarColorTheme = actionBarTheme;
        }
        if (h.a != null) {
            h.c();
        }
    }

    public static ActionBarColorTheme getActionBarColorTheme() {
        return actionBarColorTheme;
    }

    final void loadDelegate(Bundle savedInstanceState) {
        String className = m.a(APP_ACTIVITY_IMP_CLASS_NAME);
        Object impl;
        try {
            Class<?> c = Class.forName(className, true, h.a);
            Constructor // 获得其构造方法的对象
                    constructor = c.getConstructor(Activity.class);
            impl = constructor // 调用构造方法
                    .newInstance(this);
            delegate = impl;
            l.a(impl, "onCreate", new Class[]{Bundle.class}, new Object[]{savedInstanceState});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
