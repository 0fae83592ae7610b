/*
 * Bundles a code, text, flag and count; the constructor takes the flag as a primitive and stores
 * it boxed.
 */
package com.bokecc.fitness.models;

public class FitnessQuitEvent {
    public int code;
    public String text;
    public Boolean flag;
    public int count;

    public FitnessQuitEvent(int code, String text, boolean flag, int count) {
        this.code = code;
        this.text = text;
        this.flag = flag;
        this.count = count;
    }
}
