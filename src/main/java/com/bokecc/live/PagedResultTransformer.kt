/*
 * ActionTransformer that maps each tracked BaseModel request to a StateData through
 * ActionResultMapper, and forwards the ensure flag, which defaults to false.
 */
package com.bokecc.live

import com.bokecc.arch.adapter.StateData
import com.ixdatia.android.arch.action.ActionTracker
import com.ixdatia.android.arch.rx.ActionTransformer
import com.ixdatia.datasdk.model.BaseModel

class PagedResultTransformer<M, R>(ensure: Boolean = false) : ActionTransformer<BaseModel<R>, StateData<M, R>>(ensure, ActionResultMapper as (ActionTracker<Any>) -> StateData<M, R>)
