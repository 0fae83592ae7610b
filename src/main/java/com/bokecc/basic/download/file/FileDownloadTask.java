/*
 * Performs the blocking HTTP work for one FileDownloadInfo: fetchContentLength probes the total
 * size for resumes, and download streams the response into a file while pushing the same mutated
 * info object into an RxJava emitter. The file name comes from resolveFileName, which prefers the
 * Content-Disposition header and falls back to the name already in the info. During a download the
 * running Call is registered with FileDownloadManager so it can be cancelled and duplicate
 * requests are refused, and it is removed in the finally block.
 */
package com.bokecc.basic.download.file;

import android.text.TextUtils;

import com.bokecc.basic.utils.FileUtils2;
import com.ixdatia.datasdk.client.HttpClientUtil;

import io.reactivex.ObservableEmitter;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloadTask {

    /**
     * Instance field starting at 0, so the first chunk read always produces a status 1 emission;
     * later ones wait more than 500 ms.
     */
    private long lastNotifyTime;//上次进度通知时间


    /**
     * The quoted form is tried first and keeps spaces, e.g. attachment; filename="my app.apk"
     * gives my app.apk; the unquoted form takes the rest of the header after the equals sign.
     */
    private static final Pattern quotedFileNamePattern = Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern unquotedFileNamePattern = Pattern
            .compile("attachment;\\s*filename\\s*=\\s*(.*)");

    /**
     * Issues a full GET and reads only the body's declared length, closing the response without
     * reading the body; returns -1 on a failed status, an IO error, or when OkHttp reports the
     * length as unknown.
     */
    public long fetchContentLength(String link) {
        Request request = new Request.Builder().url(link).build();
        Call call = HttpClientUtil.getDefaultHttpClient().newCall(request);
        try {
            Response response = call.execute();
            if (null != response && response.isSuccessful()){
                long contentLength = response.body().contentLength();
                response.close();
                return contentLength;
            }
            if (null != response) {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    //下载
    public void download(FileDownloadInfo downloadInfo, ObservableEmitter<FileDownloadInfo> emitter) {
        if(downloadInfo==null){
            emitter.onError(new IOException("DownloadInfo is Unavailable"));
            return;
        }
        String url = downloadInfo.getUrl();
        String savePath = downloadInfo.getSavePath();
        long current = downloadInfo.getCurrent();
        long contentLength = downloadInfo.getLength();
        boolean isBreakpoint = downloadInfo.isBreakpoint();
        if(emitter.isDisposed()) return;

        // A -1 length from the resume probe ends the chain with an error before any request is
        // made.
        if (downloadInfo.getLength()== -1) {
            emitter.onError(new IOException("File contentLength is Unavailable"));
            return;
        }
        // File already complete on disk: one emission and completion, no request.
        if(downloadInfo.getStatus() == 4){
            emitter.onNext(downloadInfo);
            emitter.onComplete();
            return;
        }

        // The first emission carries the prepared status, which the observer turns into a start
        // event when that status is 0.
        emitter.onNext(downloadInfo);

        Request.Builder builder = new Request.Builder();
        if (isBreakpoint) {
            // Asks only for the missing bytes, e.g. current 600 of 1000 sends bytes=600-1000.
            builder.addHeader("RANGE", "bytes=" + current + "-" + contentLength);
        }

        Request request = builder.url(url).build();
        InputStream inputStream = null;
        RandomAccessFile accessFile = null;
        Call call = HttpClientUtil.getDefaultHttpClient().newCall(request);
        // Registered before execute so cancelDownload can cancel a call that is still waiting for
        // the response.
        FileDownloadManager.getInstance().putCall(url, call);
        Response response = null;
        try {
            response = call.execute();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected response code " + response.code());
            }
            String fileName = resolveFileName(response, downloadInfo);
            //创建目录
            FileUtils2.createDirIfNeeded(savePath);
            File downloadFile = new File(savePath, fileName);
            current = downloadInfo.getCurrent();
            // A server that ignores the range answers with a full body instead of 206, so writing
            // restarts at offset 0 and overwrites the file from its start.
            if (isBreakpoint && response.code() != HttpURLConnection.HTTP_PARTIAL) {
                current = 0;
                downloadInfo.setCurrent(current);
            }
            inputStream = response.body().byteStream();

            // Takes the length from the response when none was known; if the server declares none
            // it becomes -1, and then no percentage is computed.
            if(downloadInfo.getLength() == 0){
                downloadInfo.setLength(response.body().contentLength());
            }

            // rwd mode writes each chunk's content through to storage; seeking to current places a
            // resumed download after the bytes already present.
            accessFile = new RandomAccessFile(downloadFile, "rwd");
            accessFile.seek(current);
            int len;
            byte[] buffer = new byte[2048];
            while ((len = inputStream.read(buffer)) != -1) {
                accessFile.write(buffer, 0, len);
                current = current + len;
                downloadInfo.setCurrent(current);
                if (downloadInfo.getLength() > 0){
                    // The percentage is computed in long arithmetic before the int cast, e.g.
                    // 512000 of 1024000 bytes gives 50.
                    downloadInfo.setProgress((int) (current * 100 / downloadInfo.getLength()));
                }
                // Throttles status 1 emissions to at most one per 500 ms.
                if (System.currentTimeMillis() - lastNotifyTime > 500) {
                    lastNotifyTime = System.currentTimeMillis();
                    downloadInfo.setStatus(1);
                    emitter.onNext(downloadInfo);
                }

                // Exact equality with the known length marks status 4 with an extra emission; the
                // loop still runs until the stream ends.
                if (current == downloadInfo.getLength()) {
                    downloadInfo.setStatus(4);
                    emitter.onNext(downloadInfo);
                }
            }
            emitter.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
            // After cancelDownload the emitter is disposed, so the resulting failure is only
            // printed.
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        } finally {
            closeQuietly(inputStream,accessFile,response);
            // Always unregisters the call so the URL can be downloaded again.
            FileDownloadManager.getInstance().removeCall(url);
        }
    }

    /**
     * Order: the name from Content-Disposition; otherwise, if the info has no name and the
     * response followed a redirect, the name FileUtils2 derives from the final request URL;
     * otherwise the name already in the info; with none of these, an IOException.
     */
    private String resolveFileName(Response response, FileDownloadInfo info) throws IOException {
        //Step 1 - resolve by getContentDispositionFileName
        String headerFileName = getContentDispositionFileName(response);
        if(TextUtils.isEmpty(headerFileName)){
            // 重命名
            if(TextUtils.isEmpty(info.getFileName())
                    && response != null
                    && response.isSuccessful()){
                Response priorResponse = response.priorResponse();
                if(priorResponse != null && isRedirectCode(priorResponse.code())){
                    info.setFileName(FileUtils2.getFileNameFromPath(response.request().url().toString()));
                }
            }
            //Step 2 - resolve by original info
            if(TextUtils.isEmpty(info.getFileName())){
                //Step 3 - give up
                throw new IOException("File Name is Unavailable");
            }
        }else{
            info.setFileName(headerFileName);
        }

        return info.getFileName();
    }

    private static boolean isRedirectCode(int code) {
        return code == HttpURLConnection.HTTP_MOVED_PERM || //301
                code == HttpURLConnection.HTTP_MOVED_TEMP || //302
                code == HttpURLConnection.HTTP_SEE_OTHER || //303
                code == HttpURLConnection.HTTP_MULT_CHOICE || // 300
                code == 307 || // 307
                code == 308;// 308
    }

    private static String getContentDispositionFileName(Response response) throws IOException {
        //Content-Disposition: attachment; filename=filename.txt
        String headerContentDisposition = response.header("Content-Disposition");

        return parseFileName(headerContentDisposition);
    }

    private static String parseFileName(String headerContentDisposition) throws IOException{
        try {

            // No header means no name, and resolveFileName falls back to the info.
            if (headerContentDisposition == null) {
                return null;
            }

            // A name containing ../ is returned as null, e.g. filename=../x.apk, which sends
            // resolveFileName to its fallback.
            String fileName = null;
            Matcher quotedMatcher = quotedFileNamePattern.matcher(headerContentDisposition);
            if (quotedMatcher.find()) {
                fileName = quotedMatcher.group(1);
            } else {
                Matcher unquotedMatcher = unquotedFileNamePattern.matcher(headerContentDisposition);
                if (unquotedMatcher.find()) {
                    fileName = unquotedMatcher.group(1);
                }
            }

            // check for a path separator
            return (fileName != null && fileName.contains("../")) ? null : fileName;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * Closes each non-null argument in order; checked exceptions are printed and the loop
     * continues, but a RuntimeException is rethrown and stops the remaining closes.
     */
    public static void closeQuietly(Closeable... closeables) {
        if(closeables.length > 0){
            for (Closeable closeable : closeables) {
                try{
                    if (closeable != null) {
                        closeable.close();
                    }
                }catch (RuntimeException rethrown) {
                    throw rethrown;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


}
