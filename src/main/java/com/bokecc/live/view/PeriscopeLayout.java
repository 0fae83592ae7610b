/*
 * Spawns heart ImageViews as children of this layout at caller-given coordinates and animates each
 * one. addHeart plays a brief burst in which the heart grows from 0.2x to 6x while fading out.
 * startBeizerAnimation fades a heart in and pulses it, then either fades it out or tilts it and
 * flies it along a quadratic curve toward the top-left while shrinking. Every heart copies the
 * shared top-left-anchored template params. AnimEndListener removes each heart after its last
 * animation step, and for flying hearts it also notifies the registered callback.
 */
package com.bokecc.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.bokecc.live.helper.BezierEvaluator;

import java.util.Random;

public class PeriscopeLayout extends RelativeLayout {

    /**
     * Holds the single heart drawable loaded in init; every spawned heart view is given this same
     * Drawable instance.
     */
    private Drawable[] drawables;
    /**
     * Intrinsic pixel size of the heart drawable, used as the base width and height of each
     * spawned heart.
     */
    private int dHeight;
    private int dWidth;

    /**
     * Template layout params sized to the drawable and anchored to the parent's top-left, so a
     * copy's leftMargin and topMargin act as x and y coordinates inside this layout.
     */
    private RelativeLayout.LayoutParams lp;
    private Interpolator[] interpolators;
    private Interpolator line = new LinearInterpolator(); // 线性
    private Interpolator acc = new AccelerateInterpolator();// 加速
    private Interpolator dce = new DecelerateInterpolator();// 减速
    private Interpolator accdec = new AccelerateDecelerateInterpolator(); // 先加速后减速
    private Random random = new Random(); //随机数
    private Context mContext;

    // 控件的宽/高
    private int mHeight;
    private int mWidth;


    public PeriscopeLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PeriscopeLayout(Context context, AttributeSet attrs,
                           int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    /**
     * Receives onAnimEnd(true) only after a heart on the flying path has finished and been
     * removed; hearts that fade out never trigger it.
     */
    public interface onHeartAnimEndCallback {
        void onAnimEnd(boolean needDrop);
    }

    public void setOnHeartAnimEndCallback(onHeartAnimEndCallback heartAnimEndCallback) {
        this.mHeartAnimEndCallback = heartAnimEndCallback;
    }

    public onHeartAnimEndCallback mHeartAnimEndCallback;

    public onHeartAnimEndCallback getHeartAnimEndCallback() {
        return mHeartAnimEndCallback;
    }


    /**
     * The drawable must be loaded before the template params are built, because the template takes
     * its width and height from the drawable's intrinsic size.
     */
    private void init() {

        drawables = new Drawable[1];
        Drawable drawable = getResources().getDrawable(R.drawable.icon_love_big);
        drawables[0] = drawable;

        dHeight = drawables[0].getIntrinsicHeight();
        dWidth = drawables[0].getIntrinsicWidth();
        lp = new RelativeLayout.LayoutParams(dWidth, dHeight);

        lp.addRule(ALIGN_PARENT_TOP, TRUE);
        lp.addRule(ALIGN_PARENT_LEFT, TRUE);

        interpolators = new Interpolator[4];
        interpolators[0] = line;
        interpolators[1] = acc;
        interpolators[2] = dce;
        interpolators[3] = accdec;
    }

    /**
     * Caches the measured size, which getPointF and getBezierValueAnimator use to pick random
     * curve points, so those need a completed measure pass first.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }


    /**
     * Intrinsic height of the heart drawable, before any per-heart scaling or animation.
     */
    public int getdHeight() {
        return dHeight;
    }


    public int getdWidth() {
        return dWidth;
    }

    // 增加点赞图标
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void addHeart(int x, int y) {
        // Places a heart with its top-left corner at (x, y) and plays the enter burst; the
        // listener removes the view when the burst ends.
        Log.d(TAG, "x:" + x + "  y:" + y);
        final ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(drawables[0]);
        // Copies the template so that setting this heart's margins leaves the shared template and
        // any other hearts unchanged.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.lp);
        lp.topMargin = y;
        lp.leftMargin = x;
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);

        // needDrop is false here, so the end listener only removes the view and never calls the
        // callback.
        AnimatorSet set = getEnterAnimtor(imageView); //进入动画集合
        set.addListener(new AnimEndListener(imageView, false));
        set.start();
    }

