/*
 * Describes one filter, sticker or prop item: the fields read from the server, plus local state
 * for download progress, selection and the unpacked folder path. Each orientation getter looks
 * inside path for a named file. It tries the requested horizontal or vertical variant first and
 * falls back to the other one. It returns an empty string when path is empty, does not exist on
 * disk, or holds neither file. The name constants are per-instance final fields, not static, so
 * they are read through an object.
 */
package com.ixdatia.datasdk.model;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * 新版滤镜、新版贴纸、新版道具
 */
public class FilterModel implements Serializable {
    String props_id;
    String name;
    String pic;
    String type;
    String matter_package;

    /**
     * File names that the orientation getters append to path after a slash; the zip and mp4 names
     * come in h/v pairs so each getter has a fallback.
     */
    public final String ORIENTATION_ZIP_H = "h.zip";
    public final String ORIENTATION_ZIP_V = "v.zip";
    public final String ORIENTATION_VIDEO_H = "h.mp4";
    public final String ORIENTATION_VIDEO_V = "v.mp4";
    public final String ORIENTATION_VIDEO_HBG = "hbg.mp4";
    public final String ORIENTATION_VIDEO_VBG = "vbg.mp4";

    /**
     * Starts at -1, so an item with no progress set yet can be told apart from one at 0.
     */
    int progress = -1; //当前进度
    boolean current = false; //是否当前被选中某个道具 启用默认否
    /**
     * The orientation getters join this with "/" and a file name, so it is used as a folder.
     */
    String path;//本地文件路径

    public FilterModel() {
    }

    public String getProps_id() {
        return props_id;
    }

    public void setProps_id(String props_id) {
        this.props_id = props_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMatter_package() {
        return matter_package;
    }

    public void setMatter_package(String matter_package) {
        this.matter_package = matter_package;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Prefers h.mp4 and falls back to v.mp4; for example, a path "/p" holding only v.mp4 returns
     * "/p/v.mp4", and a null path returns "".
     */
    public String getOrientationVideoH() {
        if (isFileExit(path)) {
            if (isFileExit(path + "/" + ORIENTATION_VIDEO_H)) {
                return path + "/" + ORIENTATION_VIDEO_H;
            } else if (isFileExit(path + "/" + ORIENTATION_VIDEO_V)) {
                return path + "/" + ORIENTATION_VIDEO_V;
            }
        }
        return "";
    }

    /**
     * Same lookup as getOrientationVideoH with the order reversed: v.mp4 first, then h.mp4, else
     * an empty string.
     */
    public String getOrientationVideoV() {
        if (isFileExit(path)) {
            if (isFileExit(path + "/" + ORIENTATION_VIDEO_V)) {
                return path + "/" + ORIENTATION_VIDEO_V;
            } else if (isFileExit(path + "/" + ORIENTATION_VIDEO_H)) {
                return path + "/" + ORIENTATION_VIDEO_H;
            }
        }
        return "";
    }

    /**
     * Background variant: hbg.mp4 first, then vbg.mp4, else an empty string.
     */
    public String getOrientationVideoHBg() {
        if (isFileExit(path)) {
            if (isFileExit(path + "/" + ORIENTATION_VIDEO_HBG)) {
                return path + "/" + ORIENTATION_VIDEO_HBG;
            } else if (isFileExit(path + "/" + ORIENTATION_VIDEO_VBG)) {
                return path + "/" + ORIENTATION_VIDEO_VBG;
            }
        }
        return "";
    }

    /**
     * vbg.mp4 first, then hbg.mp4, else an empty string.
     */
    public String getOrientationVideoVBg() {
        if (isFileExit(path)) {
            if (isFileExit(path + "/" + ORIENTATION_VIDEO_VBG)) {
                return path + "/" + ORIENTATION_VIDEO_VBG;
            } else if (isFileExit(path + "/" + ORIENTATION_VIDEO_HBG)) {
                return path + "/" + ORIENTATION_VIDEO_HBG;
            }
        }
        return "";
    }

    /**
     * Same lookup for zip packages: h.zip first, then v.zip; callers must treat "" as nothing
     * available.
     */
    public String getOrientationZipH() {
        if (isFileExit(path)) {
            if (isFileExit(path + "/" + ORIENTATION_ZIP_H)) {
                return path + "/" + ORIENTATION_ZIP_H;
            } else if (isFileExit(path + "/" + ORIENTATION_ZIP_V)) {
                return path + "/" + ORIENTATION_ZIP_V;
            }
        }
        return "";
    }

    /**
     * v.zip first, then h.zip, else an empty string.
     */
    public String getOrientationZipV() {
        if (isFileExit(path)) {
            if (isFileExit(path + "/" + ORIENTATION_ZIP_V)) {
                return path + "/" + ORIENTATION_ZIP_V;
            } else if (isFileExit(path + "/" + ORIENTATION_ZIP_H)) {
                return path + "/" + ORIENTATION_ZIP_H;
            }
        }
        return "";
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    @Override
    public String toString() {
        return "FilterModel [ id:" + props_id
                + ", name:" + name
                + ", pic:" + pic
                + ", type:" + type
                + ", matter_package: " + matter_package
                + ", path:" + path
                + "]";
    }

    /**
     * Returns false for a null or empty string and for a path that is not on disk; each getter
     * calls it first on the folder itself, so the file checks are skipped when path is unset.
     */
    private boolean isFileExit(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        File file;
        try {
            file = new File(url);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
        }

        return true;
    }
}
