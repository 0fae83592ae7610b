/*
 * Stores and reads A/B experiment assignments in a private SharedPreferences file, where each
 * experiment name maps to a variant string. applyExperimentModel and applyExperimentForKey walk
 * the field name/value pairs of a model, keep the text after the last hyphen of each value, and
 * write it through setExperimentValue under an upper-cased key prefixed with KEY_. The boolean
 * getters read one key back through getExperimentValue, which normalises the key the same way and
 * falls back to "old" unless a caller passes another default, then compare the result with a
 * variant such as "new", "new1" or "on". A second group compares the stored registration time with
 * a cached cutoff to decide whether the user counts as new, and that result gates fitness ads.
 */
package com.bokecc.basic.utils.experiment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.model.ABParamModel;

import java.util.ArrayList;

/**
 * Everything is static and keeps no in-memory state, so each call reads or writes the preferences
 * file afresh and sees the latest applied value.
 */
public class ABParamManager {

    private final static String TAG = ABParamManager.class.getSimpleName();

    /**
     * Each constant's name() is used as the stored key; since it already starts with KEY_, it is
     * stored unchanged, e.g. KEY_PUSH_SDK stays "KEY_PUSH_SDK".
     */
    public enum ExperimentKeys {
        KEY_KEEPLIVE(),//保活
        KEY_BIG_PLAYPAGE_USEFUL(),//大屏详情页，添加功能区
        KEY_PUSH_SDK(),//推送sdk
        KEY_DOWNLOAD_PAGE_RESTRUCTURE(),//下载界面重构
        KEY_PLAY_PAGE_HEAD_AD(),//瀑布流顶部领跳位广告
        KEY_RECORD_CONFIG(),//新拍摄控件相关配置
        KEY_REC_REASON_RELATED(),
        KEY_FOLLOWDANCE_THROWINGEND(),
        KEY_TAB_ICON(),
        KEY_APP_LOG_SWITCH(),
        KEY_APP_RECORD_ORITATION(),
        KEY_ADTEST_PLAQUE(),
        KEY_QUIT_POP_AD_NEW(),//退出挽留弹窗升级
        KEY_LOGIN_OPTIMIZE(),//登录概率优化
        KEY_FOLLOWDANCE_VIDEO_CONTENT(),//我要跟拍-视频内容优化
        KEY_DOWNLOAD_DANCE_PLAY(),//下载刷视频按钮
        KEY_DOWNLOAD_LIST_RANK(),//下载列表排版调整
        KEY_DOWNLOAD_SPLIT_TAB(),//缓存页拆分模块
        KEY_PLAY_PAGE_EXPLORE_NEWUSER(),//播放页面-右划视频列表-广告批次 -new
        KEY_PLAY_PAGE_EXPLORE_OLDUSER(),//播放页面-右划视频列表-广告批次 -old
        KEY_DOWNLOAD_PLAY_OPTIMIZE(),//缓存页播放优化

        KEY_DANCE_QUITING_AD(),
        KEY_DANCE_REST_AD(),
        KEY_DANCE_QUITTED_AD(),
        KEY_DANCE_PAUSE_AD(),
        KEY_DANCE_FEED_AD(),
        KEY_DANCE_BUBBLE_AD(),
        KEY_MYPAGE_DOWN_MODULE(),
        KEY_DOWNLOAD_AD_HEAD(),
        KEY_DOWNLOAD_AD_TAIL(),
        KEY_DOWNPAGE_PAUSE_AD(),//下载页面-暂停位广告

        KEY_NEWUSER_INTEREST_LABEL2,//新用户第一次进主页引导样式优化
        KEY_NEWUSER_FEED_BUTTON(),//首页feed按钮有无

        KEY_FOLLOW_PAGE_FRAME(),//跟着跳页面框架
        KEY_PLAY_PAGE_MULTI_HEAD_AD(),//瀑布流广告
        KEY_NEWUSER_FEED_SIMPLE_NEW(),//简化版feed -new
        KEY_DOWNLOAD_VIDEO_CACHE(),//下载跟缓存合并改为直接缓存
        KEY_DOWNPAGE_FEED(),//下载页面feed流

