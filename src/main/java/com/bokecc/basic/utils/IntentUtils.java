/*
 * Static launchers that build an Intent for one of the app's screens, fill it with string-keyed
 * extras and start it from an Activity, a Fragment or a plain Context, sometimes with
 * startActivityForResult and a fixed request code that the caller's onActivityResult has to match.
 * The video, tiny-video and web entry points pass through shared builders: buildDancePlayIntent,
 * startTinyVideo and buildWebViewIntent. Lists too large for an extra go through EventBus sticky
 * events, which are posted before the target starts. Two static fields hold shared state.
 * loginPending blocks a second login screen for one second, and loadDisposable holds the pending
 * subscription while the recording libraries load.
 */
package com.bokecc.basic.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.bokecc.active.activity.ActiveTemplateActivity;
import com.bokecc.active.activity.ExampleDanceVideoActivity;
import com.bokecc.active.activity.ExampleTinyVideoActivity;
import com.bokecc.active.activity.TinyVideoActiveActivity;
import com.bokecc.basic.dialog.LoadingDialog;
import com.bokecc.basic.permission.PermissionResultListener;
import com.bokecc.basic.permission.PermissionsActivity;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.AccountActivity;
import com.bokecc.dance.activity.AddressChangeActivity;
import com.bokecc.dance.activity.AtFansActivity;
import com.bokecc.dance.activity.BindPhoneConflictActivity;
import com.bokecc.dance.activity.BindPhoneNewActivity;
import com.bokecc.dance.activity.BindWXActivity;
import com.bokecc.dance.activity.BlackActivity;
import com.bokecc.dance.activity.ChoicenessActivity;
import com.bokecc.dance.activity.CropImageActivity;
import com.bokecc.dance.activity.CropSpaceImageActivity;
import com.bokecc.dance.activity.DaRenSearchActivity;
import com.bokecc.dance.activity.DaRenSendGiftActivity;
import com.bokecc.dance.activity.DanceTeamActivity;
import com.bokecc.dance.activity.DraftsActivity;
import com.bokecc.dance.activity.EditNickNameActivity;
import com.bokecc.dance.activity.FansActivity;
import com.bokecc.dance.activity.FindPasswordActivity;
import com.bokecc.dance.activity.FlowerRankSpaceListActivity;
import com.bokecc.dance.activity.FlowerRankVideoListActivity;
import com.bokecc.dance.activity.LoginActivity;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.MessageActivity;
import com.bokecc.dance.activity.MessageTeamActivity;
import com.bokecc.dance.activity.MusicMissActivity;
import com.bokecc.dance.activity.MyDownloadActivity;
import com.bokecc.dance.activity.NearbyPersonActivity;
import com.bokecc.dance.activity.NovaStageActivity;
import com.bokecc.dance.activity.PathDialogActivity;
import com.bokecc.dance.activity.PayActivity;
import com.bokecc.dance.activity.PersonaliseActivity;
import com.bokecc.dance.activity.ProfileActivity;
import com.bokecc.dance.activity.RecommendFollowActivity;
import com.bokecc.dance.activity.RegisterActivity;
import com.bokecc.dance.activity.RegisterRecommendActivity;
import com.bokecc.dance.activity.RemoveCountActivity;
import com.bokecc.dance.activity.ReportActivity;
import com.bokecc.dance.activity.ReportCommentActivity;
import com.bokecc.dance.activity.SearchActivity2;
import com.bokecc.dance.activity.SendMuchFlowerActivity;
import com.bokecc.dance.activity.SendfileActivity;
import com.bokecc.dance.activity.SetActivity;
import com.bokecc.dance.activity.SetHttpActivity;
import com.bokecc.dance.activity.SetNewActivity;
import com.bokecc.dance.activity.SetTestActivity;
import com.bokecc.dance.activity.SetTextSizeActivity;
import com.bokecc.dance.activity.ShareActivity;
import com.bokecc.dance.activity.SongActivity;
import com.bokecc.dance.activity.SongVideoActivity;
import com.bokecc.dance.activity.StartThemeActivitiesActivity;
import com.bokecc.dance.activity.SystemWebViewActivity;
import com.bokecc.dance.activity.IxdaTiaGuanfangActivity;
import com.bokecc.dance.activity.UpdateSpaceBgActivity;
import com.bokecc.dance.activity.UserProfileMoreActivity;
import com.bokecc.dance.activity.VideoPublishActivity;
import com.bokecc.dance.activity.WebViewActivity;
import com.bokecc.dance.activity.YouzanBrowserActivity;
import com.bokecc.dance.activity.collect.MyCollectActivity;
import com.bokecc.dance.activity.expert.TDExpertDetailActivity;
import com.bokecc.dance.activity.expert.TDExpertStartActivity;
import com.bokecc.dance.activity.friends.ContactsActivity;
import com.bokecc.dance.activity.history.WatchHistoryActivity;
import com.bokecc.dance.activity.localPlayer.IJKLocalVideoPlayerActivity;
import com.bokecc.dance.activity.team.CreateTeamActivity;
import com.bokecc.dance.activity.team.SignInSuccessActivity;
import com.bokecc.dance.activity.team.TeamDetailActivity;
import com.bokecc.dance.activity.team.TeamImageSelectorActivity;
import com.bokecc.dance.activity.team.TeamMsgListActivity;
import com.bokecc.dance.activity.team.TeamRankingActivity;
import com.bokecc.dance.activity.team.TeamRegisterActivity;
import com.bokecc.dance.activity.team.TeamSearchActivity;
import com.bokecc.dance.activity.team.TeamSetActivity;
import com.bokecc.dance.activity.webview.WebCallBack;
import com.bokecc.dance.ads.activity.TDRewardVideoActivity;
import com.bokecc.dance.album.VideoAlbumActivity;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.app.components.DynamicLibsComponent;
import com.bokecc.dance.country.CountryActivity;
import com.bokecc.dance.login.LoginBindPhoneActivity;
import com.bokecc.dance.login.LoginPhoneActivity;
import com.bokecc.dance.media.tinyvideo.TinyVideoPlayActivity;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.Image;
import com.bokecc.dance.models.SendMuchFlowerModel;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.event.EventLunchDancePlay;
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.dance.player.practice.AnswerCommentActivity;
import com.bokecc.dance.player.practice.ExerciseVideoActivity;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.serverlog.SearchLog;
import com.bokecc.dance.space.activity.SpaceSearchActivity;
import com.bokecc.dance.space.activity.UserProfileActivity;
import com.bokecc.danceshow.activity.BrowseActivity;
import com.bokecc.danceshow.activity.CameraDownSongActivity;
import com.bokecc.danceshow.activity.CameraLocalSongActivity;
import com.bokecc.danceshow.activity.CameraSearchSongActivity;
import com.bokecc.danceshow.activity.CameraSongMoreActivity;
import com.bokecc.danceshow.activity.CropActivity;
import com.bokecc.danceshow.activity.DynamicTemplateActivity;
import com.bokecc.danceshow.activity.LocalVideoPlayerActivity;
import com.bokecc.danceshow.activity.PhotoWallActivity;
import com.bokecc.danceshow.activity.Releases2VideoActivity;
import com.bokecc.danceshow.activity.VideoCarmeraActivity;
import com.bokecc.features.download.MyDownloadListActivity;
import com.bokecc.features.download.data.DownloadRecUIData;
import com.bokecc.features.download.data.DownloadUIData;
import com.bokecc.features.newvideo.NewVideoListActivity;
import com.bokecc.fitness.activity.FitnessDownLoadPlayActivity;
import com.bokecc.fitness.activity.FitnessImmersivePlayActivity;
import com.bokecc.fitness.activity.FitnessPlayActivity;
import com.bokecc.fitness.activity.FitnessSchemeActivity;
import com.bokecc.fitness.activity.SquareActivity;
import com.bokecc.fitness.models.FitnessVideoListEvent;
import com.bokecc.live.LivePlayActivity;
import com.bokecc.live.LivePushActivity;
import com.bokecc.live.activity.AccountPayActivity;
import com.bokecc.live.activity.LiveForbidWordsActivity;
import com.bokecc.live.activity.LiveMsgActivity;
import com.bokecc.live.activity.LiveOverActivity;
import com.bokecc.live.activity.TimePickerActivity;
import com.bokecc.live.course.LiveCourseActivity;
import com.bokecc.photovideo.activity.PhotoSelectActivity;
import com.bokecc.photovideo.activity.PhotoVideoEditorActivity;
import com.bokecc.photovideo.activity.PhotoVideoPreviewActivity;
import com.bokecc.record.activity.VideoCoverActivity;
import com.bokecc.record.activity.VideoEditorActivity;
import com.bokecc.record.activity.VideoEditorXWActivity;
import com.bokecc.record.activity.VideoHeaderPreviewActivity;
import com.bokecc.record.activity.VideoPreviewActivity;
import com.bokecc.record.activity.VideoRecordActivity;
import com.bokecc.record.activity.VideoRecordXWActivity;
import com.bokecc.sameframe.activity.SameFrameInfoActivity;
import com.bokecc.sameframe.activity.SameFrameRecordActivity;
import com.bokecc.tinyvideo.activity.TinyNewDanceActivity;
import com.bokecc.tinyvideo.activity.TinySongActivity;
import com.bokecc.tinyvideo.activity.TinySongSearchActivity;
import com.bokecc.tinyvideo.activity.TinyVideoCollectionActivity;
import com.bokecc.tinyvideo.model.DraftsVideoConfig;
import com.bokecc.topic.activity.PhotoSelectorActivity;
import com.bokecc.topic.activity.TopicDetailActivity;
import com.bokecc.topic.activity.TopicInfoActivity;
import com.bokecc.topic.activity.TopicPublishActivity;
import com.bokecc.topic.util.PhotoPagerLauncher;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.model.Account;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.datasdk.model.DanceChallengeModel;
import com.ixdatia.datasdk.model.DefinitionModel;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.datasdk.model.NewVideoUserModel;
import com.ixdatia.datasdk.model.PhotoTemplateModel;
import com.ixdatia.datasdk.model.SearchHotModel;
import com.ixdatia.datasdk.model.SignInModel;
import com.ixdatia.datasdk.model.TeamInfo;
import com.ixdatia.datasdk.model.TeamShareInfo;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TopicModel;
import com.ixdatia.datasdk.model.UserModel;
import com.ixdatia.datasdk.model.VideoHeaderModel;
import com.ixdatia.recorder.entry.TDMediaInfo;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class IntentUtils {
    /**
     * Log tag for the install-permission debug messages in checkAndInstallApk. It is "TD_"
     * followed by the simple class name.
     */
    private static String tag = "TD_" + IntentUtils.class.getSimpleName();

    /**
     * Sets only the "isscheme" boolean on an explicit MainActivity intent. No tab extra is added,
     * so MainActivity gets whatever default it reads for a missing "tab".
     */
    public static void openMainWithScheme(Activity activity, boolean scheme) {
        Intent mainIntent = new Intent();
        mainIntent.setClass(activity, MainActivity.class);
        mainIntent.putExtra("isscheme", scheme);
        activity.startActivity(mainIntent);
    }

    /**
     * Sets only the "tab" int, with no "isscheme" flag. openMainTabWithScheme below sets both
     * extras on the same kind of intent.
     */
    public static void openMainTab(Activity activity, int tab) {
        Intent mainIntent = new Intent();
        mainIntent.setClass(activity, MainActivity.class);
        mainIntent.putExtra("tab", tab);
        activity.startActivity(mainIntent);
    }

    public static void openMainTabWithScheme(Activity activity, int tab, boolean scheme) {
        Intent mainIntent = new Intent();
        mainIntent.setClass(activity, MainActivity.class);
        mainIntent.putExtra("tab", tab);
        mainIntent.putExtra("isscheme", scheme);
        activity.startActivity(mainIntent);
    }

    /**
     * Shortest share entry. It fixes the "lite" extra to "1" and passes empty strings for the
     * share app id and page path.
     */
    public static void shareVideo(Activity activity, String shareurl, String targetUrl, String sharecontent,
                                  String vid, String title, String activity_title, int share_type, String utm_type) {
        shareVideo(activity, shareurl, targetUrl, sharecontent, vid, title, activity_title, share_type, utm_type, "1", "", "");
    }

    /**
     * Same as the short overload, but forwards the caller's app id and page path while still
     * fixing "lite" to "1".
     */
    public static void shareVideoWithLite(Activity activity, String shareurl, String targetUrl, String sharecontent,
                                          String vid, String title, String activity_title, int share_type, String utm_type,
                                          String shareAppId, String sharePagePath) {
        shareVideo(activity, shareurl, targetUrl, sharecontent, vid, title, activity_title, share_type, utm_type, "1", shareAppId, sharePagePath);
    }

    /**
     * Fills playingUrl and dataShare with null. The full overload then stores a null "playingUrl"
     * extra and skips the sticky post.
     */
    public static void shareVideo(Activity activity, String shareurl, String targetUrl, String sharecontent,
                                  String vid, String title, String activity_title, int share_type, String utm_type,
                                  String needLite, String shareAppId, String sharePagePath) {
        shareVideo(activity, shareurl, targetUrl, sharecontent, vid, title, activity_title, share_type, utm_type, needLite, null, shareAppId, sharePagePath, null);
    }

    public static void shareVideo(Activity activity, String shareurl, String targetUrl, String sharecontent,
                                  String vid, String title, String activity_title, int share_type, String utm_type, String needLite, String playingUrl,
                                  String shareAppId, String sharePagePath, WebCallBack.DataShare dataShare) {
        // Each argument goes into an extra with no null checks, so null strings are stored as null
        // extras rather than left out.
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("targetUrl", targetUrl);
        intent.putExtra("shareurl", shareurl);
        intent.putExtra("sharecontent", sharecontent);
        intent.putExtra("vid", vid);
        intent.putExtra("title", title);
        intent.putExtra("activity_title", activity_title);
        intent.putExtra("share_type", share_type);
        intent.putExtra("utm_type", utm_type);
        intent.putExtra("lite", needLite);
        intent.putExtra("playingUrl", playingUrl);
        intent.putExtra("shareAppId", shareAppId);
        intent.putExtra("sharePagePath", sharePagePath);
        // dataShare is passed to EventBus.getDefault().postSticky only when present, and always before ShareActivity
        // starts.
        if (dataShare != null) {
            EventBus.getDefault().postSticky(dataShare);
        }
        activity.startActivity(intent);
    }

    public static void openIxdaTiaOfficial(Activity activity) {
        Intent intent = new Intent(activity, IxdaTiaGuanfangActivity.class);
        activity.startActivity(intent);
    }

    public static void openLiveMessage(Activity activity) {
        Intent intent = new Intent(activity, LiveMsgActivity.class);
        activity.startActivity(intent);
    }

    public static void openMusicMiss(Activity activity, String musicname, int from) {
        Intent intent = new Intent(activity, MusicMissActivity.class);
        intent.putExtra("musicname", musicname);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    public static void openCreateTeam(Activity activity) {
        Intent intent = new Intent(activity, CreateTeamActivity.class);
        activity.startActivity(intent);
    }

    public static void openMessageTeam(Activity activity, int msgtype) {
        Intent intent = new Intent(activity, MessageTeamActivity.class);
        intent.putExtra("msgtype", msgtype);
        activity.startActivity(intent);
    }

    public static void openDanceTeam(Activity activity) {
        Intent intent = new Intent(activity, DanceTeamActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Returns at once when the title is empty. The title is needed both for the extra and to build
     * the fallback file name.
     */
    public static void playLocalVideo(Activity activity, String itemTitle, String itemAudio, String itemVid, int pos, String f_module, String showrank, VideoPlaySpeedModel videoPlaySpeedModel) {
        if (TextUtils.isEmpty(itemTitle)) {
            return;
        }
        String itemPath;
        // A value that already ends in ".mp4" is taken as the full file path. Otherwise it is a
        // directory, and "<title>.mp4" is appended. For example, itemAudio "/sdcard/dl" with title
        // "abc" gives "/sdcard/dl/abc.mp4", and an empty itemAudio gives the download directory
        // plus "/abc.mp4".
        if (itemAudio.endsWith(".mp4")) {
            itemPath = itemAudio;
        } else {
            if (TextUtils.isEmpty(itemAudio)) {
                itemPath = FileUtils2.getDownloadDir() + "/" + itemTitle + ".mp4";
            } else {
                itemPath = itemAudio + "/" + itemTitle + ".mp4";
            }
        }
        // The player is only launched for a file that exists. For a missing file the method shows
        // a toast on the application context and returns without counting the event.
        if (!FileUtils2.isFileExistsSafely(itemPath)) {
            ToastUtil.getInstance().showToastSafe(activity.getApplicationContext(), "文件已经不存在，请检查文件是否已经被删除");
            return;
        }

        // The offline-play statistic is counted only after the file check passes, so it tracks
        // real launches.
        StatUtils.countEvent(activity.getApplicationContext(), "EVENT_LIXIAN_PLAYER_NUM_FOUR_FIVE");
        Intent mIntent = new Intent(activity, IJKLocalVideoPlayerActivity.class);
        // setFlags replaces any earlier flags, leaving FLAG_ACTIVITY_NEW_TASK as the only one,
        // even though an Activity is starting the player.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("itemLocation", itemPath);
        mIntent.putExtra("itemTitle", itemTitle);
        mIntent.putExtra("itemVid", itemVid);
        // "fromStart" is fixed to false and "fromkey" to 0 on this path. The caller's position
        // goes in as "itemPosition".
        mIntent.putExtra("fromStart", false);
        mIntent.putExtra("itemPosition", pos);
        mIntent.putExtra("old_activity", activity.getLocalClassName());
        mIntent.putExtra("fromkey", 0);
        mIntent.putExtra("f_module", f_module);
        mIntent.putExtra("showrank", showrank);
        // The speed model is added only when present, so the player sees a missing extra rather
        // than a null one.
        if (videoPlaySpeedModel != null) {
            mIntent.putExtra("videoPlaySpeed", videoPlaySpeedModel);
        }
        activity.startActivity(mIntent);

    }

    public static void playVideo(Activity from, TDVideoModel videoModel) {
        // Delegates with empty source, module, page and position. The chain ends in
        // playVideoDirect, which uses a plain startActivity.
        playVideo(from, videoModel, "", "", "", "");
    }

    public static void playVideo(Activity from, TDVideoModel videoModel, String f_module) {
        // Unlike the other short overloads, this one takes page and position from the model's own
        // fields and starts DancePlayActivity for result with request code 0.
        playVideoForResult(from, videoModel, "", "", videoModel.page, videoModel.position, f_module);
    }

    // 有module
    public static void playVideo(Activity from, TDVideoModel videoModel, String source,
                                 String cmodule) {
        // Forwards empty page and position strings to the six-argument overload.
        playVideo(from, videoModel, source, cmodule, "", "");
    }

    public static void playVideo(Activity from, TDVideoModel videoModel, String source,
                                 String cmodule, String page, String position) {
        // Goes through playVideoDirect with isLocalPlay false and no search log, so f_module and
        // refresh are null in the built intent.
        playVideoDirect(from, videoModel, false, videoModel.getTitle(), source, cmodule, page, position, null);
    }

    public static void playVideo(Activity from, TDVideoModel videoModel, String source,
                                 String cmodule, String page, String position, SearchLog searchLog, String f_module) {
        // The only overload carrying both a SearchLog and an f_module. It uses a plain
        // startActivity, so no result comes back.
        Intent intent = buildDancePlayIntent(from, videoModel, false, videoModel.getTitle(), source, cmodule, page, position, searchLog, f_module, null, false);
        from.startActivity(intent);
    }

    public static void playVideoForResult(Activity from, TDVideoModel videoModel, String source,
                                          String cmodule, String page, String position, String f_module) {
        // Request code 0 is shared by every for-result play path in this class. Callers cannot
        // tell these launches apart by code.
        Intent intent = buildDancePlayIntent(from, videoModel, false, videoModel.getTitle(), source, cmodule, page, position, null, f_module, null, false);
        from.startActivityForResult(intent, 0);
    }

    public static void playVideoForResult(Activity from, TDVideoModel videoModel, String source,
                                          String cmodule, String page, String position, String f_module, String refresh) {
        // Same as the seven-argument version, except the "refresh" string is forwarded into the
        // intent.
        Intent intent = buildDancePlayIntent(from, videoModel, false, videoModel.getTitle(), source, cmodule, page, position, null, f_module, refresh, false);
        from.startActivityForResult(intent, 0);
    }

    public static void playVideoNewTask(Activity from, TDVideoModel videoModel, String source,
                                        String cmodule, String page, String position, String f_module) {
        // newFlag true only adds the custom_trans_animation extra in buildDancePlayIntent. No task
        // flag is set here despite the method name.
        Intent intent = buildDancePlayIntent(from, videoModel, false, videoModel.getTitle(), source, cmodule, page, position, null, f_module, null, true);
        from.startActivity(intent);
    }

    public static void playVideoDirect(Activity from, TDVideoModel videoModel, boolean isLocalPlay,
                                       String title, String source, String cmodule, String page, String position, SearchLog searchLog) {
        // Plain startActivity with no f_module or refresh. isLocalPlay is the only flag the caller
        // controls on this path.
        Intent intent = buildDancePlayIntent(from, videoModel, isLocalPlay, videoModel.getTitle(), source, cmodule, page, position, searchLog, null, null, false);
        from.startActivity(intent);
    }

    /**
     * Central builder for DancePlayActivity intents. All playVideo variants reach it. It posts an
     * EventLunchDancePlay event as a side effect, so even a caller that only builds the intent
     * triggers the event.
     */
    public static Intent buildDancePlayIntent(Activity from, TDVideoModel videoModel, boolean isLocalPlay,
                                              String title, String source, String cmodule, String page, String position, SearchLog searchLog, String f_module, String refresh, boolean newFlag) {
        // The event is posted on every build, before the intent exists, so subscribers hear of a
        // launch even if the caller never starts it.
        EventBus.getDefault().post(new EventLunchDancePlay(false));

        Intent intent = new Intent(from, DancePlayActivity.class);
        // The whole model is passed as "videoinfo". Any search log, f_module or refresh value is
        // stored too, including nulls.
        intent.putExtra("videoinfo", videoModel);
        intent.putExtra("searchlog", searchLog);
        intent.putExtra("isLocalPlay", isLocalPlay);
        intent.putExtra("title", title);
        intent.putExtra("old_activity", from.getLocalClassName());
        intent.putExtra("source", source);
        intent.putExtra("clientmoudle", cmodule);
        intent.putExtra("source_page", page);
        intent.putExtra("source_position", position);
        intent.putExtra("f_module", f_module);
        intent.putExtra("refresh", refresh);
        //这里只是做个兼容处理
        if (TextUtils.isEmpty(videoModel.getPic())) {
            // A model without a picture also sends its vid as "id". This gives the player a second
            // way to identify the video when the model is incomplete.
            intent.putExtra("id", videoModel.getVid());
        }
        if (newFlag) {
            // This is a three-element int array, unlike the two-element pair used by
            // openSpaceSearch. Entries that are 0 mean no animation for that slot.
            intent.putExtra("custom_trans_animation", new int[]{0, R.anim.slide_out_right, 0});
        }
        // The null checks come before equals, so null modules never throw. "maxView" is set only
        // when cmodule is "fullscreen" and f_module is "M075" together. For example, "fullscreen"
        // with f_module null adds nothing.
        if (cmodule != null && cmodule.equals("fullscreen") && f_module != null && f_module.equals("M075")) {
            intent.putExtra("maxView", true);
        }
        return intent;
    }

    public static void playDance(Activity from, String id, String module, String cmodule) {
        // Routes to playDanceWithFlag with practice_flag 0.
        playDanceWithFlag(from, id, module, cmodule, 0);
    }

    /**
     * Starts the player by id only, without a model, and always for result with request code 0.
     * Like buildDancePlayIntent, it first posts EventLunchDancePlay(false).
     */
    public static void playDanceWithFlag(Activity from, String id, String module, String cmodule, Integer practice_flag) {
        EventBus.getDefault().post(new EventLunchDancePlay(false));

        Intent intent = new Intent(from, DancePlayActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("source", module);
        intent.putExtra("clientmoudle", cmodule);
        // practice_flag is an Integer, so the object form is stored in the extras. A null value is
        // stored as null rather than as 0.
        intent.putExtra("practice_flag", practice_flag);
        from.startActivityForResult(intent, 0);
    }

    public static void openFitnessList(Activity from, List<TDVideoModel> videoModels, int position, boolean needChange,
                                       String source, String clientmoudle, String fmodule, int page, boolean isAll, int category) {
        // Forwards to the ten-argument overload with FitnessPlayActivity as the target. The
        // needChange argument is not forwarded.
        openFitnessList(from, videoModels, position, source, clientmoudle, fmodule, page, isAll, category, FitnessPlayActivity.class);
    }

    public static void openFitnessList(Activity from, List<TDVideoModel> videoModels, int index, String source, String clientmoudle, String fmodule, int page, boolean isAll, int category, Class<?> activity) {
        // With no network, the method shows the common error toast and returns before the list is
        // checked or any event is posted.
        if (!NetWorkHelper.isNetworkAvailable(from)) {
            ToastUtil.getInstance().showToast5(from.getResources().getString(R.string.CommonException));
            return;
        }
        // A null or empty list only counts the EVENT_FIT_NO_VIDEO statistic, labelled with the
        // source, and opens nothing.
        if (videoModels == null || videoModels.size() == 0) {
            StatUtils.countEventWithLabel(from, "EVENT_FIT_NO_VIDEO", source);
            return;
        }

        Intent intent = new Intent(from, activity);
        List<TDVideoModel> setList = new ArrayList<>();
        // Keeps only items whose item_type is 1 and remaps index to that item's place in the
        // filtered list. For example, types [2,1,1] with index 2 give setList size 2 and index 1.
        // The new value is setList.size(), which is never more than i, so later loop steps cannot
        // match it again. An index pointing at a dropped item is passed on unchanged.
        for (int i = 0; i < videoModels.size(); i++) {
            TDVideoModel model = videoModels.get(i);
            if (model.getItem_type() == 1) {
                if (index == i) {
                    index = setList.size();
                }
                setList.add(videoModels.get(i));
            }
        }
        // The filtered list is handed to EventBus.getDefault().postSticky rather than put in the intent. Only the index
        // into it travels as an extra, so both must come from the same filtering pass.
        EventBus.getDefault().postSticky(new FitnessVideoListEvent(setList));
        intent.putExtra("index", index);
        intent.putExtra("f_module", fmodule);
        intent.putExtra("source", source);
        intent.putExtra("clientmoudle", clientmoudle);
        intent.putExtra("page", page);
        intent.putExtra("isAll", isAll);
        intent.putExtra("category", category);

        from.startActivity(intent);
    }

    /**
     * Works on local download entries, so unlike openFitnessList it skips the network check. It
     * still returns early, with the statistic, on a null or empty list.
     */
    public static void openFitnessDownload(Activity from, List<DownloadUIData> videoModels, int index, String source, String clientmoudle, String fmodule, int page, boolean isAll, int category, String psource, String pcontent) {
        if (videoModels == null || videoModels.size() == 0) {
            StatUtils.countEventWithLabel(from, "EVENT_FIT_NO_VIDEO", source);
            return;
        }

        List<TDVideoModel> setList = new ArrayList<>();
        for (int i = 0; i < videoModels.size(); i++) {
            // An entry is kept only when its video, the video's data and user are all non-null,
            // the video state is 3 and the user's is_fitness is 1. The null checks come first, so
            // the later getters cannot meet a null. Kept entries become TDVideoModel through
            // fromDownloadUIData, with the index remapped the same way as in openFitnessList.
            if (videoModels.get(i).getVideo() != null && videoModels.get(i).getVideo().getData() != null
                    && videoModels.get(i).getVideo().getUser() != null && videoModels.get(i).getVideo().getState() == 3
                    && videoModels.get(i).getVideo().getUser().is_fitness() == 1) {
                if (index == i) {
                    index = setList.size();
                }
                setList.add(TDVideoModel.fromDownloadUIData(videoModels.get(i)));
            }
        }


        // If the filter keeps nothing, an empty list is still posted and the activity is still
        // started. The empty-input check above only covers the unfiltered list.
        Intent intent = new Intent(from, FitnessDownLoadPlayActivity.class);
        // The sticky post comes before startActivity, so the play screen can read the list when it
        // subscribes. Only the remapped index travels in the intent.
        EventBus.getDefault().postSticky(new FitnessVideoListEvent(setList));
        intent.putExtra("index", index);
        intent.putExtra("f_module", fmodule);
        intent.putExtra("source", source);
        intent.putExtra("clientmoudle", clientmoudle);
        intent.putExtra("page", page);
        intent.putExtra("isAll", isAll);
        intent.putExtra("category", category);
        intent.putExtra("psource", psource);
        intent.putExtra("pcontent", pcontent);

        from.startActivity(intent);
    }

    /**
     * Same flow as openFitnessDownload, but each entry wraps its download one level deeper.
     * getDownload() must also be non-null before the video checks apply.
     */
    public static void openFitnessRecDownload(Activity from, List<DownloadRecUIData> videoModels, int index, String source, String clientmoudle, String fmodule, int page, boolean isAll, int category, String psource, String pcontent) {
        if (videoModels == null || videoModels.size() == 0) {
            StatUtils.countEventWithLabel(from, "EVENT_FIT_NO_VIDEO", source);
            return;
        }

        List<TDVideoModel> setList = new ArrayList<>();
        for (int i = 0; i < videoModels.size(); i++) {
            if (videoModels.get(i).getDownload() != null && videoModels.get(i).getDownload().getVideo() != null
                    && videoModels.get(i).getDownload().getVideo().getData() != null
                    && videoModels.get(i).getDownload().getVideo().getUser() != null
                    && videoModels.get(i).getDownload().getVideo().getState() == 3
                    && videoModels.get(i).getDownload().getVideo().getUser().is_fitness() == 1) {
                if (index == i) {
                    index = setList.size();
                }
                // The wrapped download object, not the outer entry, is converted. This matches the
                // filter, which tests only that inner object.
                setList.add(TDVideoModel.fromDownloadUIData(videoModels.get(i).getDownload()));
            }
        }


        Intent intent = new Intent(from, FitnessDownLoadPlayActivity.class);
        EventBus.getDefault().postSticky(new FitnessVideoListEvent(setList));
        intent.putExtra("index", index);
        intent.putExtra("f_module", fmodule);
        intent.putExtra("source", source);
        intent.putExtra("clientmoudle", clientmoudle);
        intent.putExtra("page", page);
        intent.putExtra("isAll", isAll);
        intent.putExtra("category", category);
        intent.putExtra("psource", psource);
        intent.putExtra("pcontent", pcontent);

        from.startActivity(intent);
    }

    public static void openFitnessImmersive(Activity from, TDVideoModel videoModel, boolean fromScheme, String source, String clientmoudle, String fmodule, long startTime, String psource, String pcontent) {
        // Forwards the caller's start time, psource and pcontent to the shared launcher, with
        // FitnessImmersivePlayActivity as the target.
        startFitnessActivity(from, videoModel, fromScheme, source, clientmoudle, fmodule, FitnessImmersivePlayActivity.class, startTime, psource, pcontent);
    }

    public static void openFitnessPlayModel(Activity from, TDVideoModel videoModel, boolean fromScheme, String source, String clientmoudle, String fmodule) {
        // Uses FitnessPlayActivity with a start time of 0 and empty psource and pcontent. Only the
        // model and the module strings come from the caller.
        startFitnessActivity(from, videoModel, fromScheme, source, clientmoudle, fmodule, FitnessPlayActivity.class, 0, "", "");
    }

    public static void startFitnessActivity(Activity from, TDVideoModel videoModel, boolean fromScheme, String source, String clientmoudle, String fmodule, Class<?> activity, long startTime, String psource, String pcontent) {
        // Checks in a fixed order. No network shows the error toast, a null model only counts
        // EVENT_FIT_NO_VIDEO, and only when both checks pass is the model sent to the given
        // activity class.
        if (!NetWorkHelper.isNetworkAvailable(from)) {
            ToastUtil.getInstance().showToast5(from.getResources().getString(R.string.CommonException));
        } else if (videoModel == null) {
            StatUtils.countEventWithLabel(from, "EVENT_FIT_NO_VIDEO", source);
        } else {
            Intent intent = new Intent(from, activity);
            intent.putExtra("videoinfo", videoModel);
            intent.putExtra("f_module", fmodule);
            intent.putExtra("source", source);
            intent.putExtra("clientmoudle", clientmoudle);
            intent.putExtra("fromScheme", fromScheme);
            intent.putExtra("startTime", startTime);
            intent.putExtra("psource", psource);
            intent.putExtra("pcontent", pcontent);

            from.startActivity(intent);
        }

    }

    public static void openFitnessScheme(Activity from, String id) {
        // Same network gate as the other fitness launchers. With a connection, only the id is
        // passed and the scheme screen loads the rest.
        if (!NetWorkHelper.isNetworkAvailable(from)) {
            ToastUtil.getInstance().showToast5(from.getResources().getString(R.string.CommonException));
        } else {
            Intent intent = new Intent(from, FitnessSchemeActivity.class);
            intent.putExtra("id", id);
            from.startActivity(intent);
        }

    }

    // from 为 Activity 或 Fragment
    private static Context toContext(Object from) {
        // The cast follows the instanceof test. Any object that is neither an Activity nor a
        // Fragment throws ClassCastException, and a Fragment not yet attached returns a null
        // context.
        return from instanceof Activity ? (Context) from : ((Fragment) from).getContext();
    }

    /**
     * Starts with a plain startActivity on the resolved context. Unlike startTinyVideo, this path
     * does not deliver a result to the caller.
     */
    public static void openTinyVideoPlay(Object from, TDVideoModel videoModel) {
        Context context = toContext(from);
        Intent intent = new Intent();
        intent.setClass(context, TinyVideoPlayActivity.class);
        intent.putExtra("videoinfo", videoModel);
        context.startActivity(intent);
    }

    /**
     * Opens by id only, with no model. The player is expected to load the video itself, using
     * source and clientmoudle only for tracking.
     */
    public static void openTinyVideoById(Object from, String id, String source, String clientmoudle) {
        Context context = toContext(from);
        Intent intent = new Intent();
        intent.setClass(context, TinyVideoPlayActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("source", source);
        intent.putExtra("clientmoudle", clientmoudle);
        context.startActivity(intent);
    }

    public static void openTinyVideo(Object from, TDVideoModel videoModel, String module, String cmodule
            , String fmodule, String refresh) {
        Context context = toContext(from);
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // Scales the video height to the screen width. A 1080-pixel screen and a 720×1280 video
        // give scale = 1.5 and imageH = 1920. The division is in float, so a width of 0 gives an
        // infinite ratio rather than an exception.
        float scale = (float) screenWidth * 1.0f / videoModel.getWidth();
        float imageH = scale * videoModel.getHeight();
        // No page, position or search log is known on this path, so empty strings and nulls are
        // forwarded along with the computed height.
        startTinyVideo(from, videoModel, false, videoModel.getTitle()
                , module, cmodule, "", "", imageH, false, null, fmodule, refresh);
    }

    public static void openTinyVideo(Object from, TDVideoModel videoModel, String module, String cmodule
            , String page, String position, float imageH) {
        // Uses the short startTinyVideo overload, so searchLog, f_module and refresh all arrive as
        // null.
        startTinyVideo(from, videoModel, false, videoModel.getTitle()
                , module, cmodule, page, position, imageH, false);
    }

    public static void openTinyVideo(Object from, TDVideoModel videoModel, String module, String cmodule
            , String page, String position, float imageH, SearchLog searchLog, String f_module) {
        // Forwards the search log and f_module, with refresh null and showInput false.
        startTinyVideo(from, videoModel, false, videoModel.getTitle()
                , module, cmodule, page, position, imageH, false, searchLog, f_module, null);
    }

    public static void openTinyVideo(Object from, TDVideoModel videoModel, String module, String cmodule
            , String page, String position, float imageH, SearchLog searchLog, String f_module, String refresh) {
        // Same as the previous overload, but the caller's refresh string is also forwarded.
        startTinyVideo(from, videoModel, false, videoModel.getTitle()
                , module, cmodule, page, position, imageH, false, searchLog, f_module, refresh);
    }

    public static void openTinyVideo(Object from, TDVideoModel videoModel, String module, String cmodule
            , String page, String position, float imageH, boolean showInput, SearchLog searchLog, String f_module) {
        // The only public overload that lets the caller set showInput. refresh is null here.
        startTinyVideo(from, videoModel, false, videoModel.getTitle()
                , module, cmodule, page, position, imageH, showInput, searchLog, f_module, null);
    }

    private static void startTinyVideo(Object from, TDVideoModel videoModel, boolean isLocalPlay
            , String title, String module, String cmodule, String page, String position, float imageH
            , boolean showInput) {
        // Fills the three trailing tracking values with null.
        startTinyVideo(from, videoModel, isLocalPlay, title, module, cmodule, page, position, imageH, showInput, null, null, null);
    }

    /**
     * Every openTinyVideo overload ends here. The screen is started for result with request code 0
     * on the caller itself, so the result reaches the Fragment or Activity that asked.
     */
    private static void startTinyVideo(Object from, TDVideoModel videoModel, boolean isLocalPlay
            , String title, String module, String cmodule, String page, String position
            , float imageH, boolean showInput, SearchLog searchLog, String f_module, String refresh) {
        Context context = toContext(from);
        Intent intent = new Intent();
        intent.setClass(context, TinyVideoPlayActivity.class);
        intent.putExtra("videoinfo", videoModel);
        intent.putExtra("isLocalPlay", isLocalPlay);
        intent.putExtra("title", title);
        // The cast assumes the resolved context is an Activity, which is also required when from
        // is a Fragment, since its host context is used.
        intent.putExtra("old_activity", ((Activity) context).getLocalClassName());
        intent.putExtra("source", module);
        intent.putExtra("clientmoudle", cmodule);
        intent.putExtra("source_page", page);
        intent.putExtra("source_position", position);
        // imageH is the height the caller computed for the video at screen width. A float,
        // possibly infinite, is passed through unchanged.
        intent.putExtra("imageH", imageH);
        intent.putExtra("showInput", showInput);
        intent.putExtra("searchlog", searchLog);
        intent.putExtra("f_module", f_module);
        intent.putExtra("refresh", refresh);


        // Fragment.startActivityForResult is used for fragments, so the result goes to the
        // fragment's onActivityResult and not only to its host activity.
        if (from instanceof Activity) {
            ((Activity) from).startActivityForResult(intent, 0);
        } else {
            ((Fragment) from).startActivityForResult(intent, 0);
        }
    }


    public static void openFindPassword(Activity activity, String phone) {
        Intent intent = new Intent(activity, FindPasswordActivity.class);
        // The phone argument travels under the key "zone". The receiving screen must read it
        // there.
        intent.putExtra("zone", phone);
        activity.startActivity(intent);
    }

    public static void openSetNew(Activity activity, String phone, String vercode, String zone) {
        Intent intent = new Intent(activity, SetNewActivity.class);
        // Keys and arguments do not line up by name. vercode goes under "zone" and zone goes under
        // "title", so the target must read the keys exactly as written here.
        intent.putExtra("phone", phone);
        intent.putExtra("zone", vercode);
        intent.putExtra("title", zone);
        activity.startActivity(intent);
    }

    public static void openSearch(Activity activity) {
        // Opens the search screen with no keyword and no hot list.
        Intent intent = new Intent(activity, SearchActivity2.class);
        activity.startActivity(intent);
    }

    public static void openSearchHot(Activity activity, String keyword, List<SearchHotModel> realHotLists) {
        Intent intent = new Intent(activity, SearchActivity2.class);
        intent.putExtra("keyword", keyword);
        // The list is put in as a Serializable, so its runtime class must be Serializable, as
        // ArrayList is. Otherwise the cast throws ClassCastException before the activity starts.
        intent.putExtra("realHotLists", (Serializable) realHotLists);
        activity.startActivity(intent);
    }

    /**
     * Used when a hot word is tapped. directSearch, module names and the tapped position go along
     * with the keyword and the hot list.
     */
    public static void openSearchHotDirect(Activity activity, String keyword, List<SearchHotModel> realHotLists, boolean directSearch, String clientModule, String fromModule, int position) {
        Intent intent = new Intent(activity, SearchActivity2.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("directSearch", directSearch);
        intent.putExtra("realHotLists", (Serializable) realHotLists);
        intent.putExtra("clientModule", clientModule);
        intent.putExtra("fModule", fromModule);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    public static void openVideoAlbum(Activity activity, String oid, String f_module) {
        Intent intent = new Intent(activity, VideoAlbumActivity.class);
        intent.putExtra("oid", oid);
        intent.putExtra("f_module", f_module);
        activity.startActivity(intent);
    }

    /**
     * Request code 237 is what the caller's onActivityResult sees when the team detail screen
     * returns.
     */
    public static void openTeamDetail(Activity activity, String teamid) {
        Intent intent = new Intent(activity, TeamDetailActivity.class);
        intent.putExtra("param_teamid", teamid);
        activity.startActivityForResult(intent, 237);
    }

    public static void openSong(Activity activity) {
        Intent intent = new Intent(activity, SongActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Only sets the target class. Each caller adds its own "uid" and tracking extras.
     */
    private static Intent getUserProfileIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UserProfileActivity.class);
        return intent;
    }

    /**
     * Does nothing for an empty suid or "0". Otherwise spaces are removed and the id is parsed to
     * an Integer, so " 123 " becomes 123, while a non-numeric suid throws NumberFormatException.
     * The result comes back with request code 1830.
     */
    public static void openUserProfile(Activity activity, String suid, String f_module) {
        if (!TextUtils.isEmpty(suid) && !"0".equals(suid)) {
            Intent intent = getUserProfileIntent(activity);
            Integer convertSuid = Integer.valueOf(suid.replace(" ", ""));
            intent.putExtra("uid", convertSuid);
            intent.putExtra("f_module", f_module);
            activity.startActivityForResult(intent, 1830);
        }
    }

    /**
     * Same guard and parsing as openUserProfile, but it sends "fromkey" instead of "f_module".
     */
    public static void openUserProfileFrom(Activity activity, String suid, int fromkey) {
        if (!TextUtils.isEmpty(suid) && !"0".equals(suid)) {
            Intent intent = getUserProfileIntent(activity);
            Integer convertSuid = Integer.valueOf(suid.replace(" ", ""));
            intent.putExtra("uid", convertSuid);
            intent.putExtra("fromkey", fromkey);
            activity.startActivityForResult(intent, 1830);
        }
    }

    /**
     * Adds KEY_PARAM_IS_FROM_SPLASH to the openUserProfileFrom extras. It uses the same request
     * code 1830 and the same empty/"0" guard.
     */
    public static void openUserProfileFromSplash(Activity activity, String suid, int fromkey, boolean isFromSplash) {
        if (!TextUtils.isEmpty(suid) && !"0".equals(suid)) {
            Intent intent = getUserProfileIntent(activity);
            Integer convertSuid = Integer.valueOf(suid.replace(" ", ""));
            intent.putExtra("uid", convertSuid);
            intent.putExtra("fromkey", fromkey);
            intent.putExtra("KEY_PARAM_IS_FROM_SPLASH", isFromSplash);
            activity.startActivityForResult(intent, 1830);
        }
    }

    public static void openSpaceSearch(Activity activity, String suid, String name) {
        // The same empty/"0" guard as the profile launchers, but suid is passed as a raw string
        // without parsing. A two-element fade pair is sent as custom_trans_animation.
        if (!TextUtils.isEmpty(suid) && !"0".equals(suid)) {
            Intent intent = new Intent(activity, SpaceSearchActivity.class);
            intent.putExtra("suid", suid);
            intent.putExtra("name", name);
            intent.putExtra("custom_trans_animation", new int[]{R.anim.alpha_in, R.anim.alpha_out});
            activity.startActivity(intent);
        }
    }

    /**
     * Unlike openUserProfile, an empty suid is turned into "0" and the screen still opens with uid
     * 0. A non-numeric suid still throws when parsed. The launch is a plain startActivity.
     */
    public static void openUserProfileEditor(Activity activity, String suid, boolean isUpdate, String mp3id, int fromkey,
                                             boolean changePersonalBg, boolean isBgEditor) {
        if (TextUtils.isEmpty(suid)) {
            suid = "0";
        }
        Intent intent = getUserProfileIntent(activity);
        Integer convertSuid = Integer.valueOf(suid.replace(" ", ""));
        intent.putExtra("uid", convertSuid);
        intent.putExtra("isupdate", isUpdate);
        intent.putExtra("mp3id", mp3id);
        intent.putExtra("fromkey", fromkey);
        intent.putExtra("bgeditor", isBgEditor);
        // setFlags replaces all flags with FLAG_ACTIVITY_CLEAR_TOP. An existing profile screen
        // higher in the task then has the activities above it cleared.
        if (changePersonalBg) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
    }

    public static void openUserProfileEditorFlag(Activity activity, String suid, boolean isUpdate, String mp3id, int fromkey,
                                                 boolean isBgEditor) {
        // Fixes changePersonalBg to false, so CLEAR_TOP is never set from here.
        openUserProfileEditor(activity, suid, isUpdate, mp3id, fromkey, false, isBgEditor);
    }

    public static void openUserProfileEditor(Activity activity, String suid, boolean isUpdate, String mp3id, int fromkey) {
        // Both background switches are false. Only uid, update flag, mp3 id and fromkey differ
        // from a plain profile open.
        openUserProfileEditor(activity, suid, isUpdate, mp3id, fromkey, false, false);
    }

    /**
     * The parameter named tag hides the class's log-tag field inside this method. Its keys also
     * shift: title goes under "type", type under "name" and tag under "flag".
     */
    public static void openSongVideo(Activity activity, String title, String type, String pid, String tag, String tagkey, boolean isPid, String module, int fromkey) {
        Intent intent = new Intent(activity, SongVideoActivity.class);
        intent.putExtra("type", title);
        intent.putExtra("name", type);
        intent.putExtra("pid", pid);
        intent.putExtra("flag", tag);
        intent.putExtra("tagkey", tagkey);
        intent.putExtra("isPid", isPid);
        intent.putExtra("module", module);
        intent.putExtra("fromkey", fromkey);
        activity.startActivity(intent);
    }

    public static void openSetActivity(Activity activity, String phone, String zone) {
        // The last argument is fixed to false. SetActivity builds and starts its own intent.
        SetActivity.showSetActivity(activity, phone, zone, false);
    }

    public static void openRecommendFollow(Activity activity) {
        Intent intent = new Intent(activity, RecommendFollowActivity.class);
        activity.startActivity(intent);
    }

    public static void openDrafts(Activity activity) {
        Intent intent = new Intent(activity, DraftsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Debounce flag shared by showLoginWithFlag and showLoginDirect. It is set when a login screen
     * is launched and cleared by a Handler 1000 ms later, so repeated taps within that second open
     * only one screen.
     */
    private static boolean loginPending;
    /**
     * Holds the current subscription to the recording-library load. openVideoRecord disposes the
     * old one before subscribing again, so only one pending load can start the recorder.
     */
    private static Disposable loadDisposable;

    public static void showLogin(Context context) {
        // Passes true, so the login screen gets FLAG_ACTIVITY_NEW_TASK and can also be started
        // from a non-Activity context.
        showLoginWithFlag(context, true);
    }

    /**
     * When ABParamManager.isLoginOptimize() is on, the call goes to showLoginDirect, which applies
     * the same one-second guard. Otherwise a second call within 1000 ms of the first is dropped.
     * Here showPhoneFlag only decides whether FLAG_ACTIVITY_NEW_TASK is set.
     */
    public static void showLoginWithFlag(Context context, boolean showPhoneFlag) {
        if (ABParamManager.isLoginOptimize()) {
            showLoginDirect(context, showPhoneFlag);
            return;
        }
        if (loginPending) {
            return;
        }
        // The reset is queued on the context's main looper before the flag is set. Called from the
        // main thread, the reset cannot run until this method returns, so the flag is never
        // cleared early.
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loginPending = false;
            }
        }, 1000);
        loginPending = true;
        Log.d("showLoginActivity", "showLoginActivity");
        Intent intent = new Intent(context, LoginActivity.class);
        if (showPhoneFlag) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // From an Activity the screen is started for result with request code 233. Any other
        // Context uses a plain start, which generally needs FLAG_ACTIVITY_NEW_TASK, so such
        // callers should pass showPhoneFlag true.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 233);
        } else {
            context.startActivity(intent);
        }
    }

    public static void showLoginDirect(Context context, boolean showPhoneFlag) {
        // Shares the one-second loginPending guard with showLoginWithFlag, so a call through
        // either method blocks the other for that second.
        if (loginPending) {
            return;
        }
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loginPending = false;
            }
        }, 1000);
        loginPending = true;
        Log.d("showLoginActivity", "showLoginActivity");

        AppPrefs.getLastLoginWay(context);
        // Opens the phone login screen and forwards the flag as one vararg, so showPhoneLogin sees
        // exactly one value.
        showPhoneLogin(context, showPhoneFlag);
    }

    /**
     * Has no loginPending debounce, so repeated calls can each open a login screen. Results arrive
     * with request code 233.
     */
    public static void showLoginForResult(Activity activity) {
        Log.d("showLoginActivity", "showLoginActivityForResult");
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, 233);
    }

    /**
     * The task flag is set only when exactly one true value is passed. showPhoneLogin(ctx) with no
     * flag, or two values, leaves it unset. As with showLoginWithFlag, an Activity starts for
     * result with 233.
     */
    public static void showPhoneLogin(Context context, boolean... showPhoneFlag) {
        Intent intent = new Intent(context, LoginPhoneActivity.class);
        if (showPhoneFlag != null && showPhoneFlag.length == 1 && showPhoneFlag[0]) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 233);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Uses context.startActivity with no task flag. The account model goes as a Parcelable or
     * Serializable extra under "account".
     */
    public static void openBindPhoneLogin(Context context, boolean show_skip, Account info) {
        Intent intent = new Intent(context, LoginBindPhoneActivity.class);
        intent.putExtra("show_skip", show_skip);
        intent.putExtra("account", info);
        context.startActivity(intent);
    }

    /**
     * The pwd argument is sent under "source". The request code is 233, the same as the login
     * screens, so onActivityResult handles them together.
     */
    public static void openRegister(Activity activity, String phone, String pwd) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("source", pwd);
        activity.startActivityForResult(intent, 233);
    }

    /**
     * Also returns with request code 233 and adds no extras.
     */
    public static void openRegisterRecommend(Activity activity) {
        Intent intent = new Intent(activity, RegisterRecommendActivity.class);
        activity.startActivityForResult(intent, 233);
    }

    public static void openProfile(Context context) {
        Intent intent = new Intent(context, ProfileActivity.class);
        context.startActivity(intent);
    }

    public static void openPersonalise(Activity activity) {
        Intent intent = new Intent(activity, PersonaliseActivity.class);
        activity.startActivity(intent);
    }

    public static void openWatchHistory(Activity activity) {
        Intent intent = new Intent(activity, WatchHistoryActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Starts from a plain Context with no task flag, so a non-Activity caller relies on the
     * platform accepting that.
     */
    public static void openSendFile(Context context, String path) {
        Intent intent = new Intent(context, SendfileActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    /**
     * A request code of 0 means a plain startActivity with no result. Any other value is passed as
     * the request code. The boolean jump goes under "type".
     */
    public static void openBindPhoneNew(Activity activity, boolean jump, int requestCode) {
        Intent intent = new Intent(activity, BindPhoneNewActivity.class);
        intent.putExtra("type", jump);
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Same code-0 switch as openBindPhoneNew, plus "mergeAccount" to mark the account-merge flow.
     */
    public static void openBindPhoneMerge(Activity activity, boolean jump, int requestCode, boolean from) {
        Intent intent = new Intent(activity, BindPhoneNewActivity.class);
        intent.putExtra("type", jump);
        intent.putExtra("mergeAccount", from);
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Keys and arguments again differ: phone goes under "uid", thirduid under "type" and source
     * under "pwd". The caller chooses the request code.
     */
    public static void openBindPhoneConflict(Activity activity, String phone, String thirduid, String source, int requestCode) {
        Intent intent = new Intent(activity, BindPhoneConflictActivity.class);
        intent.putExtra("uid", phone);
        intent.putExtra("type", thirduid);
        intent.putExtra("pwd", source);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openPathDialog(Activity activity) {
        Intent intent = new Intent(activity, PathDialogActivity.class);
        // The chosen path comes back with request code 203.
        activity.startActivityForResult(intent, 203);
    }

    /**
     * Copies only "type" and "isScheme" from the optional bundle, with isScheme defaulting to
     * false. "activity_trans_type" is set to 1 whether or not a bundle is given.
     */
    public static void openLivePush(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, LivePushActivity.class);
        if (bundle != null) {
            intent.putExtra("type", bundle.getString("type"));
            intent.putExtra("isScheme", bundle.getBoolean("isScheme", false));
        }
        intent.putExtra("activity_trans_type", 1);
        activity.startActivity(intent);
    }

    /**
     * isAngle goes under "sendClickLog" and playContinuity under "from".
     */
    public static void openLivePlay(Activity activity, String pullId, String source, String client_module, boolean isAngle, int playContinuity) {
        Intent intent = new Intent(activity, LivePlayActivity.class);
        intent.putExtra("EXTRA_PULLID", pullId);
        intent.putExtra("source", source);
        intent.putExtra("client_module", client_module);
        intent.putExtra("sendClickLog", isAngle);
        intent.putExtra("from", playContinuity);
        activity.startActivity(intent);
    }

    // 先交给 Activity 组件处理与当前主播相同的直播间，再打开直播
    public static void openLivePlayChecked(Activity activity, String pullId, String source, String module, int continuity) {
        // Finishes every open LivePlayActivity whose anchor id equals pullId before the new one is
        // opened, so the same room is not stacked twice. The click log flag is then forced to
        // true.
        AppComponents.getActivity().finishActivitiesMatching(ac -> isSameAnchor(pullId, ac));
        openLivePlay(activity, pullId, source, module, true, continuity);
    }

    private static Boolean isSameAnchor(String currentId, Activity ac) {
        if (ac instanceof LivePlayActivity) {
            // The comparison treats null as a value, so an activity whose anchor id is null
            // matches a null pullId. The result is boxed to fit the Boolean return type.
            return com.facebook.common.internal.Objects.equal(((LivePlayActivity) ac).getAnchorId(), currentId);
        } else {
            return false;
        }
    }

    /**
     * Like openLivePlay, but "sendClickLog" is fixed to true and the red-packet group id is added.
     */
    public static void openLivePlayRedPacket(Activity activity, String pullId, String source, String client_module, String red_packet_gid, int playContinuity) {
        Intent intent = new Intent(activity, LivePlayActivity.class);
        intent.putExtra("EXTRA_PULLID", pullId);
        intent.putExtra("source", source);
        intent.putExtra("client_module", client_module);
        intent.putExtra("red_packet_gid", red_packet_gid);
        intent.putExtra("sendClickLog", true);
        intent.putExtra("from", playContinuity);
        activity.startActivity(intent);
    }

    public static void openLivePlayFromBundle(Activity activity, Bundle bundle) {
        // The bundle must be non-null. Missing strings arrive as null, a missing "isScheme" as
        // false and a missing "from" as -1.
        Intent intent = new Intent(activity, LivePlayActivity.class);
        intent.putExtra("EXTRA_PULLID", bundle.getString("EXTRA_PULLID"));
        intent.putExtra("source", bundle.getString("source"));
        intent.putExtra("client_module", bundle.getString("client_module"));
        intent.putExtra("type", bundle.getString("type"));
        intent.putExtra("isScheme", bundle.getBoolean("isScheme", false));
        intent.putExtra("scene", bundle.getString("scene"));
        intent.putExtra("from", bundle.getInt("from",-1));
        activity.startActivity(intent);
    }

    public static void openLiveOver(Activity activity, String uvNum, int followNum, String userId, String liveName, String liveAvatar, boolean isRecord) {
        Intent intent = new Intent(activity, LiveOverActivity.class);
        // The UV count is a String, while the follow count is an int. The target must read them
        // with matching getters.
        intent.putExtra("EXTRA_LIVE_UV", uvNum);
        intent.putExtra("EXTRA_LIVE_FOLLOW", followNum);
        intent.putExtra("uid", userId);
        intent.putExtra("EXTRA_LIVE_NAME", liveName);
        intent.putExtra("EXTRA_LIVE_AVATAR", liveAvatar);
        intent.putExtra("EXTRA_LIVE_NOTIFY", isRecord);
        activity.startActivity(intent);
    }

    public static void openLiveCourse(Context context, String courseId) {
        // LiveCourseActivity builds and starts its own intent from the course id.
        LiveCourseActivity.start(context, courseId);
    }

    public static void openLiveForbidWords(Activity activity, String liveId, String anchorId, UserModel userModel) {
        Intent intent = new Intent(activity, LiveForbidWordsActivity.class);
        // The live id travels under the key "level", and the anchor id under "suid".
        intent.putExtra("level", liveId);
        intent.putExtra("suid", anchorId);
        intent.putExtra("userModel", userModel);
        activity.startActivity(intent);
    }

    /**
     * The key for isTarget comes from the activity's companion, so the two sides share one
     * constant.
     */
    public static void openEditNickName(Activity activity, TeamInfo teaminfo, boolean isTarget) {
        Intent intent = new Intent(activity, EditNickNameActivity.class);
        intent.putExtra("teaminfo", teaminfo);
        intent.putExtra(EditNickNameActivity.Companion.getKeyTarget(), isTarget);
        // A non-null team info selects request code 214, and a null one 212. The caller tells the
        // two edit results apart by code.
        if (teaminfo != null) {
            activity.startActivityForResult(intent, 214);
        } else {
            activity.startActivityForResult(intent, 212);
        }
    }

    public static void openMessage(Activity activity) {
        Intent intent = new Intent(activity, MessageActivity.class);
        activity.startActivity(intent);
    }

    public static void openAddressChange(Activity activity, TeamInfo teaminfo) {
        Intent intent = new Intent(activity, AddressChangeActivity.class);
        intent.putExtra("teaminfo", teaminfo);
        // Returns with request code 216. The team info may be null and is stored as given.
        activity.startActivityForResult(intent, 216);
    }

    /**
     * 检查是否具有安装apk权限
     * 这是8.0apk自动安装功能新增的权限
     */
    public static void checkAndInstallApk(String filePath) {
        // On Android O and later, the app needs the install-packages permission. If it is missing,
        // the unknown-sources settings page for this package opens with FLAG_ACTIVITY_NEW_TASK,
        // and the installer is launched right away too, without waiting for the user's choice.
        if (AppUtils2.isOreoOrAbove()) { // 判断版本是否在8.0以上
            if (GlobalApplication.getAppContext().getPackageManager().canRequestPackageInstalls()) { // 是否获取了安装包权限
                AppLogger.debug(tag, "可以直接安装");
                launchApkInstaller(filePath);
            } else {
                AppLogger.debug(tag, "不可以直接安装");
                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                        Uri.parse("package:" + GlobalApplication.getAppContext().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                GlobalApplication.getAppContext().startActivity(intent);

                launchApkInstaller(filePath);
            }
        } else {
            launchApkInstaller(filePath);
        }
    }


    /**
     * Everything starts from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
     */
    private static void launchApkInstaller(String filePath) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File apkfile = new File(filePath);
        if (AppUtils2.isNougatOrAbove()) {
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(FileProvider.getUriForFile(GlobalApplication.getAppContext(), "com.ixdatia.fitness.fileprovider", apkfile), "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }
        GlobalApplication.getAppContext().startActivity(install);
    }


    /**
     * 创建WebViewActivity Intent
     *
     * @param url      此url 只用作判断, 可以为null, 默认为{@link com.bokecc.dance.activity.WebViewActivity}, 否则 is_system=1
     */
    private static Intent buildWebViewIntent(Activity activity, String url) {
        // The check is a substring match on the raw URL. A URL containing "is_system=1" opens
        // SystemWebViewActivity, and any other URL, including null or empty, opens
        // WebViewActivity.
        Intent intent;
        if (!TextUtils.isEmpty(url) && url.contains("is_system=1")) {
            intent = new Intent(activity, SystemWebViewActivity.class);
            return intent;
        }
        intent = new Intent(activity, WebViewActivity.class);
        return intent;
    }

    /**
     * Puts only the URL in the map. startWebViewWithParams puts it again, so the two entries
     * always agree.
     */
    @Deprecated
    public static void openWebView(Activity activity, String url) {
        Map<String, Object> map = new HashMap<>();
        map.put("EXTRA_WEBVIEW_URL", url);
        startWebViewWithParams(activity, url, (HashMap<String, Object>) map);
    }

    /**
     * The statistic is labelled with isUpdate as a string, so 1 becomes "1". The page opens with
     * no custom transition.
     */
    public static void openXiuwuRankWebView(Activity activity, String url, int isUpdate) {
        Map<String, Object> map = new HashMap<>();
        map.put("EXTRA_WEBVIEW_URL", url);
        StatUtils.countEventWithLabel(activity, "EVENT_XIUWU_BANGDAN_H5_INTENT", "" + isUpdate);
        startWebViewWithParams(activity, url, (HashMap<String, Object>) map);
    }

    /**
     * Adds title and picture next to the URL. The screen is still chosen from the URL alone.
     */
    @Deprecated
    public static void openWebViewWithTitle(Activity activity, String title, String url, String pic) {
        Map<String, Object> map = new HashMap<>();
        map.put("EXTRA_WEBVIEW_URL", url);
        map.put("EXTRA_WEBVIEW_TITLE", title);
        map.put("EXTRA_WEBVIEW_PIC", pic);
        startWebViewWithParams(activity, url, (HashMap<String, Object>) map);
    }


    /**
     * @see #openWebViewWithParams(Activity, String, HashMap)
     * @see #startWebViewWithParams(Activity, String, HashMap)
     */
    @Deprecated
    public static void openWebViewNoCommon(Activity activity, boolean noCommonParam, String title, String url, String pic) {
        // noCommonParam is boxed into the map as EXTRA_WEBVIEW_NO_COMMON_PARAM. The web screen
        // reads it from the params map, not from a direct extra.
        Map<String, Object> map = new HashMap<>();
        map.put("EXTRA_WEBVIEW_URL", url);
        map.put("EXTRA_WEBVIEW_TITLE", title);
        map.put("EXTRA_WEBVIEW_PIC", pic);
        map.put("EXTRA_WEBVIEW_NO_COMMON_PARAM", noCommonParam);
        startWebViewWithParams(activity, url, (HashMap<String, Object>) map);
    }

    /**
     * 从splash打开的
     */
    @Deprecated
    public static void openWebViewFromSplash(Activity activity, String title, String url, String pic, boolean isFromSplash) {
        // The splash flag goes into the params map, unlike openSystemWebView, which sets it as a
        // direct extra.
        Map<String, Object> map = new HashMap<>();
        map.put("EXTRA_WEBVIEW_URL", url);
        map.put("EXTRA_WEBVIEW_TITLE", title);
        map.put("EXTRA_WEBVIEW_PIC", pic);
        map.put("KEY_PARAM_IS_FROM_SPLASH", isFromSplash);
        startWebViewWithParams(activity, url, (HashMap<String, Object>) map);
    }

    /**
     * All share fields are strings in the params map, including isShare. The web screen must read
     * it as a String.
     */
    @Deprecated
    public static void openWebViewShare(Activity activity, String title, String url, String pic, String isShare, String shareTitle, String shareContent) {
        Map<String, Object> map = new HashMap<>();
        map.put("EXTRA_WEBVIEW_URL", url);
        map.put("EXTRA_WEBVIEW_TITLE", title);
        map.put("EXTRA_WEBVIEW_PIC", pic);
        map.put("EXTRA_WEBVIEW_ISSHARE", isShare);
        map.put("EXTRA_WEBVIEW_SHARE_TITLE", shareTitle);
        map.put("EXTRA_WEBVIEW_SHARE_CONTENT", shareContent);
        startWebViewWithParams(activity, url, (HashMap<String, Object>) map);
    }

    /**
     * Changes the caller's map in place. A null map is replaced, the URL is always written under
     * EXTRA_WEBVIEW_URL, and the whole HashMap goes as one Serializable extra, so every value must
     * be serializable. The only difference from startWebViewWithParams is the slide-out
     * custom_trans_animation.
     */
    public static void openWebViewWithParams(Activity activity, String url, HashMap<String, Object> paramMap) {
        Intent intent = buildWebViewIntent(activity, url);
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }
        paramMap.put("EXTRA_WEBVIEW_URL", url);
        intent.putExtra("EXTRA_WEBVIEW_PARAMS_MAP", paramMap);
        intent.putExtra("custom_trans_animation", new int[]{0, R.anim.slide_out_right, 0});
        activity.startActivity(intent);
    }

    public static void startWebViewWithParams(Activity activity, String url, HashMap<String, Object> paramMap) {
        // Same flow as openWebViewWithParams without the transition extra. All the deprecated
        // open* helpers, openBrowse and openScheme go through here.
        Intent intent = buildWebViewIntent(activity, url);
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }
        paramMap.put("EXTRA_WEBVIEW_URL", url);
        intent.putExtra("EXTRA_WEBVIEW_PARAMS_MAP", paramMap);
        activity.startActivity(intent);
    }

    public static void openYouzan(Activity activity, String url) {
        Intent intent = new Intent(activity, YouzanBrowserActivity.class);
        // The URL is a direct extra here, not wrapped in EXTRA_WEBVIEW_PARAMS_MAP like the web
        // view launchers.
        intent.putExtra("EXTRA_WEBVIEW_URL", url);
        activity.startActivity(intent);
    }

    public static void openYouzanFromLive(Activity activity, String url, boolean fromLive) {
        Intent intent = new Intent(activity, YouzanBrowserActivity.class);
        intent.putExtra("EXTRA_WEBVIEW_URL", url);
        // Same as openYouzan, plus a "fromLive" boolean.
        intent.putExtra("fromLive", fromLive);
        activity.startActivity(intent);
    }

    // 以来自 Splash 的方式打开系统 WebView，带关闭按钮
    public static void openSystemWebView(Activity activity, String title, String url, String pic) {
        // Skips buildWebViewIntent, so SystemWebViewActivity is used whatever the URL holds. The
        // splash and close-button flags are fixed to true.
        Intent intent = new Intent(activity, SystemWebViewActivity.class);
        intent.putExtra("EXTRA_WEBVIEW_URL", url);
        intent.putExtra("EXTRA_WEBVIEW_TITLE", title);
        intent.putExtra("EXTRA_WEBVIEW_PIC", pic);
        intent.putExtra("KEY_PARAM_IS_FROM_SPLASH", true);
        intent.putExtra("EXTRA_WEBVIEW_CLOSE_BTN", true);
        activity.startActivity(intent);
    }

    public static void openFans(Activity activity, boolean isFans, String suid) {
        Intent intent = new Intent(activity, FansActivity.class);
        // isFans goes under "fan". The same screen shows fans or follows depending on this flag.
        intent.putExtra("fan", isFans);
        intent.putExtra("suid", suid);
        activity.startActivity(intent);
    }

    public static void openAtFans(Object from, String suid) {
        // The selection returns with request code 230 to whichever caller, Activity or Fragment,
        // started it. Any other type of from throws in toContext.
        Context context = toContext(from);
        Intent intent = new Intent(context, AtFansActivity.class);
        intent.putExtra("suid", suid);
        if (from instanceof Activity) {
            ((Activity) from).startActivityForResult(intent, 230);
        } else {
            ((Fragment) from).startActivityForResult(intent, 230);
        }
    }

    public static void openSpaceBgEditor(Activity activity, File file) {
        Intent intent = new Intent(activity, UpdateSpaceBgActivity.class);
        // The File goes as a Serializable extra, and the result returns with request code 207,
        // which the crop launchers share.
        intent.putExtra("tempfile", file);
        activity.startActivityForResult(intent, 207);
    }

    public static void openMarketRating(Context context) {
        // Opens the store details page for this package. If nothing handles the market URI, the
        // ActivityNotFoundException is caught and a toast is shown.
        try {
            String marketUrl = "market://details?id=" + context.getPackageName();
            Intent intent = new Intent(
                    "android.intent.action.VIEW");
            intent.setData(Uri.parse(marketUrl));
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.getInstance().showToastSafe(context, "您还没有安装任何手机助手,无法完成评价");
        }
    }

    // 系统相机
    public static void openCamera(final Activity activity, final File file) {
        // The capture intent is built first and started only inside the permission callback. When
        // CAMERA is granted the photo is written to the given file and the result returns with
        // request code 200. When it is refused, only a toast is shown.
        try {
            final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            PermissionsActivity.startActivity(activity, new PermissionResultListener() {
                @Override
                public void onClick(boolean flag) {
                    if (flag) {
                        // 适配7.0
                        if (AppUtils2.isNougatOrAbove()) {
                            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Uri imageUri = FileProvider.getUriForFile(GlobalApplication.getAppContext(), "com.ixdatia.fitness.fileprovider", file);
                            //对目标应用临时授权该Uri所代表的文件
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        } else {
                            // Before N, a plain file URI is allowed as the capture target.
                            Uri uri = Uri.fromFile(file);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                        }
                        activity.startActivityForResult(intent, 200);
                    } else {
                        ToastUtil.getInstance().showToastSafe(activity, "请在手机设置中，允许糖豆访问您的相机。");
                    }
                }
            }, Manifest.permission.CAMERA);
        } catch (Exception e) {
            ToastUtil.getInstance().showToastSafe(activity, "无法打开相机！");
        }
    }

    public static void openAlbumPick(Activity activity) {
        try {
            // Picks from the internal-storage images collection, restricted to image MIME types.
            // The choice returns with request code 201.
            Uri uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            Intent intent = new Intent(Intent.ACTION_PICK, uri);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 201);// 选择本地图片
            // Set only after a successful start. If the start throws, the catch shows a toast and
            // leaves the flag unchanged.
            GlobalApplication.isOtherLoginOrShare = true;
        } catch (Exception e) {
            ToastUtil.getInstance().showToast5("没有安装图库！");
        }
    }

    public static void openCrop(Activity activity, String path) {
        Intent intent = new Intent(activity, CropActivity.class);
        // Returns with request code 207, the same code used by the other crop screens and the
        // space background editor.
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, 207);
    }

    public static void openCropImage(Activity activity, String imagePath, Integer size) {
        // An empty or null path opens nothing. The crop is fixed at upload size 640, aspect ratio
        // kept, face detection off and ratio 1 (square). The size argument is not read.
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("EXTRA_PHOTO_FILE", imagePath);
        intent.putExtra("EXTRA_CROPIMAGE_UPLOADSIZE", 640);
        intent.putExtra("EXTRA_CROPIMAGE_MAINTAINASPECTRATIO", true);
        intent.putExtra("EXTRA_CROPIMAGE_DETECTFACES", false);
        intent.putExtra("EXTRA_CROP_RATIO", 1f);
        activity.startActivityForResult(intent, 207);
    }

    /**
     * Same flow as openCropImage, but the caller sets the ratio and upload size. For example,
     * ratio 1.5f with maxSize 1080 asks for a 3:2 crop capped at 1080.
     */
    public static void openCropImageRatio(Activity activity, String imagePath, float ratio, int maxSize) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("EXTRA_PHOTO_FILE", imagePath);
        intent.putExtra("EXTRA_CROPIMAGE_UPLOADSIZE", maxSize);
        intent.putExtra("EXTRA_CROPIMAGE_MAINTAINASPECTRATIO", true);
        intent.putExtra("EXTRA_CROPIMAGE_DETECTFACES", false);
        intent.putExtra("EXTRA_CROP_RATIO", ratio);
        activity.startActivityForResult(intent, 207);
    }

    /**
     * Same fixed settings as openCropImage, but no EXTRA_CROP_RATIO is sent, so
     * CropSpaceImageActivity uses its own default.
     */
    public static void openCropSpaceImage(Activity activity, String imagePath, Integer size) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        Intent intent = new Intent(activity, CropSpaceImageActivity.class);
        intent.putExtra("EXTRA_PHOTO_FILE", imagePath);
        intent.putExtra("EXTRA_CROPIMAGE_UPLOADSIZE", 640);
        intent.putExtra("EXTRA_CROPIMAGE_MAINTAINASPECTRATIO", true);
        intent.putExtra("EXTRA_CROPIMAGE_DETECTFACES", false);
        activity.startActivityForResult(intent, 207);
    }

    public static void openDynamicTemplate(Activity activity, Map<String, Object> map) {
        // Each value is cast to the type its key expects. "fromActivity" is unboxed, so the map
        // must hold it as a non-null Integer or a NullPointerException or ClassCastException
        // follows. "paths" must be an ArrayList of strings.
        Intent intent = new Intent(activity, DynamicTemplateActivity.class);
        intent.putExtra("mp3name", (String) map.get("mp3name"));
        intent.putExtra("team", (String) map.get("team"));
        intent.putExtra("authorname", (String) map.get("authorname"));
        intent.putStringArrayListExtra("paths", (ArrayList<String>) map.get("paths"));
        intent.putExtra("videoHeaderPath", (String) map.get("videoHeaderPath"));
        intent.putExtra("videoHeaderUrl", (String) map.get("videoHeaderUrl"));
        intent.putExtra("fromActivity", (int) map.get("fromActivity"));
        // srcVideo is the only optional key. The other keys are copied even when absent, becoming
        // null extras.
        if (map.get("srcVideo") != null) {
            intent.putExtra("srcVideo", (String) map.get("srcVideo"));
        }
        activity.startActivity(intent);
    }

    /** Opens a web page (the live pages pass a URL here). */
    public static void openBrowse(Activity activity, String url) {
        // Goes through the deprecated single-URL openWebView, so the is_system check in
        // buildWebViewIntent still picks the screen.
        openWebView(activity, url);
    }

    public static void openBrowse(Activity activity, Map<String, Object> map) {
        // buildHeaderIntent leaves the component empty. setClass afterwards is what makes the
        // intent explicit.
        Intent intent = buildHeaderIntent(map);
        intent.setClass(activity, BrowseActivity.class);
        activity.startActivity(intent);
    }

    public static void openVideoHeaderPreview(Activity activity, Map<String, Object> map) {
        Intent intent = buildHeaderIntent(map);
        intent.setClass(activity, VideoHeaderPreviewActivity.class);
        // srcVideo is added here because buildHeaderIntent does not copy that key.
        if (map.get("srcVideo") != null) {
            intent.putExtra("srcVideo", (String) map.get("srcVideo"));
        }
        activity.startActivity(intent);
    }

    /**
     * Copies each known key only when its value is non-null, casting to the type that key expects.
     * The intent has no target, so the caller must set a class before starting it.
     * "currentposition" and "fromActivity" must be Integers.
     */
    public static Intent buildHeaderIntent(Map<String, Object> map) {
        Intent intent = new Intent();
        if (map.get("mp3name") != null) {
            intent.putExtra("mp3name", (String) map.get("mp3name"));
        }
        if (map.get("team") != null) {
            intent.putExtra("team", (String) map.get("team"));
        }
        if (map.get("authorname") != null) {
            intent.putExtra("authorname", (String) map.get("authorname"));
        }
        if (map.get("paths") != null) {
            intent.putStringArrayListExtra("paths", (ArrayList<String>) map.get("paths"));
        }
        if (map.get("videoHeaderPath") != null) {
            intent.putExtra("videoHeaderPath", (String) map.get("videoHeaderPath"));
        }
        if (map.get("videoHeaderUrl") != null) {
            intent.putExtra("videoHeaderUrl", (String) map.get("videoHeaderUrl"));
        }
        if (map.get("videoAnimType") != null) {
            intent.putExtra("videoAnimType", (String) map.get("videoAnimType"));
        }
        if (map.get("currentposition") != null) {
            intent.putExtra("currentposition", (int) map.get("currentposition"));
        }
        if (map.get("fromActivity") != null) {
            intent.putExtra("fromActivity", (int) map.get("fromActivity"));
        }
        if (map.get("currentModel") != null) {
            intent.putExtra("currentModel", (VideoHeaderModel) map.get("currentModel"));
        }
        return intent;
    }

    /**
     * The int position is sent as a string: camera_currentPosition 3 becomes "3". fromActivity
     * travels under EXTRA_CAMERA_INDEX.
     */
    @Deprecated
    public static void openLocalVideoPlayer(Activity activity, String videoPath, String musicPath, String mp3name,
                                            String path, String mp3id, boolean isdrafts, String templateId, int back_advertising_number,
                                            String template_path, String fromActivity,
                                            boolean camera_hasRecordFinish, String camera_draftsPath, String camera_adjustMeibai,
                                            String camera_adjustShoushen, String camera_openSplash, int camera_currentPosition) {
        Intent intent = new Intent(activity, LocalVideoPlayerActivity.class);
        intent.putExtra("EXTRA_DANCEINFO_VIDEO_PATH", videoPath);
        intent.putExtra("EXTRA_DANCEINFO_AUDIO_PATH", musicPath);
        intent.putExtra("EXTRA_DOWNMP3_NAME", mp3name);
        intent.putExtra("EXTRA_DOWNMP3_PATH", path);
        intent.putExtra("mp3id", mp3id);
        intent.putExtra("EXTRA_IMG_ID", templateId);
        intent.putExtra("EXTRA_BACKGROUND_NUM", back_advertising_number);
        intent.putExtra("EXTRA_FROM_DRAFTS", isdrafts);
        intent.putExtra("EXTRA_FROM_TEMPLATE", template_path);
        intent.putExtra("EXTRA_CAMERA_INDEX", fromActivity);
        intent.putExtra("EXTRA_CAMERA_HASRECORDFINISH", camera_hasRecordFinish);
        intent.putExtra("EXTRA_CAMERA_DRAFTS_PATH", camera_draftsPath);
        intent.putExtra("EXTRA_CAMERA_ADJUSTMEIBAI", camera_adjustMeibai);
        intent.putExtra("EXTRA_CAMERA_ADJUSTSHOUSHEN", camera_adjustShoushen);
        intent.putExtra("EXTRA_CAMERA_OPENSPLASH", camera_openSplash);
        intent.putExtra("EXTRA_CAMERA_CURRENTPOSITION", camera_currentPosition + "");
        activity.startActivity(intent);
    }

    /**
     * @param videoType 仅为 "2" 时附带 DanceChallengeModel
     */
    public static void openLocalVideoPlayerChallenge(Activity activity, String videoPath, String musicPath, String mp3name,
                                                     String path, String mp3id, boolean isdrafts, String templateId,
                                                     int back_advertising_number, String template_path, String fromActivity,
                                                     boolean camera_hasRecordFinish, String camera_draftsPath, String camera_adjustMeibai,
                                                     String camera_adjustShoushen, String camera_openSplash, int camera_currentPosition,
                                                     String activityName, String videoType, DanceChallengeModel model, String suid, String newCut) {
        // Sends the same extras as openLocalVideoPlayer, then adds the activity, video type, user
        // and cut fields.
        Intent intent = new Intent(activity, LocalVideoPlayerActivity.class);
        intent.putExtra("EXTRA_DANCEINFO_VIDEO_PATH", videoPath);
        intent.putExtra("EXTRA_DANCEINFO_AUDIO_PATH", musicPath);
        intent.putExtra("EXTRA_DOWNMP3_NAME", mp3name);
        intent.putExtra("EXTRA_DOWNMP3_PATH", path);
        intent.putExtra("mp3id", mp3id);
        intent.putExtra("EXTRA_IMG_ID", templateId);
        intent.putExtra("EXTRA_BACKGROUND_NUM", back_advertising_number);
        intent.putExtra("EXTRA_FROM_DRAFTS", isdrafts);
        intent.putExtra("EXTRA_FROM_TEMPLATE", template_path);
        intent.putExtra("EXTRA_CAMERA_INDEX", fromActivity);
        intent.putExtra("EXTRA_CAMERA_HASRECORDFINISH", camera_hasRecordFinish);
        intent.putExtra("EXTRA_CAMERA_DRAFTS_PATH", camera_draftsPath);
        intent.putExtra("EXTRA_CAMERA_ADJUSTMEIBAI", camera_adjustMeibai);
        intent.putExtra("EXTRA_CAMERA_ADJUSTSHOUSHEN", camera_adjustShoushen);
        intent.putExtra("EXTRA_CAMERA_OPENSPLASH", camera_openSplash);
        intent.putExtra("EXTRA_CAMERA_CURRENTPOSITION", camera_currentPosition + "");
        // The activity id is added only when non-empty. openReleases2Video adds it for any
        // non-null value.
        if (!TextUtils.isEmpty(activityName)) {
            intent.putExtra("EXTRA_ACTIVITY_ID", activityName);
        }

        intent.putExtra("EXTRA_VIDEO_TYPE", videoType);
        // For video type "2" the challenge model is attached. For any other type it is left out
        // even when one is given.
        if (!TextUtils.isEmpty(videoType) && "2".equals(videoType)) {
            intent.putExtra("EXTRA_DANCE_CHALLENGE_MODEL", model);
        }

        intent.putExtra("suid", suid);
        // newCut goes under "from" as given, possibly null. openReleases2Video replaces an empty
        // value with "0".
        intent.putExtra("from", newCut);
        activity.startActivity(intent);
    }

    /**
     * @param videoType 仅为 "2" 时附带 DanceChallengeModel
     */
    public static void openReleases2Video(Activity activity, String videoPath, String id, String name,
                                          String templateId, int back_advertising_number, String template_path, String fromActivity,
                                          String camera_adjustMeibai, String camera_adjustShoushen, String camera_openSplash,
                                          String camera_currentPosition, String activityName, String videoType, DanceChallengeModel model,
                                          String suid, String newCut) {
        // No audio path is sent, and the camera position is already a string, so it is passed
        // without conversion.
        Intent intent = new Intent(activity, Releases2VideoActivity.class);
        intent.putExtra("EXTRA_DANCEINFO_VIDEO_PATH", videoPath);
        intent.putExtra("mp3id", id);
        intent.putExtra("EXTRA_DOWNMP3_NAME", name);
        intent.putExtra("EXTRA_IMG_ID", templateId);
        intent.putExtra("EXTRA_BACKGROUND_NUM", back_advertising_number);
        intent.putExtra("EXTRA_FROM_TEMPLATE", template_path);
        intent.putExtra("EXTRA_CAMERA_INDEX", fromActivity);
        intent.putExtra("EXTRA_CAMERA_ADJUSTMEIBAI", camera_adjustMeibai);
        intent.putExtra("EXTRA_CAMERA_ADJUSTSHOUSHEN", camera_adjustShoushen);
        intent.putExtra("EXTRA_CAMERA_OPENSPLASH", camera_openSplash);
        intent.putExtra("EXTRA_CAMERA_CURRENTPOSITION", camera_currentPosition);
        if (activityName != null) {
            intent.putExtra("EXTRA_ACTIVITY_ID", activityName);
        }

        intent.putExtra("EXTRA_VIDEO_TYPE", videoType);
        if (!TextUtils.isEmpty(videoType) && "2".equals(videoType)) {
            intent.putExtra("EXTRA_DANCE_CHALLENGE_MODEL", model);
        }

        intent.putExtra("suid", suid);
        // An empty or null newCut becomes "0", so the "from" extra always holds a non-empty
        // string.
        if (TextUtils.isEmpty(newCut)) {
            newCut = "0";
        }
        intent.putExtra("from", newCut);
        activity.startActivity(intent);
    }

    public static void openReportComment(Activity activity, String cid, String vid, String jid) {
        Intent intent = new Intent(activity, ReportCommentActivity.class);
        // Comment id, video id and the third id go as three separate string extras.
        intent.putExtra("EXTRA_CID", cid);
        intent.putExtra("EXTRA_VID", vid);
        intent.putExtra("EXTRA_JID", jid);
        activity.startActivity(intent);
    }

    public static void openReport(Activity activity, String id, int reportType) {
        Intent intent = new Intent(activity, ReportActivity.class);
        // The report type is an int under EXTRA_REPORT_TYPE_ID. The id goes under "content_id".
        intent.putExtra("content_id", id);
        intent.putExtra("EXTRA_REPORT_TYPE_ID", reportType);
        activity.startActivity(intent);
    }

    public static void openVideoCamera(Activity activity) {
        activity.startActivity(new Intent(activity, VideoCarmeraActivity.class));
    }

    public static void openVideoRecord(final Activity activity, final HashMap<String, Object> params) {
        // When the libraries are already loaded, recording starts at once. Otherwise a loading
        // dialog appears, and the recorder starts only after the loader reports success. The
        // activity must implement LifecycleOwner, because the subscription is bound to its
        // destruction.
        if (AppComponents.getDynamicLoader().isSenseLoaded()) {
            startVideoRecord(activity, params);
        } else {
            final LoadingDialog loadingDialog = new LoadingDialog(activity);
            loadingDialog.show();
            loadingDialog.setLoadingText("组件加载中,请稍候…");
            // Disposing the earlier subscription first stops an older load callback from also
            // starting the recorder or dismissing a dialog.
            AutoDisposeUtils.dispose(loadDisposable);
            loadDisposable = AppComponents.getDynamicLoader().getObserveSenseLib().as(AutoDisposeUtils.autoDisposeOnDestroy((LifecycleOwner) activity))
                    .subscribe(state -> {
                        // Success and error each dispose the subscription and close the dialog.
                        // Progress only updates the text, so 45 shows as the loading text followed
                        // by "45%". Any other state is ignored.
                        if (state.isSuccess()) {
                            startVideoRecord(activity, params);
                            AutoDisposeUtils.dispose(loadDisposable);
                            loadingDialog.dismiss();
                        } else if (state.isError()) {
                            ToastUtil.getInstance().showToast4("加载组件失败，请清理手机内存，重新打开糖豆软件", Toast.LENGTH_SHORT);
                            AutoDisposeUtils.dispose(loadDisposable);
                            loadingDialog.dismiss();
                        } else if (state instanceof DynamicLibsComponent.LibState.Progress) {
                            loadingDialog.setLoadingText("组件加载中" + ((DynamicLibsComponent.LibState.Progress) state).getPercent() + "%");
                        }
                    });
        }
    }

    private static void startVideoRecord(Activity activity, HashMap<String, Object> params) {
        // Every value must be a String or null, or the cast throws. Missing keys become null,
        // except "from", which becomes an empty string.
        String activeId = params.get("EXTRA_ACTIVITY_ID") != null ? (String) params.get("EXTRA_ACTIVITY_ID") : null;
        String activeName = params.get("activeName") != null ? (String) params.get("activeName") : null;

        String type = params.get("type") != null ? (String) params.get("type") : null;
        String limits = params.get("limits") != null ? (String) params.get("limits") : null;
        String mp3Id = params.get("mp3id") != null ? (String) params.get("mp3id") : null;
        String mp3Path = params.get("mp3path") != null ? (String) params.get("mp3path") : null;
        String filterId = params.get("filterid") != null ? (String) params.get("filterid") : null;
        String startActivityName = params.get("startActivityName") != null ? (String) params.get("startActivityName") : null;
        String extras = params.get("extras") != null ? (String) params.get("extras") : null;
        String templateId = params.get("templateid") != null ? (String) params.get("templateid") : null;
        String from = params.get("from") != null ? (String) params.get("from") : "";
        // Set as a global before the screen starts, so events logged during recording carry this
        // source.
        EventLog.defaultSource = from;

        Intent i = new Intent(activity, VideoRecordActivity.class);
        i.putExtra("type", type);
        i.putExtra("limits", limits);
        i.putExtra("templateid", templateId);
        i.putExtra("mp3id", mp3Id);
        i.putExtra("mp3path", mp3Path);
        i.putExtra("filterid", filterId);
        i.putExtra("activeid", activeId);
        i.putExtra("activeName", activeName);
        i.putExtra("startActivityName", startActivityName);
        i.putExtra("extras", extras);
        i.putExtra("from", from);
        activity.startActivity(i);
    }

    public static void startVideoRecordXW(Activity activity, HashMap<String, Object> params) {
        String mp3Id = null;
        String mp3Path = null;
        String activeId = null;
        String activeName = null;
        String filterId = null;
        String startActivityName = null;
        String extras = "";
        String from = "";
        // If a VideoRecordActivity instance is alive and holds a bundle, its values become the
        // defaults. Otherwise the defaults are null, with extras and from starting as empty
        // strings.
        if (VideoRecordActivity.mVideoRecordActivty != null && VideoRecordActivity.mVideoRecordActivty.mBundle != null) {
            Bundle bundle = VideoRecordActivity.mVideoRecordActivty.mBundle;
            mp3Id = bundle.getString("mp3id");
            mp3Path = bundle.getString("mp3path");
            activeName = bundle.getString("activeName");
            filterId = bundle.getString("filterid");
            activeId = bundle.getString("activeid");
            startActivityName = bundle.getString("startActivityName");
            extras = bundle.getString("extras");
            if (bundle.getString("from") != null) {
                from = bundle.getString("from");
            }
        }

        // Values in params win over the bundle defaults. With params mp3id "5" and bundle mp3id
        // "7" the result is "5", and without a params value it is "7". type falls back to "xiuwu"
        // rather than a bundle value.
        String activeId_ = params.get("EXTRA_ACTIVITY_ID") != null ? (String) params.get("EXTRA_ACTIVITY_ID") : activeId;
        String activeName_ = params.get("activeName") != null ? (String) params.get("activeName") : activeName;
        String type = params.get("type") != null ? (String) params.get("type") : "xiuwu";
        String mp3id_ = params.get("mp3id") != null ? (String) params.get("mp3id") : mp3Id;
        String mp3path_ = params.get("mp3path") != null ? (String) params.get("mp3path") : mp3Path;
        String filterid_ = params.get("filterid") != null ? (String) params.get("filterid") : filterId;
        String startActivityName_ = params.get("startActivityName") != null ? (String) params.get("startActivityName") : startActivityName;
        String extras_ = params.get("extras") != null ? (String) params.get("extras") : extras;
        String from_ = params.get("from") != null ? (String) params.get("from") : from;
        EventLog.defaultSource = from_;

        // from_ only feeds EventLog.defaultSource and is not sent as an extra, and limits and
        // templateid have no counterpart here.
        Intent i = new Intent(activity, VideoRecordXWActivity.class);
        i.putExtra("type", type);
        i.putExtra("mp3id", mp3id_);
        i.putExtra("mp3path", mp3path_);
        i.putExtra("filterid", filterid_);
        i.putExtra("activeid", activeId_);
        i.putExtra("activeName", activeName_);
        i.putExtra("startActivityName", startActivityName_);
        i.putExtra("extras", extras_);

        activity.startActivity(i);
    }

    public static void openXiuwuRecord(Activity activity, Mp3Rank mp3Rank) {
        //先检查本地音乐是否存在
        if (TextUtils.isEmpty(mp3Rank.path)) {
            // When no path is set, it looks for a cached file named id_name_team plus the
            // extension after the last dot of mp3url. For example id "12", name "a", team "b" and
            // mp3url ending "x.mp3" give "12_a_b.mp3". mp3url must contain a dot, since
            // substring(-1) throws.
            String name = mp3Rank.id + "_" + mp3Rank.name + "_" + mp3Rank.team + "" + mp3Rank.mp3url.substring(mp3Rank.mp3url.lastIndexOf("."));
            String localPath = FileUtils2.getMp3Dir() + name;
            if (FileUtils2.isFileExistsSafely(localPath)) {
                mp3Rank.path = localPath;
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "xiuwu");
        // An empty or "0" id is left out, and the path is passed only when the file exists. The
        // recorder then falls back to any values left by a live VideoRecordActivity.
        if (!TextUtils.isEmpty(mp3Rank.id) && !"0".equals(mp3Rank.id)) {
            params.put("mp3id", mp3Rank.id);
        }
        if (!TextUtils.isEmpty(mp3Rank.path) && FileUtils2.isFileExistsSafely(mp3Rank.path)) {
            params.put("mp3path", mp3Rank.path);
        }

        startVideoRecordXW(activity, params);
    }

    public static void openCameraSearchSong(Activity activity, String searchAction, String activityId) {
        startCameraSearch(activity, searchAction, activityId);
    }

    private static void startCameraSearch(Activity activity, String searchAction, String activity_id) {
        Intent intent = new Intent(activity, CameraSearchSongActivity.class);
        intent.putExtra("INTENT_CAMERA_SONG_SEARCH_ACTION", searchAction);
        if (!TextUtils.isEmpty(activity_id)) {
            intent.putExtra("activity_id", activity_id);
        }
        // The custom scenic transition must follow startActivity, because
        // overridePendingTransition applies to the transition just requested.
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_scenic_in, R.anim.anim_scenic_out);
    }

    public static void openCameraSongMore(Activity activity, String act, String title) {
        Intent intent = new Intent(activity, CameraSongMoreActivity.class);
        intent.putExtra("act", act);
        intent.putExtra("title", title);
        // The more, downloaded and local song screens all return with request code 227. The caller
        // cannot tell which of them answered by the code alone.
        activity.startActivityForResult(intent, 227);
    }

    public static void openCameraDownSong(Activity activity, String act, String title) {
        Intent intent = new Intent(activity, CameraDownSongActivity.class);
        intent.putExtra("act", act);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, 227);
    }

    public static void openCameraLocalSong(Activity activity, String act, String title) {
        Intent intent = new Intent(activity, CameraLocalSongActivity.class);
        intent.putExtra("act", act);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, 227);
    }

    public static void openTeamImageSelector(final Activity activity,
                                             final int requestCode,
                                             String groupID,
                                             boolean isMulti,
                                             int maxCount,
                                             ArrayList<String> initData) {
        Intent intent = new Intent(activity, TeamImageSelectorActivity.class);
        intent.putExtra("team_id", groupID);
        intent.putExtra("max_select_count", maxCount);
        // The isMulti argument is stored under "is_single". The target reads that key, whatever
        // the argument is called here.
        intent.putExtra("is_single", isMulti);
        intent.putStringArrayListExtra("selected", initData);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openPhotoWall(Activity activity) {
        Intent intent = new Intent(activity, PhotoWallActivity.class);
        // The photo wall result comes back with request code 217.
        activity.startActivityForResult(intent, 217);
    }

    public static void openTeamSearch(Activity activity, String keyword) {
        Intent intent = new Intent(activity, TeamSearchActivity.class);
        intent.putExtra("key", keyword);
        activity.startActivity(intent);
    }

    public static void openTeamMsgList(Activity activity) {
        Intent intent = new Intent(activity, TeamMsgListActivity.class);
        activity.startActivity(intent);
    }

    public static void openTeamRanking(Activity activity, String teamId) {
        Intent intent = new Intent(activity, TeamRankingActivity.class);
        intent.putExtra("teamid", teamId);
        activity.startActivity(intent);
    }

    public static void openTeamSet(Activity activity, TeamInfo teamInfo, TeamShareInfo shareInfo) {
        Intent intent = new Intent(activity, TeamSetActivity.class);
        intent.putExtra("teaminfo", teamInfo);
        intent.putExtra("shareinfo", shareInfo);
        // Returns with request code 222. Team and share info go as two separate object extras.
        activity.startActivityForResult(intent, 222);
    }

    public static void openSignInSuccess(Activity activity, SignInModel signInModel, String teamId) {
        Intent intent = new Intent(activity, SignInSuccessActivity.class);
        // The model's key comes from the activity's companion, but the team id uses the literal
        // "teamId".
        intent.putExtra(SignInSuccessActivity.Companion.getExtraKey(), signInModel);
        intent.putExtra("teamId", teamId);
        activity.startActivity(intent);
    }

    public static void openTeamRegister(Activity activity) {
        Intent intent = new Intent(activity, TeamRegisterActivity.class);
        activity.startActivity(intent);
    }

    public static void openContacts(Activity activity) {
        Intent intent = new Intent(activity, ContactsActivity.class);
        activity.startActivity(intent);
    }

    public static void openNearbyPerson(Activity activity) {
        Intent intent = new Intent(activity, NearbyPersonActivity.class);
        activity.startActivity(intent);
    }

    public static void openMyCollect(Activity activity, String fModule) {
        Intent intent = new Intent(activity, MyCollectActivity.class);
        // f_module is added only when non-empty, and the result returns with request code 250.
        if (!TextUtils.isEmpty(fModule)) {
            intent.putExtra("f_module", fModule);
        }
        activity.startActivityForResult(intent, 250);
    }

    public static void openMyDownload(Activity activity, String fModule) {
        Class<?> activityClz;
        // An A/B switch chooses between the restructured download list and the older download
        // screen. Both receive the same extras.
        if (ABParamManager.isDownloadPageRestructure()) {
            activityClz = MyDownloadListActivity.class;
        } else {
            activityClz = MyDownloadActivity.class;
        }
        Intent intent = new Intent(activity, activityClz);
        if (!TextUtils.isEmpty(fModule)) {
            intent.putExtra("f_module", fModule);
        }
        activity.startActivity(intent);
    }

    public static void openMyDownloadByVid(Activity activity, String vid) {
        // Same A/B choice as openMyDownload, but only the vid is passed, with no f_module.
        Class<?> activityClz;
        if (ABParamManager.isDownloadPageRestructure()) {
            activityClz = MyDownloadListActivity.class;
        } else {
            activityClz = MyDownloadActivity.class;
        }
        Intent intent = new Intent(activity, activityClz);
        intent.putExtra("vid", vid);
        activity.startActivity(intent);
    }

    public static void openAccountPay(Activity activity, int resultValue) {
        Intent intent = new Intent(activity, AccountPayActivity.class);
        intent.putExtra("resultValue", resultValue);
        // resultValue is both the extra and the request code. Android returns a result only for a
        // request code of 0 or more, so a negative value behaves like a plain start.
        activity.startActivityForResult(intent, resultValue);
    }

    public static void openPay(Activity activity, String goodId) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("GOOD_ID", goodId);
        activity.startActivity(intent);
    }

    public static void openAccount(Activity activity) {
        Intent intent = new Intent(activity, AccountActivity.class);
        activity.startActivity(intent);
    }

    public static void openBlack(Activity activity) {
        Intent intent = new Intent(activity, BlackActivity.class);
        activity.startActivity(intent);
    }

    public static void openTinyNewDance(Context context) {
        Intent intent = new Intent(context, TinyNewDanceActivity.class);
        // Starts from a plain Context with no task flag.
        context.startActivity(intent);
    }

    public static void openTinySong(Activity activity, String mp3Id, String isAlbum) {
        Intent intent = new Intent(activity, TinySongActivity.class);
        intent.putExtra("mp3id", mp3Id);
        intent.putExtra("isalbum", isAlbum);
        // The song screen and the song search screen both return with request code 228.
        activity.startActivityForResult(intent, 228);
    }

    public static void openTinySongSearch(Activity activity, String isAlbum) {
        Intent intent = new Intent(activity, TinySongSearchActivity.class);
        intent.putExtra("isalbum", isAlbum);
        activity.startActivityForResult(intent, 228);
    }

    public static void openExampleTinyVideo(Activity activity, TinyMp3ItemModel model, String source, String clientModule) {
        // The mp3 item goes under "tinymp3", with source and module as tracking strings.
        Intent intent = new Intent(activity, ExampleTinyVideoActivity.class);
        intent.putExtra("tinymp3", model);
        intent.putExtra("source", source);
        intent.putExtra("client_module", clientModule);
        activity.startActivity(intent);
    }

    public static void openTinyVideoActive(Activity activity,
                                           TinyMp3ItemModel model,
                                           String source, String clientModule, ActiveModel.Active active) {
        // Adds the Active object. openTinyVideoActiveNoActive opens the same screen without it.
        Intent intent = new Intent(activity, TinyVideoActiveActivity.class);
        intent.putExtra("tinymp3", model);
        intent.putExtra("active", active);
        intent.putExtra("source", source);
        intent.putExtra("client_module", clientModule);
        activity.startActivity(intent);
    }

    public static void openTinyVideoActiveNoActive(Activity activity,
                                                   TinyMp3ItemModel model,
                                                   String source, String clientModule) {
        Intent intent = new Intent(activity, TinyVideoActiveActivity.class);
        intent.putExtra("tinymp3", model);
        intent.putExtra("source", source);
        intent.putExtra("client_module", clientModule);
        activity.startActivity(intent);
    }

    public static void openTinyVideoActiveFromSplash(Activity activity,
                                                     TinyMp3ItemModel model,
                                                     String source, String clientModule, boolean isFromSplash) {
        // Same extras as the no-active variant, plus the splash flag.
        Intent intent = new Intent(activity, TinyVideoActiveActivity.class);
        intent.putExtra("tinymp3", model);
        intent.putExtra("source", source);
        intent.putExtra("client_module", clientModule);
        intent.putExtra("KEY_PARAM_IS_FROM_SPLASH", isFromSplash);
        activity.startActivity(intent);
    }

    public static void openCountry(Activity activity) {
        Intent intent = new Intent(activity, CountryActivity.class);
        // The chosen country comes back with request code 229.
        activity.startActivityForResult(intent, 229);
    }

    public static void openUserProfileMore(Context context, String suid) {
        Intent intent = new Intent(context, UserProfileMoreActivity.class);
        intent.putExtra("suid", suid);
        context.startActivity(intent);
    }

    public static void openStartTheme(Activity activity, String id) {
        Intent intent = new Intent(activity, StartThemeActivitiesActivity.class);
        intent.putExtra("id", id);
        // The theme screen returns with request code 236.
        activity.startActivityForResult(intent, 236);
    }

    public static void openTinyVideoCollection(Activity activity, String vtype, String oid) {
        Intent intent = new Intent(activity, TinyVideoCollectionActivity.class);
        // Passes the collection id as "oid" and its type as "vtype".
        intent.putExtra("oid", oid);
        intent.putExtra("vtype", vtype);
        activity.startActivity(intent);
    }

    public static void openTopicInfo(Activity activity, String tid) {
        Intent intent = new Intent(activity, TopicInfoActivity.class);
        intent.putExtra("tid", tid);
        activity.startActivity(intent);
    }

    public static void openTopicDetail(Activity activity, TopicModel topicModel) {
        Intent intent = new Intent(activity, TopicDetailActivity.class);
        // The whole topic model goes under EXTRA_TOPIC_MODEL, and the result returns with request
        // code 240.
        intent.putExtra("EXTRA_TOPIC_MODEL", topicModel);
        activity.startActivityForResult(intent, 240);
    }

    public static void openFlowerRankVideo(Activity activity, String vid, String uid, String title, String cname) {
        Intent intent = new Intent(activity, FlowerRankVideoListActivity.class);
        // cname is sent under "name".
        intent.putExtra("vid", vid);
        intent.putExtra("title", title);
        intent.putExtra("name", cname);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
    }

    public static void openFlowerRankSpace(Activity activity, String uid, String name, String imageurl) {
        Intent intent = new Intent(activity, FlowerRankSpaceListActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("name", name);
        // The image URL argument travels as "avatar".
        intent.putExtra("avatar", imageurl);
        activity.startActivity(intent);
    }

    public static void openSendFlower(Activity activity, SendMuchFlowerModel sendMuchFlowerModel) {
        Intent intent = new Intent(activity, SendMuchFlowerActivity.class);
        intent.putExtra("model", sendMuchFlowerModel);
        // The transition is chosen after startActivity. AppUtils2.useFadeTransition selects a
        // fade, and otherwise the screen slides up from the bottom.
        activity.startActivity(intent);
        if (AppUtils2.useFadeTransition()) {
            activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        } else {
            activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
        }
    }

    public static void openTopicPublish(Activity activity, String topicId, String topicName) {
        Intent intent = new Intent(activity, TopicPublishActivity.class);
        // Both keys come from TopicPublishActivity constants. The result returns with request code
        // 246.
        intent.putExtra(TopicPublishActivity.KEY_TOPIC_TITLE, topicName);
        intent.putExtra(TopicPublishActivity.KEY_TOPIC_ID, topicId);
        activity.startActivityForResult(intent, 246);
    }

    public static void openPhotoSelector(Activity activity, ArrayList<Image> selected) {
        Intent intent = new Intent(activity, PhotoSelectorActivity.class);
        // The selection is capped at 9 and returns with request code 201, the same as
        // openAlbumPick, so the caller must tell the two apart by context.
        if (selected != null) intent.putParcelableArrayListExtra("selected", selected);
        intent.putExtra("max_select_count", 9);
        activity.startActivityForResult(intent, 201);
    }


    public static void openTopicSelect(Activity activity,
                                       ArrayList<Image> images,
                                       ArrayList<Image> selected,
                                       int selectCount,
                                       boolean hasOriginal,
                                       boolean singleMode,
                                       boolean modeLocked) {
        // The arguments go to builder setters with different names: selectCount sets the current
        // item, hasOriginal the delete button, singleMode the web-photo mode and modeLocked the
        // select control.
        PhotoPagerLauncher.newBuilder().setPhotos(images).setSelectedPhotos(selected).setCurrentItem(selectCount).setShowDelete(hasOriginal).setWebPhotos(singleMode).setShowSelect(modeLocked).start(activity);
    }

    public static void openTopicSelectWithCount(Activity activity, ArrayList<Image> images, ArrayList<Image> selected,
                                                int selectCount, boolean hasOriginal, boolean singleMode, boolean defaultLastSelected, boolean modeLocked, int maxSelectCount) {
        // Maps the arguments like openTopicSelect. In addition, defaultLastSelected controls the
        // index display and maxSelectCount sets the selection limit.
        PhotoPagerLauncher.newBuilder().setPhotos(images).setSelectedPhotos(selected).setCurrentItem(selectCount).setShowDelete(hasOriginal).setWebPhotos(singleMode).setShowIndex(defaultLastSelected).setShowSelect(modeLocked).setSelectNum(maxSelectCount).start(activity);
    }

    public static void openBindWX(Activity activity, String title) {
        Intent intent = new Intent(activity, BindWXActivity.class);
        // The title is added only when non-null, so BindWXActivity falls back to its own default.
        if (title != null) intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    public static void openSetHttp(Context context) {
        // Starts from a plain Context with no task flag, like openSetTest below.
        Intent intent = new Intent(context, SetHttpActivity.class);
        context.startActivity(intent);
    }

    public static void openSetTest(Context context) {
        Intent intent = new Intent(context, SetTestActivity.class);
        context.startActivity(intent);
    }

    public static void openExpertStart(Activity activity) {
        Intent intent = new Intent(activity, TDExpertStartActivity.class);
        activity.startActivity(intent);
    }

    public static void openExpertDetail(Activity activity) {
        Intent intent = new Intent(activity, TDExpertDetailActivity.class);
        activity.startActivity(intent);
    }

    public static void openRemoveCount(Activity activity) {
        Intent intent = new Intent(activity, RemoveCountActivity.class);
        activity.startActivity(intent);
    }

    public static void openNovaStage(Activity activity) {
        Intent intent = new Intent(activity, NovaStageActivity.class);
        activity.startActivity(intent);
    }

    public static void openChoiceness(Activity activity, String f_module) {
        Intent intent = new Intent(activity, ChoicenessActivity.class);
        // f_module is stored even when null or empty, unlike openMyCollect.
        intent.putExtra("f_module", f_module);
        activity.startActivity(intent);
    }

    public static void openActiveTemplate(Context context, String templatePid) {
        Intent intent = new Intent(context, ActiveTemplateActivity.class);
        // Starts from a plain Context. The only extra is the template pid.
        intent.putExtra("template_pid", templatePid);
        context.startActivity(intent);
    }

    public static void openExampleDanceVideo(Activity activity, TinyMp3ItemModel model, String source, String client_module) {
        Intent intent = new Intent(activity, ExampleDanceVideoActivity.class);
        intent.putExtra("tinymp3", model);
        intent.putExtra("source", source);
        intent.putExtra("client_module", client_module);
        activity.startActivity(intent);
    }

    public static void openDaRenSearch(Activity activity) {
        Intent intent = new Intent(activity, DaRenSearchActivity.class);
        activity.startActivity(intent);
    }

    public static void openDaRenSendGift(Activity activity) {
        Intent intent = new Intent(activity, DaRenSendGiftActivity.class);
        activity.startActivity(intent);
        // A short bottom slide is applied right after the start.
        activity.overridePendingTransition(R.anim.slide_in_from_bottom_short, R.anim.slide_out_to_bottom_short);
    }

    public static void openSameFrameInfo(Activity activity, String itemVid, String source, boolean guide) {
        Intent intent = new Intent(activity, SameFrameInfoActivity.class);
        intent.putExtra("vid", itemVid);
        // source is sent under "from" and guide as a boolean.
        intent.putExtra("from", source);
        intent.putExtra("guide", guide);
        activity.startActivity(intent);
    }

    public static void openSameFrameRecord(Activity activity, String itemPath, String srclocation) {
        Intent intent = new Intent(activity, SameFrameRecordActivity.class);
        intent.putExtra("videopath", itemPath);
        // srclocation is stored under "videoUserProfileId". The source video path goes under
        // "videopath".
        intent.putExtra("videoUserProfileId", srclocation);
        activity.startActivity(intent);
    }

    public static void openPhotoVideoPreview(Activity activity, PhotoTemplateModel model, String activeId, String activeName, String extras) {
        Intent intent = new Intent(activity, PhotoVideoPreviewActivity.class);
        intent.putExtra("model", model);
        // The active id and name use snake-case keys here, not the "activeid" and "activeName"
        // keys used by the record launchers.
        intent.putExtra("activity_id", activeId);
        intent.putExtra("activity_name", activeName);
        intent.putExtra("extras", extras);
        activity.startActivity(intent);
    }

    public static void openPhotoSelect(Activity activity, ArrayList<Image> photos, int maxNum) {
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        // The photos are attached only when the list is non-empty. The result returns with request
        // code 211.
        if (photos != null && photos.size() > 0) intent.putParcelableArrayListExtra("photos", photos);
        intent.putExtra("maxNum", maxNum);
        activity.startActivityForResult(intent, 211);
    }

    public static void openPhotoVideoEditor(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, PhotoVideoEditorActivity.class);
        // The bundle values are cast to their model types. A value of another Serializable type
        // throws ClassCastException.
        intent.putExtra("model", (PhotoTemplateModel) bundle.getSerializable("model"));
        intent.putExtra("mp3Model", (TinyMp3ItemModel) bundle.getSerializable("mp3Model"));
        intent.putExtra("videoPath", bundle.getString("videoPath"));
        intent.putExtra("active", (ActiveModel.Active) bundle.getSerializable("active"));
        intent.putExtra("extras", bundle.getString("extras"));
        boolean isdrafts = bundle.getBoolean("fromdrafts");
        intent.putExtra("fromdrafts", isdrafts);
        // A draft edit is started for result with request code 235, and a new edit with a plain
        // start.
        if (isdrafts) {
            activity.startActivityForResult(intent, 235);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openRewardVideo(Activity activity, AdDataInfo adDataInfo) {
        // A null ad opens nothing. Otherwise the ad is sent as a JSON string made by the shared
        // Gson instance, not as a Parcelable.
        if (adDataInfo == null) {
            return;
        }
        Intent intent = new Intent(activity, TDRewardVideoActivity.class);
        intent.putExtra("ad", JsonHelper.getGson().toJson(adDataInfo));
        activity.startActivity(intent);
    }

    public static void openVideoEditor(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, VideoEditorActivity.class);

        intent.putExtra("videoPath", bundle.getString("videoPath"));
        intent.putExtra("videoType", bundle.getInt("videoType"));
        intent.putExtra("configName", bundle.getString("configName"));
        intent.putExtra("isFromDraft", bundle.getBoolean("isFromDraft"));
        intent.putExtra("extras", bundle.getString("extras"));
        if (!TextUtils.isEmpty(bundle.getString("startActivityName"))) {
            intent.putExtra("startActivityName", bundle.getString("startActivityName"));
        }
        // Editing a draft sets the global log source to "3" before the editor starts.
        if (bundle.getBoolean("isFromDraft")) {
            EventLog.defaultSource = "3";
        }
        // When the file exists, the video is probed and its size, duration and rotation are passed
        // on. A video of type 1 wider than tall, such as 1280×720, opens VideoEditorXWActivity
        // instead, while 720×1280 stays in VideoEditorActivity.
        if (!TextUtils.isEmpty(bundle.getString("videoPath"))
                && FileUtils2.isFileExistsSafely(bundle.getString("videoPath"))) {
            TDMediaInfo tdMediaInfo = new TDMediaInfo(bundle.getString("videoPath"));
            tdMediaInfo.prepare();
            intent.putExtra("vWidth", tdMediaInfo.vWidth);
            intent.putExtra("vHeight", tdMediaInfo.vHeight);
            intent.putExtra("vDuration", tdMediaInfo.vDuration);
            intent.putExtra("vRotateAngle", tdMediaInfo.vRotateAngle);
            int videoType = bundle.getInt("videoType");
            if (1 == videoType && tdMediaInfo.getWidth() > tdMediaInfo.getHeight()) {
                intent.setClass(activity, VideoEditorXWActivity.class);
            }
        }
        activity.startActivity(intent);
    }

    public static void openVideoCover(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, VideoCoverActivity.class);
        intent.putExtra("videoPath", bundle.getString("videoPath"));
        intent.putExtra("videoType", bundle.getInt("videoType"));
        intent.putExtra("configName", bundle.getString("configName"));
        intent.putExtra("isFromDraft", bundle.getBoolean("isFromDraft"));
        // Probes the file like openVideoEditor but never changes the target. The cover result
        // returns with request code 248.
        if (!TextUtils.isEmpty(bundle.getString("videoPath"))
                && FileUtils2.isFileExistsSafely(bundle.getString("videoPath"))) {
            TDMediaInfo tdMediaInfo = new TDMediaInfo(bundle.getString("videoPath"));
            tdMediaInfo.prepare();
            intent.putExtra("vWidth", tdMediaInfo.vWidth);
            intent.putExtra("vHeight", tdMediaInfo.vHeight);
            intent.putExtra("vDuration", tdMediaInfo.vDuration);
            intent.putExtra("vRotateAngle", tdMediaInfo.vRotateAngle);
        }
        activity.startActivityForResult(intent, 248);
    }

    public static void openVideoPublish(Activity activity, String videoPath, String configName,
                                        boolean isFromDraft, boolean isAlbum, DraftsVideoConfig configInfo,
                                        boolean isForResult) {
        Intent intent = new Intent(activity, VideoPublishActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("config_name", configName);
        intent.putExtra("EXTRA_FROM_DRAFTS", isFromDraft);
        intent.putExtra("EXTRA_FROM_ALBUM", isAlbum);
        // A null config is replaced by a new empty DraftsVideoConfig, so the publish screen always
        // gets a config object.
        if (configInfo != null) {
            intent.putExtra("configInfo", configInfo);
            if (1 == configInfo.getVideoType() && isFromDraft) {
                EventLog.defaultSource = "3";
            }
        } else {
            intent.putExtra("configInfo", new DraftsVideoConfig());
        }
        // Any draft publish sets the log source to "3", whatever the config's video type.
        if (isFromDraft) {
            EventLog.defaultSource = "3";
        }
        // With isForResult, the result returns with request code 249.
        if (isForResult) {
            activity.startActivityForResult(intent, 249);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openVideoPreview(Activity activity, String videoPath, int videoType,
                                        boolean isFromDraft, String configName, DraftsVideoConfig configInfo) {
        Intent intent = new Intent(activity, VideoPreviewActivity.class);
        // Empty path or config name strings are left out. The config object is added only when
        // non-null, and the type and draft flags are always sent.
        putIfNotEmpty(intent, "videoPath", videoPath);
        putIfNotEmpty(intent, "configName", configName);
        if (configInfo != null) {
            intent.putExtra("configInfo", configInfo);
        }
        intent.putExtra("videoType", videoType);
        intent.putExtra("isFromDraft", isFromDraft);
        activity.startActivity(intent);
    }

    /**
     * 只在非null 且不为空的时候位intent设置参数
     *
     * @param intent intent
     * @param key    key
     * @param value  value
     */
    private static void putIfNotEmpty(Intent intent, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            intent.putExtra(key, value);
        }
    }

    public static void openExerciseVideo(Activity activity, DefinitionModel playUrl, String pic, String vid) {
        Intent intent = new Intent(activity, ExerciseVideoActivity.class);
        // The cast requires DefinitionModel to implement Parcelable. Otherwise it fails with a
        // ClassCastException.
        intent.putExtra("playUrl", (Parcelable) playUrl);
        intent.putExtra("pic", pic);
        intent.putExtra("vid", vid);
        activity.startActivity(intent);
    }

    public static void openAnswerComment(Activity activity, String aid) {
        Intent intent = new Intent(activity, AnswerCommentActivity.class);
        // Only the answer id is sent. The comment screen loads the rest.
        intent.putExtra("aid", aid);
        activity.startActivity(intent);
    }

    public static void openTextSize(Activity activity) {
        Intent intent = new Intent(activity, SetTextSizeActivity.class);
        activity.startActivity(intent);
    }

    public static void openSquare(Activity activity) {
        activity.startActivity(new Intent(activity, SquareActivity.class));
    }

    public static void openTimePicker(Activity activity) {
        activity.startActivity(new Intent(activity, TimePickerActivity.class));
    }

    public static void openNewVideoList(Context activity, NewVideoUserModel user) {
        Intent intent = new Intent(activity, NewVideoListActivity.class);
        // Starts from the given Context, which does not have to be an Activity despite the
        // parameter name.
        intent.putExtra("user", user);
        activity.startActivity(intent);
    }



    /**
     * The finish button of a page: closes it.
     */
    public static void openFinishPage(Activity activity) {
        activity.finish();
    }


    /**
     * The web view screen opens scheme links itself: an "ixdatia" link goes on to the screen that
     * handles it, and a page set up for a native scheme opens that screen instead.
     */
    public static void openScheme(Activity activity, String url, HashMap<String, Object> paramMap) {
        // Only delegates to startWebViewWithParams. No scheme is parsed here, and no slide
        // transition is added.
        startWebViewWithParams(activity, url, paramMap);
    }

    /**
     * Opens a user's space with the page and module it was opened from.
     */
    public static void openProfile(Activity activity, String suid, String source, String clientModule, int fromkey) {
        // Same empty/"0" guard and space-stripping parse as openUserProfile. The client module
        // goes under "f_module" and the source under "source", with request code 1830.
        if (!TextUtils.isEmpty(suid) && !"0".equals(suid)) {
            Intent intent = getUserProfileIntent(activity);
            intent.putExtra("uid", Integer.valueOf(suid.replace(" ", "")));
            intent.putExtra("fromkey", fromkey);
            intent.putExtra("f_module", clientModule);
            intent.putExtra("source", source);
            activity.startActivityForResult(intent, 1830);
        }
    }






    public static void openWebView(Activity activity, String url, HashMap<String, Object> paramMap) {
        // Unlike the one-argument openWebView, this overload goes through openWebViewWithParams
        // and adds the slide-out transition.
        openWebViewWithParams(activity, url, paramMap);
    }

    public static void openWebViewShare(Activity activity, boolean noCommonParam, String title, String url, String pic) {
        // Despite its name, this only forwards to openWebViewNoCommon. No share fields are set.
        openWebViewNoCommon(activity, noCommonParam, title, url, pic);
    }































    public static void toWebView(Activity activity, String url, HashMap<String, Object> paramMap) {
        // Same behaviour as openWebView with a map: it uses openWebViewWithParams, writes the URL
        // into the caller's map and adds the slide-out transition.
        openWebViewWithParams(activity, url, paramMap);
    }

}
