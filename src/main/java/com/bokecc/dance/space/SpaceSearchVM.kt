/*
 * Loads paged space-search results and exposes them as an observable video list plus a stream of
 * load states. loadSearchPage reads the page number from the request map, emits a loading state,
 * and sends the whole map to spaceSearch. It then replaces or extends the list and emits a result
 * code. Because resultSubject is a BehaviorSubject, a new observer of observeResults first
 * receives the latest state.
 */
package com.bokecc.dance.space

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

class SpaceSearchVM(private val activity: BaseActivity) : RxViewModel() {

    private val resultSubject = BehaviorSubject.create<LoadResult>()

    val videos = MutableObservableList<TDVideoModel>()

    fun observeResults() : Observable<LoadResult> = resultSubject.hide()

    fun loadSearchPage(map: Map<String, Any?>) {
        // The map must hold "page" as an Int. A missing key or another type fails at this cast.
        val page = map.get("page") as Int
        // Pages 1 or lower replace the list. For example, page 2 appends to it.
        val isFresh = page <= 1
        // The loading state goes out before the request, so observers see it even if the reply is
        // immediate.
        resultSubject.onNext(LoadResult.fromCode(1, page, "正在加载更多"))
        ApiRequestHelper.getInstance().requestWithLoader(activity,
                ApiRequestHelper.getBasicService2().spaceSearch(map),
                object : SimpleResponseCallback<ArrayList<VideoModel>>() {
                    override fun onSuccess(data: ArrayList<VideoModel>?, rspInfo: ResponseCallback.ResponseInfo?) {
                        handleResult(data, rspInfo)
                    }

                    private fun handleResult(model: ArrayList<VideoModel>?, rspInfo: ResponseCallback.ResponseInfo?) {
                        if (isFresh) {
                            if (model!!.isEmpty()) {
                                videos.clear()
                                resultSubject.onNext(LoadResult.fromCode(4, page, "未搜索到相关内容"))
                            } else {
                                // reset swaps in the whole converted page at once, dropping any
                                // earlier results.
                                videos.reset(model.map { TDVideoModel.convertFromNet(it) })
                                resultSubject.onNext(LoadResult.fromCode(2, page, "加载成功"))
                            }
                        } else {
                            if (model!!.isEmpty()) {
                                resultSubject.onNext(LoadResult.fromCode(5, page, "没有更多了"))
                            } else {
                                // Appends keep the earlier pages in place.
                                videos.addAll(model.map { TDVideoModel.convertFromNet(it) })
                                resultSubject.onNext(LoadResult.fromCode(2, page, "加载完成"))
                            }
                        }
                    }

                    // A failed first page clears the list and emits the same code as an empty
                    // result. A failed later page keeps the loaded videos and passes the error
                    // text through.
                    override fun onFailure(error: String?, code: Int) {
                        if (isFresh) {
                            resultSubject.onNext(LoadResult.fromCode(4, page, "没有更多了"))
                            videos.clear()
                        } else {
                            resultSubject.onNext(LoadResult.fromCode(3, page, error))
                        }
                    }
                }
        )
    }
}
