/*
 * Success callback for the achievement-claim request made by CourseAchieveDialog; accept passes
 * the response model to handleReceive, which does nothing with it.
 */
package com.bokecc.live.course

import com.ixdatia.datasdk.model.BaseModel
import io.reactivex.functions.Consumer

internal object AchieveReceiveConsumer : Consumer<BaseModel<Any>> {

    fun handleReceive(model: BaseModel<Any>) {
    }

    override fun accept(model: BaseModel<Any>) {
        this.handleReceive(model)
    }
}
