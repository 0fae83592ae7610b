/*
 * Turns a tracked request state into the StateData the UI reads, applying the server's response
 * code. Loading states pass through with no data. A success whose model has code 0 becomes a
 * success carrying its list, end id, message, extra param and page size. Code 2 logs the user out
 * and becomes a login-expired failure, and any other code becomes a code-error failure; non-zero
 * codes and transport failures are reported through ApiRequestHelper.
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

object ResultMapper : (ActionTracker<Any>) -> StateData<Any, Any?> {
    override fun invoke(action: ActionTracker<Any>): StateData<Any, Any?> {
        val result = action.action
        return when (result) {
            is Uninitialized, is Loading -> StateData(data = null, action = result)
            is Success -> {
                // The tracked data is treated as a BaseModel; a null model ends in the final
                // failure branch.
                val model = result.data as BaseModel<*>?
                model?.pagesize?.let {
                    (result.param as? Wrapper<*>)?.run {
                        // A Wrapper parameter only takes the page size while its position is still
                        // -1, so a position set earlier is kept.
                        if (position == -1) {
                            position = it
                        }
                    }
                }
                // Elvis binds tighter than !=, so a null model is reported with code 2 while
                // ending in the final branch with code -1.
                if (model?.code ?: 2 != 0) ApiRequestHelper.reportNetworkError(
                    model?.code ?: 2,
                    model?.msg,
                    action.requestTag
                )
                if (model != null && model.code == 2) {
                    // Any exception from these side effects is printed, and the failure state
                    // below is still returned.
                    try {
                        GlobalApplication.getAppContext()
                            .sendBroadcast(Intent("com.bokecc.dance.logoutorlogout"))
                        AccountUtils.clearAccount()
                        ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), model.msg)
                        IntentUtils.showLogin(GlobalApplication.getAppContext())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Keeps the page size but no data; errorCode maps LoginExpiredException back
                    // to 2.
                    StateData(
                        data = null,
                        action = Fail(
                            result.param,
                            LoginExpiredException("登录已过期")
                        ), pageSize = model.pagesize
                    )
                } else if (model != null && model.code == 0) {
                    val m = result.data as BaseModel<Any>?
                    StateData(
                        data = m?.datas,
                        action = result,
                        // an answer without endid (or msg) keeps StateData's defaults
                        endId =  model.endid ?: "",
                        msg =  model.msg ?: "加载成功",
                        ext =  model.param,
                        pageSize = model.pagesize
                    )
                } else {
                    // Any other code, e.g. 5 with msg "no item", yields CodeErrorException(5, "no
                    // item"), which errorCode and errorMessage expose.
                    StateData(
                        data = null,
                        action = Fail(
                            result.param,
                            CodeErrorException(model?.code ?: -1, model?.msg ?: "操作失败")
                        )
                    )
                }
            }
            is Fail -> {
                // Transport failures are reported with code -4 and the error text, then passed
                // through unchanged.
                ApiRequestHelper.reportNetworkError(-4, result.error.toString(), action.requestTag)
                StateData(data = null, action = result)
            }
        }
    }
}
