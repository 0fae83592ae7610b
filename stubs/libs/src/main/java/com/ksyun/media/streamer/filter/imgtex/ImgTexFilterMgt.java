// Stand-in for the KSYun live streamer SDK, which no registry serves: the settings are kept, no camera frame comes
// and no stream server is reached (a push ends in a connect error).
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;
import java.util.ArrayList;
import java.util.List;

/** The chain of filters applied to the camera frames. */
public class ImgTexFilterMgt {
    /** The built-in filter id for "no filter". */
    public static final int KSY_FILTER_BEAUTY_DISABLE = 0;
    private final List<ImgTexFilterBase> filters = new ArrayList<ImgTexFilterBase>();
    private ImgFilterBase.OnErrorListener errorListener;

    public synchronized void setFilter(List<? extends ImgTexFilterBase> newFilters) {
        filters.clear();
        filters.addAll(newFilters);
        for (ImgTexFilterBase f : filters) f.setOnErrorListener(errorListener);
    }

    /** One of the built-in filters by id; 0 clears the chain. */
    public synchronized void setFilter(GLRender render, int type) { filters.clear(); }

    public synchronized List<ImgTexFilterBase> getFilter() { return new ArrayList<ImgTexFilterBase>(filters); }

    public synchronized void setOnErrorListener(ImgFilterBase.OnErrorListener listener) {
        errorListener = listener;
        for (ImgTexFilterBase f : filters) f.setOnErrorListener(listener);
    }
}
