/*
 * Adapter over a list of image file paths that shows one thumbnail per item. Images are loaded
 * through a BitmapLoader bounded by the screen size. Each row view keeps its holder in its tag, so
 * a recycled row reuses the already-found ImageView.
 */
package com.bokecc.danceshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bokecc.basic.utils.BitmapLoader;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;

import java.util.ArrayList;

public class PhotoWallAdapter extends BaseAdapter {
	private Context context;
	private BitmapLoader imageLoader;
	private ArrayList<String> paths = null;

	public PhotoWallAdapter(Context context, ArrayList<String> paths) {
		this.context = context;
		this.paths = paths;
		imageLoader = new BitmapLoader(CommonUtils.getScreenWidth(context), CommonUtils.getScreenHeight(context));
	}

	@Override
	public int getCount() {
		// A null path list counts as empty. getItem is then never called, because it would fail on
		// null.
		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String path = (String) getItem(position);
		PhotoWallHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_wall_item, null);
			holder = new PhotoWallHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PhotoWallHolder) convertView.getTag();
		}
		// The view is tagged with the current path before display is called. Anything that reads
		// the tag then sees this item's path, not the path from the view's previous use.
		holder.photoView.setTag(path);
		imageLoader.display(4, path, holder.photoView);
		return convertView;
	}

	private class PhotoWallHolder {
		ImageView photoView;

		public PhotoWallHolder(View convertView) {
			photoView = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);
		}
	}
}
