// Stand-in for the Getui "sdk.plus" app-wakeup SDK, which no registry serves: nothing ever wakes the app.
package com.sdk.plus;

/** How the app was woken. */
public enum WakedType {
    FROM_ACTIVITY, FROM_SERVICE, FROM_PROVIDER
}
