/*
 * Keeps a list of the user's collected albums and publishes its load state, selected count and
 * remaining count as Rx streams. loadFavAlbums fetches a page through ApiRequestHelper and either
 * replaces or extends albums, then emits a LoadResult. Selection flags live on each SpecialModel.
 * toggleSelection and selectAll change those flags and emit the new selected count.
 * cancelFavAlbums sends the selected ids and, once the server replies, drops those items and emits
 * the new list size.
 */
package com.bokecc.dance.album

import com.bokecc.arch.adapter.LoadResult
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.model.SpecialModel
import io.reactivex.Observable

class AlbumCollectVM(private val activity: BaseActivity) : RxViewModel() {
    val albums = MutableObservableList<SpecialModel>()
    /**
     * BehaviorSubject replays the latest LoadResult to new subscribers, while the two
     * PublishSubjects below reach only subscribers present when a value is emitted.
     */
    private val stateSubject = io.reactivex.subjects.BehaviorSubject.create<LoadResult>()
    fun observeState(): Observable<LoadResult> = stateSubject.hide()
    private val selectedCountSubject = io.reactivex.subjects.PublishSubject.create<Int>()
    fun observeSelectedCount(): Observable<Int> = selectedCountSubject.hide()
    private val countSubject = io.reactivex.subjects.PublishSubject.create<Int>()
    fun observeCount(): Observable<Int> = countSubject.hide()

    fun loadFavAlbums(page: Int, loadMore: Boolean) {
        ApiRequestHelper.getInstance()
            .requestWithLoader(activity, ApiRequestHelper.getBasicService2().favAlbumList("$page"),
                object : SimpleResponseCallback<List<SpecialModel>>() {
                    override fun onSuccess(
                        data: List<SpecialModel>?,
                        info: ResponseCallback.ResponseInfo?
                    ) {
                        // With loadMore true, the fetched page replaces the whole list and an
                        // empty result clears it; with loadMore false, the page is appended and an
                        // empty result leaves the list as it was.
                        if (loadMore) {
                            if (data.isNullOrEmpty()) {
                                albums.removeAll()
                                stateSubject.onNext(LoadResult.fromCode(4, page, "未获取到专辑收藏信息"))
                            } else {
                                albums.reset(data)
                                stateSubject.onNext(LoadResult.fromCode(2, page, "加载成功"))
                            }
                        } else {
                            if (data.isNullOrEmpty()) {
                                stateSubject.onNext(LoadResult.fromCode(5, page, "没有更多了"))
                            } else {
                                albums.addAll(data)
                                stateSubject.onNext(LoadResult.fromCode(2, page, "加载成功"))
                            }
                        }
                    }

                    override fun onFailure(code: String?, msg: Int) {
                        if (loadMore) {
                            // A state is emitted whatever the code, and the list is cleared.
                            stateSubject.onNext(LoadResult.fromCode(3, page, code))
                            albums.removeAll()
                        } else {
                            stateSubject.onNext(LoadResult.fromCode(3, page, code))
                        }
                    }
                })
    }

    fun cancelFavAlbums() {
        // Joins the ids of selected albums with commas, so selected ids a and c give "a,c"; it
        // stays null when nothing is selected, and then no request is sent.
        var ids: String? = null
        for (i in 0 until albums.size) {
            if (albums[i].isSelected) {
                if (null == ids) ids = albums[i].id
                else ids += ",${albums[i].id}"
            }
        }
        if (null != ids) {
            ApiRequestHelper.getInstance()
                .requestWithLoader(activity, ApiRequestHelper.getBasicService2().favAlbumCancel(ids),
                    object : SimpleResponseCallback<Any>() {
                        override fun onSuccess(data: Any?, info: ResponseCallback.ResponseInfo?) {
                            // Items are removed only after the server replies, using the selection
                            // flags as they stand at that moment.
                            val iterator = albums.iterator()
                            while (iterator.hasNext()) {
                                if (iterator.next().isSelected) {
                                    iterator.remove()
                                }
                            }
                            // A single reset notification follows the loop rather than one per
                            // removed item.
                            albums.notifyReset()
                            countSubject.onNext(albums.size)
                        }

                        // On failure nothing changes: items stay in the list and remain selected.
                        override fun onFailure(code: String?, msg: Int) {
                        }

                    })
        }
    }

    fun toggleSelection(i: Int) {
        // An index at or past the end is ignored, and no count is emitted.
        if (i >= albums.size) return
        val model = albums[i]
        model.isSelected = !model.isSelected
        albums[i] = model
        selectedCountSubject.onNext(countSelected())
    }

    fun countSelected(): Int {
        var count = 0
        // Maps each item to 1 or 0 and sums the results, so three selected items out of five give
        // 3 and an empty list gives 0.
        albums.map { if (it.isSelected) 1 else 0 }.forEach {
            count += it
        }
        return count
    }

    fun selectAll(selected: Boolean) {
        albums.forEach {
            it.isSelected = selected
        }
        // The flags were changed in place on each model, so one reset notification refreshes every
        // row.
        albums.notifyReset()
        selectedCountSubject.onNext(countSelected())
    }
}
