/*
 * Holds video report fields that are round-tripped as JSON through Gson and stored in AppPrefs.
 * updateVideoReport loads the saved report, refreshes the resolution, frame rate and duration from
 * a video file, and writes it back.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixdatia.recorder.entry.TDMediaInfo;

import java.io.Serializable;

public class VideoInfoReportUtil implements Serializable {

    public static final String SDK_TYPE_QUPAI = "0";
    public static final String SDK_TYPE_TD = "1";

    public static final String CAMERA_TYPE_FRONT = "1";
    public static final String CAMERA_TYPE_CROP = "5";

    public static final String INTENT_KEY = "videoReport";

    public String mSdkType;
    public String mFrame;
    public String mFDuration;
    public String mResolution;
    public String mCameraType;
    public String mCpu;

    /**
     * 获取视频信息
     *
     * @param videoPath 视频路径
     * @return true 表示获取成功
     */

    public boolean getVideoInfo(String videoPath) {
        if (TextUtils.isEmpty(videoPath))
            return false;
        // The stored fields are left untouched unless prepare() succeeds, so a failed probe keeps
        // the previous values.
        TDMediaInfo mediaInfo = new TDMediaInfo(videoPath, false);
        try {
            if (mediaInfo.prepare()) {

                // Resolution is stored as width "x" height, e.g. "1280x720".
                mResolution = mediaInfo.vCodecWidth + "x" + mediaInfo.vCodecHeight;
                mFrame = "" + mediaInfo.vFrameRate;
                mFDuration = "" + mediaInfo.vDuration;
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String toJson(VideoInfoReportUtil videoInfoReportUtil) {
        return new Gson().toJson(videoInfoReportUtil);
    }

    public static VideoInfoReportUtil fromJson(String jsonStr) {
        return new Gson().fromJson(jsonStr, VideoInfoReportUtil.class);
    }

    public static void updateVideoReport(Context context, String videoPath) {
        if (TextUtils.isEmpty(videoPath)) return;
        // The stored SDK type, camera type and CPU fields come only from this saved JSON and are
        // written back unchanged.
        VideoInfoReportUtil videoInfoReport = VideoInfoReportUtil.fromJson(AppPrefs.getVideoInfoReport(context));
        // A null report from Gson (nothing saved yet) or a failed probe leaves the saved
        // preference as it was.
        if (videoInfoReport != null && videoInfoReport.getVideoInfo(videoPath)) {
            AppPrefs.setVideoInfoReport(context, VideoInfoReportUtil.toJson(videoInfoReport));
        }
    }
}
