/*
 * Mutable holder for a VideoModel list, which stays null until assigned.
 */
package com.ixdatia.datasdk.model

class PlayRecommendModel {
    var videos: List<VideoModel>? = null
}
