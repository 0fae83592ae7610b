/*
 * Keeps the download-manager list: video and music download tasks paired by title into rows,
 * followed by a divider row and recommended videos. Rows come from `loadDownloads`/`reloadAll`,
 * which rebuild `items` from the downloader and then ask the server for user info, mp3 tips or
 * recommendations. Downloader streams handled in `bindDownloadEvents` then patch rows in place.
 * New tasks are merged in, removed tasks are dropped, and state and progress changes update the
 * matching part. Selection is stored on each row part and counted across the list, and the
 * subjects report reloads, removals, selection counts and recommendation loads to the screen.
 */
package com.bokecc.features.download

import android.widget.Toast
import androidx.collection.ArrayMap
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.Md5Utils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.features.download.data.DownloadMusicData
import com.bokecc.features.download.data.DownloadRecUIData
import com.bokecc.features.download.data.DownloadUIData
import com.bokecc.features.download.data.DownloadUiUnit
import com.bokecc.features.download.data.DownloadVideoData
import com.bokecc.live.PagedResultTransformer
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.ktx.executeAsAction
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.android.downloader.DownloadTask
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.MP3Tip
import com.ixdatia.datasdk.model.MyDownloadUserBean
import com.ixdatia.datasdk.model.VideoModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class NewRecDownloadVM : RxViewModel() {

    /**
     * Download rows come first, sorted by update time and numbered from 1 in `uiPosition`; an
     * optional divider row (no download, no recVideo) and recommendation rows follow.
     */
    private val items = MutableObservableList<DownloadRecUIData>(false)
    /**
     * A BehaviorSubject seeded with 0, so a new subscriber to `getReloadObservable` gets a value
     * at once, and later whenever `emitReload` runs.
     */
    private val reloadSubject = BehaviorSubject.createDefault(0)
    private val changeSubject = PublishSubject.create<Int>()
    private val selectedCountSubject = PublishSubject.create<Int>()
    private val recLoadedSubject = PublishSubject.create<Int>()
    private val recDataSubject = PublishSubject.create<Int>()

    init {
        // Runs before `requestHolder` below is assigned, because Kotlin runs initializers and init
        // blocks in declaration order; only subscriptions are made here.
        bindDownloadEvents()
    }

    /**
     * Shared by every `executeAsAction` request in this class (user info, mp3 tips,
     * recommendations).
     */
    private val requestHolder = ActionHolder()

    fun getItems(): MutableObservableList<DownloadRecUIData> = items

    /** 按标题将视频与音乐下载任务合并为列表项 */
    private fun toUiList(list: List<DownloadTask>): List<DownloadRecUIData> {
        // Tags that are neither video nor music fall into an unused group and produce no row.
        val map = list.groupBy { tdDownloadTask ->
            when (tdDownloadTask.tag) {
                is DownloadVideoData -> "video"
                is DownloadMusicData -> "music"
                else -> "unkown"
            }
        }
        val videoList = map["video"]
        // Music tasks keyed by title in insertion order; with duplicate titles the later task
        // wins, and a null title throws at `!!`.
        val musicByTitle = map["music"]?.associateByTo(LinkedHashMap()) { download ->
            (download.tag as DownloadMusicData).title!!
        } ?: LinkedHashMap()
        val videoMutableList = mutableListOf<DownloadRecUIData>()
        videoList?.forEach {
            val video = it.tag as DownloadVideoData
            // Removing the match leaves only unpaired music in the map. Example: video A, music A,
            // music B gives rows [A video+music] then [B music only].
            val music = musicByTitle.remove(video.title)
            var downloadUiUnitMusic: DownloadUiUnit<DownloadMusicData>? = null
            music?.takeIf { it.tag is DownloadMusicData }?.let {
                (it.tag as DownloadMusicData).let { musicData ->
                    downloadUiUnitMusic = DownloadUiUnit(musicData, it.status, it.progress)
                }
            }
            var downloadUiUnitVideo = (it.tag as DownloadVideoData).let { videoData ->
                DownloadUiUnit(videoData, it.status, it.progress)
            }
            val downloadData = DownloadUIData(downloadUiUnitVideo, downloadUiUnitMusic)
            val downloadRecUIData = DownloadRecUIData(downloadData, null)
            videoMutableList.add(downloadRecUIData)
        }
        val musicMutableList = mutableListOf<DownloadRecUIData>()
        musicByTitle.entries.forEach {
            val musicData = it.value.tag as DownloadMusicData
            val downloadUiUnitMusic = DownloadUiUnit(musicData, it.value.status, it.value.progress)
            val downloadUiUnitVideo: DownloadUiUnit<DownloadVideoData>? = null
            val downloadData = DownloadUIData(downloadUiUnitVideo, downloadUiUnitMusic)
            val downloadRecUIData = DownloadRecUIData(downloadData, null)
            musicMutableList.add(downloadRecUIData)
        }

        // Video-led rows come before music-only rows, but callers sort by update time afterwards.
        return videoMutableList + musicMutableList
    }

    private fun bindDownloadEvents() {
        // State changes: the first row whose video id or music downloadId equals the task id is
        // updated and the handler returns, so at most one row changes per event.
        observe(AppComponents.downloader.taskObservable
            .observeOn(AndroidSchedulers.mainThread()), Consumer { change ->
            items.forEachIndexed { index, it ->
                if (it.download?.video?.data?.videoId == change.task.uniqueId) {
                    it.download?.video!!.state = change.newState
                    items[index] = it
                    // Only state 3 triggers a reload; state 2 shows a toast when the error text
                    // contains "disk is full".
                    if (change.newState == 3) {
                        emitReload()
                    } else if (change.newState == 2 && change.task.error.toString().contains("disk is full")) {
                        ToastUtil.getInstance().showToast4("下载失败，磁盘空间已满", Toast.LENGTH_SHORT)
                    }
                    return@Consumer
                }
                if (it.download?.music?.data?.downloadId == change.task.uniqueId) {
                    it.download?.music!!.state = change.newState
                    items[index] = it
                    if (change.newState == 3) {
                        val mp3Md5Url = it.download?.music!!.data.mp3Md5Url
                        // The md5 check runs only when the music data carries an expected md5.
                        if (!mp3Md5Url.isNullOrEmpty()) {
                            val fileMd5 = Md5Utils.getInstance().md5OfFile(it.download?.music!!.data.filePath)
                            AppLogger.debug("fileMd5:$fileMd5 == it.music.data.md5:$mp3Md5Url")
                            // mp3 下载完成后 md5 校验不一致时，重置已下载字节并重新检查任务
                            if (mp3Md5Url != fileMd5) {
                                // Zeroing `downloadedBytes` before `checkTask` makes the
                                // downloader re-examine the task from the start; the row is shown
                                // as state 2 meanwhile.
                                val tdDownloadTask = AppComponents.downloader.findTask(it.download?.music!!.data.downloadId ?: "")
                                AppLogger.debug("tdDownloadTask：$tdDownloadTask")
                                tdDownloadTask?.let { downloadTask ->
                                    downloadTask.downloadedBytes = 0
                                    AppComponents.downloader.checkTask(downloadTask).subscribe()
                                }
                                it.download?.music!!.state = 2
                                items[index] = it
                                items[index].download?.music
                            }
                        }
                        // Reload is requested for state 3 whether or not the md5 matched.
                        emitReload()
                    } else if (change.newState == 2 && change.task.error.toString().contains("disk is full")) {
                        ToastUtil.getInstance().showToast4("下载失败，磁盘空间已满", Toast.LENGTH_SHORT)
                    } else if (change.newState == 2 && change.task.error.toString().contains("Md5 verify is Fail")) {
                        ToastUtil.getInstance().showToast4("下载失败，文件校验失败", Toast.LENGTH_SHORT)
                    }
                    return@Consumer
                }
            }
        })

        // Change type 1: the listed tasks are taken out of their rows. A row loses the part whose
        // id is in the task map; a row with no part left is removed, otherwise it is rebuilt with
        // the remaining part, its red-dot flag and no recVideo.
        observe(AppComponents.downloader.progressObservable
            .filter { it.change == 1 }
            .observeOn(AndroidSchedulers.mainThread()), Consumer { change ->
            val tasks = change.tasks
            val taskMap = tasks.associateByTo(ArrayMap()) { it.uniqueId }
            // Collects the indexes of emptied rows (others map to -1 and are filtered out);
            // replacements are written during this pass, which keeps the list size unchanged.
            val removeIndexes = items.mapIndexed { idnex, download ->
                var removeIndex = -1
                if (download.download != null) {
                    val videoId = download.download?.video?.data?.videoId.orEmpty()
                    val musicId = download.download?.music?.data?.downloadId
                    var needReset = false
                    val newVideo: DownloadUiUnit<DownloadVideoData>?
                    if (taskMap.containsKey(videoId)) {
                        newVideo = null
                        needReset = true
                    } else {
                        newVideo = download.download?.video
                    }
                    val newMusic: DownloadUiUnit<DownloadMusicData>?
                    if (taskMap.containsKey(musicId)) {
                        newMusic = null
                        needReset = true
                    } else {
                        newMusic = download.download?.music
                    }
                    val newData = DownloadUIData(newVideo, newMusic, download.download?.showRedDot!!)
                    if (newData.video == null && newData.music == null) {
                        removeIndex = idnex
                    } else if (needReset) {
                        items[idnex] = DownloadRecUIData(newData, null)
                    }
                }
                removeIndex
            }.filter {
                it >= 0
            }
            // Removing from the highest index down keeps the lower indexes valid. Example: indexes
            // [1, 3] remove 3, then 1.
            removeIndexes.reversed().forEach {
                items.removeAt(it)
            }
            // 既无下载也无推荐视频的条目为推荐区的分隔项
            var dividerIndex = -1
            // Download rows are renumbered as index + 1, and `dividerIndex` ends at the last row
            // that has neither a download nor a recVideo.
            items.forEachIndexed { index, download ->
                if (download.download != null) {
                    download.uiPosition = index + 1
                }
                if (download.download == null && download.recVideo == null) {
                    dividerIndex = index
                }
            }
            // A divider at index 0 means no download rows remain before it; the first row is then
            // written back through the list setter.
            if (dividerIndex == 0) {
                items[0] = items[0]
            }
            emitReload()
            changeSubject.onNext(1)
            // Removed parts may have been selected, so the count is re-sent.
            selectedCountSubject.onNext(getSelectedCount())
        })

        // Change type 1 dropped parts; change type 0 adds or replaces them. Rows without a
        // download (divider, recommendations) are left out here, so the reset below removes them
        // and recommendations are requested again.
        observe(AppComponents.downloader.progressObservable
            .filter { it.change == 0 }
            .observeOn(AndroidSchedulers.mainThread()), Consumer { change ->
            val tasks = change.tasks
            // Existing download items are grouped by title; an incoming task merges into the first
            // item of its title and the others are kept.
            val downAllMap = items
                .filter { it.download != null }
                .groupBy { it.title }
                .toMutableMap()

            // Tasks whose tag is neither video nor music are skipped.
            tasks.mapNotNull {
                when {
                    it.tag is DownloadVideoData -> DownloadUiUnit(it.tag as DownloadVideoData, it.status, it.progress)
                    it.tag is DownloadMusicData -> DownloadUiUnit(it.tag as DownloadMusicData, it.status, it.progress)
                    else -> null
                }
            }.forEach {
                val title = it.getTitle()
                // An incoming part replaces the same kind of part in the first row with its title
                // and keeps the other part. Example: row "X" with a video plus incoming music "X"
                // gives one row holding both. A new title yields a row whose red dot defaults to
                // true.
                val old = downAllMap[title]?.get(0)
                val newVideo: DownloadUiUnit<DownloadVideoData>?
                val newMusic: DownloadUiUnit<DownloadMusicData>?
                if (it.isVideo()) {
                    newVideo = it as? DownloadUiUnit<DownloadVideoData>
                    newMusic = old?.download?.music
                } else {
                    newMusic = it as? DownloadUiUnit<DownloadMusicData>
                    newVideo = old?.download?.video
                }
                downAllMap[title] = listOf(DownloadRecUIData(DownloadUIData(newVideo, newMusic, old?.download?.showRedDot ?: true), null)) + (downAllMap[title]?.drop(1) ?: emptyList())
            }
            // Rows are flattened, sorted newest first by update time and renumbered from 1 before
            // the list is replaced.
            val downAllList = downAllMap.flatMap {
                it.value
            }.sortedByDescending { it.download?.upDateTime ?: 0L }
            downAllList.forEachIndexed { index, downloadUIData ->
                downloadUIData.uiPosition = index + 1
            }
            items.reset(downAllList)
            if (downAllList.isNotEmpty()) {
                // Recommendations are based on the newest row's video id, which is null when that
                // row holds only music.
                loadRecData(downAllList[0].download?.video?.data?.videoId)
            }
            selectedCountSubject.onNext(getSelectedCount())
        })

        // Progress only: the first matching row's video or music progress is mutated in place.
        // Nothing is written back through the list, and the subscription is tied to this ViewModel
        // with `autoDispose`.
        autoDispose(AppComponents.downloader.eventObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                for (download in items) {
                    if (download.download?.video?.data?.videoId == it.task.uniqueId) {
                        download.download?.video!!.progress = it.progress
                        return@subscribe
                    }
                    if (download.download?.music?.data?.downloadId == it.task.uniqueId) {
                        download.download?.music!!.progress = it.progress
                        break
                    }
                }
            })

    }

    /** 获取用户信息 */
    private fun fetchUserInfo() {
        // The result subscription is set up before the request so the reduced result reaches it;
        // only multi-action states with data are applied.
        val transformer = PagedResultTransformer<Any, Map<String, MyDownloadUserBean>>()
        transformer.observe()
            .filter { it.isMultiAction && it.data != null }
            .subscribe { stateData ->
                val mapResult = stateData.data!!
                for (download in items) {
                    // Every row's video gets the user bean keyed by its vid, or null when the
                    // response lacks that vid.
                    download.download?.video?.user = mapResult[download.vid]
                }
                items.notifyReset()
            }
        // Distinct vids of rows that have a video, comma-joined. Example: vids a, a, b give "a,b".
        // With none, no request is sent.
        val videoIds = items
            .filter { it.download?.video != null }
            .groupBy { it.vid }
            .keys.joinToString(",")
        if (videoIds.isEmpty()) {
            return
        }
        ApiClient.getInstance().liveApi
            .myDownloadUserInfoWithVids(videoIds)
            .run {
                executeAsAction(transformer::reduce, name = "fetchUserInfo", holder = requestHolder)
            }
    }

    /** mp3 信息 */
    private fun fetchMp3Info() {
        // Same transformer pattern as `fetchUserInfo`, keyed by mp3id instead of vid.
        val transformer = PagedResultTransformer<Any, List<MP3Tip>>()
        transformer.observe()
            .filter { it.isMultiAction && it.data != null }
            .subscribe { stateData ->
                val listResult = stateData.data!!
                var hasUpdate = false
                for (downloadData in items) {
                    for (mp3 in listResult) {
                        if (downloadData.download?.music?.data?.mp3id.equals(mp3.mp3id)) {
                            // The tip becomes the music part's user bean, built from the music
                            // uid, the tip's mp3id and the tip's title; `toInt` throws if the
                            // mp3id is not numeric.
                            downloadData.download?.music?.user = MyDownloadUserBean(downloadData.download?.music?.data?.uid, "", "", 0, mp3.mp3id.toInt(), mp3.title)
                            hasUpdate = true
                        }
                    }
                }
                // The list is reset only when at least one row matched a tip.
                if (hasUpdate) {
                    items.notifyReset()
                }
            }
        val mp3Ids = items
            .filter { it.download?.music?.data != null }
            .groupBy { it.download?.music?.data?.mp3id }
            .keys.joinToString(",")
        if (mp3Ids.isEmpty()) {
            return
        }
        ApiClient.getInstance().basicService
            .getMp3listTips(mp3Ids)
            .run {
                executeAsAction(transformer::reduce, name = "fetchMp3Info", holder = requestHolder)
            }
    }


    /**
     * Rows without a download (divider, recommendations) are untouched. The list is reset once
     * after the loop instead of once per row.
     */
    fun setAllSelected(isSelect: Boolean) {
        items.forEach {
            it.download?.music?.selected = isSelect
            it.download?.video?.selected = isSelect
        }
        items.notifyReset()
        selectedCountSubject.onNext(getSelectedCount())
    }

    /**
     * Out-of-range positions, non-download rows and missing parts are ignored. Otherwise the
     * chosen part's flag toggles and the row is written back in place.
     */
    fun setItemSelected(isVideo: Boolean, position: Int) {
        if (position < 0 || position >= items.size) return
        val data = items[position]
        if (data.download == null) return
        val downloadVM = if (isVideo) data.download!!.video else data.download!!.music
        if (downloadVM != null) {
            downloadVM.selected = !downloadVM.selected
            items[position] = data
            selectedCountSubject.onNext(getSelectedCount())
        }
    }

    /**
     * Counts selected parts, not rows. A row with both video and music selected counts 2.
     */
    fun getSelectedCount(): Int = items.map {
        var count = 0
        if (it.download?.video?.selected == true) count++
        if (it.download?.music?.selected == true) count++
        count
    }.sum()

    /**
     * Counts the parts that exist, so it matches `getSelectedCount` when all parts are selected.
     */
    fun getSelectableCount(): Int = items.map {
        var count = 0
        if (it.download?.video != null) count++
        if (it.download?.music != null) count++
        count
    }.sum()

    /**
     * True for an empty list, since 0 equals 0.
     */
    fun isAllSelected(): Boolean = getSelectedCount() == getSelectableCount()

    fun deleteSelected() {
        // Two entries per row: the video id, then the music downloadId, with null where that part
        // is not selected. `items` is not changed here.
        val taskNeedDelete = items.map {
            val videoId = if (it.download?.video?.selected == true) it.download?.video?.data?.videoId else null
            val downloadId = if (it.download?.music?.selected == true) it.download!!.music!!.data?.downloadId else null
            listOf(videoId, downloadId)
        }.flatten()
        AppComponents.downloader.removeTasks(taskNeedDelete as List<String>)
    }

    fun reloadAll() {
        // Rebuilds the full list and then fetches user info. Unlike `loadDownloads`, it neither
        // requests recommendations nor emits on `recLoadedSubject`.
        AppComponents.downloader.loadTasks(1, 0)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { tasks ->
                val list = toUiList(tasks)
                    .sortedByDescending { it.download?.upDateTime ?: 0L }
                list.forEachIndexed { index, downloadData ->
                    downloadData.uiPosition = index + 1
                }
                items.reset(list)
                fetchUserInfo()
            }
    }

    fun loadDownloads(limit: Int) {
        // -1 means load everything through `reloadAll`.
        if (limit == -1) {
            return reloadAll()
        }
        AppComponents.downloader.loadTasks(limit)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { tasks ->
                val convert = toUiList(tasks)
                    .sortedByDescending { it.download?.upDateTime ?: 0L }
                    .apply {
                        forEachIndexed { index, downloadData ->
                            downloadData.uiPosition = index + 1
                        }
                    }
                items.reset(convert)
                // Emitted once download rows are in place, before any recommendations arrive.
                recLoadedSubject.onNext(0)
                if (convert.isNotEmpty()) {
                    // A limit of 1 fetches mp3 tips; any other limit fetches user info.
                    if (limit == 1) {
                        fetchMp3Info()
                    } else {
                        fetchUserInfo()
                    }
                    // Recommendations load only for four or fewer rows, seeded with the newest
                    // row's video id.
                    if (convert.size <= 4) {
                        loadRecData(convert[0].download?.video?.data?.videoId)
                    }
                } else {
                    // With no downloads, recommendations are requested with an empty id.
                    loadRecData("")
                }
            }
    }


    private fun loadRecData(videoId: String?) {
        val transformer = PagedResultTransformer<Any, List<VideoModel>>()
        transformer.observe()
            .filter { it.isMultiAction && it.data != null }
            .subscribe { stateData ->
                val listResult = stateData.data
                // Each recommended model gets a 1-based position string in response order.
                listResult?.mapIndexed { index, videoModel ->
                    TDVideoModel.convertFromNet(videoModel).also {
                        it.position = (index + 1).toString()
                    }
                }?.map {
                    DownloadRecUIData(download = null, recVideo = it)
                }?.let { list ->
                    if (list.isNotEmpty()) {
                        // The divider is added only when there are recommendations. Its
                        // `uiPosition` equals the row count before it is added, e.g. 3 after three
                        // download rows.
                        items.add(DownloadRecUIData(null, recVideo = null).apply {
                            uiPosition = items.size
                        })
                    }
                    items.addAll(list)
                    // Emitted whenever the response list is present, even when it is empty.
                    recDataSubject.onNext(0)
                }
            }
        ApiClient.getInstance().basicService
            .downloadSuggest(videoId ?: "")
            .run {
                executeAsAction(transformer::reduce, name = "loadRecData", holder = requestHolder)
            }
    }

    /** 通知刷新 */
    fun emitReload() = reloadSubject.onNext(0)

    /**
     * `hide()` returns a view of each subject, so subscribers cannot push values into it.
     */
    fun getReloadObservable(): Observable<Int> = reloadSubject.hide()

    fun getChangeObservable(): Observable<Int> = changeSubject.hide()

    fun getSelectedCountObservable(): Observable<Int> = selectedCountSubject.hide()

    fun getRecLoadedObservable(): Observable<Int> = recLoadedSubject.hide()

    fun getRecDataObservable(): Observable<Int> = recDataSubject.hide()
}
