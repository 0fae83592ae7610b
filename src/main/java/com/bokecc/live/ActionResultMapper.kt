/*
 * Converts an ActionTracker's action into a StateData for paged list streams: Uninitialized and
 * Loading pass through with no data, a Success is judged by its BaseModel code, and any other
 * action is treated as a Fail and reported. A success with code 0 and non-null datas becomes a
 * data-bearing state. Every other success becomes a Fail carrying LoginExpiredException,
 * DataNotFoundException or CodeErrorException. invoke delegates to toPagedResult, so the object
 * itself can be passed as the mapping function.
 */
package com.bokecc.live

import android.content.Intent
import com.bokecc.arch.adapter.Wrapper
import com.bokecc.arch.adapter.StateData
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.app.GlobalApplication
import com.ixdatia.android.arch.action.ActionAsync
import com.ixdatia.android.arch.action.ActionTracker
import com.ixdatia.android.arch.action.Fail
import com.ixdatia.android.arch.action.Loading
import com.ixdatia.android.arch.action.Success
import com.ixdatia.android.arch.action.Uninitialized
import com.ixdatia.datasdk.model.BaseModel

/**
 * ActionTracker 到 StateData 的转换
 */
object ActionResultMapper : (ActionTracker<Any>) -> StateData<Any?, Any?> {

    fun toPagedResult(tracker: ActionTracker<Any>): StateData<Any?, Any?> {
        return when (tracker.action) {
            is Uninitialized -> {
                StateData(null, tracker.action)
            }
            is Loading -> {
                StateData(null, tracker.action)
            }
            is Success -> {
                val result = tracker.action as Success<*>
                var position: Int? = null
                if (result.data as BaseModel<*>? != null && (result.data as BaseModel<*>).pagesize != null) {
                    position = result.data.pagesize
                    // A Wrapper param whose position is still -1 takes the page size; for example,
                    // pagesize 20 sets position to 20. Any other position is left alone.
                    if ((result.param as? Wrapper<*>)?.position == -1) result.param.position = position!!
                }
                // The elvis operator binds before !=, so a null model counts as code 2 and is
                // reported; only code 0 skips the report.
                if (result.data?.code ?: 2 != 0) { // 非正常数据
                    ApiRequestHelper.reportNetworkError(result.data?.code ?: 2, result.data?.msg, tracker.requestTag)
                }
                val model = result.data as BaseModel<*>?
                if (model?.code == 2) { // 登录过期
                    // Failures in the logout broadcast, the toast or the login launch are only
                    // printed, so the Fail state below is still returned.
                    try {
                        val intent = Intent("com.bokecc.dance.logoutorlogout")
                        GlobalApplication.getAppContext().sendBroadcast(intent)
                        AccountUtils.clearAccount()
                        ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), (result.data as BaseModel<*>).msg)
                        IntentUtils.showLogin(GlobalApplication.getAppContext())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    StateData(null, Fail(result.param, LoginExpiredException("登录已过期")), pageSize = (result.data as BaseModel<*>).pagesize)
                } else if (model?.code == 0) { // 正常结果
                    if (result.data?.datas == null) { // 无数据
                        StateData(null, Fail(result.param, DataNotFoundException("没有找到数据")))
                    } else {
                        StateData(result.data?.datas, result, model.endid, model.msg, model.param, model.pagesize)
                    }
                } else { // 其他结果
                    // A null model lands here with code -1 and the default message, because
                    // neither code check above matched.
                    val code = model?.code ?: -1
                    val msg = model?.msg ?: "操作失败"
                    StateData(null, Fail(result.param, CodeErrorException(code, msg)))
                }
            }
            else -> { // 请求失败
                // Any action other than the three above is cast to Fail; an action of another type
                // would throw ClassCastException.
                val failState = tracker.action as Fail<*>
                ApiRequestHelper.reportNetworkError(-4, failState.error.toString(), tracker.requestTag)
                StateData(null, tracker.action)
            }
        }
    }

    override fun invoke(tracker: ActionTracker<Any>): StateData<Any?, Any?> {
        return toPagedResult(tracker)
    }

}
