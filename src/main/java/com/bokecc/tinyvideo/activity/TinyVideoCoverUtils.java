/*
 * Pulls thumbnail frames out of a video, shrinks them so the longer edge is at most maxEdge, turns
 * them by the video's rotation angle, stores each in ImageCacheManager under its frame time and
 * hands it to a CoverFrameListener. The number of frames is cut back when free device memory runs
 * short. It can also grab a single frame synchronously. For a music item it either points the
 * model at files already unpacked beside its path, or unzips the archive named by getMp3FileName
 * on a background task and sets the paths afterwards.
 */
package com.bokecc.tinyvideo.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.rpc.AppConfig;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.UnzipTask;
import com.bokecc.tinyvideo.bitmapscache.ImageCacheManager;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.recorder.entry.TDExtractVideoFrame;
import com.ixdatia.recorder.entry.TDMediaInfo;

import java.util.ArrayList;

/**
 * 小视频截取视频帧、准备配乐文件的帮助类
 */

public class TinyVideoCoverUtils {

    private static String TAG = "TinyVideoFilterUtils";
    private static float defaultFrameRate = 20f;

    /**
     * Shared by every call: reset to 0 at the start of each extraction and bumped once per
     * delivered frame, only for the log line, so extractions running at the same time share one
     * count.
     */
    private static int extractedCount = 0;

    /**
     * 缩略图中一张图的最大边长
     */
    private static int maxEdge = 1080;
    // 抽帧后至少要保留的可用内存
    private static int maxMemoryBytes = 200 * 1024 * 1024;

    /**
     * onBitmap gets each frame after rotation and caching, and onCompleted is called once
     * extraction ends; neither is called while the activity is finishing, nor when extraction
     * fails.
     */
    public interface CoverFrameListener {
        void onBitmap(Bitmap bitmap);

        void onCompleted();
    }

