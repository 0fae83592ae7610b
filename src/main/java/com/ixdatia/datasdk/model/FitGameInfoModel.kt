/*
 * Mutable holder of a guide video, time lists and tolerant entries, with every field starting
 * null.
 */
package com.ixdatia.datasdk.model

class FitGameInfoModel {

    var guide_video: GuideVideoBean? = null
    var time: List<String>? = null
    var game_img_time: List<Int>? = null
    var tolerant_data: List<TolerantDataBean>? = null

    class GuideVideoBean {
        var sd: List<SdBean>? = null

        /**
         * One sd entry, where define defaults to 0 and the rest to null.
         */
        class SdBean {
            var cdn_source: String? = null
            var clip: String? = null
            var define: Int = 0
            var url: String? = null
            var download: String? = null
        }
    }

    /**
     * Pairs a time string with its tol value.
     */
    class TolerantDataBean {
        var time: String? = null
        var tol: Int = 0
    }
}
