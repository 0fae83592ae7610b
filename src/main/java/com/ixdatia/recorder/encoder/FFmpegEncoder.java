/*
 * Passes encoder events to optional listeners on a Looper thread. The handler is bound to the
 * constructing thread's Looper, or to the main Looper if that thread has none. It maps message
 * code 1 to the start listener, 10 to the packet listener and 100 to the error listener, and logs
 * any other code. The constructor builds the native codec object alongside the handler.
 */
package com.ixdatia.recorder.encoder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ixdatia.recorder.entry.TDAVPacket;
import com.ixdatia.recorder.nativeapi.TDFFCodecNative;

/**
 * ffmpeg的编码器
 */
public class FFmpegEncoder {
    private static final String TAG = "e";

    private FFmpegEventHandler handler;
    private FFmpegStartListener startListener;
    private FFmpegPacketListener packetListener;
    private FFmpegErrorListener errorListener;
    private TDFFCodecNative nativeCodec;

    public interface FFmpegStartListener{
        void onStarted(FFmpegEncoder encoder);
    }

    public interface FFmpegPacketListener{
        void onPacket(FFmpegEncoder encoder, TDAVPacket packet);
    }

    public interface FFmpegErrorListener{
        void onError(FFmpegEncoder encoder, int what, int extra, String msg);
    }

    private class FFmpegEventHandler extends Handler{
        private FFmpegEncoder mEncoder;

        private FFmpegEventHandler(FFmpegEncoder encoder, Looper looper){
            super(looper);
            mEncoder = encoder;
        }

        /**
         * Runs on the handler's Looper thread. For code 10 an obj that is not a packet is
         * delivered as null. For code 100, arg1 and arg2 become what and extra, and an obj that is
         * not a String becomes a null message. Errors are always logged, even when no listener is
         * set.
         */
        public void handleMessage(Message msg){
            switch (msg.what){
                case 1:
                    if(startListener != null)
                        startListener.onStarted(mEncoder);
                    break;
                case 10:
                    if(packetListener != null)
                        packetListener.onPacket(mEncoder, (msg.obj instanceof TDAVPacket) ? (TDAVPacket)msg.obj : null);
                    break;
                case 100:
                    Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    if(errorListener != null)
                        errorListener.onError(mEncoder, msg.arg1, msg.arg2, (msg.obj instanceof String) ? (String)msg.obj : null);
                    break;
                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    private FFmpegEncoder(){
        Looper looper;
        // With neither Looper available the handler stays null.
        if ((looper = Looper.myLooper()) != null) {
            handler = new FFmpegEventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new FFmpegEventHandler(this, looper);
        } else {
            handler = null;
        }
        nativeCodec = new TDFFCodecNative();
    }
}
