// Stand-in for the Getui "sdk.plus" app-wakeup SDK, which no registry serves: nothing ever wakes the app.
package com.sdk.plus;

import android.content.Context;

/** Registers the app's wake-up components and starts the SDK; there is no wake-up network to join. */
public final class SdkPlusManager {
    private static final SdkPlusManager INSTANCE = new SdkPlusManager();
    private Class<?> activityClass;
    private Class<?> serviceClass;
    private Class<?> providerClass;

    private SdkPlusManager() {}

    public static SdkPlusManager getInstance() { return INSTANCE; }

    public SdkPlusManager setActivity(Class<?> activity) { activityClass = activity; return this; }

    public SdkPlusManager setService(Class<?> service) { serviceClass = service; return this; }

    public SdkPlusManager setProvider(Class<?> provider) { providerClass = provider; return this; }

    public void init(Context context) {}
}
