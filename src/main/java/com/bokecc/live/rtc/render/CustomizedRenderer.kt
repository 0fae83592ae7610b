/*
 * Runs a camera preview through a chain of GLES framebuffers for a live stream, with remote video
 * mixed in as picture-in-picture. Camera frames arrive on an external texture. onFrameAvailable
 * flags each one and asks the view to render. onDrawFrame then rotates the frame into a 720x1280
 * framebuffer, passes it through the beauty filter, reads a 360x640 copy into pixelBuffer for
 * frameCallback, and mixes the result with the latest remote texture through ImageFilterPipeline.
 * Remote frames come from RemoteDataObserver and are uploaded to a texture on the view's queue.
 * onSurfaceChanged relies on the camera that onSurfaceCreated opens, and destroy tears everything
 * down.
 */
package com.bokecc.live.rtc.render

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.util.Log
import android.view.Surface
import android.view.WindowManager
import com.bokecc.dance.app.AppComponents
import com.bokecc.live.beauty.SenseTimeBeautyFilter
import com.bokecc.live.view.GLTextureView
import com.ksyun.media.diversity.agorastreamer.agora.RemoteDataObserver
import com.ksyun.media.streamer.framework.ImgBufFrame
import com.ksyun.media.streamer.framework.SinkPin
import com.ixdatia.recorder.filter.ImageFilterPipeline
import com.ixdatia.recorder.glutils.Geometry
import com.ixdatia.recorder.glutils.OpenGLUtils
import com.ixdatia.recorder.glutils.Rotation
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.Locale
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.opengles.GL10

