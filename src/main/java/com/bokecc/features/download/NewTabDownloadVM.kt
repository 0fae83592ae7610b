/*
 * Keeps the download center's list of rows, where each row pairs an optional video unit and an
 * optional music unit that share a title. loadTasks or loadAllTasks fetches tasks from the
 * downloader, and convertTasks pairs them by title. The rows are then sorted newest first by
 * upDateTime, numbered through uiPosition and put into items, after which author or mp3 details
 * are requested. Four downloader streams, subscribed at construction, keep items current as tasks
 * change state, are removed, are added or make progress. Selection helpers flag units and pass
 * their ids to removeTasks, and the subjects tell the UI when to redraw.
 */
package com.bokecc.features.download

import android.widget.Toast
import androidx.collection.ArrayMap
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.Md5Utils
import com.bokecc.basic.utils.ToastUtil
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
import com.ixdatia.android.downloader.DownloadTask
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.MP3Tip
import com.ixdatia.datasdk.model.MyDownloadUserBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * 视频下载中心的 ViewModel（Tab结构）
 */
class NewTabDownloadVM : RxViewModel() {

    /**
     * Rows shown by the UI. After a row is edited in place, it is written back at the same index
     * so the list reports a change at that position.
     */
    val items = MutableObservableList<DownloadUIData>(false)
    /**
     * A BehaviorSubject with a default of 0, so a new subscriber receives a value at once;
     * emitRefresh pushes 0 again.
     */
    private val stateSubject = BehaviorSubject.createDefault(0)
    /**
     * Emits 1 after the change == 1 handler has removed rows.
     */
    private val removeSubject = PublishSubject.create<Int>()
    /**
     * Carries the current count of selected parts after selection changes and after list changes.
     */
    private val selectedCountSubject = PublishSubject.create<Int>()
    /**
     * Emits 0 only after a single-tab loadTasks has replaced the list.
     */
    private val resetSubject = PublishSubject.create<Int>()
    /**
     * Passed as the holder for the author-info and mp3-info requests.
     */
    private val action = ActionHolder()
    /**
     * loadTasks sets this to the type it was given, and loadAllTasks sets it to -1.
     */
    private var tabType: Int = 0 // 0=video, 1=music

    init {
        // The subscriptions start before any load, so the state and progress handlers find no
        // matching row until items is filled.
        observeDownloads()
    }

