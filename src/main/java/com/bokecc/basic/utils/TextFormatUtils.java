/*
 * Static helpers that check and clean strings, complete relative URLs and add query parameters,
 * shorten counts and millisecond durations for display, and render comment, activity and mention
 * text into TextViews with spans. The span builders share one path. They decode HTML entities,
 * find @...(TDdigits) tags with a lazy regex and pass each tag to parseUserFromTag. They then swap
 * the tag for the parsed name, find that name again with indexOf and attach a TextClickSpan that
 * carries the parsed id. The count formatters fall back to formatWanNumber when the text does not
 * parse as a long. The only state is the log tag; the host helpers read AppPrefs through the
 * global application context when they need a host.
 */
package com.bokecc.basic.utils;

import android.Manifest;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.bokecc.basic.rpc.AppConfig;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.LinkClickSpan;
import com.bokecc.dance.interfacepack.TextClickSpan;
import com.bokecc.dance.interfacepack.TextColorSpan;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.TDVideoModel;
import com.ixdatia.datasdk.model.CommentModel;
import com.ixdatia.datasdk.model.UserModel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFormatUtils {

    /**
     * Log tag for the AppLogger.debug calls made by the suffix helpers, stripLeadingPlus and the
     * span builders.
     */
    private static final String TAG = "cd";

    /**
     * 判断是否IP地址
     *
     * @param ip
     * @return
     */
    public static boolean isIpAddress(String ip) {
        if (TextUtils.isEmpty(ip)) return false;
        String match = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
        Pattern pattern = Pattern.compile(match);
        Matcher matcher = pattern.matcher(ip);
        return matcher.matches();
    }

    /**
     * 判断是否文字（含下划线）
     *
     * @param content
     * @return
     */
    public static boolean isWordText(String content) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5\\w]+");
        Matcher m = p.matcher(content);
        return m.matches();
    }

    /**
     * description：去除所有标点符号
     *
     * @param str
     * @return
     */
    public static String stripPunctuation(String str) {
        if (str == null) {
            return str;
        }
        // The class strips ASCII and full-width punctuation, the ideographic space and the
        // no-break space, then trims and removes any line feeds and carriage returns. For example,
        // "Hi, 你好！" becomes "Hi你好". A null input is returned as null.
        return str.replaceAll("[ ,\\.?!，。！？　'\":;\u00A0]", "").trim().replaceAll("　", "").replaceAll("\n", "").replaceAll("\r", "");
    }

    public static boolean isAllDigits(String str) {
        int len = str.length();
        // Scans from the last character back and returns false at the first non-digit. An empty
        // string never enters the loop and gives true. Character.isDigit also accepts non-ASCII
        // digits such as full-width ones.
        while (--len >= 0) {
            if (!Character.isDigit(str.charAt(len))) return false;
        }
        return true;
    }

    /**
     * 处理换行
     */
    public static String unescapeNewlines(String desc) {
        // Turns the two-character text backslash-n, as it arrives in server strings, into a real
        // line break.
        return desc.replace("\\n", "\n");
    }

    public static String toSmallImageUrl(String url) {
        // Replaces every "_large" in the url, not only the last one. Null or empty input is
        // returned as it is.
        return !TextUtils.isEmpty(url) ? url.replaceAll("_large", "_small") : url;
    }

    /**
     * 拼接IMG域名
     *
     * @param url
     * @return
     */
    public static String addApiHost(String url) {
        // Only relative paths get a host. A url that contains the http prefix anywhere is left
        // alone, while the https prefix counts only at the start. The host is joined directly with
        // no separator, so the stored host and the path must fit together as they are.
        if (!TextUtils.isEmpty(url) && !url.contains(AppConfig.httpPrefix) && !url.startsWith(AppConfig.httpsPrefix)) {
            String imghost = AppPrefs.getImageUrl(GlobalApplication.getAppContext());
            // An empty image host from the preferences falls back to the built-in
            // AppConfig.imageHost.
            if (TextUtils.isEmpty(imghost)) {
                url = AppConfig.imageHost + url;
            } else {
                url = imghost + url;
            }
        }
        return url;
    }

    public static String fixUrl(String url) {
        // Anything that is not already an http url is passed through AesCrypto.decryptDefault, and
        // the result of that call is returned.
        if (!CommonUtils2.isHttpUrl(url)) {
            url = AesCrypto.decryptDefault(url);
        }
        return url;
    }

    /**
     * 拼接http前缀
     *
     * @param url
     * @return
     */
    public static String addHttpPrefix(String url) {
        // Example: "a.com/x" becomes AppConfig.httpsPrefix + "a.com/x". Strings that already hold
        // either prefix are returned unchanged.
        if (!TextUtils.isEmpty(url) && !url.contains(AppConfig.httpPrefix) && !url.contains(AppConfig.httpsPrefix)) {
            url = AppConfig.httpsPrefix + url;
        }
        return url;
    }

    /**
     * 拼接网页域名
     *
     * @param url
     * @return
     */
    public static String addWebHost(String url) {
        // Same test as addAltHost. The host comes from the getMp3Url preference, and there is no
        // fallback to a built-in host.
        if (!TextUtils.isEmpty(url) && !url.startsWith(AppConfig.httpPrefix) && !url.startsWith(AppConfig.httpsPrefix)) {
            String webhost = AppPrefs.getMp3Url(GlobalApplication.getAppContext());
            url = webhost + url;
        }
        return url;
    }

    /**
     * 拼接备用域名
     *
     * @param uri
     * @return
     */
    public static String addAltHost(String uri) {
        // Prefixes a relative uri with the host stored under getTdhdUrl. Absolute http or https
        // uris and empty input are returned unchanged.
        if (!TextUtils.isEmpty(uri) && !uri.startsWith(AppConfig.httpPrefix) && !uri.startsWith(AppConfig.httpsPrefix)) {
            String web = AppPrefs.getTdhdUrl(GlobalApplication.getAppContext());
            uri = web + uri;
        }
        return uri;
    }

    public static boolean isAbsoluteUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Only an http or https prefix at the very start counts as absolute. Null and empty
            // strings give false.
            if (url.startsWith(AppConfig.httpPrefix) || url.startsWith(AppConfig.httpsPrefix)) {
                return true;
            }
        }
        return false;
    }

    /*********************************
     * String URL 规则
     *********************************/
    public static String buildSplayUrl(String vid) {
        String shareHost = AppPrefs.getShareHost(GlobalApplication.getAppContext());
        // The vid is joined without URL-encoding, so the caller must pass a value that is safe in
        // a query string.
        return shareHost + "/splay.php?vid=" + vid;
    }

    /**
     * 构建分享域名下的播放地址，附带 vid、utm_campaign、utm_source
     *
     * @param path        未使用
     * @param vid         视频ID
     * @param type        未使用
     * @param utmCampaign utmCampaign
     * @param utmSource   utmSource
     * @return url
     */
    public static String buildPlayUrl(String path, String vid, String type, String utmCampaign, String utmSource) {
        String shareHost = AppPrefs.getShareHost(GlobalApplication.getAppContext());

        // The path and type arguments are not used. vid and the utm values are joined as they are,
        // with no encoding.
        return shareHost + "/play.php?vid=" + vid + "&utm_campaign=" + utmCampaign + "&utm_source=" + utmSource;
    }

    /**
     * 向不确定URL追加：utm_source、utm_campaign、vid
     *
     * @param path        path
     * @param vid         vid
     * @param utmCampaign utmCampaign
     * @param utmSource   utmSource
     * @return url
     */
    public static String appendPlayParams(String path, String vid, String utmCampaign, String utmSource) {
        // Picks "&" when the path already has a query and "?" otherwise. For example, "a/b?x=1"
        // gives "a/b?x=1&vid=…" and "a/b" gives "a/b?vid=…".
        if (path.contains("?")) {
            return path + "&vid=" + vid + "&utm_campaign=" + utmCampaign + "&utm_source=" + utmSource;
        }
        return path + "?vid=" + vid + "&utm_campaign=" + utmCampaign + "&utm_source=" + utmSource;
    }

    /**
     * Appends only the campaign and source, for links that carry no video.
     */
    public static String appendPlayParams(String path, String utmCampaign, String utmSource) {
        // Uses the same separator rule as the four-argument overload, but without a vid parameter.
        return path + (path.contains("?") ? "&" : "?") + "utm_campaign=" + utmCampaign + "&utm_source=" + utmSource;
    }

    public static String buildSpaceUrl(String uid) {
        String shareHost = AppPrefs.getShareHost(GlobalApplication.getAppContext());
        // Builds the shared user-space page from the share host, with the uid joined unencoded.
        return shareHost + "/space/index.php?uid=" + uid;
    }

    public static String buildQuickReplyUrl() {
        String shareHost = AppPrefs.getShareHost(GlobalApplication.getAppContext());
        return shareHost + "/quickreply/";
    }

    /**
     * 类似地址栏字符不够的时候前面补0
     *
     * @param str
     * @param strLength
     * @return
     */
    public static String padLeftZeros(String str, int strLength) {
        // Prepends one "0" per pass until the length reaches strLength. For example, ("7", 3)
        // gives "007". Longer strings are returned unchanged and are never cut.
        int strLen = str.length();
        if (strLen < strLength) {
            while (strLen < strLength) {
                StringBuffer sb = new StringBuffer();
                sb.append("0").append(str);// 左补0
                str = sb.toString();
                strLen = str.length();
            }
        }

        return str;
    }

    public static String truncateBeforeM(String title) {
        if (title == null) {
            return null;
        }
        // Keeps everything before the first capital 'M', so "12.5MB" gives "12.5". A title with no
        // 'M' is returned whole.
        int index = title.indexOf('M');
        if (-1 == index) {
            return title;
        } else {
            return title.substring(0, index);
        }
    }

    public static String formatDecimal(double d) {
        // Shows at most two decimals and drops trailing zeros, so 3.456 gives "3.46" and 2.0 gives
        // "2". The default DecimalFormat rounding and the separator of the default locale apply.
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(d);
    }

    /**
     * 格式化带有“万”的播放数
     *
     * @param rawNumber
     * @return
     */
    private static String formatWanNumber(String rawNumber) {
        // Reached only when Long parsing failed, so it works on characters rather than numeric
        // values. Text of four characters or fewer is returned as it is.
        if (TextUtils.isEmpty(rawNumber)) {
            return "0";
        }

        String format = rawNumber;
        try {
            if (rawNumber.length() > 4) {
                // The digits before the last four form the whole part, and the next digit becomes
                // a single decimal that is truncated, not rounded. For example, "123456" gives
                // "12.3万".
                format = rawNumber.substring(0, rawNumber.length() - 4) + ".";
                format += rawNumber.substring(rawNumber.length() - 4, rawNumber.length() - 3) + "万";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return format;
    }

    public static int parseIntSafe(String number) {
        // Null, empty, non-numeric or out-of-range input such as "12a" or "3000000000" returns 0
        // instead of throwing.
        if (TextUtils.isEmpty(number)) {
            return 0;
        }
        try {
            return Integer.valueOf(number);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long parseLongSafe(String number) {
        // Same rules as parseIntSafe, but over the long range.
        if (TextUtils.isEmpty(number)) {
            return 0;
        }
        try {
            return Long.valueOf(number);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Deprecated
    public static String formatCountLegacy(String rawNumber) {
        // Only delegates to formatCount, which uses the strict rounding.
        return formatCount(rawNumber);
    }

    public static String formatCount(String rawNumber) {
        // strict mode rounds counts of 100万 and above to whole 万.
        return formatCountUnits(rawNumber, true);
    }

    public static String formatCountUnits(String rawNumber, boolean strict) {
        // The literal text "null" is treated like an empty value and shown as "0".
        if (TextUtils.isEmpty(rawNumber) || "null".equals(rawNumber)) return "0";
        try {
            long l = Long.valueOf(rawNumber);
            // Values below 10000, negative ones included, are returned as the original text, with
            // no reformatting.
            if (l < 10000) {
                return rawNumber;
            } else if (l <= 100000000) {
                double f = (double) l / 10000;
                // BigDecimal.valueOf(double) uses the double's shortest decimal text, so HALF_UP
                // acts on that value. 11500 gives 1.15 and prints "1.2万".
                BigDecimal b = BigDecimal.valueOf(f);
                // At 100万 and above, strict mode rounds to no decimals: 1234567 gives 123.4567,
                // then 123.0, then "123万". Non-strict mode keeps one decimal and gives "123.5万".
                // Below 100万, both modes give one decimal, so 11500 gives "1.2万".
                double f1 = strict ? f >= 100 ? b.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue() : b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() : b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                String replace = f1 + "";
                // After scale 0 or 1 the text carries at most one decimal, so this only removes a
                // ".0": 20000 gives 2.0 and then "2万". Because the test is <=, exactly 100000000
                // gives "10000万".
                replace = replace.replace(".0", "");
                return replace + "万";
            } else {
                // Values above 100000000 use 亿 with one HALF_UP decimal: 123456789 gives 1.2亿, and
                // 200000000 gives "2.0", which is trimmed to "2亿".
                double f2 = (double) l / 100000000;
                BigDecimal b2 = BigDecimal.valueOf(f2);
                f2 = b2.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                String replace2 = f2 + "";
                if (replace2.endsWith(".0")) {
                    replace2 = replace2.replace(".0", "");
                    return replace2 + "亿";
                }
                return f2 + "亿";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Reached when the text does not parse as a long, for example digits beyond the long
        // range. The character-based formatWanNumber then handles it.
        return formatWanNumber(rawNumber);
    }

    /**
     * Like strict formatCountUnits, with an extra 千 tier for 1000 to 9999.
     */
    public static String formatCountKilo(String str) {
        if (TextUtils.isEmpty(str) || "null".equals(str)) {
            return "0";
        }
        try {
            long l = Long.valueOf(str);
            if (l < 1000) {
                return str;
            } else if (l < 10000) {
                // 1234 gives 1.234, which rounds to 1.2 and shows "1.2千". 1000 gives "1.0", which
                // is trimmed to "1千".
                double d = (double) l / 1000;
                BigDecimal b = BigDecimal.valueOf(d);
                d = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                String replace = d + "";
                if (replace.endsWith(".0")) {
                    replace = replace.replace(".0", "");
                    return replace + "千";
                }
                return d + "千";
            } else if (l <= 100000000) {
                double d = (double) l / 10000;
                BigDecimal b = BigDecimal.valueOf(d);
                // Same rule as strict mode: from 100万 upward no decimal is kept, so 1234567 gives
                // "123万" and 15000 gives "1.5万".
                d = d >= 100 ? b.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue() : b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                String replace = d + "";
                replace = replace.replace(".0", "");
                return replace + "万";
            } else {
                double d = (double) l / 100000000;
                BigDecimal b = BigDecimal.valueOf(d);
                d = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                String replace = d + "";
                if (replace.endsWith(".0")) {
                    replace = replace.replace(".0", "");
                    return replace + "亿";
                }
                return d + "亿";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return formatWanNumber(str);
    }

    /**
     * 判断是否糖粉编号
     *
     * @param inputKeyWord
     * @return
     */
    public static boolean isIxdatiaFansId(String inputKeyWord) {
        boolean flag = false;
        try {
            // The trimmed text must start with "糖粉", and the text from index 4 onward, trimmed,
            // must pass isAllDigits. Any exception from the substring calls, such as a
            // three-character input where index 4 is out of range, is caught and gives false.
            if (!TextUtils.isEmpty(inputKeyWord) && inputKeyWord.length() > 2 && inputKeyWord.trim().substring(0, 2).equals("糖粉") && isAllDigits(inputKeyWord.substring(4).trim())) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }


    /**
     * 判断手机号码长度有效
     *
     * @param phone
     * @return
     */
    public static boolean isPhoneLengthValid(String phone) {
        // Checks the length only (8 to 11 characters inclusive). The characters themselves are not
        // checked to be digits.
        return !TextUtils.isEmpty(phone) && phone.length() >= 8 && phone.length() <= 11;
    }

    /**
     * 对手机号前3后4位中间用****替代
     *
     * @param phone 手机号码
     * @return
     */
    public static String maskPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        // Keeps the first three and last four digits of each run of eleven digits: "13812345678"
        // gives "138****5678". Shorter digit runs do not match and stay unchanged.
        return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    /**
     * Null or empty input is returned as it is. Only these five named entities are decoded, and
     * numeric references stay as they are.
     */
    public static String unescapeHtml(String source) {
        // "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" instead of "<".
        return !TextUtils.isEmpty(source) ? source.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&") : source;
    }

    public static boolean isEmptyOrNullString(String inputString) {
        // The test for "null" ignores case, so "NULL" counts as empty. A string of spaces does
        // not.
        if (inputString == null || inputString.length() == 0 || inputString.equalsIgnoreCase("null")) {
            return true;
        }
        return false;
    }

    /**
     * 过滤尾缀 "!260"
     *
     * @param str
     * @return String
     */
    public static String replaceSuffix260(String str, String suffix) {
        String tag = "!260";
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Text is replaced only when the string ends with the tag, and then String.replace swaps
        // every "!260" in it. For example, "a.jpg!260" with suffix "!s" gives "a.jpg!s". Null or
        // empty input gives "", not null.
        if (str.endsWith(tag)) {
            str = str.replace(tag, suffix);
            AppLogger.debug(TAG, str);
        } else {
            AppLogger.debug(TAG, str);
        }
        return str;
    }

    /**
     * 过滤尾缀 "!m480"
     *
     * @param str
     * @return String
     */
    public static String replaceSuffixM480(String str, String suffix) {
        String tag = "!m480";
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Same rule as replaceSuffix260, applied to the "!m480" tag: a trailing tag makes every
        // occurrence be replaced by suffix, and empty input gives "".
        if (str.endsWith(tag)) {
            str = str.replace(tag, suffix);
            AppLogger.debug(TAG, str);
        } else {
            AppLogger.debug(TAG, str);
        }
        return str;
    }

    public static String stripLeadingPlus(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // With a leading "+", every '+' in the string is removed, not only the first: "+86+1"
        // gives "861". Null or empty input gives "".
        if (str.startsWith("+")) {
            str = str.replace("+", "");
        }
        AppLogger.debug(TAG, "str :" + str);
        return str;
    }

    /**
     * 解析包含特定格式的@人,类似：@张三(TD12345)
     *
     * @param text
     * @return
     */
    public static UserModel parseUserFromTag(String text) {
        UserModel user = new UserModel();
        // Expects text that contains "(TD", as the tag regex in the span builders guarantees.
        // Otherwise split[1] does not exist and the access throws.
        String[] split = text.split("\\(TD");

        // The name is everything before "(TD", including the leading '@': "@abc(TD12345)" gives
        // the name "@abc".
        user.setName(split[0]);
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(split[1]);
        // When split[1] holds several digit runs, the loop leaves the last one as the id. For
        // "12345)" the id is "12345".
        while (matcher.find()) {
            user.setId(matcher.group());
        }
        return user;
    }

    /**
     * 评论格式化 格式包含：//转发//回复 张某主人：  评论主人：@张三(TD12345)
     * 需要mention处理的 包括 严肃转发 回复 原评论主人
     *
     * @param context
     * @param model
     * @param textView
     * @param isReply  针对的什么评论 针对评论传false；回复评论传true
     * @param isMore   true 时使用转发内容并加前缀 //
     */
    public static String setCommentText(Context context, Comment model, TextView textView, boolean isReply, boolean isMore, TextClickSpan.OnSpanClickListener onSpanClickListener) {
        String content;
        // isMore shows the forwarded text (recontent), marked with a leading "//". Otherwise the
        // comment's own content is shown.
        if (isMore) {
            content = "//" + unescapeHtml(model.recontent);
        } else {
            content = unescapeHtml(model.content);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        int replyL = 0;
        if (isReply) {
            // The display starts with "回复 " + rename + " : ", and replyL records its length so
            // that later offsets in content can be moved into builder coordinates.
            String reply = "回复 " + model.rename + " : ";
            String owner = reply;
            replyL = owner.length();
            builder.append(owner);
            // "回复 " is three characters, so the name starts at index 3. The end adds the name
            // length plus the three characters of " : ". With rename "ab" the prefix has length 8,
            // and the gray span [3,8) covers "ab : ".
            int end = model.rename.length() + 3 + 3;
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.c_999999)), 3, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The lazy .*? runs from an '@' to the nearest "(TD<digits>)". Each match becomes one
        // mention.
        String pattern = "@.*?\\(TD(\\d+?)\\)";
        Pattern p = Pattern.compile(pattern);

        List<UserModel> users = new ArrayList<>();

        // The matcher keeps scanning the original content even though content is reassigned below,
        // so replacing tags never shifts the remaining matches.
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String msg = matcher.group();
            AppLogger.debug(TAG, "msg :" + msg);
            UserModel user = parseUserFromTag(msg);
            users.add(user);
            // String.replace swaps every copy of this exact tag for the name, which keeps its '@'.
            content = content.replace(msg, user.getName());
        }
        builder.append(content);
        for (int i = 0; i < users.size(); i++) {
            UserModel user = users.get(i);
            // indexOf finds the first occurrence. Two mentions with the same name both get a span
            // on that first position, and the later ones carry no span.
            int start = replyL + content.indexOf(user.getName());
            int end = start + user.getName().length();
            builder.setSpan(new TextClickSpan(context, onSpanClickListener, user.getId()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // LinkMovementMethod routes taps on the TextView to clickable spans in its text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder, TextView.BufferType.SPANNABLE);

        // Returns the comment body with tags replaced by names. The reply prefix is not included.
        return content;
    }

    /**
     * 评论格式化 格式包含：//转发//回复 张某主人：  评论主人：@张三(TD12345)
     * 需要mention处理的 包括 严肃转发 回复 原评论主人
     *
     * @param context
     * @param model
     * @param textView
     * @param isReply  针对的什么评论 针对评论传false；回复评论传true
     * @param isMore   true 时使用转发内容并加前缀 //
     */
    public static String setCommentTextWithColor(Context context, CommentModel model, TextView textView, boolean isReply, boolean isMore, int color, TextClickSpan.OnSpanClickListener onSpanClickListener) {
        // Same path as setCommentText, but for CommentModel, and the reply prefix color can be
        // chosen.
        String content;
        if (isMore) {
            content = "//" + unescapeHtml(model.getRecontent());
        } else {
            content = unescapeHtml(model.getContent());
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        int replyL = 0;
        if (isReply) {
            String reply = "回复 " + model.getRename() + " : ";
            String owner = reply;
            replyL = owner.length();
            builder.append(owner);
            int end = model.getRename().length() + 3 + 3;
            int replyColor;
            // color is a color resource id passed to getColor. -1 selects the default c_999999.
            if (color != -1) {
                replyColor = context.getResources().getColor(color);
            } else {
                replyColor = context.getResources().getColor(R.color.c_999999);
            }
            builder.setSpan(new ForegroundColorSpan(replyColor), 3, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String pattern = "@.*?\\(TD(\\d+?)\\)";
        Pattern p = Pattern.compile(pattern);

        List<UserModel> users = new ArrayList<>();

        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String msg = matcher.group();
            AppLogger.debug(TAG, "msg :" + msg);
            UserModel user = parseUserFromTag(msg);
            users.add(user);
            content = content.replace(msg, user.getName());
        }
        builder.append(content);
        for (int i = 0; i < users.size(); i++) {
            UserModel user = users.get(i);
            // replyL moves the offset found in content past the reply prefix already in builder.
            // As in setCommentText, only the first occurrence of each name gets a span.
            int start = replyL + content.indexOf(user.getName());
            int end = start + user.getName().length();
            builder.setSpan(new TextClickSpan(context, onSpanClickListener, user.getId()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder, TextView.BufferType.SPANNABLE);

        return content;
    }

    /**
     * 如果是子评论的话  格式为：xxx回复yyy：评论内容  xxx、yyy着色显示
     *
     * @param context
     * @param model
     * @param textView
     * @return
     */
    public static String setCommentNameText(Context context, CommentModel model, TextView textView) {
        // Lays out name [" 回复 " rename] " : " content, with both names in c_004ba0. Mentions are
        // not parsed and no movement method is set, so the text has no click targets.
        String content = unescapeHtml(model.getContent());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int spanS, spanE;
        String name = model.getName();
        builder.append(name);
        spanS = 0;
        spanE = name.length();
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.c_004ba0)), spanS, spanE, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 是否是回复
        if (!TextUtils.isEmpty(model.getRename())) {
            builder.append(" 回复 ");
            // The span offsets are read from builder.length() around each append, so they stay
            // correct whatever the earlier lengths were.
            spanS = builder.length();
            builder.append(model.getRename());
            spanE = builder.length();
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.c_004ba0)), spanS, spanE, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        builder.append(" : ");
        builder.append(content);
        textView.setText(builder, TextView.BufferType.SPANNABLE);
        return content;
    }

    /**
     * 动态正文格式化
     *
     * @param needtopic 是否处理 #话题#
     * @param editmodel 需要高亮显示的前缀文本，可为空
     * @param content
     * @param textView
     * @param onLinkClickListener
     * @param onColorSpanClickListener
     * @param onSpanClickListener
     * @return
     */
    public static String setActiveText(boolean needtopic, Context context, String editmodel, String content, TextView textView, LinkClickSpan.OnLinkClickListener onLinkClickListener, TextColorSpan.OnColorSpanClickListener onColorSpanClickListener, TextClickSpan.OnSpanClickListener onSpanClickListener) {
        // Any exception inside, including a missing prefix or a bad span range, is caught. The
        // method then returns the original content, and textView is updated only if setText was
        // already reached.
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int spanS, spanE;
            String objtrem = content;
            String topic = "";
            if (editmodel != null) {
                String model = editmodel;
                // The offsets come from content but are applied to a builder that holds only the
                // prefix. They agree when the prefix starts content: "ab" in "abcd" gives [0,2). A
                // prefix not found gives -1, and substring throws.
                spanS = objtrem.indexOf(model);
                spanE = spanS + model.length();
                String owner = objtrem.substring(spanS, spanE);
                builder.append(owner);
                // From here on, objtrem holds only the text after the prefix, so the topic and
                // mention searches never see the prefix.
                objtrem = objtrem.substring(spanE);
                builder.setSpan(new LinkClickSpan(context, onLinkClickListener, "", R.color.c_ff9800), spanS, spanE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (needtopic) {
                // Finds the first "#...#" with at least one non-'#' character between the marks.
                // For "hi #dance# x", msg becomes "#dance#". Only this first topic is styled.
                String pattern = "#[^#]{1,}?#";
                Pattern p = Pattern.compile(pattern);
                ActiveModel.Active mentions = new ActiveModel.Active();
                Matcher matcher = p.matcher(objtrem);
                String msg;
                if (matcher.find()) {
                    msg = matcher.group();
                    AppLogger.debug(TAG, "msg :" + msg);
                    topic = msg;
                    mentions.name = msg;
                }
                if (!TextUtils.isEmpty(mentions.name)) {
                    // 话题前的文字先原样追加，位置按 builder 当前长度计算
                    int topicS = objtrem.indexOf(mentions.name);
                    builder.append(objtrem.substring(0, topicS));
                    spanS = builder.length();
                    spanE = spanS + mentions.name.length();
                    String owner = objtrem.substring(topicS, topicS + mentions.name.length());
                    builder.append(owner);
                    // The text up to the end of the topic is dropped from objtrem.
                    objtrem = objtrem.substring(topicS + mentions.name.length());
                    // The topic gets both a clickable TextColorSpan that carries the topic text
                    // and a bold style over the same range.
                    builder.setSpan(new TextColorSpan(context, onColorSpanClickListener, topic), spanS, spanE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), spanS, spanE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Mentions are parsed only in the text left after the prefix and the topic, and are
            // handled the same way as in setCommentText.
            List<UserModel> users = new ArrayList<>();
            String pattern = "@.*?\\(TD(\\d+?)\\)";
            Pattern p = Pattern.compile(pattern);
            String msg;
            Matcher matcher = p.matcher(objtrem);
            while (matcher.find()) {
                msg = matcher.group();
                AppLogger.debug(TAG, "msg :" + msg);
                UserModel user = parseUserFromTag(msg);
                users.add(user);
                objtrem = objtrem.replace(msg, user.getName());
            }
            builder.append(objtrem);
            for (int i = 0; i < users.size(); i++) {
                UserModel user = users.get(i);
                // This searches the whole builder, prefix and topic included, and takes the first
                // occurrence of the name.
                spanS = builder.toString().indexOf(user.getName());
                spanE = spanS + user.getName().length();
                builder.setSpan(new TextClickSpan(context, onSpanClickListener, user.getId()), spanS, spanE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(builder, TextView.BufferType.SPANNABLE);
            // The returned string is only the text after the prefix and the topic, with tags
            // replaced. It is not the full text shown.
            content = objtrem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * mention格式化 格式包含：@张三(TD12345)
     *
     * @param context
     * @param content
     * @param textView
     */
    public static ArrayList<UserModel> setMentionText(Context context, String content, TextView textView, TextClickSpan.OnSpanClickListener onSpanClickListener) {
        // Returns the parsed users in match order. That list and the rewritten text can later be
        // passed to setMentionSpans to rebuild the same spans.
        ArrayList<UserModel> users = new ArrayList<>();
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String pattern = "@.*?\\(TD(\\d+?)\\)";
            Pattern p = Pattern.compile(pattern);
            String msg;
            Matcher matcher = p.matcher(content);
            while (matcher.find()) {
                msg = matcher.group();
                AppLogger.debug(TAG, "msg :" + msg);
                UserModel user = parseUserFromTag(msg);
                users.add(user);
                // Each tag in content is replaced by its name before the text goes into builder,
                // so the span offsets are found in the final text.
                content = content.replace(msg, user.getName());
            }
            builder.append(content);
            for (int i = 0; i < users.size(); i++) {
                UserModel user = users.get(i);
                // The first occurrence of each name gets the span. On an exception, the users
                // parsed so far are still returned.
                int start = builder.toString().indexOf(user.getName());
                int end = start + user.getName().length();
                builder.setSpan(new TextClickSpan(context, onSpanClickListener, user.getId()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(builder, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * Expects content in which the tags are already replaced by names. Names that are not found
     * are skipped, and a null list shows plain text.
     */
    public static String setMentionSpans(Context context, ArrayList<UserModel> mentions, String content, TextView textView, TextClickSpan.OnSpanClickListener onSpanClickListener) {
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(content);
            if (mentions != null) {
                for (int i = 0; i < mentions.size(); i++) {
                    UserModel user = mentions.get(i);
                    // indexOf gives the first occurrence, so repeated names all land on the same
                    // range.
                    int start = builder.toString().indexOf(user.getName());
                    if (start != -1) {
                        int end = start + user.getName().length();
                        builder.setSpan(new TextClickSpan(context, onSpanClickListener, user.getId()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(builder, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * topic格式化 格式包含：#话题主题# #话题话题#
     *
     * @param context
     * @param content
     * @param textView
     */
    public static boolean setTopicText(Context context, String content, TextView textView, TextColorSpan.OnColorSpanClickListener onColorSpanClickListener) {
        // Only the first topic is shown: builder receives just the "#...#" text, with a c_999999
        // clickable span over [0, length). Text around it is not displayed.
        boolean istopic = false;
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String topic = "";
            String pattern = "#[^#]{1,}?#";
            Pattern p = Pattern.compile(pattern);
            ActiveModel.Active mentions = new ActiveModel.Active();
            Matcher matcher = p.matcher(content);
            String msg;
            if (matcher.find()) {
                msg = matcher.group();
                AppLogger.debug(TAG, "msg :" + msg);
                topic = msg;
                mentions.name = msg;
            }
            // When no topic is found, the TextView is set to an empty builder and false is
            // returned.
            if (!TextUtils.isEmpty(mentions.name)) {
                int spanS = content.indexOf(mentions.name);
                String owner = content.substring(spanS, spanS + mentions.name.length());
                builder.append(owner);
                content.substring(mentions.name.length());
                builder.setSpan(new TextColorSpan(context, onColorSpanClickListener, topic, R.color.c_999999), 0, mentions.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                istopic = true;
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(builder, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return istopic;
    }

    /**
     * When a topic is found, the first name-length characters of content are dropped. This removes
     * the topic when content starts with it: "#dance# hi" gives " hi". Without a topic, content is
     * returned unchanged.
     */
    public static String stripTopic(Context context, String content) {
        try {
            String pattern = "#[^#]{1,}?#";
            Pattern p = Pattern.compile(pattern);
            ActiveModel.Active mentions = new ActiveModel.Active();
            Matcher matcher = p.matcher(content);
            String msg;
            if (matcher.find()) {
                msg = matcher.group();
                AppLogger.debug(TAG, "msg :" + msg);
                mentions.name = msg;
            }
            if (!TextUtils.isEmpty(mentions.name)) {
                content.indexOf(mentions.name);
                content = content.substring(mentions.name.length());
                return content;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 拼接分隔符
     *
     * @param url
     * @return
     */
    public static String appendQuerySeparator(String url) {
        // Returns the url with the separator the next parameter needs: "a" gives "a?" and "a?b=1"
        // gives "a?b=1&". Null or empty input is returned as it is.
        if (TextUtils.isEmpty(url)) return url;
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * 判断当前用户是否是视频上传者
     *
     * @param videoModel
     * @return true：是他人  false：是自己
     */
    public static boolean isOtherUser(TDVideoModel videoModel, String selfUID) {
        // A missing model or an intouid of 0 both count as another user's video.
        if (videoModel == null) return true;
        int intouid = videoModel.intouid;
        if (intouid == 0) return true;// 无效视频默认为他人
        int suid = 0;
        try {
            // An unparsable selfUID leaves suid at 0. Because intouid is non-zero here, the result
            // is then always true.
            suid = Integer.valueOf(selfUID);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return intouid != suid;// 是否是自己的视频
    }

    /**
     * 拼接有的URL追加source client_module device
     *
     * @param path
     * @param source
     * @param clientModule
     * @return String
     */
    public static String appendSourceParams(String path, String source, String clientModule) {
        // Adds source, client_module and the device query from RpcClient.getDeviceQuery, choosing
        // "&" or "?" by whether the path already has a query.
        if (path.contains("?")) {
            return path + "&source=" + source + "&client_module=" + clientModule + "&" + RpcClient.getDeviceQuery();
        }
        return path + "?source=" + source + "&client_module=" + clientModule + "&" + RpcClient.getDeviceQuery();
    }

    /**
     * 带上设备号和前缀参数 前缀参数可以为空，比如params1，params2，params3，params4
     *
     * @param path
     * @param params
     * @return
     */
    public static String appendCommonParams(String path, String params) {
        // A non-empty params gets a trailing "&" so that the device query can follow it: ("p",
        // "a=1") gives "p?a=1&" + device query. Empty params are left out.
        String p = "";
        if (TextUtils.isEmpty(params)) {
            p = "";
        } else {
            p = params + "&";
        }
        if (path.contains("?")) {
            return path + "&" + p + RpcClient.getDeviceQuery();
        }
        return path + "?" + p + RpcClient.getDeviceQuery();
    }

    /**
     * 拼接前缀参数 前缀参数可以为空，比如params1，params2，params3，params4
     *
     * @param path
     * @param params
     * @return
     */
    public static String appendPrefixParams(String path, String params) {
        // The result always ends with a separator so that more parameters can be added: ("p",
        // "a=1") gives "p?a=1&" and ("p", "") gives "p?".
        String p = "";
        if (TextUtils.isEmpty(params)) {
            p = "";
        } else {
            p = params + "&";
        }
        if (path.contains("?")) {
            return path + "&" + p;
        }
        return path + "?" + p;
    }

    /**
     * 过滤%
     *
     * @param path
     * @return
     */
    public static String escapePercent(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        // Encodes only a '%' that does not start a two-hex-digit escape: "50% off" gives "50%25
        // off", while "%20" is kept.
        String regex = "%(?![0-9a-fA-F]{2})";
        path = path.replaceAll(regex, "%25");
        return path;
    }

    /**
     * 包含特殊字符 @"^[a-zA-Z0-9\u4e00-\u9fa5]+$"
     *
     * @param str
     * @return
     */
    public static boolean containsSpecialChar(String str) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9\u4e00-\u9fa5]+$");
        // Returns true when any character falls outside ASCII letters, digits and the CJK range.
        // An empty string also returns true, because + needs at least one character.
        return !(Pattern.matches("^[a-zA-Z0-9\u4e00-\u9fa5]+$", str));
    }

    public static String permissionsToString(String[] permissions) {
        StringBuffer sb = new StringBuffer("");
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                // Camera and audio map to Chinese labels, both storage permissions merge into one
                // "存储", and other names are kept raw. Items are joined with "、".
                if (Manifest.permission.CAMERA.equals(permissions[i])) {
                    sb.append("摄像头");
                } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                    sb.append("录音");
                } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                    if (!sb.toString().contains("存储")) {
                        sb.append("存储");
                    } else {
                        // A second storage permission is skipped, along with its separator.
                        continue;
                    }
                } else {
                    sb.append(permissions[i]);
                }
                // A separator follows every item except the last. For [CAMERA, WRITE, READ] this
                // builds "摄像头、存储、", and the trim below turns it into "摄像头、存储".
                if (i < permissions.length - 1) {
                    sb.append("、");
                }
            }
            // Trims the "、" left when the skipped storage entry was the last one.
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '、') {
                sb.setLength(sb.length() - 1);
            }
        }
        return sb.toString();
    }

    /**
     * 判断是否链接地址
     *
     * @param url
     * @return
     */
    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Any string that starts with the letters "http" passes, because "https" begins with
        // "http" as well. Null and empty give false.
        if (url.startsWith("http") || url.startsWith("https")) {
            return true;
        }
        return false;
    }

    /**
     * 连接所有字段值
     *
     * @param o
     * @return
     */
    public static String joinFieldValues(Object o) {
        String result = "";
        if (o == null) return result;

        // getDeclaredFields lists only fields declared in the runtime class, static ones included
        // and inherited ones excluded. Java does not specify their order.
        Field[] fields = o.getClass().getDeclaredFields();//获取实体类的所有属性，返回Field数组
        try {
            for (Field field : fields) {   //遍历所有属性
                field.setAccessible(true);//修改访问控制权限

                Object value = field.get(o);
                // Null values and values whose toString is empty are skipped, so no empty items
                // appear between commas.
                if (value != null && !TextUtils.isEmpty(value.toString())) {
                    if (TextUtils.isEmpty(result)) {
                        result = value.toString();
                    } else {
                        result = result + "," + value.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取对象字段
     *
     * @param o
     * @return
     */
    public static ArrayList<Pair<String, Object>> getFieldPairs(Object o) {
        // Pairs hold each declared field's name and value, nulls included. A null object throws
        // inside the try and returns an empty list.
        ArrayList<Pair<String, Object>> fieldPairs = new ArrayList<>();
        try {
            Class stuClass = o.getClass();

            Field[] fields = stuClass.getDeclaredFields();//获取实体类的所有属性，返回Field数组
            for (Field field : fields) {   //遍历所有属性
                field.setAccessible(true);//修改访问控制权限
                fieldPairs.add(new Pair(field.getName(), field.get(o)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fieldPairs;
    }

    /**
     * 通过反射调用对象的 set+字段名(String) 方法
     *
     * @param object
     * @param field
     * @param value
     */
    public static void invokeStringSetter(Object object, String field, String value) {
        try {
            String methodName = field;
            // Capitalises the first letter: "name" looks up setName(String). getMethod finds only
            // public methods, inherited ones included.
            methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);

            Class tCls = object.getClass();
            Method method = tCls.getMethod("set" + methodName, String.class);
            method.invoke(object, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String formatDuration(long duration) {
        // Uses the clock form "h:mm:ss" or "m:ss", not the "h/min/s" form.
        String result = formatDurationText(duration, false);

        return result;
    }

    private static String formatDurationText(long duration, boolean simple) {
        int sign = 0;
        if (duration < 0) {
            sign = 1;
        }
        // The sign is saved first so that the digit parts come from the absolute value. -65000 ms
        // is formatted as "-1:05".
        duration = Math.abs(duration);
        duration /= 1000;
        int secondM = (int) (duration % 60);
        duration /= 60;
        int miniteM = (int) (duration % 60);
        duration /= 60;
        // After the two divisions by 60, duration holds whole hours. The later tests on duration
        // therefore ask whether there is at least one hour.
        int hours = (int) duration;
        // Locale.US keeps the digits ASCII. The "00" pattern pads minutes and seconds to two
        // places.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.applyPattern("00");

        String result = "";
        if (simple) {
            if (duration > 0) {
                result = (sign == 0 ? "" : "-") + hours + "h" + df.format(miniteM) + "min";
            } else if (miniteM > 0) {
                result = (sign == 0 ? "" : "-") + miniteM + "min";
            } else {
                result = (sign == 0 ? "" : "-") + secondM + "s";
            }
        } else {
            if (duration > 0) {
                // 3725000 ms is 3725 s, which gives 1 hour, 2 minutes and 5 seconds, shown as
                // "1:02:05". Without hours, minutes are not padded: 65000 gives "1:05".
                result = (sign == 0 ? "" : "-") + hours + ":" + df.format(miniteM) + ":" + df.format(secondM);
            } else {
                result = (sign == 0 ? "" : "-") + miniteM + ":" + df.format(secondM);
            }
        }

        return result;
    }

    // The same conversions under the other names callers use.















    /** "12.5M" -> "12.5": the size without its unit letters. */
    public static String removeSizeUnit(String size) {
        // Only the trailing run of characters other than digits and dots is removed, so "12.5 MB"
        // also gives "12.5". Null is returned as null.
        return size == null ? null : size.replaceAll("[^0-9.]+$", "");
    }

    /** The url's host is a numeric IP address. */
    public static boolean containsIp(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = android.net.Uri.parse(url).getHost();
        return host != null && isIpAddress(host);
    }

    /** Adds the log parameters ("a=1&b=2") to the url's query. */
    public static String appendLogParam(String url, String params) {
        if (TextUtils.isEmpty(params) || url == null) {
            return url;
        }
        // Empty params or a null url return the url unchanged. Otherwise "&" or "?" is chosen by
        // whether a query is already present.
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    /** Percent-encodes characters a url may not hold (spaces, Chinese names), keeping its structure. */
    public static String encodeUrl(String url) {
        // Uri.encode leaves the listed characters as they are, so separators and existing
        // %-escapes survive. A space becomes %20, and non-ASCII characters become UTF-8 percent
        // escapes.
        return url == null ? null : android.net.Uri.encode(url, ":/?&=%#@+,;~!$'()*[]");
    }
}
