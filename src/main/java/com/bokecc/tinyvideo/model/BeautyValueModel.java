/*
 * Holds one set of beauty-filter values as floats. The values fall into a face and skin group and
 * a body-shape group, and each field starts at its matching *_DEFAULT constant. Callers change
 * values through the setters and reset either group with resetBeauty or resetBeautyBody. toJson
 * and fromJson move the whole object to and from a JSON string. caculateThinBodyByProgress turns
 * an integer slider progress into the thinBody scale, whose default of 1 matches a progress of 0.
 */
package com.bokecc.tinyvideo.model;

import com.bokecc.basic.utils.AppLogger;
import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 美颜调整参数对象
 */
public class BeautyValueModel implements Serializable {

    //美体参数
    private float thinBody = THIN_BODY_DEFAULT;
    //美白参数
    private float whiten = WHITEN_DEFAULT;
    //红润参数
    private float redden = REDDEN_DEFAULT;
    //磨皮参数
    private float smooth = SMOOTH_DEFAULT;
    private float largeEye = EYE_DEFAULT; //大眼参数
    private float thinFace = THIN_FACE_DEFAULT; //瘦脸参数
    private float smallFace = SMALL_FACE_DEFAULT; //小脸参数
    /**
     * narrowFace, dehighlit and exposure belong to the face and skin group that resetBeauty
     * restores. The spelling dehighlit is used by the getter and setter and, through Gson, as the
     * JSON key.
     */
    private float narrowFace = NARROW_FACE_DEFAULT;
    private float dehighlit = DEHIGHLIGHT_DEFAULT;
    private float exposure = EXPOSURE_DEFAULT;

    //美体参数
    private float whole = WHOLE_DEFAULT; //整体
    /**
     * The body group runs from whole above through shoulder below. Only resetBeautyBody restores
     * it, and resetBeauty and toString both leave it out.
     */
    private float waist = WAIST_DEFAULT; //腰部
    private float head = HEAD_DEFAULT; //头部
    private float leg = LEG_DEFAULT; //腿部
    private float longLeg = LONG_LEG_DEFAULT; //大长腿
    private float hip = HIP_DEFAULT; //臀部
    private float shoulder = SHOULDER_DEFAULT; //肩膀


    /**
     * The field initializers above can use these constants even though they are declared later,
     * because static fields are set before any instance is built. THIN_BODY_DEFAULT of 1 is the
     * neutral scale, since caculateThinBodyByProgress(0) returns exactly 1.
     */
    public static final float THIN_BODY_DEFAULT = 1F;
    public static final float WHITEN_DEFAULT = 0.5F;
    public static final float REDDEN_DEFAULT = 0.5F;
    public static final float SMOOTH_DEFAULT = 0.6F;
    public static final float NARROW_FACE_DEFAULT = 0.2F;
    public static final float DEHIGHLIGHT_DEFAULT = 0.2F;
    public static final float EXPOSURE_DEFAULT = 0.5F;
    public static final float THIN_FACE_DEFAULT = 0.2F;
    public static final float SMALL_FACE_DEFAULT = 0.2F;
    public static final float EYE_DEFAULT = 0.2F;

    /**
     * Most body defaults are 0. Only LONG_LEG_DEFAULT (0.15) and WHOLE_DEFAULT (0.6) start above
     * zero.
     */
    public static final float HEAD_DEFAULT = 0.0F;
    public static final float LEG_DEFAULT = 0.0F;
    public static final float LONG_LEG_DEFAULT = 0.15F;
    public static final float HIP_DEFAULT = 0.0F;
    public static final float SHOULDER_DEFAULT = 0.0F;
    public static final float WAIST_DEFAULT = 0.0F;
    public static final float WHOLE_DEFAULT = 0.6F;

    public float getThinBody() {
        // Only thinBody's accessors log, under the tag thinbody, on every read and every write.
        AppLogger.info("thinbody", " getThinBody = " + thinBody);
        return thinBody;
    }

    public void setThinBody(float thinBody) {
        AppLogger.info("thinbody", " setThinBody = " + thinBody);
        this.thinBody = thinBody;
    }

    public float getWhiten() {
        return whiten;
    }

    public void setWhiten(float whiten) {
        this.whiten = whiten;
    }

    public float getRedden() {
        return redden;
    }

    public void setRedden(float redden) {
        this.redden = redden;
    }

    public float getSmooth() {
        return smooth;
    }

