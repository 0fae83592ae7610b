/*
 * Pairs a byte buffer with a count of its valid bytes.
 */
package com.ixdatia.recorder.entry;

public class TDData {
    public byte[] buffer = null;
    public int length = 0;

    public TDData() {

    }

    public TDData(byte[] buffer, int length) {
        this.buffer = buffer;
        this.length = length;
    }

    /**
     * Replaces the buffer but leaves length unchanged.
     */
    public void allocate(int size) {
        this.buffer = new byte[size];
    }
}
