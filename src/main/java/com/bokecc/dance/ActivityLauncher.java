package com.bokecc.dance;

import android.os.Bundle;

class ActivityLauncher implements com.mobpack.internal.g {
    final DanceActivity activity;
    final Bundle bundle;

    ActivityLauncher(DanceActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void a() {
        activity.loadDelegate(bundle);
    }

    @Override
    public void b() {

    }
}
