/*
 * Cuts the opening frames off a source video, renders an animated title clip to take their place,
 * joins the two clips, and then puts the source audio back. init() checks the inputs, reads the
 * source's size and encoding parameters, and passes the images, template paths and timing lists to
 * the shared title renderer. The object counts as initialized only once that renderer calls
 * onInit. execute() cuts the source from the renderer's frame count onward and starts rendering.
 * The renderer's onComplete callback then runs mergeVideo2(), which joins the title and cut clips
 * and remuxes them with the source audio. Every outcome reaches the caller through the listener,
 * with progress at 0.1 after the cut, up to 0.9 while rendering, 0.95 after the merge and 1.0 at
 * the end.
 */
package com.ixdatia.recorder.offscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixdatia.recorder.api.ShowDanceTitlesListener;
import com.ixdatia.recorder.api.ShowDanceTitlesProcListener;
import com.ixdatia.recorder.api.TDIShowDanceTitles;
import com.ixdatia.recorder.api.TDIShowDanceTitlesProc;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDShowDanceTitlesCreator;
import com.ixdatia.recorder.entry.TDVideoConfig;
import com.ixdatia.recorder.nativeapi.TDAVEditorNative;
import com.ixdatia.recorder.struct.TDConstants;
import com.ixdatia.recorder.struct.TDShowDanceTitlesData;
import com.ixdatia.recorder.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 将原视频的一部分剪切后，添加炫舞片头
 */

public class DanceTitlesVideoProc implements TDIShowDanceTitlesProc {

    /**
     * Prefix put in front of every failure message that notifyFailed sends to the listener.
     */
    private String logTag = DanceTitlesVideoProc.class.getSimpleName();

    private String srcPath = null;
    private String dstPath = null;
    /**
     * Temporary title clip written by the renderer; it becomes the first segment of the merge in
     * mergeVideo2().
     */
    private String titleVideoPath = null;
    /**
     * Temporary clip holding the source from the end of the title's frame range to the last frame;
     * it becomes the second segment of the merge.
     */
    private String cutVideoPath = null;

    private int videoWidth;
    private int videoHeight;
    private int rotateAngle = 0;

    /**
     * Set to true from the renderer's onInit callback rather than at the end of init(), so
     * execute() and destroy() are refused until the renderer has reported it is ready.
     */
    private boolean initialized = false;


    private TDMediaInfo mediaInfo;
    private TDAVEditorNative editorNative;

    private TDShowDanceTitlesData titleData;
    private ShowDanceTitlesProcListener listener;

    /**
     * Obtained from TDShowDanceTitlesCreator.getInstance; destroy() destroys it and then calls
     * destroyInstance() on the creator.
     */
    private TDIShowDanceTitles titlesRenderer;
    private Context context;

    public DanceTitlesVideoProc(Context context) {
        this.context = context;
        editorNative = new TDAVEditorNative();
    }

