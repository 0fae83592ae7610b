/*
 * Hosts SongFragmentNew in the layout_more container under a simple title bar. Swipe-back is
 * turned off, and both the title bar's back text and the system back key simply finish the
 * activity.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.SongFragmentNew;

public class SongActivity extends BaseActivity {

    private TextView backView,finishView,titleView;
    private ImageView backImage;
    private View bottomLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song);

        // Records the "notification" extra, default false.
        fromNotification = getIntent().getBooleanExtra("notification", false);

        setSwipeEnable(false);
        initTitleBar();
        int layout = R.id.layout_more;
        SongFragmentNew sfn = new SongFragmentNew();
        // commitAllowingStateLoss does not throw if the state has already been saved, at the cost
        // of possibly losing this transaction.
        getSupportFragmentManager().beginTransaction().replace(layout, sfn).commitAllowingStateLoss();
    }

    private void initTitleBar() {
        backView = (TextView)findViewById(R.id.tv_back);
        backImage = (ImageView)findViewById(R.id.ivback);
        titleView = (TextView)findViewById(R.id.title);
        finishView = (TextView)findViewById(R.id.tvfinish);
        bottomLine = findViewById(R.id.bottom_line);

        bottomLine.setVisibility(View.GONE);

        titleView.setText("舞曲榜");
        titleView.setVisibility(View.VISIBLE);
        finishView.setVisibility(View.INVISIBLE);
        backView.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.GONE);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Finishes directly rather than calling super, so fragment back-stack handling is skipped.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
