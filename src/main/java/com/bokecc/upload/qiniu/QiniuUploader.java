package com.bokecc.upload.qiniu;

import android.content.Context;
import android.util.Log;

import com.bokecc.upload.UploadCallback;
import com.qiniu.android.c.c;
import com.qiniu.android.c.h;
import com.qiniu.android.c.i;
import com.qiniu.android.c.j;
import com.qiniu.android.c.l;
import com.qiniu.android.c.m;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

public class QiniuUploader {
    private static l uploadManager;

    public static void upload(Context context, String path, String fileName, String token, HashMap<String, String> params, final UploadCallback callback) {
        com.qiniu.android.c.a_2 config = buildConfig(context);
        if (uploadManager == null) {
            uploadManager = new l(config);
        }
        try {
            uploadManager.a(
                    fileName,
                    path + "",
                    token,
                    new i() {
                        @Override
                        public void a(String key, com.qiniu.android.http.l info, JSONObject response) {
                            Log.i("", key + ",\r\n " + info + ",\r\n " + response);
                            if (info.b() || info.a == 614) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure(info.toString(), info.a);
                            }
                        }
                    }, new m(params, null, true, new j() {
                @Override
                public void a(String key, double percent) {
                    callback.onProgress((int) (percent * 100));
                }
            }, new h() {
                @Override
                public boolean a() {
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

    private static com.qiniu.android.c.a_2 buildConfig(Context context) {
        com.qiniu.android.c.a.b recorder = null;
        try {
            String dirPath = File.createTempFile("", ".tmp").getParent();
            recorder = new com.qiniu.android.c.a.b(dirPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        c keyGenerator = createProgressKeyGenerator();
        return new com.qiniu.android.c.a_2.a_3()
                .a(524288)
                .b(1048576)
                .c(10)
                .a(true)
                .d(60)
                .a(recorder)
                .a(recorder, keyGenerator)
                .a(com.qiniu.android.b.b.d)
                .a();
    }

    private static c createProgressKeyGenerator() {
        return new c() {
            @Override
            public String a(String key, File file) {
                String id = System.currentTimeMillis() + ".progress";
                try {
                    String path = key + ":" + file.getAbsolutePath() + ":" + file.lastModified();
                    byte[] digest = Sha1Util.sha1(path);
                    id = com.qiniu.android.d.h.a(digest) + ".progress";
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
