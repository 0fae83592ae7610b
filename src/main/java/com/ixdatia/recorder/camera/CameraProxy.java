/*
 * Wraps the legacy android.hardware.Camera API around one camera at a time. It opens the camera
 * with default parameters, starts and stops preview, reads and changes fps, exposure, flash and
 * focus settings, and runs tap-to-focus. The state lives in camera, opened and released, and most
 * public methods check all three before touching the device. When the camera is not usable they
 * return a neutral value: 0, null, false or an empty list. Call openCamera first, then
 * setPreviewSize and startPreview; releaseCamera clears the state so another id can be opened.
 * Tap-to-focus maps a view point into the API's [-1000,1000] sensor space, sets focus and metering
 * areas, runs one autofocus cycle and reports progress through the registered focus callback.
 */
package com.ixdatia.recorder.camera;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixdatia.recorder.api.TDIRecordFocusCallback;
import com.ixdatia.recorder.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraProxy {
    private final static String logTag = CameraProxy.class.getSimpleName();
    private Camera camera;
    private int cameraId;
    /**
     * Both flags are volatile, so a thread checking them sees the latest write. released turns
     * false right after Camera.open, but opened is set only once default parameters are applied.
     */
    private volatile boolean opened = false;
    private volatile boolean released = true;
    /**
     * True after the last openCamera threw and false after a successful open; callers read it
     * through isOpenFailed.
     */
    private boolean openFailed = false;

    private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private TDIRecordFocusCallback focusCallback = null;
    /**
     * Guards against overlapping autofocus cycles. focusAt sets it, and it is cleared in the
     * autofocus callback, on the failure branches of focusAt and by releaseCamera.
     */
    private boolean focusing;

    private FocusTransform transform = new FocusTransform();
    private Matrix inverseMatrix = new Matrix();

    /**
     * The last size passed to setPreviewSize, stored even when no camera is open; focusAt only
     * logs these values.
     */
    private int targetWidth;
    private int targetHeight;

    public Camera getCamera() {
        return camera;
    }

    /**
     * Returns true at once when a camera is already open, without switching to the new id, so
     * changing cameras needs releaseCamera first. On any exception, camera is nulled, openFailed
     * is set, opened stays false and false is returned.
     */
    public boolean openCamera(int cameraId) {
        Log.i(logTag, "openCamera: cameraId=" + cameraId);
        if (opened)
            return true;

        try {
            releaseCamera();

            camera = Camera.open(cameraId);
            released = false;
            this.cameraId = cameraId;
            // Fills cameraInfo, which getOrientation, isFrontFacing and getRotationBetween read
            // later.
            Camera.getCameraInfo(cameraId, cameraInfo);

            // Defaults go in before opened is set, so the state checks in other methods still
            // treat the camera as closed during configuration.
            setDefaultParameters();

            opened = true;
            openFailed = false;
            return true;
        } catch (Exception e) {
            openFailed = true;
            camera = null;
            Log.e(logTag, "openCamera fail msg=" + e.getMessage());
        }

        return false;
    }

    /**
     * Clears the frame callback and stops preview before release, so no more frames are delivered
     * during teardown. Returns true when nothing was open; if any step throws, released is forced
     * back to false and false is returned.
     */
    public boolean releaseCamera() {
        Log.i(logTag, "releaseCamera: ");
        try {
            if (!opened) {
                return true;
            }

            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();

                // released is flipped before camera.release(), so methods guarded by !released
                // stop using the camera while it is freed.
                released = true;

                camera.release();
                camera = null;

                opened = false;
                focusing = false;
            }

            return true;
        } catch (Exception e) {
            released = false;
            LogUtils.e(logTag, "relCamera fail msg=" + e.getMessage());
        }

        return false;
    }

    /**
     * Reads the current parameters, chooses the closest supported range and writes it back in one
     * setParameters call. An empty supported list makes findClosestFpsRange throw.
     */
    public static void applyFpsRange(Camera camera, float targetFps) {

        Camera.Parameters parameters = camera.getParameters();
        int[] closestRange = findClosestFpsRange(targetFps, parameters.getSupportedPreviewFpsRange());

        parameters.setPreviewFpsRange(closestRange[0], closestRange[1]);
        camera.setParameters(parameters);
    }

    /**
     * Picks the supported range nearest expectedFps, in the API's fps*1000 units. If a range
     * contains the target, that range is returned as listed: for 30 fps with [15000,30000]
     * listed, it returns [15000,30000]. Otherwise the smallest sum of squared distances to both
     * ends wins. For 60 fps, [30000,30000] scores 1.8e9 and beats [15000,30000]. An empty list
     * throws IndexOutOfBoundsException.
     */
    private static int[] findClosestFpsRange(float expectedFps, List<int[]> fpsRanges) {
        // Scales the target into the API's units, so 30 fps becomes 30000 and can be compared with
        // range ends directly.
        expectedFps *= 1000;
        int[] closestRange = fpsRanges.get(0);
        // The first range's score is the baseline. The loop scores that same range again, and an
        // equal score does not replace it.
        int measure = (int) (Math.pow(closestRange[0] - expectedFps, 2.0) + Math.pow(closestRange[1] - expectedFps, 2.0));

        for (int[] range : fpsRanges) {
            // The first range that contains the target ends the search, even if a closer-scoring
            // range that does not contain the target was chosen earlier.
            if (range[0] <= expectedFps && range[1] >= expectedFps) {
                closestRange = range;
                break;
            }
            int curMeasure = (int) (Math.pow(range[0] - expectedFps, 2.0) + Math.pow(range[1] - expectedFps, 2.0));
            if (curMeasure < measure) {
                closestRange = range;
                measure = curMeasure;
            }
        }

        return closestRange;
    }

    /**
     * Starts the preview, optionally attaching a texture, a buffered frame callback
     * and an error callback first.
     */
    public void startPreview(
            SurfaceTexture surfaceTexture,
            final Camera.PreviewCallback frameCB,
            final Camera.ErrorCallback errorCallback,
            byte[] buffer) {
        try {
            // Returns silently when the camera is closed or released, so callers get no sign that
            // preview did not start.
            if (camera == null || !opened || released)
                return;

            if (surfaceTexture != null) {
                LogUtils.i(logTag, "startPreview: setPreviewTexture");
                camera.setPreviewTexture(surfaceTexture);
            }

            // With setPreviewCallbackWithBuffer, frames are delivered only into queued buffers,
            // and only this one buffer is queued. frameCB must re-add it after each frame, or
            // delivery stops.
            if (frameCB != null && buffer != null) {
                LogUtils.i(logTag, "startPreview: setPreviewCallbackWithBuffer");
                camera.setPreviewCallbackWithBuffer(frameCB);
                camera.addCallbackBuffer(buffer);
            }

            if (errorCallback != null) {
                camera.setErrorCallback(errorCallback);
            }

            // An IOException from setPreviewTexture or a RuntimeException from any step is logged
            // below and not rethrown.
            camera.startPreview();
        } catch (IOException e) {
            Log.e(logTag, "startPreview: ", e);
            e.printStackTrace();
        } catch (RuntimeException e) {
            Log.e(logTag, "startPreview: ", e);
            e.printStackTrace();
        }
    }

    public void stopPreview() {
        if (camera != null && opened && !released) {
            camera.stopPreview();
        }
    }

    /**
     * Returns the sensor orientation in degrees while the camera is open, and 0 otherwise, which
     * looks the same as a real 0.
     */
    public int getOrientation() {
        if (cameraInfo != null && opened && !released) {
            return cameraInfo.orientation;
        } else {
            return 0;
        }
    }

    public boolean isFrontFacing() {
        return (cameraInfo != null && opened && !released) && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Each setting is applied only if the device lists it as supported. All changes go out in one
     * setParameters call, so if that call throws, none of them apply and the error is only logged.
     */
    private void setDefaultParameters() {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null)
            return;
        LogUtils.e(logTag, "parameters: " + parameters.flatten());
        try {
            List<String> supportedFocusMode = parameters.getSupportedFocusModes();
            if (supportedFocusMode != null) {
                if (supportedFocusMode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            List<String> supportedWhiteBalance = parameters.getSupportedWhiteBalance();
            if (supportedWhiteBalance != null) {
                if (supportedWhiteBalance.contains(Camera.Parameters.WHITE_BALANCE_AUTO))
                    parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            }

            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            if (supportedFlashModes != null) {
                if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF))
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }

            if (parameters.isVideoStabilizationSupported()) {//防抖
                parameters.setVideoStabilization(true);
            }

            // pickPictureSize reads its own parameters copy; only the chosen size is copied into
            // this one.
            Point finalPictureSize = pickPictureSize();
            if (finalPictureSize != null)
                parameters.setPictureSize(finalPictureSize.x, finalPictureSize.y);

            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(logTag, "setDefaultParameters: ", e);
            e.printStackTrace();
        }
    }

    public Camera.Parameters getParameters() {
        return camera == null ? null : camera.getParameters();
    }

    /**
     * The size is not checked against getSupportedPreviewSizes. Camera.setParameters throws a
     * RuntimeException for an unsupported size, and this method does not catch it.
     */
    public void setPreviewSize(int previewWidth, int previewHeight) {
        this.targetWidth = previewWidth;
        this.targetHeight = previewHeight;

        if (camera == null)
            return;
        Point targetSize = new Point(previewWidth, previewHeight);
        LogUtils.d(logTag, "targetSize.x = " + targetSize.x + " targetSize.y = " + targetSize.y);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(targetSize.x, targetSize.y);
        if (camera == null)
            return;
        camera.setParameters(parameters);
        if (transform != null) {
            // Passes no mirroring and rotation 0, so the mapping only scales and translates.
            transform.updateMatrix(previewWidth, previewHeight, false, 0);
        }

        // Maps area space onto the preview size, and inverseMatrix gets the reverse. For
        // 1920x1080, area x -1000 becomes -960+960 = 0 and area y 1000 becomes 540+540 = 1080.
        Matrix matrix = new Matrix();
        matrix.postScale(targetWidth/2000f, targetHeight/2000f);
        matrix.postTranslate(targetWidth / 2, targetHeight / 2);
        matrix.invert(inverseMatrix);
    }

    /**
     * Returns an empty list when the camera is closed or the parameters are null; otherwise it
     * returns the list that the parameters provide.
     */
    public List<Camera.Size> getSupportedPreviewSizes() {
        List<Camera.Size> previewSizes = new ArrayList<>();
        if (camera != null && opened && !released) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters == null)
                    return previewSizes;
                previewSizes = parameters.getSupportedPreviewSizes();
            } catch (RuntimeException e) {
                Log.e(logTag, "getSupportedPreviewSize: ", e);
                e.printStackTrace();
            }
        }
        return previewSizes;
    }

    public void setPreviewFps(float fps) {
        // Requests below 1 fps are ignored.
        if (camera != null && opened && !released && !(fps < 1.0f)) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters == null)
                    return;

                // The parameters read above serve only as a null check; applyFpsRange fetches and
                // writes its own copy.
                applyFpsRange(camera, fps);
            } catch (RuntimeException e) {
                Log.e(logTag, "setPreviewFps: ", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 on any failure, which matches ImageFormat.UNKNOWN.
     */
    public int getPreviewFormat() {
        if (camera != null && opened && !released) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters == null) {
                    Log.e(logTag, "getPreviewFormat: camera parameters is null");
                    return 0;
                }
                return parameters.getPreviewFormat();
            } catch (RuntimeException e) {
                Log.e(logTag, "getPreviewFormat: ", e);
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns the fixed 4608x3456 when the device lists it exactly. Otherwise it returns the
     * widest listed size, keeping the first on ties; for 4000x3000 and 4608x2592 it picks
     * 4608x2592. An empty list gives (0,0), and no camera gives null.
     */
    private Point pickPictureSize() {
        final Point EXPECTED_PICTURE_MAX_SIZE = new Point(4608, 3456);

        if (camera != null) {
            Point maxPictureSize = new Point(0, 0);
            for (Camera.Size pictureSize : camera.getParameters().getSupportedPictureSizes()) {
                if (pictureSize.width == EXPECTED_PICTURE_MAX_SIZE.x && pictureSize.height == EXPECTED_PICTURE_MAX_SIZE.y)
                    return EXPECTED_PICTURE_MAX_SIZE;
                else if (maxPictureSize.x < pictureSize.width) {
                    maxPictureSize.x = pictureSize.width;
                    maxPictureSize.y = pictureSize.height;
                }
            }
            return maxPictureSize;
        }
        return null;
    }

    /**
     * Returns the vertical view angle in degrees, or 0 when the camera is closed or the call
     * fails.
     */
    public float getVerticalViewAngle() {
        if (camera != null && opened && !released) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters == null)
                    return 0;
                return parameters.getVerticalViewAngle();
            } catch (RuntimeException e) {
                Log.e(logTag, "getFlashMode: ", e);
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public boolean isOpenFailed() {
        return openFailed;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * The index is passed on unchecked; an out-of-range value makes setParameters throw, and that
     * is caught and logged here.
     */
    public void setExposureCompensation(int exposureCompensation) {
        if (camera != null && opened && !released) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters == null)
                    return;

                parameters.setExposureCompensation(exposureCompensation);
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                Log.e(logTag, "setExposureCompensation: ", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an index, not EV. Multiply it by getExposureCompensationStep: index 2 with step 0.5
     * is +1 EV.
     */
    public int getExposureCompensation() {
        if (camera != null && opened && !released) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters == null)
                    return 0;

                return parameters.getExposureCompensation();
            } catch (RuntimeException e) {
                Log.e(logTag, "getExposureCompensation: ", e);
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getMinExposureCompensation() {
        if (camera != null && opened && !released) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters == null)
                    return 0;

                return parameters.getMinExposureCompensation();
            } catch (RuntimeException e) {
                Log.e(logTag, "getMinExposureCompensation: ", e);
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getMaxExposureCompensation() {
        if (camera != null && opened && !released) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters == null)
                    return 0;

                return parameters.getMaxExposureCompensation();
            } catch (RuntimeException e) {
                Log.e(logTag, "getMaxExposureCompensation: ", e);
                e.printStackTrace();
            }
        }
        return 0;
    }

    public float getExposureCompensationStep() {
        if (camera != null && opened && !released) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters == null)
                    return 0;

                return parameters.getExposureCompensationStep();
            } catch (RuntimeException e) {
                Log.e(logTag, "getExposureCompensationStep: ", e);
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Applies the same lock state to auto-exposure and auto-white-balance, each only where
     * supported. setParameters runs only if at least one of them is supported.
     */
    public void setAutoLock(boolean lock) {
        if (camera != null && opened && !released) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                boolean hasSupport = false;
                if (parameters.isAutoExposureLockSupported()) {
                    parameters.setAutoExposureLock(lock);
                    hasSupport = true;
                }
                if (parameters.isAutoWhiteBalanceLockSupported()) {
                    parameters.setAutoWhiteBalanceLock(lock);
                    hasSupport = true;
                }

                if (hasSupport) {
                    camera.setParameters(parameters);
                }
            } catch (RuntimeException e) {
                Log.e(logTag, "setAutoExposureAndWhiteBalanceLock: ", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when the lock is unsupported, the camera is closed or the call fails, which
     * looks the same as unlocked.
     */
    public boolean isAutoExposureLocked() {
        if (camera != null && opened && !released) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.isAutoExposureLockSupported()) {
                    return parameters.getAutoExposureLock();
                }
            } catch (RuntimeException e) {
                Log.e(logTag, "setAutoExposureAndWhiteBalanceLock: ", e);
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Does nothing if the mode is already current. An unsupported mode is logged and ignored, so
     * callers cannot tell whether it took effect.
     */
    public void setFocusMode(String focusMode) {
        if (camera != null && (opened && !released)) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters == null) {
                    return;
                }
                LogUtils.d(logTag, "setFocusMode: Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
                List<String> supportFocusModes = parameters.getSupportedFocusModes();
                if (supportFocusModes == null)
                    return;
                String currentFocusMode = parameters.getFocusMode();
                if (currentFocusMode != null && currentFocusMode.equals(focusMode))
                    return;
                if (supportFocusModes.contains(focusMode)) {
                    parameters.setFocusMode(focusMode);
                    camera.setParameters(parameters);
                    Log.i(logTag, "setFocusMode: " + focusMode);
                    return;
                } else {
                    Log.e(logTag, "setFocusMode: current device not support focus mode: " + focusMode);
                }
            } catch (RuntimeException e) {
                Log.e(logTag, "setFocusMode: ", e);
                e.printStackTrace();
            }
        }
    }

    public String getFocusMode() {
        if (camera != null && opened && !released) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters == null)
                    return null;
                return parameters.getFocusMode();
            } catch (RuntimeException e) {
                Log.e(logTag, "getFlashMode: ", e);
                e.printStackTrace();
            }
        }
        return null;
    }

    public List<String> getSupportedFocusModes() {
        List<String> focusModes = new ArrayList<>();
        if (camera != null && opened && !released) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters == null)
                    return focusModes;
                focusModes = parameters.getSupportedFocusModes();
            } catch (RuntimeException e) {
                Log.e(logTag, "getSupportedFocusModes: ", e);
                e.printStackTrace();
            }
        }
        return focusModes;
    }

    public void setFocusCallback(TDIRecordFocusCallback focusCallback) {
        this.focusCallback = focusCallback;
    }

    /**
     * x and y are view coordinates, and width and height give the view size. notifyFocusStart
     * fires before the busy check, so a rejected tap gets a start callback followed by a failed
     * one.
     */
    public void focusAt(final float x, final float y, int width, int height) {
        Log.i(logTag, "setFocus: x=" + x + ",y=" + y + ",w=" + width + ",h=" + height);
        if (camera != null && opened && !released) {
            notifyFocusStart(x, y);
            // A second tap while a cycle runs is rejected. focusing is cleared in the autofocus
            // callback, the failure paths below, or when the camera is released.
            if (focusing) {
                notifyFocusFailed(x, y, "error: camera is doing focus!");
                return;
            }
            focusing = true;
            // Stops any running autofocus before the areas and mode are rewritten.
            camera.cancelAutoFocus();
            final boolean autoExposureLock = isAutoExposureLocked();
            // Any exposure lock is released so metering can follow the new area; the callback or
            // the failure branches restore it.
            if (autoExposureLock) {
                setAutoLock(false);
            }
            final Camera.Parameters params = camera.getParameters();
            final String focusMode = params.getFocusMode();
            int maxFocusAreas = params.getMaxNumFocusAreas();
            int maxMeteringAreas = params.getMaxNumMeteringAreas();
            LogUtils.d(logTag, "currFocusMode=" + focusMode +
                    ",maxFocusAreas=" + maxFocusAreas + ",maxMeteringAreas=" + maxMeteringAreas +
                    ",previewSize=(" + targetWidth + "," + targetHeight + ")" +
                    ",isAutoExposureLock=" + autoExposureLock);
            // This is a substring test: any mode string containing one of these words passes.
            // Modes such as infinity or macro go to the unsupported branch.
            if ((focusMode.contains(Camera.Parameters.FOCUS_MODE_AUTO)) ||
                    (focusMode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) ||
                    (focusMode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) ||
                    (focusMode.contains(Camera.Parameters.FOCUS_MODE_FIXED)) ||
                    (focusMode.contains("manual"))) {
                try {
                    // The result equals the sensor orientation. For orientation 90, BASE to SENSOR
                    // is 270 and BASE to VIEW is 0, so 0-270 = -270, which normalizes to 90.
                    int relativeCameraOrienation = getRotationBetween(Reference.SENSOR, Reference.VIEW);
                    List<Camera.Area> areaList = computeFocusAreas(x, y, width, height, relativeCameraOrienation);
                    // A view of only the first area (150 units, weight 1000), used when the device
                    // accepts just one area.
                    List<Camera.Area> finalList = areaList.subList(0, 1);
                    if (maxFocusAreas > 0) {
                        params.setFocusAreas(maxFocusAreas > 1 ? areaList : finalList);
                    }
                    if (maxMeteringAreas > 0) {
                        params.setMeteringAreas( maxMeteringAreas > 1 ? areaList : finalList);
                    }

                    notifyFocusing(x, y);
                    // Switches to auto so autoFocus runs a single cycle; the callback restores the
                    // previous mode.
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    camera.setParameters(params);
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, final Camera camera) {
                            camera.cancelAutoFocus();

                            // Re-locks after 500 ms only if exposure was locked before the tap and
                            // is still unlocked. The Handler binds to the looper of the thread
                            // running this callback.
                            if (autoExposureLock && !isAutoExposureLocked()) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setAutoLock(true);
                                    }
                                }, 500);
                            }


                            // setFocusMode does nothing when the mode already matches, so a tap
                            // made in auto mode leaves auto set.
                            setFocusMode(focusMode);//update parameters

                            // Cleared before the callback runs, so the callback can start another
                            // focus right away.
                            focusing = false;
                            if (success) {
                                if (focusCallback != null)
                                    focusCallback.onFocusSucceeded(camera, x, y);
                            } else {
                                if (focusCallback != null)
                                    focusCallback.onFocusFailed(camera, x, y, "error: onAutoFocus() focus failed.");
                            }
                        }
                    });
                    return;
                } catch (Exception e) {
                    // Clears the busy flag and restores the exposure lock, so a failed tap leaves
                    // the camera as it was.
                    focusing = false;
                    if (autoExposureLock) {
                        setAutoLock(true);
                    }
                    e.printStackTrace();
                    notifyFocusFailed(x, y, "error: " + e.toString());
                }
            } else {
                focusing = false;
                if (autoExposureLock) {
                    setAutoLock(true);
                }
                notifyFocusFailed(x, y, "error: focus mode not support!");
                LogUtils.e(logTag, "focus mode:" + focusMode + " not support");
            }
        } else {
            notifyFocusFailed(x, y, "error: camera not open!");
        }
    }

    public List<String> getSupportedFlashModes() {
        List<String> flashModes = new ArrayList<>();
        if (camera != null && opened && !released) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters == null)
                    return flashModes;
                flashModes = parameters.getSupportedFlashModes();
            } catch (RuntimeException e) {
                Log.e(logTag, "getSupportedFlashModes: ", e);
                e.printStackTrace();
            }
        }
        return flashModes;
    }

    /**
     * Returns true only when the mode actually changed. A mode that is already current returns
     * false, just like an unsupported one.
     */
    public boolean setFlashMode(String flashMode) {
        Log.i(logTag, "setFlashMode()");
        if (camera != null && opened && !released) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters == null) {
                    Log.e(logTag, "setFlashMode: getParameters is null");
                    return false;
                }
                List<String> supportedFlashModes = parameters.getSupportedFlashModes();
                if (supportedFlashModes == null) {
                    Log.e(logTag, "setFlashMode: camera support flash modes is null");
                    return false;
                }
                String current = parameters.getFlashMode();
                if (current != null && current.equals(flashMode)) {
                    Log.e(logTag, "setFlashMode: camera current flash mode already is " + flashMode);
                    return false;
                }
                if (supportedFlashModes.contains(flashMode)) {
                    parameters.setFlashMode(flashMode);

                    camera.setParameters(parameters);
                    // Reads the parameters back so the log shows the flash mode the device now
                    // reports.
                    Log.i(logTag, "setFlashMode: " + flashMode + " success, camereId=" + cameraId + "," + camera.getParameters().getFlashMode());
                    return true;
                } else {
                    Log.w(logTag, "setFlashMode: current device not support flash mode: " + flashMode + ",cameraId=" + cameraId);
                    return false;
                }
            } catch (RuntimeException e) {
                Log.e(logTag, "setFlashMode: ", e);
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public String getFlashMode() {
        if (camera != null && opened && !released) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters == null)
                    return null;
                return parameters.getFlashMode();
            } catch (RuntimeException e) {
                Log.e(logTag, "getFlashMode: ", e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null when the camera is closed, whereas getSupportedPreviewSizes returns an empty
     * list.
     */
    public List<Camera.Size> listPreviewSizes() {
        if (camera != null && opened && !released) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters == null)
                    return null;
                return parameters.getSupportedPreviewSizes();
            } catch (RuntimeException e) {
                Log.e(logTag, "getFlashMode: ", e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /* Computes the angle (degrees) between the X-axis of the two reference frames.
     * A rotation A->B represents the number of degrees you must rotate the X_A around the Z axis
     * to end with X_A pointing in the same direction of X_B.
     */
    private int getRotationBetween(@NonNull Reference from, @NonNull Reference to) {
        if (from == to) {
            return 0;
        } else if (to == Reference.BASE) {
            // Solves the reverse direction and negates it: with orientation 90, BASE to SENSOR is
            // 270, so SENSOR to BASE is 360-270 = 90.
            return normalizeAngle(360 - getRotationBetween(to, from));
        } else if (from == Reference.BASE) {
            switch (to) {
                case SENSOR:
                    return normalizeAngle(360 - cameraInfo.orientation);
                case VIEW:
                    return normalizeAngle(360);
                case OUTPUT:
                default:
                    // OUTPUT has no mapping, so any rotation involving it throws.
                    throw new RuntimeException("Unknown reference: " + to);
            }
        } else {
            // Goes through BASE: rotation from A to B is BASE to B minus BASE to A, normalized.
            return normalizeAngle(getRotationBetween(Reference.BASE, to) - getRotationBetween(Reference.BASE, from));
        }
    }

    /**
     * Inputs of -360 or more land in [0, 360): -270 gives 90 and 360 gives 0.
     */
    private int normalizeAngle(int angle) {
        return (angle + 360) % 360;
    }

    /**
     * Maps the tap linearly into [-1000,1000]: x 540 in width 1080 gives 540/1080*2000-1000 = 0.
     * Front cameras are mirrored on x, and the point is then rotated by minus the sensor-to-view
     * angle. With angle 90, view point (1000,0) becomes (0,-1000).
     */
    private List<Camera.Area> computeFocusAreas(double rawX, double rawY, int width, int height, int relativeCameraOrientation) {
        //Map to [-1000, 1000]
        double x, y;
        rawX = (rawX / width)*2*1000+(-1*1000);
        rawY = (rawY / height)*2*1000+(-1*1000);
        if (isFrontFacing()) {
            rawX = -rawX;
        }
        double rotateAngle = -relativeCameraOrientation;
        rotateAngle = rotateAngle * Math.PI/180;
        x = rawX * Math.cos(rotateAngle) - rawY * Math.sin(rotateAngle);
        y = rawX * Math.sin(rotateAngle) + rawY * Math.cos(rotateAngle);

        LogUtils.d(logTag, "focus:viewClickX:" + rawX + ",viewClickY:" + rawY);
        LogUtils.d(logTag, "focus:sensorClickX:" + x + ",sensorClickY:" + y);

        // Two squares share the tap's centre: a 150-unit area with weight 1000 and a 300-unit area
        // with weight 800.
        Rect meterRect1 = computeMeteringRect(x,y,150);
        Rect meterRect2 = computeMeteringRect(x,y,300);

        List<Camera.Area> meterRectList = new ArrayList<>(2);
        meterRectList.add(new Camera.Area(meterRect1, 1000));
        meterRectList.add(new Camera.Area(meterRect2, 800));
        return meterRectList;
    }

    @NonNull
    private Rect computeMeteringRect(double focus2dX, double focus2dY , double predictSize ) {
        int left, top, right, bottom;
        // Each edge is clamped to the area bounds separately, so near an edge the square shrinks
        // instead of shifting. For x 950 and size 150, left is 875 and right is min(1025,1000) =
        // 1000.
        top = (int) Math.max(focus2dY - predictSize / 2, -1 * 1000);
        bottom = (int) Math.min(focus2dY + predictSize / 2, 1000);
        left = (int) Math.max(focus2dX - predictSize / 2, -1 * 1000);
        right = (int) Math.min(focus2dX + predictSize / 2, 1000);
        LogUtils.d(logTag, "focus:computeMeteringArea:top:" + top + "left:" + left + "bottom:" + bottom + "right:" + right);
        return new Rect(left, top, right, bottom);
    }

    private void notifyFocusStart(float x, float y) {
        if (focusCallback != null)
            focusCallback.onFocusStart(camera, x, y);
    }

    private void notifyFocusing(float x, float y) {
        if (focusCallback != null)
            focusCallback.onFocusing(camera, x, y);
    }

    /**
     * Prefixes logTag to the message. camera may be null here when the camera is not open.
     */
    private void notifyFocusFailed(float x, float y, String errMsg) {
        if (focusCallback != null)
            focusCallback.onFocusFailed(camera, x, y, logTag + ": " + errMsg);
    }

    /**
     * BASE is the frame the other references are measured from. BASE to VIEW is 0, BASE to SENSOR
     * is 360 minus the sensor orientation, and OUTPUT is not supported.
     */
    public enum Reference {BASE, SENSOR, VIEW, OUTPUT}
}
