/*
 * Lets the user pick one of two storage locations for downloads and saves the choice in AppPrefs.
 * initView reads the saved path and its type flag and marks the matching option. It then looks up
 * the first two storage paths and stores them as tags on the two option rows. Tapping a row copies
 * its tag into selectedPath and sets selectedType to "0" or "1". OK writes both values and returns
 * RESULT_OK, while cancel, close and back finish without saving.
 */
package com.bokecc.dance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.StorageInfos;
import com.bokecc.basic.utils.StorageScanner;
import com.bokecc.basic.utils.StorageUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class PathDialogActivity extends BaseActivity {

	private ImageView videoIcon;
	private ImageView audioIcon;
	private TextView okButton;
	private TextView cancelButton;
	private TextView phoneFreeSizeText;
	private TextView sdFreeSizeText;
	private LinearLayout videoLayout;
	private LinearLayout audioLayout;
	/**
	 * "0" marks the first storage path (video row) and "1" the second (audio row). The same codes
	 * are stored through setDownloadPathFlag.
	 */
	private String selectedType = "0";
	private String selectedPath = null;
	private String videoPath = "";
	private String audioPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_path_dialog);
    	initView();
	}

	public void initView() {
		videoIcon = (ImageView) findViewById(R.id.ivvideo);
		audioIcon = (ImageView) findViewById(R.id.ivaudio);
		okButton = (TextView) findViewById(R.id.tvok);
		cancelButton = (TextView) findViewById(R.id.tvcancle);
		phoneFreeSizeText = (TextView) findViewById(R.id.tv_phone_freesize);
		sdFreeSizeText = (TextView) findViewById(R.id.tv_sd_freesize);
		videoLayout = (LinearLayout) findViewById(R.id.layoutVideo);
		audioLayout = (LinearLayout) findViewById(R.id.layoutAudio);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				// Saves whatever path and type are current, including the values loaded from
				// AppPrefs when no row was tapped.
				AppPrefs.setDownloadPath(selectedPath);
				AppPrefs.setDownloadPathFlag(selectedType);
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		
		((ImageView) findViewById(R.id.tvClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				closeDialog();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				finish();
			}
		});

		videoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				videoIcon.setImageResource(R.drawable.xuanzhong);
				audioIcon.setImageResource(R.drawable.weixuanzhong_daren);
				if (videoLayout.getTag() != null) {
					selectedPath = videoLayout.getTag().toString();
					selectedType = "0";
				}
			}
		});
		audioLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				videoIcon.setImageResource(R.drawable.weixuanzhong_daren);
				audioIcon.setImageResource(R.drawable.xuanzhong);
				// The audio tag is null when no second storage path was found. Tapping this row
				// then changes only the icons and keeps the earlier path and type.
				if (audioLayout.getTag() != null) {
					selectedPath = audioLayout.getTag().toString();
					selectedType = "1";
				}
			}
		});

		selectedType = AppPrefs.getDownloadPathFlag();
		selectedPath = AppPrefs.getDownloadPath();

		// Any flag other than "1" marks the first row.
		if (selectedType.equals("1")) {
			videoIcon.setImageResource(R.drawable.weixuanzhong_daren);
			audioIcon.setImageResource(R.drawable.xuanzhong);
		} else {
			videoIcon.setImageResource(R.drawable.xuanzhong);
			audioIcon.setImageResource(R.drawable.weixuanzhong_daren);
		}

		// The scan flag picks the source of the path list: "0" uses StorageInfos, and any other
		// value uses StorageScanner.
		String sdScanFlag = AppPrefs.getSdScanFlag(getApplicationContext());
		if (sdScanFlag.equals("0")) {
			List<StorageInfos.StorageInfo> spaths = StorageInfos
					.getStorageInfos();
			// With fewer than two entries, get throws and is caught, and any path not yet read
			// stays an empty string. Example: a single entry sets videoPath and leaves audioPath
			// empty.
			try {
				videoPath = spaths.get(0).path;
				audioPath = spaths.get(1).path;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			List<String> spaths = StorageScanner.getStoragePaths();
			try {
				videoPath = spaths.get(0);
				audioPath = spaths.get(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// An empty second path is stored as a null tag, so its row click keeps the old selection.
		// The first path is tagged as is.
		audioLayout.setTag("".equals(audioPath) ? null : audioPath);
		videoLayout.setTag(videoPath);

		// Each size keeps "0" if the try block below throws before that size is assigned.
		String phone_freesize = "0";
		String sd_freesize = "0";

		try {
			// 剩余空间大小格式化为可读文本
			phone_freesize = Formatter.formatShortFileSize(this, StorageUtils.getAvailableSize(videoPath));
			sd_freesize = Formatter.formatShortFileSize(this, StorageUtils.getAvailableSize(audioPath));
		} catch (Exception e) {
			e.printStackTrace();
		}

		phoneFreeSizeText.setText("剩余空间：" + phone_freesize);
		sdFreeSizeText.setText("剩余空间：" + sd_freesize);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDialog();
	}

	@Override
	public void onBackPressed() {
		closeDialog();
		super.onBackPressed();
	}

	/**
	 * Only finishes. It is shared by the close icon, back handling and onDestroy.
	 */
	private void closeDialog() {
		finish();
	}
}
