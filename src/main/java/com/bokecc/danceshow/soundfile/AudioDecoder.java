/*
 * Runs a decode loop on its own thread that feeds compressed samples from a MediaExtractor into a
 * MediaCodec, gathers the decoded bytes into one fixed-size byte array, and writes each full array
 * to an AudioTrack. start3 resets the run flags and spawns the thread, while stop only raises a
 * volatile flag that the loop checks each round. The first time the array fills, the listener gets
 * onBufferReady and the thread may sleep until mTargetTime before writing. At end of stream the
 * partial array is written and the thread sleeps about as long as it takes to play. Afterwards the
 * codec and extractor are released and the listener learns whether the run was cancelled or
 * finished.
 */
package com.bokecc.danceshow.soundfile;

import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.bokecc.basic.utils.AppLogger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 音频解码器，配合 解码之后的数据播放类，实现实时编辑音乐
 */
public class AudioDecoder implements Runnable {

    private MediaCodec mCodec;
    private MediaExtractor mExtractor;
    private boolean mOutputEnabled;
    private int mSampleRate;
    private long mBytesDecoded;
    private long mDuration;
    private boolean mRunning;
    /**
     * Volatile because stop() sets it from the caller's thread and the decode thread reads it on
     * every loop round.
     */
    private volatile boolean mStopRequested;
    private long mStartTime;
    private long mTargetTime;
    private long mWaitTime;
    private boolean mNotifiedReady;
    private int mBufferSize;
    private float mPlaybackRate;
    private AudioTrack mAudioTrack;
    private DecodeListener mPlayer;
    String tag;

    /**
     * Clears the stop flag and start time before the new thread runs, so a stop request left over
     * from an earlier run cannot end this one at once.
     */
    public void start3() {
        mRunning = true;
        mStopRequested = false;
        mStartTime = 0;
        (new Thread(this)).start();
    }

    /**
     * While false, the loop still queues input but never takes output.
     */
    public void setOutputEnabled(boolean enabled) {
        mOutputEnabled = enabled;
    }

    public void stop() {
        mStopRequested = true;
    }

