/*
 * Runs ad-request work on a fixed background pool and hands work back to the Android main thread.
 * One lazily created instance owns both: execute queues a task on the pool, and postToMain queues
 * a Runnable on a Handler bound to the main Looper. Pool threads come from a factory that numbers
 * them and logs any Throwable escaping a thread's run instead of passing it to the
 * uncaught-exception handler.
 */
package com.bokecc.dance.ads.third;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AdRequestDispatcher {
    private ExecutorService executor;
    private Handler mainHandler;
    private static volatile AdRequestDispatcher instance;

    private AdRequestDispatcher() {
        // Four core and four maximum threads with an unbounded queue: extra tasks wait instead of
        // being rejected, and the zero keep-alive has no effect because the pool never grows past
        // its core size.
        executor = new ThreadPoolExecutor(4, 4,
                0L, TimeUnit.SECONDS,
                new LinkedBlockingQueue(), new AdThreadFactory());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static AdRequestDispatcher getInstance() {
        // Double-checked locking; the volatile field makes the fully constructed instance visible
        // to threads that skip the lock.
        if (instance == null) {
            synchronized (AdRequestDispatcher.class) {
                if (instance == null) {
                    instance = new AdRequestDispatcher();
                }
            }
        }
        return instance;
    }


    public void execute(Runnable pollTask) {
        executor.execute(pollTask);
    }

    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static final class AdThreadFactory implements ThreadFactory {
        private int threadNumber;
        @Override
        public synchronized Thread newThread(@NonNull Runnable pollTask) {
            // Threads are named with suffixes 0, 1, 2 and so on in creation order; the
            // synchronized method keeps two threads from getting the same number.
            Thread thread = new Thread(pollTask,"ADRequestDispatcher-thread-"+threadNumber){
                @Override
                public void run() {
                    try {
                        super.run();
                    }catch (Throwable t){
                        Log.e("ADThreadFactory","run: ",t);
                    }
                }
            };
            threadNumber++;
            return thread;
        }
    }

}
