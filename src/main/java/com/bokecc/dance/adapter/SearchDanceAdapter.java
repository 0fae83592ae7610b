/*
 * Shows DownloadTask entries as rows of name and description through a recycled view holder.
 * updateList swaps the contents of the list the adapter holds and redraws.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bokecc.basic.download.DownloadTask;
import com.bokecc.dance.R;

import java.util.ArrayList;

public class SearchDanceAdapter extends BaseAdapter {

	protected Context context;
	/**
	 * The list passed to the constructor is kept as it is, so updateList changes the caller's list
	 * too; it must not be null, since getCount reads its size.
	 */
	private ArrayList<DownloadTask> items;

	public SearchDanceAdapter(Context context, ArrayList<DownloadTask> items) {
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	/**
	 * Clears, then copies in. Passing the adapter's own list empties it, because clear runs before
	 * addAll reads it.
	 */
	public void updateList(ArrayList<DownloadTask> datus) {
		items.clear();
		items.addAll(datus);
		notifyDataSetChanged();

	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// The row's task is fetched by position, and the holder is created on inflation or taken
		// from the recycled view's tag.
		final DownloadTask item= (DownloadTask) getItem(position);
		SearchDanceViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_search_dance, parent, false);
			viewHolder = new SearchDanceViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SearchDanceViewHolder) convertView.getTag();
		}


		viewHolder.nameView.setText(item.getName());
		viewHolder.desView.setText(item.getDescription());


		return convertView;
	}

	public class SearchDanceViewHolder {
		public TextView nameView;
		public TextView desView;

		public SearchDanceViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.tv_search_dance_name);
			desView = (TextView) view.findViewById(R.id.tv_search_dance_des);
		}
	}


}
