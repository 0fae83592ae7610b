/*
 * Lists request event kinds, each with a one-byte code; valueOfCode scans all constants and
 * returns null for a code with no match, such as 5.
 */
package com.bokecc.live.socket.codec;

/**
 * @Description: 事件请求类型
 */
public enum EventTypeEnum {
    Ping((byte)1),
    Pong((byte)2),
    Api((byte)3),
    Push((byte)4),
    Reject((byte)15);

    private byte code;

    EventTypeEnum(byte code) {
        this.code = code;
    }


    public byte getCode() {
        return this.code;
    }

    public static EventTypeEnum valueOfCode(byte code) {
        for (EventTypeEnum e : EventTypeEnum.values()) {
            if (e.code == code) {
                return e;
            }
        }

        return null;
    }

}
