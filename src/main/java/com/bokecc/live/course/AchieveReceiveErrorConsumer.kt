/*
 * Error callback for the achievement-claim request; every error goes to handleError, which does
 * nothing with it.
 */
package com.bokecc.live.course

import io.reactivex.functions.Consumer

/**
 * @description 领取成就ErrorConsumer
 */
internal object AchieveReceiveErrorConsumer : Consumer<Throwable> {

    fun handleError(e: Throwable) {
    }

    override fun accept(error: Throwable) {
        this.handleError(error)
    }
}
