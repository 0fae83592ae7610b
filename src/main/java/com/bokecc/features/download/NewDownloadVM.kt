/*
 * Keeps a list of download rows, each pairing an optional video unit and an optional music unit
 * that share a title, in step with the shared downloader. loadDownloads builds the list from
 * stored tasks, sorts and numbers it, then requests uploader info for the video rows. After that,
 * downloader streams delivered on the main thread change row states, progress, removals and
 * additions in place. Selection helpers flip flags on units and push the selected count.
 * notifyCountChanged re-emits a signal whose subscribers recompute the total downloaded bytes, and
 * the subjects are exposed only as hidden observables so views can listen but not emit.
 */
package com.bokecc.features.download

import android.widget.Toast
import androidx.collection.ArrayMap
import com.bokecc.arch.adapter.StateData
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.Md5Utils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.experiment.ABParamManager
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
import com.ixdatia.android.downloader.DownStateChange
import com.ixdatia.android.downloader.DownloadTask
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.MyDownloadUserBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class NewDownloadVM : RxViewModel() {

    /**
     * Rows shown by the list. Every downloader-driven change reaches it on the main thread,
     * because each subscription switches to the main thread first.
     */
    val items: MutableObservableList<DownloadUIData> = MutableObservableList(false)

    /**
     * Starts with a default value so a new subscriber to refreshObservable gets one total-size
     * computation at once; the emitted number is ignored, only the emission matters.
     */
    private val refreshSignal = BehaviorSubject.createDefault(0)
    private val listChangedSignal = PublishSubject.create<Int>()
    private val selectedCountSignal = PublishSubject.create<Int>()
    private val countPairSignal = PublishSubject.create<Pair<Int, Int>>()
    /**
     * Read once at construction; it picks upDateTime or createTime as the descending sort key in
     * both loadDownloads and the additions handler.
     */
    private val sortByUpdate = ABParamManager.isDownloadListRank()

    /**
     * Each signal starts a fresh buildTotalSize query, and flatMap does not cancel earlier ones,
     * so overlapping refreshes can each emit a total. Every read of this getter builds a new
     * chain.
     */
    val refreshObservable: Observable<Long> get() = refreshSignal.hide().flatMap { buildTotalSize() }

    val listChangedObservable: Observable<Int> get() = listChangedSignal.hide()

    val selectedCountObservable: Observable<Int> get() = selectedCountSignal.hide()

    val countPairObservable: Observable<Pair<Int, Int>> get() = countPairSignal.hide()

    private val userInfoAction = ActionHolder()

    init {
        // Subscriptions exist before loadDownloads runs; events that arrive earlier find items
        // empty and change nothing.
        setupObservers()
    }

    private fun setupObservers() {
        // 任务状态变化 → 更新UI items 中对应子项的 state
        observe(
            AppComponents.downloader.taskObservable
                .observeOn(AndroidSchedulers.mainThread())
        ) { change: DownStateChange ->
            items.forEachIndexed { index, uiData ->
                val videoTaskId = uiData.video?.data?.videoId
                // Only the first row whose video id matches is updated, because return@observe
                // ends the whole loop.
                if (videoTaskId == change.task.uniqueId) {
                    // The unit was changed in place, so writing the same row back at its index is
                    // what makes the observable list report a change for it.
                    uiData.video?.state = change.newState
                    items[index] = uiData
                    // 下载成功
                    if (change.newState == 3) {
                        notifyCountChanged()
                    }
                    // 磁盘满
                    else if (change.newState == 2 && change.task.error.toString().contains("disk is full")) {
                        // The match is on the text of the task's error; a null error becomes
                        // "null" through toString and so does not match.
                        ToastUtil.getInstance().showToast4("下载失败，磁盘空间已满", Toast.LENGTH_SHORT)
                    }
                    return@observe
                }
                val musicTaskId = uiData.music?.data?.downloadId
                if (musicTaskId == change.task.uniqueId) {
                    uiData.music?.state = change.newState
                    items[index] = uiData
                    // 下载成功
                    if (change.newState == 3) {
                        // 校验下载文件
                        if (!uiData.music?.data?.mp3Md5Url.isNullOrEmpty()) {
                            // On success with an expected hash, the file's MD5 is compared with
                            // mp3Md5Url. On a mismatch the task's downloaded bytes are reset to 0
                            // and it is restarted from the start, and the row is marked state 2
                            // until the downloader reports a newer state.
                            val fileMd5 = Md5Utils.getInstance().md5OfFile(uiData.music?.data?.filePath)
                            AppLogger.debug("fileMd5:$fileMd5 == it.music.data.md5:${uiData.music?.data?.mp3Md5Url}")
                            if (uiData.music?.data?.mp3Md5Url != fileMd5) {
                                val tdDownloadTask = AppComponents.downloader.findTask(uiData.music?.data?.downloadId ?: "")
                                AppLogger.debug("tdDownloadTask：$tdDownloadTask")
                                if (tdDownloadTask != null) {
                                    tdDownloadTask.downloadedBytes = 0
                                    AppComponents.downloader.startTask(tdDownloadTask)
                                }
                                // 校验不通过，标记为失败
                                uiData.music?.state = 2
                                items[index] = uiData
                                items[index].music
                            }
                        }
                        // Runs even when the checksum failed, so the total size is recomputed in
                        // both cases.
                        notifyCountChanged()
                    }
                    // 磁盘满
                    else if (change.newState == 2 && change.task.error.toString().contains("disk is full")) {
                        ToastUtil.getInstance().showToast4("下载失败，磁盘空间已满", Toast.LENGTH_SHORT)
                    }
                    // 文件校验错误
                    else if (change.newState == 2 && change.task.error.toString().contains("Md5 verify is Fail")) {
                        ToastUtil.getInstance().showToast4("下载失败，文件校验失败", Toast.LENGTH_SHORT)
                    }
                    return@observe
                }
            }
        }

        // 删除任务 → 从 items 中移除
        observe(
            AppComponents.downloader.progressObservable
                .filter { it.change == 1 }
                .observeOn(AndroidSchedulers.mainThread())
        ) { change ->
            val removedTaskMap = ArrayMap<String, DownloadTask>()
            // Removed tasks are keyed by uniqueId so each row needs only two map lookups.
            change.tasks.forEach { removedTaskMap[it.uniqueId] = it }
            val itemsToRemove = mutableListOf<Int>()
            items.forEachIndexed { index, uiData ->
                val videoTaskId = uiData.video?.data?.videoId ?: ""
                val musicTaskId = uiData.music?.data?.downloadId
                val videoShouldRemove = removedTaskMap.containsKey(videoTaskId)
                var videoUnit: DownloadUiUnit<DownloadVideoData>? = uiData.video
                var musicUnit: DownloadUiUnit<DownloadMusicData>? = uiData.music
                var shouldUpdate = false  // false 表示不需要刷新 UI
                // 移除 video 子任务
                if (videoShouldRemove) {
                    videoUnit = null
                    shouldUpdate = true
                }
                // 移除 music 子任务
                if (removedTaskMap.containsKey(musicTaskId)) {
                    musicUnit = null
                    shouldUpdate = true
                }
                // A new row is built for every entry but stored only when a side was cleared.
                // Example: a row with video A and music B and removed set {A} keeps only its music
                // and is replaced; with {A, B} its index is queued for removal instead.
                val newData = DownloadUIData(videoUnit, musicUnit, uiData.showRedDot)
                if (newData.video == null && newData.music == null) {
                    itemsToRemove.add(index)
                } else if (shouldUpdate) {
                    items[index] = newData
                }
            }
            // 倒序移除（避免下标偏移）
            itemsToRemove.sortedDescending().forEach { items.removeAt(it) }
            // Positions are 1-based and renumbered after removal so they stay contiguous, e.g.
            // rows 1 to 4 with row 2 removed become 1 to 3.
            items.forEachIndexed { index, uiData -> uiData.uiPosition = index + 1 }
            notifyCountChanged()
            // The value is always 1; subscribers only learn that the list changed.
            listChangedSignal.onNext(1)
            selectedCountSignal.onNext(getSelectedCount())
        }

        // 新增任务 → 合并进 items
        observe(
            AppComponents.downloader.progressObservable
                .filter { it.change == 0 }
                .observeOn(AndroidSchedulers.mainThread())
        ) { change ->
            // 按 title 分组（Video 和 Music 同一行共享此 key）
            val grouped: MutableMap<String, MutableList<DownloadUIData>> = linkedMapOf<String, MutableList<DownloadUIData>>().apply {
                // The linked map keeps current rows in list order, with new titles appended after
                // them, though the later sort sets the final order.
                items.forEach { item ->
                    this.getOrPut(item.title) { mutableListOf() }.add(item)
                }
            }.toMutableMap()
            // 列表项
            val tasks = mutableListOf<DownloadUiUnit<*>>().apply {
                // Tasks whose tag is neither video nor music data are dropped here.
                change.tasks.forEach { task ->
                    val unit = when (task.tag) {
                        is DownloadVideoData -> DownloadUiUnit(
                            data = task.tag as DownloadVideoData,
                            state = task.status,
                            progress = task.progress
                        )
                        is DownloadMusicData -> DownloadUiUnit(
                            data = task.tag as DownloadMusicData,
                            state = task.status,
                            progress = task.progress
                        )
                        else -> null
                    }
                    unit?.let { this.add(it) }
                }
            }
            tasks.forEach { unit ->
                val title = unit.getTitle()
                // Only the first row with this title is used as the base. The new unit fills its
                // own side and keeps the other side from that row; e.g. an existing music-only row
                // "X" plus a new video task "X" gives one row holding both. A title with no
                // existing row gets showRedDot true, while existing rows keep their value.
                val originItem = grouped[title]?.get(0)
                val videoUnit: DownloadUiUnit<DownloadVideoData>?
                val musicUnit: DownloadUiUnit<DownloadMusicData>?
                if (unit.isVideo()) {
                    // These unchecked casts depend on isVideo agreeing with the type of the unit's
                    // data.
                    videoUnit = unit as DownloadUiUnit<DownloadVideoData>
                    musicUnit = originItem?.music
                } else {
                    musicUnit = unit as DownloadUiUnit<DownloadMusicData>
                    videoUnit = originItem?.video
                }
                val uiData = DownloadUIData(videoUnit, musicUnit, originItem?.showRedDot ?: true)
                // Replacing the first row of the list means a later task in the same batch
                // with the same title merges into it. Any extra rows with this title are kept.
                grouped[title] = (listOf(uiData) + (grouped[title]?.drop(1) ?: emptyList())).toMutableList()
            }
            val sorted = mutableListOf<DownloadUIData>()
            grouped.entries.forEach { sorted.addAll(it.value) }
            // Ordered the same way as loadDownloads, following sortByUpdate.
            sorted.sortByDescending { if (sortByUpdate) it.upDateTime else it.createTime }
            sorted.forEachIndexed { index, uiData -> uiData.uiPosition = index + 1 }
            // The whole list is replaced in one step. Unlike the removal path, this one emits only
            // the selected count.
            items.reset(sorted)
            selectedCountSignal.onNext(getSelectedCount())
        }

        // 下载进度 → 更新 items 中对应子项的 progress
        autoDispose(
            AppComponents.downloader.eventObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    items.forEachIndexed { _, uiData ->
                        val videoTaskId = uiData.video?.data?.videoId
                        // Progress is written into the unit in place and the row is not written
                        // back, so the list reports no change for it. return@subscribe ends the
                        // loop at the first matching row.
                        if (videoTaskId == event.task.uniqueId) {
                            uiData.video?.progress = event.progress
                            return@subscribe
                        }
                        val musicTaskId = uiData.music?.data?.downloadId
                        if (musicTaskId == event.task.uniqueId) {
                            uiData.music?.progress = event.progress
                            return@subscribe
                        }
                    }
                }
        )
    }

    private fun fetchUserInfo() {
        // Only multi-action results that carry data reach the handler below.
        val myDownloadUserObserver = PagedResultTransformer<Any, Map<String, MyDownloadUserBean>>()
        myDownloadUserObserver.observe()
            .filter { it.isMultiAction && it.data != null }
            .subscribe { data ->
                val userInfoMap = data.data!!
                items.forEachIndexed { _, uiData ->
                    val userInfo = userInfoMap[uiData.vid]
                    uiData.video?.user = userInfo
                }
                items.notifyReset()
            }
        // Vids come only from rows with a video and are de-duplicated through groupBy keys, e.g.
        // rows with vids 11, 12, 11 give "11,12". With no such rows no request is made.
        val vids = items.filter { it.video != null }
            .groupBy { it.vid }
            .keys.toList()
        val vidsString = vids.joinToString(",")
        if (vidsString.isEmpty()) return
        ApiClient.getInstance().getLiveApi().myDownloadUserInfoWithVids(vidsString).executeAsAction(
            myDownloadUserObserver::reduce,
            name = "fetchUserInfo",
            holder = userInfoAction
        )
    }

    fun selectAll(select: Boolean) {
        items.forEachIndexed { _, uiData ->
            uiData.music?.selected = select
            uiData.video?.selected = select
        }
        items.notifyReset()
        selectedCountSignal.onNext(getSelectedCount())
    }

    fun toggleSelection(isVideo: Boolean, index: Int) {
        // An index out of range is ignored, and so is a row with no unit on the chosen side; in
        // both cases nothing is emitted.
        if (index < 0 || index >= items.size) return
        val uiData = items[index]
        val unit = if (isVideo) uiData.video else uiData.music
        unit?.let {
            it.selected = !it.selected
            items[index] = uiData
            selectedCountSignal.onNext(getSelectedCount())
        }
    }

    /**
     * Each row adds 0, 1 or 2, one for each selected side.
     */
    fun getSelectedCount(): Int = items.sumOf { uiData ->
        var count = 0
        if (uiData.video?.selected == true) count++
        if (uiData.music?.selected == true) count++
        count
    }

    fun getTotalCount(): Int = items.sumOf { uiData ->
        var count = 0
        if (uiData.video != null) count++
        if (uiData.music != null) count++
        count
    }

    fun getVideoCount(): Int = items.count { it.video != null }

    fun getMusicCount(): Int = items.count { it.music != null }

    /**
     * With an empty list both counts are 0, so this returns true.
     */
    fun isAllSelected(): Boolean = getSelectedCount() == getTotalCount()

    fun deleteSelected() {
        // Unselected sides add null entries, which are filtered out before removeTasks. Items are
        // not touched here; rows change only when the removal handler above receives removed
        // tasks.
        val taskIds = mutableListOf<String?>().apply {
            items.forEach { uiData ->
                add(if (uiData.video?.selected == true) uiData.video?.data?.videoId else null)
                add(if (uiData.music?.selected == true) uiData.music?.data?.downloadId else null)
            }
        }
        AppComponents.downloader.removeTasks(taskIds.filterNotNull())
    }

    fun loadDownloads() {
        // Uses the same loadTasks arguments as buildTotalSize.
        AppComponents.downloader.loadTasks(1, 0)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { tasks ->
                val uiSourceData = buildUiData(tasks)
                val sorted = uiSourceData.sortedByDescending {
                    if (sortByUpdate) it.upDateTime else it.createTime
                }
                sorted.forEachIndexed { index, uiData -> uiData.uiPosition = index + 1 }
                items.reset(sorted)
                // Called after reset because it reads the vids from the new items.
                fetchUserInfo()
                // The video and music counts are pushed only here, not after later additions or
                // removals.
                countPairSignal.onNext(Pair(getVideoCount(), getMusicCount()))
            }
    }

    fun notifyCountChanged() {
        // The value 0 carries no meaning; it only triggers a total-size recomputation.
        refreshSignal.onNext(0)
    }

    // ==================== 私有方法 ====================

    private fun buildUiData(list: List<DownloadTask>): List<DownloadUIData> {
        // Tasks are split by tag type; any other tag falls into a third group that is never read.
        val taskGroup = list.groupBy {
            when (it.tag) {
                is DownloadVideoData -> "video"
                is DownloadMusicData -> "music"
                else -> "unkown"
            }
        }
        val videoList = taskGroup["video"]
        val musicList = taskGroup["music"]
        val musicMap = linkedMapOf<String, DownloadTask>().apply {
            // Music tasks are keyed by title, so a later music task with the same title replaces
            // an earlier one, and a null title throws.
            musicList?.forEach { this[(it.tag as DownloadMusicData).title!!] = it }
        }
        val superList = videoList?.map {
            val video = it.tag as DownloadVideoData
            // remove lets each music task pair with one video at most. Example: videos "A" and "B"
            // with music "B" and "C" give rows A(video), B(video+music) and C(music only).
            val musicTask = musicMap.remove(video.title)
            val music = if (musicTask != null && musicTask.tag is DownloadMusicData)
                DownloadUiUnit(musicTask.tag as DownloadMusicData, musicTask.status, musicTask.progress)
            else null
            DownloadUIData(
                video = DownloadUiUnit(video, it.status, it.progress),
                music = music
            )
        } ?: emptyList()
        val songList = musicMap.values.map {
            DownloadUIData(
                video = null,
                music = DownloadUiUnit(it.tag as DownloadMusicData, it.status, it.progress)
            )
        }
        // Video rows come first in input order, then music-only rows; callers sort the result
        // afterwards.
        return superList + songList
    }

    private fun buildTotalSize(): Observable<Long> {
        // Sums downloadedBytes over all loaded tasks and converts the result into an Observable so
        // refreshObservable can flatMap it.
        return AppComponents.downloader.loadTasks(1, 0)
            .map { list -> list.sumOf { it.downloadedBytes } }
            .toObservable()
    }
}
