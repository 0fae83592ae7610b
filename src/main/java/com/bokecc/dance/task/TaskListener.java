/*
 * Listener base whose hooks match BaseAsyncTask's lifecycle; each default only logs its event
 * under tag, and subclasses override the ones they need.
 */
package com.bokecc.dance.task;

import com.bokecc.basic.utils.LogUtils2;

public abstract class TaskListener {
    /**
     * Public and mutable, so a subclass or caller can change the log tag.
     */
    public String tag = "OnTaskExecuteListener";

    public void onPreExecute() {
        LogUtils2.logDebug(tag, "onPreExecute");
    }

    public void onCancelled() {
        LogUtils2.logDebug(tag, "onCancelled");
    }

    public void onSucceed(Object result) {
        LogUtils2.logDebug(tag, "onSucceed");
    }

    public void onFailed(Throwable paramThrowable) {
        LogUtils2.logDebug(tag, "onFailed");
    }

    /**
     * 在返回错误信息的同时，返回错误码所表示的信息
     */
    public void onFailedWithResult(Throwable paramThrowable, Object paramObject) {
        // Logs the same "onFailed" text as onFailed, so the log does not tell the two apart.
        LogUtils2.logDebug(tag, "onFailed");
    }
}
