/*
 * Abstract base for sinks that take encoded audio and video frames through sendFrame, with static
 * helpers that write unsigned integers into byte arrays most significant byte first. Each subclass
 * instance holds its own StreamCallback and started flag, while the single FlowControl in stats is
 * static and shared by every sink.
 */
package com.ixdatia.recorder.rtmp;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EncodedDataSink {

    public static class FlowControl {
        private long lastCheckTime = 0;
        private long windowMillis = 10000;

        private long sentBytes = 0;
        private int sentCount = 0;

        private boolean blocked = false;
        private double ratio = 0;
        long pendingBytes = 0;


        public void unblock() {
            blocked = false;
        }

        private boolean enabled = false;
    }

    /**
     * Static, so all sinks of every subclass read and change this one FlowControl.
     */
    protected static FlowControl stats = new FlowControl();

    /**
     * Writes the low 16 bits big-endian: 0x1234 at offset 0 gives output[0]=0x12, output[1]=0x34;
     * higher bits are dropped.
     */
    protected static void writeUint16(int input, byte[] output, int offset) {
        output[offset + 0] = (byte) ((input >> 8) & 0xff);
        output[offset + 1] = (byte) ((input >> 0) & 0xff);
    }

    /**
     * Writes the low 24 bits big-endian into three bytes; for 0x01020304 the top byte 0x01 is
     * dropped, leaving 0x02, 0x03, 0x04.
     */
    protected static void writeUint24(int input, byte[] output, int offset) {
        output[offset + 0] = (byte) ((input >> 16) & 0xff);
        output[offset + 1] = (byte) ((input >> 8) & 0xff);
        output[offset + 2] = (byte) ((input >> 0) & 0xff);
    }

    protected static void writeUint32(int input, byte[] output, int offset) {
        output[offset + 0] = (byte) ((input >> 24) & 0xff);
        output[offset + 1] = (byte) ((input >> 16) & 0xff);
        output[offset + 2] = (byte) ((input >> 8) & 0xff);
        output[offset + 3] = (byte) ((input >> 0) & 0xff);
    }

    public abstract void sendFrame(ByteBuffer input, int length, long timestamp, boolean isVideo);

    protected StreamCallback output;


    protected AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Returns this so a caller can chain setOutput onto construction.
     */
    public EncodedDataSink setOutput(StreamCallback output) {
        this.output = output;
        return this;
    }
}
