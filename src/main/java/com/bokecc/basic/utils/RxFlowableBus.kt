/*
 * A process-wide bus: post feeds one lazily created processor, and toFlowable returns only the
 * items that are instances of the given class.
 */
package com.bokecc.basic.utils

import io.reactivex.Flowable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor

class RxFlowableBus private constructor() {
    /**
     * Delivers only the items posted after subscribing. toSerialized lets post run from several
     * threads.
     */
    private val subject: FlowableProcessor<Any> = PublishProcessor.create<Any>().toSerialized()
    fun post(o: Any) {
        subject.onNext(o)
    }

    fun <T> toFlowable(c: Class<T>): Flowable<T> {
        return subject.ofType(c)
    }

    companion object {
        private val BUS: RxFlowableBus by lazy {
            RxFlowableBus()
        }

        @JvmStatic
        val instance: RxFlowableBus
            get() = BUS
    }
}
