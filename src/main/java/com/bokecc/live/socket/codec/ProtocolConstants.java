package com.bokecc.live.socket.codec;

/**
 * <p>
 * PS: first byte = 0xdf
 *     second byte = version(front: "00000001")
 * </p>
 */
public class ProtocolConstants {

    /**
     * 双向标志位0x40
     */
    public static byte TWO_WAY_FLAG_MASK = (byte)(1 << 6);
    /**
     * 事件请求类型0x3c
     */
    public static byte EVENT_TYPE_MASK = (byte)(15 << 2);
    /**
     * 序列化类型0x03
     */
    public static int SERIALIZATION_TYPE_MASK = 3;
    /**
     * Magic Byte
     */
    public static byte MAGIC_BYTE = (byte)0xdf;
}
