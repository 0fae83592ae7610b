/*
 * Drives the shared SinglePlayer for short-video items: it picks a URL list from a TDVideoModel's
 * playurl, points the player at a holder's Surface and opens the URL, optionally seeking to a jump
 * position or the model's head time. onVisibilityChanged is the entry point for holders coming on
 * or off screen: it resumes when the holder already owns the player's surface, opens a new source
 * otherwise, and releases only the owning holder. switchToSd and switchToHd change quality by
 * reopening at a seek position.
 */
package com.bokecc.dance.media.tinyvideo

import android.text.TextUtils
import android.view.Surface
import com.bokecc.basic.utils.AppLogger
import com.bokecc.dance.media.tinyvideo.player.SinglePlayer
import com.bokecc.dance.media.tinyvideo.player.VideoCacheManager
import com.bokecc.dance.models.TDVideoModel
import com.ixdatia.datasdk.model.PlayUrl

object TinyVideoPlayHelper {
    @JvmField
    var playing = false

    /**
     * Returns false when index is past the end of the list or the entry has no URL; unlike
     * playUrlAtIndex, no seek is applied.
     */
    fun playWithCache(surface: Surface?, model: TDVideoModel, index: Int): Boolean {
        val data = getPlayUrls(model)
        if (index >= data.size) return false
        val url = data[index].url
        return if (url != null) {
            SinglePlayer.instance.setSurface(surface)
            SinglePlayer.instance.setCompleted(true)
            SinglePlayer.instance
                .setCachedDataSource(url, model.vid)
            true
        } else {
            false
        }
    }

