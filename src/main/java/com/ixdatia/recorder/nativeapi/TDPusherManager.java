/*
 * Wraps TDPusherNative as a single shared manager that forwards setup, live-stream control and
 * audio/video pushes to it, and keeps a clone of the last config. init passes this manager itself
 * to the native init. Events go through sendEventMessage to a Handler bound at construction, and
 * its handleMessage passes them to the registered OnPushListener or OnErrorListener on that
 * Handler's looper thread.
 */
package com.ixdatia.recorder.nativeapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ixdatia.recorder.api.TDIFrameDataCallback;
import com.ixdatia.recorder.entry.TDAVParameter;

public class TDPusherManager {

    private static final String TAG = "TDPusherManager";

    private EventHandler2 mEventHandler;

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes sure the instance is created once even when calls come in at the same time.
     */
    private static class SingletonHolder {
        private static final TDPusherManager INSTANCE = new TDPusherManager();
    }

    public static TDPusherManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TDPusherNative mTDPusherNative;
    private OnPushListener mOnPushListener;
    private OnErrorListener mOnErrorListener;
    private TDAVParameter mAVParameter;

    /**
     * Runs once, on whichever thread first calls getInstance. If that thread has a Looper, events
     * are delivered there; otherwise they go to the main looper. With neither, mEventHandler stays
     * null and events are dropped.
     */
    private TDPusherManager () {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler2(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler2(this, looper);
        } else {
            mEventHandler = null;
        }
        mTDPusherNative = new TDPusherNative();
    }

    public void init(String pusher_id) {
        this.mTDPusherNative.init(TDPusherManager.this, pusher_id);
    }

    public void setConfig(TDAVParameter config) {
        try {
            // The clone, not the caller's object, is stored and sent to native setConfig. If
            // cloning throws, the previous config stays and the native call is skipped.
            this.mAVParameter = (TDAVParameter) config.clone();
            this.mTDPusherNative.setConfig(this.mAVParameter);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            Log.e(TAG, "setConfig: ", e);
        }
    }

    public TDAVParameter getConfig() {
        return this.mAVParameter;
    }

    public void startLive() {
        this.mTDPusherNative.start();
    }

    public void restartLive() {
        this.mTDPusherNative.restart();
    }

    public void stopLive() {
        this.mTDPusherNative.stop();
    }

    public void release() {
        this.mTDPusherNative.release();
    }

    public void pushAudio(byte[] data, int len, long pts) {
        this.mTDPusherNative.pushAudio(data, len, pts);
    }

    public void pushVideo(byte[] data, int len, long pts) {
        this.mTDPusherNative.pushVideo(data, len, pts);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.mOnErrorListener = listener;
    }

    public void setOnPushListener(OnPushListener listener) {
        this.mOnPushListener = listener;
    }

    public void setFrameDataCallback(TDIFrameDataCallback cb) {
    }

    private void sendEventMessage (int what, int arg1, int arg2, Object obj) {
        if (mEventHandler == null) {
            return;
        }

        //发送通知
        Message message = mEventHandler.obtainMessage(what, arg1, arg2);
        if (obj != null) {
            message.obj = obj;
        }
        mEventHandler.sendMessage(message);
    }

    private class EventHandler2 extends Handler {
        private TDPusherManager manager;

        private EventHandler2(TDPusherManager manager, Looper looper) { super(looper);
            this.manager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            // Listeners are read when a message is handled, not when it was sent, so one
            // registered late still gets queued events: 1 connecting, 2 connected, 3 stream open,
            // 100 error.
            switch (msg.what) {
                case 1:
                    if (mOnPushListener != null) {
                        mOnPushListener.onConnecting(manager);
                    }
                    break;
                case 2:
                    if (mOnPushListener != null) {
                        mOnPushListener.onConnected(manager);
                    }
                    break;
                case 3:
                    if (mOnPushListener != null) {
                        mOnPushListener.onOpenStream(manager);
                    }
                    break;
                // The error is logged even when no listener is set; arg1 and arg2 become what and
                // msg, and an obj that is not a String gives a null path.
                case 100: {
                    Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    if (mOnErrorListener != null) {
                        String pathProcessed = null;
                        if (msg.obj instanceof String) {
                            pathProcessed = (String) msg.obj;
                        }
                        mOnErrorListener.onError(manager, msg.arg1, msg.arg2, pathProcessed);
                    }
                }
                    break;
                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    public interface OnPushListener {

        /**
         * 连接中
         */
        void onConnecting(TDPusherManager pusher);

        /**
         * 已连接
         */
        void onConnected(TDPusherManager pusher);

        /**
         * 已经打开推流
         */
        void onOpenStream(TDPusherManager pusher);
    }

    public interface OnErrorListener {
        void onError(TDPusherManager pusher, int what, int msg, String processedPath);
    }
}
