package com.bokecc.live.helper

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Draws a GL_TEXTURE_2D texture as a quad into the current framebuffer and viewport, scaled by setScale. Must be
 * created, used and released on the GL thread.
 */
class FilterRenderer private constructor(private val program: Int) {

    private val positionLoc = GLES20.glGetAttribLocation(program, "aPosition")
    private val texCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord")
    private val scaleLoc = GLES20.glGetUniformLocation(program, "uScale")
    private var scaleX = 1f
    private var scaleY = 1f

    fun setScale(x: Float, y: Float) {
        scaleX = x
        scaleY = y
    }

    fun draw(textureId: Int) {
        GLES20.glUseProgram(program)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glUniform2f(scaleLoc, scaleX, scaleY)
        GLES20.glEnableVertexAttribArray(positionLoc)
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, VERTICES)
        GLES20.glEnableVertexAttribArray(texCoordLoc)
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, TEX_COORDS)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(positionLoc)
        GLES20.glDisableVertexAttribArray(texCoordLoc)
    }

    fun release() {
        GLES20.glDeleteProgram(program)
    }

    companion object {
        private const val VERTEX_SHADER = "attribute vec4 aPosition;\n" +
                "attribute vec2 aTextureCoord;\n" +
                "uniform vec2 uScale;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "    gl_Position = vec4(aPosition.xy * uScale, 0.0, 1.0);\n" +
                "    vTextureCoord = aTextureCoord;\n" +
                "}\n"
        private const val FRAGMENT_SHADER = "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}\n"
        private val VERTICES = buffer(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))
        private val TEX_COORDS = buffer(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f))

        private fun buffer(values: FloatArray): FloatBuffer {
            val b = ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
            b.put(values).position(0)
            return b
        }

        @JvmStatic
        fun create(): FilterRenderer = FilterRenderer(compile(VERTEX_SHADER, FRAGMENT_SHADER))

        private fun compile(vertex: String, fragment: String): Int {
            val program = GLES20.glCreateProgram()
            for ((type, source) in listOf(GLES20.GL_VERTEX_SHADER to vertex, GLES20.GL_FRAGMENT_SHADER to fragment)) {
                val shader = GLES20.glCreateShader(type)
                GLES20.glShaderSource(shader, source)
                GLES20.glCompileShader(shader)
                GLES20.glAttachShader(program, shader)
                GLES20.glDeleteShader(shader)
            }
            GLES20.glLinkProgram(program)
            return program
        }
    }
}
