/*
 * Drives one Android camera through a CameraProxy and feeds its preview into an OpenGL external
 * texture wrapped by a SurfaceTexture, while also delivering raw preview bytes through a reusable
 * callback buffer. Callers set size and fps, call openCamera, then run the Runnable returned by
 * changePreviewSize or switchCamera; that Runnable deletes the old texture, starts the preview and
 * notifies the CaptureListener. Because the Runnable calls GLES20, it must run on a thread with a
 * current GL context. The shared switching flag mutes both frame callbacks from the moment a
 * change begins until its Runnable finishes.
 */
package com.ixdatia.recorder.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.util.Log;

import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.utils.LogUtils;

public class VideoCapture {
    /**
     * Every callback is optional, since each call site checks the listener for null first;
     * onFrameAvailable2 and onPreviewFrame2 are also skipped while a switch or resize is in
     * progress.
     */
    public interface CaptureListener {
        /**
         * 摄像头启动或者打开失败，通知请求方
         */
        void onCameraOpened(boolean isSucceed);
        /**
         * 预览尺寸改变，通知请求方
         */
        void onPreviewSizeChanged(int newWidth, int newHeight);
        /**
         * 摄像机预览开始或者重启，通知请求方
         */
        void onPreviewStarted();
        /**
         * 相机切换完成，通知请求方
         */
        void onCameraSwitched(int cameraId);
        /**
         * 摄像机出错，通知请求方
         */
        void onCameraError(int error, Camera camera);
        /**
         * 新的帧数据，通知接收方
         */
        void onFrameAvailable2(SurfaceTexture surfaceTexture);

        /**
         * 回调视频预览数据
         */
        void onPreviewFrame2(byte[] nv21, Camera camera);
    }

    private String logTag = "VideoCapture";
    /**
     * True from the start of a resize or camera switch until its Runnable completes; while set,
     * frames are dropped and further resizes and switches are refused.
     */
    private boolean switching = false;

    private CameraProxy camera;
    private int imageWidth;
    private int imageHeight;
    private float fps;
    /**
     * Cleared before each restart so startPreview reruns its size and fps setup loop; release
     * clears it too.
     */
    private boolean previewStarted = false;
    private boolean sizeChanging = false;
    /**
     * Front-facing by default; openCamera overwrites it and switchCamera flips it between the two
     * ids.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Set by release and cleared by resume; while set, changePreviewSize does nothing and
     * startPreview stops before starting the camera.
     */
    private boolean stopped = false;
    private CaptureListener listener;

    /**
     * A value of -1 means no texture exists; startPreview creates one only in that state, and
     * releaseSurfaceTexture restores it.
     */
    protected int textureId = -1;
    private SurfaceTexture surfaceTexture;
    /**
     * A single buffer handed to the camera at start and re-queued after each frame, sized from the
     * preview dimensions and pixel format.
     */
    private byte[] previewBuffer;

    /**
     * Stops the preview at once and returns a Runnable that finishes the resize. Returns null,
     * with no restart, when there is no camera, a change is already running, capture is stopped,
     * or the size is unchanged (for example 1280x720 requested while already at 1280x720).
     */
    public Runnable changePreviewSize(final int newWidth, final int newHeight) {
        if (camera.getCamera() != null && !switching && !stopped) {

            if (imageWidth == newWidth && imageHeight == newHeight)
                return null;

            imageWidth = newWidth;
            imageHeight = newHeight;
            previewStarted = false;
            sizeChanging = true;
            switching = true;
            camera.stopPreview();

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Deleting the texture first makes startPreview build a fresh OES texture and
                    // SurfaceTexture.
                    releaseSurfaceTexture();
                    if (camera.getCamera() != null) {
                        startPreview();
                    }
                    if(listener != null)
                        listener.onPreviewSizeChanged(imageWidth, imageHeight);
                    // Cleared only after the listener has been told, so frame callbacks stay muted
                    // until the whole restart is done.
                    switching = false;
                    sizeChanging = false;
                    LogUtils.d(logTag, "exit  change Preview size queue event");
                }
            };

