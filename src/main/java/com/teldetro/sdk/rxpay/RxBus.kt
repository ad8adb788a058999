/*
 * One shared event bus: post feeds any object into a single processor, and toObservable gives each
 * subscriber only the events of the requested class.
 */
package com.teldetro.sdk.rxpay

import io.reactivex.Flowable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor

class RxBus private constructor() {

    /**
     * A PublishProcessor replays nothing, so a subscriber sees only events posted after it
     * subscribes.
     */
    private val bus: FlowableProcessor<Any> = PublishProcessor.create<Any>()

    fun post(obj: Any) {
        bus.onNext(obj)
    }

    fun <T> toObservable(tClass: Class<T>): Flowable<T> {
        return bus.ofType(tClass)
    }

    // Lazily created holder of the single bus instance
    private object Holder {
        val instance = RxBus()
    }

    companion object {

        fun getInstance(): RxBus {
            return Holder.instance
        }
    }


}
