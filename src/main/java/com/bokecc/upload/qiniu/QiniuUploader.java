package com.bokecc.upload.qiniu;

import android.content.Context;
import android.util.Log;

import com.bokecc.upload.UploadCallback;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

public class QiniuUploader {
    private static UploadManager uploadManager;

    public static void upload(Context context, String path, String fileName, String token, HashMap<String, String> params, final UploadCallback callback) {
        com.qiniu.android.storage.Configuration config = buildConfig(context);
        if (uploadManager == null) {
            uploadManager = new UploadManager(config);
        }
        try {
            uploadManager.put(
                    fileName,
                    path + "",
                    token,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                            Log.i("", key + ",\r\n " + info + ",\r\n " + response);
                            if (info.isOK() || info.statusCode == 614) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure(info.toString(), info.statusCode);
                            }
                        }
                    }, new UploadOptions(params, null, true, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    callback.onProgress((int) (percent * 100));
                }
            }, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    return false;
                }
            }));
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(e.getLocalizedMessage(), -555);
            }
        }
    }

    private static com.qiniu.android.storage.Configuration buildConfig(Context context) {
        com.qiniu.android.storage.persistent.FileRecorder recorder = null;
        try {
            String dirPath = context.getCacheDir().getPath();
            recorder = new com.qiniu.android.storage.persistent.FileRecorder(dirPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        KeyGenerator keyGenerator = createProgressKeyGenerator();
        return new com.qiniu.android.storage.Configuration.Builder()
                .chunkSize(524288)
                .putThreshhold(1048576)
                .connectTimeout(10)
                .useHttps(true)
                .responseTimeout(60)
                .recorder(recorder)
                .recorder(recorder, keyGenerator)
                .zone(com.qiniu.android.common.FixedZone.zoneNa0)
                .build();
    }

    private static KeyGenerator createProgressKeyGenerator() {
        return new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                String id = System.currentTimeMillis() + ".progress";
                try {
                    String path = key + ":" + file.getAbsolutePath() + ":" + file.lastModified();
                    byte[] digest = Sha1Util.sha1(path);
                    id = com.qiniu.android.utils.UrlSafeBase64.encodeToString(digest) + ".progress";
                } catch (NoSuchAlgorithmException e) {
                    Log.e("", e.getMessage());
                } catch (UnsupportedEncodingException e) {
                    Log.e("", e.getMessage());
                }
                return id;
            }
        };
    }


}
