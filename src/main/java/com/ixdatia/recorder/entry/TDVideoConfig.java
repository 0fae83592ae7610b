/*
 * Plain mutable bag of video encoding settings: size, frame rate, bit rate and mode, frame format,
 * codec type and name, encoder choice, option string, profile, level, complexity, ratio, method
 * and crf. Each field has a getter and a setter that store or return the value as it is, with no
 * range or null checks. The copy constructor duplicates a whole configuration, and toString
 * renders every field on its own line for logging.
 */
package com.ixdatia.recorder.entry;

public class TDVideoConfig {
    /**
     * A config from the no-arg constructor keeps Java defaults until set: 0 for the numbers, 0.0
     * for the floats, false for isHardEncoder and null for codecName, avDictOpts and profile.
     */
    private int width;
    private int height;
    private float frameRate;
    private int bitRate;
    private int bitRateMode;
    private int frameFmt;
    private int codecType;
    private String codecName;
    private boolean isHardEncoder;
    private String avDictOpts;
    private String profile;
    private int level;
    private int encComplicatedLevel;
    private float vbvRatio;
    private int rcMethod;
    private int crf;

    /**
     * 构造函数
     */
    public TDVideoConfig() {
    }

    /**
     * Copies all sixteen fields one by one. The three String fields are shared by reference, which
     * has no visible effect because Java strings are immutable. Passing null throws
     * NullPointerException on the first field read. Any field added to the class must also be
     * added here, or copies will carry its default value.
     */
    public TDVideoConfig(TDVideoConfig videoConfig) {
        this.width = videoConfig.width;
        this.height = videoConfig.height;
        this.frameRate = videoConfig.frameRate;
        this.bitRate = videoConfig.bitRate;
        this.bitRateMode = videoConfig.bitRateMode;
        this.frameFmt = videoConfig.frameFmt;
        this.codecType = videoConfig.codecType;
        this.codecName = videoConfig.codecName;
        this.isHardEncoder = videoConfig.isHardEncoder;
        this.avDictOpts = videoConfig.avDictOpts;
        this.profile = videoConfig.profile;
        this.level = videoConfig.level;
        this.encComplicatedLevel = videoConfig.encComplicatedLevel;
        this.vbvRatio = videoConfig.vbvRatio;
        this.rcMethod = videoConfig.rcMethod;
        this.crf = videoConfig.crf;
    }


    /**
     * 获取视频帧宽
     *
     * @return
     */
    public int getWidth() {
        return width;
    }

    /**
     * 设置视频帧宽
     *
     * @param width
     */
    public void setWidth(int width) {
        // No check is made here, so zero or negative sizes are stored as given.
        this.width = width;
    }

    /**
     * 获取视频帧高
     *
     * @return
     */
    public int getHeight() {
        return height;
    }

    /**
     * 设置视频帧高
     *
     * @param height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 获取视频帧率
     *
     * @return
     */
    public float getFrameRate() {
        return frameRate;
    }

    /**
     * 设置视频帧率
     *
     * @param frameRate
     */
    public void setFrameRate(float frameRate) {
        // frameRate is a float, so fractional rates are kept unrounded.
        this.frameRate = frameRate;
    }

    /**
     * 获取视频码率
     *
     * @return
     */
    public int getBitRate() {
        return bitRate;
    }

    /**
     * 设置视频码率
     *
     * @param bitRate
     */
    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    /**
     * 获取码率模式
     *
     * @return
     */
    public int getBitRateMode() {
        return bitRateMode;
    }

    /**
     * 设置码率模式
     *
     * @param bitRateMode
     */
    public void setBitRateMode(int bitRateMode) {
        this.bitRateMode = bitRateMode;
    }

    /**
     * 获取视频数据格式
     *
     * @return
     */
    public int getFrameFmt() {
        return frameFmt;
    }

    /**
     * 设置视频数据格式
     *
     * @param frameFmt
     */
    public void setFrameFmt(int frameFmt) {
        this.frameFmt = frameFmt;
    }

    /**
     * 获取视频编码器类型
     *
     * @return
     */
    public int getCodecType() {
        return codecType;
    }

    /**
     * 设置视频编码器类型
     *
     * @param codecType
     */
    public void setCodecType(int codecType) {
        this.codecType = codecType;
    }

    /**
     * 获取视频编码器名字
     *
     * @return
     */
    public String getCodecName() {
        return codecName;
    }

    /**
     * 设置视频编码器名字
     *
     * @param codecName
     */
    public void setCodecName(String codecName) {
        // codecName may be null. toString then prints the word null.
        this.codecName = codecName;
    }

    /**
     * 获取是否用硬编码
     *
     * @return
     */
    public boolean isHardEncoder() {
        return isHardEncoder;
    }

    /**
     * 设置是否用硬编码
     *
     * @param isHardEncoder
     */
    public void setHardEncoder(boolean isHardEncoder) {
        this.isHardEncoder = isHardEncoder;
    }

    /**
     * 获取ffmpeg opt 选项参数
     *
     * @return
     */
    public String getAvDictOpts() {
        return avDictOpts;
    }

    /**
     * 设置ffmpeg opt 选项参数
     *
     * @param avDictOpts
     */
    public void setAvDictOpts(String avDictOpts) {
        // The string is kept verbatim. Any parsing or validation happens elsewhere.
        this.avDictOpts = avDictOpts;
    }

    /**
     * The profile String is returned as stored, and it is null until setProfile is called.
     */
    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public int getLevel() {
        return level;
    }

    /**
     * level, like the other int settings below, is stored without a range check.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public int getEncComplicatedLevel() {
        return encComplicatedLevel;
    }

    public void setEncComplicatedLevel(int encComplicatedLevel) {
        this.encComplicatedLevel = encComplicatedLevel;
    }

    public float getVbvRatio() {
        return vbvRatio;
    }

    /**
     * vbvRatio is a float, stored unscaled and unchecked.
     */
    public void setVbvRatio(float vbvRatio) {
        this.vbvRatio = vbvRatio;
    }

    public int getRcMethod() {
        return rcMethod;
    }

    public void setRcMethod(int rcMethod) {
        this.rcMethod = rcMethod;
    }

    public int getCrf() {
        return crf;
    }

    /**
     * crf is stored as given, and 0 is both the default and a value a caller can set.
     */
    public void setCrf(int crf) {
        this.crf = crf;
    }

    /**
     * Builds a multi-line dump starting with "videoConfig:". Each following line is a label and a
     * value, such as "width:1280", and every line ends with a newline. Null Strings appear as
     * "null".
     */
    @Override
    public String toString() {
        return "videoConfig:\n"
                + "width:" + width + "\n"
                + "height:" + height + "\n"
                + "frameRate:" + frameRate + "\n"
                + "bitRate:" + bitRate + "\n"
                + "bitRateMode:" + bitRateMode + "\n"
                + "frameFmt:" + frameFmt + "\n"
                + "codecType:" + codecType + "\n"
                + "codecName:" + codecName + "\n"
                + "isHardEncoder:" + isHardEncoder + "\n"
                + "avDictOpts:" + avDictOpts + "\n"
                + "profile:" + profile + "\n"
                + "level:" + level + "\n"
                + "encComplicatedLevel" + encComplicatedLevel + "\n"
                + "vbvRatio:" + vbvRatio + "\n"
                + "rcMethod:" + rcMethod + "\n"
                + "crf:" + crf + "\n";
    }
}
