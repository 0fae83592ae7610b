package com.ixdatia.recorder.entry;

/**
 * Audio settings: sample format (bits per sample), sample rate, channel layout (channel count),
 * bit rate and codec.
 */
public class TDAudioConfig {
    private int sampleFmt;
    private int sampleRate;
    private int layoutType;
    private int bitRate;
    private int codecType;

    public TDAudioConfig() {
    }

    public TDAudioConfig(TDAudioConfig audioConfig) {
        this.sampleFmt = audioConfig.sampleFmt;
        this.sampleRate = audioConfig.sampleRate;
        this.layoutType = audioConfig.layoutType;
        this.bitRate = audioConfig.bitRate;
        this.codecType = audioConfig.codecType;
    }

    public int getSampleFmt() {
        return sampleFmt;
    }

    public void setSampleFmt(int sampleFmt) {
        this.sampleFmt = sampleFmt;
    }

    /** Bits per sample, as set through setSampleFmt. */
    public int getSampleSize() {
        return sampleFmt;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getCodecType() {
        return codecType;
    }

    public void setCodecType(int codecType) {
        this.codecType = codecType;
    }

    @Override
    public String toString() {
        return "TDAudioConfig{sampleFmt=" + sampleFmt + ", sampleRate=" + sampleRate + ", layoutType=" + layoutType
                + ", bitRate=" + bitRate + ", codecType=" + codecType + '}';
    }
}