    /**
     * @param context
     * @param mKeys        存放key
     * @param extractCount 多少个缩略图
     */
    public static void extractCoverBitmaps(final Activity context, String filePath,
                                           final ArrayList<String> mKeys, int extractCount,
                                           final CoverFrameListener listener) {


        // Width, height and rotation are read from here after prepare(), and the rotation is
        // captured by the frame callback below.
        final TDMediaInfo mediaInfo = new TDMediaInfo(filePath);
        mediaInfo.prepare();

        // The caller's key list is emptied so it ends up holding only this run's frame times, in
        // delivery order.
        mKeys.clear();
        extractedCount = 0;
        Log.d(TAG, "getCoverBitmapListTD:  - " + mediaInfo.toString());

        int realW, realH;
        float scale = 1;
        // Example: a 1920x1080 video gives scale 1920/1080 ≈ 1.78, so frames come out at about
        // 1080x607; a 720x1280 video stays at scale 1 and full size.
        if (Math.max(mediaInfo.vHeight, mediaInfo.vWidth) > maxEdge) {
            scale = (Math.max(mediaInfo.vHeight, mediaInfo.vWidth) * 1.0f) / maxEdge;
        }
        //计算缩放比例后 对应显示的图片的宽高
        realW = (int) (mediaInfo.vWidth / scale);
        realH = (int) (mediaInfo.vHeight / scale);

        //计算动态下 可以使用的内存的大小
        final int oldExtractCount = extractCount;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Example: 1080x607 frames cost 1080*607*16 = 10,488,960 bytes each; asking for 20 with
        // 300 MiB free leaves less than the 200 MiB reserve, so the count becomes (300 MiB - 200
        // MiB) / 10,488,960 = 9. The result is raised to at least 2 but never above the requested
        // count.
        if (mi.availMem - extractCount * realW * realH * 16 < maxMemoryBytes) {//剩余可用内存 小于extractCount*realW*realH*16
            extractCount = Math.min(Math.max((int) ((mi.availMem - maxMemoryBytes) / (realW * realH * 16)), 2), oldExtractCount);
        }

        TDExtractVideoFrame extractFrame = new TDExtractVideoFrame(context, filePath);
        extractFrame.setExtractCount(extractCount);
        extractFrame.setBitmapWH(realW, realH);

        extractFrame.setOnExtractVideoFrameListener(new TDExtractVideoFrame.onExtractVideoFrameListener() {
            @Override
            public void onExtractFailed(TDExtractVideoFrame extract, String errInfo) {
                Log.e(TAG, "onExtractFailed " + errInfo);
            }

            @Override
            public void onExtractBitmap(TDExtractVideoFrame extract, Bitmap bitmap, long time) {
                // Frames that arrive after the activity starts finishing are dropped without
                // caching or adding a key.
                if (ScreenUtils2.isActivityFinishing(context)) {
                    return;
                }

                Log.d(TAG, ("onExtractBitmap:  -[" + extractedCount++ + "]  bitmapWH = " + bitmap.getWidth() + "*" + bitmap.getHeight()));
                // The frame time doubles as the cache key, so two frames with the same time share
                // one cache entry while both keys stay in mKeys.
                String key = "" + time;

                mKeys.add(key);

                // 按视频的旋转角度旋转帧图片
                if (mediaInfo.vRotateAngle != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(mediaInfo.vRotateAngle);
                    Bitmap tmpTD = bitmap;
                    // The rotated copy replaces the frame and the unrotated bitmap is recycled, so
                    // only the rotated one is cached and passed to the listener.
                    bitmap = Bitmap.createBitmap(tmpTD, 0, 0, tmpTD.getWidth(), tmpTD.getHeight(), m, true);
                    tmpTD.recycle();
                }

                ImageCacheManager.getInstance().putBitmap(key, bitmap);

                if (listener != null) {
                    listener.onBitmap(bitmap);
                }
            }

            @Override
            public void onExtractCompleted(TDExtractVideoFrame extract) {
                if (ScreenUtils2.isActivityFinishing(context)) {
                    return;
                }

                Log.d(TAG, "onExtractCompleted: ---- mKeys.size() = " + mKeys.size());

                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });
        extractFrame.start();
    }

    /**
     * Decodes one frame at the video's full size on the calling thread, passing f through to the
     * extractor; returns null when the media cannot be prepared or no frame comes back, and
     * otherwise the frame rotated by the video's angle.
     */
    public static Bitmap getFrameBitmap(String url, float f) {
        Bitmap bitmap = null;
        TDMediaInfo tdMediaInfo = new TDMediaInfo(url, false);
        if (tdMediaInfo.prepare()) {
            bitmap = TDExtractVideoFrame.getFrame2BitmapSync(url, f, tdMediaInfo.vWidth, tdMediaInfo.vHeight);
            if (tdMediaInfo.vRotateAngle != 0 && bitmap != null) {
                Matrix m = new Matrix();
                m.postRotate(tdMediaInfo.vRotateAngle);
                Bitmap tmpTD = bitmap;
                bitmap = Bitmap.createBitmap(tmpTD, 0, 0, tmpTD.getWidth(), tmpTD.getHeight(), m, true);
            }
        }
        return bitmap;
    }

    public static void prepareMp3Files(final TinyMp3ItemModel model) {
        if (model == null || TextUtils.isEmpty(model.getPath())) {
            return;
        }

        // Every ".zip" in the path is removed, e.g. "/x/12_a.zip" gives base "/x/12_a"; the two
        // audio files and the lyric file are expected right after this base.
        final String baseName = model.getPath().replace(".zip", "");
        final String yuanPath = baseName + TinyMp3ItemModel.NAME_YUAN;
        final String banPath = baseName + TinyMp3ItemModel.NAME_BAN;

        // Both audio files must exist for the paths to be set; the lyric path is set without
        // checking that its file exists.
        if (FileUtils2.isFileExistsSafely(yuanPath)
                && FileUtils2.isFileExistsSafely(banPath)) {
            model.setPathYuanChang(yuanPath);
            model.setPathBanzou(banPath);
            model.setPathLyric(baseName + TinyMp3ItemModel.NAME_LYRIC);
        } else {
            //解压音乐压缩包
            final String fileName = TinyVideoCoverUtils.getMp3FileName(model);
            // The archive is read from the audio directory under the name built by getMp3FileName
            // and unpacked into a folder named by that name up to its first dot.
            final String inPath = FileUtils2.getTinyVideoAudioDir() + fileName;
            final String outPath = FileUtils2.getTinyVideoAudioDir() + fileName.substring(0, fileName.indexOf("."));
            // The model's paths are set later on the callback, so a caller reading them right
            // after this method returns in this branch still sees the old values.
            TaskExecutor.executeTask(new UnzipTask(inPath, outPath, new UnzipTask.UnzipCallback() {
                @Override
                public void onUnzipFinished(boolean success) {
                    Log.i("TinyMp3ItemModel", "getCallback: 解压文件 成功？  " + success + "    in = " + inPath + "  out = " + outPath);
                    if (!success) {
                        return;
                    }
                    // Paths are set only if the unpacked files land at the base-path locations
                    // checked above; otherwise the model is left unchanged.
                    if (FileUtils2.isFileExistsSafely(yuanPath)
                            && FileUtils2.isFileExistsSafely(banPath)) {
                        model.setPathYuanChang(yuanPath);
                        model.setPathBanzou(banPath);
                        model.setPathLyric(baseName + TinyMp3ItemModel.NAME_LYRIC);
                    }
                }
            }), new Void[0]);
        }
    }

    public static String getMp3FileName(TinyMp3ItemModel itemData) {
        if (itemData == null) return null;
        StringBuilder sb = new StringBuilder();
        String[] split = itemData.getMp3url().split("/");
        sb.append(itemData.getId());
        sb.append("_");

        if (TextUtils.isEmpty(itemData.getName())) {
            sb.append("namenull");
            sb.append("_");
        } else {
            sb.append(itemData.getName().trim());
            sb.append("_");
        }

        sb.append(itemData.getGenre());
        sb.append("_");

        if (itemData.getMp3url().contains(AppConfig.httpPrefix) || itemData.getMp3url().startsWith(AppConfig.httpsPrefix)) {
            sb.append(split[split.length - 1]);
        } else {
            sb.append(split[1]);
            sb.append("_");
            sb.append(split[2]);
        }
        AppLogger.info(TAG, " getMp3NameFromUrl fileName= " + sb.toString());
        return sb.toString();
    }

    public static void appendLog(StringBuffer stringBuffer, String log, String logDefault) {
    }
}
