/*
 * Singleton that runs file downloads as RxJava chains keyed by URL. doDownload builds a
 * FileDownloadInfo, prepareDownloadInfo fills in file name, notification id and, for resumed
 * downloads, remote length and bytes already on disk, then FileDownloadTask streams the body on an
 * io thread while a DownloadObserver relays emissions to listeners on the main thread. Four
 * concurrent maps share state by URL: the running OkHttp call (written by the task), the
 * subscription, listeners registered ahead for resumes, and the notification id. cancelDownload
 * uses the call and subscription maps to stop a download and hands back its notification id.
 */
package com.bokecc.basic.download.file;

import android.text.TextUtils;

import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

public class FileDownloadManager {

    /**
     * Global counter; each prepared download takes the current value and bumps it under the class
     * lock, so ids run 100, 101, 102 and so on.
     */
    public static int nextNotifyId = 100;

    private static FileDownloadManager instance;
    /**
     * Filled by FileDownloadTask once its request is built and emptied in its finally block; a URL
     * present here counts as already downloading.
     */
    private ConcurrentHashMap<String, Call> callMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Disposable> disposableMap = new ConcurrentHashMap<>();
    /**
     * Listeners registered ahead of time through putListener, read back only by resumeDownload.
     */
    private ConcurrentHashMap<String, DownloadListener2> listenerMap = new ConcurrentHashMap<>();
    /**
     * Notification id per URL, set in prepareDownloadInfo and removed by cancelDownload.
     */
    private ConcurrentHashMap<String, Integer> notifyIdMap = new ConcurrentHashMap<>();

    private FileDownloadManager() {

    }

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static synchronized FileDownloadManager getInstance() {
        if (instance == null) {
            synchronized (FileDownloadManager.class) {
                if (instance == null) {
                    instance = new FileDownloadManager();
                }
            }
        }
        return instance;
    }

    protected void putCall(String url, Call call){
        callMap.put(url, call);
    }

    protected void removeCall(String url){
        callMap.remove(url);
    }

    protected void putListener(String url, DownloadListener2 callback){
        listenerMap.put(url, callback);
    }

    /*
     * 断点续传
     */
    protected void resumeDownload(String url, String savePath,String chineseName, DownloadProgressCallback progressCallback){
        // Resumes with whatever listener was stored for this URL via putListener; with none stored
        // the observer holds null and delivers no listener events.
        doDownload(url, savePath, chineseName, listenerMap.get(url), true, progressCallback);
    }

    public void download(final String url, final String savePath, DownloadListener2 listener) {
        // Fresh download without resume, empty display name and no progress callback.
        doDownload(url, savePath, "", listener, false, null);
    }

    /**
     * 开始下载
     */
    public void doDownload(final String url, final String savePath, String chineseName,
                           DownloadListener2 listener, boolean isResume,
                           final DownloadProgressCallback progressCallback){
        FileDownloadInfo info = new FileDownloadInfo();
        info.setBreakpoint(isResume);
        info.setUrl(url);
        info.setSavePath(savePath);
        info.setChineseName(chineseName);

        // Rejects a URL whose request is still running; the filter below repeats the check on the
        // io thread, and a match there drops the info so the chain completes without emitting.
        if(callMap.keySet().contains(url)){
            ToastUtil.getInstance().showToast5("文件已经在下载");
            return;
        }
        // Preparing and downloading run on io threads through subscribeOn, while observeOn moves
        // every emission to the main thread before the observer sees it.
        Observable<FileDownloadInfo> observable =
                Observable.just(info)
                        .filter(new Predicate<FileDownloadInfo>() {
                            @Override
                            public boolean test(FileDownloadInfo info) throws Exception {
                                return !callMap.keySet().contains(info.getUrl());
                            }
                        })
                        .flatMap(new Function<FileDownloadInfo, ObservableSource<FileDownloadInfo>>() {
                            @Override
                            public ObservableSource<FileDownloadInfo> apply(FileDownloadInfo info) throws Exception {
                                // Runs on the io scheduler, so the length request made for resumes
                                // stays off the main thread.
                                return Observable.just(prepareDownloadInfo(info));
                            }
                        })
                        .flatMap(new Function<FileDownloadInfo, ObservableSource<FileDownloadInfo>>() {
                            @Override
                            public ObservableSource<FileDownloadInfo> apply(final FileDownloadInfo info) throws Exception {
                                return Observable.create(new ObservableOnSubscribe<FileDownloadInfo>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<FileDownloadInfo> emitter) throws Exception {
                                        // The task emits into this emitter synchronously and
                                        // registers its Call with this manager, which lets
                                        // cancelDownload stop it.
                                        new FileDownloadTask().download(info, emitter);
                                    }
                                });
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io());

        DownloadObserver<FileDownloadInfo> observer = new DownloadObserver<FileDownloadInfo>(listener);
        // subscribeOn delivers onSubscribe on the calling thread during subscribe, so
        // getDisposable already returns the subscription when it is stored right after.
        observable.subscribe(observer);
        observer.setProgressCallback(progressCallback);
        disposableMap.put(url, observer.getDisposable());
    }

