/*
 * Shows one image, whose URL is read from the intent extra under EXTRA_IMAGE, in a PhotoView
 * loaded through GlideUtils. The back text closes the screen. launch is the entry point that
 * builds the intent with that extra, and the click and menu overrides only pass events to
 * analytics tracking or the base class.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.views.photoview.PhotoView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_IMAGE = "DetailActivity:image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_scale);
        ((TextView) findViewById(com.ixdatia.fitness.R.id.tv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });
        final PhotoView imageView = (PhotoView) findViewById(R.id.image);
        // The literal key here is the same string as EXTRA_IMAGE, so it reads what launch stored.
        // If the extra is absent, a null URL is passed on.
        GlideUtils.displayUrlWithSize(getIntent().getStringExtra("DetailActivity:image"), imageView, -1, -1);
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only imageUrl goes into the intent. The started activity reads it back in onCreate.
     */
    public static void launch(BaseActivity activity, View transitionView, String imageUrl) {
        Intent intent = new Intent(activity, PhotoActivity.class);
        intent.putExtra(EXTRA_IMAGE, imageUrl);
        activity.startActivity(intent);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu be shown, though no items are added to it here.
        return true;
    }
}
