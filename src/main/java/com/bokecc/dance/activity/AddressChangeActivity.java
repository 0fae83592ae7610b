/*
 * Lets the user edit a team's venue address, prefilled from the TeamInfo passed under the
 * "teaminfo" extra, and save it to the server. On creation it either requests location permission
 * or refreshes the app-wide location, then 800 ms later checks network and GPS state and may offer
 * the system location settings. Saving trims and validates the text, posts teamid, name and
 * team_address, and on success returns the new address under "address" with RESULT_OK before
 * finishing. A blank entry makes the save button act like back.
 */
package com.bokecc.dance.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.LoadingDialog2;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.TeamInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AddressChangeActivity extends BaseActivity {
    private TextView tvBack;

    private EditText addressEdit;

    private ImageView ivBack, ivFinish;//2个图标


    private TextView titlteText, tvFinish;//2个文字
    /**
     * Null when the intent carries no "teaminfo" extra; every later read checks for null first.
     */
    private TeamInfo teamInfo = null;
    /**
     * Overwritten by checkAddress on each save click and read later by the success callback, so it
     * holds the trimmed text as it was when validated.
     */
    private String address;
    /**
     * At most one loading dialog is kept; onPreExecute dismisses any earlier one before creating a
     * new one.
     */
    private LoadingDialog2 loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_change);
        // Must be read before initView, which uses teamInfo to prefill the field.
        teamInfo = (TeamInfo) getIntent().getSerializableExtra("teaminfo");
        initTitleBar();
        initView();
        // Below API 23 location permission is granted at install, so location is refreshed
        // directly. On newer versions it is refreshed now only if already granted; otherwise it is
        // refreshed in onRequestPermissionsResult after the user grants it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionHelper.hasLocationPermission(getApplicationContext())) {
                PermissionHelper.requestLocationPermission(this);
            } else {
                GlobalApplication.getGlobalApp().updateLocation();
            }
        } else {
            GlobalApplication.getGlobalApp().updateLocation();
        }
        // The Handler is created on the main thread, so run executes there 800 ms later and may
        // show toasts and dialogs. With no network it toasts. On mobile data without Wi‑Fi it
        // prompts only when GPS is off. On Wi‑Fi it prompts only when the last location data has
        // errorcode 4. Any exception is printed and ignored.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    if (!NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                        ToastUtil.getInstance();
                        ToastUtil.getInstance().showToastSafe(getApplicationContext(), "网络连接失败!请检查网络是否打开");
                    } else if (!NetWorkHelper.isWifi(getApplicationContext())) {
                        if (NetWorkHelper.isMobile(getApplicationContext()) && !NetWorkHelper.isGpsOpen(AddressChangeActivity.this)) {
                            showLocationSettingsDialog();
                        }
                    } else if (GlobalApplication.mLocationData != null
                            && GlobalApplication.mLocationData.errorcode == 4) {
                        showLocationSettingsDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 800); // 延时800毫秒
    }


    public void initView() {
        addressEdit = (EditText) findViewById(R.id.edtAddress);

        // Shows a toast on every edit once the text is 16 characters or longer, so typing both the
        // 16th and the 17th character toasts. The text itself is left unchanged.
        addressEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (s.length() >= 16) {
                    ToastUtil.getInstance().showToast5("最多只能输入16个文字");
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
        assert addressEdit != null;
        addressEdit.setFocusable(true);
        addressEdit.setFocusableInTouchMode(true);
        addressEdit.requestFocus();
        // Focus is requested above first because showSoftInput acts on this view. The call itself
        // runs 500 ms later on the Timer's own background thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) addressEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(addressEdit, 0);
            }
        }, 500);

        //显示光标
        if (teamInfo != null && !TextUtils.isEmpty(teamInfo.address)) {
            addressEdit.setText(teamInfo.address);
            moveCursorToEnd(addressEdit);
        }
    }

    /**
     * 将光标移动到文本末尾
     *
     * @param editText edittext
     */
    private void moveCursorToEnd(EditText editText) {
        // The text of an EditText is an Editable, which is Spannable, so the cast holds. Equal
        // start and end place a bare caret, e.g. length 5 puts it at position 5.
        CharSequence text = editText.getText();
        if (text != null) {
            Selection.setSelection((Spannable) text, text.length());
        }
    }

    private void initTitleBar() {
        tvBack = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_back);
        ivBack = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivback);
        ivFinish = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivfinish);
        titlteText = (TextView) findViewById(butterknife.R.id.title);
        tvFinish = (TextView) findViewById(com.ixdatia.fitness.R.id.tvfinish);


        // The back icon is replaced by the back text, whose click hides the keyboard before
        // finishing.
        tvBack.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                CommonUtils.hideKeyboard(currentActivity, addressEdit);
                AddressChangeActivity.this.finish();
            }
        });
        ivFinish.setVisibility(View.GONE);

        titlteText.setText("舞队场地");
        tvFinish.setText("保存");
        tvFinish.setVisibility(View.VISIBLE);
        // Clears any compound drawables so the save action shows as plain text in the given blue.
        tvFinish.setCompoundDrawables(null, null, null, null);
        tvFinish.setTextColor(Color.parseColor("#3BA5F9"));

        titlteText.setVisibility(View.VISIBLE);
        tvFinish.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // checkAddress also stores the trimmed text in address. When it is empty, the
                // click hides the keyboard and goes back instead of saving.
                if (checkAddress()) {
                    // Text refused by TextFormatUtils.isWordText stops the save before any request
                    // is built.
                    if (!TextFormatUtils.isWordText(address)) {
                        ToastUtil.getInstance().showToastSafe(currentActivity, "舞队名称仅支持中文、英文、数字、下划线，请重新输入");
                        return;
                    }
                    Map<String, Object> datas = new HashMap<>();
                    // teamid and name are null when teamInfo is missing; the map is then passed
                    // through removeEmptyValues before sending.
                    datas.put("teamid", teamInfo != null ? teamInfo.teamid : null);
                    datas.put("name", teamInfo != null ? teamInfo.name : null);
                    datas.put("team_address", address);
                    MapUtils.removeEmptyValues(datas);
                    ApiRequestHelper.getInstance().requestWithCallback(
                            currentActivity,
                            ApiRequestHelper.getBasicService2()
                                    .saveTeamAddress(datas),
                            new SimpleResponseCallback<Object>() {
                                @Override
                                public void onPreExecute() throws Exception {
                                    super.onPreExecute();
                                    // Dismissing an earlier dialog keeps repeated save clicks from
                                    // stacking dialogs.
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    loadingDialog = LoadingDialog2.create(AddressChangeActivity.this);
                                    loadingDialog.setLoadingText(getString(R.string.loading));
                                    loadingDialog.show();
                                }

                                @Override
                                public void onSuccess(Object obj,
                                                      ResponseCallback.ResponseInfo resInfo)
                                        throws Exception {
                                    ToastUtil.getInstance();
                                    ToastUtil.getInstance().showToastSafe(
                                            getApplicationContext(), "设置成功");
                                    // The caller receives the trimmed address under "address"
                                    // together with RESULT_OK.
                                    Intent intent = new Intent();
                                    intent.putExtra("address", address);
                                    setResult(Activity.RESULT_OK, intent);
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    CommonUtils.hideKeyboard(currentActivity, addressEdit);
                                    AddressChangeActivity.this.finish();
                                }

                                public void onFailure(String message, int code)
                                        throws Exception {
                                    // On failure the dialog is dismissed and the server message is
                                    // shown. The activity stays open, so the user can edit and
                                    // save again.
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    ToastUtil.getInstance();
                                    ToastUtil.getInstance().showToastSafe(
                                            getApplicationContext(), message);
                                }
                            });
                } else {
                    CommonUtils.hideKeyboard(currentActivity, addressEdit);
                    onBackPressed();
                }
            }
        });
    }

    private boolean checkAddress() {
        // Trimming before the emptiness check makes whitespace-only input count as empty, e.g. "
        // " becomes "" and the save is refused.
        address = addressEdit.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            ToastUtil.getInstance();
            ToastUtil.getInstance()
                    .showToastSafe(getApplicationContext(), "请输入场地名称");
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard attached to addressEdit as the activity is torn down.
        hideKeyboardAndFinish();
    }

    @Override
    public void onBackPressed() {
        // The same helper is used here and in onDestroy, so the keyboard is hidden on both paths.
        hideKeyboardAndFinish();
        super.onBackPressed();
    }

    private void hideKeyboardAndFinish() {
        CommonUtils.hideKeyboard(currentActivity,addressEdit);
        AddressChangeActivity.this.finish();
    }

    private void showLocationSettingsDialog() {
        // The positive button opens the system location source settings. The negative button only
        // records the click.
        DialogFactory.createGeneralDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }, "不能确定您的位置", "请在定位服务中，允许“舞步”定位权限，这样附近舞友就能找到咱舞队哦"
                , "设置", "取消");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, matching the single location request made in onCreate.
        // If it is denied, nothing is refreshed.
        if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED   ){
            GlobalApplication.getGlobalApp().updateLocation();
        }
    }
}
