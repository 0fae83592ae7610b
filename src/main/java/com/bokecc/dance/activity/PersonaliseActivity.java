/*
 * Edits the user's three profile choices, role, dance level and age range, each held as a string
 * code in which "0" means unselected. initView preloads the codes from AccountUtils and checks the
 * matching radio buttons. Every radio change goes through RadioChangeListener, which overwrites
 * the matching field. The save button first requires all three codes to be non-"0", then sends
 * them to updateUserInfo. On success it copies them into the stored Account and closes the screen.
 */
package com.bokecc.dance.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.Account;

import java.util.HashMap;
import java.util.Map;

public class PersonaliseActivity extends BaseActivity {
    private RadioButton teamRadio, memberRadio, otherRadio, level1Radio,
            level2Radio, age1Radio, age2Radio, age3Radio;
    private TextView backText, saveText;
    private ImageView backIcon;
    private TextView titleText;
    /**
     * All three fields start at "0", which checkCompleted treats as "not chosen". Valid codes are
     * "1"–"3" for role and age, and "1"–"2" for level.
     */
    private String danceRole = "0";        //角色 1团长  2成员  3其他
    public String level = "0";    //初中级 1初级  2中级
    public String age = "0";     //年龄分段

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalise);
        initTitleBar();
        initView();

    }

    private void initTitleBar() {
        backText = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_back);
        saveText = (TextView) findViewById(com.ixdatia.fitness.R.id.tvfinish);
        backIcon = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivback);
        titleText = (TextView) findViewById(butterknife.R.id.title);
        backText.setVisibility(View.VISIBLE);
        saveText.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        titleText.setText("个性化设置");
        titleText.setVisibility(View.VISIBLE);
        saveText.setText("保存");
        saveText.setTextColor(Color.parseColor("#3ba5f9"));
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // A save is only attempted when every field has a real choice. Otherwise
                // checkCompleted shows a toast and nothing is sent.
                if (checkCompleted()) saveUserInfo();
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });
    }

    public void initView() {
        teamRadio = (RadioButton) findViewById(R.id.team);
        memberRadio = (RadioButton) findViewById(R.id.team_member);
        otherRadio = (RadioButton) findViewById(R.id.team_other);
        level1Radio = (RadioButton) findViewById(R.id.level1);
        level2Radio = (RadioButton) findViewById(R.id.level2);
        age1Radio = (RadioButton) findViewById(R.id.age1);
        age2Radio = (RadioButton) findViewById(R.id.age2);
        age3Radio = (RadioButton) findViewById(R.id.age3);
        // A new listener instance is made per button, but they hold no state of their own, so all
        // of them write to the activity's fields. They are attached before the preload below, so
        // setChecked(true) also runs the listener.
        age1Radio.setOnCheckedChangeListener(new RadioChangeListener());
        age2Radio.setOnCheckedChangeListener(new RadioChangeListener());
        age3Radio.setOnCheckedChangeListener(new RadioChangeListener());
        level1Radio.setOnCheckedChangeListener(new RadioChangeListener());
        level2Radio.setOnCheckedChangeListener(new RadioChangeListener());
        otherRadio.setOnCheckedChangeListener(new RadioChangeListener());
        memberRadio.setOnCheckedChangeListener(new RadioChangeListener());
        teamRadio.setOnCheckedChangeListener(new RadioChangeListener());

        // Stored values outside the listed cases, for example "4" or an empty string, leave the
        // field at "0" and no button checked. The user then must pick one before saving.
        String ageArea = AccountUtils.getAgeRange();
        String levelType = AccountUtils.getDanceLevel();
        String type = AccountUtils.getDanceRole();

        if (!TextUtils.isEmpty(ageArea)) {
            switch (ageArea) {
                case "1":
                    age1Radio.setChecked(true);
                    age = "1";
                    break;
                case "2":
                    age2Radio.setChecked(true);
                    age = "2";
                    break;
                case "3":
                    age3Radio.setChecked(true);
                    age = "3";
                    break;
            }
        }
        if (!TextUtils.isEmpty(levelType)) {
            if (levelType.equals("1")) {
                level1Radio.setChecked(true);
                level = "1";
            } else if (levelType.equals("2")) {
                level2Radio.setChecked(true);
                level = "2";
            }
        }

        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "1":
                    teamRadio.setChecked(true);
                    danceRole = "1";
                    break;
                case "2":
                    memberRadio.setChecked(true);
                    danceRole = "2";
                    break;
                case "3":
                    otherRadio.setChecked(true);
                    danceRole = "3";
                    break;
            }
        }
    }

    private boolean checkCompleted() {
        boolean hasCompleted = false;
        // A single "0" is enough to block saving. For example, role "2", level "1" and age "0"
        // shows the toast and returns false.
        if (danceRole.equals("0") || level.equals("0") || age.equals("0")) {
            ToastUtil.getInstance().showToastSafe(getApplicationContext(), "请完善个人资料");
        } else {
            hasCompleted = true;
        }
        return hasCompleted;
    }

    private Map<String, Object> buildParams() {
        // Keys are the server's field names. The map is passed through MapUtils.removeEmptyValues
        // before it is sent.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dance_level", level);
        params.put("dance_role", danceRole);
        params.put("age_range", age);
        MapUtils.removeEmptyValues(params);
        return params;
    }

    private void saveUserInfo() {
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().updateUserInfo(buildParams()),
                new SimpleResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object o, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        // The local Account is updated only after the server accepts the change,
                        // so the cached profile matches what was saved. On failure the screen
                        // stays open with the server's message.
                        ToastUtil.getInstance().showToastSafe(getApplicationContext(), "保存成功");
                        Account account = AccountUtils.getAccount();
                        account.age_range = age;
                        account.dance_level = level;
                        account.dance_role = danceRole;
                        AccountUtils.saveAccount(account);
                        finish();
                    }

                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                        ToastUtil.getInstance().showToastSafe(getApplicationContext(), message);
                    }
                });
    }

    class RadioChangeListener implements RadioButton.OnCheckedChangeListener {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            // Unchecked events are ignored, so each field keeps the code of the last button
            // checked. Clearing a button never resets a field to "0".
            if (isChecked) {
                // Buttons are matched by view id. An id not listed leaves every field unchanged.
                switch (buttonView.getId()) {
                    case R.id.team:
                        danceRole = "1";
                        break;
                    case R.id.team_member:
                        danceRole = "2";
                        break;
                    case R.id.team_other:
                        danceRole = "3";
                        break;
                    case R.id.level1:
                        level = "1";
                        break;
                    case R.id.level2:
                        level = "2";
                        break;
                    case R.id.age1:
                        age = "1";
                        break;
                    case R.id.age2:
                        age = "2";
                        break;
                    case R.id.age3:
                        age = "3";
                        break;
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // closePage only calls finish, so both teardown and the back key end the activity through
        // the same method.
        closePage();
    }

    @Override
    public void onBackPressed() {
        closePage();
        super.onBackPressed();
    }

    private void closePage() {
        finish();
    }
}
