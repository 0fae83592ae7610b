/*
 * Uploads one recorded video per start: onStartCommand copies the caller's intent extras into
 * fields, checks the file, then startUpload hands the file either to the SDK Uploader
 * (uploadToDreamwin) or to QiniuUploader (uploadToQiniu). When the file transfer finishes, the
 * matching listener calls submitVideo. That starts AddVideoTask for tiny videos or VideoUploadTask
 * otherwise, and the task posts a cover image plus form fields to the API. Progress and status are
 * written to the TransferInfoStore record keyed by uploadId and broadcast as "video.upload"
 * intents. Failures go out as "video.upload.error" intents carrying the extras needed to restart,
 * and statistics are sent through reportUploadStatus and reportUploadError. All of this shares the
 * mutable fields below, which resetUploadService partly clears when an upload ends.
 */
package com.bokecc.dance.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.AppConfig;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ProgressMultipartEntity;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.UploadException;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.FileUtils3;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.VideoUploader;
import com.bokecc.basic.utils.VideoInfoReportUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.analytics.AppLogData;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.app.AppConstants;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.event.EventUploadFinish;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.upload.UploadCallback;
import com.bokecc.upload.qiniu.QiniuUploader;
import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.bokecc.tinyvideo.model.BeautyValueModel;
import com.ixdatia.datasdk.model.FirstTakeTinyVideoSrcModel;
import com.ixdatia.datasdk.model.PolicyModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of a single upload at a time in instance fields, so a second start is only
 * accepted once the previous SDK uploader has been released.
 */
public class UploadService extends Service {
    private static final String TAG = "TD_UploadService";

    // ------------- cdn source code begin --------------------
    private final int cdnDreamwin = 0;
    /**
     * cdnType takes one of these codes; the code checks cdnDreamwin (0) before choosing the video
     * identifier for reports and form fields, and it is also the fallback when the policy is
     * missing or unknown.
     */
    private final int cdnOne = 1;
    private final int cdnTwo = 2;
    private final int cdnThree = 3;
    private final int cdnFour = 4;
    private final int cdnFive = 5;
    // ------------- cdn source code end --------------------

    // ------------- error code begin --------------------
    private final String codeNoInfo = "8";//视频信息为空
    private final String codeOk = "0";
    private final String codeNoFile = "1";//文件不存在
    private final String codeTooSmall = "2";//文件过小
    private final String codeRetry = "3";
    private final String codeCoverFromPath = "4_1";//获取视频封面失败
    private final String codeCoverFromFrame = "4_2";//获取视频封面失败
    private final String codeCoverFailed = "4_3";//获取视频封面失败
    private final String codeCoverFetch = "5";
    private final String codeNoPolicy = "6";
    private final String emptyValue = "";
    private final String codeNoUploadId = "9";
    /**
     * Shared by the background tasks, the listeners and the validation steps; each assignment is
     * followed by a report that reads it at once, so the value sent is always the one assigned
     * just before.
     */
    private String errorCode = "1";
    // ------------- error code end --------------------

    // ------------- flag code begin --------------------
    private final String codeZero = "0";
    private final String codeOne = "1";
    // ------------- flag code end --------------------

    private PolicyModel policy;
    /**
     * Written only by startUpload; every later choice between uploadInfo.getVideoId()
     * (cdnDreamwin) and policy.getVideo_uniqid() (any other value) depends on it, so startUpload
     * must run before any of those reports.
     */
    private int cdnType = 0;
    private String videoId;
    private String videoTag;
    /**
     * The SDK description of the file being uploaded: built from extras on a first upload, loaded
     * from TransferInfoStore on a resume, and replaced by the instance that the SDK passes back to
     * handleStatus.
     */
    private com.bokecc.sdk.mobile.upload.VideoInfo uploadInfo;
    private String uploadId;
    private String uptoken;
    private String videoUniqid;
    /**
     * Non-null only between uploadToDreamwin and resetUploadService; onStartCommand treats a
     * non-null value as "busy", and onTaskRemoved cancels it.
     */
    private com.bokecc.sdk.mobile.upload.Uploader uploader;
    /**
     * Percent from 0 to 100, written by the listeners and by UploadBinder.setProgress; the
     * not-started timer checks whether it is still 0 after ten seconds.
     */
    private int uploadProgress;
    /**
     * Human-readable size text built in handleProcess and stored into the TransferInfoStore record
     * by updateUploadStatus when it is non-null.
     */
    private String progressText;
    private String suid, extraParam;
    private String videoType;
    private String score;
    private String level;
    private String activeVid;
    /**
     * -1 means the extra was absent; reportUploadStatus then sends AppConfig.versionCode in its
     * place.
     */
    private int videoSource = -1;
    private String oldFilePath = "null";

    private String sameFrameVid, userPos, activityName, albumTemplateId, coverTitle;
    private int danceTasteFlag;
    // 视频高宽
    private String videoWidth = "720", videoHeight = "960";
    private String extraInfo;// 请求统计数据的字段
    /**
     * Forwarded unchanged as is_active_ok in the completion statistics and in the retry broadcast
     * for tiny videos.
     */
    private String activeFlag = "0";
    private String videoTypeName;
    private String teach;
    private String degree;
    private String sourceName, clientModule;

    /**
     * Label for the CDN, set in onStartCommand from cdnType only on a first attempt and sent as
     * cdn_source in error and speed reports.
     */
    private String cdnSource;
    private String cameraIndex = "0";
    /**
     * File length in bytes as a string, captured on a first attempt only.
     */
    private String fileSize;
    private String uploadDate;
    private String filePathLabel;
    /**
     * Epoch milliseconds as a string, captured on a first attempt right after startUpload has been
     * called.
     */
    private String uploadStartTime;

    private String beautySkin;
    private String beautyEye;
    private String beautyFitFace;
    private String beautySmallFace;
    private String beautyDefault;
    private Context appContext;

    /**
     * "0" when a transfer has started and "1" when the API submission succeeded;
     * reportUploadStatus builds the extra CDN speed report only for "1".
     */
    private String uploadType = "0";
    private String selectActiveId;
    private String coverPath;
    private String danceVideoPath;
    private String backupPath;
    /**
     * The one-shot task scheduled by startNotUploadTimer; it only logs.
     */
    private TimerTask notUploadTask;

    private String bgId = "-1";
    private String backgroundNum = "0";
    private String templateId = "-1";
    /**
     * Comes from EXTRA_IS_REUPLOAD. When true, most failure paths skip reportUploadError, and
     * onStartCommand keeps the cdnSource, start time and size captured by the earlier attempt.
     */
    private boolean isReupload;
    private String themeId = "null";
    private String defaultEffect = FirstTakeTinyVideoSrcModel.TYPE_DEFAULT_NO;
    /**
     * Both flags start true, become false at the end of a successful onStartCommand and return to
     * true in resetUploadService; handleProcess ignores progress while uploadFinished is true.
     */
    private boolean uploadFinished = true;
    /**
     * Also set to true when either submission task finishes or is cancelled, so binder clients can
     * tell when the API step is over.
     */
    private boolean taskFinished = true;
    /**
     * Frame position taken from the "time" extra; 0 makes the cover fallback use
     * taskInfo.getDefaultCover instead of extracting a frame.
     */
    private long coverTime;
    /**
     * The single binder instance returned from every onBind, so all bound clients read the same
     * fields.
     */
    private UploadBinder binder = new UploadBinder();
    private String mp3Id = "null";
    /**
     * Chooses AddVideoTask over VideoUploadTask in submitVideo, disables transcoding in
     * uploadToDreamwin and adds the tiny-video extras to retry broadcasts.
     */
    private boolean isTinyVideo;
    private String propsId;
    private String extras;

    // 相机服务
    private String adjustMeibai = "-1"; // 美白
    private String adjustShoushen = "-1";// 瘦身
    private String openSplash = "-1";// 闪光灯
    private String currentPosition = "-1";// 摄像头位置
    private String isAtFriend = "0"; // 是否@好友 0：否 1：是
    private String isIllustrate = "0"; // 是否视频说明

    /**
     * Collects durations and key values for one publish; reset in onStartCommand, and AddVideoTask
     * logs its durations as "publish_video".
     */
    private AppLogData reporter = new AppLogData();

    private int retryCount = 6;