class CustomizedRenderer(private val view: GLTextureView) : SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
    private val context = view.context
    /**
     * Opened once in initCameraTexture and kept across surface recreations; only destroy sets it
     * back to null.
     */
    private var camera: Camera? = null
    /**
     * Passed to both Camera.open and Camera.getCameraInfo, so the orientation that is read belongs
     * to the camera that was opened.
     */
    private val cameraId = 1

    /**
     * Receives the camera preview into externalTexture; it is recreated on each onSurfaceCreated
     * and released in destroy.
     */
    @Volatile
    private var cameraSurfaceTexture: SurfaceTexture? = null

    /**
     * Sensor orientation in degrees from CameraInfo, applied to cameraDrawer on every frame.
     */
    private var cameraOrientation = 0
    /**
     * Shared with EglContextFactory. createContext fills it once and then reuses it, and clearing
     * it in destroy is what lets destroyContext actually destroy the context.
     */
    private var eglContext: EGLContext? = null
    /**
     * Defaults to 1280x720. onSurfaceChanged replaces these with 1280x720 when the camera supports
     * it, or else with the first supported preview size.
     */
    private var previewWidth = 1280
    private var previewHeight = 720

    /**
     * Holds 360*640 pixels at 4 bytes each (921,600 bytes), matching the thirdFbo readback. The
     * same buffer is refilled on every frame and handed to frameCallback, so a callback that keeps
     * it will see it overwritten by the next frame.
     */
    private val pixelBuffer = ByteBuffer.allocate(640*360*4)
    private var frameCallback: FrameCallback? = null

    /**
     * Receives the 360x640 readback at the end of each drawn frame, from inside onDrawFrame;
     * pixelFormat is always passed as 0 here.
     */
    interface FrameCallback {
        fun onFrameReady(buffer: ByteBuffer, pixelFormat: Int, width: Int, height: Int)
    }

    /**
     * Told about the shared EGL context each time initCameraTexture runs, provided both the
     * listener and the context are set by then.
     */
    interface EglContextListener {
        fun onEglContextReady(eglContext: EGLContext)
    }

    private var eglContextListener: EglContextListener? = null

    fun setEglContextListener(listener: EglContextListener) {
        this.eglContextListener = listener
    }

    fun setFrameCallback(callback: FrameCallback) {
        this.frameCallback = callback
    }

    /**
     * Set by onFrameAvailable and cleared by onDrawFrame after drawing, so a render request
     * without a new camera frame draws nothing.
     */
    @Volatile
    private var frameAvailable = false
    /**
     * True from startPreview in onSurfaceChanged until destroy; a later onSurfaceChanged stops the
     * running preview before changing its parameters.
     */
    private var previewing = false

    private var pipelineDrawer: TextureDrawer? = null
    private var cameraDrawer: TextureDrawer? = null

    private var mixFilter: ImageFilterPipeline? = null

    private var mainFbo = 0 // 720 * 1280
    private var mainTexture = 0
    private var secondFbo = 0 // 720 * 1280
    private var secondTexture = 0
    private var thirdFbo = 0 // 360 * 640
    private var thirdTexture = 0

    /**
     * Wraps mainTexture; it is created together with the framebuffers and released in destroy.
     */
    @Volatile
    private var mainSurfaceTexture: SurfaceTexture? = null

    /**
     * Synchronized with onDrawFrame, so the flag cannot be set between the draw and the clear at
     * its end. A frame that arrives meanwhile waits on the lock and then triggers another render.
     */
    @Synchronized
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        frameAvailable = true
        Log.d(TAG, "onFrameAvailable")
        view.requestRender()
    }

    companion object {
        private const val TAG = "CustomizedRenderer"

        /**
         * Clip-space corners in the order bottom-left, bottom-right, top-left, top-right, with two
         * floats each.
         */
        val vertexCoords = floatArrayOf(-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f)
    }

    private val externalTexture = ExternalTexture()
    private val shaderProgram = ShaderProgram()

    private val rotationMatrix = FloatArray(16)
    private val ratios = FloatArray(2)
    private var surfaceWidth = 0
    private var surfaceHeight = 0

    /**
     * Beauty stage between mainFbo and the second and third framebuffers; releaseResources
     * releases it.
     */
    private val frameProcessor = SenseTimeBeautyFilter()

    private val remoteDataObserver = RemoteDataObserver()

    /**
     * -1 means there is no remote texture yet. onDrawFrame treats any value up to 0 as no remote
     * and clears the screen.
     */
    private var remoteTextureId = -1

    /**
     * Called from the remote upload task while no remote texture exists.
     */
    var onRemoteReset: () -> Unit = {}

    /**
     * Called from the camera error callback, and only for CAMERA_ERROR_EVICTED.
     */
    var onCameraError: () -> Unit = {}

    fun enableRemoteObserver(enable: Boolean) {
        remoteDataObserver.enableObserver(enable)
    }

    fun startRemoteReceive() {
        remoteDataObserver.resetRemoteUid()
        remoteDataObserver.startReceiveRemoteData()
    }

    fun stopRemoteReceive() {
        remoteDataObserver.resetRemoteUid()
        remoteDataObserver.stopReceiveRemoteData()
    }

    private val flipCoordBuffer: ByteBuffer
    private val vertexBuffer: FloatBuffer
    private val texCoordBuffer: FloatBuffer

    init {
        // A direct buffer in native byte order, 8 floats * 4 bytes = 32 bytes, because GLES reads
        // vertex arrays from native memory.
        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.size * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexCoords)

        // Rewound after the put so that readers start at the first vertex.
        vertexBuffer.position(0)

        this.flipCoordBuffer = ByteBuffer
                .allocateDirect(2 * 4)
                .put(byteArrayOf(
                        -1, 1,
                        -1, -1,
                        1, 1,
                        1, -1))
        flipCoordBuffer.position(0)

        // These texture coordinates are passed together with vertexBuffer to mixFilter.draw.
        val textureCords = Geometry.getRotation(Rotation.NORMAL, false, true, 0f, 0f)
        texCoordBuffer = ByteBuffer.allocateDirect(Geometry.TEXTURE_COORDS.size * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
        texCoordBuffer.clear()
        texCoordBuffer.put(textureCords)

        // Installed before setRenderer. Together with preserveEGLContextOnPause and the factory's
        // reuse of renderer.eglContext, this lets GL objects made in that context outlive a pause.
        view.setEGLContextFactory(EglContextFactory(this))
        view.preserveEGLContextOnPause = true
        view.setEGLContextClientVersion(2)
        view.setRenderer(this)
        // Frames are drawn only when requestRender is called, which onFrameAvailable does for each
        // camera frame.
        view.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        view.debugFlags = 2

        // Remote frames arrive through the observer's source pin and are uploaded as the
        // picture-in-picture texture.
        remoteDataObserver.videoSrcPin.connect(object : SinkPin<ImgBufFrame>() {

            override fun onFrameAvailable(frame: ImgBufFrame) {
                processFrame(frame)
            }

            override fun onFormatChanged(format: Any?) {
            }

            private var lastFrameWidth = -1
            private var lastFrameHeight = -1

            private fun processFrame(frame: ImgBufFrame) {
                // Queued on the view because the GLES texture calls inside need its GL context.
                view.queueEvent {
                    // Fires while no remote texture exists. A size change below does not trigger
                    // it, because this check runs before the deletion.
                    if (remoteTextureId == -1) {
                        onRemoteReset()
                    }
                    // The remote texture is recreated when the remote frame size changes
                    if (remoteTextureId != -1 && (frame.format.width != lastFrameWidth
                                    || frame.format.height != lastFrameHeight)) {
                        // For example, 640x360 frames followed by a 1280x720 frame: the old
                        // texture is deleted, the id goes back to -1, and the upload below starts
                        // from -1 instead of the old id.
                        GLES20.glDeleteTextures(1, intArrayOf(remoteTextureId), 0)
                        remoteTextureId = -1
                        AppComponents.log.logKeyValues("live_rtc_remote_size_change", "old", "${lastFrameWidth}x$lastFrameHeight",
                                "new", "${frame.format.width}x${frame.format.height}")
                    }
                    // The returned id is stored, so the next frame of the same size passes it
                    // back.
                    remoteTextureId = OpenGLUtils.updateTextureFromBuffer(frame.buf, frame.format.width, frame.format.height, remoteTextureId)
                    lastFrameWidth = frame.format.width
                    lastFrameHeight = frame.format.height
                }
            }
        })

    }

    @Synchronized
    override fun onSurfaceCreated(gl10: GL10, eglConfig: EGLConfig) {
        Log.d(TAG, "onSurfaceCreated $gl10")
        initCameraTexture()
        Log.d(TAG, "onSurfaceCreated $gl10 end")
    }

    /**
     * Shader load errors are printed and swallowed, so the camera and texture setup below still
     * runs.
     */
    private fun initCameraTexture() {
        try {
            shaderProgram.load("uniform mat4 uTransformM;\n" +
                    "uniform mat4 uOrientationM;\n" +
                    "uniform vec2 ratios;\n" +
                    "attribute vec2 aPosition;\n" +
                    "\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "\n" +
                    "void main() {\n" +
                    "\tgl_Position = vec4(aPosition, 0.0, 1.0);\n" +
                    "\tvTextureCoord = (uTransformM * ((uOrientationM * gl_Position + 1.0)*0.5)).xy;\n" +
                    "\tgl_Position.xy *= ratios;\n" +
                    "}\n", "#extension GL_OES_EGL_image_external : require\n" +
                    "\n" +
                    "precision mediump float;\n" +
                    "\n" +
                    "uniform samplerExternalOES sTexture;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "\n" +
                    "void main() {\n" +
                    "\tgl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                    "}\n", context)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The camera is opened only once, and later surface recreations reuse it.
        if (camera == null) {
            camera = Camera.open(this.cameraId)
        }

        // eglContext is the one EglContextFactory stored, and the listener hears about it on every
        // surface creation.
        if (eglContextListener != null && eglContext != null) {
            eglContextListener?.onEglContextReady(eglContext!!)
        }

        // The new SurfaceTexture is assigned before the old one is released, so
        // cameraSurfaceTexture never refers to a released object.
        externalTexture.create()
        val oldSurfaceTexture = cameraSurfaceTexture
        cameraSurfaceTexture = SurfaceTexture(externalTexture.getTextureId()).apply {
            setOnFrameAvailableListener(this@CustomizedRenderer)
        }
        Log.d(TAG, "initCameraTexture ")
        oldSurfaceTexture?.release()
    }

    @Synchronized
    @SuppressLint("NewApi")
    override fun onSurfaceChanged(gl10: GL10, width: Int, height: Int) {
        Log.d(TAG, "onSurfaceChanged $gl10 $width $height")

        surfaceWidth = width
        surfaceHeight = height
        // A running preview is stopped before its texture and parameters change; startPreview
        // below restarts it.
        if (previewing) {
            camera!!.stopPreview()
        }

        try {
            // Errors from setPreviewTexture are only logged, and the method goes on to configure
            // and start the preview.
            camera!!.setPreviewTexture(cameraSurfaceTexture)
        } catch (e: IOException) {
            Log.w(TAG, "setPreviewTexture " + Log.getStackTraceString(e))
        }

        val parameters = camera!!.parameters

        // Set the preview size (width and height)
        val previewSizes = parameters.supportedPreviewSizes
        // Size and fps are chosen only when the camera reports at least one preview size;
        // otherwise the current parameters stay.
        if (previewSizes.size > 0) {
            val supportedSizes = previewSizes.size
            var has1280x720 = false

            for (i in 0..supportedSizes - 1) {
                if (previewSizes[i].width == 1280 && previewSizes[i].height == 720) {
                    has1280x720 = true
                }
            }

            // For example, a camera offering 1920x1080, 1280x720 and 640x480 gets 1280x720. One
            // offering only 1920x1080 and 640x480 gets 1920x1080, because it is listed first.
            if (has1280x720) {
                previewWidth = 1280
                previewHeight = 720
            } else {
                previewWidth = parameters.supportedPreviewSizes[0].width
                previewHeight = parameters.supportedPreviewSizes[0].height
            }

            // Set the preview frame rate
            val previewFpsRange = selectFpsRange(15f, parameters.supportedPreviewFpsRange)
            // selectFpsRange asks for 15 fps; a supported range that contains 15000 becomes the
            // fixed range 15000..15000.
            parameters.setPreviewFpsRange(previewFpsRange[0], previewFpsRange[1])

            Log.d(TAG, "setPreviewSize $previewWidth $previewHeight")

            parameters.setPreviewSize(previewWidth, previewHeight)
        }

        val config = context.resources.configuration
        if (config.orientation == 1) {
            Matrix.setRotateM(rotationMatrix, 0, 90.0f, 0.0f, 0.0f, 1.0f)
            ratios[1] = 0.0f * 1.0f / surfaceHeight

        } else {
            Matrix.setRotateM(rotationMatrix, 0, 0.0f, 0.0f, 0.0f, 1.0f)
            ratios[1] = 0.0f * 1.0f / surfaceHeight
        }

        ratios[0] = 0.0f * 1.0f / surfaceWidth

        // Registered before the parameters are applied. Only eviction reaches onCameraError, and
        // other camera errors are ignored.
        camera!!.setErrorCallback(object : Camera.ErrorCallback {
            override fun onError(error: Int, camera: Camera) {
                if (error == Camera.CAMERA_ERROR_EVICTED) {
                    onCameraError()
                }
            }
        })
        camera!!.parameters = parameters

        // The sensor orientation is read for the same cameraId that was opened, and cameraDrawer
        // applies it on each frame.
        val cameraInfo = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, cameraInfo)
        cameraOrientation = cameraInfo.orientation

        camera!!.startPreview()

        // The parameters are read back after startPreview and flattened only for the log line.
        val flatParameters = camera!!.parameters.flatten()
        previewing = true
        Log.d(TAG, "onSurfaceChanged end $gl10 $flatParameters $cameraOrientation $previewing")
    }

    // Returns a fixed range at the expected rate if a range contains it, else the closest range
    private fun selectFpsRange(expectedFps: Float, frameRateRanges: List<IntArray>): IntArray {
        // Camera fps ranges are scaled by 1000, so 15 fps becomes 15000.
        val fpsValue = expectedFps * 1000f
        var minDiff = Int.MAX_VALUE
        // Starts from the first range, so an empty list throws here; if no range scores lower,
        // this one is kept.
        var selectedRanges = frameRateRanges[0]

        var score:Int
        for(range in frameRateRanges) {
            // A range that contains the target is changed in place to target..target, for example
            // [7500, 30000] becomes [15000, 15000], and the loop stops at the first such range.
            if (range[0].toFloat() <= fpsValue  && range[1] >= fpsValue) {
                range[1] = fpsValue.toInt()
                range[0] = range[1]
                selectedRanges = range
                break
            }

            // Otherwise each range scores the squared distance of both ends. For example, [7000,
            // 10000] scores 64,000,000 + 25,000,000 = 89,000,000 and [20000, 30000] scores
            // 25,000,000 + 225,000,000 = 250,000,000, so the first one wins.
            score = (Math.pow((range[0] - fpsValue).toDouble(), 2.0) + Math.pow((range[1] - fpsValue).toDouble(), 2.0)).toInt()
            // Ties keep the earlier range, since only a strictly lower score replaces it.
            if(score < minDiff) {
                minDiff = score
                selectedRanges=range
            }
        }

        return selectedRanges
    }

    /**
     * Maps the display's Surface rotation constant to degrees, returning 0 for any other value.
     */
    private fun getDisplayRotation(): Int {
        val rotation = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
        return when (rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
    }

    /**
     * These setters do nothing until onDrawFrame creates mixFilter (anew after each
     * releaseResources), which starts from the defaults set there.
     */
    fun setFilterMode(mode: Int) {
        mixFilter?.setMode(mode)
    }

    fun setFilterLevel(level: Int) {
        mixFilter?.setLevel(level)
    }

    fun setMainRegion(x: Float, y: Float, w: Float, h: Float) {
        mixFilter?.setMainRect(x, y, w, h)
    }

    fun setPipRegion(x: Float, y: Float, w: Float, h: Float) {
        mixFilter?.setPipRect(x, y, w, h)
    }

    fun setFilterStrength(strength: Float) {
        mixFilter?.setStrength(strength)
    }

    /**
     * The lazy setup below runs even when no camera frame is pending, so the first render after
     * surface creation already builds the framebuffers, drawers and mixFilter.
     */
    @Synchronized
    override fun onDrawFrame(gl10: GL10) {
        Log.d(TAG, "onDrawFrame $frameAvailable $previewWidth $previewHeight")
        // 0 marks the framebuffers as not yet created, since GL never generates 0 as a framebuffer
        // name. They are built once at fixed sizes, not at the surface size.
        if (mainFbo == 0) {
            createMainFramebuffer(720, 1280)
            createSecondFramebuffer(720, 1280)
            createThirdFramebuffer(360, 640)
            mainSurfaceTexture?.release()
            mainSurfaceTexture = SurfaceTexture(mainTexture)
        }

        if (cameraDrawer == null) {
            cameraDrawer = TextureDrawer(true)
        }

        if (pipelineDrawer == null) {
            pipelineDrawer = TextureDrawer(false)
        }

        // Recreated after releaseResources with these defaults: the main region at x 0.5 and the
        // pip at x 0, each half the width and half the height, both at y 0.15.
        if (mixFilter == null) {
            mixFilter = ImageFilterPipeline()
            mixFilter!!.init()
            mixFilter!!.setOutputSize(720, 1280)
            mixFilter!!.setStrength(1f)
            mixFilter!!.setMainRect(0.5f, 0.15f, 0.5f, 0.5f)
            mixFilter!!.setPipRect(0.0f, 0.15f, 0.5f, 0.5f)
        }

		val displayRotation = getDisplayRotation()

		if (!frameAvailable) {
            return
        }

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

        // Latches the newest camera frame into externalTexture; this must happen before the draw
        // into mainFbo.
        cameraSurfaceTexture!!.updateTexImage()

		GLES20.glFinish()

        // Step 1: the camera texture is drawn, rotated by the sensor orientation, into the
        // 720x1280 mainTexture.
        GLES20.glViewport(0, 0, 720, 1280)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mainFbo)
        cameraDrawer!!.setRotation(cameraOrientation)
        cameraDrawer!!.setFlip(false, false)
        cameraDrawer!!.draw(externalTexture.getTextureId())
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)

        val siRotation = (180 - displayRotation) % 360

        // Step 2: the beauty filter takes mainTexture and returns the texture that the remaining
        // steps use.
        val frameInfo = SenseTimeBeautyFilter.FrameInfo(mainTexture, 720, 1280, 0)
        val processTexture = frameProcessor.beautifyFrame(frameInfo)

        GLES20.glViewport(0, 0, 720, 1280)
        // Step 3: the beautified frame is drawn with the first flip flag set into secondTexture,
        // which is the input of the mix.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, secondFbo)
        pipelineDrawer!!.setRotation(0)
        pipelineDrawer!!.setFlip(true, false)
        pipelineDrawer!!.draw(processTexture)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)

        // Step 4: the same texture is scaled into the 360x640 thirdFbo and read into pixelBuffer,
        // whose size equals 360*640*4.
        GLES20.glViewport(0, 0, 360, 640)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, thirdFbo)
        pipelineDrawer!!.setRotation(0)
        pipelineDrawer!!.setFlip(false, false)
        pipelineDrawer!!.drawToBuffer(processTexture, pixelBuffer, 360, 640)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)

        // Step 5: mixFilter combines secondTexture with the remote texture as picture-in-picture;
        // with no remote frame yet, the pip id is -1.
        GLES20.glViewport(0, 0, 720, 1280)
        mixFilter!!.setFlipped(false)
        mixFilter!!.setPipTexture(remoteTextureId)
        mixFilter!!.draw(secondTexture, vertexBuffer, texCoordBuffer, true, null)

        OpenGLUtils.checkGlError("mVideoMixFilter!!.onDraw")

        // Without a remote texture the screen is cleared to black; otherwise the mix output is
        // drawn at the full surface size.
        if (remoteTextureId <= 0) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        } else {
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight)
            pipelineDrawer!!.setRotation(0)
            pipelineDrawer!!.setFlip(false, false)
            pipelineDrawer!!.draw(mixFilter!!.getOutputTexture())
        }

        val mtx = FloatArray(16)
        mainSurfaceTexture!!.getTransformMatrix(mtx)

        // Cleared before the callback runs. A camera frame that arrives during the callback waits
        // on the lock and then sets the flag again.
        frameAvailable = false
        frameCallback?.onFrameReady(pixelBuffer, 0, 360, 640)

        Log.d(TAG, "onDrawFrame $gl10 end orientation $cameraOrientation $displayRotation")
    }

    /**
     * Creates an RGBA texture of the given size with linear filtering and edge clamping, and
     * attaches it as colour attachment 0 of a new framebuffer. Both ids are stored in the fields,
     * and the return value is always 0. An incomplete framebuffer is only logged, and the
     * framebuffer stays bound on return.
     */
    private fun createMainFramebuffer(width: Int, height: Int): Int {
        val textures = IntArray(1)
        val framebuffers = IntArray(1)
        GLES20.glGenFramebuffers(1, framebuffers, 0)
        GLES20.glGenTextures(1, textures, 0)
        mainFbo = framebuffers[0]
        mainTexture = textures[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mainTexture)
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,
                GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mainFbo)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mainTexture, 0)

        val status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "Failed to create framebuffer!!!")
        }
        return 0
    }

    /**
     * Same steps as createMainFramebuffer, storing the ids in secondFbo and secondTexture.
     */
    private fun createSecondFramebuffer(width: Int, height: Int): Int {
        val textures = IntArray(1)
        val framebuffers = IntArray(1)
        GLES20.glGenFramebuffers(1, framebuffers, 0)
        GLES20.glGenTextures(1, textures, 0)
        secondFbo = framebuffers[0]
        secondTexture = textures[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTexture)
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,
                GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, secondFbo)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, secondTexture, 0)

        val status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "Failed to create framebuffer!!!")
        }
        return 0
    }

    /**
     * Generates ids into thirdFbo and thirdTexture and leaves allocation and attachment to
     * OpenGLUtils.bindFrameBuffer.
     */
    private fun createThirdFramebuffer(width: Int, height: Int): Int {
        val textures = IntArray(1)
        val framebuffers = IntArray(1)
        GLES20.glGenFramebuffers(1, framebuffers, 0)
        GLES20.glGenTextures(1, textures, 0)
        thirdFbo = framebuffers[0]
        thirdTexture = textures[0]
        OpenGLUtils.bindFrameBuffer(thirdTexture, thirdFbo, width, height)
        return 0
    }

    /**
     * Frees only the beauty filter and mixFilter. The framebuffers, drawers and external texture
     * are untouched and mainFbo keeps its id, so onDrawFrame rebuilds only mixFilter.
     */
    private fun releaseResources() {
        frameProcessor.release()
        mixFilter?.destroy()
        mixFilter = null
    }

    /**
     * Clears frameAvailable first, so a render still pending returns before touching the released
     * textures. It also clears eglContext before view.onDestroy, so any later destroyContext call
     * destroys the context instead of keeping it.
     */
    fun destroy() {
        frameAvailable = false
        mainSurfaceTexture?.release()
        cameraSurfaceTexture?.release()
        previewing = false
        eglContext = null
        if (camera != null) {
            // The preview callback is cleared and the camera released; camera becomes null, so a
            // later onSurfaceCreated would open a new one.
            camera!!.stopPreview()
            camera!!.setPreviewCallback(null)
            camera!!.release()

        }
        camera = null

        view.onDestroy()
        // Disconnecting the pin stops remote frames from reaching processFrame before the observer
        // is released.
        remoteDataObserver.videoSrcPin.disconnect(true)
        remoteDataObserver.release()

    }

    /**
     * Keeps one EGL context per renderer: createContext makes one only when renderer.eglContext is
     * null, and otherwise returns the stored one.
     */
    private class EglContextFactory(private val renderer: CustomizedRenderer) : GLTextureView.EGLContextFactory {

        /**
         * Attribute key paired with 2 in attrib_list, matching setEGLContextClientVersion(2).
         */
        private val EGL_CONTEXT_CLIENT_VERSION = 12440

        override fun createContext(egl: EGL10, display: EGLDisplay, config: EGLConfig): EGLContext {
            Log.d(TAG, "createContext $egl $display $config")
            EglErrorLogger.checkEglErrors("before createContext", egl)
            val attrib_list = intArrayOf(EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE)
            if (renderer.eglContext == null) {
                renderer.eglContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list)
            }

            val eglContext = renderer.eglContext!!
            EglErrorLogger.checkEglErrors("after createContext", egl)
            return eglContext
        }

        /**
         * A stored context is kept for reuse, and the passed context is destroyed only after
         * destroy has cleared renderer.eglContext. releaseResources runs in both cases.
         */
        override fun destroyContext(egl: EGL10, display: EGLDisplay, context: EGLContext) {
            Log.d(TAG, "destroyContext $egl $display $context ${renderer.eglContext}")
            if (renderer.eglContext == null) {
                egl.eglDestroyContext(display, context)
            }
            renderer.releaseResources()
        }
    }

    private object EglErrorLogger {
        private val TAG = "CustomizedRenderer"

        /**
         * Calls eglGetError repeatedly and logs each value in hex until it returns 12288; for
         * example, one pending error yields one log line.
         */
        fun checkEglErrors(funcName: String, egl: EGL10) {
            var error: Int = egl.eglGetError()
            while (error != 12288) {
                val msg = String.format(Locale.US, "%s: EGL error: 0x%x", funcName, error)
                Log.d(TAG, msg)
                error = egl.eglGetError()
            }
        }
    }

}
