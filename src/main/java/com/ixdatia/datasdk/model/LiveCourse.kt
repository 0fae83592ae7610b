package com.ixdatia.datasdk.model

//课堂数据
data class LiveCourse(
        val sid: String? = null,            //课堂id (这个字段是获取培训信息，进入直播的凭证)
        val title: String? = null,          //课堂名称
        val ttl: Int = 180,                 //心跳间隔(s)
        var url: String? = null,            //课堂链接
        var is_buy: Int = 0,                //是否购买:1购买，其他未购买
        var rollcall: Int = -1,             //是否点过名:1已点名，其他未点过名
        var report_sec: Long = 0,           //上报时间(s) > 0 台上,= 0 台下
        var is_watch: Int = 0

        )