    private fun observeDownloads() {
        // 监听状态变化
        observe(AppComponents.downloader.taskObservable.observeOn(AndroidSchedulers.mainThread())) {
            // The task's uniqueId is compared with videoId for the video part and with downloadId
            // for the music part.
            val downloadId = it.task.uniqueId
            items.forEachIndexed { index, item ->
                if (item.video?.data?.videoId == downloadId) {
                    item.video.state = it.newState
                    items[index] = item
                    // Only new states 3 and 2 get extra handling. By the comment below, 3 is
                    // completion, and 2 is also the state a failed md5 check sets locally.
                    if (it.newState == 3) {
                        emitRefresh()
                    } else if (it.newState == 2) {
                        // The error's toString is matched by substring, so the toast appears only
                        // when the message contains this exact text.
                        if (it.task.error.toString().contains("disk is full")) {
                            ToastUtil.getInstance().showToast4("下载失败，磁盘空间已满", Toast.LENGTH_SHORT)
                        }
                    }
                    // The return leaves the whole handler, so only the first row whose id matches
                    // is updated.
                    return@observe
                } else if (item.music?.data?.downloadId == downloadId) {
                    item.music.state = it.newState
                    items[index] = item
                    if (it.newState == 3) {
                        // 下载完成后用 md5 校验文件，校验失败重新下载
                        val remoteMd5 = item.music.data.mp3Md5Url
                        // A null or empty mp3Md5Url skips the check and goes straight to the
                        // refresh.
                        if (!remoteMd5.isNullOrEmpty()) {
                            // The file is hashed on the main thread, because this handler runs
                            // after observeOn(mainThread).
                            val localFileMd5 = Md5Utils.getInstance().md5OfFile(item.music.data.filePath)
                            AppLogger.debug("fileMd5:$localFileMd5 == it.music.data.md5:$remoteMd5")
                            // On a mismatch, downloadedBytes is reset to 0 before the restart, so
                            // the file is fetched again from the first byte.
                            if (remoteMd5 != localFileMd5) {
                                val tdDownloadTask: DownloadTask? = AppComponents.downloader.findTask(item.music.data.downloadId!!)
                                AppLogger.debug("tdDownloadTask：$tdDownloadTask")
                                if (tdDownloadTask != null) {
                                    tdDownloadTask.downloadedBytes = 0L
                                    AppComponents.downloader.downloader.restartTask(tdDownloadTask)
                                }
                                // The row is marked 2 whether or not a task was found and
                                // restarted.
                                item.music.state = 2
                                items[index] = item
                                items[index].music
                            }
                        }
                        // The refresh runs on completion whether the check passed or failed.
                        emitRefresh()
                    } else if (it.newState == 2) {
                        if (it.task.error.toString().contains("disk is full")) {
                            ToastUtil.getInstance().showToast4("下载失败，磁盘空间已满", Toast.LENGTH_SHORT)
                        } else if (it.task.error.toString().contains("Md5 verify is Fail")) {
                            ToastUtil.getInstance().showToast4("下载失败，文件校验失败", Toast.LENGTH_SHORT)
                        }
                    }
                    return@observe
                }
            }
        }

        // 监听任务列表变化（删除类型）
        observe(
            AppComponents.downloader.progressObservable
                .filter { it.change == 1 }
                .observeOn(AndroidSchedulers.mainThread())
        ) {
            // Indexes this event's tasks by uniqueId. Each id found here marks a part to drop from
            // its row.
            val taskMap = ArrayMap<String, DownloadTask>()
            it.tasks.forEach { task -> taskMap[task.uniqueId] = task }

            val needRemoveIndexes = items.mapIndexed { index, item ->
                val videoId = item.video?.data?.videoId ?: ""
                val musicId = item.music?.data?.downloadId
                var video: DownloadUiUnit<DownloadVideoData>? = null
                var music: DownloadUiUnit<DownloadMusicData>? = null
                var hasChanged = false
                if (taskMap.containsKey(videoId)) {
                    hasChanged = true
                } else {
                    video = item.video
                }
                if (taskMap.containsKey(musicId)) {
                    hasChanged = true
                } else {
                    music = item.music
                }
                // Rebuilds the row from the parts that survive. For example, if a row has video A
                // and music B and the event lists only A, the row becomes music-only and replaces
                // the old one. If the event lists both A and B, the row's index is returned for
                // removal.
                val uiData = DownloadUIData(video, music, item.showRedDot)
                if (uiData.video == null && uiData.music == null) index else {
                    // Rows that the event does not touch are not written back.
                    if (hasChanged) items[index] = uiData
                    -1
                }
            }.filter { it >= 0 }

            // 从后往前删除
            for (i in needRemoveIndexes.size - 1 downTo 0) {
                items.removeAt(needRemoveIndexes[i])
            }

            // Positions are renumbered from 1 to n after the removals.
            items.forEachIndexed { idx, item ->
                // 下载是自然顺序
                item.uiPosition = idx + 1
            }
            emitRefresh()
            removeSubject.onNext(1)
            selectedCountSubject.onNext(getSelectedCount())
        }

        // 监听任务列表变化（非删除类型）
        observe(
            AppComponents.downloader.progressObservable
                .filter { it.change == 0 }
                .observeOn(AndroidSchedulers.mainThread())
        ) {
            val tasks = it.tasks
            // 把 items 按照 title 分组为 Map
            val dataMap = items.groupBy { it.title }.toMutableMap()
            val newUnitList = mutableListOf<DownloadUiUnit<*>>()
            tasks.forEach { item ->
                when {
                    // Only tasks of the current tabType are merged. The "all" view (-1) merges
                    // both kinds.
                    (tabType == 0 || tabType == -1) && item.tag is DownloadVideoData -> {
                        newUnitList.add(DownloadUiUnit(item.tag as DownloadVideoData, item.status, item.progress))
                    }
                    (tabType == 1 || tabType == -1) && item.tag is DownloadMusicData -> {
                        newUnitList.add(DownloadUiUnit(item.tag as DownloadMusicData, item.status, item.progress))
                    }
                }
            }

            // If no task fits the current tab, the list is left as it is and no selected count is
            // emitted.
            if (newUnitList.isEmpty()) return@observe

            newUnitList.forEach { unit ->
                val title = unit.getTitle()
                val item = dataMap[title]?.get(0)
                // isVideo decides which slot the new unit fills; the other slot is taken from the
                // first existing row with the same title, if there is one. For example, in the
                // "all" view, a music task titled X merged into a video-only row X gives a row
                // with both parts and keeps that row's showRedDot.
                var video = if (unit.isVideo()) unit as? DownloadUiUnit<DownloadVideoData> else item?.video
                var music = if (unit.isVideo()) item?.music else unit as? DownloadUiUnit<DownloadMusicData>
                // This replaces the first row of the title group; other rows with this title are
                // kept. A task whose title matches an existing row fills in that row's video or
                // music part. An unknown title starts a new row with the red dot shown.
                dataMap[title] = listOf(DownloadUIData(video, music, item?.showRedDot ?: true)) + (dataMap[title]?.drop(1) ?: emptyList())
            }

            // 完成两个列表的合并逻辑后，组合成新数据列表
            val newDataList = dataMap.flatMap { entry ->
                entry.value
            }.toMutableList().sortedWith(Comparator { o1, o2 ->
                o2.upDateTime.compareTo(o1.upDateTime)
            })
            newDataList.forEachIndexed { idx, item ->
                item.uiPosition = idx + 1
            }

            // Replaces the whole list. Units built from this event replace the old unit objects in
            // their slots.
            items.reset(newDataList)
            selectedCountSubject.onNext(getSelectedCount())
        }

        // 监听进度变化
        autoDispose(
            AppComponents.downloader.eventObservable.observeOn(AndroidSchedulers.mainThread()).subscribe {
                // The progress is written into the unit in place, without a write-back to items,
                // so the list is not notified. Only the first matching row is updated.
                items.forEach { item ->
                    val videoId = item.video?.data?.videoId
                    val musicId = item.music?.data?.downloadId
                    if (videoId == it.task.uniqueId) {
                        item.video?.progress = it.progress
                        return@subscribe
                    } else if (musicId == it.task.uniqueId) {
                        item.music?.progress = it.progress
                        return@subscribe
                    }
                }
            }
        )
    }

