/*
 * Draws a seek bar that settles on one of three evenly spaced stops, shown either as tick marks
 * over the normal track and thumb or as three text labels with no track. onSizeChanged works out
 * the stop positions from the content width and puts the thumb on the current selection. When the
 * thumb is released, resolvePosition snaps it to the nearest stop and reports a changed index
 * through onSelectedChange. selectedIndex is shared by setPos, resolvePosition and onSizeChanged,
 * so a selection made before layout is still applied once the size is known.
 */
package com.bokecc.dance.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.R
import kotlin.math.abs
import kotlin.math.min

class SelectedSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {
    /**
     * Progress values of the three stops. They stay 0 until the first onSizeChanged, so snapping
     * and setPos only give real positions after layout.
     */
    private var leftPosition: Int = 0
    private var centerPosition: Int = 0
    private var rightPosition: Int = 0
    /**
     * Label widths measured in onSizeChanged, each with its own paint, and used by onDraw to
     * center each label on its stop.
     */
    private var labelsWidth1 = 0f
    private var labelsWidth2 = 0f
    private var labelsWidth3 = 0f
    /**
     * Called with 0, 1 or 2 only when a drag ends on a stop other than selectedIndex; setPos never
     * calls it.
     */
    var onSelectedChange: (Int) -> Unit = {}
    private val labelsMarginLeft = ScreenUtils2.dpToPxRounded(context, 50f)
    private val seekProgressLeft = ScreenUtils2.dpToPxRounded(context, 40f)
    private val labelsTextSize = ScreenUtils2.dpToPxRounded(context, 25f)
    private val labelsTextSize2 = ScreenUtils2.dpToPxRounded(context, 23f)
    private val labelsTextSize3 = ScreenUtils2.dpToPxRounded(context, 20f)
    private val marksLineWidth = ScreenUtils2.dpToPxRounded(context, 15f)
    private val marksTextLineWidth = ScreenUtils2.dpToPxRounded(context, 10f)
    private val markerLineWidth = ScreenUtils2.dpToPxRounded(context, 2f)
    private val mMarkerPaint = Paint()
    private val mTextPaint3 = Paint()
    private val mTextPaint2 = Paint()
    private val mTextPaint1 = Paint()
    private var selectedIndex = 0

    /**
     * True, also the default when the attribute is absent, draws tick marks plus the normal seek
     * bar; false draws labels and skips super.onDraw.
     */
    private var markersStyle = true

