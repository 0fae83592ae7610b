/*
 * Serves a fixed list of ready-made page views to a ViewPager, where each page is a GridView
 * backed by a GiftGridAdapter. Pages are added to the container when needed and removed when no
 * longer needed, but stay in the list for reuse. It also clears or refreshes the selection on
 * every grid at once.
 */
package com.bokecc.live.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class GiftPagerAdapter extends PagerAdapter {

	private List<View> pages;

	public GiftPagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		// The page view itself is the key, which is why isViewFromObject compares by identity.
		return pages.get(position);
	}

	@Override
	public int getCount() {
		if (pages == null) {
			return 0;
		} else {
			return pages.size();
		}
	}


	public void clearAllSelection() {
		if (pages.size() > 0) {
			for (int j = 0; j < pages.size(); j++) {
				// Each page must be a GridView whose adapter is a GiftGridAdapter, or this cast
				// throws.
				GiftGridAdapter adapter = (GiftGridAdapter) ((GridView) pages.get(j)).getAdapter();
				adapter.clearSelection();
			}
		}
	}

	/**
	 * Redraws every grid, for example after the selection changed on a different page.
	 */
	public void notifyAllGridsChanged() {
		if (pages.size() > 0) {
			for (int j = 0; j < pages.size(); j++) {
				GiftGridAdapter adapter = (GiftGridAdapter) ((GridView) pages.get(j)).getAdapter();
				adapter.notifyDataSetChanged();
			}
		}
	}
}
