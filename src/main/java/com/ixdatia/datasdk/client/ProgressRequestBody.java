package com.ixdatia.datasdk.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file part of a multipart upload that reports, for the file at index, the percentage written.
 * The callbacks run on the main thread, as the callers update their views from them.
 */
public class ProgressRequestBody extends RequestBody {

    private static final int BUFFER_SIZE = 2048;

    private final File mFile;
    private final int mIndex;
    private final UploadCallbacks mListener;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage, int index);

        void onUploadError();

        void onUploadFinish(int index);
    }

    public ProgressRequestBody(File file, int index, UploadCallbacks listener) {
        mFile = file;
        mIndex = index;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("multipart/form-data");
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        long uploaded = 0;
        try (FileInputStream in = new FileInputStream(mFile)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                if (mListener != null && fileLength > 0) {
                    final int percent = (int) (100 * uploaded / fileLength);
                    mMain.post(() -> mListener.onProgressUpdate(percent, mIndex));
                }
            }
        } catch (IOException e) {
            if (mListener != null) {
                mMain.post(mListener::onUploadError);
            }
            throw e;
        }
        if (mListener != null) {
            mMain.post(() -> mListener.onUploadFinish(mIndex));
        }
    }
}
