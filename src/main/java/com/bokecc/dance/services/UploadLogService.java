/*
 * Gathers log and crash files, merges them into one text file in the download directory, and
 * uploads a zipped copy as a multipart POST. onStartCommand takes the first file of the
 * date-sorted log directory when it holds more than two files, plus every crash file; without
 * crash files the picked log is deleted and nothing is sent. Small merged files are deleted along
 * with their sources instead of being uploaded. uploadLog deletes the sources only after a
 * successful response.
 */
package com.bokecc.dance.services;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.ZipTask;
import com.ixdatia.datasdk.app.Constants;
import com.ixdatia.datasdk.model.Account;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 此服务类已不在使用！
 */
@Deprecated
public class UploadLogService extends BaseService {

    String TAG = UploadLogService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            Log.e(TAG,"onStartCommand: ---- start-- ");
            List<String> paths = new ArrayList<>();
            List<String> uploadPaths = new ArrayList<>();
            String logDir = FileUtils2.getLogDir();
            String crashDir = FileUtils2.getCrashDir();
            if(!FileUtils2.isFileExistsSafely(logDir)){
                FileUtils2.createDirSafely(logDir);
            }
            if(!FileUtils2.isFileExistsSafely(crashDir)){
                FileUtils2.createDirSafely(crashDir);
            }
            File file = new File(logDir);
            File crashFile = new File(crashDir);
            boolean hasCrashLogs = true;

            //log目录中多于两个文件时，取排序后的第一个log文件
            if(file.exists() && file.isDirectory()){
                // listFilesSortedByDate decides the order; only its first entry is taken, and only
                // when the directory holds three or more files.
                if (file.listFiles() != null && file.listFiles().length > 2) {
                    List<File> files = FileUtils2.listFilesSortedByDate(logDir);
                    if (files != null && !files.isEmpty()){
                        String eldestFilePath = files.get(0).getAbsolutePath();
                        paths.add(eldestFilePath);
                    }
                }
            }

            //crash目录中的全部文件
            if(crashFile.exists() && crashFile.isDirectory() && crashFile.listFiles() != null && crashFile.listFiles().length > 0){
                for (int i = 0; i < crashFile.listFiles().length; i++) {
                    paths.add(crashFile.listFiles()[i].getAbsolutePath());
                }
            } else {
                hasCrashLogs = false;
            }
            if(hasCrashLogs){
                // The base name is tdlog_ plus the current time as yyyyMMdd_HH_mm_ss plus the
                // account id, or the device id when there is no account or its id is empty; the
                // .txt and .zip files share it.
                String now = TimeUtils.formatNow("yyyyMMdd_HH_mm_ss");
                StringBuffer sb = new StringBuffer();
                sb.append(FileUtils2.getCcDownloadDir());
                sb.append("/tdlog_");
                sb.append(now+"_");
                Account account = AccountUtils.getAccount();
                if(account==null||TextUtils.isEmpty(account.id)){
                    sb.append(DeviceInfo.getDeviceId(GlobalApplication.getAppContext()));
                }else{
                    sb.append(account.id);
                }
                final String txtPath = sb.toString()+ ".txt";
                final String path = sb.toString()+ ".zip";

                if (paths.size() != 0) {
                    File logTxt = new File(txtPath);//合并到一起存到txt里
                    // A leftover file with the same name is replaced.
                    if (logTxt.exists()) {
                        FileUtils2.deleteFile(logTxt);
                    }
                    FileOutputStream out = null;
                    try {
                        logTxt.createNewFile();
                        out = new FileOutputStream(logTxt);
                        // Each source is read as UTF-8 line by line and appended with a newline,
                        // in list order: the picked log first, then the crash files.
                        for(int j=0; j<paths.size(); j++){
                            String localPath = paths.get(j);
                            FileInputStream is = new FileInputStream(localPath);
                            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                            BufferedReader br = new BufferedReader (isr);
                            String line = "";
                            while( (line = br.readLine()) != null) {
                                if (line.contains("")) {
                                    out.write(line.getBytes());
                                    out.write("\n".getBytes());
                                }
                            }
                            out.flush();
                            br.close();
                            isr.close();
                            is.close();
                        }

                        out.write("----------end--------------\n".getBytes());
                        out.close();
                        // The merged text joins the list, so uploadPaths names every source and
                        // the text file for deletion after a successful upload; the zip path is
                        // added once zipping succeeds.
                        paths.add(txtPath);
                        uploadPaths.addAll(paths);
                        uploadPaths.add(txtPath);
                        // Only a merged file of size 10000 or more, as measured by
                        // getSingleFileSize, is zipped and uploaded; smaller ones are deleted with
                        // all their sources.
                        if (FileUtils2.getSingleFileSize(logTxt) >= 10000) {
                            TaskExecutor.executeTask(new ZipTask(txtPath, path, new ZipTask.ZipCallback() {
                                        @Override
                                        public void onResult(boolean result) {
                                            // If zipping fails, nothing is uploaded or deleted.
                                            if(result){
                                                Log.d(TAG ,"getCallback: 压缩成功");
                                                uploadPaths.add(path);
                                                uploadLog(uploadPaths,path);
                                            }else{
                                                Log.d(TAG ,"getCallback: -- 压缩失败！");
                                            }
                                        }
                                    }),

                                    new String[0]);
                        } else {
                            deleteFiles(uploadPaths);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            } else {
                // With no crash files, the picked log, if any, is deleted without being sent.
                deleteFiles(paths);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Posts the zip at filePath to the log URL with the device query string, as form field
     * uploadLog, with a 10 s connect and 15 s write timeout. enqueue already runs the call on
     * OkHttp's own threads, so the new thread only builds the request. The outcome decides which
     * files are deleted.
     */
    private void uploadLog(final List<String> paths,final String filePath) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Constants.getLogUrl() + "api.php?"+ RpcClient.getDeviceQuery();
                File file = new File(filePath);
                Log.d(TAG ,"Xlong  run: ---开始上传 --filePath =  "+filePath+"   "+url);
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

                // 创建RequestBody
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("uploadLog", file.getName(),fileBody)
                        .build();
                // 创建请求的Request对象
                Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
                // 创建OkHttpClient对象
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                        .writeTimeout(15, TimeUnit.SECONDS)//设置写入超时时间
                        .build();
                // 发送请求
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "onFailure: ------ ");
                        e.printStackTrace();
                        //上传失败。删文件。
                        FileUtils2.deleteFileByPath(filePath);
                        FileUtils2.deleteFileByPath(filePath.replace(".zip",".txt"));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            Log.d(TAG, "onResponse: ------ " + response.isSuccessful());
                            // A success deletes every file in paths, sources included; an HTTP
                            // error deletes only the zip and txt, as a failure does.
                            if (response.isSuccessful()) {
                                deleteFiles(paths);
                            } else {
                                FileUtils2.deleteFileByPath(filePath);
                                FileUtils2.deleteFileByPath(filePath.replace(".zip",".txt"));
                            }
                        } finally {
                            // The response is closed in every case so its connection is released.
                            response.close();
                        }
                    }
                });
            }

        }).start();
    }

    /**
     * Deletes each listed path in order through deleteFileByPath.
     */
    private void deleteFiles(List<String> paths) {
        for (int i = 0; i < paths.size(); i++) {
            FileUtils2.deleteFileByPath(paths.get(i));
        }
    }
}
