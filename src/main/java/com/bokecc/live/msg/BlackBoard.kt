/*
 * Describes one board entry: its kind, shown text, link, collapse flag, play interval and playing
 * state.
 */
package com.bokecc.live.msg

data class BlackBoard(
        /**1:图集白板；2:课堂消息流；3：文字白板**/
        var type: Int = 0,

        //展示内容
        var value: String? = null,

        //点击跳转url
        var url: String? = null,

        //是否收起
        var is_pack_up: Int = 1,

        //播放间隔
        var interval: Long = 0,

        //是否正在播放
        var iscurrent: Int = 0
        )
