/*
 * TextView that shows text either cut to a line limit with a clickable tail or in full.
 * setOriginText measures the text once in a StaticLayout at layoutWidth and stores the line count.
 * setText then uses that layout to cut the text at the last allowed line, append ellipsisText and
 * place an ExpandableClickableSpan over the last two characters. A click on that span reaches the
 * EllipsisClickListener through spanListener, and setExpanded switches the line limit and
 * re-applies the stored text.
 */
package com.bokecc.dance.views.expandabletext;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.dance.R;

public class ExpandableTextView extends AppCompatTextView {

    private int lineCount;
    /**
     * maxLines is the limit now applied, and collapsedMaxLines is the collapsed limit read from
     * attributes. Integer.MAX_VALUE means no limit.
     */
    private int maxLines = Integer.MAX_VALUE;
    private int collapsedMaxLines = Integer.MAX_VALUE;
    private int layoutWidth;
    private String ellipsisText = "";

    private CharSequence originText;
    private boolean expanded;

    private StaticLayout layout;
    private ExpandableClickableSpan.SpanClickListener spanListener;
    private EllipsisClickListener ellipsisListener;

    public ExpandableTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView();
    }

    public ExpandableTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initView() {
        // The span text is ignored, and any span click is reported as an ellipsis click.
        spanListener = spanText -> onSpanClicked(spanText);
        // before KitKat, span clicks are handled by a touch listener
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ExpandableTouchListener touchListener = new ExpandableTouchListener(this);
            setOnTouchListener(touchListener);
        }
        setMovementMethod(ExpandableMovementMethod.getInstance());
    }

    private void onSpanClicked(String spanText) {
        if (ellipsisListener != null) {
            ellipsisListener.onEllipsisClick();
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // Index 1 of the styleable gives the collapsed line limit and index 0 the bold flag. They
        // default to no limit and not bold.
        collapsedMaxLines = styledAttributes.getInt(1, Integer.MAX_VALUE);
        boolean shouldToBold = styledAttributes.getBoolean(0, false);
        styledAttributes.recycle();
        if (shouldToBold) {
            getPaint().setAntiAlias(true);
            getPaint().setFakeBoldText(true);
        }
        if (collapsedMaxLines != maxLines) {
            setTextMaxLines(collapsedMaxLines);
        }

    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            // Cutting needs a layout from setOriginText and more measured lines than the limit.
            // Otherwise control falls through to the ellipsized setText at the end.
            if (lineCount > maxLines && layout != null && maxLines > 0) {
                int lineEndIndex = layout.getLineEnd(maxLines - 1);
                int lineStartIndex = layout.getLineStart(maxLines - 1);
                if (lineEndIndex < text.length() && lineEndIndex - ellipsisText.length() > 0
                        && lineStartIndex >= 0) {
                    // Counts the characters to drop from the end of the last visible line so the
                    // ellipsis fits. The kept content is that line's end minus those characters
                    // minus one, clamped to the text length. For example, a line ending at 120
                    // with 4 removed keeps 115 characters.
                    int charsToRemove = TextLayoutHelper.measureFittingCharCount(getPaint(), ellipsisText, text, lineStartIndex, lineEndIndex, layout.getWidth(), 2);

                    int newContentSize = lineEndIndex - charsToRemove -1;

                    if (newContentSize < 0) {
                        newContentSize = 0;
                    } else if (newContentSize > text.length()) {
                        newContentSize = text.length();
                    }
                    CharSequence modifiedText = text.subSequence(0, newContentSize);
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(modifiedText);
                    spannableString.append(ellipsisText);
                    int txtColorNormal = getResources().getColor(R.color.c_004ba0);
                    int txtColorPress = getResources().getColor(R.color.c_f00f00);
                    int len = spannableString.length();
                    ExpandableClickableSpan clickableSpan =
                            new ExpandableClickableSpan("", null, txtColorNormal, txtColorPress);
                    clickableSpan.setNotifyListeners(false);
                    clickableSpan.addListener(spanListener);
                    // With notifyListeners off, only the list listeners, spanListener among them,
                    // hear of a click.
                    spannableString.setSpan(clickableSpan,
                            len - 2, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    super.setText(spannableString, BufferType.SPANNABLE);
                    setMovementMethod(ExpandableMovementMethod.getInstance());
                    return;
                } else {
                    // When the cut cannot be made, the view falls back to TextView's own end
                    // ellipsizing at maxLines.
                    if (!TextUtils.isEmpty(text) && maxLines > 0) {
                        setEllipsize(TextUtils.TruncateAt.END);
                        super.setMaxLines(maxLines);
                    }
                    super.setText(text, type);
                    setMovementMethod(ExpandableMovementMethod.getInstance());
                }
            }
        } catch (Exception e) {
        }

        setEllipsize(TextUtils.TruncateAt.END);
        super.setText(text, type);
        setMovementMethod(ExpandableMovementMethod.getInstance());
    }

    public void setOriginText(CharSequence text) {
        originText = text;
        // A width of 0 means setLayoutWidth was never called, so the screen width is used. The
        // width must be set before this call to take effect.
        if (layoutWidth == 0) {
            layoutWidth = ScreenUtils.getScreenWidth();
        }
        layout = TextLayoutHelper.createStaticLayout(originText, this, layoutWidth);
        lineCount = layout.getLineCount();
        // The layout and lineCount must be stored before setText, which reads them to decide
        // whether to cut.
        setText(originText);
    }

    public void setTextMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            setMaxLines(this.maxLines);
        }
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            if (this.expanded) {
                // An unlimited maxLines makes lineCount > maxLines false in setText, so the full
                // text shows. Collapsing restores the attribute limit and runs the cut on
                // originText again.
                setTextMaxLines(Integer.MAX_VALUE);
            } else {
                setTextMaxLines(collapsedMaxLines);
            }
            setText(originText);
        }
    }

    public void setLayoutWidth(int w) {
        layoutWidth = w;
    }

    public interface EllipsisClickListener {
        void onEllipsisClick();
    }

    public void setOnEllipsisTextClickListener(EllipsisClickListener listener) {
        this.ellipsisListener= listener;
    }
}
