/*
 * Full-size image pager with a white "n/total" counter pinned near the bottom. setImages feeds
 * URLs to an inner ViewPager whose adapter builds one XImageView per page and pools the views
 * removed from the pager for reuse. Clicks travel from the XImageView to the adapter's listener,
 * then to the pager's, then to the one set here. Each listener is looked up at click time, so
 * listeners set after construction still take effect.
 */
package com.bokecc.dance.views.photoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class ImageShowView extends RelativeLayout {

    private TextView counterView;
    private ImageViewPager viewPager;
    private OnImageClickListener listener;

    /**
     * The URLs are appended to those already held, not swapped in. An empty list shows "0". Index
     * 0 is written directly because moving to the page already shown reports no page selection.
     * For any other index the page-change listener writes the counter, so 5 images at index 2 show
     * "3/5".
     */
    public void setImages(ArrayList<String> images, int index) {
        viewPager.setImages(images);
        ArrayList<String> viewPagerImages = viewPager.getImages();
        if (viewPagerImages.isEmpty()) {
            counterView.setText("0");
        } else {
            if (index == 0) {
                counterView.setText("1/" + viewPagerImages.size());
            }
        }
        viewPager.setCurrentItem(index, true);
    }

    public void setImageSrcClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public ImageShowView(Context context) {
        this(context, null);
    }

    public ImageShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.c_f5f5f5);
        // One dp in pixels, truncated to int before the later multiply. At a density of 2.75 it is
        // 2, so the 15 dp margin becomes 30 px.
        int pixelFromDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources()
                .getDisplayMetrics());

        viewPager = new ImageViewPager(context);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so page 0 of 4 reads "1/4".
                counterView.setText((position + 1) + "/" + viewPager.getImages().size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setListener(new OnImageClickListener() {
            @Override
            public void onImageClick(String src, int position) {
                if (listener != null) {
                    listener.onImageClick(src, position);
                }
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        counterView = new TextView(context);
        LayoutParams counterLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        counterLp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        counterLp.addRule(CENTER_HORIZONTAL, TRUE);
        counterLp.bottomMargin = 15 * pixelFromDip;
        counterView.setTextColor(Color.WHITE);
        // Added after the pager so it draws on top of the images.
        addView(counterView, counterLp);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * Pool of XImageViews removed from the pager; instantiateItem takes from the front.
         */
        private ArrayList<XImageView> recycled = new ArrayList<XImageView>();
        private ArrayList<String> images = new ArrayList<String>();
        private OnImageClickListener listener;

        public void setListener(OnImageClickListener listener) {
            this.listener = listener;
        }

        /**
         * Returns the view itself as the page key, which isViewFromObject relies on. The position
         * and URL are captured final so a click reports the page this view was built for.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A reused view gets its click listener and, through setImageUrl, its image set again below.
            final String imageSrc = images.get(position);
            XImageView imageView;
            if (!recycled.isEmpty()) {
                imageView = recycled.remove(0);
            } else {
                imageView = new XImageView(container.getContext());
                imageView.setLayoutParams(new ViewPager.LayoutParams());
            }
            imageView.setRealViewOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    if (listener != null) {
                        listener.onImageClick(imageSrc, position);
                    }
                }
            });
            imageView.setImageUrl(imageSrc);
            container.addView(imageView);
            return imageView;
        }

        /**
         * Detaches the page and pools it for the next instantiateItem instead of dropping it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            recycled.add((XImageView) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        /**
         * Adds to the existing list, then notifyDataSetChanged makes the pager read getCount
         * again.
         */
        public void addImages(ArrayList<String> images) {
            this.images.addAll(images);
            notifyDataSetChanged();
        }

        /**
         * Returns the live list; ImageShowView reads its size for the counter.
         */
        public ArrayList<String> getImages() {
            return images;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class ImageViewPager extends ViewPager {

        private ImagePagerAdapter adapter;
        private OnImageClickListener listener;

        public ImageViewPager(Context context) {
            this(context, null);
        }

        /**
         * Owns one adapter and forwards its clicks to this pager's listener, which is read at
         * click time.
         */
        public ImageViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
            adapter = new ImagePagerAdapter();
            adapter.setListener(new OnImageClickListener() {
                @Override
                public void onImageClick(String src, int position) {
                    if (listener != null) {
                        listener.onImageClick(src, position);
                    }
                }
            });
            setAdapter(adapter);
        }

        public void setImages(ArrayList<String> images) {
            adapter.addImages(images);
        }

        public void setListener(OnImageClickListener listener) {
            this.listener = listener;
        }

        public ArrayList<String> getImages() {
            return adapter.getImages();
        }
    }

    /**
     * Reports the tapped image's URL and its zero-based page position.
     */
    public static interface OnImageClickListener {
        public void onImageClick(String src, int position);
    }
}
