/*
 * Draws each video frame through a GL program and, when an overlay image has been loaded, first
 * composites that image over the frame. loadOverlay fetches the image and flips it vertically.
 * storeBitmap hands the bitmap across threads through an atomic slot and a volatile flag. onDraw
 * builds the program and the filter pipeline on its first call, and uploads any pending bitmap as
 * a texture. It then places the overlay inside a fixed 16:9 output, renders the composite with the
 * pipeline, and draws the result into the framebuffer that was bound on entry.
 */
package com.bokecc.live.beauty

import android.graphics.Bitmap
import android.graphics.Matrix
import android.opengl.GLES20
import android.util.Log
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.basic.utils.image.ImageRequestBuilder
import com.bokecc.live.rtc.render.CustomizedRenderer
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilter
import com.ksyun.media.streamer.framework.ImgTexFrame
import com.ksyun.media.streamer.util.gles.GLProgramLoadException
import com.ksyun.media.streamer.util.gles.GLRender
import com.ksyun.media.streamer.util.gles.GlUtil
import com.ksyun.media.streamer.util.gles.TexTransformUtil
import com.ixdatia.recorder.filter.ImageFilterPipeline
import com.ixdatia.recorder.glutils.Geometry
import com.ixdatia.recorder.glutils.OpenGLUtils
import com.ixdatia.recorder.glutils.Rotation
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer
import java.util.concurrent.atomic.AtomicReference

