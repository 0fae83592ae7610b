package com.ixdatia.recorder.rtmp;

/**
 *用于完成统计的类
 */
public class PacketStats {
    public volatile int videoCount = 0;
    public volatile int audioCount = 0;
    public volatile int videoBytes = 0;
    public volatile int audioBytes = 0;
    public int lastSize = 0;

    /**
     * Video is packetType 11 and audio 12; other types are ignored. removePacket must get the same
     * packets with unchanged sizes, or counts and bytes drift.
     */
    public void addPacket(MediaPacket pkt) {
        if (pkt != null) {
            if (pkt.packetType == 11) {
                ++this.videoCount;
                this.videoBytes += pkt.size;
            } else if (pkt.packetType == 12) {
                ++this.audioCount;
                this.audioBytes += pkt.size;
            }
        }

    }

    public void removePacket(MediaPacket pkt) {
        if (pkt != null) {
            if (pkt.packetType == 11) {
                --this.videoCount;
                this.videoBytes -= pkt.size;
            } else if (pkt.packetType == 12) {
                --this.audioCount;
                this.audioBytes -= pkt.size;
            }
        }

    }

    public void reset() {
        this.videoCount = 0;
        this.audioCount = 0;
        this.videoBytes = 0;
        this.audioBytes = 0;
    }
}
