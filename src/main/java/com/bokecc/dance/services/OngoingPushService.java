/*
 * Cycles through the ongoing-push list in AppPrefs, showing each entry in turn as a large-icon
 * notification with the fixed id Integer.MAX_VALUE, so each one replaces the one before. A worker
 * thread prepares an entry every 5 seconds and posts it to handler, which shows it. When the list
 * is empty the worker calls stopSelf. onDestroy interrupts the worker, drops pending messages,
 * clears thread and cancels the notification 300 ms later.
 */
package com.bokecc.dance.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bokecc.basic.utils.NotificationUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.media.video.VideoPlayActivity;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.dance.xmpush.UMessageModel;

import java.util.List;

public class OngoingPushService extends BaseService {
    private Thread thread;
    String tag = "OngoingPushService";
    /**
     * A Handler built without a Looper binds to the thread that creates the service, the main
     * thread, so notifications are shown there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UMessageModel uMessageModel = (UMessageModel) msg.obj;
            NotificationUtils.showLargeIconNotification(getApplicationContext(), uMessageModel, Integer.MAX_VALUE);
        }
    };

    public OngoingPushService() {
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
    public void onDestroy() {
        super.onDestroy();
        // The interrupt only cuts the current sleep short. The loops also test thread, which is
        // set to null below, so the worker stops after its current entry.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            handler.removeMessages(1);
            // A message the worker posts after removeMessages is still handled before this delayed
            // cancel, so the cancel clears whatever was shown last.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager mNManager = (NotificationManager) getApplicationContext()
                            .getSystemService(
                                    Context.NOTIFICATION_SERVICE);
                    mNManager.cancel(Integer.MAX_VALUE);
                }
            }, 300);
            thread = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Once every entry has been shown, the outer loop reads the list again and
                    // starts over from the first entry.
                    while (null != thread) {
                        List<UMessageModel> list = AppPrefs.getOngoingPushList(getApplicationContext());
                        if (list.size() > 0) {
                            int index = 0;
                            while (index < list.size() && null != thread) {
                                try {
                                    // Each entry waits 5 seconds before it is shown, so a list of
                                    // 3 entries takes 15 seconds per round.
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                UMessageModel uMessageModel = list.get(index);
                                if (TextUtils.isEmpty(uMessageModel.vid)) {
                                    uMessageModel.cls = MainActivity.class;
                                } else {
                                    if(ABParamManager.isNeverEnabled()){
                                        uMessageModel.cls = VideoPlayActivity.class;
                                    } else {
                                        uMessageModel.cls = DancePlayActivity.class;
                                    }
                                }
                                // The endsWith check keeps "!260" from being appended twice when
                                // the stored URL already ends with it.
                                if (!uMessageModel.largeIcon.endsWith("!260")) {
                                    uMessageModel.largeIcon += "!260";
                                }
                                uMessageModel.pushChannel = "ongoing";
                                Message message = new Message();
                                // what = 1 matches the removeMessages(1) call in onDestroy.
                                message.what = 1;
                                message.obj = uMessageModel;
                                handler.sendMessage(message);
                                index++;
                            }
                        } else {
                            // stopSelf leads to onDestroy, which sets thread to null and ends the
                            // outer loop.
                            OngoingPushService.this.stopSelf();
                        }
                    }
                }
            });
            thread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
