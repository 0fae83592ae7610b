/*
 * Supplies the carousel's pages: one full-size ImageView per virtual position, loaded by URL from
 * a list of image paths. With two or more images it reports Integer.MAX_VALUE pages and maps each
 * position back with modulo, which lets Banner loop endlessly. With fewer images it reports the
 * real count.
 */
package com.bokecc.dance.views.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;

import java.util.ArrayList;

public class BannerAdapter extends PagerAdapter {
    private ArrayList<String> images;
    private OnItemClickListener itemClickListener;

    public BannerAdapter() {
        images = new ArrayList<>();
    }

    /**
     * Null or empty input is ignored and the previous images stay; otherwise the entries are
     * copied into the adapter's own list.
     */
    public void setImages(ArrayList<String> images) {
        if (images == null || images.isEmpty()) {
            return;
        }

        this.images.clear();
        this.images.addAll(images);
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public final int getCount() {
        int count = getImageCount();
        // Example: 1 image gives 1 page; 3 images give Integer.MAX_VALUE pages.
        return count < 2 ? count : Integer.MAX_VALUE;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 images, position 2097152 shows image 2097152 % 3 = 2. getCount is 0 when
        // there are no images, so the modulus is never zero here.
        final int finalPosition = position % getImageCount();
        View view = createImageView(container.getContext(), finalPosition);
        // The listener is read when the page is built, so pages created before
        // setItemClickListener get no click handler.
        if (itemClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, finalPosition);
                    }
                }
            });
        }

        container.addView(view);
        return view;
    }

    public View createImageView(Context context, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The placeholder shows until Glide loads the image; each path goes through addApiHost
        // first.
        imageView.setImageResource(R.drawable.pic_banner_r1);
        if (!images.isEmpty()) {
            GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(images.get(position)), imageView, R.drawable.pic_banner_r1, R.drawable.pic_banner_r1);
        }
        return imageView;
    }

    public int getImageCount(){
        return images.size();
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so new
        // images appear at once.
        return POSITION_NONE;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
