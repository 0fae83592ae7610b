/*
 * Draws a movable, resizable text sticker: a background bitmap with one or more TextViews painted
 * over it, all placed through one shared Matrix. The bitmap is stretched as a nine-patch when it
 * carries a chunk. Callers add text with addTextView first, which sets textRect and the padding,
 * then call setBitmap, which builds the base rectangle and a matrix centred in the given size.
 * updateTextView later resizes both as the text changes. onDraw maps the content and text boxes
 * through the matrix each frame; onTouchEvent edits that same matrix, translating on drags,
 * scaling about a computed centre when the control icon is dragged, and reporting the delete icon
 * to the listener. The scale field mirrors the matrix's total scale so text can be drawn at the
 * same size.
 */
package com.bokecc.record.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;

import java.util.LinkedHashMap;

public class StickerTextView extends View {

	private String logTag = StickerTextView.class.getSimpleName();

	private Context context;
	private Bitmap workBitmap;
	private Bitmap sourceBitmap;

	private Matrix matrix;
	/**
	 * Mapped screen positions of contentCorners, in pairs: top-left (0,1), top-right (2,3),
	 * bottom-right (4,5), bottom-left (6,7) and centre (8,9). Refreshed in onDraw and read by the
	 * hit tests and the move clamping.
	 */
	private float[] mappedCorners;
	/**
	 * Unmapped corners in the same order, spanning from the origin to the text edges plus right
	 * and bottom padding.
	 */
	private float[] contentCorners;
	/**
	 * Unmapped content bounds; contentRect holds their mapped axis-aligned bounds, used to draw
	 * the background and to decide whether a press starts a drag.
	 */
	private RectF baseRect;
	private RectF contentRect;
	/**
	 * Pivot for control-icon scaling, set on each press of the control by updateCenter.
	 */
	private PointF center = new PointF();
	private Paint borderPaint;
	private Paint strokePaint;
	private Paint shadowPaint;
	private Bitmap controlBitmap;
	private Bitmap deleteBitmap;
	private float controlWidth;
	private float controlHeight;
	private float deleteWidth;
	private float deleteHeight;
	/**
	 * Gesture mode flags: set on ACTION_DOWN, cleared on ACTION_UP or ACTION_CANCEL.
	 */
	private boolean scaling;
	private boolean translating;
	/**
	 * True once a translate gesture has moved at least 2px, which stops the release from counting
	 * as a tap.
	 */
	private boolean dragged;
	/**
	 * Measured view bounds captured on the first touch event and not refreshed afterwards.
	 */
	private RectF viewRect;
	private float lastX;
	private float lastY;

	private boolean showController = true;

	/**
	 * 当前贴纸图缩放比例
	 */
	private float scale = 1.0f;

	/**
	 * 贴纸文字布局的RectF记录
	 */
	private RectF textRect;

	/**
	 * 贴纸文字是否编辑过
	 */
	private boolean edited = false;
	/**
	 * 最大行数
	 */
	private int maxLines = 4;

	/**
	 * 贴纸文字布局偏移量
	 */
	private float offsetTop = 0.0f, offsetLeft = 0.0f;

	/**
	 * 贴纸文字布局padding，以及一行文字的最大宽度
	 */
	private float paddingRight = 0.0f, paddingBottom = 0.0f, maxWidth = 0.0f;

	/**
	 * 控制按钮、删除按钮与贴纸之间的距离
	 */
	private float controlMargin = 10.0f;

	private StickerTextView.OnStickerTextTouchListener touchListener;

	/**
	 * Pre-incremented before use, so the first item gets key 1, which getTextViewItem reads.
	 */
	private int itemCount;

	private LinkedHashMap<Integer, TextItem> textItems = new LinkedHashMap<>();

	/**
	 * Set only when ACTION_DOWN lands on the delete icon, so a delete needs both the press and the
	 * release on it.
	 */
	private boolean deleteArmed = false;