    /**
     * Disposes the subscription and cancels the HTTP call, either of which may be absent; a
     * cancelled call makes the task's read throw, but the disposed emitter keeps that error from
     * reaching the listener. Returns the stored notification id, or 0 when none was recorded, and
     * drops it from the map.
     */
    public int cancelDownload(String url){
        Call call = callMap.get(url);
        Disposable disposable = disposableMap.get(url);
        if(disposable != null) disposable.dispose();
        if(call != null) call.cancel();
        int notifyId = 0;
        if(notifyIdMap.get(url) != null){
            notifyId = notifyIdMap.get(url);
            notifyIdMap.remove(url);
        }
        return notifyId;
    }

    /**
     * Names the file from FileUtils2.getFileNameFromPath(url) or, when that is empty, after the
     * current time in milliseconds, assigns the next notification id, and for resumes measures the
     * remote length and the local file.
     */
    private FileDownloadInfo prepareDownloadInfo(FileDownloadInfo info) {
        String url = info.getUrl();
        String savePath = info.getSavePath();
        String filename = FileUtils2.getFileNameFromPath(url);
        if (!TextUtils.isEmpty(filename)) {
            info.setFileName(filename);
        } else {
            // the link did't contain the file name， we will make the file name with current time
            filename = "" + System.currentTimeMillis();
            info.setFileName(filename);
        }
        synchronized (FileDownloadManager.class) {
            info.setNotifyId(nextNotifyId++);
        }
        notifyIdMap.put(url, info.getNotifyId());

        File downloadFile = new File(savePath, filename);
        if (info.isBreakpoint()) {
            // A separate request is made here only to learn the total length; it yields -1 on
            // failure, which the task then rejects with an error.
            long contentLength = new FileDownloadTask().fetchContentLength(url);
            info.setLength(contentLength);

            long current = 0;
            if (downloadFile.exists()) {
                current = downloadFile.length();
                info.setCurrent(current);
            }
            // An existing file at least as long as the remote content counts as done: status 4
            // makes the task emit once and complete without a request. Example: 1000 bytes remote
            // and 600 on disk keeps current at 600, so the task asks for bytes=600-1000.
            if (current >= info.getLength()){
                info.setStatus(4);
            }
        }
        return info;
    }

    /**
     * Relays chain events to the listener and progress callback, and on completion removes its own
     * entries from disposableMap and listenerMap.
     */
    private class DownloadObserver<T> implements Observer<T> {
        Disposable disposable;
        WeakReference<DownloadListener2> listenerRef;
        DownloadListener2 listener;
        DownloadProgressCallback progressCallback;
        FileDownloadInfo info;

        DownloadObserver(DownloadListener2 callback) {
            listenerRef = new WeakReference<>(callback);
            listener = callback;
        }

        public void setProgressCallback(DownloadProgressCallback progressCallback) {
            this.progressCallback = progressCallback;
        }

        @Override
        public void onSubscribe(Disposable d) {
            disposable = d;
        }

        @Override
        public void onNext(T t) {
            info = (FileDownloadInfo)t;
            // Skips the progress callback only for an emission with status 4 and progress 0, as
            // when the file was found complete before any byte was read.
            if(info.getStatus()!= 4 || info.getProgress() != 0){
                if(progressCallback != null){
                    progressCallback.onProgress(info);
                }
            }

            // Status 0 reports start; every other status, including the final 4, reports progress
            // with the current percentage.
            if(info.getStatus() == 0){
                if(listenerRef.get() != null) listenerRef.get().start(info.getUrl());
            }else{
                if(listenerRef.get() != null) listenerRef.get().progress(info.getUrl(), info.getProgress());
            }
        }

        @Override
        public void onError(Throwable e) {
            // Reports an empty URL when the error came before any emission.
            if(listenerRef.get() != null) listenerRef.get().error(info == null? "" : info.getUrl());
        }

        @Override
        public void onComplete() {
            // info is null when the filter dropped the request, so finish is not called then.
            if(info!=null && listenerRef.get() != null) listenerRef.get().finish(info.getUrl(), info.getSavePath(), info.getFileName());

            // Entries are matched by identity of the value rather than by URL, since the observer
            // does not keep the key; ConcurrentHashMap allows removal while iterating its key set.
            disposable.dispose();
            for (String key : disposableMap.keySet()) {
                if (disposableMap.get(key) == disposable) {
                    disposableMap.remove(key);
                }
            }
            for(String key : listenerMap.keySet()){
                if(listenerMap.get(key) == listenerRef.get()){
                    listenerMap.remove(key);
                }
            }
        }

        public Disposable getDisposable() {
            return disposable;
        }
    }

}
