package com.bokecc.record;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Environment;

import com.bokecc.basic.utils.FileUtils2;
import com.ixdatia.recorder.nativeapi.TDAVEditorNative;
import com.ixdatia.recorder.nativeapi.TDRecorderNative;

import java.io.File;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The recorder's engine library (tdrecorder_jni, shipped inside the app's package on a phone) is not on this
 * machine. In the recording tests its JNI classes load without it, the way Robolectric stands in for the
 * platform's own native code: their native calls do nothing and answer 0 (no frames are encoded natively).
 */
public final class RecorderEngineShadows {

    private RecorderEngineShadows() {
    }

    /** The phone of the recording tests: the recording permissions, a back camera, and room on its storage. */
    public static void recordingPhone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(new File(FileUtils2.getCcDownloadDir()).getPath(), 1 << 20, 1 << 20, 1 << 20);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), 1 << 20, 1 << 20, 1 << 20);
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