    private static final String TAG = "PeriscopeLayout";


    /**
     * Spawns a heart at (x, y), possibly shrunk for short layouts, and plays one sequential chain:
     * fade-in, two size pulses and a pause, then either a 400 ms fade-out or a tilt plus a 500 ms
     * flight to (20, 0).
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void startBeizerAnimation(int x, int y, boolean needDrop) {
        int mPeriScopeLayoutHeight = this.getHeight();
        // Ratio of screen height to this layout's height: with a 1920 px screen and a 1200 px
        // layout the ratio is 1.6, so hearts are drawn at 0.7 of their intrinsic size. A zero
        // height gives an infinite float ratio and also selects 0.7.
        float scale = CommonUtils.getScreenHeight(mContext) * 1.0f / mPeriScopeLayoutHeight;
        final float scalePx = scale > 1.4f ? 0.7f : 1f;

        final ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(drawables[0]);
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.lp);
        lp.topMargin = y;
        lp.leftMargin = x;
        lp.width = (int) (dWidth * scalePx);
        lp.height = (int) (dHeight * scalePx);
        imageView.setLayoutParams(lp);
        addView(imageView);

        // The control point sits at x 20, 100 px below the start, so the path first bends downward
        // and sideways and then rises to (20, 0) near the top-left corner.
        final Point startPoint = new Point(x, y);
        final Point endPoint = new Point(20, 0);
        final Point controlPoint1 = new Point(20, startPoint.y + 100);
        ValueAnimator beizerAnimator = ValueAnimator.ofObject(new BezierEvaluator1(controlPoint1), startPoint, endPoint);
        beizerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point point = (Point) animation.getAnimatedValue();
                imageView.setX(point.x);
                imageView.setY(point.y);
                // Requests a redraw of the layout on every frame as the heart's position changes.
                PeriscopeLayout.this.invalidate();
            }
        });
        // Shrinks the heart to about 50 px wide during the flight: a 100 px wide heart scales from
        // 1 to 0.5.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(imageView, ImageView.SCALE_X, 1f, 50f / lp.width);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(imageView, ImageView.SCALE_Y, 1f, 50f / lp.width);
        final AnimatorSet moveSet = new AnimatorSet();
        moveSet.playTogether(beizerAnimator, scaleXAnimator, scaleYAnimator);
        moveSet.setInterpolator(new AccelerateInterpolator());
        moveSet.setDuration(500L);

        // 淡入并放大
        final AnimatorSet setIn = new AnimatorSet();
        ObjectAnimator inAlpha = ObjectAnimator.ofFloat(imageView, ImageView.ALPHA, 0f, 1f);
        ObjectAnimator inScaleXAnimator = ObjectAnimator.ofFloat(imageView, ImageView.SCALE_X, 0.6f, 1f);
        ObjectAnimator inScaleYAnimator = ObjectAnimator.ofFloat(imageView, ImageView.SCALE_Y, 0.6f, 1f);

        // Only the scale parts get a 150 ms decelerating curve; the alpha part keeps the
        // animator's default duration.
        inScaleXAnimator.setDuration(150).setInterpolator(new DecelerateInterpolator());
        inScaleYAnimator.setDuration(150).setInterpolator(new DecelerateInterpolator());
        setIn.playTogether(inAlpha, inScaleXAnimator, inScaleYAnimator);

        // 变大
        AnimatorSet setExpl = new AnimatorSet();
        ObjectAnimator explScaleXAnimator = ObjectAnimator.ofFloat(imageView, SCALE_X, 1f, 1.4f);
        ObjectAnimator explScaleYAnimator = ObjectAnimator.ofFloat(imageView, SCALE_Y, 1f, 1.4f);
        explScaleXAnimator.setDuration(50);
        explScaleYAnimator.setDuration(50);
        setExpl.playTogether(explScaleXAnimator, explScaleYAnimator);

        // 变小
        final AnimatorSet setExpl2 = new AnimatorSet();
        ObjectAnimator explScaleXAnimator2 = ObjectAnimator.ofFloat(imageView, SCALE_X, 1.4f, 1.0f);
        ObjectAnimator explScaleYAnimator2 = ObjectAnimator.ofFloat(imageView, SCALE_Y, 1.4f, 1.0f);
        explScaleXAnimator2.setDuration(50);
        explScaleYAnimator2.setDuration(50);
        setExpl2.playTogether(explScaleXAnimator2, explScaleYAnimator2);

        // Second, smaller pulse up to 1.2x and back, 50 ms each way, following the 1.4x pulse.
        AnimatorSet setExpl_08 = new AnimatorSet();
        ObjectAnimator explScaleXAnimator_08 = ObjectAnimator.ofFloat(imageView, SCALE_X, 1f, 1.2f);
        ObjectAnimator explScaleYAnimator_08 = ObjectAnimator.ofFloat(imageView, SCALE_Y, 1f, 1.2f);
        explScaleXAnimator_08.setDuration(50);
        explScaleYAnimator_08.setDuration(50);
        setExpl_08.playTogether(explScaleXAnimator_08, explScaleYAnimator_08);

        AnimatorSet setExpl2_08 = new AnimatorSet();
        ObjectAnimator explScaleXAnimator2_08 = ObjectAnimator.ofFloat(imageView, SCALE_X, 1.2f, 1.0f);
        ObjectAnimator explScaleYAnimator2_08 = ObjectAnimator.ofFloat(imageView, SCALE_Y, 1.2f, 1.0f);
        explScaleXAnimator2_08.setDuration(50);
        explScaleYAnimator2_08.setDuration(50);
        setExpl2_08.playTogether(explScaleXAnimator2_08, explScaleYAnimator2_08);

        // Animating from 1 to 1.0 leaves the size unchanged, so this 100 ms step works as a pause
        // before the exit.
        AnimatorSet setExpl4 = new AnimatorSet();
        ObjectAnimator explScaleXAnimator4 = ObjectAnimator.ofFloat(imageView, SCALE_X, 1f, 1.0f);
        ObjectAnimator explScaleYAnimator4 = ObjectAnimator.ofFloat(imageView, SCALE_Y, 1f, 1.0f);
        explScaleXAnimator4.setDuration(100);
        explScaleYAnimator4.setDuration(100);
        setExpl4.playTogether(explScaleXAnimator4, explScaleYAnimator4);

        // Tilts the heart 23 degrees just before the flight; the rotation stays in place while it
        // moves.
        ObjectAnimator rotate_in = ObjectAnimator.ofFloat(imageView, ROTATION, 0, 23);
        rotate_in.setDuration(60);

        //淡出
        final ObjectAnimator setExpl3 = ObjectAnimator.ofFloat(imageView, ImageView.ALPHA, 1f, 0f);
        // Fade-out for the non-flying path, run as the last step of that chain.
        setExpl3.setDuration(400);

        AnimatorSet endSet = new AnimatorSet();
        // The end listener goes on the final step of the chosen chain (moveSet or setExpl3), so
        // the view is removed only after everything has played. Only the flying path passes
        // needDrop true, which is what lets the callback fire.
        if (needDrop) {
            moveSet.addListener(new AnimEndListener(imageView, needDrop));
            endSet.playSequentially(setIn, setExpl, setExpl2, setExpl_08, setExpl2_08, setExpl4, rotate_in, moveSet);
        } else {
            setExpl3.addListener(new AnimEndListener(imageView, needDrop));
            endSet.playSequentially(setIn, setExpl, setExpl2, setExpl_08, setExpl2_08, setExpl4, setExpl3);
        }

        endSet.start();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Animator getAnimator(View target) {
        AnimatorSet enter = getEnterAnimtor(target);
        ValueAnimator bezierValueAnimator = getBezierValueAnimator(target);

        AnimatorSet finalSet = new AnimatorSet();
        finalSet.playSequentially(enter);
        finalSet.playSequentially(enter, bezierValueAnimator);
        finalSet.setInterpolator(interpolators[random.nextInt(4)]);
        finalSet.setTarget(target);
        return finalSet;
    }

    /**
     * Removes the animated heart when its animation ends and, for flying hearts only, reports the
     * end to mHeartAnimEndCallback.
     */
    private class AnimEndListener extends AnimatorListenerAdapter {
        private View target;
        private boolean needDrop;

