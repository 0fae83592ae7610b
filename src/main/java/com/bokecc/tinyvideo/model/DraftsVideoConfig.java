/*
 * Carries what is saved for one video draft: titles and cover, source and upload type, music,
 * effects, activity and same-frame details, an optional video header, beauty values and publish
 * flags. fromJson and toJsonString convert the object to and from a JSON string through the shared
 * JsonHelper. getNewDraftFileName builds a name from the current date and time. verifiVideoHeader
 * checks that each file the header names still exists, and getEventVideoPType maps videoType to a
 * short label. Most fields are plain properties with no checks, and every object field starts as
 * null.
 */
package com.bokecc.tinyvideo.model;

import android.text.TextUtils;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.VideoInfoReportUtil;
import com.bokecc.dance.models.VideoHeaderConfigModel;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.model.Mp3Model;
import com.ixdatia.datasdk.model.PhotoTemplateModel;

import java.io.Serializable;
import java.util.ArrayList;

public class DraftsVideoConfig implements Serializable {

    /**
     * fromAct holds these string codes, "0" to "3". They are a separate set from the int
     * VIDEO_TYPE_* values below, so the two cannot be compared directly.
     */
    public static final String FROMACT_TINY_ALBUM = "0"; //来自轻视频上传
    public static final String FROMACT_TINY_RECORD = "1"; //来自轻视频录制
    public static final String FROMACT_SAME_FRAME = "2";  //视频模板 (同框)
    public static final String FROMACT_PHOTO_VIDEO = "3";  //照片模板

    /**
     * 视频头信息
     */
    private VideoHeaderConfigModel videoHeader;

    /**
     * Null until set. Nothing in this class creates a default BeautyValueModel, so readers must
     * check for null.
     */
    private BeautyValueModel beautyValueModel;
    private String templateId; //照片视频 音乐模板id
    /**
     * Starts at 0 when no photo template count has been set.
     */
    private int templatePhotoNum; //照片视频 模板照片数

    private String videoTitle; //视频描述
    private String coverTitle;//封面描述
    private String coverPath; //封面本地路径

    /**
     * 上传类型  0 default
     * 1 唱跳吧 道具-拍摄
     * 2 唱跳吧 道具-相册
     * 轻视频 ：
     * 3 轻视频-拍摄
     * 4 轻视频-相册
     * 5 同框视频-和别人同框
     * 6 轻视频-照片视频
     */
    private int videoType = 0;

    /**
     * videoType starts at VIDEO_TYPE_DEFALUT (0), and getEventVideoPType returns null for that
     * value.
     */
    public static final int VIDEO_TYPE_DEFALUT = 0; //默认类型
    public static final int VIDEO_TYPE_DANCESHOW_CAPTURE = 1; //唱跳吧道具-拍摄
    public static final int VIDEO_TYPE_DANCESHOW_ALBUM = 2; //唱跳吧道具-相册
    public static final int VIDEO_TYPE_TINY_CAPTURE = 3; //「轻视频」拍摄
    public static final int VIDEO_TYPE_TINY_ALBUM = 4; //「轻视频」相册
    /**
     * Same-frame drafts (5) have no case in getEventVideoPType, so they map to null just like the
     * default type.
     */
    public static final int VIDEO_TYPE_SAMEFRAME = 5;   //同框视频拍摄
    public static final int VIDEO_TYPE_PHOTOVIDEO = 6;   //照片视频

    /**
     * A string marker, distinct from the int VIDEO_TYPE_SAMEFRAME and from fromAct's
     * FROMACT_SAME_FRAME. The three are not interchangeable.
     */
    public static final String VIDEO_TYPE_SAME_FRAME = "same_frame"; //同框

    private PhotoTemplateModel photoTemplateModel; //照片模板信息
    private String startActivityName;

    private VideoInfoReportUtil videoReport;

    public BeautyValueModel getBeautyValueModel() {
        return beautyValueModel;
    }

