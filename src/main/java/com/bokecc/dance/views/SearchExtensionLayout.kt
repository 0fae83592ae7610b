/*
 * Shows a rounded, outlined text tag with a small label sitting on its top-right border. The tag,
 * a strip view and the label are added in that order, so the label draws on top. After the label
 * is laid out, a posted step moves the tag down by half the label's height and stretches the strip
 * under the label. The label and strip start transparent and become visible once textTop is set.
 * The text setter moves both nearer to or farther from the right edge depending on how wide the
 * text is.
 */
package com.bokecc.dance.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.R
import com.bokecc.dance.views.tdwidget.TDTextView

class SearchExtensionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Starts transparent and strokeWidth by twice strokeWidth in size, and the posted step in init
     * resizes and places it.
     */
    private val dotView: View
    private val adLabel: TextView
    private val tagView: TDTextView

    private val dotSize = ScreenUtils2.dpToPxRounded(context, 3.5f)
    // 垂直padding
    private val paddingVertical = ScreenUtils2.dpToPxRounded(context, 5f)
    // 描边尺寸
    private val strokeWidth = ScreenUtils2.dpToPxRounded(context, 0.5f)

    // left和right padding
    private val horizontalPadding = ScreenUtils2.dpToPxRounded(context, 10f)
    // 文字较短时广告标签的右边距
    private val labelMargin = ScreenUtils2.dpToPxRounded(context, 15f)
    // 小红点和右边框间距
    private val dotMargin = ScreenUtils2.dpToPxRounded(context, 20f)
    // 广告标签和右边框间距
    private val labelRightMargin = ScreenUtils2.dpToPxRounded(context, 25f)
    // 显示文字最大的宽度
    private val maxTextWidth = ScreenUtils2.dpToPxRounded(context, 62f)
    // 圆角弧度
    private val cornerRadius = ScreenUtils2.dpToPxRounded(context, 100f)

    var text: String? = null
        set(text) {
            tagView.text = text
            field = text
            // Null text, or text measuring wider than maxTextWidth (62dp), gets the far margins:
            // the label sits 25dp and the strip 20dp from the right edge. The strip is the label's
            // width plus 10dp, so it spans 5dp beyond the label on each side. The short-text
            // margins of 15dp and 10dp keep that same 5dp overlap.
            if (text == null || tagView.paint.measureText(text, 0, text.length).toInt() > maxTextWidth) {
                (adLabel.layoutParams as LayoutParams).rightMargin = labelRightMargin
                adLabel.requestLayout()
                (dotView.layoutParams as LayoutParams).rightMargin = dotMargin
                dotView.requestLayout()
                return
            }
            (adLabel.layoutParams as LayoutParams).apply {
                // Already in the short-text position, so the relayout is skipped.
                if (rightMargin == labelMargin) return
                rightMargin = labelMargin
                adLabel.requestLayout()

                (dotView.layoutParams as LayoutParams).apply {
                    rightMargin = horizontalPadding
                    dotView.requestLayout()
                }
            }
        }

    var textTop: String? = null
        set(text) {
            field = text
            text?.let {
                val len = it.length
                // Null leaves the label unchanged. Text longer than five characters is cut, so
                // "ABCDEFG" shows as ·ABCDE·, and empty text falls back to ·推广·.
                if (len > 5) {
                    val ad = it.substring(0, 5)
                    adLabel.setText("·${ad}·")
                } else if (len == 0) {
                    adLabel.setText("·推广·")
                } else {
                    adLabel.setText("·${it}·")
                }
                // The strip turns white and the label red only here. Before this both use the
                // transparent color.
                dotView.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                adLabel.setTextColor(ContextCompat.getColor(context, R.color.c_f00f00))
            }
        }

    init {
        tagView = TDTextView(context).apply {
            setSolidAndStrokeColor(
                ContextCompat.getColor(context, R.color.c_0df00f00),
                ContextCompat.getColor(context, R.color.c_f00f00)
            )
            setPadding(
                horizontalPadding, paddingVertical, horizontalPadding, paddingVertical
            )
            setTextColor(ContextCompat.getColor(context, R.color.c_f00f00))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setRadius(cornerRadius)
            setStroke(strokeWidth)
            setText("")
        }
        var layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )
        // Temporary offset, which the posted step replaces with half the label's height.
        layoutParams.topMargin = paddingVertical
        addView(tagView, layoutParams)

        dotView = View(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        }
        // 之后基于adLabel的高度&宽度设置小红点显示位置
        addView(dotView, LayoutParams(strokeWidth, strokeWidth * 2))

        adLabel = TextView(context).apply {
            setTextColor(ContextCompat.getColor(context, R.color.transparent))
            setText("·推广·")
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
        }
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )
        layoutParams.rightMargin = labelRightMargin
        layoutParams.gravity = Gravity.RIGHT
        addView(adLabel, layoutParams)

        // Posted so that the label's width and height are read after it has been laid out.
        adLabel.post {
            (tagView.layoutParams as LayoutParams).topMargin = adLabel.height / 2
            tagView.requestLayout()

            (dotView.layoutParams as LayoutParams).apply {
                width = adLabel.width + horizontalPadding
                // Keeps the short-text margin if the text setter already applied it before this
                // ran, and uses the far margin otherwise.
                if (rightMargin != horizontalPadding) {
                    rightMargin = dotMargin
                }
                // Same top offset as the tag, so the strip, twice the stroke width tall, lies over
                // the tag's top border.
                topMargin = adLabel.height / 2
                gravity = Gravity.RIGHT
            }
        }
    }
}
