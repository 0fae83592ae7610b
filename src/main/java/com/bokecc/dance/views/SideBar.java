/*
 * Vertical index strip that draws the LETTERS labels in equal rows and turns touch positions into
 * a letter. A touch maps its y coordinate to a row, notifies the listener, fills an optional
 * overlay TextView and sets selectedIndex so the next draw highlights that row. onDraw clears
 * selectedIndex after each pass. The highlight therefore lasts one draw, and a later move within
 * the same row can report the same letter again.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bokecc.dance.R;

/**
 * 侧边栏
 *
 */
public class SideBar extends View {
    /**
     * Public, static and not final; both the row count and the hit mapping follow its length,
     * which is 28 labels here.
     */
    public static String[] LETTERS = {"*", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener touchingLetterListener;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedIndex = -1;
    // 字母的画笔
    private Paint paint = new Paint();
    private TextView textView;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置文本框
     *
     * @param tv
     */
    public void setTextView(TextView tv) {
        this.textView = tv;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 获取高度
        int height = getHeight();
        // 获取宽度
        int width = getWidth();
        // 获取每一个字母的高度
        float itemHeight = height * 1.0f / LETTERS.length;
        // 绘制每一个字母,循环赋值
        for (int i = 0; i < LETTERS.length; i++) {
            // Paint settings are reapplied on each pass because the reset at the end of the loop
            // clears them.
            paint.setColor(getResources().getColor(R.color.c_666666));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(22.0f);
            if (i == selectedIndex) {
                paint.setColor(getResources().getColor(R.color.c_ff9800));
                paint.setFakeBoldText(true);
            }
            // 计算向左平移的像素
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // 计算字母平移的距离并且绘制字母
            float yPos = itemHeight * i + itemHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // 初始化
            paint.reset();
        }
        selectedIndex = -1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 实现当手指在移动中监听事件
        // 获取手指的动作
        int action = event.getAction();
        // 获取手指目前触碰的位置
        float positionY = event.getY();
        // 上一次选中的位置
        int oldIndex = selectedIndex;
        OnTouchingLetterChangedListener listener = this.touchingLetterListener;
        // 计算触碰的位置为集合的那一位置
        int indexPosition = (int) (positionY / getHeight() * LETTERS.length);
        // 判断当触碰为按下或者移动手指时进行操作
        switch (action) {
            case MotionEvent.ACTION_UP:  //当手指为松开时触发
                setBackgroundColor(0xffffffff);
                invalidate();
                // 判断文本框是否有实例
                if (textView != null) {
                    // 隐藏字母框
                    textView.setVisibility(View.INVISIBLE);
                }
                break;

            // There is no break here: moves fall into default, which also handles ACTION_DOWN and
            // any other action.
            case MotionEvent.ACTION_MOVE:  // 当手指为移动时触发

            default:
                // 设置白色背景
                setBackgroundColor(0xffffffff);
                if (oldIndex != indexPosition) {
                    // Rejects rows past the end, such as a y at or beyond the view height.
                    if (indexPosition >= 0 && indexPosition < LETTERS.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(LETTERS[indexPosition]);
                        }
                        if (textView != null) {
                            textView.setText(LETTERS[indexPosition]);
                            textView.setVisibility(VISIBLE);
                        }
                        selectedIndex = indexPosition;
                        invalidate();
                    }
                }
                break;
        }
        // Consuming every event here means this view's onTouchEvent and click handling never run.
        return true;
    }

    /**
     * 设置接口
     *
     * @param listener
     */
    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.touchingLetterListener = listener;
    }

    /**
     * 字母变化的接口
     */
    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }
}
