// Stand-in for the TMSDK ad SDK, which no registry serves: never initialised, it loads no ad.
package com.tmsdk;

public final class TMSDKContext {
    private TMSDKContext() {}

    /** The SDK needs its native part and a licence, neither of which is here. */
    public static boolean isInitialized() { return false; }
}
