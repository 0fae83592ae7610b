/*
 * Binds one image path to a square cell in a three-column grid. It shows a flat colour first, then
 * loads the image through the Glide helpers.
 */
package com.bokecc.topic.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bokecc.basic.BaseAdapterRV;
import com.bokecc.basic.BaseHolderRV;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.topic.util.GridSizeUtil;

public class ImageHolder extends BaseHolderRV<String>{

    private static final String TAG = ImageHolder.class.getSimpleName();

    public ImageView imageView;
    private String pathSuffix = "";
    public ImageHolder(Context context, ViewGroup parent, BaseAdapterRV<String> adapter, int clickType) {
        super(context, parent, adapter, clickType, R.layout.item_topic_image);
    }

    @Override
    public void initViews(View itemView) {
        imageView = itemView.findViewById(R.id.iv_topic_image);
    }

    @Override
    protected void bindData(String data, int pos) {
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Replaces any image left from an earlier bind of this recycled view while the new one
        // loads.
        imageView.setImageResource(R.color.c_EEEEEE);
        AppLogger.info(TAG, " ImageHolder path = " + TextFormatUtils.addApiHost(data) + pathSuffix);
        // The URL is the path with the API host added, plus pathSuffix, which is empty unless
        // changed.
        GlideUtils.displayUrlRaw(TextFormatUtils.addApiHost(data) + pathSuffix, imageView);
        // Width and height both take the three-column width, so each cell is square. The layout
        // params are edited in place.
        layoutParams.width = GridSizeUtil.getThreeColumnWidth();
        layoutParams.height = GridSizeUtil.getThreeColumnWidth();
    }
}