    /**
     * head_t holds whole seconds as text: "12" seeks to 12000 ms and reserves that position, "0"
     * does nothing, and non-numeric text is caught and only printed.
     */
    private fun seekToHeadTime(model: TDVideoModel) {
        if (!TextUtils.isEmpty(model.head_t)) {
            AppLogger.info("", "jumpVideoHivemVideoinfo.head_t : " + model.head_t)
            try {
                val headSecond = model.head_t!!.toInt()
                if (headSecond != 0) {
                    SinglePlayer.instance.seekTo((headSecond * 1000).toLong())
                    SinglePlayer.instance.setReservedSeekPosition((headSecond * 1000).toLong())
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A non-zero jump takes precedence over the model's head time; with jump 0 the player starts
     * at head_t if it is set.
     */
    fun playUrlAtIndex(surface: Surface?, model: TDVideoModel, index: Int, jump: Long = 0L): Boolean {
        val data = getPlayUrls(model)
        if (data.isEmpty()) {
            return false
        } else {
            if (index >= data.size) return false
            val url = data[index].url
            return if (url != null) {
                SinglePlayer.instance.setSurface(surface)
                SinglePlayer.instance.setCompleted(true)
                SinglePlayer.instance.setCachedDataSource(url, model.vid, false)
                if (jump != 0L) {
                    SinglePlayer.instance.seekTo(jump)
                    SinglePlayer.instance.setReservedSeekPosition(jump)
                } else {
                    seekToHeadTime(model)
                }

                true
            } else {
                false
            }
        }
    }

    /**
     * Uses the first entry of getPlayUrls, which is an SD URL when SD exists and HD otherwise; the
     * seek position is set before the source is opened.
     */
    fun switchToSd(surface: Surface?, model: TDVideoModel, jump: Long): Boolean {
        val data = getPlayUrls(model)
        if (!data.isEmpty()) {
            val url = data[0].url
            if (url != null) {
                SinglePlayer.instance.setSurface(surface)
                SinglePlayer.instance.setSeekPosition(jump)
                SinglePlayer.instance
                    .setCachedDataSource(url, model.vid)
                AppLogger.debug("tryPlayVideoWithCacheSD", "切标清源jump:$jump")

                return true
            }
        }
        return false
    }

    fun switchToHd(surface: Surface?, model: TDVideoModel, jump: Long): Boolean {
        // The cache is cleared first, and the HD URL is opened with queueOpenUrl rather than
        // through the cached data source.
        VideoCacheManager.instance.cleanCache()
        val url = getHdPlayUrls(model).firstOrNull()?.url
        if (url != null) {
            SinglePlayer.instance.setSurface(surface)
            SinglePlayer.instance.setSeekPosition(jump)
            SinglePlayer.instance.queueOpenUrl(url)
            AppLogger.debug("tryPlayVideoWithoutCacheHD", "切高清源jump:$jump")
            return true
        }
        return false
    }

    fun reportEvent(vid: String?, url: String?) {
        // A null vid returns without preloading.
        VideoCacheManager.instance.preload(vid ?: return, url)
    }

    fun onVisibilityChanged(
        holder: TinyVideoPlayHolder?,
        isVisible: Boolean,
        position: Int,
        jump: Long = 0L
    ) {
        if (null == holder) return
        if (isVisible) {
            // The holder already owns the player's surface and the player is prepared, so playback
            // simply resumes instead of reopening.
            if (holder.getSurface2() === SinglePlayer.instance.surface && SinglePlayer.instance.isPrepared)
                SinglePlayer.instance.start() else {
                if (holder.hasPlayableSource()) {
                    val model = holder.videoModel ?: return
                    // Reached only when playurl exists and the two lists are not both empty;
                    // item_type 3 plays through the cache from the start, other types honour jump,
                    // and position serves as the URL list index.
                    if (!hasPlayUrls(model)) {
                        if(model.item_type == 3){
                            AppLogger.debug("tryPlayVideo")
                            playWithCache(holder.getSurface2()!!, model, position)
                        }else {
                            AppLogger.debug("tryPlayVideoWithoutCache")
                            playUrlAtIndex(holder.getSurface2()!!, model, position, jump)
                        }
                        return
                    }
                }
            }
        } else {
            // Only the holder whose surface the player draws on is released, so hiding any other
            // holder leaves current playback alone.
            if(holder.getSurface2() === SinglePlayer.instance.surface) holder.release()
        }
    }

    fun release() {
        SinglePlayer.instance.reset()
    }

    /**
     * True when playurl is null or both lists are non-null and empty; a null list on either side
     * gives false.
     */
    fun hasPlayUrls(model: TDVideoModel): Boolean {
        return model.playurl == null || (model.playurl.sd != null && model.playurl.sd.isEmpty()
                && model.playurl.hd != null && model.playurl.hd.isEmpty())
    }

    /**
     * SD replaces HD when present: hd=[a,b], sd=[c] gives [c]; hd=[a,b] with sd empty gives [a,b];
     * no playurl gives an empty list.
     */
    fun getPlayUrls(model: TDVideoModel): MutableList<PlayUrl> {
        val data: MutableList<PlayUrl> = ArrayList()
        if (model?.playurl != null) {
            if (model?.playurl?.hd != null && model?.playurl?.hd!!.isNotEmpty()) {
                data.clear()
                for (i in model?.playurl?.hd!!.indices) {
                    data.add(model?.playurl?.hd!![i])
                }
            }
            if (model?.playurl?.sd != null && model?.playurl?.sd!!.isNotEmpty()) {
                data.clear()
                for (i in model?.playurl?.sd!!.indices) {
                    data.add(model?.playurl?.sd!![i])
                }
            }
        }
        return data
    }

    fun getHdPlayUrls(model: TDVideoModel): MutableList<PlayUrl> {
        val data: MutableList<PlayUrl> = ArrayList()
        if (model?.playurl != null) {
            if (model.playurl.hd != null && model.playurl.hd!!.isNotEmpty()) {
                data.clear()
                for (i in model.playurl.hd!!.indices) {
                    data.add(model.playurl.hd!![i])
                }
            }
        }
        return data
    }

    /**
     * True only when both HD and SD lists are non-null and non-empty; a null playurl is caught and
     * yields false.
     */
    fun hasHdAndSd(model: TDVideoModel): Boolean {
        try {
            if (model?.playurl == null) {
                throw NullPointerException()
            } else {
                return !(model.playurl.hd == null || model.playurl.hd!!
                        .isEmpty() || model.playurl.sd == null || model.playurl.sd!!.isEmpty())
            }
        } catch (e: Exception) {
        }
        return false
    }
}
