/*
 * Manages a single downloader per process that records download tasks in a local database and an
 * optional backup database, then runs them on two fixed thread pools. A task enters through
 * addTask, or through queryTasks when stored rows are loaded, and both paths lead to startTask.
 * startTask ties the task's progress and state streams to one shared event processor, so
 * observeProgress, observeStates and observeTaskChanges each read a filtered view of that
 * processor. All database reads and writes run on one dedicated scheduler, and taskCache holds the
 * in-memory tasks keyed by uniqueId.
 */
package com.ixdatia.android.downloader

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import com.ixdatia.android.downloader.db.DownloadDao
import com.ixdatia.android.downloader.db.DownloadDbHelper
import com.ixdatia.android.downloader.db.DownloadInfo
import com.ixdatia.android.downloader.db.ExternalStorageContext
import com.ixdatia.android.downloader.event.MultiPartDownloadTask
import com.ixdatia.android.downloader.event.ProgressEvent
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.Completable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.internal.schedulers.SingleScheduler
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class IxdatiaDownloader(
    ctx: Context,
    val serializer: (tag: Any?) -> ByteArray,
    val deserializer: (type: Int, data: ByteArray) -> Any?,
    backupConfig: BackupConfig?
) {

    // runs ordinary downloads
    private val normalExecutor: ThreadPoolExecutor =
            ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS, LinkedBlockingQueue(), NormalThreadFactory)

    // runs multi-part downloads
    private val multiExecutor: ThreadPoolExecutor =
            ThreadPoolExecutor(2, 2, 60, TimeUnit.SECONDS, LinkedBlockingQueue(), MultiThreadFactory)

    private val connectivityManager: ConnectivityManager

    private val secondaryDbHelper: DownloadDao?

    init {
        // This assignment runs before the single-instance check, so a second construction still
        // looks up the service before it throws.
        connectivityManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (sInstanceCreated)
            throw IllegalStateException("TDDownloader can only construct once!")
        sInstanceCreated = true
        // The backup DAO is built only when a config is given and enabled; when it is null, every
        // `secondaryDbHelper?.` call below is skipped.
        secondaryDbHelper = if (backupConfig != null && backupConfig.enable) {
            DownloadDao(dbHelper = DownloadDbHelper(ExternalStorageContext(ctx, backupConfig.path)))
        } else {
            null
        }
    }

    private object MultiThreadFactory : ThreadFactory {
        override fun newThread(r: Runnable?): Thread {
            val thread = Thread(r)
            thread.name = "td-mt-downloader"
            return thread
        }

    }

    private object NormalThreadFactory : ThreadFactory {
        override fun newThread(r: Runnable?): Thread {
            val thread = Thread(r)
            thread.name = "td-normal-downloader"
            return thread
        }

    }

    /**
     * Backs the false result of updateTaskById when the id is not in the cache.
     */
    private object FalseCallable : Callable<Boolean> {
        override fun call() = false
    }

    /**
     * Discards startTask's Boolean result, because only its error path matters.
     */
    private object EmptyBooleanConsumer : Consumer<Boolean> {
        override fun accept(t: Boolean) {
        }

    }

    private val dbHelper = DownloadDao(dbHelper = DownloadDbHelper(ctx.applicationContext))
    /**
     * One thread for all database work, so saves, updates and removals run in the order they are
     * submitted.
     */
    private val dbScheduler = SingleScheduler()

    /**
     * Keyed by uniqueId; the filters in observeProgress and observeStates use it to drop events
     * for tasks that are no longer cached.
     */
    private val taskCache = ConcurrentHashMap<String, DownloadTask>()

    /**
     * Serialized so that onNext calls from the executor, io and database threads reach subscribers
     * one at a time; as a publish processor, it gives late subscribers no past events.
     */
    private val subject = PublishProcessor.create<DownEvent>().toSerialized()

    companion object {
        @Volatile
        private var sInstanceCreated = false
    }

    /**
     * A null active network makes the run block yield null, so the comparison with true returns
     * false.
     */
    private fun isWifiAvailable() =
            connectivityManager.activeNetworkInfo?.run {
                isConnected && isAvailable && type == ConnectivityManager.TYPE_WIFI
            } == true

    @SuppressLint("CheckResult")
    private fun startTask(task: DownloadTask) {
        // Runs on the io scheduler and returns false without emitting anything when the task is
        // already complete.
        Single.fromCallable(Callable<Boolean> {
            // already completed, do nothing.
            if (task.isComplete()) {
                return@Callable false
            }
            subject.onNext(DownStateChange(task, task.status, 0))
            DownloadDispatcher.execute(task)

            // Locks on the downloader instance, so two startTask calls can't attach handlers and
            // submit the same task at the same time.
            synchronized(this) {
                task.getEventStream()?.subscribe(Consumer<ProgressEvent> {
                    // Rounds up, so a task with doneSize 1 and contentSize 300 reports 1, and one
                    // with 512 of 2048 reports 25.
                    val newProgress = Math.ceil(it.doneSize / it.contentSize.toDouble() * 100).toInt()
                    task.downloadedBytes = it.doneSize
                    task.totalBytes = it.contentSize
                    subject.onNext(DownProgressEvent(task, newProgress))
                })
                // Each pair is (old, new) state; the row is persisted only when they differ, and a
                // DownStateChange is emitted in either case.
                task.observeState().subscribe(Consumer { (first, second) ->
                    if (first != second) {
                        // Reaching state 3 stamps endPosition with the current time before the row
                        // is written, so that value is saved with it.
                        if (second == 3) {
                            task.endPosition = System.currentTimeMillis()
                        }
                        updateTask(task).subscribe()
                    }
                    subject.onNext(DownStateChange(task, first, second))
                }, Consumer {
                    task.error = it
                    subject.onNext(DownStateChange(task, task.status, 2))
                    task.fail(it)
                })

                // The handlers are attached before the task is submitted, so they are in place
                // when it starts running.
                if (task.downloader is MultiPartDownloadTask) {
                    multiExecutor.execute(task)
                } else {
                    normalExecutor.execute(task)
                }
            }
            true
        }).subscribeOn(Schedulers.io()).subscribe(EmptyBooleanConsumer, Consumer {
            subject.onNext(DownStateChange(task, task.status, 2))
            task.fail(it)
        })
    }

    private fun updateTask(task: DownloadTask): Single<Boolean> {
        // Saves a backup copy first when the task is enabled and swallows any backup failure; the
        // Single's result and errors come only from the primary update2.
        return Single.fromCallable(Callable<Boolean> {
            DownloadInfo(
                    -1,
                    task.url, task.localPath, task.status,
                    task.totalBytes, task.downloadedBytes, task.uniqueId, task.taskId,
                    serializer(task.tag), System.currentTimeMillis(), task.endPosition, task.mode, task.getEnabledFlag()
            ).let {
                if (task.enabled) {
                    try {
                        secondaryDbHelper?.update2(it)
                    } catch (e: Throwable) {
                    }
                }
                dbHelper.update2(it)
            }
        }).subscribeOn(dbScheduler)
    }

    /**
     * Only cached tasks can be updated; an unknown id yields false and writes nothing.
     */
    fun updateTaskById(uniqueId: String, tag: Any?): Single<Boolean> {
        val task = taskCache[uniqueId]
        if (task != null) {
            task.tag = tag
            return updateTaskAndNotify(task)
        }
        return Single.fromCallable(FalseCallable)
    }

    fun updateTaskAndNotify(task: DownloadTask): Single<Boolean> {
        return updateTask(task)
                .doOnSuccess(Consumer {
                    // Type 2 is emitted only after the write succeeds, so a failed write produces
                    // no change event.
                    subject.onNext(DownTaskChange(listOf(task), 2))
                })
    }

    fun observeProgress(): Flowable<DownProgressEvent> =
            subject.ofType(DownProgressEvent::class.java)
                    .filter(Predicate<DownProgressEvent> { taskCache.containsKey(it.task.uniqueId) })
                    .distinctUntilChanged(Function<DownProgressEvent, String> { "${it.task.uniqueId}${it.progress}" })
                    .onBackpressureLatest()

    fun pauseTask(task: DownloadTask) {
        task.downloader?.stop()
    }

    fun resumeTask(task: DownloadTask) {
        // Tasks in status 1 or 3 are left alone, and any other status starts the task again.
        if (task.status != 1 && task.status != 3) {
            startTask(task)
        }
    }

    /**
     * Resets the status and both byte counters before startTask builds the first DownStateChange
     * from them.
     */
    fun restartTask(task: DownloadTask) {
        task.status = 0
        task.downloadedBytes = 0
        task.totalBytes = 0
        startTask(task)
    }

    fun observeStates(): Observable<DownStateChange> =
            subject.ofType(DownStateChange::class.java)
                    .filter(Predicate<DownStateChange> { taskCache.containsKey(it.task.uniqueId) })
                    .toObservable()

    /**
     * Left unfiltered because deleteTasks removes tasks from the cache before it emits their type
     * 1 event.
     */
    fun observeTaskChanges(): Observable<DownTaskChange> =
            subject.ofType(DownTaskChange::class.java).toObservable()

    @SuppressLint("CheckResult")
    fun addTask(task: DownloadTask, mode: Int = 0, enabled: Boolean = true) {
        // A duplicate uniqueId is ignored, and the mode and enabled values of the existing task
        // stay as they were.
        if (taskCache.containsKey(task.uniqueId)) {
            return
        }
        task.mode = mode
        task.enabled = enabled
        // The task is cached before the insert, so a second addTask with the same id during the
        // insert returns early.
        taskCache[task.uniqueId] = task
        insertTask(task).subscribe(Consumer {
            if (it) {
                subject.onNext(DownTaskChange(listOf(task), 0))
                startTask(task)
            }
        }, Consumer {
            subject.onNext(DownStateChange(task, task.status, 2))
            task.fail(it)
        })
    }

    private fun insertTask(task: DownloadTask): Single<Boolean> {
        return Single.fromCallable(Callable<Boolean> {
            DownloadInfo(
                    -1,
                    task.url, task.localPath, task.status,
                    task.totalBytes, task.downloadedBytes, task.uniqueId, task.taskId,
                    serializer(task.tag), System.currentTimeMillis(), task.endPosition, task.mode, task.getEnabledFlag()
            ).let {
                if (task.enabled) {
                    try {
                        secondaryDbHelper?.save(it)
                    } catch (e: Throwable) {
                    }
                }
                dbHelper.save(it)
            }
        }).subscribeOn(dbScheduler)
    }

    fun markVerifyFailed(task: DownloadTask): Single<Boolean> {
        // The stored state is forced to 2, and the failure event and task.fail run before either
        // database write.
        return Single.fromCallable(Callable<Boolean> {
            DownloadInfo(
                    -1,
                    task.url, task.localPath, 2,
                    task.totalBytes, task.downloadedBytes, task.uniqueId, task.taskId,
                    serializer(task.tag), System.currentTimeMillis(), task.endPosition, task.mode, task.getEnabledFlag()
            ).let {
                subject.onNext(DownStateChange(task, task.status, 2))
                task.fail(Exception("Md5 verify is Fail"))
                if (task.enabled) {
                    try {
                        secondaryDbHelper?.update2(it)
                    } catch (e: Throwable) {
                    }
                }
                dbHelper.update2(it)
            }
        }).subscribeOn(dbScheduler)
    }

    fun queryTasks(vararg types: Int): Single<List<DownloadTask>> {
        // The cache is used only after a database load has set mLoaded to false; otherwise,
        // including on the first call, rows are read from the database.
        return if (taskCache.isNotEmpty() && !mLoaded) {
            Single.fromCallable(Callable<List<DownloadTask>> {
                // An empty types list keeps every task, so queryTasks(1, 2) keeps only tasks whose
                // taskId is 1 or 2.
                taskCache.filterValues { types.isEmpty() || it.taskId in types }
                        .values
                        .sortedByDescending(DownloadTask::speedLimit)
            })
        } else {
            Single.fromCallable(Callable<List<DownloadTask>> {
                var data = dbHelper.queryRecent()
                // When the primary database has no recent rows, the backup rows are copied into
                // it, and any backup failure returns an empty list.
                if (data.isEmpty()) {
                    try {
                        data = secondaryDbHelper?.queryRecent() ?: emptyList()
                    } catch (e: Throwable) {
                        return@Callable emptyList()
                    }
                    data.forEach {
                        dbHelper.save(it)
                    }
                }
                data.map {
                    DownloadTask(
                            it.url, it.localPath, it.uniqueId, it.extraType, deserializer(it.extraType, it.extraData),
                            it.doneSize, it.contentSize, it.createTime, it.completeTime
                    ).also { task ->
                        task.mode = it.mode
                        task.enabled = it.backup == 1
                        task.status = it.state
                        task.totalBytes = it.contentSize
                        task.downloadedBytes = it.doneSize
                        // Each loaded row replaces a cached task with the same uniqueId.
                        taskCache[task.uniqueId] = task
                        // Rows in state 4 are never auto-started, and the others start only while
                        // Wi-Fi is connected.
                        if (it.state != 4 && isWifiAvailable()) {
                            startTask(task)
                        }
                    }
                }
                val tasks = taskCache.filterValues { types.isEmpty() || it.taskId in types }
                        .values
                        .sortedByDescending(DownloadTask::speedLimit)
                // From here on, queryTasks serves calls from the cache as long as it holds any
                // tasks.
                mLoaded = false
                tasks
            }).subscribeOn(dbScheduler)
        }
    }

    fun getTask(uniqueId: String) = taskCache[uniqueId]

    @Volatile
    private var mLoaded = true

    /**
     * mLoaded starts true, so the first call loads from the database and later calls do nothing
     * once that load has finished.
     */
    fun loadIfNeeded() {
        if (mLoaded) {
            loadAllTasks()
        }
    }

    fun loadAllTasks() {
        queryTasks()
                .subscribe()
    }

    fun startPendingTasks(wifiAutoDownload: Boolean) {
        if (wifiAutoDownload) {
            taskCache.forEach { (_, task) ->
                if (task.status != 4 && task.status != 3) {
                    startTask(task)
                }
            }
        }
    }

    fun deleteTasksByIds(uniqueIds: Collection<String>) {
        // Ids that are not in the cache are dropped, and no deletion runs when none match.
        val tasks = uniqueIds.mapNotNull {
            taskCache[it]
        }
        if (tasks.isNotEmpty()) {
            deleteTasks(tasks)
        }
    }

    private fun deleteTasks(tasks: List<DownloadTask>) {
        Completable.fromAction {
            tasks.forEach {
                it.cancel()
                taskCache.remove(it.uniqueId)
                // For any mode other than 1, the files localPath-part3 down to localPath-part0 are
                // removed as well; File.delete returns false and does not throw when a file is
                // missing.
                if (it.mode != 1) {
                    for (i in 3 downTo 0) {
                        File("${it.localPath}-part$i").delete()
                    }
                }
                File(it.localPath).delete()
                dbHelper.remove(it.uniqueId)
                try {
                    // Backup removal errors are swallowed, so the primary row is already gone even
                    // when the backup removal fails.
                    secondaryDbHelper?.remove(it.uniqueId)
                } catch (e: Throwable) {
                }
            }

            // One type 1 event covers the whole batch and is emitted after every task has been
            // removed.
            subject.onNext(DownTaskChange(tasks, 1))
        }.subscribeOn(dbScheduler).subscribe()
    }
}
