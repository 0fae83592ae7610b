/*
 * Turns a recorded video file and the settings given to the constructor into an upload job.
 * uploadVideo makes sure a cover image exists and, when no upload id was supplied, registers a new
 * UploadInfo in TransferInfoStore. It then broadcasts "video.upload" and starts UploadService with
 * every setting as an intent extra. getVideoFrame supplies the cover, trying
 * MediaMetadataRetriever, then MediaUtil, then a platform thumbnail. uploadVideo may overwrite
 * coverPath, so later calls reuse the generated cover.
 */
package com.bokecc.basic.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.sdk.MediaUtil;
import com.bokecc.dance.sdk.TransferInfoStore;
import com.bokecc.dance.sdk.UploadInfo;
import com.bokecc.dance.sdk.UploadService;
import com.bokecc.sdk.mobile.upload.VideoInfo;
import com.ixdatia.datasdk.model.PolicyModel;

public class VideoUploader {

    private Activity activity;
    private String activeId;
    private UploadService.UploadBinder uploadCallback;
    private String mp3Id;
    /**
     * These initial values are always replaced, because the constructor assigns every field.
     */
    private String imageId = "null";
    private int backgroundNum = 0;
    private String fromTemplate = "-1";
    private String cameraIndex = "0";
    private String title;
    /**
     * Passed to getVideoFrame as timeUs when a cover has to be extracted; 0 lets the retriever
     * choose the frame.
     */
    private long frameTime;
    private boolean reupload;
    private String desc;
    private String tag;
    private PolicyModel policy;
    /**
     * When empty, uploadVideo creates a new upload id and registers the job itself.
     */
    private String uploadId;
    private String videoId;
    private boolean tinyVideo;
    private String coverPath;

    public VideoUploader(Activity activity,
                         String activeId,
                         UploadService.UploadBinder uploadCallback,
                         String mp3Id,
                         String imageId,
                         int backgroundNum,
                         String title,
                         String fromTemplate,
                         String cameraIndex,
                         long frameTime,
                         String tag,
                         String desc,
                         boolean reupload,
                         PolicyModel policy,
                         String uploadId,
                         String videoId,
                         boolean tinyVideo,
                         String coverPath) {
        this.activity = activity;
        this.activeId = activeId;
        this.uploadCallback = uploadCallback;
        this.mp3Id = mp3Id;
        this.imageId = imageId;
        this.backgroundNum = backgroundNum;
        this.title = title;
        this.fromTemplate = fromTemplate;
        this.cameraIndex = cameraIndex;
        this.frameTime = frameTime;
        this.reupload = reupload;
        this.desc = desc;
        this.tag = tag;
        this.policy = policy;
        this.uploadId = uploadId;
        this.videoId = videoId;
        this.tinyVideo = tinyVideo;
        this.coverPath = coverPath;
    }

    public void uploadVideo(String filePath) {
        // An empty path does nothing: no cover, no broadcast and no service start.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        String publicId = uploadId;
        String finalDir = FileUtils2.getTinyVideoFinalDir();
        String coverFilePath = finalDir + "cover.jpg";
        // A cover is extracted only when none was given or the given file is absent. It is always
        // written to cover.jpg in the getTinyVideoFinalDir directory, so each new extraction
        // replaces the previous file.
        if (TextUtils.isEmpty(coverPath) || !FileUtils2.isFileExistsSafely(coverPath)) {
            Bitmap videoFrame = getVideoFrame(filePath, frameTime);
            BitmapUtils.savePngToPath(coverFilePath, videoFrame);
            coverPath = coverFilePath;
        }
        try {
            if (TextUtils.isEmpty(publicId)) {
                // New ids are "U_" followed by the current time in milliseconds.
                publicId = "U_".concat("" + System.currentTimeMillis());

                VideoInfo umcc = new VideoInfo();
                umcc.setTitle(title);
                umcc.setTag(tag);
                umcc.setDescription(desc);
                umcc.setPath(filePath);
                umcc.setCoverPath(coverPath);
                umcc.setVideoId(videoId);
                if (!TextUtils.isEmpty(activeId)) {
                    StatUtils.countEvent(activity, "EVENT_CARMERA_ADD_ACTIVITIES_NUM");
                    umcc.setActiveId(activeId);
                }
                // The job is registered with the store here. The broadcast and service start below
                // still run even if this block throws, since the exception is only printed.
                TransferInfoStore.getInstance().addUploadInfo(
                        new UploadInfo(publicId, umcc, 100, 0, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent on every path that gets past the empty-path check, whether or not a new job was
        // registered.
        activity.sendBroadcast(new Intent("video.upload"));

        // publicId is either the supplied id or the one generated above, so this holds whenever
        // the method reaches it.
        if (!TextUtils.isEmpty(publicId)) {
            Intent intent = new Intent(activity, UploadService.class);
            intent.putExtra("title", title);
            intent.putExtra("tag", tag);
            intent.putExtra("desc", desc);
            intent.putExtra("filePath", filePath);
            intent.putExtra("uploadId", publicId);
            intent.putExtra("videoId", videoId);
            intent.putExtra("mp3id", mp3Id);
            intent.putExtra("EXTRA_UPLOAD_TINY_VIDEO", tinyVideo);
            intent.putExtra("EXTRA_IMG_ID", imageId);
            // The background number travels as a string extra.
            intent.putExtra("EXTRA_BACKGROUND_NUM", "" + backgroundNum);
            intent.putExtra("EXTRA_FROM_TEMPLATE", fromTemplate);
            intent.putExtra("EXTRA_CAMERA_INDEX", cameraIndex);
            intent.putExtra("EXTRA_UPLOAD_POLICY", policy);

            if (!TextUtils.isEmpty(activeId)) {
                // For a new upload with an active id, this counts the event a second time, after
                // the one in the registration block.
                StatUtils.countEvent(activity, "EVENT_CARMERA_ADD_ACTIVITIES_NUM");
                intent.putExtra("activeid", activeId);
            }
            // Carries the cover given to the constructor or generated above.
            intent.putExtra("coverpath", coverPath);
            intent.putExtra("EXTRA_IS_REUPLOAD", reupload);
            activity.startService(intent);
        }
    }

    /**
     * Returns a frame of the video at uri, trying three sources in turn; the result can still be
     * null if all of them fail. timeUs is in microseconds, as getFrameAtTime expects.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static Bitmap getVideoFrame(String uri, long timeUs) {

        MediaMetadataRetriever retriever = null;
        Bitmap bitmap = null;
        try {
            retriever = new MediaMetadataRetriever();
            // If setDataSource throws, the retriever is kept and the frame read below fails too,
            // which sends control to the MediaUtil fallback.
            retriever.setDataSource(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Zero asks for any representative frame. Otherwise the sync frame nearest to timeUs
            // is used, which may lie before or after it.
            if (timeUs == 0) {
                bitmap = retriever.getFrameAtTime();
            } else {
                bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Second source: MediaUtil reads the frame through a Uri parsed from the path.
            bitmap = MediaUtil.getVideoFrame(GlobalApplication.getAppContext(), Uri.parse(uri));
        } finally {
            // Released on every path once created.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (bitmap == null || bitmap.isRecycled()) {
            // Last source: kind 1 is the platform's mini thumbnail size.
            bitmap = ThumbnailUtils.createVideoThumbnail(uri, 1);
        }
        return bitmap;
    }
}