        KEY_VIDEO_RANK(),//视频源做推荐
        KEY_DOWNPAGE_HIDE_SEND_NEW(),//下载页面-自动隐藏消息帖按钮（new用户）
        KEY_DOWNPAGE_HIDE_SEND_OLD(),//下载页面-自动隐藏消息帖按钮（old用户）
        KEY_DOWNLOAD_NEXT_BUTTON(),//下载缓存-队列页面-加下一个按钮
        KEY_PLAY_ENDPAGE_VIDEO(),//播放页面-播放完成-出视频列表
        KEY_FEED_VIDEO_TAG(),//feed流视频打标签
        KEY_VIDEO_RESULT_RANK(),//视频结果页排序

        KEY_FAVPAGE_ADD_FEED(),//我的收藏页面
        KEY_HISTORYPAGE_ADD_FEED(),//最近播放页面
        KEY_FEEDUI_OPTIMIZE();//shortvideo feed ui优化

    }

    /**
     * Every read and write in this class opens this same file name in MODE_PRIVATE, so changing it
     * would orphan all stored assignments.
     */
    private static String PREFS_NAME = "ab_profile";

    /**
     * With nothing stored, both checks fall back to true: the restructure key defaults to "new"
     * and the migrated flag defaults to true, so a fresh install returns true.
     */
    public static boolean needsDownloadMigration() {
        return isDownloadPageRestructure() && isNewDownloadMigrated(true);
    }

    /**
     * Raw payload kept under its own key, separate from per-experiment values; returns an empty
     * string when never set.
     */
    public static String getExperimentData() {
        return GlobalApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString("KEY_EXPERIMENT_DATA", "");
    }

    public static void setExperimentData(String data) {
        SharedPreferences.Editor editor = GlobalApplication.getAppContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // This key already carries the KEY_ prefix and bypasses setExperimentValue, so it is not
        // upper-cased or re-prefixed.
        editor.putString("KEY_EXPERIMENT_DATA", data);
        editor.apply();
    }

    /**
     * Unset experiments read as "old", so any getter comparing with "new" is false until a value
     * arrives.
     */
    public static String getExperimentValue(String key) {
        return getExperimentValue(key, "old");
    }

    private static String getExperimentValue(String key, String defValue) {
        SharedPreferences sharedPreferences = GlobalApplication.getAppContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Keys are normalised the same way as in setExperimentValue: "push_sdk" and "KEY_push_sdk"
        // both read "KEY_PUSH_SDK", while a lowercase "key_push" does not match the prefix and
        // becomes "KEY_KEY_PUSH".
        return key.startsWith("KEY_") ? sharedPreferences.getString(key.toUpperCase(), defValue)
                : sharedPreferences.getString("KEY_" + key.toUpperCase(), defValue);
    }

    /**
     * Uses the same prefix and upper-casing rule as getExperimentValue, so a value written with a
     * field name like "push_sdk" is found later by the enum name KEY_PUSH_SDK; apply() updates
     * memory at once and writes to disk in the background.
     */
    public static void setExperimentValue(String key, String value) {
        SharedPreferences.Editor editor = GlobalApplication.getAppContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (key.startsWith("KEY_")) {
            editor.putString(key.toUpperCase(), value);
        } else {
            editor.putString("KEY_" + key.toUpperCase(), value);
        }
        editor.apply();
        AppLogger.debug(TAG, "key:KEY_" + key.toUpperCase() + ",value:" + value);
    }

    /**
     * Each non-empty field value is split on "-" and only the last piece is stored, e.g.
     * "exp-12-new" stores "new" under KEY_ plus the upper-cased field name; a value with no hyphen
     * yields one piece and is skipped, leaving any earlier stored value in place.
     */
    public static void applyExperimentModel(ABParamModel model) {
        ArrayList<Pair<String, Object>> list = TextFormatUtils.getFieldPairs(model);
        for (Pair<String, Object> item : list) {
            if (null != item.second && !TextUtils.isEmpty(item.second.toString())) {
                String[] parts = item.second.toString().split("-");
                if (parts.length > 1) {
                    setExperimentValue(item.first.toString(), parts[parts.length - 1]);
                }
            }
        }
    }

