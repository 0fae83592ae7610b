/*
 * Hosts a GLSurfaceView driven by GPUImage inside a FrameLayout. initView creates the inner
 * surface and attaches it to a new GPUImage, and the setters forward scale type, rotation, filter
 * and images to that GPUImage, asking the surface to redraw after rotation and filter changes. A
 * non-zero ratio makes onMeasure fit this layout to the largest width-to-height box inside the
 * parent's size, while a non-null size fixes the inner surface to exact pixel dimensions.
 */
package com.ixdatia.recorder.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixdatia.recorder.glutils.Rotation;

import java.io.File;

/**
 * 把filter和OpenGL ES的视频接起来并做了些辅助的工作
 */
public class GPUImageView extends FrameLayout {

    private GLSurfaceView surfaceView;
    private GPUImage gpuImage;
    private BaseFilter filter;
    public ViewSize size = null;
    private float ratio = 0.0f;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        surfaceView = new GPUImageGLSurfaceView(context,attrs);
        addView(surfaceView);

        gpuImage = new GPUImage(getContext());
        gpuImage.setGLSurfaceView(surfaceView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(ratio != 0.0f){
            // set viewsize with ratio
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            int newWidth;
            int newHeight;
            // Fits the width when the ratio-derived height stays below the available height,
            // otherwise fits the height. With ratio 0.75, a 1080x1920 space gives 1080x1440 and a
            // 1080x500 space gives 375x500.
            if(width/ratio<height){
                newWidth = width;
                newHeight = Math.round(width / ratio);
            }else{
                newHeight = height;
                newWidth = Math.round(height * ratio);
            }
            
            int newWidthSpec = View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY);
            int newHeightSpec = View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY);
            super.onMeasure(newWidthSpec, newHeightSpec);
        }else{
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        }
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }
    /**
     * A ratio of 0 makes onMeasure pass the parent's specs through unchanged.
     */
    public void setRatio(float ratio){
        this.ratio = ratio;
        surfaceView.requestLayout();
        gpuImage.requestRender();
    }
    
    public void setScaleType(GPUImage.ScaleType scaleType) {
        gpuImage.setScaleType(scaleType);
    }
    public void setRotation(final Rotation rotation) {
        gpuImage.setRotation(rotation);
        requestRender();
    }
    public void setFilter(final BaseFilter filter) {
        gpuImage.setFilter(filter);
        // Keeps its own reference because getFilter reads this field, not the GPUImage.
        this.filter = filter;
        requestRender();
    }
    public BaseFilter getFilter() {
        return filter;
    }
    public void setImage(final Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }
    public void setImage(final Uri uri) {
        gpuImage.setImage(uri);
    }
    public void setImage(final File file) {
        gpuImage.setImage(file);
    }

    public void requestRender(){
        surfaceView.requestRender();
    }

    private class GPUImageGLSurfaceView extends GLSurfaceView{
        public GPUImageGLSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // size is the outer view's public field, so once it is set the surface ignores the
            // parent's specs and takes exactly size.width by size.height.
            if (size != null) {
                super.onMeasure(View.MeasureSpec.makeMeasureSpec(size.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(size.height, View.MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(widthMeasureSpec,heightMeasureSpec);
            }
        }
    }


    /**
     * Its fields are package-private, so only code in this package can set the dimensions the
     * inner surface reads.
     */
    public static class ViewSize {
        int width;
        int height;

    }
}
