/*
 * Mutable holder for a video's usage count, share fields, users and segments; every field defaults
 * to non-null, with vid set to "0".
 */
package com.ixdatia.datasdk.model

class LearnVideoModel {
    /**
     * 使用人数
     */
    var num: Int =0
    /**
     * 能力提升
     */
    var share_total:Int = 0
    /**视频id*/
    var vid :String = "0"

    var share_url: String = ""
    var share_name: String = ""
    var subtitle_name: String = ""
    var share_pic: String = ""
    var user: List<LearnUserModel> = ArrayList()
    var segment_list: List<SegmentModel> = ArrayList()
}
