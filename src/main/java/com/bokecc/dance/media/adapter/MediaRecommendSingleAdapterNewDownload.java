/*
 * Behaves like MediaRecommendSingleAdapter and is typed as an ExposureAdapter, changing only which
 * header layout it uses.
 */
package com.bokecc.dance.media.adapter;

import android.content.Context;

import com.bokecc.dance.R;
import com.bokecc.dance.media.interfaces.VideoPageView;
import com.bokecc.dance.models.TDVideoModel;
import com.ixdatia.liblog.exposure.ExposureAdapter;

public class MediaRecommendSingleAdapterNewDownload extends MediaRecommendSingleAdapter implements ExposureAdapter {

    public MediaRecommendSingleAdapterNewDownload(Context context, TDVideoModel video, VideoPageView parentPage) {
        super(context, video, parentPage);
    }

    /**
     * The sole override; it supplies layout_media_info_down as the header layout id.
     */
    @Override
    protected int getHeaderLayoutId() {
        return R.layout.layout_media_info_down;
    }
}
