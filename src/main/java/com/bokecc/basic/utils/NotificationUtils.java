/*
 * Posts push-message notifications built from a UMessageModel, and reports the plain and picture
 * ones through PushUtils.sendServer. showNotification first drops repeated job ids and any push
 * that arrives while LivePushActivity is on top. It then either posts a text notification or hands
 * off to NotificationImageTask, which downloads model.pic off the main thread and calls
 * showNotificationWithPicture with the bitmap. showLargeIconNotification loads model.largeIcon and
 * feeds showCustomNotification, which posts an ongoing notification with a custom layout chosen by
 * API level and device model, tinted with a title color read from a dummy notification. Each
 * posted notification opens its target through a rebuilt parent back stack and carries a dismissal
 * broadcast from createDeleteIntent.
 */
package com.bokecc.basic.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.bokecc.basic.utils.image.ImageRequestBuilder;
import com.bokecc.dance.R;
import com.bokecc.dance.services.NotificationDismissedReceiver;
import com.bokecc.dance.xmpush.PushUtils;
import com.bokecc.dance.xmpush.UMessageModel;
import com.bokecc.live.LivePlayActivity;
import com.bokecc.live.LivePushActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class NotificationUtils {
    static String TAG = "NotificationUtils";

    /**
     * Precondition: model.job_id and model.type must be non-null, because both are dereferenced
     * without checks. notifyId is the slot passed to NotificationManager.notify, so reusing an id
     * replaces the earlier notification.
     */
    public static void showNotification(Context context, UMessageModel model, int notifyId) {
        //去重
        if(isDuplicateJob(context, model.job_id)){
            return;
        }
        //正在直播推流拦截推送
        if (ActivityUtils.getTopActivity() instanceof LivePushActivity){
            AppLogger.debug("正在直播拦截推送");
            return;
        }
        AppLogger.debug(TAG, "showNotifiComments: 友盟发送信息  -- " + model.toString());
        // With a picture URL on API 16+ the work moves to the async download, and the server
        // report then happens in showNotificationWithPicture, only if the download yields a
        // bitmap.
        if (!TextUtils.isEmpty(model.pic) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            NotificationImageTask task = new NotificationImageTask(context, model, false, false, "", notifyId);
            task.execute(new String[0]);
        } else {
            NotificationManager notifyMgr =
                    (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder;
            // On API 26+ a notification needs a channel; the channel id is the package name, so
            // all pushes share one channel whose display name is the model's pushChannel.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // A missing pushChannel is replaced on the model itself, so the intent extras
                // below carry the same value.
                if(TextUtils.isEmpty(model.pushChannel))model.pushChannel = "";
                NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName(), model.pushChannel, NotificationManager.IMPORTANCE_DEFAULT);
                notifyMgr.createNotificationChannel(notificationChannel);
                builder = new NotificationCompat.Builder(context, context.getPackageName());
            }else {
                builder = new NotificationCompat.Builder(
                        context);
            }

            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher);
            builder.setSmallIcon(R.drawable.logo_28);// 设置通知图标
            builder.setLargeIcon(largeIcon);
            builder.setContentTitle(model.title);
            builder.setContentText(model.text);
            // The tap target is the activity class carried by the model; the extras below are what
            // that activity receives.
            Intent intent = new Intent(context, model.cls);
            intent.putExtra("", model.vid);
            intent.putExtra("notification", model.isnotify);
            intent.putExtra("push_channel", model.pushChannel);
            intent.putExtra("umessage", model.umengBody);
            intent.putExtra("", model.url);
            intent.putExtra("", model.title);
            intent.putExtra("", model.type);
            intent.putExtra("job_id", model.job_id);
            intent.putExtra("pid", model.pid);
            intent.putExtra("EXTRA_PULLID", model.uid);

            if (model.cls == LivePlayActivity.class) {
                intent.putExtra("from", 1);
            }
            intent.putExtra("uid", model.uid);
            intent.putExtra("name", model.name);
            intent.putExtra("", model.mp3id);
            intent.putExtra("filterid", model.effect);
            // model.type must be non-null here; the TextUtils check on type further down does not
            // guard this call.
            if (model.type.equals("5")) {
                intent.putExtra("space_type", 3);
            }
            intent.putExtra("", model.tid);
            try {
                // For type 23 the url holds a number: url "3" gives tab 2. A value of 1 or less
                // adds no tab, and a non-numeric url throws NumberFormatException, which the empty
                // catch swallows.
                if (!TextUtils.isEmpty(model.type) &&  model.type.equals("23") &&
                        !TextUtils.isEmpty(model.url) && Integer.parseInt(model.url) > 1) {
                    intent.putExtra("tab", Integer.parseInt(model.url) - 1);
                }
            } catch (Exception e){}
            intent.putExtra("practice_flag", model.practice_flag);

            intent.putExtra("push_id", model.push_id);
            intent.putExtra("push_cate", model.push_cate);
            intent.putExtra("push_mode", model.push_mode);
            intent.putExtra("push_api", model.push_api);
            // The back stack is built from the parent activities declared for model.cls, so Back
            // from the opened screen walks up that declared chain.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(model.cls);
            stackBuilder.addNextIntent(intent);

            // Gets a PendingIntent containing the entire back stack
            int requestCode = (int) SystemClock.uptimeMillis();
            // Uptime millis, truncated to int, gives each post its own request code, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification's
            // PendingIntent; the delete intent reuses the same code.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                    requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
            builder.setDeleteIntent(createDeleteIntent(context, requestCode, model));
            builder.setAutoCancel(true);
            // Priority and defaults drive alerting before API 26; from API 26 the channel
            // importance governs instead.
            builder.setPriority(Notification.PRIORITY_MAX); // 设置该通知优先级
            builder.setTicker(model.text);
            builder.setDefaults(Notification.DEFAULT_ALL);

            // A failure to post is only logged, and the server report below still runs.
            try {
                notifyMgr.notify(notifyId, builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
            PushUtils.sendServer(model.type, model.vid, model.job_id,"", model.pushChannel,
                    model.push_id, model.push_cate, model.push_mode, model.push_api, model.url);
        }
    }


    /**
     * With bitmap null, model.pic set and API 16+, it starts the download and returns. The task
     * calls back only with a non-null bitmap, so a failed download ends the chain without posting
     * anything.
     */
    public static void showNotificationWithPicture(Context context, UMessageModel model,Bitmap bitmap,
                                                   boolean isComment, boolean flag, String suid,
                                                   int notifyId) {
        if (!TextUtils.isEmpty(model.pic) && null == bitmap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            NotificationImageTask task = new NotificationImageTask(context, model, isComment, flag, suid, notifyId);
            task.execute(new String[0]);
        } else {
            NotificationManager notifyMgr =
                    (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder;
            // This uses the same shared package-name channel as showNotification; it only has to
            // exist before notify is called, so building first is fine.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                if(TextUtils.isEmpty(model.pushChannel)) {
                    model.pushChannel = "";
                }
                builder = new NotificationCompat.Builder(context, context.getPackageName());
                NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName(), model.pushChannel, NotificationManager.IMPORTANCE_DEFAULT);
                notifyMgr.createNotificationChannel(notificationChannel);
            }else {
                builder = new NotificationCompat.Builder(
                        context);
            }

            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher);
            builder.setSmallIcon(R.drawable.logo_28);// 设置通知图标
            builder.setLargeIcon(largeIcon);
            builder.setContentTitle(model.title);
            builder.setContentText(model.text);

            // pic_type "1" puts the bitmap alone in a custom layout, skipped when the RomUtils
            // vendor check is true so those devices get the plain title and text. Any other
            // pic_type uses the standard expanded big-picture style, with the launcher icon as its
            // large icon.
            if("1".equals(model.pic_type)) {
                if(!RomUtils.isOppo()) {
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_custom_notifi_pic);
                    views.setImageViewBitmap(com.ixdatia.fitness.R.id.iv_pic, bitmap);
                    builder.setContent(views);
                }
            }else {
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setBigContentTitle(model.title)
                    .setSummaryText(model.text)
                    .bigLargeIcon(largeIcon);
                builder.setStyle(style);
            }
            Intent intent = new Intent(context, model.cls);
            intent.putExtra("", model.vid);
            intent.putExtra("notification", model.isnotify);
            intent.putExtra("push_channel", model.pushChannel);
            intent.putExtra("umessage", model.umengBody);
            intent.putExtra("uid", model.uid);
            intent.putExtra("pid", model.pid);
            intent.putExtra("name", model.name);
            // Unlike showNotification, these extras add comment and suid and leave out filterid,
            // space_type, tab, practice_flag and the push_* fields; the push_* fields still reach
            // the delete intent.
            intent.putExtra("comment", isComment);
            intent.putExtra("", flag);
            intent.putExtra("suid", suid);
            intent.putExtra("", model.url);
            intent.putExtra("", model.title);
            intent.putExtra("", model.type);
            intent.putExtra("job_id", model.job_id);
            intent.putExtra("EXTRA_PULLID", model.uid);
            if (model.cls == LivePlayActivity.class) {
                intent.putExtra("from", 1);
            }
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(model.cls);

            stackBuilder.addNextIntent(intent);
            // Gets a PendingIntent containing the entire back stack
            int requestCode = (int) SystemClock.uptimeMillis();
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                    requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
            builder.setDeleteIntent(createDeleteIntent(context, requestCode, model));
            builder.setAutoCancel(true);
            builder.setPriority(Notification.PRIORITY_MAX); // 设置该通知优先级
            builder.setTicker(model.text);
            builder.setDefaults(Notification.DEFAULT_ALL);

            try {
                notifyMgr.notify(notifyId, builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
            PushUtils.sendServer(model.type, model.vid, model.job_id,"", model.pushChannel,
                    model.push_id, model.push_cate, model.push_mode, model.push_api, model.url);
        }
    }

    /**
     * Raw AsyncTask: doInBackground downloads on a worker thread and onPostExecute runs on the
     * main thread, where the notification is posted. The constructor arguments are only stored so
     * they can be passed back into showNotificationWithPicture.
     */
    public static class NotificationImageTask extends AsyncTask {
        private Context context;
        private UMessageModel model;
        private boolean isComment;
        private boolean isFlagSet;
        private String suid;
        private int notifyId;

        @Override
        protected Object doInBackground(Object[] params) {
            // execute(new String[0]) passes an empty array; loadBitmap ignores it and reads
            // model.pic instead.
            return loadBitmap((String[]) params);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        protected void onPostExecute(Object bitmap) {
            onBitmapLoaded((Bitmap) bitmap);
        }

        public NotificationImageTask(Context context, UMessageModel model, boolean isComment, boolean flag, String suid, int notifyId) {
            this.context = context;
            this.model = model;
            this.isComment = isComment;
            this.isFlagSet = flag;
            this.suid = suid;
            this.notifyId = notifyId;
        }

        /**
         * Resolves model.pic through TextFormatUtils.addApiHost and decodes the response body. Any
         * error, including a malformed URL, is logged and returns null, and a body that does not
         * decode as an image also gives null.
         */
        protected Bitmap loadBitmap(String... urls) {
            Bitmap bitmap;
            try {
                URL url = new URL(TextFormatUtils.addApiHost(model.pic));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream input = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                return bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        protected void onBitmapLoaded(Bitmap bitmap) {
            // A null bitmap posts nothing, so a failed download leaves no notification and sends
            // no server report.
            super.onPostExecute(bitmap);
            if (null != bitmap) {
                showNotificationWithPicture(context, model, bitmap, isComment, isFlagSet, suid, notifyId);
            }
        }
    }

    /**
     * Marker text put on a throwaway notification so that its title TextView can be recognised by
     * its content.
     */
    static String DUMMY_TITLE = "DUMMY_TITLE";

    // 尝试获取Notification title部分的颜色，用dummy的通知来进行计算。
    static int titleColor = 0;

    /**
     * Callback for traverseViews, called once per view.
     */
    interface ViewVisitor {
        void visit(View view);
    }

    /**
     * Depth-first, with each parent visited before its children; a null view or visitor returns
     * without visiting anything.
     */
    private static void traverseViews(View view, ViewVisitor visitor) {
        if (view == null || visitor == null)
            return;

        // pre
        visitor.visit(view);

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                View child = group.getChildAt(i);
                traverseViews(child, visitor);
            }
        }
    }

    /**
     * Keyed by Build.MODEL. In showCustomNotification the values "1" to "4" each force one layout
     * and override every other layout choice.
     */
    static HashMap<String, String> valueCache = new HashMap<String, String>();

    private static String getCachedValue(String key) {
        return valueCache.get(key);
    }

    // 自定义通知布局标题颜色
    private static void showCustomNotification(final Context context, final UMessageModel model, final int notifyId, Bitmap bitmap) {
        // Posts an ongoing, non-auto-cancel notification whose custom layout shows model.title and
        // the given bitmap. A null bitmap falls back to showLargeIconNotification, which loads
        // model.largeIcon and calls back here.
        if(bitmap == null){
            showLargeIconNotification(context, model, notifyId);
            return;
        }

        NotificationManager notifyMgr =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder;
        // On API 26+ the channel has high importance but turns off lights, vibration and sound,
        // and it shares the package-name id with the other paths.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(TextUtils.isEmpty(model.pushChannel))model.pushChannel = "";
            builder = new Notification.Builder(context, context.getPackageName());
            NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName(), model.pushChannel, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setSound(null, null);
            notifyMgr.createNotificationChannel(notificationChannel);
            builder.setChannelId(context.getPackageName());
        }else {
            builder = new Notification.Builder(context);
        }
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);
        builder.setSmallIcon(R.drawable.logo_28);// 设置通知小图标
        builder.setLargeIcon(largeIcon);
        builder.setContentTitle(model.title);
        builder.setContentText(model.userName);
        // Re-posting under the same notifyId then updates the notification without alerting again.
        builder.setOnlyAlertOnce(true);
        Resources resources = context.getResources();
        int id = 0;
            // Layout choice: API 23 and below get the 64 layout, and newer versions get the 80
            // layout, or the nobar layout when the RomUtils vendor check is true. The model-name
            // checks that follow override that, and the valueCache entry for Build.MODEL, checked
            // last, overrides everything.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                // getIdentifier maps the layout's entry name back to an id in the package named
                // here, and returns 0 if no layout of that name exists there.
                id = resources.getIdentifier(resources.getResourceEntryName(R.layout.layout_custom_notification_64), "layout", "com.bokecc.dance");
            }else {
                id = resources.getIdentifier(resources.getResourceEntryName(R.layout.layout_custom_notification_80), "layout", "com.bokecc.dance");

                if(RomUtils.isVivo()) {
                    id = resources.getIdentifier(resources.getResourceEntryName(R.layout.layout_custom_notification_nobar), "layout", "com.bokecc.dance");
                }
            }

            if (Build.MODEL.contains("") || Build.MODEL.contains("MIX") || Build.MODEL.contains("")) {
                id = resources.getIdentifier(resources.getResourceEntryName(R.layout.layout_custom_notification_80_1), "layout", "com.bokecc.dance");
            }

            if(Build.MODEL.contains("Redmi") || Build.MODEL.contains("MI MAX")) {
                id = resources.getIdentifier(resources.getResourceEntryName(R.layout.layout_custom_notification_64_2), "layout", "com.bokecc.dance");
            }

            if ("1".equals(NotificationUtils.getCachedValue(Build.MODEL))) {
                id = resources.getIdentifier(resources.getResourceEntryName(R.layout.layout_custom_notification_64_1), "layout", "com.bokecc.dance");
            } else if ("2".equals(NotificationUtils.getCachedValue(Build.MODEL))) {
                id = resources.getIdentifier(resources.getResourceEntryName(R.layout.layout_custom_notification_64_2), "layout", "com.bokecc.dance");
            } else if ("3".equals(NotificationUtils.getCachedValue(Build.MODEL))) {
                    id = resources.getIdentifier(resources.getResourceEntryName(R.layout.layout_custom_notification_80_1), "layout", "com.bokecc.dance");
            } else if ("4".equals(NotificationUtils.getCachedValue(Build.MODEL))) {
                id = resources.getIdentifier(resources.getResourceEntryName(R.layout.layout_custom_notification_nobar_1), "layout", "com.bokecc.dance");
            }

        final RemoteViews contentView = new RemoteViews(context.getPackageName(), id);
        // The title color is only tinted on API 23 and below; Integer.MIN_VALUE + 1 is the
        // sentinel from the color helpers meaning no color could be read.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            int titleColor =  getNotificationTitleColor(context);
            if (titleColor != Integer.MIN_VALUE + 1) {
                contentView.setTextColor(R.id.notific_title, titleColor); // 设置自定义的title颜色
                contentView.setTextColor(R.id.notific_name, titleColor); // 设置自定义的title颜色
            }
        }
        contentView.setTextViewText(R.id.notific_title, model.title);// 标题
        contentView.setImageViewBitmap(R.id.notific_large_icon, bitmap);// 图片
        // The close button sends a package-scoped broadcast with notify_id Integer.MAX_VALUE. The
        // fixed request code 1 means every custom notification shares and refreshes one close
        // PendingIntent.
        Intent untrackBroadcastIntent = new Intent("com.bokecc.dance.services.NotificationCloseReceiver");
        untrackBroadcastIntent.putExtra("notify_id",Integer.MAX_VALUE);
        untrackBroadcastIntent.setPackage(context.getPackageName());
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(context, 1, untrackBroadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notific_close,closePendingIntent);
        // When the RomUtils vendor check is true the custom layout is not used; the bitmap becomes
        // the large icon, and the standard template shows the title and userName.
        if(!RomUtils.isOppo()){
            builder.setContent(contentView);
        }else {
            builder.setLargeIcon(bitmap);
        }


        // 设置intent
        Intent intent = new Intent(context, model.cls);
        intent.putExtra("", model.vid);
        intent.putExtra("notification", model.isnotify);
        intent.putExtra("push_channel", model.pushChannel);
        intent.putExtra("umessage", model.umengBody);
        // rsource is forwarded only on this path, and only when present.
        if (!TextUtils.isEmpty(model.rsource)){
            intent.putExtra("rsource", model.rsource);
        }
        intent.putExtra("", model.url);
        intent.putExtra("", model.title);
        intent.putExtra("", model.type);
        intent.putExtra("job_id", model.job_id);
        intent.putExtra("pid", model.pid);
        intent.putExtra("EXTRA_PULLID", model.uid);
        if (model.cls == LivePlayActivity.class) {
            intent.putExtra("from", 1);
        }
        intent.putExtra("uid", model.uid);
        intent.putExtra("name", model.name);
        intent.putExtra("", model.mp3id);
        intent.putExtra("filterid", model.effect);
        if (model.type.equals("5")) {
            intent.putExtra("space_type", 3);
        }
        intent.putExtra("", model.tid);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(model.cls);
        stackBuilder.addNextIntent(intent);
        // Gets a PendingIntent containing the entire back stack
        int requestCode = (int) SystemClock.uptimeMillis();
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        builder.setDeleteIntent(createDeleteIntent(context, requestCode, model));
        // Not auto-cancelled and marked ongoing, so a tap does not remove it and it stays in the
        // shade.
        builder.setAutoCancel(false);//不能点击取消
        builder.setOngoing(true);//常驻
        builder.setPriority(Notification.PRIORITY_MAX); // 设置该通知优先级
        builder.setTicker(model.text);
        // Before API 26 only the lights default applies, so there is no sound or vibration; on API
        // 26+ the silent channel settings above do the same.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)builder.setDefaults(Notification.DEFAULT_LIGHTS);

        // This path sends no server report.
        try {
            notifyMgr.notify(notifyId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inside an AppCompatActivity the color comes from inflating the default template layout; any
     * other context renders a dummy notification and reads the color from it.
     */
    private static int getNotificationTitleColor(final Context context) {
        return (context instanceof AppCompatActivity)? getTitleColorFromLayout(context): getTitleColorFromNotification(context);
    }

    /**
     * Returns the color of the template's android.R.id.title view if there is one. Otherwise it
     * returns the static titleColor set from the TextView whose text is DUMMY_TITLE; if no such
     * view exists, titleColor keeps its previous value, 0 at first.
     */
    private static int getTitleColorFromNotification(Context context) {
        // 用dummy的Notification来计算
        NotificationCompat.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // channel_internal is only an id for this throwaway notification, which is never
            // posted.
            builder = new NotificationCompat.Builder(context, "channel_internal");
        }else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setContentTitle(DUMMY_TITLE);
        Notification notification = builder.build();

        // contentView is null when the builder does not fill it; the sentinel tells the caller to
        // keep the default colors.
        if (notification.contentView == null) return Integer.MIN_VALUE + 1;
        // apply inflates the RemoteViews into real views, with the FrameLayout serving only as the
        // parent for layout params.
        ViewGroup view = (ViewGroup) notification.contentView.apply(context,new FrameLayout(context));
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        if (titleView == null) {
            traverseViews(view, new ViewVisitor() {

                @Override
                public void visit(View view) {
                    if (view instanceof TextView) {
                        TextView textView = (TextView) view;
                        if (DUMMY_TITLE.equals(textView.getText().toString())) {
                            titleColor = textView.getCurrentTextColor();
                        }
                    }
                }
            });

            return titleColor;
        }

        return titleView.getCurrentTextColor();
    }

    /**
     * Inflates the default template's layout id directly, so the text views come from the layout
     * itself. If there is no android.R.id.title view, it picks the TextView with the largest text
     * size.
     */
    private static int getTitleColorFromLayout(Context context) {
        // 用dummy的Notification来计算
        NotificationCompat.Builder normalBuilder ;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            normalBuilder = new NotificationCompat.Builder(context, "channel_internal");
        }else {
            normalBuilder = new NotificationCompat.Builder(context);
        }
        Notification  normalNotify = normalBuilder.build();
        if (normalNotify.contentView == null) return Integer.MIN_VALUE + 1;

        int layoutId = normalNotify.contentView.getLayoutId();
        ViewGroup  view = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        TextView titleTxtView = (TextView) view.findViewById(android.R.id.title);
        if(titleTxtView == null){
            final List<TextView> descTxtViews = new ArrayList<>();
            traverseViews(view, new ViewVisitor() {
                @Override
                public void visit(View v) {
                    if (v instanceof TextView) {
                        descTxtViews.add((TextView) v);
                    }
                }
            });
            // 取字号最大的TextView作为标题
            int id = 0;
            int count = descTxtViews.size();
            float maxTextSize = Integer.MIN_VALUE;
            for(int i = 0 ; i < count ; i++){
                TextView textView = descTxtViews.get(i);
                float textSize = textView.getTextSize();
                // Strict > keeps the first of equal sizes: sizes 14, 18, 18 pick index 1.
                if(textSize > maxTextSize){
                    maxTextSize = textSize;
                    id = i;
                }
            }
            TextView title = descTxtViews.get(id);
            title.setText(DUMMY_TITLE);
            return descTxtViews.get(id).getCurrentTextColor();

        }

        return  titleTxtView.getCurrentTextColor();
    }

    // 移除指定消息
    public static void removeNotificationByJobId(Context context, String job_id){
     // Removes stored ongoing pushes whose job_id matches, saving to AppPrefs after each removal.
     // An empty list or an empty job_id leaves storage untouched, and the notification on screen
     // is not cancelled here.
     List<UMessageModel> models =    AppPrefs.getOngoingPushList(context);
       if(models.size() > 0 && !TextUtils.isEmpty(job_id)){
           for (int i = 0; i < models.size(); i++) {
               if(job_id.equals(models.get(i).job_id)){
                   models.remove(models.get(i));
                   AppPrefs.setOngoingPushList(context, models);
               }
           }
       }
    }

    /**
     * Builds the dismissal broadcast, explicit to NotificationDismissedReceiver and limited to
     * this package, carrying the job and push_* tracking fields. It takes the caller's request
     * code so each notification gets its own PendingIntent; with flags 0, a PendingIntent that
     * already matches the same code and intent is returned as is.
     */
    private static PendingIntent createDeleteIntent(Context context, int requestCode, UMessageModel model) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("", model.vid);
        intent.putExtra("", model.type);
        intent.putExtra("job_id", model.job_id);
        intent.putExtra("umessage", model.umengBody);
        intent.putExtra("push_channel",model.pushChannel);
        intent.putExtra("push_id", model.push_id);
        intent.putExtra("push_cate", model.push_cate);
        intent.putExtra("push_mode", model.push_mode);
        intent.putExtra("push_api", model.push_api);

        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, 0);
    }

    /**
     * Does nothing without model.largeIcon. Otherwise it loads the image through GlideUtils and
     * posts the custom notification when the image is ready, logging any exception thrown while
     * posting.
     */
    public static void showLargeIconNotification(final Context context, final UMessageModel model, final int notifyId){
        if(TextUtils.isEmpty(model.largeIcon))return;
        GlideUtils.loadUrlBitmap(TextFormatUtils.addApiHost(model.largeIcon),new ImageRequestBuilder.ImageLoadCallback(){
            @Override
            public void onResourceReady(Bitmap resource) {
                try {
                    showCustomNotification(context, model, notifyId, resource);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    // 去重
    private static boolean isDuplicateJob(Context context, String jobId){
        // The dedup key is the job id cut to its first three underscore-separated pieces:
        // "a_b_c_d" becomes "a_b_c", and "a_b" stays "a_b". Seen keys are kept through AppPrefs,
        // and jobId must be non-null.
        HashSet<String> pushJobIds = AppPrefs.getPushJobIds(context);
        String[] split = jobId.split("_");
        StringBuffer realJobId = new StringBuffer("");
        int count = split.length;
        if(count > 3){
            count = 3;
        }
        for (int i = 0; i < count; i++) {
            realJobId.append(split[i]).append("_");
        }
        // 过滤最后一个下划线
        boolean add = pushJobIds.add(realJobId.toString().substring(0, realJobId.toString().length() - 1));
        // The set is written back only when a new key was added.
        if(add)AppPrefs.setPushJobIds(context, pushJobIds);
        return !add;
    }

    /**
     * Cancels all notifications this app has posted, including the ongoing custom one.
     */
    public static void cancelAllNotifications(Context context){
        ((NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE))).cancelAll();
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationUtils2.isNotificationEnabled(context);
    }
}
