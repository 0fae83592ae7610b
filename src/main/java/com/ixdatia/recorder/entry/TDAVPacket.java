/*
 * Holds one encoded audio or video packet with its timing, flags and stream position, along with
 * the media type codes and their printable names.
 */
package com.ixdatia.recorder.entry;

/**
 * @Description: 音/视频编码压缩包
 */

public class TDAVPacket {
    /**
     * 视频
     */
    public static final int TDAVMEDIA_TYPE_VIDEO = 0;
    /**
     * 音频
     */
    public static final int TDAVMEDIA_TYPE_AUDIO = 1;

    public static final int TDAVMEDIA_TYPE_DATA = 2;
    public static final int TDAVMEDIA_TYPE_SUBTITLE = 3;
    public static final int TDAVMEDIA_TYPE_ATTACHMENT = 4;
    public static final int TDAVMEDIA_TYPE_NB = 5;
    /**
     * 未知
     */
    public static final int TDAVMEDIA_TYPE_UNKNOWN = -1;

    public byte[] data;//编码后的视频帧数据
    public int size;//编码后的size
    public long pts;//显示时间
    public int mediaType;//音/视频
    public int flags;
    public long pos;
    public long dts;//解码时间

    /**
     * Only the array is allocated; the size field stays 0 until the caller sets it.
     */
    public TDAVPacket(int size) {
        //分配编码后的数组大小
        this.data = new byte[size];
    }

    /**
     * Maps codes -1 to 5 to names; -1 and any code outside that range both give "unknow".
     */
    public static String getMediaTypeName(int mediaType) {
        switch (mediaType) {
            case -1:
                return "unknow";
            case 0:
                return "video";
            case 1:
                return "audio";
            case 2:
                return "data";
            case 3:
                return "subtitle";
            case 4:
                return "attachment";
            case 5:
                return "nb";
            default:
                return "unknow";
        }
    }

    @Override
    public String toString() {
        // The string ends with a newline.
        return "TDAVPacket:" + "mediaType:" + getMediaTypeName(mediaType) +
                ", pts:" + pts +
                ", dts:" + dts +
                ", flags:" + flags +
                ", size:" + size +
                ", pos:" + pos + "\n";
    }
}
