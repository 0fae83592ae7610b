/*
 * Tests whether the camera and the microphone can actually be used by opening them. The camera
 * check opens the default camera, writes its parameters back and releases it. It may also read a
 * private permission flag. The microphone check first searches sample rate, encoding and channel
 * combinations for one that yields an initialized AudioRecord. It then starts recording, confirms
 * the recording state, and stops and releases the recorder.
 */
package com.bokecc.basic.utils

import android.hardware.Camera
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

object DeviceCheck { // 判断手机上的摄像头和麦克风是否可用
    @JvmStatic
    fun isCameraAvailable(): Boolean {
        var camera: Camera? = null
        var result: Boolean
        try {
            // Reading the parameters and setting them back makes a camera that opens but cannot be
            // configured throw, which counts as unavailable.
            camera = Camera.open()
            val param: Camera.Parameters = camera!!.parameters
            camera.parameters = param
            result = if(AppUtils2.needsPermissionCheck()) hasCameraPermission(camera) else true
        } catch (e: Exception) {
            e.printStackTrace()
            result = false
        }
        // Sits after the catch so the camera is released whether the check passed or threw.
        camera?.release()
        return result
    }


    /**
     * Reads the camera's private `mHasPermission` field by reflection. If the field cannot be
     * read, it returns true, so the camera then counts as available.
     */
    private fun hasCameraPermission(camera: Camera): Boolean {
        try {
            val field = camera.javaClass.getDeclaredField("mHasPermission")
            field.isAccessible = true
            return field.get(camera) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    @JvmStatic
    fun isMicrophoneAvailable(): Boolean {
        val audioRecord: AudioRecord? = createAudioRecord()
        var result = false
        if (null != audioRecord) {
            var record: Boolean
            try {
                audioRecord.startRecording()
                record = true
            } catch (e: IllegalStateException) {
                record = false
                e.printStackTrace()
            }
            // Both conditions must hold: startRecording did not throw and the recorder reports
            // RECORDSTATE_RECORDING; otherwise result stays false.
            if (audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                result = record
            }
            audioRecord.stop()
            audioRecord.release()
        }
        return result
    }

    private fun createAudioRecord(): AudioRecord? { // 遍历找到可用的麦克风参数
        // Tries 4 rates × 2 encodings × 2 channel layouts, 16 combinations, in the order 8000 Hz,
        // 8-bit, mono first; the first one that initializes is returned and the rest are never
        // tried.
        for (rate in sampleRates) {
            for (audioFormat in shortArrayOf(
                AudioFormat.ENCODING_PCM_8BIT.toShort(),
                AudioFormat.ENCODING_PCM_16BIT.toShort()
            )) {
                for (channelConfig in shortArrayOf(
                    AudioFormat.CHANNEL_IN_MONO.toShort(),
                    AudioFormat.CHANNEL_IN_STEREO.toShort()
                )) {
                    var bufferSize = 0
                    try {
                        bufferSize = AudioRecord.getMinBufferSize(
                            rate,
                            channelConfig.toInt(),
                            audioFormat.toInt()
                        )
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            val audioRecord = AudioRecord(
                                MediaRecorder.AudioSource.DEFAULT,
                                rate,
                                channelConfig.toInt(),
                                audioFormat.toInt(),
                                bufferSize
                            )
                            if (audioRecord.state == AudioRecord.STATE_INITIALIZED) {
                                return audioRecord
                            }
                            // A recorder that was built but did not reach STATE_INITIALIZED is
                            // released before the next combination is tried.
                            audioRecord.release()
                        }
                    } catch (ignore: Exception) {
                        continue
                    }
                }
            }
        }
        return null
    }

    private val sampleRates = intArrayOf(8000, 11025, 22050, 44100)
}
