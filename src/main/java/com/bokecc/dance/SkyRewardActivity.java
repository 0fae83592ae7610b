package com.bokecc.dance;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.mobpack.internal.l;
import com.mobpack.internal.m;

import java.lang.reflect.Constructor;

public class SkyRewardActivity extends Activity {
    public static final String REMOTE_ACTIVITY = "";

    private Object remoteActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Class remoteClader = Class.forName(m.a(SkyRewardActivity.REMOTE_ACTIVITY),
                    true, com.mobpack.internal.h.a);
            Constructor constructor = remoteClader.getConstructor(Activity.class);
            remoteActivity = constructor.newInstance(this);
            l.a(remoteActivity, "onCreate", new Class[] {Bundle.class}, new Object[] {savedInstanceState});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        l.a(m.a(SkyRewardActivity.REMOTE_ACTIVITY), remoteActivity, com.mobpack.internal.h.a, "onPause", new Class[] {}, new Object[] {});
    }

    @Override
    protected void onResume() {
        super.onResume();
        l.a(m.a(SkyRewardActivity.REMOTE_ACTIVITY), remoteActivity, com.mobpack.internal.h.a, "onResume", new Class[] {}, new Object[] {});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        l.a(m.a(SkyRewardActivity.REMOTE_ACTIVITY), remoteActivity, com.mobpack.internal.h.a, "onDestroy", new Class[] {}, new Object[] {});
    }

    @Override
    public void onBackPressed() {
        Object handle = l.a(m.a(SkyRewardActivity.REMOTE_ACTIVITY), remoteActivity, com.mobpack.internal.h.a, "onBackPressed", new Class[] {}, new Object[] {});
        if (handle == null) {
            super.onBackPressed();
        } else if (!(boolean) handle) {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        l.a(m.a(SkyRewardActivity.REMOTE_ACTIVITY), remoteActivity, com.mobpack.internal.h.a, "onWindowFocusChanged", new Class[] {boolean.class}, new Object[] {hasFocus});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object handle = l.a(m.a(SkyRewardActivity.REMOTE_ACTIVITY), remoteActivity, com
                        .mobpack.internal.h.a, "onTouchEvent", new Class[]{MotionEvent.class},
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
         l.a(m.a(SkyRewardActivity.REMOTE_ACTIVITY), remoteActivity, com.mobpack.internal.h
                 .a, "onAttachedToWindow", new Class[]{}, new Object[]{});
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        l.a(m.a(SkyRewardActivity.REMOTE_ACTIVITY), remoteActivity, com.mobpack.internal.h
                .a, "onDetachedFromWindow", new Class[]{}, new Object[]{});
    }

    @Override
    public void finish() {
        super.finish();
        l.a(m.a(SkyRewardActivity.REMOTE_ACTIVITY), remoteActivity, com.mobpack.internal
                .h.a, "finish", new Class[]{}, new Object[]{});
    }

}