        public AnimEndListener(View target, boolean needDrop) {
            this.target = target;
            this.needDrop = needDrop;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Removing the view here keeps finished hearts from piling up as children of the
            // layout.
            removeView(target);
            if (mHeartAnimEndCallback != null && needDrop) {
                mHeartAnimEndCallback.onAnimEnd(needDrop);
            }
        }
    }

    /**
     * Builds a 200 ms linear burst: the target fades from opaque to invisible while scaling from
     * 0.2x to 6x.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private AnimatorSet getEnterAnimtor(View target) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA,
                1f, 0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, ImageView.SCALE_X,
                0.2f, 6f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, ImageView.SCALE_Y,
                0.2f, 6f);
        AnimatorSet enter = new AnimatorSet();
        enter.setDuration(200);
        enter.setInterpolator(new LinearInterpolator());
        enter.playTogether(alpha, scaleX, scaleY);
        enter.setTarget(target);
        return enter;
    }

    /**
     * Builds a 3 s cubic curve from the bottom centre to a random x on the top edge, with two
     * random control points. getWidth() must be positive, otherwise nextInt throws.
     */
    private ValueAnimator getBezierValueAnimator(View target) {
        PointF pointF_1 = new PointF((mWidth - dWidth) / 2, mHeight - dHeight);
        PointF pointF_2 = getPointF(2);
        PointF pointF_3 = getPointF(1);
        PointF pointF_4 = new PointF(random.nextInt(getWidth()), 0);

        ValueAnimator valueAnimator = ValueAnimator.ofObject(
                new BezierEvaluator(pointF_2, pointF_3), pointF_1, pointF_4
        );
        valueAnimator.addUpdateListener(new BezierListenr(target));
        valueAnimator.setTarget(target);
        valueAnimator.setDuration(3000);
        return valueAnimator;
    }