    /**
     * Holds the timer only while its task is pending; the task nulls the field after running, so
     * onDestroy cancels only a timer that has not yet fired.
     */
    private Timer uploadTimer = null;
    /**
     * Schedules a single check 10,000 ms after the upload starts; it runs on the Timer's own
     * thread and logs video_upload_not_start when uploadProgress has not moved from 0, tagged with
     * cdnSource and videoTypeName.
     */
    private void startNotUploadTimer() {//开始定时
        uploadTimer = new Timer();
        notUploadTask = new TimerTask() {
            @Override
            public void run() {
                AppLogger.info(TAG, " mNotUploadTask " + uploadProgress);
                try {
                    // Only the 0 case is logged; any progress reported within ten seconds
                    // suppresses the event.
                    if (uploadProgress == 0) {
                        AppComponents.getLog().logKeyValues("video_upload_not_start", "cdn_source", cdnSource, "video_type", videoTypeName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing the reference here stops onDestroy from cancelling a timer whose only
                // task has already run.
                uploadTimer = null;
            }
        };
        uploadTimer.schedule(notUploadTask, 10000);
    }

    /**
     * Submits a tiny video after its file transfer: doInBackground builds the form fields, picks a
     * cover bitmap through a fallback chain and posts them as one multipart request; onPostExecute
     * then broadcasts success (status 500) or reports the failure.
     */
    private class AddVideoTask extends AsyncTask<String, Integer, String> {
        private UploadInfo taskInfo;
        private String response;
        private String errorMessage;
        private Throwable taskError;
        /**
         * Total bytes of the cover part, filled in once the form is built; the progress listener
         * divides by it.
         */
        private long contentLength = 0;

        public AddVideoTask(UploadInfo info) {
            taskInfo = info;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ProgressMultipartEntity.ProgressListener l = new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long size) {
                        // Converts bytes sent to a percentage, e.g. 512 of 2048 bytes gives (512 /
                        // 2048) * 100 = 25.
                        publishProgress((int) ((size / (float) contentLength) * 100));
                    }
                };
                ArrayList<BasicNameValuePair> listPair = new ArrayList<>();
                listPair.add(new BasicNameValuePair("mod", "litevideo"));
                listPair.add(new BasicNameValuePair("", "add_video"));
                // The SDK path identifies the video by the SDK video id, and every other CDN by
                // the policy's unique id.
                if (cdnType == cdnDreamwin) {
                    listPair.add(new BasicNameValuePair("siteid", ""));
                    listPair.add(new BasicNameValuePair("videourl", uploadInfo.getVideoId()));
                } else {
                    listPair.add(new BasicNameValuePair("videourl", policy.getVideo_uniqid()));
                }
                if (!TextUtils.isEmpty(videoTag)) {
                    listPair.add(new BasicNameValuePair("", videoTag));
                }
                if (policy != null) {
                    listPair.add(new BasicNameValuePair("", policy.getCdn() + ""));
                }
                if (!TextUtils.isEmpty(uploadInfo.getActiveId())) {
                    listPair.add(new BasicNameValuePair("activity_id", uploadInfo.getActiveId()));
                }
                if (!TextUtils.isEmpty(activityName)) {
                    listPair.add(new BasicNameValuePair("activity_name", activityName));
                }
                // Only the "album" type name adds type 12; videoTypeName becomes "album" in
                // onStartCommand when a lite upload starts while AppConstants.liteFlag is "0".
                if (!TextUtils.isEmpty(videoTypeName) && "album".equals(videoTypeName)) {
                    listPair.add(new BasicNameValuePair("type", "12"));
                }
                if (!TextUtils.isEmpty(uploadInfo.getDescription())) {
                    AppLogger.debug(TAG, "video description = " + uploadInfo.getDescription());
                    // The description is URL-encoded as UTF-8 before it is added, so characters
                    // outside ASCII reach the form percent-encoded.
                    listPair.add(new BasicNameValuePair("des", URLEncoder.encode(uploadInfo.getDescription(), "UTF-8")));
                }
                // Cover fallback chain: the cover path stored in the VideoInfo, then the service's
                // coverPath field (reports 4_1), then the default cover or a frame at coverTime
                // (reports 4_2), and finally failure (4_3). Each fallback reports its code on
                // entry, even when it then succeeds.
                if (taskInfo != null && taskInfo.getVideoInfo() != null) {
                    com.bokecc.sdk.mobile.upload.VideoInfo videoInfo = taskInfo.getVideoInfo();
                    Bitmap coverBitmap = null;

                    if (!TextUtils.isEmpty(videoInfo.getCoverPath()) && FileUtils2.isFileExistsSafely(videoInfo.getCoverPath())) {
                        coverBitmap = BitmapFactory.decodeFile(videoInfo.getCoverPath());
                    }

                    if (coverBitmap == null && !TextUtils.isEmpty(coverPath) && FileUtils2.isFileExistsSafely(coverPath)) {
                        errorCode = codeCoverFromPath;
                        reportEmptyError();
                        coverBitmap = BitmapFactory.decodeFile(coverPath);
                    }

                    if (coverBitmap == null) {
                        errorCode = codeCoverFromFrame;
                        reportEmptyError();
                        // A coverTime of 0 means no frame was chosen, so the default cover is used
                        // instead of decoding the video.
                        if (coverTime == 0) {
                            coverBitmap = taskInfo.getDefaultCover(getApplicationContext());
                        } else {
                            coverBitmap = VideoUploader.getVideoFrame(videoInfo.getPath(),
                                    coverTime);
                        }
                    }

                    // Every fallback failed: the UploadException becomes taskError, and
                    // onPostExecute takes the branch that reports the error without broadcasting a
                    // retry.
                    if (coverBitmap == null) {
                        taskError = new UploadException("请重新选择封面后重试！");
                        errorCode = codeCoverFailed;
                        reportEmptyError();
                        return "";
                    }
                    AppLogger.debug(TAG, "coverPath : " + coverPath + "  videoInfo.getCoverpath() : " + videoInfo.getCoverPath());
                    // Records the decoded bitmap's in-memory byte count, not the size of the file
                    // on disk.
                    reporter.put("", FileUtils3.formatFileSize(coverBitmap.getByteCount()));
                    ProgressMultipartEntity coverPart = RpcHelper.getInstance(
                            getApplicationContext()).buildSingleImageForm(
                            coverBitmap, l);
                    // Set after the entity is built and before uploadMultipart runs, so the
                    // listener has a non-zero total by the time bytes are sent.
                    contentLength = coverPart.getContentLength();
                    if (!TextUtils.isEmpty(propsId)) {
                        listPair.add(new BasicNameValuePair("props_id", propsId));
                    }
                    listPair.add(new BasicNameValuePair("p_width", videoWidth));
                    listPair.add(new BasicNameValuePair("p_height", videoHeight));
                    // When both sameFrameVid and albumTemplateId are set, two add_video_type pairs
                    // are added, one from each block.
                    if (!TextUtils.isEmpty(sameFrameVid)) {
                        listPair.add(new BasicNameValuePair("same_frame_fromvid", sameFrameVid));
                        listPair.add(new BasicNameValuePair("add_video_type", "same_frame"));
                        listPair.add(new BasicNameValuePair("user_pos", userPos));
                    }
                    if (!TextUtils.isEmpty(albumTemplateId)) {
                        listPair.add(new BasicNameValuePair("album_template_id", albumTemplateId));
                        listPair.add(new BasicNameValuePair("add_video_type", "music_album"));
                    }
                    if (!TextUtils.isEmpty(coverTitle)) {
                        listPair.add(new BasicNameValuePair("cover_title", coverTitle));
                    }
                    if (!TextUtils.isEmpty(mp3Id)) {
                        listPair.add(new BasicNameValuePair("", mp3Id));
                    }
                    if (!TextUtils.isEmpty(extras)) {
                        listPair.add(new BasicNameValuePair("extras", extras));
                    }
                    AppLogger.info(TAG, "HttpMultipartPostTindyVideo listPair = " + listPair.toString());
                    // Added after the log line above, so the logged pair list does not include
                    // add_new_dance_taste.
                    listPair.add(new BasicNameValuePair("add_new_dance_taste", danceTasteFlag + ""));
                    response = RpcHelper.getInstance(getApplicationContext())
                            .uploadMultipart(coverPart, listPair);
                    CommonUtils.logDebug("", response);
                    // When RpcClient.isSuccessCode returns true, the response is parsed into an
                    // ApiException and thrown inside an RpcException, which the catch below stores
                    // as taskError.
                    if (RpcClient.isSuccessCode(response)) {
                        ApiException error = new ApiException();
                        RpcClient.parseServerError(response, error);
                        throw new RpcException(error);
                    }
                    JSONObject json = new JSONObject(response);
                    // Broadcasts the "datas" object to listeners of video.upload.api.ok; if
                    // "datas" is absent, the toString call throws and the catch records that
                    // exception as taskError.
                    broadcastApiOk(json.optJSONObject("datas").toString());
                    return response;
                } else {
                    // Reached when the stored UploadInfo has no VideoInfo; reports code 6 with the
                    // placeholder ids built in reportInfoNullError.
                    errorCode = codeNoPolicy;
                    reportInfoNullError();
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                taskError = e;
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            taskFinished = true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * Runs on the main thread; code is read from the result JSON only so the failure branch
         * can tell a server code "1" from other errors.
         */
        @Override
        protected void onPostExecute(String result) {
            AppLogger.debug(TAG, "result : " + result);
            String code = "";
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jo = new JSONObject(result);
                    code = jo.optString("code");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null taskError counts as success: the upload status "1" is reported, the
            // shoot-success event is sent, and a status-500 video.upload intent is broadcast with
            // the fields taken from datas.
            if (taskError == null) {// 成功
                reporter.put("", 0);
                markUploadStatusOk();
                reportShootSuccess();
                Intent progressIntent = new Intent("video.upload");
                progressIntent.putExtra("status", 500);
                if (!TextUtils.isEmpty(result)) {
                    String vid = "";
                    String videoPic = "";
                    String shareTitle = "";
                    String sharesubTitle = "";
                    try {
                        vid = new JSONObject(result).optJSONObject("datas").optString("");
                        videoPic = new JSONObject(result).optJSONObject("datas").optString("");
                        shareTitle = new JSONObject(result).optJSONObject("datas").optString("share_title");
                        sharesubTitle = new JSONObject(result).optJSONObject("datas").optString("share_content");
                        progressIntent.putExtra("", vid);
                        progressIntent.putExtra("", videoPic);
                        progressIntent.putExtra("", mp3Id);
                        progressIntent.putExtra("share_title", shareTitle);
                        progressIntent.putExtra("share_content", sharesubTitle);
                        progressIntent.putExtra("backuppath", backupPath);
                        // 发送通知，告诉video模块视频上传完成
                        EventUploadFinish.UploadFinish uploadFinish = new EventUploadFinish.UploadFinish();
                        uploadFinish.vid = videoPic;
                        uploadFinish.mp3id = mp3Id;
                        EventBus.getDefault().post(new EventUploadFinish(uploadFinish));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                sendBroadcast(progressIntent);
                // Clearing liteFlag stops the next lite upload from being classed as "album" by
                // onStartCommand, and clearing mp3Id keeps this id out of later reports.
                AppConstants.liteFlag = "";
                mp3Id = "";
            } else {// 失败
                // The toast shows only the user-facing message; the exception text and the cause's
                // message are appended afterwards, so they go to the error report only.
                errorMessage = CommonUtils.getErrorMessage(getApplicationContext(),
                        taskError, R.string.uploadError);
                ToastUtil.getInstance().showToastSafe(getApplicationContext(), errorMessage);
                if (taskError != null) {
                    errorMessage += "--exception--"+taskError.getLocalizedMessage();
                }
                if (taskError != null && taskError.getCause() != null) {
                    errorMessage += "--serverResponse--"+taskError.getCause().getMessage();
                }
                String videoUid = "";
                if (cdnType == cdnDreamwin) {
                    videoUid = uploadInfo.getVideoId();
                } else {
                    videoUid = policy.getVideo_uniqid();
                }

                // "7" marks a failure in the API submission step, as opposed to "3" for a failed
                // file transfer.
                errorCode = "7";
                // A server code of "1" or a cover failure is always reported and never triggers a
                // retry broadcast; any other error broadcasts a retry and is reported only on a
                // first attempt.
                if ("1".equals(code) || taskError instanceof UploadException) {
                    reportUploadError(videoUid,
                            videoTypeName,
                            mp3Id, fileSize,
                            cdnSource, "111", uploadStartTime,
                            System.currentTimeMillis() + "",
                            errorCode, errorMessage
                    );
                } else {
                    notifyUploadErrorRetry();
                    if (!isReupload) {
                        reportUploadError(videoUid,
                                videoTypeName,
                                mp3Id, fileSize,
                                cdnSource, "111", uploadStartTime,
                                System.currentTimeMillis() + "",
                                errorCode, errorMessage
                        );
                    }
                }

                reporter.put("", errorMessage);
            }
            // The durations are closed and logged on both branches; VideoUploadTask closes them
            // but does not log them.
            reporter.endDuration("pic_duration");
            reporter.markInvalid();
            AppComponents.getLog().logMap("publish_video", reporter.getDurations());
            taskFinished = true;
        }

        /**
         * Reports uploadType "1"; the try keeps a failed report from escaping onPostExecute.
         */
        private void markUploadStatusOk() {
            try {
                uploadType = "1";
                reportUploadStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Submits a regular (non-tiny) video after its file transfer. It follows the same cover
     * fallback chain as AddVideoTask, picks its mod fields from activeVid and degree, and returns
     * the vid prefixed by TextFormatUtils.addApiHost instead of the raw response.
     */
    private class VideoUploadTask extends AsyncTask<String, Integer, String> {
        private UploadInfo taskInfo;
        private String response;
        private String errorMessage;
        private Throwable taskError;
        private long contentLength = 0;

        public VideoUploadTask(UploadInfo info) {
            taskInfo = info;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ProgressMultipartEntity.ProgressListener listener = new ProgressMultipartEntity.ProgressListener() {

                    @Override
                    public void onProgress(long size) {
                        publishProgress((int) ((size / (float) contentLength) * 100));
                    }

                };
                ArrayList<BasicNameValuePair> listPair = new ArrayList<>();

                // An empty activeVid selects mod video_upload, with the second pair depending on
                // whether degree was given; a non-empty activeVid switches to mod upload.
                if (TextUtils.isEmpty(activeVid)) {
                    listPair.add(new BasicNameValuePair("mod", "video_upload"));
                    AppLogger.info(TAG, "doInBackground mDanceVideoLevel = " + degree);
                    if (degree != null) {
                        listPair.add(new BasicNameValuePair("", ""));
                    } else {
                        listPair.add(new BasicNameValuePair("", "add"));
                    }
                } else {
                    listPair.add(new BasicNameValuePair("mod", "upload"));
                    listPair.add(new BasicNameValuePair("", "dance"));
                }

                if (cdnType == cdnDreamwin) {
                    listPair.add(new BasicNameValuePair("siteid", ""));
                    listPair.add(new BasicNameValuePair("videourl", uploadInfo.getVideoId()));
                } else {
                    listPair.add(new BasicNameValuePair("videourl", policy.getVideo_uniqid()));
                }
                if (policy != null) {
                    listPair.add(new BasicNameValuePair("", policy.getCdn() + ""));
                }
                if (taskInfo != null && taskInfo.getVideoInfo() != null) {
                    if (!TextUtils.isEmpty(videoTag))
                        listPair.add(new BasicNameValuePair("", videoTag));

                    com.bokecc.sdk.mobile.upload.VideoInfo videoInfo = taskInfo.getVideoInfo();
                    Bitmap coverBitmap = null;

                    if (!TextUtils.isEmpty(videoInfo.getCoverPath()) && FileUtils2.isFileExistsSafely(videoInfo.getCoverPath())) {
                        coverBitmap = BitmapFactory.decodeFile(videoInfo.getCoverPath());
                    }

                    // Unlike AddVideoTask, this fallback records the cover file's length on disk
                    // rather than the bitmap's byte count.
                    if (coverBitmap == null && !TextUtils.isEmpty(coverPath) && FileUtils2.isFileExistsSafely(coverPath)) {
                        errorCode = codeCoverFromPath;
                        reportEmptyError();
                        File file = new File(coverPath);
                        reporter.put("", FileUtils3.formatFileSize(file.length()));
                        coverBitmap = BitmapFactory.decodeFile(coverPath);
                    }

                    if (coverBitmap == null) {
                        errorCode = codeCoverFromFrame;
                        reportEmptyError();
                        if (coverTime == 0) {
                            coverBitmap = taskInfo.getDefaultCover(getApplicationContext());
                        } else {
                            coverBitmap = VideoUploader.getVideoFrame(videoInfo.getPath(),
                                    coverTime);
                        }
                    }

                    // Returning "" with taskError set sends onPostExecute into the failure branch
                    // that reports without a retry broadcast.
                    if (coverBitmap == null) {
                        errorCode = codeCoverFailed;
                        reportEmptyError();
                        taskError = new UploadException("请重新选择封面后重试！");
                        return "";
                    }
                    ProgressMultipartEntity entity = RpcHelper.getInstance(
                            getApplicationContext()).buildImageForm(
                            coverBitmap, null, listener);
                    if (!TextUtils.isEmpty(activityName)) {
                        listPair.add(new BasicNameValuePair("activity_name", activityName));
                    }
                    // Set before uploadMultipart starts sending, so progress percentages have a
                    // real total.
                    contentLength = entity.getContentLength();
                    listPair.add(new BasicNameValuePair("title", videoInfo
                            .getTitle()));
                    listPair.add(new BasicNameValuePair("newtitle", videoInfo.getTitle()));
                    listPair.add(new BasicNameValuePair("themeid", templateId));
                    listPair.add(new BasicNameValuePair("bgid", bgId));
                    if (!TextUtils.isEmpty(propsId)) {
                        listPair.add(new BasicNameValuePair("props_id", propsId));
                    }
                    if (!TextUtils.isEmpty(videoInfo.getActiveId())) {
                        listPair.add(new BasicNameValuePair("active_id", videoInfo.getActiveId()));
                    }
                    // Prefers the mp3 id stored in the VideoInfo, and otherwise uses the field
                    // unless it holds the literal "null", which is the field's initial value.
                    if (!TextUtils.isEmpty(videoInfo.getMp3Id())) {
                        listPair.add(new BasicNameValuePair("", videoInfo.getMp3Id()));
                    } else if (!TextUtils.isEmpty(mp3Id) && !"null".equals(mp3Id)) {
                        listPair.add(new BasicNameValuePair("", mp3Id));
                    }
                    // Game-style uploads identified by activeVid also carry score, level and the
                    // active vid itself.
                    if (!TextUtils.isEmpty(activeVid)) {
                        listPair.add(new BasicNameValuePair("score", score));
                        listPair.add(new BasicNameValuePair("level", level));
                        listPair.add(new BasicNameValuePair("active_vid", activeVid));
                    }
                    if (suid != null) {
                        listPair.add(new BasicNameValuePair("suid", suid));
                    }
                    if (!TextUtils.isEmpty(extraParam)) {
                        listPair.add(new BasicNameValuePair("", extraParam));
                    }
                    if (!TextUtils.isEmpty(extras)) {
                        listPair.add(new BasicNameValuePair("extras", extras));
                    }
                    AppLogger.info(TAG, "HttpMultipartPostVideo listPair = " + listPair.toString());
                    response = RpcHelper.getInstance(getApplicationContext())
                            .uploadMultipart(entity, listPair);
                    CommonUtils.logDebug("", "upload video response = " + response);
                    if (RpcClient.isSuccessCode(response)) {
                        ApiException error = new ApiException();
                        RpcClient.parseServerError(response, error);
                        throw new RpcException(error);
                    }
                    JSONObject object = new JSONObject(response);
                    String vid = object.optJSONObject("datas").optString("");
                    AppLogger.info(TAG, "upload video response data = " + object.optJSONObject("datas").toString());
                    broadcastApiOk(new JSONObject(response).optJSONObject("datas").toString());
                    // The returned value is not JSON, so the code parse in onPostExecute falls
                    // into its catch and code stays empty.
                    return TextFormatUtils.addApiHost(vid);
                } else {
                    errorCode = codeNoPolicy;
                    reportInfoNullError();
                    return null;
                }
            } catch (Exception e) {
                // Besides storing taskError, the catch broadcasts the error description on
                // video.upload.api.fail for the three known exception types; broadcastApiFail
                // drops empty messages.
                e.printStackTrace();
                taskError = e;
                if (taskError != null) {
                    if (taskError instanceof UploadException) {
                        broadcastApiFail(((UploadException)taskError).getErrorDesc());
                    } else if (taskError instanceof ApiException) {
                        broadcastApiFail(((ApiException)taskError).getErrorDesc());
                    } else if (taskError instanceof RpcException) {
                        broadcastApiFail(((RpcException)taskError).getMessage());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            taskFinished = true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            AppLogger.debug(TAG, "upload video result : " + result);
            String code = "";
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jo = new JSONObject(result);
                    code = jo.optString("code");
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // On success, a set of camera statistics is counted before the upload status is
            // reported, all inside one try so that a failing stat call cannot crash the main
            // thread.
            if (taskError == null) {
                try {
                    reporter.put("", 0);
                    reportShootSuccess();
                    EventLog.reportEvent2("e_show_success_store");
                    StatUtils.countEvent(getApplicationContext(), "EVENT_CARMERA_VIDEO_SEND_SUCCESS_NEW1");
                    StatUtils.countEventWithLabel(getApplicationContext(), "EVENT_CARMERA_PREVIEW_CAMERAINDEX", cameraIndex);
                    StatUtils.countEventWithLabel(getApplicationContext(), "EVENT_CAMREA_FLASH_LIGHT", openSplash);
                    StatUtils.countEventWithLabel(getApplicationContext(), "EVENT_CAMREA_MEIBAI", adjustMeibai);
                    StatUtils.countEventWithLabel(getApplicationContext(), "EVENT_CAMREA_SHOUSHEN", adjustShoushen);
                    // An empty camera position falls back to the value that onStartCommand saved
                    // in prefs, and the saved value is cleared right after so it is not reused.
                    if (TextUtils.isEmpty(currentPosition)) {
                        currentPosition = AppPrefs.getCamCurrentPosition(appContext);
                    }
                    AppLogger.debug(TAG, "mCurrentPosition :" + currentPosition);
                    StatUtils.countEventWithLabel(getApplicationContext(), "EVENT_CAMREA_VIDEOHEAD_ID", currentPosition);
                    AppPrefs.clearCamCurrentPosition(appContext);
                    StatUtils.countEventWithLabel(getApplicationContext(), "EVENT_CARMERA_RECORDER_IMG_ITEM_ID", bgId);
                    StatUtils.countEventWithLabel(getApplicationContext(), "EVENT_CARMERA_BACKGROUND_NUM", backgroundNum);
                    StatUtils.countEventWithLabel(getApplicationContext(), "EVENT_CARMERA_RECORDER_TEMPLATE_ITEM_ID", templateId);
                    // For activeVid uploads, a config file whose name is derived from the video
                    // path is deleted, and the media scanner is asked to rescan that path.
                    if (!TextUtils.isEmpty(activeVid)) {
                        String videoPath = taskInfo.getVideoInfo().getPath();
                        String config = videoPath.replace("gamevideo--",".gamevideo--").replace("", ".txt");
                        Log.e(TAG, "onPostExecute: " + taskInfo.getVideoInfo().getPath() + "   config = " + config);
                        FileUtils2.deleteFileByPath(config);
                        scanMediaFile(getApplicationContext(), config);
                    }
                    // Reports uploadType "1" after the statistics, then clears mp3Id so the next
                    // upload does not inherit it.
                    uploadType = "1";
                    reportUploadStatus();
                    mp3Id = "";
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                AppLogger.debug(TAG, " exception= " + taskError.toString());
                // The toast and the fail counter receive the user-facing message before the
                // exception and cause texts are appended for the error report.
                errorMessage = CommonUtils.getErrorMessage(getApplicationContext(),
                        taskError, R.string.uploadError);
                StatUtils.countEventWithLabel(getApplicationContext(), "EVENT_CARMERA_VIDEO_SEND_FAIL_NEW1", errorMessage + taskError.getLocalizedMessage());
                ToastUtil.getInstance().showToastSafe(
                        getApplicationContext(), errorMessage);
                if (taskError != null) {
                    errorMessage += "--exception--"+taskError.getLocalizedMessage();
                }
                if (taskError != null && taskError.getCause() != null) {
                    errorMessage += "--serverResponse--"+taskError.getCause().getMessage();
                }
                String videoUid = "";
                if (cdnType == cdnDreamwin) {
                    videoUid = uploadInfo.getVideoId();
                } else {
                    videoUid = policy.getVideo_uniqid();
                }

                errorCode = "7";
                // Same split as in AddVideoTask, except that this path also logs video_upload_fail
                // and broadcasts the retry after reporting rather than before.
                if ("1".equals(code) || taskError instanceof UploadException) {
                    reportUploadError(videoUid,
                            videoTypeName,
                            mp3Id, fileSize,
                            cdnSource, "111", uploadStartTime,
                            System.currentTimeMillis() + "",
                            errorCode, errorMessage
                    );
                    AppComponents.getLog().logKeyValues("video_upload_fail", "cdn_source", cdnSource, "video_type", videoTypeName,
                            "errorCode", errorCode);
                } else {
                    if (!isReupload) {
                        reportUploadError(videoUid,
                                videoTypeName,
                                mp3Id, fileSize,
                                cdnSource, "111", uploadStartTime,
                                System.currentTimeMillis() + "",
                                errorCode, errorMessage
                        );
                        AppComponents.getLog().logKeyValues("video_upload_fail", "cdn_source", cdnSource, "video_type", videoTypeName,
                                "errorCode", errorCode);
                    }
                    notifyUploadErrorRetry();
                }

                reporter.put("", errorMessage);
            }
            reporter.endDuration("pic_duration");
            reporter.markInvalid();
            taskFinished = true;
        }
    }

    /**
     * Sets up the SDK Uploader on the current uploadInfo. Tiny videos are sent with transcode 0
     * and other videos with transcode 1, both with notify 1 and the callback URL from prefs. The
     * shared uploadListener then receives every status change.
     */
    private void uploadToDreamwin() {
        if (isTinyVideo) {
            uploadInfo.setUserId("");
            uploader = new com.bokecc.sdk.mobile.upload.Uploader(uploadInfo, "");
        } else {
            uploadInfo.setUserId("");
            uploader = new com.bokecc.sdk.mobile.upload.Uploader(uploadInfo, "");
        }
        uploadInfo.setNotifyUrl(AppPrefs.getUpdateCallback(appContext));
        if (!isTinyVideo) {
            uploadInfo.setTranscode(1);
            uploadInfo.setNotify(1);
        } else {
            uploadInfo.setTranscode(0);
            uploadInfo.setNotify(1);
        }
        uploader.setUploadListener(uploadListener);
        // From here on, the only link back to this service is uploadListener; the uploader field
        // also marks the service as busy.
        uploader.start();

    }

    /**
     * Starts a QiniuUploader transfer of uploadInfo's path, reusing the token and unique id stored
     * in TransferInfoStore when a previous attempt saved them.
     */
    private void uploadToQiniu() {//七牛
        final String targetZipFilePath = uploadInfo.getPath();
        reporter.startDuration2("video_duration");
        // This local record shadows the uploadInfo field; the field (the SDK VideoInfo) is reached
        // through this.uploadInfo below.
        UploadInfo uploadInfo = TransferInfoStore.getInstance().getUploadInfo(uploadId);
        // A first attempt (no stored record, no VideoInfo, or no token) takes the token and unique
        // id from the policy and stamps them onto the field's VideoInfo, persisting it when a
        // record exists so a later resume can reuse them.
        if (uploadInfo == null || uploadInfo.getVideoInfo() == null || uploadInfo.getVideoInfo().getUptoken() == null) {
            String uptoken = policy.getUptoken();
            String videouniqid = policy.getVideo_uniqid();
            com.bokecc.sdk.mobile.upload.VideoInfo videoInfo = this.uploadInfo;
            videoInfo.setUptoken(uptoken);
            videoInfo.setVideoUniqid(videouniqid);
            if (uploadInfo != null) {
                uploadInfo.setVideoInfo(videoInfo);
                TransferInfoStore.getInstance().updateUploadInfo(uploadInfo);
            }
            QiniuUploader.upload(getApplicationContext(), videouniqid, targetZipFilePath, uptoken, null, qiniuListener);
        } else {
            // On a resume, the stored unique id overwrites the policy's, so that videoUid in later
            // reports matches the file actually being resumed.
            String videouniqid = uploadInfo.getVideoInfo().getVideoUniqid();
            policy.setVideo_uniqid(videouniqid);
            String uptoken = uploadInfo.getVideoInfo().getUptoken();
            QiniuUploader.upload(getApplicationContext(), videouniqid, targetZipFilePath, uptoken, null, qiniuListener);
        }
    }

    /**
     * Receives the QiniuUploader callbacks and turns them into the same status codes the SDK
     * listener uses: 200 in progress, 400 finished, 300 failed.
     */
    private UploadCallback qiniuListener = new UploadCallback() {
        @Override
        public void onProgress(int progress) {
            // Each progress value is written through updateUploadStatus to TransferInfoStore,
            // where other screens can read it.
            uploadProgress = progress;
            updateUploadStatus(200);
        }

        @Override
        public void onSuccess() {
            // Forces 100 and persists status 400 before the service is reset and submitVideo
            // starts the API step from the stored record.
            uploadProgress = 100;
            Intent in = new Intent("video.upload");
            in.putExtra("uploadId", uploadId);
            in.putExtra("status", 400);
            in.putExtra("", videoTag);
            updateUploadStatus(400);
            StatUtils.countEvent(getApplicationContext(), "EVENT_CARMERA_VIDEO_SEND_SUCCESS_NEW");
            stopSelf();
            resetUploadService();
            submitVideo(TransferInfoStore.getInstance().getUploadInfo(uploadId));
            sendBroadcast(in);
            reporter.put("video_code", 0);
            reporter.endDuration("video_duration");
            StatUtils.countEvent(appContext, "EVENT_QINIU_UPLOAD_OK");
        }

        @Override
        public void onFailure(String msg, int code) {
            // Persists status 300 and releases the service before reporting, so a retry broadcast
            // can start a new upload.
            updateUploadStatus(300);
            stopSelf();
            resetUploadService();
            StatUtils.countEventWithLabel(getApplicationContext(), "EVENT_CARMERA_VIDEO_SEND_FAIL_NEW", (msg != null ? msg : "UNKNOWN_ERROR"));
            boolean needRetry = true;
            // A failure is reported on a first attempt, and for code 327681 on every attempt; that
            // same code also turns needRetry off in the error broadcast.
            if (!isReupload || code == 327681) {
                String videoUid = "";
                if (cdnType == cdnDreamwin) {
                    videoUid = uploadInfo.getVideoId();
                } else {
                    videoUid = policy.getVideo_uniqid();
                }

                errorCode = codeRetry;
                reportUploadError(videoUid,
                        videoTypeName,
                        mp3Id, fileSize,
                        cdnSource, uploadProgress + "", uploadStartTime,
                        System.currentTimeMillis() + "",
                        codeRetry, (msg != null ? msg : "UNKNOWN_ERROR")
                );
            }
            Log.e("", "" + msg);
            if (code == 327681) {
                needRetry = false;
            }
            broadcastUploadError(needRetry);
            // Code 406 is additionally counted under its own event name.
            if (code == 406) {
                StatUtils.countEvent(appContext, "EVENT_QINIU_VIDEO_INTEGRITY_FAIL");
            }
            reporter.put("video_code", code + "_" + msg);
            reporter.endDuration("video_duration");
        }
    };

    /**
     * Receives the SDK Uploader callbacks. It adopts the SDK's VideoInfo, persists each status,
     * and for 200, 300 and 400 broadcasts it on video.upload; other status values are only
     * persisted.
     */
    private com.bokecc.sdk.mobile.upload.UploadListener uploadListener = new com.bokecc.sdk.mobile.upload.UploadListener() {

        @Override
        public void handleStatus(com.bokecc.sdk.mobile.upload.VideoInfo uploadInfo, int status) {
            UploadService.this.uploadInfo = uploadInfo;
            Intent in = new Intent("video.upload");
            in.putExtra("uploadId", uploadId);
            in.putExtra("status", status);
            updateUploadStatus(status);
            Log.i(TAG, "upload service");
            switch (status){
                case 200:
                    sendBroadcast(in);
                    Log.i(TAG, "upload service upload.");
                    // A started upload copies the SDK video id into the policy's unique id, so
                    // later reports that use the policy identify the same video.
                    AppLogger.debug("upload_tag", "upload service upload. ：" + UploadService.this.uploadInfo.getVideoId());
                    StatUtils.countEvent(getApplicationContext(), "EVENT_CARMERA_VIDEO_SEND_NEW1");
                    if (policy != null) {
                        policy.setVideo_uniqid(UploadService.this.uploadInfo.getVideoId());
                    }
                    // Status 200 sends the "started" report for the SDK path; startUpload sends it
                    // directly for the other CDNs.
                    uploadType = "0";
                    reportUploadStatus();
                    break;
                case 300:
                    sendBroadcast(in);
                    Log.i(TAG, "upload service pause.");
                    break;
                // A finished transfer submits the stored record, then stops and resets the
                // service, and only then broadcasts status 400.
                case 400:
                    Log.i(TAG, "upload service finish.");
                    Log.i("upload_tag", "upload service finish.");
                    StatUtils.countEvent(getApplicationContext(), "EVENT_CARMERA_VIDEO_SEND_SUCCESS_NEW");
                    submitVideo(TransferInfoStore.getInstance().getUploadInfo(uploadId));
                    stopSelf();
                    resetUploadService();
                    sendBroadcast(in);
                    break;
            }
        }

        @Override
        public void handleProcess(long uploadedSize, long totalSize, String uploadId) {
            // Progress arriving before onStartCommand has finished, or after a reset, is ignored.
            if (uploadFinished) {
                return;
            }

            // Percent from bytes sent, e.g. 3,000,000 of 12,000,000 gives (int) (0.25 * 100) = 25;
            // unchanged percentages return early. The value is only stored in fields, which binder
            // clients read, and is neither persisted nor broadcast here.
            int uploadProgressTmp = (int) ((double) uploadedSize / totalSize * 100);
            if (uploadProgress <= 100) {
                if (uploadProgressTmp == uploadProgress) {
                    return;
                }

                progressText = FileSizeUtil.formatMegabytes(uploadedSize)
                        .concat("").concat(FileSizeUtil.formatMegabytes(FileSizeUtil.parseLongOrZero(uploadInfo.getFileByteSize())))
                        .concat("");
                uploadProgress = uploadProgressTmp;
                if (uploadProgress % 10 == 0) {
                    uploadProgress = uploadProgressTmp;
                }
            }
        }

        // Persists the SDK's status code, releases the service, reports the failure once per first
        // attempt with cdn_source "0", and always broadcasts a retry request.
        @Override
        public void handleException(DreamwinException e, int statusCode) {
            updateUploadStatus(statusCode);
            stopSelf();
            resetUploadService();
            StatUtils.countEventWithLabel(getApplicationContext(), "EVENT_CARMERA_VIDEO_SEND_FAIL_NEW", (e != null ? e.getMessage() : "UNKNOWN_ERROR"));
            if (!isReupload) {
                String videoUid = "";
                if (cdnType == cdnDreamwin) {
                    videoUid = uploadInfo.getVideoId();
                } else {
                    videoUid = policy.getVideo_uniqid();
                }
                errorCode = codeRetry;
                reportUploadError(videoUid,
                        videoTypeName,
                        mp3Id, fileSize,
                        "0", uploadProgress + "", uploadStartTime,
                        System.currentTimeMillis() + "",
                        errorCode, (e != null ? e.getMessage() : "")
                );
            }
            Log.e("", "" + (e != null ? e.getMessage() : ""));
            notifyUploadErrorRetry();
        }

        // A cancelled upload only releases the service; nothing is reported or broadcast.
        @Override
        public void handleCancel(String arg0) {
            stopSelf();
            resetUploadService();
        }
    };

    public UploadService() {
        super();
    }

    /**
     * Clients poll upload state through the binder's getters rather than through callbacks.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // appContext is captured here so the prefs reads in the listeners and tasks have a
        // context.
        appContext = getApplicationContext();
        super.onCreate();
    }

    /**
     * Returns 1 without starting anything for a null intent, a busy service or invalid input,
     * after reporting the validation error; otherwise it fills the fields, starts the transfer and
     * returns the superclass result.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "start service");
        if (intent == null) {
            return 1;
        }
        try {
            // Only the SDK path sets uploader, so this rejects a new start only while an SDK
            // upload is still running.
            if (uploader != null) {
                return 1;
            }
            reporter.reset();
            reporter.startDefaultDuration();
            uploadId = intent.getStringExtra("uploadId");
            bgId = intent.getStringExtra("EXTRA_IMG_ID");
            backgroundNum = intent.getStringExtra("EXTRA_BACKGROUND_NUM");
            templateId = intent.getStringExtra("EXTRA_FROM_TEMPLATE");
            cameraIndex = intent.getStringExtra("EXTRA_CAMERA_INDEX");
            adjustMeibai = intent.getStringExtra("EXTRA_CAMERA_ADJUSTMEIBAI");
            adjustShoushen = intent.getStringExtra("EXTRA_CAMERA_ADJUSTSHOUSHEN");
            openSplash = intent.getStringExtra("EXTRA_CAMERA_OPENSPLASH");
            currentPosition = intent.getStringExtra("EXTRA_CAMERA_CURRENTPOSITION");
            // The camera position is saved to prefs so VideoUploadTask can fall back to it if the
            // field is empty when the upload completes.
            AppPrefs.setCamCurrentPosition(appContext, currentPosition);
            isReupload = intent.getBooleanExtra("EXTRA_IS_REUPLOAD", false);
            propsId = intent.getStringExtra("props_id");
            videoType = intent.getStringExtra("videotype");
            reporter.put("video_type", videoType);
            score = intent.getStringExtra("score");
            level = intent.getStringExtra("level");
            activeVid = intent.getStringExtra("active_vid");
            teach = intent.getStringExtra("teach");

            degree = intent.getStringExtra("degree");
            AppLogger.info(TAG, " mDanceVideoLevel = " + degree);
            suid = intent.getStringExtra("suid");
            extraParam = intent.getStringExtra("");
            videoSource = intent.getIntExtra("video_source", -1);

            sameFrameVid = intent.getStringExtra("same_frame_fromvid");
            userPos = intent.getStringExtra("user_pos");
            activityName = intent.getStringExtra("activity_name");
            albumTemplateId = intent.getStringExtra("album_template_id");
            coverTitle = intent.getStringExtra("cover_title");
            danceTasteFlag = intent.getIntExtra("add_new_dance_taste", 0);

            isTinyVideo = intent.getBooleanExtra("EXTRA_UPLOAD_TINY_VIDEO", false);
            mp3Id = intent.getStringExtra("");
            themeId = intent.getStringExtra("EXTRA_UPLOAD_TINY_EFFECT_ID");
            videoWidth = intent.getStringExtra("EXTRA_UPLOAD_TINY_VIDEO_WIDTH");
            videoHeight = intent.getStringExtra("EXTRA_UPLOAD_TINY_VIDEO_HEIGH");
            defaultEffect = intent.getStringExtra("EXTRA_UPLOAD_TINY_DEFAULT_EFFECT");

            isAtFriend = intent.getStringExtra("EXTRA_UPLOAD_IS_ATFRIEND");// 0：否 1：是
            isIllustrate = intent.getStringExtra("EXTRA_UPLOAD_IS_ILLUSTRATE");
            activeFlag = intent.getStringExtra("EXTRA_UPLOAD_CREATE_ACTIVE_FLAG");
            videoTag = intent.getStringExtra("");
            extras = intent.getStringExtra("extras");
            // A zero width or height falls back to 720 by 960.
            if ("0".equals(videoWidth) || "0".equals(videoHeight)) {
                videoWidth = "720";
                videoHeight = "960";
            }

            oldFilePath = intent.getStringExtra("oldfilePath");

            policy = (PolicyModel) intent
                    .getSerializableExtra("EXTRA_UPLOAD_POLICY");
            coverTime = intent.getLongExtra("time", 0);
            try {
                selectActiveId = intent
                        .getStringExtra("selectActiveid");
            } catch (Exception e) {
                e.printStackTrace();
            }

            danceVideoPath = intent
                    .getStringExtra("EXTRA_DANCEINFO_VIDEO_PATH");
            // A missing videoId means a first upload, so the VideoInfo is built from the intent;
            // otherwise it is a resume, and the VideoInfo stored under uploadId is reused.
            videoId = intent.getStringExtra("videoId");
            if (videoId == null) {
                AppLogger.debug(TAG, "upload_type :首次上传 mVideoId ： "
                        + videoId);
                uploadInfo = new com.bokecc.sdk.mobile.upload.VideoInfo();
                uploadInfo.setTitle(intent.getStringExtra("title"));
                uploadInfo.setNewTitle(intent.getStringExtra("newtitle"));
                uploadInfo.setTag(intent.getStringExtra("tag"));
                uploadInfo.setDescription(intent.getStringExtra("desc"));
                uploadInfo.setPath(intent
                        .getStringExtra("filePath"));
                uploadInfo.setMp3Id(intent
                        .getStringExtra(""));
                uploadInfo.setActiveId(intent
                        .getStringExtra("activeid"));
                uploadInfo.setCoverPath(intent
                        .getStringExtra("coverpath"));
                coverPath = intent.getStringExtra("coverpath");
                uploadInfo.setUptoken(uptoken);
                uploadInfo.setVideoUniqid(videoUniqid);
            } else {
                // 续传
                try {
                    UploadInfo value = TransferInfoStore.getInstance()
                            .getUploadInfo(uploadId);
                    // When the store has no record, uploadInfo keeps its previous value, which on
                    // a fresh service is null and is caught by the check below.
                    if (value != null) {
                        AppLogger.debug(TAG, "upload_type :续传"
                                + value.getUploadId());
                        uploadInfo = value.getVideoInfo();
                        coverPath = uploadInfo.getCoverPath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Validation order: missing info (8), missing file (1), a file under 100 * 1024 =
            // 102,400 bytes (2), then an empty path; each case reports and returns 1 before any
            // transfer starts.
            if(uploadInfo == null){
                errorCode = codeNoInfo;
                reportEmptyError();
                return 1;
            }

            if(!TextUtils.isEmpty(uploadInfo.getPath())){
                File file = new File(uploadInfo.getPath());
                if(!file.exists()){
                    errorCode = codeNoFile;
                    reportEmptyError();
                    return 1;
                }

                if(file.length() < 100 * 1024){
                    errorCode = codeTooSmall;
                    reportEmptyError();
                    return 1;
                }

                reporter.put("video_size", FileUtils3.formatFileSize(file.length()));
            }else{
                errorCode = codeOk;
                reportEmptyError();
                return 1;
            }

            // Example: a tiny video started while AppConstants.liteFlag is "0" becomes "album";
            // any non-null degree then overrides either type name with an empty value.
            videoTypeName = isTinyVideo ? "lite" : "show";
            videoTypeName = "lite".equals(videoTypeName) && "0".equals(AppConstants.liteFlag) ? "album"
                    : videoTypeName;
            if (degree != null) {
                videoTypeName = "";
            }
            // Resets first so the flags start from a known state, then starts the transfer;
            // startUpload sets cdnType, which the cdnSource mapping below reads.
            resetUploadService();
            startUpload();
            // Only first attempts capture the CDN label, start time, mp3 id, size and path label;
            // a reupload keeps whatever this service instance already holds.
            if (!isReupload) {
                if (cdnType == cdnDreamwin) {
                    cdnSource = "cc";
                } else if (cdnType == cdnOne) {
                    cdnSource = "";
                } else if (cdnType == cdnTwo) {
                    cdnSource = "";
                } else if (cdnType == cdnThree) {
                    cdnSource = "ucloud";
                } else if (cdnType == cdnFive) {
                    cdnSource = "";
                }

                uploadStartTime = System.currentTimeMillis() + "";
                if (!isTinyVideo) {
                    mp3Id = uploadInfo.getMp3Id();
                }
                File videoFile = new File(uploadInfo.getPath());
                fileSize = videoFile.length() + "";
                filePathLabel = getFilePathLabel(videoFile.getAbsolutePath());
            }

            Intent in = new Intent("video.upload");
            in.putExtra("uploadId", uploadId);
            AppLogger.debug("upload_tag", "videoInfo.getVideoId :" + uploadInfo.getVideoId());
            // Writes a fresh record for uploadId holding the VideoInfo and current progress, so
            // the listeners' updateUploadStatus calls find a record to update.
            TransferInfoStore.getInstance().updateUploadInfo(
                    new UploadInfo(uploadId, uploadInfo,
                            100, uploadProgress, progressText));
            sendBroadcast(in);

            // Cleared only after the transfer has been started, which is when handleProcess begins
            // accepting progress.
            uploadFinished = false;
            taskFinished = false;
            AppLogger.info(TAG, "init upload info title: "
                    + uploadInfo.getTitle() + "uploadId: " + uploadId);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Maps policy.getCdn() to cdnType: 0 and any unlisted value use the SDK Uploader, and 5 uses
     * QiniuUploader. Without a policy the SDK path is used and no timer or started report is
     * issued.
     */
    private void startUpload() {
        if (policy != null) {
            switch (policy.getCdn()) {
                case 0:
                    cdnType = cdnDreamwin;
                    uploadToDreamwin();
                    break;
                case 2:
                    cdnType = cdnTwo;
                    break;
                case 3:
                    cdnType = cdnThree;
                    break;
                case 5:
                    cdnType = cdnFive;
                    uploadToQiniu();
                    break;
                default:
                    cdnType = cdnDreamwin;
                    uploadToDreamwin();
                    break;
            }
            // Non-SDK CDNs report the "started" status at once; the SDK path does it later, on
            // status 200.
            if (policy.getCdn() != 0) {
                StatUtils.countEvent(getApplicationContext(), "EVENT_CARMERA_VIDEO_SEND_NEW1");
                uploadType = "0";
                reportUploadStatus();
            }
            startNotUploadTimer();
        } else {
            cdnType = cdnDreamwin;
            uploadToDreamwin();
        }
    }

    /**
     * Cancels the not-started check only if it has not fired yet.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uploadTimer != null) {
            uploadTimer.cancel();
            uploadTimer = null;
        }
    }

    /**
     * Swiping the app away cancels a running SDK upload and resets the flags; a QiniuUploader
     * transfer is not touched here.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppLogger.info(TAG, "Upload servicetask removed.");
        if (uploader != null) {
            uploader.cancel();
            resetUploadService();
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Starts the API submission for a completed transfer. The uploadInfo parameter is the
     * TransferInfoStore record and shadows the field. An empty uploadId (9) or missing record (6)
     * goes to handleSubmitFailure instead.
     */
    private void submitVideo(UploadInfo uploadInfo){

        if(TextUtils.isEmpty(uploadId)){
            errorCode = codeNoUploadId;
            handleSubmitFailure();
            return;
        }

        if (uploadInfo == null) {
            errorCode = codeNoPolicy;
            handleSubmitFailure();
            return;
        }

        reporter.startDuration2("pic_duration");
        String tinyPropsId = "";
        String showPropsId;
        if (isTinyVideo) {
            // Tiny videos go to AddVideoTask and count their props id in the tiny slot; other
            // videos go to VideoUploadTask and count it in the show slot.
            AddVideoTask addVideoTask = new AddVideoTask(uploadInfo);
            TaskExecutor.executeTask(addVideoTask, "");
            tinyPropsId = propsId;
            showPropsId = "";
        } else {
            EventLog.reportEvent2("e_show_success_upload");
            VideoUploadTask videoUploadTask = new VideoUploadTask(uploadInfo);
            TaskExecutor.executeTask(videoUploadTask, "");
            showPropsId = propsId;
        }
        ActionLogger.Companion.recordUpload("", showPropsId, tinyPropsId);
    }

    /**
     * Reports code-specific failure data, stops and resets the service, then shows a toast through
     * a Handler on a Looper prepared on the calling thread; Looper.loop() then keeps that thread
     * processing messages.
     */
    private void handleSubmitFailure() {
        reportInfoNullError(); // 上传失败
        stopSelf();
        resetUploadService();

        Looper.prepare();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ToastUtil
                        .getInstance()
                        .showToastSafe(GlobalApplication.getAppContext(),
                                "上传失败，请进草稿箱重新上传！");
            }
        });
        Looper.loop();
    }

    /**
     * Substitutes "0000" for a missing uploadInfo and "0001" for a missing policy, then picks one
     * of them by cdnType exactly like the other reports.
     */
    private void reportInfoNullError(){
        String videoUid = "";
        if(uploadInfo != null){
            videoUid = uploadInfo.getVideoId();
        }else{
            videoUid = "0000";
        }
        String policyUid = "";
        if(policy != null){
            policyUid = policy.getVideo_uniqid();
        }else{
            policyUid = "0001";
        }
        reportUploadError(cdnType == cdnDreamwin ? videoUid : policyUid, videoTypeName, mp3Id, fileSize,
                "0", uploadProgress + "", uploadStartTime,
                System.currentTimeMillis() + "", errorCode, "ERROR_uploadInfo_null");
    }

    /**
     * Broadcasts a scan request for the file's Uri so the system media index picks up the change.
     */
    public void scanMediaFile(Context context, String path) {
        Intent scanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scanIntent); // 发送广播通知系统去扫描SD卡
    }

    /**
     * Releases the SDK uploader and marks both stages finished; the remaining fields keep their
     * values for the reports that follow.
     */
    private void resetUploadService() {
        AppLogger.debug("upload_tag","resetUploadService");
        uploader = null;
        uploadFinished = true;
        taskFinished = true;
    }

    /**
     * Updates only an existing record; progress is written only when above 0, so a stored
     * percentage is never reset to 0, and progress text only when non-null.
     */
    private void updateUploadStatus(int status) {
        UploadInfo uploadInfo = TransferInfoStore.getInstance().getUploadInfo(
                uploadId);
        if (uploadInfo == null) {
            return;
        } else {
            uploadInfo.setStatus(status);
            uploadInfo.setVideoInfo(this.uploadInfo);
            if (uploadProgress > 0) {
                uploadInfo.setProgress(uploadProgress);
            }
            if (progressText != null) {
                uploadInfo.setProgressText(progressText);
            }
            TransferInfoStore.getInstance().updateUploadInfo(uploadInfo);
        }
    }

    private void reportShootSuccess() {
        HashMapReplaceNull<String, Object> pdParam = new HashMapReplaceNull<>();
        pdParam.put("event_id", "e_shoot_success");
        pdParam.put("p_type", videoType);
        // p_source is "2" when EventLog.defaultSource is "3", and "1" for every other source.
        if ("3".equals(EventLog.defaultSource)) {
            pdParam.put("p_source", "2");
        } else {
            pdParam.put("p_source", "1");
        }
        EventLog.sendEvent(pdParam);
    }

    /**
     * Sends the template report for every status and, when uploadType is "1", a second report with
     * size, timing, CDN, beauty and device details; it reads policy directly, so callers must have
     * a policy.
     */
    private void reportUploadStatus() {
        HashMapReplaceNull<String, Object> hmrn = new HashMapReplaceNull<>();
        hmrn.put("", backgroundNum);
        hmrn.put("tpid", templateId);
        hmrn.put("bgid", bgId);
        hmrn.put("type", uploadType);
        hmrn.put("cameraindex", cameraIndex);
        hmrn.put("cdn_source", policy.getCdn());
        hmrn.put("videourl", policy.getVideo_uniqid());
        hmrn.put("video_type", videoTypeName);
        hmrn.put("video_source", videoSource == -1 ? AppConfig.versionCode : videoSource);
        hmrn.put("props_id", propsId);
        // Empty entries are removed before sending, so optional fields such as props_id are left
        // out when unset.
        MapUtils.removeEmptyValues(hmrn);
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getTDLogService().showTemplate(hmrn), (SimpleResponseCallback) null);
        if ("1".equals(uploadType)) {
            String videoUid = "";
            if (cdnType == cdnDreamwin) {
                videoUid = uploadInfo.getVideoId();
            } else {
                videoUid = policy.getVideo_uniqid();
            }
            // Non-tiny uploads and tiny uploads without a sourceName both overwrite sourceName;
            // only a tiny upload with a sourceName keeps it.
            if(!isTinyVideo || TextUtils.isEmpty(sourceName)) {
                sourceName = "";
                clientModule = "";
            } else {
                clientModule = "";
            }
            // Refreshes the five beauty fields from prefs just before they are copied into the
            // map.
            loadBeautyValues();
            // 添加视频统计
            HashMapReplaceNull hmrn1 = new HashMapReplaceNull<>();
            hmrn1.put("videourl", videoUid);
            hmrn1.put("video_type", videoTypeName);
            hmrn1.put("", mp3Id);
            hmrn1.put("fsize", fileSize);
            hmrn1.put("fpath", filePathLabel);
            hmrn1.put("cdn_source", cdnSource);
            hmrn1.put("upload_start_time", uploadStartTime);
            hmrn1.put("upload_stop_time", System.currentTimeMillis() + "");
            hmrn1.put("upload_date", uploadDate);
            hmrn1.put("source", sourceName);
            hmrn1.put("client_module", clientModule);
            hmrn1.put("themeid", themeId);
            hmrn1.put("isdefault", defaultEffect);
            hmrn1.put("is_atfriend", isAtFriend);
            hmrn1.put("isillustrate", isIllustrate);
            hmrn1.put("activity_id", uploadInfo.getActiveId());
            hmrn1.put("is_active_ok", activeFlag);
            hmrn1.put("beauty_skin", beautySkin);
            hmrn1.put("beauty_eye", beautyEye);
            hmrn1.put("beauty_fitface", beautyFitFace);
            hmrn1.put("beauty_smallface", beautySmallFace);
            hmrn1.put("beauty_isdefault", beautyDefault);
            hmrn1.put("", extraInfo);
            if (!TextUtils.isEmpty(sameFrameVid)) {
                hmrn1.put("same_frame_fromvid", sameFrameVid);
                hmrn1.put("add_video_type", "same_frame");
                hmrn1.put("user_pos", userPos);
            }
            if (!TextUtils.isEmpty(albumTemplateId)) {
                hmrn1.put("album_template_id", albumTemplateId);
                hmrn1.put("add_video_type", "music_album");
            }
            if (!TextUtils.isEmpty(coverTitle)) {
                hmrn1.put("cover_title", coverTitle);
            }

            String videoReportStr = AppPrefs.getVideoInfoReport(getApplicationContext());
            boolean isReport = false;
            if (!TextUtils.isEmpty(videoReportStr)) {
                // With && binding before ||, device data is included when a stored report exists
                // and either the type name is non-empty and not "show", or activeVid is set;
                // isReport is only logged.
                if (videoTypeName != null && !videoTypeName.equals("show") && !videoTypeName.equals("") || !TextUtils.isEmpty(activeVid)) {
                    isReport = true;
                }
            }
            AppLogger.info(TAG, " videoReportStr = " + videoReportStr + "   isReport = " + isReport);
            if (!TextUtils.isEmpty(videoReportStr)) {
                if (videoTypeName != null && !videoTypeName.equals("show") && !videoTypeName.equals("") || !TextUtils.isEmpty(activeVid)) {
                    VideoInfoReportUtil videoReport = VideoInfoReportUtil.fromJson(videoReportStr);
                    hmrn1.put("cpu", videoReport.mCpu);
                    hmrn1.put("camera", videoReport.mCameraType);
                    hmrn1.put("sdk_type", videoReport.mSdkType);
                    hmrn1.put("frame", videoReport.mFrame);
                    hmrn1.put("resolution", videoReport.mResolution);
                    hmrn1.put("fduration", videoReport.mFDuration);
                    // The stored device report is cleared after being attached, so it goes out
                    // with one upload only.
                    AppPrefs.setVideoInfoReport(getApplicationContext(), "");
                }
            }
            reportCdnSpeed(hmrn1);
        }
    }

    /**
     * Echoes the original start extras so a receiver can restart the service with the same keys;
     * needRetry tells it whether a retry makes sense, and tiny videos add their extra fields.
     */
    private void broadcastUploadError(boolean needRetry) {
        AppLogger.debug(TAG, "上传出错，重试");
        Intent in = new Intent("video.upload.error");
        in.putExtra("needRetry", needRetry);
        in.putExtra("title", uploadInfo.getTitle());
        in.putExtra("tag", uploadInfo.getTag());
        in.putExtra("desc", uploadInfo.getDescription());
        in.putExtra("filePath", uploadInfo.getPath());
        in.putExtra("uploadId", uploadId);
        in.putExtra("", uploadInfo.getMp3Id());
        in.putExtra("coverpath", uploadInfo.getCoverPath());
        in.putExtra("EXTRA_UPLOAD_TINY_VIDEO", isTinyVideo);
        in.putExtra("videoId", uploadInfo.getVideoId());
        if (!TextUtils.isEmpty(selectActiveId)) {
            in.putExtra("selectActiveid", selectActiveId);
        }
        in.putExtra("time", coverTime);
        in.putExtra("EXTRA_IMG_ID", bgId);
        in.putExtra("EXTRA_BACKGROUND_NUM", backgroundNum + "");
        in.putExtra("EXTRA_FROM_TEMPLATE", templateId);
        in.putExtra("EXTRA_CAMERA_INDEX", cameraIndex);
        in.putExtra("EXTRA_UPLOAD_POLICY", policy);
        if (isTinyVideo) {// 失败重传
            in.putExtra("EXTRA_UPLOAD_TINY_VIDEO", isTinyVideo);
            in.putExtra("", mp3Id);
            in.putExtra("EXTRA_UPLOAD_TINY_EFFECT_ID", themeId);
            in.putExtra("EXTRA_UPLOAD_TINY_VIDEO_WIDTH", videoWidth);
            in.putExtra("EXTRA_UPLOAD_TINY_VIDEO_HEIGH", videoHeight);
            in.putExtra("EXTRA_UPLOAD_IS_ATFRIEND", isAtFriend);
            in.putExtra("EXTRA_UPLOAD_IS_ILLUSTRATE", isIllustrate);
            in.putExtra("EXTRA_UPLOAD_CREATE_ACTIVE_FLAG", activeFlag);
        }
        sendBroadcast(in);
    }

    private void notifyUploadErrorRetry() {
        broadcastUploadError(true);
    }

    /**
     * Carries the API's datas JSON to listeners of video.upload.api.ok.
     */
    private void broadcastApiOk(String result) {
        Intent in = new Intent("video.upload.api.ok");
        in.putExtra("result", result);
        sendBroadcast(in);
    }

    /**
     * Empty or null messages produce no broadcast.
     */
    private void broadcastApiFail(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Intent in = new Intent("video.upload.api.fail");
        in.putExtra("msg", msg);
        sendBroadcast(in);
    }

    /**
     * Gives bound clients direct read and write access to the progress fields, with no
     * synchronization against the listener callbacks.
     */
    public class UploadBinder extends Binder {
        public String getUploadId() {
            return uploadId;
        }

        public int getProgress() {
            return uploadProgress;
        }

        public String getVideoTag() {
            return videoTag;
        }

        public void setProgress(int progress) {
            uploadProgress = progress;
        }

        public String getProgressText() {
            return progressText;
        }

        public void setProgressText(String progressText) {
            UploadService.this.progressText = progressText;
        }

        public boolean isUploadFinished() {
            return uploadFinished;
        }

        public boolean isTaskFinished() {
            return taskFinished;
        }
    }

    /**
     * Strips empty values, then sends the map through the uploadCdnSpeed log request with no
     * loader or callback.
     */
    private void reportCdnSpeed(Map<String, Object> pdParam) {
        MapUtils.removeEmptyValues(pdParam);
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getTDLogService().uploadCdnSpeed(pdParam), (SimpleResponseCallback) null);
    }

    /**
     * Sends only the current errorCode, with emptyValue in every other slot; it is used where no
     * video details exist yet.
     */
    private void reportEmptyError() {
        reportUploadError(
                emptyValue,
                emptyValue,
                emptyValue,
                emptyValue,
                emptyValue,
                emptyValue,
                emptyValue,
                emptyValue,
                errorCode, "");
    }

    /**
     * Builds and sends one error report; spaces in the details become underscores, e.g. "Socket
     * timeout" is sent as "Socket_timeout". Empty entries are removed before the request goes out.
     */
    private void reportUploadError(String videoUrl, String videoType, String mp3id,
                                   String fSize, String cdnSources, String progress, String startTime,
                                   String stopTime, String errorCode, String errorDetails) {
        errorDetails = errorDetails.replace(" ", "_");
        HashMapReplaceNull errorMap = new HashMapReplaceNull<>();
        errorMap.put("videourl", videoUrl);
        errorMap.put("video_type", videoType);
        errorMap.put("", mp3id);
        errorMap.put("fsize", fSize);
        errorMap.put("cdn_source", cdnSources);
        errorMap.put("rate", progress);
        errorMap.put("upload_start_time", startTime);
        errorMap.put("upload_fail_time", stopTime);
        errorMap.put("error_code", errorCode);
        errorMap.put("content", errorDetails);
        MapUtils.removeEmptyValues(errorMap);
        AppLogger.info(TAG, "errorMap :" + errorMap.size());
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getTDLogService().uploadError(errorMap), (SimpleResponseCallback) null);
    }

    /**
     * Keeps the path from its "CCDownload" segment onward with slashes turned into underscores,
     * e.g. "/sdcard/CCDownload/a/b.mp4" gives "CCDownload_a_b.mp4"; a path without that segment
     * makes substring throw, and the method returns null.
     */
    private String getFilePathLabel(String filePath) {
        try {
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }
            String path = filePath.substring(filePath.indexOf("CCDownload"));
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            String pathNew = path.replace("/", "_");
            AppLogger.info(TAG, "file_path-- "+ pathNew);
            return pathNew;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults all five beauty fields to "0", then fills four of them from the JSON stored in
     * prefs; beautyDefault becomes "1" only when all eight stored values equal the preset values
     * checked below.
     */
    private void loadBeautyValues() {
        beautySkin = "0";
        beautyEye = "0";
        beautyFitFace = "0";
        beautySmallFace = "0";
        beautyDefault = "0";
        String beautyValueStr = AppPrefs.getBeautyValueMore(appContext);
        BeautyValueModel beautyValue = null;
        if (beautyValueStr != null) {
            beautyValue = BeautyValueModel.fromJson(beautyValueStr);
        }
        if (beautyValue != null) {
            beautySkin = String.valueOf(beautyValue.getWhiten());
            beautyEye = String.valueOf(beautyValue.getLargeEye());
            beautyFitFace = String.valueOf(beautyValue.getThinFace());
            beautySmallFace = String.valueOf(beautyValue.getSmallFace());
            if (floatEquals(beautyValue.getWhiten(), 0.5f)
                    && floatEquals(beautyValue.getRedden(), 0.5f)
                    && floatEquals(beautyValue.getSmooth(), 0.6f)
                    && floatEquals(beautyValue.getNarrowFace(), 0.2f)
                    && floatEquals(beautyValue.getDehighlit(), 0.2f)
                    && floatEquals(beautyValue.getLargeEye(), 0.2f)
                    && floatEquals(beautyValue.getThinFace(), 0.2f)
                    && floatEquals(beautyValue.getSmallFace(), 0.2f)) {
                beautyDefault = "1";
            }
        }
    }

    /**
     * Uses a zero tolerance, so it returns true only when the difference is exactly 0, e.g. 0.5f
     * against 0.5f; 0.5f against 0.50001f gives false.
     */
    public static boolean floatEquals(float a, float b) {
        float gap = Math.abs(a - b);
        float extend = 0.0f;
        return gap <= extend;
    }
}
