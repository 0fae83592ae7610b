/*
 * Hosts a SquareFragment, created with argument "1", under a plain title bar whose back text
 * closes the activity. onCreate inflates the layout, sets up the title bar, and turns swipe-back
 * off before it adds the fragment. It then reports a display count and an event log entry for the
 * square page.
 */
package com.bokecc.fitness.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.utils.StatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.fragment.SquareFragment;
import com.bokecc.dance.serverlog.EventLog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SquareActivity extends BaseActivity {

    private TextView titleView;
    private ImageView backIcon;
    private TextView backText;
    private View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_video);
        initTitleBar();
        setSwipeEnable(false);
        SquareFragment squareFragment = SquareFragment.newInstance("1");
        squareFragment.markStartTime();
        // The fragment replaces whatever the layout_more container holds. commitAllowingStateLoss
        // avoids an exception if state was already saved, though the transaction can then be lost
        // on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_more, squareFragment).commitAllowingStateLoss();
        StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_SQUARE_RECOMMEND_SHOW");
        EventLog.reportEventWithSource("e_square_hot_page_display","1");
    }

    /**
     * Ids come from several R classes for one layout. The stock header and back icon are hidden,
     * and a text back button with the square title is shown.
     */
    private void initTitleBar() {
        header = findViewById(com.ixdatia.fitness.R.id.header);
        header.setVisibility(View.GONE);
        backText = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_back);
        backIcon = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivback);
        titleView = (TextView) findViewById(butterknife.R.id.title);
        titleView.setText(getString(R.string.square));
        titleView.setVisibility(View.VISIBLE);
        backText.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The click is tracked before the activity closes.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });
    }

}
