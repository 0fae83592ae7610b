/*
 * Shows a focus marker centred on a given point: showAt moves the view there through its
 * FrameLayout margins, makes it visible, plays a short scale-and-fade-in animation, and schedules
 * a handler message that hides it one second later. The view starts hidden, and its parent must be
 * a FrameLayout because showAt casts the layout params.
 */
package com.bokecc.danceshow.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bokecc.dance.R;

public class FocusImageView extends ImageView{
    /**
     * Any message this handler receives hides the view; showAt sends what = 1 after a delay.
     */
    Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setVisibility(View.GONE);
        }
    };

    public FocusImageView(Context context) {
        super(context);
        setVisibility(View.GONE);
        setImageResource(R.drawable.focus_focused);
        setVisibility(View.GONE);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.focus_focused);
        setVisibility(View.GONE);
    }

    public void showAt(int x, int y) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // The margins put the view's centre on the point: for a 60x60 view and a tap at (200,
        // 300), the margins become top 270 and left 170. Before the view is measured both sizes
        // are zero, so its corner lands on the point instead.
        layoutParams.topMargin = y - getMeasuredHeight() / 2;
        layoutParams.leftMargin = x - getMeasuredWidth() / 2;
        setLayoutParams(layoutParams);
        setVisibility(View.VISIBLE);
        // The view scales from 1.5 down to 1 over 80 ms while its alpha rises from 0.5 to 1.
        animateScale(this, 80, 0, 1.5f, 1f );
        // Any pending hide is dropped first, so repeated taps restart the one-second timer rather
        // than hiding the marker early.
        hideHandler.removeMessages(1);
        hideHandler.sendEmptyMessageDelayed(1, 1000);
    }

    private AnimatorSet animateScale(View view, long duration, long startDelay, float... values) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setStartDelay(startDelay);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleY", values).setDuration(duration),
                ObjectAnimator.ofFloat(view, "scaleX", values).setDuration(duration),
                ObjectAnimator.ofFloat(view, ALPHA, 0.5f, 1f).setDuration(duration)
        );
        animatorSet.start();
        return animatorSet;
    }
}
