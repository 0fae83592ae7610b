package com.ixdatia.datasdk.model

//用户信息详情
data class SimpleUserInfo(
    var id: String = "",                       //用户id
    var name: String? = "",                    //名称
    var avatar: String? = "",                      //头像
    var is_follow: Int = 0,                      //是否关注
    var sign:String? = "",
    var level:String? = "0",                    // 等级
    var province:String? = "",                 //省份
    var city:String? = "",                       //城市
    var space_pic: String? = "",                   //背景图
    var avatar_big: String? = ""
)
