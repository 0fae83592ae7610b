/*
 * Animator evaluator that moves a PointF along a cubic Bézier curve from the animation's start
 * point to its end point, bent by two control points fixed at construction.
 */
package com.bokecc.live.helper;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {

    private PointF control1, control2;

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (PointF) startValue, (PointF) endValue);
    }

    public BezierEvaluator(PointF control1, PointF control2) {
        this.control1 = control1;
        this.control2 = control2;
    }

    /**
     * 三阶贝塞尔曲线: B(t)=P0*u³ + 3 * P1 * t * u² + 3 * P2 * u * t² + P3 * t³，其中 u = 1 - t
     */
    public PointF interpolate(float t, PointF startValue, PointF endValue) {
        // At t = 0 the result is the start value and at t = 1 the end value; at t = 0.5 the four
        // weights are 1/8, 3/8, 3/8 and 1/8.
        float u = 1f - t;
        PointF point = new PointF();
        point.x = u * u * u * startValue.x
                + 3 * u * u * t * control1.x
                + 3 * u * t * t * control2.x
                + t * t * t * endValue.x;
        point.y = u * u * u * startValue.y
                + 3 * u * u * t * control1.y
                + 3 * u * t * t * control2.y
                + t * t * t * endValue.y;
        return point;
    }
}
