/*
 * Decides off the main thread whether to show a favourite prompt for a video, and calls back on
 * the main thread if so. The two public entry points read the same gating fields from different
 * video models. A disabled prompt, a video owned by the current user or a video already favourited
 * ends the check early. Otherwise the video id and the required play count go to showGuideAsync,
 * which checks the download list and the play records kept by FavoriteVideoIds.
 */
package com.bokecc.dance.views.favorite;

import android.text.TextUtils;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.sdk.DownloadItem;
import com.bokecc.dance.sdk.TransferInfoStore;
import com.ixdatia.datasdk.model.TeachInfoModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FavGuideHelper {

    public interface GuideShowCallback {
        void show();
    }

    /**
     * playnumper is the play count at which the prompt appears, and 1 means the first play. The
     * subscription is added to the activity's disposables so the activity can dispose it.
     */
    public static void showGuideAsync(BaseActivity activity, GuideShowCallback callback, String vid, int playnumper) {
        activity.addDisposable(Observable.<Boolean>create(emitter -> {
            boolean show = false;
            // 是否在下载列表
            List<DownloadItem> list = TransferInfoStore.getInstance().getDownloadInfoList();
            boolean indownload = false;
            if (!list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    DownloadItem item = list.get(i);
                    if (item != null && TextUtils.equals(vid, item.getVid())) {
                        // 不显示
                        indownload = true;
                        break;
                    }
                }
            }
            // 不在下载列表
            if (!indownload) {
                // 是第一次 或者 达到当前的次数
                if (playnumper == 1 || FavoriteVideoIds.hasIdAtCount(vid, playnumper - 1)) {
                    show = true;
                }
            }
            emitter.onNext(show);
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        callback.show();
                    }
                }));
    }

    public static void showGuideForTeach(BaseActivity activity, TeachInfoModel tdvideo, String vid, GuideShowCallback callback) {
        // 如果关闭提示
        if (tdvideo.fav_guide_chance == 0) {
            return;
        }
        // 如果当前是自己
        if (TextUtils.equals(AccountUtils.getUserId(), tdvideo.userid)) {
            return;
        }
        // 如果收藏了不提示
        if (TextUtils.equals("1", tdvideo.is_newfav)) {
            return;
        }

        int playnumper = tdvideo.fav_guide_playnum;
        // A missing vid or a play count of zero or less skips the check entirely.
        if (!TextUtils.isEmpty(vid) && playnumper > 0) {
            showGuideAsync(activity, callback, vid, playnumper);
        }
    }

    /**
     * Same gating as showGuideForTeach, except that the vid comes from the model itself.
     */
    public static void showGuide(BaseActivity activity, TDVideoModel tdvideo, GuideShowCallback callback) {
        // 如果关闭提示
        if (tdvideo.getFav_guide_chance() == 0) {
            return;
        }
        // 如果当前是自己
        if (TextUtils.equals(AccountUtils.getUserId(), tdvideo.getUid())) {
            return;
        }
        // 如果收藏了不提示
        if (TextUtils.equals("1", tdvideo.getIs_newfav())) {
            return;
        }

        String vid = tdvideo.getVid();
        int playnumper = tdvideo.getFav_guide_playnum();
        if (!TextUtils.isEmpty(vid) && playnumper > 0) {
            showGuideAsync(activity, callback, vid, playnumper);
        }
    }
}
