package com.ixdatia.datasdk.model

class VideoPlayTimeModel {
    var title: String? = null// 周总时长一级标识标题
    var copy: String? = null // 周总时长二级标识描述
    /**
     * Minutes arrive as strings, and null when absent.
     */
    var week_time: String? = null // 单位：min 周总时长
    var totle_time: String? = null // 单位：min 历史场总事长
    var is_click: Int? = null //	是否展示弹窗	关闭框不展示 开启原有处理
}
