/*
 * Hosts a template-list fragment and picks the template id and the source tag from the launch
 * extras or, when the activity is opened through the app's own URI scheme, from the link's query
 * parameters. onCreate reads extras first and scheme parameters second, so a link overrides
 * extras. It then creates the fragment with the resulting id and logs a page event with the source
 * tag. A static field points at the instance between onCreate and onDestroy. Back press may open
 * the main screen through IntentUtils when isSchemeOpenApp is true, and then finishes.
 */
package com.bokecc.photovideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.ButterKnife;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.photovideo.fragment.PhotoVideoTemplateFragment;

public class PhotoVideoTemplateActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy; other code can read it to reach the running
     * instance.
     */
    public static PhotoVideoTemplateActivity mPhotoVideoTemplateActivity;

    public static final String TINY_PLAY_P_SOURCE = "4";

    String TAG = "PhotoVideoTemplateActivity";
    private String templateId;
    private boolean schemeLaunched = false;
    private String from = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        matchNotchScreen();
        setContentView(R.layout.activity_photo_video_template);
        ButterKnife.bind(PhotoVideoTemplateActivity.this);
        setSwipeEnable(false);
        readExtras();
        // Must run after readExtras so values from a matching link replace the extras, and before
        // showTemplateFragment, which reads templateId.
        readSchemeParams();
        showTemplateFragment();
        mPhotoVideoTemplateActivity = this;
        EventLog.reportEventWithSource("e_album_tab_page", from);
    }

    private void showTemplateFragment() {
        PhotoVideoTemplateFragment photoVideoTemplateFragment = PhotoVideoTemplateFragment.newInstance();
        Bundle bundle = new Bundle();
        // The fragment reads the id under key templateId, while intents and links carry it as
        // templateid.
        bundle.putString("templateId", templateId);
        photoVideoTemplateFragment.setArguments(bundle);
        // commitAllowingStateLoss does not throw if the activity state was already saved; the
        // replacement may then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentview, photoVideoTemplateFragment).commitAllowingStateLoss();
    }

    private void readExtras() {
        Intent intent = getIntent();
        templateId = intent.getStringExtra("templateid");
        from = intent.getStringExtra("from");
    }

    protected void readSchemeParams() {
        try {
            String scheme = getIntent().getScheme();
            String s = this.getResources().getString(R.string.tangdouscheme);
            // Only links whose scheme equals the tangdouscheme string are parsed; any other launch
            // keeps the values read from the extras.
            if (!TextUtils.isEmpty(scheme) && scheme.equals(s)) {
                Uri data = getIntent().getData();
                if (data != null) {
                    schemeLaunched = true;
                    // A missing query parameter yields null and still replaces the extras value.
                    templateId = data.getQueryParameter("templateid");
                    from = data.getQueryParameter("from");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPhotoVideoTemplateActivity = null;
    }

    @Override
    public void onBackPressed() {
        if (isSchemeOpenApp()) {
            IntentUtils.openMainWithScheme(this, schemeLaunched);
        }
        // finish runs on every back press, whether or not the main screen was opened first.
        finish();
    }


}
