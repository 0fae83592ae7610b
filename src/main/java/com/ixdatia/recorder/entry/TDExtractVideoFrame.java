/*
 * Decodes frames of a video file into ARGB_8888 Bitmaps, either one frame near a given time or a
 * series of evenly spaced frames. Callers set the type, the target time or frame count, and the
 * output size, register a listener, then call start(). start() checks the settings and runs
 * execute() on a new worker thread. Each frame is decoded as RGBA at the video's own size, scaled
 * natively to the requested size and copied into a Bitmap. Results return through onExtractBitmap,
 * onExtractCompleted and onExtractFailed, which post to the UI thread and only when the context is
 * an Activity; getFrame2BitmapSync runs the single-frame path on the calling thread and returns
 * the Bitmap.
 */
package com.ixdatia.recorder.entry;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ixdatia.recorder.decoder.TDDecoder;
import com.ixdatia.recorder.nativeapi.TDAVEditorNative;
import com.ixdatia.recorder.struct.TDConstants;
import com.ixdatia.recorder.utils.LogUtils;
import com.ixdatia.recorder.utils.SystemUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 提取视频某一帧的类
 * 1.支持从视频任意帧提取1帧；2.支持快速提取视频序列帧
 *
 * 截取视频帧使用方法:
 * TDExtractVideoFrame extractVideoFrame = new TDExtractVideoFrame(context, srcVideoPath);
 * extractVideoFrame.setExtractVideoType(TDExtractVideoFrame.TD_EXTRACT_VIDEO_TYPE_SINGLE);  // 提取类型 SINGLE:只提取视频某一帧; MULTIPLE：提取视频序列帧
 * extractVideoFrame.setTargetFrameTime(targetFrameTime); // 设置待提取视频帧的相对时间点，单位秒
 * extractVideoFrame.setBitmapWH(bitmapWidth, bitmapHeight); // 提取输出的bitmap分辨率，设置的输出宽高可以与原视频的宽高不一样（注意：原始视频帧ARGB数据量必须小于2^31字节, 原始视频帧分辨率宽高积必须小于2^29）
 * extractVideoFrame.setOnExtractVideoFrameListener(new TDExtractVideoFrame.onExtractVideoFrameListener() {
            @Override
             public void onExtractBitmap(TDExtractVideoFrame mediaExtractFacialFeatures, Bitmap bitmap, long this_PTS) {
                // 提取bitmap返回, this_PTS为提取bitmap的时间戳
                Bitmap resultBitmap = bitmap;
            }

            @Override
             public void onExtractCompleted(TDExtractVideoFrame mediaExtractFacialFeatures) {
                // 提取动作完成，包括被异常中断或者正常完成
            }

            @Override
             public void onExtractFailed(TDExtractVideoFrame mediaExtractFacialFeatures, String errInfo) {
                // 提取发生错误
            }
        });
 * extractVideoFrame.start();
 */
public class TDExtractVideoFrame {
    private static final String TAG = TDExtractVideoFrame.class.getSimpleName();
    public static final int TD_EXTRACT_VIDEO_TYPE_SINGLE = 0;  // 只提取视频某一帧
    public static final int TD_EXTRACT_VIDEO_TYPE_MULTIPLE = 1;  // 提取视频序列帧
    /**
     * Defaults to MULTIPLE, so setExtractVideoType is only needed to pick single-frame extraction.
     */
    private int mCurrType = TD_EXTRACT_VIDEO_TYPE_MULTIPLE;  // 提取类型

    /**
     * Scaler used by execute; the static method creates its own instead.
     */
    private TDAVEditorNative mTDAVEditorNative;
    private Context mContext;
    private String mVideoPath;
    private onExtractVideoFrameListener mListener;
    /**
     * Not set by callers: execute derives it from the frame count and mExtractCount, and it stays
     * -1 until the first run.
     */
    private int mExtractInterval;
    /**
     * -1 means unset; start() rejects MULTIPLE mode unless setExtractCount gave a value of at
     * least 1.
     */
    private int mExtractCount;
    /**
     * -1 means unset; start() rejects negative width or height but lets 0 through.
     */
    private int mBitmapWidth;
    private int mBitmapHeight;
    /**
     * Volatile because the caller's thread writes it in start() and stop() while the worker reads
     * it in the MULTIPLE loop and clears it after execute() returns.
     */
    private volatile boolean mIsRunning;
    /**
     * Kept so start() can refuse a new run while the previous worker is still alive.
     */
    private Thread mWorkerThread;
    /**
     * Seconds from the start of the video; a SINGLE run clamps it to the duration and writes the
     * clamped value back here.
     */
    private float mTargetFrameTime = 0.0f;

