/*
 * Holds a code, text, flag and count, assigned together in the constructor and left public.
 */
package com.bokecc.fitness.models;

public class FitnessStateEvent {
    public int code;
    public String text;
    public Boolean flag;
    public int count;

    public FitnessStateEvent(int code, String text, boolean flag, int count) {
        this.code = code;
        this.text = text;
        this.flag = flag;
        this.count = count;
    }
}