    /**
     * 获取视频作者信息
     */
    private fun requestUserInfo() {
        // Results are matched to rows by vid. Video rows with no entry in the result get a null
        // user.
        val transformer = PagedResultTransformer<Any, Map<String, MyDownloadUserBean>>()
        transformer.observe().filter { it.isMultiAction && it.data != null }.subscribe {
            val data = it.data!!
            items.forEach { item ->
                val user: MyDownloadUserBean? = data[item.vid]
                item.video?.user = user
            }
            items.notifyReset()
        }
        // The groupBy keys give distinct vids joined with commas; for example, rows with vids a,
        // b, a produce "a,b".
        val vids = items.filter { it.video != null }
            .groupBy { it.vid }.keys.joinToString(",")
        // No request is sent when there are no video rows.
        if (vids.isEmpty()) return
        ApiClient.getInstance().liveApi.myDownloadUserInfoWithVids(vids)
            .executeAsAction(transformer::reduce, name = "fetchUserInfo", holder = action)
    }

    /**
     * 获取音乐信息
     */
    private fun requestMp3Info() {
        val transformer = PagedResultTransformer<Any, List<MP3Tip>>()
        transformer.observe().filter { it.isMultiAction && it.data != null }.subscribe {
            var isSetData = false
            val mp3List: List<MP3Tip> = it.data!!
            items.forEach { item ->
                mp3List.forEach { mp3: MP3Tip ->
                    if (item.music?.data?.mp3id.equals(mp3.mp3id)) {
                        val uid = item.music?.data?.uid
                        val id = mp3.mp3id.toInt()
                        // Only uid, id and title carry data here; the other fields are empty
                        // strings or 0.
                        item.music?.user = MyDownloadUserBean(uid, "", "", 0, id, mp3.title)
                        isSetData = true
                    }
                }
            }
            // The list is notified only if at least one row received a tip.
            if (isSetData) {
                items.notifyReset()
            }
        }
        // Rows whose music data is null are skipped, and duplicate mp3ids collapse into one key.
        val mp3Ids = items
            .filter { it.music?.data != null }
            .groupBy { it.music?.data?.mp3id }
            .keys.joinToString(",")
        if (mp3Ids.isEmpty()) return
        ApiClient.getInstance().basicService.getMp3listTips(mp3Ids)
            .executeAsAction(transformer::reduce, name = "fetchMp3Info", holder = action)
    }

