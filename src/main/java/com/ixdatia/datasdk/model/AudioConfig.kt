/*
 * Audio settings in which each field defaults to -1, or to null for the codec name, when no value
 * is given.
 */
package com.ixdatia.datasdk.model

data class AudioConfig(
        val bitRate: Int = -1,
        val codecName: String? = null,
        val layoutType: Int = -1,
        val sampleFmt: Int = -1,
        val sampleRate: Int = -1
)
