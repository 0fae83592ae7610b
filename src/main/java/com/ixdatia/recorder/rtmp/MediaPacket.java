package com.ixdatia.recorder.rtmp;

/**
 * PacketTracker sorts packets by packetType and sums size; it never reads data.
 */
public class MediaPacket {
    public int timestamp;       // 记时戳
    public byte[] data;
    public int size;            // size for data;
    public int packetType;      // 视频包或则音频包
    public int frameType;       //视频帧的类型

    public boolean isIdr() {
        return (frameType == 5); // Video Frame Idr Type
    }

    public boolean isSei() {
        return (frameType == 6); // Video Frame SEI Type
    }
}
