/*
 * Declares JNI entry points in tdrecorder_jni for cutting, merging, delaying, scaling, remuxing
 * and probing media files, and for converting raw frame buffers. Every method returns an int from
 * native code and has no Java logic; scaleVideo, getMediaInfo and videoFrameScale also take Java
 * objects as arguments.
 */
package com.ixdatia.recorder.nativeapi;

import com.ixdatia.recorder.entry.TDAVFrame;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDVideoEditor;

/**
 * 调用ffmpeg
 */
public class TDAVEditorNative {
    static {
        // If loading fails, the UnsatisfiedLinkError escapes the static initializer, so the class
        // fails to initialize and later uses of it fail as well.
        System.loadLibrary("tdrecorder_jni");
    }

    /**
     * 裁剪视频
     *
     * @param startTime  起始时间（毫秒）
     * @param stopTime   终止时间（毫秒）
     * @return 0成功
     */
    public native int cutVideo(String videoPath, String audioPath, long startTime, long stopTime);

    public native int cutVideoByFrame(String videoPath, String audioPath, long startFrame, long stopFrame);

    public native int audioFileDelay(String inAudioPath, String outAudioPath, long startTime);

    /**
     * 合并视频
     *
     * @param splitVideoArray 要合并的视频组
     * @param splitCount      要合并的个数
     * @param outVideoPath    合并后的输出路径
     * @param deleteSplit     是否删除分段视频
     * @return 0成功
     */
    public native int mergeVideoSplit(String[] splitVideoArray, int splitCount, String outVideoPath, boolean deleteSplit);

    /**
     * Like mergeVideoSplit, but with an extra int array, offset, passed alongside the paths.
     */
    public native int mergeVideoSplitOffset(String[] splitVideoArray, int[] offset, int splitCount, String outVideoPath, boolean deleteSplit);

    /**
     * 对视频做缩放、转码
     *
     * @param inPath    输入路径
     * @param outPath   输出路径
     * @param videoBuff 输出大小
     * @param outParam  可以输出到调用层的自定义参数
     * @return 0成功
     */
    public native int scaleVideo(String inPath, String outPath, int videoBuff, int downloadThreshold, TDVideoEditor outParam);

    /**
     * 停止转码
     */
    public native int cancelScaleVideo();

    /**
     * 合成完成后删除split
     */
    public native int delLastSplit();

    public native int runFFmpegCommand(String[] cmd, int cmdlen);

    public native int getMediaInfo(String mediaPath, boolean readFrames, TDMediaInfo outInfo);

    public native int videoFrameScale(TDAVFrame src, TDAVFrame dst);

    /**
     * An NV21 frame of w by h takes w*h*3/2 bytes: a full luma plane followed by interleaved
     * chroma. For example, 640x480 gives 460800 bytes. I420 has the same total, with its chroma in
     * separate planes.
     */
    public native int NV21ToI420Crop(byte[] src_nv21, byte[] dst_i420,
                                     int src_width,
                                     int src_height,
                                     int crop_offset_y,
                                     int crop_offset_x,
                                     int output_size);

    /**
     * RGBA uses four bytes per pixel, so a 640x480 source is 1228800 bytes and the NV21 result is
     * 460800 bytes.
     */
    public native int RGBAToNV21(final byte[] src, final byte[] dst, int width, int height);

    public native int NV21Scale(final byte[] src, final byte[] dst,
                                int src_width, int src_height,
                                int dst_width, int dst_height);

    public native int videoRemuxer(String filePath, String outPath, String format);
}
