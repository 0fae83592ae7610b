package com.bokecc.basic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bokecc.basic.rpc.AppConfig;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.xmpush.UMessageModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.model.LocalPushModel;
import com.ixdatia.datasdk.model.RecordConfig;
import com.ixdatia.datasdk.model.SearchKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppPrefs {

    /**
     * Names of the preference files. A key can only be read back from the file it was written to,
     * so a getter and its setter must open the same name. Most methods below use profilePrefsName,
     * and the same key string in two different files holds two unrelated values.
     */
    private static String profilePrefsName = "profile";
    private static String ratePrefsName = "rate";
    private static String commentPrefsName = "comment_content";
    private static String messagePrefsName = "message_comment_content";
    private static String feedbackPrefsName = "feedback_content";
    private static String otherPrefsName = "profile_other";
    private static String tdlogPrefsName = "profile_tdlog";
    private static String searchPrefsName = "profile_search_history";
    private static String startPrefsName = "profile_start";

    /**
     * Reads false until setOpenTeam has stored a value. The key is a plain string, so the flag is
     * shared by every account on the device rather than kept per user.
     */
    public static boolean isOpenTeam(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getBoolean("KEY_OPEN_TEAM", false);
    }

    public static void setOpenTeam(Context context, boolean openTeam) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_OPEN_TEAM", openTeam);
        editor.apply();
    }

    /**
     * Reads false until setCbPersonalise stores a value, so personalisation counts as off while
     * the key is missing.
     */
    public static boolean isCbPersonalise(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getBoolean("KEY_CB_PERSONALISE", false);
    }

    public static void setCbPersonalise(Context context, boolean cbPersonalise) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_CB_PERSONALISE", cbPersonalise);
        editor.apply();
    }

    /**
     * Reads false while the key is missing. The setter below stores its boolean under this same
     * key in the profile file.
     */
    public static boolean isShowImmersionAnimSmallAd(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getBoolean("KEY_SHOW_IMMERSIONANIM_SMALL_AD", false);
    }

    public static void setShowImmersionAnimSmallAd(Context context, boolean cbPersonalise) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_SHOW_IMMERSIONANIM_SMALL_AD", cbPersonalise);
        editor.apply();
    }

    /**
     * Separate key from the "_AD" variant above. Both default to false, and each setter writes
     * only its own key.
     */
    public static boolean isShowImmersionAnimSmall(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getBoolean("KEY_SHOW_IMMERSIONANIM_SMALL", false);
    }

    public static void setShowImmersionAnimSmall(Context context, boolean cbPersonalise) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_SHOW_IMMERSIONANIM_SMALL", cbPersonalise);
        editor.apply();
    }

    /**
     * This class has no dedicated setter for this key. setPrefBoolean with the same key string
     * writes it, because both methods open the profile file.
     */
    public static boolean isAutoPlayNextMusic(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_AUTO_PLAY_NEXT_MUSIC", false);
    }

    /**
     * Unlike most flags here, this one defaults to true, so it reads true until
     * setNeedGetTest(false) has been stored.
     */
    public static boolean isNeedGetTest(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_NEEDGET_TEST", true);
    }

    public static void setNeedGetTest(Context context, boolean needgetTest) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_NEEDGET_TEST", needgetTest);
        editor.apply();
    }

    /**
     * Returns 0 until setNeedGetOaid stores a number. The step counter below is a separate key
     * with the same default.
     */
    public static int getNeedGetOaid(Context context) {
        return context.getSharedPreferences(profilePrefsName, 0).getInt("KEY_NEED_GET_OAID", 0);
    }

    public static void setNeedGetOaid(Context context, int needgetOaid) {
        SharedPreferences.Editor edit = context.getSharedPreferences(profilePrefsName, 0).edit();
        edit.putInt("KEY_NEED_GET_OAID", needgetOaid);
        edit.apply();
    }

    public static int getNeedGetOaidStep(Context context) {
        return context.getSharedPreferences(profilePrefsName, 0).getInt("KEY_NEED_GET_OAID_STEP", 0);
    }

    public static void setNeedGetOaidStep(Context context, int needgetOaidStep) {
        SharedPreferences.Editor edit = context.getSharedPreferences(profilePrefsName, 0).edit();
        edit.putInt("KEY_NEED_GET_OAID_STEP", needgetOaidStep);
        edit.apply();
    }

    /**
     * Returns an empty string while unset, so callers have to treat "" as "no value" instead of
     * null.
     */
    public static String getSkipPower(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_SKIP_POWER", "");
    }

    public static void setSkipPower(Context context, String skippower) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_SKIP_POWER", skippower);
        editor.apply();
    }

    /**
     * The time is kept as whatever string the caller passes, and no parsing happens here. It reads
     * "" before the first set.
     */
    public static String getUserRegisterTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_USER_REGISTER_TIME", "");
    }

    public static void setUserRegisterTime(Context context, String time) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_USER_REGISTER_TIME", time);
        editor.apply();
    }

    /**
     * Returns "" until setHomeBottomIcon stores a value.
     */
    public static String getHomeBottomIcon(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_HOME_BOTTOM_ICON", "");
    }

    public static void setHomeBottomIcon(Context context, String icon) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_HOME_BOTTOM_ICON", icon);
        editor.apply();
    }

    /**
     * Reads false until the setter stores true, so a missing key counts as "not yet shown".
     */
    public static boolean isHasShowPrivateAlertNew(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_HAS_SHOW_PRIVATE_ALERT_NEW", false);
    }

    public static void setHasShowPrivateAlertNew(Context context, boolean hasShowPrivateAlertNew) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_HAS_SHOW_PRIVATE_ALERT_NEW", hasShowPrivateAlertNew);
        editor.apply();
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public static boolean isMessageAuto(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_MESSAGE_AUTO", false);
    }

    public static void setMessageAuto(Context context, boolean MessageAuto) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_MESSAGE_AUTO", MessageAuto);
        editor.apply();
    }

    /**
     * Stores whatever string the setter is given. It returns "" while unset, and nothing here
     * checks that the text is a valid address.
     */
    public static String getUserAvatarFrameH5(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("USER_AVATAR_FRAME_H5", "");
    }

    public static void setUserAvatarFrameH5(Context context, String url) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("USER_AVATAR_FRAME_H5", url);
        editor.apply();
    }

    /**
     * The last time is stored as a caller-formatted string and defaults to "", so a caller
     * comparing it with the current time must handle the empty case first.
     */
    public static String getLastShowTipsOpenNotify(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_LAST_SHOW_TIPS_OPEN_NOTIFY", "");
    }

    public static void setLastShowTipsOpenNotify(Context context, String lastTime) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_LAST_SHOW_TIPS_OPEN_NOTIFY", lastTime);
        editor.apply();
    }

    //专家模式首次弹窗
    public static boolean isHasStartExpert(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        // The try covers building the per-user key as well as the read. Any exception, including a
        // ClassCastException when the key holds a non-boolean value, is printed and the method
        // falls through to return false. The setter below has no such guard.
        try {
            return preferences.getBoolean("KEY_HAS_START_EXPERT" + AccountUtils.getUserId(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setHasStartExpert(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_HAS_START_EXPERT" + AccountUtils.getUserId(), flag);
        editor.apply();
    }

    /**
     * Uses the application context from GlobalApplication instead of a caller's Context. The key
     * is suffixed with the user id, so each id keeps its own counter, and the counter starts at 0.
     */
    public static int getPracticePublishTip() {
        Context context = GlobalApplication.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getInt("KEY_PRACTICE_PUBLISH_TIP" + AccountUtils.getUserId(), 0);
    }

    public static void setPracticePublishTip(int value) {
        Context context = GlobalApplication.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_PRACTICE_PUBLISH_TIP" + AccountUtils.getUserId(), value);
        editor.apply();
    }

    //专家模式红点
    public static boolean isHasExpertRedTab(Context context) {
        // Per-user flag: the key ends with AccountUtils.getUserId(), so a different id reads false
        // until its own value is set.
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_HAS_EXPERT_RED_TAB" + AccountUtils.getUserId(), false);
    }

    public static void setHasExpertRedTab(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_HAS_EXPERT_RED_TAB" + AccountUtils.getUserId(), flag);
        editor.apply();
    }

    /**
     * The key joins "KEY_TAB", tabName and the user id with no separator. For example, tab "a1"
     * for id "2" and tab "a" for id "12" both give "KEY_TABa12" and share one value. The default
     * is false.
     */
    public static boolean isTabShown(Context context, String tabName) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_TAB" + tabName + AccountUtils.getUserId(), false);
    }

    public static void setTabShown(Context context, String tabName, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_TAB" + tabName + AccountUtils.getUserId(), flag);
        editor.apply();
    }

    /**
     * Unlike the red-tab flag above, this id is stored under one device-wide key. It reads ""
     * until set.
     */
    public static String getExpertRedId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_EXPERT_RED_ID", "");
    }

    public static void setExpertRedId(Context context, String id) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_EXPERT_RED_ID", id);
        editor.apply();
    }

    /**
     * Defaults to false. The key is shared across accounts.
     */
    public static boolean isExpertShowTip(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_EXPERT_SHOW_TIP", false);
    }

    public static void setExpertShowTip(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_EXPERT_SHOW_TIP", flag);
        editor.apply();
    }

    /**
     * Defaults to 1f instead of 0 when nothing has been stored, so a caller that multiplies by
     * this value keeps sizes unchanged until a scale is saved.
     */
    public static float getTextScale(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getFloat("KEY_TEXT_SCALE", 1f);
    }

    public static void setTextScale(Context context, float scale) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("KEY_TEXT_SCALE", scale);
        editor.apply();
    }

    /**
     * Integer status that reads 0 until setBuglyApplySuccess stores another value.
     */
    public static int getBuglyApplySuccess(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getInt("KEY_BUGLY_APPLY_SUCCESS", 0);
    }

    public static void setBuglyApplySuccess(Context context, int success) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_BUGLY_APPLY_SUCCESS", success);
        editor.apply();
    }

    /**
     * Time kept as a caller-formatted string. It is "" until first written.
     */
    public static String getCloseFeedAdTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_CLOSE_FEED_AD_TIME", "");
    }

    public static void setCloseFeedAdTime(Context context, String time) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_CLOSE_FEED_AD_TIME", time);
        editor.apply();
    }

    /**
     * Integer switch that reads 0 until set.
     */
    public static int getShowFeedAd(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getInt("KEY_SHOW_FEED_AD", 0);
    }

    public static void setShowFeedAd(Context context, int show) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_SHOW_FEED_AD", show);
        editor.apply();
    }

    /**
     * Returns null in two cases: when the key is missing or empty, and when JsonHelper throws
     * while parsing the stored text, which is printed and swallowed. Callers must check for null
     * before using the config.
     */
    public static RecordConfig getRecordConfig(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        String data = preferences.getString("KEY_RECORD_CONFIG", "");
        if (!TextUtils.isEmpty(data)) {
            try {
                return JsonHelper.getInstance().fromJson(data, RecordConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Stores the raw string without checking it, so malformed JSON only shows up later, when
     * getRecordConfig returns null for it.
     */
    public static void setRecordConfig(Context context, String recordconfig) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_RECORD_CONFIG", recordconfig);
        editor.apply();
    }

    /**
     * Note the default is the string "0", not "". Callers comparing against "0" see the same
     * result for "never set" and "set to 0".
     */
    public static String getAlbumVideoUpdate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_ALBUM_VIDEO_UPDATE", "0");
    }

    public static void setAlbumVideoUpdate(Context context, String update) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_ALBUM_VIDEO_UPDATE", update);
        editor.apply();
    }

    /**
     * Generic string read from the profile file with default "0". getPrefString reads the same
     * file but defaults to "", so the two give different results for the same missing key.
     */
    public static String getStringByKey(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString(key, "0");
    }

    public static void setStringByKey(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Integer that reads 0 until set. The "_NEW" key is separate from any other key with a similar
     * name.
     */
    public static int getPlayShareTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getInt("KEY_PLAY_SHARE_TIME_NEW", 0);
    }

    public static void setPlayShareTime(Context context, int count) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_PLAY_SHARE_TIME_NEW", count);
        editor.apply();
    }

    /**
     * Long value that reads 0 until set. It is device-wide, while the matching count below is kept
     * per user id.
     */
    public static long getAddThemeActiveTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getLong("KEY_ADD_THEME_ACTIVE_TIME", 0);
    }

    public static void setAddThemeActiveTime(Context context, long count) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("KEY_ADD_THEME_ACTIVE_TIME", count);
        editor.apply();
    }

    /**
     * Per-user counter: the key ends with the user id and reads 0 for any id that has not stored a
     * value yet.
     */
    public static int getAddThemeActiveCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getInt("KEY_ADD_THEME_ACTIVE_COUNT" + AccountUtils.getUserId(), 0);
    }

    public static void setAddThemeActiveCount(Context context, int count) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_ADD_THEME_ACTIVE_COUNT" + AccountUtils.getUserId(), count);
        editor.apply();
    }

    /**
     * Note the argument order: value comes before key, the reverse of setStringByKey(context, key,
     * value). This class has no generic long getter.
     */
    public static void setLongByKey(Context context, long value, String key) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Kept as a string, not a boolean. It reads "" until set, so callers must compare text.
     */
    public static String getShareIsLogin(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_SHARE_IS_LOGIN", "");
    }

    public static void setShareIsLogin(Context context, String isLogin) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_SHARE_IS_LOGIN", isLogin);
        editor.apply();
    }

    /**
     * Opaque string stored as given. It reads "" until set.
     */
    public static String getBags(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_BAGS", "");
    }

    public static void setBags(Context context, String bag) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_BAGS", bag);
        editor.apply();
    }

    /**
     * Removes the key only from the profile file. getSearchTopKeyword and setSearchTopKeyword use
     * the search history file, so a keyword stored there is left in place. The contains check
     * avoids opening an editor when there is nothing to remove.
     */
    public static void clearSearchTopKeyword() {
        Context context = GlobalApplication.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        if (preferences.contains("KEY_SEARCH_TOP_KEYWORD")) {
            preferences.edit().remove("KEY_SEARCH_TOP_KEYWORD").apply();
        }
    }

    /**
     * Reads from the search history file, not the profile file, and returns "" until
     * setSearchTopKeyword stores a keyword.
     */
    public static String getSearchTopKeyword(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(searchPrefsName, 0);
        return preferences.getString("KEY_SEARCH_TOP_KEYWORD", "");
    }

    public static void setSearchTopKeyword(Context context, String keyword) {
        SharedPreferences preferences = context.getSharedPreferences(searchPrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_SEARCH_TOP_KEYWORD", keyword);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isHomeDownloadRed(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_HOME_DOWNLOAD_RED", false);
    }

    public static void setHomeDownloadRed(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_HOME_DOWNLOAD_RED", flag);
        editor.apply();
    }

    /**
     * Stored separately from getBags under its own key. It reads "" until set.
     */
    public static String getPostBags(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_POST_BAGS", "");
    }

    public static void setPostBags(Context context, String bag) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_POST_BAGS", bag);
        editor.apply();
    }

    /**
     * String flag that defaults to "0" rather than "".
     */
    public static String getDraftRedPoint(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_DRAFT_RED_POINT", "0");
    }

    public static void setDraftRedPoint(Context context, String draftRedPoint) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_DRAFT_RED_POINT", draftRedPoint);
        editor.apply();
    }

    /**
     * Returns "" until setLonginIp stores a value. The key name is used as it stands.
     */
    public static String getLonginIp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_LONGIN_IP", "");
    }

    public static void setLonginIp(Context context, String Ip) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_LONGIN_IP", Ip);
        editor.apply();
    }

    /**
     * Date kept as a caller-formatted string. It reads "" until first written.
     */
    public static String getShowNotifyDialogDate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_SHOW_NOTIFYDIALOG_DATE", "");
    }

    public static void setShowNotifyDialogDate(Context context, String date) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_SHOW_NOTIFYDIALOG_DATE", date);
        editor.apply();
    }

    public static boolean isRecordedMic(Context context) {
        context.getSharedPreferences(profilePrefsName, 0);
        return false;
    }

    public static void setRecordedMic(Context context, boolean recored) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_RECROED_MIC", recored);
        editor.apply();
    }

    /**
     * The string holds one ",id%" run per recorded id, in the order they were appended. It is ""
     * when nothing has been recorded.
     */
    public static String getZanVideoId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_ZAN_VIDEO_ID", "");

    }

    /**
     * Trims the stored string first, then appends ",id%". For example, "" plus "5" gives ",5%",
     * and then "9" gives ",5%,9%". Nothing checks whether the id is already present, so repeated
     * calls store it again. isZanVideo still reports it once.
     */
    public static void appendZanVideoId(Context context, String id) {
        String zanId = getZanVideoId(context);
        zanId = trimIdList(zanId, 1000, 100);
        zanId += "," + id + "%";
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_ZAN_VIDEO_ID", zanId);
        editor.apply();

    }

    /**
     * Same trim-then-append steps as the Context overload, but run on the application context from
     * GlobalApplication.
     */
    public static void appendZanVideoId(String id) {
        String zanId = getZanVideoId(GlobalApplication.getAppContext());
        zanId = trimIdList(zanId, 1000, 100);
        zanId += "," + id + "%";
        SharedPreferences preferences = GlobalApplication.getAppContext().getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_ZAN_VIDEO_ID", zanId);
        editor.apply();
    }

    public static String getZanTopicId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_ZAN_TOPIC_ID", "");
    }

    /**
     * Same ",id%" format and trimming as the video list, but under a separate key, so video and
     * topic ids never mix.
     */
    public static void appendZanTopicId(Context context, String id) {
        String zanId = getZanTopicId(context);
        zanId = trimIdList(zanId, 1000, 100);
        zanId += "," + id + "%";
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_ZAN_TOPIC_ID", zanId);
        editor.apply();
    }

    /**
     * When the string is longer than 17 * size characters, it drops the first count * 17 + 1
     * characters. With size 1000 and count 100, strings up to 17000 characters are kept whole, and
     * a 17005-character string loses its first 1701 characters, leaving 15304. The cut is by
     * character count, not by entry, so the kept text can start partway through an entry. That
     * fragment no longer matches ",id%" in isZanVideo, while every later whole entry still does.
     * Null input returns null.
     */
    private static String trimIdList(String zanId, int size, int count) {
        if (zanId == null) {
            return null;
        }
        if (zanId.length() > 17 * size) {
            return zanId.substring(count * 17 + 1);
        }
        return zanId;
    }

    /**
     * Wraps the id in "," and "%" so that only whole entries match. With ",12%,123%", id "12"
     * looks for ",12%" and is found, while id "1" looks for ",1%" and is not. An empty stored list
     * or an empty id returns false before any search.
     */
    public static boolean isZanVideo(Context context, String id) {
        String zanId = getZanVideoId(context);
        if (TextUtils.isEmpty(zanId))
            return false;
        if (TextUtils.isEmpty(id))
            return false;
        if (zanId.contains("," + id + "%"))
            return true;
        return false;
    }

    /**
     * Same check as the Context overload, run against the application context.
     */
    public static boolean isZanVideo(String id) {
        String zanId = getZanVideoId(GlobalApplication.getAppContext());
        if (TextUtils.isEmpty(zanId))
            return false;
        if (TextUtils.isEmpty(id))
            return false;
        if (zanId.contains("," + id + "%"))
            return true;
        return false;
    }

    /**
     * Same whole-entry match as isZanVideo, but against the topic list key.
     */
    public static boolean isZanTopic(Context context, String id) {
        String zanId = getZanTopicId(context);
        if (TextUtils.isEmpty(zanId))
            return false;
        if (TextUtils.isEmpty(id))
            return false;
        if (zanId.contains("," + id + "%"))
            return true;
        return false;
    }

    /**
     * A null context returns "" here instead of throwing. The other methods in this class call
     * getSharedPreferences on the context directly and would throw a NullPointerException.
     */
    public static String getUserAgent(Context context) {
        if (context == null)
            return "";
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getString("KEY_USER_AGENT", "");
    }

    public static void setUserAgent(Context context, String userAgent) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_USER_AGENT", userAgent);
        editor.apply();
    }

    /**
     * Token stored as given. It reads "" until set.
     */
    public static String getXgToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getString("KEY_XG_TOKEN", "");
    }

    public static void setXgToken(Context context, String xgToken) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_XG_TOKEN", xgToken);
        editor.apply();
    }

    /**
     * Comma-joined history built by appendShareVid. It reads "" when empty.
     */
    public static String getShareVid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getString("share_vid", "");
    }

    /**
     * Appends "," + vid with no limit and no duplicate check, so the string only grows. The first
     * call on an empty value gives ",vid", so the stored text always starts with a comma once
     * written.
     */
    public static void appendShareVid(Context context, String vid) {
        String history = getShareVid(context) + "," + vid;
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("share_vid", history);
        editor.apply();

    }

    public static String getWatchVid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getString("watch_vid", "");
    }

    /**
     * Same unbounded comma append as appendShareVid, but under the watch_vid key.
     */
    public static void appendWatchVid(Context context, String vid) {
        String history = getWatchVid(context) + "," + vid;
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("watch_vid", history);
        editor.apply();

    }

    /**
     * Falls back to AppConfig.imageHost, read at call time, whenever no host has been stored.
     */
    public static String getImageUrl(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getString("imageurl", AppConfig.imageHost);
    }

    public static void setImageUrl(Context context, String imageurl) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("imageurl", imageurl);
        editor.apply();
    }

    /**
     * Returns "" until setMobileNo stores a value.
     */
    public static String getMobileNo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getString("mobileno", "");
    }

    public static void setMobileNo(Context context, String mobileno) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mobileno", mobileno);
        editor.apply();
    }

    /**
     * Returns "" until setZone stores a value.
     */
    public static String getZone(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getString("zone", "");
    }

    public static void setZone(Context context, String zone) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("zone", zone);
        editor.apply();
    }

    /**
     * String flag that defaults to "0".
     */
    public static String getSdScanFlag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getString("sd_scan_flag", "0");
    }

    public static void setSdScanFlag(Context context, String flag) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sd_scan_flag", flag);
        editor.apply();
    }

    /**
     * Falls back to AppConfig.audioHost when no value has been stored.
     */
    public static String getMp3Url(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getString("mp3url", AppConfig.audioHost);
    }

    public static void setMp3Url(Context context, String mp3url) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mp3url", mp3url);
        editor.apply();
    }

    /**
     * This class has no setter for buy_url. The key reads "" unless setPrefString or
     * setStringByKey writes it under that name.
     */
    public static String getBuyUrl(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getString("buy_url", "");
    }

    /**
     * Falls back to AppConfig.hdHost when the key is missing.
     */
    public static String getTdhdUrl(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getString("tdhd_url", AppConfig.hdHost);
    }

    public static void setTdhdUrl(Context context, String url) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("tdhd_url", url);
        editor.apply();
    }

    /**
     * Returns "" until setShareImageUrl stores a value.
     */
    public static String getShareImageUrl(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getString("shareimageurl", "");
    }

    public static void setShareImageUrl(Context context, String shareimageurl) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("shareimageurl", shareimageurl);
        editor.apply();
    }

    /**
     * Returns "" until setShareUrl stores a value.
     */
    public static String getShareUrl(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getString("shareurl", "");
    }

    public static void setShareUrl(Context context, String shareurl) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("shareurl", shareurl);
        editor.apply();
    }

    /**
     * Falls back to a fixed date-time string instead of "", so callers get a non-empty value even
     * before setActivityPauseTime has run.
     */
    public static String getActivityPauseTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getString("activity_pause_time", "2016-01-01 00:00:00");
    }

    public static void setActivityPauseTime(Context context, String activityPauseTime) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("activity_pause_time", activityPauseTime);
        editor.apply();
    }

    /**
     * Defaults to 10 when unset. The unit is whatever callers store.
     */
    public static int getPlayTimeoutTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getInt("KEY_PLAY_TIMEOUT_TIME", 10);
    }

    public static void setPlayTimeoutTime(Context context, int time) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_PLAY_TIMEOUT_TIME", time);
        editor.apply();
    }

    /**
     * Defaults to 1, while the tiny-video camera below defaults to 0, so the two recorders start
     * with different camera values.
     */
    public static int getLastCamera(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getInt("KEY_LAST_CAMERA", 1);
    }

    public static void setLastCamera(Context context, int camera) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_LAST_CAMERA", camera);
        editor.apply();
    }

    /**
     * Separate key from getLastCamera, with default 0.
     */
    public static int getLastTinyCamera(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getInt("KEY_LAST_TINY_CAMERA", 0);
    }

    public static void setLastTinyCamera(Context context, int camera) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_LAST_TINY_CAMERA", camera);
        editor.apply();
    }

    /**
     * Defaults to true, so the flag reads on until setLastTinyCountTime(false) is stored.
     */
    public static boolean isLastTinyCountTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_LAST_TINY_COUNT_TIME", true);
    }

    public static void setLastTinyCountTime(Context context, boolean camera) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_LAST_TINY_COUNT_TIME", camera);
        editor.apply();
    }

    /**
     * The default depends on beautyType: "tinyvideo" gives false, while "xiuwu" and any other
     * value, including null, give true. The key is suffixed with beautyType, so each type keeps
     * its own stored choice. A null type is turned into the suffix "null" by string concatenation.
     */
    public static boolean isRecordMirror(Context context, String beautyType) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        boolean defaultValue = true;
        if ("xiuwu".equals(beautyType)) {
            defaultValue = true;
        } else if ("tinyvideo".equals(beautyType)) {
            defaultValue = false;
        }

        return preferences.getBoolean("KEY_LAST_RECORD_MIRROR_" + beautyType, defaultValue);
    }

    public static void setRecordMirror(Context context, String beautyType, boolean mirror) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_LAST_RECORD_MIRROR_" + beautyType, mirror);
        editor.apply();
    }

    /**
     * Returns "" until setIsNewUser stores a value.
     */
    public static String getIsNewUser(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_IS_NEWUSER", "");
    }

    /**
     * Takes no Context and writes through the application context, while the getter uses the
     * caller's. Both reach the same profile file.
     */
    public static void setIsNewUser(String IsNewUser) {
        Context context = GlobalApplication.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_IS_NEWUSER", IsNewUser);
        editor.apply();
    }

    /**
     * Cancel time kept as a caller-formatted string. It is "" until set.
     */
    public static String getAutoUpdateCancelTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_AUTO_UPDATE_CANCEL_TIME", "");
    }

    public static void setAutoUpdateCancelTime(Context context, String cancelTime) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_AUTO_UPDATE_CANCEL_TIME", cancelTime);
        editor.apply();
    }

    /**
     * Integer marker that reads 0 until set. The key name is used as it stands.
     */
    public static int getFirstAudioVolume(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getInt("KEY_ISFRIST_AUDIO_VOLUME", 0);
    }

    public static void setFirstAudioVolume(Context context, int isFrist) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_ISFRIST_AUDIO_VOLUME", isFrist);
        editor.apply();
    }

    /**
     * Message count that reads 0 until set.
     */
    public static int getMessageNum(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getInt("KEY_MESSAGE_NUM", 0);
    }

    public static void setMessageNum(Context context, int num) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_MESSAGE_NUM", num);
        editor.apply();
    }

    /**
     * Defaults to false until setGuide stores a value.
     */
    public static boolean isGuide(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("guide", false);
    }

    /**
     * The Boolean parameter is unboxed for putBoolean, so passing null throws a
     * NullPointerException.
     */
    public static void setGuide(Context context, Boolean guide) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("guide", guide);
        editor.apply();
    }

    /**
     * Uses the application context and defaults to the string "0".
     */
    public static String getDownloadPathFlag() {
        Context context = GlobalApplication.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_DOWNLOAD_PATH_FLAG", "0");
    }

    public static void setDownloadPathFlag(String flag) {
        Context context = GlobalApplication.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_DOWNLOAD_PATH_FLAG", flag);
        editor.apply();
    }

    /**
     * Returns "" while no path has been stored, so callers must treat empty as "no custom path".
     */
    public static String getDownloadPath() {
        Context context = GlobalApplication.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_DOWNLOAD_PATH", "");
    }

    public static void setDownloadPath(String flag) {
        Context context = GlobalApplication.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_DOWNLOAD_PATH", flag);
        editor.apply();
    }

    /**
     * Returns "" until setShareTitle stores a value.
     */
    public static String getShareTitle(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getString("sharetitle", "");
    }

    public static void setShareTitle(Context context, String title) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sharetitle", title);
        editor.apply();
    }

    /**
     * Falls back to a fixed host string when nothing has been stored.
     */
    public static String getShareHost(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getString("sharehost", "http://share.ixdatia.com");
    }

    public static void setShareHost(Context context, String host) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sharehost", host);
        editor.apply();
    }

    /**
     * Returns "" until setShareContent stores a value.
     */
    public static String getShareContent(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getString("sharecontent", "");
    }

    public static void setShareContent(Context context, String content) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sharecontent", content);
        editor.apply();
    }

    /**
     * This class has no getter for KEY_LAST_SMSTYPE. getPrefString can read it from the same file.
     */
    public static void setLastSmsType(Context context, String smsType) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_LAST_SMSTYPE", smsType);
        editor.apply();
    }

    /**
     * Splits the stored comma list. For example, "1,2" gives ["1","2"], and split drops trailing
     * empty parts, so "1,2," gives the same two items. A non-empty result comes from
     * Arrays.asList, a fixed-size list where add and remove throw UnsupportedOperationException.
     * The empty case returns a resizable ArrayList.
     */
    public static List<String> getSmsLoop(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        String loop = preferences.getString("sms_loop", "");
        List<String> loopList = new ArrayList<String>();
        if (!TextUtils.isEmpty(loop)) {
            loopList = Arrays.asList(loop.split(","));
        }
        return loopList;
    }

    public static void setSmsLoop(Context context, String loop) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        // A null or empty loop is replaced by "1,2", so after any call to setSmsLoop, getSmsLoop
        // returns at least those two items.
        if (TextUtils.isEmpty(loop)) {
            loop = "1,2";
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sms_loop", loop);
        editor.apply();
    }

    /**
     * Falls back to a fixed address string when no callback has been stored.
     */
    public static String getUpdateCallback(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getString("updatecallback", "http://www.example.com");
    }

    public static void setUpdateCallback(Context context, String callback) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("updatecallback", callback);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isTinySongGenre(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_TINY_SONG_GENRE", false);
    }

    public static void setTinySongGenre(Context context, boolean tinySongGenre) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_TINY_SONG_GENRE", tinySongGenre);
        editor.apply();
    }

    /**
     * Defaults to true, so the camera background reads as on until setCameraBackground(false) is
     * stored.
     */
    public static boolean isCameraBackground(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_CAMERA_BACKGROUND", true);
    }

    public static void setCameraBackground(Context context, boolean background) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_CAMERA_BACKGROUND", background);
        editor.apply();
    }

    /**
     * Removes every key in the feedback file in one apply(). Keys in the profile file are not
     * touched.
     */
    public static void clearFeedbackPrefs() {
        Context context = GlobalApplication.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(feedbackPrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * The comment file holds a single draft under one key, so each setCommentContent replaces the
     * previous text.
     */
    public static String getCommentContent(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(commentPrefsName, 0);
        return preferences.getString("commentcontent", "");
    }

    public static void setCommentContent(Context context, String content) {
        SharedPreferences preferences = context.getSharedPreferences(commentPrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("commentcontent", content);
        editor.apply();
    }

    /**
     * Clears the whole comment file, including the commentcontent draft.
     */
    public static void clearCommentPrefs() {
        Context context = GlobalApplication.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(commentPrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Has the same effect as clearCommentPrefs: the whole comment file is cleared.
     */
    public static void clearCommentCache() {
        Context context = GlobalApplication.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(commentPrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();

    }

    public static void setSearchHistory(Context context, List<SearchKey> keywords) {
        SharedPreferences preferences = context.getSharedPreferences(searchPrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        // A null list is stored as "", which getSearchHistory reads back as an empty list. Any
        // other list is written as Gson JSON into the search history file.
        editor.putString("KEY_SEARCH_HISTORY_NEW", keywords != null ? new Gson().toJson(keywords) : "");
        editor.apply();
    }

    /**
     * 迁移旧历史
     */
    public static void migrateSearchHistory(Context context) {
        // Acts only when the profile file still has the key. A non-empty value is copied into the
        // search history file, overwriting anything already there, and then removed from the
        // profile file. An empty old value is left in place, so contains stays true and the same
        // check runs again on every call. The two writes go to different files through separate
        // apply() calls.
        try {
            SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
            if (!preferences.contains("KEY_SEARCH_HISTORY_NEW")) {
                return;
            }

            String data = preferences.getString("KEY_SEARCH_HISTORY_NEW", "");
            if (!TextUtils.isEmpty(data)) {

                SharedPreferences searchPreferences = context.getSharedPreferences(searchPrefsName, 0);
                SharedPreferences.Editor editor = searchPreferences.edit();
                editor.putString("KEY_SEARCH_HISTORY_NEW", data);
                editor.apply();

                SharedPreferences.Editor profileEditor = preferences.edit();
                profileEditor.remove("KEY_SEARCH_HISTORY_NEW");
                profileEditor.apply();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    public static List<SearchKey> getSearchHistory(Context context) {
        try {
            // Returns a mutable list that is empty when the key is missing, empty, or holds text
            // Gson rejects with JsonSyntaxException. It reads only the search history file, so
            // entries still waiting in the profile file appear only after migrateSearchHistory.
            SharedPreferences preferences = context.getSharedPreferences(searchPrefsName, 0);
            String data = preferences.getString("KEY_SEARCH_HISTORY_NEW", "");
            ArrayList<SearchKey> newArrayList = new ArrayList<>();
            if (!TextUtils.isEmpty(data)) {
                // The TypeToken subclass carries the generic element type so Gson builds SearchKey
                // objects rather than maps. A null result from Gson is replaced by an empty list,
                // so callers never get null.
                newArrayList = new Gson().fromJson(data, new TypeToken<ArrayList<SearchKey>>() {
                }.getType());
                if (newArrayList == null) {
                    newArrayList = new ArrayList<>();
                }
            }
            return newArrayList;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * String that defaults to "0" rather than "".
     */
    public static String getLastLoginWay(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_LAST_LOGIN_WAY", "0");
    }

    public static void setLastLoginWay(Context context, String way) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_LAST_LOGIN_WAY", way);
        editor.apply();
    }

    /**
     * Removes KEY_START from the profile file only. getStart and setStart use the separate start
     * file, so their value is left as it is.
     */
    public static void clearStartKey() {
        Context context = GlobalApplication.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        if (preferences.contains("KEY_START")) {
            preferences.edit().remove("KEY_START").apply();
        }
    }

    /**
     * Reads from the start file, not the profile file, and returns "" until setStart has run.
     */
    public static String getStart(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(startPrefsName, 0);
        return preferences.getString("KEY_START", "");
    }

    public static void setStart(Context context, String start) {
        SharedPreferences preferences = context.getSharedPreferences(startPrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_START", start);
        editor.apply();
    }

    /**
     * Per-user string: the key ends with the user id, so each id keeps its own contacts text, and
     * the text reads "" when unset.
     */
    public static String getContacts(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_CONTACTS" + AccountUtils.getUserId(), "");
    }

    public static void setContacts(Context context, String contacts) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_CONTACTS" + AccountUtils.getUserId(), contacts);
        editor.apply();
    }

    /**
     * Per-user count with the same key suffix rule as getContacts. It defaults to 0.
     */
    public static int getContactsNum(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getInt("KEY_CONTACTS_NUM" + AccountUtils.getUserId(), 0);
    }

    public static void setContactsNum(Context context, int num) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_CONTACTS_NUM" + AccountUtils.getUserId(), num);
        editor.apply();
    }

    /**
     * Defaults to false until setHasKs50So stores a value.
     */
    public static boolean hasKs50So(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_HAS_KS50_SO", false);
    }

    public static void setHasKs50So(Context context, boolean setted) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_HAS_KS50_SO", setted);
        editor.apply();
    }

    /**
     * Defaults to false. The setter below chains edit, put and apply in one expression.
     */
    public static boolean hasAgora10So(Context context) {
        return context.getSharedPreferences(profilePrefsName, 0).getBoolean("KEY_HAS_AGORA10_SO", false);
    }

    public static void setHasAgora10So(Context context, boolean setted) {
        context.getSharedPreferences(profilePrefsName, 0).edit()
                .putBoolean("KEY_HAS_AGORA10_SO", setted).apply();
    }

    /**
     * Defaults to false until setHasSense6112So stores a value.
     */
    public static boolean hasSense6112So(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_HAS_SENSE_SO_6112", false);
    }

    public static void setHasSense6112So(Context context, boolean setted) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_HAS_SENSE_SO_6112", setted);
        editor.apply();
    }

    /**
     * Defaults to false and stays at the last stored value until it is set again.
     */
    public static boolean hasHttpError(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_HAS_HTTP_ERROR", false);
    }

    public static void setHasHttpError(Context context, boolean error) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_HAS_HTTP_ERROR", error);
        editor.apply();
    }


    /**
     * Static cache of video JSON strings, newest first, filled only by loadRecentVideos. Writes go
     * straight to the "save" file and do not update this list, so it matches the stored ring only
     * right after a load.
     */
    static public List<String> recentVideos;

    /**
     * Replaces the cached list with a fresh read of the ring. The null check makes sure
     * recentVideos is a list after this call.
     */
    static public void loadRecentVideos(Context context) {
        recentVideos = readRecentVideos(context);
        if (recentVideos == null) {
            recentVideos = new ArrayList<String>();
        }
    }

    /**
     * Makes sure the cached list exists, then writes the model into the next ring slot. The cached
     * list itself is not changed here.
     */
    static private void saveRecentVideo(Context context, String videoModel) {
        if (recentVideos == null) {
            recentVideos = new ArrayList<String>();
        }
        writeRecentVideo(videoModel, context);
    }

    /**
     * Reloads the ring and maps each non-empty stored entry by its parsed title. If the new
     * model's title is already there, removeRecentVideo rewrites the ring without it. The model is
     * then written to the next slot, so re-adding a video moves it to the newest position instead
     * of keeping two copies. An empty videoModel skips the title check but is still written.
     */
    static public void addRecentVideo(String videoModel) {
        loadRecentVideos(GlobalApplication.getAppContext());
        if (recentVideos.size() > 0) {
            Map<String, String> uniqueTitle = new HashMap<String, String>();
            for (String video : recentVideos) {
                if (!TextUtils.isEmpty(video)) {
                    uniqueTitle.put(TDVideoModel.fromJson(video).getTitle(), video);
                }
            }
            if (!TextUtils.isEmpty(videoModel)) {
                TDVideoModel m = TDVideoModel.fromJson(videoModel);
                // Matching is by title only, so two different videos with the same title count as
                // one entry, and the older one is removed.
                if (uniqueTitle.size() > 0 && uniqueTitle.containsKey(m.getTitle())) {
                    removeRecentVideo(videoModel);
                }
            }
        }
        saveRecentVideo(GlobalApplication.getAppContext(), videoModel);
    }

    /**
     * Empty input is ignored before anything is loaded. Otherwise the method reloads the ring and
     * rebuilds it without the entry that has the given title.
     */
    static public void removeRecentVideo(String videoModel) {
        if (TextUtils.isEmpty(videoModel))
            return;
        loadRecentVideos(GlobalApplication.getAppContext());
        if (recentVideos.size() > 0) {
            Map<String, String> uniqueTitle = new LinkedHashMap<String, String>();
            // Walks the newest-first list from its end, so keys enter the LinkedHashMap oldest
            // first. When a title repeats, put keeps its first position but replaces the value
            // with the newer JSON.
            for (int i = recentVideos.size() - 1; i >= 0; --i) {
                String v = recentVideos.get(i);
                uniqueTitle.put(TDVideoModel.fromJson(v).getTitle(), v);
            }

            TDVideoModel m = TDVideoModel.fromJson(videoModel);
            if (uniqueTitle.size() > 0 && uniqueTitle.containsKey(m.getTitle())) {
                uniqueTitle.remove(m.getTitle());

                // Clearing the whole save file also removes the pointer, so it starts again at 0.
                // The survivors are then written oldest first into slots 0, 1, 2 and so on. For
                // example, newest-first [C, B, A] minus B is rewritten as path0=A, path1=C, with
                // the pointer at 2, so the order is kept.
                clearRecentVideos(GlobalApplication.getAppContext());
                Set<String> key = uniqueTitle.keySet();
                for (String k : key) {
                    saveRecentVideo(GlobalApplication.getAppContext(), uniqueTitle.get(k));
                }
            }
        }
    }

    // Reads the ring buffer of 50 entries backwards, starting at the write pointer
    static private List<String> readRecentVideos(Context context) {
        // The loop reads 51 slots: point, point-1 and so on, wrapping from 0 to 49, and finally
        // point again. After three writes (slots 0 to 2, pointer at 3), slot 3 is empty and path2,
        // path1, path0 are added newest first. When all 50 slots are full, slot point holds the
        // oldest entry and is read at both ends, giving 51 items. remove(0) then drops the first
        // copy, so the oldest entry appears once, at the end.
        List<String> recentVideos = new ArrayList<String>();
        SharedPreferences preferences = context.getSharedPreferences("save",
                0);
        int point = preferences.getInt("point", 0);
        for (int i = 0; i <= 50; ++i) {
            String model = preferences.getString("path" + point, null);
            if (model != null) {
                recentVideos.add(model);
            }

            if (point > 0) {
                --point;
            } else {
                // This branch runs only when point is 0, and (0 - 1 + 50) % 50 gives 49, the last
                // slot.
                point = (point - 1 + 50) % 50;
            }
        }
        if (recentVideos.size() > 50) {
            recentVideos.remove(0);
        }
        return recentVideos;
    }

    /**
     * Writes into the slot the pointer names and advances the pointer modulo 50 in the same
     * apply(), so slot and pointer change together. After slot 49 the next write goes to slot 0,
     * overwriting the oldest entry.
     */
    static private void writeRecentVideo(String model, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("save",
                0);
        int point = preferences.getInt("point", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("path" + point, model);
        editor.putInt("point", (point + 1) % 50);
        editor.apply();

    }

    /**
     * Clears every key in the save file, including the pointer, so the next write goes to slot 0.
     */
    static private void clearRecentVideos(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("save", 0);
        preferences.edit().clear().apply();
    }

    /**
     * Scroll position that reads 0 until set.
     */
    public static int getRecordFilterViewScroll(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getInt("KEY_RECORD_FILTER_VIEW_SCROLL", 0);
    }

    public static void setRecordFilterViewScroll(Context context, int scroll) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_RECORD_FILTER_VIEW_SCROLL", scroll);
        editor.apply();
    }

    /**
     * Per-user integer with default 0. The key name is used as it stands.
     */
    public static int getUserAccountGlod(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getInt("KEY_USER_ACCOUNT_GLOD" + AccountUtils.getUserId(), 0);
    }

    public static void setUserAccountGlod(Context context, int gold) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_USER_ACCOUNT_GLOD" + AccountUtils.getUserId(), gold);
        editor.apply();
    }

    /**
     * Per-user integer: each id reads 0 until it stores its own pay type.
     */
    public static int getLastPayType(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getInt("KEY_LAST_PAY_TYPE" + AccountUtils.getUserId(), 0);
    }

    public static void setLastPayType(Context context, int payType) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_LAST_PAY_TYPE" + AccountUtils.getUserId(), payType);
        editor.apply();
    }

    /**
     * String flag that reads "" until set.
     */
    public static String getIsAtApi(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_ISATAPI", "");
    }

    public static void setIsAtApi(Context context, String isAtApi) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_ISATAPI", isAtApi);
        editor.apply();
    }

    /**
     * Stores the header string as given, with no parsing or checks.
     */
    public static void setVideoHeader(Context context, String header) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_VIDEO_HEADER", header);
        editor.apply();
    }

    public static String getVideoHeader(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_VIDEO_HEADER", "");
    }

    /**
     * Stores a caller-built string. clearCamCurrentPosition below removes it, after which the
     * getter reads "" again.
     */
    public static void setCamCurrentPosition(Context context, String camIntentParam) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_EXTRA_CAMERA_CURRENTPOSITION", camIntentParam);
        editor.apply();
    }

    public static String getCamCurrentPosition(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_EXTRA_CAMERA_CURRENTPOSITION", "");
    }

    /**
     * Removes the key instead of writing "", so contains checks on the profile file see it as
     * absent.
     */
    public static void clearCamCurrentPosition(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("KEY_EXTRA_CAMERA_CURRENTPOSITION");
        editor.apply();
    }

    /**
     * Generic string read with default "". It can read any key in the profile file, but a key
     * written by a typed setter above, such as a boolean or int, makes getString throw a
     * ClassCastException.
     */
    public static String getPrefString(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString(name, "");
    }

    public static void setPrefString(Context context, String name, String value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, value);
        editor.apply();
    }

    /**
     * Generic boolean read with default false. Reading a key that was stored as another type
     * throws a ClassCastException.
     */
    public static boolean getPrefBoolean(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        return preferences.getBoolean(name, false);
    }

    public static void setPrefBoolean(Context context, String name, boolean on) {
        SharedPreferences preferences = context.getSharedPreferences(
                profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(name, on);
        editor.apply();
    }

    /**
     * Stores a caller-formatted string. The getter returns "" until it is set.
     */
    public static void setOneDayFirst(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_ONE_DAY_FIRST", value);
        editor.apply();
    }

    public static String getOneDayFirst(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_ONE_DAY_FIRST", "");
    }

    //录制美颜美型
    public static void setBeautyValueMore(Context context, String value) {
        // Stores an opaque string of values as given. It reads "" until set.
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_BEAUTY_VALUE_MORE", value);
        editor.apply();
    }

    public static String getBeautyValueMore(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_BEAUTY_VALUE_MORE", "");
    }

    /**
     * Separate key from the beauty values above. It reads "" until set.
     */
    public static void setGreenValueMore(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_GREEN_VALUE_MORE", value);
        editor.apply();
    }

    public static String getGreenValueMore(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_GREEN_VALUE_MORE", "");
    }

    //录制美颜美型
    public static void setRecordBeautyValue(Context context, String value) {
        // Kept under a different key from setBeautyValueMore and setLiveBeautyValue, so recording
        // and live settings do not overwrite each other.
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_RECORD_BEAUTY_VALUE", value);
        editor.apply();
    }

    public static String getRecordBeautyValue(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_RECORD_BEAUTY_VALUE", "");
    }

    //直播美颜美型
    public static void setLiveBeautyValue(Context context, String value) {
        // Separate key from the recording values above. It reads "" until set.
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_LIVE_BEAUTY_VALUE", value);
        editor.apply();
    }

    public static String getLiveBeautyValue(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_LIVE_BEAUTY_VALUE", "");
    }

    // 新用户意见调研

    public static void markNewUserSurveyShowed(Context context) {
        // Only ever stores true. No method in this class resets the key, so the survey counts as
        // shown from then on.
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_IS_NEW_USER_SURVEY_SHOWED", true);
        editor.apply();
    }

    /**
     * Defaults to false until markNewUserSurveyShowed runs.
     */
    public static boolean isNewUserSurveyShowed(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_IS_NEW_USER_SURVEY_SHOWED", false);
    }

    /**
     * Returns "" until setVideoInfoReport stores a report.
     */
    public static String getVideoInfoReport(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_VIDEO_INFO_REPORT", "");
    }

    public static void setVideoInfoReport(Context context, String value) {
        // Passes the value to AppLogger.info before storing it, so every saved report is also
        // logged.
        AppLogger.info("saveVideoReport", " report = " + value);
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_VIDEO_INFO_REPORT", value);
        editor.apply();
    }

    /**
     * String flag that reads "" until set.
     */
    public static String getRedPacketGuideFlag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_RED_PACKET_GUIDE_FLAG", "");
    }

    public static void setRedPacketGuideFlag(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_RED_PACKET_GUIDE_FLAG", value);
        editor.apply();
    }

    /**
     * Per-user flag: each id reads false until it stores its own value.
     */
    public static boolean isTeamBindWx(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_TEAM_BIND_WX_FLAG" + AccountUtils.getUserId(), false);
    }

    public static void setTeamBindWx(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_TEAM_BIND_WX_FLAG" + AccountUtils.getUserId(), flag);
        editor.apply();
    }

    //字符串本地推送
    public static List<LocalPushModel> getLocalPushList(Context context) {
        // Returns a mutable list of LocalPushModel that is empty when the key is missing or empty,
        // when Gson returns null, or when the text fails with JsonSyntaxException.
        try {
            SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
            String data = preferences.getString("KEY_LOCAL_PUSH", "");
            ArrayList<LocalPushModel> newArrayList = new ArrayList<>();
            if (!TextUtils.isEmpty(data)) {
                newArrayList = new Gson().fromJson(data, new TypeToken<ArrayList<LocalPushModel>>() {
                }.getType());
                if (newArrayList == null) {
                    newArrayList = new ArrayList<>();
                }
            }
            return newArrayList;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * A null list is stored as "", which getLocalPushList reads as empty. Each call replaces the
     * whole stored list.
     */
    public static void setLocalPushList(Context context, List<LocalPushModel> models) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_LOCAL_PUSH", models != null ? new Gson().toJson(models) : "");
        editor.apply();
    }

    //进行中推送
    public static List<UMessageModel> getOngoingPushList(Context context) {
        // Same parse pattern as getLocalPushList, but for UMessageModel items under a separate
        // key. Missing or malformed data gives an empty mutable list.
        try {
            SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
            String data = preferences.getString("KEY_ONGOING_PUSH", "");
            ArrayList<UMessageModel> newArrayList = new ArrayList<>();
            if (!TextUtils.isEmpty(data)) {
                newArrayList = new Gson().fromJson(data, new TypeToken<ArrayList<UMessageModel>>() {
                }.getType());
                if (newArrayList == null) {
                    newArrayList = new ArrayList<>();
                }
            }
            return newArrayList;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Replaces the whole stored list. Null is written as "", which reads back as empty.
     */
    public static void setOngoingPushList(Context context, List<UMessageModel> models) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_ONGOING_PUSH", models != null ? new Gson().toJson(models) : "");
        editor.apply();
    }

    /**
     * Stores the string as given. It reads "" until set.
     */
    public static void setIconH5Back(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_ICON_H5_BACK", value);
        editor.apply();
    }

    public static String getIconH5Back(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_ICON_H5_BACK", "");
    }

    /**
     * The key is "KEY_HOME_JINGANG_TIP" followed directly by id, so each id has its own
     * device-wide flag. A null id is turned into the suffix "null".
     */
    public static void setHomeJingangTip(Context context, String id,boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_HOME_JINGANG_TIP"+id, flag);
        editor.apply();
    }

    /**
     * Reads false for any id that has not been marked yet.
     */
    public static boolean isHomeJingangTip(Context context, String id) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_HOME_JINGANG_TIP"+id, false);
    }

    /**
     * Reads from the other file and casts the stored string set to HashSet. When nothing is
     * stored, the empty HashSet passed as the default is returned.
     */
    public static HashSet<String> getPushJobIds(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(otherPrefsName, 0);
        return (HashSet<String>) preferences.getStringSet("KEY_PUSH_JOB_ID", new HashSet<String>());
    }

    public static void setPushJobIds(Context context, HashSet<String> set) {
        SharedPreferences preferences = context.getSharedPreferences(otherPrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        // Once the set holds more than 20 ids, only those whose text contains the compact date
        // from TimeUtils.getCompactDate() are kept. For example, 21 ids of which 4 contain that
        // date leave 4 stored. The caller's set is cleared and refilled in place, so the caller
        // sees the pruned set too. Sets of 20 or fewer are stored unchanged.
        if (set.size() > 20) {
            String today = TimeUtils.getCompactDate();
            HashSet<String> list = new HashSet<>();
            for (String id : set) {
                if (id.contains(today)) {
                    list.add(id);
                }
            }
            set.clear();
            set.addAll(list);
        }
        editor.putStringSet("KEY_PUSH_JOB_ID", set);
        editor.apply();
    }

    /**
     * Defaults to false until setFirstSendFlower stores a value.
     */
    public static boolean isFirstSendFlower(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_FIRST_SEND_FLOWER_FLAG", false);
    }

    public static void setFirstSendFlower(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_FIRST_SEND_FLOWER_FLAG", flag);
        editor.apply();
    }

    /**
     * Separate key from the first-send flag above, also defaulting to false.
     */
    public static boolean isRankSendFlower(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_RANK_SEND_FLOWER_FLAG", false);
    }

    public static void setRankSendFlower(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_RANK_SEND_FLOWER_FLAG", flag);
        editor.apply();
    }

    //提示 存放小视频消息条数
    public static String getCountTinyVideoMessage(Context context) {
        // Count kept as a string, with default "0", so callers must parse it to do arithmetic.
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_COUNT_TINY_VIDEO_MESSAGE", "0");
    }

    public static void setCountTinyVideoMessage(Context context, String flag) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_COUNT_TINY_VIDEO_MESSAGE", flag);
        editor.apply();
    }

    /**
     * Defaults to false until the setter stores a value.
     */
    public static boolean isCameraPermissionGuideShow(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("camera_permission_guide_show", false);
    }

    public static void setCameraPermissionGuideShow(Context context, boolean isAgree) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("camera_permission_guide_show", isAgree);
        editor.apply();
    }

    /**
     * Per-user flag that reads false for any id that has not stored its own value.
     */
    public static boolean isUploadProtocal(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_UPLOAD_PROTOCAL" + AccountUtils.getUserId(), false);
    }

    public static void setUploadProtocal(Context context, boolean isAgree) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_UPLOAD_PROTOCAL" + AccountUtils.getUserId(), isAgree);
        editor.apply();
    }

    /**
     * Per-user string that reads "" until set for that id.
     */
    public static String getSendGiftHint(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_SEND_GIFT_HINT" + AccountUtils.getUserId(), "");
    }

    public static void setSendGiftHint(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_SEND_GIFT_HINT" + AccountUtils.getUserId(), value);
        editor.apply();
    }

    /**
     * Per-user flag that defaults to true, unlike most flags here, so it reads on until false is
     * stored for that id.
     */
    public static boolean isSendGiftBtn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_SEND_GIFT_BTN" + AccountUtils.getUserId(), true);
    }

    public static void setSendGiftBtn(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_SEND_GIFT_BTN" + AccountUtils.getUserId(), value);
        editor.apply();
    }

    /**
     * Per-user flag that defaults to false.
     */
    public static boolean isGoodsBuyTipDanceplay(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_GOODS_BUY_TIP_DANCEPLAY" + AccountUtils.getUserId(), false);
    }

    public static void setGoodsBuyTipDanceplay(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_GOODS_BUY_TIP_DANCEPLAY" + AccountUtils.getUserId(), value);
        editor.apply();
    }

    /**
     * Compares the account only with the last one stored. For example, A, then B, then A again
     * reports A as a first login the second time. TextUtils.equals treats two nulls as equal, but
     * since the stored default is "", a null account always gives true.
     */
    public static boolean isThirdAccountFirstLogin(Context context, String account) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        String last = preferences.getString("KEY_THIRD_ACCOUNT_FIRST_LOGIN", "");
        return !TextUtils.equals(account, last);
    }

    /**
     * Overwrites the single stored account, so only the latest account is remembered.
     */
    public static void setThirdAccountFirstLogin(Context context, String account) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_THIRD_ACCOUNT_FIRST_LOGIN", account);
        editor.apply();
    }

    /**
     * Returns "" until setCamIntentParam stores a value.
     */
    public static String getCamIntentParam(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_CAM_INTENT_PARAM", "");
    }

    public static void setCamIntentParam(Context context, String value) {
        // Logs the value through AppLogger.info before storing it.
        AppLogger.info("saveCamIntentParam", " report = " + value);
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_CAM_INTENT_PARAM", value);
        editor.apply();
    }

    /**
     * Stores the string as given. It reads "" until set.
     */
    public static void setIconGoodsEntrance(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_ICON_GOODS_ENTRANCE", value);
        editor.apply();
    }

    public static String getIconGoodsEntrance(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_ICON_GOODS_ENTRANCE", "");
    }

    /**
     * Separate key from the goods entrance above. It reads "" until set.
     */
    public static void setIconShopEntrance(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_ICON_SHOP_ENTRANCE", value);
        editor.apply();
    }

    public static String getIconShopEntrance(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_ICON_SHOP_ENTRANCE", "");
    }

    /**
     * Flag read by isDownloadMusicTip below, which defaults to false.
     */
    public static void setDownloadMusicTip(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_DOWNLOAD_MUSIC_TIP", flag);
        editor.apply();
    }

    public static boolean isDownloadMusicTip(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_DOWNLOAD_MUSIC_TIP", false);
    }

    /**
     * 滑动视频时长
     */
    public static void setPlaySlideTime(Context context, String time) {
        // Duration kept as a caller-formatted string. The getter below defaults to "-1".
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_PLAY_SLIDE_TIME", time);
        editor.apply();
    }

    /**
     * Defaults to "-1" rather than "", so callers can tell "never set" apart from a stored "0".
     */
    public static String getPlaySlideTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_PLAY_SLIDE_TIME", "-1");
    }

    /**
     * The parameter is named time but is stored under the count key. The getter defaults to "".
     */
    public static void setPlaySlideCount(Context context, String time) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_PLAY_SLIDE_COUNT", time);
        editor.apply();
    }

    public static String getPlaySlideCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_PLAY_SLIDE_COUNT", "");
    }

    /**
     * Integer counter with default 0, separate from the string count above.
     */
    public static int getPlayHasSlideCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getInt("KEY_PLAY_HAS_SLIDE_COUNT", 0);
    }

    public static void setPlayHasSlideCount(Context context, int count) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_PLAY_HAS_SLIDE_COUNT", count);
        editor.apply();
    }

    /**
     * Long value with default 0 until setPlaySlideDay stores one.
     */
    public static long getPlaySlideDay(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getLong("KEY_PLAY_SLIDE_DAY", 0);
    }

    public static void setPlaySlideDay(Context context, long count) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("KEY_PLAY_SLIDE_DAY", count);
        editor.apply();
    }

    //商城提示
    public static void setIconShopEntranceTip(Context context, String value) {
        // Stores the tip text as given. It reads "" until set.
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_ICON_SHOP_ENTRANCE_TIP", value);
        editor.apply();
    }

    public static String getIconShopEntranceTip(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_ICON_SHOP_ENTRANCE_TIP", "");
    }

    /**
     * Separate key from the tip above. It reads "" until set.
     */
    public static void setIconShopEntranceRedPoint(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_ICON_SHOP_ENTRANCE_RED_POINT", value);
        editor.apply();
    }

    public static String getIconShopEntranceRedPoint(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_ICON_SHOP_ENTRANCE_RED_POINT", "");
    }

    //商城别处
    public static void setIconShopEntranceRedPointOther(Context context, String value) {
        // A third key, distinct from both the tip and the red-point keys. It reads "" until set.
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_ICON_SHOP_ENTRANCE_RED_POINT_OTHER", value);
        editor.apply();
    }

    public static String getIconShopEntranceRedPointOther(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_ICON_SHOP_ENTRANCE_RED_POINT_OTHER", "");
    }

    /**
     * Per-user string: each id reads "" until it stores its own condition.
     */
    public static String getUploadVideoCondition(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_UPLOAD_VIDEO_CONDITION" + AccountUtils.getUserId(), "");
    }

    public static void setUploadVideoCondition(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_UPLOAD_VIDEO_CONDITION" + AccountUtils.getUserId(), value);
        editor.apply();
    }

    /**
     * Returns "" until setConfigH5ToScheme stores a value.
     */
    public static String getConfigH5ToScheme(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_CONFIG_H5_TO_SCHEME", "");
    }

    public static void setConfigH5ToScheme(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_CONFIG_H5_TO_SCHEME", value);
        editor.apply();
    }

    /**
     * 录制旋转提示
     */
    public static int getRecordRotateGuide(Context context) {
        // Integer that reads 0 until setRecordRotateGuide stores a value.
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getInt("KEY_RECORD_ROTATE_GUIDE", 0);
    }

    public static void setRecordRotateGuide(Context context, int value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_RECORD_ROTATE_GUIDE", value);
        editor.apply();
    }

    /**
     * 定位权限提示
     */
    public static boolean isLocationPermissionTip(Context context) {
        // Defaults to false until setLocationPermissionTip stores a value.
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_LOCATION_PERMISSION_TIP", false);
    }

    public static void setLocationPermissionTip(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_LOCATION_PERMISSION_TIP", value);
        editor.apply();
    }

    /**
     * typeScreen picks the key: 0 reads the main key, 1 reads the "_LOCAL" key, and any other
     * value returns null without reading. Null is also returned when the chosen key is missing.
     */
    public static String getPatchAdStrategy(Context context, int typeScreen) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        String result = null;
        if(typeScreen == 0) {
            result = preferences.getString("KEY_PATCH_AD_STRATEGY", null);
        } else if(typeScreen == 1) {
            result = preferences.getString("KEY_PATCH_AD_STRATEGY_LOCAL", null);
        }
        return result;
    }

    /**
     * typeScreen values other than 0 and 1 store nothing. apply() still runs on an empty edit.
     */
    public static void setPatchAdStrategy(Context context, String value, int typeScreen) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        if(typeScreen == 0)
            editor.putString("KEY_PATCH_AD_STRATEGY", value);
        else if(typeScreen == 1)
            editor.putString("KEY_PATCH_AD_STRATEGY_LOCAL", value);
        editor.apply();
    }

    /**
     * Defaults to 1 for both keys, and returns 1 for any other typeScreen value without reading.
     */
    public static int getPatchAdCount(Context context, int typeScreen) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        int value = 1;
        if(typeScreen == 0) {
            value = preferences.getInt("KEY_PATCH_AD_COUNT", 1);
        } else if(typeScreen == 1) {
            value = preferences.getInt("KEY_PATCH_AD_COUNT_LOCAL", 1);
        }
        return value;
    }

    /**
     * Same 0/1 key choice as setPatchAdStrategy. Other typeScreen values store nothing.
     */
    public static void setPatchAdCount(Context context, int value, int typeScreen) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        if(typeScreen == 0)
            editor.putInt("KEY_PATCH_AD_COUNT", value);
        else if(typeScreen == 1)
            editor.putInt("KEY_PATCH_AD_COUNT_LOCAL", value);
        editor.apply();
    }
    /**
     * Same 0/1 key choice with default 1. Any other typeScreen value returns 1.
     */
    public static int getPatchAdMaxCount(Context context, int typeScreen) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        int value = 1;
        if(typeScreen == 0) {
            value = preferences.getInt("KEY_PATCH_AD_MAX_COUNT", 1);
        } else if(typeScreen == 1) {
            value = preferences.getInt("KEY_PATCH_AD_MAX_COUNT_LOCAL", 1);
        }
        return value;
    }

    /**
     * Writes the max count under the key matching typeScreen. Values other than 0 or 1 change
     * nothing.
     */
    public static void setPatchAdMaxCount(Context context, int value, int typeScreen) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        if(typeScreen == 0)
            editor.putInt("KEY_PATCH_AD_MAX_COUNT", value);
        else if(typeScreen == 1)
            editor.putInt("KEY_PATCH_AD_MAX_COUNT_LOCAL", value);
        editor.apply();
    }

    /**
     * Returns "" until setBaiduAdSearchKey stores a value.
     */
    public static String getBaiduAdSearchKey(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_BAIDU_AD_SEARCH_KEY", "");
    }

    public static void setBaiduAdSearchKey(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_BAIDU_AD_SEARCH_KEY", value);
        editor.apply();
    }

    /**
     * Returns "" until setBaiduAdSearchResultFirst stores a value.
     */
    public static String getBaiduAdSearchResultFirst(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_BAIDU_AD_SEARCH_RESULT_FIRST", "");
    }

    public static void setBaiduAdSearchResultFirst(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_BAIDU_AD_SEARCH_RESULT_FIRST", value);
        editor.apply();
    }

    /**
     * Returns "" until setFitTabInfo stores a value.
     */
    public static String getFitTabInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getString("KEY_FIT_TAB_INFO", "");
    }

    public static void setFitTabInfo(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_FIT_TAB_INFO", value);
        editor.apply();
    }

    /**
     * Counter that reads 0 until set. The key name is used as it stands.
     */
    public static int getGiftBubbleCount(Context context) {
        return context.getSharedPreferences(profilePrefsName, 0).getInt("KEY_GIFT_BUDDLE_COUNT", 0);
    }

    public static void setGiftBubbleCount(Context context, int count) {
        context.getSharedPreferences(profilePrefsName, 0).edit().putInt("KEY_GIFT_BUDDLE_COUNT", count).apply();
    }

    /**
     * Counter that reads 0 until setGreenCount stores a value.
     */
    public static int getGreenCount(Context context) {
        return context.getSharedPreferences(profilePrefsName, 0).getInt("KEY_GREEN_COUNT", 0);
    }

    public static void setGreenCount(Context context, int count) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_GREEN_COUNT", count);
        editor.apply();
    }

    public static boolean isLiveRechargeWelfareShow(Context context) {
        String today = TimeUtils.getCurrentDate();
        String welfareValue = context.getSharedPreferences(profilePrefsName, 0).getString("KEY_LIVE_RECHARGE_WELFARE", "");
        // Since && binds tighter than ||, this reads as: empty, or (non-empty and not containing
        // today's date from TimeUtils.getCurrentDate()). markLiveRechargeWelfare stores that same
        // date, so after marking the result is false for the rest of that date and true again once
        // the date string changes.
        return TextUtils.isEmpty(welfareValue) || !TextUtils.isEmpty(welfareValue)
                && !welfareValue.contains(today);
    }

    /**
     * Stores today's date string, the same value isLiveRechargeWelfareShow searches for.
     */
    public static void markLiveRechargeWelfare(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_LIVE_RECHARGE_WELFARE", TimeUtils.getCurrentDate());
        editor.apply();
    }

    /**
     * Same once-per-date rule as isLiveRechargeWelfareShow, under a separate key. It is true when
     * empty or when the stored text lacks today's date.
     */
    public static boolean isLiveGiftBagRedShow(Context context) {
        String today = TimeUtils.getCurrentDate();
        String redValue = context.getSharedPreferences(profilePrefsName, 0).getString("KEY_LIVE_GIFT_BAG_RED", "");
        return TextUtils.isEmpty(redValue) || !TextUtils.isEmpty(redValue)
                && !redValue.contains(today);
    }

    /**
     * Stores today's date so isLiveGiftBagRedShow returns false until the date string changes.
     */
    public static void markLiveGiftBagRed(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_LIVE_GIFT_BAG_RED", TimeUtils.getCurrentDate());
        editor.apply();
    }

    /**
     * Only checks and never writes. It loads the stored set and returns whether data would be new.
     * sessionId is upper-cased for the key, so "ab" and "AB" share one set, and a null sessionId
     * throws a NullPointerException. If the stored text fails to parse, the check starts from an
     * empty set and returns true.
     */
    public static boolean addLiveCourseExitReminder(Context context, String sessionId, String data) {
        String remindData = context.getSharedPreferences(profilePrefsName, 0)
                .getString("KEY_LIVE_COURSE_EXIT_REMINDER_"+sessionId.toUpperCase(), "");
        HashSet<String> mReminderData = new HashSet<>();
        if(!TextUtils.isEmpty(remindData)) {
            try {
                mReminderData = new Gson().fromJson(remindData, new TypeToken<HashSet<String>>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mReminderData.add(data);
    }

    /**
     * Writes only when add reports data as new, so repeated data causes no write. If the stored
     * text fails to parse, the method starts from an empty set, and the saved set then holds only
     * the new data.
     */
    public static void saveLiveCourseExitReminder(Context context, String sessionId, String data) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        String key = "KEY_LIVE_COURSE_EXIT_REMINDER_"+sessionId.toUpperCase();
        String remindData = preferences.getString(key, "");
        HashSet<String> mReminderData = new HashSet<>();
        if(!TextUtils.isEmpty(remindData)) {
            try {
                mReminderData = new Gson().fromJson(remindData, new TypeToken<HashSet<String>>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(mReminderData.add(data)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, new Gson().toJson(mReminderData));
            editor.apply();
        }
    }

    /**
     * This class has no getter for KEY_FIT_USER_INFO. getPrefString can read it from the same
     * file.
     */
    public static void setFitUserInfo(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_FIT_USER_INFO", value);
        editor.apply();
    }

    /**
     * Reads a map from key to a millisecond time out of the tdlog file. A missing or empty value,
     * or an exception while parsing, gives an empty mutable map.
     */
    public static HashMap<String, Long> getTdlogOneDay(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(tdlogPrefsName, 0);
        String oneDayData = preferences.getString("KEY_TDLOG_ONEDAY", "");
        HashMap<String, Long> mOneDayData = new HashMap<>();
        if(!TextUtils.isEmpty(oneDayData)) {
            try {
                mOneDayData = new Gson().fromJson(oneDayData, new TypeToken<HashMap<String, Long>>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mOneDayData;
    }

    /**
     * Replaces the whole stored map in one write. A null map throws a NullPointerException at
     * toString.
     */
    public static void setTdlogOneDay(Context context, HashMap<String, Long> data) {
        SharedPreferences preferences = context.getSharedPreferences(tdlogPrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_TDLOG_ONEDAY", data.toString());
        editor.apply();
    }

    /**
     * Records a key at most once per day: when shouldTdlogRecord allows it, the map is read again,
     * the key's time is set to now, and the whole map is written back.
     */
    public static void recordTdlogDay(Context context, String key) {
        if(shouldTdlogRecord(context, key)) {
            HashMap<String, Long> mOneDayData = getTdlogOneDay(context);
            mOneDayData.put(key, new Date().getTime());
            setTdlogOneDay(context, mOneDayData);
        }
    }

    /**
     * Returns false only when the key is present and TimeUtils.isToday accepts its stored time.
     * Missing keys and keys stored on another day return true.
     */
    public static Boolean shouldTdlogRecord(Context context, String key) {
        HashMap<String, Long> mOneDayData = getTdlogOneDay(context);
        if(mOneDayData.size() > 0 && mOneDayData.containsKey(key)
                && TimeUtils.isToday(mOneDayData.get(key)))
            return false;
        return true;
    }

    /**
     * Long value that reads 0 until setFitQuestionTime stores one.
     */
    public static long getFitQuestionTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getLong("KEY_FIT_QUESTION_TIME", 0);
    }

    public static void setFitQuestionTime(Context context, long value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("KEY_FIT_QUESTION_TIME", value);
        editor.apply();
    }

    /**
     * Casts the stored string set to HashSet. When nothing is stored, the empty HashSet passed as
     * the default is returned.
     */
    public static HashSet<String> getLiveCourseCalendar(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return (HashSet<String>) preferences.getStringSet("KEY_LIVE_COURSE_CALENDAR", new HashSet<String>());
    }

    public static void addLiveCourseCalendar(Context context, String data) {
        // Copies the stored set into a new HashSet before adding, so the set returned by the store
        // is never changed in place and a new instance is written back. Adding data that is
        // already present leaves the stored content the same.
        HashSet<String> calendarData = new HashSet<>(getLiveCourseCalendar(context));
        calendarData.add(data);
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("KEY_LIVE_COURSE_CALENDAR", calendarData);
        editor.apply();
    }

    /**
     * Defaults to -1, so callers can tell "no tag" apart from 0. Every read is logged through
     * AppLogger.info.
     */
    public static int getFitUserTag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        int tag = preferences.getInt("KEY_FIT_USER_TAG", -1);
        AppLogger.info("mainlink", " loadFitUserTag " + tag);
        return tag;
    }

    /**
     * Stores the tag that getFitUserTag reads back.
     */
    public static void setFitUserTag(Context context, int value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_FIT_USER_TAG", value);
        editor.apply();
    }

    /**
     * Long value that reads 0 until set. The key suffix is used as it stands.
     */
    public static long getFitNewUserFlag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getLong("KEY_FIT_NEW_USER_FLAG_3", 0);
    }

    public static void setFitNewUserFlag(Context context, long value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("KEY_FIT_NEW_USER_FLAG_3", value);
        editor.apply();
    }

    /**
     * Stores the flag that isEnableFitScreen reads, which defaults to true.
     */
    public static void setEnableFitScreen(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_ENABLE_FIT_SCREEN", value);
        editor.apply();
    }

    /**
     * Defaults to true, so the feature reads as enabled until false is stored.
     */
    public static boolean isEnableFitScreen(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_ENABLE_FIT_SCREEN", true);
    }

    /**
     * Returns a boxed Boolean built from the primitive read, so the result is never null.
     */
    public static Boolean isMusicSendSwitch(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_MUSIC_SEND_SWITCH", false);
    }

    public static void setMusicSendSwitch(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_MUSIC_SEND_SWITCH", value);
        editor.apply();
    }

    /**
     * Boxed Boolean that is never null, with default false.
     */
    public static Boolean isMusicSendHide(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_MUSIC_SEND_HIDE", false);
    }

    public static void setMusicSendHide(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_MUSIC_SEND_HIDE", value);
        editor.apply();
    }

    /**
     * This class has no getter for this key. The Boolean argument is unboxed, so null throws a
     * NullPointerException.
     */
    public static void setCaptureGuideEnter(Context context, Boolean guide) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_CAPTURE_GUIDE_ENTER", guide);
        editor.apply();
    }

    /**
     * Long value with default 0. The key suffix is used as it stands.
     */
    public static long getInterestNewUserFlag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getLong("KEY_INTEREST_NEW_USER_FLAG_1102", 0);
    }

    public static void setInterestNewUserFlag(Context context, long value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("KEY_INTEREST_NEW_USER_FLAG_1102", value);
        editor.apply();
    }

    /**
     * Integer that reads 0 until setNewUserFeedButtonFlag stores a value.
     */
    public static int getNewUserFeedButtonFlag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getInt("KEY_NEW_USER_FEED_BUTTON_FLAG", 0);
    }

    /**
     * The Integer argument is unboxed for putInt, so passing null throws a NullPointerException.
     */
    public static void setNewUserFeedButtonFlag(Context context, Integer value) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_NEW_USER_FEED_BUTTON_FLAG", value);
        editor.apply();
    }

    /**
     * Boxed result with default false. It is never null.
     */
    public static Boolean isNewVideoGuide(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_NEW_VIDEO_GUIDE_FLAG", false);
    }

    /**
     * The Boolean argument is unboxed, so null throws a NullPointerException.
     */
    public static void setNewVideoGuide(Context context, Boolean guide) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_NEW_VIDEO_GUIDE_FLAG", guide);
        editor.apply();
    }

    /**
     * Boxed result with default false until setSameSongGuide stores a value.
     */
    public static Boolean isSameSongGuide(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return preferences.getBoolean("KEY_SAME_SONG_GUIDE_FLAG", false);
    }

    /**
     * The Boolean argument is unboxed, so null throws a NullPointerException.
     */
    public static void setSameSongGuide(Context context, Boolean guide) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_SAME_SONG_GUIDE_FLAG", guide);
        editor.apply();
    }

    // The same preferences under the other names callers use.
















































    /** True until markTipShown(context, type, id) ran for the same type and id. */
    public static boolean shouldShowTip(Context context, String type, String id) {
        // The key joins type and id with "_", so type "a_b" with id "c" and type "a" with id "b_c"
        // both give "KEY_TIP_SHOWN_a_b_c" and share one flag. The key is device-wide, not kept per
        // user.
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        return !preferences.getBoolean("KEY_TIP_SHOWN_" + type + "_" + id, false);
    }

    /**
     * Only ever stores true, and no method here clears it, so once a pair is marked, shouldShowTip
     * stays false for it.
     */
    public static void markTipShown(Context context, String type, String id) {
        SharedPreferences preferences = context.getSharedPreferences(profilePrefsName, 0);
        preferences.edit().putBoolean("KEY_TIP_SHOWN_" + type + "_" + id, true).apply();
    }
}