    /**
     * Moves the target along the animated curve point and fades it as the animation advances: at
     * fraction 0.5 its alpha is 0.5.
     */
    private class BezierListenr implements ValueAnimator.AnimatorUpdateListener {

        private View target;

        public BezierListenr(View target) {
            this.target = target;
        }

        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB_MR1)
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF pointF = (PointF) animation.getAnimatedValue();
            target.setX(pointF.x);
            target.setY(pointF.y);
            target.setAlpha(1 - animation.getAnimatedFraction());
        }
    }


    /**
     * Returns a random point with x in [0, mWidth - 100) and y in [0, mHeight - 100) divided by
     * scale. mHeight 900 with scale 2 gives nextInt(800), at most 799, and integer division gives
     * y of at most 399, so scale 2 keeps the point in the upper half. The measured width and
     * height must exceed 100, or nextInt throws IllegalArgumentException.
     */
    private PointF getPointF(int scale) {
        PointF pointF = new PointF();
        pointF.x = random.nextInt(mWidth - 100);//减去100 控制 x轴活动范围
        pointF.y = random.nextInt(mHeight - 100) / scale;
        return pointF;

    }


    /**
     * Quadratic Bezier evaluator that truncates to int. From (300, 600) with control (20, 700) to
     * (20, 0), t = 0.5 gives x = 75 + 10 + 5 = 90 and y = 150 + 350 + 0 = 500.
     */
    public class BezierEvaluator1 implements TypeEvaluator<Point> {
        private Point controllPoint;

        public BezierEvaluator1(Point controllPoint) {
            this.controllPoint = controllPoint;
        }

        @Override

        public Point evaluate(float t, Point startValue, Point endValue) {
            int x = (int) ((1 - t) * (1 - t) * startValue.x + 2 * t * (1 - t) * controllPoint.x + t * t * endValue.x);
            int y = (int) ((1 - t) * (1 - t) * startValue.y + 2 * t * (1 - t) * controllPoint.y + t * t * endValue.y);
            return new Point(x, y);
        }
    }
}
