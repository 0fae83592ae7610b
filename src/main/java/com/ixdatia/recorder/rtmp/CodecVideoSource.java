/*
 * Converts H.264 encoder output into FLV video tags and queues each one on a TDRecordSender as a
 * MediaPacket. Every entry point copies the frame into the shared frameBuffer and widens a
 * three-byte start code to four, so for frames that begin with a start code the NAL header then
 * sits at index 4. SPS and PPS units are pulled out by extractSpsPps, cached, and packed into a
 * decoder configuration record. That record is sent on every onConfigFrame call, or by sendFrame
 * ahead of the first type-5 unit. sendFlvTag adds the tag framing, the length prefixes and, on
 * type-5 units, an SEI carrying network time once NetTimeHelper has synced. All fields are shared
 * between calls with no locking.
 */
package com.ixdatia.recorder.rtmp;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ixdatia.recorder.entry.TDVideoConfig;
import com.ixdatia.recorder.utils.LogUtils;

import java.nio.ByteBuffer;

public class CodecVideoSource extends EncodedDataSink{
    private static final byte[] ZERO_HEADER = new byte[]{(byte)0x00, (byte)0x00, (byte)0x03, (byte)0x08, (byte)0x00, (byte)0x0A, (byte)0x80};
    private static final byte[] HEADER_PREFIX_8 = new byte[]{(byte)0x66, (byte)0x2F, (byte)0x03, (byte)0x08, (byte)0x00, (byte)0x0A, (byte)0x80};
    private static final byte[] HEADER_PREFIX_16 = new byte[]{(byte)0x66, (byte)0x2F, (byte)0x03, (byte)0x10, (byte)0x00, (byte)0x0A, (byte)0x80};
    private static final byte[] HEADER_PREFIX_24 = new byte[]{(byte)0x66, (byte)0x2F, (byte)0x03, (byte)0x18, (byte)0x00, (byte)0x0A, (byte)0x80};

    private final String tag = "CodecVideoSource";
    private TDVideoConfig config;
    private Handler handler;

    private int frameCount = 0;
    /**
     * -1 means unset. A non-negative constructor value is kept as is; otherwise sendFrame sets it
     * on the first type-5 unit in maybeBVFrame mode, and later maybeBVFrame timestamps become
     * pts/1000 minus this base.
     */
    private long ptsBase = -1L;
    /**
     * Subtracted from the base when not -1; while it is -1, MonotonicClock's elapsed time is
     * subtracted instead.
     */
    private long ntpRef = -1L;
    /**
     * Cached SPS and PPS, each running from its NAL header byte up to the next start code, without
     * the start code itself; a later successful extraction replaces them.
     */
    private byte[] sps = null;
    private byte[] pps = null;
    /**
     * Reused for every frame and reallocated only when size + 1 bytes do not fit; the spare byte
     * leaves room for the start-code shift.
     */
    private byte[] frameBuffer;
    /**
     * Read from the config once; sendFlvTag drops payloads of bitRate * 5 bytes or more, so a
     * value of 1,000,000 allows at most 4,999,999.
     */
    private int bitRate = -1;
    private int lastIndex = -1;
    /**
     * Gates sendFrame: until it is true, only a type-5 unit gets through, and it goes out behind a
     * freshly built configuration record.
     */
    private boolean headerSent = false;
    private volatile boolean stopRequested = false;
    private DebugListener listener;

    private StringBuilder hexDump;
    private int seqCount = 0;
    private final RtmpHandler eventHandler;
    private TDRecordSender sender;
    private long lastPts = 0L;

    public CodecVideoSource(TDRecordSender sender, Handler handler, TDVideoConfig config, RtmpHandler eventHandler, long startPTS) {
        Log.i(tag, "CodecVideoSource start creat " + startPTS);
        this.handler = handler;
        this.eventHandler = eventHandler;
        this.config = config;
        this.ptsBase = startPTS;
        this.sender = sender;
        this.bitRate = this.config.getBitRate();
        // A non-negative startPTS sets headerSent, so sendFrame never builds its own configuration
        // record and never recomputes ptsBase.
        if(this.ptsBase >=0){
            headerSent = true;
        }
    }

