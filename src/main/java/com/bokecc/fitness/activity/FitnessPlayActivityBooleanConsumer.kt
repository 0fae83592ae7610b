/*
 * Consumer of Boolean results that ignores every value it receives, null included.
 */
package com.bokecc.fitness.activity

import io.reactivex.functions.Consumer

internal object FitnessPlayActivityBooleanConsumer : Consumer<Boolean> {
    override fun accept(t: Boolean?) {
        // 结果不做处理
    }
}
