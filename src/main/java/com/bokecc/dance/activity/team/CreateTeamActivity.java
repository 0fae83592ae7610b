/*
 * Lets a signed-in user create a dance team by choosing an avatar image, entering a name and a
 * dancing venue, and submitting them to the server. Tapping the avatar first checks login, then
 * storage permission, then opens a photo-source dialog. The gallery or camera result goes to a
 * crop screen, and the crop result sets avatarFile. The create button checks avatarFile, then
 * validateTeamName and validateAddress, which also store the trimmed text in teamName and address.
 * uploadAvatarAndCreate compresses the file and createTeam posts both fields with the image.
 * Separately, a callback on the application-wide location provider shows or dismisses a dialog
 * that sends the user to settings when no position is found.
 */
package com.bokecc.dance.activity.team;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.location.LocationProvider;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ImageCompressor;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.model.TeamInfo;
import com.ixdatia.datasdk.utils.FilePercent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateTeamActivity extends BaseActivity {

    private TextView tvBack, tvFinish;
    private ImageView ivBack, ivFinish;
    private ImageView ivAvatar;
    private TextView tvAvatar;
    private EditText edtName;
    private EditText edtAddress;
    private TextView tvCreate;
    private TextView title;
    /**
     * Trimmed name and venue, written only by the two validators; createTeam reads them, so it
     * relies on validation having run earlier on the same click.
     */
    private String teamName;
    private String address;

    //头像
    private String avatarUrl = "";
    /**
     * Cropped avatar image, set only when a crop result arrives; the create button refuses to go
     * on while it is null or missing on disk.
     */
    private File avatarFile;

    /**
     * Tells onRequestPermissionsResult which request a grant belongs to: true after the avatar tap
     * asked for storage, false after onResume asked for location.
     */
    private boolean awaitingAvatarPermission = false;
    //拍照临时文件
    private File cameraImageFile = null;
    /**
     * Created lazily on first need and reused after that.
     */
    private Dialog locationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team);
        bindTopBar();
        initView();
        try {
            // The location callback is registered only when the network is up; otherwise the user
            // gets a toast and no callback is set here.
            if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                startLocation();
            } else {
                ToastUtil.getInstance().showToastSafe(getApplicationContext(), "网络连接失败!请检查网络是否打开");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A stored position of exactly 0,0 counts as no fix and brings up the settings dialog at
        // once; a null location object shows nothing.
        if (GlobalApplication.mLocationData != null) {
            if (GlobalApplication.mLocationData.lat == 0 && GlobalApplication.mLocationData.lon == 0) {
                showLocationDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the settings screen asks again; clearing
        // awaitingAvatarPermission routes a later grant to the location update rather than the
        // image picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.hasLocationPermission(getApplicationContext())) {
            awaitingAvatarPermission = false;
            PermissionHelper.requestLocationPermission(this);
        } else {
            GlobalApplication.getGlobalApp().updateLocation();
        }
    }

    public void initView() {
        edtName = findViewById(com.ixdatia.fitness.R.id.edtName);
        edtAddress = findViewById(R.id.edt_address);
        ivAvatar = findViewById(com.ixdatia.fitness.R.id.avatar);
        tvAvatar = findViewById(R.id.tv_avatar);
        tvCreate = findViewById(R.id.tvcreate);
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar is checked first, then name, then address; each validator returns true
                // when it rejects the input, so the click stops at the first failure and shows
                // only that toast.
                if (avatarFile == null || !avatarFile.exists()) {
                    ToastUtil.getInstance().showToastSafe(CreateTeamActivity.this, "请设置舞队头像");
                } else {
                    if (validateTeamName())
                        return;
                    if (validateAddress())
                        return;
                    uploadAvatarAndCreate();
                }
            }
        });
        ivAvatar.setOnClickListener(new AvatarClickListener());
        avatarUrl = "";
        // Shows the camera drawable as a rounded placeholder until a cropped avatar replaces it.
        GlideUtils.displayResourceRound(R.drawable.xiangji_wodewudui2, ivAvatar,
                R.drawable.xiangji_wodewudui2);
    }

    private void bindTopBar() {
        tvBack = findViewById(com.ixdatia.fitness.R.id.tv_back);
        tvFinish = findViewById(com.ixdatia.fitness.R.id.tvfinish);
        ivBack = findViewById(com.ixdatia.fitness.R.id.ivback);
        ivFinish = findViewById(com.ixdatia.fitness.R.id.ivfinish);
        findViewById(butterknife.R.id.title).setVisibility(View.GONE);
        title = findViewById(butterknife.R.id.title);
        // Back text closes the screen; the back and finish icons stay hidden.
        tvBack.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivFinish.setVisibility(View.GONE);

        title.setText("创建我的舞队");
        title.setVisibility(View.VISIBLE);
    }

    private boolean validateAddress() {
        // Returns true on rejection, like validateTeamName: text that is empty after trimming
        // moves focus to the field, while text failing isWordText only shows the message.
        address = edtAddress.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            ToastUtil.getInstance().showToastSafe(CreateTeamActivity.this, "请填写跳舞场地方便附近舞友加入，提升舞队影响力");
            edtAddress.requestFocus();
            return true;
        } else if (!TextFormatUtils.isWordText(address)) {
            ToastUtil.getInstance().showToastSafe(CreateTeamActivity.this,
                    "仅支持中文、英文、数字、下划线，请重新输入");
            return true;
        }
        return false;
    }

    private boolean validateTeamName() {
        teamName = edtName.getText().toString().trim();
        if (TextUtils.isEmpty(teamName)) {
            ToastUtil.getInstance().showToastSafe(CreateTeamActivity.this, "请填写舞队名称");
            edtName.requestFocus();
            return true;
        } else if (!TextFormatUtils.isWordText(teamName)) {
            ToastUtil.getInstance().showToastSafe(CreateTeamActivity.this,
                    "仅支持中文、英文、数字、下划线，请重新输入");
            return true;
        }
        return false;
    }

    // 上传头像并创建
    private void uploadAvatarAndCreate() {
        // Disabled for the whole compress-and-upload run so repeated taps cannot send several
        // create requests; the compressor's empty result, the server success and the server
        // failure each enable it again.
        tvCreate.setEnabled(false);
        // The compressor works on FilePercent wrappers, so the single avatar file is wrapped in a
        // one-element list.
        final List<FilePercent> files = new ArrayList<FilePercent>();
        FilePercent filePercent = new FilePercent();
        filePercent.mFile = avatarFile;
        files.add(filePercent);
        // 上传有压缩
        new ImageCompressor(currentActivity, 2600 * 1000L).compress(files,
                new ImageCompressor.CompressCallback() {

                    @Override
                    public void onStart() {
                        progressDialogShow("处理中");
                    }

                    @Override
                    public void onFinished(List<FilePercent> result) {
                        progressDialogHide();
                        // An empty result means nothing usable came back; the button is simply
                        // enabled again with no message.
                        if (result.size() > 0) {
                            createTeam(result);
                        } else {
                            tvCreate.setEnabled(true);
                        }
                    }
                });
    }

    private void createTeam(List<FilePercent> result) {
        // Unwraps the compressed files back to plain Files for the multipart image parts; name and
        // team_address go as ordinary parameters.
        List<File> files = new ArrayList<>();
        for (FilePercent p : result) {
            files.add(p.mFile);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("name", teamName);
        params.put("team_address", address);
        MapUtils.removeEmptyValues(params);
        ApiRequestHelper.getInstance().requestWithCallback(currentActivity,
                ApiRequestHelper.getBasicService2().addTeam(
                        params,
                        ApiRequestHelper.buildFileParts(files)),
                new SimpleResponseCallback<TeamInfo>() {

                    @Override
                    public void onSuccess(TeamInfo result, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        Log.i("", "result.teamid--" + result.teamid);
                        ToastUtil.getInstance().showToastSafe(getApplicationContext(),
                                "创建成功");
                        // Finishes the registration screen held in that static field and clears
                        // the field, so it does not stay on the back stack beneath the team detail
                        // screen.
                        if (TeamRegisterActivity.mTeamRegisterActivity != null) {
                            TeamRegisterActivity.mTeamRegisterActivity.finish();
                            TeamRegisterActivity.mTeamRegisterActivity = null;
                        }
                        result.username = AccountUtils.getUserName();
                        tvCreate.setEnabled(true);
                        // Opens the new team by the id the server returned, then closes this form.
                        IntentUtils.openTeamDetail(CreateTeamActivity.this, result.teamid);
                        CreateTeamActivity.this.finish();
                    }

                    @Override
                    public void onFailure(String message, int responseCode) throws Exception {
                        tvCreate.setEnabled(true);
                        ToastUtil.getInstance().showToast5(message);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the callback that startLocation registered on the shared provider.
        stopLocation();
        finishActivity();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
        super.onBackPressed();
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first result is checked and the request code is ignored; the flag alone decides
        // whether the grant continues the avatar pick or refreshes location, and a denial does
        // nothing.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (awaitingAvatarPermission) {
                uploadImage(R.string.team_modify_avatar);
            } else {
                GlobalApplication.getGlobalApp().updateLocation();
            }
        }
    }

    /**
     * 修改头像，需要选择图片
     */
    public void uploadImage(int reasonId) {
        // Without external storage no temp file can be made, so the user is told and no dialog
        // opens.
        if (!FileUtils2.isExternalStorageMounted()) {
            ToastUtil.getInstance().showToastRes(getApplicationContext(),
                    R.string.sdcard_not_available_image);
            return;
        }
        File file = FileUtils2.createTempImageFile();
        // A null temp file ends the call silently; otherwise the file is remembered for the camera
        // branch before the source dialog appears.
        if (file != null) {
            cameraImageFile = file;
            DialogFactory.showPhotoSourceDialog(this, file, reasonId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Integer cropMode = 1;
        // 打开相册
        if (requestCode == 201 && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    String photo_path;
                    // 获取图片路径
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        Cursor cursor = getContentResolver().query(uri,
                                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        // With no cursor the path cannot be found, so the method returns here,
                        // before the base class sees the result.
                        if (null == cursor) {
                            return;
                        }
                        try {
                            // Only the first row is read; the finally block closes the cursor even
                            // if the column lookup throws.
                            cursor.moveToFirst();
                            photo_path = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA));
                        } finally {
                            cursor.close();
                        }
                    } else {
                        photo_path = uri.getPath();
                    }
                    CommonUtils.logDebug("gallery photo is " + photo_path);
                    IntentUtils.openCropImage(this, photo_path, cropMode);

                } catch (Exception e) {
                    CommonUtils.logError(e);
                }
            }
        }
        // 拍摄图片
        else if (requestCode == 200) {
            // The photo was written to cameraImageFile, so this branch does not read the data
            // intent and checks only the result code.
            if (resultCode == Activity.RESULT_OK && cameraImageFile != null) {
                IntentUtils.openCropImage(this, cameraImageFile.getAbsolutePath(), cropMode);
            }
        }
        // 头像crop完成
        else if (requestCode == 207 && data != null) {
            // The cropped path replaces avatarFile, which unlocks the create button, and the
            // avatar hint text is hidden.
            String photo_path = data.getStringExtra("EXTRA_CROP_IMAGE");
            if (!TextUtils.isEmpty(photo_path)) {
                CommonUtils.logDebug("updatePicture photo is " + photo_path);
                avatarFile = new File(photo_path);
                tvAvatar.setVisibility(View.GONE);
                loadAvatar(photo_path);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class AvatarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Login comes before any permission request or picker.
            if (!AccountUtils.isLoggedIn()) {
                IntentUtils.showLogin(CreateTeamActivity.this);
                return;
            }
            // On Android 6.0 and later storage access is granted at runtime; the flag makes a
            // grant resume the picker in onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.hasStoragePermission(getApplicationContext())) {
                awaitingAvatarPermission = true;
                PermissionHelper.requestStoragePermission(CreateTeamActivity.this);
            } else {
                uploadImage(R.string.team_modify_avatar);
            }
        }
    }

    private void showLocationDialog() {
        if (locationDialog == null) {
            locationDialog = DialogFactory.createGeneralDialogFull(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils2.openSettings(CreateTeamActivity.this);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToastUtil.getInstance().showLongToast("允许“糖豆”定位权限后才可以创建舞队哦");
                        }
                    },
                    "不能确定您的位置",
                    "请在定位服务中，允许“糖豆”定位权限，这样附近舞友就能找到咱舞队哦",
                    "设置", "取消", false, null);
        }
        // Shown only if not already visible, so repeated location errors or the call from onCreate
        // do not stack dialogs.
        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
    }

    private void dismissLocationDialog() {
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.cancel();
        }
    }

    private void startLocation() {
        // The callback is set on the provider held by the application object; errorCode 0 counts
        // as a fix and closes the dialog, and any other code opens it.
        if (GlobalApplication.mLocationProviderGD != null) {
            GlobalApplication.mLocationProviderGD
                    .setLocationCallback(new LocationProvider.LocationCallback() {
                        @Override
                        public void onLocationResult(int errorCode) {
                            Log.d(tag, "onLocationChanged: -------4 code = " + errorCode);
                            if (errorCode != 0) {
                                showLocationDialog();
                            } else {
                                dismissLocationDialog();
                            }
                        }
                    });
        }
    }

    private void stopLocation() {
        if (GlobalApplication.mLocationProviderGD != null) {
            GlobalApplication.mLocationProviderGD.clearLocationCallback();
        }
    }

    private void loadAvatar(String url) {
        // Loads the local crop path into the avatar view, rounded, with the camera drawable as
        // placeholder.
        GlideUtils.displayUrlRound(url, ivAvatar, R.drawable.xiangji_wodewudui2);
    }
}
