/*
 * Bundles recording settings; every field has a default, so callers can pass only the ones they
 * need, by name.
 */
package com.ixdatia.datasdk.model

data class RecordConfig(
    val phoneName: String? = null,
    val cpuName: String? = null,
    val isOpenBeauty: Int = 1,
    val match_config_from: Int = 0,
    val expandContent: String? = null,


    val videoConfig: VideoConfig? = null,
    val audioConfig: AudioConfig? = null
)