class OverlayImageFilter(
    mRender: GLRender?
) : ImgTexFilter(mRender) {

    private val pipeline = ImageFilterPipeline()
    /**
     * Holds the newest loaded bitmap until onDraw uploads it; a later store replaces a bitmap that
     * was never consumed.
     */
    private val pendingBitmap = AtomicReference<Bitmap>()

    /**
     * Written by storeBitmap and loadOverlay and read in onDraw, which may run on different
     * threads, so each side sees the other's latest value.
     */
    @Volatile
    private var hasOverlay = false
    /**
     * The value -1 means no texture yet. The id is passed back into loadTexture2 on each upload,
     * and onDraw composites only once it is positive.
     */
    private var overlayTexture = -1
    private var frameBuffers: IntArray? = null
    private val vertexBuffer: FloatBuffer
    private val texCoordBuffer: FloatBuffer

    companion object {
        private const val VIDEO_POS_WIDTH = 1f
        private const val VIDEO_POS_HEIGHT = 1f
    }

    init {
        vertexBuffer = ByteBuffer.allocateDirect(CustomizedRenderer.vertexCoords.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
        // A full-viewport quad in triangle-strip order (bottom-left, bottom-right, top-left,
        // top-right). It is used only as pipeline input.
        vertexBuffer.put(
            floatArrayOf(
                -VIDEO_POS_WIDTH, -VIDEO_POS_HEIGHT,
                VIDEO_POS_WIDTH, -VIDEO_POS_HEIGHT,
                -VIDEO_POS_WIDTH, VIDEO_POS_HEIGHT,
                VIDEO_POS_WIDTH, VIDEO_POS_HEIGHT
            )
        ).position(0)

        // Texture coordinates for the pipeline pass, built with no rotation and a vertical flip.
        val textureCords = Geometry.getRotation(Rotation.NORMAL, false, true, 0f, 0f)
        texCoordBuffer = ByteBuffer.allocateDirect(Geometry.TEXTURE_NO_ROTATION.size * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer()
        texCoordBuffer.clear()
        texCoordBuffer.put(textureCords).position(0)
    }

    override fun onRelease() {
        super.onRelease()
    }

    override fun onDraw(frames: Array<ImgTexFrame>) {
        val f: ImgTexFrame = frames[mMainSinkPinIndex]
        // Setup waits for the first frame so that it runs on the GL thread with a current context;
        // a failed program link throws and stops rendering.
        if (!mInited) {
            mProgramId = GlUtil.createProgram(mVertexShader, mFragmentShader)
            if (mProgramId == 0) {
                Log.e("ImgTexFilter", "Created program $mProgramId failed")
                throw GLProgramLoadException("Unable to create program")
            }
            /* get attribute and uniform locations */
            maPositionLoc = GLES20.glGetAttribLocation(mProgramId, "aPosition")
            GlUtil.checkLocation(maPositionLoc, "aPosition")
            maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramId, "aTextureCoord")
            GlUtil.checkLocation(maTextureCoordLoc, "aTextureCoord")
            muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramId, "uTexMatrix")
            GlUtil.checkLocation(muTexMatrixLoc, "uTexMatrix")

            onInitialized()

            // 初始化滤镜资源
            pipeline.initialize()
            // The pipeline renders at a fixed 720x1280, which is the 16:9 portrait shape the
            // overlay placement below assumes.
            pipeline.setOutputSize(720, 1280)
            pipeline.setFilterStrength(0f)
            pipeline.setFilterIndex(0)
            pipeline.setBlendMode(1)
            //滑块参数
            pipeline.setSliderParams(
                0.7f, 0.14f, 0.25f, 0.21f
            )
            frameBuffers = IntArray(1)

            mInited = true
        }

        // 处理图片输入
        pendingBitmap.get()?.let { bmp ->
            overlayTexture = OpenGLUtils.loadTexture2(bmp, overlayTexture, true)
            //仅支持固定视频分辨率的比例缩放
            val width = bmp.width
            val height = bmp.height
            // Compares the bitmap's aspect ratio with 9:16 portrait. A 540x1920 bitmap gives 2, a
            // 1080x1920 bitmap gives 1, and a 1080x1080 bitmap gives 0.5625.
            val ratio = height.toFloat() / width / (16f / 9)
            var scaleWidth = 1f
            var scaleHeight = 1f
            val trlY: Float
            val trlX: Float
            // A bitmap taller than 9:16 keeps full height and is centred horizontally (ratio 2
            // gives width 0.5 at x 0.25). A wider one keeps full width and is centred vertically
            // (0.5625 gives y 0.21875); a ratio of exactly 1 fills the output.
            if (ratio > 1) {
                scaleWidth = 1f / ratio
                scaleHeight = 1f
                trlX = (1f - scaleWidth) / 2
                trlY = 0f
            } else {
                scaleWidth = 1f
                scaleHeight = ratio
                if (ratio >= 1) {
                    trlX = 0f
                    trlY = 1f - ratio
                } else {
                    trlX = 0f
                    trlY = (1f - ratio) / 2
                }
            }
            pipeline.setOverlayRect(trlX, trlY, scaleWidth, scaleHeight)
            // Clears the slot only if it still holds this bitmap, so a bitmap stored during the
            // upload stays pending for the next frame.
            pendingBitmap.compareAndSet(bmp, null)
        }
        val curFrameBuf = IntBuffer.allocate(1)
        // Records the caller's framebuffer so the final draw lands there whatever the pipeline
        // binds.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, curFrameBuf)
        // 滤镜接入
        val faceTexture = if (hasOverlay && overlayTexture > 0) {
            // The pipeline runs only after an overlay was requested and uploaded; otherwise the
            // input texture is drawn unchanged.
            pipeline.setOverlayTexture(overlayTexture)
            pipeline.drawFrame(
                f.textureId,
                vertexBuffer,
                texCoordBuffer,
                true,
                null
            )
            pipeline.getOutputTexture()
        } else f.textureId

        // Rebinds the framebuffer saved above before drawing the final quad.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, curFrameBuf[0]);

        GLES20.glViewport(0, 0, f.format.width, f.format.height)

        GLES20.glUseProgram(mProgramId)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(mTextureTarget, faceTexture)
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, f.texMatrix, 0)
        GLES20.glEnableVertexAttribArray(maPositionLoc)
        // The final pass uses the shared vertex buffer and the frame's own texture matrix, not
        // vertexBuffer.
        GLES20.glVertexAttribPointer(
            maPositionLoc,
            2,
            GLES20.GL_FLOAT,
            false,
            8,
            TexTransformUtil.getVertexCoordsBuf()
        )
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc)
        GLES20.glVertexAttribPointer(
            maTextureCoordLoc,
            2,
            GLES20.GL_FLOAT,
            false,
            8,
            getTexCoords()
        )
        GLES20.glDrawArrays(
            GLES20.GL_TRIANGLE_STRIP,
            0,
            4
        )
        GLES20.glDisableVertexAttribArray(maPositionLoc)
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc)
        GLES20.glBindTexture(mTextureTarget, 0)
        GLES20.glUseProgram(0)
    }

    /**
     * A null url turns the overlay off for later frames, but keeps the uploaded texture and any
     * pending bitmap.
     */
    fun loadOverlay(url: String?) {
        if (url == null) {
            hasOverlay = false
            return
        }

        // The url is combined with the API host before loading. A null bitmap in the callback
        // leaves the current state unchanged.
        ImageLoader.loadRoundHead(null, TextFormatUtils.addApiHost(url)).into(object : ImageRequestBuilder.ImageLoadCallback {
            override fun onResourceReady(bitmap: Bitmap?) {
                if (bitmap != null) {
                    val matrix = Matrix()
                    matrix.postScale(1f, -1f) //镜像垂直翻转
                    val overlay = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width,
                        bitmap.height, matrix, true);
                    storeBitmap(overlay)
                }
            }
        })
    }

    /**
     * Sets the slot before the flag, so a frame that sees the flag also finds a bitmap or an
     * already uploaded texture.
     */
    private fun storeBitmap(bitmap: Bitmap?) {
        pendingBitmap.set(bitmap)
        hasOverlay = true
    }
}
