// Stand-in for the SenseTime STMobile beauty/face SDK, which no registry serves: its licence is never granted, so
// every instance fails to start and frames pass through unchanged.
package com.sensetime.stmobile;

import android.content.res.AssetManager;
import com.sensetime.stmobile.model.STHumanAction;

/** The face detector: without a licence it never starts and detects nothing. */
public class STMobileHumanActionNative {
    public int createInstance(String modelPath, int config) { return STCommon.ST_E_INVALID_AUTH; }

    public int addSubModelFromAssetFile(String assetName, AssetManager assets) { return STCommon.ST_E_INVALID_AUTH; }

    public int setParam(int type, float value) { return STCommon.ST_E_INVALID_AUTH; }

    public STHumanAction humanActionDetect(byte[] image, int format, long config, int rotate, int width, int height) {
        return null;
    }

    public void destroyInstance() {}
}
