/*
 * Shared constants for codecs, audio layouts, shader and config asset paths, fill modes, log
 * levels, live-stream error and message codes, general error codes, and video and audio sample
 * formats. Three groups take their values from a private counter that is incremented in each
 * field's initializer. Static initializers run in textual order, so those values depend on the
 * order of the fields.
 */
package com.ixdatia.recorder.struct;

public class TDConstants {

    //书写注意：int类型字段，如果不是宏，请按照数字写，不要写1<<30，也不能写-1类型。
    public static final int H264 = 0;
    /**
     * Evaluates to 1.
     */
    public static final int HEVC = H264 + 1;

    /**
     * Equals H264, 0, so video and audio codec ids overlap and only mean something when compared
     * within their own media kind.
     */
    public static final int AAC = H264;

    /**
     * Plain indices 0 and 1, not the FFmpeg channel-layout bitmasks named in the comments.
     */
    public static final int AudioLayoutStereo = 0; //AV_CH_LAYOUT_STEREO
    public static final int AudioLayoutMono = 1; //AV_CH_LAYOUT_MONO

    public static final String PointVertShaderUrl = "shader/td_point_vshader";
    public static final String PointFragShaderUrl = "shader/td_point_fshader";
    public static final String CameraVertShaderUrl = "shader/td_camera_vshader";
    public static final String CameraFragShaderUrl = "shader/td_camera_fshader";
    public static final String CameraVertShaderOESUrl = "shader/td_camera_vshader_oes";
    public static final String CameraFragShaderOESUrl = "shader/td_camera_fshader_oes";

    /**
     * Six fill modes numbered 0 to 5: FULL, then center, left, right, top and bottom crops.
     */
    public static final int TD_FILL_MODE_FULL = 0;
    public static final int TD_FILL_MODE_CROP_CENTER = 1;
    public static final int TD_FILL_MODE_CROP_LEFT = 2;
    public static final int TD_FILL_MODE_CROP_RIGHT = 3;
    public static final int TD_FILL_MODE_CROP_TOP= 4;
    public static final int TD_FILL_MODE_CROP_BOTTOM = 5;

    public static final String LocalConfigUrlByDevice = "config/TDAVEditorConfig.json";
    public static final String LocalConfigUrlByCPU_3_4 = "config/TDAVEditorConfigCPU.json";
    public static final String LocalConfigUrlByCPU_9_16 = "config/TDAVEditorConfigCPUDanceShowing.json";

    /**
     * Levels rise with severity, from 0 for VERBOSE to 5 for ASSERT, so they can be compared with
     * < or >.
     */
    public static final int TD_LOG_LEVEL_VERBOSE = 0;
    public static final int TD_LOG_LEVEL_DEBUG = 1;
    public static final int TD_LOG_LEVEL_INFO = 2;
    public static final int TD_LOG_LEVEL_WARN = 3;
    public static final int TD_LOG_LEVEL_ERROR = 4;
    public static final int TD_LOG_LEVEL_ASSERT = 5;

    /**
     * RTMP errors run upward from -1000 to -996 and encoder errors are -800 and -799.
     * RTC_CHANNEL_ID, -600, is one below RTC_LIB, -599.
     */
    public static final int TD_LIVE_ERROR_RTMP_INIT = -1000;
    public static final int TD_LIVE_ERROR_RTMP_CONNECT = -999;
    public static final int TD_LIVE_ERROR_RTMP_OPEN_STREAM = -998;
    public static final int TD_LIVE_ERROR_RTMP_SETUP_URL = -997;
    public static final int TD_LIVE_ERROR_RTMP_PUSH = -996;
    public static final int TD_LIVE_ERROR_ENC_INIT = -800;
    public static final int TD_LIVE_ERROR_ENC_CONFIG = -799;
    public static final int TD_LIVE_ERROR_RTC_LIB = -599;
    public static final int TD_LIVE_ERROR_RTC_CHANNEL_ID = -600;

