/*
 * A folder picker that starts at /storage, lists only subdirectories and returns the chosen path
 * to the caller. Tapping a row moves into it only when FileUtils2.canWriteDirectory accepts it.
 * Otherwise, on KitKat and later, a dialog may offer the app's own folder on a secondary volume
 * instead. The finish text and the back key both climb one level, and each change of currDir is
 * followed by loadDirectories so the list and the title follow it. OK returns currDir under the
 * "directory" extra with RESULT_OK. Back text and Cancel close the screen without setting a
 * result.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;

public class DirectorySelectActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView tvBack, tvFinish, tvTitle;
	private ImageView ivBack;
	private ArrayList<File> files;
	private ListView listView;
	private DirectoryAdapter adapter;
	/**
	 * Directory being browsed and the value OK returns; it changes only on a writable tap or on
	 * going up.
	 */
	private File currDir;
	private final File rootDir = new File("/storage");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directoryselect);
		// No intent extra is read, so browsing always begins at /storage.
		currDir = rootDir;
		initTitleBar();
		initListView();
		loadDirectories();
	}

	private void initTitleBar() {
		tvBack = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_back);
		tvFinish = (TextView) findViewById(com.ixdatia.fitness.R.id.tvfinish);
		ivBack = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivback);
		tvTitle = (TextView) findViewById(butterknife.R.id.title);
		tvBack.setVisibility(View.VISIBLE);
		tvFinish.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.GONE);
		// The finish slot in the title bar is turned into the up-one-level button.
		tvFinish.setText("上一级");
		tvTitle.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(this);
		tvFinish.setOnClickListener(this);
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.listView1);
		// Unlike the file screen sharing this layout, OK and Cancel stay visible here and go to
		// onClick.
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		listView.setOnItemClickListener(this);
		files = new ArrayList<File>();
		adapter = new DirectoryAdapter(this, files);
		listView.setAdapter(adapter);
	}

	private void loadDirectories() {
		files.clear();
		// A null listFiles result, for an unreadable or non-directory path, leaves the list empty
		// while the title still shows the path.
		if (currDir.listFiles() != null) {
			for (File temp : currDir.listFiles()) {
				// Only subdirectories are kept, so plain files never show up in the picker.
				if (temp.isDirectory()) {
					files.add(temp);
				}
			}
		}
		adapter.notifyDataSetChanged();
		tvTitle.setText(currDir.getPath());
	}

	@Override
	@SensorsDataInstrumented
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		// currDir changes only after the write check. When the check fails, currDir, the list
		// and the title all stay on the parent, and OK returns the parent's path.
		File dir = files.get(position);
		if (!FileUtils2.canWriteDirectory(dir.getPath())) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Offer the app's own folder on the secondary storage instead
				final File[] storageDirs = getApplication().getExternalFilesDirs(null);
				// Index 1, when present, is the app folder on a secondary volume, and null while
				// that volume is unmounted. The dialog is offered only when that folder's path
				// contains the tapped directory's path.
				if (storageDirs.length > 1&& storageDirs[1] != null && storageDirs[1].toString().contains(dir.getPath())) {
					// The positive listener returns the secondary app folder as the result and
					// closes. The negative listener only records the click, so browsing stays on
					// the current directory.
					DialogFactory.createGeneralDialog(this,new DialogInterface.OnClickListener(){
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
					SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					// Any exception while returning the result is printed and swallowed, which can
					// leave the screen open.
					try {
								ToastUtil.getInstance().showToastSafe(getApplicationContext(), "下载路径设置成功");
								Intent data = new Intent();
								data.putExtra("directory", storageDirs[1].toString());
								setResult(RESULT_OK, data);
								finish();

					} catch (Exception e) {
					e.printStackTrace();
					}
					}},new DialogInterface.OnClickListener(){
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
					SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}},"提示",getResources().getString(R.string.path_info), "确定", "取消");
				// Returning here skips the generic toast once the dialog is shown.
				return;
				}
			}
			// Reached before KitKat, with no mounted secondary volume, or when that app folder's
			// path does not contain the tapped path.
			ToastUtil.getInstance().showToastSafe(getApplicationContext(),
					"当前目录不可用，请选择其他目录");
			return;
		}
		// For example, tapping a writable /storage/emulated makes it currDir and relists its
		// subfolders.
		currDir = dir;
		loadDirectories();
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
		switch (v.getId()) {
		case com.ixdatia.fitness.R.id.tv_back:
			// No setResult is called, so the caller receives the default RESULT_CANCELED; Cancel
			// below behaves the same.
			finish();
			break;
		case R.id.ok:
			Intent data = new Intent();
			// If the user never moved down, this returns /storage itself.
			data.putExtra("directory", currDir.getPath());
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.cancel:
			finish();
			break;
		case com.ixdatia.fitness.R.id.tvfinish:
			goUpOneLevel();
			break;
		default:
			break;
		}
	}

	/**
	 * Going up is not bounded by rootDir: /storage goes to /, and at / getParentFile is null, so
	 * the screen closes.
	 */
	private void goUpOneLevel() {
		File parent = currDir.getParentFile();
		if (parent == null) {
			finish();
			return;
		}
		currDir = parent;
		loadDirectories();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key repeats goUpOneLevel; returning true consumes it so the activity stays open
		// while a parent exists.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			File parent = currDir.getParentFile();
			if (parent == null) {
				finish();
				return false;
			}
			currDir = parent;
			loadDirectories();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Same recycling pattern as the file list adapter, using the directory row layout.
	 */
	static class DirectoryAdapter extends BaseAdapter {
		private ArrayList<File> files;
		private LayoutInflater inflater;

		public DirectoryAdapter(Context context, ArrayList<File> files) {
			this.files = files;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_directory_select_layout, parent, false);
				text = (TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(text);
			} else {
				text = (TextView) convertView.getTag();
			}
			text.setText(files.get(position).getName());
			return convertView;
		}
	}
}
