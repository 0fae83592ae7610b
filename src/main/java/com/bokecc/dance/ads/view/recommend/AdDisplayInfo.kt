package com.bokecc.dance.ads.view.recommend

/**
 * 横幅广告要展示的内容：图、标题、描述、图标，以及出广告的平台（third id，自有广告为 1）。
 */
class AdDisplayInfo(
    val imageUrl: String?,
    val title: String?,
    val desc: String?,
    val iconUrl: String?,
    val type: Int
)
