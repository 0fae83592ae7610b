/*
 * Binds ActionReducer to ResultMapper so each tracked BaseModel request yields StateData; the
 * unchecked cast narrows the mapper's Any types to M and R.
 */
package com.bokecc.live

import com.bokecc.arch.adapter.StateData
import com.ixdatia.android.arch.action.ActionTracker
import com.ixdatia.android.arch.data.ActionReducer
import com.ixdatia.datasdk.model.BaseModel

@Suppress("UNCHECKED_CAST")
class LiveListLoader<M, R>(checkLogin: Boolean = false) :
    ActionReducer<BaseModel<R>, StateData<M, R>>(checkLogin, ResultMapper as (ActionTracker<Any>) -> StateData<M, R>)
