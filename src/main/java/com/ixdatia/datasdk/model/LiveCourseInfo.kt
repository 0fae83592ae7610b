package com.ixdatia.datasdk.model

//主播的课程详情数据
class LiveCourseInfo(
    val sid:  String,                   //课堂id (这个字段是进入主播课堂，进入直播间的凭证，是否购买成功也是根据它去查)
    val course_id : String = "",        //课程id
    val suid : String = "",             //主播id
    val appid : String? = "",
    val title : String? = "",           //课堂标题
    val intro : String? = "",           //课堂简介
    val name : String? = "",            //主播名
    val avatar : String = "",          //主播头像
    val daren_level : Int = 0,
    val head_t : Int = 0,
    //课堂图片
    val pic : String = "",
    val original_price : String = "",   //原价
    val discount_price : String = "",   //现价
    val share_title : String = "",      //分享标题
    val share_detail : String = "",     //分享描述
    val start_time : String? = "",       //直播开始日期
    val force_redirect_to : String? = "",
    val now : Long = 0,             //当前时间戳
    val welfare_start : Long = 0,
    val welfare_end : Long = 0,
    val welfare_gold : Int = 0,     //金豆数
    val my_welfare_gold : Int = 0,
    val welfare_status : Int = 0,
    val service_wx_code : String? = "",
    //课程微信号
    val wx_code : String? = "",
    //课程微信二维码图
    val wx_code_pic : String? = "",
    //课程状态
    val status : Int = 0,
    val no_sale : Int = 0,
    val btn_url : String? = "",
    val share_url : String = "",
    //课堂分享图
    val share_pic : String? = "",
    //是否购买过了,1购买过了，0没有
    var is_buy : Int = 0,
    val same_id : String? = null,
    val finished : Int = 0,
    val course_list : List<LiveCourseItemData>? = null,
    val intro_pic : List<String>? = null,
    val succ_tips_head : String? = "",
    val succ_tips_title : String? = "",
    val succ_tips_tail : String? = "",
    var achieve : AchieveData? = null,

    var share_flower : Int = 0,

    var reminder_flower : Int = 5,

    var  reminder_minute : Int = 10,
    /**
     * 实验ID
     * */
    var media_ab_id : String? = "",

    var  op_type :  Int = 0,

    val course_num : Int = 0,

    val pay_bar_text : String? = null,

    //倒计时
    val count_down_time : Long = 0,
    val today : TodayData? = null,

    //直播开始时间
    val begin_time : Long = 0

)
