/*
 * Bundles a code, text, flag and count, all set together by the constructor.
 */
package com.bokecc.fitness.models;

public class FitnessItemEvent {
    public int code;
    public String text;
    public Boolean flag;
    public int count;

    public FitnessItemEvent(int code, String text, boolean flag, int count) {
        this.code = code;
        this.text = text;
        this.flag = flag;
        this.count = count;
    }
}
