package com.bokecc.record;

import com.ixdatia.recorder.nativeapi.TDAVEditorNative;
import com.ixdatia.recorder.nativeapi.TDRecorderNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The recorder's engine library (tdrecorder_jni, shipped inside the app's package on a phone) is not on this
 * machine. In the recording tests its JNI classes load without it, the way Robolectric stands in for the
 * platform's own native code: their native calls do nothing and answer 0 (no frames are encoded natively).
 */
public final class RecorderEngineShadows {

    private RecorderEngineShadows() {
    }

    /** The native recorder (software path): loads without the library. */
    @Implements(TDRecorderNative.class)
    public static class ShadowTDRecorderNative {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    /** The native editor (ffmpeg cut/merge): loads without the library. */
    @Implements(TDAVEditorNative.class)
    public static class ShadowTDAVEditorNative {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }
}
