// Stand-in for EasyBarrage, which no registry serves: a working barrage (bullet-comment) view over the framework.
package com.kd.easybarrage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.List;

/** Floats bubbles from right to left across the view; tells the listener each time one has crossed. */
public class BarrageView extends RelativeLayout {
    public interface AnimationListener {
        void onAnimationEnd();
    }

    private static final long CROSSING_MILLIS = 6000L;
    private final List<Barrage> barrages = new ArrayList<Barrage>();
    private AnimationListener animationListener;
    private boolean paused;
    private int nextLine;

    public BarrageView(Context context) { super(context); }

    public BarrageView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setBarrages(List<Barrage> list) {
        barrages.clear();
        if (list != null) barrages.addAll(list);
    }

    public void setAnimationListener(AnimationListener listener) { animationListener = listener; }

    public AnimationListener getAnimationListener() { return animationListener; }

    public void setPauseStatus(boolean pause) { paused = pause; }

    public boolean getPauseStatus() { return paused; }

    /** Sends one bubble across (not while paused). */
    public void addBarrage(Barrage barrage) {
        if (paused) return;
        final TextView tv = new TextView(getContext());
        tv.setText(barrage.getContent());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setTextColor(ContextCompat.getColor(getContext(), barrage.getTextColor()));
        tv.setBackgroundResource(barrage.getBackground());
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        tv.setPadding(2 * pad, pad, 2 * pad, pad);
        tv.setSingleLine(true);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int lines = Math.max(1, getHeight() / Math.max(1, tv.getMeasuredHeight() + pad));
        lp.topMargin = (nextLine++ % lines) * (tv.getMeasuredHeight() + pad);
        addView(tv, lp);
        TranslateAnimation move = new TranslateAnimation(getWidth(), -tv.getMeasuredWidth(), 0, 0);
        move.setDuration(CROSSING_MILLIS);
        move.setInterpolator(new LinearInterpolator());
        move.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                post(new Runnable() {
                    @Override public void run() {
                        removeBarrageView(tv);
                        if (animationListener != null) animationListener.onAnimationEnd();
                    }
                });
            }
        });
        tv.startAnimation(move);
    }

    /** Takes a bubble off the view. */
    public void removeBarrageView(View view) {
        view.clearAnimation();
        removeView(view);
    }
}
