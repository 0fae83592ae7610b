// Stand-in for the SenseTime STMobile beauty/face SDK, which no registry serves: its licence is never granted, so
// every instance fails to start and frames pass through unchanged.
package com.sensetime.stmobile;

public final class STCommon {
    public static final int ST_OK = 0;
    /** No valid licence: the SDK refuses to work. */
    public static final int ST_E_INVALID_AUTH = -13;

    private STCommon() {}
}
