// Stand-in for SVGAPlayer, which no registry serves: the view and callbacks work, but the SVGA file format is not
// decoded here, so parsing ends in onError and no animation is shown.
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Plays an SVGAVideoEntity frame by frame, loops times (0: forever), telling the callback each step. */
public class SVGAImageView extends ImageView {
    private SVGAVideoEntity videoItem;
    private SVGACallback callback;
    private int loops;
    private ValueAnimator animator;

    public SVGAImageView(Context context) { super(context); }
    public SVGAImageView(Context context, AttributeSet attrs) { super(context, attrs); }
    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setVideoItem(SVGAVideoEntity item) { videoItem = item; }

    public SVGACallback getCallback() { return callback; }
    public void setCallback(SVGACallback callback) { this.callback = callback; }

    public int getLoops() { return loops; }
    public void setLoops(int loops) { this.loops = loops; }

    public void startAnimation() {
        stopAnimation();
        final SVGAVideoEntity item = videoItem;
        if (item == null || item.getFrames() <= 0 || item.getFPS() <= 0) return;
        animator = ValueAnimator.ofInt(0, item.getFrames() - 1);
        animator.setDuration(item.getFrames() * 1000L / item.getFPS());
        animator.setRepeatCount(loops <= 0 ? ValueAnimator.INFINITE : loops - 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator a) {
                int frame = (Integer) a.getAnimatedValue();
                if (callback != null) callback.onStep(frame, (frame + 1) / (double) item.getFrames());
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;
            @Override public void onAnimationCancel(Animator a) { cancelled = true; }
            @Override public void onAnimationRepeat(Animator a) { if (callback != null) callback.onRepeat(); }
            @Override public void onAnimationEnd(Animator a) { if (!cancelled && callback != null) callback.onFinished(); }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
