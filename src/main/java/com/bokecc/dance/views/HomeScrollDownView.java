/*
 * A text bubble with a left icon that starts GONE and is linked to a RecyclerView through
 * setRecyclerView. Clicking it scrolls the list until the item at targetPosition reaches the top
 * and counts a click event. A scroll listener calls hideBubble once that item is the first visible
 * one or above it, but only while shouldShow is true and targetPosition is greater than 0.
 * hideBubble slides the bubble out to the right while fading it, sets it GONE, counts a hide event
 * and resets GlobalApplication.mRandNumber.
 */
package com.bokecc.dance.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@Deprecated
public class HomeScrollDownView extends AppCompatTextView {

    private boolean shouldShow;
    private static boolean bubbleShown;

    private Context context;

    /**
     * Adapter position of the item the click scrolls to. A value of 0 disables the hide check in
     * onScrolled.
     */
    private int targetPosition = 0;

    private RecyclerView recyclerView;

    public HomeScrollDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public HomeScrollDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context){
        this.context = context;

        setVisibility(GONE);

        setPadding(CommonUtils.spToPx(context,15.0f),CommonUtils.spToPx(context,8.0f),CommonUtils.spToPx(context,15.0f),CommonUtils.spToPx(context,8.0f));
        setBackgroundResource(R.drawable.icon_scroll_down_bg);
        setTextColor(ContextCompat.getColor(context,R.color.c_ff9800));

        setCompoundDrawablePadding(CommonUtils.spToPx(context,10.0f));
        Drawable drawable = getResources().getDrawable(R.drawable.icon_scroll_down);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here to its minimum
        // size. Without this, the icon would have empty bounds.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        // 设置图片在文字的左边显示
        setCompoundDrawables(drawable, null, null, null);

        setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                StatUtils.countEvent(HomeScrollDownView.this.context,"EVENT_HOME_BUBBLE_CLICK");
                if(recyclerView != null){
                    try{
                        // findViewByPosition returns null when that position is not currently laid
                        // out, and in that case the click does nothing. The try block also catches
                        // a missing layout manager.
                        View item = recyclerView.getLayoutManager().findViewByPosition(targetPosition);
                        if(item != null){
                            // getTop is measured from the RecyclerView's top. Scrolling by it
                            // moves the item to the top of the list: an item whose top is at 420
                            // px scrolls the list 420 px.
                            int height = item.getTop();
                            // A top of zero or less means the item is already at or above the top,
                            // so no scroll is needed.
                            if(height > 0){
                                recyclerView.smoothScrollBy(0,height);
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Each call adds another scroll listener. The layout manager must be a LinearLayoutManager,
     * because the cast inside onScrolled is not guarded.
     */
    public void setRecyclerView(RecyclerView recyclerView){
        this.recyclerView = recyclerView;

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if(shouldShow && targetPosition > 0){
                    // Hides once the target is at or above the first visible row. For example,
                    // with target 5, first visible 5 hides the bubble but first visible 4 does
                    // not.
                    if(targetPosition <= ((LinearLayoutManager)HomeScrollDownView.this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition()){
                        hideBubble();
                    }
                }
            }
        });
    }

    public void hideBubble(){
        // Clearing shouldShow first stops later onScrolled calls from starting the hide again.
        shouldShow = false;

        AnimatorSet animatorSet = new AnimatorSet();
        // Moves the view right by its own width while alpha drops from 1 to 0, with both lasting
        // 500 ms and running together.
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(HomeScrollDownView.this, View.TRANSLATION_X, 0, getWidth());
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(HomeScrollDownView.this, View.ALPHA, 1f,0f);

        oa1.setDuration(500);
        oa2.setDuration(500);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is applied only after the animation ends, so the exit stays visible.
                HomeScrollDownView.this.setVisibility(GONE);
            }
        });

        animatorSet.playTogether(oa1,oa2);
        animatorSet.start();

        // Counted on every call, even when the bubble is already hidden.
        StatUtils.countEvent(context,"EVENT_HOME_BUBBLE_HIDE");
        GlobalApplication.mRandNumber = 0;
    }

}
