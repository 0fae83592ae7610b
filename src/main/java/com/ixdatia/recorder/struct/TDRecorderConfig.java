/*
 * Collects video and audio encoder settings through a fluent Builder, and build copies them into a
 * new TDVideoConfig and TDAudioConfig that are installed on the TDAVConfig base. The Builder only
 * stores values and does no range or null checks, so any setting never touched reaches the configs
 * as the Java default: 0, 0.0f, false or null. Because the constructor is private, the Builder is
 * the only way to create an instance.
 */
package com.ixdatia.recorder.struct;

import com.ixdatia.recorder.entry.TDAVConfig;
import com.ixdatia.recorder.entry.TDAudioConfig;
import com.ixdatia.recorder.entry.TDVideoConfig;

public class TDRecorderConfig extends TDAVConfig {

    /**
     * Each call creates new config objects, so two configs built from the same Builder never share
     * a video or audio config instance. The single vBitRateMode value is passed to both
     * setBitRateMode and setRcMethod on the video config.
     */
    private TDRecorderConfig(Builder builder) {
        TDVideoConfig vc = new TDVideoConfig();
        vc.setWidth(builder.vWidth);
        vc.setHeight(builder.vHeight);
        vc.setFrameRate(builder.vFrameRate);
        vc.setBitRate(builder.vBitRate);
        vc.setBitRateMode(builder.vBitRateMode);
        vc.setCodecName(builder.vCodecName);
        vc.setHardEncoder(builder.vIsHardEncoder);
        vc.setAvDictOpts(builder.avDictOpts);
        vc.setEncComplicatedLevel(builder.encComplicatedLevel);
        vc.setVbvRatio(builder.vbvRatio);
        vc.setRcMethod(builder.vBitRateMode);
        vc.setCrf(builder.crf);
        setVideoConfig(vc);

        TDAudioConfig ac = new TDAudioConfig();
        ac.setSampleFmt(builder.aSampleFmt);
        ac.setSampleRate(builder.aSampleRate);
        ac.setBitRate(builder.aBitRate);
        ac.setLayoutType(builder.aLayoutType);
        // The audio codec type is always 0 here, whatever was given to setAudioCodecName.
        ac.setCodecType(0);
        setAudioConfig(ac);
    }

    /**
     * Setters may be called in any order and repeated, and the last value written to a field wins.
     * One Builder can be built more than once.
     */
    public static class Builder {
        private int vWidth;
        private int vHeight;
        private float vFrameRate;
        private int vBitRate;
        private int vBitRateMode;
        private String vCodecName;
        private boolean vIsHardEncoder;
        private String avDictOpts;
        private int aSampleFmt;
        private int aSampleRate;
        private int aBitRate;
        private int aLayoutType;
        private String aCodecName;
        private int encComplicatedLevel;
        private float vbvRatio;
        private int crf;

        public Builder() {
        }

        public Builder setWidth(int width) {
            vWidth = width;
            return this;
        }

        public Builder setHeight(int height) {
            vHeight = height;
            return this;
        }

        public Builder setFrameRate(float fps) {
            vFrameRate = fps;
            return this;
        }

        public Builder setVideoBitRate(int bitrate) {
            vBitRate = bitrate;
            return this;
        }

        public Builder setBitRateMode(int rateMode) {
            vBitRateMode = rateMode;
            return this;
        }

        public Builder setVideoCodecName(String codecName) {
            vCodecName = codecName;
            return this;
        }

        public Builder setHardEncoder(boolean isHardEncoder) {
            vIsHardEncoder = isHardEncoder;
            return this;
        }

        public Builder setAvDictOpts(String avDict) {
            avDictOpts = avDict;
            return this;
        }

        public Builder setSampleFmt(int bitsPerSample) {
            aSampleFmt = bitsPerSample;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            aSampleRate = sampleRate;
            return this;
        }

        public Builder setAudioBitRate(int bitrate) {
            aBitRate = bitrate;
            return this;
        }

        public Builder setLayoutType(int layout) {
            aLayoutType = layout;
            return this;
        }

        public Builder setAudioCodecName(String name) {
            aCodecName = name;
            return this;
        }

        public Builder setEncComplicatedLevel(int level) {
            encComplicatedLevel = level;
            return this;
        }

        /**
         * Writes the same field as setBitRateMode. For example, setBitRateMode(1) followed by
         * setRcMethod(2) leaves 2 as the mode in the built config.
         */
        public Builder setRcMethod(int rcMethod) {
            vBitRateMode = rcMethod;
            return this;
        }

        public Builder setVbvRatio(float ratio) {
            vbvRatio = ratio;
            return this;
        }

        public Builder setCrf(int crf) {
            this.crf = crf;
            return this;
        }

        public TDRecorderConfig build() {
            return new TDRecorderConfig(this);
        }
    }
}