    /**
     * Handles one experiment only; an enum-style key is turned back into a field name so it can
     * match the model's field names.
     */
    public static void applyExperimentForKey(String key, ABParamModel model) {
        ArrayList<Pair<String, Object>> list = TextFormatUtils.getFieldPairs(model);
        if (key.startsWith("KEY_")) {
            // "KEY_PUSH_SDK" becomes "push_sdk"; a key without the prefix is compared exactly as
            // given, without lowercasing.
            key = key.substring(4).toLowerCase();
        }
        for (Pair<String, Object> item : list) {
            // Null field names are skipped here before the comparison.
            if (null != item.first && key.equals(item.first.toString())) {
                if (null != item.second && !TextUtils.isEmpty(item.second.toString())) {
                    String[] parts = item.second.toString().split("-");
                    if (parts.length > 1) {
                        // Same last-piece rule as applyExperimentModel: a value with no hyphen is
                        // ignored.
                        setExperimentValue(item.first.toString(), parts[parts.length - 1]);
                    }
                }
                // Stops at the first field whose name matches, whether or not a value was written.
                break;
            }

        }
    }

    public static boolean isNeverEnabled() {
        // Constant false; it reads no stored data.
        return false;
    }

    public static String getKeepLiveConfig() {
        return getExperimentValue(ExperimentKeys.KEY_KEEPLIVE.name());
    }