	public StickerTextView(Context context) {
		this(context, null);
	}

	public StickerTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	private void initView() {
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setFilterBitmap(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(4f);
		strokePaint.setColor(Color.WHITE);

		// dash border
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.parseColor("#ff7700"));
		borderPaint.setStrokeWidth(4f);
		// Dashes of 8dp separated by 4dp gaps.
		DashPathEffect dashPathEffect = new DashPathEffect(new float[] { dpToPx(8), dpToPx(4) }, 1);
		borderPaint.setPathEffect(dashPathEffect);

		// Replaces the field's initial 10 with 8dp converted to pixels.
		controlMargin = CommonUtils.dpToPx(context, 8f);
		shadowPaint = new Paint(strokePaint);
		shadowPaint.setColor(Color.BLACK);
		shadowPaint.setShadowLayer(dpToPx(2), 0, 0, Color.parseColor("#33000000"));

		// control drawable
		controlBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_sticker_control);
		// Icon sizes are the decoded bitmaps' pixel sizes and are used unscaled, so the icons keep
		// their size whatever the sticker scale.
		controlWidth = controlBitmap.getWidth();
		controlHeight = controlBitmap.getHeight();

		deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_sticker_del);
		deleteWidth = deleteBitmap.getWidth();
		deleteHeight = deleteBitmap.getHeight();

	}

	/**
	 * Keeps the original for nine-patch drawing and a mutable copy for plain drawing, then builds
	 * the geometry from textRect, so addTextView must have run first. If textRect is still null,
	 * the exception is caught and printed and matrix stays null, so onDraw draws nothing.
	 */
	public void setBitmap(Bitmap bitmap, float width, float height) {
		if (bitmap != null) {
			sourceBitmap = bitmap;
			workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		} else {
			workBitmap = bitmap;
		}
		setFocusable(true);

		try {
			if (workBitmap != null) {
				mappedCorners = new float[10];

				// Content spans from the origin to the text's right and bottom edges plus padding,
				// so the left and top text offsets act as inner padding too.
				float contentWidth = textRect.right + paddingRight;
				float contentHeight = textRect.bottom + paddingBottom;
				contentCorners = new float[] { 0, 0, contentWidth, 0, contentWidth, contentHeight, 0, contentHeight, contentWidth / 2, contentHeight / 2 };
				baseRect = new RectF(0, 0, contentWidth, contentHeight);
				contentRect = new RectF();
				matrix = new Matrix();

				// Centres the content in the given size; e.g. width 1080 with content 400 gives a
				// shift of 340.
				matrix.postTranslate((width - contentWidth) * 1.0f / 2.0f, (height - contentHeight) * 1.0f / 2.0f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		postInvalidate();
	}

	/**
	 * Margins arrive in dp and are converted. The line limit is one character's width times
	 * maxWords, e.g. 40px × 8 = 320px. Single-line text gets its measured width plus 15px;
	 * multi-line text is capped at offsetLeft + maxWidth. The TextView frame is set directly, and
	 * onDraw reads those edges back. Each call overwrites textRect, the offsets and maxWidth with
	 * this item's values.
	 */
	public TextItem addTextView(TextView text, float left, float top, float right, float bottom, boolean isSingle,int number,int maxWords) {


		offsetTop = dpToPx(top);
		offsetLeft = dpToPx(left);
		paddingRight = dpToPx(right);
		paddingBottom = dpToPx(bottom);
		if (isSingle) {
			maxLines = 1;
		}else{
			// Falls back to four lines when the TextView reports -1 for no limit.
			maxLines = text.getMaxLines() != -1 ? text.getMaxLines() : 4;
		}

		// 先计算一行的最大宽度
		float singleMaxW = measureCharWidth(text) * maxWords;
		float right1 = singleMaxW + offsetLeft;
		maxWidth = singleMaxW;
		// 然后宽高
		float width = getTextWidth(text);
		float height = getTextViewHeight(text);

		float newRight = width + 15 + offsetLeft;
		float newBottom = height + offsetTop;

		text.setLeft((int) offsetLeft);
		text.setTop((int) offsetTop);
		text.setBottom((int) newBottom);
		// Dropping font padding and fallback line spacing keeps drawn lines close to
		// getLineHeight, which the height estimate multiplies.
		text.setIncludeFontPadding(false);
		if (Build.VERSION.SDK_INT >= 28) {
			text.setFallbackLineSpacing(false);
		}

		//单行文字
		if (isSingle){
			text.setRight((int) newRight);
		}else{
			text.setRight((int) Math.min(newRight,right1));

		}
		textRect = new RectF(offsetLeft, offsetTop, text.getRight(), text.getBottom());
		TextItem textItem = new TextItem(text, isSingle, textRect,number);
		// Keys start at 1 and only grow; this class never removes items.
		textItems.put(++itemCount, textItem);

		postInvalidate();
		return textItem;
	}
	/**
	 * Returns the first added item, or null if none has been added.
	 */
	public TextItem getTextViewItem(){
		return textItems.get(1);
	}

	/**
	 * Re-measures after a text change. Single-line text only gets a new right edge and keeps its
	 * bottom; multi-line text is capped at maxWidth and gets a new height from the line estimate.
	 * fitToBounds then keeps the new size on screen, and the base rectangle and corners are
	 * rebuilt so drawing and hit tests follow the new edges.
	 */
	public void updateTextView(TextView text,boolean isSingle) {
		Log.d(logTag,"updateTextDraw: ----"+text.getText().toString()+"---"+getTextWidth(text)+"  "+maxWidth+"  "+getRight());
		//使用right转化
		if(isSingle){
			float width = getTextWidth(text);
			text.setRight((int) (width + text.getLeft()));
		}else{
			if(getTextWidth(text) > maxWidth){
				text.setRight((int) (maxWidth + text.getLeft()));
			}else{
				// Under the cap, the same 15px extra used in addTextView is added.
				float right = getTextWidth(text) + 15 + text.getLeft();
				text.setRight((int) right);
			}
			text.setBottom((int) (getTextViewHeight(text) + offsetTop));
		}
		fitToBounds(text);
		textRect.bottom = text.getBottom();
		textRect.right = text.getRight();


		baseRect.bottom = textRect.bottom + paddingBottom;
		baseRect.right = textRect.right + paddingRight;

		contentCorners = new float[] { 0, 0, baseRect.right, 0, baseRect.right, baseRect.bottom, 0, baseRect.bottom, baseRect.right / 2, baseRect.bottom / 2 };

		edited = true;

		invalidate();
	}

	/**
	 * Maps the proposed content rectangle through the matrix and checks it against the view's own
	 * edges. On right overflow it shifts left if the left edge would stay inside; e.g. right at
	 * 1050, view right 1000 and left at 200 gives -50. Otherwise it scales about the mapped
	 * top-left so the width fills getWidth and moves the left edge to getLeft. The bottom is
	 * handled the same way, and both shifts apply in one final translate, with scale updated.
	 */
	public void fitToBounds(TextView textView) {

		float addX = 0, addY = 0;

		RectF textViewRectF = new RectF(textRect.left, textRect.top, textView.getRight(), textView.getBottom());
		RectF baseRectF = new RectF(baseRect.left, baseRect.top, textViewRectF.right + paddingRight, textViewRectF.bottom + paddingBottom);
		RectF mapRectF = new RectF();
		matrix.mapRect(mapRectF, baseRectF);  // mapRectF为贴纸变换后的位置

		// 如果贴纸右边出界
		if (mapRectF.right > getRight()) {
			float distance = mapRectF.right - getRight();
			// 移动后location还在出界内
			if (mapRectF.left - distance > getLeft()) {
				addX = getRight() - mapRectF.right;
			} else {
				// 缩放充满一行
				float scaleValue = getWidth() / mapRectF.width();
				addX = getLeft() - mapRectF.left;
				matrix.postScale(scaleValue, scaleValue, mapRectF.left, mapRectF.top);
				scale = scale * scaleValue;
				// Re-maps after scaling so the bottom check sees the new height.
				matrix.mapRect(mapRectF, baseRectF);
			}
		}
		// 如果贴纸底部出界
		if (mapRectF.bottom > getBottom()) {
			float distance = mapRectF.bottom - getBottom();
			// 移动后location还在出界内
			if (mapRectF.top - distance > getTop()) {
				addY = getBottom() - mapRectF.bottom;
			} else {
				// 缩放充满
				float scaleValue = getHeight() / mapRectF.height();
				addY = getTop() - mapRectF.top;
				matrix.postScale(scaleValue, scaleValue, mapRectF.left, mapRectF.top);
				scale = scale * scaleValue;
			}
		}
		matrix.postTranslate(addX, addY);
	}

	/**
	 * 获取文字宽度（多行时取最宽的一行），乘以TextView的横向缩放
	 * @param textView
	 * @return
	 */
	public float getTextWidth(TextView textView) {
		if (textView == null) {
			return 0;
		}
		String string = textView.getText().toString();
		float textW = measureTextWidth(string, textView.getTextSize());
		return textW * textView.getScaleX();

	}
	/**
	 * 测量文本宽度，多行时取最宽的一行
	 * @param string
	 * @param textSize
	 * @return
	 */
	public float measureTextWidth(String string, float textSize) {
		float textW = 0, totalWidth = 0;
		if (string == null || "".equals(string)) {
			return 0;
		}
		Paint textPaint = new Paint();
		textPaint.setTextSize(textSize);
		textW = textPaint.measureText(string);
		// With line breaks, the widest segment replaces the whole-string width. A fresh Paint is
		// used, so the TextView's typeface and letter spacing are not applied.
		if (string.contains("\n")) {
			String[] strings = string.split("\n");
			for (int i = 0; i < strings.length; i++) {
				if (textPaint.measureText(strings[i]) > totalWidth) {
					totalWidth = textPaint.measureText(strings[i]);
				}
			}
			textW = totalWidth;
		}
		return textW;
	}

	/**
	 * 计算一个汉字的宽度
	 * @param textView
	 * @return
	 */
	public float measureCharWidth(TextView textView){
		if (textView == null) {
			return 0;
		}
		// One CJK character is the width unit that maxWords in addTextView multiplies.
		String string = "字";
		Paint textPaint = new Paint();
		textPaint.setTextSize(textView.getTextSize() * textView.getScaleX());
		return textPaint.measureText(string);
	}
	// 测量多行文本的高度
	private float getTextViewHeight(TextView textView) {
		float height, totalHeight;
		int line = 1;
		float lineHeight = textView.getLineHeight();
		String string = textView.getText().toString();
		float textWidth = getTextWidth(textView);
		if (textWidth <= maxWidth && !string.contains("\n")) {
			height = line * lineHeight;
		} else {
			//按照字数来计算行数
			String[] strings = string.split("");
			StringBuffer lineWord = new StringBuffer();
			for (int i = 0; i < strings.length; i++) {
				if(line >= maxLines){
					break;
				}
				String word = strings[i];
				if (!"\n".equals(word)) {
					lineWord.append(word);
					float textWidth1 = measureTextWidth(lineWord.toString(), textView.getTextSize());
					if (textWidth1 * textView.getScaleX() > maxWidth){
						// The character that overflowed starts the next line.
						lineWord.setLength(0);
						lineWord.append(word);
						line += 1;
					}
				} else {
					line += 1;
				}
			}

		}
		Log.d(logTag,"getTextViewHeight: ---- line = "+line+"  "+(line * lineHeight));
		return line * lineHeight;
	}

	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		postInvalidate();
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until setBitmap has built the matrix.
		if (workBitmap != null && matrix != null) {
			// Corners and bounds are re-mapped every frame so the hit tests in onTouchEvent see
			// the latest matrix.
			matrix.mapPoints(mappedCorners, contentCorners);
			matrix.mapRect(contentRect, baseRect);
			Log.d(logTag,"onDraw: ---- mContentRect:  "+contentRect.toString());
			workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			byte[] chunk = sourceBitmap.getNinePatchChunk();
			// A bitmap with a valid nine-patch chunk is stretched by its patches to the mapped
			// bounds; any other bitmap is scaled whole.
			if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
				NinePatch patch = new NinePatch(sourceBitmap, sourceBitmap.getNinePatchChunk(), null);
				patch.draw(canvas, contentRect);
			} else {
				canvas.drawBitmap(workBitmap, null, contentRect, null);
			}

			// draw add text
			for (Integer key : textItems.keySet()) {
				TextItem addedTextItem = textItems.get(key);
				int textLeft = addedTextItem.getTextView().getLeft();
				int textTop = addedTextItem.getTextView().getTop();
				int textRight = addedTextItem.getTextView().getRight();
				int textBottom = addedTextItem.getTextView().getBottom();
				float[] textOriginal;
				float[] textCorners = new float[8];
				// An empty TextView is positioned from the bounds stored in its TextItem instead
				// of its own edges.
				if (!TextUtils.isEmpty(addedTextItem.getTextView().getText())) {
					textOriginal = new float[] { textLeft, textTop, textRight, textTop, textRight, textBottom, textLeft, textBottom };
				} else {
					RectF textRectF = addedTextItem.getBounds();
					textOriginal = new float[] { textRectF.left, textRectF.top, textRectF.right, textRectF.top, textRectF.right, textRectF.bottom, textRectF.left, textRectF.bottom };
				}
				matrix.mapPoints(textCorners, textOriginal);
				canvas.save();
				// Only the mapped top-left is used: the canvas moves there and scales by scale, so
				// the TextView draws in its own coordinates at the sticker's size. The matrix only
				// ever gets translate and scale here, so the text stays aligned with the
				// background.
				canvas.translate(textCorners[0], textCorners[1]);
				canvas.scale(scale, scale);
				addedTextItem.getTextView().draw(canvas);
				canvas.restore();
			}

			if (showController) {
				// draw control and delete
				canvas.drawBitmap(controlBitmap, (mappedCorners[4] - controlWidth), (mappedCorners[5] + controlMargin), shadowPaint);
				canvas.drawBitmap(deleteBitmap, (mappedCorners[0] + 0), (mappedCorners[1] - deleteHeight - controlMargin), shadowPaint);
			}
		}
	}

	// convert dp to pixel
	private float dpToPx(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * set show draw controller view
	 * @param showController
	 */
	public void setShowDrawController(boolean showController) {
		this.showController = showController;
		invalidate();
	}

	/**
	 * Matches the rectangle the control icon is drawn in, built from the current mapped
	 * bottom-right corner.
	 */
	private boolean hitControl(float x, float y) {
		RectF controlRect = new RectF(mappedCorners[4] - controlWidth, mappedCorners[5] + controlMargin, mappedCorners[4], mappedCorners[5] + controlHeight + controlMargin);
		if (controlRect.contains(x, y)) {
			return true;
		}
		return false;
	}

	private boolean hitDelete(float x, float y){
		// Reaches from the icon's top down to controlMargin below the sticker's top-left corner,
		// so it is taller than the drawn icon.
		RectF deleteRect = new RectF(mappedCorners[0], mappedCorners[1] - deleteHeight - controlMargin, mappedCorners[0] + deleteWidth, mappedCorners[1] + controlMargin);
		if (deleteRect.contains(x, y)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Every event first notifies onStickerTouch. Only single-pointer events are handled; any other
	 * event just redraws and is consumed.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		if (touchListener != null) {
			touchListener.onStickerTouch(this);
		}
		if (viewRect == null) {
			viewRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}
		if (event.getPointerCount() == 1) {
			float x, y, dx, dy;
			x = event.getX();
			y = event.getY();

			int action = MotionEventCompat.getActionMasked(event);
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// check touch control
				if (showController && hitControl(x, y)) {
					scaling = true;
					lastX = x;
					lastY = y;
					updateCenter(x, y);
				} else if (showController && hitDelete(x, y)) {
					deleteArmed = true;
				}else if (contentRect.contains(x, y)) {
					lastX = x;
					lastY = y;
					translating = true;
					dragged = false;
				} else {
					setShowDrawController(false);
					return false;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				dx = x - lastX;
				dy = y - lastY;
				// Each check drops a step that would push a mapped edge past the view's own
				// bounds; e.g. getLeft 0, top-left x 5 and dx -10 give 0 − 5 = −5 > −10, so dx
				// becomes 0.
				if (getLeft() - mappedCorners[0] > dx) {
					x = lastX;
					dx = 0;
				}
				if (getTop() - mappedCorners[1] > dy) {
					y = lastY;
					dy = 0;
				}
				if (getRight() - mappedCorners[2] < dx) {
					x = lastX;
					dx = 0;
				}
				if (getBottom() - mappedCorners[5] < dy) {
					y = lastY;
					dy = 0;
				}
				if (scaling) {
					// The factor is the pointer's distance to center over the bottom-right
					// corner's distance, e.g. 120 / 100 = 1.2, taking scale from 1.0 to 1.2. Steps
					// are skipped when the distances are equal or when the result leaves 0.5 to
					// 10.
					float oldDistance = distanceToCenter(mappedCorners[4], mappedCorners[5]);
					float newDistance = distanceToCenter(event.getX(), event.getY());
					if (Math.sqrt((oldDistance - newDistance) * (oldDistance - newDistance)) > 0) {
						float scaleFactor = newDistance / oldDistance;
						float newScale = scale * scaleFactor;
						if (newScale >= 0.5f && newScale <= 10.0f) {
							//scale change(贴纸缩放)
							matrix.postScale(scaleFactor, scaleFactor, center.x, center.y);
							scale = newScale;

							// Re-maps the corners after scaling to check for overflow on each
							// axis.
							float[] vCorner = new float[10];
							matrix.mapPoints(vCorner, contentCorners);

							float offsetX = 0, offsetY = 0;
							// 左右两边同时出界时撤销本次缩放
							if (getLeft() > vCorner[0] && getRight() < vCorner[2]) {
								// The inverse factor undoes the matrix step and restores the
								// previous scale, because scale already holds newScale. The break
								// leaves the switch, so lastX and lastY are not updated.
								applyScale(1 / scaleFactor, scale / scaleFactor);
								break;
							}

							// 一边出界时平移回来，平移后另一边出界则撤销本次缩放
							if (getLeft() > vCorner[0]) {
								offsetX = getLeft() - vCorner[0];

								if (offsetX + vCorner[2] > getRight()) {
									applyScale(1 / scaleFactor, scale / scaleFactor);
									break;
								}
							} else if (getRight() < vCorner[2]) {
								offsetX = getRight() - vCorner[2];
								if (offsetX + vCorner[0] < getLeft()) {
									applyScale(1 / scaleFactor, scale / scaleFactor);
									break;
								}
							}

							// 上下两边同时出界时撤销本次缩放
							if (getTop() > vCorner[1] && getBottom() < vCorner[5]) {
								applyScale(1 / scaleFactor, scale / scaleFactor);
								break;
							}

							if (getTop() > vCorner[1]) {
								offsetY = getTop() - vCorner[1];
								if (vCorner[5] + offsetY > getBottom()) {
									applyScale(1 / scaleFactor, scale / scaleFactor);
									break;
								}
							} else if (getBottom() < vCorner[5]) {
								offsetY = getBottom() - vCorner[5];
								if (vCorner[1] + offsetY < getTop()) {
									applyScale(1 / scaleFactor, scale / scaleFactor);
									break;
								}
							}
							// Both corrections are applied in one translate, only after every
							// check has passed.
							matrix.postTranslate(offsetX, offsetY);

							invalidate();
						}
					}

					lastX = x;
					lastY = y;
				} else if (translating) {
					scaling = false;
					// Once a step reaches 2px on either axis, dragged stays true until the next
					// press, so smaller jitter still counts as a tap on release.
					if (!dragged && Math.abs(dx) < 2f && Math.abs(dy) < 2f) {
						dragged = false;
					} else {
						dragged = true;
					}
					//translate
					matrix.postTranslate(dx, dy);
					postInvalidate();
					lastX = x;
					lastY = y;
				} else {
					invalidate();
					return true;
				}
				break;

			case MotionEvent.ACTION_UP:
				scaling = false;
				// Delete fires only if the press was also armed on the delete icon; control then
				// falls through to the shared reset.
				if (hitDelete(x, y) && deleteArmed) {
					deleteArmed = false;
					notifyDelete();
				} else if (contentRect.contains(x, y)) {
					// A tap on the content without dragging either reports each text item to the
					// listener while the controls are shown, or shows the controls again.
					if (! dragged) { // choose this object
						for (Integer key : textItems.keySet()) {
							TextItem textItem = textItems.get(key);
							if (showController) {
								if (touchListener != null) {
									touchListener.onTextItemClick(textItem);
								}
							} else {
								setShowDrawController(true);
							}
						}
					}
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				lastX = 0;
				lastY = 0;
				scaling = false;
				translating = false;
				deleteArmed = false;

				break;
			}
		}
		invalidate();
		return true;
	}

	/**
	 * Post-scales about center and sets scale outright; callers pass the inverse factor and the
	 * prior scale to undo a step.
	 */
	private void applyScale(float distanceProportion, float scaleProportion) {
		matrix.postScale(distanceProportion, distanceProportion, center.x, center.y);
		scale = scaleProportion;
	}

	private void notifyDelete() {
		if (touchListener != null) {
			touchListener.onStickerDelete(StickerTextView.this);
		}
	}

	private float distanceToCenter(float x, float y) {
		float dx = x - center.x;
		float dy = y - center.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * The translation entries give where the content origin (0,0) lands, which the zero terms
	 * spell out. The pivot is the midpoint between that point and the touch; e.g. origin at
	 * (100,200) and touch at (500,600) give (300,400).
	 */
	private void updateCenter(float x, float y) {
		float[] values = new float[9];
		matrix.getValues(values);

		float contentCenterX = values[0] * 0.0f + values[1] * 0.0f + values[2];
		float contentCenterY = values[3] * 0.0f + values[4] * 0.0f + values[5];

		center.set((contentCenterX + x) / 2.0f, (contentCenterY + y) / 2.0f);
	}

	public void setOnStickerTextTouchListener(StickerTextView.OnStickerTextTouchListener listener) {
		touchListener = listener;
	}

	@Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

	}

	/**
	 * onStickerTouch fires on every touch event, onStickerDelete after a press and release on the
	 * delete icon, and onTextItemClick once per text item on a tap while the controls are shown.
	 */
	public interface OnStickerTextTouchListener {
		void onStickerTouch(StickerTextView stickerTextView);

		void onStickerDelete(StickerTextView stickerTextView);

		void onTextItemClick(TextItem textItem);
	}

	/**
	 * Set by updateTextView and cleared only through setEdited.
	 */
	public boolean getEdited() {
		return edited;
	}

	public void setEdited(boolean edited) {
		this.edited = edited;
	}


}
