/*
 * Carries encoder and capture settings: rate control method, CRF, bitrate, VBV ratio, complexity
 * level, frame size, frame rate, audio channels and sample rate. Instances are usually made
 * through Builder, which copies each field at build time; any field left unset stays zero. clone
 * gives an independent copy, because every field is a primitive.
 */
package com.ixdatia.recorder.entry;

/**
 * @Description: 音视频配置参数
 */

public class TDAVParameter implements Cloneable {
    public int rcMethod;
    public int crf;
    public int bitRate;
    public float vbvRatio;
    public int encComplicatedLevel;
    public int height;
    public int width;
    public int fps;
    public int channels;
    public int sampleRate;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Because the class implements Cloneable, Object.clone copies all fields instead of
        // throwing.
        return super.clone();
    }

    /**
     * Its fields mirror TDAVParameter one to one. The private constructor makes asBuilder the only
     * way to get an instance.
     */
    public static final class Builder {
        private int sampleRate;
        private int channels;
        private int width;
        private int height;
        private int bitRate;
        private int fps;
        private int encComplicatedLevel;
        private float vbvRatio;
        private int rcMethod;
        private int crf;

        public static Builder asBuilder() {
            return new Builder();
        }

        private Builder() {
        }

        //设置音频采样率
        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        //设置音频通道数
        public Builder setChannels(int channels) {
            this.channels = channels;
            return this;
        }

        //设置视频宽度
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        //设置视频高度
        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        //设置码率
        public Builder setBitRate(int bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        //设置帧率
        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        //设置编码等级
        public Builder setEncComplicatedLevel(int encComplicatedLevel) {
            this.encComplicatedLevel = encComplicatedLevel;
            return this;
        }

        /**
         * vbv 其实就是编码器对视频进行rc时候，给出的buffer大小与平均码率的比例。 也就是 RateControler 这个控制器里面有好几个参数直接控制了 vbv 的大小(比如 i_vbv_buffer_size 或者 i_rc_buffer_size) 设置 ret->rc->f_vbv_buffer_init 就可以控制 rc buffer 初始的百分比
         */
        public Builder setVbvRatio(float vbvRatio) {
            // Stored as given, with no range check here.
            this.vbvRatio = vbvRatio;
            return this;
        }

        //视频编码质量
        public Builder setRcMethod(int rcMethod) {
            this.rcMethod = rcMethod;
            return this;
        }

        /**
         * Constant Rate Factor(CRF)
         * 可以沿着码率范围调节 CRF，而 CRF 范围在 0-51，0为无损模式，数值越大，画质越差，生成的文件却越小。从主观上讲，18 被认为是视觉无损，有越来越多的人认为 23 是合适的选择。 CRF介于18-28之间
         */
        public Builder setCrf(int crf) {
            // Stored unchecked; keeping it within 0 to 51 is up to the caller.
            this.crf = crf;
            return this;
        }

        /**
         * Copies all ten fields, so a builder can start from existing settings and later setters
         * override single values. For example, setParameter(p).setFps(30).build() equals p except
         * that fps is 30. A null parameter throws NullPointerException.
         */
        public Builder setParameter(TDAVParameter parameter) {
            this.sampleRate = parameter.sampleRate;
            this.channels = parameter.channels;
            this.width = parameter.width;
            this.height = parameter.height;
            this.bitRate = parameter.bitRate;
            this.fps = parameter.fps;
            this.encComplicatedLevel = parameter.encComplicatedLevel;
            this.vbvRatio = parameter.vbvRatio;
            this.rcMethod = parameter.rcMethod;
            this.crf = parameter.crf;
            return this;
        }

        /**
         * Each call returns a new object, so one builder can produce several independent parameter
         * sets.
         */
        public TDAVParameter build() {
            TDAVParameter param = new TDAVParameter();
            param.sampleRate = this.sampleRate;
            param.channels = this.channels;
            param.width = this.width;
            param.height = this.height;
            param.fps = this.fps;
            param.bitRate = this.bitRate;
            param.encComplicatedLevel = this.encComplicatedLevel;
            param.vbvRatio = this.vbvRatio;
            param.rcMethod = this.rcMethod;
            param.crf = this.crf;
            return param;
        }
    }
}
