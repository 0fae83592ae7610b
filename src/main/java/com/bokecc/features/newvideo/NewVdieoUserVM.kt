/*
 * Fetches a list of new-video users with a loader request, stores a non-empty result in an
 * observable list and publishes each outcome as a LoadResult that a late subscriber still
 * receives. One shared instance serves every caller.
 */
package com.bokecc.features.newvideo

import com.bokecc.arch.adapter.LoadResult
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.model.NewVideoUserModel
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class NewVdieoUserVM private constructor() : RxViewModel() {
    /**
     * Keeps the latest outcome for new subscribers; emits nothing before the first load returns.
     */
    private val resultSubject: BehaviorSubject<LoadResult> = BehaviorSubject.create()

    val users = MutableObservableList<NewVideoUserModel>()

    /**
     * hide() stops subscribers from pushing results into the subject.
     */
    fun observeResults(): Observable<LoadResult> {
        return resultSubject.hide()
    }

    fun loadNewVideoUsers(activity: BaseActivity) {
        ApiRequestHelper.getInstance().requestWithLoader(activity,
                ApiRequestHelper.getBasicService2().newVideoUsers,
                object : SimpleResponseCallback<List<NewVideoUserModel>>() {
                    override fun onSuccess(data: List<NewVideoUserModel>?, info: ResponseCallback.ResponseInfo?) {
                        // A missing list is reported the same way as an empty one
                        if (data == null || data.isEmpty()) {
                            resultSubject.onNext(LoadResult.fromCode(4, 1, "数据为空"))
                        } else {
                            // Set before the success result is emitted, so subscribers reacting to
                            // it see the new list.
                            users.reset(data)
                            resultSubject.onNext(LoadResult.fromCode(2, 1, "加载成功"))
                        }
                    }

                    override fun onFailure(message: String?, code: Int) {
                        // The message may be null; users keep their earlier contents.
                        resultSubject.onNext(LoadResult.fromCode(3, 1, message))
                    }
                })
    }

    companion object {
        val instance: NewVdieoUserVM = NewVdieoUserVM()
    }
}