    /**
     * Nothing is opened or decoded here; each run creates its own decoder inside execute().
     */
    public TDExtractVideoFrame(Context context, String videoPath) {
        this.mContext = context;
        this.mVideoPath = videoPath;
        mTDAVEditorNative = new TDAVEditorNative();
        mListener = null;
        mExtractInterval = -1;
        mExtractCount = -1;
        mBitmapWidth = -1;
        mBitmapHeight = -1;
        mIsRunning = false;
    }

    /**
     * 设置提取类型
     * @param type 提取类型，见常量 TD_EXTRACT_VIDEO_TYPE_SINGLE、TD_EXTRACT_VIDEO_TYPE_MULTIPLE
     */
    public void setExtractVideoType(int type) {
        // No check here; start() rejects any value other than the two constants.
        mCurrType = type;
    }

    /**
     * With a null listener, execute() decodes nothing and every callback, including failures from
     * start(), is dropped.
     */
    public void setOnExtractVideoFrameListener(onExtractVideoFrameListener listener) {
        mListener = listener;
    }

    /**
     * 设置提取帧的数量，该接口在提取类型为TD_EXTRACT_VIDEO_TYPE_MULTIPLE时有效
     * @param extractCount 提取帧的数量
     */
    public void setExtractCount(int extractCount) {
        mExtractCount = extractCount;
    }

    /**
     * 设置待提取视频帧的相对时间点，该接口在提取类型为TD_EXTRACT_VIDEO_TYPE_SINGLE时有效
     * @param targetFrameTime 待提取视频帧的相对时间点，单位秒
     */
    public void setTargetFrameTime(float targetFrameTime) {
        mTargetFrameTime = targetFrameTime;
    }

    /**
     * 设置提取输出的bitmap分辨率
     * 注意：原始视频帧ARGB数据量必须小于2^31字节, 原始视频帧分辨率宽高积必须小于2^29
     * @param width bitmap宽度
     * @param height bitmap高度
     */
    public void setBitmapWH(int width, int height) {
        mBitmapWidth = width;
        mBitmapHeight = height;
    }

