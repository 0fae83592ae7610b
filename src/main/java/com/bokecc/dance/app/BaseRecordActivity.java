/*
 * Allows camera recording only when the camera, microphone and storage permissions are granted and
 * the devices actually open, and only then calls the subclass's startPreview. checkPerMissions
 * requests any missing runtime permissions, first through an explanation dialog unless AppPrefs
 * says the guide was already shown. onRequestPermissionsResult repeats the device checks after a
 * grant. Any denial or unusable device leads to showPermissionSetting, whose settings button sets
 * isReturn so the next onResume runs checkPerMissions again, and whose cancel button finishes the
 * activity.
 */
package com.bokecc.dance.app;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.DialogRecordPermission;
import com.bokecc.basic.dialog.General2Dialog;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.DeviceCheck;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecordActivity extends BaseCameraActivity {

	public boolean isReturn = false;
	public General2Dialog mGeneral2Dialog;
	private String[] permissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public abstract void startPreview();

	@Override
	protected void onResume() {
		super.onResume();
		// Set only by the settings button in showPermissionSetting, and cleared first so that one
		// return triggers one recheck.
		if (isReturn) {
			isReturn = false;
			this.checkPerMissions();
		}
	}

	public void checkPerMissions() {
		final List<String> plist = new ArrayList<String>();
		// Below Android M permissions are granted at install, so plist stays empty and only the
		// device checks run.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (int i = 0; i < permissions.length; i++) {
				if (ActivityCompat.checkSelfPermission(currentActivity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
					plist.add(permissions[i]);
				}
			}
		}
		// This local array shadows the field and holds only the missing permissions; the later
		// M-and-up branch uses this.permissions to request all three.
		final String[] permissions = new String[plist.size()];
		plist.toArray(permissions);
		if (plist.size() > 0) {
			if (AppPrefs.isCameraPermissionGuideShow(BaseRecordActivity.this)) {
				ActivityCompat.requestPermissions(BaseRecordActivity.this, permissions, 1024);
			} else {
				DialogRecordPermission dialogRecordPermission = new DialogRecordPermission(BaseRecordActivity.this);
				dialogRecordPermission.setConfirmListener((dialog, which) -> {
					ActivityCompat.requestPermissions(BaseRecordActivity.this, permissions, 1024);
				});
				dialogRecordPermission.show();
			}
		} else {
			boolean isCameraAvailable = DeviceCheck.isCameraAvailable();
			boolean isMicrophoneAvailable = DeviceCheck.isMicrophoneAvailable();
			if (isCameraAvailable && isMicrophoneAvailable) {
				startPreview();
			} else {
				// With every permission granted but the hardware unusable, pre-M devices get the
				// settings dialog naming what failed, while M and later re-request all
				// permissions.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					String permissionName = "";
					if (!isCameraAvailable && !isMicrophoneAvailable) {
						permissionName = "摄像头、录音";
					} else if (!isCameraAvailable) {
						permissionName = "摄像头";
					} else if (!isMicrophoneAvailable) {
						permissionName = "录音";
					}
					showPermissionSetting(permissionName);
				} else {
					ActivityCompat.requestPermissions(BaseRecordActivity.this, this.permissions, 1024);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		final List<String> deniedList = new ArrayList<>();
		for (int i = 0; i < grantResults.length; i++) {
			// -1 is PackageManager.PERMISSION_DENIED; for example, results {0, -1, 0} for camera,
			// audio and storage put only RECORD_AUDIO in deniedList.
			if (grantResults[i] == -1) {
				deniedList.add(permissions[i]);
			}
		}
		if (deniedList.size() > 0) {
			final String[] deniedPermissions = new String[deniedList.size()];
			deniedList.toArray(deniedPermissions);
			showPermissionSetting(TextFormatUtils.permissionsToString(deniedPermissions));
		} else {
			// An empty result array, as from an interrupted request, does nothing; requestCode is
			// not checked, so every result is handled here.
			if (permissions.length > 0) {
				if (!DeviceCheck.isCameraAvailable()) {
					showPermissionSetting("摄像头");
				} else if (!DeviceCheck.isMicrophoneAvailable()) {
					showPermissionSetting("录音");
				} else {
					startPreview();
				}
			}
		}
	}

	public void showPermissionSetting(final String permissionName) {
		isReturn = false;
		// The dialog is rebuilt whenever it is not showing, so its text names the current permissionName.
		if (mGeneral2Dialog == null || !mGeneral2Dialog.isShowing()) {
			mGeneral2Dialog = DialogFactory.createGeneral2DialogFull(BaseRecordActivity.this,
					(DialogInterface.OnClickListener) (dialog, which) -> {
						AppUtils2.openPermissionSettings(BaseRecordActivity.this);

						dialog.dismiss();
						isReturn = true;
					}, (DialogInterface.OnClickListener) (dialog, which) -> {
						ToastUtil.getInstance().showLongToast("请开启" + permissionName + "权限");
						finish();
					}, "", "您尚未开启相关权限，请在设置-应用权限中允许使用" + permissionName + "的权限", "", "设置", "取消", false, true);
			mGeneral2Dialog.setCancelable(false);
		}
		if (!mGeneral2Dialog.isShowing())
			mGeneral2Dialog.show();
	}
}
