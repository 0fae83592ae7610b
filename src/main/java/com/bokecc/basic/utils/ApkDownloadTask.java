/*
 * Downloads a file from a URL on an AsyncTask background thread into DeviceInfo.storageDir, always
 * giving it an .apk name. doInBackground converts its arguments and hands them to doDownload.
 * doDownload picks the file name, streams the body to disk and posts percentage messages to a
 * ProgressHandler. The handler forwards them to the listener with sizes formatted by formatSize.
 * onFinish is invoked from the background thread and only after the whole stream has been written.
 */
package com.bokecc.basic.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.bokecc.dance.app.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.DecimalFormat;

public class ApkDownloadTask extends AsyncTask {
	/**
	 * Shared counter; each constructor increments it and stores the result in mId.
	 */
	public static int instanceCount = 10918372;
    private String mFileName = "";
    private String mReferer = "";
    
    private boolean mFinished = false;
    private int mId = 0;
    private int mLastProgress = 0;
    NotificationManager mNotificationManager;

    private DownloadListener2 mListener;

    private static final String TAG = "aa";

    private static class ProgressHandler extends WeakHandler<ApkDownloadTask> {

        public ProgressHandler(ApkDownloadTask ctrl) {
            super(ctrl);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler holds the task weakly, so messages arriving after the task is gone are
            // dropped.
            ApkDownloadTask ctrl = get2();
            if (ctrl == null)
                return;

            if (ctrl.mListener != null) {
                // Message layout set by doDownload: what is the percent, arg1 the bytes read, arg2
                // the content length. So the listener's "total" is the file size and "count" the
                // bytes so far.
                ctrl.mListener.onProgress(msg.what, ApkDownloadTask.formatSize(msg.arg2).toString(),
                        ApkDownloadTask.formatSize(msg.arg1).toString());
            }
        }

    }

    private Context mContext = null;
    private ProgressHandler mHandler;

