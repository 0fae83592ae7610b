/*
 * Captures 16-bit PCM audio from a microphone on a background thread and hands each block that is
 * read to a registered callback. startCapture sets the volatile capturing flag and starts a
 * RecordThread. That thread tries the audio sources in order until an AudioRecord initializes,
 * then keeps reading into a 2048-byte direct buffer while the flag is true, passing each filled
 * chunk through deliverBuffer to the listener. stopCapture clears the flag, interrupts the thread
 * and joins it, so unless the join is interrupted the recorder has been stopped and released when
 * it returns. The sample rate and channel count are fixed at construction.
 */
package com.ixdatia.recorder.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * @Description: 音频采集
 */

public class AudioCapture extends Thread {

    private static final String TAG = "AudioCapture";

    /**
     * 音频采样率(从参数中可以修改)
     */
    private int sampleRate = 44100;
    /**
     * 通道数量(从参数中可以修改)
     */
    private int channelCount = 1;

    /**
     * 标识是否正在采集
     */
    private volatile boolean capturing;

    /**
     * 录制线程
     */
    private RecordThread recordThread;

    /**
     * Runs on the record thread. audioData always has length 2048 (the buffer capacity), and only
     * its first audioDataLen bytes hold samples.
     */
    public interface AudioDataCallback {
        void onAudioData(byte[] audioData, int audioDataLen, int sampleRate, int channelCount);
    }

    /**
     * Read by the record thread for every chunk; while it is null, captured chunks are dropped.
     */
    private AudioDataCallback dataListener;

    /**
     * 音频源
     * <p>使用手机内置麦克风</p>
     * <p>默认情况下可以使用MediaRecorder.AudioSource.MIC来代替，如果该类型的麦克风不可用，
     * 那就只能使用 MediaRecorder.AudioSource.DEFAULT 类型</p>
     */
    private static final int[] audioSources = new int[]{
            MediaRecorder.AudioSource.MIC,// 麦克风
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION};


    /**
     * 构造
     *
     * @param sampleRate   音频采样率
     * @param channelCount 通道数量
     */
    public AudioCapture(int sampleRate, int channelCount) {
        // sampleRate and channelCount belong to this instance. Its record thread reads these
        // values.
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    /**
     * 开始采集音频
     */
    public void startCapture() {
        // A repeated start is ignored while capturing, so only one record thread runs per
        // instance.
        if (capturing) {
            return;
        }
        Log.d(TAG, "startCapture: ");

        // The flag must be true before the thread starts, because the thread checks it before
        // startRecording and loops on it; otherwise the thread could exit at once.
        capturing = true;
        // 创建用于记录的线程
        recordThread = new RecordThread();
        // 开始录音
        recordThread.start();
    }

    /**
     * 停止采集音频
     */
    public void stopCapture() {
        if (!capturing) {
            return;
        }
        Log.d(TAG, "stopCapture: ");

        // Clearing the flag is what ends the read loop, which checks only this flag, after the
        // current read returns.
        capturing = false;
        recordThread.interrupt();

        try {
            // 等待录制线程结束
            recordThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Cleared even if join is interrupted, so the next startCapture always creates a fresh
            // thread.
            recordThread = null;
        }
    }


    // 专门用于音频记录的线程
    private class RecordThread extends Thread {
        /**
         * A channelCount above 1 selects stereo; anything else, including 0 or a negative value,
         * selects mono.
         */
        @Override
        public void run() {
            // 指定AudioRecord的通道数量
            int numChannels = AudioCapture.this.channelCount > 1 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            // 设置线程的优先级
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            // Buffer sizing, for example: a minBufferSize of 3584 is below 25600, so 25600 is
            // used; 30000 gives (29 + 1) * 1024 * 2 = 61440. If getMinBufferSize returns a
            // negative error code, 25600 is used.
            try {
                // 音频采样大小
                int sampleAudioSize;
                // 获取音频缓存需要的大小
                int minBufferSize = AudioRecord.getMinBufferSize(AudioCapture.this.sampleRate, numChannels, AudioFormat.ENCODING_PCM_16BIT);
                // 最小音频缓存大小调整为1024整数倍,并且再往上调整一倍
                sampleAudioSize = 1024 * 25 < minBufferSize ? (minBufferSize / 1024 + 1) * 1024 * 2 : 1024 * 25;
                // 音频录制实例
                AudioRecord audioRecord = null;
                // 通过音频采样大小创建录音实例
                for (final int source : audioSources) {
                    // If an instance fails to initialize, it is released before the next source is
                    // tried.
                    try {
                        audioRecord = new AudioRecord(source, AudioCapture.this.sampleRate, numChannels, AudioFormat.ENCODING_PCM_16BIT, sampleAudioSize);
                        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                            audioRecord.release();
                            audioRecord = null;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "run0: ", e);
                        e.printStackTrace();
                        audioRecord = null;
                    }
                    // Stops at the first source that works; if all of them fail, audioRecord stays
                    // null.
                    if (audioRecord != null) break;
                }
                // 判断创建录音实例是否成功
                if (audioRecord != null) {
                    // If stopCapture ran before the recorder was created, recording is skipped,
                    // but the recorder is still released.
                    try {
                        // 如果正在采集音频
                        if (capturing) {
                            // 创建用于存放音频流的ByteBuffer
                            ByteBuffer buf = ByteBuffer.allocateDirect(2048);
                            int readSize;
                            audioRecord.startRecording();
                            try {
                                for (; capturing; ) {
                                    // read audio data from internal mic
                                    buf.clear();
                                    // read(ByteBuffer, int) fills the direct buffer without moving
                                    // its position, so position is set by hand and then flipped,
                                    // leaving bytes 0 to readSize readable.
                                    readSize = audioRecord.read(buf, 2048);
                                    // Zero and negative results (error codes) are skipped without
                                    // ending the loop.
                                    if (readSize > 0) {
                                        // 表示读取到的数据大小
                                        buf.position(readSize);
                                        // 使position复位到0
                                        buf.flip();
                                        deliverBuffer(buf, readSize);
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "run1: ", e);
                                e.printStackTrace();
                            } finally {
                                // Stop runs even when read throws, and always before the release
                                // in the outer finally.
                                audioRecord.stop();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "run2: ", e);
                        e.printStackTrace();
                    } finally {
                        audioRecord.release();
                    }
                } else {
                    Log.e(TAG, "failed to initialize AudioRecord");
                }
            } catch (final Exception e) {
                Log.e(TAG, "AudioThread#run", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取原始音频流数据
     */
    private void deliverBuffer(final ByteBuffer buffer, int size) {
        // A new array is made for every chunk, so the listener may keep it. It is sized to the
        // capacity rather than to size, and any bytes past size stay zero.
        byte[] data = new byte[buffer.capacity()];
        buffer.get(data, 0, size);
        if (dataListener != null) {
            // audioDataLen is the byte count returned by read. The rate and channel values come
            // from this instance's settings.
            dataListener.onAudioData(data, size, sampleRate, channelCount);
        }
    }

    /**
     * 判断是否正在采集
     */
    public boolean isCapturing() {
        // Stays true from startCapture until stopCapture, even when no recorder could be
        // initialized and the thread has already ended.
        return capturing;
    }

    public void setDataListener(AudioDataCallback listener) {
        dataListener = listener;
    }
}
