/*
 * Screen that loads its layout and then, through initTitle, sets the head bar title after
 * setContentView, with no other behaviour defined here.
 */
package com.bokecc.dance.activity.superMan;

import android.os.Bundle;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity2;

public class SuperManGradeActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_man_grade);
        initTitle();
    }

    private void initTitle() {
        headBar.setTitle("达人等级");
    }
}
