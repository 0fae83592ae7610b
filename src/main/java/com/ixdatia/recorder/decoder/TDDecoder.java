/*
 * Wraps a native decoder that turns a media file into video or audio frames. init opens the file's
 * TDMediaInfo, decides whether to force software decoding by matching the device model and CPU
 * name against two fixed lists, then creates the native decoder. decodeOneFrame, seekToVideoFrame
 * and destroy need a successful init first; otherwise they only report onFailed. Results go
 * through the optional OnTDDecoderListener rather than being thrown, except when native creation
 * fails with no listener set.
 */
package com.ixdatia.recorder.decoder;

import android.util.Log;

import com.ixdatia.recorder.entry.TDAVFrame;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.exception.TDRunTimeException;
import com.ixdatia.recorder.nativeapi.TDDecoderNative;
import com.ixdatia.recorder.utils.SystemUtil;

/**
 * @className: com.ixdatia.recorder.decoder.TDDecoder
 * @description: 解码器，即将媒体文件（视频）-->帧（视频帧/音频帧）
 */

public class TDDecoder {
    public static final String TAG = "TDDecoder";
    /**这些机型强制使用软解*/
    private static String []sUseSoftModelList = {
            "Coolpad 8675-A",
            "vivo Y66",
            "vivo Y66i",
            "EML-AL00",
            "vivo X20A",
            "CAM-TL00",};
    /**这些CPU强制使用软解*/
    private static String []sUseSoftCPUList = {
            "kirin970",
            "Qualcomm Technologies, Inc MSM8917",
            "Qualcomm Technologies, Inc MSM8939",
            "Leadcore Innopower",
            "hi6210sft",
            "Qualcomm Technologies, Inc SM8150",
           };
    private TDMediaInfo mMediaInfo;
    /**
     * Can be forced on through setIsUseSoftCodec before init; init may also turn it on, and a
     * successful destroy resets it to false.
     */
    private boolean mIsUseSoftCodec = false;


    private TDDecoderNative mTDDecoderNative = new TDDecoderNative();
    private OnTDDecoderListener mlistener = null;

    /**
     * Set only after native creation succeeds and cleared only by a successful destroy; it gates
     * every other native call.
     */
    private boolean mIsInitialized = false;

    /**
     * @param isUsePreciseSeek          是否使用精确seek
     */
    public int init(String path, boolean isUsePreciseSeek) {
        // Returns -1 before touching the native side if the media info cannot be prepared.
        mMediaInfo = new TDMediaInfo(path);
        if (!mMediaInfo.prepare()) {
            if(null != mlistener)
                mlistener.onFailed(this, "init decoder failed: can not open video");
            return -1;
        }

/**
 * 查询配置机型，部分机型需要强制使用软解 */
        String deviceBrand = SystemUtil.getDeviceBrand();
        String deviceModel = SystemUtil.getSystemModel();
        String cpuName = SystemUtil.getCpuName();
        if(!mIsUseSoftCodec){
            // Matches when a list entry contains the reported model, so a model of "vivo Y66"
            // matches both "vivo Y66" and "vivo Y66i".
            for(String model : sUseSoftModelList){
                if(model.contains(deviceModel)){
                    mIsUseSoftCodec = true;
                    break;
                }
            }

            // The CPU list is consulted only when no model matched.
            if(!mIsUseSoftCodec){
                for(String cpu : sUseSoftCPUList){
                    // An empty CPU name is skipped, because every string contains the empty string
                    // and it would otherwise force software decoding.
                    if(!cpuName.isEmpty() && cpu.contains(cpuName)){
                        mIsUseSoftCodec = true;
                        break;
                    }
                }
            }
        }
        Log.d(TAG,"deviceBrand="+deviceBrand+
                        ",deviceModel="+deviceModel+
                        ",cpuName="+cpuName+
                        ",mIsUseSoftCodec="+mIsUseSoftCodec);


        // A negative result is an error code; any non-negative value counts as success, and init
        // then returns 0 instead of that value.
        int ret = mTDDecoderNative.createDecoder(path, isUsePreciseSeek, mIsUseSoftCodec);
        if (ret < 0) {
            mMediaInfo.release();
            // Without a listener, the failure surfaces as a TDRunTimeException; with one, it is
            // reported and the negative code is returned. The media info is released in both
            // cases.
            if(null == mlistener)
                throw new TDRunTimeException("TDDecoder: init failed: ret=" + ret + ",path=" + path);

            mlistener.onFailed(this, "init decoder failed: ret=" + ret + ",path=" + path);
            return ret;
        }
        mIsInitialized = true;

        if(null != mlistener)
            mlistener.onInit(this, "init decoder success: id=" + ret + ",path=" + path);
        return 0;
    }

