package com.bokecc.basic.utils;

import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bokecc.dance.R;

import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class LinkUtils {

    /**
     * A simple utility method to add click-handling to raw text.
     *
     * @param textView	The TextView whose content should be linkified.
     * @param listener	A listener to handle clicking on enclosed urls. May be null.
     */
    public static void linkify(TextView textView, UrlClickListener listener) {
        linkifyWithPattern(textView, listener, null);
    }

    /**
     * Marks the URLs in the text of the TextView as clickable links.
     *
     * @param textView	The TextView whose content should be linkified.
     * @param listener	A listener to handle clicking on enclosed urls. May be null.
     * @param pattern	A user-supplied regex to match URLs. May be null in which case
     * 					the default will be used
     */
    private static void linkifyWithPattern(TextView textView, UrlClickListener listener, String pattern) {
        // Empty text returns without changing the TextView or its movement method.
        String text = textView.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Spannable spannableText = new SpannableString(text);

        Pattern urlMatchPattern;
        if (TextUtils.isEmpty(pattern)) {
            urlMatchPattern = URL_PATTERN;
        } else { // use supplied pattern
            urlMatchPattern = Pattern.compile(pattern);
        }
        Matcher urlMatcher = urlMatchPattern.matcher(text);

        // Group 1 is the whole URL. Each match gets a clickable span and a blue color span over
        // the same range.
        while (urlMatcher.find()) {
            spannableText.setSpan(
                    new SensibleUrlSpan(urlMatcher.group(1), urlMatchPattern,
                            listener), urlMatcher.start(1),
                    urlMatcher.end(1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(new ForegroundColorSpan(textView.getResources().getColor(R.color.blue)), urlMatcher.start(1),
                    urlMatcher.end(1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spannableText, TextView.BufferType.SPANNABLE);

        // Taps only reach the spans through this movement method.
        textView.setMovementMethod(new ClickableLinkMovement());
    }

    /**
     * 为带有链接的文本设置链接监听
     *
     * @param textView
     * @param info
     * @param listener
     */
    public static void linkifyHtml(TextView textView, String info, UrlClickListener listener) {
        // Spans are placed on the TextView's current text, while info is only parsed to find link
        // targets and link text. Only info is checked for emptiness.
        String text = textView.getText().toString();
        if (TextUtils.isEmpty(info)) {
            return;
        }
        Spannable spannableText = new SpannableString(text);
        try {
            // Unlike URL_PATTERN, this pattern also accepts the ixdatia scheme. A click is
            // reported only when the whole href matches it.
            Pattern urlMatchPattern = Pattern.compile("((https?|ftp|tangdou)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+))");
            StringBuffer sb = new StringBuffer();
            // The single xlong root gives the parser one root element for the whole fragment.
            sb.append("<xlong>").append(info).append("</xlong>");
            // Every "&" becomes "amp;" so ampersands do not break XML parsing. The href and text
            // values turn "amp;" back into "&".
            String htmls = sb.toString().replaceAll("&", "amp;");

            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(new StringReader(htmls));
            int eventType = xmlParser.getEventType();
            // p is the search position in text. It is bumped on each start tag and set by each
            // TEXT event to where that text is found at or after p. For example, text "see link"
            // with info "see <a href='x'>link</a>": "see " gives p=0, <a> makes p=1, and "link" is
            // found at 4, so the span covers 4..8.
            int p = -1;
            String url = "";
            String content = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        p++;
                        if ("a".equals(xmlParser.getName())) {
                            int num = xmlParser.getAttributeCount();
                            for (int i = 0; i < num; i++) {
                                if (xmlParser.getAttributeName(i).equals("href")) {
                                    url = xmlParser.getAttributeValue(i).replaceAll("amp;", "&");
                                }
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if ("a".equals(xmlParser.getName())) {
                            // Only an a element with both a non-empty href and non-empty text found
                            // in the TextView's text gets spans, and spaces are removed from its URL.
                            if (!url.isEmpty() && !content.isEmpty() && text.indexOf(content, p) >= 0) {
                                spannableText.setSpan(
                                        new SensibleUrlSpan(url.replace(" ", ""), urlMatchPattern,
                                                listener), p,
                                        p + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannableText.setSpan(new ForegroundColorSpan(textView.getResources().getColor(R.color.blue)), text.indexOf(content, p),
                                        text.indexOf(content, p) + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            // Cleared so a later a element without an href does not reuse this
                            // URL.
                            url = "";
                            content = "";
                        }
                        break;
                    }
                    case XmlPullParser.TEXT: {
                        content = Html.fromHtml(xmlParser.getText().replaceAll("amp;", "&")).toString();
                        p = Math.max(0, text.indexOf(content, p));
                        break;
                    }
                }
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        textView.setText(spannableText, TextView.BufferType.SPANNABLE);

        textView.setMovementMethod(new ClickableLinkMovement());
    }

    public static final Pattern URL_PATTERN = Pattern
            .compile("((https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+))");

    /**
     * A URL span that only reports a click to its listener when the URL matches its pattern.
     */
    static class SensibleUrlSpan extends URLSpan {

        private Pattern pattern;
        private UrlClickListener callback;

        public SensibleUrlSpan(String url, Pattern p, UrlClickListener callback) {
            super(url);
            this.pattern = p;
            this.callback = callback;
        }

        public boolean dispatchIfMatches(View widget) {
            // matches() requires the whole URL to match the pattern, not just a part of it.
            boolean match = pattern.matcher(getURL()).matches();

            if (match && callback != null) {
                callback.onUrlClick(getURL());
            }

            return match;
        }

    }

    /**
     * This interface is implemented by interested classes to find out when a link has been clicked.
     */
    public interface UrlClickListener {
        public void onUrlClick(String url);
    }

    /**
     * Movement method that dispatches clicks on {@link SensibleUrlSpan}s.
     */
    static class ClickableLinkMovement extends LinkMovementMethod {

        private boolean clickHandled = false;
        private String clickedUrl;

        /**
         * Returns whether a matching link was clicked; otherwise passes the event on and returns false.
         */
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            // Only ACTION_UP is resolved to a link; other actions go to LinkMovementMethod.
            if (action == MotionEvent.ACTION_UP) {
                clickHandled = false;
                clickedUrl = null;
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts touch coordinates into layout coordinates by removing padding and
                // adding scroll.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // When several spans cover the offset, only the first is used.
                ClickableSpan[] link = buffer.getSpans(off, off, SensibleUrlSpan.class);

                if (link.length != 0) {
                    SensibleUrlSpan ixdatiaUrlSpan = (SensibleUrlSpan) link[0];

                    clickHandled = ixdatiaUrlSpan.dispatchIfMatches(widget);
                    clickedUrl = ixdatiaUrlSpan.getURL();
                    // A tap on a link returns here without calling super. When the URL does not
                    // match, this returns false and the tap is not passed on.
                    return clickHandled;
                }

            }
            super.onTouchEvent(widget, buffer, event);
            // Returns false whatever super returned.
            return false;
        }
    }
}
