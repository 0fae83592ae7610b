/*
 * Lists response statuses, each with a one-byte code, an error code string and a message.
 * valueOfCode scans the constants in declaration order and returns the first with a matching code,
 * or null if none matches. Codes are unique, so at most one constant matches.
 */
package com.bokecc.live.socket.codec;

/**
 * @Description: 响应状态
 */
public enum ResponseStatusEnum {
    /**
     * NULL, FRONT and BACK carry empty error code and message strings.
     */
    NULL((byte)0, "", ""),

    FRONT((byte) 1, "", ""),

    BACK((byte) 2, "", ""),

    OK((byte) 20, "SUCCESS", "success"),

    BAD_REQUEST((byte) 40, "BAD_REQUEST", "bad request"),

    SERVER_ERROR((byte) 50, "SERVER_ERROR", "server error"),

    CHANNEL_INACTIVE((byte) 51, "CHANNEL_INACTIVE", "channel inactive"),

    CHANNEL_BUSY((byte) 52, "CHANNEL_BUSY", "channel busy"),

    SERVICE_ERROR((byte) 60, "SERVICE_ERROR", "service error"),

    SERVICE_UNAVAILABLE((byte) 61, "SERVICE_UNAVAILABLE", "service unavailable");

    private byte code;

    private String errorCode;

    private String message;

    ResponseStatusEnum(byte code, String errorCode, String message) {
        this.code = code;
        this.errorCode = errorCode;
        this.message = message;
    }

    public byte getCode() {
        return this.code;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * Example: 20 returns OK, while 30 matches no constant and returns null.
     */
    public static ResponseStatusEnum valueOfCode(byte code) {
        for (ResponseStatusEnum e : ResponseStatusEnum.values()) {
            if (e.code == code) {
                return e;
            }
        }

        return null;
    }
}
