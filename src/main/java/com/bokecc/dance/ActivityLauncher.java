package com.bokecc.dance;

import android.os.Bundle;

class ActivityLauncher implements com.mobpack.internal.LoadCallback {
    final DanceActivity activity;
    final Bundle bundle;

    ActivityLauncher(DanceActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void onLoaded() {
        activity.loadDelegate(bundle);
    }

    @Override
    public void onLoadFailed() {

    }
}
