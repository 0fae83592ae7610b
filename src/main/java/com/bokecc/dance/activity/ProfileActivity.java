/*
 * Shows and edits the signed-in user's profile: nickname, signature, avatar, avatar frame,
 * location, gender, birthday and dance role. onResume fills each row from the stored account and
 * the shared location data. onClick routes each row tap to an editor screen, a picker dialog or a
 * web page. Gender, birthday and dance role choices go through updateUserInfo, which sends only
 * changed values and writes the values the server accepted back into the account and the labels.
 * An avatar change runs a storage permission check, a photo source dialog, then activity results
 * for gallery, camera and crop, and ends with a background multipart upload.
 */
package com.bokecc.dance.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.OptionListDialog;
import com.bokecc.basic.location.LocationProvider;
import com.bokecc.basic.permission.PermissionResultListener;
import com.bokecc.basic.permission.PermissionsActivity;
import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ProgressMultipartEntity;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.RxBus;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.superMan.ApplySuperManActivity;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.DoubleClickListener;
import com.bokecc.dance.models.event.EventProfileRefresh;
import com.bokecc.dance.models.rxbusevent.RefreshMineEvent;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.SmallLevelHelper;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.model.Account;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Every profile row registers this activity as its click listener, so all row taps arrive in the
 * single onClick switch below.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Placeholder text for unset gender, birthday and dance role rows. The birthday picker also
     * compares the label against it to tell an unset date from a real one. It is read from
     * resources in onCreate after initView has run, and is first used in onResume.
     */
    String touchSelectHint = "";
    private ImageView ivBack, avatarBorder;
    private ImageView ivFinish;
    private TextView tvBack, tvNickNotSet, tvAvatarNotSet;
    private TextView tvTitle, tvSign, tvAddress, tvTangling;
    private CircleImageView avatarView;
    private LinearLayout layoutSign;
    private RelativeLayout layoutAddress;
    private TextView tvName;
    private RelativeLayout layoutSuperMan, layoutNickname;
    private LinearLayout layoutTuan;
    private LinearLayout layoutPersonalise;
    private LinearLayout layoutGender;
    private TextView tvGender;
    private LinearLayout layoutBirthday;
    private TextView tvBirthday;
    private RelativeLayout layoutAvatar, layoutAvatarFrame;
    private View avatarFrameView;
    private FrameLayout layoutRoot;
    private LinearLayout layoutDanceRole;
    private TextView tvDanceRole;
    private View layoutSmallLevel;
    private SmallLevelHelper levelHelper;
    /**
     * Progress dialog for the location lookup. It is shared between the location callback, which
     * dismisses it on a result, and the catch block of the address branch in onClick.
     */
    Dialog progressDialog4;
    /**
     * Set when the user is sent to the app settings page after denying storage access, so that
     * onStart retries the avatar pick once when they return.
     */
    private boolean pendingAvatarPick = false;
    /**
     * Temp image file handed to the photo source dialog. It is kept here because the camera branch
     * of onActivityResult reads the image from this file rather than from the result intent.
     */
    private File cameraFile = null;

    /**
     * Record whether gender and birthday are known. They are used only as a fallback completion
     * test when the server reply has no readable is_complete flag.
     */
    private boolean hasGender;
    private boolean hasBirthday;

    /**
     * Map server codes to display labels, in insertion order. Both maps are filled in onResume and
     * are read when rendering labels and as the options of the choice dialogs.
     */
    LinkedHashMap<String, String> genderMap = new LinkedHashMap<>();
    LinkedHashMap<String, String> danceRoleMap = new LinkedHashMap<>();

    /**
     * Builds the views before registering with EventBus, so refreshAvatar never runs against unset
     * view fields. The registration is undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initTitleBar();
        initView();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        touchSelectHint = getResources().getString(R.string.touch_select);
    }

    /**
     * The title bar shows a text back button that finishes the screen, and hides the image back
     * and finish buttons.
     */
    private void initTitleBar() {
        tvBack = (TextView) this.findViewById(R.id.tv_back);
        ivBack = (ImageView) this.findViewById(R.id.ivback);
        tvTitle = (TextView) this.findViewById(R.id.title);
        ivFinish = (ImageView) this.findViewById(R.id.ivfinish);
        tvBack.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);
        ivFinish.setVisibility(View.INVISIBLE);
        tvTitle.setText("个人资料");
        tvTitle.setVisibility(View.VISIBLE);
        // The title listener shows a stored preference value as a long toast when its click
        // pattern fires. The 4 is passed to DoubleClickListener as given.
        tvTitle.setOnClickListener(new DoubleClickListener(4, new DoubleClickListener.OnDoubleClickListener() {
            @Override
            public void onDoubleClick() {
                Toast.makeText(getApplicationContext(), AppPrefs.getBuglyApplySuccess(getApplicationContext()) + "", Toast.LENGTH_LONG).show();
            }
        }));
        tvBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Binds the rows and labels and attaches this activity as their click listener. The labels
     * stay empty here and are filled later by onResume.
     */
    public void initView() {
        avatarBorder = (ImageView) findView(R.id.avatar_border);
        layoutRoot = (FrameLayout) findView(R.id.layout_root);
        layoutAddress = findViewById(R.id.layout_address);
        layoutPersonalise = findViewById(R.id.layout_personalise);
        layoutNickname = findViewById(R.id.layout_nickname);
        layoutSign = findViewById(R.id.layout_sign);
        layoutAvatar = findViewById(R.id.layout_avatar);
        layoutTuan = findViewById(R.id.layout_tuan);
        layoutAddress.setOnClickListener(this);
        layoutNickname.setOnClickListener(this);
        layoutSign.setOnClickListener(this);
        layoutAvatar.setOnClickListener(this);
        layoutPersonalise.setOnClickListener(this);
        layoutTuan.setOnClickListener(this);
        tvName = (TextView) findViewById(R.id.tvname);
        tvSign = (TextView) findViewById(R.id.tvsign);
        tvAddress = (TextView) findViewById(R.id.tvaddress);
        layoutSmallLevel = findViewById(R.id.layout_small_level);
        levelHelper = new SmallLevelHelper(this, layoutSmallLevel);
        tvTangling = (TextView) findViewById(R.id.tvtangling);
        avatarView = (CircleImageView) findViewById(R.id.avatar);
        tvAvatarNotSet = (TextView) findViewById(R.id.tv_avatar_not_set);
        tvNickNotSet = (TextView) findViewById(R.id.tv_nick_not_set);
        layoutGender = (LinearLayout) findViewById(R.id.layout_gender);
        layoutBirthday = (LinearLayout) findViewById(R.id.layout_birthday);
        layoutDanceRole = (LinearLayout) findViewById(R.id.layout_dance_role);
        tvGender = (TextView) findViewById(R.id.tvGender);
        tvBirthday = (TextView) findViewById(R.id.tvBirthday);
        tvDanceRole = (TextView) findViewById(R.id.tvDanceRole);

        layoutSuperMan = (RelativeLayout) findViewById(R.id.layout_super_man);
        layoutAvatarFrame = (RelativeLayout) findView(R.id.layout_avatar_frame);
        avatarFrameView = findView(R.id.v_avatar_frame);
        // The avatar frame row and its marker are visible only when a frame page URL is stored in
        // preferences. Tapping the row opens that same URL.
        if (TextUtils.isEmpty(AppPrefs.getUserAvatarFrameH5(currentActivity))) {
            layoutAvatarFrame.setVisibility(View.GONE);
            avatarFrameView.setVisibility(View.GONE);
        } else {
            layoutAvatarFrame.setVisibility(View.VISIBLE);
            avatarFrameView.setVisibility(View.VISIBLE);
        }

        // A stored head_url is loaded through addApiHost into the border image over the avatar.
        // Without one, the border is hidden. refreshAvatar later updates it when a new frame
        // arrives.
        if (AccountUtils.getAccount() != null && AccountUtils.getAccount().head_url != null) {
            String head_url = AccountUtils.getAccount().head_url;
            avatarBorder.setVisibility(View.VISIBLE);
            ImageLoader.loadUrlFromContext(currentActivity, TextFormatUtils.addApiHost(head_url))
                    .into(avatarBorder);
        } else {
            avatarBorder.setVisibility(View.GONE);
        }

        layoutGender.setOnClickListener(this);
        layoutBirthday.setOnClickListener(this);
        layoutDanceRole.setOnClickListener(this);
        layoutSuperMan.setOnClickListener(this);
        layoutAvatarFrame.setOnClickListener(this);
    }

    /**
     * Dispatches a tap by row id. Rows for nickname, signature and avatar need a bound phone,
     * while avatar and personalise also need a login. Gender, birthday and dance role open pickers
     * that end in updateUserInfo.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_nickname:
                // Editing the nickname, signature or avatar requires a bound mobile number.
                // Without one, the user is sent to bind a phone.
                if (!TextUtils.isEmpty(AppPrefs.getMobileNo(getApplicationContext()))) {
                    IntentUtils.openEditNickName(this, null, false);
                } else {
                    ToastUtil.getInstance().showToastSafe(currentActivity, this.getResources().getString(R.string.txt_bandphone1, "修改昵称"));
                    IntentUtils.openBindPhoneNew(currentActivity, false, -1);
                }

                break;
            // A location refresh needs a network. It proceeds to the permission request when on
            // Wi-Fi, when not on mobile data, or when GPS is on. Only mobile data with GPS off
            // leads to the location settings dialog instead.
            case R.id.layout_address:
                try {
                    if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                        if (NetWorkHelper.isWifi(getApplicationContext())
                                || !NetWorkHelper.isMobile(getApplicationContext())
                                || NetWorkHelper.isGpsOpen(this)) {
                            PermissionsActivity.startActivity(currentActivity, new PermissionResultListener() {
                                @Override
                                public void onClick(boolean isAllow) {
                                    if (isAllow) {
                                        // The location update is started and the progress dialog
                                        // is shown before the callback is installed. The dialog
                                        // can be cancelled, so the user is not blocked if no
                                        // result comes.
                                        GlobalApplication.getGlobalApp().updateLocation();
                                        progressDialog4 = ProgressDialog.show(ProfileActivity.this, "正在获取位置", "请稍候");
                                        progressDialog4.setCancelable(true);
                                        GlobalApplication.mLocationProviderGD.setLocationCallback(new LocationProvider.LocationCallback() {
                                            @Override
                                            public void onLocationResult(int code) {
                                                AppLogger.debug("更新地理位置成功 code：" + code);
                                                try {
                                                    // The finishing check avoids dismissing a dialog
                                                    // whose window is going away. The dismiss has its
                                                    // own try so a failure there still lets the label
                                                    // update and upload run.
                                                    if (!currentActivity.isFinishing()) {
                                                        progressDialog4.dismiss();
                                                    }
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                                // The label rule: when addr equals city it is shown
                                                // once, otherwise both are joined with a space, e.g.
                                                // addr "A" and city "B" give "A B". With no addr,
                                                // the calibrate prompt is shown.
                                                if (GlobalApplication.mLocationData != null
                                                        && !TextUtils.isEmpty(GlobalApplication.mLocationData.addr)) {
                                                    if (GlobalApplication.mLocationData.addr
                                                            .equals(GlobalApplication.mLocationData.city)) {
                                                        tvAddress.setText(GlobalApplication.mLocationData.addr);
                                                    } else {
                                                        tvAddress.setText(GlobalApplication.mLocationData.addr
                                                                + " " + GlobalApplication.mLocationData.city);
                                                    }
                                                } else {
                                                    tvAddress.setText("校准位置");
                                                }
                                                // The callback removes itself so later location
                                                // results no longer touch this screen, then the new
                                                // location is sent to the server.
                                                GlobalApplication.mLocationProviderGD.clearLocationCallback();
                                                uploadLocation();
                                            }
                                        });

                                    } else {
                                        ToastUtil.getInstance().showToast5("请在手机设置中，允许舞乐访问您的定位权限。");
                                    }
                                }
                            }, Manifest.permission.ACCESS_FINE_LOCATION);

                        } else {
                            showLocationSettingsDialog();
                        }
                    } else {
                        ToastUtil.getInstance().showToastSafe(getApplicationContext(),
                                "网络连接失败!请检查网络是否打开");
                    }
                } catch (Exception e1) {
                    // Any exception in the address branch lands here. The dismiss is guarded
                    // separately so that its own failure is only printed.
                    try {
                        if (!currentActivity.isFinishing()) {
                            progressDialog4.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    e1.printStackTrace();
                }
                break;
            // The signature row follows the same bound phone rule as the nickname row and opens
            // the same editor, with the last flag set to true.
            case R.id.layout_sign:
                if (!TextUtils.isEmpty(AppPrefs.getMobileNo(getApplicationContext()))) {
                    IntentUtils.openEditNickName(this, null, true);
                } else {
                    ToastUtil.getInstance().showToastSafe(currentActivity, this.getResources().getString(R.string.txt_bandphone1, "修改签名"));
                    IntentUtils.openBindPhoneNew(currentActivity, false, -1);
                }
                break;
            // The avatar row requires a login first, then a bound phone, then goes to pickAvatar.
            // Without a login it opens the login screen and returns at once.
            case R.id.layout_avatar:
                if (!AccountUtils.isLoggedIn()) {
                    IntentUtils.showLogin(getApplicationContext());
                    return;
                }
                if (!TextUtils.isEmpty(AppPrefs.getMobileNo(getApplicationContext()))) {
                    pickAvatar();
                } else {
                    ToastUtil.getInstance().showToastSafe(currentActivity, this.getResources().getString(R.string.txt_bandphone1, "修改头像"));
                    IntentUtils.openBindPhoneNew(currentActivity, false, -1);
                }
                break;
            case R.id.layout_tuan:
                IntentUtils.openWebViewWithTitle(currentActivity, getString(R.string.home_tangdoutuan), "http://mall.example/shop/index.php?", "");
                break;

            // Personalise settings need a login. Without one, the login screen opens and nothing
            // else happens.
            case R.id.layout_personalise:
                if (!AccountUtils.isLoggedIn()) {
                    IntentUtils.showLogin(getApplicationContext());
                    return;
                }
                IntentUtils.openPersonalise(ProfileActivity.this);
                break;
            // The dialog lists the genderMap labels and returns the chosen code, e.g. "2".
            // updateUserInfo sends that code only if it differs from the stored gender.
            case R.id.layout_gender:
                OptionListDialog dialogGender = new OptionListDialog(this);
                dialogGender.setItems(genderMap);
                dialogGender.setOnSelectListener(new OptionListDialog.OnSelectListener() {
                    @Override
                    public void onSelect(String value) {
                        updateUserInfo(null, null, value);
                    }
                });
                dialogGender.show();
                break;

            case R.id.layout_birthday:
                //时间选择器
                Calendar selectedDate = Calendar.getInstance();
                // Calendar months are zero-based, so the picker range runs from 1 January 1900 to
                // the moment the row is tapped.
                Calendar startDate = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();
                startDate.set(1900, 0, 1);
                Date dateVal = new Date();
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // A label holding a date such as 1985-06-20 is parsed with the yyyy-MM-dd pattern
                // and preselected. If parsing fails, dateVal keeps today's date. A label still
                // showing the placeholder preselects 1 January 1970.
                if (!touchSelectHint.equals(tvBirthday.getText().toString())) {
                    try {
                        dateVal = sdf.parse(tvBirthday.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    selectedDate.setTime(dateVal);
                } else {
                    selectedDate.set(1970, 0, 1);
                }
                //时间选择器
                new com.bigkoo.pickerview.builder.TimePickerBuilder(this, new com.bigkoo.pickerview.listener.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        updateUserInfo(null, sdf.format(date), null);
                    }
                })
                        .setTimeSelectChangeListener(new com.bigkoo.pickerview.listener.OnTimeSelectChangeListener() {
                            @Override
                            public void onTimeSelectChanged(Date date) {
                            }
                        })
                        .setDate(selectedDate)
                        .setDecorView(layoutRoot)
                        .setRangDate(startDate, endDate)
                        .setType(new boolean[]{true, true, true, false, false, false})//年月日
                        .build()
                        .show();

                break;
            // The chosen dance role code is passed as the first argument of updateUserInfo. The
            // other two arguments are null, so only this field can be sent.
            case R.id.layout_dance_role:
                OptionListDialog dialogRole = new OptionListDialog(this);
                dialogRole.setItems(danceRoleMap);
                dialogRole.setOnSelectListener(new OptionListDialog.OnSelectListener() {
                    @Override
                    public void onSelect(String value) {
                        updateUserInfo(value, null, null);
                    }
                });
                dialogRole.show();
                break;
            case R.id.layout_super_man:
                startActivity(new Intent(ProfileActivity.this, ApplySuperManActivity.class));
                break;
            // checkLogin runs the callback once the user is logged in. The callback opens the
            // stored avatar frame URL with an empty title.
            case R.id.layout_avatar_frame:
                LoginUtil.checkLogin(currentActivity, new LoginUtil.LoginCallback() {
                    @Override
                    public void onLogin() {
                        IntentUtils.openWebViewWithTitle(currentActivity, "", AppPrefs.getUserAvatarFrameH5(currentActivity), "");
                    }
                });
                break;
        }
    }

    /**
     * Returns without feedback when external storage is not mounted. With storage permission it
     * goes straight to the photo source dialog. Otherwise it requests the permission under code
     * 17, and the answer arrives in onRequestPermissionsResult.
     */
    private void pickAvatar() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            uploadImage(R.string.prof_modify_avatar);
        } else {
            ActivityCompat.requestPermissions(currentActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
        }
    }

    /**
     * The flag is cleared before the retry, so one return from settings triggers at most one
     * retry. If permission is still missing, pickAvatar asks again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (pendingAvatarPick) {
            pendingAvatarPick = false;
            pickAvatar();
        }
    }

    /**
     * Only request code 17 is handled. A grant opens the photo source dialog. Anything else,
     * including an empty results array, shows the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 17) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                uploadImage(R.string.prof_modify_avatar);
            } else {
                showStoragePermissionDialog();
            }
        }
    }

    /**
     * Confirm closes the dialog, opens this app's settings page and sets pendingAvatarPick so that
     * onStart resumes the avatar flow. Cancel only closes the dialog.
     */
    private void showStoragePermissionDialog() {
        DialogFactory.createGeneral2DialogFull(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings();
                pendingAvatarPick = true;
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }, "提示", "该相册需要赋予访问存储的权限，请到“设置”>“应用”>“权限”中配置权限。", "", "确定", "取消", true, true);
    }

    /**
     * Builds a package: URI from this app's own package name, so the system details page opens for
     * this app.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri packageuRi = Uri.parse("package:" + getPackageName());
        intent.setData(packageuRi);
        startActivity(intent);
    }

    /**
     * Uploads nothing itself. It checks storage, creates a temp image file, keeps it in cameraFile
     * and shows the photo source dialog titled by titleRes. When no temp file can be created, it
     * returns without a message.
     */
    public void uploadImage(int titleRes) {
        if (!FileUtils2.isExternalStorageMounted()) {
            ToastUtil.getInstance().showToastRes(getApplicationContext(), R.string.sdcard_not_available_image);
            return;
        }

        File imageFile = FileUtils2.createTempImageFile();
        if (imageFile == null) {
            return;
        }

        cameraFile = imageFile;
        DialogFactory.showPhotoSourceDialog(this, imageFile, titleRes);
    }

    /**
     * Handles the three steps of the avatar flow by request code: a picked gallery image (201), a
     * camera shot (200) and a cropped image (207). Only the 207 branch starts the upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 201 && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    String photoPath = null;
                    // A URI with an authority is resolved to a file path through MediaStore's DATA
                    // column. A URI without one is read as a plain path. A null cursor ends
                    // handling, and the cursor is closed in finally even if reading fails.
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        // query the file path
                        Cursor cursor = getContentResolver().query(uri,
                                new String[]{MediaStore.Images.Media.DATA}, null, null,
                                null);
                        if (cursor == null) {
                            return;
                        }
                        try {
                            cursor.moveToFirst();
                            photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        } finally {
                            cursor.close();
                        }
                    } else {
                        photoPath = uri.getPath();
                    }

                    CommonUtils.logDebug("gallery photo is " + photoPath);

                    // Any exception while resolving the path is logged and the crop screen is not
                    // opened.
                    IntentUtils.openCropImage(this, photoPath, 1);
                } catch (Exception e) {
                    CommonUtils.logError(e);
                }
            }
        } else if (requestCode == 200) {
            // A camera result is judged by resultCode instead of data and reads the file stored by
            // uploadImage. Without that file, or on cancel, nothing happens.
            if (resultCode == android.app.Activity.RESULT_OK && cameraFile != null) {
                CommonUtils.logDebug("camera photo is " + cameraFile.getAbsolutePath());
                IntentUtils.openCropImage(this, cameraFile.getAbsolutePath(), 1);
            }
        } else if (requestCode == 207 && data != null) {
            // The cropped file path comes back in the EXTRA_CROP_IMAGE extra. An empty or missing
            // path skips the upload.
            String imageFile = data.getStringExtra("EXTRA_CROP_IMAGE");
            if (!TextUtils.isEmpty(imageFile)) {
                CommonUtils.logDebug("updatePicture photo is " + imageFile);
                uploadAvatarFile(new File(imageFile));
            }
        }
        // The base class sees every result after this handling, including codes not matched here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts an AvatarUploadTask for the file through TaskExecutor. The upload and its result
     * handling happen in that task.
     */
    private void uploadAvatarFile(File avatarFile) {
        if (TextUtils.isEmpty(avatarFile.getAbsolutePath())) {
            return;
        }

        AvatarUploadTask task = new AvatarUploadTask(avatarFile);
        TaskExecutor.executeTask(task, "");
    }

    /**
     * Refreshes every row from the stored account on each resume, so edits made on other screens
     * appear on return. When no one is logged in, the rows keep whatever they already show.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AccountUtils.isLoggedIn()) {
            String userName = AccountUtils.getUserName();
            tvName.setText(userName);
            // A name that still equals the default pattern shows the not-set marker, e.g. user id
            // 123 with name "用户123".
            if (userName.equals("用户" + AccountUtils.getUserId())) {
                tvNickNotSet.setVisibility(View.VISIBLE);
            } else {
                tvNickNotSet.setVisibility(View.GONE);
            }

            String level = AccountUtils.getLevel();
            // An empty level shows as level 0. Otherwise the string is parsed as an integer.
            if (!TextUtils.isEmpty(level)) {
                levelHelper.setLevel(Integer.parseInt(level));
            } else {
                levelHelper.setLevel(0);
            }
            String days = AccountUtils.getSign();
            String nextdays = AccountUtils.getNextSign();
            // An empty day count shows as day 1 with 0 days to go. For example, days 30 and
            // nextdays 5 render grey text reading 30 days, with 5 still to go.
            if (TextUtils.isEmpty(days)) {
                days = "1";//为空显示1
                nextdays = "0";
            }
            String text = "<font color='#a1a1a1'>" + "糖龄"
                    + days + "天，距升级还差</font><font color='#a1a1a1'>"
                    + nextdays + "</font><font color='#a1a1a1'>天</font>";
            CharSequence charSequence = Html.fromHtml(text);
            tvTangling.setText(charSequence);

            String avatar = AccountUtils.getAvatar();
            // With an avatar set, the not-set marker is hidden and the image loads at 80 by 80.
            // With none, the marker shows.
            if (!TextUtils.isEmpty(avatar)) {
                tvAvatarNotSet.setVisibility(View.GONE);
                GlideUtils.displayUrlCallbackSized(TextFormatUtils.addApiHost(avatar), avatarView, 80, 80);
            } else {
                tvAvatarNotSet.setVisibility(View.VISIBLE);
            }
            // Uses the same address rule as the location callback. With no location data at all,
            // the address label is left as it was.
            if (GlobalApplication.mLocationData != null) {
                if (!TextUtils.isEmpty(GlobalApplication.mLocationData.addr)) {
                    if (GlobalApplication.mLocationData.addr.equals(GlobalApplication.mLocationData.city)) {
                        tvAddress.setText(GlobalApplication.mLocationData.addr);
                    } else {
                        tvAddress.setText(GlobalApplication.mLocationData.addr + " "
                                + GlobalApplication.mLocationData.city);
                    }
                } else {
                    tvAddress.setText("校准位置");
                }
            }
            tvSign.setText(AccountUtils.getSignature());
            // Both maps are refilled on every resume. Putting an existing key replaces its value
            // and keeps its place, so repeated calls add no duplicates.
            initDanceRoleMap();
            initGenderMap();
            String gender = AccountUtils.getGender();
            // A stored gender code shows its label in grey. A code not found in genderMap gives a
            // null label. An empty gender shows the orange placeholder.
            if (!TextUtils.isEmpty(gender)) {
                tvGender.setText(genderMap.get(gender));
                tvGender.setTextColor(getResources().getColor(R.color.c_999999));
                hasGender = true;
            } else {
                tvGender.setText(touchSelectHint);
                tvGender.setTextColor(getResources().getColor(R.color.c_ff9800));
                hasGender = false;
            }

            String birthday = AccountUtils.getBirthdate();
            if (!TextUtils.isEmpty(birthday)) {
                tvBirthday.setText(birthday);
                tvBirthday.setTextColor(getResources().getColor(R.color.c_999999));
                hasBirthday = true;
            } else {
                tvBirthday.setText(touchSelectHint);
                tvBirthday.setTextColor(getResources().getColor(R.color.c_ff9800));
                hasBirthday = false;
            }

            String danceRole = AccountUtils.getDanceRole();
            // A dance role of "0" is treated the same as an empty one and shows the placeholder.
            if (!TextUtils.isEmpty(danceRole) && !"0".equals(danceRole)) {
                tvDanceRole.setText(danceRoleMap.get(danceRole));
                tvDanceRole.setTextColor(getResources().getColor(R.color.c_999999));
            } else {
                tvDanceRole.setText(touchSelectHint);
                tvDanceRole.setTextColor(getResources().getColor(R.color.c_ff9800));
            }
        }
    }

    /**
     * Unregisters from EventBus so no refreshAvatar event reaches a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closePage();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // closePage only calls finish(), so back press finishes before the default handling.
        closePage();
        super.onBackPressed();
    }

    /**
     * Finishes the activity. It is called both on back press and from onDestroy.
     */
    private void closePage() {
        finish();
    }

    /**
     * Sends nothing without location data. Longitude and latitude are always sent, turned into
     * strings. Every other field is added only when it is non-empty and not the literal text
     * "null". The addr value is sent under the key province.
     */
    private void uploadLocation() {
        if (GlobalApplication.mLocationData == null) {
            return;
        }

        Map<String, Object> params = new HashMapReplaceNull<String, Object>();

        params.put("lon", "" + GlobalApplication.mLocationData.lon);
        params.put("lat", "" + GlobalApplication.mLocationData.lat);

        if (!TextUtils.isEmpty(GlobalApplication.mLocationData.city) && !GlobalApplication.mLocationData.city.equals("null")) {
            params.put("city", GlobalApplication.mLocationData.city);
        }

        if (!TextUtils.isEmpty(GlobalApplication.mLocationData.addr) && !GlobalApplication.mLocationData.addr.equals("null")) {
            params.put("province", GlobalApplication.mLocationData.addr);
        }

        if (!TextUtils.isEmpty(GlobalApplication.mLocationData.district) && !GlobalApplication.mLocationData.district.equals("null")) {
            params.put("district", GlobalApplication.mLocationData.district);
        }

        if (!TextUtils.isEmpty(GlobalApplication.mLocationData.street) && !GlobalApplication.mLocationData.street.equals("null")) {
            params.put("street", GlobalApplication.mLocationData.street);
        }

        if (!TextUtils.isEmpty(GlobalApplication.mLocationData.poiname) && !GlobalApplication.mLocationData.poiname.equals("null")) {
            params.put("poiname", GlobalApplication.mLocationData.poiname);
        }

        if (!TextUtils.isEmpty(GlobalApplication.mLocationData.aoiname) && !GlobalApplication.mLocationData.aoiname.equals("null")) {
            params.put("aoiname", GlobalApplication.mLocationData.aoiname);
        }

        if (!TextUtils.isEmpty(GlobalApplication.mLocationData.address) && !GlobalApplication.mLocationData.address.equals("null")) {
            params.put("address", GlobalApplication.mLocationData.address);
        }

        if (!TextUtils.isEmpty(GlobalApplication.mLocationData.country) && !GlobalApplication.mLocationData.country.equals("null")) {
            params.put("country", GlobalApplication.mLocationData.country);
        }

        if (!TextUtils.isEmpty(GlobalApplication.mLocationData.city_code) && !GlobalApplication.mLocationData.city_code.equals("null")) {
            params.put("city_code", GlobalApplication.mLocationData.city_code);
        }

        if (!TextUtils.isEmpty(GlobalApplication.mLocationData.street_num) && !GlobalApplication.mLocationData.street_num.equals("null")) {
            params.put("street_num", GlobalApplication.mLocationData.street_num);
        }

        if (!TextUtils.isEmpty(GlobalApplication.mLocationData.road) && !GlobalApplication.mLocationData.road.equals("null")) {
            params.put("road", GlobalApplication.mLocationData.road);
        }

        // The request has no callback, so its outcome is not shown to the user.
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().updateLBS(params), null);
    }

    /**
     * The settings button opens the system location source settings. The cancel listener has an
     * empty body.
     */
    private void showLocationSettingsDialog() {
        DialogFactory.createGeneralDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(i);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, "不能确定您的位置",
                "请在定位服务中，允许“舞乐”定位权限，这样附近舞友就能找到咱舞队哦", "设置", "取消"
        );
    }

    /**
     * Each argument is either a new value or null. A value is sent only when it is non-empty and
     * differs from the stored account field. For example, picking gender "1" when account.gender
     * is already "1" leaves params empty, so no request is made.
     */
    private void updateUserInfo(String danceRole, String birthdate, String gender) {
        final Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(danceRole) && !danceRole.equals(AccountUtils.getAccount().dance_role)) {
            params.put("dance_role", danceRole);
        }
        if (!TextUtils.isEmpty(birthdate) && !birthdate.equals(AccountUtils.getAccount().birthdate)) {
            params.put("birthdate", birthdate);
        }
        if (!TextUtils.isEmpty(gender) && !gender.equals(AccountUtils.getAccount().gender)) {
            params.put("gender", gender);
        }
        if (params.isEmpty()) {
            return;
        }
        // The progress dialog is shown before the request and hidden on both failure and success.
        // On failure the server message is appended to the retry toast.
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().changeUserInfo(params),
                new SimpleResponseCallback<Object>() {
                    @Override
                    public void onPreExecute() throws Exception {
                        super.onPreExecute();
                        progressDialogShow("请稍后...");
                    }

                    @Override
                    public void onFailure(String err, int code) throws Exception {
                        progressDialogHide();
                        ToastUtil.getInstance().showToast5("设置失败，请重试 ：" + err);
                    }

                    @Override
                    public void onSuccess(Object obj, ResponseInfo info) throws Exception {
                        progressDialogHide();
                        ToastUtil.getInstance().showToast5("设置成功");
                        // Only keys that were actually sent are copied into the account, counted
                        // as stat events and shown in grey. The other rows keep their labels.
                        Account account = AccountUtils.getAccount();
                        String danceRole = params.get("dance_role");
                        if (!TextUtils.isEmpty(danceRole)) {
                            account.dance_role = params.get("dance_role");
                            StatUtils.countEventWithLabel(ProfileActivity.this, "EVENT_XBGCW_MY_DANCELEVEL", params.get("dance_role"));
                            tvDanceRole.setText(danceRoleMap.get(params.get("dance_role")));
                            tvDanceRole.setTextColor(getResources().getColor(R.color.c_999999));
                        }
                        String birthdate = params.get("birthdate");
                        if (!TextUtils.isEmpty(birthdate)) {
                            account.birthdate = params.get("birthdate");
                            StatUtils.countEventWithLabel(ProfileActivity.this, "EVENT_XBGCW_MY_AGE", params.get("birthdate"));
                            tvBirthday.setText(params.get("birthdate"));
                            tvBirthday.setTextColor(getResources().getColor(R.color.c_999999));
                            hasBirthday = true;
                        }
                        String gender = params.get("gender");
                        if (!TextUtils.isEmpty(gender)) {
                            account.gender = params.get("gender");
                            StatUtils.countEventWithLabel(ProfileActivity.this, "EVENT_XBGCW_MY_SEX", params.get("gender"));
                            tvGender.setText(genderMap.get(params.get("gender")));
                            tvGender.setTextColor(getResources().getColor(R.color.c_999999));
                            hasGender = true;
                        }
                        AppLogger.debug("hasGender:" + hasGender + " hasBirthday:" + hasBirthday);
                        // The account is saved once, after all changed fields have been copied
                        // into it.
                        AccountUtils.saveAccount(account);
                        //是否完成 1完成
                        try {
                            // The reply object is serialized back to JSON to read is_complete, and
                            // a value of 1 shows the reward dialog. If the key is missing or
                            // unreadable, the local flags decide instead: for example, setting a
                            // birthday while a gender was already set shows the dialog.
                            JSONObject dataObject = new JSONObject(JsonHelper.getInstance().toJson(obj));
                            if (dataObject.getInt("is_complete") == 1) {
                                showCompleteDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (hasBirthday && hasGender) {
                                showCompleteDialog();
                            }
                        }
                    }
                });
    }

    /**
     * Confirm records a stat event and posts RefreshMineEvent on RxBus, so subscribers to that
     * event can reload.
     */
    private void showCompleteDialog() {
        AppLogger.debug("showCompleteDialog");
        DialogFactory.createIndexedGeneral2Dialog(currentActivity,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatUtils.countEvent(currentActivity, "EVENT_PROFILE_DONE_FLOWER_SHOW");
                        RxBus.getInstance().post(new RefreshMineEvent());
                    }
                }, null, "恭喜您获得100朵鲜花", "个人资料已完善了哦~", "我知道了", "", true, 0, false);
    }

    /**
     * Codes 1 and 2 map to male and female labels. Returns the same map it fills.
     */
    private LinkedHashMap<String, String> initGenderMap() {
        genderMap.put("1", "男");
        genderMap.put("2", "女");
        return genderMap;
    }

    /**
     * Codes 1 to 4 map to the dance role labels. Code 0 is absent, which matches onResume treating
     * "0" as unset.
     */
    private LinkedHashMap<String, String> initDanceRoleMap() {
        danceRoleMap.put("1", "领队/领舞");
        danceRoleMap.put("2", "队员");
        danceRoleMap.put("3", "未入队，但会跟舞队跳");
        danceRoleMap.put("4", "未入队，都是自己跳");
        return danceRoleMap;
    }

    /**
     * Runs the upload off the main thread in doInBackground and delivers the result on the main
     * thread in onPostExecute. An exception is kept in error instead of being thrown, and null is
     * returned in its place.
     */
    class AvatarUploadTask extends AsyncTask<String, Integer, String> {
        private Throwable error;
        private File avatarFile;
        /**
         * Total size of the multipart body. It is set before the upload starts, and the progress
         * listener divides by it.
         */
        private long totalLength = 0;

        public AvatarUploadTask(File file) {
            avatarFile = file;
        }

        /**
         * Builds a multipart form from the file URI, adds the fixed mod and ac fields, posts it
         * and reads the new avatar path from the reply.
         */
        protected String uploadAvatar(String... msg) {
            try {
                ProgressMultipartEntity.ProgressListener progressListener = new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long transferred) {
                        // The listener turns bytes sent into a whole percentage. For example, 5000
                        // of 20000 bytes gives 0.25 × 100 = 25.
                        AvatarUploadTask.this.publishProgress((int)(((float)transferred / totalLength) * 100.0f));
                    }
                };
                // 创建multipart
                ProgressMultipartEntity entity = RpcHelper.getInstance(getApplicationContext())
                        .buildFileForm(Uri.fromFile(avatarFile).toString(), progressListener);
                // This must be set before uploadForm runs, because progress callbacks read it
                // during the upload.
                totalLength = entity.getContentLength();
                ArrayList<BasicNameValuePair> extraParams = new ArrayList<>();
                extraParams.add(new BasicNameValuePair("mod", "user"));
                extraParams.add(new BasicNameValuePair("ac", "updateavatar"));

                String resp = RpcHelper.getInstance(getApplicationContext()).uploadForm(entity, extraParams);
                CommonUtils.logDebug("NEWHTTP", resp);

                if (RpcClient.isSuccessCode(resp)) {
                    ApiException error = new ApiException();
                    RpcClient.parseServerError(resp, error);
                    throw new RpcException(error);
                }

                JSONObject jsonResult = new JSONObject(resp);
                // Reads pic from the datas object of the reply and passes it through addApiHost to
                // get the URL that is shown.
                return TextFormatUtils.addApiHost(jsonResult.optJSONObject("datas").optString("pic"));
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Receives the percentages passed on from onProgressUpdate. Its body is empty, so upload
         * progress is not displayed.
         */
        protected void onProgress(Integer... values) {
        }

        /**
         * Without an error, a non-empty URL hides the not-set marker and loads the image at 80 by
         * 80. The account avatar is then saved and a broadcast with the given action is sent. With
         * an error, a readable message built from it is shown as a toast.
         */
        protected void onAvatarUploaded(String result) {
            if (error == null) {
                if (!TextUtils.isEmpty(result)) {
                    tvAvatarNotSet.setVisibility(View.GONE);
                    // The encoded current time is added as a query suffix so each upload yields a
                    // new URL, and the image loader fetches it again instead of reusing a cached
                    // copy. The saved avatar keeps this suffix.
                    result = result + "?" + TimeUtils.getEncodedNow();
                    GlideUtils.displayUrlCallbackSized(result, avatarView, 80, 80);
                }
                Account acc = AccountUtils.getAccount();
                acc.avatar = result;
                AccountUtils.saveAccount(acc);
                Intent intent = new Intent("com.bokecc.dance.logoutorlogin");
                sendBroadcast(intent);
            } else {
                String errorMsg = CommonUtils.getErrorMessage(getApplicationContext(), error, R.string.strError);
                ToastUtil.getInstance().showToastSafe(getApplicationContext(), errorMsg);
            }
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Runs the upload on a background thread. The params array is passed along, but
         * uploadAvatar does not read it.
         */
        @Override
        protected String doInBackground(String... params) {
            return uploadAvatar(params);
        }

        @Override
        protected void onPostExecute(String s) {
            onAvatarUploaded(s);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onProgress(values);
        }
    }

    /**
     * Runs on the main thread when an EventProfileRefresh is posted. It stores the new head_url in
     * the account even when empty, then shows the border image for a non-empty URL or hides it
     * otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAvatar(EventProfileRefresh eventRLogs) {
        AppLogger.info(tag, "刷新头像框");
        Account acc = AccountUtils.getAccount();
        acc.head_url = eventRLogs.headUrl;
        AccountUtils.saveAccount(acc);
        if (!TextUtils.isEmpty(eventRLogs.headUrl)) {
            avatarBorder.setVisibility(View.VISIBLE);
            ImageLoader.loadUrlFromContext(currentActivity, TextFormatUtils.addApiHost(eventRLogs.headUrl))
                    .into(avatarBorder);
        } else {
            avatarBorder.setVisibility(View.GONE);
        }

    }
}
