/*
 * Holds the download screen's streams of total downloaded bytes and of video and music task
 * counts. refresh() pushes into a BehaviorSubject that getTotalSizes() debounces and turns into a
 * new task load, which TotalSizeMapper sums. Counts go out through a PublishSubject, so callers
 * must subscribe to getCounts() before calling loadCounts() or they miss the result. onCleared()
 * calls release() on disposables and disposes the count subscriptions.
 */
package com.bokecc.features.download

import com.bokecc.dance.app.AppComponents
import com.bokecc.features.download.data.DownloadMusicData
import com.bokecc.features.download.data.DownloadVideoData
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.android.downloader.DownloadTask
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class NewDownloadActivityVM : RxViewModel() {
    /**
     * The default value makes getTotalSizes() emit once for each new subscriber, 500 ms after
     * subscribing, even without a refresh() call.
     */
    private val refreshSubject = BehaviorSubject.createDefault(0)
    private val countSubject = PublishSubject.create<Pair<Int, Int>>()
    private val countDisposables = CompositeDisposable()
    val disposables = MusicPlayer()

    fun refresh() = refreshSubject.onNext(0)

    fun getCounts(): Observable<Pair<Int, Int>> = countSubject.hide()

    /**
     * refresh() calls less than 500 ms apart collapse into one load.
     */
    fun getTotalSizes(): Observable<Long> = refreshSubject.hide()
            .debounce(500, TimeUnit.MILLISECONDS)
            .flatMap {
                downloadSizeFlow()
            }

    private fun downloadSizeFlow() = AppComponents.downloader.loadTasks(1, 0)
            .map(TotalSizeMapper).toObservable()

    fun loadCounts() {
        countDisposables.add(AppComponents.downloader.loadTasks(1, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Counts tasks by tag type; 3 video, 2 music and 1 other-tagged task give the
                    // pair (3, 2).
                    val counts = it.fold(0 to 0, { acc, task ->
                        val video = if (task.tag is DownloadVideoData) acc.first + 1 else acc.first
                        val music = if (task.tag is DownloadMusicData) acc.second + 1 else acc.second
                        video to music
                    })
                    countSubject.onNext(counts)
                }))
    }

    override fun onCleared() {
        super.onCleared()

        disposables.release()
        countDisposables.dispose()
    }

    private object TotalSizeMapper : Function<List<DownloadTask>, Long> {
        override fun apply(totalTasks: List<DownloadTask>): Long {
            // Sums downloaded bytes over every task, video and music alike; an empty list gives 0.
            return totalTasks.map { it.downloadedBytes }
                    .sum()
        }
    }
}
