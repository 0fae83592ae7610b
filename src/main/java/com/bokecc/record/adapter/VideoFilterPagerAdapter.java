/*
 * Supplies the pages of a tabbed filter panel: one VideoFilterPagerFragment per FilterTabModel,
 * created with the callback and given the tab and the video type as arguments. getItem keeps each
 * page weakly under the tab's category id. It returns that page again while it is still alive, so
 * going back to a tab can reuse it instead of building a new one. Titles and tab views both come
 * from each tab's category name.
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
import com.bokecc.record.fragment.VideoFilterPagerFragment;
import com.ixdatia.datasdk.model.FilterTabModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoFilterPagerAdapter extends FragmentStatePagerAdapter {
    private List<FilterTabModel> tabs = new ArrayList<>();
    /**
     * Weak values let released pages be collected; a collected or missing entry makes getItem
     * build a new page.
     */
    private Map<String, WeakReference<Fragment>> fragmentRefs = new HashMap<>();
    private FragmentTransaction currentTransaction;
    private FragmentManager fragmentManager;
    private Context context;
    private VideoFilterPagerFragment.FilterCallback listener;
    private int videoType = 0;

    public VideoFilterPagerAdapter(Context context, FragmentManager fragmentManager, List<FilterTabModel> tabs, int videoType, VideoFilterPagerFragment.FilterCallback listener) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.tabs = tabs;
        this.videoType = videoType;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        FilterTabModel model = tabs.get(position);
        // The cache key is the category id, so two tabs with equal ids share one page.
        WeakReference<Fragment> ref = fragmentRefs.get(model.getCategory_id());
        if (ref == null || ref.get() == null) {
            Fragment fragment = VideoFilterPagerFragment.newInstance(listener);
            ref = new WeakReference<>(fragment);
            try {
                Bundle args = new Bundle();
                args.putSerializable("tab", tabs.get(position));
                args.putInt("videoType", videoType);
                if (ref.get() != null) {
                    ref.get().setArguments(args);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stores the new reference, replacing any cleared one for the same category.
            fragmentRefs.put(model.getCategory_id(), ref);
        }
        return ref.get();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions wrap by modulo; for example, position 4 with 3 tabs reads tab 1. The list must
        // not be empty here, since the modulo divides by its size.
        return tabs.get(position % tabs.size()).getCategory_name();

    }

    @Override
    public int getCount() {
        // A null tab list counts as zero pages.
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
            // super commits the pending page transaction. An exception from it is printed and
            // dropped, so it never reaches the pager.
            super.finishUpdate(container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View createTabView(int position) {
        // The row is inflated without a parent and labelled through getPageTitle, so its text
        // follows the same wrapping rule.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_video_filter, null);
        TextView tv = view.findViewById(R.id.tv_tab_text);
        tv.setText(getPageTitle(position));
        return view;
    }

}
