package com.ixdatia.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixdatia.recorder.entry.TDVideoConfig;
import com.ixdatia.recorder.rtmp.CodecVideoSource;
import com.ixdatia.recorder.rtmp.MediaPacket;
import com.ixdatia.recorder.rtmp.TDRecordSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The live pusher's FLV video tags (software encoder, Java RTMP pusher). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = LiveFlvTest.ShadowTDRecordSender.class)
public class LiveFlvTest {

    /** The RTMP library (rtmp_jni, in the app's package on a phone) is not on this machine: the sender loads without it. */
    @Implements(TDRecordSender.class)
    public static class ShadowTDRecordSender {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    /** Keeps the packets the muxer queues for sending. */
    private static class Queue extends TDRecordSender {
        final List<MediaPacket> packets = new ArrayList<>();

        @Override
        public synchronized void enqueuePacket(MediaPacket packet, int type, boolean keyframe) {
            packets.add(packet);
        }
    }

    @Test
    public void configFrameWithThreeByteStartCodeSendsTheDecoderRecord() {
        TDVideoConfig config = new TDVideoConfig();
        config.setBitRate(800000);
        Queue sender = new Queue();
        CodecVideoSource muxer = new CodecVideoSource(sender, null, config, null, -1L);

        // the encoder's headers: SPS behind a 3-byte start code, PPS behind a 4-byte one
        byte[] headers = {0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xDA, 0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
        muxer.onConfigFrame(ByteBuffer.wrap(headers), headers.length, 0L);

        assertEquals(1, sender.packets.size());
        byte[] tag = sender.packets.get(0).data;
        byte[] record = {1, 0x42, (byte) 0xC0, 0x1E, -1, -31, 0, 5, 0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xDA,
                1, 0, 4, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
        assertArrayEquals(record, Arrays.copyOfRange(tag, 16, tag.length - 4));
        // the previous-tag-size after the tag: its 11-byte header and its data
        assertEquals(tag.length - 4, ByteBuffer.wrap(tag, tag.length - 4, 4).getInt());
    }
}
