/*
 * Wraps a UTF-8 string in a byte sequence that CodecVideoSource places ahead of type-5 NAL units.
 * The sequence is two fixed leading bytes, a size field, four fixed bytes, the text and a closing
 * byte. It returns null for null input, and also when the text plus the four fixed bytes exceeds
 * 500 bytes.
 */
package com.ixdatia.recorder.rtmp;

import android.util.Log;

import java.nio.charset.Charset;

public class SeiPayloadBuilder {
    public SeiPayloadBuilder() {
    }

    public static byte[] buildSeiPayload(String unregData) {
        if (unregData == null) {
            return null;
        } else {
            byte[] dataBytes = null;

            try {
                dataBytes = unregData.getBytes(Charset.forName("UTF-8"));
            } catch (Exception e) {
            }

            if (dataBytes == null) {
                return null;
            } else {
                int length = dataBytes.length + 4;
                if (length > 500) {
                    Log.e("seiKeyframeInfo", "Too many data to carry.");
                    return null;
                } else {
                    // Example: 8 text bytes give length 12 and a 16-byte payload with size byte
                    // 12; length 300 writes -1 and then 45, for 305 bytes.
                    byte[] payload = new byte[3 + (length >= 255 ? 1 : 0) + length + 1];
                    payload[0] = 102;
                    payload[1] = 5;
                    int scache;
                    if (length >= 255) {
                        payload[2] = -1;
                        scache = length - 255;
                        payload[3] = (byte)(scache & 255);
                        scache = 4;
                    } else {
                        scache = 3;
                        payload[2] = (byte)(length & 255);
                    }

                    payload[scache++] = 67;
                    payload[scache++] = 77;
                    payload[scache++] = 75;
                    payload[scache++] = 76;
                    System.arraycopy(dataBytes, 0, payload, scache, dataBytes.length);
                    payload[scache + dataBytes.length] = -128;
                    return payload;
                }
            }
        }
    }
}
