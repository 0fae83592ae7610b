/*
 * Runs RxJava timers whose ticks are delivered on the Android main thread, and registers their
 * subscriptions with a DisposableManager context so the owner can cancel them. startTimer fires
 * once after a delay and startInterval fires repeatedly. Both return the subscription, or null
 * when the context is not a DisposableManager. countdown returns an Observable that counts down
 * once per second.
 */
package com.bokecc.live.helper;

import android.content.Context;
import android.util.Log;

import com.bokecc.basic.rpc.DisposableManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class TimerHelper {
    public static final String TAG = "d";

    /**
     * 开启定时器
     *
     * @param context
     * @param delay    延迟时间 / ms
     * @param listener
     * @return
     */
    public static Disposable startTimer(Context context, long delay, TickListener listener) {
        // The one-element array lets the anonymous observer store the subscription it receives, so
        // its later callbacks and this method's return can reach it.
        final Disposable disposables[] = new Disposable[1];
        if (context instanceof DisposableManager) {
            final DisposableManager manager = (DisposableManager) context;
            Observable.timer(delay, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables[0] = d;
                            manager.addDisposable(d);
                        }

                        @Override
                        public void onNext(Long aLong) {
                            handleTick(aLong);
                        }

                        @Override
                        public void onError(Throwable e) {
                            manager.removeDisposable(disposables[0]);
                            disposeQuietly(disposables[0]);
                        }

                        @Override
                        public void onComplete() {
                            manager.removeDisposable(disposables[0]);
                            disposeQuietly(disposables[0]);
                        }

                        private void handleTick(Long aLong) {
                            // The single tick removes the subscription from the manager before the
                            // listener runs; completion then follows and disposes it.
                            manager.removeDisposable(disposables[0]);
                            if (listener != null) {
                                listener.doNext(aLong);
                            }
                        }
                    });
            // onSubscribe is called during subscribe, so the array already holds the subscription
            // here.
            return disposables[0];
        } else {
            Log.d(TAG, "timer method need InterfaceBase param");
            return null;
        }
    }

    /**
     * 倒计时
     *
     * @param count
     * @return
     */
    public static Observable<Integer> countdown(int count) {
        if (count < 0) {
            count = 0;
        }
        final int num = count;
        // Emits count, count - 1, down to 0, one per second starting at once, then completes.
        // countdown(3) gives 3, 2, 1, 0 over three seconds, and a negative count is clamped so
        // only 0 is emitted.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(aLong -> num - aLong.intValue())
                .take(num + 1);
    }

    /**
     * 开启定时任务
     *
     * @param context
     * @param delay
     * @param listener
     * @return
     */
    public static Disposable startInterval(Context context, long delay, TickListener listener) {
        if (context instanceof DisposableManager) {
            final DisposableManager manager = (DisposableManager) context;
            final Disposable disposables[] = new Disposable[1];
            // The first tick comes after delay ms and then one every delay ms, with values 0, 1, 2
            // and so on. It stops only when the returned or managed subscription is disposed.
            Observable.interval(delay, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables[0] = d;
                            manager.addDisposable(d);
                        }

                        @Override
                        public void onNext(Long aLong) {
                            handleTick(aLong);
                        }

                        @Override
                        public void onError(Throwable e) {
                            manager.removeDisposable(disposables[0]);
                            disposeQuietly(disposables[0]);
                        }

                        @Override
                        public void onComplete() {
                            manager.removeDisposable(disposables[0]);
                            disposeQuietly(disposables[0]);
                        }

                        private void handleTick(Long aLong) {
                            if (listener != null) {
                                listener.doNext(aLong);
                            }
                        }
                    });
            return disposables[0];
        } else {
            Log.d(TAG, "interval method need InterfaceBase param");
            return null;
        }
    }

    /**
     * 释放资源
     *
     * @param disposable
     */
    private static void disposeQuietly(Disposable disposable) {
        // Null or already disposed subscriptions are left alone, so calling this twice does
        // nothing more.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * @description 事件回调
     */
    public interface TickListener {

        void doNext(long time);
    }
}
