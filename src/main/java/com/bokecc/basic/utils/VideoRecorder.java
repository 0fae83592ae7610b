/*
 * Drives the legacy Camera and MediaRecorder APIs to show a preview on a SurfaceView and record an
 * MP4 file with sound into a temporary file. The constructor reads the last camera choice from
 * AppPrefs. openCamera opens, configures and unlocks the camera and stores videoSize, which
 * prepareRecorder later uses for the frame size, so a camera must be opened before recording
 * starts. startRecording creates the output file, opens the camera if needed, prepares and starts
 * the recorder, and starts a one-second timer. stopRecording tears these down in reverse order.
 * checkSilence polls the recorder's amplitude every 100 ms and reports a silent microphone to a
 * listener.
 */
package com.bokecc.basic.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class VideoRecorder implements MediaRecorder.OnErrorListener {
    /**
     * Maps cameraFacing 1 to 0 and any other value to 1.
     */
    public int getCameraId() {
        return cameraFacing == 1 ? 0 : 1;
    }

    /**
     * Reloads the stored camera choice; without a context the value goes back to 1.
     */
    public void refreshCameraFacing() {
        if (context != null) {
            cameraFacing = AppPrefs.getLastCamera(context);
        } else {
            cameraFacing = 1;
        }
    }


    /**
     * Has no methods; startRecording only stores the instance it receives.
     */
    public interface RecordCallback2 {
    }

    /**
     * onStarted fires right after the recorder starts successfully, and onSilence fires from
     * checkSilence.
     */
    public interface RecordStateListener {
        void onStarted();

        void onSilence();
    }


    /**
     * Null whenever no camera is open; releaseCamera sets it back to null.
     */
    private Camera camera;
    // 1: 后置摄像头, 0: 前置摄像头
    private int cameraFacing = 1;

    /**
     * Chosen in configureParameters from the supported video sizes, and used by prepareRecorder as
     * the recorded frame size.
     */
    private VideoSize videoSize;

    /**
     * Counts up once per second on the Timer thread from the moment recording starts.
     */
    private int recordSeconds;
    private Timer timer;

    public VideoRecorder(SurfaceView surfaceView, SurfaceHolder surfaceHolder, Context context) {
        this.preview = surfaceView;
        this.previewHolder = surfaceHolder;
        this.context = context;
        cameraFacing = AppPrefs.getLastCamera(context);
    }

    /**
     * 3 * 1024 * 1024 = 3145728 bits per second, which replaces the profile's own video bit rate.
     */
    private static final int bitRate = 3 * 1024 * 1024; // 3Mbps
    /**
     * True only after a camera has opened and been configured; any later failure or releaseCamera
     * resets it to false.
     */
    private boolean cameraReady = false;

    public boolean isCameraReady() {
        return cameraReady;
    }

    private final int facingFront = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private final int facingBack = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Tells prepareRecorder whether the back camera is in use, for the MX4 frame-size exception.
     */
    private boolean backCamera;
    private boolean recording;
    private RecordCallback2 callback;
    private RecordStateListener stateListener;
    private MediaRecorder mediaRecorder;
    /**
     * Set true when startRecording or the recorder's start call fails.
     */
    private boolean recordError;
    private File outputFile = null;
    private SurfaceView preview;
    private SurfaceHolder previewHolder;
    /**
     * Holds the first ten getMaxAmplitude samples taken by checkSilence; amplitudeCount is the
     * number filled so far.
     */
    private int[] amplitudes = new int[10];
    private int amplitudeCount = 0;
    /**
     * Cleared once the samples vary, after which polling stops and onSilence can no longer fire.
     */
    private boolean checkingSilence = true;
    private Context context;

    public void setStateListener(RecordStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Each call reopens from scratch. With more than one camera, cameraFacing 1 makes it look for
     * the front camera and 0 for the back one, and on a match the field is set to the facing
     * actually opened (0 front, 1 back). Failures are handled here and not thrown.
     */
    public void openCamera() throws IOException {
        if (camera != null) {
            releaseCamera();
        }
        try {
            int cameraCount = getCameraCount();
            if (cameraCount > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(camIdx, cameraInfo);
                    if (cameraFacing == 1) {
                        if (cameraInfo.facing == facingFront) {
                            camera = Camera.open(camIdx);
                            backCamera = false;
                            cameraFacing = 0;
                            break;
                        }
                    } else {
                        if (cameraInfo.facing == facingBack) {
                            camera = Camera.open(camIdx);
                            backCamera = true;
                            cameraFacing = 1;
                            break;
                        }
                    }
                }
            }
            // When there is a single camera, or no match was found, the default camera is opened
            // and treated as the back camera.
            if (camera == null) {
                camera = Camera.open();
                backCamera = true;
                cameraFacing = 1;
            }
            cameraReady = true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            cameraReady = false;
            ToastUtil.getInstance().showLongToastSafe(context, "请在手机设置中，允许悦舞访问您的相机。");
        }
        if (camera == null)
            return;

        try {
            camera.setPreviewDisplay(previewHolder);
            Camera.Parameters parameters = configureParameters(camera.getParameters());
            camera.setParameters(parameters);
            camera.startPreview();
            // Unlocking hands the camera to MediaRecorder, which prepareRecorder attaches with
            // setCamera; without it the recorder cannot use the open camera.
            camera.unlock();
        } catch (Exception e) {
            // A configuration failure releases the camera, which also clears cameraReady.
            e.printStackTrace();
            releaseCamera();
        }
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * The preview size is matched against the supported preview sizes, and videoSize against the
     * supported video sizes, both using the view's current height. Continuous-video focus is set
     * after auto focus, so it takes precedence when both are supported.
     */
    private Camera.Parameters configureParameters(Camera.Parameters parameters) {
        VideoSize size = chooseBestSize(camera.getParameters().getSupportedPreviewSizes(),
                preview.getWidth(), preview.getHeight());
        Log.e("MediaRecorderUtils", "w : " + size.getWidth() + "  h : " + size.getHeight());
        videoSize = chooseBestSize(
                getSupportedSizes(Build.VERSION.SDK_INT), preview.getWidth(), preview.getHeight());
        Log.e("MediaRecorderUtils", "sizeVideo  w : " + videoSize.getWidth() + "  h : " + videoSize.getHeight());
        parameters.setPreviewSize(size.getWidth(), size.getHeight());
        try {
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        } catch (Exception t) {
            t.printStackTrace();
        }
        return parameters;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected List<Camera.Size> getSupportedSizes(int sdk) {
        Camera.Parameters parameters = camera.getParameters();
        return sdk < Build.VERSION_CODES.HONEYCOMB ? parameters
                .getSupportedPreviewSizes()
                : (parameters.getSupportedVideoSizes() == null ? parameters
                .getSupportedPreviewSizes() : parameters
                .getSupportedVideoSizes());
    }

    /**
     * Picks the size whose height is closest to recommendH, first among sizes within 0.1 of a 16:9
     * ratio and, if there are none, among all sizes. On a tie the first size wins. Example with
     * recommendH 1000: 1920x1080 (difference 80) beats 1280x720 (difference 280), and 640x480 is
     * excluded because its ratio is 1.33.
     */
    public VideoSize chooseBestSize(List<Camera.Size> sizeList, int recommendW, int recommendH) {
        Camera.Size bestSize = null;

        if (sizeList == null)
            return null;

        // 优先寻找最合适的 16:9 的size
        double targetRatio = 16 / 9.0;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = recommendH;
        for (Camera.Size s : sizeList) {
            double ratio = s.width / (double) s.height;
            if (Math.abs(ratio - targetRatio) <= 0.1) {
                if (Math.abs(s.height - targetHeight) < minDiff) {
                    bestSize = s;
                    minDiff = Math.abs(s.height - targetHeight);
                }
            }
        }

        // 还是没找到的话，找差值最小的那个
        if (bestSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size s : sizeList) {
                if (Math.abs(s.height - targetHeight) < minDiff) {
                    bestSize = s;
                    minDiff = Math.abs(s.height - targetHeight);
                }
            }
        }

        return new VideoSize(bestSize.width, bestSize.height);
    }


    /**
     * lock reclaims the camera from MediaRecorder before release. cameraReady becomes false even
     * if one of these calls throws.
     */
    public void releaseCamera() {
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.lock();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cameraReady = false;
    }

    /**
     * Creates a uniquely named recording*.mp4 file in the camera temp directory. If creation
     * throws, outputFile is cleared.
     */
    private void createOutputFile() {
        File dir = new File(FileUtils2.getCameraTempDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            outputFile = File.createTempFile("recording", ".mp4", dir);
            Log.i("TAG", outputFile.getAbsolutePath());
        } catch (Exception e) {
            //eg:java.lang.SecurityException
            outputFile = null;
        }
    }

    /**
     * Calls follow MediaRecorder's required order: camera, sources, profile, output file, prepare,
     * start. Each failure is reported by a toast; a failure before start is also rethrown.
     */
    private void prepareRecorder() throws IOException {
        try {
            try {
                mediaRecorder = new MediaRecorder();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.getInstance().showLongToastSafe(context,
                        "请在手机设置中，允许悦舞访问您的麦克风。");
            }
            // If construction failed, the method returns without throwing, so startRecording still
            // marks recording as started and starts the timer.
            if (mediaRecorder == null) {
                return;
            }
            mediaRecorder.reset();

            // The camera must already be unlocked by openCamera for setCamera to take it.
            if (camera != null) {
                mediaRecorder.setCamera(camera);
            }

            mediaRecorder.setOnErrorListener(this);
            mediaRecorder.setPreviewDisplay(previewHolder.getSurface());

            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            // Starts from the 720p profile, then 480p, then the fallback, and overrides the
            // container, frame size, bit rate and codecs.
            CamcorderProfile profile = getProfile();
            profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            // On an MX4 recording with the front camera, the profile's own frame size is kept.
            if (android.os.Build.MODEL.equalsIgnoreCase("MX4") && !backCamera) {
                // MX4 录制前置摄像头时不设置视频宽高
            } else {
                profile.videoFrameWidth = videoSize.getWidth();
                profile.videoFrameHeight = videoSize.getHeight();
            }

            profile.videoBitRate = bitRate;
            profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            profile.videoCodec = MediaRecorder.VideoEncoder.H264;

            mediaRecorder.setProfile(profile);

            mediaRecorder.setOutputFile(outputFile.getAbsolutePath());

            mediaRecorder.prepare();

            // Failures of start itself are not rethrown: they set recordError and show the toast,
            // and the caller carries on as if recording began.
            try {
                mediaRecorder.start();
                if (stateListener != null) {
                    stateListener.onStarted();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                recordError = true;
                ToastUtil.getInstance().showLongToastSafe(context,
                        "请在手机设置中，允许悦舞访问您的麦克风。");
            } catch (RuntimeException e) {
                recordError = true;
                e.printStackTrace();
                ToastUtil.getInstance().showLongToastSafe(context,
                        "请在手机设置中，允许悦舞访问您的麦克风。");
            } catch (Exception e) {
                recordError = true;
                e.printStackTrace();
                ToastUtil.getInstance().showLongToastSafe(context,
                        "请在手机设置中，允许悦舞访问您的麦克风。");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance().showLongToastSafe(context,
                    "请在手机设置中，允许悦舞访问您的麦克风。");
            throw new IOException(e);
        }
    }

    /**
     * Below Honeycomb, and on devices with neither a 720p nor a 480p profile, this uses
     * getFallbackProfile, which may throw.
     */
    public CamcorderProfile getProfile() {
        CamcorderProfile profile;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            profile = getFallbackProfile();
        } else {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            } else {
                profile = getFallbackProfile();
            }
        }
        return profile;
    }

    private CamcorderProfile getFallbackProfile() {
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        if (profile == null) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        }
        if (profile == null) {
            // prepareRecorder catches this, shows a toast and rethrows it as an IOException.
            throw new RuntimeException("No quality level found");
        }
        return profile;
    }

    /**
     * Order matters: the file must exist and the camera must be open before prepareRecorder runs.
     * Any exception sets recordError and leaves recording false. The timer runs first with zero
     * delay, so recordSeconds is 1 at the start and 2 after one second.
     */
    public void startRecording(RecordCallback2 callback) {
        this.callback = callback;
        createOutputFile();
        try {
            if (!cameraReady) {
                openCamera();
            }
            prepareRecorder();
            recording = true;
            recordSeconds = 0;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    recordSeconds++;
                }
            }, 0, 1000);
        } catch (Exception e) {
            recordError = true;
            e.printStackTrace();
        }
    }

    /**
     * Stops the recorder, then releases it, then the camera. recording becomes false only if none
     * of these calls escapes with an exception.
     */
    public void stopRecording() {
        try {
            stopMediaRecorder();
            releaseMediaRecorder();
            releaseCamera();
            recording = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopMediaRecorder() {
        if (timer != null) {
            timer.cancel();
        }
        if (mediaRecorder != null) {
            // The error listener is removed first, so a failing stop cannot trigger onError's
            // reset in the middle of teardown.
            mediaRecorder.setOnErrorListener(null);
            // 没有 startRecording，可能会抛出  RuntimeException  stop failed
            try {
                mediaRecorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaRecorder.setPreviewDisplay(null);
        }
    }

    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            try {
                mediaRecorder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set to null even if release threw, so a later prepareRecorder always builds a new
        // recorder.
        mediaRecorder = null;
    }

    public File getOutputFile() {
        return outputFile;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if (mr != null) {
            try {
                mr.reset();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each run schedules the next one 100 ms later while fewer than ten samples exist, so a
     * decision comes after about one second. Ten samples with at most two distinct values and a
     * zero second sample report silence; for example, all zeros trigger onSilence, while [0, 1200,
     * ...] ends checking. The samples are never cleared, so if silence was reported, a later call
     * reports it again after 100 ms without taking new samples.
     */
    public void checkSilence(final Handler handler, final RecordStateListener listener) {
        if (SystemUtils2.shouldSkipSilenceCheck()) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Polling ends quietly once the recorder has been released.
                    if (mediaRecorder == null) {
                        return;
                    }
                    int dbValue = mediaRecorder.getMaxAmplitude();
                    if (checkingSilence) {
                        if (amplitudeCount >= 10) {
                            Set<Integer> set = new HashSet<>();
                            for (int i = 0; i < amplitudeCount; i++) {
                                set.add(amplitudes[i]);
                            }
                            if (set.size() <= 2 && amplitudes[1] == 0) {
                                if (listener != null) {
                                    listener.onSilence();
                                }
                            } else {
                                checkingSilence = false;
                            }
                        } else {
                            // The next poll is scheduled before the current sample is stored; the
                            // runnable runs on the handler's thread.
                            checkSilence(handler, listener);
                            amplitudes[amplitudeCount] = dbValue;
                            amplitudeCount++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);

    }

}
