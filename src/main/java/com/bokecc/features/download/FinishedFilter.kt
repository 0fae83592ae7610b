/*
 * An RxJava predicate that passes only download task change events whose change value equals 1;
 * isFinished holds the same check for direct calls.
 */
package com.bokecc.features.download

import com.ixdatia.android.downloader.DownTaskChange
import io.reactivex.functions.Predicate

/**
 * 只放行 change 为 1 的下载任务事件
 */
object FinishedFilter : Predicate<DownTaskChange> {
  override fun test(t: DownTaskChange): Boolean {
    return isFinished(t)
  }

  fun isFinished(d: DownTaskChange): Boolean {
    return d.change == 1
  }
}
