package com.bokecc.dance.models.rxbusevent

/**
 * 收藏-点击专辑
 */
class ClickCollectAlbumE
