/*
 * Supplies one preview fragment per template model to a pager and remembers created fragments by
 * position. getItem reuses a cached fragment while its weak reference is still live and otherwise
 * builds a new one from the model. getCachedFragment lets callers reach the fragment at a position
 * without creating it.
 */
package com.bokecc.photovideo.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bokecc.photovideo.fragment.PhotoTemplateFragment;
import com.ixdatia.datasdk.model.PhotoTemplateModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoTemplatePagerAdapter extends FragmentPagerAdapter {
    private List<PhotoTemplateModel> models;
    private Context context;
    private Map<String, WeakReference<PhotoTemplateFragment>> fragmentCache;

    public PhotoTemplatePagerAdapter(FragmentManager fm, Context context, List<PhotoTemplateModel> data) {
        super(fm);
        this.context = context;
        this.models = data;
        this.fragmentCache = new HashMap<>();

    }

    @Override
    public Fragment getItem(int i) {
        if (models == null) return null;
        // An index equal to the count is mapped to the last model, e.g. with 3 models i = 3 reads
        // models.get(2).
        PhotoTemplateModel cell = models.get(i >= getCount() ? i - 1 : i);

        PhotoTemplateFragment fragment = null;
        // Keys are the position as a string; a reference cleared by garbage collection falls
        // through to creating a new fragment.
        WeakReference<PhotoTemplateFragment> reference = fragmentCache.get("" + i);
        if (reference != null) {
            fragment = reference.get();
        }
        if (fragment == null) {
            fragment = PhotoTemplateFragment.newInstance(cell);
            fragmentCache.put("" + i, new WeakReference<>(fragment));
        }
        return fragment;
    }

    @Override
    public int getCount() {
        if (models == null) return 0;
        return models.size();
    }

    public PhotoTemplateFragment getCachedFragment(int position) {
        if (fragmentCache == null) return null;
        if (fragmentCache.get("" + position) == null) return null;
        return fragmentCache.get("" + position).get();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every item as removed on
        // notifyDataSetChanged and request them again.
        return POSITION_NONE;
    }
}
