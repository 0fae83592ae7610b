/*
 * Loads the sections of one video and publishes both the list and a load state. loadSections
 * empties sections and then sends the request through requestWithLoader with activity as host. The
 * callback fills sections and pushes a LoadResult to stateSubject, which observers read through
 * observeState. Items are added before the state is emitted, so a subscriber that reacts to
 * success already sees them.
 */
package com.bokecc.dance.activity.localPlayer

import com.bokecc.arch.adapter.LoadResult
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.model.VideoSectionModel
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class SectionPLayVM(private val activity: BaseActivity) : RxViewModel() {

    /**
     * BehaviorSubject replays the latest state to each new subscriber, so a late subscriber still
     * gets the last result.
     */
    private val stateSubject = BehaviorSubject.create<LoadResult>()
    val sections = MutableObservableList<VideoSectionModel>()
    fun observeState(): Observable<LoadResult> = stateSubject.hide()

    fun loadSections(vid:String){
            // Clearing before the request stops a repeated call from appending to an earlier
            // video's sections.
            if (!sections.isEmpty()) {
                sections.clear()
            }
        ApiRequestHelper.getInstance().requestWithLoader(activity, ApiRequestHelper.getBasicService2().getVideoSection(vid), object :
            SimpleResponseCallback<List<VideoSectionModel>>() {
            override fun onSuccess(data: List<VideoSectionModel>?, info: ResponseCallback.ResponseInfo?) {
                onSectionsLoaded(data, info)
            }

            fun onSectionsLoaded(data: List<VideoSectionModel>?, info: ResponseCallback.ResponseInfo?) {
                // A null body throws instead of emitting a state; an empty list emits code 5 with
                // a "no more" message and leaves sections empty.
                if (data == null) throw NullPointerException()
                if (data.isEmpty()) {
                    stateSubject.onNext(LoadResult.fromCode(5, 1, "没有更多了"))
                } else {
                    sections.addAll(data)
                    stateSubject.onNext(LoadResult.fromCode(2, 1, "加载成功"))
                }
            }

            // A failure emits code 3 with source as the message, and sections stay cleared.
            override fun onFailure(source: String?, code: Int) {
                stateSubject.onNext(LoadResult.fromCode(3, 1, source))
            }
        })
    }
}