    public static boolean isDownloadSplitTab() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_DOWNLOAD_SPLIT_TAB.name()));
    }

    public static boolean isDownloadListRank() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_DOWNLOAD_LIST_RANK.name()));
    }

    public static boolean isMypageDownModule() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_MYPAGE_DOWN_MODULE.name()));
    }

    public static boolean isNewuserFeedButton() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_NEWUSER_FEED_BUTTON.name()));
    }

    public static String getRecordConfig() {
        return getExperimentValue(ExperimentKeys.KEY_RECORD_CONFIG.name());
    }

    private static String getPushSdkValue() {
        return getExperimentValue(ExperimentKeys.KEY_PUSH_SDK.name());
    }

    public static boolean isPushSdkEnabled() {
        return TextUtils.equals("new", getPushSdkValue());
    }

    //消息贴新下载页面1
    public static boolean isDownpageHideSendNew1() {
        // The new1/new2 pair share one key, so at most one of them can be true at a time; the same
        // holds for the old pair below.
        return TextUtils.equals("new1", getExperimentValue(ExperimentKeys.KEY_DOWNPAGE_HIDE_SEND_NEW.name()));
    }

    //消息贴新下载页面2
    public static boolean isDownpageHideSendNew2() {
        return TextUtils.equals("new2", getExperimentValue(ExperimentKeys.KEY_DOWNPAGE_HIDE_SEND_NEW.name()));
    }

    //消息贴老下载页面1
    public static boolean isDownpageHideSendOld1() {
        return TextUtils.equals("new1", getExperimentValue(ExperimentKeys.KEY_DOWNPAGE_HIDE_SEND_OLD.name()));
    }

    //消息贴老下载页面2
    public static boolean isDownpageHideSendOld2() {
        return TextUtils.equals("new2", getExperimentValue(ExperimentKeys.KEY_DOWNPAGE_HIDE_SEND_OLD.name()));
    }

    public static boolean isAppLogSwitchOn() {
        // Defaults to "off" rather than "old", so an unset key gives false; only the exact value
        // "on" enables it.
        return TextUtils.equals("on", getExperimentValue(ExperimentKeys.KEY_APP_LOG_SWITCH.name(), "off"));
    }

    public static boolean isAppRecordOrientationOn() {
        return TextUtils.equals("on", getExperimentValue(ExperimentKeys.KEY_APP_RECORD_ORITATION.name(), "off"));
    }

    public static boolean isDownloadDancePlay() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_DOWNLOAD_DANCE_PLAY.name()));
    }

    public static boolean isDownloadVideoCache() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_DOWNLOAD_VIDEO_CACHE.name()));
    }

    public static boolean isLoginOptimize() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_LOGIN_OPTIMIZE.name()));
    }

    public static boolean isDownloadPageRestructure() {
        // Unlike the other flags, this one defaults to "new", so the restructured download page is
        // on until a different value is stored.
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_DOWNLOAD_PAGE_RESTRUCTURE.name(), "new"));
    }

    public static boolean isFollowDanceThrowingEnd() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_FOLLOWDANCE_THROWINGEND.name()));
    }

    /**
     * Stored as a boolean, not a variant string, and read back by isNewDownloadMigrated.
     */
    public static void setNewDownloadMigrated(boolean isMigrated) {
        SharedPreferences.Editor editor = GlobalApplication.getAppContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("KEY_NEW_DOWNLOAD_MIGRATED", isMigrated);
        editor.apply();
    }

    public static boolean isNewDownloadMigrated(boolean isMigrate) {
        SharedPreferences sharedPreferences = GlobalApplication.getAppContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The caller's argument is returned only when the flag has never been written.
        return sharedPreferences.getBoolean("KEY_NEW_DOWNLOAD_MIGRATED", isMigrate);
    }

    public static boolean isDownloadPlayOptimize() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_DOWNLOAD_PLAY_OPTIMIZE.name()));
    }

    public static boolean isMainlinkNewUser() {
        // Reads the registration time from AppPrefs.
        return isRegisteredAfterMainlinkTime(AppPrefs.getUserRegisterTime(GlobalApplication.getAppContext()));
    }

    /**
     * The registration time is expected in seconds as a decimal string.
     */
    public static boolean isRegisteredAfterMainlinkTime(String registerTime) {
        if (TextUtils.isEmpty(registerTime)) {
            // A missing registration time is treated as a new user.
            return true;
        }
        long targetTime = AppPrefs.getFitNewUserFlag(GlobalApplication.getAppContext());
        // A stored cutoff of 0 means none is cached yet, so the fixed cutoff is parsed once and
        // saved, and later calls read the cached value.
        if (targetTime == 0) {
            targetTime = TimeUtils.parseDateTimeMillis("2020-08-26 23:00:00");
            AppPrefs.setFitNewUserFlag(GlobalApplication.getAppContext(), targetTime);
        }
        try {
            // Seconds are scaled to milliseconds to match the cutoff, e.g. "1600000000" becomes
            // 1600000000000; a non-numeric string throws and falls through to return true.
            long r = Long.valueOf(registerTime) * 1000;
            AppLogger.info(TAG, "mainlink userRegisterTime " + TimeUtils.formatDateTime(r) + " targetTime " + TimeUtils.formatDateTime(targetTime));
            // Strictly later only: a registration exactly at the cutoff counts as not new.
            return (r > targetTime ? true : false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isInterestNewUserByRegisterTime(String registerTime) {
        if (TextUtils.isEmpty(registerTime)) {
            return true;
        }
        // Same scheme as isRegisteredAfterMainlinkTime, but with its own cached cutoff and
        // preference flag, so the two cutoffs never share storage.
        long targetTime = AppPrefs.getInterestNewUserFlag(GlobalApplication.getAppContext());
        if (targetTime == 0) {
            targetTime = TimeUtils.parseDateTimeMillis("2020-11-11 22:00:00");
            AppPrefs.setInterestNewUserFlag(GlobalApplication.getAppContext(), targetTime);
        }
        try {
            long r = Long.valueOf(registerTime) * 1000;
            AppLogger.info(TAG, "isInterestNewUser userRegisterTime " + TimeUtils.formatDateTime(r) + " targetTime " + TimeUtils.formatDateTime(targetTime));
            AppLogger.info(TAG, "isInterestNewUser userRegisterTime " + r + " targetTime " + targetTime);
            // Strictly later than the cutoff; a registration exactly at the cutoff returns false.
            return (r > targetTime ? true : false);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.info(TAG, "isInterestNewUser userRegisterTime Exception");
        }
        // Reached only after a parse failure, which is treated as a new user.
        return true;
    }

    public static boolean isMainlinkNewUserAlias() {
        return isMainlinkNewUser();
    }

    public static boolean isNonMainlinkUserFlagged() {
        // Requires the user not to be a mainlink-new user and the stored fit-user tag to be
        // exactly 1.
        return !isMainlinkNewUser()
                && AppPrefs.getFitUserTag(GlobalApplication.getAppContext()) == 1;
    }

    public static boolean isDanceQuitingAd() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_DANCE_QUITING_AD.name()));
    }

    public static boolean isDanceRestAd() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_DANCE_REST_AD.name()));
    }

    public static boolean isDanceQuittedAd() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_DANCE_QUITTED_AD.name()));
    }

    public static boolean isDancePauseAd() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_DANCE_PAUSE_AD.name()));
    }

    public static boolean isDanceBubbleAd() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_DANCE_BUBBLE_AD.name()));
    }

    //新用户第一次进主页引导样式优化 new1
    public static boolean isInterestTagNew1() {
        String value = getExperimentValue(ExperimentKeys.KEY_NEWUSER_INTEREST_LABEL2.name());
        AppLogger.info(TAG, " isInterestTagNew1 value " + value);
        return "new1".equals(value);
    }

    //新用户第一次进主页引导样式优化 new2
    public static boolean isInterestTagNew2() {
        String value = getExperimentValue(ExperimentKeys.KEY_NEWUSER_INTEREST_LABEL2.name());
        AppLogger.info(TAG, " isInterestTagNew2 value " + value);
        return "new2".equals(value);
    }

    //跟着跳页面框架
    public static boolean isFollowPageFrame() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_FOLLOW_PAGE_FRAME.name()));
    }

    public static boolean isVideoRank() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_VIDEO_RANK.name()));
    }

    public static boolean isDownloadNextButton() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_DOWNLOAD_NEXT_BUTTON.name()));
    }

    public static boolean isPlayEndpageVideo() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_PLAY_ENDPAGE_VIDEO.name()));
    }

    public static boolean isVideoResultRank() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_VIDEO_RESULT_RANK.name()));
    }

    public static boolean isFeedVideoTag() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_FEED_VIDEO_TAG.name()));
    }



    /**
     *
     * @return 返回video_rank的实验接入情况-> 0:老模式，1：视频源做推荐，2：结果页排序
     */
    public static int getVideoRankMode() {
        // Result-page ranking is checked first, so when both keys are "new" the mode is 2.
        if (isVideoResultRank()) {
            return 2;
        } else if (isVideoRank()) {
            return 1;
        } else {
            return 0;
        }
    }

    //我的收藏页面
    public static boolean isFavpageAddFeed() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_FAVPAGE_ADD_FEED.name()));
    }

    //最近播放页面
    public static boolean isHistorypageAddFeed() {
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_HISTORYPAGE_ADD_FEED.name()));
    }

    //shortvideo feed ui优化 new1
    public static boolean isFeedUiOptimize1() {
        return "new1".equals(getExperimentValue(ExperimentKeys.KEY_FEEDUI_OPTIMIZE.name()));
    }

    //shortvideo feed ui优化 new2
    public static boolean isFeedUiOptimize2() {
        return "new2".equals(getExperimentValue(ExperimentKeys.KEY_FEEDUI_OPTIMIZE.name()));
    }

    //shortvideo feed ui优化 new3
    public static boolean isFeedUiOptimize3() {
        return "new3".equals(getExperimentValue(ExperimentKeys.KEY_FEEDUI_OPTIMIZE.name()));
    }

    // Experiment switches under the other names callers use.

    public static String getParamValue(String key) {
        // Same as getExperimentValue(key), including the "old" default and the key normalisation.
        return getExperimentValue(key);
    }

    public static String getParam(String key) {
        // Identical to getParamValue.
        return getExperimentValue(key);
    }








    /**
     * Fitness ads show to the users the fitness part is on for: mainlink-new users and flagged
     * older ones.
     */
    public static boolean isFitnessAdEnabled() {
        // The two conditions cannot both be true because the second requires the user not to be
        // mainlink-new, so this equals isMainlinkNewUser() or a fit-user tag of 1.
        return isMainlinkNewUserAlias() || isNonMainlinkUserFlagged();
    }

    /** The big play page (VideoPlayActivity) instead of DancePlayActivity. */
    public static boolean useVideoPlayActivity() {
        // True only when the stored value for KEY_BIG_PLAYPAGE_USEFUL is exactly "new"; unset
        // reads "old" and gives false.
        return "new".equals(getExperimentValue(ExperimentKeys.KEY_BIG_PLAYPAGE_USEFUL.name()));
    }
}
