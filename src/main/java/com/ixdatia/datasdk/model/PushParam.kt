/*
 * Holds video and audio push settings; any field left out keeps its default, and copy() can derive
 * variants from one value.
 */
package com.ixdatia.datasdk.model

data class PushParam (
    val video_resolution: Int = 540,              // 视频分辨率
    val video_bitrate_low: Int = 300,           // 视频最低码率
    val video_bitrate_max: Int = 1000,            // 视频最高码率
    val video_fps: Int = 15,                       // 视频帧率
    val audio_bitrate: Int = 48,                  // 音频码率
    val audio_channel: Int = 2,
    val audio_sample_rate: Int = 44100
)