    init {
        attrs?.let {
            loadAttributes(context, it)
        }

        mMarkerPaint.color = ContextCompat.getColor(context, R.color.c_333333)
        mMarkerPaint.isAntiAlias = true
        mMarkerPaint.strokeWidth = markerLineWidth.toFloat()

        mTextPaint3.color = ContextCompat.getColor(context, R.color.c_333333)
        mTextPaint3.isAntiAlias = true
        mTextPaint3.isFakeBoldText = true
        mTextPaint3.textSize = labelsTextSize3.toFloat()

        mTextPaint2.color = ContextCompat.getColor(context, R.color.c_333333)
        mTextPaint2.isAntiAlias = true
        mTextPaint2.isFakeBoldText = true
        mTextPaint2.textSize = labelsTextSize2.toFloat()

        mTextPaint1.color = ContextCompat.getColor(context, R.color.c_333333)
        mTextPaint1.isAntiAlias = true
        mTextPaint1.isFakeBoldText = true
        mTextPaint1.textSize = labelsTextSize.toFloat()

        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // The assignment goes through setProgress, so onProgressChanged above gets this snap
            // with fromUser set to false.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.progress = resolvePosition(seekBar!!.progress)
            }
        })
    }

    private fun loadAttributes(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectedSeekBar)
        markersStyle = typedArray.getBoolean(R.styleable.SelectedSeekBar_markersStyle, true)

        typedArray.recycle()
    }

    /**
     * Stores the index at once but posts the progress change, so it runs after the stops are set
     * in onSizeChanged. Values other than 0, 1 or 2 leave progress unchanged here, and
     * onSizeChanged later treats them as the left stop.
     */
    fun setPos(pos: Int) {
        selectedIndex = pos
        post {
            when (pos) {
                0 -> {
                    progress = leftPosition
                }

                1 -> {
                    progress = centerPosition
                }

                2 -> {
                    progress = rightPosition
                }
            }
        }
    }

    /**
     * Ties go to the earlier branch: left before center, center before right. Example: with stops
     * at 60, 300 and 540, progress 200 gives distances 140, 100 and 340, so the thumb snaps to 300
     * and index 1 is reported if it was not already selected.
     */
    private fun resolvePosition(progress: Int): Int {
        val distanceToPosition1 = abs(progress - leftPosition)
        val distanceToPosition2 = abs(progress - centerPosition)
        val distanceToPosition3 = abs(progress - rightPosition)

        // 找出距离滑块最近的标志点
        val minDistance = min(distanceToPosition1, min(distanceToPosition2, distanceToPosition3))

        // 根据最小距离确定滑块最终位置
        return when (minDistance) {
            distanceToPosition1 -> {
                if (selectedIndex != 0)
                    onSelectedChange.invoke(0)
                selectedIndex = 0
                leftPosition
            }

            distanceToPosition2 -> {
                if (selectedIndex != 1)
                    onSelectedChange.invoke(1)
                selectedIndex = 1
                centerPosition
            }

            else -> {
                if (selectedIndex != 2)
                    onSelectedChange.invoke(2)
                selectedIndex = 2
                rightPosition
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Progress is counted in pixels of content width, so one unit of progress moves the thumb
        // one pixel.
        max = (w - paddingLeft - paddingRight)

        labelsWidth1 = mTextPaint3.measureText("正常")
        labelsWidth2 = mTextPaint2.measureText("大")
        labelsWidth3 = mTextPaint1.measureText("超大")

        // Example: content width 600 and seekProgressLeft 120 give offset 240, max 600, center
        // 300, left 60 and right 540.
        val offset = (width - paddingLeft - paddingRight - seekProgressLeft) / 2

        centerPosition = max / 2
        leftPosition = centerPosition - offset
        rightPosition = centerPosition + offset
        // Every size change moves the thumb to the mark of the current selection.
        progress = when (selectedIndex) {
            1 -> centerPosition
            2 -> rightPosition
            else -> leftPosition
        }

        Log.d("SelectedSeekBar", "progress1 = $leftPosition,progress2 = $centerPosition,progress3 = $rightPosition")
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(c: Canvas) {
        val marksLineHeight = if (marksTextLineWidth >= 0) (marksTextLineWidth / 2).toFloat() else 1f
        val markSpacing = (width - paddingLeft - paddingRight - seekProgressLeft) / 2f
        val saveCount = c.save()
        // Moves the origin to the first stop's x and the vertical middle. Each pass of the loop
        // then steps right by markSpacing, the same gap as offset in onSizeChanged.
        c.translate(paddingLeft.toFloat() + labelsTextSize3, height / 2f)

        for (i in 0..2) {
            if (markersStyle) {
                c.drawLine(0f, -marksLineHeight, 0f, marksLineHeight, mMarkerPaint)
            } else {
                if (i == 0)
                    // Each label's baseline sits marksTextLineWidth below the middle line.
                    c.drawText("正常", 0 - labelsWidth1 / 2f, marksTextLineWidth.toFloat(), mTextPaint3)
                if (i == 1)
                    c.drawText("大", 0 - labelsWidth2 / 2f, marksTextLineWidth.toFloat(), mTextPaint2)
                if (i == 2)
                    c.drawText("超大", 0 - labelsWidth3 / 2f, marksTextLineWidth.toFloat(), mTextPaint1)
            }
            c.translate(markSpacing, 0f)
        }

        c.restoreToCount(saveCount)

        if (markersStyle) {
            super.onDraw(c)
        }
    }
}
