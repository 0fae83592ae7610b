/*
 * Shows a swipeable set of images in a ViewPager and, when opened with the animation flag, grows
 * the pager out of a thumbnail's rectangle. onCreate reads the starting page and the thumbnail's
 * screen rectangle from the arguments, then builds the adapter over a list that starts empty. The
 * caller fills that list later through showImages, which needs onCreateView to have run first. On
 * first creation a pre-draw listener turns the rectangle into pager-relative offsets and only then
 * runs the enter animation, because the pager's size and screen position are known only after
 * layout.
 */
package com.bokecc.topic.fragment;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bokecc.dance.R;
import com.bokecc.dance.models.Image;
import com.bokecc.topic.adapter.PhotoPagerAdapter;
import com.bumptech.glide.Glide;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerFragment extends Fragment {

    private PhotoPagerAdapter pagerAdapter;

    private ViewPager viewPager;
    private ArrayList<Image> images;

    /**
     * Passed to the adapter as its compress flag by showImages.
     */
    private boolean showOriginal = false;

    /**
     * Thumbnail rectangle in screen pixels, read from the arguments. The pre-draw step subtracts
     * the pager's screen position, so left and top become offsets from the pager's own top-left
     * corner.
     */
    private int thumbnailTop = 0;
    private int thumbnailLeft = 0;
    private int thumbnailWidth = 0;
    private int thumbnailHeight = 0;

    private boolean hasAnim = false;

    /**
     * Shared by every saturation update; each update wraps it in a new filter.
     */
    private final ColorMatrix colorMatrix = new ColorMatrix();

    /**
     * Replaces the list's contents in place, so the adapter, which holds this same list, sees the
     * new images once notified. Needs the view to exist: viewPager is set in onCreateView, and
     * images is null after onDestroy.
     */
    public void showImages(List<Image> mImages, int position, boolean showOriginal){
        images.clear();
        images.addAll(mImages);
        currentItem = position;
        this.showOriginal = showOriginal;
        viewPager.setCurrentItem(position);
        pagerAdapter.setCompressEnabled(this.showOriginal);
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Starting page, set from the arguments or by showImages. Swipes do not update it;
     * getCurrentItem reads the pager instead.
     */
    private int currentItem = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = new ArrayList<>();
        Bundle bundle = getArguments();
        Log.i("ImagePagerFragment", "onCreate: bundle--" + bundle);
        if(bundle != null){
            images.clear();
            hasAnim = bundle.getBoolean("HAS_ANIM");
            currentItem = bundle.getInt("ARG_CURRENT_ITEM");
            thumbnailTop = bundle.getInt("THUMBNAIL_TOP");
            thumbnailLeft = bundle.getInt("THUMBNAIL_LEFT");
            thumbnailWidth = bundle.getInt("THUMBNAIL_WIDTH");
            thumbnailHeight = bundle.getInt("THUMBNAIL_HEIGHT");
        }

        pagerAdapter = new PhotoPagerAdapter(Glide.with(this), images);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_pager, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_photos);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentItem);
        // Keeps up to five pages on each side of the current one alive, so nearby images stay
        // loaded.
        viewPager.setOffscreenPageLimit(5);
        // Skipped when the fragment is recreated from saved state, so the entry animation runs
        // only on first creation.
        if(savedInstanceState == null && hasAnim){
            viewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the listener fires once. Example: a thumbnail at screen
                    // left 300 and top 400, with the pager at screen 0 and 75, gives offsets 300
                    // and 325.
                    viewPager.getViewTreeObserver().removeOnPreDrawListener(this);

                    int[] screenLocation = new int[2];
                    viewPager.getLocationOnScreen(screenLocation);
                    thumbnailLeft = thumbnailLeft - screenLocation[0];
                    thumbnailTop = thumbnailTop - screenLocation[1];

                    startEnterAnimation();
                    return true;
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // True only while the selected page is the starting page.
                hasAnim = currentItem == position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return rootView;

    }

    /**
     * Pivots at the top-left so the translation alone places the thumbnail's corner. Example: a
     * 270 by 480 thumbnail over a 1080 by 1920 pager gives scale 0.25 on both axes. The pager then
     * animates back to scale 1 and zero translation over 200 ms. Over the same time its background
     * fades in and its saturation rises from grey to full colour.
     */
    private void startEnterAnimation(){
       ViewHelper.setPivotX(viewPager, 0f);

        ViewHelper.setPivotY(viewPager, 0);

        float scaleX = (float) thumbnailWidth / viewPager.getWidth();
        float scaleY = (float) thumbnailHeight / viewPager.getHeight();
        ViewHelper.setScaleX(viewPager, scaleX);
        ViewHelper.setScaleY(viewPager, scaleY);

        ViewHelper.setTranslationX(viewPager, thumbnailLeft);
        ViewHelper.setTranslationY(viewPager, thumbnailTop);

        ViewPropertyAnimator.animate(viewPager).setDuration(200L)
                .scaleX(1.0F)
                .scaleY(1.0F)
                .translationX(0.0F)
                .translationY(0.0F)
                .setInterpolator(new DecelerateInterpolator());

        ObjectAnimator anim = ObjectAnimator.ofInt(viewPager.getBackground(), "alpha", new int[]{0, 255});
        anim.setDuration(200L);
        anim.start();
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(this, "saturation", new float[]{0f, 1f});
        anim2.setDuration(200L);
        // Applies each animated value, from 0 to 1, to the shared matrix and sets the result as a
        // new filter on the pager background.
        anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                colorMatrix.setSaturation((Float) animation.getAnimatedValue());
                viewPager.getBackground().setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
        });
        anim2.start();


    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    /**
     * Reads the pager's live page rather than currentItem, which stays at the starting page.
     */
    public int getCurrentItem(){
        return viewPager.getCurrentItem();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // images is null from here on, so getImages returns null and showImages cannot be used.
        images.clear();
        images = null;
        if (viewPager != null)
            viewPager.setAdapter(null);
    }

    /**
     * Each of these lifecycle overrides calls super first and then reports the event to the
     * Sensors Analytics SDK.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
