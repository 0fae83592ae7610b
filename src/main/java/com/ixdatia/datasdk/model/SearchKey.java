/*
 * One entry of search history, ordered newest first by lastSearchTime and compared for equality on
 * its content fields. The two transient flags mark placeholder rows for the list UI and are not
 * written by Java serialization. The TYPE_ constants are the codes expected in type.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class SearchKey implements Serializable,Comparable<SearchKey>{
    private static final long serialVersionUID = -1L;
    /**
     * Defaults to "0" rather than null, which matters for equals and hashCode when pid is never
     * set.
     */
    public String pid = "0";
    public long lastSearchTime;
    public String keyword;
    public String type;
    public String uid;
    /**
     * Transient, so a deserialized key always has both flags back at false.
     */
    public transient boolean isEnd = false;// 底部占位按钮，供删除列表用
    public transient boolean isShowMore = false;// 页面展示关键字数量过多时，出现的占位按钮
    public static final String TYPE_MUSIC = "1";
    public static final String TYPE_SPACE = "2";
    public static final String TYPE_H5 = "3";
    public String pic;
    public String url;

    @Override
    public int compareTo(SearchKey another) {
        if (this.lastSearchTime > another.lastSearchTime) {
            return -1;
        } else if (this.lastSearchTime < another.lastSearchTime) {
            return 1;
        } else {
            return 0;
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchKey searchKey = (SearchKey) o;

        if (pid != null ? !pid.equals(searchKey.pid) : searchKey.pid != null) return false;
        if (keyword != null ? !keyword.equals(searchKey.keyword) : searchKey.keyword != null)
            return false;
        if (type != null ? !type.equals(searchKey.type) : searchKey.type != null) return false;
        if (url != null ? !url.equals(searchKey.url) : searchKey.url != null) return false;
        if (uid != null ? !uid.equals(searchKey.uid) : searchKey.uid != null) return false;
        return pic != null ? pic.equals(searchKey.pic) : searchKey.pic == null;

    }

    @Override
    public int hashCode() {
        int result = pid != null ? pid.hashCode() : 0;
        result = 31 * result + (keyword != null ? keyword.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (uid != null ? uid.hashCode() : 0);
        result = 31 * result + (pic != null ? pic.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }
}