    // ==================== 选择功能 ====================

    fun selectAll(checked: Boolean) {
        // Both parts of each row are set, whichever tab is shown.
        items.forEach { item ->
            item.music?.selected = checked
            item.video?.selected = checked
        }
        items.notifyReset()
        selectedCountSubject.onNext(getSelectedCount())
    }

    /**
     * isVideoTab chooses which part to toggle. Positions out of range, and rows that lack that
     * part, change nothing and emit nothing.
     */
    fun toggleItemSelected(isVideoTab: Boolean, position: Int) {
        if (position < 0 || position >= items.size) return
        val item = items[position]
        val unit = if (isVideoTab) item.video else item.music
        if (unit != null) {
            unit.selected = !unit.selected
            items[position] = item
            selectedCountSubject.onNext(getSelectedCount())
        }
    }

    /**
     * Counts parts, not rows, so a row with both parts selected counts 2.
     */
    fun getSelectedCount(): Int {
        var count = 0
        items.forEach { item ->
            if (item.video?.selected == true) count++
            if (item.music?.selected == true) count++
        }
        return count
    }

    /**
     * For example, rows {video} and {video, music} give 3.
     */
    fun getTotalCount(): Int {
        var count = 0
        items.forEach { item ->
            if (item.video != null) count++
            if (item.music != null) count++
        }
        return count
    }

    /**
     * With no rows both counts are 0, so this returns true.
     */
    fun isAllSelected(): Boolean {
        return getSelectedCount() == getTotalCount()
    }

    /**
     * items is not edited here; in this class, rows are removed only by the change == 1 handler.
     */
    fun deleteSelected() {
        // 收集所有选中的 id，批量删除
        val list = mutableListOf<String>()
        items.forEach { item: DownloadUIData ->
            list.addAll(
                listOfNotNull(
                    if (item.video?.selected == true) item.video.data?.videoId else null,
                    if (item.music?.selected == true) item.music.data?.downloadId else null
                )
            )
        }
        // The list is passed even when it is empty.
        AppComponents.downloader.removeTasks(list)
    }

    // ==================== 加载功能 ====================

    /**
     * 加载数据，加载完成后获取作者/音乐信息
     * @param type 0=video, 1=music, -1=全部
     */
    fun loadTasks(type: Int) {
        // 全部：merge video + music 列表
        if (type == -1) {
            // The "all" load sets tabType in loadAllTasks and does not emit on resetSubject.
            loadAllTasks()
            return
        }
        // tabType is set before the load, so change == 0 events that arrive during the load are
        // already filtered by the new tab.
        tabType = type
        AppComponents.downloader.loadTasks(*intArrayOf(type)).observeOn(AndroidSchedulers.mainThread()).subscribe { it ->
            val unitDataList = convertTasks(it)
            val newDataList = unitDataList.toMutableList().sortedWith(Comparator { o1, o2 ->
                o2.upDateTime.compareTo(o1.upDateTime)
            })
            newDataList.forEachIndexed { idx, item ->
                item.uiPosition = idx + 1
            }
            items.reset(newDataList)
            // Only this single-tab path emits on resetSubject.
            resetSubject.onNext(0)
            // The music tab asks for mp3 tips, and every other type asks for author info.
            if (type == 1) {
                requestMp3Info()
            } else {
                requestUserInfo()
            }
        }
    }

