/*
 * Turns a saved recording draft into a queued upload. A bound client passes the path of a JSON
 * draft config, and the service may render a title header onto the draft's video before requesting
 * an upload policy and handing the result to the upload service. Control moves asynchronously:
 * onBind starts binding to UploadService and calls buildBackendHeader, whose completion or failure
 * callback calls requestUploadPolicy. Its loaded callback reaches updateVideoInfo, which may start
 * the upload and then stops this service. The fields videoPath, videoConfig, videoHeader and
 * uploadBinder carry state between these steps, and the static progress value is what outside code
 * can poll while the header renders.
 */
package com.bokecc.dance.services;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.videocrop.VideoInfoReader;
import com.bokecc.dance.analytics.AppLogData;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.app.AppConstants;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.VideoHeaderConfigModel;
import com.bokecc.dance.models.event.EventUploadVideoSuccess;
import com.bokecc.dance.sdk.UploadInfo;
import com.bokecc.dance.sdk.TransferInfoStore;
import com.bokecc.dance.sdk.UploadService;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.tinyvideo.model.DraftsVideoConfig;
import com.bokecc.upload.PolicyManager;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.PolicyModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.recorder.api.ShowDanceTitlesDisplayListener;
import com.ixdatia.recorder.api.ShowDanceTitlesProcListener;
import com.ixdatia.recorder.api.TDIShowDanceTitlesDisplay;
import com.ixdatia.recorder.api.TDIShowDanceTitlesProc;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDShowDanceTitlesProcCreator;
import com.ixdatia.recorder.struct.TDShowDanceTitlesData;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends IntentService, but onHandleIntent does nothing, so all work is driven from onBind and
 * from library callbacks; starting the service without binding only runs the base class lifecycle.
 */
public class VideoEditService extends IntentService {

