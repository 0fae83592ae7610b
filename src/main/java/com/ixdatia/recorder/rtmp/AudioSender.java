/*
 * Wraps encoded audio frames in a two-byte prefix and queues them on a TDRecordSender as packet
 * type 12, with queue type 8. sendFrame copies each frame into a reusable buffer, rebases its
 * timestamp and calls sendAudioPacket. The first call after construction queues only a fixed
 * header instead of that frame's data.
 */
package com.ixdatia.recorder.rtmp;

import com.ixdatia.recorder.entry.TDAudioConfig;

import java.nio.ByteBuffer;

public class AudioSender extends EncodedDataSink {

    private TDRecordSender sender;
    private byte[] buffer;
    boolean firstChunk = true;
    private TDAudioConfig config;
    private boolean first;
    private long baseTimestamp;

    public AudioSender(TDRecordSender sender, TDAudioConfig config) {
        this.config = config;
        this.sender = sender;
        // Sized for two frames of 1024 samples: 128000 bps at 44100 Hz gives (int) 371.5 = 371
        // bytes, times 2 = 742.
        this.buffer = new byte[(int) (this.config.getBitRate() / 8.0f / (this.config.getSampleRate() / 1024f)) * 2];

        baseTimestamp = 0;
        first = true;
    }

    @Override
    public void sendFrame(ByteBuffer bb, int length, long pts, boolean firstChunk) {
        if (bb == null) {
            return;
        }

        // Grows only for a larger frame, with 25% slack: a 1000-byte frame gives a 1250-byte
        // buffer.
        if (buffer == null || length > buffer.length) {
            buffer = null;
            // preAlloc有25%的冗余
            buffer = new byte[(int) (length * 1.25f)];
        }

        bb.get(buffer, 0, length);
        // When the caller sets firstChunk, pts is divided by 1000 and rebased on the first such
        // value, so 5,000,000 and then 5,040,000 become 0 and 40. Otherwise pts is passed on, cast
        // to int.
        if (firstChunk) {
            // 把绝对pts转成相对pts
            long relativePts = pts / 1000;
            if (first) {
                this.baseTimestamp = relativePts;
                this.first = false;
            }

            relativePts = relativePts - this.baseTimestamp;
            // keyPos comes from the field, not the parameter; the field is true only until the
            // first call returns.
            sendAudioPacket(buffer, 0, length, this.firstChunk, (int) relativePts);
        } else {
            sendAudioPacket(buffer, 0, length, this.firstChunk, (int) pts);
        }

        this.firstChunk = false;
    }


    /**
     * Delivers an audio packet to the sender queue.
     *
     * @param data_   encoded audio data
     * @param offset  offset, should be 0
     * @param size    length in bytes
     * @param keyPos  true to send the audio config header instead of the given data
     * @param pts     Timestamp
     */
    private void sendAudioPacket(byte[] data_, int offset, int size, boolean keyPos, int pts) {
        byte[] data;
        if (keyPos) {
            offset = 0;
            data = new byte[] {0x12, 0x10};
            size = data.length;
        } else {
            data = data_;
        }

        // The first prefix byte depends on whether the layout type is above 1; the second is 0 for
        // the header and 1 for data.
        boolean accelerateAudio = this.config.getLayoutType() > 1;

        byte[] pflvFrame = new byte[size + 2];
        pflvFrame[0] = accelerateAudio ? (byte) 0xAF : (byte) 0xAE;
        pflvFrame[1] = keyPos ? (byte) 0x00 : (byte) 0x01;
        System.arraycopy(data, offset, pflvFrame, 2, size);
        MediaPacket packet;
        packet = new MediaPacket();
        packet.data = pflvFrame;
        packet.size = pflvFrame.length;
        packet.timestamp = pts;
        packet.packetType = 12;
        sender.enqueuePacket(packet, 8, keyPos);
    }
}
