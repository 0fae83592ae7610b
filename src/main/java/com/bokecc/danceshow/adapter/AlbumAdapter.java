/*
 * Shows one list row per album: a cover thumbnail loaded through a BitmapLoader, and a label built
 * from the last segment of the album's directory path plus its item count. Each row's child views
 * are cached in a holder stored as the row's tag, so recycled rows skip findViewById. getItem
 * returns null and getItemId returns 0, so callers need their own reference to the album list to
 * read entries.
 */
package com.bokecc.danceshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.utils.BitmapLoader;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.bokecc.danceshow.model.AlbumItem;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

	private Context context;
	private BitmapLoader imageLoader;
	private ArrayList<AlbumItem> albums;

	public AlbumAdapter(Context context, ArrayList<AlbumItem> albums) {
		this.context = context;
		this.albums = albums;
		// The loader is given the screen width and height as its size bounds.
		imageLoader = new BitmapLoader(CommonUtils.getScreenWidth(context), CommonUtils.getScreenHeight(context));
	}

	@Override
	public int getCount() {
		// A null album list counts as empty rather than throwing.
		return albums == null ? 0 : albums.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_album_lv_item, null);
			holder = new AlbumHolder();
			holder.coverView = (ImageView) convertView.findViewById(R.id.select_img_gridView_img);
			holder.pathView = (TextView) convertView.findViewById(R.id.select_img_gridView_path);
			convertView.setTag(holder);
		} else {
			holder = (AlbumHolder) convertView.getTag();
		}

		String coverPath = albums.get(position).getCoverPath();
		// The cover path is set as the view's tag before display is called. Anything that reads
		// the tag then sees this row's path, not the path of the row the view was recycled from.
		holder.coverView.setTag(coverPath);
		imageLoader.display(4, coverPath, holder.coverView);
		holder.pathView.setText(formatLabel(albums.get(position)));
		return convertView;
	}

	private String formatLabel(AlbumItem item) {
		String path = item.getDirPath();
		// For example, "/sdcard/DCIM/Camera" with count 12 gives "Camera(12)". A path with no
		// separator is kept whole, because lastIndexOf returns -1 and substring starts at 0.
		path = path.substring(path.lastIndexOf(File.separator) + 1) + "(" + item.getCount() + ")";
		return path;
	}

	private class AlbumHolder {
		ImageView coverView;
		TextView pathView;
	}
}
