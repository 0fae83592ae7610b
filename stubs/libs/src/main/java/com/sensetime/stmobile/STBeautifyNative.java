// Stand-in for the SenseTime STMobile beauty/face SDK, which no registry serves: its licence is never granted, so
// every instance fails to start and frames pass through unchanged.
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STHumanAction;

/** The beauty filter: without a licence it never starts and processes nothing. */
public class STBeautifyNative {
    public int createInstance() { return STCommon.ST_E_INVALID_AUTH; }

    public int setParam(int type, float value) { return STCommon.ST_E_INVALID_AUTH; }

    /** Leaves textureOut untouched and answers the error, so the caller keeps the input frame. */
    public int processTexture(int textureIn, int width, int height, int rotate, STHumanAction humanAction,
            int textureOut, STHumanAction humanActionOut) {
        return STCommon.ST_E_INVALID_AUTH;
    }

    public void destroyBeautify() {}
}
