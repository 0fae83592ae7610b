/*
 * Shows a text tag with a drawable background inside a frame, together with a small transparent
 * "推广" label at the top left. After layout, a posted step pads the frame's top by half the label's
 * height, so the tag starts level with the label's vertical middle. text sets the tag's text, and
 * tdTextView gives callers the tag itself so they can configure it further.
 */
package com.bokecc.dance.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.R

class SearchHistoryLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr) {

    private val adLabel: TextView
    private val tagView: TextView

    private val drawablePadding = ScreenUtils2.dpToPxRounded(context, 2f)
    private val verticalPadding = ScreenUtils2.dpToPxRounded(context, 5f)
    private val horizontalPadding = ScreenUtils2.dpToPxRounded(context, 10f)
    private val spacing = ScreenUtils2.dpToPxRounded(context, 25f)
    val tdTextView get() = tagView

    var text: String? = null
        set(text) {
            tagView.text = text
            field = text
        }

    init {
        tagView = TextView(context).apply {
            background = ContextCompat.getDrawable(context, R.drawable.tag_view)
            setPadding(
                horizontalPadding,
                verticalPadding,
                horizontalPadding,
                verticalPadding
            )
            setTextColor(ContextCompat.getColor(context, R.color.c_f00f00))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setText("")
            compoundDrawablePadding = drawablePadding
        }
        addView(tagView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        adLabel = TextView(context).apply {
            setTextColor(ContextCompat.getColor(context, R.color.transparent))
            setText("推广")
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
        }
        addView(adLabel, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        adLabel.post {
            var paddingTop = adLabel.height / 2
            // A zero height means the label has not been laid out yet. measure(0, 0) passes
            // UNSPECIFIED specs, so the label measures to its natural size instead.
            if (paddingTop == 0) {
                // no attach to window
                adLabel.measure(0, 0)
                paddingTop = adLabel.measuredHeight / 2
            }
            // Only the top padding is given a value, and the left, right and bottom padding of
            // this frame become zero.
            setPadding(0, paddingTop, 0, 0)
        }
    }
}