    @Override
    public TDIShowDanceTitlesProc init() {
        // init() never signals failure through its return value: each check reports through the
        // listener and still returns this, so callers must watch onFailed. A second call while
        // initialized is rejected.
        if (initialized) {
            notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, already init.");
            return this;
        }

        if (context == null) {
            notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, context is null!");
            return this;
        }

        if (TextUtils.isEmpty(srcPath)) {
            notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, input source video path is null!");
            return this;
        }

        if (TextUtils.isEmpty(dstPath)) {
            notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, input destination video path is null!");
            return this;
        }

        if (titleData == null) {
            notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, input title data is null!");
            return this;
        }


        // The source probe is released at once if it cannot be prepared or has no video track;
        // otherwise it is kept until destroy().
        mediaInfo = new TDMediaInfo(srcPath);

        if (!mediaInfo.prepare() || !mediaInfo.isHaveVideo()) {
            mediaInfo.release();
            mediaInfo = null;
            notifyFailed(TDConstants.ERROR_CODE_INIT_FAILED, "init failed, input video is invalid!");
            return this;
        }

        videoWidth = mediaInfo.getWidth();
        videoHeight = mediaInfo.getHeight();
        rotateAngle = (int) mediaInfo.vRotateAngle;

        Log.i(logTag, "init: get video rotate=" + rotateAngle + ",width=" + videoWidth +
                ",height=" + videoHeight);

        /**
         * 根据原视频设置炫舞片头视频编码参数
         */
        TDVideoConfig encodeConfig = new TDVideoConfig();
        encodeConfig.setWidth(videoWidth);
        encodeConfig.setHeight(videoHeight);
        // The title clip is encoded with the source's width, height, bit rate, frame rate, profile
        // and level, so that it matches the cut source clip it is later joined to.
        encodeConfig.setBitRateMode(0);
        encodeConfig.setBitRate(mediaInfo.vBitRate);
        encodeConfig.setFrameRate(mediaInfo.vFrameRate);
        encodeConfig.setProfile(mediaInfo.vProfile);
        encodeConfig.setLevel(mediaInfo.vLevel);

        // A new temporary path is taken on each init; the file is deleted only after a successful
        // remux in mergeVideo2().
        titleVideoPath = FileUtils.newMp4PathInBox();

        //初始化 炫舞片头渲染器
        titlesRenderer = TDShowDanceTitlesCreator.getInstance(context);

        titlesRenderer.setTemplate(titleData.getMaskPath(), titleData.getFrontPath(), titleData.getBackImagePath());

        //加载图片
        List<String> paths;
        ArrayList<Bitmap> bitmapList = new ArrayList<>();
        Bitmap bmp;
        String imagePath;

        paths = titleData.getInputImageList();

        // Bad entries do not stop init: an empty path, or an image that fails to load, is reported
        // as ERROR_CODE_INVALID_ARGUMENT and skipped. The bitmap list can therefore be shorter
        // than the path list, or even empty.
        for (int i = 0; i < paths.size(); ++i) {
            imagePath = paths.get(i);

            if (TextUtils.isEmpty(imagePath)) {
                notifyFailed(TDConstants.ERROR_CODE_INVALID_ARGUMENT, "warnning! input image paths[" + i + "]=" + imagePath);
                continue;
            }

            // Each image is decoded through FileUtils with a 1080 by 1080 target size.
            bmp = FileUtils.decodeSampledBitmapFromFile(
                    imagePath, 1080, 1080
            );

            if (bmp == null || bmp.isRecycled()) {
                notifyFailed(TDConstants.ERROR_CODE_INVALID_ARGUMENT, "warnning! can not load input image," +
                        "paths[" + i + "]=" + imagePath);
            } else {
                bitmapList.add(bmp);
            }
        }

        titlesRenderer.setInputBitmapList(bitmapList);
        titlesRenderer.setTimeRangeList(titleData.getTimeRangeList());
        titlesRenderer.setAnimationTypeList(titleData.getAnimationTypeList());
        titlesRenderer.setImageCenterList(titleData.getImageCenterList());

        titlesRenderer.setEffectType(titleData.getEffectType().getType());

        titlesRenderer.setDstVideoPath(titleVideoPath);
        titlesRenderer.setVideoEncoderConfig(encodeConfig);

        titlesRenderer.setListener(new ShowDanceTitlesListener() {
            @Override
            public void onInit(String message) {
                initialized = true;
                notifyInit();
            }

            @Override
            public void onProgress(float progress, String message) {
                // Rendering fills the 0.1 to 0.9 band of overall progress. A renderer progress of
                // 0.5 becomes 0.1 + 0.5 * 0.8 = 0.5, and 1.0 becomes 0.9.
                notifyProgress(0.1f + progress * 0.8f);
            }

            @Override
            public void onComplete(String message) {
                Log.i(logTag, message);

                int ret = mergeVideo2();
                // Every negative path in mergeVideo2 has already called notifyFailed, so a failure
                // is only logged here; completion is reported only after the final remux succeeds.
                if (ret < 0) {
                    Log.e(logTag, "make video title file failed, ret=" + ret);
                } else {
                    notifyComplete();
                }
            }

            @Override
            public void onStop(String message) {
                Log.i(logTag, message);
            }

            @Override
            public void onDestroy(String message) {
                Log.i(logTag, message);
            }

            @Override
            public void onFailed(String message) {
                notifyFailed(TDConstants.ERROR_CODE_OFFSCREEN_FAIL, message);
            }
        });

        // Readiness is signalled by the onInit callback, not by this call returning, so execute()
        // depends on that callback having fired.
        titlesRenderer.init();

        return this;
    }

