/*
 * Describes one background scene for video: image, mp4 and preview URLs, title colors, type codes,
 * selection and playback state, and layout data packed into strings. Four methods unpack those
 * strings on each call: getTypes and getAnimateTimeArr split on commas, getBitmapSizes splits
 * width_height on '|' into Size values, and getBitmapCenterPositions splits position on '|' into
 * x,y Points. mVideoState changes only through setVideoState, which accepts any int, not only the
 * STATE_VIDEO_* codes.
 */
package com.ixdatia.datasdk.model;

import android.graphics.Point;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoHeaderModel implements Serializable {
    private String id;
    private String pic;
    private String addtime;
    private String main_title_color;
    private String mp4_url;
    private String preview_url;
    private String sub_title_color;
    private String type;
    private boolean isSelected = false;
    private String mask;
    private String video;
    private String[] types;
    private String stype; //1普通场景 2 mv场景
    private String theme_url;
    //用于控制显示顺序的，例如mv，会有先打歌词，再有绚丽图片出现，后面再显示歌手
    private String animate_time;
    private String width_height;
    //空闲状态
    public static final int STATE_VIDEO_IDLE = 0;
    //準備中（去初始化視頻數據的，也就是里面裝的動態圖之類）
    public static final int STATE_VIDEO_PREPARE = 1;
    //正在播放的狀態
    public static final int STATE_VIDEO_PLAYING = 2;
    /**
     * These are the string values stype takes; compare them with equals.
     */
    public static final String STYPE_COMMON = "1";
    public static final String STYPE_MV = "2";
    //保存當前背景的狀態
    private int mVideoState = STATE_VIDEO_IDLE;
    private String position;//x,y 	人应该在的位置

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getMain_title_color() {
        return main_title_color;
    }

    public void setMain_title_color(String main_title_color) {
        this.main_title_color = main_title_color;
    }

    public String getMp4_url() {
        return mp4_url;
    }

    public void setMp4_url(String mp4_url) {
        this.mp4_url = mp4_url;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getSub_title_color() {
        return sub_title_color;
    }

    public void setSub_title_color(String sub_title_color) {
        this.sub_title_color = sub_title_color;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String[] getTypes() {
        // Re-splits type on every call and overwrites types, so a value stored by setTypes is
        // replaced by the next get. type must be non-null or split throws NullPointerException.
        // For example, "a,b" gives ["a","b"].
        return this.types = type.split(",");
    }

    public void setTypes(String[] types) {
        this.types = types;
    }

    public String getStype() {
        return stype;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public String getTheme_url() {
        return theme_url;
    }

    public void setTheme_url(String theme_url) {
        this.theme_url = theme_url;
    }

    public String getAnimate_time() {
        return animate_time;
    }

    public String[] getAnimateTimeArr() {
        // Returns null when animate_time is null or empty; otherwise it returns the
        // comma-separated parts as unparsed strings, e.g. "0,2,5" gives ["0","2","5"].
        if (!TextUtils.isEmpty(animate_time) && animate_time != null)
            return animate_time.split(",");

        return null;
    }

    public void setAnimate_time(String animate_time) {
        this.animate_time = animate_time;
    }

    public int getVideoState() {
        return mVideoState;
    }

    public void setVideoState(int videoState) {
        mVideoState = videoState;
    }

    /**
     * 获取 width & height
     * @return
     */
    public String getWidth_height() {
        return width_height;
    }

    public void setWidth_height(String width_height) {
        this.width_height = width_height;
    }

    /**
     * 得到对应 Bitmap 生成的大小
     * @return
     */
    public List<Size> getBitmapSizes() {
        // Returns null on an empty string; otherwise it gives one Size per '|' segment, e.g.
        // "720*1280|640x360" gives 720x1280 and 640x360. A bad segment throws
        // NumberFormatException out of this method, so no partial list is returned.
        if (TextUtils.isEmpty(width_height)) {
            return null;
        }

        List<Size> sizes = new ArrayList<>();
        String[] sizeSplits = width_height.split("\\|");
        for (String size : sizeSplits) {
            Size wh = Size.parseSize(size);
            sizes.add(wh);
        }

        return sizes;
    }

    /**
     * Immutable width and height pair; toString joins them with 'x'.
     */
    public static class Size {
        private final int mWidth;
        private final int mHeight;

        public Size(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        @Override
        public String toString() {
            return mWidth + "x" + mHeight;
        }

        /**
         * Declared to return the exception but throws it itself, so a caller's `throw
         * invalidSize(s)` never reaches its own throw; the return type lets callers write throw,
         * so the compiler sees the branch end.
         */
        private static NumberFormatException invalidSize(String dimensionstring) {
            throw new NumberFormatException("Invalid Size: \"" + dimensionstring + "\"");
        }

        public static Size parseSize(String dimensionstring) throws NumberFormatException {
            // Separators are tried in a fixed order, '*' then lowercase 'x' then ','. The first
            // kind present wins, at its first index. For "1920,1080" there is no '*' or 'x', so
            // ',' at index 4 gives 1920 and 1080; an uppercase 'X' is not matched.
            int sep_ix = dimensionstring.indexOf('*');
            if (sep_ix < 0) {
                sep_ix = dimensionstring.indexOf('x');
            }
            if (sep_ix < 0) {
                sep_ix = dimensionstring.indexOf(',');
            }
            if (sep_ix < 0) {
                throw invalidSize(dimensionstring);
            }
            try {
                // Integer.parseInt accepts a leading sign but not spaces, so "10 * 20" fails and
                // is rethrown with the whole string in the message.
                return new Size(Integer.parseInt(dimensionstring.substring(0, sep_ix)),
                        Integer.parseInt(dimensionstring.substring(sep_ix + 1)));
            } catch (NumberFormatException e) {
                throw invalidSize(dimensionstring);
            }
        }
    }

    /**
     * Bitmap 中心坐标点
     * @return
     */
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public List<Point> getBitmapCenterPositions() {
        // Returns null on an empty string. Each '|' segment must be "x,y": "100,200|50,60" gives
        // (100,200) and (50,60), and any parts after a second comma are ignored. A segment with no
        // comma throws ArrayIndexOutOfBoundsException, and a non-number throws
        // NumberFormatException.
        if (TextUtils.isEmpty(position)) {
            return null;
        }

        List<Point> points = new ArrayList<>();
        String[] pointSplits = position.split("\\|");
        for (String ps: pointSplits) {
            int px = Integer.parseInt(ps.split(",")[0]);
            int py = Integer.parseInt(ps.split(",")[1]);

            points.add(new Point(px, py));
        }

        return points;
    }
}
