/*
 * Applies beautification to camera textures, using face data from a detector when a face model is
 * available. On the first call, beautifyFrame creates an owned texture and framebuffer and starts
 * the beautify instance. It also loads the face models in the background when the model file is on
 * disk. Each frame, face detection runs on a 180x320 readback if the models are loaded. The frame
 * and any faces then go to processTexture, which renders into the owned texture, and the caller's
 * framebuffer binding is restored. All GL work, including release, needs the GL thread.
 */
package com.bokecc.live.beauty

import android.content.Context
import android.opengl.GLES20
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.Md5Utils
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.live.helper.FilterRenderer
import com.bokecc.tinyvideo.model.BeautyValueModel
import com.sensetime.stmobile.STBeautifyNative
import com.sensetime.stmobile.STMobileHumanActionNative
import com.sensetime.stmobile.model.STHumanAction
import com.ixdatia.recorder.glutils.OpenGLUtils
import io.reactivex.Single
import java.nio.ByteBuffer
import java.nio.IntBuffer
import java.util.concurrent.Callable

class SenseTimeBeautyFilter {

    private val appContext: Context = GlobalApplication.getAppContext()
    private val initialized = true
    private val beautify = STBeautifyNative()

    /**
     * Set on a computation thread by loadModels and read per frame; detection stays off until it
     * becomes true.
     */
    @Volatile
    private var modelLoaded = false
    private val humanActionDetector = STMobileHumanActionNative()
    /**
     * Sized for 180x320 RGBA pixels (230400 bytes). It is a heap buffer, so array() can be passed
     * to the detector.
     */
    private var pixelBuffer: ByteBuffer? = null
    private var humanAction: STHumanAction? = null
    private var humanActionEnabled = true

    companion object {
        private const val TEST_DETCET_IMAGE_HEIGHT = 320
        private const val TEST_DETCET_IMAGE_WIDTH = 180
    }

    private var renderer: FilterRenderer? = null

    private var timestamp: Long = 1
    private var textureIds: IntArray? = null
    private var framebuffers: IntArray? = null