    public static final int TD_LIVE_ERROR_UNKNOW = -1;
    public static final int TD_LIVE_OK = 0;

    public static final int TD_LIVE_ERROR_TYPE_UNKNOW = -1;
    public static final int TD_LIVE_ERROR_TYPE_RTMP = 1;
    public static final int TD_LIVE_ERROR_TYPE_ENC = 2;
    public static final int TD_LIVE_ERROR_TYPE_RTC = 3;

    public static final int TD_LIVE_MSG_Nop = 0;
    public static final int TD_LIVE_MSG_CONNECTING = 1;
    public static final int TD_LIVE_MSG_CONNECT_SUCCESS = 2;
    public static final int TD_LIVE_MSG_OPEN_STREAM_SUCCESS = 3;
    public static final int TD_LIVE_MSG_FRAME_SEND_SLOW = 4;
    public static final int TD_LIVE_MSG_UPLOAD_SPEED = 5;
    public static final int TD_LIVE_MSG_ADJUST_ENC_BITRATE = 6;
    public static final int TD_LIVE_MSG_RECONNECT = 7;

    /**
     * RTC messages start at 50 and the error message is 100, leaving gaps after the stream
     * messages 0 to 7.
     */
    public static final int TD_LIVE_MSG_RTC_JOIN_CHANNEL = 50;
    public static final int TD_LIVE_MSG_RTC_LEAVE_CHANNEL = 51;

    public static final int TD_LIVE_MSG_RTC_USER_JOINED = 52;
    public static final int TD_LIVE_MSG_RTC_USER_OFFLINE = 53;
    public static final int TD_LIVE_MSG_RTC_CONNECTION_LOST = 54;

    public static final int TD_LIVE_MSG_ERROR = 100;

    /**
     * Each ++ below runs once during class initialization, giving INIT_FAILED 2001 through
     * INVALID_ARGUMENT 2011. Inserting a field in the middle renumbers every later one. These
     * finals are not compile-time constants, so they cannot be used as switch case labels.
     */
    private static int ERROR_CODE_COMMON = 2000;

    public static final int ERROR_CODE_INIT_FAILED = ++ERROR_CODE_COMMON;

    public static final int ERROR_CODE_NOT_INIT_FAIL = ++ERROR_CODE_COMMON;

    public static final int ERROR_CODE_CAMERA_OPEN_FAIL = ++ERROR_CODE_COMMON;

    public static final int ERROR_CODE_GET_OUTPUT_FILE_FAIL = ++ERROR_CODE_COMMON;

    public static final int ERROR_CODE_ADD_METADATA_FAIL = ++ERROR_CODE_COMMON;

    public static final int ERROR_CODE_DECODE_FAIL = ++ERROR_CODE_COMMON;

    public static final int ERROR_CODE_OFFSCREEN_FAIL = ++ERROR_CODE_COMMON;

    public static final int ERROR_CODE_VIDEO_CUT_FAIL = ++ERROR_CODE_COMMON;

    public static final int ERROR_CODE_VIDEO_MERGE_FAIL = ++ERROR_CODE_COMMON;

    public static final int ERROR_CODE_VIDEO_REMUXER_FAIL = ++ERROR_CODE_COMMON;

    public static final int ERROR_CODE_INVALID_ARGUMENT = ++ERROR_CODE_COMMON;

    /**
     * A fixed literal, outside the 2001 to 2011 counter range.
     */
    public static final int ERROR_CODE_UNKNOW_FAIL = 1000;


