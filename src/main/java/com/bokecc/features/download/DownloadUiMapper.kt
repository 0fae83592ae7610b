/*
 * Turns the downloader's tasks into list rows, pairing each video task with the music task that
 * has the same title. Video rows come first, in task order, each with its matched music or none.
 * Rows for unmatched music follow, and tasks with any other tag are dropped.
 */
package com.bokecc.features.download

import com.bokecc.features.download.data.DownloadMusicData
import com.bokecc.features.download.data.DownloadUIData
import com.bokecc.features.download.data.DownloadUiUnit
import com.bokecc.features.download.data.DownloadVideoData
import com.ixdatia.android.downloader.DownloadTask

object DownloadUiMapper {

    @JvmStatic
    fun toUiData(tasks: List<DownloadTask>): List<DownloadUIData> {
        // 这里的groupBy不会对元素顺序进行重排
        val grouped = tasks.groupBy {
            (it.tag as? DownloadVideoData)?.let { "video" }
                    ?: (it.tag as? DownloadMusicData)?.let { "music" }
                    ?: "unkown"
        }
        val videos = grouped["video"]
        // Keyed by title, so when two music tasks share a title only the later one is kept; a null
        // title throws.
        val waterMusic = grouped["music"]
                ?.associateByTo(LinkedHashMap<String, DownloadTask>()) { (it.tag as DownloadMusicData).title!! }
                ?: LinkedHashMap()
        // remove() lets each music task pair with at most one video, the first with that title;
        // what is left becomes a music-only row below.
        val videosWithWater = videos?.map { video ->
            val water = waterMusic.remove((video.tag as DownloadVideoData).title)
                    ?.takeIf { it.tag is DownloadMusicData }
                    ?.let {
                        DownloadUiUnit(it.tag as DownloadMusicData, it.status, it.progress)
                    }
            DownloadUIData(
                    DownloadUiUnit(video.tag as DownloadVideoData, video.status, video.progress),
                    water
            )
        }.orEmpty()
        val waterOnly = waterMusic.values.map { water ->
            DownloadUIData(
                    null,
                    DownloadUiUnit(water.tag as DownloadMusicData, water.status, water.progress)
            )
        }

        return videosWithWater + waterOnly
    }

    @JvmStatic
    fun sortByUpdateTime(list: List<DownloadUIData>) = list.sortedWith(Comparator { o1, o2 -> compareValues(o2.upDateTime, o1.upDateTime) })
}
