/*
 * Loads pages of new videos into an observable list and reports each load's outcome as a
 * LoadResult on listSubject. A query string may filter the results. loadNewVideos sends the
 * request through ApiRequestHelper. Its callback replaces the list on refresh and appends to it on
 * later pages. convertVideos numbers each converted item from the list's current size, so the list
 * is cleared before a refreshed page is converted.
 */
package com.bokecc.fitness.viewmodel

import com.bokecc.arch.adapter.LoadResult
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.models.TDVideoModel
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.model.VideoModel
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class NewVideoListVM(private val activity: BaseActivity) : RxViewModel() {

    val videoList = MutableObservableList<TDVideoModel>()

    /**
     * Holds the latest load status and replays it to any new subscriber of listObservable.
     */
    private val listSubject: BehaviorSubject<LoadResult> = BehaviorSubject.create()

    val listObservable: Observable<LoadResult>
        get() = listSubject.hide()

    /**
     * query is passed unchanged to getNewVideos and may be null.
     */
    fun loadNewVideos(page: Int, isRefresh: Boolean, query: String?) {
        ApiRequestHelper.getInstance().requestWithLoader(
            activity,
            ApiRequestHelper.getBasicService2().getNewVideos(page, query),
            object : SimpleResponseCallback<List<VideoModel>>() {
                override fun onSuccess(data: List<VideoModel>?, rinfo: ResponseCallback.ResponseInfo?) {
                    if (isRefresh) {
                        // A refresh that returns a null or empty list clears the old rows and
                        // emits status 4.
                        if (data.isNullOrEmpty()) {
                            videoList.removeAll()
                            listSubject.onNext(
                                LoadResult.fromCode(
                                    4,
                                    page,
                                    "未获取到专辑收藏信息"
                                )
                            )
                        } else {
                            // Emptying the list first lets convertVideos number the new page from
                            // 1.
                            videoList.removeAll()
                            videoList.reset(convertVideos(data, page))
                            listSubject.onNext(
                                LoadResult.fromCode(
                                    2,
                                    page,
                                    "加载成功"
                                )
                            )
                        }
                    } else {
                        // An empty later page emits status 5 and keeps the existing rows.
                        if (data.isNullOrEmpty()) {
                            listSubject.onNext(
                                LoadResult.fromCode(
                                    5,
                                    page,
                                    "没有更多了"
                                )
                            )
                        } else {
                            videoList.addAll(convertVideos(data, page))
                            listSubject.onNext(
                                LoadResult.fromCode(
                                    2,
                                    page,
                                    "加载成功"
                                )
                            )
                        }
                    }
                }

                override fun onFailure(message: String?, code: Int) {
                    // On a failed refresh, the fixed message is emitted only when the server's
                    // message is non-null, and the list is cleared either way. A failed later page
                    // forwards the server's message, which may be null.
                    if (isRefresh) {
                        message?.let {
                            listSubject.onNext(LoadResult.fromCode(3, page, "加载失败"))
                        }
                        videoList.removeAll()
                    } else {
                        listSubject.onNext(LoadResult.fromCode(3, page, message))
                    }
                }
            })
    }

    private fun convertVideos(
        list: List<VideoModel>?,
        page: Int
    ): List<TDVideoModel> {
        val resultList = ArrayList<TDVideoModel>()
        // Positions run on from the current size: 20 rows plus 2 new items gives positions 21 and
        // 22. No item is filtered out here, unlike FitnessListVM, so every input item gets a
        // position.
        var positionIndex = videoList.size
        list?.forEach {
            positionIndex++
            val model = TDVideoModel.convertFromNet(it)
            model.page = page.toString()
            model.position = positionIndex.toString()
            resultList.add(model)
        }
        return resultList
    }
}
