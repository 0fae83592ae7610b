/*
 * Sends the local file named by the "path" extra to one of three share targets chosen by a button.
 * The MIME type comes from the file extension. The target is found by matching an activity
 * class-name prefix among apps that accept ACTION_SEND with that type. The file is attached as a
 * media-store content URI when AppUtils2.needsContentUri says so, otherwise as a file URI, and a
 * chooser is started. Toasts report a missing target app, a missing content URI or a failed start.
 */
package com.bokecc.dance.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;

import java.io.File;
import java.util.List;

public class SendfileActivity extends BaseActivity {

    private ImageView closeButton;
    private LinearLayout qqFriendLayout;
    private LinearLayout wxFriendLayout;
    private LinearLayout qqPcLayout;

    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taps outside the window do not close this page. Only the close button or back does.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_send_file);
        // When the path is missing or empty, each share button does nothing.
        filePath = (String) getIntent().getSerializableExtra("path");
        initView();
    }

    public void initView(){
        closeButton = (ImageView) findViewById(R.id.tvClose);
        qqFriendLayout = (LinearLayout) findViewById(R.id.layout_qq_friend);
        wxFriendLayout = (LinearLayout) findViewById(R.id.layout_wx_friend);
        qqPcLayout = (LinearLayout) findViewById(R.id.layout_qq_pc);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wxFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(filePath)) {
                    // The statistics event is counted before the share is tried, even if the
                    // target app is not installed.
                    StatUtils.countEvent(currentActivity, "EVENT_SEND_WEIXIN");
                    shareToApp(filePath,"com.tencent.mm.ui.tools.ShareImgUI","微信");
                }
            }

        });
        qqFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(filePath)) {
                    StatUtils.countEvent(currentActivity, "EVENT_SEND_QQ");
                    shareToApp(filePath,"com.tencent.mobileqq.activity.JumpActivity","QQ");
                }
            }

        });
        qqPcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(filePath)) {
                    StatUtils.countEvent(currentActivity, "EVENT_SEND_PC");
                    // This option looks for a different QQ activity prefix. Its not-installed
                    // toast still names QQ.
                    shareToApp(filePath,"com.tencent.mobileqq.activity.qfileJumpActivity","QQ");
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishPage();
    }

    @Override
    public void onBackPressed() {
        finishPage();
        super.onBackPressed();
    }

    private void finishPage() {
        finish();
    }

    /**
     * Callers pass filePath as url, so the extension checks on the field and the File built from
     * url refer to the same file.
     */
    private void shareToApp(String url, String activityName, String appName) {
        Log.v("SendfileActivity", "url " + url);
        Intent i = new Intent(Intent.ACTION_SEND);
        if (filePath.toLowerCase().endsWith(".mp3")) {
            i.setType("text/plain");
        } else if (filePath.toLowerCase().endsWith(".mp4")) {
            i.setType("video/*");
        } else {
            i.setType("*/*");
        }
        i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));
        boolean isfind = false;
        // Only activities that match with the default category are listed. The first whose class
        // name starts with the prefix wins, and setClassName turns the intent into an explicit
        // one.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resInfo) {
            Log.i("SendfileActivity", "share app name " + info.activityInfo.name);
            if (info.activityInfo.name.startsWith(activityName)) {
                i.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                isfind = true;
                break;
            }
        }
        if (isfind) {
            try {
                // Content URIs come from the Files table for .mp3 and other files, and from the
                // Video table for .mp4.
                if (AppUtils2.needsContentUri()) {
                    // setFlags replaces any flags already set with just the read grant for the
                    // attached URI.
                    i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri;
                    if (filePath.toLowerCase().endsWith(".mp3")) {
                        contentUri = getFileContentUri(this, new File(url));
                    } else if (filePath.toLowerCase().endsWith(".mp4")) {
                        contentUri = getVideoContentUri(this, new File(url));
                    } else {
                        // For files other than .mp4, this returns null when the media store has no
                        // row for the path. The share is then not sent and the user is told.
                        contentUri = getFileContentUri(this, new File(url));
                    }
                    AppLogger.info("SendfileActivity", "shareFile: contentUri = " + contentUri + "   url = " + url);
                    if (contentUri == null) {
                        ToastUtil.getInstance().showToastSafe(getApplicationContext(), "分享失败");
                        return;
                    }
                    i.putExtra(Intent.EXTRA_STREAM, contentUri);
                } else {
                    i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(url)));
                }
                // The chooser wraps the explicit intent, which already names its one target.
                Intent shareIntent = Intent.createChooser(i, "分享");
                // The check runs on the explicit target intent, not on the chooser. Any failure
                // while building the URI or starting the activity is reported with a toast.
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(shareIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.getInstance().showToastSafe(getApplicationContext(), "分享失败");
            }
        } else {
            ToastUtil.getInstance().showToastSafe(getApplicationContext(), "检测未安装" + appName + "程序,请下载该程序后分享");
        }
    }

    private static Uri getVideoContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/video/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * Looks up the same path in the external Files table and builds the URI from the row's id.
     * Unlike the video lookup, it inserts nothing and returns null when no row matches.
     */
    private static Uri getFileContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        String[] imageExternalPath = new String[]{"_id"};
        Uri external = MediaStore.Files.getContentUri("external");
        Cursor cursor = context.getContentResolver().query(external,
                imageExternalPath,
                MediaStore.Files.FileColumns.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return MediaStore.Files.getContentUri("external", id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }
}
