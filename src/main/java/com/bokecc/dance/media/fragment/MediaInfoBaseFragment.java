/*
 * Abstract base for media info fragments: subclasses must supply reload, position tracking, video
 * binding with or without a refresh, view setup and data loading.
 */
package com.bokecc.dance.media.fragment;

import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.models.TDVideoModel;

/**
 * @ClassName MediaInfoBaseFragment
 */
public abstract class MediaInfoBaseFragment extends BaseFragment {

    public abstract void reload();

    public abstract void setCurrentPosition(int currentPosition);

    public abstract void bindVideoInfo(TDVideoModel video);

    public abstract void bindVideoInfoAndRefresh(TDVideoModel video, boolean isTop);

    public abstract void initViews();

    public abstract void loadData();

}