            return runnable;
        }

        return null;
    }

    /**
     * Closes the current camera and opens the other one immediately, then returns a Runnable that
     * rebuilds the texture, starts the preview and reports onCameraSwitched. Returns null when
     * there is only one camera, a change is in progress, or a previous open failed. If opening the
     * new camera fails, the old one is already released.
     */
    public Runnable switchCamera() {
        if (Camera.getNumberOfCameras() == 1 || switching) {
            LogUtils.i(logTag, " switchCamera changing camera");
            return null;
        }
        if (camera.isOpenFailed()) {
            LogUtils.i(logTag, " switchCamera cameraOpenFailed");
            return null;
        }

        // Toggles between CAMERA_FACING_BACK (0) and CAMERA_FACING_FRONT (1): from 1 this gives 0,
        // and from 0 it gives 1.
        final int newCameraId = 1 - cameraId;
        switching = true;
        LogUtils.i(logTag, " switchCamera openCamera");
        // The old camera must be closed first, because openCamera opens nothing while a camera is
        // still open.
        if (camera != null && camera.isOpened())
            camera.releaseCamera();
        if (!openCamera(newCameraId)) {
            // Reset so that a later switch is not blocked; the previous camera stays released.
            switching = false;
            return null;
        }
        previewStarted = false;

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                releaseSurfaceTexture();
                if (camera.getCamera() != null) {
                    LogUtils.i(logTag, " switchCamera startPreview");
                    startPreview();
                }
                if(listener != null)
                    listener.onCameraSwitched(newCameraId);
                switching = false;
                cameraId = newCameraId;
            }
        };

        return runnable;
    }

    public void resume(int newCameraId) {
        stopped = false;
    }

    public boolean isRunning() {
        return !stopped;
    }

    /**
     * Records the requested id and opens it only when no camera is open. If one is already open,
     * it returns true without any listener call; otherwise it reports success or failure through
     * onCameraOpened.
     */
    public boolean openCamera(int defaultCameraId) {
        Log.i(logTag, "openCamera: camera");
        cameraId = defaultCameraId;
        // A device with a single camera gets the back-facing id regardless of the request.
        if (camera.getCamera() == null && camera.getNumberOfCameras() == 1)
            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

        if (!camera.isOpened()) {
            if (!camera.openCamera(cameraId)) {
                if(listener != null)
                    listener.onCameraOpened(false);
                return false;
            } else {
                if(listener != null)
                    listener.onCameraOpened(true);
            }
        }

        return true;
    }

    /**
     * Closes the camera and zeroes the size, so startPreview refuses to run until a new size is
     * set; the texture is left for releaseSurfaceTexture.
     */
    public void release() {
        camera.releaseCamera();

        previewStarted = false;
        stopped = true;
        imageWidth = 0;
        imageHeight = 0;
    }

    /**
     * Issues a GLES20 call, so it must run where the texture's GL context is current. A second
     * call does nothing more, because both parts are guarded.
     */
    public void releaseSurfaceTexture() {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        textureId = -1;

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * Steps run in this order: validate the size, create the texture if needed, configure size and
     * fps, notify onPreviewStarted, allocate the callback buffer, then start the camera.
     */
    private void startPreview() {
        if (imageWidth < 1 || imageHeight < 1) {
            Log.e(logTag, "startPreview: failed, mImageWidth:" + imageWidth + ", mImageHeight:" + imageHeight);
            return;
        }

        // The texture survives restarts unless releaseSurfaceTexture ran first; both Runnables
        // call it beforehand, so each restart gets a new one.
        if (textureId == -1) {
            textureId = OpenGLUtils.createOesTexture();
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    if (!switching && listener != null)
                        listener.onFrameAvailable2(surfaceTexture);
                }
            });
        }

        // The texture is still created when stopped, but no camera setup follows.
        if (stopped)
            return;

        // Retries every 10 ms until setPreviewSize and setPreviewFps both return without throwing,
        // blocking the calling thread in the meantime.
        while (!previewStarted) {
            try {
                LogUtils.i(logTag, "zh_debug, startPreview size:(" + imageWidth + "," + imageHeight + "), fps:" + fps);
                camera.setPreviewSize(imageWidth, imageHeight);
                camera.setPreviewFps(fps);

                previewStarted = true;

            } catch (Exception exception) {
                previewStarted = false;
            }
            try {
                java.lang.Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (listener != null)
            listener.onPreviewStarted();

        // A second check, so that a stop recorded during the retry loop or the listener call skips
        // starting the camera.
        if (stopped)
            return;

        LogUtils.i(logTag, "startPreview begin");
        //bitsPerPixel表示图片每个像素点使用的bit数
        //previewBuffer表示在startPreview的时候传递过来的一帧图片字节数，即YUV图像的数据大小应该等于bitsPerPixel*宽*高/8
        int bitsPerPixel = ImageFormat.getBitsPerPixel(camera.getPreviewFormat());
        // For a 12-bit format such as NV21 at 640x480, this gives 640 * 480 * 12 / 8 = 460800
        // bytes. ImageFormat.getBitsPerPixel returns -1 for unknown formats, which makes the size
        // negative and trips the check below.
        int previewBufferSize = imageWidth * imageHeight * bitsPerPixel / 8;
        if (previewBufferSize < 1) {
            Log.e(logTag, "startPreview: preview buffer size error, mImageWidth:"
                    + imageWidth + ", mImageHeight:" + imageHeight + ", bitsPerPixel:" + bitsPerPixel);
            return;
        }

        previewBuffer = new byte[previewBufferSize];
        camera.startPreview(surfaceTexture, previewCallback, errorCallback, previewBuffer);
    }

    /**
     * Passes each frame to onPreviewFrame2 unless a change is in progress or the camera is gone.
     * It always re-queues previewBuffer, inside finally even when the listener throws, because the
     * camera delivers frames only into queued buffers. The camera parameter shadows the proxy
     * field, hence the use of VideoCapture.this.camera.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (!switching && VideoCapture.this.camera.getCamera() != null){
                try {
                    if (listener != null){
                        listener.onPreviewFrame2(data, camera);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    camera.addCallbackBuffer(previewBuffer);
                }
            } else {
                camera.addCallbackBuffer(previewBuffer);
            }
        }
    };


    private Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
            if (listener != null)
                listener.onCameraError(error, camera);
        }
    };

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getPreviewFormat() {
        return camera.getOrientation();
    }

    public boolean isFrontCamera() {
        return camera.isFrontFacing();
    }

    public float getZoomRatio(){
        return camera.getVerticalViewAngle();
    }

    /**
     * Sets the size used by the next startPreview without restarting anything; unlike
     * changePreviewSize, it fires no listener call.
     */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    /**
     * Read only when startPreview configures the camera, so a change takes effect at the next
     * restart.
     */
    public void setFps(float fps) {
        this.fps = fps;
    }

    public void setListener(CaptureListener listener) {
        this.listener = listener;
    }

    public boolean isSwitching() {
        return switching;
    }

    public CameraProxy getCamera() {
        return camera;
    }

    public VideoCapture() {
        camera = new CameraProxy();
    }

    public boolean isSizeChanging() {
        return sizeChanging;
    }
}
