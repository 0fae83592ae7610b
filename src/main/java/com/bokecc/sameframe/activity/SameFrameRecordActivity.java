/*
 * Sets up a full-screen, screen-on, translucent-bar window, then places a SameFrameRecordFragment
 * in contentview through startPreview. After that, onResume restarts the fragment's preview on
 * every resume except the first, and onBackPressed hands back presses to the fragment unless
 * mGeneral2Dialog is showing.
 */
package com.bokecc.sameframe.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseRecordActivity;
import com.bokecc.sameframe.fragment.SameFrameRecordFragment;

public class SameFrameRecordActivity extends BaseRecordActivity {
    SameFrameRecordFragment recordFragment;

    String tag9 = SameFrameRecordActivity.class.getSimpleName();

    private boolean resumeGuard = false;

    private boolean isFirstResume = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, since
        // Android only accepts requestWindowFeature before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_same_frame_record);
        setSwipeEnable(false);
        // Marks the coming first onResume so it skips the fragment's startPreview.
        isFirstResume = true;
        checkPerMissions();
    }

    @Override
    public void startPreview() {
        // Each call builds a new fragment and replaces whatever is in contentview, then keeps it
        // in recordFragment for onResume and onBackPressed.
        recordFragment = new SameFrameRecordFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentview, recordFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only on later resumes, once a fragment exists and resumeGuard is false.
        if (recordFragment != null && !resumeGuard && !isFirstResume) {
            recordFragment.startPreview();
        }
        isFirstResume = false;
    }

    @Override
    public void onBackPressed() {
        // While the dialog is showing, back closes the screen. Otherwise back goes to
        // recordFragment.onBackPressed() once a fragment exists.
        if (mGeneral2Dialog != null && mGeneral2Dialog.isShowing())
            finish();
        else if (recordFragment != null)
            recordFragment.onBackPressed();
        else
            finish();
    }
}
