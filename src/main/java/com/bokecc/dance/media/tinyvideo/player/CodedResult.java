/*
 * Pairs an int result code with an optional payload object; instances come only from the two
 * factories, and ofCode leaves data null.
 */
package com.bokecc.dance.media.tinyvideo.player;

public class CodedResult {
    public int code;
    public Object data;
    private CodedResult(int code, Object data) {
        this.code = code;
        this.data = data;
    }
    public static CodedResult ofCode(int code) {
        return new CodedResult(code, null);
    }
    public static CodedResult ofCodeAndData(int code, Object data) {
        return new CodedResult(code, data);
    }
}
