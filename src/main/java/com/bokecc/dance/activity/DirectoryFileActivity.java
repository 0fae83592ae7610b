package com.bokecc.dance.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;

public class DirectoryFileActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView tvBack, tvFinish, tvTitle;
	private ImageView ivBack;
	private ArrayList<File> files;
	private ListView listView;
	private FileListAdapter adapter;
	/**
	 * Default directory, used when no usable "path" extra is supplied.
	 */
	private final File rootDir = new File("/storage");
	/**
	 * Directory whose files are shown; within this class it is assigned only in onCreate, so the
	 * screen never moves to another folder.
	 */
	public File currFile;
	private RadioButton radioOld;
	private RadioButton radioNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directoryselect);
		currFile = rootDir;
		String path = getIntent().getStringExtra("path");
		// TextUtils.isEmpty is true for both null and "", so a missing extra and an empty one both
		// keep rootDir.
		if (!TextUtils.isEmpty(path)) {
			currFile = new File(path);
		}
		// Order matters: loadFiles writes to tvTitle and to files and adapter, so both init
		// methods must run before it.
		initTitleBar();
		initListView();
		loadFiles();
	}

	private void initTitleBar() {
		tvBack = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_back);
		tvFinish = (TextView) findViewById(com.ixdatia.fitness.R.id.tvfinish);
		ivBack = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivback);
		tvTitle = (TextView) findViewById(butterknife.R.id.title);
		tvBack.setVisibility(View.VISIBLE);
		// Only the back text gets a click listener; the finish slot is kept invisible so it still
		// takes up its place in the title bar.
		tvFinish.setVisibility(View.INVISIBLE);
		ivBack.setVisibility(View.GONE);
		tvTitle.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(this);
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.listView1);

		// The shared layout carries OK and Cancel for the folder picker; they are hidden here
		// because this screen only opens files.
		findViewById(R.id.ok).setVisibility(View.GONE);
		findViewById(R.id.cancel).setVisibility(View.GONE);
		listView.setOnItemClickListener(this);
		files = new ArrayList<File>();
		// The adapter keeps a reference to this same list, so loadFiles can refill it in place and
		// just call notifyDataSetChanged.
		adapter = new FileListAdapter(this, files);
		listView.setAdapter(adapter);
		radioOld = (RadioButton) findViewById(R.id.radio_old);
		radioNew = (RadioButton) findViewById(R.id.radio_new);
	}

	private void loadFiles() {
		files.clear();
		// listFiles returns null when the path is not a readable directory; the list then stays
		// empty but the title still shows the path.
		if (currFile.listFiles() != null) {
			for (File temp : currFile.listFiles()) {
				// Keeps only non-directories, e.g. a folder holding a.mp4 and a subfolder clips
				// shows just a.mp4.
				if (!temp.isDirectory()) {
					files.add(temp);
				}
			}
		}
		adapter.notifyDataSetChanged();
		tvTitle.setText(currFile.getPath());
	}

	@Override
	@SensorsDataInstrumented
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		// position indexes files directly, which matches the rows because the adapter reads the
		// same list in the same order.
		openFile(files.get(position).getAbsolutePath());
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
		if (v.getId() == com.ixdatia.fitness.R.id.tv_back) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates, so the back key simply closes the screen with no parent-folder
		// navigation.
		return super.onKeyDown(keyCode, event);
	}

	private void openFile(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        // The content URI needs the read grant so the receiving app can open it; getUriForFile
        // throws IllegalArgumentException when the file lies outside the roots configured for that
        // provider authority.
        if (AppUtils2.isNewOsVersion()) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(GlobalApplication.getAppContext(),"com.ixdatia.fitness.fileprovider",new File(filePath));
            intent.setDataAndType(uri, "video/*");
        }else{
            Uri uri = Uri.fromFile(new File(filePath));
            intent.setDataAndType(uri, "video/*");
        }
        startActivity(intent);
	}

	static class FileListAdapter extends BaseAdapter {
		private ArrayList<File> files;
		private LayoutInflater inflater;
		private Context context;

		public FileListAdapter(Context context, ArrayList<File> files) {
			this.files = files;
			this.inflater = LayoutInflater.from(context);
			this.context = context;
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
			// The row's TextView is stored as the view's tag on first inflation, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_video_layout,
						parent, false);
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
