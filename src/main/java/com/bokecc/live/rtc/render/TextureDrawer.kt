package com.bokecc.live.rtc.render

import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Draws an external (OES, oes = true) or 2D texture over the current viewport, turned by setRotation (degrees)
 * and mirrored by setFlip; drawToBuffer also reads the drawn pixels back as RGBA.
 */
class TextureDrawer(private val oes: Boolean) {

    private val program = ShaderProgram()
    private var positionLoc = -1
    private var texCoordLoc = -1
    private var matrixLoc = -1
    private var rotation = 0
    private var flipX = false
    private var flipY = false
    private val matrix = FloatArray(16)

    init {
        program.load(VERTEX_SHADER, if (oes) FRAGMENT_OES else FRAGMENT_2D, null)
        positionLoc = GLES20.glGetAttribLocation(program.programId, "aPosition")
        texCoordLoc = GLES20.glGetAttribLocation(program.programId, "aTextureCoord")
        matrixLoc = GLES20.glGetUniformLocation(program.programId, "uMatrix")
    }

    fun setRotation(degrees: Int) {
        rotation = degrees
    }

    fun setFlip(horizontal: Boolean, vertical: Boolean) {
        flipX = horizontal
        flipY = vertical
    }

    fun draw(textureId: Int) {
        val target = if (oes) GLES11Ext.GL_TEXTURE_EXTERNAL_OES else GLES20.GL_TEXTURE_2D
        Matrix.setIdentityM(matrix, 0)
        Matrix.rotateM(matrix, 0, rotation.toFloat(), 0f, 0f, 1f)
        Matrix.scaleM(matrix, 0, if (flipX) -1f else 1f, if (flipY) -1f else 1f, 1f)
        GLES20.glUseProgram(program.programId)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(target, textureId)
        GLES20.glUniformMatrix4fv(matrixLoc, 1, false, matrix, 0)
        GLES20.glEnableVertexAttribArray(positionLoc)
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, VERTICES)
        GLES20.glEnableVertexAttribArray(texCoordLoc)
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, TEX_COORDS)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(positionLoc)
        GLES20.glDisableVertexAttribArray(texCoordLoc)
        GLES20.glBindTexture(target, 0)
        GLES20.glUseProgram(0)
    }

    fun drawToBuffer(textureId: Int, buffer: ByteBuffer, width: Int, height: Int) {
        draw(textureId)
        buffer.rewind()
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
        buffer.rewind()
    }

    private companion object {
        const val VERTEX_SHADER = "uniform mat4 uMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec2 aTextureCoord;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "    gl_Position = uMatrix * aPosition;\n" +
                "    vTextureCoord = aTextureCoord;\n" +
                "}\n"
        const val FRAGMENT_2D = "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}\n"
        const val FRAGMENT_OES = "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}\n"
        val VERTICES = floats(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))
        val TEX_COORDS = floats(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f))

        fun floats(values: FloatArray) = ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer().apply { put(values); position(0) }
    }
}
