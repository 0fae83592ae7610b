/*
 * Hosts on-screen editable texts that the user drags with one finger and rotates and scales with
 * two. addText clears the layout, builds an EditText tagged with a Long time value, attaches a
 * touch listener to it, and records a TextParams snapshot in textParamsList at the same index as
 * the view in editTexts. Touches on the EditText go to its listener, which drags, pinches and taps
 * it. Touches on the layout itself go to onTouchEvent, which pinches the text whose stored center
 * is nearest the fingers, reports horizontal swipes and ends editing on a tap. Both paths share
 * the pointer ids, rotation, scale, size and lastMotionEvent fields, and they refresh the snapshot
 * when a finger lifts.
 */
package com.bokecc.tinyvideo.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.tinyvideo.model.TextStyle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 承载可编辑文字的布局，支持文字的移动、旋转和缩放。
 */

public class AddTextViewLayout extends RelativeLayout {

    /**
     * Receives touch-up, swipe, moved and empty-text notifications; every call site checks it for
     * null, so leaving it unset is allowed.
     */
    private TouchCallback callback;
    private String logTag = "AddTextViewLayout";
    /**
     * Finger positions captured when the second finger goes down: touch* for the layout's own
     * pinch, listener* for a pinch on the EditText. Rotation during the pinch is measured against
     * the line between them.
     */
    private float touchX1, touchY1, touchX2, touchY2, listenerX1, listenerY1, listenerX2, listenerY2;
    /**
     * moveOffset* holds the finger's offset from the text's top-left during a one-finger drag, and
     * pivotOffset* holds the two-finger midpoint's offset, so the text keeps its place relative to
     * the fingers.
     */
    float touchOffsetX, touchOffsetY, moveOffsetX, moveOffsetY, midOffsetX, midOffsetY, pivotOffsetX, pivotOffsetY;
    /**
     * tapPending and stillInPlace together decide whether a touch on the text was a tap;
     * singleTouch marks a layout gesture that never got a second finger; moveEnabled allows
     * one-finger drag until a second finger arrives.
     */
    private boolean tapPending, singleTouch, moveEnabled;
    private boolean stillInPlace = true;
    private float downX, downY;
    /**
     * Index into editTexts of the text picked by the last layout pinch, used to save that text's
     * params when a finger lifts.
     */
    private int nearestIndex = 0;
    /**
     * Pointer ids of the first and second fingers, with -1 meaning no finger is tracked; the
     * listener* pair belongs to touches on the EditText.
     */
    private int pointerId1, pointerId2, listenerPointerId1, listenerPointerId2;
    /**
     * Finger distance at the last applied scale step, so each step scales by the ratio since then
     * rather than since the pinch began.
     */
    private float pinchSpacing = 0;
    private float moveStartX, moveStartY;
    private int viewWidth, viewHeight;
    private float viewX, viewY;
    private Context context;
    /**
     * editTexts and textParamsList are appended together and indexed in parallel: entry i of
     * textParamsList describes view i of editTexts.
     */
    private List<EditText> editTexts;
    private List<TextParams> textParamsList;
    /**
     * Scratch list of each text's distance from the pinch midpoint, refilled on every layout
     * pinch.
     */
    private List<Double> pointerDistances;
    /**
     * The text that gestures act on; it is reassigned by addText, by the nearest-text search and
     * by each touch on a text.
     */
    private EditText currentEditText;
    /**
     * rotationAngle and scaleFactor hold the latest pinch angle and step ratio; currentTextSize is
     * the size that each scale step multiplies and passes to setTextSize as sp.
     */
    private float rotationAngle, scaleFactor, currentTextSize = 0;
    /**
     * Pixel size of 1sp on this device, set by initTextSize; dividing a pixel size by it gives sp.
     */
    private double defaultTextSize = 1;
    /**
     * Stored rotation of the picked text, added to the pinch angle so a new layout pinch continues
     * from where the text was left.
     */
    private float defaultRotation;
    /**
     * The event most recently passed to onTouchEvent; the EditText listener reads layout
     * coordinates from it.
     */
    private MotionEvent lastMotionEvent;


    /**
     * Only one callback is kept; a second call replaces the first.
     */
    public void setMyAddTextViewTouchCallBack(TouchCallback myTouchCallback) {
        this.callback = myTouchCallback;
    }


    public AddTextViewLayout(Context context) {
        this(context, null);
    }

