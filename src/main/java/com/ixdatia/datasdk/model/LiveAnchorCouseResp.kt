package com.ixdatia.datasdk.model

//主播课程列表响应数据
data class LiveAnchorCouseResp(
        val course: List<LiveAnchorCourse>? = null,
        val is_course: Int = 0  //是否有课
)