    public void setBeautyValueModel(BeautyValueModel beautyValueModel) {
        this.beautyValueModel = beautyValueModel;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public int getTemplatePhotoNum() {
        return templatePhotoNum;
    }

    public void setTemplatePhotoNum(int templatePhotoNum) {
        this.templatePhotoNum = templatePhotoNum;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public String getCoverTitle() {
        return coverTitle;
    }

    public void setCoverTitle(String coverTitle) {
        this.coverTitle = coverTitle;
    }

    public PhotoTemplateModel getPhotoTemplateModel() {
        return photoTemplateModel;
    }

    public void setPhotoTemplateModel(PhotoTemplateModel photoTemplateModel) {
        this.photoTemplateModel = photoTemplateModel;
    }

    public String getStartActivityName() {
        return startActivityName;
    }

    public void setStartActivityName(String startActivityName) {
        this.startActivityName = startActivityName;
    }

    public VideoInfoReportUtil getVideoReport() {
        return videoReport;
    }

    /**
     * Stores the given object itself, so later changes made to it show through this draft.
     */
    public void setVideoReport(VideoInfoReportUtil videoReport) {
        this.videoReport = videoReport;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /**
     * These fields hold flags, ids and names as text. The class neither parses nor checks them,
     * and each stays null until set.
     */
    private String is_create_active;
    private String activeId;
    private String activeName;
    private String fromAct; //来源于
    private String mp3name;
    private String mp3id;
    private String from;
    private String effectid;
    private String defaultEffect;
    private String type;
    private String is_atfriend; //是否@了好友
    private String isillustrate;//是否插画视频
    public String getIs_create_active() {
        return is_create_active;
    }

    public void setIs_create_active(String is_create_active) {
        this.is_create_active = is_create_active;
    }

    public String getActiveId() {
        return activeId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public String getActiveName() {
        return activeName;
    }

    public void setActiveName(String activeName) {
        this.activeName = activeName;
    }
    public String getFromAct() {
        return fromAct;
    }

    public void setFromAct(String fromAct) {
        this.fromAct = fromAct;
    }
    public String getMp3name() {
        return mp3name;
    }

    public void setMp3name(String mp3name) {
        this.mp3name = mp3name;
    }

    public String getMp3id() {
        return mp3id;
    }

    public void setMp3id(String mp3id) {
        this.mp3id = mp3id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getEffectid() {
        return effectid;
    }

    public void setEffectid(String effectid) {
        this.effectid = effectid;
    }

    public String getDefaultEffect() {
        return defaultEffect;
    }

    public void setDefaultEffect(String defaultEffect) {
        this.defaultEffect = defaultEffect;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIs_atfriend() {
        return is_atfriend;
    }

    public void setIs_atfriend(String is_atfriend) {
        this.is_atfriend = is_atfriend;
    }

    public String getIsillustrate() {
        return isillustrate;
    }

    public void setIsillustrate(String isillustrate) {
        this.isillustrate = isillustrate;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    private String fromType;

    public String getCoverTime() {
        return coverTime;
    }

    public void setCoverTime(String coverTime) {
        this.coverTime = coverTime;
    }

    private String coverTime; //封面时间

    private String isfrommp3;
    public String getIsfrommp3() {
        return isfrommp3;
    }

    public void setIsfrommp3(String isfrommp3) {
        this.isfrommp3 = isfrommp3;
    }
    /**
     * The setter keeps the caller's list itself, so later edits to that list show up in this
     * draft. It is null when never set.
     */
    private ArrayList<Integer> effects;
    public ArrayList<Integer> getEffects() {
        return effects;
    }

    public void setEffects(ArrayList<Integer> effects) {
        this.effects = effects;
    }


    /**
     * 同框相关信息
     */
    private String same_frame_fromvid;//来源vid
    /**
     * The same-frame fields stay null unless a caller sets them, whatever the video type.
     */
    private String sameFrameUserPos;//同框主 人的位置

    public String getSame_frame_fromvid() {
        return same_frame_fromvid;
    }

    public void setSame_frame_fromvid(String same_frame_fromvid) {
        this.same_frame_fromvid = same_frame_fromvid;
    }

    public String getSameFrameUserPos() {
        return sameFrameUserPos;
    }

    public void setSameFrameUserPos(String sameFrameUserPos) {
        this.sameFrameUserPos = sameFrameUserPos;
    }

    private Mp3Model mMp3Model;//音乐信息

    public Mp3Model getMp3Model() {
        return mMp3Model;
    }

    public void setMp3Model(Mp3Model mp3Model) {
        mMp3Model = mp3Model;
    }

    public static DraftsVideoConfig fromJson(String json) {
        // Delegates to the shared JsonHelper instance, which decides how null or malformed input
        // is handled.
        return JsonHelper.getInstance().fromJson(json,DraftsVideoConfig.class);
    }

    public static String toJsonString(DraftsVideoConfig config) {
        return JsonHelper.getInstance().toJson(config);
    }

    public static String getNewDraftFileName() {
        // Builds the name from "VID_", TimeUtils' compact date, an underscore and TimeUtils'
        // compact time, in that order.
        return "VID_"+ TimeUtils.getCompactDate() + "_" + TimeUtils.getCompactTime();
    }

    private String adjustPath;
    public String getAdjustPath() {
        return adjustPath;
    }

    public void setAdjustPath(String adjustPath) {
        this.adjustPath = adjustPath;
    }

    /**
     * 是否视频在发布了 保存当前状态
     */
    private boolean isPublished = false;

    /**
     * isPublished and isPublishClicked are separate flags, both false by default. Setting one
     * never changes the other.
     */
    public boolean isPublished() {
        return isPublished;
    }

    public void setPublished(boolean isPublished) {
        this.isPublished = isPublished;
    }


    /**
     * 用来区分 是点击发布按钮
     * false 视频 未点击发布
     * true 视频 点击发布
     */
    private boolean isPublishClicked = false;

    public boolean isPublishClicked() {
        return isPublishClicked;
    }

    public void setPublishClicked(boolean isPublishClicked) {
        this.isPublishClicked = isPublishClicked;
    }

    public VideoHeaderConfigModel getVideoHeader() {
        return videoHeader;
    }

    public void setVideoHeader(VideoHeaderConfigModel videoHeader) {
        this.videoHeader = videoHeader;
    }

    /**
     * 验证视频header配置
     */
    public boolean verifiVideoHeader() {
        // With videoHeader null, every check is skipped and the method returns true, so a draft
        // without a header passes.
        if (videoHeader != null) {
            // Reads all four sources first, then checks them in a fixed order: mask, front, back
            // image, then each input image by index.
            String maskPath = videoHeader.getMaskPath();
            String frontPath = videoHeader.getFrontPath();
            String backImagePath = videoHeader.getBackImagePath();
            ArrayList<String> inputImageList = videoHeader.getInputImageList();
            // A null or empty path counts as an unused source and is skipped. Only a non-empty
            // path whose file is absent fails the check.
            if (!TextUtils.isEmpty(maskPath)) {
                boolean isExist = FileUtils2.isFileExistsSafely(maskPath);
                if (!isExist) {
                    AppLogger.debug("verifiVideoHeader", "miss source maskPath : " + maskPath);
                    // Returns at the first missing file, so later paths are neither checked nor
                    // logged.
                    return false;
                }
            }

            if (!TextUtils.isEmpty(frontPath)) {
                boolean isExist = FileUtils2.isFileExistsSafely(frontPath);
                if (!isExist) {
                    AppLogger.debug("verifiVideoHeader", "miss source frontPath: " + frontPath);
                    return false;
                }
            }

            if (!TextUtils.isEmpty(backImagePath)) {
                boolean isExist = FileUtils2.isFileExistsSafely(backImagePath);
                if (!isExist) {
                    AppLogger.debug("verifiVideoHeader", "miss source backImagePath: " + backImagePath);
                    return false;
                }
            }
            // A null or empty image list passes this step.
            if (inputImageList != null && inputImageList.size() > 0) {
                for (int i = 0; i < inputImageList.size(); i++) {
                    // For example, with ["", "a.png"] and a.png absent, index 0 is skipped as
                    // empty, index 1 is logged as inputImageList[1], and false is returned.
                    if (!TextUtils.isEmpty(inputImageList.get(i))) {
                        boolean isExist = FileUtils2.isFileExistsSafely(inputImageList.get(i));
                        if (!isExist) {
                            AppLogger.debug("verifiVideoHeader", "miss source inputImageList[" + i + "]: " + inputImageList.get(i));
                            return false;
                        }
                    }
                }
            }
        }
        // Reached when the header is null or when every non-empty path exists.
        return true;
    }

    /**
     * These are the codes stored in headerType. headerType itself starts at 0, which is none of
     * these three.
     */
    public static final int VIDEO_HEAER_TYPE_FRONT = 1;
    public static final int VIDEO_HEAER_TYPE_NONE = 2;
    public static final int VIDEO_HEAER_TYPE_BACK = 3;

    /**
     * 视频头类型
     * 1.front;2.none;3.back
     */
    private int headerType;

    public int getHeaderType() {
        return headerType;
    }

    public void setHeaderType(int headerType) {
        this.headerType = headerType;
    }

    /**
     * 额外参数
     */
    private String extras;

    /**
     * extras is a free-form string; this class neither builds nor parses it.
     */
    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    /**
     * Returns null for a null draft. Types 2 and 4 both map to "upload", and any type without a
     * case, such as 0 or 5, leaves the result null.
     */
    public static String getEventVideoPType(DraftsVideoConfig video) {
        String type = null;
        if (video == null) return type;
        // The case labels are the literal values of the VIDEO_TYPE_* constants, so changing a
        // constant's value does not update this switch.
        switch (video.getVideoType()) {
            case 1:
                type = "show";
                break;
            case 2:
                type = "upload";
                break;
            case 3:
                type = "lite";
                break;
            case 4:
                type = "upload";
                break;
            case 6:
                type = "photo";
                break;
        }
        return type;
    }

}
