/*
 * Holds a live room's first-recharge settings: Int flag codes, icon and popup image strings split
 * by platform and purchase state, plus optional gift and benefit data.
 */
package com.ixdatia.datasdk.model

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor and absent
 * fields stay 0 or null; only is_buy is var, so it can change after creation.
 */
data class LiveFirstRecharge(val show_icon: Int = 0,//1 显示icon
                             var is_buy: Int = 0, //是否已购买
                             val is_send: Int = 0, // 是否即可购买
                             val icon_send: String? = null,
                             val icon_buy_android: String? = null,
                             val icon_buy_ios: String? = null,
                             val big_send: String? = null,//用户前弹窗图
                             val big_buy_ios: String? = null,
                             val big_buy_android: String? = null,//首充已购买弹窗图
                             val goodsid_android: String? = null, //直播间商品id
                             val gift: GiftModel? = null,
                             val gift_tips: String? = null,//付费男奖池条件不足弹窗

                             val benefit: Benefit? = null //续费立减弹窗数据
)
