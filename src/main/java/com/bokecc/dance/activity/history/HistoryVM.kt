/*
 * Keeps the watch-history screen's state. It loads recently watched videos into AppPrefs off the
 * main thread, then builds HistoryVideoData rows with one date label per day. When the experiment
 * flag is on and history is short, it appends server recommendations. Selection lives on each
 * row's historyVideo.selecttype; selectAll and toggleSelect publish new counts. persistHistory
 * removes the selected rows from AppPrefs and then emits on observeDelete, while startEdit and
 * endEdit broadcast the edit-mode flag.
 */
package com.bokecc.dance.activity.history

import com.bokecc.arch.adapter.StateData
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.TimeUtils
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.basic.utils.experiment.ExperimentConfigStore
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.live.PagedResultTransformer
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.ktx.executeAsAction
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.VideoModel
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Callable

class HistoryVM : RxViewModel() {

    companion object {
        /**
         * Runs on the io scheduler from loadHistory, so the AppPrefs load finishes before
         * recentVideos is read on the main thread.
         */
        private object ClearCacheTask: Callable<Unit> {
            override fun call(): Unit = clearCache()

            private fun clearCache() {
                AppPrefs.loadRecentVideos(GlobalApplication.getAppContext())
            }
        }

        /**
         * Passes only multi-action results that carry a non-null list to the recommendation
         * handler; the cast assumes every emitted item is a StateData.
         */
        private object HasDataFilter: Predicate<Any> {
            override fun test(t: Any): Boolean = hasData(t)

            @Suppress("UNCHECKED_CAST")
            private fun hasData(t: Any):Boolean {
                val f1 = t as StateData<Any, List<VideoModel>>
                return f1.isMultiAction && f1.data != null
            }
        }

    }
    /**
     * Set only by startEdit and endEdit, so isLoading reports whether edit mode is on.
     */
    private var loading: Boolean = false

    val items = MutableObservableList<HistoryVideoData>(false)
    private val deleteSubject = PublishSubject.create<Int>()
    private val selectedCountSubject = PublishSubject.create<Int>()
    private val refreshSubject = PublishSubject.create<Int>()
    private val editModeSubject = PublishSubject.create<Boolean>()
    private val recLoadedSubject = PublishSubject.create<Int>()
    /**
     * Both experiment values are read once, when the view model is created.
     */
    private val abFlag = ABParamManager.isHistorypageAddFeed()
    private val historyNum = ExperimentConfigStore.getConfig()?.historypage_add_feed?.history_num
    private val requestDispatcher = ActionHolder()

    fun isLoading() = loading
    fun observeDelete(): Observable<Int> = deleteSubject.hide()
    fun observeRecLoaded(): Observable<Int> = recLoadedSubject.hide()
    fun observeSelectedCount(): Observable<Int> = selectedCountSubject.hide()
    fun observeEditMode(): Observable<Boolean> = editModeSubject.hide()

