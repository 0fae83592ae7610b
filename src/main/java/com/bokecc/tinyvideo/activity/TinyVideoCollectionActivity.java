/*
 * Reads the "vtype" and "oid" extras from the launching intent and passes them to a
 * VideoCollectionFragment placed in the fl_content container. The reads must come before the
 * fragment is built, which is why onCreate runs readExtras first.
 */
package com.bokecc.tinyvideo.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.tinyvideo.fragment.VideoCollectionFragment;

/**
 * 小视频专辑页
 */
public class TinyVideoCollectionActivity extends BaseActivity {
    private String videoType = "";
    private String objectId = "";

    FrameLayout contentLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_collection);
        readExtras();
        showCollectionFragment();
    }

    private void readExtras() {
        // getStringExtra returns null for a missing extra, so these can replace the empty-string
        // defaults with null.
        videoType = getIntent().getStringExtra("vtype");
        objectId = getIntent().getStringExtra("oid");

    }

    private void showCollectionFragment() {
        contentLayout = findViewById(com.ixdatia.fitness.R.id.fl_content);
        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // change can then be lost on restore.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(com.ixdatia.fitness.R.id.fl_content, VideoCollectionFragment.newInstance(videoType, objectId))
                .commitAllowingStateLoss();
    }
}
