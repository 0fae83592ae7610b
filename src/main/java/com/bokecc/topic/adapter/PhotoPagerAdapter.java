/*
 * Feeds a ViewPager with one page per Image, each page an inflated view holding an ImageView.
 * instantiateItem turns the image path into a URI, loads it with GlideUtils only when
 * TopicUtil.canLoadImage allows, and adds the page to the container; destroyItem removes the page
 * and clears its Glide load. The page view itself is the key object returned to the pager, which
 * isViewFromObject relies on.
 */
package com.bokecc.topic.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.Image;
import com.bokecc.topic.util.TopicUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册预览图片适配器
 */

public class PhotoPagerAdapter extends PagerAdapter {

    private List<Image> images = new ArrayList<>();
    private boolean compressEnabled = false;
    private String sizeSuffix = "!m480";
    private RequestManager glideManager;


    public PhotoPagerAdapter(RequestManager glideManager, List<Image> datas) {
        this.images = datas;
        this.glideManager = glideManager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Context context = container.getContext();
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_photo_pager, container, false);
        ImageView iv = (ImageView) inflate.findViewById(R.id.iv_pager);
        String path = images.get(position).getPath();

        Uri imageUri = null;
        // Paths starting with "http" (https included) get sizeSuffix appended; otherwise, with
        // compressEnabled on, the suffixed path is passed through TextFormatUtils.addApiHost, and
        // else the path is read as a local file.
        if (path.startsWith("http")) { // 网络图，限定尺寸，
            imageUri = Uri.parse(path + sizeSuffix);
        } else if (compressEnabled) {
            imageUri = Uri.parse(TextFormatUtils.addApiHost(path + sizeSuffix));
        } else {
            imageUri = Uri.fromFile(new File(path));
        }

        if (TopicUtil.canLoadImage(context)) {
            GlideUtils.displayUriThumbnailSized(imageUri, iv, R.drawable.icon_loading, R.drawable.ic_broken_image_black_48dp,
                    800, 800);
        }


        // This handler only reports the tap to SensorsDataAutoTrackHelper.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        container.addView(inflate);
        return inflate;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Clearing through the application context cancels the load for this page's ImageView once
        // the page leaves the pager.
        Glide.with(GlobalApplication.getAppContext()).clear((View) view.findViewById(R.id.iv_pager));
    }

    /**
     * Read in instantiateItem, so it affects only pages created after the call.
     */
    public void setCompressEnabled(boolean enabled) {
        compressEnabled = enabled;
    }

    @Override
    public int getItemPosition(Object object) {
        // Always reporting POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged, so changed data always shows.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
