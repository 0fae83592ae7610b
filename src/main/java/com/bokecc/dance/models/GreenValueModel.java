/*
 * Holds five float settings, each starting at 0.5, and round-trips them through JSON with Gson,
 * using the field names size, pos, color1, far and width as keys.
 */
package com.bokecc.dance.models;

import com.google.gson.Gson;

import java.io.Serializable;

public class GreenValueModel implements Serializable {

    /**
     * Because the class has a no-arg constructor, Gson keeps these 0.5 defaults for any key
     * missing from the JSON.
     */
    private float size = 0.5f;
    private float pos = 0.5f;
    private float color1 = 0.5f;
    private float far = 0.5f;
    private float width = 0.5f;

    public float getFar() {
        return far;
    }

    public void setFar(float far) {
        this.far = far;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getPos() {
        return pos;
    }

    public void setPos(float pos) {
        this.pos = pos;
    }

    public float getColor1() {
        return color1;
    }

    public void setColor1(float color1) {
        this.color1 = color1;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public static String toJson(GreenValueModel model) {
        return new Gson().toJson(model);
    }

    public static GreenValueModel fromJson(String json) {
        return new Gson().fromJson(json, GreenValueModel.class);
    }

}
