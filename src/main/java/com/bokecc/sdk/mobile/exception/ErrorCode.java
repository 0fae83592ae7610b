package com.bokecc.sdk.mobile.exception;

/** The kinds of failure the video download and play code reports, each with its int code. */
public enum ErrorCode {
    INVALID_REQUEST(101),
    NETWORK_ERROR(102),
    PROCESS_FAIL(103),
    IO_ERROR(104),
    STATE_ERROR(105);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int Value() {
        return value;
    }
}
