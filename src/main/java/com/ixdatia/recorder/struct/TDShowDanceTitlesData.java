/*
 * Holds the settings for a titles effect: mask, front and background image paths, a static or
 * dynamic effect type, lists of input images, time ranges, image centres and animation types, and
 * a listener for display events. A Builder gathers the values, and build copies them into an
 * object with final fields whose lists are fresh ArrayLists, so a null list from the caller
 * becomes an empty list. The getters hand back those internal lists directly, so a caller that
 * modifies a returned list changes this object's contents.
 */
package com.ixdatia.recorder.struct;

import com.ixdatia.recorder.api.ShowDanceTitlesDisplayListener;
import com.ixdatia.recorder.entry.TDPoint3f;
import com.ixdatia.recorder.entry.TDTimeRange;

import java.util.ArrayList;

public class TDShowDanceTitlesData {
    private final String maskPath;
    private final String frontPath;
    private final String backImagePath;
    /**
     * 用来控制显示特效是静态还是动态；
     */
    private final EffectType effectType;
    /**
     * 需要展示的图片数组
     */
    private final ArrayList<String> inputImageList;
    private final ArrayList<TDTimeRange> timeRangeList;
    private final ArrayList<TDPoint3f> imageCenterList;
    private final ArrayList<Integer> animationTypeList;
    private final ShowDanceTitlesDisplayListener listener;

    /**
     * Copying with addAll means later adds or removals on the lists passed to the Builder do not
     * show up here. The elements themselves are shared, not cloned.
     */
    private TDShowDanceTitlesData(Builder builder) {
        // The paths, effectType and listener are taken as they are and stay null if the Builder
        // never set them.
        maskPath = builder.maskPath;
        frontPath = builder.frontPath;
        backImagePath = builder.backImagePath;
        effectType = builder.effectType;
        inputImageList = new ArrayList<>();
        if (builder.inputImageList != null) {
            inputImageList.addAll(builder.inputImageList);
        }

        timeRangeList = new ArrayList<>();
        if (builder.timeRangeList != null) {
            timeRangeList.addAll(builder.timeRangeList);
        }

        imageCenterList = new ArrayList<>();
        if(builder.imageCenterList != null) {
            imageCenterList.addAll(builder.imageCenterList);
        }

        animationTypeList = new ArrayList<>();
        if(builder.animationTypeList != null) {
            animationTypeList.addAll(builder.animationTypeList);
        }
        listener = builder.listener;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public String getFrontPath() {
        return frontPath;
    }

    public String getBackImagePath() {
        return backImagePath;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    /**
     * Returns the live list, which is never null and is empty when no list was supplied.
     */
    public ArrayList<String> getInputImageList() {
        return inputImageList;
    }

    public ArrayList<TDTimeRange> getTimeRangeList() {
        return timeRangeList;
    }

    public ArrayList<TDPoint3f> getImageCenterList() {
        return imageCenterList;
    }
    
    public ArrayList<Integer> getAnimationTypeList() {
        return animationTypeList;
    }

    public ShowDanceTitlesDisplayListener getListener() {
        return listener;
    }

    /**
     * Each setter stores the reference it is given, without copying or checking, and returns the
     * same Builder for chaining. Copying happens only in build, through the constructor.
     */
    public static class Builder {
        private String maskPath;
        private String frontPath;
        private String backImagePath;
        private EffectType effectType;
        private ArrayList<String> inputImageList;
        private ArrayList<TDTimeRange> timeRangeList;
        private ArrayList<TDPoint3f> imageCenterList;
        private ArrayList<Integer> animationTypeList;
        private ShowDanceTitlesDisplayListener listener;

        public Builder maskPath(String maskPath){
            this.maskPath = maskPath;
            return this;
        }

        public Builder frontPath(String frontPath){
            this.frontPath = frontPath;
            return this;
        }

        public Builder backImagePath(String backImagePath) {
            this.backImagePath = backImagePath;
            return this;
        }

        public Builder effectType(EffectType effectType) {
            this.effectType = effectType;
            return this;
        }

        public Builder inputImageList(ArrayList<String> inputImageList) {
            this.inputImageList = inputImageList;
            return this;
        }

        public Builder timeRangeList(ArrayList<TDTimeRange> timeRangeList) {
            this.timeRangeList = timeRangeList;
            return this;
        }

        public Builder imageCenterList(ArrayList<TDPoint3f> imageCenterList) {
            this.imageCenterList = imageCenterList;
            return this;
        }

        public Builder animationTypeList(ArrayList<Integer> animationType) {
            this.animationTypeList = animationType;
            return this;
        }

        public Builder listener(ShowDanceTitlesDisplayListener listener) {
            this.listener = listener;
            return this;
        }

        public TDShowDanceTitlesData build() {
            return new TDShowDanceTitlesData(this);
        }
    }

    /**
     * Pairs each effect with an int code, read through getType: 0 for dynamic and 1 for static.
     */
    public enum EffectType {
        EFFECT_TYPE_DYNAMIC(0),        // 动态特效
        EFFECT_TYPE_STATIC(1);         // 静态特效

        private final int type;

        EffectType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