    public void setSmooth(float smooth) {
        this.smooth = smooth;
    }

    public float getThinFace() {
        return thinFace;
    }

    public void setThinFace(float thinFace) {
        this.thinFace = thinFace;
    }

    public float getSmallFace() {
        return smallFace;
    }

    public void setSmallFace(float smallFace) {
        this.smallFace = smallFace;
    }

    public float getNarrowFace() {
        return narrowFace;
    }

    public void setNarrowFace(float narrowFace) {
        this.narrowFace = narrowFace;
    }

    public float getLargeEye() {
        return largeEye;
    }

    public void setLargeEye(float largeEye) {
        this.largeEye = largeEye;
    }

    public float getDehighlit() {
        return dehighlit;
    }

    public void setDehighlit(float dehighlit) {
        this.dehighlit = dehighlit;
    }

    public float getExposure() {
        return exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }


    /**
     * A new Gson is built on each call. Fields are written under their Java names, so renaming a
     * field changes its JSON key and fromJson will no longer read the old key.
     */
    public static String toJson(BeautyValueModel model) {
        return new Gson().toJson(model);
    }

    public static BeautyValueModel fromJson(String json) {
        // The class has a no-argument constructor, so Gson runs the field initializers first and
        // keys absent from the JSON keep their default values. A null string yields null.
        return new Gson().fromJson(json, BeautyValueModel.class);
    }

    /**
     * 重置美颜
     */
    public void resetBeauty() {
        // Only the ten face and skin fields are reset here and the body fields keep their values,
        // so a full reset also needs resetBeautyBody.
        this.thinBody = THIN_BODY_DEFAULT;
        this.whiten = WHITEN_DEFAULT;
        this.redden = REDDEN_DEFAULT;
        this.smooth = SMOOTH_DEFAULT;
        this.largeEye = EYE_DEFAULT;
        this.thinFace = THIN_FACE_DEFAULT;
        this.smallFace = SMALL_FACE_DEFAULT;
        this.narrowFace = NARROW_FACE_DEFAULT;
        this.dehighlit = DEHIGHLIGHT_DEFAULT;
        this.exposure = EXPOSURE_DEFAULT;
    }

    @Override
    public String toString() {
        // Lists the ten face and skin fields only; body values do not appear in this text.
        return "{" +
                "thinBody=" + thinBody +
                ", whiten=" + whiten +
                ", redden=" + redden +
                ", smooth=" + smooth +
                ", narrowFace=" + narrowFace +
                ", dehighlit=" + dehighlit +
                ", thinFace=" + thinFace +
                ", smallFace=" + smallFace +
                ", largeEye=" + largeEye +
                ", exposure=" + exposure +
                '}';
    }

    public float getWhole() {
        return whole;
    }

    public void setWhole(float whole) {
        this.whole = whole;
    }

    public float getWaist() {
        return waist;
    }

    public void setWaist(float waist) {
        this.waist = waist;
    }

    public float getHead() {
        return head;
    }

    public void setHead(float head) {
        this.head = head;
    }

    public float getLeg() {
        return leg;
    }

    public void setLeg(float leg) {
        this.leg = leg;
    }

    public float getLongLeg() {
        return longLeg;
    }

    public void setLongLeg(float longLeg) {
        this.longLeg = longLeg;
    }

    public float getHip() {
        return hip;
    }

    public void setHip(float hip) {
        this.hip = hip;
    }

    public float getShoulder() {
        return shoulder;
    }

    public void setShoulder(float shoulder) {
        this.shoulder = shoulder;
    }

    /**
     * 重置瘦身
     */
    public void resetBeautyBody() {
        // Restores the seven body fields, leaving thinBody and the face fields as they are.
        this.whole = WHOLE_DEFAULT;
        this.waist = WAIST_DEFAULT;
        this.head = HEAD_DEFAULT;
        this.leg = LEG_DEFAULT;
        this.longLeg = LONG_LEG_DEFAULT;
        this.hip = HIP_DEFAULT;
        this.shoulder = SHOULDER_DEFAULT;
    }

    /**
     * 获取瘦身  比例
     */
    public static float caculateThinBodyByProgress(int progress) {
        // Maps progress to scale linearly with no clamping. For example, 0 gives 1.0, 100 gives
        // 1.3 (100 × 0.003 + 1), and any negative progress gives less than 1.
        return progress * 0.0030f + 1;
    }
}
