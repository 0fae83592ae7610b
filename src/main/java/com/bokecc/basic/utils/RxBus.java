package com.bokecc.basic.utils;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * App-wide event bus: one bus behind every accessor; subscribers get posted objects of the class
 * they ask for.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    /** Serialized so post may be called from any thread. */
    private final FlowableProcessor<Object> processor = PublishProcessor.create().toSerialized();

    private RxBus() {
    }

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public static RxBus getBusLazy() {
        return INSTANCE;
    }

    public static RxBus getDefault() {
        return INSTANCE;
    }

    public static RxBus get() {
        return INSTANCE;
    }

    public static RxBus obs() {
        return INSTANCE;
    }

    public void post(Object event) {
        processor.onNext(event);
    }

    public <T> Flowable<T> toFlowable(Class<T> type) {
        return processor.ofType(type);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        return processor.ofType(type).toObservable();
    }

    public <T> Observable<T> observe(Class<T> type) {
        return toObservable(type);
    }
}