    @Override
    public void execute() {
        Log.i(logTag, "execute()");

        // Without the renderer's onInit having fired, this reports ERROR_CODE_NOT_INIT_FAIL and
        // neither cuts nor renders.
        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "execute failed, please call init first!");
            return;
        }

        //剪切原视频，去掉前面部分
        int ret = cutVideo();

        // A negative result means the cut failed and its partial output was already deleted; the
        // title render is then never started.
        if (ret < 0) {
            notifyFailed(TDConstants.ERROR_CODE_VIDEO_CUT_FAIL, "execute(), cut video failed,ret=" + ret);
            return;
        }

        notifyProgress(0.1f);

        //根据剪切后原视频的帧数设置炫舞片头文件将要生成的文件总帧数
        titlesRenderer.setTotalFrameCount(titlesRenderer.getTotalFrameCount() - ret);

        // Rendering starts only after a successful cut, and after the renderer's total frame count
        // has been reduced by cutVideo's non-negative return value. The result arrives later
        // through the onComplete callback set in init().
        titlesRenderer.execute();
    }

    @Override
    public void destroy() {
        Log.i(logTag, "destroy()");

        if (!initialized) {
            notifyFailed(TDConstants.ERROR_CODE_NOT_INIT_FAIL, "destroy failed, this object not init!");
            return;
        }

        if (mediaInfo != null) {
            mediaInfo.release();
            mediaInfo = null;
        }

        if (titlesRenderer != null) {
            titlesRenderer.destroy();
            TDShowDanceTitlesCreator.destroyInstance();
        }

        rotateAngle = 0;
        videoWidth = 0;
        videoHeight = 0;
        // Clearing the flag lets init() run again on this object.
        initialized = false;

        notifyDestroy();
    }

    @Override
    public TDIShowDanceTitlesProc setShowDanceTitlesData(TDShowDanceTitlesData titleData) {
        this.titleData = titleData;
        return this;
    }


    @Override
    public TDIShowDanceTitlesProc setSrcVideoPath(@NonNull String path) {
        srcPath = path;
        return this;
    }

    @Override
    public TDIShowDanceTitlesProc setDstVideoPath(@NonNull String path) {
        dstPath = path;
        return this;
    }

    @Override
    public TDIShowDanceTitlesProc setListener(ShowDanceTitlesProcListener listener) {
        this.listener = listener;
        return this;
    }


    /**
     * Writes the part of the source after the title's frame range to a new temporary file and
     * returns the native cut result, which is negative on failure. The time range list is only
     * checked for being non-empty here.
     */
    private int cutVideo() {
        if (titleData == null) {
            Log.e(logTag, "cutVideo: failed, show dance title data is null!");
            return -1;
        }

        List titleRanges = titleData.getTimeRangeList();

        if (titleRanges == null || titleRanges.size() < 1) {
            Log.e(logTag, "cutVideo: failed, invalid time range!");
            return -1;
        }

        // The cut starts at the renderer's total frame count, so the frames the title clip will
        // cover are dropped. For example, a 75-frame title over a 300-frame source keeps frames 75
        // to 300.
        long startFrame = titlesRenderer.getTotalFrameCount();
        long endFrame = mediaInfo.vTotalFrames;

        cutVideoPath = FileUtils.newMp4PathInBox();

        int ret = editorNative.cutVideoByFrame(srcPath, cutVideoPath, startFrame, endFrame);

        // On failure the partial file is deleted, but cutVideoPath still holds the removed path.
        if (ret < 0) {
            FileUtils.deleteFile(cutVideoPath);

            Log.e(logTag, "cutVideo: failed, ret=" + ret +
                    ", srcPath=" + srcPath + ", dstPath=" + cutVideoPath +
                    ", startFrame=" + startFrame + ", endFrame=" + endFrame);
        }

        return ret;
    }

    /**
     * Runs from the renderer's onComplete callback. It checks that the title clip can be probed,
     * joins the title clip and then the cut clip into a temporary file, and remuxes that video
     * with the audio from srcPath into dstPath. Each negative return has already been reported
     * through notifyFailed.
     */
    private int mergeVideo2() {
        TDMediaInfo titleMediaInfo = new TDMediaInfo(titleVideoPath);

        // The probe only confirms that the title output is readable; its info is released in both
        // branches and not used otherwise.
        if (!titleMediaInfo.prepare()) {
            titleMediaInfo.release();
            Log.e(logTag, "mergeVideo: get title video info failed!");
            notifyFailed(TDConstants.ERROR_CODE_GET_OUTPUT_FILE_FAIL, "mergeVideo(), get title video info failed!");
            return -1;
        }
        titleMediaInfo.release();

        String mergedVPath = FileUtils.newMp4PathInBox();

        String[] srcVideoPaths = new String[2];
        // Order matters: the title clip goes first and the cut source second, so the title plays
        // before the remaining footage.
        srcVideoPaths[0] = titleVideoPath;
        srcVideoPaths[1] = cutVideoPath;

        //合并拼接两个视频
        int ret = editorNative.mergeVideoSplit(srcVideoPaths, srcVideoPaths.length, mergedVPath, false);

        if (ret < 0) {
            String tdmpInFilePaths = "";
            for (String item : srcVideoPaths) {
                tdmpInFilePaths += item + " ";
            }

            Log.e(logTag, "mergeVideo: merge video failed, ret=" + ret +
                    ", inFilePaths=" + tdmpInFilePaths +
                    ", outFilePath=" + mergedVPath);

            notifyFailed(TDConstants.ERROR_CODE_VIDEO_MERGE_FAIL, "mergeVideo(), merge video failed, ret=" + ret +
                    ", inFilePaths=" + tdmpInFilePaths +
                    ", outFilePath=" + mergedVPath);

            FileUtils.deleteFile(cutVideoPath);
            FileUtils.deleteFile(mergedVPath);

            return ret;
        }

        notifyProgress(0.95f);

        //合并拼接后将音频复用进去
        ret = editorNative.videoRemuxer(mergedVPath, srcPath, dstPath);

        // Video is taken from the merged file and audio from the original file at srcPath,
        // following the V and A labels in the log message.
        if (ret < 0) {
            Log.e(logTag, "mergeVideo: video remuxer failed, ret=" + ret +
                    ", inFilePathV=" + mergedVPath + ", inFilePathA=" + srcPath +
                    ", outFilePath=" + dstPath);

            notifyFailed(TDConstants.ERROR_CODE_VIDEO_REMUXER_FAIL, "mergeVideo(), video remuxer failed, ret=" + ret +
                    ", inFilePathV=" + mergedVPath + ", inFilePathA=" + srcPath +
                    ", outFilePath=" + dstPath);

            FileUtils.deleteFile(cutVideoPath);
            FileUtils.deleteFile(mergedVPath);

            return ret;
        }

        // After a successful remux all three temporary files are deleted, which leaves only
        // dstPath.
        FileUtils.deleteFile(titleVideoPath);
        FileUtils.deleteFile(cutVideoPath);
        FileUtils.deleteFile(mergedVPath);

        notifyProgress(1.0f);

        return ret;
    }

    private void notifyInit() {
        if (listener != null) {
            listener.onInit(this);
        }
    }

    private void notifyProgress(float progress) {
        if (listener != null) {
            listener.onProgress(this, progress);
        }
    }

    private void notifyComplete() {
        if (listener != null) {
            listener.onComplete(this);
        }
    }

    private void notifyDestroy() {
        if (listener != null) {
            listener.onDestroy(this);
        }
    }

    /**
     * Every message is prefixed with logTag; with no listener set, nothing is reported.
     */
    private void notifyFailed(int code, String message) {
        if (listener != null) {
            listener.onFailed(this, code, logTag + ": " + message);
        }
    }

}
