package com.bokecc.dance.media.tinyvideo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A PagerAdapter whose pages are plain views of several types: a page that leaves the pager is
 * kept per type (after recycleView) and handed to getItemView again as the view to reuse for the
 * next page of that type.
 */
public abstract class MultiTypePagerAdapter extends PagerAdapter {

    protected final Activity activity;
    protected final LayoutInflater inflater;
    private final List<LinkedList<View>> scrapViews;

    public MultiTypePagerAdapter(Activity activity, LayoutInflater inflater, int typeCount) {
        this.activity = activity;
        this.inflater = inflater;
        scrapViews = new ArrayList<>(typeCount);
        for (int i = 0; i < typeCount; i++) {
            scrapViews.add(new LinkedList<View>());
        }
    }

    /** The page view for index; convertView is a kept page of the same type, or null. */
    public abstract View getItemView(int index, View convertView, ViewGroup container);

    /** The type of the page at index, from 0 to typeCount - 1. */
    public int getItemViewType(int index) {
        return 0;
    }

    /** The type of a page view built by getItemView. */
    public abstract int getViewType(View view);

    /** Called when a page leaves the pager, before its view is kept for reuse. */
    public void recycleView(View view) {
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LinkedList<View> scrap = scrapViews.get(getItemViewType(position));
        View view = getItemView(position, scrap.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        recycleView(view);
        scrapViews.get(getViewType(view)).add(view);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
