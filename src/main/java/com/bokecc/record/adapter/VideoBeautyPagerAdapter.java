/*
 * Supplies the pages of a tabbed beauty panel: one VideoBeautyPagerFragment per FilterTabModel,
 * with the tab and the landscape flag passed in its arguments. getItem keeps each page weakly
 * under the tab's category id and hands it out again while it is still alive. The three update
 * methods walk that same cache to push new values, item refreshes and selection events into every
 * live page. Each page compares the type or position it is given with its own category id, so one
 * call reaches all pages but only the matching one acts.
 */
package com.bokecc.record.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.bokecc.dance.R;
import com.bokecc.record.fragment.VideoBeautyPagerFragment;
import com.bokecc.tinyvideo.model.BeautyValueModel;
import com.ixdatia.datasdk.model.FilterTabModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoBeautyPagerAdapter extends FragmentStatePagerAdapter {
    private List<FilterTabModel> tabs = new ArrayList<>();
    /**
     * Keyed by category id, not by position. Values are weak, so pages the pager has released can
     * be collected, and the update methods below then skip them.
     */
    private Map<String, WeakReference<VideoBeautyPagerFragment>> fragmentRefs = new HashMap<>();
    private FragmentTransaction currentTransaction;
    private FragmentManager fragmentManager;
    private Context context;
    private VideoBeautyPagerFragment.PagerListener listener;
    private boolean landscape = false;

    public VideoBeautyPagerAdapter(Context context, FragmentManager fragmentManager, List<FilterTabModel> tabs, VideoBeautyPagerFragment.PagerListener listener, boolean landscape) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.tabs = tabs;
        this.listener = listener;
        this.landscape = landscape;
    }

    @Override
    public Fragment getItem(int position) {
        // Tabs with equal category ids share one cache entry, so both positions get the same page.
        FilterTabModel model = tabs.get(position);
        WeakReference<VideoBeautyPagerFragment> ref = fragmentRefs.get(model.getCategory_id());
        // A new page is built on the first request for a category, and again once the earlier page
        // has been collected.
        if (ref == null || ref.get() == null) {
            VideoBeautyPagerFragment fragment = VideoBeautyPagerFragment.newInstance(listener);
            ref = new WeakReference<VideoBeautyPagerFragment>(fragment);
            try {
                Bundle args = new Bundle();
                args.putSerializable("tab", tabs.get(position));
                // The page reads "tab" and "land" in onCreateView, so both must be in its
                // arguments before the pager adds it.
                args.putBoolean("land", landscape);
                if (ref.get() != null) {
                    ref.get().setArguments(args);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fragmentRefs.put(model.getCategory_id(), ref);
        }
        return ref.get();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps positions past the end; for example, position 5 with 3 tabs reads index
        // 2. The tab list must not be empty here, since the modulo divides by its size.
        return tabs.get(position % tabs.size()).getCategory_name();

    }

    @Override
    public int getCount() {
        // A null tab list shows an empty pager.
        if (tabs == null) {
            return 0;
        } else {
            return tabs.size();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // super removes the page. It is not detached as well: getItem can hand the same page out
        // again while its weak reference holds, and a page left detached is never shown.
        super.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            // super commits the page transaction built during this update. Any exception from that
            // commit is printed and swallowed instead of reaching the pager.
            super.finishUpdate(container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View createTabView(int position) {
        // Inflated with no parent, so the caller must attach it. Its label is the same wrapped
        // title that getPageTitle returns.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_video_filter, null);
        TextView tv = view.findViewById(R.id.tv_tab_text);
        tv.setText(getPageTitle(position));
        return view;
    }

    /**
     * Forwards a changed value to every live page. Only the page whose category id equals global
     * refreshes the red dots of the items with the given action.
     */
    public void updateBeautyValue(int global, int action, BeautyValueModel model) {
        if (fragmentRefs != null) {
            for (WeakReference<VideoBeautyPagerFragment> fragment : fragmentRefs.values()) {
                VideoBeautyPagerFragment page = fragment.get();
                if (page != null) {
                    page.updateShowRed(global, action, model);
                }
            }
        }
    }

    /**
     * Recomputes the red dots on every live page from model. The page whose category id equals
     * morePosition also restores its saved selection and posts it as a click event.
     */
    public void updateBeautyItems(BeautyValueModel model, int morePosition) {
        if (fragmentRefs != null) {
            for (WeakReference<VideoBeautyPagerFragment> fragment : fragmentRefs.values()) {
                VideoBeautyPagerFragment page = fragment.get();
                if (page != null) {
                    page.refreshItems(model, morePosition);
                }
            }
        }
    }

    /**
     * Asks every live page to repost its current selection; only the page whose category id equals
     * morePositon posts anything.
     */
    public void notifyBeautyClick(int morePositon) {
        if (fragmentRefs != null) {
            for (WeakReference<VideoBeautyPagerFragment> fragment : fragmentRefs.values()) {
                VideoBeautyPagerFragment page = fragment.get();
                if (page != null) {
                    page.postSelectedEvent(morePositon);
                }
            }
        }
    }

}
