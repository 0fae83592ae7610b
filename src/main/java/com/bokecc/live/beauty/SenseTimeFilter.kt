package com.bokecc.live.beauty

import android.opengl.GLES20
import com.bokecc.tinyvideo.model.BeautyValueModel
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilter
import com.ksyun.media.streamer.framework.ImgTexFrame
import com.ksyun.media.streamer.util.gles.GLProgramLoadException
import com.ksyun.media.streamer.util.gles.GLRender
import com.ksyun.media.streamer.util.gles.GlUtil
import com.ksyun.media.streamer.util.gles.TexTransformUtil

/**
 * The SenseTime beauty pass of the push streamer: each frame goes through SenseTimeBeautyFilter (created on the
 * GL thread at the first frame) and its result is drawn to the streamer's output.
 */
class SenseTimeFilter(render: GLRender?) : ImgTexFilter(render, ImgTexFilter.BASE_VERTEX_SHADER, FRAGMENT_SHADER_2D) {

    init {
        // SenseTime reads and writes GL_TEXTURE_2D textures.
        mTextureTarget = GLES20.GL_TEXTURE_2D
    }

    private var beauty: SenseTimeBeautyFilter? = null

    /**
     * Values set before the first frame wait here and are applied once the beauty instance exists.
     */
    private val pendingParams = LinkedHashMap<Int, Float>()
    private var pendingModel: BeautyValueModel? = null

    fun setBeautyLevel(cmdId: Int, level: Float) {
        synchronized(pendingParams) { pendingParams[cmdId] = level }
    }

    fun applyBeautyValue(model: BeautyValueModel) {
        synchronized(pendingParams) { pendingModel = model }
    }

    override fun onDraw(frames: Array<ImgTexFrame>) {
        val f = frames[mMainSinkPinIndex]
        if (!mInited) {
            mProgramId = GlUtil.createProgram(mVertexShader, mFragmentShader)
            if (mProgramId == 0) throw GLProgramLoadException("Unable to create program")
            maPositionLoc = GLES20.glGetAttribLocation(mProgramId, "aPosition")
            maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramId, "aTextureCoord")
            muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramId, "uTexMatrix")
            beauty = SenseTimeBeautyFilter()
            mInited = true
        }
        synchronized(pendingParams) {
            pendingModel?.let { beauty?.applyBeautyValues(it) }
            pendingModel = null
            pendingParams.forEach { (type, value) -> beauty?.setParam(type, value) }
            pendingParams.clear()
        }
        val texture = beauty?.beautifyFrame(SenseTimeBeautyFilter.FrameInfo(f.textureId, f.format.width, f.format.height, 0)) ?: f.textureId
        GLES20.glViewport(0, 0, f.format.width, f.format.height)
        GLES20.glUseProgram(mProgramId)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(mTextureTarget, texture)
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, f.texMatrix, 0)
        GLES20.glEnableVertexAttribArray(maPositionLoc)
        GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 8, TexTransformUtil.getVertexCoordsBuf())
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc)
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, getTexCoords())
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(maPositionLoc)
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc)
        GLES20.glBindTexture(mTextureTarget, 0)
        GLES20.glUseProgram(0)
    }

    override fun onRelease() {
        super.onRelease()
        beauty?.release()
        beauty = null
    }

    companion object {
        private const val FRAGMENT_SHADER_2D = "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}\n"
    }
}
