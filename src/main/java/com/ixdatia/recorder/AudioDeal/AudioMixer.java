/*
 * Wraps a native audio mixer loaded from audiodeal_jni, addressed by a handle that the constructor
 * gets from MixInit. Callers configure input slots 0 to 7 through setFormat, setVolume,
 * setMainIndex and setIndex. They then feed one slot's buffer to process(), which returns the byte
 * array produced by the native side. Any index outside 0 to 7 is ignored silently, or yields null
 * from process(). release() frees the native mixer and zeroes the handle, so process() returns
 * null afterwards.
 */
package com.ixdatia.recorder.AudioDeal;

import android.util.Log;

import com.ixdatia.recorder.rtcManager.framework.AudioBufferFormat;
import com.ixdatia.recorder.rtcManager.framework.AudioBufferFrame;

public class AudioMixer {
    /**
     * A value of 0 means no native mixer exists, so process() returns null and release() does
     * nothing.
     */
    private long handle = 0;//audio mixer handle
    private AudioBufferFormat[] formats;
    private AudioBufferFormat outputFormat;
    private int mainIndex = 0;
    private float masterVolume = 1;
    private float[] volumes;

    public int getMaxInputs() {
	return 8;
    }

    public AudioMixer(int sampleRate, int channels) {
	// Every slot starts at masterVolume, 1, before setVolume changes it.
	volumes = new float[getMaxInputs()];
	for (int i = 0; i < getMaxInputs(); i++) {
	    volumes[i] = masterVolume;
	}
	formats = new AudioBufferFormat[getMaxInputs()];
	// The output format is fixed at 16 bits, with the constructor's sample rate and channel count.
	outputFormat = new AudioBufferFormat(16, sampleRate, channels);
	handle = MixInit(sampleRate, channels);
    }

    public final void setIndex(int index) {
	if (index < 0 || index >= getMaxInputs()) {
	    return;
	}
	// Forwards the index to the native mixer only and records nothing on the Java side.
	MixSetIndex(handle, index);
    }

    public final void setMainIndex(int index) {
	if (index < 0 || index >= getMaxInputs()) {
	    return;
	}
	MixSetMainIndex(handle, index);
	// The main index is recorded only after the native call and only for a valid index.
	this.mainIndex = index;
    }

    public void setVolume(int index, float volume) {
	if (index < 0 || index >= getMaxInputs()) {
	    return;
	}
	volumes[index] = volume;
	MixSetOutputVolume(handle, index, volume);
    }

    public void setFormat(int index, AudioBufferFormat format) {
	if (index < 0 || index >= getMaxInputs()) {
		return;
	}
	formats[index] = format;
	// The format must not be null, since its sampleRate and channels are read here.
	MixConfigure(handle, index, format.sampleRate, format.channels);
    }


    public byte[] process(int index, AudioBufferFrame buffer) {
	if (index < 0 || index >= getMaxInputs()) {
		return null;
	}
	if (handle == 0) {
	    return null;
	}
	if (buffer.buf == null) {
	    return null;
	}
	// limit() is sent as the byte count together with the whole backing array. array() requires a
	// heap buffer with an accessible array.
	int length = buffer.buf.limit();
	return MixProcess(handle, index, buffer.buf.array(), length, buffer.format.sampleRate, buffer.format.channels);
    }


    public void release() {
        if (handle != 0) {
            // Zeroing the handle makes a repeated release() a no-op.
            MixDelectAll(handle);
            handle = 0;
        }
    }

    static {
	// Runs once when the class loads, before any native method can be called.
	System.loadLibrary("audiodeal_jni");
	Log.i("AudioMixer", "audiodeal_jni.so loaded");
    }

    /**
     * close() synchronizes on this mixer. Calling release() directly does not.
     */
    public synchronized void close() {
	release();
    }

    private native void MixSetIndex(long audioMixerHandle, int index);

    private native void MixSetMainIndex(long audioMixerHandle, int index);

    private native void MixSetOutputVolume(long audioMixerHandle, int index, float fVolume);

    private native void MixConfigure(long audioMixerHandle, int index, int sampleRate, int channels);

    private native void MixDelectIndex(long audioMixerHandle, int index);


    private native byte[] MixProcess(long audioMixerHandle, int index, byte[] pBuffer, int nBufferLen, int sampleRate, int channels);

    private native long MixInit(int sampleRate, int channels);

    private native void MixDelectAll(long audioMixerHandle);
}