    @Override
    public void run() {
        long prevPresentationTimes = System.currentTimeMillis();
        AppLogger.debug(tag, "run: --1---   ----- ");

        // Returns before any listener callback, so neither onFinished nor onCancelled is called.
        if (mCodec == null)
            return;

        ByteBuffer[] codecInputBuffers = new ByteBuffer[0];
        ByteBuffer[] codecOutputBuffers =new ByteBuffer[0];
        try {
            codecInputBuffers = mCodec.getInputBuffers();
            codecOutputBuffers = mCodec.getOutputBuffers();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Decoded bytes collect here until exactly mBufferSize bytes are present, and writeOffset
        // is how many are filled.
        byte[] outTempBuf = new byte[mBufferSize];
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // chunkData and chunkSize carry the current output buffer and its uncopied bytes across
        // rounds, so a chunk bigger than the free space is copied over several rounds.
        ByteBuffer chunkData = null;
        boolean inputEOS = false;
        int chunkSize = 0;
        int outBufIndex = -1;
        int writeOffset = 0;

        while (!Thread.interrupted() && !mStopRequested) {

            if(!inputEOS){

                try {
                    int inputIndex;
                    try {
                        // The timeout is in microseconds, so a busy codec costs only a short wait
                        // before the output stage runs.
                        inputIndex = mCodec.dequeueInputBuffer(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                        inputIndex = 0;
                    }
                    AppLogger.info(tag, "mCodec.dequeueInputBuffer,inIndex: "+inputIndex);
                    if (inputIndex >= 0) {
                        ByteBuffer buffer = codecInputBuffers[inputIndex];
                        int sampleSize = mExtractor.readSampleData(buffer, 0);
                        // A negative size means the extractor has no more samples, so an empty
                        // buffer flagged end of stream is queued and inputEOS stops further input.
                        if (sampleSize < 0) {
                            mCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputEOS = true;
                        } else {
                            long presentationTimeUs = mExtractor.getSampleTime();
                            mCodec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
                            mExtractor.advance();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // a failed input step skips the rest of this round
                    continue;
                }
            }

            try {
                // A new output buffer is only taken once the previous chunk is fully copied, so
                // each codec buffer is held until all its bytes are used.
                if(chunkSize == 0 && mOutputEnabled){
                    outBufIndex = mCodec.dequeueOutputBuffer(info, 100);
                    AppLogger.info(tag, "mCodec.dequeueOutputBuffera,ctiveIndex: "+outBufIndex);
                    if(outBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED){
                        codecOutputBuffers = mCodec.getOutputBuffers();
                    }else if(outBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
                        MediaFormat format = mCodec.getOutputFormat();
                        // The track rate is the decoded rate scaled by mPlaybackRate and
                        // truncated, for example 44100 * 1.5 gives 66150.
                        mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        mAudioTrack.setPlaybackRate((int)(mSampleRate* mPlaybackRate));
                    }else if (outBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER){
                        // The chunk is read from the buffer's current position, and mBytesDecoded
                        // keeps the running total used for the end-of-stream timing.
                        chunkData = codecOutputBuffers[outBufIndex];
                        chunkSize= info.size;
                        mBytesDecoded += info.size;
                        AppLogger.info(tag, "info.flags: "+info.flags+" dataLen: "+mBytesDecoded);
                        assert(info.offset == 0);
                    }
                }

                if(chunkData != null && chunkSize > 0){

                    AppLogger.info(tag, "buf pro, availableOutBytes: "+chunkSize +" writeOffset: "+writeOffset+" mBufferSize - writeOffset: "+(mBufferSize-writeOffset));
                    // Copies only what fits: with a 6000-byte chunk, a 4096-byte array and
                    // writeOffset 1000, it copies 3096 and leaves 2904 for later rounds.
                    int writeableBytes = Math.min(chunkSize, mBufferSize-writeOffset);
                    AppLogger.info(tag, "buf pro, writeableBytes: "+writeableBytes);
                    chunkData.get(outTempBuf, writeOffset, writeableBytes);
                    chunkSize -= writeableBytes;
                    writeOffset += writeableBytes;
                    AppLogger.info(tag, "buf pro, availableOutBytes: "+chunkSize +" writeOffset: "+ writeOffset +" mBufferSize: "+ mBufferSize);
                }

                if(writeOffset == mBufferSize){

                    // Only the first full array triggers onBufferReady and the optional wait, and
                    // mNotifiedReady keeps later arrays from repeating it.
                    if(mPlayer != null && !mNotifiedReady){
                        mStartTime = System.currentTimeMillis();
                        mPlayer.onBufferReady();
                        mNotifiedReady = true;
                        mWaitTime = mTargetTime - mStartTime;
                        if(mWaitTime > 0){
                            try {
                                Thread.sleep(mWaitTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // The start time is taken again after the sleep, so it marks when audio
                        // output actually begins.
                        mStartTime = System.currentTimeMillis();
                        AppLogger.info(tag, "cur time: "+System.currentTimeMillis()+" need wait time: "+mWaitTime);
                    }

                    AppLogger.info(tag, "play music buf");
                    mAudioTrack.write(outTempBuf, 0, mBufferSize);
                    writeOffset = 0;
                }


                // A zero-size output buffer, such as a bare end-of-stream buffer, is cleared and
                // released in the same round it is taken.
                if (chunkData != null && chunkSize == 0){
                    ((Buffer) chunkData).clear();

                    if (outBufIndex >= 0)
                        mCodec.releaseOutputBuffer(outBufIndex, false);
                    chunkData = null;
                }


                // info.flags holds the flags of the last dequeued buffer, so this sees end of
                // stream once the final output has been fully copied.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 && chunkSize == 0) {
                    AppLogger.info(tag, "MediaCodec.BUFFER_FLAG_END_OF_STREAM");
                    if (writeOffset != 0) {
                        AppLogger.info(tag, "MediaCodec.BUFFER_FLAG_END_OF_STREAM, writeOffset: "+writeOffset +" datalen:"+mBytesDecoded+" duration:"+mDuration);
                        // Estimates the tail's play time from its share of all decoded bytes, for
                        // example 2048 of 1024000 bytes with mDuration 10000000 gives 20, and the
                        // sleep adds 20 more.
                        long dTime = Math.round(((float) writeOffset / (float) mBytesDecoded) * mDuration / (float) 1000.0);
                        AppLogger.info(tag, "dTime: " + dTime);
                        mAudioTrack.write(outTempBuf, 0, writeOffset);
                        try {
                            Thread.sleep(dTime + 20);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Stopping has its own try block, so release is still attempted if stop throws.
        try {
            mCodec.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mCodec.release();
            mExtractor.release();

            if (mPlayer != null) {
                // The flag is still set here only when the loop ended through stop(), which tells
                // a cancel apart from reaching end of stream.
                if (mStopRequested) {
                    mPlayer.onCancelled();
                } else {
                    mPlayer.onFinished();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        mRunning = false;
        mStopRequested = false;
    }

    /**
     * Every callback runs on the decode thread, not the thread that called start3.
     */
    public interface DecodeListener {

        public void onBufferReady();

        public void onFinished();

        public void onCancelled();
    }

}
