/*
 * Draws one filled circle whose bottom edge sits on the view's bottom edge and whose radius is
 * about 2.25 times half the view width, so only a shallow arc of it falls inside the view. The
 * paint starts transparent, so nothing is visible until setColor supplies a color and requests a
 * redraw.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * 首页特殊定制
 */
public class HomeArcBgView extends View {
    public HomeArcBgView(Context context) {
        super(context);
        initPaint();
    }

    public HomeArcBgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public HomeArcBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    Paint paint;
    public void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(@ColorInt int color){
        paint.setColor(color);
        invalidate();
    }

    int viewWidth,viewHeight;
    float arcRadius;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // The radius is derived from the width alone. For example, a width of 300 gives a
        // half-width of 150 and a radius of about 338.
        arcRadius = 2.2533333f * (viewWidth / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The center's y is viewHeight minus the radius, so the circle's lowest point touches the
        // bottom edge and only its lower cap is drawn. For example, height 200 and radius 338 put
        // the center at -138. viewWidth / 2 is integer division.
        canvas.drawCircle(viewWidth / 2,viewHeight - arcRadius,arcRadius,paint);
    }
}