    public AddTextViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both helpers below need context, so it is stored before they run.
     */
    public AddTextViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initTextSize();
        initViews();
    }

    /**
     * TextView.setTextSize(float) takes sp and getTextSize returns pixels, so this yields pixels
     * per sp. At a scale of 3, defaultTextSize becomes 3.0 and a 60px text is recorded as 20.
     */
    private void initTextSize() {
        TextView textView = new TextView(context);
        textView.setTextSize(1.0f);
        defaultTextSize = textView.getTextSize();
    }


    /**
     * Counts the texts registered by addText; clearAll resets it to 0.
     */
    public int getViewSize() {
        return editTexts.size();
    }

    /**
     * Returns the internal list itself, so changes made by callers also change what the gestures
     * see, including its index pairing with textParamsList.
     */
    public List<EditText> getEdtList() {
        return editTexts;
    }

    /**
     * -1 marks every pointer slot as free. A hidden placeholder EditText is added so
     * currentEditText is non-null before the first addText; clearAll later removes it from the
     * layout.
     */
    private void initViews() {
        pointerId1 = -1;
        pointerId2 = -1;
        listenerPointerId1 = -1;
        listenerPointerId2 = -1;
        editTexts = new ArrayList<>();
        textParamsList = new ArrayList<>();
        pointerDistances = new ArrayList<>();
        currentEditText = new EditText(context);
        currentEditText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT));
        currentEditText.setVisibility(GONE);
        addView(currentEditText);
    }

    /**
     * Handles gestures that start on the layout rather than on a text: a two-finger pinch rotates
     * and scales the text nearest the fingers, a short tap ends editing, and a longer horizontal
     * stroke is reported as a swipe. It returns true in every case so the layout keeps receiving
     * the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Stored so the EditText listener can read positions in this layout's coordinates.
        lastMotionEvent = motionEvent;

        // Seeds the size on the first touch if nothing has set it yet.
        if (currentTextSize == 0 && currentEditText != null) {
            this.currentTextSize = currentEditText.getTextSize();

        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Assumed single-finger until a second finger goes down; only single-finger
                // gestures count as taps or swipes on ACTION_UP.
                singleTouch = true;
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                moveStartX = motionEvent.getX();
                moveStartY = motionEvent.getY();
                pointerId1 = motionEvent.getPointerId(motionEvent.getActionIndex());
                //现在这个currentEditText是动态的，要小心。
                if (currentEditText != null) {
                    viewWidth = currentEditText.getWidth();
                    viewHeight = currentEditText.getHeight();
                    viewX = currentEditText.getX();
                    viewY = currentEditText.getY();

                    // Offsets are taken only when the down point lies inside the text's unrotated
                    // bounds.
                    if (motionEvent.getX() <= viewX + viewWidth && motionEvent.getX() >= viewX && motionEvent.getY() <= viewY + viewHeight && motionEvent.getY() >= viewY) {
                        touchOffsetX = motionEvent.getX() - viewX;
                        touchOffsetY = motionEvent.getY() - viewY;
                    }
                }

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Cleared so lifting after a pinch is not read as a tap or swipe.
                singleTouch = false;
                //第二个点击的手指
                pointerId2 = motionEvent.getPointerId(motionEvent.getActionIndex());
                touchX1 = motionEvent.getX(motionEvent.findPointerIndex(pointerId1));
                touchY1 = motionEvent.getY(motionEvent.findPointerIndex(pointerId1));
                //第二个的坐标
                touchX2 = motionEvent.getX(motionEvent.findPointerIndex(pointerId2));
                touchY2 = motionEvent.getY(motionEvent.findPointerIndex(pointerId2));

                if (textParamsList != null && !textParamsList.isEmpty()) {
                    //位置和视图有关系
                    //计算第一次两个手指中点和视图的中点距离
                    pointerDistances.clear();
                    // Distances from the fingers' midpoint to every stored text center;
                    // pointerDistances[i] belongs to textParamsList[i] and, by the pairing rule,
                    // to editTexts[i].
                    for (int i = 0; i < textParamsList.size(); i++) {
                        double distance = distanceBetweenPoints(midPoint((int) touchX2, (int) touchY2, (int) touchX1, (int) touchY1), textParamsList.get(i).getMidPoint());
                        pointerDistances.add(distance);
                    }

                    //加下面防空
                    if (editTexts != null && !editTexts.isEmpty()) {

                        //找到最近的一个
                        double nearest = pointerDistances.get(0);
                        int index = 0;
                        // Linear search for the smallest distance; on ties the earlier index wins
                        // because only a strictly smaller value replaces it. For distances 80, 35,
                        // 35 the result is index 1.
                        for (int i = 1; i < pointerDistances.size(); i++) {
                            if (nearest > pointerDistances.get(i)) {
                                nearest = pointerDistances.get(i);
                                index = i;
                            }
                        }

                        currentEditText = null;
                        // The nearest text becomes the gesture target, and nearestIndex remembers
                        // it for saving on ACTION_POINTER_UP.
                        currentEditText = editTexts.get(index);
                        nearestIndex = index;


                        //计算两指中点相对视图位置的偏移
                        midOffsetX = midPoint((int) touchX2, (int) touchY2, (int) touchX1, (int) touchY1).x
                                - currentEditText.getX();
                        midOffsetY = midPoint((int) touchX2, (int) touchY2, (int) touchX1, (int) touchY1).y
                                - currentEditText.getY();

                        // Baseline spacing for scaling; then the text's stored scale, size and
                        // rotation are loaded so this pinch starts from them.
                        pinchSpacing = pointerSpacing(motionEvent, pointerId1, pointerId2);
                        setEditTextParams(findTextParams(currentEditText));
                    }
                }
                break;

            // Losing the second finger ends the pinch: pointerId2 is reset so ACTION_MOVE stops
            // rotating and scaling, and the picked text's current rotation and last scale ratio
            // are written back to its params.
            case MotionEvent.ACTION_POINTER_UP:
                //变成一个手指抬起
                pointerId2 = -1;
                //现在我找到了currentEditText，拿到了
                if (editTexts != null && !editTexts.isEmpty())
                    updateTextParams(editTexts.get(nearestIndex), rotationAngle, scaleFactor);

                break;

            case MotionEvent.ACTION_MOVE:
                if (currentEditText != null) {

                    // The pinch only runs while both fingers are tracked.
                    if (pointerId1 != -1 && pointerId2 != -1) {
                        float x1 = motionEvent.getX(motionEvent.findPointerIndex(pointerId1));
                        float y1 = motionEvent.getY(motionEvent.findPointerIndex(pointerId1));
                        float x2 = motionEvent.getX(motionEvent.findPointerIndex(pointerId2));
                        float y2 = motionEvent.getY(motionEvent.findPointerIndex(pointerId2));

                        //以两指按下时的连线为基准计算转动角度
                        rotationAngle = angleBetweenLines(touchX2, touchY2, touchX1, touchY1, x2, y2, x1, y1);

                        // The angle is relative to the finger line at the second finger's down, so
                        // the stored rotation is added to continue from the text's previous angle.
                        // A text at 30° turned 15° clockwise by the fingers is set to 45°.
                        rotationAngle += defaultRotation;

                        currentEditText.setRotation(rotationAngle);

                        float newDistance = pointerSpacing(motionEvent, pointerId1, pointerId2);
                        // scaleFactor is the ratio to the last applied spacing. The text is
                        // rescaled only when the fingers moved apart or together by more than 1px,
                        // and the baseline then moves to the new spacing. From 200px to 210px the
                        // ratio is 1.05, so a size of 20 becomes 21 and the baseline becomes 210.
                        scaleFactor = newDistance / pinchSpacing;
                        if (newDistance > pinchSpacing + 1) {
                            scaleText(scaleFactor);
                            pinchSpacing = newDistance;
                        }
                        if (newDistance < pinchSpacing - 1) {
                            scaleText(scaleFactor);
                            pinchSpacing = newDistance;
                        }

                    }

                }
                break;

            case MotionEvent.ACTION_UP:
                // Handles a gesture that never had a second finger: under 10px of travel is a tap,
                // and anything longer is a possible swipe.
                if (singleTouch) {
                    double distance = distanceBetween(downX, downY, motionEvent.getX(), motionEvent.getY());
                    // A tap on the layout ends editing: focus and cursor go, the keyboard is
                    // hidden, and an empty text is removed with the layout cleared.
                    if (distance < 10) {
                        //手指离开屏幕时，取消光标
                        currentEditText.clearFocus();
                        currentEditText.setCursorVisible(false);

                        setSoftInputVisible(currentEditText,false);

                        //如果为空，通知回调并清空
                        removeIfEmpty();

                    } else {
                        // Only mostly-horizontal strokes are reported, 0 for left-to-right and 1
                        // for right-to-left. From (100,200) to (300,230), |dx| 200 beats |dy| 30
                        // and x grew, so onSwipe(0) fires; a mostly vertical stroke reports
                        // nothing.
                        if (callback != null) {
                            //横向移动大于垂直移动
                            if (Math.abs(downX - motionEvent.getX()) > Math.abs(downY - motionEvent.getY())) {
                                if (downX < motionEvent.getX()) {
                                    Log.d(logTag, "你应该是在右滑吧");
                                    callback.onSwipe(0);
                                } else {
                                    Log.d(logTag, "你应该是在左滑吧");
                                    callback.onSwipe(1);
                                }
                            }
                        }

                    }
                }
                // The first finger is released in every case, tap or not.
                pointerId1 = -1;

                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops both fingers so a later ACTION_MOVE cannot pinch with
                // stale ids.
                pointerId1 = -1;
                pointerId2 = -1;
                break;
        }

        return true;

    }

    /**
     * setBackground needs API 16, hence the annotation; the bitmap replaces any previous
     * background.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackGroundBitmap(Bitmap bitmap) {
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }


    /**
     * Removes every child view, including the placeholder and the current text, and empties all
     * three lists; currentEditText keeps pointing at the removed view.
     */
    public void clearAll() {

        removeAllViews();
        pointerDistances.clear();
        editTexts.clear();
        textParamsList.clear();
    }


    /**
     * Relies on currentEditText being non-null. When its text is empty the callback is told first
     * and everything is cleared afterwards, so the callback runs while the views are still
     * attached.
     */
    public void removeIfEmpty() {
        String content = currentEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            if (callback != null) {
                callback.onTextEmpty();
            }
            clearAll();
        }
    }

    /**
     * Euclidean distance between two pointers looked up by id. If an id is not in the event, its
     * index is -1 and reading it can throw; any exception is printed and 0 is returned.
     */
    private float pointerSpacing(MotionEvent motionEvent, int pointerId1, int pointerId2) {
        double distance = 0.0d;
        try {
            int index1 = motionEvent.findPointerIndex(pointerId1);
            int index2 = motionEvent.findPointerIndex(pointerId2);
            float x = motionEvent.getX(index1) - motionEvent.getX(index2);
            float y = motionEvent.getY(index1) - motionEvent.getY(index2);
            distance = Math.sqrt((x * x) + (y * y));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return (float) distance;
    }

    /**
     * Distance between integer points, used to rank texts by how close their stored centers are to
     * the pinch midpoint.
     */
    private double distanceBetweenPoints(Point point1, Point point2) {
        double dx = point1.x - point2.x;
        double dy = point1.y - point2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Float variant used for the tap and swipe thresholds, which compare against the down
     * position.
     */
    private double distanceBetween(float x1, float y1, float x2, float y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return Math.sqrt(dx * dx + dy * dy);
    }


    /**
     * Measurement and layout are left to RelativeLayout; texts are placed by setX and setY rather
     * than by layout rules.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Snapshot of one text's state, keyed by the EditText's tag as a string. textSize is in sp,
     * midPoint is the unrotated center used for the nearest-text search, and rotation and scale
     * are what a later layout pinch resumes from. updateTextParams replaces snapshots whole rather
     * than editing them.
     */
    public class TextParams {
        private String tag;
        private float textSize;
        private Point midPoint;
        private float rotation;
        private float scale;
        private String content;
        private int width, height;
        private float x, y;
        private int textColor;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public float getTextSize() {
            return textSize;
        }

        public void setTextSize(float textSize) {
            this.textSize = textSize;
        }

        public Point getMidPoint() {
            return midPoint;
        }

        public void setMidPoint(Point midPoint) {
            this.midPoint = midPoint;
        }

        public float getRotation() {
            return rotation;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        /**
         * Lists every field, including those with no getter.
         */
        @Override
        public String toString() {
            return "TextViewParams{" +
                    "tag='" + tag + '\'' +
                    ", textSize=" + textSize +
                    ", midPoint=" + midPoint +
                    ", rotation=" + rotation +
                    ", scale=" + scale +
                    ", content='" + content + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", x=" + x +
                    ", y=" + y +
                    ", textColor=" + textColor +
                    '}';
        }
    }

    /**
     * Events sent out of the layout: onTouchUp when a finger leaves a text, onSwipe with 0 for a
     * rightward and 1 for a leftward stroke, onTextMoved after each drag or pinch step on a text,
     * and onTextEmpty just before an empty text is cleared away.
     */
    public interface TouchCallback {
        void onTouchUp();

        void onSwipe(int direction);

        void onTextMoved(TextView textView);

        void onTextEmpty();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    /**
     * Finds the snapshot whose tag matches the view's and replaces it with a fresh one built from
     * the view's current size, center, position, text and color, plus the given rotation (alpha)
     * and scale. It also sets currentTextSize to the view's size in sp, so the next scale step
     * starts from the real size. If no tag matches, the list is left as is.
     */
    private void updateTextParams(EditText editText, float alpha, float scale) {

        for (int i = 0; i < textParamsList.size(); i++) {

            TextParams textParams = new TextParams();
            // Tags compare as strings; a Long tag stringifies the same way here as in
            // addTextParams.
            if (editText.getTag().toString().equals(textParamsList.get(i).getTag())) {
                textParams.setRotation(alpha);
                textParams.setTextSize((float) (editText.getTextSize() / defaultTextSize));
                textParams.setMidPoint(getViewCenter(editText));
                textParams.setScale(scale);
                currentTextSize = (float) (editText.getTextSize() / defaultTextSize);
                textParams.setWidth(editText.getWidth());
                textParams.setHeight(editText.getHeight());
                textParams.setX(editText.getX());
                textParams.setY(editText.getY());
                textParams.setTag(textParamsList.get(i).getTag());
                textParams.setContent(editText.getText().toString());
                textParams.setTextColor(editText.getCurrentTextColor());

                //将它放到对应的编号位置上面去。
                textParamsList.set(i, textParams);

                // Only the first match is replaced; tags are expected to be unique.
                break;
            }
        }
    }

    /**
     * Builds the first snapshot for a new text at scale 1, and the cast requires a Long tag. When
     * called from addText the view is not laid out yet, so width and height are 0 and the recorded
     * center equals its x and y.
     */
    private void addTextParams(TextView textView) {
        if (textView == null) {
            return;
        }

        TextParams textParams = new TextParams();
        textParams.setRotation(0);

        textParams.setTextSize((float) (textView.getTextSize() / defaultTextSize));
        textParams.setX(textView.getX());
        textParams.setY(textView.getY());
        textParams.setWidth(textView.getWidth());
        textParams.setHeight(textView.getHeight());
        textParams.setContent(textView.getText().toString());
        textParams.setMidPoint(getViewCenter(textView));
        textParams.setScale(1);
        textParams.setTag(String.valueOf((long) textView.getTag()));
        // The rotation finally recorded is the current rotationAngle field, which takes the place
        // of the 0 set above.
        textParams.setRotation(rotationAngle);
        textParams.setTextColor(textView.getCurrentTextColor());

        textParamsList.add(textParams);
    }

    /**
     * Linear search by tag that returns null when no snapshot matches; the cast requires a Long
     * tag.
     */
    private TextParams findTextParams(EditText editText) {
        for (int i = 0; i < textParamsList.size(); i++) {
            if (textParamsList.get(i).getTag().equals(String.valueOf((long) editText.getTag()))) {
                return textParamsList.get(i);
            }
        }
        return null;
    }

    /**
     * Loads a snapshot into the gesture state; defaultRotation keeps the starting angle so
     * ACTION_MOVE can add each pinch's relative angle to it. Expects a non-null snapshot.
     */
    private void setEditTextParams(TextParams textViewParams) {
        scaleFactor = textViewParams.getScale();
        currentTextSize = textViewParams.getTextSize();
        rotationAngle = textViewParams.getRotation();
        defaultRotation = rotationAngle;
        Log.d(logTag, "defaultAngle " + defaultRotation);
    }

    /**
     * Integer midpoint; the division truncates toward zero, so (3,5) and (4,6) give (3,5).
     */
    private Point midPoint(int x1, int y1, int x2, int y2) {
        return new Point((x1 + x2) / 2, (y1 + y2) / 2);
    }

    /**
     * Center from position plus half the size in whole pixels: a view at (10,20) sized 101x50
     * gives (60,45). Rotation about the default central pivot does not move this point, and a null
     * view gives (0,0).
     */
    private Point getViewCenter(View editText) {
        Point point = new Point();
        if (editText == null) {
            point.set(0, 0);
        } else {
            float x1 = editText.getX();
            float y1 = editText.getY();

            point.set((int) (x1 + editText.getWidth() / 2), (int) (y1 + editText.getHeight() / 2));
        }
        return point;
    }


    /**
     * Multiplies the tracked size by the step ratio and applies it in sp, then caps the width at
     * one sample glyph plus horizontal padding, so a scaled text wraps to one character per line.
     * At size 20 and a ratio of 0.9 the new size is 18.
     */
    private void scaleText(float scale) {
        currentTextSize = currentTextSize * scale;
        currentEditText.setTextSize(currentTextSize);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);

        float textWidth = currentEditText.getPaint().measureText("好");
        currentEditText.setMaxWidth((int) textWidth + currentEditText.getPaddingLeft() + currentEditText.getPaddingRight());


    }


    /**
     * Shows the keyboard for the view with SHOW_FORCED, or hides it using the view's window token.
     */
    private void setSoftInputVisible(final View view, final boolean isShow) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } else {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Angle between the vectors from the second to the first point of each pair, in degrees within
     * -180..180, negated so that a clockwise turn on screen (y grows downward) comes out positive,
     * matching View.setRotation. With the first line horizontal and the second pointing straight
     * down, atan2 gives 0 and 90, the difference is -90, and 90 is returned.
     */
    private float angleBetweenLines(float fX1, float fY1, float fX2, float fY2, float sX1, float sY1, float sX2, float sY2) {
        float angle1 = (float) Math.atan2((fY1 - fY2), (fX1 - fX2));
        float angle2 = (float) Math.atan2((sY1 - sY2), (sX1 - sX2));

        // % 360 keeps the sign, so the two checks below fold the result into -180..180; a raw -270
        // becomes 90.
        float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;
        if (angle < -180.f) angle += 360.0f;
        if (angle > 180.f) angle -= 360.0f;

        return -angle;
    }


    /**
     * Forwards the style's fourteen getters positionally into addText after the view and text, so
     * their order must match addText's parameter list exactly.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void addTextFromModel(EditText editText, String text, TextStyle style) {

        addText(editText, text, style.getOffsetX(), style.getOffsetY(), style.getStrokeColor(), style.getTextSize(), style.getMaxLines(), style.getTextColor(), style.getStrokeWidth(), style.getShadowRadius(),
                style.getPaddingLeft(), style.getPaddingTop(), style.getPaddingRight(), style.getPaddingBottom(), style.getTypeface(), style.isVisible());

    }

    /**
     * Adds a new editable text, or fills an existing EditText.
     *
     * @param editText           EditText for reusing, null to create a new one
     * @param text               text string
     * @param offsetX            x offset
     * @param offsetY            y offset
     * @param textColor          color resource, a raw color when reusing an EditText
     * @param textSize           text size, 0 for the default(20)
     * @param rotation           rotation
     * @param backgroundDrawable drawable resource, -1 for no background
     * @param cursorDrawable     cursor drawable
     * @param maxLines           1 limits the width to a single character
     * @param paddingLeft        left padding in dp
     * @param paddingTop         top padding in dp
     * @param paddingRight       right padding in dp
     * @param paddingBottom      bottom padding in dp
     * @param typeface           can be null
     * @param hasShadow          set shadowLayer:radius(2.5),dx(0),dy(2),color(black)
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void addText(EditText editText, String text, float offsetX, float offsetY, int textColor, float textSize, float rotation, int backgroundDrawable, int cursorDrawable, int maxLines, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, Typeface typeface, boolean hasShadow) {

        //先清空已有的文字
        clearAll();

        // clearAll ran first. Text already typed into the previous view is still held by
        // currentEditText, and if it is non-empty it replaces the given text.
        if (editText == null) {
            if (textSize == 0) textSize = 20;
            if (currentEditText != null && !TextUtils.isEmpty(currentEditText.getText().toString())) {
                text = currentEditText.getText().toString();
            }
            currentEditText = new EditText(context);
            currentEditText.setTag(System.currentTimeMillis());
            currentEditText.setText(text);
            currentEditText.setTextSize(textSize);
            currentEditText.setTextColor(context.getResources().getColor(textColor));
            currentEditText.setRotation(rotation);
            if (typeface != null) {
                currentEditText.setTypeface(typeface);
            }

            // With a background image the text is a single line of at most 9 characters sized to
            // its content; without one it spans the layout's width and may wrap.
            if (backgroundDrawable != -1) {
                currentEditText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                currentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                currentEditText.setSingleLine(true);
                currentEditText.setBackground(new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), backgroundDrawable)));
            } else {
                currentEditText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT));
                currentEditText.setSingleLine(false);

                currentEditText.setBackground(null);
            }


            // The cast requires the context to be an Activity; density converts the dp paddings to
            // pixels.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);

            //宽度计算。
            float textWidth = currentEditText.getPaint().measureText("好");
            // Width limit in pixels: one sample glyph wide for maxLines 1, which forces one
            // character per line and turns off the single-line setting above; otherwise nine
            // glyphs wide. With a 60px glyph, 10dp side paddings and density 3, that is 120px or
            // 600px.
            if (maxLines == 1) {
                currentEditText.setSingleLine(false);

                currentEditText.setMaxWidth((int) (textWidth + (paddingLeft + paddingRight) * dm.density));

            } else {

                int maxLine = (int) (textWidth * 9 + (paddingLeft + paddingRight) * dm.density);
                currentEditText.setMaxWidth(maxLine);
            }

            // Paddings are given in dp and converted here, truncated to whole pixels.
            currentEditText.setPadding(
                    (int) (paddingLeft * dm.density),
                    (int) (paddingTop * dm.density),
                    (int) (paddingRight * dm.density),
                    (int) (paddingBottom * dm.density)

            );


            currentEditText.requestFocus();

            if (hasShadow) {
                currentEditText.setShadowLayer(2.5f, 0, 2, context.getResources().getColor(R.color.black));
            }
            //看得到光标了
            currentEditText.setCursorVisible(true);
            setSoftInputVisible(currentEditText,true);
            try {
                // The cursor drawable is set through TextView's private mCursorDrawableRes field;
                // if the field is missing or inaccessible, the error is printed and the default
                // cursor stays.
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(currentEditText, cursorDrawable);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }


            currentEditText.setGravity(Gravity.CENTER);

            // The view is not laid out yet, so its width and height are 0 and this places its
            // top-left corner at the offset.
            currentEditText.setX(offsetX - currentEditText.getWidth());
            currentEditText.setY(offsetY - currentEditText.getHeight());

            // Handles touches on the text itself. One finger drags it, and two fingers move,
            // rotate and scale it around their midpoint. A touch that moved no more than 2px and
            // never got a second finger reopens editing on release.
            currentEditText.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    EditText editText = ((EditText) view);
                    // Whichever text is touched becomes the gesture target.
                    currentEditText = editText;
                    int action = motionEvent.getAction();

                    switch (action & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // Assume a tap until movement or a second finger proves otherwise.
                            tapPending = true;
                            stillInPlace = true;
                            downX = motionEvent.getX();
                            downY = motionEvent.getY();
                            //找到手指
                            listenerPointerId1 = motionEvent.getPointerId(motionEvent.getActionIndex());
                            viewWidth = currentEditText.getWidth();
                            viewHeight = currentEditText.getHeight();

                            // Positions come from lastMotionEvent in layout coordinates, not from
                            // this event, whose coordinates are local to the text. The offset
                            // keeps the grab point under the finger: grabbed at (300,400) with the
                            // text at (250,380), the offset is (50,20), and a finger at (320,430)
                            // places the text at (270,410).
                            if (lastMotionEvent != null) {
                                moveOffsetX = lastMotionEvent.getX() - currentEditText.getX();
                                moveOffsetY = lastMotionEvent.getY() - currentEditText.getY();
                            }
                            moveEnabled = true;


                            break;

                        case MotionEvent.ACTION_POINTER_DOWN:

                            // The finger line, its midpoint's offset from the text and the finger
                            // spacing are recorded as baselines, and one-finger dragging is
                            // switched off while two fingers are down.
                            if (lastMotionEvent != null) {
                                tapPending = false;
                                stillInPlace = false;
                                listenerPointerId2 = motionEvent.getPointerId(motionEvent.getActionIndex());
                                // Pointer indexes come from this event but are applied to
                                // lastMotionEvent.
                                listenerX1 = lastMotionEvent.getX(motionEvent.findPointerIndex(listenerPointerId1));
                                listenerY1 = lastMotionEvent.getY(motionEvent.findPointerIndex(listenerPointerId1));
                                listenerX2 = lastMotionEvent.getX(motionEvent.findPointerIndex(listenerPointerId2));
                                listenerY2 = lastMotionEvent.getY(motionEvent.findPointerIndex(listenerPointerId2));

                                moveEnabled = false;

                                pivotOffsetX = midPoint((int) listenerX2, (int) listenerY2, (int) listenerX1, (int) listenerY1).x
                                        - currentEditText.getX();
                                pivotOffsetY = midPoint((int) listenerX2, (int) listenerY2, (int) listenerX1, (int) listenerY1).y
                                        - currentEditText.getY();
                                pinchSpacing = pointerSpacing(motionEvent, listenerPointerId1, listenerPointerId2);

                            }
                            break;

                        // Saving on each finger lift records the rotation and last scale ratio
                        // left by the pinch.
                        case MotionEvent.ACTION_POINTER_UP:
                            listenerPointerId2 = -1;
                            updateTextParams(editText, rotationAngle, scaleFactor);


                            break;

                        case MotionEvent.ACTION_UP:

                            // The callback hears every release, whether or not it was a tap.
                            if (callback != null) {
                                callback.onTouchUp();
                            }

                            listenerPointerId1 = -1;
                            updateTextParams(editText, rotationAngle, scaleFactor);

                            // Only a touch that stayed within 2px and never had a second finger
                            // reopens editing with the cursor and keyboard.
                            if (tapPending && stillInPlace) {
                                currentEditText.requestFocus();

                                currentEditText.setCursorVisible(true);
                                setSoftInputVisible(currentEditText,true);
                            }

                            break;

                        case MotionEvent.ACTION_CANCEL:
                            // Cancellation drops both finger ids without saving the snapshot.
                            listenerPointerId1 = -1;
                            listenerPointerId2 = -1;
                            break;


                        case MotionEvent.ACTION_MOVE:

                            // One-finger drag: the text follows the layout position minus the grab
                            // offset.
                            if (moveEnabled && lastMotionEvent != null) {

                                currentEditText.setX(lastMotionEvent.getX() - moveOffsetX);
                                currentEditText.setY(lastMotionEvent.getY() - moveOffsetY);

                                if (callback != null) {
                                    callback.onTextMoved(currentEditText);
                                }

                            }

                            // Moving more than 2px from the down point, measured in this event's
                            // coordinates, rules out the tap.
                            if (distanceBetween(downX, downY, motionEvent.getX(), motionEvent.getY()) > 2) {
                                stillInPlace = false;
                            }
                            // Two-finger gesture: the midpoint keeps its recorded offset from the
                            // text, and the rotation is the angle between the finger line now and
                            // at the second finger's down. Scaling follows the same more-than-1px
                            // step rule as the layout pinch.
                            if (listenerPointerId1 != -1 && listenerPointerId2 != -1) {

                                if (lastMotionEvent != null) {

                                    float x1 = lastMotionEvent.getX(motionEvent.findPointerIndex(listenerPointerId1));
                                    float y1 = lastMotionEvent.getY(motionEvent.findPointerIndex(listenerPointerId1));
                                    //刷新位置
                                    float x2 = lastMotionEvent.getX(motionEvent.findPointerIndex(listenerPointerId2));
                                    float y2 = lastMotionEvent.getY(motionEvent.findPointerIndex(listenerPointerId2));


                                    currentEditText.setX(midPoint((int) x2, (int) y2, (int) x1, (int) y1).x - pivotOffsetX);
                                    currentEditText.setY(midPoint((int) x2, (int) y2, (int) x1, (int) y1).y
                                            - pivotOffsetY);

                                    rotationAngle = angleBetweenLines(listenerX2, listenerY2, listenerX1, listenerY1, x2, y2, x1, y1);
                                    currentEditText.setRotation(rotationAngle);


                                    float distance = pointerSpacing(motionEvent, listenerPointerId1, listenerPointerId2);
                                    scaleFactor = distance / pinchSpacing;
                                    if (distance > pinchSpacing + 1) {
                                        scaleText(scaleFactor);
                                        pinchSpacing = distance;

                                    }
                                    if (distance < pinchSpacing - 1) {
                                        scaleText(scaleFactor);
                                        pinchSpacing = distance;
                                    }

                                    if (callback != null) {
                                        callback.onTextMoved(currentEditText);
                                    }
                                }
                            }
                            break;
                    }

                    return true;
                }
            });

            // The view and its snapshot are appended in the same order, keeping index i of
            // editTexts paired with index i of textParamsList; the snapshot is built before
            // addView, so it records the unlaid-out size.
            editTexts.add(currentEditText);

            addTextParams(currentEditText);

            addView(currentEditText);

            // Toggles the soft keyboard after showSoftInput above; the resulting state depends on
            // the keyboard's state before the call.
            toggleKeyboard();

        } else {

            //加上文字。
            currentEditText = editText;
            // When a view is passed in for reuse, only its text and its color, taken as a raw
            // color value, are set.
            currentEditText.setText(text);
            currentEditText.setTextColor(textColor);
        }

    }

    /**
     * Passes 0 as the show flag and HIDE_NOT_ALWAYS as the hide flag to toggleSoftInput.
     */
    private void toggleKeyboard() {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Acts only on the current text, clearing its focus and hiding its cursor, without calling the
     * ViewGroup version.
     */
    @Override
    public void clearFocus() {
        currentEditText.clearFocus();
        currentEditText.setCursorVisible(false);
    }

    /**
     * Ends editing from outside: drops focus and cursor, hides the keyboard, and clears the layout
     * if the text is empty, telling the callback first.
     */
    public void finishEditing() {
        clearFocus();

        setSoftInputVisible(currentEditText,false);

        //如果为空，通知回调并清空
        removeIfEmpty();
    }

}
