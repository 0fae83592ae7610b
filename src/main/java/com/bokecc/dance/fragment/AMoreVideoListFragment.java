package com.bokecc.dance.fragment;

import android.os.Bundle;

/**
 * The more-videos list of MoreVideoActivity's "A" type: the same list, set up from its arguments
 * (list action, category, source tab and source title), so a re-created fragment shows the same.
 */
public class AMoreVideoListFragment extends MoreVideoListFragment {

    public static AMoreVideoListFragment newInstance(String action, String category, String tabName, String sourceTitle) {
        AMoreVideoListFragment fragment = new AMoreVideoListFragment();
        Bundle args = new Bundle();
        args.putString("action", action);
        args.putString("category", category);
        args.putString("tabName", tabName);
        args.putString("sourceTitle", sourceTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            listType = args.getString("action");
            extraParam = args.getString("category");
            sourceName = args.getString("tabName");
            clientModule = args.getString("sourceTitle");
        }
    }
}
