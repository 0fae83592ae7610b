package com.bokecc.live.rtc.render

import android.content.Context
import android.opengl.GLES20

/**
 * A GL program built from a vertex and a fragment shader on the GL thread; load throws when either fails.
 */
class ShaderProgram {
    var programId = 0
        private set

    fun load(vertexShader: String, fragmentShader: String, context: Context?) {
        val program = GLES20.glCreateProgram()
        val vs = try {
            compile(GLES20.GL_VERTEX_SHADER, vertexShader)
        } catch (e: RuntimeException) {
            GLES20.glDeleteProgram(program)
            throw e
        }
        val fs = try {
            compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader)
        } catch (e: RuntimeException) {
            GLES20.glDeleteShader(vs)
            GLES20.glDeleteProgram(program)
            throw e
        }
        GLES20.glAttachShader(program, vs)
        GLES20.glAttachShader(program, fs)
        GLES20.glLinkProgram(program)
        GLES20.glDeleteShader(vs)
        GLES20.glDeleteShader(fs)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] != GLES20.GL_TRUE) {
            val log = GLES20.glGetProgramInfoLog(program)
            GLES20.glDeleteProgram(program)
            throw RuntimeException("link failed: $log")
        }
        programId = program
    }

    private fun compile(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            val log = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw RuntimeException("compile failed: $log")
        }
        return shader
    }
}
