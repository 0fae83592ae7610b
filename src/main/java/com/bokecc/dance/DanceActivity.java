package com.bokecc.dance;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mobpack.internal.RemoteLoader;
import com.mobpack.internal.ReflectHelper;
import com.mobpack.internal.MobUtils;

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
            if (RemoteLoader.classLoader == null) {
                new RemoteLoader(this, new ActivityLauncher(this, savedInstanceState));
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
        ReflectHelper.invoke(delegate, "onStart", new Object[0]);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ReflectHelper.invoke(delegate, "onRestart", new Object[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReflectHelper.invoke(delegate, "onResume", new Object[0]);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReflectHelper.invoke(delegate, "onPause", new Object[0]);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ReflectHelper.invoke(delegate, "onStop", new Object[0]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReflectHelper.invoke(delegate, "onDestroy", new Object[0]);
    }

    // Lets the delegate handle the key first; falls back to the default handling.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if ((boolean) ReflectHelper.invoke(delegate, "onKeyDown", new Class[]{Integer.TYPE, KeyEvent.class}, new Object[]{keyCode, event})) {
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
            if ((boolean) ReflectHelper.invoke(delegate, "onKeyUp", new Class[]{Integer.TYPE, KeyEvent.class}, new Object[]{keyCode, event})) {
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
            ReflectHelper.invoke(delegate, "onConfigurationChanged", new Class[]{Configuration.class}, new Object[]{newConfig});
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            ReflectHelper.invoke(delegate, "onWindowFocusChanged", new Class[]{boolean.class}, new Object[]{hasFocus});
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public static void canLpShowWhenLocked(boolean showWhenLocked) {
        lpShowWhenLocked = showWhenLocked;
        if (RemoteLoader.classLoader != null) {
            RemoteLoader.applyLpShowWhenLocked();
        }
    }

    public static boolean getLpShowWhenLocked() {
        return lpShowWhenLocked;
    }

    public static void setActionBarColorTheme(ActionBarColorTheme actionBarTheme) {
        if (actionBarTheme != null) {
            actionBarColorTheme = actionBarTheme;
        }
        if (RemoteLoader.classLoader != null) {
            RemoteLoader.applyActionBarColorTheme();
        }
    }

    public static ActionBarColorTheme getActionBarColorTheme() {
        return actionBarColorTheme;
    }

    final void loadDelegate(Bundle savedInstanceState) {
        String className = MobUtils.decode(APP_ACTIVITY_IMP_CLASS_NAME);
        Object impl;
        try {
            Class<?> c = Class.forName(className, true, RemoteLoader.classLoader);
            Constructor // 获得其构造方法的对象
                    constructor = c.getConstructor(Activity.class);
            impl = constructor // 调用构造方法
                    .newInstance(this);
            delegate = impl;
            ReflectHelper.invoke(impl, "onCreate", new Class[]{Bundle.class}, new Object[]{savedInstanceState});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