    /**
     * Set to this instance in onCreate.
     */
    private IntentService serviceInstance;
    private String logTag ="VideoEditService";
    /**
     * Source for the media probe and the upload. It starts as the draft's .mp4 beside the config
     * and is switched to dstPath once a header render has written its output.
     */
    private String videoPath;
    /**
     * These media fields are filled from TDMediaInfo in requestUploadPolicy. If probing fails they
     * keep their previous values, which are 0 on first use, and are sent that way.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoRotate;
    private float videoFrameRate;
    private int videoBitrate;
    private String configPath;
    /**
     * Integer parsed from VideoInfoReader, divided by 1000 for the policy request with a floor of
     * 1.
     */
    private int duration;
    /**
     * Set only when onServiceConnected fires, so it is null until the asynchronous bind completes;
     * onBind returns whatever it holds at that moment.
     */
    private UploadService.UploadBinder uploadBinder;
    private Intent bindIntent;
    private ServiceConnection serviceConnection;
    /**
     * Set as soon as bindService has been called.
     */
    private boolean bound =false;
    private PolicyModel uploadPolicy;
    /**
     * Parsed draft config. A non-null value makes later onBind calls skip setup and just return
     * the binder.
     */
    private DraftsVideoConfig videoConfig;
    private VideoHeaderConfigModel videoHeader;
    private boolean pending = false;
    /**
     * Taken when the header render starts; the elapsed time is logged when it completes.
     */
    private long startTime = 0l;
    /**
     * Kept so the failure callback can detach its listener and drop the instance.
     */
    private TDIShowDanceTitlesProc titlesProc;
    public VideoEditService() {
        super("VideoEditService");
    }
    public class LocalBinder extends Binder {
    }
    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.info(logTag,"onBind ");
        if(videoConfig==null){
            progress = 0;
            bindUploadService();
            try {
                // buildBackendHeader derives the video path from this by swapping .txt for .mp4.
                configPath = intent.getStringExtra("configPath");
                AppLogger.info(logTag,"onBind mConfigPath= "+configPath+"   "+FileUtils2.isFileExistsSafely(configPath));
                if(configPath!=null){
                    String temp = null;
                    try {
                        temp = FileUtils2.readFileToString(new File(configPath));
                    } catch (IOException e) {
                        e.printStackTrace();
                        AppLogger.error(logTag,"onBind: -IOException- "+e.toString());
                        // A config that cannot be read ends setup here, with no header render and
                        // no policy request.
                        return uploadBinder;
                    }
                    AppLogger.info(logTag,"onBind: --temp = "+temp);
                    videoConfig = DraftsVideoConfig.fromJson(temp);
                    buildBackendHeader();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.error(logTag,"onBind: -Exception- "+e.toString());
                // If setting up the header throws after the config has loaded, the policy is
                // requested at once with the current videoPath and the header step is skipped.
                if (videoConfig != null) {
                    requestUploadPolicy();
                }
            }
        }
        return uploadBinder;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        serviceInstance = this;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.debug(logTag,"onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // serviceConnection exists only after bindUploadService ran, so a service that was never
        // bound skips unbindService.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    /**
     * Fixed output file in the cache directory, reused by every run, for the video with the
     * rendered header.
     */
    private String dstPath;

    /**
     * Renders the header onto the draft video when the config has a header section. In every case
     * the processor is created, initialised and executed, and its completion or failure callback
     * continues the flow into requestUploadPolicy. The config file is read a second time here,
     * separately from the copy onBind parsed.
     */
    private void buildBackendHeader() {
        startTime = System.currentTimeMillis();
        // String.replace swaps every ".txt" occurrence, e.g. /drafts/a.txt becomes /drafts/a.mp4.
        videoPath = configPath.replace(".txt", ".mp4");
        dstPath = FileUtils2.getCacheDir() + "video_backend_header.mp4";
        // Removing a leftover output first keeps a file from an earlier run from being taken as
        // this run's result in onComplete.
        if(FileUtils2.isFileExistsSafely(dstPath)) {
            FileUtils2.deleteFileByPath(dstPath);
        }
        // Stays null when the config has no header section, and the processor then receives null
        // data.
        TDShowDanceTitlesData data = null;
        if(FileUtils2.isFileExistsSafely(configPath)) {
            String temp = null;
            try {
                temp = FileUtils2.readFileToString(new File(configPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            DraftsVideoConfig config = DraftsVideoConfig.fromJson(temp);
            if (config != null && config.getVideoHeader() != null) {
                videoHeader = config.getVideoHeader();
                // An effect type of 0 selects the dynamic effect; any other value selects static.
                // The display listener only logs, and the flow reacts to the processor listener
                // below.
                data = new TDShowDanceTitlesData.Builder()
                        .maskPath(videoHeader.getMaskPath())
                        .frontPath(videoHeader.getFrontPath())
                        .backImagePath(videoHeader.getBackImagePath())
                        .inputImageList(videoHeader.getInputImageList())
                        .timeRangeList(videoHeader.getConvertTimeRangeList())
                        .animationTypeList(videoHeader.getAnimationTypeList())
                        .imageCenterList(videoHeader.getConvertImageCenterList())
                        .effectType(videoHeader.getEffectType() == 0 ? TDShowDanceTitlesData.EffectType.EFFECT_TYPE_DYNAMIC : TDShowDanceTitlesData.EffectType.EFFECT_TYPE_STATIC)
                        .listener(new ShowDanceTitlesDisplayListener() {
                            @Override
                            public void onInit(TDIShowDanceTitlesDisplay tdiShowDanceTitlesDisplay, String s) {
                                AppLogger.warn(logTag, "TDIShowDanceTitlesDisplay, onInit: " + s);
                            }

                            @Override
                            public void onProgress(TDIShowDanceTitlesDisplay tdiShowDanceTitlesDisplay, float v, String s) {
                                AppLogger.warn(logTag, "TDIShowDanceTitlesDisplay, onProgress: " + s);

                            }

                            @Override
                            public void onComplete(TDIShowDanceTitlesDisplay tdiShowDanceTitlesDisplay, String s) {
                                AppLogger.warn(logTag, "TDIShowDanceTitlesDisplay, onComplete: " + s);
                            }

                            @Override
                            public void onStop(TDIShowDanceTitlesDisplay tdiShowDanceTitlesDisplay, String s) {
                                AppLogger.warn(logTag, "TDIShowDanceTitlesDisplay, onStop: " + s);

                            }

                            @Override
                            public void onDestroy(TDIShowDanceTitlesDisplay tdiShowDanceTitlesDisplay, String s) {
                                AppLogger.warn(logTag, "TDIShowDanceTitlesDisplay, onDestroy: " + s);

                            }

                            @Override
                            public void onFailed(TDIShowDanceTitlesDisplay tdiShowDanceTitlesDisplay, String s) {
                                AppLogger.warn(logTag, "TDIShowDanceTitlesDisplay, onFailed: " + s);

                            }
                        })
                        .build();
            }
        }
        // Obtained from the creator's getInstance, which is paired with destroyInstance in the
        // completion and failure callbacks.
        titlesProc = TDShowDanceTitlesProcCreator.getInstance(this);
        titlesProc.setSrcVideoPath(videoPath).
                setDstVideoPath(dstPath)
                .setShowDanceTitlesData(data)
                .setListener(new ShowDanceTitlesProcListener() {

                    @Override
                    public void onInit(TDIShowDanceTitlesProc tdiShowDanceTitlesProc) {
                        AppLogger.warn(logTag, "TDIShowDanceTitlesProc, onInit:");
                    }

                    @Override
                    public void onProgress(TDIShowDanceTitlesProc tdiShowDanceTitlesProc, float v) {
                        AppLogger.warn(logTag, "TDIShowDanceTitlesProc, onProgress: progress=" + v);
                        // Library progress is a fraction; the cast truncates, e.g. 0.456 becomes
                        // 45.
                        progress = (int) (v * 100);
                    }

                    @Override
                    public void onComplete(TDIShowDanceTitlesProc tdiShowDanceTitlesProc) {
                        AppLogger.warn(logTag, "TDIShowDanceTitlesProc, onComplete:");
                        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<String, Object>();
                        params.put("event_id", "e_shoot_tail_time");
                        // Elapsed render time in milliseconds since startTime.
                        params.put("p_ms", System.currentTimeMillis() - startTime);
                        EventLog.sendEvent(params);
                        // Switches to the rendered file only if it was written; otherwise the
                        // upload uses the original draft video.
                        if(FileUtils2.isFileExistsSafely(dstPath)) {
                            videoPath = dstPath;
                        }
                        // The policy request is issued before the shared processor instance is
                        // destroyed.
                        requestUploadPolicy();
                        TDShowDanceTitlesProcCreator.destroyInstance();
                    }

                    @Override
                    public void onStop(TDIShowDanceTitlesProc tdiShowDanceTitlesProc) {
                        AppLogger.warn(logTag, "TDIShowDanceTitlesProc, onStop:");
                    }

                    @Override
                    public void onDestroy(TDIShowDanceTitlesProc tdiShowDanceTitlesProc) {
                        AppLogger.warn(logTag, "TDIShowDanceTitlesProc, onDestroy:");
                    }

                    @Override
                    public void onFailed(TDIShowDanceTitlesProc tdiShowDanceTitlesProc, int i, String s) {
                        AppLogger.warn(logTag, "TDIShowDanceTitlesProc, onFailed: error code=" + i + ",info=" + s);
                        // On failure the original video is uploaded without a header, but only if
                        // that file exists; progress is forced to 100 so pollers see the step as
                        // finished. If the source is missing, nothing happens apart from the
                        // logging below, and the service stays idle.
                        if (!TextUtils.isEmpty(videoPath) && FileUtils2.isFileExistsSafely(videoPath)) {
                            requestUploadPolicy();
                            progress = 100;
                            if (titlesProc != null) {
                                titlesProc.setListener(null);
                                titlesProc = null;
                                TDShowDanceTitlesProcCreator.destroyInstance();
                            }
                        }
                        // Logged and counted whether or not the fallback ran; the template URL is
                        // blank when no header config was loaded.
                        AppComponents.getLog().logKeyValues("backend_header_fail",
                                "errorCode", i,
                                "header_url", videoHeader != null ? videoHeader.getTemplateUrl() : "");
                        StatUtils.countEventWithLabel(GlobalApplication.getAppContext(), "EVENT_VIDEO_BACKEND_HEADER_FAIL", i + "");
                    }
                }).init();
        if (titlesProc != null) {
            titlesProc.execute();
        }
    }

    /**
     * Static, so it is shared across instances and readable without a binding. It is 0 after
     * onBind starts a job, 0 to 100 while rendering, and 100 after a handled failure.
     */
    public static int progress = 0;

    public static int getProgress() {
        return progress;
    }


    /**
     * Probes the current videoPath, builds the request parameters and picks a request type from
     * the draft's video type. The result arrives through the listener: success continues to
     * onPolicyReceived, while failure is only logged, leaving the service running without
     * uploading. Needs videoConfig to be set.
     */
    private void requestUploadPolicy() {
        TDMediaInfo mInfo = new TDMediaInfo(videoPath);
        // If prepare fails, the previous media values are kept.
        if(mInfo.prepare()) {
            videoBitrate =  mInfo.vBitRate;
            videoFrameRate =mInfo.vFrameRate;
            videoHeight = mInfo.vHeight;
            videoWidth = mInfo.vWidth;
            videoRotate = (int) mInfo.vRotateAngle;
            AppLogger.debug(logTag,"getVideoUploadPolicy: -- dstPath  mInfo = "+mInfo.toString());
        }
        VideoInfoReader mi = new VideoInfoReader(videoPath);
        // Integer.valueOf throws NumberFormatException out of this method if the reader's duration
        // string is not numeric.
        duration = Integer.valueOf(mi.getDuration());
        PolicyManager policyManager = new PolicyManager();
        policyManager.setPolicyListener(new PolicyManager.PolicyListener() {
            @Override
            public void onPolicyLoaded(BaseModel<PolicyModel> policyModel) {
                uploadPolicy = policyModel.getDatas();
                onPolicyReceived(uploadPolicy);
            }

            @Override
            public void onPolicyFailed(String ctype, String mp3id, Map<String, Object> param, String errorMsg) {
                if (errorMsg != null) {
                    AppLogger.info(logTag, " getVideoUploadPolicy errorMsg = " + errorMsg);
                }
                AppLogData logData = new AppLogData();
                logData.put("ctype", ctype);
                logData.put("mp3id", mp3id);
                logData.put("param", param);
                logData.put("error_message", errorMsg);
                AppComponents.getLog().logMap("video_upload_policy",logData.getDurations());
            }

            @Override
            public boolean isUploading() {
                // True only while the bound uploader has both an unfinished upload and an
                // unfinished task.
                return isUploaderAvailable();
            }
        });

        // Anonymous HashMap subclass filled in place. Duration uses integer division with a floor
        // of 1: 65432 gives 65, and 800 gives 1.
        HashMap<String, Object> param = new HashMap<String, Object>() {{
            put("duration", duration < 1000 ? 1 : duration / 1000);
            put("video_bitrate", videoBitrate);
            put("video_fbitrate", videoFrameRate);
            put("p_width", videoWidth);
            put("p_height", videoHeight);
            put("rotate", videoRotate);
            put("transcode", 2);}};
        // Video types 1 to 6 map directly to a fixed request type string; any other value falls
        // through to the path and config checks in default.
        switch (videoConfig.getVideoType()){
            case 1:
                policyManager.requestPolicy("8", null, param);
                break;
            case 2:
                policyManager.requestPolicy("1", null, param);
                break;
            case 3:
                policyManager.requestPolicy("10", null, param);
                break;
            case 4:
                policyManager.requestPolicy("12", null, param);
                break;
            case 5:
                policyManager.requestPolicy("15", null, param);
                break;
            case 6:
                policyManager.requestPolicy("16", null, param);
                break;
            default:
                // For other types, a small-video path chooses among same-frame, photo template and
                // plain small video, with same-frame checked first; any other path uses the same
                // request type as type 1.
                if (isSmallVideoPath(videoPath)) {
                    if(videoConfig!=null&&!TextUtils.isEmpty(videoConfig.getSame_frame_fromvid())){
                        policyManager.requestPolicy("15", null, param);
                    } else if (videoConfig != null && videoConfig.getPhotoTemplateModel() != null
                            && !TextUtils.isEmpty(videoConfig.getPhotoTemplateModel().getId())) {
                        policyManager.requestPolicy("16", null, param);
                    } else{
                        policyManager.requestPolicy("10", null, param);
                    }
                } else{
                    policyManager.requestPolicy("8", null, param);
                }
                break;
        }


    }

    /**
     * Plain substring test on the path; null or empty gives false.
     */
    private boolean isSmallVideoPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return filePath.contains("smallvideo") || filePath.contains("filter_smallvideo");
    }




    /**
     * 视频获取到Policy
     */
    private void onPolicyReceived(PolicyModel tdPolicyResponse) {
        StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_CARMERA_VIDEO_SEND_NEW");
        // The success event is posted only after updateVideoInfo has stored the record, possibly
        // started the upload and called stopSelf.
        updateVideoInfo(videoPath, tdPolicyResponse);
        EventBus.getDefault().post(new EventUploadVideoSuccess());
    }

    /**
     * Records the video in TransferInfoStore and broadcasts video.upload. It starts UploadService
     * with the full set of extras only when the bound uploader reports both its upload and task
     * finished; otherwise only the record and broadcast happen. It ends by stopping this service,
     * except for an empty path, which returns before anything else.
     */
    private void updateVideoInfo(String filePath, PolicyModel tdPolicyResponse) {
        AppLogger.debug(logTag,"updateVideoinfo: filePath = "+filePath+"   "+ JsonHelper.getInstance().toJson(tdPolicyResponse));
        if (TextUtils.isEmpty(filePath))
            return;
        String filePic=videoConfig.getCoverPath();
        String title = videoConfig.getVideoTitle();
        String uploadId = null;
        try {
            // U_ followed by the current millisecond clock value.
            uploadId = "U_" + (System.currentTimeMillis() + "");
            com.bokecc.sdk.mobile.upload.VideoInfo videoModel = new com.bokecc.sdk.mobile.upload.VideoInfo();
            videoModel.setTitle(title);
            videoModel.setPath(filePath);
            videoModel.setCoverPath(filePic);
            if (videoConfig.getActiveId() != null) {
                StatUtils.countEvent(getApplicationContext(), "EVENT_CARMERA_ADD_ACTIVITIES_NUM");
                videoModel.setActiveId(videoConfig.getActiveId());
            }
            TransferInfoStore store = TransferInfoStore.getInstance();

            UploadInfo info = new UploadInfo(uploadId, videoModel, 100, 0, null);
            store.addUploadInfo(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendBroadcast(new Intent("video.upload"));
        // Needs a connected binder; if binding has not completed, the upload is only recorded and
        // announced.
        if (uploadBinder!=null&&uploadBinder.isUploadFinished() && uploadBinder.isTaskFinished() && !TextUtils.isEmpty(uploadId)) {
            Intent videoIntent = new Intent(getApplicationContext(), UploadService.class);
            videoIntent.putExtra("title", title);
            videoIntent.putExtra("filePath", filePath);
            videoIntent.putExtra("uploadId", uploadId);
            videoIntent.putExtra("time", 0l);

            // Defaults sent when the config gives no value: -1 for ids and beauty values, 0 for
            // the background count and camera index.
            String props_id = "-1";
            int bgNum = 0;
            String templateId = "-1";
            String cameraIndex = "0";
            String adjustmeibai = "-1";
            String adjustshoushen = "-1";
            if (videoConfig != null) {
                // Music name and id each prefer the config's own field and fall back to the music
                // model; if neither is set, the extra is omitted.
                if (!TextUtils.isEmpty(videoConfig.getMp3name())) {
                    videoIntent.putExtra("tag", videoConfig.getMp3name());
                } else if (videoConfig.getMp3Model() != null && !TextUtils.isEmpty(videoConfig.getMp3Model().getName())) {
                    videoIntent.putExtra("tag", videoConfig.getMp3Model().getName());
                }
                if (!TextUtils.isEmpty(videoConfig.getMp3id())) {
                    videoIntent.putExtra("mp3id", videoConfig.getMp3id());
                } else if (videoConfig.getMp3Model() != null && !TextUtils.isEmpty(videoConfig.getMp3Model().getId())) {
                    videoIntent.putExtra("mp3id", videoConfig.getMp3Model().getId());
                }
                props_id = !TextUtils.isEmpty(videoConfig.getEffectid()) ? videoConfig.getEffectid() : "-1";
                // Zero or negative photo counts are sent as 0.
                bgNum = videoConfig.getTemplatePhotoNum() > 0 ? videoConfig.getTemplatePhotoNum() : 0;
                templateId = !TextUtils.isEmpty(videoConfig.getTemplateId()) ? videoConfig.getTemplateId() : "-1";
                cameraIndex = videoConfig.getVideoReport() != null ? videoConfig.getVideoReport().mCameraType : "0";
                if (videoConfig.getBeautyValueModel() != null) {
                    // Beauty values are sent as strings through concatenation.
                    adjustmeibai = videoConfig.getBeautyValueModel().getWhiten() + "";
                    adjustshoushen = videoConfig.getBeautyValueModel().getThinBody() + "";
                }
            }
            videoIntent.putExtra("props_id", props_id);
            videoIntent.putExtra("EXTRA_BACKGROUND_NUM", bgNum + "");
            videoIntent.putExtra("EXTRA_FROM_TEMPLATE", templateId);
            videoIntent.putExtra("EXTRA_CAMERA_INDEX", cameraIndex);
            videoIntent.putExtra("EXTRA_DANCEINFO_VIDEO_PATH",videoPath);
            videoIntent.putExtra("EXTRA_CAMERA_ADJUSTMEIBAI", adjustmeibai);
            videoIntent.putExtra("EXTRA_CAMERA_ADJUSTSHOUSHEN", adjustshoushen);
            videoIntent.putExtra("EXTRA_CAMERA_OPENSPLASH", "-1");
            videoIntent.putExtra("EXTRA_CAMERA_CURRENTPOSITION", "-1");
            videoIntent.putExtra("EXTRA_UPLOAD_POLICY", tdPolicyResponse);
            videoIntent.putExtra("videotype", DraftsVideoConfig.getEventVideoPType(videoConfig));
            AppLogger.info(logTag, " mVideoConfig.getActiveId()=" + videoConfig.getActiveId() + " mVideoConfig.getStartActivityName()= " + videoConfig.getStartActivityName());
            // An active id takes precedence over the start activity name, so at most one of them
            // is sent.
            if (!TextUtils.isEmpty(videoConfig.getActiveId())) {
                StatUtils.countEvent(getApplicationContext(), "EVENT_CARMERA_ADD_ACTIVITIES_NUM");
                videoIntent.putExtra("activeid", videoConfig.getActiveId());
                videoIntent.putExtra("selectActiveid", videoConfig.getActiveId());
            } else if (!TextUtils.isEmpty(videoConfig.getStartActivityName())) {
                videoIntent.putExtra("activity_name", videoConfig.getStartActivityName());
            }
            int videoType =  videoConfig.getVideoType();
            // Types 3 to 6 mark the upload as tiny video, and type 1 adds nothing. Other types are
            // marked only for a small-video path, with same-frame and album template extras added
            // when present.
            switch (videoType) {
                case 1:
                    break;
                case 3:
                case 4:
                    // This writes a process-wide flag, so it affects later readers of
                    // AppConstants.liteFlag, not just this upload.
                    if (videoConfig.getVideoType() == 4)
                        AppConstants.liteFlag = "0";
                    videoIntent.putExtra("EXTRA_UPLOAD_TINY_VIDEO", true);
                    break;
                case 5:
                    // Same-frame extras are added only when the source id is non-empty.
                    if(videoConfig!=null&&!TextUtils.isEmpty(videoConfig.getSame_frame_fromvid())) {
                        videoIntent.putExtra("same_frame_fromvid", videoConfig.getSame_frame_fromvid());
                        videoIntent.putExtra("user_pos", videoConfig.getSameFrameUserPos());
                    }
                    videoIntent.putExtra("EXTRA_UPLOAD_TINY_VIDEO", true);
                    break;
                case 6:
                    if (videoConfig != null && videoConfig.getPhotoTemplateModel() != null
                            && !TextUtils.isEmpty(videoConfig.getPhotoTemplateModel().getId())) {
                        videoIntent.putExtra("album_template_id", videoConfig.getPhotoTemplateModel().getId());
                    }
                    videoIntent.putExtra("EXTRA_UPLOAD_TINY_VIDEO", true);
                    break;
                default:
                    if (isSmallVideoPath(videoPath)) {
                        if (videoConfig != null && !TextUtils.isEmpty(videoConfig.getSame_frame_fromvid())) {
                            videoIntent.putExtra("same_frame_fromvid", videoConfig.getSame_frame_fromvid());
                            videoIntent.putExtra("user_pos", videoConfig.getSameFrameUserPos());
                        }
                        if (videoConfig != null && videoConfig.getPhotoTemplateModel() != null
                                && !TextUtils.isEmpty(videoConfig.getPhotoTemplateModel().getId())) {
                            videoIntent.putExtra("album_template_id", videoConfig.getPhotoTemplateModel().getId());
                        }
                        videoIntent.putExtra("EXTRA_UPLOAD_TINY_VIDEO", true);
                    }
                    break;
            }
            // Tags the title with the active id or start activity name, e.g. id 123 and title
            // Dance give #123#Dance; with neither, no desc extra is sent.
            String desc = null;
            if (!TextUtils.isEmpty(videoConfig.getActiveId())) {
                desc = "#" + videoConfig.getActiveId() + "#" + (TextUtils.isEmpty(title) ? "" : title);
            } else if (!TextUtils.isEmpty(videoConfig.getStartActivityName())) {
                desc = "#" + videoConfig.getStartActivityName() + "#" + (TextUtils.isEmpty(title) ? "" : title);
            }
            if (!TextUtils.isEmpty(desc)) {
                videoIntent.putExtra("desc", desc);
            }
            videoIntent.putExtra("coverpath", filePic);
            String suid = null;
            // suid is sent as a null string extra.
            videoIntent.putExtra("suid", suid);
            startService(videoIntent);
        }
        // Reached whether or not the upload was started.
        stopSelf();
    }

    /**
     * Starts an asynchronous bind, and uploadBinder is filled in later by onServiceConnected. The
     * cast there assumes UploadService's binder is an UploadBinder.
     */
    private void bindUploadService() {
        bindIntent = new Intent(getApplicationContext(), UploadService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                AppLogger.info(logTag, "service disconnected " + name);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                AppLogger.info(logTag, "service connected " + name);
                uploadBinder = (UploadService.UploadBinder) service;
            }
        };
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
        bound = true;
    }

    /**
     * True only when connected and neither finished flag is set, the opposite of the idle
     * condition updateVideoInfo requires before starting an upload.
     */
    private boolean isUploaderAvailable() {
        return uploadBinder != null && !uploadBinder.isUploadFinished() && !uploadBinder.isTaskFinished();
    }



}