    /**
     * The same frame object passed in is handed to onDecodeSuccess; isNeedDecodeVideo goes to the
     * native call unchanged and is echoed in the message.
     */
    public void decodeOneFrame(int isNeedDecodeVideo,TDAVFrame frame){
        if(!mIsInitialized){
            if(null != mlistener)
                mlistener.onFailed(this, "decode frame failed: please init decoder first");
            return;
        }
        if(null == frame){
            if(null != mlistener)
                mlistener.onFailed(this, "decode frame failed: frame is null");
            return;
        }
        /**
         * 1.ret >= 0 成功：回调onDecodeSuccess
         * 2.ret == -1 失败：回调onFailed
         * 3.ret < -1 解码结束：回调onDecodeComplete*/
        int ret = mTDDecoderNative.decodeOneFrame(isNeedDecodeVideo,frame);
        if(ret >= 0){
            if(null != mlistener)
                mlistener.onDecodeSuccess(this, frame, "decode frame success: frame format="+isNeedDecodeVideo);
        }else if(ret == -1){
            if(null != mlistener)
                mlistener.onFailed(this, "decode frame failed: ret=" + ret);
        }else if(ret < -1){ //结束
            if(null != mlistener)
                mlistener.onDecodeComplete(this, "decode complete!");
        }
    }

    /**
     * @param isNeedFrame               是否需要返回帧数据
     */
    public void seekToVideoFrame(int time, boolean isNeedFrame) {
        if(!mIsInitialized){
            if(null != mlistener)
                mlistener.onFailed(this, "decode frame failed: please init decoder first");
            return;
        }

        // A failed seek leaves the decoder initialized; on success, the requested time is what
        // goes to onSeekVideoFrame.
        int ret = mTDDecoderNative.seekToVideoFrame(time, isNeedFrame);
        if(ret < 0){
            if(null != mlistener)
                mlistener.onFailed(this, "decoder seek video frame failed: ret=" + ret);
        }else{
            if(null != mlistener)
                mlistener.onSeekVideoFrame(this, time, "decoder seek video frame success.");
        }
    }

    /**
     * Resources are released only when the native destroy succeeds; on a negative result the
     * decoder stays initialized, so destroy can be called again.
     */
    public void destroy(){
        if(!mIsInitialized){
            if(null != mlistener)
                mlistener.onFailed(this, "destroy decoder failed: decoder not init");
            return;
        }

        int ret = mTDDecoderNative.destroyDecoder();
        if(ret < 0){
            if(null != mlistener)
                mlistener.onFailed(this, "destroy decoder failed: ret=" + ret);
        }else {
            if(null != mlistener)
                mlistener.onDestroy(this, "destroy decoder success");

            mMediaInfo.release();
            mIsUseSoftCodec = false;
            mIsInitialized = false;
        }
    }

    public void setTDDecoderListener(OnTDDecoderListener listener) {
        this.mlistener = listener;
    }

    public TDMediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    /**
     * Takes effect only at the next init, which passes it to createDecoder; init can still switch
     * it on but never off.
     */
    public void setIsUseSoftCodec(boolean isUse){
        mIsUseSoftCodec = isUse;
    }

    /**
     * 监听 interface*/
    public interface OnTDDecoderListener {
        void onInit(TDDecoder decoder, String msg);
        void onDecodeSuccess(TDDecoder decoder, TDAVFrame frame, String msg);
        void onDecodeComplete(TDDecoder decoder, String msg);
        void onFailed(TDDecoder decoder, String msg);
        void onSeekVideoFrame(TDDecoder decoder, int time, String msg);
        void onDestroy(TDDecoder decoder, String msg);
    }
}
