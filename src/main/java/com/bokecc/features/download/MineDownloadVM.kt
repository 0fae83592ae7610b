/*
 * Holds the observable list of completed downloads. loadDownloads reads tasks from
 * AppComponents.downloader and keeps those with status 3. convertTasks pairs each video with a
 * music task of the same title, and the rows are sorted, numbered and reset into downloads.
 * triggerLoadUserInfo then requests user info for the video ids and writes it into the rows.
 * observeDownloads, started from init, reloads when a task reaches state 3. On change events of
 * type 1 it edits the list in place, dropping the matched video or music half and deleting rows
 * left empty.
 */
package com.bokecc.features.download

import androidx.collection.ArrayMap
import com.bokecc.dance.app.AppComponents
import com.bokecc.features.download.data.DownloadMusicData
import com.bokecc.features.download.data.DownloadUIData
import com.bokecc.features.download.data.DownloadUiUnit
import com.bokecc.features.download.data.DownloadVideoData
import com.bokecc.live.PagedResultTransformer
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.ktx.executeAsAction
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.model.MyDownloadUserBean
import com.ixdatia.android.downloader.DownStateChange
import com.ixdatia.android.downloader.DownTaskChange
import com.ixdatia.android.downloader.DownloadTask
import com.ixdatia.datasdk.app.ApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class MineDownloadVM : RxViewModel() {
    val downloads = MutableObservableList<DownloadUIData>(false)

    /**
     * Kotlin runs initializers in declaration order, so fetchAction is not yet set here. Only
     * subscriptions are made, and the main-thread handlers that lead to fetchAction run after
     * construction.
     */
    init {
        observeDownloads()
    }

    private val fetchAction = ActionHolder()

    private fun convertTasks(tasks: List<DownloadTask>): List<DownloadUIData> {
        // The LinkedHashMap keeps task order within each group. The "unkown" group is never read
        // afterwards.
        val grouped = tasks.groupByTo(LinkedHashMap()) {
            when {
                it.tag is DownloadVideoData -> "video"
                it.tag is DownloadMusicData -> "music"
                else -> "unkown"
            }
        }
        val videoTasks = grouped["video"]
        val musicTasks = grouped["music"]
        // Music tasks are keyed by title, so with duplicate titles the later task replaces the
        // earlier one. A null title makes !! throw.
        val remainMusics= LinkedHashMap<String, DownloadTask>().apply {
            musicTasks?.forEach {
                put((it.tag as DownloadMusicData).title!!, it)
            }
        }
        val uiData = videoTasks?.map { taskData ->
            val videoTitle = (taskData.tag as DownloadVideoData).title
            // remove() lets each music task pair with at most one video. For example, videos "A"
            // and "A" with music "A": the first gets the music, the second gets none. Unmatched
            // music stays for standalone rows.
            val musicTask = remainMusics.remove(videoTitle)
            val musicUiUnit = musicTask?.takeIf { it.tag is DownloadMusicData }?.run {
                DownloadUiUnit(
                    tag as DownloadMusicData, status, progress
                )
            }
            val videoUiUnit = DownloadUiUnit(
                taskData.tag as DownloadVideoData, taskData.status, taskData.progress
            )
            DownloadUIData(
                videoUiUnit,
                musicUiUnit
            )
        } ?: emptyList()
        val musicTotalData = remainMusics.values.map {
            val musicUiUnit = DownloadUiUnit(
                it.tag as DownloadMusicData, it.status, it.progress
            )
            DownloadUIData(null, musicUiUnit)
        }

        // Video rows come first, then music-only rows; loadDownloads sorts them afterwards.
        return uiData + musicTotalData
    }

    private fun triggerLoadUserInfo() {
        val transformer = PagedResultTransformer<Any, Map<String, MyDownloadUserBean>>()
        // The subscription is set up before the request is executed. Only multi-action results
        // that carry data update rows: each video's user is set from the map by vid, then
        // notifyReset redraws the list.
        transformer.observe().filter { it.isMultiAction && it.data != null }.subscribe(Consumer { f ->
            val userMap = f.data!!
            this@MineDownloadVM.downloads.forEach {
                it.video?.user = userMap[it.vid]
            }
            this@MineDownloadVM.downloads.notifyReset()
        })
        val videos = this@MineDownloadVM.downloads.filter { it.video != null }
        // The LinkedHashMap keys remove duplicate vids but keep their order, e.g. rows with vids
        // 7, 9, 7 give "7,9". An empty string means there are no video rows, so no request is
        // made.
        val vids = LinkedHashMap<String, MutableList<DownloadUIData>>().apply {
            videos.forEach {
                getOrPut(it.vid) { ArrayList() }.add(it)
            }
        }.keys.joinToString(",")
        if (vids.isEmpty()) {
            return
        }
        ApiClient.getInstance().liveApi.myDownloadUserInfoWithVids(vids).executeAsAction(
            transformer::reduce, name = "fetchUserInfo", holder = fetchAction
        )
    }

    fun loadDownloads() {
        // Rows are sorted newest upDateTime first, and uiPosition is 1-based: three rows get 1, 2
        // and 3.
        AppComponents.downloader.loadTasks(0)
            .map { tasks -> tasks.filter { it.status == 3 } }
            .observeOn(AndroidSchedulers.mainThread()).subscribe { it ->
                val uiData = convertTasks(it).sortedByDescending { data -> data.upDateTime }
                uiData.forEachIndexed { index, downloadUIData ->
                    downloadUIData.uiPosition = index + 1
                }
                downloads.reset(uiData)
                // Runs after the reset because it reads vids from downloads.
                triggerLoadUserInfo()
            }
    }

    private fun observeDownloads() {
        // Reloads whenever a task reaches state 3 (done).
        observe(AppComponents.downloader
            .taskObservable
            .filter { evt: DownStateChange ->
                evt.newState == 3
            }
            .observeOn(AndroidSchedulers.mainThread()), Consumer { loadDownloads() })

        // Tasks in change==1 events are matched by uniqueId against each row's videoId and music
        // downloadId.
        observe(AppComponents.downloader
            .progressObservable
            .filter { evt: DownTaskChange ->
                evt.change == 1
            }
            .observeOn(AndroidSchedulers.mainThread()), Consumer<DownTaskChange> { evt ->
                val downloadsMap = ArrayMap<String, DownloadTask>().apply {
                    evt.tasks.forEach {
                        put(it.uniqueId, it)
                    }
                }
                // A row with both halves gone, or its only half gone, has its index kept. A row
                // losing one half is replaced with a copy that keeps showRedDot. For example, a
                // row (v1, m1) with v1 in the event becomes (null, m1).
                val delIndices = downloads.mapIndexed { bindPosition, downloadUIData ->
                    val vid = downloadUIData.video?.data?.videoId ?: ""
                    val mid = downloadUIData.music?.data?.downloadId
                    var videoUiData: DownloadUiUnit<DownloadVideoData>? = downloadUIData.video
                    var musicUiData: DownloadUiUnit<DownloadMusicData>? =  downloadUIData.music
                    val videoDelete = if (downloadsMap.containsKey(vid)) {
                        videoUiData = null
                        true
                    } else {
                        false
                    }
                    val musicDelete =  if (downloadsMap.containsKey(mid)) {
                        musicUiData = null
                        true
                    } else {
                        false
                    }
                    val newData = DownloadUIData(videoUiData, musicUiData, downloadUIData.showRedDot)
                    if (videoUiData == null && musicUiData == null) {
                        bindPosition
                    } else {
                        if (videoDelete || musicDelete) {
                            downloads[bindPosition] = newData
                        }
                        -1
                    }

                }.filter { it >= 0 }
                // Removing from the highest index down keeps the remaining indices valid, e.g. [1,
                // 3] removes 3 and then 1.
                delIndices.asReversed().forEach { bindPosition ->
                    downloads.removeAt(bindPosition)
                }
                // Renumbering keeps uiPosition running from 1 to size after removals.
                downloads.forEachIndexed { index, downloadUIData ->
                    downloadUIData.uiPosition = index + 1
                }
            })
    }
}
