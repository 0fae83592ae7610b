/*
 * Counts sent, dropped and acknowledged media packets, with video as packetType 11 and audio as
 * 12, and logs a summary at most every two seconds. Each record method updates two sets of
 * counters: public volatile running totals that nothing here resets, and private window totals
 * that reportStats logs along with the sender's queue size and then zeroes. The record methods
 * hold the tracker's lock, so reportStats runs inside it when they call it. Calling start first
 * sets lastStatTime; while it is still 0, the first record call logs at once.
 */
package com.ixdatia.recorder.rtmp;

import com.ixdatia.recorder.utils.LogUtils;

// 统计管理
public class PacketTracker {

    /**
     * Read only to get the queue size printed in each summary.
     */
    private TDRecordSender sender;

    /**
     * Running totals for the whole session; they grow on every record call and are never cleared
     * here, so int byte counts can overflow on long sessions.
     */
    public volatile int videoSendCount = 0;
    public volatile int videoSendBytes = 0;
    public volatile int videoDropCount = 0;
    public volatile int videoDropBytes = 0;
    public volatile int videoAckCount = 0;
    public volatile int videoAckBytes = 0;

    public volatile int audioSendCount = 0;
    public volatile int audioSendBytes = 0;
    public volatile int audioDropCount = 0;
    public volatile int audioDropBytes = 0;
    public volatile int audioAckCount = 0;

    public volatile int videoRetryCount = 0;
    public volatile int audioRetryCount = 0;
    public volatile int keyFrameCount = 0;

    private long startTime = 0;
    private long lastActivityTime = 0;
    private long lastRecvTime = 0;
    private long lastAckTime = 0;
    private long lastStatTime = 0; // 上次进行统计的时间

    /**
     * Window counters: zeroed after each logged summary, so each log line covers only the time
     * since the previous one.
     */
    private long videoAckSize = 0;
    private long audioAckSize = 0;
    private long videoAckPackets = 0;
    private long audioAckPackets = 0;

    private long videoSendSize = 0;
    private long videoSendPackets = 0;
    private long videoDropPackets = 0;
    private long videoDropSize = 0;
    private long audioSendSize = 0;
    private long audioSendPackets = 0;
    private long audioDropPackets = 0;
    private long audioDropSize = 0;


    public PacketTracker(TDRecordSender sender) {
        this.sender = sender;

    }

    /**
     * Sets all three times to one instant, so the first summary comes two seconds after start.
     */
    public synchronized void start() {
        this.startTime = System.currentTimeMillis();
        this.lastActivityTime = startTime;
        this.lastStatTime = startTime;
    }

    public synchronized void touch() {
        this.lastActivityTime = System.currentTimeMillis();
    }

    public void markAck() {
        this.lastAckTime = System.currentTimeMillis();
    }

    // packetType: 11 视频, 12 音频
    public synchronized void recordSend(MediaPacket pkt) {
        if (pkt == null) {
            return;
        }

        // A packetType other than 11 or 12 changes no counter but still lets reportStats run.
        if (pkt.packetType == 11) {
            videoSendSize += pkt.size;
            videoSendPackets += 1;

            videoSendCount++;
            videoSendBytes += pkt.size;
        } else if (pkt.packetType == 12) {
            audioSendCount++;
            audioSendBytes += pkt.size;
            audioSendPackets += 1;
            audioSendSize += pkt.size;
        }
        reportStats();
    }

    public synchronized void recordDrop(MediaPacket pkt) {
        if (pkt == null) {
            return;
        }

        if (pkt.packetType == 11) {
            videoDropCount++;
            videoDropBytes += pkt.size;
            videoDropPackets += 1;
            videoDropSize += pkt.size;
        } else if (pkt.packetType == 12) {
            audioDropCount++;
            audioDropBytes += pkt.size;
            audioDropPackets += 1;
            audioDropSize += pkt.size;
        }
        reportStats();
    }

    public synchronized void recordAck(MediaPacket pkt) {
        if (pkt == null) {
            return;
        }

        // Audio acks update only the window byte total; the running totals keep a count for audio
        // acks but no bytes.
        if (pkt.packetType == 11) {
            videoAckSize += pkt.size;
            videoAckPackets += 1;

            videoAckCount++;
            videoAckBytes += pkt.size;
        } else if (pkt.packetType == 12) {
            audioAckSize += pkt.size;
            audioAckPackets += 1;

            audioAckCount++;
        }
        reportStats();
    }


    /**
     * Throttles on wall-clock time: with lastStatTime 10000, a call at 11999 returns and one at
     * 12000 logs. The time check and the queue-size read happen before the synchronized block.
     */
    public void reportStats() {
        long now = System.currentTimeMillis();
        if (now < (lastStatTime + 2000)) {
            return;
        }
        lastStatTime = now;
        long leftpack = sender.getQueueSize();
        synchronized (this) {
            StringBuilder builder = new StringBuilder();
            builder.append("SendStat: leftpack:").append(leftpack)
                    .append("-vas:").append(videoAckSize)
                    .append("-vap:").append(videoAckPackets)
                    .append("-aas:").append(audioAckSize)
                    .append("-aap:").append(audioAckPackets)

                    .append("-vss:").append(videoSendSize)
                    .append("-vsp:").append(videoSendPackets)
                    .append("-ass:").append(audioSendSize)
                    .append("-asp:").append(audioSendPackets)

                    .append("-vds:").append(videoDropSize)
                    .append("-vdp:").append(videoDropPackets)
                    .append("-ads:").append(audioDropSize)
                    .append("-adp:").append(audioDropPackets)

                    .append("-");
            LogUtils.d("PacketTracker", builder.toString());

            // Reset after the log so the next line starts a new window; the public running totals
            // are left as they are.
            videoAckSize = audioAckSize = 0;
            videoAckPackets = audioAckPackets = 0;
            videoSendPackets = videoSendSize = 0;
            videoDropPackets = videoDropSize = 0;
            audioSendPackets = audioSendSize = 0;
            audioDropPackets = audioDropSize = 0;
        }

    }
}
