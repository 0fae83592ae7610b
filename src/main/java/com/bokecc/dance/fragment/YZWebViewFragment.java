/*
 * Manages one YouzanBrowser through the fragment lifecycle: onCreateView finds it in the subclass
 * layout, pause and resume are forwarded to it, and onDestroy destroys it. getBrowser hands it out
 * only between onCreateView and onDestroyView.
 */
package com.bokecc.dance.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.youzan.androidsdkx5.YouzanBrowser;

/**
 * Base for fragments whose layout holds a YouzanBrowser. Subclasses supply the layout and, through
 * getBrowserId, the browser's view id.
 */
public abstract class YZWebViewFragment extends BaseFragment {
    private YouzanBrowser browser;
    private boolean viewCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated view gets a new browser, so the old one is destroyed before the new layout
        // is searched.
        if (browser != null) {
            browser.destroy();
        }
        View rootView = inflater.inflate(getLayoutId(), container, false);
        browser = rootView.findViewById(getBrowserId());
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        browser.onPause();
    }

    @Override
    public void onResume() {
        // The browser resumes before the base class does, the reverse of the order in onPause.
        browser.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (browser != null){
            browser.destroy();
            browser = null;
        }
        super.onDestroy();
    }

    public YouzanBrowser getBrowser() {
        // Returns null once onDestroyView has run, even though the browser itself lives until
        // onDestroy.
        return viewCreated ? browser : null;
    }

    @IdRes
    protected abstract int getBrowserId();

    @LayoutRes
    protected abstract int getLayoutId();

    public boolean shouldHandleBack() {
        return false;
    }

}
