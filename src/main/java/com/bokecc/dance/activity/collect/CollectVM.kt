/*
 * Backs a favorites screen: it loads the user's favorite videos into one observable list and, when
 * an experiment flag is on, adds a placeholder row and a run of recommended videos after them.
 * loadFavorites fills or extends the list. It can then call loadRecommendations, whose results
 * reach handleRecData and end with a page-end signal of 0. Edit mode runs in a fixed order:
 * enterEditMode, then toggleSelection, then deleteSelected, which removes the selection through
 * unCollect. After that, removeInvalid strips placeholders and recommendations, and exitEditMode
 * clears every selection and reloads recommendations. Views follow the subjects below instead of
 * reading the list state directly.
 */
package com.bokecc.dance.activity.collect

import com.bokecc.arch.adapter.LoadResult
import com.bokecc.arch.adapter.StateData
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.basic.utils.experiment.ExperimentConfigStore
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.live.PagedResultTransformer
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.ktx.executeAsAction
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.VideoModel
import io.reactivex.Observable

class CollectVM : RxViewModel() {
    /**
     * Holds three kinds of rows: favorites (collectVideo set), recommendations (recVideo set) and
     * placeholders (both null); counting and removal tell them apart by which field is non-null.
     */
    val videos = MutableObservableList<CollectVideoData>(false)
    private val pageEndSubject = io.reactivex.subjects.PublishSubject.create<Int>()
    private val refreshSubject = io.reactivex.subjects.PublishSubject.create<Int>()
    private val selectedCountSubject = io.reactivex.subjects.PublishSubject.create<Int>()
    private val countSubject = io.reactivex.subjects.PublishSubject.create<Int>()
    /**
     * These BehaviorSubjects replay their latest value to late subscribers, while the
     * PublishSubjects above deliver only later emissions.
     */
    private val editModeSubject = io.reactivex.subjects.BehaviorSubject.create<Boolean>()
    private val stateSubject = io.reactivex.subjects.BehaviorSubject.create<LoadResult>()

    /**
     * Both experiment values are read once, when the view model is built, so later config changes
     * do not affect it.
     */
    private val abTestEnabled = ABParamManager.isFavpageAddFeed()
    private val favNum = ExperimentConfigStore.getConfig()?.favpage_add_feed?.fav_num
    val editMode: Boolean get() = _editMode
    private var _editMode: Boolean = false

    fun observePageEnd(): Observable<Int> = pageEndSubject.hide()
    fun observeSelectedCount(): Observable<Int> = selectedCountSubject.hide()
    fun observeEditMode(): Observable<Boolean> = editModeSubject.hide()
    fun observeState(): Observable<LoadResult> = stateSubject.hide()


    /**
     * With loadMore true the list is cleared and replaced by this response; with false the
     * response is appended to the current rows.
     */
    fun loadFavorites(lastId: String?, page: Int, loadMore: Boolean) {
        ApiRequestHelper.getInstance().requestWithLoader(
            null,
            ApiRequestHelper.getBasicService2().getFavVideos(lastId, page),
            object : SimpleResponseCallback<ArrayList<VideoModel>>() {
                override fun onSuccess(t: ArrayList<VideoModel>?, info: ResponseCallback.ResponseInfo?) {
                    if (loadMore) {
                        // A null response is not treated as empty: it takes the else branch,
                        // clears the list, skips the let block and then checks recommendations
                        // with a size of 0.
                        if (t?.isEmpty() == true) {
                            videos.removeAll()
                            stateSubject.onNext(LoadResult.fromCode(4, page, "收藏为空"))
                            if (abTestEnabled) {
                                loadRecommendations("")
                            } else {
                                // This branch runs only when the flag is off, so setSelected
                                // always receives false here.
                                videos.add(CollectVideoData(null, null).apply { setSelected(abTestEnabled) })
                            }
                        } else {
                            videos.removeAll()
                            t?.let {
                                val newList = ArrayList<CollectVideoData>(it.size)
                                it.forEach { m ->
                                    newList.add(CollectVideoData(TDVideoModel.convertFromNet(m), null))
                                }
                                videos.addAll(newList)
                                stateSubject.onNext(LoadResult.fromCode(2, page, "加载成功"))
                            }
                            // Recommendations need fewer than 30 rows, the flag on, and a size no
                            // larger than favNum (30 when absent). For example, 12 favorites with
                            // favNum 20 passes (12 < 30, 12 <= 20) and seeds with the first vid,
                            // while 25 favorites with favNum 20 emits page end 1.
                            if (videos.size < 30 && abTestEnabled && videos.size <= (favNum?.toInt() ?: 30)) {
                                loadRecommendations(videos.firstOrNull()?.collectVideo?.vid)
                            } else {
                                pageEndSubject.onNext(1)
                            }
                        }
                    } else {
                        // On the append path a null response skips the let block but still emits
                        // the second state below.
                        if (t?.isEmpty() == true) {
                            stateSubject.onNext(LoadResult.fromCode(5, page, "没有更多了"))
                        } else {
                            t?.let {
                                val newList = ArrayList<TDVideoModel>(it.size)
                                it.forEach { m ->
                                    newList.add(TDVideoModel.convertFromNet(m))
                                }
                                newList.forEach { collect ->
                                    videos.add(CollectVideoData(collect, null))
                                }
                            }
                            stateSubject.onNext(LoadResult.fromCode(2, page, "加载完成"))
                        }
                    }
                }

                // Only a replace load reports failure and clears the list; a failed append emits
                // nothing.
                override fun onFailure(s: String?, errno: Int) {
                    if (loadMore) {
                        stateSubject.onNext(LoadResult.fromCode(4, page, "没有更多了"))
                        videos.removeAll()
                    }
                }
            }
        )
    }

