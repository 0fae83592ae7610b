/*
 * Owns the RtcEngine and is also the engine's event handler: init creates the engine with this
 * object, so engine events arrive in the overrides here. They are forwarded to every registered
 * MediaUiHandler as an integer code plus arguments. init must run before joinChannel, leaveChannel
 * or anything that uses getRtcEngine, because rtcEngine stays null until then. Video encoder
 * settings stored by setVideoConfig are applied on each joinChannel, and destroy tears the engine
 * down through the static RtcEngine.destroy.
 */
package com.ixdatia.recorder.rtcManager;

import android.content.Context;
import android.util.Log;

import com.ixdatia.recorder.utils.LogUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class RtcMediaManager extends IRtcEngineEventHandler {

    private final static String LOG_TAG = RtcMediaManager.class.getSimpleName();

    // handle result for caller
    public interface MediaUiHandler {

        // result code
        int JOIN_CHANNEL_RESULT = 1;
        int FIRST_FRAME_DECODED = 2;
        int ON_VENDOR_MSG = 3;
        int USER_JOINED = 4;
        int ERROR = 5;
        int LEAVE_CHANNEL = 6;
        int USER_OFFLINE = 7;
        int CONNECTION_LOST = 8;

        /**
         * The params depend on the code. JOIN_CHANNEL_RESULT gets channel, uid and elapsed;
         * FIRST_FRAME_DECODED gets uid, width, height and elapsed. USER_JOINED and USER_OFFLINE
         * get only the uid, ERROR gets the error code and ON_VENDOR_MSG gets the uid and message
         * bytes. LEAVE_CHANNEL and CONNECTION_LOST get no params.
         */
        void onMediaEvent(int code, Object... params);
    }

    private String channelId;

    private Context context;
    private RtcEngine rtcEngine;
    private VideoEncoderConfiguration mVideoEncConfig;
    /**
     * Handlers are notified in registration order for every event.
     */
    private List<MediaUiHandler> uiHandlers = new ArrayList<>(3);
    private int mSampleRate;
    private int mChannelNum;

    public RtcMediaManager(Context context) {
        this.context = context;
    }

    /**
     * A null or empty appId throws IllegalArgumentException before any engine exists; a failing
     * RtcEngine.create is logged and rethrown as a RuntimeException, leaving rtcEngine as it was.
     */
    public void init(String appId) {
        if(appId == null || appId.equals("")){
            throw new IllegalArgumentException("Please set your app_id to strings.app_id");
        }
        LogUtils.d(LOG_TAG, "init " + appId);
        try {
            this.rtcEngine = RtcEngine.create(context, appId, this);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Agora RtcEngine create failed", e);
            throw new RuntimeException("Agora RtcEngine create failed", e);
        }

        // The external video source with texture input is switched on only when the device
        // supports texture encode; otherwise only a log line is written and no external source is
        // set.
        if (this.rtcEngine.isTextureEncodeSupported()){
                this.rtcEngine.setExternalVideoSource(true, true, true);
        } else {
                Log.i(LOG_TAG, "agoraSdk not support texture encode");
        }
        this.rtcEngine.enableVideo();
    }

    public void registerUiHandler(MediaUiHandler uiHandler) {
        // contains uses equals, so registering the same handler twice keeps one entry and that
        // handler is notified once per event.
        if (!uiHandlers.contains(uiHandler)) {
            uiHandlers.add(uiHandler);
        }
    }

    public void unRegisterUiHandler(MediaUiHandler uiHandler) {
        uiHandlers.remove(uiHandler);
    }

    public void setAudioConfig(int mSampleRate, int mChannelNum) {
        this.mSampleRate = mSampleRate;
        this.mChannelNum = mChannelNum;
    }

    /**
     * Only stored here; it takes effect at the next joinChannel, and a null config leaves the
     * engine's encoder settings untouched.
     */
    public void setVideoConfig(VideoEncoderConfiguration mVideoEncConfig) {
        this.mVideoEncConfig = mVideoEncConfig;
    }

    /**
     * Channel profile, encoder config, audio profile and stream settings are all applied before
     * the join call; the same self value is used for the remote stream type and as this user's uid
     * in the join.
     */
    public void joinChannel(String roomId, String accessToken, int self) {
        Log.d(LOG_TAG, "joinChannel " + roomId);
        this.channelId = roomId;
        this.rtcEngine.setChannelProfile(0);
        if(mVideoEncConfig != null) {
            this.rtcEngine.setVideoEncoderConfiguration(mVideoEncConfig);
        }
        this.rtcEngine.setAudioProfile(2, 1);
        this.rtcEngine.enableDualStreamMode(false);
        this.rtcEngine.setRemoteVideoStreamType(self, 0);
        this.rtcEngine.joinChannel(accessToken, roomId, null, self);
    }

    /**
     * Leaves the channel, stops the preview and clears channelId; the matching LEAVE_CHANNEL event
     * reaches handlers later, through onLeaveChannel.
     */
    public void leaveChannel() {
        Log.d(LOG_TAG, "leaveChannel " + channelId);
        this.rtcEngine.leaveChannel();
        this.rtcEngine.stopPreview();
        this.channelId = null;
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        Log.d(LOG_TAG, "onFirstRemoteVideoDecoded " + uid + " " + width + " " + height + " " + elapsed);
        for(final MediaUiHandler uiHandler : uiHandlers) {
            uiHandler.onMediaEvent(MediaUiHandler.FIRST_FRAME_DECODED, uid, width, height, elapsed);
        }
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        Log.d(LOG_TAG, "onFirstLocalVideoFrame  " + width + " " + height + " " + elapsed);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        for(final MediaUiHandler uiHandler : uiHandlers) {
            uiHandler.onMediaEvent(MediaUiHandler.USER_JOINED, uid);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        for(final MediaUiHandler uiHandler : uiHandlers) {
            uiHandler.onMediaEvent(MediaUiHandler.USER_OFFLINE, uid);
        }
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
    }

    @Override
    public void onRtcStats(RtcStats stats) {

    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        for(final MediaUiHandler uiHandler : uiHandlers) {
            uiHandler.onMediaEvent(MediaUiHandler.LEAVE_CHANNEL);
        }
    }

    @Override
    public void onConnectionLost() {
        for(final MediaUiHandler uiHandler : uiHandlers) {
            uiHandler.onMediaEvent(MediaUiHandler.CONNECTION_LOST);
        }
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        super.onConnectionStateChanged(state, reason);
    }

    @Override
    public void onConnectionInterrupted() {
        super.onConnectionInterrupted();
    }

    @Override
    public void onError(int err) {
        super.onError(err);
        Log.e(LOG_TAG, "onError " + err);
        for(final MediaUiHandler uiHandler : uiHandlers) {
            uiHandler.onMediaEvent(MediaUiHandler.ERROR, err);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        Log.d(LOG_TAG, "onJoinChannelSuccess " + channel + " " + uid + " " + elapsed);
        rtcEngine.adjustAudioMixingPublishVolume(100);
        rtcEngine.adjustAudioMixingPlayoutVolume(100);
        for(final MediaUiHandler uiHandler : uiHandlers) {
            uiHandler.onMediaEvent(MediaUiHandler.JOIN_CHANNEL_RESULT, channel, uid, elapsed);
        }
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        Log.d(LOG_TAG, "onRejoinChannelSuccess " + channel + " " + uid + " " + elapsed);
    }

    @Override
    public void onWarning(int warn){
        Log.w(LOG_TAG, "onWarning "+ warn);
    }

    public void onMediaEngineEvent(final int evt){
        Log.d(LOG_TAG, "onMediaEngineEvent "+ evt);
    }

    /**
     * Forwards the uid and raw bytes; the log line shows the array's default toString, not its
     * contents.
     */
    public void onVendorMessage(int uid, byte[] msg) {
        Log.d(LOG_TAG, "onVendorMessage " + uid + " " +msg.toString());
        for(final MediaUiHandler uiHandler : uiHandlers) {
            uiHandler.onMediaEvent(MediaUiHandler.ON_VENDOR_MSG, uid, msg);
        }
    }

    public RtcEngine getRtcEngine(){
        return rtcEngine;
    }

    /**
     * RtcEngine.destroy is a static call; rtcEngine keeps its old reference, so getRtcEngine still
     * returns it after destroy.
     */
    public void destroy() {
        RtcEngine.destroy();
    }

}