    /**
     * Takes the SPS/PPS from the encoder output and sends them as the AVC decoder configuration record.
     */
    public void onConfigFrame(ByteBuffer data, int size, long pts) {
        if(data != null) {
            // Sized exactly size + 1: one spare byte for the start-code shift below.
            if(frameBuffer == null || size + 1 > frameBuffer.length) {
                frameBuffer = null;
                frameBuffer = new byte[size + 1];
            }
            // With null data nothing is read, and the previous frameBuffer contents are processed
            // again with the given size.
            data.get(frameBuffer, 0, size);
            // A three-byte start code is widened to four by moving everything up one byte; index 0
            // already holds 0, so the result is 00 00 00 01 and the NAL header lands at index 4,
            // where the later reads expect it.
            if(frameBuffer[0] == 0 && frameBuffer[1] == 0 && frameBuffer[2] == 1) {
                System.arraycopy(frameBuffer, 0, frameBuffer, 1, size);
                size += 1;
            }
        }

        // Unlike sendFrame, this re-extracts on every call, so each config frame refreshes sps and
        // pps.
        this.extractSpsPps(frameBuffer, size, 0);
        this.hexDump = this.dumpHex(frameBuffer, size);

        try {
            // frameCount is shared with sendFrame; the call made at count 4 appends its NAL header
            // byte and then hands the dump to the listener, and counting stops at 10.
            if (frameCount > 0 && frameCount < 5) {
                this.hexDump.append(this.byteToHex(this.frameBuffer[4]) + " ");
            }

            if (frameCount == 4 && this.listener != null) {
                this.listener.onHexDump(this.hexDump.toString());
            }

            if (frameCount < 10) {
                ++frameCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Record layout: a 6-byte prefix with bytes 1–3 of the SPS copied in, a 2-byte SPS length,
        // the SPS, a count byte of 1, a 2-byte PPS length, then the PPS. Example: a 10-byte SPS
        // and a 4-byte PPS give 6+2+10+1+2+4 = 25 bytes, with the PPS at 21–24.
        byte[] header = new byte[this.sps.length + 8 + 1 + 2 + this.pps.length];
        byte[] prefix = new byte[]{1, this.sps[1], this.sps[2], this.sps[3], -1, -31};
        System.arraycopy(prefix, 0, header, 0, 6);
        int offset = 0 + prefix.length;
        writeUint16(this.sps.length, header, offset);
        offset += 2;
        System.arraycopy(this.sps, 0, header, offset, this.sps.length);
        offset += this.sps.length;
        header[offset] = 1;
        ++offset;
        writeUint16(this.pps.length, header, offset);
        System.arraycopy(this.pps, 0, header, offset + 2, this.pps.length);
        // Sent with isFirst true, so sendFlvTag copies the record with no length prefix or SEI and
        // uses the caller's pts.
        this.sendFlvTag(header, 0, header.length, true, pts);
    }

    /**
     * Sends every NAL unit except SPS (7) and PPS (8) with the caller's pts unchanged; there is no
     * configuration record, headerSent check or ptsBase adjustment.
     */
    public void pushFrame(ByteBuffer data, int size, long pts) {
        if(data != null) {
            if(frameBuffer == null || size + 1 > frameBuffer.length) {
                frameBuffer = null;
                // Grown to 1.25 times the frame so that slightly larger later frames can reuse it.
                frameBuffer = new byte[(int)((double)size * 1.25D)];
            }
            data.get(frameBuffer, 0, size);
            if(frameBuffer[0] == 0 && frameBuffer[1] == 0 && frameBuffer[2] == 1) {
                System.arraycopy(frameBuffer, 0, frameBuffer, 1, size);
                size = size + 1;
            }
        }

        // Skips the 4-byte start code: the NAL unit begins at index 4 and is size - 4 bytes long.
        int naluLength = size - 4;
        int nalu_type = frameBuffer[4] & 31;

        if (nalu_type != 7 && nalu_type != 8) {
            this.sendFlvTag(frameBuffer, 4, naluLength, false, pts);
        }
    }

    /**
     * Main path for encoded frames. SPS/PPS are extracted only while one of them is missing.
     * Unless the constructor already set headerSent, nothing is sent before the first type-5 unit,
     * which goes out behind a configuration record; after that every unit except types 7 and 8 is
     * forwarded. In maybeBVFrame mode timestamps are rebased on ptsBase; otherwise the caller's
     * pts passes through.
     */
    @Override
    public void sendFrame(ByteBuffer data, int size, long pts, boolean maybeBVFrame) {
        if(data != null) {
            if(frameBuffer == null || size + 1 > frameBuffer.length) {
                frameBuffer = null;
                frameBuffer = new byte[(int)((double)size * 1.25D)];
            }
            data.get(frameBuffer, 0, size);
            if(frameBuffer[0] == 0 && frameBuffer[1] == 0 && frameBuffer[2] == 1) {
                System.arraycopy(frameBuffer, 0, frameBuffer, 1, size);
                size += 1;
            }
        }

        if (this.sps == null || this.sps.length == 0 || this.pps == null || this.pps.length == 0) {
            this.extractSpsPps(frameBuffer, size, 0);
            this.hexDump = this.dumpHex(frameBuffer, size);
        }

        // The same debug trace as in onConfigFrame; any exception here is swallowed, so the frame
        // is still sent.
        try {
            if (frameCount > 0 && frameCount < 5) {
                this.hexDump.append(this.byteToHex(this.frameBuffer[4]) + " ");
            }

            if (frameCount == 4 && this.listener != null) {
                this.listener.onHexDump(this.hexDump.toString());
            }

            if (frameCount < 10) {
                ++frameCount;
            }
        } catch (Exception e) {

        }

        int naluLength = size - 4;
        int naluType = this.frameBuffer[4] & 31;
        if (!headerSent && naluType == 5) {
            // Only its length (6) is used; the bytes written come from recordStart.
            byte[] firstHeader = new byte[]{(byte)1, (byte)66, (byte)192, (byte)40, (byte)-1, (byte)-31};
            // Same layout as in onConfigFrame: prefix, SPS length and SPS, count byte, PPS length
            // and PPS.
            byte[] header = new byte[firstHeader.length + 2 + sps.length + 1 + 2 + pps.length];
            byte[] recordStart = new byte[]{(byte)1, this.sps[1], this.sps[2], this.sps[3], (byte)-1, (byte)-31};
            System.arraycopy(recordStart, 0, header, 0, firstHeader.length);
            int offset = 0 + firstHeader.length;
            writeUint16(this.sps.length, header, offset);
            offset += 2;
            System.arraycopy(this.sps, 0, header, offset, this.sps.length);
            offset += this.sps.length;
            header[offset] = 1;
            ++offset;
            writeUint16(this.pps.length, header, offset);
            offset += 2;
            System.arraycopy(this.pps, 0, header, offset, this.pps.length);
            // In maybeBVFrame mode the record is stamped 0 and the key frame 5, and ptsBase is
            // anchored to this frame's pts.
            if (maybeBVFrame) {
                this.sendFlvTag(header, 0, header.length, true, 0L);
                this.sendFlvTag(this.frameBuffer, 4, naluLength, false, 5L);
                // Example: pts 5,000,000 with MonotonicClock elapsed at 200 gives ptsBase 5000 -
                // 200 = 4800; a later frame with pts 5,040,000 is then stamped 5040 - 4800 = 240.
                if (this.ptsBase == -1L) {
                    this.ptsBase = pts / 1000L;
                    if (this.ntpRef != -1L) {
                        this.ptsBase -= this.ntpRef;
                    } else {
                        this.ptsBase -= MonotonicClock.getInstance().elapsedSinceStart();
                    }
                }
            } else {
                this.sendFlvTag(header, 0, header.length, true, 0L);
                this.sendFlvTag(this.frameBuffer, 4, naluLength, false, pts);
            }

            this.headerSent = true;
        }
        else if (headerSent && naluType != 7 && naluType != 8) {
            if (maybeBVFrame) {
                this.sendFlvTag(this.frameBuffer, 4, naluLength, false, pts / 1000L - this.ptsBase);
            } else {
                this.sendFlvTag(this.frameBuffer, 4, naluLength, false, pts);
            }
        }

    }

    /**
     * Builds space-separated two-digit hex of the first size bytes. Null data or size <= 0 gives
     * an empty builder; if size runs past the array, the exception is swallowed and the part built
     * so far is returned.
     */
    public StringBuilder dumpHex(byte[] data, int size) {
        StringBuilder sb = new StringBuilder("");

        try {
            if (data != null && size > 0) {
                int i = 0;

                while (i < size) {
                    sb.append(this.byteToHex(data[i]) + " ");
                    ++i;
                }

                return sb;
            }
        } catch (Exception e) {
        }

        return sb;
    }

    private String byteToHex(byte b) {
        try {
            // Masking with 255 removes sign extension, and short results are zero-padded: -1 gives
            // ff and 10 gives 0a.
            String hex = Integer.toHexString(b & 255);
            return hex.length() < 2 ? "0" + hex : hex;
        } catch (Exception e) {
            return "  ";
        }
    }

    /**
     * Wraps a NAL unit (or the decoder configuration record) into an FLV video tag and hands it to the sender.
     */
    private void sendFlvTag(byte[] payload, int offset, int size, boolean isFirst, long pts) {
        // Payloads outside these bounds are dropped without notice: fewer than bitRate*5 bytes,
        // more than 4 bytes, and lying fully inside the array. A negative pts is only logged and
        // is still sent.
        if (size < bitRate * 5 && size > 4 && offset + size <= payload.length) {
            if (pts < 0L) {
                Log.e("CodecVideoSource", "Negative pts found! pts = " + pts);
            }

            int nalu_type = payload[offset] & 31;
            int seiSize = 0;
            byte[] seiPayload = null;
            long realPts;
            if (isFirst) {
                realPts = pts;
                Log.i(this.tag, "sps pts: " + realPts);
            } else if (nalu_type == 5) {
                // Only non-config type-5 units get an SEI, and only when buildEtTag has network
                // time; otherwise seiSize stays 0.
                String et = this.buildEtTag();
                if (!TextUtils.isEmpty(et)) {
                    seiPayload = SeiPayloadBuilder.buildSeiPayload(et);
                    if (seiPayload != null) {
                        seiSize += seiPayload.length;
                    }
                }
            }

            realPts = pts;
            // Total = 5 body bytes (11–15) + the SEI and its 4-byte length if present + the NAL's
            // 4-byte length unless this is config + the 11-byte header + the 4-byte trailer.
            // Example: a 1000-byte NAL with no SEI gives 5+1000+4+15 = 1024.
            int fullSize = 5 + seiSize + size;
            if (seiSize != 0) {
                fullSize += 4;
            }

            if (!isFirst) {
                fullSize += 4;
            }

            fullSize += 11 + 4;
            byte[] buffer = new byte[fullSize];
            buffer[0] = 9;
            // The body size excludes header and trailer: 1009 in the example.
            writeUint24(fullSize - 11 - 4, buffer, 1);
            int intpts = (int)realPts;
            this.writeUint24(intpts, buffer, 4);
            // The pts is split: writeUint24 fills bytes 4–6 and byte 7 carries bits 24–31.
            buffer[7] = (byte)((int)(realPts >> 24));
            this.writeUint24(0, buffer, 8);
            // Byte 11 takes one value for the configuration record and type-5 units and another
            // for all other units; byte 12 is 0 for the record and 1 otherwise, and bytes 13–15
            // stay 0.
            buffer[11] = !isFirst && nalu_type != 5 ? (byte) 39 : (byte) 23;
            buffer[12] = (byte)(isFirst ? 0 : 1);
            if (!isFirst) {
                // Body from byte 16: the optional SEI length and SEI, then the NAL length and NAL.
                // Example: a 20-byte SEI puts its length at 16 and the SEI at 20–39, then the NAL
                // length at 40 and the NAL from 44.
                int dstPos = 0;
                if (seiSize != 0) {
                    this.writeUint32(seiSize, buffer, 16);
                    if (seiPayload != null) {
                        System.arraycopy(seiPayload, 0, buffer, 20, seiPayload.length);
                    }

                    dstPos = seiSize + 4;
                }

                dstPos += 16;
                this.writeUint32(size, buffer, dstPos);
                System.arraycopy(payload, offset, buffer, dstPos + 4, size);
            } else {
                // The configuration record is copied as is, with no length prefix.
                System.arraycopy(payload, offset, buffer, 16, size);
            }

            // The trailer holds the size of everything before it: 1020 in the example.
            this.writeUint32(fullSize - 4, buffer, fullSize - 4);

            MediaPacket pkt = new MediaPacket();
            pkt.data = buffer;
            pkt.size = buffer.length;
            pkt.timestamp = intpts;
            pkt.packetType = 11;
            // Config packets carry frameType 6 and all others their NAL type; isFirst is also
            // passed on to the sender.
            pkt.frameType = isFirst ? 6 : nalu_type;
            sender.enqueuePacket(pkt, 6, isFirst);
        }
    }

    public void close() {
        LogUtils.d("CodecVideoSource", "codec close");
    }

    /**
     * 这里从编码的 数据中取出 sps pps
     */
    private void extractSpsPps(byte[] buffer, int length, int index) {
        // Searches from index for a start code followed by an SPS header, then for one followed by
        // a PPS header; each unit runs from its NAL header byte to the next four-byte start code,
        // or to length. Example: an SPS start code at 0 and a PPS start code at 20 in a 28-byte
        // buffer give sps = bytes 4–19 and pps = bytes 24–27. A unit that is not found leaves the
        // cached value untouched.
        byte[] spsHeader = new byte[]{0, 0, 0, 1, 103};
        byte[] ppsHeader = new byte[]{0, 0, 0, 1, 104};
        byte[] spperator = new byte[]{0, 0, 0, 1};

        int spsStartingIndex = findNalStartOfType(buffer, length, spsHeader, index, 7);
        // Steps from the start code to the NAL header; a not-found result of -1 becomes 3 and
        // fails the >= 4 test below.
        spsStartingIndex += 4;
        LogUtils.d("EncodeDecode", "spsStartingIndex: " + spsStartingIndex);
        if (spsStartingIndex >= 4) {
            int spsEndIndex = findBytes(buffer, length, spperator, spsStartingIndex + 1);
            int spsSize = spsEndIndex >= 0 ? spsEndIndex - spsStartingIndex : length - spsStartingIndex;
            if (spsSize > 0) {
                this.sps = null;
                this.sps = new byte[spsSize];
                System.arraycopy(buffer, spsStartingIndex, this.sps, 0, spsSize);
            }
        }

        int ppsStartingIndex = findNalStartOfType(buffer, length, ppsHeader, index, 8);
        ppsStartingIndex += 4;
        LogUtils.d("EncodeDecode", "ppsStartingIndex: " + ppsStartingIndex);
        if (ppsStartingIndex >= 4) {
            int ppsEndIndex = findBytes(buffer, length, spperator, ppsStartingIndex + 1);
            int ppsSize = ppsEndIndex >= 0 ? ppsEndIndex - ppsStartingIndex : length - ppsStartingIndex;
            if (ppsSize > 0) {
                this.pps = null;
                this.pps = new byte[ppsSize];
                System.arraycopy(buffer, ppsStartingIndex, this.pps, 0, ppsSize);
            }
        }

    }

    /**
     * Byte search from startingIndex up to length; once every needle byte has matched in a row, it
     * returns where the needle starts. Null or empty input is logged and gives -1.
     */
    private static int findBytes(byte[] buffer, int length, byte[] needle, int startingIndex) {
        if (buffer != null && needle != null) {
            if (length != 0 && needle.length != 0) {
                int needleIndex = 0;
                int startingIndexInBuffer = -1;
                byte needleChar = needle[needleIndex];

                for(int i = startingIndex; i < length; ++i) {
                    if (needleChar == buffer[i]) {
                        if (startingIndexInBuffer == -1) {
                            startingIndexInBuffer = i;
                        } else if (needleIndex == needle.length - 1) {
                            return startingIndexInBuffer;
                        }

                        ++needleIndex;
                        needleChar = needle[needleIndex];
                    } else {
                        needleIndex = 0;
                        startingIndexInBuffer = -1;
                        needleChar = needle[needleIndex];
                    }
                }

                return startingIndexInBuffer;
            } else {
                Log.e("EncodeDecode", "ERROR in find : length 0");
                return -1;
            }
        } else {
            Log.e("EncodeDecode", "ERROR in find : null");
            return -1;
        }
    }

    /**
     * Works like findBytes, but the fifth needle byte is matched loosely: after the four
     * start-code bytes, any byte whose low five bits equal naluType counts, so NAL headers with
     * other upper bits are still found.
     */
    private static int findNalStartOfType(byte[] buffer, int length, byte[] needle, int startingIndex, int naluType) {
        if (buffer != null && needle != null) {
            if (length != 0 && needle.length != 0) {
                int naluFullType = 0;
                int startingIndexInBuffer = -1;
                byte needleChar = needle[naluFullType];

                for(int i = startingIndex; i < length; ++i) {
                    if (needleChar == buffer[i]) {
                        if (startingIndexInBuffer == -1) {
                            startingIndexInBuffer = i;
                        } else if (naluFullType == needle.length - 1) {
                            return startingIndexInBuffer;
                        }

                        ++naluFullType;
                        needleChar = needle[naluFullType];
                    } else {
                        if (naluFullType == needle.length - 1) {
                            if ((buffer[i] & 31) == naluType) {
                                return startingIndexInBuffer;
                            }

                            needleChar = needle[naluFullType = 0];
                        } else {
                            needleChar = needle[naluFullType = 0];
                        }

                        startingIndexInBuffer = -1;
                    }
                }

                return startingIndexInBuffer;
            } else {
                Log.e("EncodeDecode", "ERROR in find : length 0");
                return -1;
            }
        } else {
            Log.e("EncodeDecode", "ERROR in find : null");
            return -1;
        }
    }

    /**
     * Returns early unless started is set; otherwise it only sets stopRequested, a volatile flag
     * visible to other threads.
     */
    public void requestKeyFrame() {
        if (!started.get()) {
            return;
        }
        stopRequested = true;
    }

    public void setListener(DebugListener listener) {
        this.listener = listener;
    }

    /**
     * Gives "{et:<ms>}" with NetTimeHelper's network time in milliseconds, or null before the
     * first successful sync, in which case no SEI is added.
     */
    private String buildEtTag() {
        long ntpTime = NetTimeHelper.getNtpTime();
        return ntpTime > 0L ? "{et:" + ntpTime + "}" : null;
    }
}
