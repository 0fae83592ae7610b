/*
 * Opens new app session ids and polls a background flag every 30 seconds. onCreate stamps fresh
 * sessionAll and sessionFront ids and resets the timestamps. The first onStartCommand starts one
 * polling thread, and later starts reuse it. When GlobalApplication.isAppBack is 2 the loop resets
 * it to -1. When it is 1 and more than 30 minutes have passed since mTimeBackForRed, the loop sets
 * a random launcher badge count, counts a stat on success and refreshes the unread badge.
 */
package com.bokecc.dance.services;

import android.content.Intent;

import com.bokecc.badger.BadgeUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.task.UnreadBadgeHelper;

import java.util.Random;
import java.util.UUID;

public class LifecycleService extends BaseService {
    private Thread checkThread;
    private static long createTime;
    private static long lastTimeMillis;
    String tag = "LifecycleService";
    public LifecycleService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each id is the current milliseconds followed by the first five characters of a random
        // UUID, so two ids taken in the same millisecond still differ.
        GlobalApplication.sessionAll = System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 5);
        GlobalApplication.sessionFront = System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 5);
        createTime = System.currentTimeMillis();
        lastTimeMillis = System.currentTimeMillis();
        AppLogger.info(tag, "onStart:" + GlobalApplication.sessionFront);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing in this class resets checkThread, so once started the loop condition stays true
        // and repeated starts never add a second thread.
        if (checkThread == null) {
            checkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (null != checkThread) {
                        try {
                            // An interrupt is only printed, and the loop goes on to the flag
                            // check.
                            Thread.sleep(30000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if(GlobalApplication.isAppBack == 2){
                            GlobalApplication.isAppBack = -1;
                        }else if(GlobalApplication.isAppBack == 1){
                            // 红点显示
                            long timeBack = System.currentTimeMillis() - GlobalApplication.mTimeBackForRed;
                            AppLogger.info(tag, "timeBack:" + timeBack);
                            // 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes since the last
                            // badge.
                            if (timeBack > 30 * 60 * 1000) {
                                GlobalApplication.mTimeBackForRed = System.currentTimeMillis();
                                // nextInt(11) gives 0 to 10, so the count is 20 to 30. For
                                // example, a draw of 7 gives 27.
                                GlobalApplication.mRandNumber = (new Random().nextInt(11)) + 20;
                                boolean isSuccess = BadgeUtils.applyCount(LifecycleService.this, GlobalApplication.mRandNumber);
                                if (isSuccess) {
                                    StatUtils.countEvent(LifecycleService.this, "EVENT_REDPOINT_SHOW");
                                }
                                AppLogger.info(tag, "ShortcutBadger success:" + isSuccess);
                                // The unread badge is refreshed whether or not applyCount
                                // succeeded.
                                UnreadBadgeHelper.updateUnreadBadge(LifecycleService.this);
                            }
                        }
                    }
                }
            });
            checkThread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