    /**
     * Each call creates a new transformer and subscription, registered through autoDispose, and
     * only multi-action states that carry data reach handleRecData.
     */
    fun loadRecommendations(vid: String?) {
        PagedResultTransformer<Any, List<VideoModel>>()?.let {
            autoDispose(it.observe().filter {
                it.isMultiAction && it.data != null
            }.subscribe {
                handleRecData(it)
            })
            // A null seed vid is sent as an empty string.
            ApiClient.getInstance().basicService.downloadSuggest(vid ?: "")
                .executeAsAction(it::reduce, name = "loadRecData", holder = requestAction)
        }
    }

    /**
     * Recommendation positions are one-based strings: index 0 becomes "1", index 1 becomes "2".
     */
    private fun handleRecData(data: StateData<Any, List<VideoModel>>) {
        data.data?.let {
            val newList = ArrayList<CollectVideoData>(it.size)
            it.forEachIndexed { index, m ->
                newList.add(CollectVideoData(
                    null,
                    TDVideoModel.convertFromNet(m).apply {
                        this.position = (index + 1).toString()
                    }))
            }
            // The placeholder row goes in only when there are recommendations, yet page end 0 is
            // emitted even for an empty list.
            if (newList.isNotEmpty()) {
                videos.add(CollectVideoData(null, null).apply {
                    setSelected(abTestEnabled)
                })
            }
            videos.addAll(newList)
            pageEndSubject.onNext(0)
        }
    }

    /**
     * Indexes outside the list are ignored. The flip sets 1 to 0 and any other value to 1, and
     * rows without collectVideo stay unchanged but still trigger a count emission.
     */
    fun toggleSelection(position: Int) {
        if (position < 0 || position >= videos.size) return
        val vdata = videos[position]
        vdata.collectVideo?.selecttype = if (vdata.collectVideo?.selecttype == 1) 0 else 1
        videos[position] = vdata
        selectedCountSubject.onNext(countSelected())
    }

    fun countSelected(): Int = videos.count { it.collectVideo?.selecttype == 1 }

    private fun countWithVideo(): Int = videos.count { it.collectVideo != null }

    /**
     * With nothing selected this is never counted as all selected.
     */
    private fun isAllSelected(): Boolean = countSelected() > 0 && countSelected() == countWithVideo()

    /**
     * When everything is selected this returns the whole list, placeholders and recommendations
     * included, so callers must filter again.
     */
    private fun getSelectedItems(): List<CollectVideoData> {
        return if (isAllSelected()) videos
        else videos.filter { it.collectVideo?.selecttype == 1 }
    }

    fun deleteSelected() {
        val selected = getSelectedItems()
        if (selected.isEmpty()) {
            ToastUtil.getInstance().showToast5("至少选择1项")
            return
        }
        // Only rows marked 1 are kept here, and their vids are joined with commas, e.g. "a,b".
        val ids = selected.filter { it.collectVideo?.selecttype == 1 }
            .joinToString(",") { it.vid }
        unCollect(ids)
    }

    private fun unCollect(id: String) {
        ApiRequestHelper.getInstance().requestWithLoader(null,
            ApiRequestHelper.getBasicService2().unCollectList(id),
            object : SimpleResponseCallback<Any>() {
                // Selected favorites are removed only on success, but both outcomes go through
                // removeInvalid and so leave edit mode.
                override fun onSuccess(t: Any?, info: ResponseCallback.ResponseInfo?) {
                    ToastUtil.getInstance().showToast5("取消收藏成功")
                    videos.removeAll(videos.filter { it.collectVideo?.selecttype == 1 })
                    removeInvalid()
                }

                override fun onFailure(s: String?, errno: Int) {
                    ToastUtil.getInstance().showToast5(s)
                    removeInvalid()
                }
            })
    }

    /**
     * Drops placeholders, then every recommendation, leaving only favorites; exitEditMode then
     * rebuilds the recommendation block when the flag is on.
     */
    private fun removeInvalid() {
        videos.removeAll(videos.filter { it.collectVideo == null && it.recVideo == null })
        videos.removeAll(videos.filter { it.recVideo != null })

        exitEditMode()
    }

    private val requestAction = ActionHolder()
    /**
     * Edit mode cannot start on an empty list.
     */
    fun enterEditMode() {
        if (videos.isEmpty()) return
        _editMode = true
        editModeSubject.onNext(_editMode)
    }

    /**
     * Resets every selection, so the count emitted is 0, and notifyReset redraws all rows. When
     * the flag is on, recommendations are then reloaded, seeded by the first row's vid if it is a
     * favorite and by an empty string otherwise.
     */
    fun exitEditMode() {
        _editMode = false
        videos.forEach { it.collectVideo?.selecttype = 0 }
        selectedCountSubject.onNext(countSelected())
        videos.notifyReset()
        editModeSubject.onNext(_editMode)
        if (abTestEnabled) {
            if (videos.isEmpty() || videos[0].collectVideo == null) {
                loadRecommendations("")
            } else {
                loadRecommendations(videos[0].collectVideo?.vid)
            }
        }
    }

    companion object

}
