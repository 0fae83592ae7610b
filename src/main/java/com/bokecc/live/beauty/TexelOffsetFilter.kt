package com.bokecc.live.beauty

import android.opengl.GLES20
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilter
import com.ksyun.media.streamer.framework.ImgTexFrame
import com.ksyun.media.streamer.util.gles.GLProgramLoadException
import com.ksyun.media.streamer.util.gles.GLRender
import com.ksyun.media.streamer.util.gles.GlUtil
import com.ksyun.media.streamer.util.gles.TexTransformUtil

/**
 * Body-thinning pass of the push streamer: the frame is sampled with its horizontal texel step scaled by the
 * texel offset around the centre line (1 leaves the frame as it is).
 */
class TexelOffsetFilter(render: GLRender?) : ImgTexFilter(render, ImgTexFilter.BASE_VERTEX_SHADER, FRAGMENT_SHADER) {

    @Volatile
    private var texelOffset = 1f
    private var texelOffsetLoc = -1

    fun setTexelOffset(offset: Float) {
        texelOffset = offset
    }

    override fun onDraw(frames: Array<ImgTexFrame>) {
        val f = frames[mMainSinkPinIndex]
        if (!mInited) {
            mProgramId = GlUtil.createProgram(mVertexShader, mFragmentShader)
            if (mProgramId == 0) throw GLProgramLoadException("Unable to create program")
            maPositionLoc = GLES20.glGetAttribLocation(mProgramId, "aPosition")
            maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramId, "aTextureCoord")
            muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramId, "uTexMatrix")
            texelOffsetLoc = GLES20.glGetUniformLocation(mProgramId, "uTexelOffset")
            mInited = true
        }
        GLES20.glViewport(0, 0, f.format.width, f.format.height)
        GLES20.glUseProgram(mProgramId)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(mTextureTarget, f.textureId)
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, f.texMatrix, 0)
        GLES20.glUniform1f(texelOffsetLoc, texelOffset)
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

    companion object {
        private const val FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "uniform float uTexelOffset;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(sTexture, vec2(0.5 + (vTextureCoord.x - 0.5) * uTexelOffset, vTextureCoord.y));\n" +
                "}\n"
    }
}
