/*
 * Holds the strings for sharing a video, each null until assigned.
 */
package com.ixdatia.datasdk.model

class FitVideoShareModel {

    var video_title: String? = null
    var pic: String? = null
    var meta_name: String? = null
    var page: String? = null
    var share_title: String? = null
    var h5_url: String? = null
}
