/*
 * Full-screen image viewer. A static launcher packs the URL list and start index into an Intent,
 * and the activity builds an ImageShowView from them that closes on any image tap. Transitions are
 * forced to a fade: the override of overridePendingTransition ignores every call made on this
 * activity, and finish reaches the base implementation directly.
 */
package com.bokecc.dance.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.views.photoview.ImageShowView;

import java.util.ArrayList;

public class ImageShowActivity extends BaseActivity {

    public static void showImages(Context context, ArrayList<String> images, int index){
        Intent intent = new Intent(context, ImageShowActivity.class);
        intent.putExtra("allImageUrl", images);
        intent.putExtra("index", index);
        context.startActivity(intent);
        // The fade is applied only when the caller is an Activity, because a plain Context has no
        // transition method.
        if (context instanceof Activity){
            ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeEnable(false);

        Intent intent = getIntent();
        ArrayList<String> allImageUrl = (ArrayList<String>) intent.getSerializableExtra("allImageUrl");
        // The index defaults to 0 when the extra is absent.
        int index = intent.getIntExtra("index", 0);

        ImageShowView imageShowView = new ImageShowView(this);
        imageShowView.setImageSrcClickListener(new ImageShowView.OnImageClickListener() {
            @Override
            public void onImageClick(String url, int index) {
                finish();
            }
        });
        imageShowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(imageShowView);

        // With no list extra, the view is shown but given no images.
        if (allImageUrl!=null){
            imageShowView.setImages(allImageUrl,index);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // 本类的 overridePendingTransition 为空实现，这里直接调用父类
        super.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Any transition requested on this activity is ignored; only the call finish makes through
     * super takes effect.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
    }
}
