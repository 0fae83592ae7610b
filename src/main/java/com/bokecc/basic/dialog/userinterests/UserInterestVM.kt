/*
 * Loads the interest groups when constructed and publishes the outcome as a stream of LoadResult
 * values. The experiment flags choose the request parameter. On success either all groups or only
 * the first are appended to interests before the success result is emitted. Because subject is a
 * BehaviorSubject, an observer that subscribes after the load still receives the latest result.
 */
package com.bokecc.basic.dialog.userinterests

import com.bokecc.arch.adapter.LoadResult
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.model.UserInterestsModel
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class UserInterestVM(private val activity: BaseActivity): RxViewModel() {

    /**
     * Only ever appended to, so a second loadUserInterests call adds its groups after those from
     * the first load.
     */
    val interests = MutableObservableList<UserInterestsModel>()

    private val subject: BehaviorSubject<LoadResult> = BehaviorSubject.create()

    val observable: Observable<LoadResult>
        get() = subject.hide()

    init {
        loadUserInterests()
    }

    fun loadUserInterests() {
        var num =0

        // New1 is checked first, so the parameter is 1 when both flags are on and stays 0 when
        // neither is.
        if(ABParamManager.isInterestTagNew1()) {
            num = 1
        }else if(ABParamManager.isInterestTagNew2()){
            num = 2
        }

        ApiRequestHelper.getInstance().requestWithLoader(
                activity,
                ApiRequestHelper.getBasicService2().getUserInterests(num),
                object : ResponseCallback<List<UserInterestsModel>> {
                    override fun onSuccess(data: List<UserInterestsModel>?, info: ResponseCallback.ResponseInfo?) {
                        data.apply {
                            when {
                                // Null data and an empty list report different codes (3 and 5),
                                // and interests is left unchanged in both cases.
                                this == null -> subject.onNext(LoadResult.fromCode(3, 1, "加载失败"))
                                isEmpty() -> subject.onNext(LoadResult.fromCode(
                                        5,
                                        1,
                                        "没有更多了"
                                ))
                                else -> {
                                    data?.apply {
                                        when {
                                            // Without New2 only the first group is kept;
                                            // subList(0,1) cannot go out of range because the
                                            // empty case was handled above.
                                            ABParamManager.isInterestTagNew2() -> interests.addAll(data)
                                            else -> interests.addAll(data.subList(0,1))
                                        }
                                    }
                                    // Success is emitted only after interests is filled, so
                                    // observers reacting to code 2 already see the groups.
                                    subject.onNext(LoadResult.fromCode(
                                            2,
                                            1,
                                            "加载成功"
                                    ))
                                }
                            }
                        }
                    }

                    override fun onFailure(message: String?, code: Int) {
                        // Failures reuse code 3 and carry the message, which may be null.
                        subject.onNext(LoadResult.fromCode(3, 1, message))
                    }
                }
        )
    }
}
