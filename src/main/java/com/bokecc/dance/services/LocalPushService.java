/*
 * Shows locally scheduled notifications from a list stored in AppPrefs. The first onStartCommand
 * starts one thread that wakes every checkInterval. On each wake it keeps entries dated today
 * whose hour window holds the current hour. Unless the stored last-startup date equals today's
 * compact date, it turns the first match into a UMessageModel, shows it and removes it from the
 * stored list. At most one notification goes out per check. onDestroy interrupts the thread, which
 * ends the loop.
 */
package com.bokecc.dance.services;

import android.content.Intent;
import android.text.TextUtils;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.NotificationUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.media.video.VideoPlayActivity;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.dance.xmpush.UMessageModel;
import com.bokecc.dance.xmpush.PushUtils;
import com.ixdatia.datasdk.model.LocalPushModel;

import java.util.ArrayList;
import java.util.List;

public class LocalPushService extends BaseService {
    /**
     * 10000 ms gives a check every 10 seconds.
     */
    private static int checkInterval = 10000;//用了毫秒
    String tag = "LocalPushService";
    private Thread checkThread; // the one check loop of this service, started by the first start

    public LocalPushService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A later start reuses the running loop instead of adding another.
        if (checkThread != null) {
            return super.onStartCommand(intent, flags, startId);
        }
        checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(checkInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // This return is how an interrupt from onDestroy stops the while (true)
                        // loop.
                        return; // the service is destroyed
                    }
                    // The list is read fresh on each pass, so entries saved elsewhere since the
                    // last check are picked up.
                    List<LocalPushModel> localPushList = AppPrefs.getLocalPushList(getApplicationContext());
                    List<LocalPushModel> filterList = filterPushes(localPushList);
                    String lastDate = AppPrefs.getPrefString(getApplicationContext(), "KEY_LAST_STARTUP_TIME");
                    // On a day when KEY_LAST_STARTUP_TIME equals TimeUtils.getCompactDate(), no
                    // push is shown. Otherwise only the first match is sent, and the rest wait for
                    // later passes, one per 10 seconds.
                    if (filterList.size() > 0 && !TimeUtils.getCompactDate().equals(lastDate)) {
                        LocalPushModel pushModel = filterList.get(0);
                        UMessageModel modelMsg = new UMessageModel();
                        modelMsg.vid = pushModel.getVid();
                        modelMsg.type = pushModel.getType();
                        modelMsg.job_id = pushModel.getJob_id();
                        modelMsg.text = pushModel.getContent();
                        modelMsg.title =  pushModel.getTitle();
                        // An entry without a vid opens MainActivity. With a vid,
                        // ABParamManager.isNeverEnabled chooses between the two player activities.
                        if (TextUtils.isEmpty(pushModel.getVid())) {
                            modelMsg.cls = MainActivity.class;
                        } else {
                            if(ABParamManager.isNeverEnabled()){
                                modelMsg.cls = VideoPlayActivity.class;
                            } else {
                                modelMsg.cls = DancePlayActivity.class;
                            }
                        }
                        modelMsg.isnotify = true;
                        // 本地推送用不到的字段填默认值
                        modelMsg.largeIcon = "";
                        modelMsg.url = "";
                        modelMsg.uid = "";
                        modelMsg.pid = "";
                        modelMsg.name = "";
                        modelMsg.mp3id = "-1";
                        modelMsg.effect = "-1";
                        modelMsg.tid = "-1";
                        modelMsg.pic = "";
                        modelMsg.pic_type = "1";
                        modelMsg.pushChannel = "local";
                        AppLogger.info(tag, " localpush showNotifiComments = " + Thread.currentThread().getName());
                        NotificationUtils.showNotification(getApplicationContext(), modelMsg, PushUtils.pushVersion);
                        // pushVersion is passed and then incremented, so each local notification
                        // gets a different value.
                        PushUtils.pushVersion++;
                        // filterList holds the same instances as localPushList, so remove finds
                        // this entry. Saving the list back keeps the entry from being shown again.
                        localPushList.remove(pushModel);
                        AppPrefs.setLocalPushList(getApplicationContext(), localPushList);
                    }
                }
            }
        });
        checkThread.start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (checkThread != null) {
            // The interrupt wakes the sleep in the check thread, which then returns.
            checkThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * 筛选出推送日期为今天、且当前小时在起止时间内的推送
     */
    private List<LocalPushModel> filterPushes(List<LocalPushModel> pushesList) {
        // An empty input is returned as is, since the caller only reads its size.
        if (pushesList.size() == 0) {
            return pushesList;
        }
        List<LocalPushModel> resultList = new ArrayList();
        String nowTime = TimeUtils.formatNow(TimeUtils.FORMAT_DATE);
        for (int i = 0; i < pushesList.size(); i++) {
            // push_time must match today's date as formatted with FORMAT_DATE.
            if (nowTime.equals(pushesList.get(i).getPush_time())) {
                // Start and end are whole hours, and the window is half-open. For example, start 9
                // and end 12 match hours 9, 10 and 11, but not 12.
                int nowHour = Integer.parseInt(pushesList.get(i).getStart_time());
                int endTime = Integer.parseInt(pushesList.get(i).getEnd_time());
                int nowTime1 = TimeUtils.getCurrentHour();
                if (nowTime1 >= nowHour && nowTime1 < endTime) {
                    resultList.add(pushesList.get(i));
                }
            }
        }
        return resultList;
    }
}
