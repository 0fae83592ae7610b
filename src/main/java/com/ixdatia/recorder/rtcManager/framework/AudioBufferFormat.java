package com.ixdatia.recorder.rtcManager.framework;

/**
 * Format of a PCM buffer: sample format, sample rate and channel count.
 */
public class AudioBufferFormat {
    public int sampleFormat;
    public int sampleRate;
    public int channels;

    public AudioBufferFormat(int sampleFormat, int sampleRate, int channels) {
        this.sampleFormat = sampleFormat;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }
}
