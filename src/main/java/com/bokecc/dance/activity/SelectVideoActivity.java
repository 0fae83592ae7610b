/*
 * Opens the album picker for choosing a video and closes itself once an upload succeeds. onCreate
 * reads activity_id and suid from the extras, then lets a matching app-scheme link override them
 * from its query. It passes the non-null values to a new AlbumFragment along with
 * from=select_video. The activity forwards activity results to that fragment and calls its
 * startView on every resume. It listens on the default EventBus between onCreate and onDestroy,
 * and an EventUploadVideoSuccess event finishes it.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import butterknife.ButterKnife;

import com.bokecc.basic.utils.StatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.event.EventUploadVideoSuccess;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.tinyvideo.fragment.AlbumFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择视频页面
 */
public class SelectVideoActivity extends BaseActivity {

    private AlbumFragment albumFragment;

    private String activityId;
    private String suid;

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);
        // Order matters here. Scheme params are read after the extras so a link's values win, and
        // both must be set before initAlbumFragment copies them into the fragment arguments.
        readIntentExtras();
        readSchemeParams();
        initAlbumFragment();
        EventBus.getDefault().register(this);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                activityId = intent.getStringExtra("activity_id");
                suid = intent.getStringExtra("suid");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 加载相册页面
    private void initAlbumFragment() {
        EventLog.reportEvent2("e_show_album");
        ButterKnife.bind(this);
        albumFragment = new AlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from", "select_video");
        if (activityId != null) {
            bundle.putString("activity_id", activityId);
        }
        if (suid != null) {
            bundle.putString("suid", suid);
        }
        albumFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(com.ixdatia.fitness.R.id.ll_container, albumFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (albumFragment != null) {
            // Every result reaching the activity is passed on unchanged to the album fragment.
            albumFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (albumFragment != null) {
            albumFragment.startView();
        }
    }

    private void readSchemeParams() {
        try {
            Intent intent = getIntent();
            String scheme = intent.getScheme();
            String config = getResources().getString(R.string.tangdouscheme);
            if (!TextUtils.isEmpty(scheme) && scheme.equals(config)) {
                EventLog.reportEvent2("e_show_instruct_up");
                StatUtils.countEvent(this, "EVENT_VIDEOUPLOAD_FROM_PHONE_CLICK");
                Uri uri = intent.getData();
                // When the link matches, both fields are overwritten with the query values, which
                // are null if a parameter is absent. Such nulls are then left out of the fragment
                // arguments.
                if (uri != null) {
                    activityId = uri.getQueryParameter("activity_id");
                    suid = uri.getQueryParameter("suid");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This runs on the main thread whatever thread posted the event, so finish is called there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAfterVideoUpload(EventUploadVideoSuccess event) {
        finish();
    }
}
