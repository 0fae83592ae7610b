/*
 * Wraps media edits (cutting video, stripping, delaying, trimming and fading audio, tagging
 * metadata and putting a new audio track under a video) as ffmpeg argument arrays run through
 * TDAVEditorNative.runFFmpegCommand. Two other engines are used: a native audio-delay call, and
 * Mp4Composer to re-encode accurate cuts. Most editing methods first probe their inputs with
 * TDMediaInfo.prepare. They report trouble through processFailed, which forwards to the listener
 * given to setOnProgessListener, and many also return -1. Each method waits for the int result of
 * a native call before its next step. Only the accurate cut finishes later, through Mp4Composer
 * callbacks. Intermediate AAC files collect in mTempFileArray, and the three-argument
 * videoMergeAudio deletes them after its final run; the delayed merges and adjustAudio chain into
 * the other methods.
 */
package com.ixdatia.recorder.entry;

import android.util.Log;

import com.daasuu.mp4compose.FillMode;
import com.daasuu.mp4compose.composer.Mp4Composer;
import com.ixdatia.recorder.nativeapi.TDAVEditorNative;
import com.ixdatia.recorder.utils.FileUtils;
import com.ixdatia.recorder.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TDVideoEditor {
    /**
     * Prefixes log lines and every failure text passed to the listener, giving messages like
     * "TDVideoEditor:get audio info failed!".
     */
    private String TAG = TDVideoEditor.class.getSimpleName();
    /**
     * Stays null until setOnProgessListener is called; while null, postPercent and processFailed
     * do nothing, so failures are visible only in logs and return values.
     */
    private onVideoEditorProgressListener mProgressListener = null;
    /**
     * Holds the composer of a running accurate cut so cancelCutVideo can reach it; both composer
     * callbacks set it back to null.
     */
    private Mp4Composer mMp4Composer = null;
    /**
     * Paths of intermediate AAC files made by the merge helpers. The three-argument
     * videoMergeAudio deletes every listed file after its ffmpeg run and on some failures;
     * deleting does not remove the paths from the list.
     */
    protected ArrayList<String> mTempFileArray = new ArrayList<>();
    /**
     * Created in the constructor; several methods return early without a callback when it is null.
     */
    private TDAVEditorNative mTDAVEditorNative = null;

    /**
     * Receives percent values up to 100 and failure texts. During an accurate cut they come from
     * the Mp4Composer listener; otherwise they come from the thread that called the editing
     * method.
     */
    public interface onVideoEditorProgressListener {
        void onProgress(TDVideoEditor editor, int percent);
        void onFailed(TDVideoEditor editor, String e);
    }

    public TDVideoEditor(){
        mTDAVEditorNative = new TDAVEditorNative();
    }

    private void postPercent(int percent) {
        if (mProgressListener != null) {
            mProgressListener.onProgress(TDVideoEditor.this, percent);
        }
    }

    /**
     * The error reaches the listener as TAG + ":" + error, e.g. "TDVideoEditor:get video info
     * failed!".
     */
    private void processFailed(String error) {
        if (mProgressListener != null) {
            mProgressListener.onFailed(TDVideoEditor.this, TAG + ":" + error);
        }
    }

    public void setOnProgessListener(onVideoEditorProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * Cuts beginMs..endMs of srcVideo into dstVideo and reports the outcome only through the
     * listener, never by return value. An ffmpeg stream copy extracts the range; when accurateCut
     * survives the checks below, that copy goes to a temp file, and Mp4Composer re-encodes it to
     * width x height into dstVideo while this method returns.
     */
    public void cutVideo(String srcVideo, String dstVideo, long beginMs, long endMs, boolean accurateCut, int width, int height) {
        if (mTDAVEditorNative == null) {
            return;
        }

        // Rejects negative times and empty or reversed ranges, e.g. 5000..5000 or 6000..5000.
        if (beginMs < 0 || endMs < 0 || beginMs >= endMs) {
            Log.e(TAG, "cutVideo failed, Invalid start time or end time!");
            processFailed("cutVideo failed, Invalid start time or end time!");
            return;
        }

        // The probe supplies the rotation and stored size used to adjust the request below.
        TDMediaInfo mediaInfo = new TDMediaInfo(srcVideo);
        if (!mediaInfo.prepare()) {
            Log.e(TAG, "cutVideo failed, Invalid src video!");
            processFailed("cutVideo failed, Invalid src video!");
            return;
        }

        // For a 90 or 270 degree source the requested width and height are exchanged before they
        // reach Mp4Composer.size: a 720x1280 request becomes size(1280, 720).
        if (mediaInfo.vRotateAngle == 90 || mediaInfo.vRotateAngle == 270) {
            int tmp = height;
            height = width;
            width = tmp;
        } else {
            // An unrotated source whose stored size already equals the request needs no re-encode,
            // so the stream copy alone produces dstVideo.
            if (mediaInfo.vRotateAngle == 0 && (width == mediaInfo.vWidth && height == mediaInfo.vHeight)) {
                accurateCut = false;
            }
        }

        // Starts as dstVideo, so without accurateCut the ffmpeg copy writes the final file
        // directly.
        String splitVideo = dstVideo;
        // The copy cut goes to a temp next to the source: "/a/b/v.mp4" gives "/a/b/v_split.mp4". A
        // path without '/', or a file name without '.', ends the call with no listener callback.
        if (accurateCut) {
            int index1 = srcVideo.lastIndexOf('/');
            int index2 = srcVideo.lastIndexOf('.');

            if (index1 < 0 || index2 < index1) {
                return;
            }

            String dir = srcVideo.substring(0, index1);
            String prefix = srcVideo.substring(index1 + 1, index2);
            String suffix = srcVideo.substring(index2 + 1, srcVideo.length());

            splitVideo = dir + "/" + prefix + "_split" + "." + suffix;
        }

        // The start and the duration keep their fractions: 61500..64000 ms
        // gives "-ss 61.5 -t 2.5".
        String begin = String.valueOf((double) beginMs / 1000);
        String duration = String.valueOf((float) (endMs - beginMs) / 1000);
        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");

        //copy
        commands.add("-ss");
        commands.add(begin);
        commands.add("-t");
        commands.add(duration);
        commands.add("-accurate_seek");

        // -ss, -t and -accurate_seek precede -i, so ffmpeg applies them to the input: it seeks the
        // source to begin and reads only duration seconds.
        commands.add("-i");
        commands.add(srcVideo);

        // -codec copy keeps every stream without re-encoding, and -avoid_negative_ts 1 shifts
        // output timestamps so they start non-negative after the seek.
        commands.add("-codec");
        commands.add("copy");
        commands.add("-avoid_negative_ts");
        commands.add("1");

        // -y lets ffmpeg overwrite an existing _split file or dstVideo instead of stopping to ask.
        commands.add("-y");
        commands.add(splitVideo);

        // runFFmpegCommand takes a String[] plus its length, so each command list in this class is
        // copied into an array this way.
        String[] commandArray = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandArray[i] = commands.get(i);
        }

        // A negative result ends the cut with onFailed and no composer is started.
        int ret = mTDAVEditorNative.runFFmpegCommand(commandArray, commandArray.length);
        if (ret < 0) {
            processFailed("video merge audio onFailed");

            Log.e(TAG, TAG + ":TDRecorderNative, ffmpeg commands cutVideo failed");
            return;
        }
        // Here the copy was written straight to dstVideo, so reporting 100 completes the cut.
        if (!accurateCut) {
            postPercent(100);
            return;
        }

        String finalSplitVideo = splitVideo;
        // Re-encodes the temp copy into dstVideo at width x height and 2,000,000 bit/s, fitting
        // the picture inside that box with its aspect kept. Progress, completion and failure
        // arrive through the listener below.
        mMp4Composer = new Mp4Composer(splitVideo, dstVideo)
                .size(width, height)
                .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                .videoBitrate(2000000)
                .listener(new Mp4Composer.Listener() {
                    @Override
                    public void onProgress(double progress) {
                        // Progress is a fraction scaled to whole percent and truncated: 0.375
                        // posts 37.
                        postPercent((int) (progress * 100));
                        LogUtils.d(TAG, "Mp4Composer onProgress=" + progress);
                    }

                    @Override
                    public void onCompleted() {
                        LogUtils.d(TAG, "Mp4Composer onCompleted");
                        // Clearing the field makes a later cancelCutVideo do nothing; the temp
                        // split file is then removed.
                        postPercent(100);
                        mMp4Composer = null;
                        FileUtils.deleteFile(finalSplitVideo);
                    }

                    @Override
                    public void onFailed(Exception exception) {
                        LogUtils.e(TAG, "Mp4Composer onFailed");
                        // On failure the temp split file is also removed before the listener hears
                        // onFailed.
                        mMp4Composer = null;
                        FileUtils.deleteFile(finalSplitVideo);
                        processFailed("Mp4Composer onFailed");
                    }
                })
                .start();
    }

    /**
     * 裁剪应用时，取消剪切操作
     */
    public void cancelCutVideo() {
        if (mTDAVEditorNative == null) {
            return;
        }
        // The field is read once into a local, so a callback setting it to null between the check
        // and cancel() cannot cause a null call. Without a running accurate cut nothing happens.
        Mp4Composer composer = mMp4Composer;
        if (composer == null) {
            return;
        }
        composer.cancel();
    }

    /**
     * 功能：	 去除视频背景声
     * @param originVideo : 原始视频文件名(含路径)
     * @param dstVideo : 去除背景声后的视频文件名(含路径)
     * @return 0:成功；-1:失败
     */
    public int videoDeleteAudio(String originVideo, String dstVideo) {

        if (null == originVideo || null == dstVideo) {
            processFailed("videoDeleteAudio():input params error!");
            return -1;
        }

        TDMediaInfo originVideoInfo = new TDMediaInfo(originVideo);
        boolean ret = originVideoInfo.prepare();
        // Only a readable file with a video stream is required; a source that already has no audio
        // still goes through ffmpeg.
        if (!ret || !originVideoInfo.isHaveVideo()) {
            processFailed("videoDeleteAudio():can not open input video!");
            return -1;
        }

        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");

        commands.add("-i");
        commands.add(originVideo);

        // The video stream is copied without re-encoding and -an leaves every audio stream out of
        // the output.
        commands.add("-vcodec");
        commands.add("copy");

        commands.add("-an"); //去掉背景声
        commands.add("-y");
        commands.add(dstVideo);

        String[] commandArray = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandArray[i] = commands.get(i);
        }

        int result = mTDAVEditorNative.runFFmpegCommand(commandArray, commandArray.length);
        if (result < 0) {
            processFailed("videoDeleteAudio():run ffmpeg command failed!");
            return -1;
        }

        return 0;
    }


    /**
     * 功能：	 音频文件延迟播放
     * @param inAudioFileName : 原始音频文件名(含路径)
     * @param outAudioFileName : 输出音频文件名(含路径)
     * @param delayTime_MSec : 延迟播放时间(ms)
     * @return success:0 ; failed:-1;
     */
    public int audioFileDelay(String inAudioFileName, String outAudioFileName, long delayTime_MSec) {

        if (null == inAudioFileName || null == outAudioFileName)
        {
            processFailed("audioFileDelay():input params error!");
            return -1;
        }

        // A zero or negative delay needs no processing: the input is copied to the output and 0
        // returned without probing the file.
        if (delayTime_MSec <= 0) {
            FileUtils.copyFile(inAudioFileName, outAudioFileName);
            return 0;
        }

        TDMediaInfo audioInfo = new TDMediaInfo(inAudioFileName);
        boolean ret = audioInfo.prepare();
        if ( (!ret) || (!audioInfo.isHaveAudio())) {
            processFailed("audioFileDelay():can not open input audio!");
            return -1;
        }

        // The delay itself is done natively and its result is returned as is; a negative native
        // result raises no onFailed.
        return mTDAVEditorNative.audioFileDelay(inAudioFileName, outAudioFileName, delayTime_MSec);
    }


    /**
     * 功能：	 音频文件裁剪
     * @param inAudioFileName : 原始音频文件名(含路径)
     * @param outAudioFileName : 输出音频文件名(含路径)
     * @param StartPointFloat : 起始时间点
     * @param EndPointFloat : 结束时间点
     * @return success:0 ; failed:-1;
     */
    public int cutAudio(String inAudioFileName, String outAudioFileName, float StartPointFloat, float EndPointFloat) {

        if (null == inAudioFileName || null == outAudioFileName)
        {
            processFailed("cutAudio():input params error!");
            return -1;
        }

        // Rejects empty or reversed ranges, e.g. 3.0..3.0 or 4.0..3.0.
        if (StartPointFloat >= EndPointFloat) {
            processFailed("cutAudio():input time range erreo!");
            return -1;
        }

        TDMediaInfo audioInfo = new TDMediaInfo(inAudioFileName);
        boolean ret = audioInfo.prepare();
        if ( (!ret) || (!audioInfo.isHaveAudio())) {
            processFailed("cutAudio():can not open input audio!");
            return -1;
        }

        // Times are float seconds and -t gets the length of the range: 1.5..4.0 gives "-ss 1.5 -t
        // 2.5".
        String strTs = String.valueOf(StartPointFloat);
        String strTd = String.valueOf(EndPointFloat - StartPointFloat);

        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");

        commands.add("-i");
        commands.add(inAudioFileName);

        // Placed after -i, -ss and -t act on the output: ffmpeg reads from the start and drops
        // audio before strTs, copying the kept part without re-encoding.
        commands.add("-ss");
        commands.add(strTs);

        commands.add("-t");
        commands.add(strTd);

        commands.add("-acodec");
        commands.add("copy");

        commands.add("-y");
        commands.add(outAudioFileName);

        String[] commandArray = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandArray[i] = commands.get(i);
        }

        int result = mTDAVEditorNative.runFFmpegCommand(commandArray, commandArray.length);
        if (result < 0) {
            processFailed("videoDeleteAudio():run ffmpeg command failed!");
            return -1;
        }

        // Here result is zero or positive and is passed back unchanged.
        return result;
    }


    /**
     * 功能：	 调整音频起始点位置促使整个音频其需要的部分
     * @param inAudioFileName : 原始音频文件名(含路径)
     * @param outAudioFileName : 输出音频文件名(含路径)
     * @param StartPointFloat : 起始时间点
     * @return success:0 ; failed:-1;
     */
    public int adjustAudio(String inAudioFileName, String outAudioFileName, float StartPointFloat) {

        if (null == inAudioFileName || null == outAudioFileName) {
            processFailed("adjustAudio():input params error!");
            return -1;
        }

        TDMediaInfo audioInfo = new TDMediaInfo(inAudioFileName);
        boolean ret = audioInfo.prepare();
        if (!ret) {
            processFailed("adjustAudio():cannot read input audio info!");
            return -1;
        }

        // A start at or beyond the end of the audio leaves nothing to keep, e.g. 12.0 on a 10.0 s
        // file.
        if (StartPointFloat >= audioInfo.aDuration) {
            processFailed("adjustAudio():start time > audio duration!");
            return -1;
        }

        // A start of zero or less delays the audio by its magnitude: -1.5 becomes a 1500 ms delay
        // through audioFileDelay, and 0 becomes 0 ms, which copies the file. A positive start
        // trims with cutAudio from that point to the end: 2.0 on a 10.0 s file keeps 2.0..10.0.
        if (StartPointFloat <= 0) {
            long delayMS = (long)(-StartPointFloat*1000);
            return audioFileDelay(inAudioFileName, outAudioFileName, delayMS);
        } else {
            return cutAudio(inAudioFileName, outAudioFileName, StartPointFloat, audioInfo.aDuration);
        }
    }

    /**
     * 功能：	 为视频添加元数据
     * @param inVideoFileName : 原始视频文件名(含路径)
     * @param outVideoFileName : 输出视频文件名(含路径)
     * @param metaTag : 标签名字
     * @param metaValue : 标签值
     * @return success:0 ; failed:-1;
     */
    public int videoAddMetadata(String inVideoFileName, String outVideoFileName, String metaTag, String metaValue) {

        if (null == inVideoFileName || null == outVideoFileName || null == metaTag || null == metaValue)
        {
            processFailed("videoAddMetadata():input params error!");
            return -1;
        }

        TDMediaInfo videoInfo = new TDMediaInfo(inVideoFileName);
        boolean ret = videoInfo.prepare();
        if (!ret) {
            processFailed("videoAddMetadata():get video info failed!");
            return -1;
        }


        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");

        commands.add("-i");
        commands.add(inVideoFileName);

        // A single tag=value pair is written into the output, with streams copied without
        // re-encoding; e.g. metaTag "title" and value "clip" give "title=clip".
        commands.add("-metadata");
        commands.add(metaTag + "=" + metaValue);

        commands.add("-c");
        commands.add("copy");

        commands.add("-y");
        commands.add(outVideoFileName);

        String[] commandArray = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandArray[i] = commands.get(i);
        }

        int result = mTDAVEditorNative.runFFmpegCommand(commandArray, commandArray.length);
        if (result < 0) {
            processFailed("videoAddMetadata():ffmpeg commands add metadata faile!");
            return -1;
        }

        return 0;
    }


    /**
     * 功能：	 音频文件首尾淡入淡出
     * @param inAudioFile : 原始音频文件名(含路径)
     * @param fadeAudioFile : 输出音频文件名(含路径)
     * @param fadeTime_MSec : 淡入淡出时间(单位:s)
     * @return success:0 ; failed:-1;
     */
    public int fadeInOutAudio(String inAudioFile, String fadeAudioFile, float fadeTime_MSec){
        if (mTDAVEditorNative == null) {
            return -1;
        }

        if (null == inAudioFile || null ==fadeAudioFile  )
        {
            processFailed("fadeInOutAudio():input params error!");
            return -1;
        }

        //用于计算音频时长的info
        TDMediaInfo audioInfo = new TDMediaInfo(inAudioFile);
        boolean ret = audioInfo.prepare();
        // Failures from here on are only logged and returned as -1; the listener gets no onFailed.
        if (!ret  || (!audioInfo.isHaveAudio())) {
            Log.w(TAG, TAG + "fadeInOutAudio():get audio info failed!");
            return -1;
        }

        float audioDuration = audioInfo.aDuration; //音频时长

        // fadeTime_MSec is compared with aDuration directly, and the filter below measures t in
        // seconds; a fade as long as the file or longer is rejected.
        if (fadeTime_MSec >= audioDuration) {
            Log.w(TAG, TAG + "fadeInOutAudio():fade time is too long!");
            return -1;
        }

        // Both weights are 1, so the gain rises to full volume and falls from it.
        String strWeightOut = String.valueOf(1);
        String strWeightIn = String.valueOf(1);

        String strStartTime = String.valueOf(fadeTime_MSec);
        String strEndTime = String.valueOf(audioDuration-fadeTime_MSec);

        // Builds one volume expression covering both ends. With fade 2 and duration 10:
        // volume='if(lt(t,2.0),min(t/2.0,1),min(1-(t-8.0)/2.0,1))':eval=frame. That gives gain 0.5
        // at t=1, 1 at t=5, 0.5 at t=9 and 0 at t=10; eval=frame recomputes it for each frame.
        String strFilterExpression = "volume='";
        String strTmpExpresion = "if(lt(t,"+strStartTime+"),min(t/"+strStartTime+","+strWeightOut+"),";
        strFilterExpression+=strTmpExpresion;

        strTmpExpresion="min("+strWeightIn+"-(t-"+strEndTime+")/"+strStartTime+","+strWeightIn+")";

        strFilterExpression+=strTmpExpresion;
        strFilterExpression+=")':eval=frame";

        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-i");
        commands.add(inAudioFile);

        commands.add("-af");
        commands.add(strFilterExpression);

        //视频需要拷贝
        if (audioInfo.isHaveVideo()) {
            commands.add("-vcodec");
            commands.add("copy");
        }

        commands.add("-y");
        commands.add(fadeAudioFile);

        String[] commandArray = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandArray[i] = commands.get(i);
        }

        // The raw native result is returned, with no onFailed on a negative value.
        return mTDAVEditorNative.runFFmpegCommand(commandArray, commandArray.length);
    }


    /**
     * 功能：	 延迟指定时间合并视频与音频
     * 注意: 输出文件与输入文件不能一致
     * @param inVideoFilePath: 输入视频文件路径
     * @param inAudioFilePath: 输入音频文件路径
     * @param outFilePath: 输出视频文件路径
     * @param adelayMS: 音频相对于视频播放的延迟时间(ms)
     * @return 合成结果, failed:-1
     */
    public int videoMergeAudio(String inVideoFilePath, String inAudioFilePath, String outFilePath, long adelayMS) {
        // A non-positive delay skips the delay step and merges the audio as given.
        if (adelayMS <= 0) {
            Log.d(TAG, "videoMergeAudio, delay time is 0 ms");
            return videoMergeAudio(inVideoFilePath, inAudioFilePath, outFilePath);
        }

        Log.d(TAG, "videoMergeAudio, delay time is ms: " + adelayMS);

        TDMediaInfo audioInfo = new TDMediaInfo(inAudioFilePath);
        boolean ret = audioInfo.prepare();
        if (!ret || !audioInfo.isHaveAudio()) {
            processFailed("get video info failed!");
            return -1;
        }

        int chNum = audioInfo.aChannels; //音频轨道数

        // Builds one adelay value per channel in milliseconds: 2 channels and 500 ms give
        // "adelay=500|500".
        String strDelayTime  = String.valueOf(adelayMS); //默认所有轨道延迟时间都相同
        String strAdelay = "adelay=";
        for (int i = 0; i < chNum; i++) {
            if (i == 0) {
                strAdelay += strDelayTime;
            } else {
                strAdelay += "|" + strDelayTime;
            }
        }

        // The delayed audio goes to a temp file that the merge below deletes with the other listed
        // temps.
        String aacFile = FileUtils.createAACFileInBox();
        mTempFileArray.add(aacFile);

        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-i");
        commands.add(inAudioFilePath);

        commands.add("-filter_complex");
        commands.add(strAdelay);

        Log.d(TAG, "videoMergeAudio, delay, music codec is: " + audioInfo.aCodecName);

        commands.add("-y");
        commands.add(aacFile);

        String[] commandArray = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandArray[i] = commands.get(i);
        }

        int value = mTDAVEditorNative.runFFmpegCommand(commandArray, commandArray.length);
        Log.d(TAG, "videoMergeAudio, videoMergeAudio() adelay complete ret=" + value);
        if (value < 0) {
            processFailed("audio filter_complex adelay onFailed.");
            return -1;
        }

        // The delayed temp file becomes the audio input of the merge.
        return videoMergeAudio(inVideoFilePath, aacFile, outFilePath);
    }

    /*
     * 功能: ffmpeg command接口实现，延迟指定时间合并视频与音频
     * 输入输出文件不能重复
     */
    public int videoMergeAudio2(String inVideoFilePath, String inAudioFilePath, String outFilePath, long adelayMS) {
        Log.i(TAG, "videoMergeAudio2: inVideoPath" + inVideoFilePath + ",inAudioPath=" + inAudioFilePath + ",adelayMS=" + adelayMS);
        // Same flow as the four-argument videoMergeAudio, but the delay is done by the native
        // audioFileDelay instead of an ffmpeg adelay filter.
        if (adelayMS <= 0) {
            return videoMergeAudio(inVideoFilePath, inAudioFilePath, outFilePath);
        }

        TDMediaInfo audioInfo = new TDMediaInfo(inAudioFilePath);
        boolean ret = audioInfo.prepare();
        if (!ret || !audioInfo.isHaveAudio()) {
            processFailed("get audio info failed!");
            return -1;
        }

        String aacFile = FileUtils.createAACFileInBox();
        mTempFileArray.add(aacFile);

        int ret2 = mTDAVEditorNative.audioFileDelay(inAudioFilePath, aacFile, adelayMS);
        Log.d(TAG, "zh_debug, audioFileDelay() adelay complete ret=" + ret2);

        if (ret2 < 0) {
            processFailed("audio file adelay failed!");

            return -1;
        }

        return videoMergeAudio(inVideoFilePath, aacFile, outFilePath);
    }


    /*
     * 功能: ffmpeg command接口实现，视频与音频合并合成
     * 输入输出文件不能重复
     */
    public int videoMergeAudio(String originVideoFilePath, String inputAudioFilePath, String outputVideoFilePath) {
        // Muxes the audio of inputAudioFilePath with the video of originVideoFilePath after
        // fitting the audio length to the video. Longer audio is capped with -t, audio within 1 s
        // of the video is used as is, and shorter audio is looped by getEnoughAudio. Posts 5
        // before and 100 after the run, then returns its non-negative result or -1.
        Log.d(TAG, "videoMergeAudio");
        if (mTDAVEditorNative == null) {
            return -1;
        }

        if (null == originVideoFilePath || null == inputAudioFilePath || null == outputVideoFilePath) {
            processFailed("videoMergeAudio():input params error!");
            return -1;
        }

        TDMediaInfo videoInfo = new TDMediaInfo(originVideoFilePath);
        boolean ret = videoInfo.prepare();
        if (!ret || !videoInfo.isHaveVideo()) {
            processFailed("get video info failed!");
            return -1;
        }

        TDMediaInfo audioInfo = new TDMediaInfo(inputAudioFilePath);
        ret = audioInfo.prepare();
        if (!ret || !audioInfo.isHaveAudio()) {
            processFailed("get audio info failed!");
            return -1;
        }

        // The command stops after the first "-i"; the audio path is appended once the length
        // branch below has chosen which file to use.
        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-i");

        List<String> commandsAudio = new ArrayList<>();

        // Audio longer than the video: 30 s of audio over a 12 s video appends "-t 12.0" after the
        // inputs, so the output stops at 12 s.
        if (audioInfo.aDuration > videoInfo.vDuration) {
            Log.d(TAG, "videoMergeAudio: aDuration > vDuration");
            if (videoInfo.vDuration < 0) {
                processFailed("get video duration failed!");
                return -1;
            }

            // AAC audio can be stream-copied, so only the length cap is needed.
            if ("aac".equals(audioInfo.aCodecName)) {
                Log.d(TAG, "videoMergeAudio, music is aac");

                commandsAudio.add("-t");
                commandsAudio.add(String.valueOf(videoInfo.vDuration));
            } else {
                Log.d(TAG, "videoMergeAudio: create AAC File");

                // Other codecs are first converted to AAC capped at the video length; the result
                // is probed again so its codec decides the -acodec copy step below.
                String aacFile = FileUtils.createAACFileInBox();
                Log.d(TAG, "videoMergeAudio, music is not aac, convert to aac");
                mTempFileArray.add(aacFile);
                int retValue = convertAudioToAAC(inputAudioFilePath, videoInfo.vDuration, aacFile);
                if (retValue < 0) {
                    // On conversion failure every listed temp file is deleted before the negative
                    // code is returned.
                    for (String tempFile : mTempFileArray) {
                        FileUtils.deleteFile(tempFile);
                    }
                    processFailed("convert to aac failed!");
                    Log.e(TAG, "videoMergeAudio: convert to aac failed");
                    return retValue;
                }
                inputAudioFilePath = aacFile;
                audioInfo = new TDMediaInfo(inputAudioFilePath);
                if (!audioInfo.prepare()) {
                    Log.i(TAG, "videoMergeAudio, convert audio to aac failed! can not get audio info");
                    processFailed("convert audio to aac failed! can not get audio info");
                    return -1;
                }
                commandsAudio.add("-t");
                commandsAudio.add(String.valueOf(videoInfo.vDuration));
            }
        } else if (Math.abs(audioInfo.aDuration - videoInfo.vDuration) < 1.0f) {
            Log.d(TAG, "videoMergeAudio: abs(aDuration - vDuration) < 1.0f, nothing to do");
        } else {
            Log.i(TAG, "videoMergeAudio, audio not enough, loop it");

            // Shorter audio, e.g. 4 s under a 10 s video, is replaced by a looped file cut to the
            // video length, which is then probed before use.
            inputAudioFilePath = getEnoughAudio(audioInfo, videoInfo.vDuration, true);
            audioInfo = new TDMediaInfo(inputAudioFilePath);
            if (!audioInfo.prepare()) {
                for (String tempFile : mTempFileArray) {
                    FileUtils.deleteFile(tempFile);
                }
                processFailed("get enough audio failed!");
                Log.e(TAG, "videoMergeAudio: get enough audio failed!");
                return -1;
            }
        }

        commands.add(inputAudioFilePath);

        commands.add("-i");
        commands.add(originVideoFilePath);

        // -map 0:a takes audio only from the first input, the audio file, and -map 1:v takes video
        // only from the second, so any audio already in the video is left out.
        commands.add("-map");
        commands.add("0:a");

        commands.add("-map");
        commands.add("1:v");

        // AAC audio is copied; for other codecs no audio codec is named, so ffmpeg chooses one for
        // the output.
        if ("aac".equals(audioInfo.aCodecName)) {
            commands.add("-acodec");
            commands.add("copy");
        }
        commands.add("-vcodec");
        commands.add("copy");

        // commandsAudio holds "-t" only in the longer-audio branch; placed after the inputs it
        // limits the output duration.
        if (commandsAudio.size() != 0) {
            commands.addAll(commandsAudio);
        }

        commands.add("-y");
        commands.add(outputVideoFilePath);

        String[] commandArray = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandArray[i] = commands.get(i);
            Log.d(TAG, "videoMergeAudio: commands[" + i + "]=" + commandArray[i]);
        }

        postPercent(5);
        int ret2 = mTDAVEditorNative.runFFmpegCommand(commandArray, commandArray.length);
        Log.d(TAG, "zh_debug, videoMergeAudio() complete ret=" + ret2);

        // Temp files, including those made by the delayed merge variants, are deleted whether or
        // not the merge succeeded.
        for (String tempFile : mTempFileArray) {
            FileUtils.deleteFile(tempFile);
        }
        if (ret2 < 0) {
            processFailed("video merge audio onFailed.");
            return -1;
        }
        Log.d(TAG, "videoMergeAudio, finish");
        postPercent(100);

        return ret2;
    }

    /**
     * Returns a file at least neededSec long by repeating the audio: MP3 audio is first re-encoded
     * and .m4a files remuxed into new AAC files. The result is then concatenated count times and
     * cut to neededSec when rewindAudio is true. With neededSec 10 and aDuration 4, count =
     * (int)(2.5 + 1) = 3, giving 12 s cut to 10 s. Every file made here is listed in
     * mTempFileArray.
     */
    private String getEnoughAudio(TDMediaInfo audioInfo, float neededSec, boolean rewindAudio) {
        Log.i(TAG, "getEnoughAudio: ");
        String outputFile = audioInfo.filePath;

        if ("mp3".equals(audioInfo.aCodecName)) {
            outputFile = FileUtils.createAACFileInBox();
            mTempFileArray.add(outputFile);
            convertAudioToAAC(audioInfo.filePath, 0.0f, outputFile);
        }

        // 支持扩展名为m4a的audio file
        if (audioInfo.fileSuffix.equalsIgnoreCase("m4a")) {
            outputFile = FileUtils.createAACFileInBox();
            mTempFileArray.add(outputFile);
            convertM4aToAAC(audioInfo.filePath, outputFile);
        }

        // The +1 keeps the total above neededSec even when the division is whole: 8 / 4 gives 3
        // copies, 12 s.
        int count = (int) (neededSec / audioInfo.aDuration + 1);
        String[] concatenateFiles = new String[count];
        for (int i = 0; i < count; i++) {
            concatenateFiles[i] = outputFile;
        }

        outputFile = FileUtils.createAACFileInBox();
        mTempFileArray.add(outputFile);

        concatAudio(concatenateFiles, outputFile, neededSec, rewindAudio);
        return outputFile;
    }

    /**
     * Joins files with ffmpeg's concat: protocol, which reads them one after another as a single
     * input: [a, a, a] gives "concat:a|a|a". Streams are copied; -t durationSec is added only when
     * rewindAudio is true. Returns -1 when FileUtils.filesExist reports false, otherwise the
     * native result.
     */
    private int concatAudio(String[] files, String output, float durationSec, boolean rewindAudio) {
        Log.i(TAG, "concatAudio: ");
        if (!FileUtils.filesExist(files)) {
            return -1;
        }
        String src = "concat:";
        for (int i = 0; i < files.length - 1; i++) {
            src += files[i];
            src += "|";
        }
        src += files[files.length - 1];

        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-i");
        commands.add(src);
        if (rewindAudio) {
            commands.add("-t");
            commands.add(String.valueOf(durationSec));
        }
        commands.add("-c");
        commands.add("copy");
        commands.add("-y");
        commands.add(output);

        String[] commandArray = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandArray[i] = commands.get(i);
        }

        return mTDAVEditorNative.runFFmpegCommand(commandArray, commandArray.length);
    }

    /**
     * A positive durationSec placed before -i limits how much of the input is read; 0 or less, as
     * getEnoughAudio passes, reads it all. No codec is named, so ffmpeg picks the encoder for the
     * output file.
     */
    private int convertAudioToAAC(String src, float durationSec, String output) {
        Log.i(TAG, "convertAudioToAAC: ");
        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        if (durationSec > 0) {
            commands.add("-t");
            commands.add(String.valueOf(durationSec));
        }
        commands.add("-i");
        commands.add(src);
        commands.add("-y");
        commands.add(output);

        String[] commandArray = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandArray[i] = commands.get(i);
        }

        return mTDAVEditorNative.runFFmpegCommand(commandArray, commandArray.length);
    }

    /**
     * Copies the audio stream into output without re-encoding.
     */
    private int convertM4aToAAC(String src, String output) {
        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-i");
        commands.add(src);
        commands.add("-acodec");
        commands.add("copy");
        commands.add("-y");
        commands.add(output);

        String[] commandArray = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandArray[i] = commands.get(i);
        }

        return mTDAVEditorNative.runFFmpegCommand(commandArray, commandArray.length);
    }


    /**
     * Formats millis as HH:MM:SS, clamped to 00:00:00 for negatives and to 23:59:59 from one day
     * on, and drops any part below a second: 3,723,000 ms gives "01:02:03".
     */
    private String millisFormat2String(long millis) {
        if (millis < 0) {
            return "00:00:00";
        } else if (millis >= 24 * 60 * 60 * 1000) {
            return "23:59:59";
        }

        long hour = millis / (60 * 60 * 1000);
        long min = ((millis % (60 * 60 * 1000)) / (60 * 1000));
        long second = (millis % (60 * 1000)) / 1000;

        String text = "";
        if (hour < 10) {
            text += "" + "0";
        }
        text += hour + ":";

        if (min < 10) {
            text += "0";
        }
        text += min + ":";

        if (second < 10) {
            text += "0";
        }
        text += second;

        return text;
    }
}