    /**
     * Default parameters apply only if the instance is created with result 0. applyBeautyValues
     * later overrides every index except 8 and 9.
     */
    private fun initBeautify() {
        val result = beautify.createInstance()
        AppLogger.info("SenseTimeFilter", "the result is for initBeautify $result")
        if (0 == result) {
            beautify.setParam(4, 0.5f)
            beautify.setParam(1, 0.5f)
            beautify.setParam(3, 0.5f)
            beautify.setParam(5, 0.2f)
            beautify.setParam(6, 0.2f)
            beautify.setParam(7, 0.2f)
            beautify.setParam(8, 0.0f)
            beautify.setParam(9, 0.0f)
            beautify.setParam(10, 0.2f)
            beautify.setParam(11, 0.2f)
        }

        // Model loading starts only if the face model already exists in the model directory under
        // its hashed name; otherwise detection never runs.
        if (FileUtils2.isPathExisting(FileUtils2.getModelDir() + Md5Utils.md5("https://assets.example/public/ziti/M_SenseME_Face_Video_5.3.3.model") + ".model")) {
            Single.fromCallable(Callable<Boolean> {
                val faceModel = FileUtils2.getModelDir() + Md5Utils.md5("https://assets.example/public/ziti/M_SenseME_Face_Video_5.3.3.model") + ".model"
                val faceExtraModel = FileUtils2.getModelDir() + Md5Utils.md5("https://assets.example/public/ziti/M_SenseME_Face_Extra_5.23.0.model") + ".model"
                return@Callable loadModels(faceModel, faceExtraModel)
            }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe()
        }
    }

    /**
     * modelLoaded becomes true as soon as the main model loads, but the return value reports the
     * sub-model result.
     */
    private fun loadModels(faceModel: String?, faceExtraModel: String?): Boolean {
        var ret = humanActionDetector.createInstance(faceModel, 0x000201F0)
        if (ret == 0) {
            ret = humanActionDetector.addSubModelFromAssetFile("M_SenseME_Face_Extra_5.23.0.model", appContext.assets)
            humanActionDetector.setParam(3, 2.0f)
            modelLoaded = true
        }
        return ret == 0
    }

    private fun detectHumanAction(frame: FrameInfo) {
        if (pixelBuffer == null) {
            pixelBuffer = ByteBuffer.allocate(TEST_DETCET_IMAGE_WIDTH * TEST_DETCET_IMAGE_HEIGHT * 4)
        }
        val srcTextureId = frame.textureId
        if (renderer == null) {
            renderer = FilterRenderer.create()
            renderer?.setScale(1f, 1f)
        }
        // render a downscaled copy of the frame for face detection
        GLES20.glViewport(0, 0, TEST_DETCET_IMAGE_WIDTH, TEST_DETCET_IMAGE_HEIGHT)
        renderer?.draw(srcTextureId)
        GLES20.glReadPixels(0, 0, TEST_DETCET_IMAGE_WIDTH, TEST_DETCET_IMAGE_HEIGHT, GLES20.GL_RGBA,
            GLES20.GL_UNSIGNED_BYTE, pixelBuffer)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glUseProgram(0)
        pixelBuffer?.rewind()
        // Detects faces in the RGBA buffer, always passing the same timestamp value.
        humanAction = humanActionDetector.humanActionDetect(
            pixelBuffer!!.array(), 6, timestamp,
            2,
            TEST_DETCET_IMAGE_WIDTH, TEST_DETCET_IMAGE_HEIGHT)
        // map detected points back to the frame's size
        val scale: Float = frame.width.toFloat() / TEST_DETCET_IMAGE_WIDTH
        humanAction?.faces?.forEach {
            for (position in 0 until it.face106.points_array.size) {
                it.face106.points_array[position].x *= scale
                it.face106.points_array[position].y *= scale
            }
        }
    }

    /**
     * The owned texture and framebuffer take their size from the first frame, and later frames of
     * another size still use them.
     */
    fun beautifyFrame(frame: FrameInfo): Int {
        if (textureIds == null) {
            textureIds = IntArray(1)
            framebuffers = IntArray(1)
            GLES20.glGenFramebuffers(framebuffers!!.size, framebuffers!!, 0)
            OpenGLUtils.createTextures(frame.width, frame.height, textureIds, GLES20.GL_TEXTURE_2D)
            OpenGLUtils.bindFrameBuffer(textureIds!![0], framebuffers!![0], frame.width, frame.height)
            initBeautify()
        }
        // Saved so the caller's framebuffer can be restored after beautifying.
        val curFrameBuf = IntBuffer.allocate(1)
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, curFrameBuf)
        // 检测人脸
        if (humanActionEnabled && modelLoaded) {
            detectHumanAction(frame)
        } else {
            humanAction = null
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers!![0]);
        GLES20.glViewport(0, 0, frame.width, frame.height)
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        // Renders into the owned texture, using faces from this frame or null when detection is
        // off.
        val resultTexture = beautify.processTexture(frame.textureId,
            frame.width, frame.height, frame.rotation, humanAction, textureIds!![0], null)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, curFrameBuf[0])
        // A result of 0 returns the owned texture; any other result falls back to the unmodified
        // input texture.
        return if (resultTexture == 0) textureIds!![0] else frame.textureId
    }

    fun setParam(type: Int, value: Float) {
        beautify.setParam(type, value)
    }

    /**
     * Writes to the same parameter indices that initBeautify sets as defaults.
     */
    fun applyBeautyValues(model: BeautyValueModel) {
        beautify.setParam(4, model.whiten)
        beautify.setParam(1, model.redden)
        beautify.setParam(3, model.smooth)
        beautify.setParam(5, model.largeEye)
        beautify.setParam(6, model.thinFace)
        beautify.setParam(7, model.smallFace)
        beautify.setParam(10, model.dehighlit)
        beautify.setParam(11, model.narrowFace)
    }

    /**
     * Destroys the native instances and deletes the GL objects. Nulling the arrays makes a later
     * beautifyFrame recreate them and call initBeautify again.
     */
    fun release() {
        humanActionDetector.destroyInstance()
        beautify.destroyBeautify()
        renderer?.release()
        if (framebuffers != null) {
            GLES20.glDeleteFramebuffers(framebuffers!!.size, framebuffers!!, 0)
            framebuffers = null
        }
        if (textureIds != null) {
            GLES20.glDeleteTextures(textureIds!!.size, textureIds!!, 0)
            textureIds = null
        }
    }

    /**
     * The source texture and its size and rotation, as passed to detection and processTexture.
     */
    class FrameInfo(val textureId: Int, val width: Int, val height: Int, val rotation: Int)
}
