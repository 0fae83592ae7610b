/*
 * Static helpers for big-endian int and long encoding, array copying and UTF-8 decoding, working
 * on caller-supplied arrays at given offsets. None of the shown methods check bounds themselves,
 * so a too-short array throws ArrayIndexOutOfBoundsException.
 */
package com.bokecc.live.socket.codec;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * Byte Utils
 * </p>
 */
public class ByteUtils {

    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final char[] BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
    private static final Map<Integer, byte[]> BYTES_CACHE = new ConcurrentHashMap<>();
    private static ThreadLocal<MessageDigest> DIGEST_HOLDER = new ThreadLocal<>();

    /**
     * Copies all of source into target starting at pos and returns the same target array.
     */
    public static byte[] copyInto(byte[] source, byte[] target, int pos) {
        System.arraycopy(source, 0, target, pos, source.length);
        return target;
    }

    /**
     * If fewer than length bytes remain after pos, the tail stays zero: a 10-byte source with pos
     * 8 and length 4 copies 2 bytes and leaves 2 zeros.
     */
    public static byte[] copyRange(byte[] source, int pos, int length) {
        byte[] target = new byte[length];
        System.arraycopy(source, pos, target, 0, Math.min(source.length - pos, length));
        return target;
    }

    /**
     * Most significant byte first: 0x01020304 is written as 01 02 03 04.
     */
    public static void writeInt(int val, byte[] dest, int startPos) {
        dest[startPos + 3] = (byte) val;
        dest[startPos + 2] = (byte) (val >>> 8);
        dest[startPos + 1] = (byte) (val >>> 16);
        dest[startPos] = (byte) (val >>> 24);
    }

    public static void writeLong(long val, byte[] dest, int startPos) {
        dest[startPos + 7] = (byte) ((int) val);
        dest[startPos + 6] = (byte) ((int) (val >>> 8));
        dest[startPos + 5] = (byte) ((int) (val >>> 16));
        dest[startPos + 4] = (byte) ((int) (val >>> 24));
        dest[startPos + 3] = (byte) ((int) (val >>> 32));
        dest[startPos + 2] = (byte) ((int) (val >>> 40));
        dest[startPos + 1] = (byte) ((int) (val >>> 48));
        dest[startPos] = (byte) ((int) (val >>> 56));
    }

    /**
     * The top byte is not masked, but shifting by 24 pushes its sign extension out, so FF FF FF FF
     * gives 0xFF000000 + 0x00FFFFFF = -1.
     */
    public static int readInt(byte buffer[], int pos) {
        int o1 = (buffer[pos + 3] & 0xFF) << 0;
        int o2 = (buffer[pos + 2] & 0xFF) << 8;
        int o3 = (buffer[pos + 1] & 0xFF) << 16;
        int o4 = buffer[pos] << 24;
        return o1 + o2 + o3 + o4;
    }

    public static long readLong(byte buffer[], int pos) {
        long o1 = (buffer[pos + 7] & 0xFFL) << 0;
        long o2 = (buffer[pos + 6] & 0xFFL) << 8;
        long o3 = (buffer[pos + 5] & 0xFFL) << 16;
        long o4 = (buffer[pos + 4] & 0xFFL) << 24;
        long o5 = (buffer[pos + 3] & 0xFFL) << 32;
        long o6 = (buffer[pos + 2] & 0xFFL) << 40;
        long o7 = (buffer[pos + 1] & 0xFFL) << 48;
        // Casting to long and shifting by 56 keeps the top byte's sign, matching writeLong for
        // negative values.
        long o8 = ((long) buffer[pos]) << 56;
        return o1 + o2 + o3 + o4 + o5 + o6 + o7 + o8;
    }

    public static String readUtf8String(byte bytes[], int pos, int length) {
        return new String(bytes, pos, length, Charset.forName("UTF-8"));
    }

}