    /**
     * Each check that fails reports through onExtractFailed and returns without creating a thread;
     * a call made while a run is active fails the same way. The rules are: the type is one of the
     * two constants, the target time is at least 0 for SINGLE, the count is at least 1 for
     * MULTIPLE, and the width and height are not negative.
     */
    public void start() {
        if (mIsRunning || (mWorkerThread != null && mWorkerThread.isAlive())) {
            onExtractFailed(TAG + ": start extract video frame failed, this object already start");
            return;
        }
        if (mCurrType != TD_EXTRACT_VIDEO_TYPE_MULTIPLE && mCurrType != TD_EXTRACT_VIDEO_TYPE_SINGLE) {
            onExtractFailed(TAG + ": start extract video frame failed, Invalid Type=" + mCurrType);
            return;
        }
        if (mCurrType == TD_EXTRACT_VIDEO_TYPE_SINGLE && mTargetFrameTime < 0.f) {
            onExtractFailed(TAG + ": start extract video frame failed, Invalid Target Frame=" + mTargetFrameTime);
            return;
        }
        if (mCurrType == TD_EXTRACT_VIDEO_TYPE_MULTIPLE && mExtractCount < 1) {
            onExtractFailed(TAG + ": start extract video frame failed, extract interval must > 0, current value=" + mExtractInterval);
            return;
        }
        if (mBitmapWidth < 0 || mBitmapHeight < 0) {
            onExtractFailed(TAG + ": start extract video frame failed, bitmap width=" + mBitmapWidth + ", height=" + mBitmapHeight);
            return;
        }
        // Set before the thread exists, so a second start() made at once is refused even before
        // isAlive() turns true.
        mIsRunning = true;
        mWorkerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                execute();
                // Cleared once execute() returns, whether it ended normally, by stop() or after a
                // failure, which lets start() be called again.
                mIsRunning = false;
            }
        });
        mWorkerThread.start();
    }

    /**
     * 取消该次操作，不能立即停止，会在下一次提取完成后停止
     */
    public void stop(){
        // Only the MULTIPLE loop's condition reads this flag; a SINGLE run still finishes its one
        // frame, and onExtractCompleted is sent in both cases.
        mIsRunning = false;
    }

    /**
     * 同步方法，提取视频某一帧并转换为bitmap，注意：大尺寸提取可能会出现OOM问题
     * @param srcVideoPath 输入视频路径
     * @param targetFrameTime 待提取视频帧的相对时间点，单位秒
     * @param bitmapWidth 输出bitmap的宽度
     * @param bitmapHeight 输出bitmap的高度
     * @return bitmap
     */
    public static Bitmap getFrame2BitmapSync(String srcVideoPath, float targetFrameTime, int bitmapWidth, int bitmapHeight) {
        // Unlike execute(), errors here are only logged and null is returned; decoder failures
        // reported through onFailed are logged and do not stop the method.
        if (srcVideoPath.isEmpty()) {
            Log.e(TAG, "getFrame2BitmapSync: input video path is null!");
            return null;
        }
        if (targetFrameTime < 0.f) {
            Log.e(TAG, "getFrame2BitmapSync: invalid target video frame time!");
            return null;
        }
        if (bitmapWidth < 1 || bitmapHeight < 1) {
            Log.e(TAG, "getFrame2BitmapSync: invalid video width or height!");
            return null;
        }
        TDDecoder tdDecoder = new TDDecoder();
        tdDecoder.setIsUseSoftCodec(false);
        tdDecoder.setTDDecoderListener(new TDDecoder.OnTDDecoderListener() {
            @Override
            public void onInit(TDDecoder tdDecoder, String msg) {}

            @Override
            public void onDecodeSuccess(TDDecoder tdDecoder, TDAVFrame srcDecodedFrame, String msg) {}

            @Override
            public void onDecodeComplete(TDDecoder tdDecoder, String msg) {}

            @Override
            public void onDestroy(TDDecoder tdDecoder, String msg) {}

            @Override
            public void onFailed(TDDecoder tdDecoder, String msg) {
                Log.e(TAG, "getFrame2BitmapSync: onFailed: " + msg);
            }

            @Override
            public void onSeekVideoFrame(TDDecoder tdDecoder, int seekFrameNo, String msg) {}
        });
        tdDecoder.init(srcVideoPath, false);
        TDMediaInfo mediaInfo = tdDecoder.getMediaInfo();
        if (!mediaInfo.isHaveVideo()) {
            Log.e(TAG, "getFrame2BitmapSync: cannot find video!");
            tdDecoder.destroy();
            return null;
        }
        float videoDuration = mediaInfo.vDuration;
        // Times past the end are clamped to the video duration.
        targetFrameTime = targetFrameTime > videoDuration ? videoDuration : targetFrameTime;
        // Example: duration 10 s, 300 frames, time 2.5 gives 2.5 / 10 * 300 = 75, minus 1 = 74;
        // time 0 gives -1, which the next line raises to 0.
        int seekFrame = (int)((targetFrameTime / mediaInfo.vDuration) * mediaInfo.vTotalFrames) - 1;
        seekFrame = seekFrame < 0 ? 0 : seekFrame;
        tdDecoder.seekToVideoFrame(seekFrame, true);
        // Sized at 4 bytes per pixel for the video's own width and height, to hold the RGBA frame
        // the decoder writes.
        final TDAVFrame srcVideoFrame = new TDAVFrame(mediaInfo.vWidth * mediaInfo.vHeight * 4);
        tdDecoder.decodeOneFrame(TDConstants.VideoFrameFormatRGBA, srcVideoFrame);
        // 缩放
        TDAVFrame dstVideoFrame = new TDAVFrame(bitmapWidth * bitmapHeight * 4);
        dstVideoFrame.width = bitmapWidth;
        dstVideoFrame.height = bitmapHeight;
        dstVideoFrame.format = srcVideoFrame.format;
        TDAVEditorNative tdavEditorNative = new TDAVEditorNative();
        int ret = tdavEditorNative.videoFrameScale(srcVideoFrame, dstVideoFrame);
        // A negative return means the scale failed; the decoder is destroyed before returning
        // null.
        if (ret < 0) {
            Log.e(TAG, "getFrame2BitmapSync: scale video frame failed. ret=" + ret);
            tdDecoder.destroy();
            return null;
        }
        // The Bitmap copy reads width*height*4 bytes, which is exactly the size this destination
        // frame was allocated with.
        ByteBuffer buf = ByteBuffer.wrap(dstVideoFrame.data);
        Bitmap bmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        ((Buffer) buf).position(0);
        // copyPixelsFromBuffer copies the RGBA bytes unchanged into the bitmap's storage.
        bmp.copyPixelsFromBuffer(buf);
        // Destroyed only after the pixels have been copied out of the frame.
        tdDecoder.destroy();
        return bmp;
    }

    /**
     * Runs on the worker thread from start(). Both modes end by destroying the decoder and sending
     * onExtractCompleted.
     */
    private void execute() {
        TDDecoder tdDecoder = new TDDecoder();
        tdDecoder.setIsUseSoftCodec(false);
        tdDecoder.setTDDecoderListener(new TDDecoder.OnTDDecoderListener() {
            @Override
            public void onInit(TDDecoder tdDecoder, String msg) {}

            @Override
            public void onDecodeSuccess(TDDecoder tdDecoder, TDAVFrame srcDecodedFrame, String msg) {}

            @Override
            public void onDecodeComplete(TDDecoder tdDecoder, String msg) {}

            @Override
            public void onDestroy(TDDecoder tdDecoder, String msg) {}

            @Override
            public void onFailed(TDDecoder tdDecoder, String msg) {
                // Decoder errors are forwarded to the listener; execute() does not check for them
                // and carries on.
                onExtractFailed(msg);
            }

            @Override
            public void onSeekVideoFrame(TDDecoder tdDecoder, int seekFrameNo, String msg) {}
        });
        tdDecoder.init(mVideoPath, false);
        TDMediaInfo mediaInfo = tdDecoder.getMediaInfo();
        if (mCurrType == TD_EXTRACT_VIDEO_TYPE_MULTIPLE) {  // 提取视频序列帧
            int totalFrames = mediaInfo.vTotalFrames;
            // Example: 100 frames and a count of 8 give an interval of 100 / 8 = 12, so frames 0,
            // 12, …, 84 are taken; a count of 150 is above 100, so the interval is 1 and every
            // frame is taken.
            if (mExtractCount > totalFrames) {
                mExtractInterval = 1;
            } else {
                mExtractInterval = totalFrames / mExtractCount;

            }
            // Caps the output at mExtractCount; in the example above, frame 96 also matches the
            // interval but would be a ninth frame, so it is skipped.
            int tmpExtractCount = 0;
            long startExtractTime;
            // Created on first need and reused for every later frame of the run.
            TDAVFrame dstVideoFrame = null;
            if (mListener != null) {
                // One source buffer is reused across iterations; each decode overwrites it.
                final TDAVFrame srcVideoFrame = new TDAVFrame(mediaInfo.vWidth * mediaInfo.vHeight * 4);
                // Walks every frame index but only seeks and decodes at target indexes, and stops
                // early once stop() clears mIsRunning.
                for (int i = 0; i < totalFrames && mIsRunning; i++) {
                    // The timing runs only in debug builds and covers each iteration, including
                    // skipped ones.
                    startExtractTime = SystemUtil.isApkInDebug(mContext) ? System.nanoTime() : 0L;
                    if (i % mExtractInterval == 0 && tmpExtractCount < mExtractCount) {  // 解码目标帧
                        tdDecoder.seekToVideoFrame(i, false);
                        tdDecoder.decodeOneFrame(TDConstants.VideoFrameFormatRGBA, srcVideoFrame);

                        // 缩放
                        TDAVFrame scaledVideoFrame = srcVideoFrame;  // 缩放后数据
                        // When the sizes match, scaling is skipped and the Bitmap reads the
                        // decoded frame directly.
                        if (mediaInfo.vWidth != mBitmapWidth || mediaInfo.vHeight != mBitmapHeight) {  // 是否需要缩放
                            if (dstVideoFrame == null) {  // 缩放后数据帧
                                dstVideoFrame = new TDAVFrame(mBitmapWidth * mBitmapHeight * 4);
                            }
                            dstVideoFrame.width = mBitmapWidth;
                            dstVideoFrame.height = mBitmapHeight;
                            dstVideoFrame.format = srcVideoFrame.format;
                            int ret = mTDAVEditorNative.videoFrameScale(srcVideoFrame, dstVideoFrame);
                            if (ret < 0) {
                                onExtractFailed(TAG + ": scale video frame failed. ret=" + ret);
                                // break leaves the loop and falls through to destroy() and
                                // onExtractCompleted, so a failed scale sends both failure and
                                // completion.
                                break;
                            }
                            scaledVideoFrame = dstVideoFrame;
                        }

                        // ArgbFrame 转 Bitmap
                        ByteBuffer buf = ByteBuffer.wrap(scaledVideoFrame.data);
                        // A new Bitmap per frame, handed to the listener and not reused here.
                        Bitmap bmp = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                        ((Buffer) buf).position(0);
                        bmp.copyPixelsFromBuffer(buf);
                        // The value passed as this_PTS is the frame index i, not a time.
                        onExtractBitmap(bmp, i);
                        tmpExtractCount++;
                    }
                    if (SystemUtil.isApkInDebug(mContext)) {
                        float decodeTime = (float) (System.nanoTime() - startExtractTime) / 1000000.f;
                        LogUtils.d(TAG, "Extract frame time=" + decodeTime + "ms");
                    }
                }  // for
            }  // listener
        } else if (mCurrType == TD_EXTRACT_VIDEO_TYPE_SINGLE) {  // 只提取视频某一帧
            float videoDuration = mediaInfo.vDuration;
            long startExtractTime;
            if (mTargetFrameTime > videoDuration) {
                mTargetFrameTime = videoDuration;
            }
            // Same mapping as the static method, e.g. 2.5 s of a 10 s, 300-frame video gives
            // target 75 and seek 74.
            int targetFrame = (int)((mTargetFrameTime / mediaInfo.vDuration) * mediaInfo.vTotalFrames);
            int seekFrame = targetFrame - 1;
            seekFrame = seekFrame < 0 ? 0 : seekFrame;
            tdDecoder.seekToVideoFrame(seekFrame, true);
            // With no listener, only the seek happens and nothing is decoded.
            if (mListener != null) {  // 解码目标帧
                startExtractTime = SystemUtil.isApkInDebug(mContext) ? System.nanoTime() : 0L;
                final TDAVFrame srcVideoFrame = new TDAVFrame(mediaInfo.vWidth * mediaInfo.vHeight * 4);
                tdDecoder.decodeOneFrame(TDConstants.VideoFrameFormatRGBA, srcVideoFrame);

                // 缩放
                TDAVFrame dstVideoFrame = new TDAVFrame(mBitmapWidth * mBitmapHeight * 4);
                dstVideoFrame.width = mBitmapWidth;
                dstVideoFrame.height = mBitmapHeight;
                dstVideoFrame.format = srcVideoFrame.format;
                int ret = mTDAVEditorNative.videoFrameScale(srcVideoFrame, dstVideoFrame);
                if (ret < 0) {
                    onExtractFailed(TAG + ": scale video frame failed. ret=" + ret);
                    // Destroys the decoder and sends onExtractCompleted before returning.
                    tdDecoder.destroy();
                    onExtractCompleted();
                    return;
                }

                // ArgbFrame 转 Bitmap
                ByteBuffer buf = ByteBuffer.wrap(dstVideoFrame.data);
                Bitmap bmp = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                ((Buffer) buf).position(0);
                bmp.copyPixelsFromBuffer(buf);

                if (SystemUtil.isApkInDebug(mContext)) {
                    float decodeTime = (float) (System.nanoTime() - startExtractTime) / 1000000.f;
                    LogUtils.d(TAG, "Extract frame time=" + decodeTime + "ms");
                }
                // Reports the target index (75 in the example), not the seek index or a time.
                onExtractBitmap(bmp, targetFrame);
            }  // listener
        }
        tdDecoder.destroy();
        onExtractCompleted();
    }

    /**
     * Posted with runOnUiThread, so the worker may move on before the listener runs; with a
     * non-Activity context the bitmap is dropped.
     */
    private void onExtractBitmap(Bitmap bitmap, final long this_PTS) {
        if (mListener != null && mContext instanceof Activity) {
            final Bitmap bitmapTmp = bitmap;
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onExtractBitmap(TDExtractVideoFrame.this, bitmapTmp, this_PTS);
                }
            });
        }
    }

    /**
     * Same delivery rule: posted to the UI thread, and only when the context is an Activity with a
     * listener set.
     */
    private void onExtractCompleted() {
        if (mListener != null && mContext instanceof Activity) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onExtractCompleted(TDExtractVideoFrame.this);
                }
            });
        }
    }

    /**
     * Also called from start() on the caller's thread; the message still reaches the listener
     * through the UI thread.
     */
    private void onExtractFailed(final String errInfo) {
        if (mListener != null && mContext instanceof Activity) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onExtractFailed(TDExtractVideoFrame.this, errInfo);
                }
            });
        }
    }

    /**
     * When a call is delivered at all, each method runs on the Activity's UI thread.
     */
    public interface onExtractVideoFrameListener {
        void onExtractBitmap(TDExtractVideoFrame mediaExtractFacialFeatures, Bitmap bitmap, long this_PTS);
        void onExtractCompleted(TDExtractVideoFrame mediaExtractFacialFeatures);
        void onExtractFailed(TDExtractVideoFrame mediaExtractFacialFeatures, String errInfo);
    }
}
