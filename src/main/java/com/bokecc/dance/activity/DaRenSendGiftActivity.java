/*
 * Shows the send-gift fragment in the shared container with a translucent status bar and short
 * slide-to-bottom transitions. The default animation is disabled before super.onCreate runs, and
 * finish lets the fragment run its exit step before the activity closes.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.DaRenSendGiftFragment;

public class DaRenSendGiftActivity extends BaseActivity {

    private DaRenSendGiftFragment sendGiftFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        disableDefaultAnimation();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // Lets the layout draw behind a translucent status bar.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ButterKnife.bind(this);
        setSwipeEnable(false);
        sendGiftFragment = DaRenSendGiftFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_more, sendGiftFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        // The fragment is created in onCreate, so finish relies on onCreate having run first.
        sendGiftFragment.onExit();
        super.finish();
        // Replaces the default exit transition with the short bottom slide; onBackPressed applies
        // the same pair.
        overridePendingTransition(R.anim.slide_in_from_bottom_short, R.anim.slide_out_to_bottom_short);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_bottom_short, R.anim.slide_out_to_bottom_short);
    }
}