    /**
     * 加载所有任务（全部页面）
     */
    fun loadAllTasks() {
        tabType = -1
        // convertTasks groups tasks by tag type, so the order of the types passed here does not
        // affect pairing. Only author info is requested afterwards, so rows in this view get no
        // mp3 tips.
        AppComponents.downloader.loadTasks(*intArrayOf(1, 0)).observeOn(AndroidSchedulers.mainThread()).subscribe { it ->
            val newDataList = convertTasks(it).sortedWith(Comparator { o1, o2 ->
                o2.upDateTime.compareTo(o1.upDateTime)
            })
            newDataList.forEachIndexed { idx, item ->
                item.uiPosition = idx + 1
            }
            items.reset(newDataList)
            requestUserInfo()
        }
    }

    /**
     * Pairs each video task with the music task of the same title. For example, video "A", music
     * "A" and music "B" give the rows (video A with music A) and (music B).
     */
    private fun convertTasks(tasks: List<DownloadTask>): List<DownloadUIData> {
        // 把 tasks 按照 tag 类型分组
        val dataMap = tasks.groupBy {
            when (it.tag) {
                is DownloadVideoData -> "video"
                is DownloadMusicData -> "music"
                else -> "unkown"
            }
        }.toMutableMap()

        val videoTasks = dataMap["video"]
        val musicTasks = dataMap["music"]

        // 按标题索引的音乐任务
        val musicMap = mutableMapOf<String, DownloadTask>()
        musicTasks?.forEach {
            // title!! throws on a null title. A later music task with the same title replaces an
            // earlier one, so only the last is kept.
            musicMap[(it.tag as DownloadMusicData).title!!] = it
        }

        val videoUnitList = videoTasks?.map {
            val videoData = it.tag as DownloadVideoData
            // remove lets a music task pair with at most one video, so a second video with the
            // same title gets no music part.
            val musicData = musicMap.remove(videoData.title)
            val musicUnit: DownloadUiUnit<DownloadMusicData>? =
                if (musicData?.tag is DownloadMusicData)
                    DownloadUiUnit(musicData.tag as DownloadMusicData, musicData.status, musicData.progress) else null
            return@map DownloadUIData(DownloadUiUnit(videoData, it.status, it.progress), musicUnit)
        } ?: emptyList()

        val musicUnitList = musicMap.values.map {
            DownloadUIData(null, DownloadUiUnit(it.tag as DownloadMusicData, it.status, it.progress))
        }

        // Video rows come first, then music-only rows. Both callers sort the result afterwards.
        return videoUnitList + musicUnitList
    }

    /**
     * 刷新指定 filePath 对应的项
     */
    fun refreshByFilePath(filePath: String?) {
        if (filePath.isNullOrEmpty()) return
        // position starts at 0, so when no row matches, row 0 is refreshed. When several rows
        // match, the last one wins; for example, matches at 2 and 5 refresh row 5.
        var position = 0
        items.forEachIndexed { idx, item ->
            val currentFilePath = item.music?.data?.filePath
            if (!currentFilePath.isNullOrEmpty() && currentFilePath == filePath) {
                position = idx
            }
        }
        if (position >= items.size) position = 0
        // 触发 UI 刷新
        if (position < items.size) {
            // Assigning the row to its own index makes the list report a change at that position.
            items[position] = items[position]
        }
    }

    // ==================== 通知 ====================

    fun emitRefresh() {
        // Each call emits again, even though the value is always 0.
        stateSubject.onNext(0)
    }

    /**
     * hide() exposes the subject only as an Observable, so callers can subscribe but cannot push
     * values.
     */
    fun getStateObservable(): Observable<Int> = stateSubject.hide()

    fun getRemoveObservable(): Observable<Int> = removeSubject.hide()

    fun getSelectedCountObservable(): Observable<Int> = selectedCountSubject.hide()

    fun getResetObservable(): Observable<Int> = resetSubject.hide()
}
