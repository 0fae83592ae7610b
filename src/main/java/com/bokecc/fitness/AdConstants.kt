package com.bokecc.fitness

/**
 *跳舞广告插屏 跳舞相关的页面
 *
 */
class AdConstants {
    companion object {
        enum class Mainlink_Fit_New1_Ad(var typeValue: String) {
            Rest("145"), //休息页
            Quit_Dialog("146"),  //退出拦截页
            Pause("147"),  //暂停页
            Sticker("148"), //开始跳舞贴纸
            Share("149") //转发分享

        }

        enum class Mainlink_Fit_New2_Ad(var typeValue: String) {
            Rest("155"), //休息页
            Quit_Dialog("156"),  //退出拦截页
            Pause("157"),  //暂停页
            Sticker("158"), //开始跳舞贴纸
            Share("159") //转发分享
        }

        enum class Mainlink_Fit_New3_Ad(var typeValue: String) {
            Rest("162"), //休息页
            Quit_Dialog("163"),  //退出拦截页
            Pause("164"),  //暂停页
            Sticker("165"), //开始跳舞贴纸
            Share("166") //转发分享
        }


    }

}
