/*
 * Loads pages of fitness videos and keeps them in an observable list that the UI can bind to.
 * loadFitVideos sends the request through ApiRequestHelper. Its callback either replaces the list
 * (refresh) or appends to it (later pages), then emits a LoadResult status on listSubject.
 * convertVideos turns network VideoModel items into TDVideoModel rows and numbers them from the
 * list's current size, so the list must be cleared before a refreshed page is converted. The full
 * FdVideoModel response also goes to fitVideoSubject, but only after a non-empty refresh.
 */
package com.bokecc.fitness.viewmodel

import com.bokecc.arch.adapter.LoadResult
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.models.TDVideoModel
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.model.FdVideoModel
import com.ixdatia.datasdk.model.SurveyModel
import com.ixdatia.datasdk.model.VideoModel
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class FitnessListVM(private val activity: BaseActivity) : RxViewModel() {

    val videoList = MutableObservableList<TDVideoModel>()

    val fitVideoSubject: PublishSubject<FdVideoModel> = PublishSubject.create()
    /**
     * BehaviorSubject keeps the latest LoadResult, so a UI that subscribes late still gets the
     * last status.
     */
    private val listSubject: BehaviorSubject<LoadResult> = BehaviorSubject.create()
    private val surveySubject: PublishSubject<SurveyModel> = PublishSubject.create()

    /**
     * hide() hands out a plain Observable, so callers can subscribe but cannot push events through
     * it; the two getters below work the same way.
     */
    val listObservable: Observable<LoadResult>
        get() = listSubject.hide()

    val fitVideoObservable: Observable<FdVideoModel>
        get() = fitVideoSubject.hide()

    val surveyObservable: Observable<SurveyModel>
        get() = surveySubject.hide()

    /**
     * isRefresh chooses between replacing the list and appending to it; page is copied into every
     * LoadResult and every converted item.
     */
    fun loadFitVideos(page: Int, isRefresh: Boolean, size: Int) {
        ApiRequestHelper.getInstance().requestWithLoader(
            activity,
            ApiRequestHelper.getBasicService2().getFitVideoList(page, size),
            object : SimpleResponseCallback<FdVideoModel>() {
                override fun onSuccess(data: FdVideoModel?, rinfo: ResponseCallback.ResponseInfo?) {
                    if (isRefresh) {
                        // An empty refresh wipes the old rows and reports status 4, so stale
                        // videos do not stay in the list.
                        if (data == null || data.list.isNullOrEmpty()) {
                            videoList.removeAll()
                            listSubject.onNext(
                                LoadResult.fromCode(
                                    4,
                                    page,
                                    "未获取到视频信息"
                                )
                            )
                        } else {
                            data?.list?.let {
                                // Clearing before convertVideos runs makes its position numbering
                                // restart at 1 for the refreshed page.
                                videoList.removeAll()
                                videoList.reset(convertVideos(it, page))
                            }
                            listSubject.onNext(
                                LoadResult.fromCode(
                                    2,
                                    page,
                                    "加载成功"
                                )
                            )
                            // Only a non-empty refresh publishes the raw response; later pages
                            // never reach fitVideoSubject.
                            fitVideoSubject.onNext(data)
                        }
                    } else {
                        // For a later page, an empty result reports status 5 and leaves the rows
                        // already loaded untouched.
                        if (data == null || data.list.isNullOrEmpty()) {
                            listSubject.onNext(
                                LoadResult.fromCode(
                                    5,
                                    page,
                                    "没有更多了"
                                )
                            )
                        } else {
                            data?.list?.let {
                                videoList.addAll(convertVideos(it, page))
                            }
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

                override fun onFailure(s: String?, code: Int) {
                    // A failed refresh emits status 3 only when a message came back, yet clears
                    // the list either way; a failed later page always emits status 3 and keeps the
                    // list.
                    if (isRefresh) {
                        s?.let {
                            listSubject.onNext(LoadResult.fromCode(3, page))
                        }
                        videoList.removeAll()
                    } else {
                        listSubject.onNext(LoadResult.fromCode(3, page))
                    }
                }
            })
    }

    private fun convertVideos(
        list: List<VideoModel>?,
        page: Int
    ): List<TDVideoModel> {
        val resultList = ArrayList<TDVideoModel>()
        // Numbering continues from the rows already held: with 10 rows and 3 new items, the new
        // positions are 11, 12 and 13.
        var positionIndex = videoList.size
        list?.forEach {
            val model = TDVideoModel.convertFromNet(it)
            // 去广告模式下跳过广告条目
            if (GlobalApplication.getGlobalApp().isClearAd() && model.item_type == 7) {
                return@forEach
            }
            positionIndex++
            model.page = page.toString()
            model.position = positionIndex.toString()
            resultList.add(model)
        }
        return resultList
    }
}
