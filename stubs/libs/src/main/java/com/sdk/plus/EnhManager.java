// Stand-in for the Getui "sdk.plus" app-wakeup SDK, which no registry serves: nothing ever wakes the app.
package com.sdk.plus;

import android.content.Context;

/** Registers the app's wake-up components and starts the SDK; there is no wake-up network to join. */
public final class EnhManager {
    private static final EnhManager INSTANCE = new EnhManager();
    private Class<?> activityClass;
    private Class<?> serviceClass;
    private Class<?> providerClass;

    private EnhManager() {}

    public static EnhManager getInstance() { return INSTANCE; }

    public EnhManager setEnhActivity(Class<?> activity) { activityClass = activity; return this; }

    public EnhManager setEnhService(Class<?> service) { serviceClass = service; return this; }

    public EnhManager setEnhProvider(Class<?> provider) { providerClass = provider; return this; }

    public void init(Context context) {}
}
