package com.bokecc.dance;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.mobpack.internal.ReflectHelper;
import com.mobpack.internal.MobUtils;

import java.lang.reflect.Constructor;

public class SkyRewardActivity extends Activity {
    public static final String REMOTE_ACTIVITY = "";

    private Object remoteActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Class remoteClader = Class.forName(MobUtils.decode(SkyRewardActivity.REMOTE_ACTIVITY),
                    true, com.mobpack.internal.RemoteLoader.classLoader);
            Constructor constructor = remoteClader.getConstructor(Activity.class);
            remoteActivity = constructor.newInstance(this);
            ReflectHelper.invoke(remoteActivity, "onCreate", new Class[] {Bundle.class}, new Object[] {savedInstanceState});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReflectHelper.invoke(MobUtils.decode(SkyRewardActivity.REMOTE_ACTIVITY), remoteActivity, com.mobpack.internal.RemoteLoader.classLoader, "onPause", new Class[] {}, new Object[] {});
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReflectHelper.invoke(MobUtils.decode(SkyRewardActivity.REMOTE_ACTIVITY), remoteActivity, com.mobpack.internal.RemoteLoader.classLoader, "onResume", new Class[] {}, new Object[] {});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReflectHelper.invoke(MobUtils.decode(SkyRewardActivity.REMOTE_ACTIVITY), remoteActivity, com.mobpack.internal.RemoteLoader.classLoader, "onDestroy", new Class[] {}, new Object[] {});
    }

    @Override
    public void onBackPressed() {
        Object handle = ReflectHelper.invoke(MobUtils.decode(SkyRewardActivity.REMOTE_ACTIVITY), remoteActivity, com.mobpack.internal.RemoteLoader.classLoader, "onBackPressed", new Class[] {}, new Object[] {});
        if (handle == null) {
            super.onBackPressed();
        } else if (!(boolean) handle) {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ReflectHelper.invoke(MobUtils.decode(SkyRewardActivity.REMOTE_ACTIVITY), remoteActivity, com.mobpack.internal.RemoteLoader.classLoader, "onWindowFocusChanged", new Class[] {boolean.class}, new Object[] {hasFocus});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object handle = ReflectHelper.invoke(MobUtils.decode(SkyRewardActivity.REMOTE_ACTIVITY), remoteActivity, com
                        .mobpack.internal.RemoteLoader.classLoader, "onTouchEvent", new Class[]{MotionEvent.class},
                new Object[]{event});
        if (handle == null) {
            return super.onTouchEvent(event);
        } else {
            if ((boolean) handle) {
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
         ReflectHelper.invoke(MobUtils.decode(SkyRewardActivity.REMOTE_ACTIVITY), remoteActivity, com.mobpack.internal.RemoteLoader
                 .classLoader, "onAttachedToWindow", new Class[]{}, new Object[]{});
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ReflectHelper.invoke(MobUtils.decode(SkyRewardActivity.REMOTE_ACTIVITY), remoteActivity, com.mobpack.internal.RemoteLoader
                .classLoader, "onDetachedFromWindow", new Class[]{}, new Object[]{});
    }

    @Override
    public void finish() {
        super.finish();
        ReflectHelper.invoke(MobUtils.decode(SkyRewardActivity.REMOTE_ACTIVITY), remoteActivity, com.mobpack.internal
                .RemoteLoader.classLoader, "finish", new Class[]{}, new Object[]{});
    }

}