    fun loadHistory() {
        Single.fromCallable(ClearCacheTask)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ _ ->
                val a1 = AppPrefs.recentVideos
                // Clearing first means a repeated call rebuilds the list instead of appending
                // duplicates.
                items.clear()
                for (i in a1.indices) {
                    val videoModel = TDVideoModel.fromJson(a1[i])
                    videoModel.position = "${i + 1}"
                    videoModel.page = "1"
                    videoModel.item_type = 1
                    videoModel.watchdate = TimeUtils.formatMonthDay(TimeUtils.parseDateTimeMillis(videoModel.watchtime) / 1000)
                    // only the first item of each day keeps its date label
                    if (i == 0) {
                        videoModel.watchdate = TimeUtils.formatMonthDay(TimeUtils.parseDateTimeMillis(videoModel.watchtime) / 1000)
                    } else {
                        // The previous entry is parsed again to get its month-day; for example, if
                        // two consecutive videos were both watched on the same day, the second
                        // gets an empty label.
                        val temp = TDVideoModel.fromJson(a1[i - 1])
                        temp.tempdate = TimeUtils.formatMonthDay(TimeUtils.parseDateTimeMillis(temp.watchtime) / 1000)
                        if (videoModel.watchdate == temp.tempdate) {
                            videoModel.watchdate = ""
                        } else {
                            videoModel.watchdate = TimeUtils.formatMonthDay(TimeUtils.parseDateTimeMillis(videoModel.watchtime) / 1000)
                        }
                    }
                    val videoData = HistoryVideoData(videoModel, null)
                    items.add(videoData)
                }
                // With no configured history_num the limit is 30, so with the flag on and 12
                // history rows, recommendations are fetched using the newest row's vid, or an
                // empty string when there is no history.
                if (abFlag && items.size <= (historyNum?.toInt() ?: 30)) {
                    val vid = if (items.size > 0) items[0]?.historyVideo?.vid else ""
                    loadRecommend(vid)
                } else {
                    // An empty history with no recommendation fetch still gets one row with
                    // neither history nor recommendation, so the list is never left empty.
                    if (items.isEmpty()) {
                        val videoData = HistoryVideoData(null, null)
                        videoData.selected = abFlag
                        items.add(videoData)
                    }
                }
            })
    }

    private fun loadRecommend(vid: String?) {
        // The subscription is made before downloadSuggest is issued below, and it is tied to the
        // view model's lifetime through autoDispose.
        val p = PagedResultTransformer<Any, List<VideoModel>>()
        autoDispose(p.observe()
            .filter(HasDataFilter)
            .subscribe {
                val videoModel = it.data
                if (videoModel != null) {
                    val videoDatas = it.data?.mapIndexed { index, video ->
                        val vd = TDVideoModel.convertFromNet(video)
                        vd.position = "${index + 1}"
                        HistoryVideoData(null, vd)
                    }
                    // The row with neither video goes in front of the recommendations only when at
                    // least one recommendation arrived.
                    if (videoDatas?.isNotEmpty() == true) {
                        val videoData = HistoryVideoData(null, null)
                        videoData.selected = abFlag
                        items.add(videoData)
                    }
                    if (videoDatas != null) {
                        items.addAll(videoDatas)
                    }
                    // Emits after every non-null page, even an empty one.
                    recLoadedSubject.onNext(0)
                }
            })

        // The result is reduced into p, and the request is tracked by requestDispatcher under the
        // name loadRecData.
        ApiClient.getInstance().basicService.downloadSuggest(vid ?: "")
            .executeAsAction(p::reduce, name = "loadRecData", holder = requestDispatcher)
    }

    fun selectAll(select: Boolean) {
        // Only rows with a historyVideo change; recommendation rows keep their state. notifyReset
        // then refreshes the whole list at once.
        items.forEach {
            if (select) {
                it.historyVideo?.selecttype = 1
            } else {
                it.historyVideo?.selecttype = 0
            }
        }
        items.notifyReset()
        selectedCountSubject.onNext(getSelectedCount())
    }

    fun toggleSelect(position: Int) {
        if (position in items.indices) {
            val it = items[position]
            it.historyVideo?.selecttype = if (it.historyVideo?.selecttype == 1) 0 else 1
            // The row is written back to its own index so the list sees an update at that
            // position.
            items[position] = it
            selectedCountSubject.onNext(getSelectedCount())
        }
    }

    fun getSelectedCount(): Int {
        return items.filter { it?.historyVideo?.selecttype == 1 }.size
    }

    private fun getSelectableCount(): Int {
        return items.filter { it?.historyVideo != null }.size
    }

    fun isAllSelected(): Boolean {
        // With no history rows both counts are zero, so this returns true.
        return getSelectedCount() == getSelectableCount()
    }

    private fun getSelectedItems(): List<HistoryVideoData> {
        // When everything is selected, the whole list is returned, including non-history rows,
        // which persistHistory skips.
        return if (isAllSelected()) {
            items
        } else {
            items.filter { it?.historyVideo?.selecttype == 1 }
        }
    }

    fun persistHistory() {
        // No observeOn is applied, so deleteSubject emits on the io thread.
        autoDispose(Completable.fromAction {
            getSelectedItems().forEach {
                val historyVideo = it.historyVideo ?: return@forEach
                // Each video is removed by its JSON string form.
                AppPrefs.removeRecentVideo(TDVideoModel.tojsonString(historyVideo))
            }
        }
            .subscribeOn(Schedulers.io())
            .subscribe { deleteSubject.onNext(1) })
    }

    fun startEdit() {
        loading = true
        editModeSubject.onNext(loading)
    }

    fun endEdit() {
        loading = false
        editModeSubject.onNext(loading)
    }
}
