/*
 * Lists serialization kinds with one-byte codes 1 and 2. valueOfCode returns the constant with the
 * matching code, or null for any other byte such as 0 or 3.
 */
package com.bokecc.live.socket.codec;

/**
 * @Description: 序列化类型
 */
public enum SerializationTypeEnum {
    Gson((byte)1),
    Fastjson((byte)2);

    private byte code;

    SerializationTypeEnum(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return this.code;
    }

    public static SerializationTypeEnum valueOfCode(byte code) {
        for (SerializationTypeEnum e : SerializationTypeEnum.values()) {
            if (e.code == code) {
                return e;
            }
        }
        return null;
    }
}
