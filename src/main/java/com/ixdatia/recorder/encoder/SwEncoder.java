/*
 * Gives Java access to a native software encoder. Each public method passes its arguments straight
 * to the native object and returns that object's int status unchanged. The one Java-side behaviour
 * is the handler, which takes error messages (code 100) and hands them to an optional listener on
 * a Looper thread. init also passes this instance to the native side along with the encode type.
 */
package com.ixdatia.recorder.encoder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ixdatia.recorder.api.TDIFrameDataCallback;
import com.ixdatia.recorder.entry.TDAVParameter;
import com.ixdatia.recorder.nativeapi.TDSwEncoderNative;

/**
 * 软编器
 */
public class SwEncoder {
    private static final String TAG = "f";

    private SwEventHandler handler;
    private SwErrorListener errorListener;
    private TDSwEncoderNative nativeEncoder;

    public interface SwErrorListener {
        void onError(SwEncoder encoder, int what, int extra, String msg);
    }

    private class SwEventHandler extends Handler {
        private SwEncoder mEncoder;

        private SwEventHandler(SwEncoder encoder, Looper looper) {
            super(looper);
            mEncoder = encoder;
        }

        /**
         * Runs on the handler's Looper thread: arg1 and arg2 become what and extra, and an obj
         * that is not a String is passed as a null message. Every other code is only logged, and
         * errors are logged even when no listener is set.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    if (errorListener != null)
                        errorListener.onError(mEncoder, msg.arg1, msg.arg2, (msg.obj instanceof String) ? (String) msg.obj : null);
                    break;
                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    public SwEncoder() {
        Looper looper;
        // The calling thread's Looper is preferred, so error callbacks arrive on the thread that
        // created the encoder; the main Looper is the fallback, and with neither the handler stays
        // null.
        if ((looper = Looper.myLooper()) != null) {
            handler = new SwEventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new SwEventHandler(this, looper);
        } else {
            handler = null;
        }
        nativeEncoder = new TDSwEncoderNative();
    }

    public void setErrorListener(SwErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Hands this SwEncoder to the native init along with the type; the returned status is not
     * checked here, so callers must inspect it.
     */
    public int init(int encodeType){
        return nativeEncoder.init(this, encodeType);
    }

    public int setConfig(TDAVParameter config){
        return nativeEncoder.setConfig(config);
    }

    public int setFrameDataCallback(TDIFrameDataCallback frameDataCallback){
        return nativeEncoder.setFrameDataCallback(frameDataCallback);
    }

    public int startEncoder(){
        return nativeEncoder.startEncoder();
    }

    public int setBitrate(int bitrate){
        return nativeEncoder.setBitrate(bitrate);
    }

    public int getBitrate(){
        return nativeEncoder.getBitrate();
    }

    public int encodeData(byte[] data, int index, long timestamp){
        return nativeEncoder.encodeData(data, index, timestamp);
    }

    /**
     * Only the native destroy is called; the handler and the error listener reference stay as they
     * were.
     */
    public void destroy(){
        nativeEncoder.destroy();
    }
}
