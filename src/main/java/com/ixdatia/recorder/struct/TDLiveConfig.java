/*
 * Live-stream configuration that can only be built through Builder. The builder collects flat
 * preview, video and audio settings. The private constructor copies them into a new TDVideoConfig,
 * TDAudioConfig and TDPreviewConfig, and hands the first two to the inherited setters. Builder
 * fields that are never set keep Java defaults: 0, 0f, false or null.
 */
package com.ixdatia.recorder.struct;

import com.ixdatia.recorder.entry.TDAVConfig;
import com.ixdatia.recorder.entry.TDAudioConfig;
import com.ixdatia.recorder.entry.TDVideoConfig;

public class TDLiveConfig extends TDAVConfig {

    private TDPreviewConfig previewConfig;

    /**
     * Each build() creates fresh sub-config objects, so configs built from the same builder share
     * none of them.
     */
    private TDLiveConfig(Builder builder) {
        //video config
        TDVideoConfig videoConfig = new TDVideoConfig();
        videoConfig.setWidth(builder.width);
        videoConfig.setHeight(builder.height);
        videoConfig.setFrameRate(builder.frameRate);
        videoConfig.setBitRate(builder.vBitRate);
        videoConfig.setBitRateMode(builder.vBitRateMode);
        videoConfig.setCodecName(builder.vCodecName);
        videoConfig.setHardEncoder(builder.vIsHardEncoder);
        videoConfig.setAvDictOpts(builder.avDictOpts);

        videoConfig.setEncComplicatedLevel(builder.vEncComplicatedLevel);
        videoConfig.setVbvRatio(builder.vbvRatio);
        // vBitRateMode feeds both bit-rate mode and rc method. For example, setBitRateMode(1) then
        // setRcMethod(2) leaves both at 2.
        videoConfig.setRcMethod(builder.vBitRateMode);
        videoConfig.setCrf(builder.crf);
        // Set video config
        setVideoConfig(videoConfig);


        TDAudioConfig audioConfig = new TDAudioConfig();
        audioConfig.setSampleFmt(builder.sampleFmt);
        audioConfig.setSampleRate(builder.sampleRate);
        audioConfig.setBitRate(builder.aBitRate);
        // The number given to setChannels is stored unchanged as the layout type.
        audioConfig.setLayoutType(builder.channels);
        // The audio codec type is always AAC, whatever else was set on the builder.
        audioConfig.setCodecType(TDConstants.AAC);
        // Set audio config
        setAudioConfig(audioConfig);

        TDPreviewConfig previewConfig = new TDPreviewConfig();
        previewConfig.setWidth(builder.previewWidth);
        previewConfig.setHeight(builder.previewHeight);
        previewConfig.setFps(builder.previewFps);
        setPreviewConfig(previewConfig);
    }

    /**
     * Private: the preview config is set only by the constructor, so it is non-null after build.
     */
    private void setPreviewConfig(TDPreviewConfig previewConfig) {
        this.previewConfig = previewConfig;
    }

    public TDPreviewConfig getPreviewConfig() {
        return previewConfig;
    }

    public static class Builder {
        private int previewWidth;
        private int previewHeight;
        private float previewFps;
        private int width;
        private int height;
        private float frameRate;
        private int vBitRate;
        private int vBitRateMode;
        private String vCodecName;
        private boolean vIsHardEncoder;
        private String avDictOpts;
        private int vEncComplicatedLevel;
        private float vbvRatio;
        private int crf;

        private int sampleFmt;
        private int sampleRate;
        private int aBitRate;
        private int channels;
        private String aCodecName;

        public Builder setPreviewWidth(int previewWidth) {
            this.previewWidth = previewWidth;
            return this;
        }

        public Builder setPreviewHeight(int previewHeight) {
            this.previewHeight = previewHeight;
            return this;
        }

        public Builder setPreviewFps(float previewFps) {
            this.previewFps = previewFps;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setFrameRate(float frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder setVideoBitRate(int vBitRate) {
            this.vBitRate = vBitRate;
            return this;
        }

        public Builder setBitRateMode(int vBitRateMode) {
            this.vBitRateMode = vBitRateMode;
            return this;
        }

        public Builder setVideoCodecName(String vCodecName) {
            this.vCodecName = vCodecName;
            return this;
        }

        public Builder setHardEncoder(boolean vIsHardEncoder) {
            this.vIsHardEncoder = vIsHardEncoder;
            return this;
        }

        public Builder setAvDictOpts(String avDictOpts) {
            this.avDictOpts = avDictOpts;
            return this;
        }

        public Builder setSampleFmt(int sampleFmt) {
            this.sampleFmt = sampleFmt;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setAudioBitRate(int aBitRate) {
            this.aBitRate = aBitRate;
            return this;
        }

        public Builder setChannels(int channels) {
            this.channels = channels;
            return this;
        }

        public Builder setAudioCodecName(String aCodecName) {
            this.aCodecName = aCodecName;
            return this;
        }

        public Builder setEncComplicatedLevel(int encComplicatedLevel) {
            this.vEncComplicatedLevel = encComplicatedLevel;
            return this;
        }

        /**
         * Writes the same field as setBitRateMode; the later call wins.
         */
        public Builder setRcMethod(int rcMethod) {
            this.vBitRateMode = rcMethod;
            return this;
        }

        public Builder setVbvRatio(float ratio) {
            this.vbvRatio = ratio;
            return this;
        }

        public Builder setCrf(int crf) {
            this.crf = crf;
            return this;
        }

        /**
         * Can be called more than once; each result copies the builder values as they stand at
         * that moment.
         */
        public TDLiveConfig build() {
            return new TDLiveConfig(this);
        }
    }

    @Override
    public String toString() {
        // The preview config is appended on a new line; the constructor always sets it, so it is
        // never null here.
        return super.toString() + "\n" + previewConfig.toString();
    }
}
