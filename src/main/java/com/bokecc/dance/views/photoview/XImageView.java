/*
 * Single image page that loads a URL into a PhotoView and switches among three states: loading
 * spinner, image and error panel. setImageUrl drives the states. The load callback hides the
 * spinner on success or shows the error panel on failure. Taps on the back button, the photo and
 * the error panel all go to the one listener set through setRealViewOnClickListener.
 */
package com.bokecc.dance.views.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.image.ImageRequestBuilder;
import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class XImageView extends RelativeLayout {

    private ProgressBar loadingView;
    private PhotoView photoView;
    private LinearLayout errorView;
    private String imageUrl;
    private ImageView backButton;
    /**
     * 实际主View的单击响应
     */
    private OnClickListener clickListener;

    public XImageView(Context context) {
        this(context, null);
    }

    public XImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setRealViewOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public XImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflated with attachToRoot true, so the layout's views become children of this view and
        // findViewById below can reach them.
        LayoutInflater.from(context).inflate(R.layout.common_layout_ximageview, this, true);

        photoView = (PhotoView) findViewById(R.id.realView);
        backButton = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivback);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                notifyClick(view);
            }
        });
        // Photo taps are forwarded like clicks; taps outside the photo are ignored.
        photoView.setOnPhotoTapListener(new PhotoViewController.VideoSendListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                notifyClick(view);
            }

            @Override
            public void onOutsidePhotoTap() {

            }
        });
        photoView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                notifyClick(v);
            }
        });
        loadingView = (ProgressBar) findViewById(com.ixdatia.fitness.R.id.loadingView);
        errorView = (LinearLayout) findViewById(R.id.errorView);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                notifyClick(v);
            }
        });
        // imageUrl is still null here, so the view starts in the error state until a URL is set.
        setImageUrl(imageUrl);
    }

    private void notifyClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    /**
     * Always shows the spinner first, so a reused view drops its previous error or image state. A
     * null or empty URL goes straight to the error state without a load.
     */
    public void setImageUrl(String url) {
        showLoading();
        this.imageUrl = url;

        if (TextUtils.isEmpty(url)) {
            showError();
            return;
        }

        GlideUtils.displayUrlWithListener(TextFormatUtils.addApiHost(url), photoView, new ImageRequestBuilder.ImageLoadCallback2() {
            @Override
            public void onLoadSuccess(Drawable resource) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
            @Override
            public void onLoadFailed() {
                showError();
            }
        });
        // The photo is shown while the load is in flight, with the spinner still visible until
        // onLoadSuccess hides it.
        showImage();
    }

    private void showImage() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (photoView != null) {
            photoView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides both the error panel and the photo, so only the spinner shows.
     */
    private void showLoading() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (photoView != null) {
            photoView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the spinner and the photo so only the error panel, which also forwards clicks, is
     * visible.
     */
    private void showError() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (photoView != null) {
            photoView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
