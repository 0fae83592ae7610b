/*
 * Groups every experiment setting into one immutable value, and each field is nullable, so callers
 * must null-check before use.
 */
package com.ixdatia.datasdk.model

/**
 * Every constructor argument must be passed, even as null, since none has a default.
 */
data class ExperimentConfigModel(
        val newuser_feed_button: NewuserFeedButton?,
        val feed_add_module1: List<NewuserVideoLead>?,
        val feed_add_module2: NewuserVideoLead?,

        /**
         * 视频标签.
         */
        val video_tag: List<Tag>?,

        /**
         * 视频缓存功能有关的配置.
         */
        val download_video_cache: DownloadVideoCache?,

        val tchannelSwitch: TChannelSwitch?,

        val favpage_add_feed: FavPageAddFeed?,

        val historypage_add_feed: HistoryAddFeed?,

        /**
         * 通知.
         */
        val download_notice: DownloadNotice?,
        /**
         * 频道页tab.
         */
        val td_channel: TDChannel?
)
