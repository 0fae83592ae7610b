package com.ixdatia.datasdk.model

//视频编码配置
data class VideoConfig(
	// 所需视频的宽度。
	val width: Int = -1,
	// 所需视频的高度。
	val height: Int = -1,
	// 所需视频的比特率（以比特每秒为单位）。
	val bitRate: Int = -1,
	// 所需的视频比特流比模式。
	val bitRateMode: Int = -1,
	// 所需视频流的帧速率。
	val frameRate: Float = -1f,
	//编解码器参数
	val avDictOpts: String? = null,
	//编解码器名称
	val codecName: String? = null,
	//软编硬编标志
	val isHardEncoder: Int = 1
)