    /**
     * The counter starts at -1, so YUV420P is 0, NV12 1, and so on to BGR565BE 12. Max is 13, the
     * number of real formats, and Null is the literal -1, not drawn from the counter.
     */
    private static int DEFAULT_VIDEO_FMT_VALUE = -1;
    public static final int VideoFrameFormatNull = -1;
    public static final int VideoFrameFormatYUV420P = ++DEFAULT_VIDEO_FMT_VALUE;   ///< planar YUV 4:2:0, 12bpp, (1 Cr & Cb sample per 2x2 Y samples)
    public static final int VideoFrameFormatNV12 = ++DEFAULT_VIDEO_FMT_VALUE;      ///< planar YUV 4:2:0, 12bpp, 1 plane for Y and 1 plane for the UV components, which are interleaved (first byte U and the following byte V)
    public static final int VideoFrameFormatNV21 = ++DEFAULT_VIDEO_FMT_VALUE;      ///< as above, but U and V bytes are swapped
    public static final int VideoFrameFormatRGB24 = ++DEFAULT_VIDEO_FMT_VALUE;     ///< packed RGB 8:8:8, 24bpp, RGBRGB...
    public static final int VideoFrameFormatBGR24 = ++DEFAULT_VIDEO_FMT_VALUE;     ///< packed RGB 8:8:8, 24bpp, BGRBGR...
    public static final int VideoFrameFormatARGB = ++DEFAULT_VIDEO_FMT_VALUE;      ///< packed ARGB 8:8:8:8, 32bpp, ARGBARGB...
    public static final int VideoFrameFormatRGBA = ++DEFAULT_VIDEO_FMT_VALUE;      ///< packed RGBA 8:8:8:8, 32bpp, RGBARGBA...
    public static final int VideoFrameFormatABGR = ++DEFAULT_VIDEO_FMT_VALUE;      ///< packed ABGR 8:8:8:8, 32bpp, ABGRABGR...
    public static final int VideoFrameFormatBGRA = ++DEFAULT_VIDEO_FMT_VALUE;      ///< packed BGRA 8:8:8:8, 32bpp, BGRABGRA...
    public static final int VideoFrameFormatRGB565LE = ++DEFAULT_VIDEO_FMT_VALUE;  ///< packed RGB 5:6:5, 16bpp, (msb) 5R 6G 5B(lsb), little-endian, RGB RGB...
    public static final int VideoFrameFormatRGB565BE = ++DEFAULT_VIDEO_FMT_VALUE;  ///< packed RGB 5:6:5, 16bpp, (msb) 5R 6G 5B(lsb), big-endian, RGB RGB...
    public static final int VideoFrameFormatBGR565LE = ++DEFAULT_VIDEO_FMT_VALUE;  ///< packed RGB 5:6:5, 16bpp, (msb) 5B 6G 5R(lsb), little-endian, BGR BGR...
    public static final int VideoFrameFormatBGR565BE = ++DEFAULT_VIDEO_FMT_VALUE;  ///< packed RGB 5:6:5, 16bpp, (msb) 5B 6G 5R(lsb), big-endian, BGR BGR...
    public static final int VideoFrameFormatMax = ++DEFAULT_VIDEO_FMT_VALUE;



    /**
     * Same scheme as the video formats: U8 0, S16 1, S32 2, FLT 3, DBL 4, and Max 5 counts them.
     */
    private static int DEFAULT_AUDIO_FMT_VALUE = -1;
    public static final int AudioSampleFormatNull = -1;
    public static final int AudioSampleFormatU8 = ++DEFAULT_AUDIO_FMT_VALUE;			///< unsigned 8 bits
    public static final int AudioSampleFormatS16 = ++DEFAULT_AUDIO_FMT_VALUE;			///< signed 16 bits
    public static final int AudioSampleFormatS32 = ++DEFAULT_AUDIO_FMT_VALUE;			///< signed 32 bits
    public static final int AudioSampleFormatFLT = ++DEFAULT_AUDIO_FMT_VALUE;			///< float
    public static final int AudioSampleFormatDBL = ++DEFAULT_AUDIO_FMT_VALUE;			///< double
    public static final int AudioSampleFormatMax = ++DEFAULT_AUDIO_FMT_VALUE;

}