    public ApkDownloadTask(Context context, DownloadListener2 listener) {
        mListener = listener;
        mContext = context;
        mId = ++instanceCount;
        mFinished = false;
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mHandler = new ProgressHandler(this);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Callers pass a String[] (Java) or an Object[] of strings (a Kotlin vararg call on this raw task).
        return doDownload(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Integer[]) values);
    }

    static final DecimalFormat SIZE_FORMAT = new DecimalFormat("0.##");

    public static CharSequence formatSize(long size) {
        // Covers the -1 returned when the content length is unknown.
        if (size <= 0) {
            return "0M";
        }
        StringBuilder sb;

        // Example: 1572864 gives "1.5M", 1536 gives "1.5K", 500 gives "500B"; "0.##" drops
        // trailing zeros, so 2097152 gives "2M".
        if (size >= 1024 * 1024) {
            sb = new StringBuilder(16);
            sb.append(SIZE_FORMAT.format((double) size / (1024 * 1024))).append("M");
            return sb;
        } else if (size >= 1024) {
            sb = new StringBuilder(16);
            sb.append(SIZE_FORMAT.format((double) size / 1024)).append("K");
            return sb;
        } else {
            return size + "B";
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);
        // Only remembers the latest value; repeated values return early.
        int progress = values[0];
        
        if (mLastProgress == progress) {
            return;
        }
        mLastProgress = progress;
    }

    protected String doDownload(String... params) {
        mLastProgress = 0;
        mFinished = false;
        try {
        	// Decodes percent-escapes before parsing, so an already-decoded URL containing '%' or
        	// '+' is altered.
        	params[0] = URLDecoder.decode(params[0]);
            URL url = new URL(params[0]);
            LogUtils2.logDebug("params[0]:" + params[0]);
            // An optional second argument is stored as the referer.
            if (params.length > 1) {
                mReferer = params[1];
                LogUtils2.logDebug("params[1]:" + params[1]);
            }

            String[] url_fileName = FileUtils2.splitUrlByParam(params[0]);
            // When the split yields a URL and a name, both replace the values derived from the
            // original URL.
            if (url_fileName != null && url_fileName.length >= 2) {
                url = new URL(url_fileName[0]);
                mFileName = url_fileName[1];
            } else {
                mFileName = FileUtils2.getUrlFileName(url);
            }

            // create the new connection
            URLConnection urlConnection = url.openConnection();

            // connect to the remote resource
            urlConnection.connect();

            // this is where we will store the size of the file
            final int fileSize = urlConnection.getContentLength();

            // A missing Content-Disposition header makes realfile null. The resulting exception is
            // caught, leaving the name empty so the "bokecc.apk" default applies.
            try {
				  //获取自定义文件名
				  if (TextUtils.isEmpty(mFileName)) {
                      String realfile = urlConnection.getHeaderField("Content-Disposition");
                      // Reinterprets the header bytes, which were read as ISO-8859-1, as UTF-8 so
                      // non-ASCII file names come out correctly.
                      mFileName = new String(realfile.getBytes("ISO8859-1"), "UTF-8");
                      mFileName = mFileName.replace("attachment;filename=", "");
                      mFileName = mFileName.replace("\"", "");
                  }
			}catch (Exception e){
				e.printStackTrace();
			}
            // Keeps only the last path segment, so the file is written directly inside storageDir.
            mFileName = lastPathSegment(mFileName);
            if (TextUtils.isEmpty(mFileName)) {
                mFileName = "bokecc.apk";
            }
            if (!mFileName.toLowerCase().endsWith(".apk")) {
                mFileName = mFileName+".apk";
            }

            // Opens a second request for the body; the earlier connection was used only for the
            // length and headers.
            InputStream inputStream = new BufferedInputStream(url.openStream());
            OutputStream outputStream = null;
            try {

            // initialize a string builder to create the path of the final file
            StringBuilder filePath = new StringBuilder(DeviceInfo.storageDir);

            FileUtils2.createDirIfNeeded(filePath.toString());
            
            // append the name of the file
            filePath.append(mFileName);

            LogUtils2.logDebug("Download " + url + ", save as " + filePath);
            // create the output stream pointing towards the final file
            outputStream = new FileOutputStream(filePath.toString());
            // this is the data we will read from the stream
            byte data[] = new byte[2048];

            // this is where we will save the total bytes read so far
            long totalBytes = 0;

            // this will be used to read the data from the stream
            int bytesRead = 0;

            // this is our download loop; progress messages are only sent when the percentage changes
            int lastProgress=-1;
            // Example: with fileSize 2048, after the first 1024-byte read progress is
            // 1024*100/2048 = 50. A message is posted only when that integer percent differs from
            // the previous one.
            while ((bytesRead = inputStream.read(data)) != -1) {
                // add the bytes read to the total bytes
                totalBytes += bytesRead;

                // this is used to calculate the progress
                int progress = fileSize > 0 ? (int) (totalBytes * 100 / fileSize) : 0;
                if (lastProgress != progress) {
              	  Message msg = mHandler.obtainMessage(progress, (int)totalBytes, fileSize);
              	  mHandler.sendMessage(msg);
                }
                lastProgress = progress;
                // write the bytes read to the file
                outputStream.write(data, 0, bytesRead);
            }
            // Set only when the loop reaches end of stream without an exception.
            mFinished = true;
            outputStream.flush();
            } finally {
                // Nested finally blocks close the input stream even if closing the output throws.
                try {
                    // close the output stream
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } finally {
                    // close the input stream
                    inputStream.close();
                }
            }
            
            // Skipped when any step above throws, because the catch below swallows the exception.
            if (mListener != null) {
            	mListener.onFinish(mFileName);
            }
        } catch (Exception e) {
        	LogUtils2.logDebug(e);
        	e.printStackTrace();
        	
        }
        return null;
    }

    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        // Example: "dir/sub\\app.apk" gives "app.apk"; a name with no separator is returned
        // unchanged.
        return idx >= 0 ? name.substring(idx + 1) : name;
    }

    public interface DownloadListener2 {
    	void onFinish(String path);
        void onProgress(int percent, String total, String count);

    }

}
